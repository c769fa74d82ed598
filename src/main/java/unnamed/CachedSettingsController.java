/*
 * SettingsCache whose constructor accepts six collaborators and keeps none. Both getters return
 * null whatever cache policy is passed, so SettingsLoader always sees no settings.
 */
package unnamed;

/**
 * Settings source of SettingsLoader. There is no settings server and no settings cache here, so
 * both lookups give null, which SettingsLoader stores as "no settings".
 */
public class CachedSettingsController implements SettingsCache {

    public CachedSettingsController(AppInfoProvider appInfo, SettingsRequestData requestData,
            SettingsStore store, ResponseParser parser, SettingsPromptHandler settingsFile,
            SettingsRequest request) {
    }

    @Override
    public AppSettings getSettingsWithPolicy(CachePolicy policy) {
        return null;
    }

    @Override
    public AppSettings getCachedSettings() {
        return null;
    }
}
