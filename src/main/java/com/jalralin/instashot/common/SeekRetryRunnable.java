package com.jalralin.instashot.common;

/**
 * Runs on the main thread 500 ms after a seek ended at a negative position: the player seeks
 * again, to the start of the cut, so it shows a valid frame.
 */
final class SeekRetryRunnable implements Runnable {
    final VideoPlayer player;

    SeekRetryRunnable(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The player can be released or not yet prepared by the time the delay ends. In that case
        // no seek happens.
        if (player.mediaPlayer != null && player.isPrepared()) {
            player.mediaPlayer.seekTo(player.startTime);
        }
    }
}
