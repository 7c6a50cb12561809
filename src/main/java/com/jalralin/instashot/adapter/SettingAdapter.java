/*
 * Drives the settings ListView from a row list that SettingItem.createSettingItems builds once, in
 * the constructor. Each item's type constant picks both the layout to inflate and the holder class
 * that getView builds and caches in the view's tag. Switch rows read their state from Preferences
 * on every bind and get a new checked-change listener that holds this adapter. All follow-me rows
 * share one FollowMeClickListener. The hardware-codec capability preference is read both here, for
 * the view type count, and when the items are created, so the two must agree.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.adapter.ViewHolders.AddTagsHolder;
import com.jalralin.instashot.adapter.ViewHolders.FollowMeHolder;
import com.jalralin.instashot.adapter.ViewHolders.HeaderHolder;
import com.jalralin.instashot.adapter.ViewHolders.HwSwitchHolder;
import com.jalralin.instashot.adapter.ViewHolders.ItemHolder;
import com.jalralin.instashot.adapter.ViewHolders.PromoteHolder;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.widget.SwitchCompatFix;
import com.cc.promote.PromoteConfig;
import com.cc.promote.model.ExtendedInfo;

import java.util.List;

import videoeditor.video.star.videostars.R;

public final class SettingAdapter extends BaseAdapter {
    /**
     * These values come back from getItemViewType, and ListView requires them to lie in 0 to
     * getViewTypeCount()-1, so the highest value, 5, must stay below the count.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_ADD_TAGS = 2;
    public static final int TYPE_FOLLOWME = 3;
    public static final int TYPE_SW_HW_SWITCH = 4;
    public static final int TYPE_PROMOTE = 5;

    // The amount of types determines the number of recycled views
    // that can be used in getView(int, View, ViewGroup)
    private static final int VIEW_TYPE_COUNT = 7;

    /**
     * Filled once at construction and only read by getView, so descriptions fixed at creation,
     * such as language and save path, stay as built.
     */
    protected List<SettingItem> items;
    protected Context context;

    // View holders
    protected HeaderHolder headerHolder;
    /**
     * Like headerHolder above, these holder fields are scratch space: getView overwrites the one
     * for the current row type on each call, so each refers only to the last row of that type it
     * bound.
     */
    protected ItemHolder itemHolder;
    protected AddTagsHolder addTagsHolder;
    protected HwSwitchHolder hwSwitchHolder;
    protected FollowMeHolder followMeHolder;
    protected PromoteHolder promoteHolder;

    /**
     * One listener instance is shared by every follow-me row; it keeps this adapter to reach its
     * context.
     */
    private View.OnClickListener clickListener = new FollowMeClickListener(this);

    public SettingAdapter(Context context) {
        this.context = context;
        this.items = SettingItem.createSettingItems(context);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Only position 0, the General header, is not clickable; every other row, including the
        // follow-me and promote rows, reports enabled.
        return position != 0;
    }

    @Override
    public final int getViewTypeCount() {
        // Gives 7 when the codec switch row exists and 6 otherwise; either count covers the type
        // values 0 to 5 that are in use.
        boolean isHardwareCodecCapable = Preferences.isHwCodecCapable(context);
        return isHardwareCodecCapable ? VIEW_TYPE_COUNT : VIEW_TYPE_COUNT - 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public final int getSettingId(int position) {
        // Bounds-checked lookup of the item's fixed setting id, not its position; for example,
        // position 1 gives 1 (language), and any position outside the list gives -1.
        return (position >= 0 && position < items.size()) ? items.get(position).getId() : -1;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        SettingItem item = items.get(position);
        int type = getItemViewType(position);

        // Starts as the plain item layout, so an unknown type still inflates something; the chain
        // below changes it only for known types.
        int layoutId = R.layout.setting_default_item;
        if (type == TYPE_HEADER) {
            layoutId = R.layout.setting_header_item;
        } else if (type == TYPE_DEFAULT) {
            layoutId = R.layout.setting_default_item;
        } else if (type == TYPE_ADD_TAGS) {
            layoutId = R.layout.setting_add_tags_item;
        } else if (type == TYPE_FOLLOWME) {
            layoutId = R.layout.setting_followme_item;
        } else if (type == TYPE_SW_HW_SWITCH) {
            layoutId = R.layout.setting_sw_hw_switch_item;
        } else if (type == TYPE_PROMOTE) {
            layoutId = R.layout.setting_promote_ad_item;
        }

        // A recycled convertView is reused as it is; ListView only hands back views inflated for
        // the same view type, so the tag holds the holder class that matches this type.
        if (convertView == null) {
            convertView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        if (type == TYPE_HEADER) {
            // The holder is built once per inflated view and stored as its tag, so binding a
            // recycled view skips the findViewById lookups.
            headerHolder = (convertView.getTag() != null) ? (HeaderHolder) convertView.getTag() : null;

            if (null == headerHolder) {
                headerHolder = new HeaderHolder();
                headerHolder.title = (TextView) convertView.findViewById(R.id.setting_header_tv);
                headerHolder.dividerView = convertView.findViewById(R.id.divide_line_thick);
                convertView.setTag(headerHolder);
            }

            if (null != headerHolder.title && null != item) {
                headerHolder.title.setText(item.getTitle());
            }
        } else if (type == TYPE_DEFAULT) {
            itemHolder = (convertView.getTag() != null) ? (ItemHolder) convertView.getTag() : null;

            if (null == itemHolder) {
                itemHolder = new ItemHolder();
                itemHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                itemHolder.description = (TextView) convertView.findViewById(R.id.item_description);
                itemHolder.dividerView = convertView.findViewById(R.id.divide_line_thin);
                convertView.setTag(itemHolder);
            }

            if (null != item) {
                if (null != itemHolder.title) {
                    itemHolder.title.setText(item.getTitle());
                }
                if (null != itemHolder.description) {
                    itemHolder.description.setText(item.getDescription());
                }
            }
        } else if (type == TYPE_ADD_TAGS) {
            addTagsHolder = (convertView.getTag() != null) ? (AddTagsHolder) convertView.getTag() : null;

            if (null == addTagsHolder) {
                addTagsHolder = new AddTagsHolder();
                addTagsHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                addTagsHolder.description = (TextView) convertView.findViewById(R.id.item_description);
                addTagsHolder.dividerView = convertView.findViewById(R.id.divide_line_thin);
                addTagsHolder.switchView = (SwitchCompatFix) convertView.findViewById(R.id.list_item_switch);
                convertView.setTag(addTagsHolder);
            }

            if (null != item) {
                if (null != addTagsHolder.title) {
                    addTagsHolder.title.setText(item.getTitle());
                }
                if (null != addTagsHolder.description) {
                    addTagsHolder.description.setText(item.getDescription());
                }
            }

            // Replaces the description just set with on or off text from the stored preference, so
            // the row always shows the saved state.
            boolean isChecked = Preferences.isAddTagsEnabled(context);
            addTagsHolder.description.setText(isChecked ? R.string.on: R.string.off);
            addTagsHolder.switchView.setCheckedAnimated(isChecked);
            // Each bind attaches a new listener bound to this adapter, replacing the one left by
            // any earlier bind of this recycled view.
            addTagsHolder.switchView.setOnCheckedChangeListener(new AddTagsCheckedListener(this));

        } else if (type == TYPE_SW_HW_SWITCH) {
            hwSwitchHolder = (convertView.getTag() != null) ? (HwSwitchHolder) convertView.getTag() : null;

            if (null == hwSwitchHolder) {
                hwSwitchHolder = new HwSwitchHolder();
                hwSwitchHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                hwSwitchHolder.description = (TextView) convertView.findViewById(R.id.item_description);
                hwSwitchHolder.dividerView = convertView.findViewById(R.id.divide_line_thin);
                hwSwitchHolder.switchView = (SwitchCompatFix) convertView.findViewById(R.id.list_item_switch);
                convertView.setTag(hwSwitchHolder);
            }

            if (null != item) {
                if (null != hwSwitchHolder.title) {
                    hwSwitchHolder.title.setText(item.getTitle());
                }
                if (null != hwSwitchHolder.description) {
                    hwSwitchHolder.description.setText(item.getDescription());
                }
            }

            // Works like the add-tags row: the stored hardware-codec flag picks the checked state
            // and the hardware-mode or software-mode text, overriding the item's empty
            // description.
            boolean isChecked = Preferences.isHwCodecEnabled(context);
            hwSwitchHolder.description.setText(isChecked ? R.string.use_hw_codec_mode : R.string.use_sw_codec_mode);
            hwSwitchHolder.switchView.setCheckedAnimated(isChecked);
            hwSwitchHolder.switchView.setOnCheckedChangeListener(new HwSwitchCheckedListener(this));
        } else if (type == TYPE_FOLLOWME) {
            followMeHolder = (convertView.getTag() != null) ? (FollowMeHolder) convertView.getTag() : null;

            if (null == followMeHolder) {
                followMeHolder = new FollowMeHolder();
                followMeHolder.closeButton = (ImageButton) convertView.findViewById(R.id.btn_cancel);
                followMeHolder.followInstagramView = convertView.findViewById(R.id.follome_instagram_btn);
                followMeHolder.followGooglePlusView = convertView.findViewById(R.id.follome_googleplus_btn);

                followMeHolder.instagramText = (TextView) convertView.findViewById(R.id.instagram_text);
                followMeHolder.googlePlusText = (TextView) convertView.findViewById(R.id.googleplus_text);

                // Click listeners are attached only when the holder is first built; recycled
                // follow-me views keep the same shared listener.
                followMeHolder.followInstagramView.setOnClickListener(clickListener);
                followMeHolder.followGooglePlusView.setOnClickListener(clickListener);
                convertView.setTag(followMeHolder);
            }

            // The background, upper-case labels and close-button visibility are set again on every
            // bind, not just at inflation. INVISIBLE keeps the button's space in the layout.
            convertView.findViewById(R.id.followme_layout).setBackgroundColor(Color.rgb(255, 255, 255));
            AppUtils.setUpperCaseText(followMeHolder.instagramText, context);
            AppUtils.setUpperCaseText(followMeHolder.googlePlusText, context);


            followMeHolder.closeButton.setVisibility(View.INVISIBLE);

        } else if (type == TYPE_PROMOTE) {

            promoteHolder = (convertView.getTag() != null) ? (PromoteHolder) convertView.getTag() : null;

            if (null == promoteHolder) {
                promoteHolder = new PromoteHolder();
                promoteHolder.title = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(promoteHolder);
            }

            // The ad is fetched again at bind time; if it is now missing or its extra text is
            // empty, the title keeps whatever text it already showed.
            final ExtendedInfo extinfo = PromoteConfig.getInstance(context).getAd();
            if (null != extinfo && !TextUtils.isEmpty(extinfo.extra)) {
                promoteHolder.title.setText(extinfo.extra);
            }
        }

        return convertView;
    }

}
