package com.jalralin.instashot.common;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The TextureView's surface listener of a VideoPlayer: the player opens its video once the
 * surface exists and lets its MediaPlayer go when the surface goes.
 */
final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoPlayer player;

    VideoSurfaceListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface is stored on the player before prepare is called, so prepare finds it set.
        player.surface = new Surface(surfaceTexture);
        player.prepare();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player lets its MediaPlayer go before the Surface it draws on is released.
        player.release();
        if (player.surface != null) {
            player.surface.release();
            player.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; nothing may
        // render into it afterwards.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
