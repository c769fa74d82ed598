/*
 * Stand-in for the Facebook SDK's ProfileTracker (not the real SDK): tracks from construction
 * until stopTracking(); each change of the current profile is told on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> trackers = new ArrayList<>();

    public ProfileTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    /**
     * Called on every setCurrentProfile, even when the profile is unchanged, whereas the SDK
     * broadcasts only on an actual change.
     */
    static void notifyChange(final Profile oldProfile, final Profile newProfile) {
        final List<ProfileTracker> copy;
        synchronized (trackers) {
            copy = new ArrayList<>(trackers);
        }
        for (final ProfileTracker tracker : copy) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tracker.onCurrentProfileChanged(oldProfile, newProfile);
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
