package unnamed;

/**
 * Settings of the app as the settings server sends them (see SettingsLoader).
 */
public class AppSettings {
}
