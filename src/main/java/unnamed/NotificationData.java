/*
 * Carries the text, icon and vibration settings that NotificationShower uses to build one
 * notification; toString formats them for logging.
 */
package unnamed;

public final class NotificationData {
    private String quickText = null;
    String title = null;
    String message = null;
    boolean vibrate = false;
    int icon = 0;
    int notifyId = 0;
    /**
     * Android vibrate pattern in milliseconds: wait 1000, then vibrate 1000.
     */
    long[] vibratePattern = new long[]{1000, 1000};

    /**
     * Every instance made here has vibration on and notification id 0.
     */
    public NotificationData(String quicktext, String title, String message, int drawable) {
        this.quickText = quicktext;
        this.title = title;
        this.message = message;
        this.vibrate = true;
        this.icon = drawable;
        this.notifyId = 0;
    }

    @Override
    public final String toString() {
        String out = String.format("quicktext=%s, title=%s, message=%s, icon=%d, notify_id=%d, vibrate=%s",
                this.quickText, this.title, this.message, this.icon, this.notifyId, this.vibrate);
        return out;
    }
}
