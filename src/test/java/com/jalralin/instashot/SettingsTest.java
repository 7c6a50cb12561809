/*
 * Opens the settings screen from the main screen's menu button before each test, then drives its
 * rows through the list adapter. The tests check what each row stores in Preferences or which
 * activity or dialog it opens. The folder picker is tested as a round trip: openPicker records the
 * request intent in pickerRequest, and returnFrom sends the picker's result back to the settings
 * screen with it, so returnFrom must only be called after openPicker. One test then saves a real
 * photo to show that the chosen folder is used. writeLog and assertFeedbackMail are static and
 * package-visible so they can be shared.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.adapter.SettingAdapter;
import com.jalralin.instashot.common.FolderSelector;
import com.jalralin.instashot.data.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

/** Settings, its web pages and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The settings activity built fresh in each test's setup and used by every helper that clicks
     * rows or reads started intents.
     */
    private SettingActivity settings;
    /**
     * Set by openPicker and read by returnFrom. It must be the same intent so receiveResult pairs
     * the result with the right request.
     */
    private Intent pickerRequest;

    @Before
    public void openSettings() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is made mounted with plenty of room so the settings screen and the save in
        // saveAPhoto get past their storage checks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.btn_menu).performClick();
        settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the settings row with the given id (SettingAdapter.getSettingId). */
    private void clickRow(int settingId) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        SettingAdapter adapter = (SettingAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getSettingId(i) == settingId) {
                // Rows are matched by setting id and not by position, so the tests do not depend
                // on the order of the rows. A new row view is built for the click.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                VideoTestSupport.idle();
                return;
            }
        }
        // Reached only when no row has the id, so a missing row fails with its id in the message.
        fail("no settings row " + settingId);
    }

    /** Taps the save-folder row and opens the folder picker it starts for request 1. */
    private FolderSelector openPicker() {
        clickRow(3);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The save-folder row must start the picker for a result with request code 1, which the
        // settings screen needs to route the result back.
        assertEquals(1, request.requestCode);
        pickerRequest = request.intent;
        return Robolectric.buildActivity(FolderSelector.class, pickerRequest).setup().get();
    }

    private void returnFrom(FolderSelector selector) {
        // Delivers whatever result code and intent the picker set before finishing, whether OK or
        // cancel.
        shadowOf(settings).receiveResult(pickerRequest, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chosenSaveFolderReceivesTheNextSave() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "MyShots");
        assertTrue(picked.mkdirs());
        File own = new File(picked, "test.xml");
        assertTrue(own.createNewFile());
        FolderSelector selector = openPicker();
        ListView folders = (ListView) selector.findViewById(R.id.folder_list);
        // The comment's "backupParent" is matched as a row's item text, so it moves up one level
        // from the save folder.
        clickFolder(folders, "backupParent"); // up from the save folder to the storage root
        clickFolder(folders, picked.getName());
        selector.findViewById(R.id.btn_ok).performClick();
        assertTrue(selector.isFinishing());
        // The picker's write check on the folder must not delete or replace a file that already
        // exists there.
        assertTrue("the write check leaves the folder's own file", own.exists());
        returnFrom(selector);
        assertEquals(picked.getAbsolutePath(), Preferences.getSavePath(settings));

        File saved = saveAPhoto();
        // Saving through the editor proves the new path is read when saving, not only stored.
        assertEquals(picked.getCanonicalPath(), saved.getParentFile().getCanonicalPath());
    }

    /** A folder that can't be written is refused; cancel and the same folder again change nothing. */
    @Test
    public void folderPickerRefusesUnwritableFolderAndCancelKeepsThePath() {
        String before = Preferences.getSavePath(settings);
        File gone = new File(before, "Gone");
        assertTrue(gone.mkdirs());
        FolderSelector selector = openPicker();
        clickFolder((ListView) selector.findViewById(R.id.folder_list), "Gone");
        // The folder is deleted after it is selected, so pressing OK finds it unusable and shows a
        // toast instead of finishing.
        assertTrue(gone.delete());
        selector.findViewById(R.id.btn_ok).performClick();
        assertEquals(settings.getString(R.string.folder_cannot_write), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
        selector.findViewById(R.id.btn_cancel).performClick();
        assertTrue(selector.isFinishing());
        returnFrom(selector);
        // A second result with code 2 carrying the unchanged path is also delivered, and neither
        // the stored path nor the IsSavePathChanged flag may change.
        shadowOf(settings).receiveResult(pickerRequest, 2, new Intent().putExtra("file", before));
        assertEquals(before, Preferences.getSavePath(settings));
        assertFalse(Preferences.getPreferences(settings).getBoolean("IsSavePathChanged", false));
    }

    /** Taps the picker's row of the folder. */
    private static void clickFolder(ListView folders, String name) {
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Compares the adapter's item with the name, so the adapter's items must be
            // folder-name strings. A null view is enough for performItemClick here.
            if (name.equals(folders.getAdapter().getItem(i))) {
                folders.performItemClick(null, i, i);
                return;
            }
        }
        fail("no folder row " + name);
    }

    /** Picks a photo on the main screen, saves it in the editor and returns the saved file. */
    private static File saveAPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 is enough because this test checks only where the file is saved, not its
            // pixels.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.btn_select_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the main screen's picker request as a successful pick of the cached file, which
        // makes the main screen start the editor.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertTrue(VideoTestSupport.waitFor(() -> editor.imageItem != null
                && editor.progressLayout.getVisibility() != View.VISIBLE, 20000));
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // drops the intents started before the save (the picker's), so only the save's is waited for
        }
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(VideoTestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 30000));
        // The result page's intent carries the saved file's path under this extra key.
        File saved = new File(shadowOf(editor).getNextStartedActivity().getStringExtra("media file path result"));
        assertTrue(saved.length() > 0);
        return saved;
    }

    @Test
    public void addTagsSwitchAndCodecChoiceAreStored() {
        // Tags are enabled before any click. Each tap on row 2 then flips the stored value.
        assertTrue(Preferences.isAddTagsEnabled(settings));
        clickRow(2);
        assertFalse(Preferences.isAddTagsEnabled(settings));
        clickRow(2);
        assertTrue(Preferences.isAddTagsEnabled(settings));

        clickRow(4);
        AlertDialog codec = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) codec.findViewById(R.id.codec_radiogroup)).check(R.id.btn_codec_2);
        // Confirming with btn_codec_2 checked stores codec value 1.
        codec.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VideoTestSupport.idle();
        assertEquals(1, Preferences.getVideoCodec(settings));
        // cancel keeps the stored codec
        clickRow(4);
        codec = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening the dialog shows the stored choice already checked.
        assertEquals(R.id.btn_codec_2, ((RadioGroup) codec.findViewById(R.id.codec_radiogroup)).getCheckedRadioButtonId());
        ((RadioGroup) codec.findViewById(R.id.codec_radiogroup)).check(R.id.btn_codec_1);
        // Cancelling after choosing another button must leave the stored value at 1.
        codec.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        VideoTestSupport.idle();
        assertEquals(1, Preferences.getVideoCodec(settings));
    }

    @Test
    public void pickedLanguageReopensSettingsInIt() {
        clickRow(1);
        // Choosing list item 9 stores 9 as the language, then finishes and restarts settings. The
        // restarted activity is expected to use the French locale.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        VideoTestSupport.idle();
        assertEquals(9, Preferences.getLanguage(settings));
        assertTrue(settings.isFinishing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("fr", again.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void webPagesLoadAndBackReturnsToSettings() {
        // The rows and page names are paired by index: each row's web view must load a URL ending
        // in its page.
        int[] rows = {5, 10, 11, 12};
        String[] pages = {"faq.html", "thankyou.html", "privacypolicy.html", "legal.html"};
        for (int i = 0; i < rows.length; i++) {
            clickRow(rows[i]);
            SettingWebViewActivity web = Robolectric.buildActivity(SettingWebViewActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/" + pages[i]));
            web.findViewById(R.id.btn_back).performClick();
            // The web page's back button starts settings and finishes itself.
            assertEquals(SettingActivity.class.getName(), startedClass(web));
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void feedbackMailCarriesTheLogFiles() throws Exception {
        File log = writeLog(settings);
        clickRow(6);
        assertFeedbackMail(settings, log);
    }

    static File writeLog(Activity activity) throws Exception {
        File log = new File(AppUtils.getLogDir(activity), "instashot0.log");
        log.getParentFile().mkdirs();
        // Creates an empty log file, or empties an existing one. Only its presence matters for the
        // attachment check.
        new FileOutputStream(log).close();
        return log;
    }

    /** The started intent is the chooser of a mail with the log file attached. */
    static void assertFeedbackMail(Activity activity, File log) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The attachments are read as a list of URIs under EXTRA_STREAM, as ACTION_SEND_MULTIPLE
        // requires.
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNotNull("the log files are attached", files);
        assertTrue(files.contains(Uri.fromFile(log)));
    }

    @Test
    public void rateRowOpensTheStorePage() {
        clickRow(8);
        // Answers yes in the first rate dialog, which opens a second dialog with the five-star
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.Yes_btn).performClick();
        VideoTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.give5rate_btn).performClick();
        VideoTestSupport.idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + settings.getPackageName()));
        // Opening the rate flow from settings leaves the stored rate count at 0.
        assertEquals("asking from settings is no prompt", 0, Preferences.getRateCount(settings));
    }

    @Test
    public void backReturnsToTheMainScreen() {
        settings.findViewById(R.id.icon_back).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(settings));
    }
}
