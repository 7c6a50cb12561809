/*
 * Builds the editor's top toolbar: a back button and a save button whose label is set to upper
 * case. Both clicks go straight to the host activity, which must implement View.OnClickListener.
 * The built view is kept in rootView before notifyHost() is called.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

public final class ToolbarFragment extends BaseChildFragment {
    private View rootView;

    @Override
    protected final String getLogTag() {
        return "ToolbarFragment";
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_toolbar_layout,
                container, false);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_back);
        View saveBtn = view.findViewById(R.id.btn_save);

        AppUtils.setUpperCaseText(
                (TextView) view.findViewById(R.id.text_save), activity);

        // If the host is not a View.OnClickListener, this cast throws ClassCastException when the
        // view is created.
        backButton.setOnClickListener((View.OnClickListener) activity);
        saveBtn.setOnClickListener((View.OnClickListener) activity);

        rootView = view;
        notifyHost();

        return view;
    }
}
