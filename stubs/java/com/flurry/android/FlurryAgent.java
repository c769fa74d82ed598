// Stand-in for the Flurry Analytics SDK's FlurryAgent: session start and event logging are no-ops here.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withPulseEnabled(boolean pulseEnabled) {
            return this;
        }

        /**
         * Does nothing, where the real builder starts Flurry with this key; logEvent above
         * likewise records nothing.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
