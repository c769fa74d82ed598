/*
 * Holds a SessionManager and wraps the given RewardListener in a RewardCallbackAdapter when
 * constructed.
 */
package unnamed;

@KeepAnnotation
public final class RewardBridge {

    final RewardCallbackAdapter callbacks;
    final SessionManager session;

    public RewardBridge(SessionManager session, RewardListener rewardListener) {

        this.session = session;
        this.callbacks = new RewardCallbackAdapter(rewardListener);
    }
}
