/*
 * Holds one request code, chosen by whether MediaUtil.SDK_INT is below 23.
 */
package unnamed;

public final class PlayServicesCodes {
    public static final int requestCode = MediaUtil.SDK_INT < 23 ? 1020 : 6396;

}
