/*
 * Keeps one process-wide SettingsLoader, reached through SettingsHolder, that loads app settings
 * and publishes them to readers. initialize must come first, because it is the only place
 * settingsSource is set, and the first call wins. loadCached and loadSkippingCache each store
 * their result, even null, in settingsRef and release the one-shot latch. awaitSettings then
 * blocks until the first store, while getSetting never blocks and falls back to a default.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class SettingsLoader {
  private final AtomicReference<AppSettings> settingsRef = new AtomicReference<>();
  /**
   * Count 1: the first store releases every waiter, and later awaits return at once with whatever
   * settingsRef holds then.
   */
  private final CountDownLatch settingsLatch = new CountDownLatch(1);
  private SettingsCache settingsSource;
  private boolean settingsLoaded = false;

  private SettingsLoader() {}

  public final synchronized SettingsLoader initialize(AppInfoProvider appInfo,
                                                      AppSettingsInfo settingsInfo,
                                                      SettingsCallback settingsRequestCallback,
                                                      String uniqueApplicationId,
                                                      String analyticsApiKey,
                                                      String kitId) {
    // After the first call, later calls return this unchanged and ignore their arguments.
    if (!settingsLoaded) {
      if (settingsSource == null) {
        Context context = appInfo.getContext();
        String appIdentifier = settingsInfo.appIdentifier;
        String installIds = new DeviceIdProvider().getValue(context);
        String settingsUrl = settingsInfo.getSettingsUrl();
        SettingsStore store = new SettingsStore();
        ResponseParser parser = new ResponseParser();
        SettingsPromptHandler settingsFile = new SettingsPromptHandler(appInfo);
        String androidAppId = DeviceInfo.getAndroidAppId(context);
        // Locale.US keeps the formatted endpoint the same whatever the device locale.
        String formatUrl = String.format(Locale.US, "https://settings.crashlytics.com/spi/v2/platforms/android/apps/%s/settings", appIdentifier);
        SettingsRequest settingsRequest = new SettingsRequest(appInfo, kitId, formatUrl, settingsRequestCallback);
        String appSdkVersion = AppSettingsInfo.getSdkVersion();
        String appAndroidVersion = AppSettingsInfo.sanitize(Build.VERSION.INCREMENTAL);
        String appDisplayVersion = AppSettingsInfo.sanitize(Build.VERSION.RELEASE);
        String deviceModel = settingsInfo.getDeviceModel();
        String osBuildVersion = settingsInfo.getOsBuildVersion();
        String osInstallVersion = settingsInfo.getOsInstallVersion();
        String googleTV = DeviceInfo.combine(DeviceUtils.getAndroidId(context));
        // The source id is derived from the settings URL given by settingsInfo.
        int sourceId = SourceType.from(settingsUrl).id;
        SettingsRequestData requestData =
            new SettingsRequestData(installIds, appSdkVersion, appAndroidVersion, appDisplayVersion, deviceModel, osBuildVersion, osInstallVersion, googleTV, analyticsApiKey, uniqueApplicationId, sourceId, androidAppId);

        this.settingsSource = new CachedSettingsController(appInfo, requestData, store, parser, settingsFile, settingsRequest);
      }

      this.settingsLoaded = true;
    }

    return this;
  }

  public final AppSettings awaitSettings() {
    AppSettings settings = null;
    try {
      // On interrupt, the catch logs and the method returns null.
      settingsLatch.await();
      settings = settingsRef.get();
    } catch (InterruptedException e) {
      Logger.log();
    }
    return settings;
  }

  public final <T> T getSetting(SettingsUser<T> proxy, T defaultValue) {
    // Return the defaultValue immediately, or the setting, if available
    AppSettings settings = settingsRef.get();
    // For example, before any load has run this returns defaultValue without calling proxy.
    return settings == null ? defaultValue : proxy.usingSettings(settings);
  }

  public final synchronized boolean loadCached() {
    AppSettings appSettings = settingsSource.getCachedSettings();
    // A null result is stored too, so waiters are released even when no cached settings exist.
    storeSettings(appSettings);
    return appSettings != null;
  }

  public final synchronized boolean loadSkippingCache() {
    AppSettings appSettings = settingsSource.getSettingsWithPolicy(CachePolicy.SKIP_CACHE_LOOKUP);
    // Store the settings (which might be null) so callers are not blocked in awaitSettings() unnecessarily.
    storeSettings(appSettings);

    if (appSettings == null) {
      Logger.log();
    }

    return appSettings != null;
  }

  private void storeSettings(AppSettings appSettings) {
    // The value is set before the countdown so a released waiter reads it rather than an older
    // value.
    settingsRef.set(appSettings);
    settingsLatch.countDown();
  }


  public interface SettingsUser<T> {
    T usingSettings(AppSettings settings);
  }

  public static final class SettingsHolder {
    /**
     * The holder defers creating the instance until getInstance is first called, and the private
     * constructor keeps it the only one.
     */
    private static final SettingsLoader INSTANCE = new SettingsLoader();

    public static SettingsLoader getInstance() {
      return INSTANCE;
    }
  }
}
