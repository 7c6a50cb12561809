/*
 * Robolectric tests of the app's ad and purchase flows: the shot-app ad dialog, the reward path
 * that removes the watermark and unlocks stickers, the photo interstitial decision driven by
 * stored JSON and daily save counts, remove-ads with no store app present, and the promoted-app
 * strip on the result page. Each test drives real activities and checks the started intents, view
 * visibility and stored preferences. tearDown clears the PurchaseManager singleton so no test sees
 * another test's purchase state.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;

import com.cc.promote.data.PromotePreferences;
import com.jalralin.ads.InterstitialAdControl;
import com.jalralin.ads.PromoteAdManager;
import com.jalralin.billing.PurchaseManager;
import com.jalralin.instashot.data.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import videoeditor.video.star.videostars.R;

/** The shot-app ad, the reward path, interstitials and remove-ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() throws Exception {
        // Reflection sets the static instance to null, so the next startApp builds a fresh
        // PurchaseManager.
        Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The web store page of the promoted app, as the links open it without the Play Store. */
    private static void assertStoreIntent(Intent intent) {
        assertNotNull("a store page was opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Expects the web store URL carrying the promoted package id.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id="
                + PromoteAdManager.getInstance().getAppPackage()), intent.getData());
    }

    @Test
    public void shotAppAdOpensTheStoreOnYesAndClosesOnNo() throws Exception {
        MainActivity main = AppStartTest.startApp();
        // Opens the dialog twice on the same activity, once per button, which also checks that it
        // can be opened again after closing.
        for (int button : new int[]{R.id.yes_btn, R.id.no_btn}) {
            main.findViewById(R.id.shot_ad_btn).performClick();
            // Idles the main looper so the fragment transaction and click handlers have run before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment ad = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShotAppAdFragment");
            assertTrue(ad.getDialog().isShowing());
            ad.getDialog().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(main.getSupportFragmentManager().findFragmentByTag("ShotAppAdFragment"));
            // getNextStartedActivity consumes the intent, so No must leave nothing behind.
            Intent sent = shadowOf(main).getNextStartedActivity();
            if (button == R.id.yes_btn) {
                assertStoreIntent(sent);
            } else {
                assertNull("no only closes", sent);
            }
        }
    }

    @Test
    public void rewardPathRemovesTheWatermarkAndUnlocksStickers() throws Exception {
        VideoTestSupport.prepareDevice();
        File clip = VideoTestSupport.makeMp4("clip.mp4", 2);
        VideoTestSupport.registerMedia(clip, 2000);
        // The watermark goes with a blurred background: the blur the user chose last time.
        Preferences.setBlurMode(RuntimeEnvironment.getApplication(), 2);
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        editor.findViewById(R.id.btn_pre_cut_apply).performClick();
        VideoTestSupport.idle();
        View watermark = editor.findViewById(R.id.watermark_layout);
        assertEquals("shown while the preview plays", View.VISIBLE, watermark.getVisibility());
        // The first tap does not remove the watermark; the second, with no rewarded video ready,
        // removes it at once.
        watermark.performClick();
        assertEquals("the first tap only pauses", 4, editor.videoView.getPlayState());
        assertEquals(View.VISIBLE, watermark.getVisibility());
        watermark.performClick();
        assertEquals("no video ready: removed at once", View.GONE, watermark.getVisibility());
        assertFalse(editor.watermarkEnabled);

        editor.findViewById(R.id.btn_emoji).performClick();
        VideoTestSupport.idle();
        EmojiFragment emoji = (EmojiFragment) editor.findFragment("EmojiFragment");
        emoji.getView().findViewById(R.id.sticker_btn).performClick();
        assertEquals("the sticker set starts locked", View.VISIBLE, emoji.unlockLayout.getVisibility());
        emoji.getView().findViewById(R.id.unlock_for_free_btn).performClick();
        // The default of true makes this pass only if the unlock explicitly stored false.
        assertFalse(Preferences.getPreferences(editor).getBoolean("isLockForStickerLabelFree", true));
        assertEquals(View.GONE, emoji.unlockLayout.getVisibility());
    }

    /** Stores the promotion SDK's interstitial JSON and today's photo save count. */
    private static void interstitials(Context context, String json, int photoSaves, boolean firstShown) {
        // The interstitial settings go under extends_data in the promotion SDK's preferences;
        // LastPhotoSavedDate is set to now so the day has not changed.
        PromotePreferences.getPreferences(context).edit().putString("extends_data", json).commit();
        Preferences.getPreferences(context).edit().putLong("LastPhotoSavedDate", System.currentTimeMillis())
                .putInt("photoSaveCount", photoSaves).putBoolean("isFirstPhotoInterstitialFinished", firstShown).commit();
    }

    @Test
    public void interstitialRulesDailyResetLaterIntervalAndSwitches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first interval is 1 and the later interval is 4; with the first ad already shown,
        // the test expects no ad at 2 saves and an ad at 3.
        String json = "{\"enablePhotoInterstitial\":true,\"photoInterstitialInterval\":4,\"firstPhotoInterstitialInterval\":1}";
        interstitials(app, json, 2, true);
        assertFalse("after the first ad the later interval holds", InterstitialAdControl.shouldShowPhotoAd(app));
        interstitials(app, json, 3, true);
        assertTrue(InterstitialAdControl.shouldShowPhotoAd(app));

        // Moving the date back 2 x 86,400,000 ms marks a new day: the check resets the count to 0
        // and the first-ad flag to false, and with the first interval of 1 it shows an ad.
        Preferences.getPreferences(app).edit().putLong("LastPhotoSavedDate", System.currentTimeMillis() - 2 * 86400000L).commit();
        assertTrue("a new day resets to the first interval", InterstitialAdControl.shouldShowPhotoAd(app));
        assertEquals(0, Preferences.getPhotoSaveCount(app));
        assertFalse(Preferences.getPreferences(app).getBoolean("isFirstPhotoInterstitialFinished", true));

        // The JSON sets only the photo switch, so video ads stay off.
        assertFalse("the photo switch does not turn on video ads", InterstitialAdControl.shouldShowVideoAd(app));
        interstitials(app, "{\"enablePhotoInterstitial\":false}", 9, true);
        assertFalse("switched off", InterstitialAdControl.shouldShowPhotoAd(app));
        // An empty string stands for absent JSON, which turns the photo ad off even at 9 saves.
        interstitials(app, "", 9, true);
        assertFalse("no JSON: off", InterstitialAdControl.shouldShowPhotoAd(app));
    }

    @Test
    public void removeAdsWithoutPlayStoreOffersItsInstallAndStaysUnpaid() throws Exception {
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.removeads_btn).performClick();
        // Confirms the remove-ads dialog; with no store app, the next dialog is the install hint.
        OutsideServicesTest.latestDialog().findViewById(R.id.yes_btn).performClick();
        Dialog install = OutsideServicesTest.latestDialog();
        assertNull("the install-Play hint has only its yes button", install.findViewById(R.id.no_btn));
        install.findViewById(R.id.yes_btn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertNotNull("yes opens the Play Store's page", store);
        // The default of false means any stored true would fail, so the purchase must not have
        // been recorded.
        assertFalse(Preferences.getPreferences(main).getBoolean("remove.ads", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.removeads_btn).getVisibility());
    }

    @Test
    public void promotedAppStripOpensItsStorePageOnceWithTheReferrer() throws Exception {
        AppStartTest.startApp();
        // Extras for a saved JPEG, so the result page opens in image mode.
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ResultPageActivity.class)
                .putExtra("media file path result", "/sdcard/photo.jpg").putExtra("media file mime type", "image/jpeg");
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, saved).setup().get();
        String app = PromoteAdManager.getInstance().getAppPackage();
        page.getNativeAdView(new FrameLayout(page), false).findViewById(R.id.ad_action_button).performClick();
        Intent store = shadowOf(page).getNextStartedActivity();
        // The referrer is URL-encoded: %3D and %26 encode the = and & inside the single referrer
        // value.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app
                + "&referrer=utm_source%3DClipMaker%26utm_medium%3Dimage_result_page"), store.getData());
        // A second poll returning null shows that the click started exactly one activity.
        assertNull("the store page opens once", shadowOf(page).getNextStartedActivity());
    }
}
