package unnamed;

/**
 * Wrapped ad session object handed to the reward callbacks (see SessionUtils.unwrap).
 */
public interface AdSession {
}
