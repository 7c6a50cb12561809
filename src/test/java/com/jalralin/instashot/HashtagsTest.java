/*
 * Robolectric tests for the result page shown after a save: sharing to Instagram through the
 * hashtags dialog, the tag history kept in preferences, and the rate prompt. setUp installs a fake
 * Instagram package, which the share targets, and mounts external storage; each test then uses the
 * page from openResultPage, which seeds the save count and the promotion JSON before building the
 * activity. Results are read from the clipboard, the started intents, the latest dialog and
 * Preferences.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.promote.data.PromotePreferences;
import com.jalralin.dialog.SerializeUtils;
import com.jalralin.instashot.data.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

/** The hashtags dialog of the Instagram share, its history, and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class HashtagsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for each test; tests that call openResultPage again get a second page and
     * use that one.
     */
    private ResultPageActivity page;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A minimal PackageInfo with an enabled ApplicationInfo is enough for the package manager
        // to list Instagram as installed.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        instagram.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(instagram);
        page = openResultPage(0);
    }

    /**
     * The result page of a saved JPEG, after the given number of saves, with the promotion SDK's
     * photo interstitial on (the page's resume then asks for a rating).
     */
    static ResultPageActivity openResultPage(int saveCount) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both preferences are committed before buildActivity, because setup() runs onResume,
        // which is where the rate prompt is decided.
        Preferences.getPreferences(context).edit().putInt("saveCount", saveCount).commit();
        PromotePreferences.getPreferences(context).edit().putString("extends_data", "{\"enablePhotoInterstitial\":true}").commit();
        File photo = new File(context.getCacheDir(), "saved.jpg");
        // Opening and closing the stream leaves an empty file at the path the intent names.
        new FileOutputStream(photo).close();
        Intent intent = new Intent(context, ResultPageActivity.class);
        intent.putExtra("media file path result", photo.getAbsolutePath());
        intent.putExtra("media file mime type", "image/jpeg");
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, intent).setup().get();
        VideoTestSupport.idle();
        return page;
    }

    private Dialog openTagsDialog() {
        page.findViewById(R.id.share_with_instagram).performClick();
        VideoTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Copies the tags in the dialog; returns the package the file was then shared to. */
    private String copy(String tags) {
        Dialog dialog = openTagsDialog();
        ((EditText) dialog.findViewById(R.id.tags_dlg_tags_et)).setText(tags);
        dialog.findViewById(R.id.tags_dlg_copyshare_btn).performClick();
        VideoTestSupport.idle();
        return sharedToPackage();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing was copied, so a refused copy can be told apart from an empty
        // clip.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private String sharedToPackage() {
        // The share is started for a result, so it is read from that queue; null means nothing was
        // shared.
        ShadowActivity.IntentForResult share = shadowOf(page).getNextStartedActivityForResult();
        return share == null ? null : share.intent.getPackage();
    }

    @Test
    public void copyPutsTagsOnClipboardAndSharesToInstagram() {
        assertEquals("com.instagram.android", copy("#x #y"));
        // Worked example: the tags "#x #y" reach the clipboard as "#inshot #x #y", while the
        // history stores them without the added prefix.
        assertEquals("#inshot #x #y", clipboard());
        assertEquals("#x #y", Preferences.getRecentTags(context).get(0));
    }

    @Test
    public void pickedHistoryEntryFillsTheDialog() {
        // Two copies make a two-entry history, newest first, so position 1 below is the older
        // "#old".
        copy("#old");
        copy("#new");
        openTagsDialog().findViewById(R.id.tags_dlg_history_btn).performClick();
        VideoTestSupport.idle();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(8192, request.requestCode);
        HistoryTagAcitivity history = Robolectric.buildActivity(HistoryTagAcitivity.class, request.intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_tags_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Picking position 1 finishes the history page; its result is handed back by hand with
        // receiveResult, and the dialog is filled with "#old" and a tag count of 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(history.isFinishing());
        shadowOf(page).receiveResult(request.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        VideoTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("#old", ((EditText) dialog.findViewById(R.id.tags_dlg_tags_et)).getText().toString());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tags_dlg_num_tv)).getText().toString());
    }

    @Test
    public void turningTagsOffSharesWithoutThemFromNowOn() {
        // Turning tags off goes through a second confirm dialog; the file is still shared, and a
        // later share skips the tags dialog, so the latest dialog stays the same object.
        openTagsDialog().findViewById(R.id.do_not_use_tags_tv).performClick();
        VideoTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_off_btn).performClick();
        VideoTestSupport.idle();
        assertFalse(Preferences.isAddTagsEnabled(context));
        assertEquals("com.instagram.android", sharedToPackage());
        Dialog tags = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.share_with_instagram).performClick();
        VideoTestSupport.idle();
        assertTrue("no tags dialog any more", ShadowDialog.getLatestDialog() == tags);
        assertEquals("com.instagram.android", sharedToPackage());
    }

    /** At most 30 entries, newest first, a repeat moves to the front; more than 29 tags are refused. */
    @Test
    public void historyKeepsThirtyNewestFirst() throws Exception {
        ArrayList<String> old = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            old.add("#t" + i);
        }
        // Seeds a full history of 30 entries, "#t0" first, in the serialized form Preferences
        // reads back.
        Preferences.getPreferences(context).edit().putString("recentTagsForMoreLikes", SerializeUtils.serialize(old)).commit();
        copy("#fresh");
        ArrayList<String> recent = Preferences.getRecentTags(context);
        // Worked trace: adding "#fresh" to 30 entries drops the oldest "#t29" and keeps 30;
        // copying "#t5" again moves it to the front with no duplicate.
        assertEquals(30, recent.size());
        assertEquals("#fresh", recent.get(0));
        assertEquals("#t0", recent.get(1));
        assertFalse(recent.contains("#t29"));
        copy("#t5");
        recent = Preferences.getRecentTags(context);
        assertEquals(30, recent.size());
        assertEquals("#t5", recent.get(0));
        assertEquals("#fresh", recent.get(1));
        assertEquals(1, java.util.Collections.frequency(recent, "#t5"));

        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            many.append("#m").append(i).append(' ');
        }
        // 30 tags are over the limit: nothing is shared, the toast names the limit, and the
        // clipboard and history still hold the earlier "#t5" copy.
        assertNull(copy(many.toString()));
        assertEquals(context.getString(R.string.max_hash_tags_num), ShadowToast.getTextOfLatestToast());
        assertEquals("#inshot #t5", clipboard());
        assertEquals("#t5", Preferences.getRecentTags(context).get(0));
    }

    /** After enough saves the result page asks for a rating on its resume: yes leads to the store, and it is not asked again. */
    @Test
    public void rateDialogYesOpensStoreOnce() throws Exception {
        // At 5 saves the prompt shows at once; its Yes button leads to the rate dialog, whose
        // give5rate button opens the store page for this app's package.
        ResultPageActivity page = openResultPage(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.Yes_btn).performClick();
        VideoTestSupport.idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.give5rate_btn).performClick();
        VideoTestSupport.idle();
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().contains("id=" + page.getPackageName()));
        // A second page at the same count shows no new dialog, so the earlier rate dialog is still
        // the latest one.
        openResultPage(5);
        assertSame("not asked again", rate, ShadowDialog.getLatestDialog());
    }

    /** Not before three saves; each prompt outside settings is counted. */
    @Test
    public void rateDialogWaitsForThreeSaves() throws Exception {
        // With 2 saves no dialog appears; at 3 one does, and the rate count becomes 1.
        openResultPage(2);
        assertNull(ShadowDialog.getLatestDialog());
        openResultPage(3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Preferences.getRateCount(context));
    }

    @Test
    public void rateDialogNotReallySendsTheFeedbackMail() throws Exception {
        ResultPageActivity page = openResultPage(5);
        // The log is written before the feedback path, and assertFeedbackMail checks the sent mail
        // against this file.
        File log = SettingsTest.writeLog(page);
        ShadowDialog.getLatestDialog().findViewById(R.id.not_really_btn).performClick();
        VideoTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_feedback_btn).performClick();
        VideoTestSupport.idle();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.suggest_feedback_et)).setText("more filters");
        feedback.findViewById(R.id.submit_btn).performClick();
        VideoTestSupport.idle();
        SettingsTest.assertFeedbackMail(page, log);
    }

    @Test
    public void saveTapToastsTheSaveFolderName() {
        page.findViewById(R.id.shot_saved_btn).performClick();
        VideoTestSupport.idle();
        // The toast is the save hint followed by a space and the folder name VideoStar.
        assertEquals(context.getString(R.string.save_success_hint) + " VideoStar", ShadowToast.getTextOfLatestToast());
    }
}
