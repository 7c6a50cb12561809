/*
 * Builds the warning bar shown with a video cut track. It inflates its layout and tints three
 * platform icons. Each time its size changes, it places three marker lines across the bar at fixed
 * times on a 16000 ms scale.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

public class TimeLineView extends FrameLayout {
    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.video_cut_warn_bar, this);
        this.context = context;


        snapchatLine = (View) findViewById(R.id.timeline_snapchat);
        vineLine = (View) findViewById(R.id.timeline_vine);
        instagramLine = (View) findViewById(R.id.timeline_instagram);

        snapchatImage = (ImageView) findViewById(R.id.timeline_snapchat_img);
        vineImage = (ImageView) findViewById(R.id.timeline_vine_img);
        instagramImage = (ImageView) findViewById(R.id.timeline_instagram_img);

        snapchatDot = findViewById(R.id.snapchat_dot_view);
        vineDot = findViewById(R.id.vine_dot_view);
        instagramDot = findViewById(R.id.instagram_dot_view);

        videoCutWarnBar = findViewById(R.id.video_cut_warnbar);

        // Brings the marker lines to the front so they draw over their siblings in the inflated
        // layout.
        snapchatLine.bringToFront();

        vineLine.bringToFront();

        instagramLine.bringToFront();

        leftWarnBar = findViewById(R.id.left_warnbar);
        rightWarnBar = findViewById(R.id.right_warnbar);

        videoCutTimeText = (TextView) findViewById(R.id.video_cut_time);

        // The same normal tint colour is applied to all three platform icons.
        int c = this.context.getResources().getColor(R.color.video_cut_warn_img_normal_color);

        snapchatImage.setColorFilter(c);
        vineImage.setColorFilter(c);
        instagramImage.setColorFilter(c);
    }

    private View snapchatLine;
    private View vineLine;
    private View instagramLine;
    private ImageView snapchatImage;
    private ImageView vineImage;
    private ImageView instagramImage;
    private View snapchatDot;
    private View vineDot;
    private View instagramDot;
    private View videoCutWarnBar;
    private View leftWarnBar;
    private View rightWarnBar;
    private TextView videoCutTimeText;

    private Context context;


    /**
     * Marker times in milliseconds, measured against the 16000 ms that the full bar width stands
     * for in onSizeChanged.
     */
    private static int snapchatDurationMs = 6000;
    private static int vineDurationMs = 10000;
    private static int instagramDurationMs = 15000;

    /**
     * Uses the bar's measured width before calling the superclass. At 800 px, snapchatLine sits at
     * 10000 × 800 / 16000 = 500 px, vineLine at the 6000 ms mark (300 px) and instagramLine at
     * 15000 ms (750 px), each minus half of 16 dp in px. Multiplying by the long width keeps the
     * product in long arithmetic.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int padding = AppUtils.dpToPx(context, 16) / 2;
        long min = videoCutWarnBar.getMeasuredWidth();
        int snapchatMargin = (int) (vineDurationMs * min / 16000 - padding);
        int viewMargin = (int) (snapchatDurationMs * min / 16000 - padding);
        int instagramMargin = (int) (instagramDurationMs * min / 16000 - padding);
        AppUtils.setLeftMargin(vineLine, vineLine.getLayoutParams(), viewMargin);
        AppUtils.setLeftMargin(snapchatLine, snapchatLine.getLayoutParams(), snapchatMargin);
        AppUtils.setLeftMargin(instagramLine, instagramLine.getLayoutParams(), instagramMargin);


        super.onSizeChanged(w, h, oldw, oldh);
    }
}
