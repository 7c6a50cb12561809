/*
 * Shows stickers four to a RecyclerView row, with each row a StickerRow slice from start to end
 * (exclusive) of a drawable id array. The constructor sets the static cell and thumbnail size to a
 * quarter of the screen width, then calls the subclass's buildRows. Because stickerIds is not yet
 * assigned at that point, subclasses fill rows from their own static arrays. On bind, each cell
 * gets its thumbnail from loadThumbnail and a tag holding the sticker's absolute index. A click
 * turns that index back into a category and resource name for the listener.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.ImageUtils;

import java.util.ArrayList;

import videoeditor.video.star.videostars.R;

public abstract class StickerGridAdapter extends BaseStickerAdapter {

    /**
     * Static and rewritten by every constructor, so all grids share the latest quarter-screen
     * width; for example, a 1080 px wide screen gives 270.
     */
    protected static int itemSize = 0;
    /**
     * Set by subclass constructors after buildRows has run; while it is null, onClick ignores
     * clicks.
     */
    protected int[] stickerIds = null;
    protected ArrayList<StickerRow> rows = new ArrayList<StickerRow>();

    public StickerGridAdapter(Context context) {
        super(context);
        // Chained assignment: itemSize gets width/4 by integer division (1079 px gives 269), and
        // thumbWidth gets that same value.
        thumbWidth = itemSize = AppUtils.getDisplayMetrics(this.context).widthPixels / 4;
        thumbHeight = itemSize;
        // Runs the subclass override during construction, before the subclass constructor body has
        // set any of its fields.
        buildRows();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = this.inflater.inflate(R.layout.show_sticker_image_item, viewGroup, false);
        StickerViewHolder vh = new StickerViewHolder(v);
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each adapter item is one row, so i indexes rows, not stickers.
        StickerRow row = this.rows.get(i);
        if (viewHolder instanceof StickerViewHolder) {
            StickerViewHolder holder = (StickerViewHolder) viewHolder;
            //默认隐藏所有的图片视图
            holder.hideAllImages();
            int start = row.start;
            int end = row.end;
            // Null ids or an end of 0 leave every cell GONE. A full row binds 4 cells. With 10
            // stickers the last row has start 8 and end 10, so cells 0 and 1 are bound and cells 2
            // and 3 become INVISIBLE.
            if (null != row.ids && end > 0) {
                final int columnCount = end - start;
                for (int j = 0; j < columnCount; ++j) {
                    // Tag and click use the absolute index start + j, so onClick can find the
                    // sticker without knowing which row it is in.
                    Bitmap bitmap = this.loadThumbnail(row.ids[start + j]);

                    holder.bindSticker(j, start + j, bitmap, this);
                    //设置触摸事件监听
                    View view = holder.getImageView(j);
                    if (null != view) {
                        view.setVisibility(View.VISIBLE);
                        // The same touch listener instance is shared by every cell in every row.
                        view.setOnTouchListener(this.helper);
                    }
                }
                // Cells past the column count are made INVISIBLE so a short last row keeps its
                // layout.
                for (int j = columnCount; j < 4; ++j) {
                    View view = holder.getImageView(j);
                    if (null != view) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return null != this.rows ? this.rows.size() : 0;
    }

    public static int getRowCount(int[] ids) {
        if (null != ids) {
            // Ceiling of length/4: 28 gives 7, 30 gives 8, and null gives 0.
            return (0 == ids.length % 4) ? ids.length / 4 : ids.length / 4 + 1;
        }
        return 0;
    }

    protected abstract void buildRows();

    @Override
    public final int getItemViewType(final int position) {
        // Defers to RecyclerView's default, so every row has the same view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Ignores clicks that come before stickerIds or the listener is set, and any view whose
        // tag is not an Integer index.
        if (null != this.stickerIds && null != this.listener && null != tag && tag instanceof Integer) {
            final int index = ((Integer) tag).intValue();
            String category = getCategoryName(index);
            // Clamps the index into 0 to length-1 before reading the id; for example, with 24 ids
            // an index of 30 reads the last one.
            final int id = this.stickerIds[Math.max(0, Math.min(index, this.stickerIds.length - 1))];
            String sticker = AppUtils.getResourceName(this.context, id);
            // A null resource name means the callback is not called.
            if (null != sticker) {
                this.listener.onStickerSelected(category, sticker);
            }
        }
    }

    protected abstract String getCategoryName(int index);

    /**
     * A half-open slice of ids: start is included and end, at most ids.length, is excluded.
     */
    public static final class StickerRow {

        public StickerRow(int[] ids, int start, int end) {
            this.ids = ids;
            this.start = start;
            this.end = end;
        }

        public int[] ids;
        public int start;
        public int end;
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {

        StickerViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.image0 = (ImageView) this.rootView.findViewById(R.id.sticker_img_view_0);
            this.image1 = (ImageView) this.rootView.findViewById(R.id.sticker_img_view_1);
            this.image2 = (ImageView) this.rootView.findViewById(R.id.sticker_img_view_2);
            this.image3 = (ImageView) this.rootView.findViewById(R.id.sticker_img_view_3);
        }

        public final void hideAllImages() {
            this.image0.setVisibility(View.GONE);
            this.image1.setVisibility(View.GONE);
            this.image2.setVisibility(View.GONE);
            this.image3.setVisibility(View.GONE);
        }

        /**
         * order is the column (0-3) within the row, and index is the absolute sticker index stored
         * as the tag. An invalid bitmap leaves whatever image the recycled view last showed. The
         * cell's layout params must be LinearLayout.LayoutParams, or the cast throws.
         */
        public final void bindSticker(int order, int index, Bitmap bitmap, View.OnClickListener listener) {
            View view = getImageView(order);
            if (null != view) {
                //视图和索引绑定
                view.setTag(index);
                if (ImageUtils.isBitmapValid(bitmap)) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                //每个视图占一个屏幕的宽度四分之一
                layoutParams.height = itemSize;
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(listener);
            }
        }

        /**
         * Returns null for any order outside 0 to 3, so callers check for null before using the
         * view.
         */
        public final ImageView getImageView(int order) {
            ImageView view = null;
            if (0 == order) {
                view = this.image0;
            } else if (1 == order) {
                view = this.image1;
            } else if (2 == order) {
                view = this.image2;
            } else if (3 == order) {
                view = this.image3;
            }
            return view;
        }

        protected View rootView;
        protected ImageView image0;
        protected ImageView image1;
        protected ImageView image2;
        protected ImageView image3;
    }
}
