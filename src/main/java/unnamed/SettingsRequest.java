package unnamed;

/**
 * A settings request sent with HTTP GET. Everything else comes from AbstractSettingsRequest.
 */
public final class SettingsRequest extends AbstractSettingsRequest {
    public SettingsRequest(AppInfoProvider appInfo, String str, String url, SettingsCallback settingsCallback) {
        super(appInfo, str, url, settingsCallback, HttpMethod.GET);
    }
}
