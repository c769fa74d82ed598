/*
 * A settings request that always uses GET, via the shared base request.
 */
package unnamed;

public final class SettingsRequest extends AbstractSettingsRequest {
    public SettingsRequest(AppInfoProvider appInfo, String kitId, String url, SettingsCallback settingsCallback) {
        super(appInfo, kitId, url, settingsCallback, HttpMethod.GET);
    }
}
