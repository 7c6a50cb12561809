/*
 * Handles the do-not-use link of the hashtag dialog by closing that dialog and opening a confirm
 * dialog. Its cancel and turn-off buttons both route through one TurnOffTagsClickListener built
 * around this object. That listener reads this object's dialog, context, listener and view fields,
 * so they form its shared state: cancel re-shows the tags dialog, while turn-off hands the tags
 * layout to the caller.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.ResultPageActivity;

import videoeditor.video.star.videostars.R;

final class HideTagsClickListener implements OnClickListener {
  final Dialog dialog;
  final Context context;
  final View.OnClickListener listener;
  final View view;

  HideTagsClickListener(final Dialog dialog, final Context context,
          final View.OnClickListener listener, final View view) {
    this.dialog = dialog;
    this.context = context;
    this.listener = listener;
    this.view = view;
  }

  @Override
  public final void onClick(View clickedView) {
    dialog.dismiss();
    Dialog confirmDialog = null;
    // Created before inflation and passed to both buttons' wrappers; it tells the buttons apart by
    // view id.
    TurnOffTagsClickListener turnOffListener = new TurnOffTagsClickListener(this);

    // 对话框内容在布局文件中进行了定义
    View view = DialogFactory.inflateLayout(context, R.layout.turn_off_tags_dlg);
    if (view != null) {
      confirmDialog = new Dialog(context);
      confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      confirmDialog.setContentView(view);
      ColorDrawable cd = new ColorDrawable(0x00000000);
      confirmDialog.getWindow().setBackgroundDrawable(cd);
      confirmDialog.show();

      TextView cancelTurnOffBtn = (TextView) view.findViewById(R.id.cancel_turn_off_btn);
      View turnOffBtn = view.findViewById(R.id.turn_off_btn);
      AppUtils.setUpperCaseText(cancelTurnOffBtn, context);
      cancelTurnOffBtn.setOnClickListener(
              new DismissAndCallbackClickListener(confirmDialog, turnOffListener));

      turnOffBtn.setOnClickListener(
              new TurnOffTagsConfirmClickListener(confirmDialog, context, turnOffListener));
    }
    // Logged even when the confirm layout fails to inflate; context must be a ResultPageActivity
    // for this cast.
    EventLogger.logEvent(InstashotApplication.getAppContext(), ((ResultPageActivity)context).getScreenName(),  "ShareInstagram", "HideTagsDialogByClickNotUse");
  }
}
