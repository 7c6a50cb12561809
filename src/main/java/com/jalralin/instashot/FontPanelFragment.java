/*
 * Builds one tappable TextView per entry of FONT_NAMES, each drawn in the typeface loaded from the
 * matching FONT_FILES entry, and keeps the views in fontViews in the same order. On creation it
 * highlights the font used by the activity's current text item. A tap finds the tapped view's
 * index, recolors the rows, logs the font name and hands the file name to the TextEditListener
 * given through setListener.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import videoeditor.video.star.videostars.R;

public final class FontPanelFragment extends Fragment implements View.OnClickListener {
    /**
     * FONT_NAMES and FONT_FILES are parallel arrays: index i is the label and the asset file of
     * the same font, so both must keep the same length and order.
     */
    private static String[] FONT_NAMES = new String[]{"Roboto-Medium", "PermanentMarker", "BEBAS", "Aileron", "Roboto-Thin", "CaviarDreams", "Aleo", "AmaticSC", "Daniel", "SEASRN", "AlexBrush", "PUSAB", "Lobster", "Blackout-2am", "Blackout-Midnight", "Roboto-Regular", "RobotoCondensed"};
    private static String[] FONT_FILES = new String[]{"Roboto-Medium.ttf", "PermanentMarker.ttf", "BEBAS.ttf", "Aileron.otf", "Roboto-Thin.ttf", "CaviarDreams.ttf", "Aleo-Regular.otf", "AmaticSC-Regular.ttf", "danielbd.ttf", "SEASRN.ttf", "AlexBrush-Regular.ttf", "PUSAB.otf", "Lobster_1.3.otf", "Blackout-2am.ttf", "Blackout-Midnight.ttf", "Roboto-Regular.ttf", "RobotoCondensed-Regular.ttf"};
    private TextFragment.TextEditListener listener;
    private Activity activity;
    private List<TextView> fontViews = new ArrayList<>();
    /**
     * Index shared by both arrays and fontViews; it starts at 0 and is kept whenever a lookup
     * finds no match.
     */
    private int selectedIndex;

    public FontPanelFragment() {
    }

    public final void setListener(TextFragment.TextEditListener listener) {
        this.listener = listener;
    }

    public final void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    public final void onStart() {
        super.onStart();
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_font_layout, container, false);
        LinearLayout fontLayout = (LinearLayout) view.findViewById(R.id.font_list_layout);
        for (int i = 0; i < FONT_NAMES.length; ++i) {
            TextView fontView = new TextView(this.activity);
            fontView.setText(FONT_NAMES[i]);
            fontView.setGravity(Gravity.CENTER);
            Typeface fontTypeface = TypefaceCache.loadTypeface(this.activity, FONT_FILES[i]);
            // A font that fails to load is hidden but still added below, so the indices in
            // fontViews stay aligned with the two arrays.
            if (fontTypeface != null) {
                fontView.setTypeface(fontTypeface);
            } else {
                fontView.setVisibility(View.GONE);
            }

            fontView.setTextColor(this.activity.getResources().getColor(R.color.text_font_color));
            fontView.setBackgroundResource(R.drawable.bg_common_rectangle_item);
            fontView.setTextSize(24.0F);
            // -1 is MATCH_PARENT, so each row fills the width at the text_font_height dimension.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, (int) this.activity.getResources().getDimension(R.dimen.text_font_height));
            fontView.setOnClickListener(this);
            fontView.setLayoutParams(layoutParams);
            fontLayout.addView(fontView);
            this.fontViews.add(fontView);
        }

        // Casts the host to AbstractEditActivity, so this panel needs that activity type; the
        // current font path picks the first highlight.
        this.selectFontFile(((AbstractEditActivity) this.activity).getTextItem().getFontPath());
        return view;
    }

    public final void onDestroyView() {
        super.onDestroyView();
        // The rows are rebuilt on the next onCreateView; clearing the list stops it from doubling
        // and keeps its indices matching the arrays.
        this.fontViews.clear();
    }

    public final void onClick(View v) {
        int index = 0;
        // Compares each row by identity; a view not in the list leaves selectedIndex unchanged, so
        // the previous font is reported again.
        for (TextView fontView : fontViews) {
            if (fontView == v) {
                this.selectedIndex = index;
            }

            ++index;
        }
        highlightSelected();
        EventLogger.logEvent(this.activity, "TextFontPanel", "TextFont", FONT_NAMES[selectedIndex]);
        ReportLogger.appendLog("TextFont" + ":" + FONT_NAMES[selectedIndex]);
        if (this.listener != null) {
            this.listener.onFontChanged(FONT_FILES[selectedIndex]);
        }
    }

    private void selectFontFile(String fileName) {
        for (int i = 0; i < FONT_NAMES.length; ++i) {
            // A path that matches no file keeps the previous index (0 for a new instance), so in
            // that case Roboto-Medium is highlighted.
            if (FONT_FILES[i].equals(fileName)) {
                this.selectedIndex = i;
            }
        }

        this.highlightSelected();
    }

    private void highlightSelected() {
        int unselected = this.getResources().getColor(R.color.text_font_color);
        int selected = this.getResources().getColor(R.color.text_font_selected_color);
        // Needs fontViews filled by onCreateView; only this one row gets the selected color.
        TextView selectedTextView = (TextView) this.fontViews.get(this.selectedIndex);

        for (TextView tv : this.fontViews) {
            if (tv == selectedTextView) {
                tv.setTextColor(selected);
            } else {
                tv.setTextColor(unselected);
            }
        }

    }
}
