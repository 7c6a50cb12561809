/*
 * Copies the picked uri off the UI thread into a new timestamped file under files/blurbg, then
 * posts the file uri, or null on failure, to the UI thread. There the progress hides and either a
 * failure toast shows or the copy becomes the item's blur background and onBlurBgImageImported
 * runs.
 */
package com.jalralin.instashot;

import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import videoeditor.video.star.videostars.R;

/**
 * Copies the image picked for the blur background into the app's files, so the item can read it
 * by path now and after a restart, then hands the copy to the item and the blur panel on the UI
 * thread.
 */
final class ImportImageThread extends Thread {
    final ImageEditActivity activity;
    final Uri uri;

    ImportImageThread(ImageEditActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // Stays null when there is no uri or the copy fails, which the UI step treats as failure.
        Uri imported = null;
        if (uri != null) {
            File dir = new File(activity.getFilesDir(), "blurbg");
            // The millisecond timestamp gives each import its own file name.
            File file = new File(dir, "blurbg_" + System.currentTimeMillis() + ".jpg");
            InputStream in = null;
            OutputStream out = null;
            try {
                // Its result is not checked; a missing folder shows up as an exception from
                // FileOutputStream.
                dir.mkdirs();
                in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                        ? new java.io.FileInputStream(uri.getPath())
                        : activity.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                // Set only after the whole stream was copied.
                imported = Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes the partly written file so no broken copy stays behind.
                file.delete();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final Uri result = imported;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
                // The item can be gone by the time the copy ends; then the same toast shows and
                // nothing is set.
                if (result == null || activity.imageItem == null) {
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.imageItem.setBlurBgUri(result);
                activity.imageItem.setChanged(true);
                if (activity.itemView != null) {
                    activity.itemView.invalidate();
                }
                ImageEditActivity.onBlurBgImageImported(activity, result);
            }
        });
    }
}
