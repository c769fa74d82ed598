/*
 * Stand-in for the app's auth endpoint POST /auth/a.php, routed by the form field "a": without it
 * the start (bootstrap) request, answered with the tag reply a clean start needs (a user id for a
 * new device, the multiplayer host, the ad settings); "sscore" is the score upload (see below).
 * A test picks another bootstrap reply through {@link #variant} and turns house ads off through
 * {@link #houseAds}.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthEndpoints {
    /** The clean-start reply. */
    public static final String CLEAN = "";
    /** The server fails: HTTP 503 without a reply. */
    public static final String UNAVAILABLE = "unavailable";
    /** The reply carries code 500: the app quits. */
    public static final String CODE_500 = "code_500";
    /** An alert of this type, sent as alert_type with a message (the app's other alert types work alike). */
    public static final String UPGRADE_MANDATORY = "upgrade_mandatory";

    /** Which bootstrap reply the next requests get: CLEAN, one of the constants above or another alert type. */
    public static volatile String variant = CLEAN;

    /** Whether the bootstrap turns the house banner on; off, the app takes the MoPub path. */
    public static volatile boolean houseAds = true;

    /** User ids given to devices that came without one, by device id ("did"). */
    public static final Map<String, String> userIds = new ConcurrentHashMap<>();
    private static int nextUserId = 1001;

    private AuthEndpoints() {
    }

    static void register() {
        LocalServer.handle("/auth/a.php", AuthEndpoints::auth);
    }

    private static void auth(LocalServer.Request r, HttpExchange ex) throws IOException {
        String action = r.params.getOrDefault("a", "");
        if (action.isEmpty() && variant.equals(UNAVAILABLE)) {
            LocalServer.reply(ex, 503, "text/plain", new byte[0]);
        } else if (action.isEmpty()) {
            bootstrap(r, ex);
        } else if (action.equals("sscore")) {
            // score upload (Info's result screen)
            InfoEndpoints.score(r, ex);
        } else {
            LocalServer.reply(ex, 400, "text/plain", new byte[0]);
        }
    }

    private static void bootstrap(LocalServer.Request r, HttpExchange ex) throws IOException {
        String userId = r.params.getOrDefault("user_id", "");
        if (userId.isEmpty()) {
            userId = userIds.computeIfAbsent(r.params.getOrDefault("did", ""), d -> newUserId());
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + LocalServer.PORT : host);
        String v = variant;
        Map<String, Object> tags = new LinkedHashMap<>();
        tags.put("status", 200);
        tags.put("fb_share", 1);
        // registered for push once the push server holds a token of this user
        tags.put("c2dm_status", PushEndpoints.tokenOfUser(userId) != null ? 1 : 0);
        tags.put("user_id", userId);
        tags.put("mp_base_host", base + "/mp/");
        tags.put("ad_h", 50);
        // the app's banner: a house banner of this app's site refreshed every 60 s, else MoPub's unit
        String appId = r.params.getOrDefault("appid", "");
        tags.put("hdata1", "mopub-" + appId);
        tags.put("ainfo", houseAds ? "ysw-h-" + appId + "-60" : "");
        tags.put("hdata3", "");
        tags.put("keywords", "");
        tags.put("use_ia", "0-0-0-0-0");
        tags.put("code", v.equals(CODE_500) ? 500 : 0);
        boolean alert = v.startsWith("alert") || v.startsWith("upgrade");
        tags.put("alert_type", alert ? v : "");
        tags.put("alert_title", alert ? "Title " + v : "");
        tags.put("alert_message", alert ? "Message " + v + " for version " + r.params.getOrDefault("v", "") : "");
        tags.put("alert_positive", alert ? "OK" : "");
        tags.put("alert_negative", alert ? "Cancel" : "");
        tags.put("alert_url", v.startsWith("upgrade") ? base + "/store.php?id=" + r.params.getOrDefault("appid", "") : "");
        LocalServer.replyTags(ex, tags);
    }

    private static synchronized String newUserId() {
        return String.valueOf(nextUserId++);
    }
}
