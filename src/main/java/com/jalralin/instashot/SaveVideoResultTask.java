/*
 * Turns the code from a finished video save into the next step. Codes -201 and 2 both open the
 * result activity, passing true only for 2. Every other code reports a failure. The progress
 * display is hidden in all three cases.
 */
package com.jalralin.instashot;

import android.os.Bundle;

import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.StorageUtils;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SaveProgress;
import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.ga.VideoSaveReporter;

final class SaveVideoResultTask implements Runnable {
    final SaveVideoController owner;
    final int resultCode;

    SaveVideoResultTask(SaveVideoController owner, int resultCode) {
        this.owner = owner;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        ReportLogger.appendLog("VideoEditActivity::saveVideo result:" + resultCode);
        // For -201, false is passed to startResultActivity along with the current saved path and
        // transcode info.
        if (resultCode == -201) {
            owner.activity.startResultActivity(false, owner.activity.savedVideoPath, owner.activity.transcodeInfo);
        } else if (resultCode == 2) {
            // 缺少参数时从启动参数中恢复
            if (owner.activity.transcodeInfo == null) {
                // With no transcode info, it is rebuilt from the mMediaParamInfo bundle inside the
                // savedInstanceState extra of the launch intent.
                owner.activity.transcodeInfo = new VideoClipProperty();
                Bundle bundle = owner.activity.getIntent().getBundleExtra("savedInstanceState");
                Bundle clipsInfo = bundle.getBundle("mMediaParamInfo");
                owner.activity.transcodeInfo.fromBundle(clipsInfo);
            }
            owner.activity.startResultActivity(true, owner.activity.savedVideoPath, owner.activity.transcodeInfo);
            // The stored save progress is set to the full 100.
            SaveProgress.set(owner.activity, 100);
            VideoSaveReporter.reportSaveNoSave(EditSettings.isHwEncoderUsed(owner.activity));
        } else {
            // 其他失败
            VideoSaveReporter.reportSaveFailedReason(resultCode);
            // Error logs are sent for every other code. For example, 4868 with free space at the
            // save path sends none, while any other failure code sends one regardless of space.
            if (resultCode != 4868 || StorageUtils.getAvailableSpace(Preferences.getSavePath(owner.activity)) <= 0) {
                // 空间不足的错误只在剩余空间为零时上报log
                LogUploader.sendErrorLogAsync(owner.activity, new Exception("Fake Exception:Failed to init:" + resultCode), false, false);
            }
            VideoEditActivity.onSaveFailed(owner.activity, resultCode);
        }
        // Reached after every branch.
        owner.activity.hideProgress();
    }
}
