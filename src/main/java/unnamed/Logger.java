/*
 * Both methods are empty: init ignores its context and kit, and log takes nothing.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Start of the crash reporting kit and its log call. Crash reports are not sent anywhere, so both
 * do nothing.
 */
public final class Logger {

    public static void init(Context context, Crashlytics kit) {
    }

    public static void log() {
    }
}
