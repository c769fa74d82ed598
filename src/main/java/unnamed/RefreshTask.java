/*
 * Runnable that checks the AdWebView's refreshScheduled flag when run, and only when it is set
 * rebuilds the request URL, then fetches a new ad.
 */
package unnamed;

/**
 * Refreshes an AdWebView: renews its request URL and fetches a new ad.
 */
final class RefreshTask implements Runnable {
    private final AdWebView adWebView;

    RefreshTask(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public void run() {
        if (adWebView.refreshScheduled) {
            adWebView.buildRequestUrl();
            adWebView.fetchAd();
        }
    }
}
