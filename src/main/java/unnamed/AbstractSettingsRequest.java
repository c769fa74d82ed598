package unnamed;

/**
 * Request to the settings server: what to send, where, with which method, and whom to tell.
 */
public class AbstractSettingsRequest {

    final AppInfoProvider appInfo;
    final String kitId;
    final String url;
    final SettingsCallback callback;
    final HttpMethod2 method;

    protected AbstractSettingsRequest(AppInfoProvider appInfo, String kitId, String url,
            SettingsCallback callback, HttpMethod2 method) {
        this.appInfo = appInfo;
        this.kitId = kitId;
        this.url = url;
        this.callback = callback;
        this.method = method;
    }
}
