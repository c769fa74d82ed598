/*
 * The constructor takes twelve request values, including the numeric source id, but the class
 * keeps no fields, so no value can be read back.
 */
package unnamed;

/**
 * Values the settings request is built from (see SettingsLoader.initialize, SettingsEncoder).
 */
public class SettingsRequestData {

    public SettingsRequestData(String installIds, String appSdkVersion, String appAndroidVersion,
            String appDisplayVersion, String deviceModel, String osBuildVersion, String osInstallVersion,
            String googleTV, String analyticsApiKey, String uniqueApplicationId, int sourceId,
            String androidAppId) {
    }
}
