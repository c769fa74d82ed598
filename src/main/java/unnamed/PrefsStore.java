/*
 * Stores and loads single string values in a named private SharedPreferences file; a null context
 * makes either call do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static final String TAG = PrefsStore.class.getSimpleName();

    /**
     * apply writes asynchronously, so true only means the edit was queued, not that it reached
     * storage. A null context gives false.
     */
    public static boolean savePref(Context context, String sharedPrefName, String key, String value) {
        boolean retve;
        if (context == null) {
            retve = false;
        } else {
            SharedPreferences pref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
            retve = true;
        }
        return retve;
    }

    /**
     * Returns null for a null context, a missing key or an empty stored value, so "" never comes
     * back.
     */
    public static String loadPref(Context context, String sharedPrefName, String key) {
        String retve = null;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
            String tmpval = pref.getString(key, "");
            if (tmpval.length() > 0) {
                retve = tmpval;
            }
        }
        return retve;
    }
}
