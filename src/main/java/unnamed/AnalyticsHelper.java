/*
 * Lazily created singleton whose Tracker turns each call into one Flurry event. Each method builds
 * a fresh parameter map, fills it with strings, and passes it to FlurryAgent.logEvent under a
 * fixed event name, or under the caller's action for logEvent.
 */
package unnamed;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's analytics events through FlurryAgent, one event per call.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance = null;
    public final Tracker tracker = new Tracker();

    private AnalyticsHelper() {
    }

    /**
     * Synchronized, so two threads cannot create two instances; context is not used.
     */
    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public static final class Tracker {

        public void trackRating(String answer, int stars) {
            Map<String, String> params = new HashMap<>();
            params.put("answer", answer);
            // Numbers and booleans are sent as their text; for example, 4 stars becomes "4".
            params.put("stars", String.valueOf(stars));
            FlurryAgent.logEvent("Rating", params);
        }

        public void logFacebookPost(boolean canceled) {
            Map<String, String> params = new HashMap<>();
            params.put("canceled", String.valueOf(canceled));
            FlurryAgent.logEvent("FacebookPost", params);
        }

        public void logEvent(String category, String action, String label) {
            Map<String, String> params = new HashMap<>();
            // Category and label travel as parameters; the action itself becomes the event name.
            params.put("category", category);
            params.put("label", label);
            FlurryAgent.logEvent(action, params);
        }

        public void logMatchResult(boolean win) {
            Map<String, String> params = new HashMap<>();
            params.put("win", String.valueOf(win));
            FlurryAgent.logEvent("MatchResult", params);
        }

        /**
         * Events leave as they are logged; nothing is queued.
         */
        public void dispatch() {
        }
    }
}
