package com.jalralin.instashot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.graphics.RectF;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.common.EmojiItem;
import com.jalralin.instashot.common.ItemEditView;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;

import videoeditor.video.star.videostars.R;

/**
 * Base of the photo and the video editor: the shared layout (tool bar on top, the square content
 * with the item view in the middle, the text input and the tool panels at the bottom), the panel
 * fragments, the text editing and emoji flows, the progress overlay, the align lines and the
 * keyboard detection. editState is -1 when no tool is open, otherwise the open tool's number.
 */
public abstract class AbstractEditActivity extends BaseActivity implements
        BaseChildFragment.ChildFragmentListener, EmojiFragment.EmojiSelectListener,
        TextFragment.TextTabListener, View.OnClickListener {

    /**
     * Told whether a drag still moves along x and y; an axis that has snapped to the centre
     * reports false.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(boolean scrollX, boolean scrollY);
    }

    public interface FragmentCallback {
        void onAlignLineChanged(boolean horizontal, boolean vertical);
    }

    protected ItemEditView itemView;
    protected FrameLayout previewLayout;
    protected FrameLayout middleLayout;
    FrameLayout contentLayout;
    View rootLayout;
    protected View progressLayout;
    protected ImageView alignLineHorizontal;
    protected ImageView alignLineVertical;
    protected EditText textInputView;
    /**
     * The style being edited in the text panel; it is copied into the text item on apply.
     */
    protected TextItem textProperty;
    protected Handler handler;

    protected int screenWidth;
    protected int screenHeight;
    /**
     * -1 means no tool is open; in this class 6 is the text tool and 8 the emoji tool.
     */
    protected int editState = -1;
    protected boolean initFailed = false;
    protected boolean isOpeningResult = false;

    // Text editing: the item was created for this edit, it still shows the placeholder text, a
    // style panel (font or colour) is open, and the selected tab of the text panel.
    protected boolean isNewTextItem = false;
    protected boolean isDefaultText = false;
    protected boolean isTextStyleEditing = false;
    protected int selectedTextBtnId;
    /**
     * True makes the next text panel open on the keyboard tab.
     */
    private boolean textInputEnabled = true;

    // Layout state, kept by EditLayoutListener and BaseRootLayoutListener.
    int orgRootViewHeight = 0;
    int orgContainerHeight = 0;
    int lastWidth = 0;
    int lastHeight = 0;
    boolean isFixedWidth = false;
    boolean isKeyboardShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are display sizes until onContainerSizeChanged replaces them with the measured
        // middle layout.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * refreshViews calls this on every refresh once the content has a size, so it must cope with
     * repeated calls.
     */
    public abstract void initItemView();

    /**
     * Closes the open tool and drops its changes; -1 closes whatever is open, any other value only
     * that tool.
     */
    public abstract void cancelEdit(int editState);

    /**
     * Closes the open tool and keeps its changes; -1 applies whatever is open, any other value only
     * that tool.
     */
    public abstract void applyEdit(int editState);

    /**
     * Opens the text panel on the selected text item.
     */
    public abstract void showTextFragment();

    /**
     * The edit handle of the selected item was used.
     */
    public abstract void onTextEditRequested();

    /**
     * The area the item view draws in, or null for all of it.
     */
    public abstract RectF getClipRect();

    /**
     * Looks up the views of activity_edit and starts watching the layout and the keyboard; called
     * right after setContentView.
     */
    protected void initViews() {
        rootLayout = findViewById(R.id.edit_root_layout);
        middleLayout = (FrameLayout) findViewById(R.id.middle_layout);
        contentLayout = (FrameLayout) findViewById(R.id.edit_content_layout);
        progressLayout = findViewById(R.id.progress_view_layout);
        // The root height is recorded first, so the content can be placed in the same layout pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new BaseRootLayoutListener(this));
        middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new EditLayoutListener(this));
    }

    /**
     * This must run before prepareTextEditing and applyTextProperty, which use textProperty.
     */
    protected void initTextInput() {
        textInputView = (EditText) findViewById(R.id.text_input_view);
        textInputView.addTextChangedListener(new EditTextWatcher(this));
        textProperty = new TextItem();
        textProperty.setContext(getApplicationContext());
    }

    protected void initAlignLines() {
        // Both lines start hidden; they show only while an axis is snapped to the centre.
        showAlignLines(false, false);
    }

    /**
     * A panel the system restored with the activity has no tool state behind it, so it is
     * dropped.
     */
    protected void initEmojiPanel() {
        removeFragment("EmojiFragment");
    }

    /**
     * Builds the item view once the content size is known.
     */
    protected void refreshViews() {
        // Before the first layout pass both sizes are 0, and the item view is not built.
        if (lastWidth > 0 && lastHeight > 0) {
            initItemView();
        }
        // itemView may still be null when initItemView has not run.
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    protected void onContainerSizeChanged() {
        // These are measured sizes, so this belongs after the middle layout's pass; before it they
        // are 0.
        screenWidth = middleLayout.getMeasuredWidth();
        screenHeight = middleLayout.getMeasuredHeight();
    }

    protected void refreshLayout() {
        if (itemView != null) {
            itemView.requestLayout();
        }
    }

    /**
     * When the keyboard comes up during text editing, the text panel switches to its keyboard
     * tab.
     */
    protected void onKeyboardShown() {
        // This only acts in the text tool, and only when the keyboard tab is not already selected.
        if (editState == 6 && selectedTextBtnId != R.id.text_keyboard_btn) {
            TextFragment textFragment = (TextFragment) findFragment("TextFragment");
            if (textFragment != null) {
                textFragment.selectKeyboard();
            }
        }
    }

    public final Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The fragment already added under the tag, or a new one of the class the tag names.
     */
    public final Fragment createFragment(String tag) {
        // Reusing an added fragment keeps at most one instance per tag.
        Fragment fragment = findFragment(tag);
        if (fragment == null) {
            // The tag must be a simple class name in this package, such as "EmojiFragment";
            // Fragment.instantiate throws for any other.
            fragment = Fragment.instantiate(this, AbstractEditActivity.class.getPackage().getName() + "." + tag);
        }
        return fragment;
    }

    /**
     * Puts the fragment into the container in place of what is there; with addToBackStack the
     * replaced panel comes back when this one is removed.
     */
    public final void showFragment(Fragment fragment, String tag, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes every fragment in the container, not only one with the same tag.
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named by the tag, which is what removeFragment pops by.
            transaction.addToBackStack(tag);
        }
        try {
            // State loss is allowed so panels can change after onSaveInstanceState, but such a
            // change may be missing after a restore.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void removeFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        // Nothing happens when no fragment has the tag.
        if (fragment == null) {
            return;
        }
        try {
            // A panel shown with addToBackStack is popped, which brings back the panel it
            // replaced; any other is just removed.
            if (!manager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void setFragmentVisible(String tag, boolean visible) {
        Fragment fragment = findFragment(tag);
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (visible) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress overlay with the title; unless cancelable, the overlay takes every touch
     * meant for the views under it.
     */
    public final void showProgress(String title, boolean cancelable) {
        // This does nothing before initViews has found the overlay.
        if (progressLayout == null) {
            return;
        }
        TextView titleView = (TextView) progressLayout.findViewById(R.id.progress_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        // A clickable overlay consumes touches; a cancelable one lets them reach the views below.
        progressLayout.setClickable(!cancelable);
        progressLayout.setVisibility(View.VISIBLE);
        // The overlay is raised to the top of its parent, so panels added after it cannot cover
        // it.
        progressLayout.bringToFront();
    }

    public final void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the back and save buttons of the tool bar.
     */
    protected final void setEditButtonsShown(boolean shown) {
        View backBtn = findViewById(R.id.btn_back);
        View saveBtn = findViewById(R.id.btn_save);
        // Either button may be absent; only the ones found are changed.
        if (backBtn != null) {
            backBtn.setEnabled(shown);
        }
        if (saveBtn != null) {
            saveBtn.setEnabled(shown);
        }
    }

    /**
     * Enables the tool buttons of the bottom bar.
     */
    protected final void setBottomBarEnabled(boolean enabled) {
        Fragment fragment = findFragment("ButtonFragment");
        // The instanceof check also covers a missing fragment.
        if (fragment instanceof ButtonFragment) {
            ((ButtonFragment) fragment).setButtonsEnabled(enabled);
        }
    }

    protected final void setHomeEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(enabled);
        }
    }

    /**
     * Asks before leaving the editor with unsaved changes; returns whether the question is shown.
     */
    protected final boolean showSaveDialog() {
        // The answer arrives later, in ExitConfirmListener; this method returns at once.
        new AlertDialog.Builder(this)
                .setMessage(R.string.edit_exit_confirm)
                .setPositiveButton(R.string.ok, new ExitConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // This is always true, because the question is always shown.
        return true;
    }

    public final void showAlignLines(boolean horizontal, boolean vertical) {
        if (alignLineHorizontal != null) {
            alignLineHorizontal.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        }
        if (alignLineVertical != null) {
            alignLineVertical.setVisibility(vertical ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For the item view's OnScrollChangedListener: an axis that stopped moving has snapped to the
     * centre, so its centre line is shown.
     */
    public void onScrollChanged(boolean scrollX, boolean scrollY) {
        // The axes swap. A stopped y-axis shows the horizontal line, so (true, false) shows only
        // the horizontal line.
        showAlignLines(!scrollY, !scrollX);
    }

    /**
     * Moves the content up or down while the keyboard covers part of it, at most half the content
     * height either way.
     */
    public final void scrollByOffset(int offset, boolean reset) {
        if (contentLayout == null) {
            return;
        }
        // A content of 600 px allows scroll values from -300 to 300.
        int limit = contentLayout.getHeight() / 2;
        // offset is subtracted from the current scroll: scroll 100 and offset 250 give -150, which
        // moves the content down. reset goes back to 0.
        int target = reset ? 0 : Math.max(-limit, Math.min(limit, contentLayout.getScrollY() - offset));
        contentLayout.scrollTo(0, target);
    }

    /**
     * Keeps the crash info of a conversion that failed in this process, where the video process
     * keeps its own, for the next crash upload.
     */
    public final void setCrashInfo(String crashInfo) {
        // MODE_MULTI_PROCESS makes other processes reread the file. commit writes synchronously,
        // so the info survives if the process ends next.
        getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit()
                .putString("crashinfo", crashInfo).commit();
    }

    // ---- Text editing ----

    /**
     * Whether the text panel opens on the keyboard (a new text) or on the style tabs.
     */
    protected final void setTextInputEnabled(boolean enabled) {
        this.textInputEnabled = enabled;
    }

    /**
     * Opens the text panel on the selected text item; without one there is nothing to edit.
     */
    protected final void showTextEditLayout() {
        // Without a selected text item no panel opens.
        if (ItemHolder.getInstance().getCurrentTextItem() == null) {
            return;
        }
        // A new panel is made every time, unlike createFragment, so its tab state starts over.
        TextFragment textFragment = new TextFragment();
        // The flag is read here, so setTextInputEnabled must be called before this.
        textFragment.setKeyboardVisible(textInputEnabled);
        textFragment.setTabListener(this);
        textFragment.setListener(new TextStyleListener(this));
        // The panel goes on the back stack, so removeFragment("TextFragment") brings back the
        // panel it replaced.
        showFragment(textFragment, "TextFragment", R.id.bottom_layout, true);
        // The tool bar is hidden rather than removed, so it keeps its state until the panel
        // closes.
        setFragmentVisible("ToolbarFragment", false);
        if (itemView != null) {
            itemView.setPageScrollMode(true);
        }
    }

    /**
     * Shows or hides the text input line above the panel.
     */
    protected final void setTextPanelShown(boolean shown) {
        if (textInputView != null) {
            textInputView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        // Hiding the input also undoes any scroll made for the keyboard.
        if (!shown) {
            scrollByOffset(0, true);
        }
    }

    protected final void showSoftKeyboard(boolean show) {
        if (textInputView == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // The input is shown and focused first, because showSoftInput needs a visible, focused
            // view.
            textInputView.setVisibility(View.VISIBLE);
            textInputView.requestFocus();
            manager.showSoftInput(textInputView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the window token and leaves the input line visible.
            manager.hideSoftInputFromWindow(textInputView.getWindowToken(), 0);
        }
    }

    /**
     * Called when the text panel builds its view: the panel starts from the selected item's text
     * and style.
     */
    public final void prepareTextEditing() {
        TextItem item = ItemHolder.getInstance().getCurrentTextItem();
        // Nothing is copied before initTextInput or when no text item is selected.
        if (item == null || textProperty == null) {
            return;
        }
        textProperty.setText(item.getText());
        textProperty.setTextColor(item.getTextColor());
        textProperty.setAlignment(item.getAlignment());
        textProperty.setFontPath(item.getFontPath());
        // While the item still shows the placeholder text, the input line is left as it is.
        if (!isDefaultText && textInputView != null) {
            textInputView.setText(item.getText());
            // The cursor is put at the end of the text.
            textInputView.setSelection(textInputView.getText().length());
        }
    }

    /**
     * While the text panel is open the selection stays on the item being edited.
     */
    public final void setTextEditing(boolean editing) {
        if (itemView != null) {
            itemView.setEditMode(editing);
        }
    }

    public final TextItem getTextItem() {
        return textProperty;
    }

    /**
     * Keeps the applied colour for the next text.
     */
    protected final void applyTextProperty() {
        // Only the colour is kept; alignment and font are not stored. textProperty must exist, so
        // initTextInput must have run.
        Preferences.getPreferences(this).edit().putInt("KEY_TEXT_COLOR", textProperty.getTextColor()).commit();
    }

    // ---- Emoji ----

    public void showAddEmojiFragment() {
        // The panel goes on the back stack like the text panel, so removing it brings back the
        // panel it replaced.
        showFragment(new EmojiFragment(), "EmojiFragment", R.id.bottom_layout, true);
        setFragmentVisible("ToolbarFragment", false);
        editState = 8;
    }

    @Override
    public void onEmojiSelected(String emojiName) {
        // Without the item view there is no size to lay the emoji out in.
        if (itemView == null) {
            return;
        }
        EmojiItem item = new EmojiItem();
        item.setContext(getApplicationContext());
        // The emoji is sized to the item view as it is now.
        item.setLayoutWidth(itemView.getWidth());
        item.setLayoutHeight(itemView.getHeight());
        // An emoji that fails to load is dropped without notice.
        if (item.loadEmoji(emojiName)) {
            onEmojiAdded(item);
        }
    }

    /**
     * Overrides must keep adding to ItemHolder; itemView is never null here, because
     * onEmojiSelected checks it.
     */
    protected void onEmojiAdded(EmojiItem item) {
        ItemHolder.getInstance().addItem(item);
        ItemHolder.getInstance().selectItem(item);
        // A redraw makes the new, selected emoji show at once.
        itemView.invalidate();
    }
}
