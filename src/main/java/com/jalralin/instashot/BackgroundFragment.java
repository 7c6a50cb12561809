/*
 * Builds the background colour panel. It inflates the layout, wires the colour selector bar and
 * the blur, cancel and apply buttons to the host activity, and shifts the scroll strip right. The
 * media type picked at attach time is used only to build the log tag.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.common.ColorSelectorBar;

import videoeditor.video.star.videostars.R;

/**
 * Background colour panel shared by video and image editing; the host activity must implement
 * ColorSelectorBar.OnColorSelectedListener and View.OnClickListener, or the casts below throw.
 */
public final class BackgroundFragment extends BaseChildFragment {

    /**
     * Set in onAttach to "Video" for a VideoEditActivity host and to "Image" for any other host,
     * then used as the prefix of the log tag.
     */
    private String mediaType;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof VideoEditActivity) {
            mediaType = "Video";
        } else {
            mediaType = "Image";
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_background_layout, viewGroup,
                false);
        final FragmentActivity activity = getActivity();
        ColorSelectorBar selectorBar = (ColorSelectorBar) view.findViewById(R.id.color_selector_bar);
        selectorBar.setOnColorSelectedListener((ColorSelectorBar.OnColorSelectedListener) activity);

        TextView selectTitle = (TextView) view.findViewById(R.id.info_title);
        selectTitle.setText(getString(R.string.background_color));

        View mCancelButton = view.findViewById(R.id.btn_cancel);
        View mConfirmationButton = view.findViewById(R.id.btn_apply);
        View mBlurBgBtn = view.findViewById(R.id.btn_blur_bg);

        HorizontalScrollView hsvBackgroud = (HorizontalScrollView) view.findViewById(R.id.hsv_backgroud);
        // The scroll view's parent must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hsvBackgroud.getLayoutParams();
        // Converts 13 dp to pixels for the screen density; for example, a density of 2.0 gives
        // about 26 px.
        lp.leftMargin = AppUtils.dpToPx(activity, 13.0F);
        hsvBackgroud.setLayoutParams(lp);
        // All three buttons report to the same activity listener, so the activity receives the
        // clicked view and must tell the buttons apart from it.
        mBlurBgBtn.setOnClickListener((View.OnClickListener) activity);
        mCancelButton.setOnClickListener((View.OnClickListener) activity);
        mConfirmationButton.setOnClickListener((View.OnClickListener) activity);
        return view;
    }

    @Override
    protected String getLogTag() {
        // Gives "VideoBackgroundFragment" or "ImageBackgroundFragment". Before onAttach runs,
        // mediaType is null and the tag begins with the text "null".
        return mediaType + "BackgroundFragment";
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
