/*
 * Downloads one image over HTTP in the background and hands the raw bytes to a listener. The
 * listener comes in through the constructor and the URL is the first argument passed to
 * doInBackground. doInBackground delegates to downloadImage, and onPostExecute forwards the
 * resulting array, or null, to the listener.
 */
package com.jalralin.ads;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdImageDownloadTask extends BackgroundTask<String, Void, byte[]> {
    /**
     * Callback for a finished download; imageData is null when the response was not 200 or when
     * connecting or reading threw.
     */
    public static interface DownloadListener
    {

        public abstract void onImageDownloaded(byte[] imageData);
    }


    public AdImageDownloadTask(DownloadListener downloadListener)
    {
        listener = downloadListener;
    }

    /**
     * Reads only urls[0], so any further URLs are ignored. Returns the whole body only for HTTP
     * 200. Any other status, or any Throwable while connecting or reading, ends in null after
     * logging.
     */
    private static byte[] downloadImage(String[] urls)
    {
        try {
            try {
                HttpURLConnection connection = (HttpURLConnection)(new URL(urls[0])).openConnection();
                // Connecting is capped at 10 s and each read at 30 s, so a stalled server ends in
                // a caught timeout rather than an endless background task.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("GET");
                if(connection.getResponseCode() == 200) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream;
                    // for example, a 2500-byte image takes reads of 1024, 1024 and 452 bytes.
                    do {
                        int read = connection.getInputStream().read(buffer);
                        if(read == -1)
                            break;
                        outputStream.write(buffer, 0, read);
                    } while(true);

                    return outputStream.toByteArray();
                }
            } catch(Throwable throwable) {
                throwable.printStackTrace();
                EventLogger.logError(InstashotApplication.getAppContext(), "AdImageDownloadTask", "Error downloading image", throwable.toString());
            }
        } catch(Exception exception) {
            // Reached only when reporting the first error fails
            Logger.logException("AdImageDownloadTask", "Error downloading image: " + urls[0], exception);
            EventLogger.logError(InstashotApplication.getAppContext(), "AdImageDownloadTask", "Error downloading image", exception.toString());
        }
        return null;
    }

    @Override
    protected byte[] doInBackground(String... urls)
    {
        return downloadImage(urls);
    }

    @Override
    protected void onPostExecute(byte[] imageData)
    {
        // A null listener is allowed, and the result is then dropped.
        if(listener != null)
            listener.onImageDownloaded(imageData);
    }

    private DownloadListener listener;
}
