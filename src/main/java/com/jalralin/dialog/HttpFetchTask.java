/*
 * Downloads a URL with a plain GET and hands the body text to a CloudSettings.CloudTask, running
 * that task on the same thread. Only a 200 response reaches the callback. Any other status, a
 * connection or read failure, or an exception from the callback itself is printed and swallowed,
 * so the caller gets no signal when nothing was delivered.
 */
package com.jalralin.dialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class HttpFetchTask implements Runnable {
    final String url;
    final CloudSettings.CloudTask callback;

    HttpFetchTask(String url, CloudSettings.CloudTask callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpURLConnection connection;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            connection = (HttpURLConnection) new URL(this.url)
                    .openConnection();
            connection.setDoInput(true);
            // Connecting and reading each give up after 10,000 ms with an IOException, which the
            // catch below prints.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            if (200 == connection.getResponseCode()) {
                inputStream = connection.getInputStream();
                char[] chars = new char[1024];
                int length;
                StringBuilder sb = new StringBuilder();
                // The body is decoded with the platform default charset and read in 1024-char
                // chunks until read signals the end of the stream.
                inputStreamReader = new InputStreamReader(connection.getInputStream());
                while (true) {
                    length = inputStreamReader.read(chars);
                    if (length <= 0) {
                        break;
                    }
                    sb.append(chars, 0, length);
                }
                // The whole response body is passed to the callback.
                this.callback.setResponse(sb.toString());
                this.callback.run();
            }
            // The connection is only disconnected when nothing was thrown
            connection.disconnect();
        } catch (MalformedURLException e7) {
            e7.printStackTrace();
        } catch (IOException e8) {
            e8.printStackTrace();
        } catch (Exception e9) {
            e9.printStackTrace();
        } catch (Error e10) {
            e10.printStackTrace();
        } finally {
            // Both streams are closed on every path, but an IOException while closing the first
            // one skips closing the reader.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e13) {
                e13.printStackTrace();
            }
        }
    }
}
