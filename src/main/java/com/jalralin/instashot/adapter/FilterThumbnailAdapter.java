/*
 * Shows one thumbnail per filter in a horizontal list, rendering each preview by applying that
 * filter type to a shared source bitmap. getView reuses a holder stored in the row's tag, shows
 * the source image for position 0, and otherwise shows a cached thumbnail or starts a
 * ThumbnailLoadTask that renders under a static lock, caches the result and sets it on the icon
 * only if that icon is still tagged with the same task. A single overlay image marks the selected
 * item and is moved between rows. Taps on the ripple view carry a FilterClickInfo tag and are
 * passed on to the item click listener.
 */
package com.jalralin.instashot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.dialog.BitmapCache;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.common.BackgroundTask;
import com.jalralin.instashot.filter.FilterProvider;
import com.jalralin.instashot.filter.FilterRenderer;
import com.jalralin.instashot.hlistview.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import videoeditor.video.star.videostars.R;

public final class FilterThumbnailAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;

	private Bitmap sourceBitmap;
	private String[] filterNames;
	private int[] filterTypes;
	private FilterProvider filterProvider;

	/**
	 * Cache keys are this prefix followed by the position, for example prefix "f" and position 3
	 * give "f3".
	 */
	private String cacheKeyPrefix;
	private BitmapCache thumbnailCache;

	/**
	 * An int field starts at 0, so the first (unfiltered) item shows as selected until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition;
	/**
	 * A single overlay view that is moved into whichever row is selected; its tag holds the
	 * ThumbnailHolder of the row it was last added to, so that row's name color can be reset.
	 */
	private ImageView selectedOverlay;

	private AdapterView<?> parentView;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Static, so thumbnail renders from all instances of this adapter run one at a time.
	 */
	private static final Lock decodeLock = new ReentrantLock();

	/**
	 * Tasks add themselves in their constructor and are removed when they finish or are cancelled
	 * by cancelTask or cancelAllTasks.
	 */
	private List<ThumbnailLoadTask> runningTasks;

	static final class ThumbnailHolder {
		public ImageView icon;
		public ImageView ripple;
		public FrameLayout container;
		public TextView name;
	}

	/**
	 * Stored as the ripple view's tag so onClick can recover the row view and position without
	 * looking them up.
	 */
	static final class FilterClickInfo {
		public View view;
		public int id;
		public int position;
		public AdapterView<?> adapterView;
	}

	public FilterThumbnailAdapter(Context context, Bitmap srcBmp, int[] filterTypes, final String[] names, BitmapCache cache, String keyPrefix) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.sourceBitmap = srcBmp;
		this.filterTypes = filterTypes;
		this.filterNames = names;
		this.filterProvider = new FilterProvider(context);
		this.thumbnailCache = cache;
		this.cacheKeyPrefix = keyPrefix;
		this.runningTasks = new ArrayList<>();
	}

	public void setParentView(AdapterView<?> parentView) {
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		return filterNames.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ThumbnailHolder holder;

		if (convertView == null) {
			view = inflater.inflate(R.layout.filter_thumbnail_item, null);
		} else {
			view = convertView;
		}

		// A reused convertView already carries its holder, so findViewById and the click listener
		// are set up only once per inflated view.
		if (view.getTag() != null) {
			holder = (ThumbnailHolder) view.getTag();
		} else {
			holder = new ThumbnailHolder();
			holder.icon = (ImageView) view.findViewById(R.id.filter_icon);
			holder.ripple = (ImageView) view.findViewById(R.id.filter_ripple);
			holder.name = (TextView) view.findViewById(R.id.filter_name);
			holder.container = (FrameLayout) view.findViewById(R.id.filter_thumbnail_container);
			holder.ripple.setOnClickListener(this);
			view.setTag(holder);
		}

		// A new info object is built on each bind because a recycled view may now stand for a
		// different position.
		FilterClickInfo clickInfo = new FilterClickInfo();
		clickInfo.adapterView = parentView;
		clickInfo.view = view;
		clickInfo.position = position;
		clickInfo.id = R.id.filter_ripple;
		holder.ripple.setTag(clickInfo);

		holder.name.setText(filterNames[position]);

		// the first item shows the unfiltered source bitmap,
		// so no load task is needed for it
		String thumbnailKey = cacheKeyPrefix + position;
		if (position == 0) {
			// The icon's tag is cleared so that an earlier task's onPostExecute no longer matches
			// it and cannot replace the source image.
			cancelTask(holder.icon, thumbnailKey);
			holder.icon.setTag(null);
			holder.icon.setImageBitmap(sourceBitmap);
		} else {
			Bitmap cacheThumbnail = thumbnailCache.get(thumbnailKey);
			// Whatever task is tagged on a recycled icon is cancelled unless its key ends with
			// this key; the boolean result is not used, so on a cache miss a new task is started
			// either way.
			cancelTask(holder.icon, thumbnailKey);
			if (cacheThumbnail == null) {
				if (ImageUtils.isBitmapValid(sourceBitmap)) {
					ThumbnailLoadTask task = new ThumbnailLoadTask(holder.icon, thumbnailKey,
							filterTypes[position], thumbnailCache);
					// Tagging the icon with its task is what onPostExecute later checks before it
					// sets the bitmap.
					holder.icon.setTag(task);
					task.execute(new Void[0]);
				}
			}
			// On a cache miss the icon keeps its previous bitmap until the task finishes.
			if (ImageUtils.isBitmapValid(cacheThumbnail)) {
				holder.icon.setImageBitmap(cacheThumbnail);
			}
		}
		if (selectedPosition == position) {
			showSelection(view);
		} else if (selectedOverlay != null && selectedOverlay.getParent() == holder.container) {
			holder.container.removeView(selectedOverlay);
			holder.name.setTextColor(Color.WHITE);
		}
		return view;
	}

	/**
	 * Expects a view whose tag is a ThumbnailHolder, as set by getView. The overlay is created on
	 * first use; after that it is detached from its old container and the old row's name goes back
	 * to white before the overlay is added here.
	 */
	public void showSelection(View view) {
		ThumbnailHolder holder = (ThumbnailHolder) view.getTag();

		if (selectedOverlay == null) {
			selectedOverlay = new ImageView(context);
			selectedOverlay.setImageResource(R.drawable.selected_filter);
			selectedOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			FrameLayout parent = (FrameLayout)selectedOverlay.getParent();
			if (parent != null) {
				parent.removeView(selectedOverlay);
			}
			// 前面选中的取消效果
			ThumbnailHolder oldHolder = (ThumbnailHolder) selectedOverlay.getTag();
			if (oldHolder != null) {
				oldHolder.name.setTextColor(Color.WHITE);
			}
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		holder.container.addView(selectedOverlay, params);
        holder.name.setTextColor(context.getResources().getColor(R.color.filter_selected_color));
		selectedOverlay.setTag(holder);
	}

	/**
	 * Only runs on the main thread; called from any other thread it does nothing and leaves the
	 * list as it is.
	 */
	public final void cancelAllTasks() {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			for (ThumbnailLoadTask task : runningTasks) {
				if (task != null) {
					task.cancel();
				}
			}
			runningTasks.clear();
		}
	}

	public final void setSelectedPosition(int position) {
		// Only the field changes; the list is not refreshed, so the new selection appears on the
		// next getView.
		selectedPosition = position;
	}

	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Returns false when the icon's current task already has a key ending with this key, in which
	 * case that task keeps running; otherwise the task is cancelled and dropped from runningTasks.
	 * Returns true when there is no task.
	 */
	private boolean cancelTask(ImageView imageView, String key) {
		Logger.e("FilterThumbnailAdapter", "cancelTask:" + key);
		boolean createTask = true;
		ThumbnailLoadTask task = (ThumbnailLoadTask) imageView.getTag();
		if (task != null) {
			if (task.cacheKey.endsWith(key)) {
				createTask = false;
			} else {
				task.cancel();
				runningTasks.remove(task);
			}
		}
		return createTask;
	}

	@Override
	public void onClick(View view) {
		// Only ripple views carry a FilterClickInfo tag, so clicks from other views are ignored.
		if (itemClickListener != null && view.getTag() != null && (view.getTag() instanceof FilterClickInfo)) {
			FilterClickInfo info = (FilterClickInfo) view.getTag();
			if (info != null) {
				itemClickListener.onItemClick(info.view, info.position);
			}
		}
	}

	/**
	 * Renders one filtered thumbnail off the UI path and holds the icon through a WeakReference,
	 * so a pending task does not keep a destroyed view alive.
	 */
	private final class ThumbnailLoadTask extends BackgroundTask {
		private final WeakReference<ImageView> imageRef;
		private final String cacheKey;
		private final int filterType;
		private final BitmapCache thumbnailCache;

		public ThumbnailLoadTask(ImageView imageView, String key, int filterType, BitmapCache thumbnailCache) {
			Logger.e("", "LoadFilteredThumbnailTask:" + key);
			imageRef = new WeakReference<>(imageView);
			cacheKey = key;
			this.filterType = filterType;
			this.thumbnailCache = thumbnailCache;
			// 在加载图片前将自身加入运行任务列表
			runningTasks.add(this);
		}

		@Override
		protected final Object doInBackground(Object[] voids) {
			return decodeFilteredBitmap();
		}

		@Override
		protected final void onPostExecute(Object bitmap) {
			Logger.e("", "onPostExecute:" + cacheKey);
			runningTasks.remove(this);
			if (!isCancelled() && bitmap != null) {
				// The bitmap is cached even when the icon has moved on to another row, so a later
				// getView for this key finds it.
				thumbnailCache.put(cacheKey, (Bitmap) bitmap);
				ImageView view = imageRef.get();
				if (view != null) {
					ThumbnailLoadTask task = (ThumbnailLoadTask) view.getTag();
					// A recycled icon may now belong to another position with another task, so the
					// bitmap is set only when this task is still the icon's tag.
					if (task != null && task == this) {
						view.setImageBitmap((Bitmap) bitmap);
					}
				}
			}
		}

		private Bitmap decodeFilteredBitmap() {
			Logger.e("", "doInBackground start:" + cacheKey);
			// The lock is released in finally, so a failed render does not block later tasks.
			decodeLock.lock();
			Bitmap filteredBitmap = null;
			try {
				if (ImageUtils.isBitmapValid(sourceBitmap)) {
					// The filter type is passed on as a byte, so only values from -128 to 127 pass
					// through unchanged.
					filteredBitmap = FilterRenderer.renderBitmap(context, sourceBitmap,
							filterProvider.createFilterProperty((byte) filterType,
									sourceBitmap.getWidth(), sourceBitmap.getHeight()));
				} else {
					Logger.e("", "Bitmap is recycled:" + cacheKey);
				}
			} finally {
				decodeLock.unlock();
			}
			Logger.e("", "doInBackground end:" + cacheKey);
			return filteredBitmap;
		}
	}
}
