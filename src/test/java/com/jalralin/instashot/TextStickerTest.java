/*
 * Opens the photo editor through FilterCropTest.openEditor and drives its text and emoji panels
 * with clicks and single synthetic touches on the item view, checking results in the ItemHolder
 * singleton. Item geometry comes from BaseItem's private currentPoints array, read by reflection,
 * and handle positions are placed when the view draws, so draw runs before corners are read. Drags
 * sleep 250 ms between down and the first move to hold the item before moving it. ItemHolder is
 * cleared before each test because it is shared across tests.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.EmojiItem;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import videoeditor.video.star.videostars.R;

/** Text items and emoji/stickers in the photo editor, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    /**
     * Colour expected from swatch 7 of the text colour bar; it is also counted in the drawn
     * picture to prove the text is painted in it.
     */
    private static final int BLUE = 0xFF2196F3;

    /**
     * Opened afresh by open before each test.
     */
    private ImageEditActivity editor;

    @Before
    public void open() throws Exception {
        // ItemHolder is a process-wide singleton, so without this the items of an earlier test
        // would still be counted.
        ItemHolder.getInstance().clearItems();
        editor = FilterCropTest.openEditor();
    }

    private View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Idling after each click lets fragment changes and posted updates settle before the next
        // step.
        FilterCropTest.idle(editor);
    }

    /** One touch event on the item view. */
    private void touch(int action, float x, float y) {
        // Down time 0 and meta state 0; the event is recycled after dispatch because obtain takes
        // it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        editor.itemView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Down and up at one point with no move; two taps in a row act as a double tap on a text
        // item.
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Draws the item view (which also places the handles) and returns the picture. */
    private Bitmap draw() {
        // Sized to the laid-out item view; a zero width or height would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(editor.itemView.getWidth(), editor.itemView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.itemView.draw(new Canvas(shot));
        return shot;
    }

    /** Corner i (0 delete handle, 2 rotate/scale handle, 4 centre) of the item as shown. */
    private static float[] corner(BaseItem item, int i) throws Exception {
        // currentPoints holds x,y pairs one after another, so corner i is at indices 2i and 2i+1,
        // e.g. the centre, i = 4, is points[8] and points[9].
        Field field = BaseItem.class.getDeclaredField("currentPoints");
        field.setAccessible(true);
        float[] points = (float[]) field.get(item);
        return new float[]{points[2 * i], points[2 * i + 1]};
    }

    /** Taps the selected item's delete handle and confirms the dialog. */
    private void deleteWithHandle(BaseItem item) throws Exception {
        // Drawing first places the handles; a down event alone on the delete corner opens the
        // confirm dialog, which btn_yes accepts.
        draw();
        float[] handle = corner(item, 0);
        touch(MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        FilterCropTest.idle(editor);
    }

    private static int count(Bitmap shot, int color) {
        int n = 0;
        // Only exact ARGB matches count, so blended edge pixels of the glyphs are left out.
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                n += shot.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void addTextWithFontColourAlignmentThenEditByDoubleTapAndDelete() throws Exception {
        // The text button adds a TextItem at once, before anything is typed.
        click(editor.findViewById(R.id.btn_text));
        assertEquals(1, ItemHolder.getInstance().textItems.size());
        TextItem item = (TextItem) ItemHolder.getInstance().textItems.get(0);
        ((EditText) editor.findViewById(R.id.text_input_view)).append("Hello");
        Fragment text = editor.findFragment("TextFragment");
        click(view(text, R.id.text_font_btn));
        // The third entry of the font list is the one whose path must end in BEBAS.ttf.
        click(((ViewGroup) editor.findViewById(R.id.font_list_layout)).getChildAt(2));
        click(view(text, R.id.text_fontstyle_btn));
        // The style tab shows the colour bar; swatch 7 must give BLUE.
        click(((ViewGroup) editor.findViewById(R.id.font_color_selector_bar)).getChildAt(7));
        // Right alignment is stored on the item as Layout.Alignment.ALIGN_OPPOSITE.
        click(editor.findViewById(R.id.alignment_right));
        click(view(text, R.id.btn_apply));
        assertEquals("Hello", item.getText());
        assertTrue(item.getFontPath(), item.getFontPath().endsWith("BEBAS.ttf"));
        assertEquals(BLUE, item.getTextColor());
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, item.getAlignment());
        // Asking for more than 20 exact pixels needs filled glyphs, not a few stray matches.
        assertTrue("the item shows the text in its colour", count(draw(), BLUE) > 20);

        // The centre read here stays valid for the later taps, since tapping does not move the
        // item.
        float[] centre = corner(item, 4);
        tap(centre[0], centre[1]);
        tap(centre[0], centre[1]);
        // This idle after the second tap lets the reopened TextFragment attach before its input is
        // read.
        FilterCropTest.idle(editor);
        EditText input = editor.findViewById(R.id.text_input_view);
        assertNotNull("double tap reopens the text panel", editor.findFragment("TextFragment"));
        assertEquals("Hello", input.getText().toString());
        input.setText("World");
        click(view(editor.findFragment("TextFragment"), R.id.btn_apply));
        assertEquals("World", item.getText());
        // Changing the text keeps the colour chosen before.
        assertEquals(BLUE, item.getTextColor());

        // One tap selects the item again so its delete handle is placed before deleteWithHandle.
        tap(centre[0], centre[1]);
        deleteWithHandle(item);
        assertTrue(ItemHolder.getInstance().textItems.isEmpty());
    }

    /** The first shown image of the panel's current list (rows may be headers or empty). */
    private View firstImage(Fragment panel, int id) {
        RecyclerView list = (RecyclerView) view(panel, R.id.emoji_list_view);
        // Measured and laid out by hand at 720x800 so the list binds rows; unlaid, it would have
        // no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows may be headers or hold hidden image slots, so only a visible view with the id
            // counts.
            View image = list.getChildAt(i).findViewById(id);
            if (image != null && image.getVisibility() == View.VISIBLE) {
                return image;
            }
        }
        throw new AssertionError("the list shows no image");
    }

    @Test
    public void emojiAndStickerFromTwoTabsMoveScaleRotateAndDelete() throws Exception {
        click(editor.findViewById(R.id.btn_emoji));
        Fragment panel = editor.findFragment("EmojiFragment");
        click(firstImage(panel, R.id.emoji_img_view_0));
        click(view(panel, R.id.sticker_btn));
        // The sticker tab starts locked here; unlocking it lets its first sticker be added.
        click(view(panel, R.id.unlock_for_free_btn));
        click(firstImage(panel, R.id.sticker_img_view_0));
        assertEquals(2, ItemHolder.getInstance().emojiItems.size());
        EmojiItem emoji = (EmojiItem) ItemHolder.getInstance().emojiItems.get(0);
        EmojiItem sticker = (EmojiItem) ItemHolder.getInstance().emojiItems.get(1);
        // Different names show the two items came from different tabs, and the sticker's bitmap
        // loads by its name.
        assertNotEquals(emoji.getEmojiName(), sticker.getEmojiName());
        assertTrue(sticker.getBitmap(sticker.getEmojiName()) != null);
        // The item added last is the current one.
        assertEquals(sticker, ItemHolder.getInstance().getCurrentItem());

        draw();
        float[] centre = corner(sticker, 4);
        touch(MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        // The 250 ms pause after the down event is the hold before the drag.
        SystemClock.sleep(250);
        for (int step = 1; step <= 8; step++) { // in steps that end between pixels
            // Step 8 lands on (centre + 40, centre + 30), since 5.5 * 8 - 4 = 40 and 3.75 * 8 =
            // 30, so the last move and the up event agree.
            touch(MotionEvent.ACTION_MOVE, centre[0] + 5.5f * step - 4, centre[1] + 3.75f * step);
        }
        touch(MotionEvent.ACTION_UP, centre[0] + 40, centre[1] + 30);
        // The 1-pixel tolerance absorbs rounding of the fractional steps.
        assertEquals("the item moved", centre[0] + 40, corner(sticker, 4)[0], 1f);
        assertEquals(centre[1] + 30, corner(sticker, 4)[1], 1f);

        draw();
        centre = corner(sticker, 4);
        float[] handle = corner(sticker, 2);
        float[] before = new float[9];
        sticker.getMatrix().getValues(before);
        // (dx, dy) is the rotate/scale handle's offset from the centre.
        float dx = handle[0] - centre[0];
        float dy = handle[1] - centre[1];
        touch(MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        SystemClock.sleep(250);
        // First move: the handle straight outwards to 1.1 times its offset.
        touch(MotionEvent.ACTION_MOVE, centre[0] + dx * 1.1f, centre[1] + dy * 1.1f);
        // (-dy, dx) is the offset turned 90 degrees, at 1.5 times its length, e.g. offset (10, 0)
        // goes to (0, 15); scaling and turning about the centre gives about 1.5 and 90 degrees, so
        // the checks ask only for more than 1.2 and 45.
        touch(MotionEvent.ACTION_MOVE, centre[0] - dy * 1.5f, centre[1] + dx * 1.5f);
        touch(MotionEvent.ACTION_UP, centre[0] - dy * 1.5f, centre[1] + dx * 1.5f);
        float[] after = new float[9];
        sticker.getMatrix().getValues(after);
        // hypot(scaleX, skewY) is the x scale with rotation taken out, and atan2(skewY, scaleX) is
        // the matrix's angle; their ratio and difference give the gesture's scale and turn.
        double scale = Math.hypot(after[Matrix.MSCALE_X], after[Matrix.MSKEW_Y])
                / Math.hypot(before[Matrix.MSCALE_X], before[Matrix.MSKEW_Y]);
        double turn = Math.toDegrees(Math.atan2(after[Matrix.MSKEW_Y], after[Matrix.MSCALE_X])
                - Math.atan2(before[Matrix.MSKEW_Y], before[Matrix.MSCALE_X]));
        assertTrue("the handle scales: " + scale, scale > 1.2);
        assertTrue("the handle rotates: " + turn, Math.abs(turn) > 45);

        // Only the selected sticker is removed; the emoji stays as the single remaining item.
        deleteWithHandle(sticker);
        assertEquals(1, ItemHolder.getInstance().emojiItems.size());
        assertEquals(emoji, ItemHolder.getInstance().emojiItems.get(0));
    }

    /** Touches the item's centre, holds, drags it by (dx, dy): it must be the one selected and follow. */
    private void dragItem(BaseItem item, float dx, float dy) throws Exception {
        // Drawn first so currentPoints reflects the item's latest position.
        draw();
        float[] centre = corner(item, 4);
        touch(MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        SystemClock.sleep(250);
        touch(MotionEvent.ACTION_MOVE, centre[0] + dx, centre[1] + dy);
        touch(MotionEvent.ACTION_UP, centre[0] + dx, centre[1] + dy);
        // The touched item must become the current one, not merely the last one added.
        assertEquals(item, ItemHolder.getInstance().getCurrentItem());
        // Only y is checked, as every caller drags vertically with dx 0.
        assertEquals(centre[1] + dy, corner(item, 4)[1], 1f);
    }

    @Test
    public void twoTextsAndAStickerCanEachBeSelectedAndMovedAfterTheToolsClose() throws Exception {
        for (int i = 0; i < 2; i++) {
            click(editor.findViewById(R.id.btn_text));
            ((EditText) editor.findViewById(R.id.text_input_view)).append("Text" + i);
            click(view(editor.findFragment("TextFragment"), R.id.btn_apply));
            // The first text moves up 80 and the second down 80 so their centres no longer
            // coincide and each can be picked on its own later.
            dragItem(ItemHolder.getInstance().textItems.get(i), 0, i == 0 ? -80 : 80);
        }
        click(editor.findViewById(R.id.btn_emoji));
        Fragment panel = editor.findFragment("EmojiFragment");
        click(firstImage(panel, R.id.emoji_img_view_0));
        // Applying closes the emoji panel, so the drags below run with no tool open.
        click(view(panel, R.id.btn_apply));
        for (BaseItem item : new BaseItem[]{ItemHolder.getInstance().textItems.get(0),
                ItemHolder.getInstance().textItems.get(1), ItemHolder.getInstance().emojiItems.get(0)}) {
            // Each item in turn, both texts and the emoji, must be selectable and follow a
            // 20-pixel drag.
            dragItem(item, 0, 20);
        }
    }

    @Test
    public void lockedStickerSetUnlocksWithoutAnAdAndOpens() throws Exception {
        click(editor.findViewById(R.id.btn_emoji));
        Fragment panel = editor.findFragment("EmojiFragment");
        click(view(panel, R.id.valentinesday_btn));
        View unlock = view(panel, R.id.unlock_for_free_layout);
        assertEquals("the set starts locked", View.VISIBLE, unlock.getVisibility());
        click(view(panel, R.id.unlock_for_free_btn));
        // The unlock writes false under isLockForStickerValentinesday; the default true makes a
        // missing key read as locked.
        assertFalse(Preferences.getPreferences(editor).getBoolean("isLockForStickerValentinesday", true));
        assertEquals(View.GONE, unlock.getVisibility());
        assertTrue("other sets stay locked",
                Preferences.getPreferences(editor).getBoolean("isLockForStickerChristamsFree", true));
        click(firstImage(panel, R.id.sticker_img_view_0));
        assertEquals(1, ItemHolder.getInstance().emojiItems.size());
        // Switching to the emoji tab and back shows the unlock is kept, not only hidden in the
        // current view.
        click(view(panel, R.id.emoji_btn));
        click(view(panel, R.id.valentinesday_btn));
        assertEquals("the set stays open", View.GONE, unlock.getVisibility());
    }

    @Test
    public void blankDefaultOrCancelledNewTextLeavesNoItem() throws Exception {
        EditText input = editor.findViewById(R.id.text_input_view);
        click(editor.findViewById(R.id.btn_text));
        // The input is emptied before apply.
        input.setText("");
        click(view(editor.findFragment("TextFragment"), R.id.btn_apply));
        assertTrue("blank text is dropped", ItemHolder.getInstance().textItems.isEmpty());
        click(editor.findViewById(R.id.btn_text));
        // Apply with the text left as the panel opened it.
        click(view(editor.findFragment("TextFragment"), R.id.btn_apply));
        assertTrue("the untouched default text is dropped", ItemHolder.getInstance().textItems.isEmpty());
        click(editor.findViewById(R.id.btn_text));
        input.append("Hi");
        // Cancel drops the new item even though text was typed.
        click(view(editor.findFragment("TextFragment"), R.id.btn_cancel));
        assertTrue("a cancelled new text is dropped", ItemHolder.getInstance().textItems.isEmpty());
    }
}
