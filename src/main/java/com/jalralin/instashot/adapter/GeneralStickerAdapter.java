/*
 * Sticker grid for 24 general drawables laid out as 6 rows of 4, where the row an index falls in
 * also picks the category name reported on click. As in the other grids, buildRows reads the
 * static array, because the base constructor runs it before stickerIds is assigned.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;

import videoeditor.video.star.videostars.R;

public final class GeneralStickerAdapter extends StickerGridAdapter {

    private static final int[] generalStickers = new int[]{
            R.drawable.sticker_001, R.drawable.sticker_002, R.drawable.sticker_003, R.drawable.sticker_004,
            R.drawable.sticker_005, R.drawable.sticker_006, R.drawable.sticker_007, R.drawable.sticker_008,
            R.drawable.sticker_right_top_corner_mark_009, R.drawable.sticker_right_top_corner_mark_010,
            R.drawable.sticker_right_top_corner_mark_011, R.drawable.sticker_right_top_corner_mark_012,
            R.drawable.sticker_right_top_corner_mark_013, R.drawable.sticker_right_top_corner_mark_014,
            R.drawable.sticker_right_top_corner_mark_015, R.drawable.sticker_right_top_corner_mark_016,
            R.drawable.sticker_017, R.drawable.sticker_018, R.drawable.sticker_019, R.drawable.sticker_020,
            R.drawable.sticker_021, R.drawable.sticker_022, R.drawable.sticker_023, R.drawable.sticker_024
    };

    public GeneralStickerAdapter(Context context) {
        super(context);
        this.stickerIds = generalStickers;
    }

    @Override
    protected final void buildRows() {
        final int count = getRowCount(generalStickers);
        for (int i = 0; i < count; i++) {
            StickerRow row = new StickerRow(generalStickers, i * 4, Math.min((i + 1) * 4, generalStickers.length));
            this.rows.add(row);
        }
    }

    @Override
    protected final String getCategoryName(int index) {
        // index/4 gives the row. Rows 0-1 (indices 0-7) give NormalSticker, rows 2-3 (8-15) give
        // CornerMark and rows 4-5 (16-23) give AgeSticker; for example, index 13 is row 3, so
        // CornerMark. Any other row falls back to UnknowSticker.
        final int category = index / 4;
        String name = "UnknowSticker";
        if (0 == category || 1 == category) {
            name = "NormalSticker";
        } else if (2 == category || 3 == category) {
            name = "CornerMark";
        } else if (4 == category || 5 == category) {
            name = "AgeSticker";
        }
        return name;
    }
}
