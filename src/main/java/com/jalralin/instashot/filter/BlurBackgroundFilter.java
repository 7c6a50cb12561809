package com.jalralin.instashot.filter;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalralin.instashot.render.FrameWaiter;

import java.nio.FloatBuffer;

/**
 * Background of a saved video frame: the background colour, or with a blur level set (not -1) the
 * frame itself stretched to cover the output and blurred (a 5 x 5 box of taps blurRadius /
 * blurSize apart), turned by the model matrix like the preview's.
 */
public final class BlurBackgroundFilter {
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = uMatrix * aPosition;\n  vTexCoord = aTexCoord.xy;\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\nuniform sampler2D sTexture;\nuniform vec2 uStep;\n"
            + "void main() {\n  vec4 sum = vec4(0.0);\n"
            + "  for (int x = -2; x <= 2; x++) {\n    for (int y = -2; y <= 2; y++) {\n"
            + "      sum += texture2D(sTexture, vTexCoord + vec2(float(x), float(y)) * uStep);\n    }\n  }\n"
            + "  gl_FragColor = sum / 25.0;\n}\n";

    private int bgColor = Color.WHITE;
    private float[] modelMatrix;
    private int blurSize = 0;
    private int blurRadius = 0;
    private int blurLevel = -1;
    private float widthHeightRatio = 1.0f;
    private int program = -1;
    private final FloatBuffer quad = FrameWaiter.createBuffer(new float[] {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f});

    public final void setBgColor(int color) {
        bgColor = color;
    }

    public final void setModelMatrix(float[] matrix) {
        modelMatrix = matrix;
    }

    public final void setBlurSize(int size) {
        blurSize = size;
    }

    public final void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public final void setBlurLevel(int level) {
        blurLevel = level;
    }

    public final void setWidthHeightRatio(float ratio) {
        widthHeightRatio = ratio;
    }

    public final void init() {
        program = FrameWaiter.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Fills the current viewport with the background.
     */
    public final void draw(int texture) {
        GLES20.glClearColor(Color.red(bgColor) / 255f, Color.green(bgColor) / 255f, Color.blue(bgColor) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (blurLevel == -1 || texture == -1 || program == -1) {
            return;
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (modelMatrix != null && modelMatrix.length == 16) {
            System.arraycopy(modelMatrix, 0, matrix, 0, 16);
        }
        // Stretched to cover the square output: the longer side reaches past the edges.
        if (widthHeightRatio >= 1f) {
            Matrix.scaleM(matrix, 0, widthHeightRatio, 1f, 1f);
        } else if (widthHeightRatio > 0f) {
            Matrix.scaleM(matrix, 0, 1f, 1f / widthHeightRatio, 1f);
        }
        float step = Math.max(blurRadius, 1) / (float) (blurSize > 0 ? blurSize : 256);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), step, step);
        FrameWaiter.drawQuad(program, quad);
    }
}
