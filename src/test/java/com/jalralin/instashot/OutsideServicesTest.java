/*
 * Tests the app's network-facing features against StubServer and also hosts shared helpers the
 * other test classes import: server start and stop, polling, report lookup, file and zip reading,
 * log writing and dialog access. startServer binds StubServer to a free port and sets
 * http.proxyHost and http.proxyPort, so the app's HTTP calls go there; stopServer restores the
 * port surefire passed in. Uploaded reports are stored as folders that awaitReport finds through
 * their url.txt. tearDown also clears PurchaseManager's static instance by reflection, so every
 * test builds its own billing manager.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.jalralin.billing.PurchaseManager;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.CloudSettings;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.filter.FilterRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;
import videoeditor.video.star.videostars.R;

/** Cloud settings, error reports and the remove-ads purchase against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    /**
     * Read once when the class loads, before startServer overwrites the property; null when the
     * JVM was started without it.
     */
    private static final String SUREFIRE_PROXY_PORT = System.getProperty("http.proxyPort");

    /** Starts the replacement server on a free port (other runs may hold 18080) and proxies the app there. */
    static void startServer(File settings) throws IOException {
        int port;
        // Port 0 lets the OS choose a free port; the probe socket is closed so that StubServer can
        // bind the same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Reports are stored under stub-reports in the app's cache directory.
        StubServer.start(port, settings, new File(RuntimeEnvironment.getApplication().getCacheDir(), "stub-reports"));
        // These are JVM-wide system properties, so all HTTP traffic in the test run uses the proxy
        // until stopServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Stops the server and gives the JVM back the proxy port surefire set. */
    static void stopServer() {
        StubServer.stop();
        // The port is restored only when a value was captured at class load.
        if (SUREFIRE_PROXY_PORT != null) {
            System.setProperty("http.proxyPort", SUREFIRE_PROXY_PORT);
        }
    }

    /** Polls (main looper idled in between) until the condition holds, at most 20 s. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // A 20000 ms deadline, measured from the first call.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.call()) {
            // Fails with the given description once the deadline has passed and the condition is
            // still false.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs callbacks posted to the main looper, so results that background work posts back
            // can land between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The stored report whose URL names the service, waiting for it to arrive. */
    static File awaitReport(String service) throws Exception {
        // A one-element array because the lambda cannot assign to a local variable.
        File[] found = new File[1];
        await("a report at " + service, () -> {
            // Every report is scanned on each poll; when several match, the last in reports()
            // order wins.
            for (File dir : StubServer.reports()) {
                // A report without url.txt reads as an empty string and never matches.
                if (read(new File(dir, "url.txt")).contains(service)) {
                    found[0] = dir;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String read(File file) throws IOException {
        // A missing file yields an empty string instead of an exception, so callers' contains
        // checks simply fail.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    static List<String> zipEntries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Only the last path segment is kept, so for example an entry logs/instashot0.log
                // is listed as instashot0.log.
                names.add(new File(e.getName()).getName());
            }
        }
        return names;
    }

    static File writeLog(Activity activity, String name) throws IOException {
        File log = new File(AppUtils.getLogDir(activity), name);
        // The content "log of " plus the name gives each log its own non-empty text.
        Files.write(log.toPath(), ("log of " + name).getBytes(StandardCharsets.UTF_8));
        return log;
    }

    /** Installs (or not) a Play Store package, the one billing and the store links look for. */
    static void installPlayStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        // Adds the package to the shadow package manager, so lookups for com.android.vending find
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static Dialog latestDialog() {
        // Idles first, so a dialog whose showing was posted to the main looper is already the
        // latest.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
        // PurchaseManager keeps a static instance; without the reset, billing state would carry
        // into the next test.
        Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void cloudSettingsFetchedOnStartTurnOffTheGpuTest() throws Exception {
        // There is no @Before here, so each test starts the server with the settings it needs.
        startServer(new File("stubs/cloud_settings.json"));
        Application app = RuntimeEnvironment.getApplication();
        // Before any cloud settings arrive the GPU test is still allowed.
        assertTrue(FilterRenderer.canRunGpuTest(app));
        AppStartTest.startApp();
        await("cloud settings", () -> app.getSharedPreferences("cloudsetting", 0).contains("videoAdPosition"));
        // The served file lists "robolectric" (this device's model) in imageFilterBlackList.
        assertTrue(CloudSettings.isInImageFilterBlackList(app));
        // The blacklist entry now disables the GPU test.
        assertFalse(FilterRenderer.canRunGpuTest(app));
    }

    @Test
    public void theSampleSettingsOfferTheUpdateOnTheSecondStart() throws Exception {
        startServer(new File("stubs/cloud_settings.json"));
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.startApp();
        await("cloud settings", () -> app.getSharedPreferences("cloudsetting", 0).contains("videoAdPosition"));
        // The first start fetched and stored the settings, so the second start finds the update
        // offer in them.
        AppStartTest.startApp();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.update_available_hint), shadowOf(offer).getMessage().toString());
    }

    @Test
    public void cloudSettingParserStoresListsAndSkipsMalformedJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File settings = new File(app.getCacheDir(), "settings.json");
        // The closing brace is missing, so the JSON cannot be parsed.
        Files.write(settings.toPath(), "{\"collectLogDeviceList\":[\"robolectric\"]".getBytes(StandardCharsets.UTF_8));
        startServer(settings);
        CloudSettings.fetchCloudSettings(app);
        // A fixed pause rather than await, because the expected outcome is that nothing gets
        // written.
        Thread.sleep(1500);
        // lastLoadTime keeps its default of 0, so no part of the settings was stored.
        assertEquals("malformed JSON writes nothing", 0, app.getSharedPreferences("cloudsetting", 0).getLong("lastLoadTime", 0));
        assertFalse(Preferences.isLogEnabled(app));

        // A duplicate entry in the device list is still matched.
        Files.write(settings.toPath(), "{\"collectLogDeviceList\":[\"robolectric\",\"robolectric\"]}".getBytes(StandardCharsets.UTF_8));
        CloudSettings.fetchCloudSettings(app);
        // videoAdPosition is the parser's last write.
        await("settings", () -> app.getSharedPreferences("cloudsetting", 0).contains("videoAdPosition"));
        assertTrue("the device list turns log collection on", Preferences.isLogEnabled(app));
        assertTrue(CloudSettings.isCollectLogDevice(app));
        // A missing update key is stored as an empty string rather than left absent; an absent key
        // would return the null default.
        assertEquals("a missing update stores empty", "", app.getSharedPreferences("cloudsetting", 0).getString("update", null));
        assertFalse("absent lists keep the built-in defaults", CloudSettings.isInImageFilterBlackList(app));
    }

    @Test
    public void reportDialogPostsDeviceInfoAndZippedLogs() throws Exception {
        startServer(new File("stubs/cloud_settings.json"));
        MainActivity main = AppStartTest.startApp();
        writeLog(main, "instashot1.log");
        // The code 19 appears in the posted data both in decimal and as hex, 19 = 0x13.
        DialogFactory.showReportErrorDialog(main, "failed", 19, null);
        File report = awaitReport("error_service_zip.php");
        String data = read(new File(report, "data.txt"));
        assertTrue(data, data.contains("Model:robolectric") && data.contains("ReportErrorEmailFilter 19 0x13"));
        assertTrue(zipEntries(new File(report, "log.zip")).contains("instashot1.log"));
    }

    @Test
    public void removeAdsPurchaseEndsUnpaidWithTheAdsStillShown() throws Exception {
        // Installed so the remove-ads click goes on to billing.
        installPlayStore();
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.removeads_btn).performClick();
        Dialog offer = latestDialog();
        offer.findViewById(R.id.yes_btn).performClick();
        // The yes click leads to a separate retry dialog, which has a no button as well.
        Dialog retry = latestDialog();
        assertNotSame("billing unavailable: the retry dialog follows", offer, retry);
        assertNotNull(retry.findViewById(R.id.no_btn));
        retry.findViewById(R.id.yes_btn).performClick();
        // Retrying runs billing setup again, which ends in yet another dialog.
        assertNotSame("retrying runs the setup again", retry, latestDialog());
        // No purchase was recorded, so the remove.ads flag stays false and the button stays
        // visible.
        assertFalse(Preferences.getPreferences(main).getBoolean("remove.ads", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeads_btn).getVisibility());
    }
}
