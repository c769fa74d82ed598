/*
 * Stand-in for the Facebook SDK's AppEventsLogger (not the real SDK): app activation is not reported
 * anywhere.
 */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * Empty: the SDK logs an app-activation event here.
     */
    public static void activateApp(Context context) {
    }
}
