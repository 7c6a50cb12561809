/*
 * Drives the photo rotate panel, which has four tool buttons (angle, zoom, flip, rotate by 90) and
 * two seek bars. Angle and zoom each reveal their own seek bar, and AngleSeekListener and
 * ZoomSeekListener turn its drags into callbacks by reading this fragment's package-private
 * fields. Flip and rotate by 90 are forwarded to the host activity's click handler, and so are
 * apply and cancel. The host must implement View.OnClickListener and the three interfaces cast in
 * onAttach.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.dialog.EventLogger;
import com.jalralin.instashot.common.PressDimTouchListener;
import com.jalralin.instashot.edit.AngleValueMapper;
import com.jalralin.instashot.edit.EditActionListener;
import com.jalralin.instashot.edit.ZoomValueMapper;

import videoeditor.video.star.videostars.R;

/*
 * 照片水平旋转
 */
public final class PhotoRotateFragment extends BaseChildFragment implements View.OnClickListener {
    /**
     * Read by applyPositionMode; a new instance starts at 0, so position modes are forwarded only
     * once this is set to 7.
     */
    int mode;
    // The position mode when the panel opened.
    int initialPositionMode;
    /**
     * These turn seek bar progress into zoom and angle values; the seek listeners read these
     * fields directly.
     */
    ZoomValueMapper zoomMapper = new ZoomValueMapper();
    AngleValueMapper angleMapper = new AngleValueMapper();
    PositionFragment.PhotoRotateZoomListener zoomCallback = null;
    PositionFragment.FitModeListener positionModeListener = null;
    EditActionListener rotateListener;

    View angleBox, zoomBox, flipBox, rotate90Box;
    ImageView angleIcon, zoomIcon, flipIcon, rotate90Icon;
    TextView angleText, zoomText, flipText, rotate90Text;
    View angleLayout, zoomLayout;
    TextView zoomValueText, angleValueText;
    SeekBar zoomSeekBar, angleSeekBar;
    LinearLayout zoomValueLayout, angleValueLayout;

    /**
     * The last mode sent to positionModeListener: 1 for angle and zoom, 7 for flip and rotate by
     * 90.
     */
    int positionMode;
    TextView titleText;
    Activity activity;

    @Override
    public final String getLogTag() {
        return "PhotoRotateFragment";
    }

    public PhotoRotateFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // Each cast throws ClassCastException if the host lacks that interface, so the activity
        // must implement all three.
        zoomCallback = (PositionFragment.PhotoRotateZoomListener) activity;
        rotateListener = (EditActionListener) activity;
        positionModeListener = (PositionFragment.FitModeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rotate_layout, null);
        // 标题
        titleText = (TextView) view.findViewById(R.id.feature_title);
        // 四个按钮
        angleBox = view.findViewById(R.id.btn_box_angle);
        flipBox = view.findViewById(R.id.btn_box_flip);
        rotate90Box = view.findViewById(R.id.btn_box_rotate90);
        zoomBox = view.findViewById(R.id.btn_box_zoom);
        // 四个按钮图标
        angleIcon = (ImageView) view.findViewById(R.id.icon_angle);
        flipIcon = (ImageView) view.findViewById(R.id.icon_flip);
        rotate90Icon = (ImageView) view.findViewById(R.id.icon_rotate90);
        zoomIcon = (ImageView) view.findViewById(R.id.icon_zoom);
        // 四个按钮文字
        angleText = (TextView) view.findViewById(R.id.text_angle);
        flipText = (TextView) view.findViewById(R.id.text_flip);
        rotate90Text = (TextView) view.findViewById(R.id.text_rotate90);
        zoomText = (TextView) view.findViewById(R.id.text_zoom);

        angleLayout = view.findViewById(R.id.angle_layout);
        zoomLayout = view.findViewById(R.id.zoomin_layout);
        zoomValueText = (TextView) view.findViewById(R.id.text_zoomin_value);
        angleValueText = (TextView) view.findViewById(R.id.text_angle_value);

        angleSeekBar = (SeekBar) view.findViewById(R.id.angle_seekbar);
        zoomSeekBar = (SeekBar) view.findViewById(R.id.zoomin_seekbar);
        zoomValueLayout = (LinearLayout) view.findViewById(R.id.zoomin_value_layout);
        angleValueLayout = (LinearLayout) view.findViewById(R.id.angle_value_layout);

        //  取消和应用按钮
        View cancel = view.findViewById(R.id.btn_cancel);
        View apply = view.findViewById(R.id.btn_apply);

        // 四个按钮响应
        angleBox.setOnClickListener(this);
        flipBox.setOnClickListener(this);
        rotate90Box.setOnClickListener(this);
        zoomBox.setOnClickListener(this);

