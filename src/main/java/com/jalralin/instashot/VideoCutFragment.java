/*
 * Drives the video cut screen in two layouts: the normal cut editor and a pre-cut preview, chosen
 * by enablePreCut before the fragment attaches. In pre-cut mode onAttach restores the saved
 * position mode, and onCreateView shows the fit buttons and clicks the matching one itself. Fit
 * clicks report the mode to the host's FitModeListener and, except for fit-original, a zoom to its
 * PhotoRotateZoomListener. Cut bar events pass through CutBarCallback to the host's CutListener,
 * and apply or cancel through CutButtonListener. recordAction tracks the user's last action and
 * seek separately for the log in onDestroy.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.common.PressDimTouchListener;
import com.jalralin.instashot.common.VideoCutBar;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.fragment.KeyEventHandler;
import com.jalralin.instashot.ga.StepReporter;

import videoeditor.video.star.videostars.R;

public final class VideoCutFragment
extends BaseChildFragment
implements View.OnClickListener, KeyEventHandler
{
  Activity activity;
  /**
   * currentScale, maxScale and fitStartScale stay 0 until setScale runs; onClick reads all three.
   */
  private float currentScale;
  private VideoCutBar cutBar;
  private PositionFragment.FitModeListener fitModeListener;
  private ImageView fitOriginalBtn;
  private ImageView fitFitBtn;
  private ImageView fitFullBtn;
  private float fitStartScale;
  private float maxScale;
  private PressDimTouchListener touchListener;
  private PositionFragment.PhotoRotateZoomListener rotateZoomListener;
  private String lastAction = "Unknown";
  private String seekAction = "Unknown";
  /**
   * In pre-cut mode, makes recordAction drop its first call, which comes from the fit click
   * onCreateView makes itself.
   */
  private boolean skipFirstAction = true;
  /**
   * seekReady and lastSeekTime gate cut range updates in CutBarCallback. markSeekReady, onPause
   * and onCreateView set seekReady to true, letting the next update through at once.
   */
  private boolean seekReady = true;
  private long lastSeekTime = 0;
  private boolean highlightFit = false;
  boolean preCutMode = false;

  /**
   * Values set by the fit buttons: 7 original, 1 fit, 2 full.
   */
  private int positionMode = 1;

  public final void markSeekReady()
  {
    this.seekReady = true;
  }

  @Override
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.activity = activity;
    // preCutMode is read here, so enablePreCut must run before attaching. Saved modes 3 to 6 fall
    // back to 1.
    if (preCutMode)
    {
      positionMode = Preferences.getPreferences(activity).getInt("videoPositionMode", 1);
      if (positionMode == 3 || positionMode == 5 || positionMode == 4 || positionMode == 6)
        positionMode = 1;
    }
    // The host activity must implement both listener interfaces, as well as
    // VideoCutBar.CutListener and View.OnClickListener cast later.
    rotateZoomListener = (PositionFragment.PhotoRotateZoomListener)activity;
    fitModeListener = (PositionFragment.FitModeListener)activity;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_cut_layout, container, false);
    ((TextView)view.findViewById(R.id.info_title)).setText(getString(R.string.cut_video));
    seekReady = true;
    cutBar = (VideoCutBar)view.findViewById(R.id.video_cut_bar);
    cutBar.setRangeEnabled(Boolean.valueOf(false));
    cutBar.setCutListener(new CutBarCallback((VideoCutBar.CutListener)activity));
    View cancelButton = view.findViewById(R.id.btn_cancel);
    View applyButton = view.findViewById(R.id.btn_apply);
    View preCutCancelButton = view.findViewById(R.id.btn_pre_cut_cancel);
    View preCutApplyButton = view.findViewById(R.id.btn_pre_cut_apply);
    fitOriginalBtn = (ImageView)view.findViewById(R.id.btn_fitoriginal);
    fitFitBtn = (ImageView)view.findViewById(R.id.btn_fitfit);
    fitFullBtn = (ImageView)view.findViewById(R.id.btn_fitfull);
    View preCutLayout = view.findViewById(R.id.pre_cut_layout);
    View cancelApplyBar = view.findViewById(R.id.cut_cancel_apply_bar);
    LinearLayout.LayoutParams cutBarLayoutParams = (LinearLayout.LayoutParams)cutBar.getLayoutParams();
    if (preCutMode)
    {
      // 0 is View.VISIBLE and 8 is View.GONE: pre-cut shows its own button row instead of the
      // normal cancel/apply bar, with narrower 16 dp side margins.
      preCutLayout.setVisibility(0);
      cancelApplyBar.setVisibility(8);
      cutBarLayoutParams.leftMargin = AppUtils.dpToPx(getContext(), 16.0F);
      cutBarLayoutParams.rightMargin = AppUtils.dpToPx(getContext(), 16.0F);
      cutBarLayoutParams.bottomMargin = AppUtils.dpToPx(getContext(), 16.0F);
      cutBar.updateTimeInfoMargin();
      cutBar.setDurationTextColor(Color.rgb(130, 130, 130));
      cutBar.setDurationTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf"));
      // Reset before the automatic click below, so that click is the call recordAction drops.
      skipFirstAction = true;
      ImageView button = null;
      switch(positionMode)
      {
      case 7:
        button = fitOriginalBtn;
        break;
      case 1:
        button = fitFitBtn;
        break;
      case 2:
        button = fitFullBtn;
      }
      // Only modes 7, 1 and 2 have a button; for any other mode no click happens, and
      // skipFirstAction stays set.
      if(button != null)
        onClick(button);
    }
    else
    {
      cutBarLayoutParams.leftMargin = AppUtils.dpToPx(getContext(), 40.0F);
      cutBarLayoutParams.rightMargin = AppUtils.dpToPx(getContext(), 40.0F);
      cutBarLayoutParams.bottomMargin = AppUtils.dpToPx(getContext(), 0);
    }

    cutBar.setLayoutParams(cutBarLayoutParams);
    cancelButton.setOnTouchListener(touchListener);
    applyButton.setOnTouchListener(touchListener);
    View.OnClickListener buttonListener = new CutButtonListener(this, cancelButton, applyButton);
    applyButton.setOnClickListener(buttonListener);
    cancelButton.setOnClickListener(buttonListener);
    preCutApplyButton.setOnClickListener(buttonListener);
    preCutCancelButton.setOnClickListener(buttonListener);
    fitOriginalBtn.setOnClickListener(this);
    fitFitBtn.setOnClickListener(this);
    fitFullBtn.setOnClickListener(this);
    // Tints the buttons again for positionMode; in pre-cut mode the automatic click has already
    // done so.
    updateFitButtons(positionMode);
    notifyHost();
    return view;
  }

  public final void enablePreCut()
  {
    preCutMode = true;
  }

  public final boolean isPreCut()
  {
    return this.preCutMode;
  }

  /**
   * True once the user picked a fit mode here; the automatic click of the pre-cut screen does
   * not count.
   */
  public final boolean isFitModeChanged()
  {
    return lastAction.startsWith("Fit-");
  }

  /**
   * A scale of exactly 1.0 gives maxScale 1.5, any other scale becomes its own maximum, for
   * example 1.2 gives 1.2. fitStartScale is fixed at 2/3.
   */
  public final void setScale(float scale)
  {
    this.currentScale = scale;
    if (currentScale == 1.0F)
      maxScale = 1.5F;
    else
      maxScale = currentScale;
    fitStartScale = 0.6666667F;
  }

  public final VideoCutBar getCutBar()
  {
    return this.cutBar;
  }

  @Override
  protected final String getLogTag()
  {
    return "CutFragment";
  }

  public final void onStart()
  {
    super.onStart();
  }

  /**
   * Tints only the button of the given mode with the selected color and the others white; for mode
   * 7 only fit-original is tinted. In pre-cut mode it also swaps the fit and original icons by
   * highlightFit.
   */
  private void updateFitButtons(int mode)
  {
    if ((this.fitOriginalBtn == null) || (this.fitFullBtn == null) || (this.fitFitBtn == null))
      return;
    int color = getResources().getColor(R.color.filter_selected_color);
    int white = getResources().getColor(R.color.text_white);
    this.fitOriginalBtn.setColorFilter(mode == 7 ? color : white);
    this.fitFullBtn.setColorFilter(mode == 2 ? color : white);
    this.fitFitBtn.setColorFilter(mode == 1 ? color : white);
    if (preCutMode)
      if(highlightFit)
      {
        fitFitBtn.setImageResource(R.drawable.icon_fitfit_h);
        fitOriginalBtn.setImageResource(R.drawable.icon_fitoriginal);
      }
      else
      {
        fitFitBtn.setImageResource(R.drawable.icon_fitfit);
        fitOriginalBtn.setImageResource(R.drawable.icon_fitoriginal_h);
      }
  }

  @Override
  public final void onClick(View view)
  {
    // Stays 0 for a view id not listed, which gives fitStartScale below unless positionMode is 2.
    int progress = 0;

    switch(view.getId())
    {
      case R.id.btn_fitoriginal:
        progress = 50;
        positionMode = 7;
        recordAction("Fit-Original");
        ReportLogger.appendLog("CutFragment:fit_original");
        EventLogger.logEvent(activity, "CutFragment", "Fit", "Original");
        break;
      case R.id.btn_fitfit:
        progress = 50;
        positionMode = 1;
        recordAction("Fit-Fit");
        ReportLogger.appendLog("CutFragment:fit_fit");
        EventLogger.logEvent(activity, "CutFragment", "Fit", "Fit");
        break;
      case R.id.btn_fitfull:
        if (currentScale < 1.0F)
          progress = (int)(45.0F * (currentScale - fitStartScale) / (1.0F - fitStartScale));
        else if (currentScale == 1.0F)
          progress = 50;
        else
          progress = (int)(45.0F * (currentScale - 1.0F) / (maxScale - 1.0F) + 55.0F);
        positionMode = 2;
        recordAction("Fit-Full");
        ReportLogger.appendLog("CutFragment:fit_full");
        EventLogger.logEvent(activity, "CutFragment", "Fit", "Full");
        break;
    }

    // Map the slider progress back to a scale: below 45 shrinks, 45..55 is 1:1, above 55 enlarges.
    float scale = 0;
    // Trace for fit-fit: progress 50 falls within 5 of 50, so scale is 1.0. Fit-full keeps
    // currentScale whatever progress was computed.
    if (positionMode == 2)
      scale = currentScale;
    else if (progress < 45)
      scale = fitStartScale + progress * (1.0F - fitStartScale) / 45.0F;
    else if (Math.abs(progress - 50) <= 5)
      scale = 1.0F;
    else
    {
      scale = 1.0F + (maxScale - 1.0F) * (progress - 50 - 5) / 45.0F;
      // Within 0.02 of currentScale, the current value is kept instead of a rounded one.
      if (Math.abs(scale - currentScale) < 0.02F)
        scale = currentScale;
    }
    updateFitButtons(positionMode);
    if (fitModeListener != null) {
      fitModeListener.onPositionModeSelected(positionMode);
    }
    // Fit-original still updates the buttons and the mode listener, but sends no zoom.
    if ((rotateZoomListener != null) && (positionMode != 7))
      rotateZoomListener.onZoomChanged(scale, true);
  }

  /**
   * Closing actions Cancel, Apply, Return and Unknown are kept only when nothing was recorded,
   * Seek-Video goes to seekAction, and any other action overwrites. Example: Fit-Full then Apply
   * leaves lastAction as "Fit-Full".
   */
  final void recordAction(String action)
  {
    if ((preCutMode) && (skipFirstAction))
    {
      skipFirstAction = false;
      return;
    }
    if ((action.equals("Cancel")) || (action.equals("Unknown")) || (action.equals("Apply")) || (action.equals("Return")))
    {
      if (lastAction.equals("Unknown"))
        lastAction = action;
    }
    else if (action.equals("Seek-Video"))
      seekAction = action;
    else
      lastAction = action;
  }

  @Override
  public final boolean onKeyDown(int keyCode)
  {
    // 4 is KeyEvent.KEYCODE_BACK; it is recorded but not consumed.
    if (keyCode == 4)
    {
      recordAction("Return");
      if (preCutMode)
        StepReporter.reportScreenOut("CutPreview");
    }
    return false;
  }

  @Override
  public final void onDestroy()
  {
    if (preCutMode)
    {
      // Pre-cut mode logs the last action, plus a second event if the user dragged the cut bar.
      EventLogger.logEvent(InstashotApplication.getAppContext(), "CutFragment", "cut-preview", lastAction);
      if (seekAction.equals("Seek-Video"))
        EventLogger.logEvent(InstashotApplication.getAppContext(), "CutFragment", "cut-preview", seekAction);
    }
    else
    {
      EventLogger.logEvent(InstashotApplication.getAppContext(), "CutFragment", "cut-edit", lastAction);
    }
    super.onDestroy();
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    seekReady = true;
  }

  /**
   * Ignored outside pre-cut mode, where the icons are never swapped.
   */
  public final void setHighlightFit(boolean highlight)
  {
    if (preCutMode)
    {
      highlightFit = highlight;
      updateFitButtons(positionMode);
    }
  }

  /**
   * Wraps the host activity's CutListener, throttling range changes and recording drags before
   * each call is forwarded.
   */
  private final class CutBarCallback
  implements VideoCutBar.CutListener
  {
    VideoCutBar.CutListener listener = null;

    public CutBarCallback(VideoCutBar.CutListener listener)
    {
      this.listener = listener;
    }

    @Override
    public final void onCutRangeChanged(int type, int startTime, int endTime)
    {
      // In pre-cut mode, range updates are throttled to one per 500 ms.
      if ((!seekReady) && (preCutMode))
        if (System.currentTimeMillis() - lastSeekTime <= 500L)
          return;
        else
          seekReady = true;
      // Example in pre-cut mode: updates at 0 and 600 ms are forwarded, one at 300 ms is dropped.
      // Outside pre-cut mode every update passes.
      if (preCutMode)
      {
        lastSeekTime = System.currentTimeMillis();
        seekReady = false;
      }
      if (listener != null)
        listener.onCutRangeChanged(type, startTime, endTime);
    }

    @Override
    public final void onDragStart()
    {
      // Drag starts are stored through recordAction's separate seek slot, so they never replace
      // lastAction.
      recordAction("Seek-Video");
      if (listener != null)
        listener.onDragStart();
    }

    @Override
    public final void onDragEnd()
    {
      if (listener != null)
        listener.onDragEnd();
    }
  }
}
