/*
 * Feeds the Valentine's Day sticker ids to StickerGridAdapter. The constructor passes the static
 * array to the base class as stickerIds, and buildRows slices that same array into rows of four,
 * each row holding the array plus a start and end index.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;

import videoeditor.video.star.videostars.R;

public final class ValentinesSectionAdapter extends StickerGridAdapter {

    /**
     * 16 ids, so getRowCount gives 4 full rows of four.
     */
    private static final int[] valentinesStickers = new int[]{
            R.drawable.sticker_valentinesday_000, R.drawable.sticker_valentinesday_001, R.drawable.sticker_valentinesday_002, R.drawable.sticker_valentinesday_003,
            R.drawable.sticker_valentinesday_004, R.drawable.sticker_valentinesday_005, R.drawable.sticker_valentinesday_006, R.drawable.sticker_valentinesday_007,
            R.drawable.sticker_valentinesday_008, R.drawable.sticker_valentinesday_009, R.drawable.sticker_valentinesday_010, R.drawable.sticker_valentinesday_011,
            R.drawable.sticker_valentinesday_012, R.drawable.sticker_valentinesday_013, R.drawable.sticker_valentinesday_014, R.drawable.sticker_valentinesday_015
    };

    @Override
    protected final String getCategoryName(int index) {
        return "Valentines sticker";
    }

    public ValentinesSectionAdapter(Context context) {
        super(context);
        this.stickerIds = valentinesStickers;
    }

    @Override
    protected final void buildRows() {
        final int count = getRowCount(valentinesStickers);
        for (int i = 0; i < count; ++i) {
            // Row i spans ids i*4 up to but excluding the end, so row 3 spans 12 to 16; Math.min
            // would cut a shorter last row at the array length, e.g. 18 instead of 20 for 18 ids.
            StickerRow row = new StickerRow(valentinesStickers, i * 4, Math.min((i + 1) * 4, valentinesStickers.length));
            this.rows.add(row);
        }
    }

}
