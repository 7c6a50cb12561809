/*
 * Listens for purchase results and hides the remove-ads button and the watermark layout of its
 * BaseActivity once "remove.ads" is reported purchased. Any other product, a null id or an
 * unpurchased result leaves both views as they are.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.billing.PurchaseManager;

import videoeditor.video.star.videostars.R;

final class AdRemovalListener implements PurchaseManager.PurchaseListener {
    final BaseActivity activity;

    AdRemovalListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseResult(String productId, boolean isPurchased) {
        // Both views are looked up again on every result and may be missing from the current
        // layout, so each one is null-checked before it is hidden.
        View removeAdsBtn = activity.findViewById(R.id.removeads_btn);
        View mWatermarkLayout = activity.findViewById(R.id.watermark_layout);
        if (productId != null
                && productId.equals("remove.ads")
                && isPurchased) {
            if (removeAdsBtn != null) {
                removeAdsBtn.setVisibility(View.GONE);
            }
            if (mWatermarkLayout != null) {
                mWatermarkLayout.setVisibility(View.GONE);
            }
        }
    }
}
