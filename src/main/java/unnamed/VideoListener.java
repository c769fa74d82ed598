/*
 * Notified when video playback starts and ends, through RewardCallbackAdapter.
 */
package unnamed;

public interface VideoListener {

    void onVideoStart();
    void onVideoEnd();
}
