/*
 * Builds the photo editor's filter strip by asking the adapter for one view per filter and adding
 * them all to a plain LinearLayout, so no view is recycled. The host is reached in two ways: as
 * EditorListener, cast in onAttach, for filter taps, and as the click listener of cancel and
 * apply. The item's current filter type is used directly as the selected position, which works
 * because FILTER_TYPES holds 0 to 19 in order. Pending thumbnail tasks are cancelled when the view
 * is torn down.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalralin.instashot.adapter.FilterThumbnailAdapter;
import com.jalralin.instashot.hlistview.widget.AdapterView;

import videoeditor.video.star.videostars.R;

/**
 * The photo editor's filter strip (tag "ImageFilterEditFragment"): one thumbnail per filter type,
 * the item's current type marked; a tap reports the type to the host, whose cancel and apply
 * buttons close the mode.
 */
public final class EditorFragment extends BaseChildFragment implements AdapterView.OnItemClickListener {

    public interface EditorListener {
        void onFilterSelected(int index);
    }

    /**
     * Parallel arrays: position i shows FILTER_NAMES[i] and selects FILTER_TYPES[i].
     */
    static final int[] FILTER_TYPES = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    static final String[] FILTER_NAMES = new String[]{"Original", "Sepia", "Gray", "Contrast", "Vivid", "Bright", "Exposure", "Hue", "Gamma", "Invert", "Mono", "Warm", "Cool", "Vignette", "Poster", "Haze", "Sharpen", "Toon", "Sketch", "Emboss"};

    private EditorListener listener;
    private FilterThumbnailAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host implements EditorListener.
        listener = (EditorListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_filter_layout, container, false);
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        LinearLayout filterList = (LinearLayout) view.findViewById(R.id.filter_list_layout);
        // Thumbnails are drawn from the activity's thumbnailBitmap and share its bitmapCache.
        adapter = new FilterThumbnailAdapter(activity, activity.thumbnailBitmap, FILTER_TYPES, FILTER_NAMES,
                activity.bitmapCache, "ImageFilterThumbnail");
        adapter.setItemClickListener(this);
        adapter.setSelectedPosition(activity.imageItem.getGpuFilter().getType());
        for (int i = 0; i < adapter.getCount(); i++) {
            filterList.addView(adapter.getView(i, null, filterList));
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(activity);
        view.findViewById(R.id.btn_apply).setOnClickListener(activity);
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Marks the new position in the adapter and on the tapped view before the host is told.
        adapter.setSelectedPosition(position);
        adapter.showSelection(view);
        if (listener != null) {
            // Maps the tapped position to its filter type; with the present table these are the
            // same number.
            listener.onFilterSelected(FILTER_TYPES[position]);
        }
    }

    @Override
    public void onDestroyView() {
        // Null if no view was ever created; otherwise stops thumbnail work for views that are
        // being dropped.
        if (adapter != null) {
            adapter.cancelAllTasks();
        }
        super.onDestroyView();
    }

    @Override
    protected final String getLogTag() {
        return "ImageFilterEditFragment";
    }
}
