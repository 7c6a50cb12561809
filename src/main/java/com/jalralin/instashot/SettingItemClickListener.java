/*
 * Dispatches clicks in the settings list. It resolves each row to a setting id through the adapter
 * and switches on that id. Each case opens a dialog, toggles the row's switch, launches an
 * activity or sends a mail. Web pages go through a helper that opens SettingWebViewActivity with a
 * named page.
 */
package com.jalralin.instashot;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.instashot.adapter.SettingAdapter;
import com.jalralin.instashot.common.FolderSelector;
import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.data.Preferences;

import videoeditor.video.star.videostars.R;

/**
 * Item click listener of the settings list: each row id (SettingAdapter.getSettingId) leads to its
 * end. Rows without an end here (share, localization, version, follow, promotion) do nothing.
 */
final class SettingItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity activity;

    SettingItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The id comes from the adapter, not from the position, so reordering rows does not change
        // which action runs.
        int settingId = ((SettingAdapter) parent.getAdapter()).getSettingId(position);
        switch (settingId) {
            case 1:
                // The current language index is preselected; LanguageClickListener handles the new
                // choice.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.setting_language_title)
                        .setSingleChoiceItems(MaskResources.languageNames, Preferences.getLanguage(activity),
                                new LanguageClickListener(activity))
                        .show();
                break;
            case 2:
            case 15:
                // The switch rows toggle their switch; its listener stores the new state.
                ((CompoundButton) view.findViewById(R.id.list_item_switch)).toggle();
                break;
            case 3:
                // The chosen folder comes back in onActivityResult for request 1.
                activity.startActivityForResult(new Intent(activity, FolderSelector.class), 1);
                break;
            case 4:
                // Ids 4, 6 and 8 hand off entirely to the activity, AppUtils and DialogFactory.
                activity.showVideoCodecDialog();
                break;
            case 5:
                openWebPage("FAQ");
                break;
            case 6:
                // The first text argument is empty; only the subject comes from resources.
                AppUtils.sendLogEmail(activity, "", activity.getString(R.string.feedback_subject));
                break;
            case 8:
                DialogFactory.showRateDialog(activity);
                break;
            case 10:
                openWebPage("ThankYou");
                break;
            case 11:
                openWebPage("PrivacyPolicy");
                break;
            case 12:
                openWebPage("Legal");
                break;
            // Any id not listed, including 7, 9, 13 and 14, is ignored.
            default:
                break;
        }
    }

    /**
     * The content extra names the page SettingWebViewActivity should show, for example "FAQ".
     */
    private void openWebPage(String content) {
        Intent intent = new Intent(activity, SettingWebViewActivity.class);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }
}
