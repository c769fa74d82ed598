/*
 * Sets up the process-wide services (Facebook, crash logging, Flurry, default font) when the app
 * starts, before any activity runs. The first onCreate also stores the singleton that getInstance
 * returns, registers for push messages and loads the game sounds on a background task. AppHost
 * callers get the login, game and notification activity classes through the three getters. The
 * base context must be attached first, which is why AppInitializer runs in attachBaseContext.
 */
package com.application.game.briscola;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.application.common.BaseApp;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import unnamed.AppHost;
import unnamed.AppInitializer;
import unnamed.BriscolaGame;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.PushRegistrar;
import unnamed.SoundPlayer;
import unnamed.UserAgentProvider;
import unnamed.UserInfo;

public class BriscolaApp extends BaseApp implements AppHost {
	static String TAG = BriscolaApp.class.getSimpleName();
	/**
	 * Stays null until the first onCreate sets it, so getInstance returns null before then.
	 */
	private static BriscolaApp instance = null;
	static BriscolaGame currentGame = null;

	public static BriscolaApp getInstance() { return instance; }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate and after super has set the base context, which the initializer may
		// need.
		AppInitializer.attach(this);
	}

	/**
	 * Inits on app start, before the first activity
	 */
	@SuppressWarnings("unused")
	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

        Logger.init(this, new Crashlytics());
		// Flurry is built with its own logging off; the API key comes from a string resource.
		new FlurryAgent.Builder()
				.withLogEnabled(false)
				.withLogLevel(Log.INFO)
				.withPulseEnabled(false)
				.build(this, getString(R.string.flurry_id));

		// Only sets the default font; each activity must still wrap its context (as C2DM_Activity
		// does) for the font to apply.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath(getString(R.string.default_font_name_regular))
				.setFontAttrId(R.attr.fontPath)
				.build()
		);

		// The guard keeps user tagging, push registration and sound loading to a single run, even
		// if onCreate is entered again.
		if (instance == null) {
			instance = this;
			if (!DeviceUtils.isEmpty(UserInfo.getInstance(getBaseContext()).getUserId()))
				Crashlytics.setUserIdentifier(UserInfo.getInstance(getBaseContext()).getUserId());
			UserAgentProvider.getInstance(getBaseContext());
			String.format("onCreate: user_agent=%s", UserAgentProvider.getInstance(getBaseContext()).getUserAgent());

			PushRegistrar.init(this);

			// The sounds load off the main thread; instance is already set by now, so the null
			// check inside normally passes.
			new AsyncTask<Void, Void, Object>() {

				@Override
				protected final Object doInBackground(Void... params) {
					if (BriscolaApp.getInstance() == null) {
						// app not ready yet: nothing to load
					} else {
						SoundPlayer soundPlayer = SoundPlayer.getInstance(BriscolaApp.this.getBaseContext());
						// The first argument is the id the sound is stored under, so later
						// playback must use 1, 2, 4, 5 or 6.
						soundPlayer.addSound(1, R.raw.card001);
						soundPlayer.addSound(2, R.raw.card002);
						soundPlayer.addSound(4, R.raw.win);
						soundPlayer.addSound(5, R.raw.failtrombone03);
						soundPlayer.addSound(6, R.raw.button9);
						String.format("LoadSoundsAsync: loaded: %d", soundPlayer.getSoundCount());
					}
					return null;
				}
			}.execute();
		}
	}

	@Override
	public final Object getLoginActivityClass() { return com.application.game.briscola.Main.class; }
	@Override
	public final Object getGameActivityClass() { return Briscola.class; }
	@Override
	public final Object getNotifyActivityClass() { return C2DM_Activity.class; }

}
