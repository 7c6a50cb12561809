/*
 * Holds the views for settings list rows, one class per SettingAdapter row type. SettingAdapter
 * fills these fields with findViewById once per inflated view and keeps the holder in that view's
 * tag. A field whose id is missing from the layout stays null, and getView checks some of them
 * before use.
 */
package com.jalralin.instashot.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalralin.instashot.widget.SwitchCompatFix;

public final class ViewHolders {

    /**
     * View holders for ListView.
     */
    public static final class HeaderHolder {
        public TextView title;
        public View dividerView;//两个划分的粗线
    }

    /**
     * View holders for ListView.
     */
    public static final class ItemHolder {
        public TextView title;
        public TextView description;//作者，联系方式，分享等列表的文本
        public View dividerView;//两个划分的细线
    }

    /**
     * Has the same fields as HwSwitchHolder; here the switch reflects the add-tags preference.
     */
    public static final class AddTagsHolder {
        public TextView title;
        public TextView description;
        public View dividerView;
        public SwitchCompatFix switchView;
    }

    /**
     * View holders for ListView.
     */
    public static final class HwSwitchHolder {
        public TextView title;
        public TextView description;
        public View dividerView;
        public SwitchCompatFix switchView;
    }

    /**
     * Both follow views get the adapter's shared click listener when this holder is first created.
     */
    public static final class FollowMeHolder {
        public ImageButton closeButton;
        public View followInstagramView;
        public View followGooglePlusView;
        public TextView instagramText;
        public TextView googlePlusText;
    }

    public static final class PromoteHolder {
        public TextView title;
    }

}
