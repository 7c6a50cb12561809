package com.jalralin.instashot.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

/**
 * A MediaPlayer-backed music track. The video editor uses it for the chosen music, which the
 * VideoPlayer keeps in step with the video (paused with it, rewound to the music start with it,
 * faded out with it), and for previewing the built-in tracks. States use the VideoPlayer's
 * numbers: -1 error, 0 idle, 3 prepared, 4 paused, 5 playing, 6 completed.
 */
public final class AudioPlayer implements MediaPlayer.OnCompletionListener {
    private final Context context;
    private MediaPlayer mediaPlayer;
    private Uri dataSource;
    private int state = 0;
    private int duration = 0;
    private int startTime = 0;
    private float volume = 1.0f;
    /**
     * Multiplies volume, so the fade-out never changes the volume the user chose or what saveState
     * stores.
     */
    private float volumeScale = 1.0f;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public final Uri getDataSource() {
        return dataSource;
    }

    public final void setDataSource(Uri uri) {
        // The reset that follows drops the prepared track, so prepare must run again before start
        // plays anything.
        dataSource = uri;
        reset();
    }

    public final int getState() {
        return state;
    }

    /**
     * Prepares the track synchronously, so its duration is known on return; 0 when it can't be
     * read.
     */
    public final void prepare() {
        if (dataSource == null) {
            return;
        }
        try {
            // A single MediaPlayer is kept and reset for each prepare instead of being created
            // again.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(context, dataSource);
            mediaPlayer.prepare();
            // At its end, the looping track starts again from 0, not from startTime.
            mediaPlayer.setLooping(true);
            duration = mediaPlayer.getDuration();
            applyVolume();
            state = 3;
        } catch (Exception e) {
            e.printStackTrace();
            // With duration 0, onProgressChanged never seeks, which avoids the modulo by zero
            // there.
            duration = 0;
            state = -1;
        }
    }

    public final void start() {
        // Idle (0) and error (-1) do nothing. From prepared or completed, the track first goes to
        // startTime. From paused, it resumes where it stopped.
        if (mediaPlayer != null && state >= 3) {
            if (state == 3 || state == 6) {
                mediaPlayer.seekTo(startTime);
            }
            mediaPlayer.start();
            state = 5;
        }
    }

    public final void pause() {
        if (mediaPlayer != null && state == 5) {
            mediaPlayer.pause();
            state = 4;
        }
    }

    /**
     * Stops the track; it stays silent until it is prepared again.
     */
    public final void stop() {
        // The state drops to 0 even without a player. Because start needs at least 3, only prepare
        // makes the track playable again.
        if (mediaPlayer != null && state >= 3) {
            mediaPlayer.stop();
        }
        state = 0;
    }

    public final void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        duration = 0;
        state = 0;
    }

    public final void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = 0;
    }

    public final int getDuration() {
        return duration;
    }

    public final int getStartTime() {
        return startTime;
    }

    public final void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public final float getVolume() {
        return volume;
    }

    public final void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    /**
     * The video's fade-out factor, 0 to 1, applied on top of the volume.
     */
    public final void setVolumeScale(float volumeScale) {
        this.volumeScale = volumeScale;
        applyVolume();
    }

    /**
     * The video moved to this many ms after its cut start: the music goes to the same distance
     * after its own start, wrapping at its end.
     */
    public final void onProgressChanged(int progress) {
        if (mediaPlayer != null && state >= 3 && duration > 0) {
            // Negative progress counts as 0. For example, startTime 5000, duration 60000 and
            // progress 58000 seek to 63000 % 60000 = 3000.
            mediaPlayer.seekTo((startTime + Math.max(progress, 0)) % duration);
        }
    }

    /**
     * The music loops by itself, so a new cut length needs nothing here.
     */
    public final void onDurationChanged(int duration) {
    }

    public final void saveState(Bundle outState) {
        outState.putInt("MusicStartTime", startTime);
        outState.putFloat("MusicVolume", volume);
    }

    public final void restoreState(Bundle savedInstanceState) {
        // Missing keys keep the current values. setVolume also passes the restored volume on to
        // the player.
        startTime = savedInstanceState.getInt("MusicStartTime", startTime);
        setVolume(savedInstanceState.getFloat("MusicVolume", volume));
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // A later start from this state seeks back to startTime first.
        state = 6;
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Both channels get the same level. For example, volume 0.8 with scale 0.5 plays at
            // 0.4.
            mediaPlayer.setVolume(volume * volumeScale, volume * volumeScale);
        }
    }
}
