package unnamed;

/**
 * Details of a settings response handed to SettingsParser with its JSON.
 */
public class SettingsResponseInfo {
}
