/*
 * Keeps one manager per activity, holding that activity's deck preferences file and a progress
 * dialog, and decides whether a regional deck can still be downloaded. A deck counts as stored
 * once its lower-cased name plus "-sign" maps to "1" in those preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.application.common.exceptions.AppError;

import java.util.Locale;

public class DDeckManager {
    static final String TAG = DDeckManager.class.getSimpleName();

    public Activity activity = null;
    public SharedPreferences prefs = null;
    ProgressDialog progressDialog = null;
    public DDeckListener listener = null;

    public interface DDeckListener {
        void onDeclined();
        void onCompleted(AppError err);
        void onStarted();
    }

    private static DDeckManager instance = null;
    private static String[] dialects = {
            "Bolognesi",
            "Sarde",
            "Trentine",
            "Triestine"
    };
    private DDeckManager() {
    }

    /**
     * A call from a different activity discards the old manager and builds a fresh one, so the
     * dialog and preferences belong to the last activity passed, and the listener must be set
     * again.
     */
    public static DDeckManager getInstance(Activity context) {
        if(instance != null) {
            if(context != instance.activity) {
                instance = null;
            }
        }
        if (instance == null) {
            instance = new DDeckManager();
            instance.activity = context;
            instance.prefs = context.getSharedPreferences("preffile-ddecks", Context.MODE_PRIVATE);
            instance.progressDialog = new ProgressDialog(context);
        }
        String log = String.format("getInstance: context: %s, %s", context.getClass().getSimpleName(), context.toString());
        return instance;
    }




    /**
     * Names are compared case-insensitively with the four known decks; for example "SARDE" is
     * downloadable until isStored("SARDE") holds.
     */
    public final boolean isDownloadable(String dial) {
        boolean ret = true;
        boolean fnd = false;
        for(String s : dialects) {
            if (s.toLowerCase(Locale.ITALY).equals( dial.toLowerCase(Locale.ITALY))) {
                fnd = true;
                break;
            }
        }
        String log = String.format("isDownloadable: ret=%s", fnd);

        ret = fnd && ! isStored(dial);
        return ret;
    }

    /**
     * Needs prefs, which getInstance sets; the name is lower-cased the same way as when the marker
     * is written.
     */
    public final boolean isStored(String dial) {
        String hash = prefs.getString(dial.toLowerCase(Locale.ITALY) + "-sign", null);
        boolean ret = (hash != null) && hash.equals("1");
        String log = String.format("isStored:: ret=%s", ret);
        return ret;
    }



}
