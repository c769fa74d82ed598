package unnamed;

/**
 * Told about the outcome of a settings request (see SettingsRequest).
 */
public interface SettingsCallback {
}