        // 四个按钮触摸监听器
        PressDimTouchListener touchListener = new PressDimTouchListener();
        angleBox.setOnTouchListener(touchListener);
        zoomBox.setOnTouchListener(touchListener);
        rotate90Box.setOnTouchListener(touchListener);
        flipBox.setOnTouchListener(touchListener);

        // Apply and cancel go to the activity, which keeps or restores the state saved when the
        // panel opened and closes the panel.
        apply.setOnClickListener((View.OnClickListener) activity);
        cancel.setOnClickListener((View.OnClickListener) activity);
        zoomSeekBar.setProgress(50);
        zoomSeekBar.setMax(100);
        zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));
        // This setProgress call reports fromUser false, so ZoomSeekListener leaves the label,
        // spacers and callback alone; the spacers are set in the posted task below instead.
        zoomSeekBar.setProgress(zoomMapper.getDefaultProgress());
        // Posted to run on the UI thread after the current pass; equal 50:50 weights center the
        // zoom value label.
        zoomSeekBar.post(new Runnable() {
            @Override
            public void run() {
                View left = zoomValueLayout.findViewById(R.id.left_holder);
                left.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 50));
                View right = zoomValueLayout.findViewById(R.id.right_holder);
                right.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 50));
            }
        });

        angleSeekBar.setMax(360);
        angleSeekBar.setOnSeekBarChangeListener(new AngleSeekListener(this));
        // 180 is the middle of 0–360, and like the zoom default it does not reach rotateListener
        // because the change is not from the user.
        angleSeekBar.setProgress(180);
        angleSeekBar.post(new Runnable() {
            @Override
            public void run() {
                View left = angleValueLayout.findViewById(R.id.angle_left_holder);
                left.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
                View right = angleValueLayout.findViewById(R.id.angle_right_holder);
                right.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // Only the angle and zoom tools get the selected color; the highlight follows the tapped
        // view, so a flip or rotate by 90 tap clears both.
        int colorSelected = activity.getResources().getColor(R.color.filter_selected_color);
        int colorUnSelected = (activity.getResources().getColor(R.color.text_white));
        zoomIcon.setColorFilter(v == zoomBox ? colorSelected : colorUnSelected);
        angleIcon.setColorFilter(v == angleBox ? colorSelected : colorUnSelected);
        zoomText.setTextColor(v == zoomBox ? colorSelected : colorUnSelected);
        angleText.setTextColor(v == angleBox ? colorSelected : colorUnSelected);
        // At most one of the two seek bar panels is visible, and neither after a flip or rotate by
        // 90 tap.
        angleLayout.setVisibility(v == angleBox ? View.VISIBLE : View.GONE);
        zoomLayout.setVisibility(v == zoomBox ? View.VISIBLE : View.GONE);
        if (v == angleBox) {
            titleText.setVisibility(View.GONE);
            applyPositionMode(1);
        } else if (v == flipBox) {
            // Flip and rotate by 90 switch to mode 7, then pass the tapped view to the activity's
            // onClick, which does the action.
            titleText.setVisibility(View.VISIBLE);
            applyPositionMode(7);
            ((View.OnClickListener) activity).onClick(v);
        } else if (v == rotate90Box) {
            titleText.setVisibility(View.VISIBLE);
            applyPositionMode(7);
            ((View.OnClickListener) activity).onClick(v);
        } else if (v == zoomBox) {
            titleText.setVisibility(View.GONE);
            applyPositionMode(1);
        }
        // Logging is kept apart from the UI switch; a view that is none of the four boxes changes
        // colors and hides both panels but logs nothing.
        if (v == angleBox) {
            EventLogger.logEvent(activity, getLogTag(), "RotateItemClick", "Angle");
        } else if (v == flipBox) {
            EventLogger.logEvent(activity, getLogTag(), "RotateItemClick", "Flip");
        } else if (v == rotate90Box) {
            EventLogger.logEvent(activity, getLogTag(), "RotateItemClick", "Rotate90");
        } else if (v == zoomBox) {
            EventLogger.logEvent(activity, getLogTag(), "RotateItemClick", "Zoom");
        }
    }

    // Only applied while the fragment is in mode 7
    private void applyPositionMode(int value) {
        // For example, in mode 7 tapping angle sets positionMode to 1 and calls
        // onPositionModeSelected(1); in any other mode positionMode keeps its value.
        if (mode == 7) {
            positionMode = value;
            if (positionModeListener != null) {
                positionModeListener.onPositionModeSelected(positionMode);
            }
        }
    }
}
