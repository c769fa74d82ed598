/*
 * Gives retry delays that start at one second and grow eightfold per retry.
 */
package unnamed;

import android.text.format.DateUtils;

public final class ExponentialBackoffPolicy implements DelayPolicy {

	private final long initialDelayMillis;
	private final int multiplier;

	public ExponentialBackoffPolicy() {
		initialDelayMillis = DateUtils.SECOND_IN_MILLIS;
		multiplier = 8;
	}

	@Override
	public final long getDelayMillis(int retryCount) {
		// Retry 0 gives 1000 ms, 1 gives 8000 and 2 gives 64000; very large counts saturate at
		// Long.MAX_VALUE through the cast.
		return (long) (this.initialDelayMillis * Math.pow(this.multiplier, retryCount));
	}
	
	
}
