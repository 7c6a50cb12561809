/*
 * Acts as a global layout callback for an AbstractEditActivity. The first pass records the content
 * view height. Later passes compare that height with the root layout height and report an open
 * keyboard once; when the height has not dropped enough, they schedule a recheck through the
 * activity handler.
 */
package com.jalralin.instashot;

import android.view.View;
import android.view.ViewTreeObserver;

import com.jalralin.dialog.Logger;

/**
 * Detects the soft keyboard by comparing the first recorded root height with the current root layout
 * height.
 */
final class BaseRootLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AbstractEditActivity activity;

    BaseRootLayoutListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    // 1, 一开始保存根布局的原始高度
    // 2，软键盘打开时，根布局的view都变小了，所以判断 orgHeight - currentHeight 可以得到差值
    @Override
    public final void onGlobalLayout() {
        // Zero means no height has been recorded yet. If the content view still measures zero, a
        // later layout pass tries again.
        if (activity.orgRootViewHeight == 0) {
            View localView = (activity.getWindow().findViewById(android.R.id.content));
            activity.orgRootViewHeight = localView.getHeight();
            Logger.e("BaseActivity", "mOrgRootViewHeight=" + activity.orgRootViewHeight);
        } else {
            int rootHeight = activity.rootLayout.getHeight();
            // A drop of more than 100 px counts as the keyboard being open; for example, 1800
            // recorded and 1500 now gives 300.
            if (activity.orgRootViewHeight - rootHeight > 100) {
                if (!activity.isKeyboardShown) {
                    // 打开软键盘的状态只处理一次
                    activity.isKeyboardShown = true;
                    activity.onKeyboardShown();
                }
            } else {
                // A DelayedLayoutCheck is posted 100 ms later on the activity handler, once for
                // each layout pass that lands here.
                activity.handler.postDelayed(new DelayedLayoutCheck(this), 100);
            }
        }
    }
}
