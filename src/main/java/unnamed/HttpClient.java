/*
 * Sends one request at a time per instance. post form-encodes a map and get appends a query, and
 * both go through execute. execute opens an HttpURLConnection with the stored timeouts, writes the
 * body for POST, and reads either the normal or the error stream into lastOutput, leaving the
 * status in responseCode. Because those two are plain fields that each call overwrites, read them
 * right after the call, from the same thread.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Blocking HTTP requests (run off the main thread). A call returns true when any HTTP answer
 * arrived; its body is in lastOutput.
 */
public class HttpClient {

    /**
     * Milliseconds; HttpURLConnection treats 0 as no timeout.
     */
    private int connectTimeout = 8000;
    private int readTimeout = 8000;
    /**
     * -1 means no HTTP status has been read in the current or last call.
     */
    private int responseCode = -1;
    public String lastOutput = "";
    /**
     * True only while execute is running; the finally block resets it on every path.
     */
    public final AtomicBoolean busy = new AtomicBoolean(false);

    public HttpClient(Context context) {
    }

    public void setTimeouts(int connectMs, int readMs) {
        connectTimeout = connectMs;
        readTimeout = readMs;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Form POST (x-www-form-urlencoded, UTF-8); null values are sent as "".
     */
    public boolean post(String url, Map<String, String> form) {
        StringBuilder body = new StringBuilder();
        try {
            if (form != null) {
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    // An ampersand goes only between pairs, so {a=1, b=null} gives "a=1&b=". Pair
                    // order follows the map's iteration order.
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // URLEncoder's UnsupportedEncodingException is an IOException. It ends the call with
            // false before any connection is opened.
            lastOutput = "";
            responseCode = -1;
            return false;
        }
        return execute(url, body.toString());
    }

    /**
     * GET; the query is appended after "?" only when non-empty.
     */
    public boolean get(String url, String query) {
        return execute(query == null || query.length() == 0 ? url : url + "?" + query, null);
    }

    private boolean execute(String url, String body) {
        // Results are reset first, so a failed call never leaves the previous answer in
        // lastOutput.
        busy.set(true);
        lastOutput = "";
        responseCode = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // A null body means GET, the connection's default method. post always passes a string,
            // so an empty form still sends a POST with an empty body.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            responseCode = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which can be null; read
            // returns "" for null.
            InputStream in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            lastOutput = read(in);
            return true;
        } catch (IOException e) {
            if (DebugFlags.isEnabled()) e.printStackTrace();
            lastOutput = "";
            // If a status was read before the failure, for example a 500 whose body then fails to
            // read, the call still returns true with an empty lastOutput.
            return responseCode != -1;
        } finally {
            if (connection != null) connection.disconnect();
            busy.set(false);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two 4096-byte reads is decoded whole.
        return out.toString("UTF-8");
    }
}
