/*
 * Builds a long user-agent string describing the app and the device, which RequestManager attaches
 * to each queued request as the "xUA" header. A lazily created instance keeps the context from its
 * first getInstance call. getUserAgent rebuilds the string on every call from package info,
 * display metrics, carrier, network type, locale, device identifiers, location, Play Services
 * version, and the stored user and Facebook ids, all read through helper classes. Without a
 * context the result is an empty string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class UserAgentProvider
{
    private final static String TAG = UserAgentProvider.class.getSimpleName();
    private static UserAgentProvider instance = null;
    private Context context = null;

    private UserAgentProvider()
    {
    } // ---

    /**
     * Only the first call's context is kept, and later context arguments are ignored.
     */
    public static UserAgentProvider getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new UserAgentProvider();
            instance.context = context;
        } // if

        return instance;
    } // ---

    public final String getUserAgent()
    {
        if (instance == null)
        {
            throw new NullPointerException("Component not initialized");
        } // if

        // Rebuilt on every call rather than cached, so values such as carrier, network type and
        // location reflect the moment of each request.
        return buildUserAgent();
    } // ---

    private String buildUserAgent()
    {
        String ua = "";
        
        if (context != null)
        {
            // These defaults remain if the package lookup throws: version "0", version code 0 and
            // an empty name.
            String applicationVersion = "0";
            int applicationVersionCode = 0;
            String applicationName = "";

            try
            {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ApplicationInfo ai = context.getApplicationInfo();
                int stringId = ai.labelRes;
                applicationName = context.getString(stringId);
                applicationVersion = pi.versionName;
                applicationVersionCode = pi.versionCode;
            } // try

            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            } // catch

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Every format uses the US locale, so decimals keep a dot whatever the device
            // language. Example: a 1080x1920 screen at density 3 gives "DI/{1080x1920x3.00};".
            final String displayInfo = String.format(DeviceUtils.getUsLocale(), "DI/{%dx%dx%.2f};", context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, context.getResources().getDisplayMetrics().density);
            final String carrierName = tm.getNetworkOperatorName();
            final String carrierInfo = String.format(DeviceUtils.getUsLocale(), "CN/%s;", carrierName);
            final String connectionType = NetworkUtils.getNetworkTypeName(context);

            final String browserLanguage = context.getResources().getConfiguration().locale.toString();
            // The LL segment is dropped entirely when the locale string is empty. Other empty
            // values still produce their key, as in "CT/;".
            final String browserLanguageInfo = ((DeviceUtils.isEmpty(browserLanguage)) ? "" : String.format(DeviceUtils.getUsLocale(), "LL/%s;", browserLanguage));

            // The leading part reads as the app name, a slash and the version name.
            ua = String.format(DeviceUtils.getUsLocale(), "%s/%s", applicationName, applicationVersion);
            // After the OS release, device and serial, the bracket holds the segments back to
            // back, each shaped "KEY/value;". Dots are stripped from the version for AV, so
            // "1.2.3" becomes "AV/123;".
            ua += String.format(DeviceUtils.getUsLocale(), " (Android OS/%s) %s %s [%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s]", Build.VERSION.RELEASE, Build.DEVICE, Build.SERIAL,
                    String.format(DeviceUtils.getUsLocale(), "AV/%s;", applicationVersion.replaceAll("\\.", "")), //App Version
                    String.format(DeviceUtils.getUsLocale(), "BV/%s;", applicationVersionCode),                   //build version
                    String.format(DeviceUtils.getUsLocale(), "IS/%s;", "GooglePlay"),                            //Store Name
                    String.format(DeviceUtils.getUsLocale(), "PN/%s;", DeviceUtils.encodeString(context.getPackageName())),          //Package Name
                    String.format(DeviceUtils.getUsLocale(), "DB/%s;", Build.BRAND),                             //Device Brand
                    String.format(DeviceUtils.getUsLocale(), "DM/%s;", Build.MODEL),                             //Device Model
                    String.format(DeviceUtils.getUsLocale(), "DE/%s;", DeviceUtils.getDeviceIdOrFallback(context)),          //Device Id
                    String.format(DeviceUtils.getUsLocale(), "DA/%s;", DeviceUtils.getAndroidId(context)),                   //Android Id
                    displayInfo, //Display Metrics
                    String.format(DeviceUtils.getUsLocale(), "OR/%s;", Build.VERSION.RELEASE),                   //OS Version
                    String.format(DeviceUtils.getUsLocale(), "SI/%s;", Build.VERSION.SDK_INT),                   //SDK Version
                    String.format(DeviceUtils.getUsLocale(), "CA/%s;", Build.CPU_ABI),                           //CPU ABI
                    carrierInfo,
                    String.format(DeviceUtils.getUsLocale(), "CT/%s;", (DeviceUtils.isEmpty(connectionType)) ? "" : connectionType),
                    String.format(DeviceUtils.getUsLocale(), "MA/%s;", DeviceUtils.encodeString(NetworkUtils.getMacAddress(context))),
                    String.format(DeviceUtils.getUsLocale(), "CO/%s;", DeviceUtils.encodeString(DeviceUtils.getLatLngFormatted(context))),
                    String.format(DeviceUtils.getUsLocale(), "AM/%s;", (DeviceUtils.isPlayStoreInstalled(context)) ? "1" : "0"),
                    String.format(DeviceUtils.getUsLocale(), "PV/%s;", PushUtils.getPlayServicesVersion(context)),
                    browserLanguageInfo,
                    String.format(DeviceUtils.getUsLocale(), "UI/%s;", UserInfo.getInstance(context).getUserId()),
                    String.format(DeviceUtils.getUsLocale(), "FB/%s;", AppPrefs.getMyFacebookId(context)),
                    String.format(DeviceUtils.getUsLocale(), "SG/%s;", DeviceUtils.getSignatureHash(context))
            );
        } // if

        return ua;
    } // ---
} // Class ---
