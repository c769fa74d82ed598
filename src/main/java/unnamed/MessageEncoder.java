/*
 * Converts bytes to single-line Base64 text and back through Android's Base64 class; encoding
 * inserts no line breaks, and decoding uses the default flags.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 codec (standard alphabet, one line) for messages, preferences and match keys.
 */
public class MessageEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException on bad input; callers catch it.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
