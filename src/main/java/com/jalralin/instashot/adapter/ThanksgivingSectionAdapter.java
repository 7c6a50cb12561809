/*
 * Feeds the Thanksgiving sticker ids to StickerGridAdapter. The constructor hands the static array
 * to the base class as stickerIds, and buildRows cuts the same array into rows of four, giving
 * each row the array with a start and an end index.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;

import videoeditor.video.star.videostars.R;

public final class ThanksgivingSectionAdapter extends StickerGridAdapter {

    /**
     * 16 ids, so getRowCount gives 4 full rows of four.
     */
    private static final int[] thanksgivingStickers = new int[]{
            R.drawable.sticker_thanksgiving_000, R.drawable.sticker_thanksgiving_001, R.drawable.sticker_thanksgiving_002, R.drawable.sticker_thanksgiving_003,
            R.drawable.sticker_thanksgiving_004, R.drawable.sticker_thanksgiving_005, R.drawable.sticker_thanksgiving_006, R.drawable.sticker_thanksgiving_007,
            R.drawable.sticker_thanksgiving_008, R.drawable.sticker_thanksgiving_009, R.drawable.sticker_thanksgiving_010, R.drawable.sticker_thanksgiving_011,
            R.drawable.sticker_thanksgiving_012, R.drawable.sticker_thanksgiving_013, R.drawable.sticker_thanksgiving_014, R.drawable.sticker_thanksgiving_015
    };

    @Override
    protected final String getCategoryName(int index) {
        return "Thanksgiving sticker";
    }

    public ThanksgivingSectionAdapter(Context context) {
        super(context);
        this.stickerIds = thanksgivingStickers;
    }

    @Override
    protected final void buildRows() {
        final int count = getRowCount(thanksgivingStickers);
        for (int i = 0; i < count; ++i) {
            // Row i covers ids from i*4 up to, not including, the end, so row 2 spans 8 to 12; if
            // a last row were partial, say starting at 16 in 18 ids, Math.min would end it at 18,
            // not 20.
            StickerRow row = new StickerRow(thanksgivingStickers, i * 4, Math.min((i + 1) * 4, thanksgivingStickers.length));
            this.rows.add(row);
        }
    }

}
