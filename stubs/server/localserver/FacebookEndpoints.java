/*
 * Local stand-in for the app's Facebook endpoints: POST /auth/f.php (a=sat: the login token,
 * a=pm: a post to share; the body is JSON) and GET /fb/picture/<id>.png (a picture for a Facebook
 * id, its colour computed from the id).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public final class FacebookEndpoints {

    static final int PICTURE_SIZE = 100;

    private FacebookEndpoints() {
    }

    static void register() {
        LocalServer.handle("/auth/f.php", FacebookEndpoints::auth);
        LocalServer.handle("/fb/picture/", FacebookEndpoints::picture);
    }

    /** The JSON body of a request to /auth/f.php (Volley sends it with two Content-Type headers). */
    public static JSONObject body(LocalServer.Request request) {
        String json = request.params.get("json");
        if (json == null) {
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                if (e.getKey().startsWith("{")) {
                    json = e.getValue().isEmpty() ? e.getKey() : e.getKey() + "=" + e.getValue();
                }
            }
        }
        try {
            return new JSONObject(json == null ? "{}" : json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void auth(LocalServer.Request request, HttpExchange exchange) throws IOException {
        JSONObject body = body(request);
        String action = body.optString("a");
        String error;
        if (!"sat".equals(action) && !"pm".equals(action)) {
            error = "unknown action";
        } else if (!"facebook".equals(body.optString("provider_id"))) {
            error = "unknown provider";
        } else if ("sat".equals(action) && body.optString("token").isEmpty()) {
            error = "missing token";
        } else if ("pm".equals(action) && body.optString("um").trim().isEmpty()) {
            error = "empty message";
        } else {
            error = "";
        }
        String reply;
        try {
            reply = new JSONObject().put("is_success", error.isEmpty() ? 1 : 0).put("error", error).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LocalServer.reply(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void picture(LocalServer.Request request, HttpExchange exchange) throws IOException {
        String id = request.path.substring("/fb/picture/".length());
        if (!id.matches("[A-Za-z0-9_-]+\\.png")) {
            LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        LocalServer.reply(exchange, 200, "image/png", png(id.substring(0, id.length() - 4)));
    }

    /** The picture the server gives for an id: one colour, from the id's hash. */
    private static int colorOf(String id) {
        return 0xff000000 | (id.hashCode() & 0xffffff);
    }

    private static byte[] png(String id) throws IOException {
        BufferedImage image = new BufferedImage(PICTURE_SIZE, PICTURE_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < PICTURE_SIZE; y++) {
            for (int x = 0; x < PICTURE_SIZE; x++) {
                image.setRGB(x, y, colorOf(id));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
