/*
 * Broadcast receiver that, on each broadcast, reads the intent's ".action" string extra into a
 * formatted message and takes no further action.
 */
package com.application.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String logTag = AlarmReceiver.class.getSimpleName();

	private static String pendingAction = null;
	private static Context appContext = null;


	@Override
	public void onReceive (Context context, Intent intent) {
		String.format("onReceive:: Running.. [%s]", intent.getStringExtra(".action"));
	}

}
