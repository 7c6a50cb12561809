package com.jalralin.instashot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jalralin.instashot.edit.SimpleSeekBarListener;

import videoeditor.video.star.videostars.R;

/**
 * Position panel: fit (1), fill (2), the four edges (3 to 6) and the original size (7), plus a
 * zoom bar. Modes go to the host's FitModeListener and zoom values to its PhotoRotateZoomListener;
 * cancel and apply go to its View.OnClickListener.
 */
public final class PositionFragment extends BaseChildFragment implements View.OnClickListener {
    public interface FitModeListener {
        void onPositionModeSelected(int mode);
    }

    public interface PhotoRotateZoomListener {
        void onZoomChanged(float zoom, boolean rotate);
    }

    /**
     * Order sets the mode numbers: index i is mode i + 1, so fit is 1 and original is 7.
     */
    private static final int[] MODE_BUTTONS = new int[]{R.id.btn_fitfit, R.id.btn_fitfull, R.id.btn_fit_left,
            R.id.btn_fit_top, R.id.btn_fit_right, R.id.btn_fit_bottom, R.id.btn_fitoriginal};
    /**
     * The zoom bar has 101 positions, 0 to 100, spread evenly from minScale to maxScale.
     */
    private static final int ZOOM_STEPS = 100;

    private FitModeListener modeListener;
    private PhotoRotateZoomListener zoomListener;
    private View rootView;
    private SeekBar zoomSeekBar;
    private int positionMode = 1;
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private float scale = 1.0f;
    private boolean rotated;

    @Override
    protected final String getLogTag() {
        return "PositionFragment";
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listener interfaces; any other host fails here
        // with a ClassCastException.
        modeListener = (FitModeListener) activity;
        zoomListener = (PhotoRotateZoomListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_position_layout, container, false);
        for (int id : MODE_BUTTONS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // The host activity must implement View.OnClickListener and tell cancel and apply apart by
        // id.
        rootView.findViewById(R.id.btn_cancel).setOnClickListener((View.OnClickListener) getActivity());
        rootView.findViewById(R.id.btn_apply).setOnClickListener((View.OnClickListener) getActivity());
        zoomSeekBar = (SeekBar) rootView.findViewById(R.id.position_zoom_seekbar);
        zoomSeekBar.setMax(ZOOM_STEPS);
        zoomSeekBar.setProgress(toProgress(scale));
        zoomSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && zoomListener != null) {
                    // Position to scale: with min 1.0 and max 3.0, position 50 gives 2.0.
                    scale = minScale + (maxScale - minScale) * progress / ZOOM_STEPS;
                    zoomListener.onZoomChanged(scale, false);
                }
            }
        });
        // Buttons are drawn before the host is told, so the panel matches the state it reports.
        updateViews();
        notifyHost();
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        // Ids outside MODE_BUTTONS fall through and change nothing.
        for (int i = 0; i < MODE_BUTTONS.length; i++) {
            if (MODE_BUTTONS[i] == v.getId()) {
                positionMode = i + 1;
                // A new mode starts from its own size: Fill (2) at the top of the zoom, the others
                // at the start.
                scale = positionMode == 2 ? maxScale : minScale;
                if (zoomSeekBar != null) {
                    zoomSeekBar.setProgress(toProgress(scale));
                }
                updateViews();
                if (modeListener != null) {
                    modeListener.onPositionModeSelected(positionMode);
                }
                return;
            }
        }
    }

    public final void setPositionMode(int mode) {
        this.positionMode = mode;
        updateViews();
    }

    /**
     * The zoom bar runs from min to max, starting at min.
     */
    public final void setScaleRange(float min, float max) {
        this.minScale = min;
        // A max below min is raised to min, so the bar never runs backwards.
        this.maxScale = Math.max(min, max);
        this.scale = min;
    }

    /**
     * The zoom bar runs from 1 to the fill scale, starting at the current scale.
     */
    public final void setScale(float current, float fillScale) {
        this.minScale = 1.0f;
        this.maxScale = Math.max(1.0f, fillScale);
        // The zoom bar still takes values outside 1 to fillScale; its position then goes past 0 or
        // 100.
        this.scale = current;
        if (zoomSeekBar != null) {
            zoomSeekBar.setProgress(toProgress(current));
        }
    }

    /**
     * A sideways (rotated, shown landscape) image has room only above and below it, an upright one
     * only beside it, so the panel offers only those two edge buttons.
     */
    public final void setRotated(boolean rotated) {
        this.rotated = rotated;
        updateViews();
    }

    private int toProgress(float value) {
        // An empty range would divide by zero; the bar then sits at 0.
        if (maxScale <= minScale) {
            return 0;
        }
        // Scale to position: with min 1.0 and max 3.0, scale 2.0 gives 50.
        return Math.round((value - minScale) / (maxScale - minScale) * ZOOM_STEPS);
    }

    private void updateViews() {
        if (rootView == null) {
            return;
        }
        for (int i = 0; i < MODE_BUTTONS.length; i++) {
            View button = rootView.findViewById(MODE_BUTTONS[i]);
            button.setSelected(positionMode == i + 1);
            // Indexes 2 to 5 are left, top, right, bottom; the odd ones, top and bottom, show only
            // when rotated.
            if (i >= 2 && i <= 5) {
                button.setVisibility((i % 2 == 1) == rotated ? View.VISIBLE : View.GONE);
            }
        }
        // The original size (7) can't be zoomed.
        zoomSeekBar.setEnabled(positionMode != 7);
    }
}
