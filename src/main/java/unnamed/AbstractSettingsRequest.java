/*
 * The protected constructor lets only subclasses create one; its five arguments are accepted and
 * not stored.
 */
package unnamed;

/**
 * Request to the settings server: what to send, where, with which method, and whom to tell.
 * There is no settings server here, so nothing is kept or sent.
 */
public class AbstractSettingsRequest {

    protected AbstractSettingsRequest(AppInfoProvider appInfo, String kitId, String url,
            SettingsCallback callback, HttpMethod method) {
    }
}
