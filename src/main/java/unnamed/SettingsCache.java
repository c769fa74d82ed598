/*
 * Supplies app settings, either loaded under a cache policy or cached.
 */
package unnamed;

public interface SettingsCache {
    AppSettings getSettingsWithPolicy(CachePolicy policy);
    AppSettings getCachedSettings();
}
