/*
 * Single callback with no arguments and no result, used to signal that something has finished.
 */
package unnamed;

/**
 * Called once when a layout pass, animation or dialog is over.
 */
public interface CompletionCallback {
    void onComplete();
}
