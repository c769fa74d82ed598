/*
 * Bundles a retry count with the delay policy and the retry policy to apply.
 */
package unnamed;

public final class RetryConfig {
	public final int retryCount;
	public final DelayPolicy delayPolicy;
	public final RetryPolicy retryPolicy;
	
	public RetryConfig(DelayPolicy delayPolicy, RetryPolicy retryPolicy) {
		// The count starts at zero.
		this(0, delayPolicy, retryPolicy);
	}
	
	public RetryConfig(int retryCount, 
			DelayPolicy delayPolicy, RetryPolicy retryPolicy) {
		this.retryCount = retryCount;
		this.delayPolicy = delayPolicy;
		this.retryPolicy = retryPolicy;
	}
}
