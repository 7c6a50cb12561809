/*
 * Adds a time window and selection-bound sizes to BaseItem. The constructor takes the application
 * context and converts 5, 1 and 2 dp into padding, stroke width and corner radius in pixels, so
 * subclass constructors start with both the context and these sizes ready. The default window, 0
 * to Integer.MAX_VALUE, covers every non-negative time. The window and bound sizes are saved and
 * restored along with the base fields.
 */
package com.jalralin.instashot.common;

import android.graphics.DrawFilter;
import android.graphics.PaintFlagsDrawFilter;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.InstashotApplication;

public abstract class TimedItem extends BaseItem {
    protected int boundPadding;
    protected int boundRoundCornerWidth;
    protected int boundWidth;
    protected int endTime;
    protected DrawFilter drawFilter = new PaintFlagsDrawFilter(0, 7);
    protected int startTime = 0;

    public TimedItem() {
        this.startTime = 0;
        this.endTime = Integer.MAX_VALUE;
        this.context = InstashotApplication.getAppContext();
        this.boundPadding = AppUtils.dpToPx(this.context, 5.0f);
        this.boundWidth = AppUtils.dpToPx(this.context, 1.0f);
        this.boundRoundCornerWidth = AppUtils.dpToPx(this.context, 2.0f);
    }

    public final void setStartTime(int time) {
        this.startTime = time;
    }

    public final void setEndTime(int time) {
        this.endTime = time;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    public final int getEndTime() {
        return this.endTime;
    }

    @Override
    public final boolean isActiveAt(int time) {
        // Both ends are inclusive: with a window of 1000 to 2000, time 2000 is active and 2001 is
        // not.
        if (time < this.startTime || time > this.endTime) {
            return false;
        }
        return true;
    }

    @Override
    public void saveState() {
        super.saveState();
        this.bundle.putInt("StartTime", this.startTime);
        this.bundle.putInt("EndTime", this.endTime);
        this.bundle.putInt("BoundWidth", this.boundWidth);
        this.bundle.putInt("BoundPadding", this.boundPadding);
        this.bundle.putInt("BoundRoundCornerWidth", this.boundRoundCornerWidth);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        this.startTime = this.bundle.getInt("StartTime", 0);
        this.endTime = this.bundle.getInt("EndTime", Integer.MAX_VALUE);
        // Missing bound keys read back as 0, unlike the time keys, which have explicit defaults.
        this.boundWidth = this.bundle.getInt("BoundWidth");
        this.boundPadding = this.bundle.getInt("BoundPadding");
        this.boundRoundCornerWidth = this.bundle.getInt("BoundRoundCornerWidth");
    }
}
