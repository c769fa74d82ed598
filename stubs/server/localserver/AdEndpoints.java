/*
 * Stand-in for the house ad server under /ads/: banner (bo.php), text (bt.php) and interstitial
 * (iads.php) pages, the landing page of their links, the click report (click.php), the device id
 * report (ids.php) and the toolbar and close images (assets/bar/). Pages name the site, slot and
 * size asked for; replies are computed from the requests.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class AdEndpoints {
    /** The clicked URLs reported to click.php, decoded, oldest first. */
    public static final List<String> clicks = Collections.synchronizedList(new ArrayList<>());

    private AdEndpoints() {
    }

    static void register() {
        LocalServer.handle("/ads/bo.php", (r, ex) -> ad(r, ex, "banner"));
        LocalServer.handle("/ads/bt.php", (r, ex) -> ad(r, ex, "text"));
        LocalServer.handle("/ads/iads.php", (r, ex) -> ad(r, ex, "interstitial"));
        LocalServer.handle("/ads/landing", (r, ex) -> html(ex, "<html><body><h1 data-site=\"" + esc(r.params.get("sId"))
                + "\">Offer of site " + esc(r.params.get("sId")) + "</h1></body></html>"));
        LocalServer.handle("/ads/click.php", AdEndpoints::click);
        LocalServer.handle("/ads/ids.php", AdEndpoints::ids);
        LocalServer.handle("/ads/assets/", AdEndpoints::image);
    }

    private static void ad(LocalServer.Request r, HttpExchange ex, String kind) throws IOException {
        String site = r.params.getOrDefault("sId", "");
        if (site.isEmpty()) {
            LocalServer.reply(ex, 204, "text/plain", new byte[0]);
            return;
        }
        String slot = r.params.getOrDefault("uId", "");
        String test = "1".equals(r.params.get("test")) ? " TEST" : "";
        if (kind.equals("text")) {
            html(ex, "<html><body><a href=\"landing?sId=" + esc(site) + "\">Ad of site " + esc(site)
                    + " for " + esc(r.params.getOrDefault("kw", "")) + test + "</a></body></html>");
            return;
        }
        String size = size(r);
        StringBuilder sb = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>")
                .append("<body style=\"margin:0\"><div id=\"ad\" data-site=\"").append(esc(site))
                .append("\" data-slot=\"").append(esc(slot)).append("\" data-size=\"").append(size).append("\">")
                .append("<a href=\"landing?sId=").append(esc(site)).append("\">House ").append(kind)
                .append(" of site ").append(esc(site)).append(", slot ").append(esc(slot)).append(", ")
                .append(size).append(test).append("</a></div>");
        if (kind.equals("interstitial")) {
            sb.append("<a href=\"fensania-skip\"><div id=\"ySkip\">Skip</div></a>");
        }
        html(ex, sb.append("</body></html>").toString());
    }

    /** CSS size: rw x rh, else ow x oh, else the banner the app shows (min(W,H) wide, 1/6 high). */
    private static String size(LocalServer.Request r) {
        String w = r.params.containsKey("rw") ? r.params.get("rw") : r.params.get("ow");
        String h = r.params.containsKey("rh") ? r.params.get("rh") : r.params.get("oh");
        if (w != null && h != null) {
            return w + "x" + h;
        }
        String[] display = r.params.getOrDefault("display", "320x480x1.0").split("x");
        int width = Math.min(Integer.parseInt(display[0]), Integer.parseInt(display[1]));
        float density = Float.parseFloat(display[2]);
        return Math.round(width / density) + "x" + Math.round(width / 6 / density);
    }

    private static void click(LocalServer.Request r, HttpExchange ex) throws IOException {
        // cu arrives URL-encoded by the app and once more by the form
        clicks.add(URLDecoder.decode(r.params.getOrDefault("cu", ""), StandardCharsets.UTF_8));
        LocalServer.reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void ids(LocalServer.Request r, HttpExchange ex) throws IOException {
        int hash = Math.abs(r.params.getOrDefault("aid", "").hashCode());
        String xml = "<r status=\"OK\"><cid>c" + hash + "</cid><cuid>u" + hash + "</cuid></r>";
        LocalServer.reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain image named by the path: bar_bg 1x50, loading.gif 32x32, the buttons 50x50. */
    private static void image(LocalServer.Request r, HttpExchange ex) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        boolean gif = name.endsWith(".gif");
        int w = name.startsWith("bar_bg") ? 1 : gif ? 32 : 50;
        int h = gif ? 32 : 50;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, gif ? "gif" : "png", out);
        LocalServer.reply(ex, 200, gif ? "image/gif" : "image/png", out.toByteArray());
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        LocalServer.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
