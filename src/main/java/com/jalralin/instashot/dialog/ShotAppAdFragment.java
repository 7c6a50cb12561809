/*
 * Dialog fragment that inflates a frameless ad layout and binds its icon, title, cover,
 * description and two buttons. The root view, the four content views and the yes button all share
 * one ad click listener. Only the no button gets the dismiss listener. The window is given a
 * transparent background on resume.
 */
package com.jalralin.instashot.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

public final class ShotAppAdFragment extends AdDialog {
    protected ImageView iconView;
    protected TextView titleView;
    protected ImageView coverView;
    protected TextView descView;
    protected Button yesButton;
    protected Button noButton;
    /**
     * Both listeners are built at construction with this fragment, so they exist before
     * onCreateView attaches them.
     */
    final View.OnClickListener dismissListener = new DismissClickListener(this);
    final View.OnClickListener adClickListener = new AdClickListener(this);

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // Window features must be requested before any content is set, so this is done here,
        // before the fragment's view is added to the dialog.
        dialog.getWindow().requestFeature(1);
        return dialog;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A colour value of 0 has zero alpha, so the dialog window background becomes fully
        // transparent and only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View fragment = inflater.inflate(R.layout.fragment_shot_app_ad_layout, container, false);
        iconView = (ImageView) fragment.findViewById(R.id.ad_icon_imageview);
        titleView = (TextView) fragment.findViewById(R.id.ad_title_tv);
        coverView = (ImageView) fragment.findViewById(R.id.ad_cover_imageview);
        descView = (TextView) fragment.findViewById(R.id.ad_desc_tv);
        yesButton = (Button) fragment.findViewById(R.id.yes_btn);
        noButton = (Button) fragment.findViewById(R.id.no_btn);
        AppUtils.setUpperCaseText(noButton, getContext());
        // The root view also gets the ad listener, so taps on empty layout areas act like taps on
        // the content views.
        fragment.setOnClickListener(adClickListener);
        iconView.setOnClickListener(adClickListener);
        titleView.setOnClickListener(adClickListener);
        coverView.setOnClickListener(adClickListener);
        descView.setOnClickListener(adClickListener);
        yesButton.setOnClickListener(adClickListener);
        // This is the only view that closes the dialog; the yes button does not dismiss it here.
        noButton.setOnClickListener(dismissListener);
        return fragment;
    }

    @Override
    public final String getFragmentName() {
        return "ShotAppAdFragment";
    }
}
