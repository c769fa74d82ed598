/*
 * Maps a retry number to a wait time in milliseconds.
 */
package unnamed;

public interface DelayPolicy {
	long getDelayMillis(int retryCount);
}
