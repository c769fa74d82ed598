/*
 * Bundles the auth request's inputs with a context-built HttpClient, the app version, user agent
 * and tablet flag, plus an AuthResult that parses the server's reply. The context constructor
 * fills the device-derived fields. The longer constructor runs it first and then sets the caller's
 * strings, so every instance starts with a client and a user agent. getParams separately builds
 * the common query map from the stored user id and device values.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Inputs and results of the auth request, and the parameters every request carries.
 */
public class RequestParams {

    /**
     * String fields start empty rather than null, so an unset value reads as "".
     */
    public Context context = null;
    public String authUrl = "";
    public String appId = "";
    public String channel = "";
    public String installReferrer = "";
    public String fbId = "";
    public String userId = "";
    public String version = "";
    public String userAgent = "";
    public String extraInfo = "";
    public String advertisingStatus = "";
    public boolean isTablet = false;
    public boolean success = false;
    public boolean fbShare = false;
    public boolean pushRegistered = false;
    public HttpClient httpClient = null;
    public final AuthResult authResult = new AuthResult();

    /**
     * Builds a WebView for the tablet check, so it runs on the main thread.
     */
    public RequestParams(Context context) {
        this.context = context;
        this.httpClient = new HttpClient(context);
        this.version = DeviceUtils.getAppVersion(context);
        this.userAgent = UserAgentProvider.getInstance(context).getUserAgent();
        this.isTablet = DeviceUtils.isTablet(context);
    }

    public RequestParams(Context context, String authUrl, String appId, String channel,
            String installReferrer, String fbId, String userId) {
        // Runs the context constructor first, so the client, the user agent and the WebView-based
        // tablet check are in place before the strings are assigned.
        this(context);
        this.authUrl = authUrl;
        this.appId = appId;
        this.channel = channel;
        this.installReferrer = installReferrer;
        this.fbId = fbId;
        this.userId = userId;
    }

    /**
     * A new map with the user id, app version, device id and language; callers add their keys.
     */
    public static Map<String, String> getParams(Context context) {
        // A fresh map on every call, so keys one caller adds never show up for another.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", UserInfo.getInstance(context).getUserId());
        params.put("v", DeviceUtils.getAppVersion(context));
        params.put("did", DeviceUtils.getDeviceIdOrFallback(context));
        params.put("lang", DeviceUtils.getLocaleString());
        return params;
    }

    /**
     * The auth reply: status and tags, with the user id, alert and code read out.
     */
    public static final class AuthResult extends ResponseParser {
        public String userId = "";
        public String alertType = "";
        public String alertTitle = "";
        public String alertMessage = "";
        public String positiveButton = "";
        public String negativeButton = "";
        public String upgradeUrl = "";
        public int code = 0;

        @Override
        public void parse(String text) {
            // Calls super first so the reply text and statusCode are stored before the tags are
            // read from it.
            super.parse(text);
            userId = get("user_id");
            alertType = get("alert_type");
            alertTitle = get("alert_title");
            alertMessage = get("alert_message");
            positiveButton = get("alert_positive");
            negativeButton = get("alert_negative");
            upgradeUrl = get("alert_url");
            try {
                // A missing code tag reads as "", which parseInt rejects, so code falls back to 0;
                // " 42 " trims to 42.
                code = Integer.parseInt(get("code").trim());
            } catch (NumberFormatException e) {
                code = 0;
            }
        }
    }
}
