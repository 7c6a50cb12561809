/*
 * Builds and shows the app's custom dialogs, each an inflated layout in a title-less Dialog with a
 * transparent window background, and wires the buttons to small listener classes that hold the
 * dialog and the caller's callbacks. Apart from showReadVideoAdDialog, which inflates inline with
 * the same single retry, the show methods go through inflateLayout and show nothing when it
 * returns null. Callers pass either plain OnClickListener callbacks or a DialogOptions object
 * supplying negative and cancel listeners. The two OnUiThread methods post error dialogs to the
 * activity's UI thread, and only while the activity is not finishing.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.billing.Inventory;
import com.jalralin.billing.PurchaseManager;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.ResultPageActivity;
import com.jalralin.instashot.SettingActivity;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.widget.HashtagCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import videoeditor.video.star.videostars.R;

public final class DialogFactory {

    /**
     * Callback bundle for the report-error and editable feedback dialogs: subclasses override only
     * the getters they need, and the default null return makes the dialog attach no listener in
     * that slot.
     */
    public abstract static class DialogOptions {
        /**
         * Per-instance key-value store; a later putValue with the same key replaces the earlier
         * value, and getValue returns null for a key never put.
         */
        private Map<String, Object> values = new HashMap<String, Object>();

        public OnClickListener getPositiveClickListener() {
            return null;
        }

        public OnClickListener getNegativeClickListener() {
            return null;
        }

        public DialogInterface.OnCancelListener getCancelListener() {
            return null;
        }

        public final void putValue(String key, Object value) {
            values.put(key, value);
        }

        public final Object getValue(String key) {
            return values.get(key);
        }
    }

    /**
     * Inflates the layout with no parent view, retrying the same call once if the first attempt
     * throws. If the retry also throws, it starts a BannerAdLoader load and returns null, and the
     * callers in these files then skip building a dialog.
     */
    public static View inflateLayout(Context context, int layout) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(layout, null);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                view = LayoutInflater.from(context).inflate(layout, null);
            } catch (Exception e2) {
                e2.printStackTrace();
                new BannerAdLoader(context).load();
            }
        }
        return view;
    }

    /**
     * Shows the watch-ad prompt. fromClickType picks its texts: 0 sets the tip and confirm button
     * to the watermark-removal strings, 1 to the sticker-unlock strings, and any other value keeps
     * the texts from the layout. Both buttons get listeners holding the same dialog and caller
     * callback.
     */
    public static void showReadVideoAdDialog(final Context context, final OnClickListener listener, final int fromClickType) {
        EventLogger.logValueOnly(context, "Read_Video_Ad_Dlg_In");
        View view = null;
        // Starts true and becomes false only when the first inflation throws, and a successful
        // retry sets it back, so the early return below fires only when both attempts fail.
        boolean loadSucceed = true;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.show_read_video_ad_or_buy_unlock_sticker_dlg,
                    null);
            loadSucceed = true;
        } catch (Exception e1) {
            loadSucceed = false;
            e1.printStackTrace();
            try {
                view = LayoutInflater.from(context).inflate(R.layout.show_read_video_ad_or_buy_unlock_sticker_dlg,
                        null);
                loadSucceed = true;
            } catch (Exception e2) {
                // Both attempts failed: logs a failure event, then starts a BannerAdLoader load as
                // inflateLayout does.
                EventLogger.logValueOnly(context, "Music_Choose_Dlg_FailedToInit");
                e2.printStackTrace();
                new BannerAdLoader(context).load();
            }
        }
        if (!loadSucceed) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A color of zero is fully transparent, so only the layout's own background is drawn
        // around the content.
        ColorDrawable cd = new ColorDrawable(0x00000000);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.show();
        TextView watchVideoAdTipTv = (TextView) dialog.findViewById(R.id.watch_video_ad_tip);
        // Views are looked up after show(); they come from the content view set above.
        if (fromClickType == 0) {
            watchVideoAdTipTv.setText(R.string.show_read_video_ad_for_this_time);
        } else if (fromClickType == 1) {
            watchVideoAdTipTv.setText(R.string.unlock_for_sticker_tip);
        }

        final TextView readVideoAdCancelBtn = (TextView) dialog.findViewById(R.id.cancel_read_video_ad_btn);
        AppUtils.setUpperCaseText(readVideoAdCancelBtn, context);
        TextView readVideoAdConfirmBtn = (TextView) dialog.findViewById(R.id.confirm_read_video_ad_btn);
        if (fromClickType == 0) {
            readVideoAdConfirmBtn.setText(R.string.remove_watermark);
        } else if (fromClickType == 1) {
            readVideoAdConfirmBtn.setText(R.string.unlock_for_free);
        }
        AppUtils.setUpperCaseText(readVideoAdConfirmBtn, context);

        // Cancel and confirm get separate wrappers, and each is also given the button it is
        // attached to.
        readVideoAdCancelBtn.setOnClickListener(new VideoAdCancelClickListener(context, dialog, listener, readVideoAdCancelBtn));

        readVideoAdConfirmBtn.setOnClickListener(new ReadVideoAdClickListener(context, dialog, listener, readVideoAdConfirmBtn));
    }

    /**
     * Shows the hashtag editor only when AppUtils.canUseClipboard allows it and the layout
     * inflates; otherwise it returns null without showing anything. context must be a
     * ResultPageActivity, since it is cast to read the screen name for the event below. The edit
     * box is prefilled from hashTags, else the newest history entry, else a built-in default list.
     */
    public static Dialog showTagsDialog(final Context context, final OnClickListener listener, String hashTags) {
        Dialog dialog = null;
        if (AppUtils.canUseClipboard(context)) {
            View view = inflateLayout(context, R.layout.show_tags_for_likes_dlg);
            if (view != null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                ColorDrawable cd = new ColorDrawable(0x00000000);
                dialog.getWindow().setBackgroundDrawable(cd);
                dialog.show();

                // 埋点统计
                EventLogger.logEvent(InstashotApplication.getAppContext(), ((ResultPageActivity) context).getScreenName(), "ShareInstagram",
                        "showTagsDialog");
                TextView moreLikesNumTv = (TextView) view.findViewById(R.id.tags_dlg_num_tv);
                final EditText moreLikesTagsEt = (EditText) view.findViewById(R.id.tags_dlg_tags_et);

                final Button copyBtn = (Button) view.findViewById(R.id.tags_dlg_copyshare_btn);
                final Button moreLikesHistoryBtn = (Button) view.findViewById(R.id.tags_dlg_history_btn);
                View doNotUseTagsView = view.findViewById(R.id.do_not_use_tags_tv);

                AppUtils.setUpperCaseText(copyBtn, context);
                AppUtils.setUpperCaseText(moreLikesHistoryBtn, context);
                final View moreLikesTagsLayout = view.findViewById(R.id.tags_layout);

                // The counter is built around the edit box and the count label and is also handed
                // to the copy listener, which skips the tag limit when it is null.
                final HashtagCounter hashTagCounter = new HashtagCounter(moreLikesTagsEt, moreLikesNumTv);

                // The tags layout is also given to HideTagsClickListener, whose turn-off path
                // passes this layout to the caller's listener.
                moreLikesTagsLayout.setOnClickListener(new DismissPlainClickListener(dialog));

                dialog.setOnKeyListener(
                        new BackKeyDismissListener(dialog, listener, moreLikesTagsLayout, context));

                doNotUseTagsView.setOnClickListener(
                        new HideTagsClickListener(dialog, context, listener, moreLikesTagsLayout));

                // Loaded once per dialog. This same list is handed to CopyTagsClickListener, which
                // reorders it and writes it back to preferences, and is read below to disable the
                // history button and prefill the text.
                final ArrayList<String> recentTags = Preferences.getRecentTags(context);

                copyBtn.setOnClickListener(
                        new CopyTagsClickListener(dialog, moreLikesTagsEt, hashTagCounter, context, recentTags, listener));

                // With no saved history the history button is disabled and given the disabled
                // color; its listener is still attached, but a disabled button delivers no clicks.
                if (recentTags.size() == 0) {
                    moreLikesHistoryBtn.setClickable(false);
                    moreLikesHistoryBtn.setEnabled(false);
                    moreLikesHistoryBtn.setTextColor(context.getResources().getColor(R.color.disable_history_tags_btn));
                }
                moreLikesHistoryBtn.setOnClickListener(
                        new HistoryClickListener(dialog, listener, context));

                // Null and empty hashTags both count as absent; a null first history entry also
                // falls through to the default list.
                if (hashTags != null && !hashTags.equals("")) {
                    moreLikesTagsEt.setText(hashTags);
                } else {
                    if (recentTags.size() > 0 && recentTags.get(0) != null) {
                        moreLikesTagsEt.setText(recentTags.get(0));
                    } else {
                        moreLikesTagsEt.setText("#girls #cute #summer #blur #sun #happy #fun #dog #hair #beach #hot #cool #fashion #friends #smile #follow4follow #like4like #instamood #family #nofilter #amazing #style #love #photooftheday #lol #my #nocrop");
                    }
                }
                String s = moreLikesTagsEt.getText().toString();
                // bind receives the final prefilled string, which is why it comes after every
                // setText branch above.
                hashTagCounter.bind(s);
            }
        }
        return dialog;
    }

    /**
     * Shows the rate prompt and returns it, or null when inflation fails. Each showing from any
     * activity other than SettingActivity adds one to the stored rate count, e.g. 0 becomes 1 on
     * the first automatic prompt. RateDismissListener reads that count on dismiss to decide what
     * to store next.
     */
    public static Dialog showRateDialog(final BaseActivity activity) {
        Dialog dialog = null;
        View view = inflateLayout(activity, R.layout.show_enjoy_using_app_dlg);
        if (view != null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            final boolean fromSettings = (activity instanceof SettingActivity);
            if (!fromSettings) {
                final int rateCount = Preferences.getRateCount(activity) + 1;
                Preferences.setRateCount(activity, rateCount);
            }

            TextView notReallyBtn = (TextView) view.findViewById(R.id.not_really_btn);
            TextView yesBtn = (TextView) view.findViewById(R.id.Yes_btn);
            AppUtils.setUpperCaseText(yesBtn, activity);
            // The dismiss listener gets the root view for its tag and fromSettings, so prompts
            // opened from settings leave the counters alone.
            dialog.setOnDismissListener(new RateDismissListener(view, fromSettings, activity));

            // Not really leads to FeedbackClickListener, which opens a follow-up feedback dialog;
            // yes goes to ShowRateDialogListener.
            notReallyBtn
                    .setOnClickListener(new FeedbackClickListener(dialog, activity));

            yesBtn
                    .setOnClickListener(new ShowRateDialogListener(dialog, activity));
        }
        return dialog;
    }

    /**
     * Confirms deleting text: no, yes and cancel each go to a separate wrapper given the dialog
     * and the same caller listener. Nothing is shown and the listener is never called if inflation
     * fails.
     */
    public static void showDeleteTextConfirmDialog(final Context context, final OnClickListener listener) {
        View view = inflateLayout(context, R.layout.show_delete_text_confirm_dlg);
        if (view != null) {
              /* 创建自定义对话框 */
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            Button noBtn = (Button) dialog.findViewById(R.id.btn_no);
            Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);

            noBtn.setOnClickListener(new DismissThenClickListener(dialog, listener));

            yesBtn.setOnClickListener(new DismissAndForwardClickListener(dialog, listener));

            dialog.setOnCancelListener(new CancelDeleteTextListener(listener, dialog));
        }
    }

    /**
     * Does nothing when the activity is null or finishing; otherwise posts an ErrorDialogRunnable
     * carrying report, msg and errorCode to the UI thread, where runOnUiThread runs it at once if
     * already on that thread.
     */
    public static void showOnUiThread(final Activity activity, final boolean report,
            final String msg, final int errorCode) {
        if (activity != null && (!activity.isFinishing())) {
            activity.runOnUiThread(new ErrorDialogRunnable(report, activity, msg, errorCode));
        }
    }

    /**
     * Expects the UI thread. Shows msg and an info-code line made of the localized label, a space
     * and the decimal code, e.g. errorCode 12 gives the label followed by " 12".
     */
    public static void showGeneralErrorDialog(final Activity activity, final String msg,
            int errorCode) {
        View view = inflateLayout(activity, R.layout.show_general_err_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
            TextView errorTv = (TextView) dialog.findViewById(R.id.err_description_tv);
            TextView infoCodeTv = (TextView) dialog.findViewById(R.id.info_code_tv);
            errorTv.setText(msg);
            infoCodeTv.setText(activity.getResources().getString(R.string.info_code) + " " + String.valueOf(errorCode));
            AppUtils.setUpperCaseText(yesBtn, activity);
            yesBtn.setOnClickListener(new DismissClickListener(dialog));
        }
    }

    /**
     * Show user a report error dialog.
     *
     * @param activity     the activity to show dialog within.
     * @param msg          the error message to show.
     * @param errorFlag    the flag of the error.
     * @param dialogOption the options supplying the negative button and cancel listeners, or null if not present.
     */
    public static void showReportErrorDialog(final Activity activity, final String msg,
            final int errorFlag, final DialogOptions dialogOption) {
        final View view = inflateLayout(activity, R.layout.show_report_err_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            // Each showing sends an error log asynchronously whose message holds the flag in
            // decimal and hex, e.g. errorFlag 26 gives "ReportErrorEmailFilter 26 0x1A".
            LogUploader.sendErrorLogAsync(activity, new Exception(
                    "ReportErrorEmailFilter " + errorFlag + " 0x" + String.format("%X", errorFlag)), false, false);

            Button reportBtn = (Button) dialog.findViewById(R.id.btn_report);
            Button noBtn = (Button) dialog.findViewById(R.id.btn_no);
            TextView errorTv = (TextView) dialog.findViewById(R.id.err_description_tv);
            TextView infoCodeTv = (TextView) dialog.findViewById(R.id.info_code_tv);
            errorTv.setText(msg);
            // Kept in a local so ReportClickListener gets the same info-code text that the dialog
            // shows.
            String infoCode = activity.getResources().getString(R.string.info_code) + " " + String.valueOf(errorFlag);
            infoCodeTv.setText(infoCode);
            AppUtils.setUpperCaseText(reportBtn, activity);
            // Resolved once here; a null dialogOption, or one whose getter keeps its default,
            // yields null.
            final OnClickListener noListener =
                    dialogOption != null ? dialogOption.getNegativeClickListener() : null;
            reportBtn.setOnClickListener(new ReportClickListener(activity, infoCode, dialog, dialogOption));

            noBtn.setOnClickListener(new CancelReportClickListener(activity, noListener, dialog));

            // A null listener here leaves cancel with no callback.
            dialog.setOnCancelListener(
                    dialogOption != null ? dialogOption.getCancelListener() : null
            );

            // Clears the dismiss listener on this new dialog, so only the buttons and cancel reach
            // the caller.
            dialog.setOnDismissListener(null);
        }
    }

    /**
     * Shows the purchase offer. When the inventory already has details for the remove.ads SKU, the
     * yes button reads the localized buy word, a space and that price; otherwise it keeps the
     * layout text. Both buttons share one PurchaseManager instance.
     */
    public static void showRemoveWatermarkDialog(final Activity activity) {
        View view = inflateLayout(activity, R.layout.show_remove_watermark_and_ds_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
            Button noBtn = (Button) dialog.findViewById(R.id.no_btn);

            final PurchaseManager manager = PurchaseManager.getInstance(activity);
            Inventory inventory = manager.getInventory();
            if (inventory.hasDetails("remove.ads")) {
                String price = inventory.getSkuDetails("remove.ads").getPrice();
                yesBtn.setText(activity.getString(R.string.buy) + " " + price);
            }

            yesBtn.setOnClickListener(new InstallPlayStoreClickListener(dialog, activity, manager));

            noBtn.setOnClickListener(new DisposeClickListener(dialog, manager));
        }
    }

    /**
     * Free-text feedback dialog that receives the caller's DialogOptions. The keyboard is raised
     * at once, a text watcher attached afterwards updates the submit button as the user types, and
     * the options reach both buttons and the cancel listener.
     */
    public static void showEditableFeedbackDialog(final Activity activity, final String emailTitle,
            final DialogOptions dialogOption) {
        final View view = inflateLayout(activity, R.layout.show_editable_feedback_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            TextView notNowBtn = (TextView) dialog.findViewById(R.id.not_now_btn);
            TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
            final EditText contentEt = (EditText) dialog.findViewById(R.id.suggest_feedback_et);
            AppUtils.setUpperCaseText(notNowBtn, activity);
            AppUtils.setUpperCaseText(submitBtn, activity);
            // Submit starts disabled while the box is empty, tinted with alpha 0x4C, which is 76
            // of 255, about 30% opaque.
            if ((submitBtn != null) && (contentEt.getText().length() == 0)) {
                submitBtn.setClickable(false);
                submitBtn.setEnabled(false);
                submitBtn.setTextColor(Color.argb(0x4C, 0x1D, 0xE9, 0xB6));
            }

            final InputMethodManager inputMethodMgr = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Clearing these two flags lets the dialog window take focus and work with the input
            // method, which the soft input mode and toggleSoftInput below rely on.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            contentEt.requestFocus();
            // The first argument 1 equals InputMethodManager.SHOW_IMPLICIT; this is a toggle, so
            // it shows the keyboard if hidden and hides it if already shown.
            inputMethodMgr.toggleSoftInput(1, 0);

            contentEt.addTextChangedListener(new ButtonStateTextWatcher(submitBtn, activity));

            // Both buttons get the InputMethodManager and dialogOption; submit also gets the text
            // box, emailTitle and activity.
            notNowBtn.setOnClickListener(new SoftInputDismissClickListener(inputMethodMgr, dialog, dialogOption));

            submitBtn.setOnClickListener(new SubmitFeedbackClickListener(inputMethodMgr, dialog, dialogOption, contentEt, emailTitle, activity));

            dialog.setOnCancelListener(
                    dialogOption != null ? dialogOption.getCancelListener() : null
            );

            dialog.setOnDismissListener(null);
        }
    }

    /**
     * Same layout and keyboard setup as showEditableFeedbackDialog, but for a BaseActivity and
     * without DialogOptions: the watcher, not-now and submit handlers are different classes, and
     * no cancel or dismiss listener is set.
     */
    public static void showFeedbackDialog(final BaseActivity activity) {
        final View view = inflateLayout(activity, R.layout.show_editable_feedback_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            TextView notNowBtn = (TextView) dialog.findViewById(R.id.not_now_btn);
            TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
            final EditText contentEt = (EditText) dialog.findViewById(R.id.suggest_feedback_et);
            AppUtils.setUpperCaseText(notNowBtn, activity);
            AppUtils.setUpperCaseText(submitBtn, activity);
            if ((submitBtn != null) && (contentEt.getText().length() == 0)) {
                submitBtn.setClickable(false);
                submitBtn.setEnabled(false);
                submitBtn.setTextColor(Color.argb(0x4C, 0x1D, 0xE9, 0xB6));
            }

            final InputMethodManager inputMethodMgr = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            contentEt.requestFocus();
            inputMethodMgr.toggleSoftInput(1, 0);

            contentEt.addTextChangedListener(new BaseActivityButtonTextWatcher(submitBtn, activity));

            notNowBtn.setOnClickListener(new DismissOnlyClickListener(dialog));

            submitBtn.setOnClickListener(new FeedbackEmailClickListener(dialog, contentEt, activity));
        }
    }

    /**
     * Like showOnUiThread, skips a null or finishing activity and otherwise posts an
     * ErrorDialogWithCallbackRunnable carrying the DialogOptions.
     */
    public static void showReportErrorOnUiThread(final Activity activity, final String msg, final int errorFlag,
            final DialogOptions dialogOption) {
        if (activity != null && (!activity.isFinishing())) {
            activity.runOnUiThread(new ErrorDialogWithCallbackRunnable(activity, msg, errorFlag, dialogOption));
        }
    }

    /**
     * Returns the shown dialog, or null if inflation failed.
     */
    public static Dialog showSaveVideoFailedDialog(final Activity activity, final int errorFlag,
            final OnClickListener listener) {
        View view = inflateLayout(activity, R.layout.show_save_video_failed_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            // A flag of -1 maps to the fixed code 0x1300 (4864) and any other flag is negated,
            // e.g. 5 gives -5, which the log below prints as "-5 0xFFFFFFFB" because %X shows an
            // int's two's-complement bits.
            final int errorCode = errorFlag != -1 ? -errorFlag : 0x1300;

            LogUploader.sendErrorLogAsync(activity, new Exception(
                    "SaveVideoFailedEmailFilter " + errorCode + " 0x" + String.format("%X",
                            (errorCode))), false, false);

            // Retry
            dialog.findViewById(R.id.btn_retry).setOnClickListener(
                    new DismissAndDelegateClickListener(dialog, listener));

            // choose new Music
            dialog.findViewById(R.id.btn_retry_choose).setOnClickListener(
                    new DismissAndRelayClickListener(dialog, listener));

            // The report button gets the derived code, not the raw flag.
            dialog.findViewById(R.id.btn_report).setOnClickListener(new InfoCodeClickListener(activity, errorCode));

            return dialog;
        }
        return null;
    }

    /**
     * Shows the permission prompt and returns it, or null if inflation failed. Only the cancel
     * handler is given the dialog; the ok handler gets just the context.
     */
    public static Dialog showGrantInstagramPermissionDialog(final Context context) {
        View view = inflateLayout(context, R.layout.grant_instagram_permission_dlg);
        if (view != null) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            final ColorDrawable cd = new ColorDrawable(0x00000000);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();
            TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
            final View okButton = view.findViewById(R.id.btn_ok);

            AppUtils.setUpperCaseText(cancelButton, context);

            cancelButton.setOnClickListener(new DismissSimpleClickListener(dialog));

            okButton.setOnClickListener(
                    new GrantInstagramPermissionClickListener(context));
            return dialog;
        }
        return null;
    }
}
