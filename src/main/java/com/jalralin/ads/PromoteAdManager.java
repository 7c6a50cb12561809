/*
 * Serves one in-house promotion at a time from a fixed list of two items. Each item is built from
 * string and drawable resource ids plus a link. The singleton starts at a randomly chosen item,
 * and next() advances with wraparound. The manager's getters delegate to the current item and fall
 * back to an empty string or null when the index is out of range.
 */
package com.jalralin.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.instashot.InstashotApplication;

import java.util.ArrayList;
import java.util.Random;

import videoeditor.video.star.videostars.R;

public final class PromoteAdManager {
    /**
     * Resolves text on every call and decodes bitmaps lazily, both through the application
     * context, so an item keeps no Context of its own.
     */
    public static final class PromoteAdItem {

        public String getDescription() {
            return InstashotApplication.getAppContext().getResources().getString(descRes);
        }

        public Bitmap getIconBitmap() {
            // Decodes only when ImageUtils reports the cached bitmap invalid, so repeated calls
            // reuse it. The last argument is the 40dp side multiplied by itself; if dpToPx gives
            // 120, that is 14400.
            if(!ImageUtils.isBitmapValid(iconBitmap)) {
                Context context = InstashotApplication.getAppContext();
                Resources resources = context.getResources();
                int size = AppUtils.dpToPx(context, 40F);
                iconBitmap = ImageUtils.decodeSampledResource(resources, iconRes, size, AppUtils.dpToPx(context, 40F) * AppUtils.dpToPx(context, 40F));
            }
            return iconBitmap;
        }

        public Bitmap getCoverBitmap() {
            if(!ImageUtils.isBitmapValid(coverBitmap)) {
                Context context = InstashotApplication.getAppContext();
                Resources resources = context.getResources();
                // For the cover, the size argument is the 119.3dp height, and the product uses
                // 260dp by 119.3dp.
                int size = AppUtils.dpToPx(context, 119.3F);
                coverBitmap = ImageUtils.decodeSampledResource(resources, coverRes, size, AppUtils.dpToPx(context, 260F) * AppUtils.dpToPx(context, 119.3F));
            }
            return coverBitmap;
        }

        public String getLink() {
            return link;
        }

        private int iconRes;
        private int coverRes;
        private int titleRes;
        private int descRes;
        private int buttonRes;
        private String link;
        private Bitmap iconBitmap;
        private Bitmap coverBitmap;

        public PromoteAdItem(int icon, int cover, int title, int desc, String link) {
            iconRes = icon;
            coverRes = cover;
            titleRes = title;
            descRes = desc;
            // The button label is always R.string.try_it_now, whatever item is built.
            buttonRes = R.string.try_it_now;
            this.link = link;
        }

        public String getTitle() {
            return InstashotApplication.getAppContext().getResources().getString(titleRes);
        }

        public String getButtonText() {
            return InstashotApplication.getAppContext().getResources().getString(buttonRes);
        }
    }


    private PromoteAdManager(Context context) {
        currentIndex = 0;
        items = new ArrayList<>();
        this.context = context;
        // Both items get a single-space link, which getAppPackage returns as is.
        items.add(new PromoteAdItem(R.drawable.icon_instaget, R.drawable.in_app_ad_mask, R.string.in_app_ad_title, R.string.in_app_ad_des, " "));
        items.add(new PromoteAdItem(R.drawable.icon_selfiead_small, R.drawable.icon_selfie_cover, R.string.selfie_ad_title, R.string.selfie_ad_desc, " "));
        // nextInt(2) yields 0 or 1, and the min with size minus one keeps the starting index
        // inside the list.
        currentIndex = Math.min((new Random(System.currentTimeMillis())).nextInt(2), items.size() - 1);
    }

    /**
     * Built from the application context on the first call; later calls return the same instance
     * with its current index.
     */
    public static PromoteAdManager getInstance() {
        if(instance == null)
            instance = new PromoteAdManager(InstashotApplication.getAppContext());
        return instance;
    }

    public String getTitle() {
        PromoteAdItem item = itemAt(currentIndex);
        if(item != null)
            return item.getTitle();
        else
            return "";
    }

    public String getDescription() {
        PromoteAdItem item = itemAt(currentIndex);
        if(item != null)
            return item.getDescription();
        else
            return "";
    }

    public Bitmap getIcon() {
        PromoteAdItem item = itemAt(currentIndex);
        if(item != null)
            return item.getIconBitmap();
        else
            return null;
    }

    public Bitmap getCover() {
        PromoteAdItem item = itemAt(currentIndex);
        if(item != null)
            return item.getCoverBitmap();
        else
            return null;
    }

    public String getButtonText() {
        PromoteAdItem item = itemAt(currentIndex);
        if(item != null)
            return item.getButtonText();
        else
            return "";
    }

    public String getAppPackage() {
        PromoteAdItem item = itemAt(currentIndex);
        if(item != null)
            return item.getLink();
        else
            return "";
    }

    /**
     * Wraps from the last index to 0 and otherwise advances by one, so with two items the index
     * alternates 0, 1, 0. It returns true whatever the index.
     */
    public boolean next() {
        if(currentIndex == items.size() - 1)
            currentIndex = 0;
        else
            currentIndex = Math.min(1 + currentIndex, items.size() - 1);
        return true;
    }

    /**
     * The bounds check lets the getters return empty values instead of throwing for an index
     * outside the list.
     */
    private PromoteAdItem itemAt(int i)
    {
        PromoteAdItem item;
        if(i < 0 || i >= items.size())
            item = null;
        else
            item = items.get(i);
        return item;
    }

    private static PromoteAdManager instance;
    private Context context;
    private int currentIndex;
    private final ArrayList<PromoteAdItem> items;
}
