/*
 * Turns on DOM storage and plugins in a WebView's settings; the deprecation warning from
 * setPluginState is suppressed.
 */
package unnamed;

import android.webkit.WebSettings;

/**
 * WebView settings of the ad views that need API level 8.
 */
public final class WebSettingsHelper {
    private WebSettingsHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void applyWebSettings(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
    }
}
