/*
 * Static holder of ad addresses and small helpers. Every address field starts empty until init
 * copies one base address into them, so ad code must call init before reading them.
 */
package unnamed;

import android.content.Context;

import com.application.game.briscola.R;

import java.util.Locale;

/**
 * Addresses of the house ad server and small helpers of the ad code. All addresses come from
 * the setting ad_server_url, read by init() when the first ad view or ad screen is created.
 */
public final class AdConfig {
    /** Base of the ad requests (bo.php, bt.php, iads.php are appended). */
    public static String serverUrl = "";
    public static String testServerUrl = "";
    /** Base and path of the device id report. */
    public static String idServerUrl = "";
    /**
     * Fixed; init leaves it untouched.
     */
    public static String idReportPath = "ids.php";
    public static String clickReportUrl = "";
    /** Base of the images of the ad toolbars and close buttons. */
    public static String assetsUrl = "";

    private AdConfig() {
    }

    /** Reads the addresses from the settings unless they are already set. */
    public static void init(Context context) {
        // An empty serverUrl marks the first call; once it is filled, later calls change nothing.
        if (serverUrl.length() == 0) {
            String base = context.getString(R.string.ad_server_url);
            serverUrl = base;
            testServerUrl = base;
            idServerUrl = base;
            // Suffixes are appended directly, so the base must end with its own separator. For
            // example, a base of x/ gives x/click.php and x/assets/.
            clickReportUrl = base + "click.php";
            assetsUrl = base + "assets/";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String sha1(String text) {
        // Both hash helpers pass a standard algorithm name to DeviceInfo.hash.
        return DeviceInfo.hash("SHA-1", text);
    }

    public static String md5(String text) {
        return DeviceInfo.hash("MD5", text);
    }

    /** The interstitial id saved from the server's answer, "" if none. */
    public static String getInterstitialId(Context context) {
        return context.getSharedPreferences("preffile", Context.MODE_PRIVATE).getString("hdata3", "");
    }
}
