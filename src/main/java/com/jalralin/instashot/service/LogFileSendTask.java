/*
 * Uploads one log file named by the caller, flagged as a native crash or not, and then tells the
 * service to stop. The file is read twice: once to count its bytes, then once into an array of
 * exactly that size. On success the message carries the path, so LogServiceHandler deletes the
 * file; on any failure it carries null and the file is kept.
 */
package com.jalralin.instashot.service;

import android.os.Message;

import com.jalralin.dialog.LogUploader;

import java.io.File;
import java.io.FileInputStream;

final class LogFileSendTask implements Runnable {
	final LogService owner;
	final String logFilePath;
	final boolean isNativeCrash;

	LogFileSendTask(LogService service, String path, boolean crash) {
		this.owner = service;
		this.logFilePath = path;
		this.isNativeCrash = crash;
	}

	@Override
	public final void run() {
		try {
			File logFile = new File(logFilePath);
			FileInputStream inputStream = new FileInputStream(logFile);
			byte[] buff = new byte[8196];
			// totalLen sums the size of every chunk read; e.g. a 20000-byte file reads 8196, 8196
			// and 3608 bytes, giving 20000.
			int len = 0, totalLen = 0;
			while ((len = inputStream.read(buff)) != -1)
				totalLen += len;
			inputStream.close();

			logFile = new File(logFilePath);
			inputStream = new FileInputStream(logFile);
			byte[] logContent = new byte[totalLen];
			inputStream.read(logContent);
			LogUploader.postLogBytes(owner, logContent, isNativeCrash);
			inputStream.close();

			Message msg = Message.obtain();
			msg.obj = logFilePath;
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
