/*
 * Runs the text editing toolbar. Apply and cancel go straight to the host activity, while the
 * keyboard, font style and font buttons switch the shown child panel and report the chosen tab to
 * a TextTabListener. Creating the view puts the host AbstractEditActivity into text editing, and
 * destroying the fragment takes it out again. The font and font style panels are built on first
 * use and handed the TextEditListener, through which they report alignment, font and color
 * changes.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalralin.dialog.Logger;

import videoeditor.video.star.videostars.R;

public final class TextFragment extends BaseChildFragment implements View.OnClickListener {
    private String tag;
    private Activity activity;
    private TextTabListener tabListener;
    private TextEditListener editListener;
    /**
     * Defaults to true, so a fresh view starts with the keyboard tab highlighted and reported to
     * the tab listener.
     */
    private boolean keyboardVisible = true;
    private ImageButton cancelButton;
    private ImageButton applyButton;
    private ImageButton keyboardBtn;
    private ImageButton fontStyleBtn;
    private ImageButton fontBtn;
    private View spaceHolder;
    private FontStylePanelFragment fontStylePanel;
    private FontPanelFragment fontPanel;

    public void setKeyboardVisible(boolean visible) {
        this.keyboardVisible = visible;
    }

    public TextFragment() {
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (this.activity instanceof VideoEditActivity) {
            this.tag = "VideEdit";
        } else {
            this.tag = "ImageEdit";
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_layout, container, false);
        AbstractEditActivity activity = (AbstractEditActivity) this.activity;
        // prepareTextEditing runs before setTextEditing(true); onDestroy makes the matching
        // setTextEditing(false) call.
        activity.prepareTextEditing();
        activity.setTextEditing(true);
        cancelButton = (ImageButton) rootView.findViewById(R.id.btn_cancel);
        applyButton = (ImageButton) rootView.findViewById(R.id.btn_apply);
        keyboardBtn = (ImageButton) rootView.findViewById(R.id.text_keyboard_btn);
        fontStyleBtn = (ImageButton) rootView.findViewById(R.id.text_fontstyle_btn);
        fontBtn = (ImageButton) rootView.findViewById(R.id.text_font_btn);
        spaceHolder = rootView.findViewById(R.id.text_fragment_space_holder);
        cancelButton.setOnClickListener((View.OnClickListener) this.activity);
        applyButton.setOnClickListener((View.OnClickListener) this.activity);
        keyboardBtn.setOnClickListener(this);
        fontStyleBtn.setOnClickListener(this);
        fontBtn.setOnClickListener(this);

        if (this.keyboardVisible) {
            keyboardBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_keyboard_selected));
        }

        // The tab listener gets the keyboard button id when the keyboard is visible, otherwise 0
        // for no tab.
        if (activity != null && this.tabListener != null) {
            this.tabListener.onButtonSelected(this.keyboardVisible ? R.id.text_keyboard_btn : 0);
        }

        return rootView;
    }

    /**
     * Finds the button in the activity's view tree and runs this fragment's click handling for it;
     * does nothing if the view is absent.
     */
    public void selectKeyboard() {
        View keyboardView = this.activity.findViewById(R.id.text_keyboard_btn);
        if (keyboardView != null) {
            this.onClick(keyboardView);
        }

    }

    public void onClick(View v) {
        Resources res = this.getActivity().getResources();
        switch (v.getId()) {
            case R.id.text_fontstyle_btn:
                // While disabled, the font style and font tabs ignore taps; the keyboard tab below
                // still responds.
                if (!this.disabled) {
                    fontStyleBtn.setImageDrawable(res.getDrawable(R.drawable.icon_fontstyle_selected));
                    keyboardBtn.setImageDrawable(res.getDrawable(R.drawable.icon_keyboard));
                    fontBtn.setImageDrawable(res.getDrawable(R.drawable.icon_font));
                    // Hides the other panel by tag before showing this one; these tag strings must
                    // match those used with replaceChildFragment and removeChildFragment.
                    this.hideChildFragment("TextFontPanel");
                    // Panels are kept and reused. The edit listener is copied only when a panel is
                    // first built, so a later setListener does not reach an existing panel.
                    if (this.fontStylePanel == null) {
                        this.fontStylePanel = new FontStylePanelFragment();
                        this.fontStylePanel.setListener(this.editListener);
                    }

                    this.replaceChildFragment(this.fontStylePanel, "TextFontStylePanel");
                    if (this.tabListener != null) {
                        this.tabListener.onButtonSelected(R.id.text_fontstyle_btn);
                    }
                }
                break;
            case R.id.text_font_btn:
                if (!this.disabled) {
                    fontBtn.setImageDrawable(res.getDrawable(R.drawable.icon_font_selected));
                    fontStyleBtn.setImageDrawable(res.getDrawable(R.drawable.icon_fontstyle));
                    keyboardBtn.setImageDrawable(res.getDrawable(R.drawable.icon_keyboard));
                    if (this.tabListener != null) {
                        this.tabListener.onButtonSelected(R.id.text_font_btn);
                    }

                    if (this.fontPanel == null) {
                        this.fontPanel = new FontPanelFragment();
                        this.fontPanel.setListener(this.editListener);
                    }

                    this.replaceChildFragment(this.fontPanel, "TextFontPanel");
                }
                break;
            // Removes both panels and moves the highlight back to the keyboard icon; as the last
            // case it needs no break.
            case R.id.text_keyboard_btn:
                Logger.e("", "text_keyboard_btn");
                keyboardBtn.setImageDrawable(res.getDrawable(R.drawable.icon_keyboard_selected));
                fontStyleBtn.setImageDrawable(res.getDrawable(R.drawable.icon_fontstyle));
                fontBtn.setImageDrawable(res.getDrawable(R.drawable.icon_font));
                this.removeChildFragment("TextFontPanel");
                this.removeChildFragment("TextFontStylePanel");
                if (this.tabListener != null) {
                    this.tabListener.onButtonSelected(R.id.text_keyboard_btn);
                }

                this.hideChildFragment("TextFontPanel");
                this.hideChildFragment("TextFontStylePanel");
        }

    }

    private boolean disabled = false;

    public void setDisabled(boolean disabled) {
        // Acts only on a real change and needs the buttons from onCreateView.
        // ImageView.setAlpha(int) takes 0–255, so 51 is 20% opacity and 255 is fully opaque.
        if (this.disabled != disabled) {
            this.disabled = disabled;
            if (this.disabled) {
                fontStyleBtn.setAlpha(51);
                fontBtn.setAlpha(51);
            } else {
                fontStyleBtn.setAlpha(255);
                fontBtn.setAlpha(255);
            }

        }
    }

    @Override
    protected final String getLogTag() {
        return "TextFragment";
    }

    /**
     * Does nothing before the view exists, because spaceHolder is still null.
     */
    public void setSpaceVisible(boolean visible) {
        if (spaceHolder != null) {
            if (visible) {
                spaceHolder.setVisibility(View.VISIBLE);
            } else {
                spaceHolder.setVisibility(View.GONE);
            }
        }

    }

    public void setTabListener(TextTabListener listener) {
        this.tabListener = listener;
    }

    public TextEditListener getListener() {
        return this.editListener;
    }

    public void setListener(TextEditListener listener) {
        this.editListener = listener;
    }

    /**
     * Runs before super.onDestroy, so the activity leaves text editing before the fragment
     * finishes.
     */
    public void onDestroy() {
        ((AbstractEditActivity) this.activity).setTextEditing(false);
        super.onDestroy();
    }

    /**
     * Callbacks from the child panels: alignment from FontStylePanelFragment, the font file name
     * from FontPanelFragment, and a color int.
     */
    public interface TextEditListener {
        void onAlignmentChanged(Layout.Alignment alignment);

        void onFontChanged(String fontFile);

        void onColorChanged(int color);
    }

    /**
     * Receives the id of the tab button now selected, or 0 when none is.
     */
    public interface TextTabListener {
        void onButtonSelected(int buttonId);
    }
}
