/*
 * Runs on global layout of the middle layout. It records the container height once the root height
 * is known. When the size changes, it makes the image content a centred square, then tells the
 * activity the size changed and refreshes the layout and views.
 */
package com.jalralin.instashot;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class EditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AbstractEditActivity activity;

    EditLayoutListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // 宽和高均不为零
        int height = activity.middleLayout.getMeasuredHeight();
        int width = activity.middleLayout.getMeasuredWidth();
        // A zero width or height means the layout is not measured yet, so the pass is skipped.
        if (width > 0 && height > 0) {
            // 保存容器的公共高度
            if (activity.orgContainerHeight == 0) {
                // The container height is kept only after BaseRootLayoutListener has saved the
                // root height; heights measured before that are ignored.
                if (activity.orgRootViewHeight != 0) {
                    activity.orgContainerHeight = height;
                }
            }
            int minWidthHeight = Math.min(width, height);
            // Runs only at the first recorded container height or in fixed-width mode, and only
            // when the size differs from the last handled one. Repeated passes at the same size
            // therefore do nothing.
            if ((activity.orgContainerHeight == height || activity.isFixedWidth) && (activity.lastWidth != width || activity.lastHeight != height)) {
                // 两次宽高不一样，需要重新设置位置
                if (activity instanceof ImageEditActivity) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.contentLayout.getLayoutParams();
                    if (activity.isFixedWidth) {
                        // Fixed-width mode keeps the current width and sets the height equal to
                        // it.
                        lp.height = lp.width;
                        lp.gravity = Gravity.CENTER;
                    } else {
                        // Otherwise the side of the square is the smaller dimension; for example,
                        // 1080 by 1500 gives 1080 by 1080.
                        lp.width = minWidthHeight;
                        lp.height = minWidthHeight;
                        lp.gravity = Gravity.CENTER;
                    }
                    activity.contentLayout.setLayoutParams(lp);
                }

                activity.onContainerSizeChanged();

                // These are saved after onContainerSizeChanged, so that callback still sees the
                // previous lastWidth and lastHeight.
                activity.lastWidth = width;
                activity.lastHeight = height;

                activity.refreshLayout();

                activity.refreshViews();
            }
        }
    }
}
