/*
 * Stand-in for the game server's multiplayer endpoints: /mp/mp.php (register, query, play,
 * close_session, gr) and the move files under /mp/sessions that the app polls. It pairs two
 * registered players; in bot mode it joins a waiting player itself and plays the opponent's side
 * through the same files (one move per hand). Replies are computed from the requests.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MpEndpoints {
    /** The bot's user id, a number no real user gets. */
    public static final String BOT_UID = "999999";

    // test switches and timers (reset() restores them)
    public static volatile boolean bot;
    public static volatile boolean botSilent;
    public static volatile boolean unavailable;
    public static volatile boolean expireNow;
    /** The bot joins as the second mover; else the player who waited moves second. */
    public static volatile boolean waiterMovesFirst;
    public static volatile long pendingTimeoutMs;
    public static volatile long fbPendingTimeoutSec;
    public static volatile int dataPoolInterval;
    public static volatile int handshakePoolInterval;
    public static volatile int chronoPoolTimeout;

    private static final Map<String, Session> sessions = new LinkedHashMap<>();
    private static int counter;
    private static Random random;

    /** One match between two players; the id ends with the uid of the player who moves second. */
    public static final class Session {
        public final String id;
        public final String waiterUid;
        final String waiterName;
        final String waiterFbId;
        final String wantedFbId;
        final String goptions;
        final long createdAt = System.currentTimeMillis();
        public volatile String status = "PENDING";
        public volatile String joinerUid;
        String joinerName;
        String cseq = "";
        /** Moves in order: {uid, card_id}. */
        public final List<String[]> moves = new ArrayList<>();
        /** Close reason per uid. */
        public final Map<String, String> closeReasons = new HashMap<>();
        final Map<String, String> files = new HashMap<>();

        Session(String id, Map<String, String> p) {
            this.id = id;
            waiterUid = p.get("user_id");
            waiterName = value(p, "user_name");
            waiterFbId = value(p, "fb_id_my");
            wantedFbId = value(p, "fb_id");
            goptions = value(p, "goptions");
        }

        boolean isRandom() {
            return isRandomOpponent(wantedFbId);
        }

        String other(String uid) {
            return uid.equals(waiterUid) ? joinerUid : waiterUid;
        }

        boolean has(String uid) {
            return uid.equals(waiterUid) || uid.equals(joinerUid);
        }
    }

    static {
        reset();
    }

    private MpEndpoints() {
    }

    static void register() {
        LocalServer.handle("/mp/mp.php", MpEndpoints::mp);
        LocalServer.handle("/mp/sessions", MpEndpoints::sessionFile);
        PushEndpoints.register();
    }

    /** Forgets every session and restores the default switches and timers. */
    public static synchronized void reset() {
        sessions.clear();
        counter = 0;
        random = new Random(1);
        bot = false;
        botSilent = false;
        unavailable = false;
        expireNow = false;
        waiterMovesFirst = false;
        pendingTimeoutMs = 60000;
        fbPendingTimeoutSec = 600;
        dataPoolInterval = 1000;
        handshakePoolInterval = 1000;
        chronoPoolTimeout = 17000;
    }

    public static synchronized Session session(String id) {
        return sessions.get(id);
    }

    private static void mp(LocalServer.Request request, HttpExchange exchange) throws IOException {
        Map<String, String> p = request.params;
        String a = value(p, "a");
        Map<String, String> reply;
        int code = 200;
        synchronized (MpEndpoints.class) {
            switch (a) {
                case "register":
                    reply = register(p);
                    break;
                case "query":
                    reply = query(p);
                    break;
                case "play":
                    reply = new LinkedHashMap<>();
                    reply.put("status", "OK");
                    code = play(p);
                    break;
                case "close_session": {
                    Session s = sessions.get(value(p, "session_id"));
                    if (s != null) {
                        s.status = "CLOSED";
                        s.closeReasons.put(value(p, "user_id"), value(p, "reason"));
                    }
                    reply = new LinkedHashMap<>();
                    reply.put("status", "OK");
                    break;
                }
                case "gr":
                    reply = new LinkedHashMap<>();
                    reply.put("session_id", value(p, "session_id"));
                    reply.put("status", "CLOSED");
                    reply.put("result_data", "");
                    break;
                default:
                    reply = new LinkedHashMap<>();
                    reply.put("status", "ERROR");
            }
        }
        if (code == 200) {
            LocalServer.replyTags(exchange, reply);
        } else {
            LocalServer.reply(exchange, code, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> register(Map<String, String> p) {
        Map<String, String> reply = new LinkedHashMap<>();
        String uid = value(p, "user_id");
        if (!uid.matches("[0-9]+") || !value(p, "sign").equals(String.valueOf((Long.parseLong(uid) * 2) % 123 + 1))) {
            reply.put("status", "REGISTER_ERROR");
            return reply;
        }
        if (unavailable) {
            reply.put("status", "UNAVAILABLE");
            return reply;
        }
        for (Session s : sessions.values()) {
            if (s.status.equals("PENDING") && s.waiterUid.equals(uid)) {
                s.status = "EXPIRED";
            }
        }
        String fbId = value(p, "fb_id");
        String myFbId = value(p, "fb_id_my");
        Session match = null;
        for (Session s : sessions.values()) {
            if (!s.status.equals("PENDING") || s.waiterUid.equals(uid)) {
                continue;
            }
            if (isRandomOpponent(fbId) ? s.isRandom()
                    : !s.isRandom() && s.waiterFbId.equals(fbId) && s.wantedFbId.equals(myFbId)) {
                match = s;
                break;
            }
        }
        if (match != null) {
            join(match, uid, value(p, "user_name"));
            activeFields(match, uid, reply);
        } else {
            Session s = new Session(++counter + "-" + (waiterMovesFirst ? BOT_UID : uid), p);
            sessions.put(s.id, s);
            reply.put("status", "PENDING");
            reply.put("session_id", s.id);
            if (!s.isRandom()) {
                PushEndpoints.queueInvite(fbId, s.waiterName, myFbId, fbPendingTimeoutSec);
            }
        }
        timers(reply);
        return reply;
    }

    private static Map<String, String> query(Map<String, String> p) {
        Map<String, String> reply = new LinkedHashMap<>();
        String uid = value(p, "user_id");
        Session s = sessions.get(value(p, "session_id"));
        if (s == null || !s.has(uid)) {
            reply.put("status", "ERROR");
            return reply;
        }
        if (s.status.equals("PENDING")) {
            long age = System.currentTimeMillis() - s.createdAt;
            long timeout = s.isRandom() ? pendingTimeoutMs : fbPendingTimeoutSec * 1000;
            if (expireNow || age > timeout) {
                expireNow = false;
                s.status = "EXPIRED";
            } else if (bot) {
                join(s, BOT_UID, "Bot");
            }
        }
        if (s.status.equals("ACTIVE")) {
            activeFields(s, uid, reply);
        } else {
            reply.put("status", s.status);
            if (s.status.equals("EXPIRED")) {
                sessions.remove(s.id);
            }
        }
        return reply;
    }

    private static void join(Session s, String uid, String name) {
        s.joinerUid = uid;
        s.joinerName = name;
        s.status = "ACTIVE";
        List<String> cards = new ArrayList<>();
        for (int suit = 1; suit <= 4; suit++) {
            for (int v = 1; v <= 10; v++) {
                cards.add(v + "." + suit);
            }
        }
        Collections.shuffle(cards, random);
        s.cseq = String.join(",", cards);
    }

    private static void activeFields(Session s, String uid, Map<String, String> reply) {
        reply.put("status", "ACTIVE");
        reply.put("session_id", s.id);
        reply.put("cseq", s.cseq);
        reply.put("username", uid.equals(s.waiterUid) ? s.joinerName : s.waiterName);
        reply.put("country", "IT");
        reply.put("remote_avatar", "");
        reply.put("goptions", s.goptions);
        reply.put("msgbox_text", "");
    }

    private static void timers(Map<String, String> reply) {
        reply.put("data_pool_interval", String.valueOf(dataPoolInterval));
        reply.put("chrono_pool_timeout", String.valueOf(chronoPoolTimeout));
        reply.put("handshake_pool_interval", String.valueOf(handshakePoolInterval));
    }

    /** Stores a move; returns the HTTP status. */
    private static int play(Map<String, String> p) {
        String uid = value(p, "user_id");
        Session s = sessions.get(value(p, "session_id"));
        if (s == null || !s.status.equals("ACTIVE") || !s.has(uid)) {
            return 404;
        }
        String card = value(p, "card_id");
        int k;
        try {
            k = Integer.parseInt(value(p, "hand_counter"));
        } catch (NumberFormatException e) {
            return 409;
        }
        if (k == s.moves.size()) {
            store(s, uid, card);
            return 200;
        }
        if (k < s.moves.size() && s.moves.get(k)[0].equals(uid) && s.moves.get(k)[1].equals(card)) {
            return 200;
        }
        return 409;
    }

    private static void store(Session s, String uid, String card) {
        int k = s.moves.size();
        s.moves.add(new String[]{uid, card});
        s.files.put(s.id + "-" + s.other(uid) + "-" + k, card);
    }

    /** GET /mp/sessions/&lt;session id&gt;-&lt;receiver uid&gt;-&lt;k&gt;.sess */
    private static void sessionFile(LocalServer.Request request, HttpExchange exchange) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String body = null;
        if (name.endsWith(".sess")) {
            name = name.substring(0, name.length() - ".sess".length());
            synchronized (MpEndpoints.class) {
                body = moveFile(name);
            }
        }
        if (body == null) {
            LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            LocalServer.reply(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String moveFile(String name) {
        int last = name.lastIndexOf('-');
        int prev = last < 0 ? -1 : name.lastIndexOf('-', last - 1);
        if (prev < 0) {
            return null;
        }
        String receiver = name.substring(prev + 1, last);
        Session s = sessions.get(name.substring(0, prev));
        if (s == null) {
            return null;
        }
        String body = s.files.get(name);
        if (body == null && s.has(receiver) && BOT_UID.equals(s.other(receiver)) && !botSilent
                && s.status.equals("ACTIVE")) {
            int k;
            try {
                k = Integer.parseInt(name.substring(last + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            if (k == s.moves.size()) {
                // the hand keeps its slots: slot 0 is refilled after each of the first 17 tricks,
                // the last three tricks use slots 0, 1, 2
                int trick = k / 2;
                store(s, BOT_UID, String.valueOf(trick <= 16 ? 0 : trick - 17));
                body = s.files.get(name);
            }
        }
        return body;
    }

    static boolean isRandomOpponent(String fbId) {
        return fbId == null || fbId.length() <= 2;
    }

    static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }
}
