/*
 * Composite view that shows a RangeSeekBar for choosing a start and an end within a video, plus
 * labels for the begin time, the end time and the selected length. setCutRange seeds the bar and
 * the stored bounds. After that the bar calls onRangeChanged, which stores the new bounds,
 * forwards changes to the CutListener and refreshes the labels. Touch events from the bar show the
 * matching time label while a thumb is pressed and hide both labels on release, with onDragStart
 * and onDragEnd sent around the drag.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

public class VideoCutBar extends LinearLayout implements RangeSeekBar.RangeChangeListener, RangeSeekBar.TouchListener {
    private CutListener cutListener;
    private TextView beginTimeView;
    private TextView endTimeView;
    private TextView totalDurationView;
    private View timeInfoLayout;
    private RangeSeekBar rangeSeekBar;
    /**
     * Full clip length in milliseconds; formatTime also uses it to choose between mm:ss and
     * hh:mm:ss.
     */
    private int totalDuration = 0;
    /**
     * Selection bounds in milliseconds, as last set by setCutRange or reported by the bar.
     */
    private int beginValue = 0;
    private int endValue = 0;

    public VideoCutBar(Context context) {
        super(context);
    }

    public VideoCutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        layoutInflater.inflate(R.layout.video_cut_bar, this);
        // In the layout editor only the inflated layout is shown; child lookups and listener
        // wiring are skipped, which leaves those fields null.
        if (isInEditMode()) {
            return;
        }
        timeInfoLayout = findViewById(R.id.time_info_layout);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.video_range_bar);
        beginTimeView = (TextView) findViewById(R.id.begin_time);
        totalDurationView = (TextView) findViewById(R.id.total_duration);
        endTimeView = (TextView) findViewById(R.id.end_time);
        rangeSeekBar.setBackgroundColor(context.getResources().getColor(R.color.video_cut_bar_bg_line_color));
        // The bar reports touches and range changes back to this view, which relays them to
        // cutListener.
        rangeSeekBar.setRangeTouchListener((RangeSeekBar.TouchListener) this);
        rangeSeekBar.setRangeChangeListener((RangeSeekBar.RangeChangeListener) this);
        rangeSeekBar.progressColor = (context.getResources().getColor(R.color.progressbar_color));
    }

    /**
     * All values are in milliseconds. totalDuration is assigned before the label is built because
     * formatTime reads it. A range from 3000 to 13000 in a clip under an hour shows 00:10.
     */
    public final void setCutRange(int duration, int start, int end) {
        rangeSeekBar.setProgress(0L);
        rangeSeekBar.setMaxMillis(duration);
        rangeSeekBar.setSelectedMinMillis(start);
        rangeSeekBar.setSelectedMaxMillis(end);
        totalDuration = duration;
        beginValue = start;
        endValue = end;
        totalDurationView.setText(getResources().getString(R.string.video_cut_bar_duration).toUpperCase() + formatTime(endValue - beginValue, true));
    }

    public final void setCutListener(CutListener cutListener) {
        this.cutListener = cutListener;
    }

    /**
     * The null checks cover views that were never looked up, as in edit mode or with the
     * single-argument constructor.
     */
    public final void setDurationTextColor(int color) {
        if (totalDurationView != null) {
            totalDurationView.setTextColor(color);
        }
    }

    public final void setDurationTypeface(Typeface tf) {
        if (totalDurationView != null) {
            totalDurationView.setTypeface(tf);
        }
    }

    /**
     * Changes the params object in place without calling requestLayout, so the 4dp bottom margin
     * takes effect at the next layout pass.
     */
    public final void updateTimeInfoMargin() {
        if (timeInfoLayout != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeInfoLayout.getLayoutParams();
            lp.bottomMargin = AppUtils.dpToPx(getContext(), 4.0F);
        }
    }

    public final void setRangeEnabled(Boolean enabled) {
        if (rangeSeekBar != null) {
            rangeSeekBar.setMoveEnabled(enabled);
        }
    }

    /**
     * Truncates to whole seconds and removes the hours before it takes the minutes. With toSecond
     * set, a span under one second shows as one second instead of zero. The pattern depends on
     * totalDuration, not on time: 90500 ms gives 00:01:30 in a clip of an hour or more and 01:30
     * in a shorter one.
     */
    private String formatTime(long time, boolean toSecond) {
        int seconds = (int) (time / 1000);
        int hours = seconds / 60 / 60;
        if (hours > 0) {
            seconds -= (hours * 60 * 60);
        }
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;

        if (toSecond) {
            if (hours == 0 && minutes == 0 && seconds == 0) {
                seconds = 1;
            }
        }
        if (totalDuration < 60 * 60 * 1000) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    @Override
    public final void onRangeChanged(int changedType, long minValue, long maxValue) {
        beginValue = (int) minValue;
        endValue = (int) maxValue;
        Log.e("VideoTime", "minValue:" + minValue);
        Log.e("VideoTime", "maxValue:" + maxValue);
        if (cutListener != null && changedType != -1) {
            cutListener.onCutRangeChanged(changedType, beginValue, endValue);
        }
        beginTimeView.setText(formatTime(beginValue, false));
        endTimeView.setText(formatTime(endValue, false));
        totalDurationView.setText(getResources().getString(R.string.video_cut_bar_duration).toUpperCase() + formatTime(endValue - beginValue, true));
    }

    @Override
    public final void onRangeTouch(MotionEvent event, int type) {
        if (null != cutListener) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (type) {
                    case 0:
                    case 1:
                        beginTimeView.setVisibility(VISIBLE);
                        break;
                    case -1:
                        break;
                    default:
                        endTimeView.setVisibility(VISIBLE);
                }
                cutListener.onDragStart();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                beginTimeView.setVisibility(INVISIBLE);
                endTimeView.setVisibility(INVISIBLE);
                cutListener.onDragEnd();
            }
        }
    }

    /**
     * Receives range changes in milliseconds, plus notifications when a drag starts and ends.
     */
    public interface CutListener {
        void onCutRangeChanged(int index, int beginValue, int endValue);

        void onDragStart();

        void onDragEnd();
    }
}
