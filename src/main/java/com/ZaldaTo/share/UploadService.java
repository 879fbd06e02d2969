package com.ZaldaTo.share;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ShareManager so the process stays alive while the upload threads work. It does no
 * work of its own.
 */
public class UploadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
