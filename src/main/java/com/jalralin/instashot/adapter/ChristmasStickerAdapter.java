/*
 * Sticker grid for a fixed set of 28 Christmas drawables, and every index reports the same
 * category name. The base constructor calls buildRows before this constructor assigns stickerIds.
 * So buildRows has to read the static array, because stickerIds is still null at that point.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;

import videoeditor.video.star.videostars.R;

public final class ChristmasStickerAdapter extends StickerGridAdapter {

    /**
     * 28 ids give getRowCount 7 full rows of 4. The position in this array is the index that
     * onClick receives through a cell's tag.
     */
    private static final int[] christmasStickers = new int[]{
            R.drawable.sticker_christmas_000,
            R.drawable.sticker_christmas_001, R.drawable.sticker_christmas_002,
            R.drawable.sticker_christmas_003, R.drawable.sticker_christmas_004,
            R.drawable.sticker_christmas_005, R.drawable.sticker_christmas_006,
            R.drawable.sticker_christmas_007, R.drawable.sticker_christmas_008,
            R.drawable.sticker_christmas_009, R.drawable.sticker_christmas_010,
            R.drawable.sticker_christmas_011, R.drawable.sticker_christmas_012,
            R.drawable.sticker_christmas_013, R.drawable.sticker_christmas_014,
            R.drawable.sticker_christmas_015, R.drawable.sticker_christmas_016,
            R.drawable.sticker_christmas_017, R.drawable.sticker_christmas_018,
            R.drawable.sticker_christmas_019, R.drawable.sticker_christmas_020,
            R.drawable.sticker_christmas_021, R.drawable.sticker_christmas_022,
            R.drawable.sticker_christmas_023, R.drawable.sticker_christmas_024,
            R.drawable.sticker_christmas_025, R.drawable.sticker_christmas_026,
            R.drawable.sticker_christmas_027
    };

    @Override
    protected final String getCategoryName(int index) {
        return "Christmas sticker";
    }

    public ChristmasStickerAdapter(Context context) {
        super(context);
        this.stickerIds = christmasStickers;
    }

    @Override
    protected final void buildRows() {
        // Row i covers the half-open range i*4 to min(i*4+4, length); for example, row 6 spans 24
        // to 28, which is the last four stickers.
        final int count = getRowCount(christmasStickers);
        for (int i = 0; i < count; ++i) {
            StickerRow row = new StickerRow(christmasStickers, i * 4, Math.min((i + 1) * 4, christmasStickers.length));
            this.rows.add(row);
        }
    }

}
