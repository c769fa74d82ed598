/*
 * Application object holding process-wide static state that activities reach through the AppHost
 * interface: foreground and invite flags, a session flag, the gap between device and server
 * clocks, and the current multiplayer session. Activities write the foreground flag on resume and
 * pause, and the invite screen reads the time offset to judge expiry. It also builds the
 * rating-dialog listener, plays sounds when they are enabled, and keeps a counter in a separate
 * holder object.
 */
package com.application.common;

import android.app.Application;
import android.content.Context;

import com.application.common.exceptions.AppError;
import com.mopub.mobileads.MoPubInterstitial;

import unnamed.AppContextHolder;
import unnamed.AppHost;
import unnamed.AppPrefs;
import com.application.game.briscola.R;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.MultiplayerSession;
import unnamed.PushListener;
import unnamed.RateDialog;
import unnamed.SoundPlayer;

public class BaseApp extends Application implements AppHost {
		static String logTag = BaseApp.class.getSimpleName();

		/**
		 * Static, so it is shared by every instance of the application.
		 */
		private static boolean					foreground			= false;
		/**
		 * Public and static so other code can set it directly; clearAcceptInvites is the only
		 * AppHost method here that changes it.
		 */
		public static boolean					acceptInvites		= false;


		private static boolean					sessionActive		= false;
		private static long 					serverTime			= 0;
		/**
		 * In seconds, and always stored as an absolute value, so it does not record which clock is
		 * ahead.
		 */
		private static long 					timeOffset			= 0;

		static String							hostId				= "";
		public static MultiplayerSession		multiplayerSession	= null;

		public MoPubInterstitial	interstitial = null;
		public PushListener			adListener = null;


		@Override
		public void onCreate() {
			super.onCreate();

			// Enables the debug flags at startup whenever they are off.
			if (!DebugFlags.isEnabled()) DebugFlags.enable();

			String.format("onCreate --- accept_invites=%s", acceptInvites);
		}

		/**
		 * Parses a server timestamp in seconds whose last character is dropped. Example:
		 * "17000000000" gives serverTime 1700000000, and a device clock at 1700000005 gives
		 * timeOffset 5. A device clock at 1699999995 also gives 5. Null becomes "00", giving 0. An
		 * empty or non-numeric value throws inside the try and leaves both fields unchanged.
		 */
		public static void setServerTime (String value) {
			try {
				if (value == null) {
					String.format("setTime: WARN! Got null");
					value = "00";
				}

				// The value is expected to end with a terminating zero, which is cut off
				if (!value.endsWith("0")) String.format("setTime: warn! No zero-terminated time parameter! [%s]", value);

				// The last character is dropped even when it is not a zero.
				serverTime	= Long.parseLong(value.substring(0, value.length() - 1));
				timeOffset	= (System.currentTimeMillis() / 1000) - serverTime;
				if (timeOffset < 0) timeOffset *= -1;

				if (DebugFlags.isEnabled()) {
                    String.format("setTime: m_time1: %s, m_time2: %d", serverTime, timeOffset);
				}
			} catch (Exception e) {
				if (DebugFlags.isEnabled()) {
					e.printStackTrace();
				} else {
					String.format("setTime: %s", e.toString());
				}
			}
		}

		/**
		 * Builds the rating-dialog listener, and every callback uses the captured context. onLater
		 * saves the first-access preference. onRated first marks the alert done; 4 or 5 stars then
		 * open the store page, and 1 to 3 stars open a feedback page in a web view.
		 */
		public static RateDialog.RateDialogListener createRatingListener(final Context context) {
			return new RateDialog.RateDialogListener() {

				@Override
				public final void onLater() {
					String.format("onLater");
					AppPrefs.saveFirstAccess(context);
				}

				@Override
				public final void onError(AppError error) {
					new StringBuilder("onShow: error=").append(error);
				}

				@Override
				public final void onRated(int starNum) {
					String.format("onRate: starNum=%d", starNum);

					// Mark alert is done
					AppPrefs.setRateAlertDone(context);

					if (starNum > 3) {
						// high rating: open the store page
						DeviceUtils.openAppInStore(context);
					} else {
						// not a top rating
						// - collect user opinion about improvements
						final String url = String.format(
								context.getString(R.string.alert_feedback_url),
								context.getString(R.string.api_base_url),
								starNum);
						// The URL comes from the alert_feedback_url format, filled with the API
						// base URL and then the star count, so the format must take its arguments
						// in that order.
						DeviceUtils.openWebViewActivity(context, url);
					}
				}
			};

		}

		/**
		 * The index goes to the sound player unchanged; nothing plays when sounds are off or there
		 * is no base context.
		 */
		public final void playSound(int index) {

			if (getBaseContext() != null && AppPrefs.isSoundsEnabled(getBaseContext())) {
				SoundPlayer.getInstance(getBaseContext()).playSound(index);
			}
		}

		@Override
		public final boolean isForeground() {
			return foreground;
		}
		@Override
		public final void setForeground(boolean value) {
			foreground = value;
		}

		@Override
		public final boolean isAcceptInvites() {
			return acceptInvites;
		}
		@Override
		public final void clearAcceptInvites() {
			acceptInvites = false;
		}

		@Override
		public final long getTimeOffset() {
			return timeOffset;
		}

		@Override
		public final boolean hasMultiplayerSession() {
			// A session counts only while its requesting flag is set; a null session means none.
			return multiplayerSession != null && multiplayerSession.requesting;
		}

		     /**
		      * The counter lives in the AppContextHolder instance for this context, not in this
		      * class; C2DM_Activity resets it when an invite bundle arrives.
		      */
		     @Override
		     public final int getCounter() {
              return AppContextHolder.getInstance(this).counter;
		     }

	        @Override
	        public final void incrementCounter() {
	              AppContextHolder.getInstance(this).counter++;
	        }

	        @Override
	        public final void resetCounter() {
	              AppContextHolder.getInstance(this).counter = 0;
	        }

		@Override
		public final int getNotificationIcon() {
			return DeviceUtils.getAppIconRes(getBaseContext());
		}

		@Override
		public final String getQuickNotifyText() {
			return getResources().getString(R.string.alert_c2dm_notify_quicktext);
		}

		@Override
		public final String getNotifyText() {
			return getResources().getString(R.string.alert_c2dm_notify_text);
		}

		public static boolean isSessionActive () {
			return sessionActive;
		}
		public static void setSessionActive (boolean value) {
			sessionActive = value;
		}


		/**
		 * Both return null here. C2DM_Activity casts these results to Class and starts them, so a
		 * subclass must return real activity classes for the invite flows to work.
		 */
		@Override	public Object getLoginActivityClass		() 	{return null;}
		@Override	public Object getGameActivityClass		() 	{return null;}

		/**
		 * The activity used for push notifications: C2DM_Activity, which shows the invite dialog.
		 */
		@Override
		public Object getNotifyActivityClass () {
			return C2DM_Activity.class;
		}

		@Override
		public final MultiplayerSession getMultiplayerSession () {
			return multiplayerSession;
		}

		@Override
		public final String getSuffix() {
			return "";
		}
}
