/*
 * Single callback an AdWebView uses to signal that its ad ended.
 */
package unnamed;

/**
 * Told by an AdWebView that its ad is done: skipped, clicked, failed, hidden or closed.
 */
public interface AdListener {
    void onAdFinished();
}
