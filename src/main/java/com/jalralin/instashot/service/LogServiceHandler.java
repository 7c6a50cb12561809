/*
 * Handles the upload tasks' completion message. For what=0 it deletes the file whose path is in
 * obj when one is given and then stops the service; any other code is ignored.
 */
package com.jalralin.instashot.service;

import android.os.Handler;
import android.os.Message;

import com.jalralin.dialog.FileUtils;

final class LogServiceHandler extends Handler // deletes the sent log file and
												// stops the service
{
	final LogService service;

	LogServiceHandler(LogService service) {
		this.service = service;
	}

	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			if (msg.obj != null) {
				FileUtils.deleteFile((String) msg.obj);
			}
			service.stopSelf();
			break;
		default:
			break;
		}
	}

}
