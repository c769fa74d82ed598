/*
 * Immutable pair of app identifier and settings url, plus readers of build fields. Each reader
 * passes through sanitize, so none returns null.
 */
package unnamed;

import android.os.Build;

/**
 * What the settings request tells about the app and the device (see SettingsLoader.initialize).
 */
public class AppSettingsInfo {

    public final String appIdentifier;
    private final String settingsUrl;

    public AppSettingsInfo(String appIdentifier, String settingsUrl) {
        this.appIdentifier = appIdentifier;
        this.settingsUrl = settingsUrl;
    }

    public static String getSdkVersion() {
        // API level as decimal text; for example, 21 gives "21".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /** Null becomes "", other values lose surrounding spaces. */
    public static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }

    public String getSettingsUrl() {
        return settingsUrl;
    }

    public String getDeviceModel() {
        // Example: manufacturer " Maker " and model "M1" give "Maker/M1"; both null give "/".
        return sanitize(Build.MANUFACTURER) + "/" + sanitize(Build.MODEL);
    }

    public String getOsBuildVersion() {
        return sanitize(Build.VERSION.INCREMENTAL);
    }

    public String getOsInstallVersion() {
        return sanitize(Build.VERSION.RELEASE);
    }
}
