package unnamed;

/**
 * Ad session owner that a RewardBridge is attached to.
 */
public class SessionManager {
}
