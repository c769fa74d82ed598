/*
 * Static helpers with no state of their own. Context-based getters turn NetworkUtils and
 * DeviceUtils answers into the short strings the ad requests use. copyStream and closeQuietly move
 * and close streams. combine and hash build lowercase hex digests of joined strings.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device and connection facts for the ad requests, and stream helpers of the event queue.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    private DeviceInfo() {
    }

    /** "offline" without a connected network, else "online". */
    public static String getConnectionStatus(Context context) {
        return NetworkUtils.isConnectedToInternet(context) ? "online" : "offline";
    }

    /** Whether the Play Store app handles market links. */
    public static boolean isAmEnabled(Context context) {
        return DeviceUtils.isPlayStoreInstalled(context);
    }

    /** "cell" on a mobile network, else "wifi". */
    public static String getConnectionType(Context context) {
        // Every type other than TYPE_MOBILE maps to "wifi".
        return NetworkUtils.getConnectionType(context) == ConnectivityManager.TYPE_MOBILE ? "cell" : "wifi";
    }

    /** The network operator's name, "" if unknown. */
    public static String getCarrierName(Context context) {
        String name = DeviceUtils.getNetworkOperatorName(context);
        return name != null ? name : "";
    }

    /**
     * The context is not used; the answer comes only from DebugFlags.
     */
    public static boolean isLoggingEnabled(Context context) {
        return DebugFlags.isEnabled();
    }

    public static void logError(Context context) {
        // A null context logs "?" instead of a package name.
        Log.e(TAG, "error in " + (context != null ? context.getPackageName() : "?"));
    }

    /** Copies the stream to its end. */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        // The buffer's length sets the chunk size. Neither stream is closed or flushed here.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * A failing close is swallowed, so this can sit in a finally block without hiding the first
     * exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static String getAndroidAppId(Context context) {
        return context.getPackageName();
    }

    /** SHA-1 of the non-null parts joined, "" if there is none. */
    public static String combine(String... parts) {
        StringBuilder sb = new StringBuilder();
        // Null parts are skipped. combine("a", null, "b") hashes "ab", and combine(null, null)
        // returns "" without hashing.
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.length() > 0 ? hash("SHA-1", sb.toString()) : "";
    }

    /** Lowercase hex digest of the UTF-8 bytes of the text, "" if the algorithm is missing. */
    static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff". %02x pads,
                // so 10 prints as "0a"; the 20 bytes of SHA-1 give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception ends here, including a null text, so callers get "" rather than a
            // throw.
            return "";
        }
    }
}
