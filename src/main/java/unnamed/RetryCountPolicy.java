/*
 * A RetryPolicy holding a retry count, which is 1 by default.
 */
package unnamed;

public final class RetryCountPolicy implements RetryPolicy {

	private final int retryCount;
	
	public RetryCountPolicy() {
		this(1);
	}
	
	public RetryCountPolicy(int retryCount) {
		this.retryCount = retryCount;
	}
}
