package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.RangeSeekBar;
import com.jalralin.instashot.common.TimedItem;

import java.util.List;

/**
 * Rows of timed items for the time axis: each row shows its item and a range bar over the video's
 * cut, startTime..endTime, whose ends set when the item shows. Subclasses give the row layout,
 * fill it and name its range bar.
 */
public abstract class RangeAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<BaseItem> items;
    private final RangeListener rangeListener;
    /**
     * setStartTime and setEndTime only store the bounds; rows pick them up on their next getView,
     * so the caller must refresh the list.
     */
    private long startTime;
    private long endTime;
    private int selectedPosition = -1;

    /**
     * Told when a row's range bar moves: axisType is 2 for text and 1 for emoji, rangeOP the thumb
     * moved (0 start, 1 both, 2 end), leftValue and rightValue the range in ms.
     */
    public interface RangeListener {
        void onRangeChanged(int axisType, int rangeOP, int itemIndex, long leftValue, long rightValue);
    }

    public RangeAdapter(Context context, List<BaseItem> items, RangeListener rangeListener, long startTime, long endTime) {
        this.context = context;
        this.items = items;
        this.rangeListener = rangeListener;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public abstract ViewGroup createItemLayout(ViewGroup parent);

    public abstract View bindItemView(ViewGroup parent, int position);

    public abstract View getRangeSeekBar(ViewGroup parent);

    public final List<BaseItem> getClips() {
        return items;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The highlighted row; -1 for none.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled ViewGroup is reused as it is, so createItemLayout must always build the
        // same row layout for this adapter.
        ViewGroup layout = convertView instanceof ViewGroup ? (ViewGroup) convertView : createItemLayout(parent);
        bindItemView(layout, position);
        RangeSeekBar seekBar = (RangeSeekBar) getRangeSeekBar(layout);
        seekBar.setMinMillis(startTime);
        seekBar.setMaxMillis(endTime);
        // reset runs after the new bounds are set and before the item's range, so a recycled bar
        // keeps no earlier selection.
        seekBar.reset();
        // Every item must be a TimedItem, or this cast throws.
        TimedItem item = (TimedItem) items.get(position);
        seekBar.setSelectedMinMillis(item.getStartTime());
        seekBar.setSelectedMaxMillis(item.getEndTime());
        // A new listener per bind ties the bar to this position and replaces the one a recycled
        // bar carried.
        seekBar.setRangeTouchListener(new RowRangeListener(position));
        // The selected row gets white at alpha 0x40, about 25% opacity; all other rows are
        // transparent.
        layout.setBackgroundColor(position == selectedPosition ? Color.argb(0x40, 0xFF, 0xFF, 0xFF) : Color.TRANSPARENT);
        return layout;
    }

    /**
     * Passes a row's range bar changes on with the row's index and this adapter's axis type.
     */
    private final class RowRangeListener implements RangeSeekBar.TouchListener {
        private final int position;

        RowRangeListener(int position) {
            this.position = position;
        }

        @Override
        public final void onRangeChanged(int thumb, long minValue, long maxValue) {
            // Dragging a range makes its row the selected one, but the list is not redrawn here.
            selectedPosition = position;
            if (rangeListener != null) {
                // The axis type follows the subclass: TextRangeAdapter reports 2, any other
                // subclass 1.
                rangeListener.onRangeChanged(RangeAdapter.this instanceof TextRangeAdapter ? 2 : 1, thumb,
                        position, minValue, maxValue);
            }
        }
    }
}
