/*
 * Immutable value pairing a policy code with a fixed initial backoff of 30 and maximum of 3600,
 * offered as two shared instances for codes 0 and 1. Equality and hashing use all three fields.
 */
package unnamed;

public final class BackoffPolicy {
  private final int policy;
  private final int initialBackoff;
  private final int maximumBackoff;

  public static final BackoffPolicy DEFAULT = new BackoffPolicy(0);
  public static final BackoffPolicy ALTERNATE = new BackoffPolicy(1);

  private BackoffPolicy(int policy) {
    this.policy = policy;
    this.initialBackoff = 30;
    this.maximumBackoff = 3600;
  }

  @Override
  public final boolean equals(Object o) {
    boolean result;
    // Breaking out of matches falls through to result = true. A mismatch sets false and skips it
    // by leaving decided.
    decided: {
      if(o != this) {
        matches: {
          if(o instanceof BackoffPolicy) {
            BackoffPolicy other = (BackoffPolicy)o;
            if(other.policy == this.policy && other.initialBackoff == this.initialBackoff && other.maximumBackoff == this.maximumBackoff) {
              break matches;
            }
          }

          result = false;
          break decided;
        }
      }

      result = true;
    }

    return result;
  }

  @Override
  public final int hashCode() {
    // Since + binds tighter than ^, this reads ((policy + 1) ^ 1000003), then folds in each
    // backoff.
    return ((this.policy + 1 ^ 1000003) * 1000003 ^ this.initialBackoff) * 1000003 ^ this.maximumBackoff;
  }

  @Override
  public final String toString() {
    return (new StringBuilder(74)).append("policy=").append(policy).append(" initial_backoff=").append(initialBackoff).append(" maximum_backoff=").append(maximumBackoff).toString();
  }
}
