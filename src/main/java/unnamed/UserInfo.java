/*
 * Singleton that reads and clears the user id stored under user_id in the userinfo.pref file
 * through PrefsStore. The context from the first getInstance call is kept for all later calls.
 */
package unnamed;

import android.content.Context;

public class UserInfo {
	private final static String TAG = UserInfo.class.getSimpleName();
	private static UserInfo instance = null;
	public Context context = null;
	
	private UserInfo() {
		;
	}
	
	public static UserInfo getInstance(Context ctx) {
		if(instance == null) {
			instance = new UserInfo();
			instance.context = ctx;
		}
		return instance;
	}

	public final String getUserId() {
		return PrefsStore.loadPref(instance.context, "userinfo.pref", "user_id");
	}

	/**
	 * Stores an empty string, which loadPref reports as null, so getUserId returns null
	 * afterwards.
	 */
	public final boolean resetUserId() {
		String.format("resetUserId");
		return PrefsStore.savePref(instance.context, "userinfo.pref", "user_id", "");
	}
}
