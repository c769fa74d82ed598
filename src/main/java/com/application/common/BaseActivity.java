/*
 * Base activity that ties each screen's lifecycle to the shared application object. Resume sets
 * the application's foreground flag and pause clears it, so the flag is true between a resume and
 * the next pause. Creation routes the hardware volume keys to the music stream and activates
 * Facebook app event logging. Activity results go to the superclass first and then to the Facebook
 * helper.
 */
package com.application.common;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;

import unnamed.AppHost;
import unnamed.DeviceUtils;
import unnamed.FacebookHelper;

public class BaseActivity extends AppCompatActivity {
		private static final String logTag = BaseActivity.class.getSimpleName();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String.format("onCreate: sigkey=%s", DeviceUtils.getSignatureHash(this));

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			AppEventsLogger.activateApp(this);
		}

		@Override
		protected void onPause() {
			super.onPause();

			// Cleared on pause and set on resume. The cast on the next line requires the app's
			// Application class to implement AppHost, or it throws ClassCastException.
			this.resumed = false;

			((AppHost)this.getApplication()).setForeground(false);
		}

		@Override
		protected void onResume() {
			super.onResume();
			this.resumed = true;

			((AppHost)this.getApplication()).setForeground(true);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			String.format("onActivityResult: requestCode=%d resultCode=%d data=%s", requestCode, resultCode, data == null ? "null" : data);

			super.onActivityResult(requestCode, resultCode, data);

			boolean handled = FacebookHelper.handleActivityResult(requestCode, resultCode, data);
			String.format("onActivityResult: FacebookHelper.isActivityResultHandled: ret=%s", handled);
		}

		private boolean resumed = false;

		@Override
		public boolean isFinishing() {
			return super.isFinishing();
		}
}
