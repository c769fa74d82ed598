/*
 * Reads and writes user settings kept in the shared preferences file "preffile", plus a few values
 * from string resources. Nickname and gender are plain string keys. Match counters are kept per
 * game mode and updated by reading the current value with getIntValue and writing back one more as
 * a string with setPrefString, both inherited from AppPrefs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.game.briscola.R;

public class SettingsStore extends AppPrefs {
	private static final String logTag = SettingsStore.class.getSimpleName();

	public static String getAppId(Context context) {
		return context.getString(R.string.app_id);
	}

	public static String getDownloadChannel(Context context) {
		return context.getString(R.string.app_download_channel);
	}

	public static String getAuthUrl(Context context) {
		String thePassword =
				DeviceUtils.decodeString(context.getString(R.string.app_auth_url));
		return thePassword;
	}

	/**
	 * Writes an empty string instead of removing the key, so getUsername then returns "".
	 */
	public static void clearUser(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("preffile", 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("generic-user", "");
			editor.apply();
		}
	}

	/**
	 * Strips every character outside letters, digits, dot, underscore and hyphen, then checks the
	 * length. 4 to 31 characters is stored and gives 1, 32 or more gives -1, 3 or fewer gives -2,
	 * and a null context gives 0. Example: "ab c!" becomes "abc", length 3, so the result is -2
	 * and nothing is stored.
	 */
	static int setUsername(Context context, String nickname) {
		int result = 0;
		if (context == null) {
			return 0;
		}

		String validNick = nickname.replaceAll("[^A-Za-z0-9._-]", "");
		new StringBuilder("setMyUsername::nick BEFORE=").append(nickname)
				.append(", AFTER=").append(validNick);

		if (validNick.length() >= 32) {
			result = -1;
		} else if (validNick.length() <= 3) {
			result = -2;
		} else if (validNick.length() > 3 &&
				validNick.length() < 32){
			SharedPreferences prefs = context.getSharedPreferences("preffile", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("generic-user", validNick);
			editor.apply();
			result = 1;
		}

		return result;
	}

	public static String getUsername(Context context) {
		String result = "";
		if (context != null) {
			result =
					context.getSharedPreferences("preffile", 0).getString("generic-user", "");
		}
		return result;
	}

	public static void setMale(Context context) {
		setGender(context,
				"M");
	}

	public static void setFemale(Context context) {
		setGender(context,
				"F");
	}

	/**
	 * Unlike the username methods there is no null check, so a null context throws
	 * NullPointerException.
	 */
	public static void setGender(Context context, String gender) {
		SharedPreferences.Editor editor =
				context.getSharedPreferences("preffile", 0).edit();
		editor.putString("user-gender", gender);
		editor.apply();
	}

	public static String getGender(Context context) {
		return context.getSharedPreferences("preffile", 0).getString("user-gender", "");
	}

	public static String getDeviceName(Context context) {
		return android.os.Build.MODEL;
	}

	/**
	 * Modes 0, 1 and 2 map to the single, multiplayer and bluetooth counters; any other mode
	 * changes nothing. Example: a stored 4 for mode 1 is rewritten as "5".
	 */
	public static void incrementMatchCounter(Context context, int gameMode) {
		int currentCount = -1;

		if (gameMode == 0) {
			currentCount = getMatchCounter(context, gameMode);
			setPrefString(context,
					"game-matches-counter-start-singlemode",
					("" + (currentCount + 1)));
		}

		if (gameMode == 1) {
			currentCount = getMatchCounter(context, gameMode);
			setPrefString(context,
					"game-matches-counter-start-multiplayer",
					("" + (currentCount + 1)));
		}

		if (gameMode == 2) {
			currentCount = getMatchCounter(context, gameMode);
			setPrefString(context,
					"game-matches-counter-start-bluetooth",
					("" + (currentCount + 1)));
		}
	}

	private static int getMatchCounter(Context context, int gameMode) {
		int count = 0;

		if (gameMode == 0) {
			count = getIntValue(context,
					"game-matches-counter-start-singlemode");
		}

		if (gameMode == 1) {
			count = getIntValue(context,
					"game-matches-counter-start-multiplayer");
		}

		if (gameMode == 2) {
			count = getIntValue(context,
					"game-matches-counter-start-bluetooth");
		}

		return count;
	}
}
