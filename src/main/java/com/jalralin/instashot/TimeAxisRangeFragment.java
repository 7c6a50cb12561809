/*
 * Shows a list of time ranges from a RangeAdapter with play, replay, add, cancel and apply
 * buttons, and passes user actions to the host activity, which must implement TimeAxisListener.
 * The adapter is set from outside, and whether it is a text adapter decides the adapterType sent
 * with each callback. A selection asked for before the view exists is kept in selectedIndex and
 * applied again in onCreateView.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.adapter.RangeAdapter;
import com.jalralin.instashot.adapter.TextRangeAdapter;
import com.jalralin.instashot.common.BaseItem;

import videoeditor.video.star.videostars.R;

public final class TimeAxisRangeFragment extends BaseChildFragment implements View.OnClickListener {
    /**
     * The host activity cast in onAttach; each call through it here is guarded by a null check.
     */
    TimeAxisListener listener;
    Activity activity;

    private ListView listView;
    RangeAdapter adapter;
    private ImageButton replayButton;
    private ImageButton ctrlButton;

    /**
     * Applied to the add button only in onCreateView, so setColorFilter takes effect only if
     * called before the view is built.
     */
    private int colorFilter = Color.WHITE;

    /**
     * RangeAdapter type.
     */
    int adapterType = -1;

    /**
     * Each item callback passes adapterType, so one activity can tell text range lists from other
     * range lists.
     */
    public interface TimeAxisListener {
        void onItemSelected(int adapterType, int pos);

        void onItemDoubleTapped(int adapterType, int pos);

        void onAddItem(int adapterType);

        void onReplay();

        void onPlayToggle();
    }

    // Created before attach, so the activity is still null here.
    GestureDetector gestureDetector = new GestureDetector(activity, new TimeAxisGestureListener());
    /**
     * -1 means no selection; otherwise this is the position to select again whenever the view is
     * rebuilt.
     */
    private int selectedIndex = -1;
    /**
     * Stays true until the first onCreateView ends. While true, selectItem scrolls and records the
     * index but does not mark it in the adapter.
     */
    private boolean firstLoad = true;


    public final void setColorFilter(int i) {
        colorFilter = i;
    }

    @Override
    protected final String getLogTag() {
        return null;
    }

    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException if the host does not implement TimeAxisListener. The host must
        // also be a View.OnClickListener for the cancel and apply buttons below.
        listener = (TimeAxisListener) activity;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_rangeseekbar_layout,
                container, false);

        listView = (ListView) view.findViewById(R.id.lv_range_seek_bar_video);
        if (adapter != null) {
            // The adapter's selection is cleared on every rebuild, before any stored index is
            // applied again below.
            adapter.setSelectedPosition(-1);
            listView.setAdapter(adapter);
        }
        updateListHeight();
        listView.setOnItemClickListener(new RangeItemClickListener(this));
        listView.setOnTouchListener(new RangeTouchListener(this));

        replayButton = (ImageButton) view.findViewById(R.id.btn_video_replay);
        ctrlButton = (ImageButton) view.findViewById(R.id.btn_video_ctrl);
        ctrlButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);

        ImageButton btnAddText = (ImageButton) view.findViewById(R.id.btn_add_item);
        btnAddText.setColorFilter(colorFilter);
        btnAddText.setOnClickListener(new AddTextClickListener(this));

        view.findViewById(R.id.btn_cancel).setOnClickListener((View.OnClickListener) activity);
        view.findViewById(R.id.btn_apply).setOnClickListener((View.OnClickListener) activity);

        // firstLoad is still true on the first build, so this only scrolls to the item then; on
        // later builds it also marks the item selected.
        if (selectedIndex >= 0) {
            selectItem(selectedIndex);
        }

        firstLoad = false;
        return view;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.btn_video_ctrl) {
            ReportLogger.appendLog("Click:VideoCtrl");
            EventLogger.logEvent(activity, "TimeAxisFragment", "Click",
                    "VideoCtrl");

            if (listener != null) {
                listener.onPlayToggle();
            }
        } else if (view.getId() == R.id.btn_video_replay) {
            if (listener != null) {
                listener.onReplay();
            }
            EventLogger.logEvent(activity, "TimeAxisFragment", "Click",
                    "VideoReplay");
        }
    }

    public final void setAdapter(RangeAdapter adapter) {
        this.adapter = adapter;
        // Example: a TextRangeAdapter gives 2 and any other RangeAdapter gives 1; the field stays
        // -1 until this is called.
        adapterType = adapter instanceof TextRangeAdapter ? 2 : 1;
    }

    public final BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only 5, 4 and 6 change the icon: 5 shows pause, and 4 and 6 show play. Other values, or a
     * call before the view exists, leave it unchanged.
     */
    public final void setPlayState(int playState) {
        if (ctrlButton != null) {
            if (playState == 5) {
                ctrlButton.setImageResource(R.drawable.icon_pause);
            } else if (playState == 4) {
                ctrlButton.setImageResource(R.drawable.icon_text_play);
            } else if (playState == 6) {
                ctrlButton.setImageResource(R.drawable.icon_text_play);
            }
        }
    }

    public final void updateListHeight() {
        if (adapter != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            int count = adapter.getCount();
            // With fewer than 3 items the list shrinks to 64 dp per item, so 2 items give 128 dp
            // and 0 items give 0. With 3 or more, the layout's height is kept.
            if (count < 3) {
                params.height = count * AppUtils.dpToPx(activity, 64.0F);
                listView.setLayoutParams(params);
            }
        }
    }

    private void selectItem(int position) {
        selectedIndex = position;
        if (listView != null) {
            listView.setSelection(position);
            if (!firstLoad) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    public final void selectClip(BaseItem item) {
        if (item == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Clips are matched by identity, not equals, and counted from 0; an item that is not in
        // the list changes nothing.
        int pos = 0;
        for (BaseItem i : adapter.getClips()) {
            if (i == item) {
                selectItem(pos);
                return;
            }
            pos++;
        }
    }

    final class TimeAxisGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent ev) {
            // A tap off any row gives ListView.INVALID_POSITION (-1), and that value is passed to
            // the listener unchanged.
            int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
            if (listener != null) {
                listener.onItemDoubleTapped(adapterType, position);
            }
            return true;
        }
    }
}
