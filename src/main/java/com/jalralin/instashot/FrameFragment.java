/*
 * Builds the frame panel: one icon per entry of MaskResources.frameIconResIds, tagged with its
 * index, and a 0–100 bar mapped onto a 0.5–1.0 size ratio. Taps and user drags update frameIndex
 * and sizeRatio and report them to the host's OnFrameChangedListener, and updateSelection repaints
 * the highlight.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.edit.SimpleSeekBarListener;

import videoeditor.video.star.videostars.R;

/**
 * Frame panel: a row of mask shapes (0 is none) and the frame's size. Both go to the host's
 * OnFrameChangedListener; cancel and apply go to its View.OnClickListener.
 */
public final class FrameFragment extends BaseChildFragment implements View.OnClickListener {
    public interface OnFrameChangedListener {
        void onFrameSizeChanged(int frameIndex, float sizeRatio);
    }

    private static final int SIZE_STEPS = 100;
    /**
     * Ratio at progress 0; progress 100 gives 1.0, so each step adds 0.005.
     */
    private static final float MIN_SIZE_RATIO = 0.5f;

    private OnFrameChangedListener listener;
    private View rootView;
    private int frameIndex = 0;
    private float sizeRatio = 0.9f;

    @Override
    protected final String getLogTag() {
        return "FrameFragment";
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement OnFrameChangedListener.
        listener = (OnFrameChangedListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frame_layout, container, false);
        LinearLayout frameList = (LinearLayout) rootView.findViewById(R.id.frame_list_layout);
        int size = AppUtils.dpToPx(getActivity(), 48.0f);
        int margin = AppUtils.dpToPx(getActivity(), 6.0f);
        // Icon i gets tag i, which onClick reads back as the frame index and updateSelection
        // matches to child i.
        for (int i = 0; i < MaskResources.frameIconResIds.length; i++) {
            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(MaskResources.frameIconResIds[i]);
            icon.setTag(i);
            icon.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            frameList.addView(icon, lp);
        }
        SeekBar sizeBar = (SeekBar) rootView.findViewById(R.id.frame_zoom_seekbar);
        sizeBar.setMax(SIZE_STEPS);
        // Inverse of the drag formula: 0.9 gives (0.9 - 0.5) / 0.5 * 100 = 80.
        sizeBar.setProgress(Math.round((sizeRatio - MIN_SIZE_RATIO) / (1.0f - MIN_SIZE_RATIO) * SIZE_STEPS));
        sizeBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 80 gives 0.5 + 0.5 * 80 / 100 = 0.9; progress 0 gives 0.5.
                    sizeRatio = MIN_SIZE_RATIO + (1.0f - MIN_SIZE_RATIO) * progress / SIZE_STEPS;
                    // The size only matters for a shape; "none" keeps the full size.
                    if (frameIndex > 0 && listener != null) {
                        listener.onFrameSizeChanged(frameIndex, sizeRatio);
                    }
                }
            }
        });
        // The host must also be a View.OnClickListener, or this cast fails.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener((View.OnClickListener) getActivity());
        rootView.findViewById(R.id.btn_apply).setOnClickListener((View.OnClickListener) getActivity());
        updateSelection();
        notifyHost();
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the seek bar, a tap reports even index 0, with the current ratio.
        frameIndex = (Integer) v.getTag();
        updateSelection();
        if (listener != null) {
            listener.onFrameSizeChanged(frameIndex, sizeRatio);
        }
    }

    /**
     * Only stores the index; the highlight shows it when the view is next created.
     */
    public final void setFrameIndex(int index) {
        this.frameIndex = index;
    }

    public final void setSizeRatio(float ratio) {
        this.sizeRatio = ratio;
    }

    /**
     * Needs rootView, so it may only run once onCreateView has inflated it.
     */
    private void updateSelection() {
        LinearLayout frameList = (LinearLayout) rootView.findViewById(R.id.frame_list_layout);
        int selectedColor = getResources().getColor(R.color.filter_selected_color);
        for (int i = 0; i < frameList.getChildCount(); i++) {
            View icon = frameList.getChildAt(i);
            // A colour of 0 clears every other child, and an index outside the list leaves no icon
            // highlighted.
            icon.setBackgroundColor(i == frameIndex ? selectedColor : 0);
        }
    }
}
