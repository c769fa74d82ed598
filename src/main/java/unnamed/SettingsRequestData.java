package unnamed;

/**
 * Values the settings request is built from (see SettingsLoader.initialize, SettingsEncoder).
 */
public class SettingsRequestData {

    public final String installIds;
    public final String appSdkVersion;
    public final String appAndroidVersion;
    public final String appDisplayVersion;
    public final String deviceModel;
    public final String osBuildVersion;
    public final String osInstallVersion;
    public final String googleTV;
    public final String analyticsApiKey;
    public final String uniqueApplicationId;
    public final int sourceId;
    public final String androidAppId;

    public SettingsRequestData(String installIds, String appSdkVersion, String appAndroidVersion,
            String appDisplayVersion, String deviceModel, String osBuildVersion, String osInstallVersion,
            String googleTV, String analyticsApiKey, String uniqueApplicationId, int sourceId,
            String androidAppId) {
        this.installIds = installIds;
        this.appSdkVersion = appSdkVersion;
        this.appAndroidVersion = appAndroidVersion;
        this.appDisplayVersion = appDisplayVersion;
        this.deviceModel = deviceModel;
        this.osBuildVersion = osBuildVersion;
        this.osInstallVersion = osInstallVersion;
        this.googleTV = googleTV;
        this.analyticsApiKey = analyticsApiKey;
        this.uniqueApplicationId = uniqueApplicationId;
        this.sourceId = sourceId;
        this.androidAppId = androidAppId;
    }
}
