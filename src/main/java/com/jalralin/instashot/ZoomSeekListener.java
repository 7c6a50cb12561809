/*
 * Turns user drags on the zoom seek bar of PhotoRotateFragment into a zoom factor through the
 * fragment's zoomMapper. It updates the value text and label position, then passes the factor to
 * the fragment's zoomCallback.
 */
package com.jalralin.instashot;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.instashot.edit.SimpleSeekBarListener;
import com.jalralin.instashot.edit.ZoomValueMapper;

import videoeditor.video.star.videostars.R;

final class ZoomSeekListener extends SimpleSeekBarListener {
    final PhotoRotateFragment fragment;

    ZoomSeekListener(PhotoRotateFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (fromUser) {
            float zoominValue = this.fragment.zoomMapper.toZoom(progress);
            this.fragment.zoomValueText.setText("" + ZoomValueMapper.toDisplayValue(progress));
            View  left = this.fragment.zoomValueLayout.findViewById(R.id.left_holder);
            // The weights, progress and max minus progress, put the label at that fraction of the
            // bar; with max 100, progress 30 gives a 30:70 split.
            left.setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
            View right = this.fragment.zoomValueLayout.findViewById(R.id.right_holder);
            right.setLayoutParams(new LinearLayout.LayoutParams(0, 0, this.fragment.zoomSeekBar.getMax() - progress));
            if (this.fragment.zoomCallback != null) {
                // This listener always passes false as the second argument.
                this.fragment.zoomCallback.onZoomChanged(zoominValue, false);
            }
        }

    }
}
