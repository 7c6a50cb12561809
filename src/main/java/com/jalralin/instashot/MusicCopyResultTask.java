package com.jalralin.instashot;

/**
 * Runs on the UI thread after SelectMusicTask copied a picked track: a copied file becomes the
 * music; a failed copy shows the error and brings back the previous music.
 */
final class MusicCopyResultTask implements Runnable {
    final SelectMusicTask task;
    final Boolean result;
    final String filePath;

    MusicCopyResultTask(SelectMusicTask task, Boolean result, String filePath) {
        this.task = task;
        this.result = result;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        // A failed copy passes null as the path, which brings back the previous music.
        VideoEditActivity.onMusicSelected(task.activity, result ? filePath : null, task.musicUri, task.name);
    }
}
