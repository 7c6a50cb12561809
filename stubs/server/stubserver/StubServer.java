/*
 * Stands in for the app's outside servers: the cloud settings page (http://config.example/setting.html)
 * and the error-log services (errorService.php, error_service_zip.php on the hosts LogUploader names).
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests
 * arrive with absolute URIs and any host is served here.
 *
 * GET .../setting.html answers with the settings JSON file it was given. A POST to .../errorService.php
 * or .../error_service_zip.php is stored in a new folder storeDir/report-N (N counts from 1) holding:
 * url.txt (the requested URL), body.txt (the raw form body), version.txt, data.txt and, when the body
 * has a zip field, log.zip (the zip field URL-decoded and Base64-decoded). Any other request gets 404.
 *
 * From a test: StubServer.start(18080, new File("stubs/cloud_settings.json"), dir); ... StubServer.stop().
 * From the command line: java stubs/server/stubserver/StubServer.java [port] [settingsFile] [storeDir]
 * (defaults 18080, stubs/cloud_settings.json, target/stub-reports).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public final class StubServer {

    private static HttpServer server;
    private static File settingsFile;
    private static File storeDir;
    private static int reportCount;

    private StubServer() {
    }

    public static synchronized void start(int port, File settings, File store) throws IOException {
        stop();
        settingsFile = settings;
        storeDir = store;
        storeDir.mkdirs();
        reportCount = 0;
        File[] old = storeDir.listFiles();
        if (old != null) {
            for (File f : old) {
                if (f.getName().startsWith("report-")) {
                    reportCount++;
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Handler());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The folders of the reports stored so far, oldest first. */
    public static synchronized File[] reports() {
        File[] dirs = new File[reportCount];
        for (int i = 0; i < reportCount; i++) {
            dirs[i] = new File(storeDir, "report-" + (i + 1));
        }
        return dirs;
    }

    private static synchronized File newReportDir() {
        reportCount++;
        File dir = new File(storeDir, "report-" + reportCount);
        dir.mkdirs();
        return dir;
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                URI uri = exchange.getRequestURI();
                String path = uri.getPath() == null ? "" : uri.getPath();
                String method = exchange.getRequestMethod();
                if ("GET".equals(method) && path.endsWith("/setting.html")) {
                    reply(exchange, 200, Files.readAllBytes(settingsFile.toPath()), "application/json");
                } else if ("POST".equals(method)
                        && (path.endsWith("/errorService.php") || path.endsWith("/error_service_zip.php"))) {
                    store(uri.toString(), readAll(exchange.getRequestBody()));
                    reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        }
    }

    /**
     * The body is "to=..&version=..&data=..[&zip=..]". The data value is not URL-encoded by the app
     * (a trace may hold '&' or '='), so it is taken whole: from "&data=" to the last "&zip=", or to the
     * end when there is no zip field.
     */
    private static void store(String url, byte[] body) throws IOException {
        File dir = newReportDir();
        String text = new String(body, StandardCharsets.UTF_8);
        write(new File(dir, "url.txt"), url.getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "body.txt"), body);
        int versionAt = text.indexOf("&version=");
        int dataAt = text.indexOf("&data=");
        int zipAt = text.lastIndexOf("&zip=");
        if (versionAt >= 0 && dataAt > versionAt) {
            write(new File(dir, "version.txt"),
                    text.substring(versionAt + "&version=".length(), dataAt).getBytes(StandardCharsets.UTF_8));
        }
        if (dataAt >= 0) {
            int dataEnd = zipAt > dataAt ? zipAt : text.length();
            write(new File(dir, "data.txt"),
                    text.substring(dataAt + "&data=".length(), dataEnd).getBytes(StandardCharsets.UTF_8));
        }
        if (zipAt > dataAt && zipAt >= 0) {
            String zip = URLDecoder.decode(text.substring(zipAt + "&zip=".length()), "UTF-8");
            write(new File(dir, "log.zip"), Base64.getMimeDecoder().decode(zip));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File settings = new File(args.length > 1 ? args[1] : "stubs/cloud_settings.json");
        File store = new File(args.length > 2 ? args[2] : "target/stub-reports");
        start(port, settings, store);
        System.out.println("StubServer on 127.0.0.1:" + port + ", settings " + settings + ", reports in " + store);
    }
}
