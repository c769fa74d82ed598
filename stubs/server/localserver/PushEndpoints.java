/*
 * Stand-in for the push server: /push/c2dm.php (status, register, unregister) and
 * /push/c2dm_callback.php (ping-backs "pb" and cancel events "tc", kept in LocalServer.received). Tokens are stored per
 * user id and per Facebook id; the pushes this server would send are queued per token, and a test
 * delivers them to the app's push handler as the push service would.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushEndpoints {
    private static final Map<String, String> tokenByUser = new HashMap<>();
    private static final Map<String, String> tokenByFbId = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    private static int messageCounter;

    private PushEndpoints() {
    }

    static void register() {
        LocalServer.handle("/push/c2dm.php", PushEndpoints::c2dm);
        LocalServer.handle("/push/c2dm_callback.php", PushEndpoints::callback);
    }

    public static synchronized void reset() {
        tokenByUser.clear();
        tokenByFbId.clear();
        outbox.clear();
        messageCounter = 0;
    }

    public static synchronized String tokenOfUser(String userId) {
        return tokenByUser.get(userId);
    }

    /** Registers a token as the app's register request does (for a second player in tests). */
    public static synchronized void putToken(String userId, String fbId, String token) {
        tokenByUser.put(userId, token);
        if (fbId != null && fbId.length() > 2) {
            tokenByFbId.put(fbId, token);
        }
    }

    /** The pushes queued for a token, oldest first; they are removed from the queue. */
    public static synchronized List<Map<String, String>> drain(String token) {
        List<Map<String, String>> out = outbox.remove(token);
        return out == null ? new ArrayList<>() : out;
    }

    /** Queues an "invite" push to the invitee's token, if the invitee has registered one. */
    static synchronized void queueInvite(String inviteeFbId, String inviterName, String inviterFbId, long validitySec) {
        String token = tokenByFbId.get(inviteeFbId);
        if (token == null) {
            return;
        }
        Map<String, String> push = new LinkedHashMap<>();
        push.put("msg_id", String.valueOf(++messageCounter));
        push.put("type", "invite");
        push.put("title", inviterName);
        push.put("message", inviterName);
        push.put("extra", inviterFbId + "." + inviteeFbId);
        push.put("createdate", String.valueOf(System.currentTimeMillis() / 1000));
        push.put("validity", String.valueOf(validitySec));
        outbox.computeIfAbsent(token, t -> new ArrayList<>()).add(push);
    }

    private static void c2dm(LocalServer.Request request, HttpExchange exchange) throws IOException {
        Map<String, String> p = request.params;
        Map<String, String> reply = new LinkedHashMap<>();
        synchronized (PushEndpoints.class) {
            switch (MpEndpoints.value(p, "a")) {
                case "status":
                    reply.put("device_status", tokenByUser.containsKey(MpEndpoints.value(p, "user_id")) ? "ONLINE" : "OFFLINE");
                    // seconds with a trailing "0", which the app cuts off
                    reply.put("t", System.currentTimeMillis() / 1000 + "0");
                    break;
                case "register": {
                    String token = MpEndpoints.value(p, "dt");
                    if (token.isEmpty()) {
                        reply.put("status", "ERROR");
                    } else {
                        putToken(MpEndpoints.value(p, "user_id"), p.get("fb_id_my"), token);
                        reply.put("status", "OK");
                    }
                    break;
                }
                case "unregister":
                    reply.put("status", "OK");
                    break;
                default:
                    reply.put("status", "ERROR");
            }
        }
        LocalServer.replyTags(exchange, reply);
    }

    private static void callback(LocalServer.Request request, HttpExchange exchange) throws IOException {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("status", "OK");
        LocalServer.replyTags(exchange, reply);
    }
}
