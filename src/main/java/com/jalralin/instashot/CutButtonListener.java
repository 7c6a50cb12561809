/*
 * Sends taps on the cut screen's two apply and cancel pairs, normal and pre-cut, to the host
 * activity, which must implement View.OnClickListener. Each tap first records the action on the
 * fragment. The host then gets the fragment's normal apply or cancel view, so it sees the same
 * view whichever pair was tapped. In pre-cut mode the tap also logs leaving the cut preview
 * screen.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.instashot.ga.StepReporter;

import videoeditor.video.star.videostars.R;

final class CutButtonListener
  implements View.OnClickListener
{
  final View applyButton;
  final VideoCutFragment fragment;
  final View cancelButton;

  CutButtonListener(VideoCutFragment fragment, View cancelButton, View applyButton)
  {
    this.fragment = fragment;
    this.cancelButton = cancelButton;
    this.applyButton = applyButton;
  }

  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.btn_apply:
      case R.id.btn_pre_cut_apply:
        fragment.recordAction("Apply");
        ((View.OnClickListener)fragment.activity).onClick(applyButton);
        if (!fragment.preCutMode)
          break;
        EventLogger.logValueOnly(fragment.activity, "Cut_Out_Preview");
        StepReporter.reportScreenOut("CutPreview");
        break;
      case R.id.btn_cancel:
      case R.id.btn_pre_cut_cancel:
        fragment.recordAction("Cancel");
        ((View.OnClickListener)fragment.activity).onClick(cancelButton);
        if (!fragment.preCutMode)
          break;
        EventLogger.logValueOnly(fragment.activity, "Cut_Out_Preview");
        StepReporter.reportScreenOut("CutPreview");
    }
  }
}
