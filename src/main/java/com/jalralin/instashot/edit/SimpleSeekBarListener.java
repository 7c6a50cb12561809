package com.jalralin.instashot.edit;

import android.widget.SeekBar;

/**
 * Seek bar listener with empty bodies, so subclasses override only the calls they need.
 */
public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Not abstract, so a subclass may override just one method; the others do nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
