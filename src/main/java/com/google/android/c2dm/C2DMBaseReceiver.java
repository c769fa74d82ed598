/*
 * IntentService whose worker thread sorts push intents by action. Received messages go to
 * onMessage, and registration results go to onError, onUnregistered or onRegistered.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the push handler service: dispatches the push service's intents (a received message or
 * a registration result) to the subclass.
 */
public abstract class C2DMBaseReceiver extends IntentService {

	public C2DMBaseReceiver(String senderId) {
		// senderId becomes the IntentService's name, which names its worker thread.
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(String errorId);

	public void onRegistered(Context context, String registrationId) {
	}

	public void onUnregistered(Context context) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(context, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			// The extras are checked in this order, so an intent with an error extra reports only
			// the error. A registration intent with none of the three extras, or an intent with
			// any other action, is dropped.
			if (intent.getStringExtra("error") != null) {
				onError(intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else if (intent.getStringExtra("registration_id") != null) {
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		}
	}
}
