/*
 * Models one settings row and provides the factory that builds the whole list in display order.
 * Fields are set only in the private constructor. createSettingItems reads string resources and
 * Preferences once, so descriptions such as the language name and save path are a snapshot from
 * that moment. Each item carries a SettingAdapter type constant, which picks its layout, and a
 * fixed id that stays with the setting when optional rows shift positions. The promote row appears
 * only when the promotion config has an ad with non-empty extra text. The codec switch row appears
 * only on hardware-codec-capable devices.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.data.Preferences;
import com.cc.promote.PromoteConfig;
import com.cc.promote.model.ExtendedInfo;

import java.util.ArrayList;
import java.util.List;

import videoeditor.video.star.videostars.R;

public final class SettingItem {

    private int type;
    private int id;

    private String title;
    private String description;

    private SettingItem(int type, int id, String title, String description) {
        this.type = type;
        this.id = id;

        this.title = title;
        this.description = description;
    }

    public final int getType() {
        return type;
    }

    public final int getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Joins the setting_version string and the package's versionName. If the lookup throws
     * NameNotFoundException it returns null, which leaves the version row with a null description.
     */
    private static String buildVersionText(Context context) {
        String text = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            text = context.getString(R.string.setting_version) + " " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Ids 0 to 13 follow list order, so for those rows the id equals the position. The optional
     * rows break this: with the promote row (id 16) present, follow-me (id 14) sits at position 15
     * and the codec switch (id 15) at 16. Without the promote row they sit at 14 and 15, so
     * callers match on getId, not position.
     */
    public static List<SettingItem> createSettingItems(Context context) {
        List<SettingItem> items = new ArrayList<SettingItem>();

        Resources resources = context.getResources();
        boolean isHWCodecCapable = Preferences.isHwCodecCapable(context);

        // General section
        items.add(new SettingItem(SettingAdapter.TYPE_HEADER, 0, resources.getString(R.string.setting_general_title), ""));

        // An index outside languageNames, such as -1 or a value past its end, gives an empty
        // description instead of an exception.
        int languageIndex = Preferences.getLanguage(context);

        // Language
        SettingItem item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 1, resources.getString(R.string.setting_language_title), languageIndex >= 0 && languageIndex < MaskResources.languageNames.length ? MaskResources.languageNames[languageIndex] : "");
        items.add(item);

        // addtags
        item = new SettingItem(SettingAdapter.TYPE_ADD_TAGS, 2, resources.getString(R.string.setting_addtags_title), "");
        items.add(item);

        // Save path
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 3, resources.getString(R.string.setting_savepath_title), Preferences.getSavePath(context));
        items.add(item);

        // Video codec
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 4, resources.getString(R.string.setting_videocodec_title), resources.getString(R.string.setting_videocodec_des));
        items.add(item);

        // FAQ
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 5, resources.getString(R.string.setting_faq_title), resources.getString(R.string.setting_faq_des));
        items.add(item);

        // Feedback
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 6, resources.getString(R.string.setting_feedback_title), resources.getString(R.string.setting_feedback_des));
        items.add(item);

        // Share to friends
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 7, resources.getString(R.string.setting_share_title), resources.getString(R.string.setting_share_des));
        items.add(item);

        // Rate 5 stars
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 8, resources.getString(R.string.setting_rate5star_title), resources.getString(R.string.setting_rate5star_des));
        items.add(item);

        // Localization
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 9, resources.getString(R.string.setting_localization_title), resources.getString(R.string.setting_localization_des));
        items.add(item);

        // Thank you
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 10, resources.getString(R.string.setting_thankyou_title), resources.getString(R.string.setting_thankyou_des));
        items.add(item);

        // Privacy policy
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 11, resources.getString(R.string.setting_privacypolicy_title), resources.getString(R.string.setting_privacypolicy_des));
        items.add(item);

        // Legal
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 12, resources.getString(R.string.setting_legal_title), resources.getString(R.string.setting_legal_des));
        items.add(item);

        // Version
        item = new SettingItem(SettingAdapter.TYPE_DEFAULT, 13, resources.getString(R.string.setting_inshotversion_title), buildVersionText(context));
        items.add(item);

        // SettingAdapter.getView repeats this check at bind time; here the row is added only if
        // both the ad and its extra text are present when the list is created.
        final ExtendedInfo extinfo = PromoteConfig.getInstance(context).getAd();
        if (null != extinfo && !TextUtils.isEmpty(extinfo.extra)) {
            item = new SettingItem(SettingAdapter.TYPE_PROMOTE, 16, "", "");
            items.add(item);
        }
        // Follow me
        item = new SettingItem(SettingAdapter.TYPE_FOLLOWME, 14, "", "");
        items.add(item);

        // Must agree with SettingAdapter.getViewTypeCount, which reads the same preference to
        // decide whether this row's type is counted.
        if (isHWCodecCapable) {
            // SW/HW codec
            item = new SettingItem(SettingAdapter.TYPE_SW_HW_SWITCH, 15, resources.getString(R.string.setting_sw_hw_title), "");
            items.add(item);
        }

        return items;
    }

}
