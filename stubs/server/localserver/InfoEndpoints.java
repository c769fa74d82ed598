/*
 * Local stand-in for the endpoints of the info screens: POST /auth/dd.php (a=dd: one card of a
 * dialect deck, a placeholder picture whose colour is computed from deck, value and suit, sent in
 * the stored form: Base64 of the PNG less its first 19 bytes), the score upload (a=sscore on
 * /auth/a.php, routed here by AuthEndpoints) and the web pages the app opens: GET /score.php (the
 * scores this server received for the user), /mp/info.php (multiplayer help), /feedback.php
 * (after a low rating) and /page.php (support page).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class InfoEndpoints {

    /** The dialect decks this server holds. */
    static final List<String> DECKS = Arrays.asList("bolognesi", "sarde", "trentine", "triestine");
    static final String SUITS = "dcbs";
    /** Size of the placeholder cards (the stored form keeps only the low byte of the width). */
    public static final int CARD_WIDTH = 60;
    public static final int CARD_HEIGHT = 96;

    /** A deck named here is answered with a failure status (set by a test), "" for none. */
    public static volatile String unavailableDeck = "";

    private InfoEndpoints() {
    }

    static void register() {
        LocalServer.handle("/auth/dd.php", InfoEndpoints::deck);
        LocalServer.handle("/score.php", InfoEndpoints::scorePage);
        LocalServer.handle("/mp/info.php", (r, ex) -> html(ex, "Multiplayer",
                "<p>" + (r.params.getOrDefault("gm", "1").equals("2") ? "Bluetooth" : "Online")
                        + " match help, level " + esc(r.params.get("level")) + ", language " + esc(r.params.get("lang")) + ".</p>"));
        LocalServer.handle("/feedback.php", (r, ex) -> html(ex, "Feedback",
                "<p>You gave " + esc(r.params.get("stars")) + " stars. What can we improve?</p>"
                        + "<textarea></textarea><button onclick=\"JCB.finishActivity()\">Send</button>"));
        LocalServer.handle("/page.php", (r, ex) -> html(ex, "Support", "<p>Support page of " + esc(r.params.get("id")) + ".</p>"));
    }

    private static void deck(LocalServer.Request r, HttpExchange ex) throws IOException {
        String dname = r.params.getOrDefault("dname", "");
        String value = r.params.getOrDefault("value", "");
        Map<String, Object> tags = new LinkedHashMap<>();
        if (!"dd".equals(r.params.get("a")) || !DECKS.contains(dname)) {
            tags.put("status", "KO");
            tags.put("text", "unknown deck " + dname);
        } else if (dname.equals(unavailableDeck)) {
            tags.put("status", "KO");
            tags.put("text", "deck " + dname + " is not available now");
        } else if (!value.matches("(10|[1-9])[" + SUITS + "]")) {
            tags.put("status", "KO");
            tags.put("text", "unknown card " + value);
        } else {
            int number = Integer.parseInt(value.substring(0, value.length() - 1));
            int suit = SUITS.indexOf(value.charAt(value.length() - 1));
            float hue = DECKS.indexOf(dname) / 4f + suit / 16f;
            byte[] png = png(Color.HSBtoRGB(hue, 0.6f, 0.35f + number * 0.06f));
            tags.put("status", "OK");
            tags.put("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(png, 19, png.length)));
        }
        LocalServer.replyTags(ex, tags);
    }

    /** One solid card picture as PNG. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(CARD_WIDTH, CARD_HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < CARD_HEIGHT; y++) {
            for (int x = 0; x < CARD_WIDTH; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** a=sscore on /auth/a.php: checks the checksum c the app computes (0 without a numeric user id). */
    static void score(LocalServer.Request r, HttpExchange ex) throws IOException {
        Map<String, Object> tags = new LinkedHashMap<>();
        long expected;
        try {
            long d = Long.parseLong(r.params.getOrDefault("d", "0"));
            long user = Long.parseLong(r.params.getOrDefault("user_score", "0"));
            long pc = Long.parseLong(r.params.getOrDefault("pc_score", "0"));
            long userId;
            try {
                userId = Long.parseLong(r.params.getOrDefault("user_id", ""));
                expected = ((d + (userId + pc) * user) % 123) + 1;
            } catch (NumberFormatException e) {
                expected = 0;
            }
        } catch (NumberFormatException e) {
            expected = -1;
        }
        if (String.valueOf(expected).equals(r.params.get("c"))) {
            tags.put("status", 200);
        } else {
            tags.put("status", 400);
            tags.put("text", "bad checksum");
        }
        LocalServer.replyTags(ex, tags);
    }

    /** The scores received for the user of the request, newest first. */
    private static void scorePage(LocalServer.Request r, HttpExchange ex) throws IOException {
        String userId = r.params.getOrDefault("user_id", "");
        StringBuilder rows = new StringBuilder();
        for (LocalServer.Request s : LocalServer.receivedOn("/auth/a.php")) {
            if ("sscore".equals(s.params.get("a")) && userId.equals(s.params.get("user_id"))) {
                rows.insert(0, "<tr><td>" + esc(s.params.get("user_score")) + "</td><td>" + esc(s.params.get("pc_score"))
                        + "</td><td>" + esc(s.params.get("game_level")) + "</td></tr>");
            }
        }
        html(ex, "Scores", "<table><tr><th>You</th><th>Opponent</th><th>Level</th></tr>" + rows + "</table>");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        LocalServer.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
