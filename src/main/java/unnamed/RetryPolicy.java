package unnamed;

/**
 * Marks a policy that decides whether a failed request is tried again (see RetryConfig).
 */
public interface RetryPolicy {
}
