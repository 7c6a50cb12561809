/*
 * Supplies the row pieces that RangeAdapter.getView asks for. It inflates the row layout, fills
 * its text view from the item at the position, and returns the row's range bar in the text button
 * colour. Because this class is a TextRangeAdapter, range changes from its rows go out with axis
 * type 2.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.RangeSeekBar;
import com.jalralin.instashot.common.TextItem;

import java.util.List;

import videoeditor.video.star.videostars.R;

/**
 * Range adapter whose rows show a text item's text with a seek bar for its time range.
 */
public final class TextRangeAdapter extends RangeAdapter {
    public TextRangeAdapter(Context context, List<BaseItem> data, RangeListener rangeListener, long startTime, long endTime) {
        super(context, data, rangeListener, startTime, endTime);
    }

    @Override
    public ViewGroup createItemLayout(ViewGroup parent) {
        // With attachToRoot false the inflated row is returned unattached, for the list to add.
        return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.video_text_item, parent, false);
    }

    @Override
    public View bindItemView(ViewGroup parent, int position) {
        TextView textView = (TextView) parent.findViewById(R.id.tv_video_text);
        // An out-of-range position throws nothing, and a recycled row keeps its old text.
        if (position >= 0 && position < items.size()) {
            textView.setText(((TextItem) items.get(position)).getText());
        }
        return textView;
    }

    @Override
    public View getRangeSeekBar(ViewGroup parent) {
        RangeSeekBar seekBar = (RangeSeekBar) parent.findViewById(R.id.text_range_bar);
        // This runs on every bind, before getView sets the range, so recycled rows get the colour
        // as well.
        seekBar.selectedColor = context.getResources().getColor(R.color.video_text_add_text_btn_color);
        return seekBar;
    }
}
