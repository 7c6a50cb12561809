/*
 * Uploads diagnostic logs and an error report on a background thread when run. run refreshes the
 * server URLs, gathers the log files and tries to zip them. A zipped bundle goes out with a report
 * to one service; if zipping fails, an encrypted report alone goes to another. The report is
 * POSTed as form data, the reply is logged, and the log files are cleared once a response code has
 * been read.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

final class CrashLogSender implements Runnable
{
    final List logFiles;
    final boolean isCrash;
    final Throwable throwable;
    final Context context;

    CrashLogSender(Context context, Throwable throwable, boolean isCrash)
    {
        this.context = context;
        this.logFiles = null;
        this.throwable = throwable;
        this.isCrash = isCrash;
    }

    @Override
    public final void run()
    {
        OutputStream out = null;
        InputStreamReader reader = null;
        // Must run before the URLs are read below, since zipServiceUrl and errorServiceUrl are
        // taken from LogUploader after this refresh.
        LogUploader.updateServerUrls(context);

        Log.e("", "sendErrorLog run");

        try {
            String filePath = AppUtils.getLogDir(context) + "/log.zip";
            // Removes any archive left from an earlier attempt, so the zip step starts from
            // scratch.
            FileUtils.deleteFile(filePath);
            List logFiles = LogUploader.findLogFiles(context);
            if (this.logFiles != null && !this.logFiles.isEmpty()) {
                logFiles.addAll(this.logFiles);
            }

            String report;
            String serviceUrl = LogUploader.zipServiceUrl;
            if (LogUploader.zipLogFiles(logFiles, filePath)) {
                report = LogUploader.buildReport(context, this.throwable, filePath, isCrash ? "JavaCrash" : "JavaHandledException", null);
            } else {
                // Zipping failed: send the report alone to the other service
                report = LogUploader.buildEncryptedReport(context, this.throwable, isCrash ? "JavaCrash" : "JavaHandledException");
                serviceUrl = LogUploader.errorServiceUrl;
            }
            // With no report nothing is sent and the log files stay in place, since clearLogFiles
            // is only reached after a send.
            if (report == null || report.equals("")) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Both timeouts are 10 seconds, so a stalled server ends in an IOException that is
            // caught below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            connection.connect();
            out = connection.getOutputStream();
            // getBytes uses the platform default charset.
            out.write(report.getBytes());
            int responseCode = connection.getResponseCode();
            Log.e("LogUtils", "ResponseCode :" + responseCode);
            if (200 == responseCode) {
                reader = new InputStreamReader(connection.getInputStream());
                char[] buffer = new char[1024];
                StringBuffer response = new StringBuffer();
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    response.append(buffer, 0, count);
                }
                Log.e("LogUtils", "Response:" + response.toString());
            }
            connection.disconnect();
            // Reached for any response code, not only 200, as long as nothing was thrown before
            // it.
            Logger.clearLogFiles();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
