package com.jalralin.instashot.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A tiny GL view that reads the GPU's renderer name once its surface exists, then sends message
 * 4369 with itself to the handler given to startTest.
 */
public final class GpuTestView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private Handler handler;
    private String gpuModel = "";

    public GpuTestView(Context context) {
        super(context);
    }

    public final void startTest(Handler handler) {
        this.handler = handler;
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public final String getGpuModel() {
        return gpuModel;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        gpuModel = renderer == null ? "" : renderer;
        if (handler != null) {
            Message msg = Message.obtain(handler, 4369, this);
            handler.sendMessage(msg);
            handler = null;
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
    }
}
