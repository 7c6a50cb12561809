/*
 * On global layout, sizes the video editor around the largest square that fits the content layout.
 * It places the watermark button and gives the content layout and video view that square plus room
 * for the progress bar. It then refreshes the layout and sets the item view to the plain square.
 */
package com.jalralin.instashot;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import videoeditor.video.star.videostars.R;

final class VideoEditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VideoEditActivity activity;

    VideoEditLayoutListener(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // 获得容器的大小
        final int height = activity.contentLayout.getMeasuredHeight();
        final int width = activity.contentLayout.getMeasuredWidth();
        final int availableSize = Math.min(width, height);
        // The side is cached in lastAvailableSize, so passes at an unchanged size return early.
        // This also keeps the setLayoutParams calls below, which trigger another layout pass, from
        // repeating the work.
        if (availableSize == activity.lastAvailableSize) {
            return;
        }
        activity.lastAvailableSize = availableSize;

        // The watermark box depends on the square side; its width and height are taken as right
        // minus left and bottom minus top.
        final Rect watermarkRect = VideoEditActivity.getWatermarkButtonRect(activity, availableSize);
        final FrameLayout.LayoutParams wattermarkParams =
                (FrameLayout.LayoutParams) activity.watermarkLayout.getLayoutParams();
        wattermarkParams.leftMargin = watermarkRect.left;
        wattermarkParams.topMargin = watermarkRect.top;
        wattermarkParams.width = watermarkRect.right - watermarkRect.left;
        wattermarkParams.height = watermarkRect.bottom - watermarkRect.top;
        activity.watermarkLayout.setLayoutParams(wattermarkParams);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.contentLayout.getLayoutParams();
        lp.width = availableSize;
        // The height adds the progress bar dimension; for example, a 1080 side with a 48 px bar
        // gives 1080 by 1128.
        lp.height = availableSize + activity.getResources().getDimensionPixelSize(R.dimen.video_progress_bar_height);
        lp.gravity = Gravity.CENTER;
        activity.contentLayout.setLayoutParams(lp);

        FrameLayout.LayoutParams lp_2 = (FrameLayout.LayoutParams) activity.videoView.getLayoutParams();
        lp_2.width = availableSize;
        lp_2.height = availableSize
                + activity.getResources().getDimensionPixelSize(R.dimen.video_progress_bar_height);
        activity.videoView.setLayoutParams(lp_2);

        // refreshLayout runs only after the content layout and video view have their new sizes.
        activity.refreshLayout();

        // The item view may not exist yet. When it does, it gets the square without the progress
        // bar height.
        if (activity.itemView != null) {
            FrameLayout.LayoutParams lp_new = (FrameLayout.LayoutParams) activity.itemView.getLayoutParams();
            lp_new.width = availableSize;
            lp_new.height = availableSize;
            activity.itemView.setLayoutParams(lp_new);
        }
    }
}
