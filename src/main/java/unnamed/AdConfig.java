package unnamed;

import android.content.Context;

import com.application.game.briscola.BriscolaApp;
import com.application.game.briscola.R;

import java.util.Locale;

/**
 * Addresses of the house ad server and small helpers of the ad code. All addresses come from
 * the setting ad_server_url; without the application they stay empty and no ad loads.
 */
public final class AdConfig {
    /** Base of the ad requests (bo.php, bt.php, iads.php are appended). */
    public static String serverUrl = "";
    public static String testServerUrl = "";
    /** Base and path of the device id report. */
    public static String idServerUrl = "";
    public static String idReportPath = "ids.php";
    public static String clickReportUrl = "";
    /** Base of the images of the ad toolbars and close buttons. */
    public static String assetsUrl = "";

    static {
        Context context = BriscolaApp.getInstance();
        if (context != null) {
            setServerUrl(context.getString(R.string.ad_server_url));
        }
    }

    private AdConfig() {
    }

    /** Points every address at the given base URL (ending in "/"). */
    public static void setServerUrl(String base) {
        serverUrl = base;
        testServerUrl = base;
        idServerUrl = base;
        clickReportUrl = base + "click.php";
        assetsUrl = base + "assets/";
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String sha1(String text) {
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
