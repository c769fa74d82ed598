/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (not the real SDK): tracks from construction
 * until stopTracking(); each change of the current token is told on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> trackers = new ArrayList<>();

    /**
     * There is no startTracking here, so a tracker removed by stopTracking or clear() can never be
     * registered again.
     */
    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    static void notifyChange(final AccessToken oldToken, final AccessToken newToken) {
        final List<AccessTokenTracker> copy;
        synchronized (trackers) {
            copy = new ArrayList<>(trackers);
        }
        for (final AccessTokenTracker tracker : copy) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tracker.onCurrentAccessTokenChanged(oldToken, newToken);
                }
            });
        }
    }

    static void clear() {
        synchronized (trackers) {
            trackers.clear();
        }
    }
}
