/*
 * Builds and posts a feedback report from all of the service's log files on a background thread,
 * then asks the service to stop. The zip is rebuilt at a fixed path in the log directory and
 * posted only if zipping succeeds. A what=0 message with a null path is sent either way, so
 * LogServiceHandler deletes nothing and just stops the service.
 */
package com.jalralin.instashot.service;

import android.os.Message;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.LogUploader;

final class LogFeedbackTask implements Runnable // collects logs, zips and
												// uploads them; runs on its
												// own thread
{
	final LogService owner;

	LogFeedbackTask(LogService service) {
		this.owner = service;
	}

	@Override
	public final void run() {
		try {
			String zipFilePath = AppUtils.getLogDir(owner) + "/log.zip";
			// Removes any archive left at the same path by an earlier run before zipping again.
			FileUtils.deleteFile(zipFilePath);
			if (LogUploader.zipLogFiles(LogUploader.findLogFiles(owner), zipFilePath)) {
				String logReport = LogUploader.buildReport(owner, null,
						zipFilePath, "Feedback", null);
				LogUploader.postLogBytes(owner, logReport.getBytes(), false);
			}

			Message msg = Message.obtain();
			msg.obj = null;
			msg.what = 0;
			owner.handler.sendMessage(msg);
		} catch (Throwable e) {
			e.printStackTrace();

			Message msg = Message.obtain();
			msg.obj = null;
			msg.what = 0;
			owner.handler.sendMessage(msg);
		}
	}
}
