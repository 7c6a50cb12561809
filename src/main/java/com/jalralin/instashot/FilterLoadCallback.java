package com.jalralin.instashot;

import android.graphics.Bitmap;

import com.jalralin.dialog.ImageUtils;
import com.jalralin.instashot.common.ImageLoader;
import com.jalralin.instashot.ga.StepReporter;

import videoeditor.video.star.videostars.R;

/**
 * Opens the filter mode once the image has been loaded at preview size: the item view gives way
 * to the GPU preview of the cropped image and the filter strip replaces the bottom bar. When the
 * image cannot be loaded, the mode is closed again as a cancel would, which reloads the item.
 */
final class FilterLoadCallback implements ImageLoader.LoadCallback {
    final ImageEditActivity activity;

    FilterLoadCallback(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImagesLoaded(Bitmap[] bitmaps) {
        activity.hideProgress();
        activity.filterApplying = false;
        // The state moves to filter mode before the bitmap is checked; a cancel then closes filter
        // mode as a cancel from the panel would.
        activity.editState = 4;
        // An empty result counts as a failed load.
        Bitmap bitmap = bitmaps.length > 0 ? bitmaps[0] : null;
        if (!ImageUtils.isBitmapValid(bitmap)) {
            activity.cancelEdit(-1);
            return;
        }
        // Applying the crop here makes the filter preview show the image as cropped.
        if (activity.imageItem.getCropFilter() != null) {
            bitmap = activity.imageItem.getCropFilter().apply(bitmap);
        }
        // The item view stays out of the preview until the filter is applied or cancelled;
        // dontLoadImage keeps it from being rebuilt meanwhile.
        activity.dontLoadImage = true;
        // Removed only after the bitmap proved valid, so a failed load leaves the item view in
        // place.
        activity.previewLayout.removeView(activity.itemView);
        ImageEditActivity.showFilterPreview(activity, bitmap);
        activity.setFragmentVisible("ToolbarFragment", false);
        activity.showFragment(new EditorFragment(), "ImageFilterEditFragment", R.id.bottom_layout, false);
        StepReporter.reportScreenIn("Filter");
    }
}
