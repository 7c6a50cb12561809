/*
 * Hosts the text style panel: three alignment buttons and a color selector bar. On creation it
 * marks the button that matches the activity's current text alignment. A tap marks the tapped
 * button, logs it and sends the matching Layout.Alignment to the TextEditListener. Color picks go
 * through a TextColorListener built with this fragment.
 */
package com.jalralin.instashot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.common.ColorSelectorBar;

import java.util.Arrays;
import java.util.List;

import videoeditor.video.star.videostars.R;

public final class FontStylePanelFragment extends BaseChildFragment implements View.OnClickListener {
    /**
     * Package-private; TextFragment sets it right after creating this panel.
     */
    TextFragment.TextEditListener listener;
    private Activity activity;
    private List<View> alignmentViews;

    @Override
    protected final String getLogTag() {
        return null;
    }

    public FontStylePanelFragment() {
    }

    public final void setListener(TextFragment.TextEditListener listener) {
        this.listener = listener;
    }

    public final void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fontStyleLayout = inflater.inflate(R.layout.fragment_text_fontstyle_layout, container, false);
        ColorSelectorBar colorSelectorBar = (ColorSelectorBar) fontStyleLayout.findViewById(R.id.font_color_selector_bar);
        View middle = fontStyleLayout.findViewById(R.id.alignment_middle);
        View left = fontStyleLayout.findViewById(R.id.alignment_left);
        View right = fontStyleLayout.findViewById(R.id.alignment_right);
        middle.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        // The order is middle, left, right; AppUtils.selectView gets this list along with the view
        // to mark.
        this.alignmentViews = Arrays.asList(new View[]{middle, left, right});
        // ALIGN_NORMAL is shown as left and ALIGN_OPPOSITE as right; any other value marks no
        // button.
        switch(((AbstractEditActivity) this.activity).getTextItem().getAlignment()) {
            case ALIGN_CENTER:
                AppUtils.selectView(this.alignmentViews, fontStyleLayout.findViewById(R.id.alignment_middle));
                break;
            case ALIGN_NORMAL:
                AppUtils.selectView(this.alignmentViews, fontStyleLayout.findViewById(R.id.alignment_left));
                break;
            case ALIGN_OPPOSITE:
                AppUtils.selectView(this.alignmentViews, fontStyleLayout.findViewById(R.id.alignment_right));
                break;
            default:
                break;
        }

        // Color changes go through a separate listener object, so this class's onClick handles
        // only the alignment buttons.
        colorSelectorBar.setOnColorSelectedListener(new TextColorListener(this));
        return fontStyleLayout;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onClick(View v) {
        // Stays null for any id other than the three buttons, which makes the final check skip the
        // callback.
        Layout.Alignment alignment = null;
        switch (v.getId()) {
            case R.id.alignment_middle:
                alignment = Layout.Alignment.ALIGN_CENTER;
                EventLogger.logEvent(this.activity, "Text", "TextFontStylePanel", "TextAlignmentMiddle");
                ReportLogger.appendLog("TextAlignmentMiddle");
                AppUtils.selectView(this.alignmentViews, v);
                break;
            case R.id.alignment_left:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                EventLogger.logEvent(this.activity, "Text", "TextFontStylePanel", "TextAlignmentLeft");
                ReportLogger.appendLog("TextAlignmentLeft");
                AppUtils.selectView(this.alignmentViews, v);
                break;
            case R.id.alignment_right:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                EventLogger.logEvent(this.activity, "Text", "TextFontStylePanel", "TextAlignmentRight");
                ReportLogger.appendLog("TextAlignmentRight");
                AppUtils.selectView(this.alignmentViews, v);
                break;
        }

        // The tapped button is still marked when no listener is set; only the callback is skipped.
        if (alignment != null && this.listener != null) {
            this.listener.onAlignmentChanged(alignment);
        }

    }
}
