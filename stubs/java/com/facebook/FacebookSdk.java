/*
 * Stand-in for the Facebook Android SDK's FacebookSdk (not the real SDK): remembers the application
 * id from the manifest.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        // A null context is silently ignored here, where the SDK rejects it with an exception.
        if (applicationId != null || context == null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("com.facebook.sdk.ApplicationId");
                applicationId = value == null ? null : value.toString();
            }
        } catch (Exception ignore) {
            // an app without the meta-data still runs; tokens then carry no application id
        }
    }

    static String getApplicationId() {
        return applicationId;
    }
}
