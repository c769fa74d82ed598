package unnamed;

/**
 * Keeps the settings file of the app whose AppInfoProvider it is given (see SettingsLoader).
 */
public class SettingsPromptHandler {

    final AppInfoProvider appInfo;

    public SettingsPromptHandler(AppInfoProvider appInfo) {
        this.appInfo = appInfo;
    }
}
