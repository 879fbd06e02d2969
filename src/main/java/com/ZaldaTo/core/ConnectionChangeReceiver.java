package com.ZaldaTo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.LogUtils;

/**
 * Registered by RecPlay for network changes. Back on Wi-Fi, the uploads left unfinished carry on;
 * on other networks the upload workers refuse chunks themselves (ShareManager.checkNetwork).
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifi = AndroidUtils.isWifiConnected(context);
		LogUtils.i("network changed, wifi = " + wifi);
		if (wifi && RecPlay.isInitialize()) {
			RecPlay.Sharer.resumePublishVideo(null);
		}
	}
}
