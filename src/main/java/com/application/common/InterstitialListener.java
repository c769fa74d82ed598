/*
 * Listens for one interstitial ad. Every dismissal reloads the ad, and tells the app's adListener
 * first when one is set. The loaded, shown, failed and clicked callbacks change no state.
 */
package com.application.common;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Interstitial listener that starts a new load after every dismissal so an ad can be ready for the
 * next show.
 */
public final class InterstitialListener
        implements MoPubInterstitial.InterstitialAdListener {
    /**
     * Read on each dismissal, so an adListener set on the app after construction is still picked
     * up.
     */
    final BaseApp app;

    public InterstitialListener(BaseApp application) {

        app = application;
    }

    @Override
    public final void onInterstitialLoaded(MoPubInterstitial interstitial) {
        String.format("LoadInterstitial::onInterstitialLoaded:: ready? %s", new Object[]{
                Boolean.valueOf((interstitial != null) && (interstitial.isReady()))});
        if (interstitial != null) {
            interstitial.isReady();
        }
    }

    @Override
    public final void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public final void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

        String.format("LoadInterstitial::onInterstitialFailed: errorCode=%s", new Object[]{errorCode.name()});
    }

    @Override
    public final void onInterstitialDismissed(MoPubInterstitial interstitial) {

        // The app's ad listener is notified before the reload starts; with no listener set only
        // the reload happens.
        if (app.adListener != null) {
            app.adListener.onSuccess();
        }
        if (interstitial != null) {
            // The null check skips the reload when the callback passes no interstitial.
            interstitial.load();
        }
    }

    @Override
    public final void onInterstitialClicked(MoPubInterstitial interstitial) {
    }
}
