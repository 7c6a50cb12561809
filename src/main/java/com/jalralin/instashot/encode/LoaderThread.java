/*
 * Runs one VideoEncodeTask on a separate thread. The setters must be called before start(),
 * because run() reads handler, listener and mvItem once, when it builds and executes the task. The
 * task is created under the thread's own lock, so cancel(), called from another thread, sees
 * either no task or one whose handler is already set.
 */
package com.jalralin.instashot.encode;

import android.os.Handler;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.data.VideoClipProperty;

/**
 * The service's hardware saver: starts a VideoEncodeTask for the clip property on its own thread.
 * cancel() force-releases the running task, which then ends with 5120 (cancelled).
 */
public final class LoaderThread extends Thread {
    private Handler handler;
    private VideoClipProperty mvItem;
    private EncodeListener listener;
    private VideoEncodeTask task;

    public LoaderThread() {
        super("LoaderThread");
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void setMvItem(VideoClipProperty mvItem) {
        this.mvItem = mvItem;
    }

    public final void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        Logger.e("LoaderThread", "start hardware saving");
        synchronized (this) {
            task = new VideoEncodeTask(InstashotApplication.getAppContext(), listener);
            task.setHandler(handler);
        }
        // execute is called outside the lock, so cancel() can still enter the lock and release the
        // task while execute is running.
        task.execute(mvItem);
    }

    public final void cancel() {
        synchronized (this) {
            if (task != null) {
                task.forceRelease();
            }
        }
    }
}
