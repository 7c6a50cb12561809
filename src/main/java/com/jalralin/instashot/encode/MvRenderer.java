/*
 * Draws each frame of the hardware save with OpenGL ES 2. The setters first hand over the
 * background filter, the 4x4 transform, the overlay items and the cache folder. prepareRender then
 * builds the shader program, and onSurfaceChanged gives the output size. Each frame calls
 * setCurrentTime before drawFrame. Overlay textures live in a static map that every instance
 * shares until reset clears it.
 */
package com.jalralin.instashot.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.filter.BlurBackgroundFilter;
import com.jalralin.instashot.render.FrameWaiter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws one output frame of a hardware save: the background (BlurBackgroundFilter), the video
 * frame placed by the preview's transform, then the overlay PNGs (text, emoji, frame, watermark)
 * that are on at the current time, each "index.png" of the cache folder at its x, y in output
 * pixels.
 */
final class MvRenderer {
    /**
     * The matrix moves the positions, and the texture coordinates pass through unchanged to the
     * fragment shader, which samples sTexture without changing its color.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = uMatrix * aPosition;\n  vTexCoord = aTexCoord.xy;\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\nuniform sampler2D sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";

    /**
     * Overlay textures by index, kept for the whole save.
     */
    private static final Map<Integer, int[]> overlayTextures = new HashMap<>();

    private BlurBackgroundFilter background;
    private float[] videoTransform;
    private VideoClipProperty.WatermarkInfo[] mvItems;
    private String cacheDir;
    private float fileRotation;
    private int program;
    private int width;
    private int height;
    private long currentTimeMs;

    /**
     * The map is static and keyed only by index, so without this call an index from an earlier
     * save would draw that save's texture.
     */
    static void reset() {
        overlayTextures.clear();
    }

    final void setBackgroundColor(BlurBackgroundFilter filter) {
        background = filter;
    }

    final void setRotation(float[] transform) {
        videoTransform = transform;
    }

    final void setMvItems(VideoClipProperty.WatermarkInfo[] items) {
        mvItems = items;
    }

    final void setCacheDir(String dir) {
        cacheDir = dir;
    }

    /**
     * The source's rotation in degrees; the transform from the preview already turns the frame by
     * it, so it is kept for reference only.
     */
    final void setRatio(float rotation) {
        fileRotation = rotation;
    }

    /**
     * Must run on the thread that owns the GL context and before the first drawFrame, because draw
     * uses program.
     */
    final void prepareRender() {
        program = FrameWaiter.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (background != null) {
            background.init();
        }
    }

    final void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    final void setCurrentTime(long timeMs) {
        currentTimeMs = timeMs;
    }

    final void drawFrame(int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        if (background != null) {
            background.draw(texture);
        }
        // Starts as identity, so a missing transform, or one whose length is not 16, leaves the
        // frame unmoved.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (videoTransform != null && videoTransform.length == 16) {
            System.arraycopy(videoTransform, 0, matrix, 0, 16);
        }
        // Full-output quad given as x, y, u, v for each corner: bottom-left, bottom-right,
        // top-left, top-right. Here v is 0 at the bottom.
        draw(texture, matrix, FrameWaiter.createBuffer(new float[] {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f}));
        if (mvItems == null || cacheDir == null) {
            return;
        }
        // The overlay color is added as it is, and the frame below is scaled by one minus the
        // overlay alpha. This suits colors already multiplied by alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Matrix.setIdentityM(matrix, 0);
        for (VideoClipProperty.WatermarkInfo item : mvItems) {
            // An item shows only while the current time lies within startTime to endTime, with
            // both ends included.
            if (item == null || currentTimeMs < item.startTime || currentTimeMs > item.endTime) {
                continue;
            }
            int[] overlay = getOverlay(item.index);
            if (overlay == null) {
                continue;
            }
            // Converts output pixels to -1..1, with y flipped. On a 720x1280 output, an overlay at
            // x 180, y 320 with a 360x640 PNG spans x -0.5 to 0.5, and y from 0.5 down to -0.5.
            float left = item.x * 2f / width - 1f;
            float right = (item.x + overlay[1]) * 2f / width - 1f;
            float top = 1f - item.y * 2f / height;
            float bottom = 1f - (item.y + overlay[2]) * 2f / height;
            // Here v is 0 at the top, the reverse of the video quad, because bitmap rows are
            // uploaded top row first.
            draw(overlay[0], matrix, FrameWaiter.createBuffer(new float[] {left, bottom, 0f, 1f, right, bottom, 1f, 1f, left, top, 0f, 0f, right, top, 1f, 0f}));
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void draw(int texture, float[] matrix, java.nio.FloatBuffer quad) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        FrameWaiter.drawQuad(program, quad);
    }

    /**
     * {texture id, width, height} of the overlay PNG, loaded on first use; null when unreadable.
     */
    private int[] getOverlay(int index) {
        int[] overlay = overlayTextures.get(index);
        if (overlay == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheDir + "/" + index + ".png");
            // A missing or unreadable file is not cached, so it is tried again on each frame that
            // needs it.
            if (bitmap == null) {
                return null;
            }
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            overlay = new int[] {ids[0], bitmap.getWidth(), bitmap.getHeight()};
            // The pixels are already on the GPU, so the bitmap can be freed; only its size is
            // kept.
            bitmap.recycle();
            overlayTextures.put(index, overlay);
        }
        return overlay;
    }
}
