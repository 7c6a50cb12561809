/*
 * Builds sticker thumbnails for RecyclerView adapters and holds what those adapters share: the
 * context, an inflater, one press-dim touch listener, the click callback and a bitmap cache. The
 * thumbnail size fields are static, so every subclass instance uses whatever size was set last.
 * loadThumbnail returns null until both sizes are above zero. Once they are, it calls the loader
 * without checking it, so setImageCache must come before the first bind.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.BitmapCache;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.instashot.common.PressDimTouchListener;

public abstract class BaseStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface OnStickerClickListener {
        public void onStickerSelected(String category, String stickerName);
    }

    /**
     * Static and shared by all sticker adapters; StickerGridAdapter sets both to a quarter of the
     * screen width, and 0 makes loadThumbnail return null.
     */
    protected static int thumbHeight = 0;
    protected static int thumbWidth = 0;

    protected OnStickerClickListener listener;
    protected BitmapCache loader;

    protected final Context context;
    protected final LayoutInflater inflater;
    protected PressDimTouchListener helper;

    public BaseStickerAdapter(Context context) {
        this.context = context;
        this.helper = new PressDimTouchListener();
        this.inflater = LayoutInflater.from(context);
    }

    public final void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    public final void setImageCache(BitmapCache loader) {
        this.loader = loader;
    }

    /**
     * Looks up the cache by the resource Uri string and, on a miss or an invalid entry, decodes a
     * sampled bitmap at thumbWidth by thumbHeight and caches it. Returns null when the Uri is
     * null, a size is still 0, or decoding fails; a failed decode is logged but not cached, so the
     * next bind tries again.
     */
    protected final Bitmap loadThumbnail(int stickerId) {
        Bitmap bitmap = null;
        Uri uri = AppUtils.getResourceUri(this.context, stickerId);
        if (null != uri && thumbWidth > 0 && thumbHeight > 0) {
            bitmap = this.loader.get(uri.toString());
            if (!ImageUtils.isBitmapValid(bitmap)) {
                bitmap = ImageUtils.decodeSampledBitmap(this.context, thumbWidth, thumbHeight, uri);
                if (null == bitmap) {
                    EventLogger.logError(this.context, "Emoji", "getBitmap", "EmojiUI Bitmap == null");
                } else {
                    this.loader.put(uri.toString(), bitmap);
                }
            }
        }
        return bitmap;
    }
}
