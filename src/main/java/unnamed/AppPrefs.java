/*
 * Reads and writes app settings as entries of one private SharedPreferences file named by
 * prefFileName, through static helpers that each take a Context. Most values are stored as strings
 * and read back with an empty-string default, while the sound flag, game level and update flag are
 * ints. The base host and the access timestamps pass through DeviceUtils.encodeString on write and
 * DeviceUtils.decodeString on read, so those keys must be written and read only through these
 * helpers. Access expiry compares a stored yyyy-MM-dd HH:mm:ss stamp with the current time in
 * whole days.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.game.briscola.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppPrefs {
	private static String tag = AppPrefs.class.getSimpleName();
	/**
	 * Integer phase constants 1, 2 and 3, with VALUES holding them in ascending order.
	 */
	public static final class Phase {
		public static final int FIRST = 1; 
		public static final int SECOND = 2;
		public static final int THIRD = 3;
		
		private static final int VALUES[] = { FIRST, SECOND, THIRD };
		
		protected Phase() {
			;
		}
	}
	
	/**
	 * Single preferences file shared by every accessor here; changing the name makes all of them
	 * read a different file and lose previously saved values.
	 */
	private static String prefFileName = "preffile"; 
	
	
	/**
	 * A missing key reads as the empty string, which lets callers use equals and length on the
	 * result directly.
	 */
	private static String getPrefString(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return pref.getString(name, "");
	}    
	
	/**
	 * Parses the stored text as a decimal int; a missing key ("") or non-numeric text makes
	 * parseInt throw, and the method then returns 0, e.g. "42" gives 42 and "abc" gives 0.
	 */
	public static int getIntValue(Context context, String name) {
		int retve = 0;
		try {
			retve = Integer.parseInt(getPrefString(context, name));
		} catch (Exception e) {
			"".format("getGameValueInt:: ERROR: %s", e.getMessage());
		}
		return retve;
	}
	
	/**
	 * commit writes synchronously, and its result, whether the values reached storage, is what
	 * this method returns.
	 */
	public static boolean setPrefString(Context context, String name, String value) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(name, value);
    	return editor.commit();
	}
	
	/**
	 * Empty ids, as judged by DeviceUtils.isEmpty, are ignored, so an already stored id is not
	 * overwritten.
	 */
	public static void setMyFacebookId(Context context, String id) {
		if(DeviceUtils.isEmpty(id)) {
			"".format("setMyFacebookId: invalid value! (%s)", id);
		} else {
			SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = pref.edit();
	    	editor.putString("my-facebook-id", id);
	    	editor.commit();
		}
	}

	public static String getMyFacebookId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return pref.getString("my-facebook-id", "");
	}
	
	public static void setMyFacebookName(Context context, String name) {
		if(DeviceUtils.isEmpty(name)) {
			"".format("setMyFacebookName: invalid value! (%s)", name);
		} else {
			SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = pref.edit();
	    	editor.putString("my-facebook-name", name);
	    	editor.commit();
		}
	}

	public static String getMyFacebookName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return pref.getString("my-facebook-name", "");
	}

	/**
	 * Rejects null, the literal text "null" and anything of 2 characters or fewer; an unset id
	 * reads as "" and so fails the length check.
	 */
	public static boolean hasMyFacebookId(Context context) {
		String id = getMyFacebookId(context);
		return id != null && !id.equals("null") && id.length() > 2;
	}
	
	/**
	 * The R.string.fb_support_page resource is used as a format pattern, with the package name as
	 * its argument.
	 */
	public static String getSupportPageUrl(Context context) {
		return String.format(context.getString(R.string.fb_support_page), context.getPackageName());
	}
	
	/**
	 * Returns null rather than an empty string for a null, "null" or empty id, so callers must
	 * null-check the URL.
	 */
	public static String getFacebookPictureUrl(Context context, String fbid) {
		if(fbid != null && ! fbid.equals("null") && ! fbid.equals("") ) {
			return String.format(context.getString(R.string.fb_picture_url), fbid);
		} else {
			return null;
		}
	}
	
	public static String getInstallReferrer(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return pref.getString("install-referrer-string", "");
	}
	
	public static void setInstallReferrer(Context context, String referrerString) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("install-referrer-string", referrerString);
    	boolean retve = editor.commit();
    	String.format("setInstallReferer:: saved (%s) referrerString: %s", retve, referrerString);
	}
	
	/**
	 * The value is stored through DeviceUtils.encodeString and read back through decodeString in
	 * getMpBaseHost; the two must stay paired.
	 */
	public static void setMpBaseHost(Context context, String host) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("mp-base-host", DeviceUtils.encodeString(host));
    	editor.commit();
	}
	
	public static String getMpBaseHost(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		return DeviceUtils.decodeString(pref.getString("mp-base-host", ""));
	}
	
	
	/**
	 * Stamps the current time under any caller-chosen key, formatted with the Italian locale and
	 * encoded. isLastAccessExpired reads only the "laccess" key, so it sees this stamp only when
	 * key is "laccess".
	 */
	public static void saveLastAccess(Context context, String key) {
		Date d1 = new Date();
		String pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ITALY);
		String date = sdf.format(d1);
		boolean retve = setPrefString(context, key, DeviceUtils.encodeString(date));
		String.format(" saveLastAccess=%s, id=%s, ret=%s", date, key,  retve);
	}
	
	/**
	 * DUMMY_LAST_ACCESS is the fixed text written by resetLastAccessIfExpired. V0_ACCESS_KEY holds
	 * the first-access stamp and V1_ACCESS_KEY the last-access stamp.
	 */
	private static final String DUMMY_LAST_ACCESS = "2000-12-31 00:00:00";
	private static final String V0_ACCESS_KEY = "faccess";
	private static final String V1_ACCESS_KEY = "laccess";
	/**
	 * Overwrites the first-access stamp unconditionally; isFirstAccessExpired calls it only when
	 * no stamp is stored yet.
	 */
	public static void saveFirstAccess(Context context) {
		Date d1 = new Date();
		String pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ITALY);
		String date = sdf.format(d1);
		String key = V0_ACCESS_KEY;
		boolean retve = setPrefString(context, key, DeviceUtils.encodeString(date));
		String.format(" saveFirstAccess=%s, id=%s, ret=%s", date, key,  retve);
	}
	
	/**
	 * Read-only check of the last-access stamp; unlike resetLastAccessIfExpired it never writes.
	 */
	public static boolean isLastAccessExpired(Context context, int maxdays) {
		String key = V1_ACCESS_KEY;
		String strdate = getPrefString(context, key);
		strdate = DeviceUtils.decodeString(strdate);
		
		boolean retve = isDateExpired(strdate, maxdays);
		return retve;
	}
	
	/**
	 * Returns whether the last-access stamp was expired. When it was, the stamp is overwritten
	 * with the fixed DUMMY_LAST_ACCESS text rather than the current time, so the stored value
	 * becomes 2000-12-31 00:00:00 whatever the clock says.
	 */
	public static boolean resetLastAccessIfExpired(Context context, int maxdays) {
		boolean expired = false;
		String key = V1_ACCESS_KEY;
		String strdate = getPrefString(context, key);
		strdate = DeviceUtils.decodeString(strdate);
		expired = isDateExpired(strdate, maxdays);
		if(expired) {
			Date d1 = new Date();
			// the pattern holds no date letters, so it formats to itself
			SimpleDateFormat sdf = new SimpleDateFormat(DUMMY_LAST_ACCESS, Locale.ITALY);
			String date = sdf.format(d1);
			boolean retve = setPrefString(context, key, DeviceUtils.encodeString(date));
			String.format(" resetLastAccess=%s, ret=%s", date, retve);
		}
		return expired;
	}

	/**
	 * Expired means the day difference is above maxdays or negative. For example, with maxdays 7 a
	 * difference of 7 is not expired, while 8 is, and so is -1 (a stamp in the future). The long
	 * difference is cast to int before the comparison.
	 */
	private static boolean isDateExpired(String strdate, int maxdays) {
		boolean retve = false;
		int nDaysAgo = (int)DeviceUtils.getDateDifference(strdate, "yyyy-MM-dd HH:mm:ss", DeviceUtils.DateUnit.DAYS);
		String.format("isFreeOfflineTimeExpired: accessed %s days ago (limit=%s, date_access=%s)", nDaysAgo, maxdays, strdate);
		if(nDaysAgo > maxdays || nDaysAgo < 0) {
			retve = true;
		}
		
		return retve;
	}
	
	/**
	 * A null context returns false without touching storage. On a fresh install the first call
	 * stores the current time as first access and returns false, so the expiry window starts from
	 * that call.
	 */
	public static boolean isFirstAccessExpired(Context context, int maxdays) {
		boolean retve = false;
		if(context != null) {
			String strdate = getPrefString(context, V0_ACCESS_KEY);
			strdate = DeviceUtils.decodeString(strdate);
			if(strdate.equals("")) {
				// no first access stored yet: store it now
				saveFirstAccess(context);
			} else {
				retve = isDateExpired(strdate, maxdays);
			}
		}
		return retve;
	}

	
	/**
	 * Only the exact string "1" counts as done; a missing key reads as "" and yields false.
	 */
	public static boolean isRateAlertDone(Context context) {
		String value = getPrefString(context, "rate-alert-done");
		return (value.equals("1") ? true : false);
	}
	
	public static void setRateAlertDone(Context context) {
		setPrefString(context, "rate-alert-done", "1");
	}
	
	/**
	 * Returns the stored use_ia text when it is at least 2 characters long, and otherwise the
	 * default "0-0-0-0-0".
	 */
	private static String getUseIaRaw(Context context) {
		String defValue = "0-0-0-0-0"; // NB: formato User_IA_Id
		String retve = defValue;
		
		String tmpValue;
		try {
			tmpValue = getPrefString(context, "use_ia");
			if(tmpValue.length() > 1) {
				retve = tmpValue;
			}
		} catch(Exception ex) {
			;
		}
		
		return retve;
	}
	
	/**
	 * Returns the third dash-separated token, e.g. "a-b-c-d-e" gives "c" and the default gives
	 * "0".
	 */
	public static String getUseIaId(Context context) {
		String tmpValue = getUseIaRaw(context);
		
		String tokens[] = tmpValue.split("-");
		String retve = tokens[2];
		
		String.format("getUseIA_Id: id=%s", tokens[2]);
		
		return retve;
	}
	
	/**
	 * Stores the value verbatim; getUseIaId later reads its third dash-separated token.
	 */
	public static void setUseIa(Context context, String value) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("use_ia", value);
		editor.commit();
	}

	public static boolean isSoundsEnabled(Context context) {
		return readSoundsEnabled(context);
	}

	/**
	 * A missing key counts as enabled (default 1). If a non-int value is stored under this key,
	 * getInt throws, value stays 0 and sounds read as disabled.
	 */
	private static boolean readSoundsEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		
		int defValue = 1; // 1=si', 0=no
		int value = 0;
		try {
			value = pref.getInt("sounds_enabled", defValue);
		} catch (Exception e) {
			;
		}
		return (value == 1 ? true : false);
	}
	
	/**
	 * Stored as an int by the settings screen; a missing level reads as 2.
	 */
	public static int getGameLevel(Context context) {
		return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getInt("game_level", 2);
	}
	
	/**
	 * Only the stored int 1 means required; setMandatoryUpdateRequired writes either 1 or 0.
	 */
	public static boolean isMandatoryUpdateRequired(Context context) {
		boolean ret = false;
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		int value = pref.getInt("set-mand-up-req", 0);
		if(value == 1) {
			ret = true;
		}
		
		return ret;
	}
	
	public static void requireMandatoryUpdate(Context context) {
		setMandatoryUpdateRequired(context, true);
	}

	public static void setMandatoryUpdateRequired(Context context, boolean arg) {
		int value = 0;
		if(arg) {
			value = 1;
		} 
		SharedPreferences pref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("set-mand-up-req", value);
		editor.commit();
	}
	
	/**
	 * Kept as an opaque string; no parsing is done here.
	 */
	public static void setGameInvitationsDb(Context context, String value) {
		setPrefString(context, "game-invitations-db", value);
	}
	
	public static String getGameInvitationsDb(Context context) {
		return getPrefString(context, "game-invitations-db");
	}
	
	/**
	 * A missing key ("") counts as enabled, as does "1"; any other stored text disables
	 * notifications.
	 */
	public static boolean areNotificationsEnabled(Context context) {
		String value = getPrefString(context, "use-notifications");
		return value.equals("") || value.equals("1");
	}

}
