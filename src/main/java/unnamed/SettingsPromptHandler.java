/*
 * Takes an AppInfoProvider at construction, stores nothing and exposes no members.
 */
package unnamed;

/**
 * Settings file of the app whose AppInfoProvider it is given (see SettingsLoader); there is no
 * settings file here, so it keeps nothing.
 */
public class SettingsPromptHandler {

    public SettingsPromptHandler(AppInfoProvider appInfo) {
    }
}
