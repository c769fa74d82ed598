// Stand-in for the Crashlytics crash-reporting kit: nothing is collected or sent.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    /**
     * Empty body: the real Crashlytics attaches this identifier to later crash reports; here it is
     * dropped.
     */
    public static void setUserIdentifier(String identifier) {
    }
}
