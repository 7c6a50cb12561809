/*
 * Builds the editors' tool bar and shows the tools that fit the host. Photo-only buttons are
 * hidden in the video editor and video-only ones in the photo editor, while shared tools keep the
 * visibility their layout gives them. The enabled flag is stored until the view exists; then
 * applyButtonsEnabled greys out or restores every child of the tool layout.
 */
package com.jalralin.instashot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import videoeditor.video.star.videostars.R;

/**
 * The editors' tool bar. Every tap goes to the host activity, which must implement
 * View.OnClickListener; the photo editor shows crop, filter and rotate, the video editor cut and
 * music, and both the shared tools.
 */
public final class ButtonFragment extends BaseChildFragment {
    private static final int[] SHARED_TOOLS = new int[]{R.id.btn_text, R.id.btn_emoji, R.id.btn_frame,
            R.id.btn_background, R.id.btn_position, R.id.btn_rotate90, R.id.btn_flip};
    private static final int[] PHOTO_TOOLS = new int[]{R.id.btn_crop, R.id.btn_filter, R.id.btn_rotate};
    private static final int[] VIDEO_TOOLS = new int[]{R.id.btn_cut, R.id.btn_music};

    private View rootView;
    private boolean buttonsEnabled = true;

    @Override
    protected final String getLogTag() {
        return "ButtonFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_button_layout, container, false);
        // Any host other than VideoEditActivity is treated as the photo editor.
        boolean isVideo = getActivity() instanceof VideoEditActivity;
        // The host must implement View.OnClickListener; it receives every tool tap and tells the
        // tools apart by view id.
        View.OnClickListener listener = (View.OnClickListener) getActivity();
        for (int id : SHARED_TOOLS) {
            rootView.findViewById(id).setOnClickListener(listener);
        }
        for (int id : PHOTO_TOOLS) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(listener);
            button.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        }
        for (int id : VIDEO_TOOLS) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(listener);
            button.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }
        // Applies a disable that was requested before the view was built.
        applyButtonsEnabled();
        notifyHost();
        return rootView;
    }

    /**
     * Kept when the view is not built yet and applied when it is.
     */
    public final void setButtonsEnabled(boolean enabled) {
        buttonsEnabled = enabled;
        applyButtonsEnabled();
    }

    private void applyButtonsEnabled() {
        if (rootView == null) {
            return;
        }
        ViewGroup group = (ViewGroup) rootView.findViewById(R.id.tool_buttons_layout);
        // Covers every child of the layout, not only the listed tool ids; disabled children are
        // dimmed to 40% opacity.
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i);
            button.setEnabled(buttonsEnabled);
            button.setAlpha(buttonsEnabled ? 1.0f : 0.4f);
        }
    }
}
