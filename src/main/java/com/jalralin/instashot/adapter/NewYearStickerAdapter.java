/*
 * Sticker grid for 32 New Year drawables, each reported under one shared category name. buildRows
 * reads the static array, because the base constructor calls it before stickerIds is set here.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;

import videoeditor.video.star.videostars.R;

public final class NewYearStickerAdapter extends StickerGridAdapter {

    /**
     * 32 ids divide evenly by 4, so getRowCount gives 8 full rows and there is no short last row.
     */
    private static final int[] newYearStickers = new int[]{
            R.drawable.sticker_newyear_000, R.drawable.sticker_newyear_001, R.drawable.sticker_newyear_002,
            R.drawable.sticker_newyear_003, R.drawable.sticker_newyear_004, R.drawable.sticker_newyear_005,
            R.drawable.sticker_newyear_006, R.drawable.sticker_newyear_007, R.drawable.sticker_newyear_008,
            R.drawable.sticker_newyear_009, R.drawable.sticker_newyear_010, R.drawable.sticker_newyear_011,
            R.drawable.sticker_newyear_012, R.drawable.sticker_newyear_013, R.drawable.sticker_newyear_014,
            R.drawable.sticker_newyear_015, R.drawable.sticker_newyear_016, R.drawable.sticker_newyear_017,
            R.drawable.sticker_newyear_018, R.drawable.sticker_newyear_019, R.drawable.sticker_newyear_020,
            R.drawable.sticker_newyear_021, R.drawable.sticker_newyear_022, R.drawable.sticker_newyear_023,
            R.drawable.sticker_newyear_024, R.drawable.sticker_newyear_025, R.drawable.sticker_newyear_026,
            R.drawable.sticker_newyear_027, R.drawable.sticker_newyear_028, R.drawable.sticker_newyear_029,
            R.drawable.sticker_newyear_030, R.drawable.sticker_newyear_031
    };

    @Override
    protected final String getCategoryName(int index) {
        return "Happy new year sticker";
    }

    public NewYearStickerAdapter(Context context) {
        super(context);
        this.stickerIds = newYearStickers;
    }

    @Override
    protected final void buildRows() {
        // Row i covers indices i*4 up to, but not including, min(i*4+4, 32); for example, row 7
        // covers 28 to 31.
        final int count = getRowCount(newYearStickers);
        for (int i = 0; i < count; ++i) {
            StickerRow row = new StickerRow(newYearStickers, i * 4, Math.min((i + 1) * 4, newYearStickers.length));
            this.rows.add(row);
        }
    }

}
