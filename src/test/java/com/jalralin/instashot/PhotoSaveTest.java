/*
 * Drives the photo editor end to end under Robolectric: a red JPEG is picked through the main
 * screen, a sticker and a text are added with the editor's own buttons, and save is clicked. The
 * tests then check the saved JPEG's pixels, the storage error dialogs, the share intents and the
 * back and home buttons of the result page. The helpers chain in order: openEditor,
 * addStickerAndText, save, then page on the returned intent. ItemHolder is a singleton shared by
 * the editor and the checks, so it is cleared before each test, and later assertions read the
 * items the editor left in it.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import videoeditor.video.star.videostars.R;

/** Photo editor: save, the result page and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSaveTest {

    @Before
    public void setUp() {
        // Each test starts with mounted storage. The unmounted-card test changes this state, and
        // setUp resets it for the next test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 total, free and available blocks for the storage root, which is enough
        // room for a save to succeed. The full-card test registers fewer blocks to trigger the
        // space error.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // The holder outlives activities, so without this a test would count the sticker and text
        // left by an earlier test and its size checks of 1 would fail.
        ItemHolder.getInstance().clearItems();
    }

    /** Picks a red 400x300 JPEG through the main screen and opens the editor the app starts on it. */
    private static ImageEditActivity openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the source close to pure red, so the red middle of the saved file
            // can be compared with Color.RED.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent edit = VideoTestSupport.pickFromMain(R.id.btn_select_photo, file);
        // The pick must open the editor class itself, otherwise building ImageEditActivity from
        // this intent would test a screen the app never starts.
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().visible().get();
        // Loading finishes off the main thread, so this polls until both the image item exists and
        // the progress overlay has gone.
        assertTrue("the photo loads", VideoTestSupport.waitFor(() -> editor.imageItem != null
                && editor.progressLayout.getVisibility() != View.VISIBLE, 20000));
        return editor;
    }

    /** Puts a sticker and then a text on the photo through the editor's buttons. */
    private static void addStickerAndText(ImageEditActivity editor) {
        // Every click opens a fragment or changes it, and idle runs the queued work. Without the
        // idle calls, panel() would find no view for its tag.
        editor.findViewById(R.id.btn_emoji).performClick();
        VideoTestSupport.idle();
        panel(editor, "EmojiFragment").findViewById(R.id.sticker_btn).performClick();
        VideoTestSupport.idle();
        // Picks whichever sticker tile in the list is first to have a click listener, so the test
        // does not depend on a particular sticker.
        firstClickable(panel(editor, "EmojiFragment").findViewById(R.id.emoji_list_view)).performClick();
        panel(editor, "EmojiFragment").findViewById(R.id.btn_apply).performClick();
        VideoTestSupport.idle();
        editor.findViewById(R.id.btn_text).performClick();
        VideoTestSupport.idle();
        ((EditText) editor.findViewById(R.id.text_input_view)).append("Hello");
        panel(editor, "TextFragment").findViewById(R.id.btn_apply).performClick();
        VideoTestSupport.idle();
        // One item of each kind confirms that both apply clicks reached the shared holder before
        // anything is saved.
        assertEquals(1, ItemHolder.getInstance().textItems.size());
        assertEquals(1, ItemHolder.getInstance().emojiItems.size());
    }

    private static View panel(ImageEditActivity editor, String tag) {
        // Returns the root view of the editor's fragment with this tag. It throws if no fragment
        // has that tag or the fragment has no view yet.
        return editor.findFragment(tag).getView();
    }

    /**
     * Depth-first search that checks children before their parent. It returns the first view found
     * that has a click listener, so a clickable container is returned only when none of its
     * descendants is clickable, and null when nothing is clickable.
     */
    private static View firstClickable(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }

    /** Clicks save and returns the intent of the result page the editor starts (null on failure). */
    private static Intent save(ImageEditActivity editor) throws Exception {
        editor.findViewById(R.id.btn_save).performClick();
        // Waits until a new activity is started (success) or the progress overlay is hidden again
        // with nothing started (a failed save). The result of the wait is not asserted, so a
        // timeout shows up as a null return.
        VideoTestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null
                || editor.progressLayout.getVisibility() != View.VISIBLE, 30000);
        // getNextStartedActivity also removes the intent from the queue, so it can be read only
        // once.
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Opens the editor, puts a text and a sticker on the photo, saves; returns the result page's intent. */
    private static Intent savedResult() throws Exception {
        ImageEditActivity editor = openEditor();
        addStickerAndText(editor);
        Intent result = save(editor);
        assertNotNull("the result page opens", result);
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private static ResultPageActivity page(Intent result) {
        return Robolectric.buildActivity(ResultPageActivity.class, result).setup().get();
    }

    @Test
    public void savedJpegShowsPhotoTextAndSticker() throws Exception {
        Intent result = savedResult();
        // Building the result page checks that it takes resultPath from the intent's extra and not
        // from some other source.
        String path = page(result).resultPath;
        assertEquals("the result page shows the saved file", result.getStringExtra("media file path result"), path);
        // Canonical paths are compared so that symlinks or relative parts of the preference path
        // cannot cause a false mismatch.
        assertEquals(new File(Preferences.getSavePath(RuntimeEnvironment.getApplication())).getCanonicalPath(),
                new File(path).getParentFile().getCanonicalPath());
        byte[] head = java.nio.file.Files.readAllBytes(new File(path).toPath());
        // Checks only the JPEG start-of-image marker bytes FF D8. Any other format fails here
        // before decoding.
        assertTrue("a JPEG", (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8);
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        // Each item, drawn alone at the output's size (sticker below, text on top), must be found
        // where it is topmost; elsewhere in the photo's middle the file is red.
        BaseItem[] items = {ItemHolder.getInstance().emojiItems.get(0), ItemHolder.getInstance().textItems.get(0)};
        Bitmap[] masks = new Bitmap[items.length];
        for (int k = 0; k < items.length; k++) {
            masks[k] = Bitmap.createBitmap(jpeg.getWidth(), jpeg.getHeight(), Bitmap.Config.ARGB_8888);
            // Each mask holds one item alone on a transparent bitmap the size of the output, so
            // its alpha shows exactly where that item covers the photo.
            items[k].drawToBitmap(masks[k]);
        }
        // Both arrays have one bucket per item plus a last bucket at index items.length for the
        // plain photo. pixels counts the samples and hits counts the samples that match.
        int[] hits = new int[items.length + 1], pixels = new int[items.length + 1];
        // Samples every third pixel in both directions. This keeps the check fast and still gives
        // well over 100 samples per region.
        for (int y = 0; y < jpeg.getHeight(); y += 3) {
            for (int x = 0; x < jpeg.getWidth(); x += 3) {
                int top = items.length;
                int expected = Color.RED;
                boolean edge = false;
                for (int k = 0; k < items.length; k++) {
                    int m = masks[k].getPixel(x, y);
                    edge |= Color.alpha(m) > 0 && Color.alpha(m) <= 250;
                    // Alpha above 250 counts as opaque. Because k rises, a later item overrides an
                    // earlier one, so where the text covers the sticker the expected colour is the
                    // text's.
                    if (Color.alpha(m) > 250) {
                        top = k;
                        expected = m;
                    }
                }
                // For a 400x300 output this is x from 101 to 299 and y from 113 to 187. The middle
                // half of the width and quarter of the height is kept as the photo's region.
                boolean inPhoto = Math.abs(x - jpeg.getWidth() / 2) < jpeg.getWidth() / 4
                        && Math.abs(y - jpeg.getHeight() / 2) < jpeg.getHeight() / 8;
                // Semi-transparent edges are skipped because blending and compression make their
                // colour unpredictable. Uncovered samples outside the middle are ignored as well.
                if (!edge && (top < items.length || inPhoto)) {
                    pixels[top]++;
                    hits[top] += Math.abs(luma(jpeg.getPixel(x, y)) - luma(expected)) < 40 ? 1 : 0;
                }
            }
        }
        for (int k = 0; k <= items.length; k++) {
            // Each bucket needs more than 100 samples, and more than 90% of them must be within 40
            // luma of the expected colour.
            assertTrue(k == items.length ? "the photo is there" : "item " + k + " is drawn",
                    pixels[k] > 100 && hits[k] > pixels[k] * 0.9);
        }
    }

    /** Brightness survives JPEG's colour subsampling of thin strokes; hue does not. */
    private static int luma(int c) {
        // Uses Rec. 601 luma weights out of 1000. Pure red (255, 0, 0) gives 299 * 255 / 1000 =
        // 76, so a red sample matches when its luma is between 37 and 115.
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    @Test
    public void unwritableSaveFolderShowsSaveError() throws Exception {
        ImageEditActivity editor = openEditor();
        // The save folder's path now names a plain file: nothing can be written under it.
        File blocker = new File(Preferences.getSavePath(editor) + "-file");
        // The || lets a file left behind by an earlier run also count.
        assertTrue(blocker.createNewFile() || blocker.isFile());
        // commit() writes synchronously, so the save started next already reads the new path.
        Preferences.getPreferences(editor).edit().putString("savePath", blocker.getPath()).commit();
        // A failed save starts no activity, so save() returns null.
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.save_image_failed_hint), errorText());
    }

    @Test
    public void unmountedCardAndFullCardShowTheirErrors() throws Exception {
        ImageEditActivity editor = openEditor();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.sd_card_not_mounted_hint), errorText());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again but now has only 1000 free and available blocks, so the next
        // save fails on the space check and not on the mount check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1000, 1000);
        // Dismissing the first error dialog means errorText's isShowing check can pass only if the
        // second save opens a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.sd_card_space_not_enough_hint), errorText());
    }

    private static String errorText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The error message is read from the dialog's description view, not from the dialog's
        // title.
        return ((TextView) dialog.findViewById(R.id.err_description_tv)).getText().toString();
    }

    @Test
    public void shareToAppToOtherAndInstagramWithTags() throws Exception {
        // Both packages are registered with the shadow package manager before the result page is
        // built, so the page sees them when it sets up its share buttons.
        for (String pkg : new String[]{"com.facebook.katana", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ResultPageActivity page = page(savedResult());
        VideoTestSupport.idle();
        View share = page.findViewById(R.id.share_with_other);
        int[] at = new int[2];
        share.getLocationInWindow(at);
        // The bottom of the share row must fit inside the window's decor view, and the preview
        // must keep a height above zero.
        assertTrue("the share row is on screen", at[1] + share.getHeight() <= page.getWindow().getDecorView().getHeight());
        assertTrue("the thumbnail has room", page.findViewById(R.id.results_page_preview_layout).getHeight() > 0);
        Uri file = Uri.fromFile(new File(page.resultPath));
        page.findViewById(R.id.share_with_facebook).performClick();
        Intent facebook = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(file, facebook.getParcelableExtra(Intent.EXTRA_STREAM));

        page.findViewById(R.id.share_with_other).performClick();
        Intent other = shadowOf(page).getNextStartedActivity();
        // With no package set, the system chooses the target app.
        assertNull(other.getPackage());
        assertEquals(file, other.getParcelableExtra(Intent.EXTRA_STREAM));

        page.findViewById(R.id.share_with_instagram).performClick();
        // This target starts no activity yet. It first shows the tags dialog, and its share intent
        // is sent only after the copy-and-share button is pressed.
        assertNull("Instagram waits for the tags dialog", shadowOf(page).getNextStartedActivity());
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.tags_dlg_tags_et)).setText("#sunset #red");
        tags.findViewById(R.id.tags_dlg_copyshare_btn).performClick();
        VideoTestSupport.idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tags entered in the dialog are copied to the clipboard before the share intent is
        // started.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("#sunset"));
        Intent instagram = shadowOf(page).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(file, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backReturnsToEditorWithItemsAndHomeGoesToMain() throws Exception {
        Intent result = savedResult();
        ResultPageActivity page = page(result);
        page.findViewById(R.id.results_page_btn_back).performClick();
        // Back starts the editor again with the isFromResultPage flag, and does not just finish
        // the page.
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isFromResultPage", false));
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, back).setup().visible().get();
        // The reopened editor gets back the sticker and the text from the shared holder, which
        // still holds them after the save.
        VideoTestSupport.waitFor(() -> editor.imageItem != null, 20000);
        assertEquals(1, ItemHolder.getInstance().emojiItems.size());
        assertEquals("Hello", ((TextItem) ItemHolder.getInstance().textItems.get(0)).getText());

        // A new page is built from the same intent because the first one already started the
        // editor.
        ResultPageActivity again = page(result);
        again.findViewById(R.id.results_page_btn_home).performClick();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
