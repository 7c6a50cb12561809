/*
 * Turns user drags on the angle seek bar of PhotoRotateFragment into a rotation. The progress goes
 * through the fragment's angleMapper to get an angle and a display number. The value label is
 * moved by reweighting two spacers, and rotateListener gets the change measured from the image's
 * stored angle.
 */
package com.jalralin.instashot;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalralin.instashot.edit.SimpleSeekBarListener;

import videoeditor.video.star.videostars.R;

final class AngleSeekListener extends SimpleSeekBarListener {
    final PhotoRotateFragment fragment;

    AngleSeekListener(PhotoRotateFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (fromUser) {
            float angelValue = this.fragment.angleMapper.toAngle(progress);
            int rotateValueText = this.fragment.angleMapper.toDisplayValue(progress);
            this.fragment.angleValueText.setText(String.valueOf(rotateValueText));
            View  left = this.fragment.angleValueLayout.findViewById(R.id.angle_left_holder);
            // The spacer weights, progress and max minus progress, place the label at that
            // fraction of the width; with max 360, progress 90 gives a 90:270 split.
            left.setLayoutParams(new LinearLayout.LayoutParams(0, 0, progress));
            View right = this.fragment.angleValueLayout.findViewById(R.id.angle_right_holder);
            right.setLayoutParams(new LinearLayout.LayoutParams(0, 0, this.fragment.angleSeekBar.getMax() - progress));
            if (this.fragment.rotateListener != null) {
                float oldangle;
                // A negative angle is wrapped into the positive range (e.g. -30 becomes 330)
                // before the angle held by the activity's imageItem is subtracted, so only the
                // delta is sent.
                float curangle = angelValue < 0.0F ? 360.0F + angelValue : angelValue;
                oldangle = ((ImageEditActivity) this.fragment.activity).imageItem.getAngle();
                this.fragment.rotateListener.onAngleChanged(curangle - oldangle);

            }
        }

    }
}
