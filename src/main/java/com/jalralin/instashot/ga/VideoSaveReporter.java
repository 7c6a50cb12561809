/*
 * Records each stage of a video save as logged events: start, mode, result, timing and failure
 * reason. Most result methods write the same outcome three ways. The first is a save event under
 * "VideoEdit". The second is an alert whose action is the video source read from Preferences. The
 * third is a save-plus-alert pair under "VideoSaveHW" or "VideoSaveSW", chosen by the hardware
 * flag. Error codes are turned into text through CodecErrorMapper or VideoUtils. The methods share
 * no state beyond the application context, so none needs another to be called first.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.data.CodecErrorMapper;
import com.jalralin.instashot.data.Preferences;

public final class VideoSaveReporter extends BaseGAReporter {
    public static void reportSaveError(int error) {
        // getErrorInfo supplies the category and action for this code. When it returns null,
        // nothing is logged at all.
        CodecErrorMapper.ErrorInfo errorInfo = CodecErrorMapper.getErrorInfo(error);
        if (errorInfo != null) {
            // The description goes through orEmpty, so a code that has info but no description is
            // logged with an empty label.
            EventLogger.logError(appContext, errorInfo.category, errorInfo.action,
                orEmpty(CodecErrorMapper.getDescription(error)));
        }
    }

    public static void reportSaveFailedReason(int error) {
        // The same description is logged twice, once as a save event and once as an error event,
        // under identical category and action. The lookup runs once for each.
        EventLogger.logSave(appContext, "VideoEdit", "SaveFailedReason", VideoUtils.getErrorDescription(error));
        EventLogger.logError(appContext, "VideoEdit", "SaveFailedReason", VideoUtils.getErrorDescription(error));
    }

    public static void reportSaveResultWithoutNotification(boolean hardware) {
        // Unlike the other result methods, this alert uses the category "SaveResult" rather than
        // "VideoSaveResult", with the current video source as action.
        EventLogger.logAlert(appContext, "SaveResult", Preferences.getVideoUriSource(appContext), "FailedWithoutNotification");
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "FailedWithoutNotification");
        // The flag sends the save and alert pair to the hardware or the software category, never
        // both.
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "FailedWithoutNotification");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "FailedWithoutNotification");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "FailedWithoutNotification");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "FailedWithoutNotification");
        }
    }

    public static void reportSaveStart() {
        // A start is logged three ways: a save event, a bare "SaveVideo" alert value, and a save
        // event under "VideoSaveStart".
        EventLogger.logSave(appContext, "VideoEdit", "SaveVideo", "Save");
        EventLogger.logAlertValue(appContext, "SaveVideo");
        EventLogger.logSave(appContext, "VideoSaveStart", "Start", "");
    }

    public static void reportSaveStartMode(boolean hardware) {
        // With hardware true, this logs HW save and alert events and "HWStart" under
        // "VideoSaveStart". With false, it logs the SW equivalents, so each call sends three
        // events.
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "Start", "");
            EventLogger.logAlert(appContext, "VideoSaveHW", "Start", "");
            EventLogger.logSave(appContext, "VideoSaveStart", "HWStart", "");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "Start", "");
            EventLogger.logAlert(appContext, "VideoSaveSW", "Start", "");
            EventLogger.logSave(appContext, "VideoSaveStart", "SWStart", "");
        }
    }

    public static void reportSaveSuccess(boolean hardware) {
        // Each call sends four events. With hardware false these are the VideoEdit save, the
        // VideoSaveResult alert, and the VideoSaveSW save and alert.
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "Success");
        // getVideoUriSource is read on every call, so the action reflects the preference value at
        // the moment of reporting.
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "Success");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "Success");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "Success");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "Success");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "Success");
        }
    }

    public static void reportSaveFailed(boolean hardware) {
        // Same four-event pattern as reportSaveSuccess, with the label "Failed".
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "Failed");
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "Failed");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "Failed");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "Failed");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "Failed");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "Failed");
        }
    }

    public static void reportSaveKilled(boolean hardware) {
        // Same four-event pattern, with the label "Killed".
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "Killed");
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "Killed");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "Killed");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "Killed");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "Killed");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "Killed");
        }
    }

    public static void reportSaveResumed(boolean hardware) {
        // A resume writes only save events, two per call. It sends no alerts and does not read the
        // video source.
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "Resumed");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "Resumed");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "Resumed");
        }
    }

    public static void reportSaveCancelledBySharing(boolean hardware) {
        // Same four-event pattern, with the label "CancelledBySharing".
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "CancelledBySharing");
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "CancelledBySharing");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "CancelledBySharing");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "CancelledBySharing");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "CancelledBySharing");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "CancelledBySharing");
        }
    }

    public static void reportSaveCancel(boolean hardware) {
        // Same four-event pattern, with the label "Cancel".
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "Cancel");
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "Cancel");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "Cancel");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "Cancel");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "Cancel");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "Cancel");
        }
    }

    public static void reportSwitchToFfmpeg() {
        // The method takes no hardware flag and always logs under the software category, as a save
        // and an alert.
        EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "SwitchToFFMPEG");
        EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "SwitchToFFMPEG");
    }

    public static void reportSaveTime(boolean hardware, String mVideoDurationStr, String formattedTime) {
        // Duration is the action and the formatted time is the label. The combined category is
        // always logged, then the HW or SW one, so each call sends two alerts.
        EventLogger.logAlert(appContext, "VideoSaveTime", mVideoDurationStr, formattedTime);
        if (hardware) {
            EventLogger.logAlert(appContext, "VideoSaveTimeHW", mVideoDurationStr, formattedTime);
        } else {
            EventLogger.logAlert(appContext, "VideoSaveTimeSW", mVideoDurationStr, formattedTime);
        }
    }

    public static void reportHwEncodeTestFailed() {
        // The encode-test failure is logged as a save-failure reason under the hardware category
        // only.
        EventLogger.logSave(appContext, "VideoSaveHW", "SaveFailedReason", "EncodeTestFailed");
        EventLogger.logAlert(appContext, "VideoSaveHW", "SaveFailedReason", "EncodeTestFailed");
    }

    public static void reportHwContinueSaving() {
        // Logged the same way as the encode-test failure, with the label "ContinueSaving".
        EventLogger.logSave(appContext, "VideoSaveHW", "SaveFailedReason", "ContinueSaving");
        EventLogger.logAlert(appContext, "VideoSaveHW", "SaveFailedReason", "ContinueSaving");
    }

    public static void reportSaveNoSave(boolean hardware) {
        // Same four-event pattern, with the label "SuccessNoSave".
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "SuccessNoSave");
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "SuccessNoSave");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "SuccessNoSave");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "SuccessNoSave");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "SuccessNoSave");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "SuccessNoSave");
        }
    }

    public static void reportSaveNoResultPage(boolean hardware) {
        // Same four-event pattern, with the label "SuccessNoResultPage".
        EventLogger.logSave(appContext, "VideoEdit", "SaveResult", "SuccessNoResultPage");
        EventLogger.logAlert(appContext, "VideoSaveResult", Preferences.getVideoUriSource(appContext), "SuccessNoResultPage");
        if (hardware) {
            EventLogger.logSave(appContext, "VideoSaveHW", "SaveResult", "SuccessNoResultPage");
            EventLogger.logAlert(appContext, "VideoSaveHW", "SaveResult", "SuccessNoResultPage");
        } else {
            EventLogger.logSave(appContext, "VideoSaveSW", "SaveResult", "SuccessNoResultPage");
            EventLogger.logAlert(appContext, "VideoSaveSW", "SaveResult", "SuccessNoResultPage");
        }
    }
}
