/*
 * Turns frames that a producer renders into a Surface into an ordinary 2D RGBA texture that other
 * GL code can sample. The constructor creates an external OES texture, wraps it in a
 * SurfaceTexture and Surface, and compiles the copy program, so it must run with a GL context
 * current. onFrameAvailable can arrive on another thread: it sets a flag under frameLock and wakes
 * awaitNewImage, which latches the frame and its transform matrix. drawImage then renders that
 * frame through a framebuffer into an output texture that is created lazily. The static helpers
 * build buffers and programs and draw the shared quad.
 */
package com.jalralin.instashot.render;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Receives the decoder's frames: the decoder renders to getSurface(); awaitNewImage() waits for a
 * frame and latches it; drawImage() copies it into a 2D texture of the source size, whose id the
 * renderer draws. Needs the engine's GL context current.
 */
@TargetApi(15)
public final class FrameWaiter implements SurfaceTexture.OnFrameAvailableListener {
    public interface OnFrameListener {
        void onFrameAvailable();
    }

    private static final long FRAME_TIMEOUT_MS = 2500L;

    /**
     * Four vertices of x, y, s, t covering clip space -1..1 with texture coordinates 0..1, ordered
     * bottom-left, bottom-right, top-left, top-right so a triangle strip yields two triangles;
     * each vertex is 4 floats, the 16-byte stride used in drawQuad.
     */
    static final float[] QUAD = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};

    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    /**
     * The extension directive and samplerExternalOES are required because the source is a
     * GL_TEXTURE_EXTERNAL_OES texture, which a plain sampler2D cannot read.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";

    private final Object frameLock = new Object();
    /**
     * Guarded by frameLock; set by the frame callback, cleared by prepareFrame and consumed by
     * awaitNewImage.
     */
    private boolean frameAvailable = false;
    private OnFrameListener frameListener;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final int oesTexture;
    private final float[] texMatrix = new float[16];
    private final FloatBuffer quad = createBuffer(QUAD);
    private int program;
    /**
     * -1 means the output framebuffer and texture are not created yet; drawImage creates them on
     * first use.
     */
    private int frameBuffer = -1;
    private int outputTexture = -1;
    private int outputWidth;
    private int outputHeight;

    public FrameWaiter(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public final void setFrameListener(OnFrameListener listener) {
        frameListener = listener;
    }

    public final Surface getSurface() {
        return surface;
    }

    /**
     * Drops a pending signal so the next awaitNewImage waits for a frame produced after this call
     * instead of returning at once on an older one.
     */
    public final void prepareFrame() {
        synchronized (frameLock) {
            frameAvailable = false;
        }
    }

    public final void awaitNewImage() throws TimeoutException, InterruptedException {
        synchronized (frameLock) {
            // The deadline is fixed once, so early wakeups do not extend the total wait: woken at
            // 1000 ms with no frame, the loop waits only the remaining 1500 ms.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                // Throwing at zero or below also keeps wait(0) from being called, which would
                // block with no time limit.
                if (wait <= 0) {
                    throw new TimeoutException("frame wait timed out");
                }
                frameLock.wait(wait);
            }
            // Consumed here so each call needs its own new frame.
            frameAvailable = false;
        }
        // Runs outside the lock but on the GL thread; it latches the newest frame into oesTexture,
        // and only then is the matrix for that frame valid to read.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
    }

    /**
     * Copies the latched frame into a width x height 2D texture and returns the texture id.
     */
    public final int drawImage(int width, int height) {
        // Recreated on the first call or whenever the requested size differs from the last one,
        // e.g. 1280x720 then 720x720 builds a new target.
        if (outputTexture == -1 || width != outputWidth || height != outputHeight) {
            createOutput(width, height);
        }
        // The caller's framebuffer binding is saved here and restored after drawing, so its render
        // target is unchanged on return.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        // Applies the producer's transform, which can flip or crop the frame, to the quad's
        // texture coordinates.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        drawQuad(program, quad);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        return outputTexture;
    }

    private void createOutput(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        outputTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
        // Null data only allocates width x height RGBA storage; the draw fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0);
        // Unbound again right away; drawImage binds it for each draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        outputWidth = width;
        outputHeight = height;
    }

    /** Frees the surface pair and the GL objects; called once the decoder is released. */
    public final void release() {
        // The Surface wraps the SurfaceTexture, so it is released first.
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteTextures(2, new int[] {oesTexture, outputTexture}, 0);
        GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
        GLES20.glDeleteProgram(program);
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
        OnFrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrameAvailable();
        }
    }

    /**
     * Draws a quad of interleaved x, y, s, t as a triangle strip with the program's aPosition and
     * aTexCoord.
     */
    public static void drawQuad(int program, FloatBuffer quad) {
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // glVertexAttribPointer reads from the buffer's current position, so position 0 selects x,
        // y and position 2 selects s, t within each 16-byte vertex.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a strip fill the whole viewport with two triangles; the arrays are
        // disabled afterwards so later draws start clean.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    public static FloatBuffer createBuffer(float[] values) {
        // GL needs a direct buffer in native byte order; 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound after put so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the program is deleted and the info log is carried in the exception.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("link failed: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero compile status means failure; the shader is deleted and its log thrown.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("compile failed: " + log);
        }
        return shader;
    }
}
