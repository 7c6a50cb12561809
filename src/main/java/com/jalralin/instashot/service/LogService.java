/*
 * Service whose start intent picks which log upload to run. A missing or empty "logFilePath" extra
 * means a feedback bundle of all logs (LogFeedbackTask); otherwise that one file is sent
 * (LogFileSendTask) with the "isNativeCrash" extra. Each upload runs on a new thread and reports
 * back through the shared handler, which stops the service.
 */
package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jalralin.dialog.Logger;

public class LogService extends Service{
	
	/**
	 * Shared with both tasks; their what=0 message is how a finished upload stops this service.
	 */
	Handler handler = new LogServiceHandler(this);
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.log(LogService.class.getSimpleName(), "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			String logFilePath = intent.getStringExtra("logFilePath");
			// Flushes buffered log output before files are read or zipped, so they hold the latest
			// entries.
			Logger.flush();
			
			if(logFilePath == null || logFilePath.equals(""))
			{
				//self send feed back;
				Log.e("LogService", "sendLogFiles");
				Thread sendLogThread = new Thread(new LogFeedbackTask(this));
				sendLogThread.start();
			}
			else{
				boolean isNativeCrash = intent.getBooleanExtra("isNativeCrash", false);
				Thread sendLogThread = new Thread(new LogFileSendTask(this,logFilePath,isNativeCrash));
				sendLogThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If reading the intent throws, e.g. for a null intent, no task has been started, so
			// the service stops itself here.
			stopSelf();
		}
		super.onStart(intent, startId);
	}


}
