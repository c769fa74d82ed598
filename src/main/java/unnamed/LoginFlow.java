/*
 * Pairs the activity that starts a Facebook login with the listener to run on its result, and
 * checks that the app is configured for login. FacebookHelper.startLoginFlow creates one, runs
 * isLoginActivityAvailable and hasApplicationId, and keeps it active until handleActivityResult
 * runs its callback. Both checks catch exceptions and report them as false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.application.common.facebook.LoginActivity;

import java.util.List;

/**
 * Helper class which allows user to login through Facebook App
 */
class LoginFlow {

    private static String TAG = LoginFlow.class.getSimpleName();

    PushListener callback = null;
    Activity activity = null;

    LoginFlow(Activity activity, PushListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    static boolean isLoginActivityAvailable(Activity activity) {
        Intent intent;
        PackageManager pm;
        List<ResolveInfo> list;
        boolean ret = false;

        try {
            // Availability is tested by resolving the logout intent from LoginActivity; any
            // matching default activity counts.
            intent = LoginActivity.createLogoutIntent(activity);
            pm = activity.getPackageManager();
            list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ret = list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Extract com.facebook.sdk.ApplicationId key name from manifest in order to
     * check whether it's filled
     */
    static boolean hasApplicationId(Activity activity) {
        final String KEY_NAME = "com.facebook.sdk.ApplicationId";
        String value = getMetaData(activity, KEY_NAME);
        // Any non-null string under the key counts. A missing key or a missing meta-data bundle
        // gives false.
        return value != null;
    }

    private static String getMetaData(Context context, String key_name) {
        final int FLAGS = PackageManager.GET_META_DATA;

        ApplicationInfo appInfo = null;
        String ret = null;

        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            appInfo = pm.getApplicationInfo(packageName, FLAGS);

            // metaData is null when the manifest declares none.
            if (appInfo.metaData != null) {
                ret = appInfo.metaData.getString(key_name);
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, leaves the result null.
            e.toString();
        }

        return ret;
    }
}
