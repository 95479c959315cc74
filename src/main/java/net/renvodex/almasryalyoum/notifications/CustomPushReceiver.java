/*
 * Receives broadcasts sent to this receiver and only logs each intent's action at debug level. It
 * starts no other work.
 */
package net.renvodex.almasryalyoum.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CustomPushReceiver extends BroadcastReceiver {

	private final String TAG = "CustomPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "action=" + intent.getAction());
	}
}
