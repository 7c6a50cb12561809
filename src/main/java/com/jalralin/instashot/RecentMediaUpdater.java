/*
 * Queries MediaStore for the newest image and the newest video, keeps whichever was modified later
 * and builds its thumbnail. All of this runs on the calling thread, which needs to be a background
 * one for the queries and decoding. The result is stored in the activity's recentMedia and shown
 * in the circle view only after posting to the UI thread.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.instashot.common.CircleView;
import com.jalralin.instashot.data.RecentMedia;

import java.io.File;

/**
 * Finds the newest image or video on the device and shows its thumbnail in the more panel's round
 * view. The track index of the result is 0 for an image and 1 for a video.
 */
final class RecentMediaUpdater implements Runnable {
    final MainActivity activity;
    final CircleView circleView;

    RecentMediaUpdater(MainActivity activity, CircleView circleView) {
        this.activity = activity;
        this.circleView = circleView;
    }

    @Override
    public final void run() {
        RecentMedia image = new RecentMedia();
        RecentMedia video = new RecentMedia();
        // Each query fills its RecentMedia in place and returns whether anything was found.
        boolean hasImage = AppUtils.queryLatestMedia(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        boolean hasVideo = AppUtils.queryLatestMedia(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        // Only the video result is marked with type 1. That type later selects the video thumbnail
        // path, while the image result keeps its initial type.
        video.setMediaType(1);
        RecentMedia latest;
        if (hasImage && hasVideo) {
            // On equal modification times the image wins.
            latest = image.getDateModified() >= video.getDateModified() ? image : video;
        } else if (hasImage) {
            latest = image;
        } else if (hasVideo) {
            latest = video;
        } else {
            // With no media of either kind, nothing is posted, and recentMedia and the view keep
            // their earlier state.
            return;
        }
        final Bitmap thumbnail;
        if (latest.getMediaType() == 0) {
            // The image is decoded sampled toward 256 by 256 through a file uri built from its
            // path.
            thumbnail = ImageUtils.decodeSampledBitmap(activity, 256, 256, Uri.fromFile(new File(latest.getPath())));
        } else {
            // ThumbnailUtils.createVideoThumbnail can return null; the validity check on the UI
            // thread covers that.
            thumbnail = ThumbnailUtils.createVideoThumbnail(latest.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        }
        // A final copy is needed so the anonymous Runnable can capture it.
        final RecentMedia result = latest;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // recentMedia is updated even when the thumbnail is unusable, so the stored entry
                // and the shown picture can differ.
                activity.recentMedia.copyFrom(result);
                if (circleView != null && ImageUtils.isBitmapValid(thumbnail)) {
                    circleView.setImageBitmap(thumbnail);
                }
            }
        });
    }
}
