/*
 * Turns the key-value bundle of a Firebase cloud message into display text and a tap intent for a
 * notification. Values are read through getRawValue, which also accepts the long gcm.notification.
 * form of a gcm.n. key. getLocalizedMessage prefers a literal text value; otherwise it resolves a
 * string resource named by the message and formats it with JSON arguments. createContentIntent
 * builds a one-shot activity PendingIntent that carries the message's extras without its display
 * keys. One shared instance holds the application context used for the resource and package
 * lookups.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Arrays;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public final class NotificationHelper
{

    static NotificationHelper instance;
    /**
     * Seeded from the uptime clock and incremented for each content intent, so successive
     * PendingIntents get different request codes and the system does not treat them as the same
     * intent.
     */
    public final AtomicInteger requestCodeCounter = new AtomicInteger(
                                    (int) SystemClock.elapsedRealtime());
    public final Context context;

    private NotificationHelper(Context context)
    {
        // Keeps the application context, so the singleton does not hold on to whichever activity
        // or service first called getInstance.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context)
    {
        // Created lazily under the class lock; the context argument of any later call is ignored.
        if (instance == null)
        {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Get the given value from the bundle. If it doesn't exist, return the value stored under the
     * "gcm.notification." form of the key instead.
     */
    public static String getRawValue(Bundle bundle, String key)
    {
        String s = bundle.getString(key);
        // Example: for gcm.n.title the fallback key is gcm.notification.title; a key without
        // gcm.n. is simply looked up twice.
        return s == null ? bundle.getString(key.replace("gcm.n.", "gcm.notification.")) : s;
    }

    public static void copyCloudMessageExtras(Intent intent, Bundle bundle)
    {

        for (String extra : bundle.keySet())
        {
            // Only analytics keys with the google.c.a. prefix and the sender key from are copied,
            // each read as a string.
            if (!extra.startsWith("google.c.a.") && !extra.equals("from"))
            {
                continue;
            }
            intent.putExtra(extra, bundle.getString(extra));
        }
    }

    private static Object[] getLocalizationArgs(Bundle bundle, String key)
    {
        String rawValue = getRawValue(bundle, key + "_loc_args");
        Object[] array;
        // A missing or empty _loc_args entry means the resource is used without formatting
        // arguments.
        if (TextUtils.isEmpty(rawValue))
        {
            return null;
        }
        try
        {
            JSONArray jsonArray = new JSONArray(rawValue);
            array = new Object[jsonArray.length()];
            for (int i = 0; i < array.length; ++i)
            {
                // opt keeps each element's JSON type, so ["x",3] yields a String and an Integer
                // for the later format call.
                array[i] = jsonArray.opt(i);
            }
        }
        catch (JSONException ex)
        {
            String valueOf2 = String.valueOf(key);
            String concat = "_loc_args";
            String valueOf3 = String.valueOf((concat.length() != 0 ? valueOf2.concat(concat) : new String(valueOf2)).substring(6));
            new StringBuilder(String.valueOf(valueOf3).length() + 41 + String.valueOf(rawValue).length()).append("Malformed ").append(valueOf3).append(": ").append(rawValue).append("  Default value will be used.");
            return null;
        }
        return array;
    }

    public final String getLocalizedMessage(Bundle bundle, String key)
    {
        String value = getRawValue(bundle, key);
        if (!TextUtils.isEmpty(value))
        {
            return value;
        }

        String rawValue = getRawValue(bundle, key + "_loc_key");
        if (TextUtils.isEmpty(rawValue))
        {
            return null;
        }

        Resources resources = context.getResources();
        // The _loc_key value names a string resource in this app's package; getIdentifier returns
        // 0 when no such resource exists.
        int identifier = resources.getIdentifier(rawValue, "string", context.getPackageName());
        if (identifier == 0)
        {
            String valueOf2 = String.valueOf(key);
            String concat = "_loc_key";
            String valueOf3 = String.valueOf((concat.length() != 0 ? valueOf2.concat(concat) : new String(valueOf2)).substring(6));
            new StringBuilder(String.valueOf(valueOf3).length() + 49 + String.valueOf(rawValue).length()).append(valueOf3).append(" resource not found: ").append(rawValue).append(" Default value will be used.");
            return null;
        }
        Object[] objects = getLocalizationArgs(bundle, key);
        if (objects == null)
        {
            return resources.getString(identifier);
        }
        try
        {
            // Example: a resource "%1$s has %2$d" with args ["x",3] yields "x has 3"; too few
            // arguments throw MissingFormatArgumentException, which becomes null below.
            return resources.getString(identifier,
                                       objects);
        }
        catch (MissingFormatArgumentException ef)
        {
            String valueOf5 = String.valueOf(Arrays.toString(objects));
            new StringBuilder(String.valueOf(rawValue).length() + 58 + String.valueOf(valueOf5).length()).append("Missing format argument for ").append(rawValue).append(": ").append(valueOf5).append(" Default value will be used.");
            return null;
        }
    }

    public final PendingIntent createContentIntent(Bundle bundle)
    {

        Intent intent = null;
        // A click_action gives an implicit intent for that action, limited to this package;
        // without one the app's launch activity is used, or null is returned if there is none.
        String rawValue = getRawValue(bundle, "gcm.n.click_action");
        if (!TextUtils.isEmpty(rawValue))
        {
            intent = new Intent(rawValue);
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null)
            {
                return null;
            }
        }

        Bundle bundle2 = new Bundle(bundle);
        FirebaseMessagingService.a(bundle2);
        intent.putExtras(bundle2);
        // Display keys in both forms are stripped, so the opened activity receives only the
        // remaining data extras.
        for (String key : bundle2.keySet())
        {

            if (!key.startsWith("gcm.n.") && !key.startsWith("gcm.notification."))
            {
                continue;
            }
            intent.removeExtra(key);
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        return PendingIntent.getActivity(context, requestCodeCounter.incrementAndGet(), intent, PendingIntent.FLAG_ONE_SHOT);

    }
}
