/*
 * A TimerTask that runs on the Timer's thread, so it only posts a Runnable to the player view. On
 * the UI thread that Runnable skips everything once the media player is gone, always refreshes
 * progress, and only while playing reports the position and starts the audio player.
 */
package com.jalralin.instashot.common;

import java.util.TimerTask;

/**
 * The player's 200 ms tick. It runs on the timer's thread and hands the work to the UI thread:
 * the player's progress, the position listener, and the music track, which is started when the
 * video plays and it doesn't.
 */
final class ProgressTimerTask extends TimerTask {
    final VideoPlayer player;

    ProgressTimerTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The timer thread must not touch views or the players, so all work moves to the view's UI
        // thread.
        player.post(new Runnable() {
            @Override
            public void run() {
                // The media player can be released between scheduling and running; the posted work
                // then does nothing.
                if (player.mediaPlayer == null) {
                    return;
                }
                player.updateProgress();
                if (player.playState == VideoPlayer.STATE_PLAYING) {
                    if (player.positionListener != null) {
                        player.positionListener.onPositionChanged(player.mediaPlayer.getCurrentPosition());
                    }
                    // Checked on every tick while playing, so start is called again whenever the
                    // audio player's state differs from 5.
                    if (player.audioPlayer != null && player.audioPlayer.getState() != 5) {
                        player.audioPlayer.start();
                    }
                }
            }
        });
    }
}
