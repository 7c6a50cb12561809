/*
 * Fills in the emoji-specific parts of RangeAdapter: the item layout, an emoji image bound from
 * each item, and the range seek bar with its selected color. Every item in the data list is
 * expected to be an EmojiItem.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.EmojiItem;
import com.jalralin.instashot.common.RangeSeekBar;

import java.util.List;

import videoeditor.video.star.videostars.R;

public final class VideoEmojiAdapter extends RangeAdapter {
    public VideoEmojiAdapter(Context context, List<BaseItem> data, RangeListener rangeListener, long startTime, long endTime) {
        super(context, data, rangeListener, startTime, endTime);
    }

    @Override
    public ViewGroup createItemLayout(ViewGroup parent) {
        ViewGroup viewGroup =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.video_emoji_item, parent, false);
        return viewGroup;
    }

    @Override
    public View bindItemView(ViewGroup parent, int position) {
        ImageView emojiImage = (ImageView) parent.findViewById(R.id.img_video_emoji);
        if (position >= 0 && position < items.size()) {
            // The cast assumes this adapter only receives EmojiItem entries; a position out of
            // range leaves the image unchanged and the view is still returned.
            EmojiItem emojiItem = (EmojiItem) items.get(position);
            Bitmap bitmap = emojiItem.getBitmap(emojiItem.getEmojiName());
            emojiImage.setImageBitmap(bitmap);
        }
        return emojiImage;
    }

    @Override
    public View getRangeSeekBar(ViewGroup parent) {
        RangeSeekBar seekBar = (RangeSeekBar) parent.findViewById(R.id.emoji_range_bar);
        // The selected part of the range bar is drawn in RGB (77, 66, 214) each time the seek bar
        // is looked up.
        seekBar.selectedColor = Color.rgb(77, 66, 214);
        return seekBar;
    }

}
