/*
 * Builds crash and log reports as form-encoded request bodies and posts them to a log server whose
 * URLs live in shared static fields. updateServerUrls picks those URLs from a stored preference,
 * and postLogBytes calls it before each upload. sendErrorLogAsync runs a CrashLogSender on a new
 * thread and can block until it ends. findLogFiles and zipLogFiles produce the zip that
 * buildReport then reads, encodes and deletes. buildEncryptedReport builds a similar body whose
 * text is encrypted instead, and either body can be turned into bytes for postLogBytes.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.jalralin.instashot.data.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class LogUploader {

    /**
     * Shared mutable state: updateServerUrls overwrites both fields, and postLogBytes calls it
     * before reading zipServiceUrl, so these starting values are replaced before that upload.
     */
    static String errorServiceUrl = "http://www.errorlog-one.example/errorService.php";
    static String zipServiceUrl = "http://www.errorlog-two.example/error_service_zip.php";

    // Picks the log server hosts according to the stored preference
    static void updateServerUrls(Context context) {
        SharedPreferences sp = Preferences.getPreferences(context);
        // A missing key reads as false, so a fresh install takes the else branch.
        if (sp.getBoolean("logServerUsecamerasideasHost", false)) {
            errorServiceUrl = "http://www.errorlog-three.example/errorService.php";
            zipServiceUrl = "http://www.errorlog-four.example/error_service_zip.php";
        } else {
            errorServiceUrl = "http://www.errorlog-five.example/errorService.php";
            zipServiceUrl = "http://www.errorlog-six.example/error_service_zip.php";
        }
    }

    /**
     * With isWait false the call returns right after starting the thread. With isWait true it
     * joins, and an interrupt during the join is only printed, so the caller may continue while
     * the sender still runs.
     */
    public static void sendErrorLogAsync(final Context context, final Throwable throwable, final boolean isCrash, final boolean isWait) {
        Log.e("", "sendErrorLog");
        Thread thread = new Thread(new CrashLogSender(context, throwable, isCrash));
        thread.start();

        if (isWait) {
            try {
                thread.join();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * The bytes are written unchanged as a form-encoded POST body, so they must already hold the
     * fields built by buildRequestPrefix, for example a body from buildReport. A success event is
     * logged only for HTTP 200; any other code logs nothing further.
     */
    public static void postLogBytes(Context context, byte[] bytes, boolean nativeCrash) {
        HttpURLConnection httpClient = null;
        OutputStream outputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            updateServerUrls(context);
            URL url = new URL(zipServiceUrl);
            httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setDoOutput(true);
            httpClient.setDoInput(true);
            httpClient.setConnectTimeout(10 * 1000);
            httpClient.setReadTimeout(10 * 1000);
            httpClient.setRequestMethod("POST");
            httpClient.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpClient.setRequestProperty("Charset", "utf-8");
            httpClient.connect();
            outputStream = httpClient.getOutputStream();
            outputStream.write(bytes);
            int responseCode = httpClient.getResponseCode();
            Logger.e("LogUtils", "ResponseCode :" + responseCode);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStreamReader = new InputStreamReader(httpClient.getInputStream());
                char[] buffer = new char[1024];
                StringBuffer resultBuffer = new StringBuffer();
                int charRead;

                // The response is read to its end in 1024-char chunks before success is recorded.
                while ((charRead = inputStreamReader.read(buffer)) != -1) {
                    resultBuffer.append(buffer, 0, charRead);
                }
                Log.e("LogUtils", "Response:" + responseCode);

                // For a native crash, success also clears the stored Crash_Log_File entry. On a
                // failed or non-200 upload it is left in place.
                if (nativeCrash) {
                    EventLogger.logEvent(context, "LogUtils", "SendNativeCrashLog", "Success");
                    SharedPreferences sp = Preferences.getPreferences(context);
                    sp.edit().putString("Crash_Log_File", null).commit();
                } else {
                    EventLogger.logEvent(context, "LogUtils", "SendLog", "Success");
                }
            }
            httpClient.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The data field is left open at the end, so callers append its value next. With version code
     * 120 the prefix is "to=+&version=120&data=", since the encoded space becomes "+".
     */
    static String buildRequestPrefix(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("to=").append(URLEncoder.encode(" ")).append("&version=").append(AppUtils.getAppVersionCode(context)).append("&data=");
        return sb.toString();
    }

    private static String buildDeviceInfo(Context context, String info) {
        StringBuffer sb = new StringBuffer();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenDensity = context.getResources().getDisplayMetrics().densityDpi;

        sb.append("inShot_").append(info).append(" V").append(AppUtils.getAppVersionName(context)).append("_" + AppUtils.getAppVersionCode(context)).append("\n\n")
                .append("Model:").append(Build.MODEL)
                .append(",OS:v").append(Build.VERSION.RELEASE)
                .append(",ScreenSize:").append(screenWidth).append("x")
                .append(screenHeight)
                .append(",Screen density:").append(screenDensity)
                .append(",Total Internal Space:").append(StorageUtils.getTotalInternalSpace() + "M")
                .append(",Total External Space:").append(StorageUtils.getTotalExternalSpace() + "M")
                .append(",Free Internal Space:").append(StorageUtils.getFreeInternalSpace() + "M")
                .append(",Free External Space:").append(StorageUtils.getFreeExternalSpace() + "M")
                .append(",Free Space For Saving:").append(StorageUtils.getAvailableSpace(Preferences.getSavePath(context)) / 1024f / 1024f + "M")
                .append(",Total Memory:").append(MemoryUtils.getTotalMemory())
                .append(",Max Memory:").append(MemoryUtils.getMaxMemory())
                .append(",Free Memory:").append(MemoryUtils.getFreeMemory()).append("M,")
                .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
                .append(",ID:").append(Preferences.getUuid(context))
                .append("\n\n");
        return sb.toString();
    }

    /**
     * The body is the request prefix, then device info, a blank line, the stack trace if logInfo
     * is non-null, and the tracker text if given, followed by the zip field. Either of logInfo and
     * exceptionTracker may be null; zipFile is read and then deleted.
     */
    public static String buildReport(Context context, Throwable logInfo, String zipFile, String info, String exceptionTracker) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildRequestPrefix(context));
        StringBuffer crashLog = new StringBuffer();
        String deviceInfo = buildDeviceInfo(context, info);
        crashLog.append(deviceInfo);
        crashLog.append("\n\n");
        if (logInfo != null) {
            StringWriter sw1 = new StringWriter();
            PrintWriter pw1 = new PrintWriter(sw1);
            logInfo.printStackTrace(pw1);
            crashLog.append(sw1.getBuffer());
        }
        if (exceptionTracker != null) {
            crashLog.append("\n\nTracker:" + exceptionTracker + "\n");
        }
        sb.append(crashLog.toString());
        sb.append("&zip=");

        // The file is read twice: once to count its length, then again into an array of exactly
        // that size. A 20000-byte file is counted as 8196 + 8196 + 3608.
        try {
            File file = new File(zipFile);
            FileInputStream inputStream = new FileInputStream(file);
            byte buffer[] = new byte[8196];
            int n;
            int totalCount = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                totalCount += n;
            }
            inputStream.close();

            file = new File(zipFile);
            inputStream = new FileInputStream(file);
            byte contents[] = new byte[totalCount];
            inputStream.read(contents);
            inputStream.close();

            // The zip bytes go through ByteEncoder and then URL encoding so they fit in a form
            // field.
            sb.append(URLEncoder.encode(ByteEncoder.encode(contents)));
            // The zip is deleted only after its contents were encoded. If it is missing or
            // unreadable the report is still returned, with an empty zip field, and nothing is
            // deleted.
            FileUtils.deleteFile(zipFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return sb.toString();
    }

    public static List<String> findLogFiles(Context context) {
        // get file paths
        String logPath = AppUtils.getLogDir(context);
        List<String> filePaths = new ArrayList<String>();
        // Four fixed file names are checked in this order, and only those that exist are returned,
        // as absolute paths; the result can be empty.
        filePaths.add(logPath + "/instashot0.log");
        filePaths.add(logPath + "/instashot1.log");
        filePaths.add(logPath + "/instashotservice0.log");
        filePaths.add(logPath + "/instashotservice1.log");

        // Logger is flushed before the existence checks run.
        Logger.flush();

        // check if files exist
        List<String> validPaths = new ArrayList<String>();
        Iterator<String> it = filePaths.iterator();
        while (it.hasNext()) {
            String path = it.next();
            File f = new File(path);
            if (f.exists()) {
                validPaths.add(f.getAbsolutePath());
            }
        }

        return validPaths;
    }

    /**
     * Returns false without creating a zip when there are no files, and false when zipping fails.
     */
    public static boolean zipLogFiles(List<String> logFiles, String zipFile) {
        // An empty list returns false before ZipUtils is called, so no zip file is created.
        if (logFiles.isEmpty()) {
            return false;
        }
        try {
            ZipUtils.zipFiles(logFiles, zipFile);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    // Builds the report with the device info and stack trace encrypted; null if no usable key is available
    static String buildEncryptedReport(Context context, Throwable logInfo, String info) {
        String result = null;
        StringBuffer sb = new StringBuffer().append(buildRequestPrefix(context));
        new KeyProvider();
        String key = KeyProvider.getKey("email= ");
        // The key must have at least 16 characters, and only the first 16 are used. A 24-character
        // key gives a cipher key of its first 16.
        if (key != null && !key.equals("") && key.length() >= 16) {
            String cipherKey = key.substring(0, 16);
            StringWriter sw = new StringWriter();
            // Unlike buildReport, logInfo is dereferenced without a null check, so callers must
            // pass a throwable.
            logInfo.printStackTrace(new PrintWriter(sw));
            byte[] encrypted = CryptoUtils.encrypt(cipherKey,
                    new StringBuffer().append(buildDeviceInfo(context, info)).append("\n\n").append(sw.getBuffer())
                            .append("\n\nTracker:" + ReportLogger.getLongLog() + "\n").toString());
            // If encryption returns null, the prefix built above is dropped and the method returns
            // null.
            if (encrypted != null) {
                result = sb.append(CryptoUtils.encode(encrypted)).toString();
            }
        }
        return result;
    }

}
