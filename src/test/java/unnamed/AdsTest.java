/*
 * Exercises the house-ad code against the in-process local server, on a bare Activity whose
 * content is a single RelativeLayout. Each test loads an ad through AdHelper or FensaniaAd. It
 * waits for the FetchAdThread workers to end and runs what they posted to the main looper. It then
 * checks both sides: the requests the server logged, and the WebViews and full-screen activities
 * the ad code produced. Robolectric's WebView shadow stands in for page loads, clicks and the
 * page's calls through its JavaScript bridge.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fensania.api.ads.FensaniaAd;
import com.fensania.api.ads.FensaniaFullScreenView;
import com.mopub.mobileads.MoPubView;

import java.time.Duration;
import java.util.Hashtable;

import localserver.AdEndpoints;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** House ads against the local ad server: banner, refresh, click, interstitial, promo fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {
    /**
     * The application is used to find the activities the ad code starts and to reach system
     * services.
     */
    private Application app;
    private Activity activity;
    /**
     * The activity's whole content; the ad code adds its views here, so child indexes in the tests
     * count from this layout.
     */
    private RelativeLayout root;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // The server's request log and the click list are static and outlive one test, so they are
        // emptied before each test. That way counts such as bannerRequests() start from zero.
        LocalServer.received.clear();
        AdEndpoints.clicks.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE);
        // A plain Activity is enough, since the ad code only needs a context and a window to
        // attach its views to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        activity.setContentView(root);
    }

    /** The game screen's call for a house banner of site42 refreshed every 60 s; its page loads. */
    private AdWebView loadBanner() throws InterruptedException {
        AdHelper.loadAdIntoLayout(activity, "", "ysw-h-site42-60", new MoPubView(activity), root);
        // The house ad is expected as the layout's first child, a FensaniaAd, with its AdWebView
        // as that view's first child.
        AdWebView web = (AdWebView) ((FensaniaAd) root.getChildAt(0)).getChildAt(0);
        // The banner stays hidden until its page has loaded and its ad arrived.
        assertEquals(View.GONE, web.getVisibility());
        // Fires the WebView client's page-load callbacks. The fetch that follows them is what
        // awaitFetch() then waits for.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        awaitFetch();
        return web;
    }

    /** Waits until no ad fetch runs, then runs what the fetches posted to the UI thread. */
    private static void awaitFetch() throws InterruptedException {
        // Polls for live FetchAdThread instances, at most 200 times 50 ms (10 s). The fetch
        // results are then posted to the main looper, and idle() runs them.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof FetchAdThread); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int bannerRequests() {
        // Counts banner fetches the server saw, one per load or refresh.
        return LocalServer.receivedOn("/ads/bo.php").size();
    }

    @Test
    public void houseBannerLoadsFromServerIntoItsView() throws Exception {
        AdWebView web = loadBanner();

        LocalServer.Request request = LocalServer.receivedOn("/ads/bo.php").get(0);
        assertEquals("site42", request.params.get("sId"));
        // A banner loaded through AdHelper reports user id "0" to the server.
        assertEquals("0", request.params.get("uId"));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The ad HTML is loaded with the request URL as base, so relative links in it resolve
        // against the ad server.
        assertEquals(web.requestUrl, page.baseUrl);
        assertTrue(page.data, page.data.contains("data-site=\"site42\""));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void bannerRefreshesOnItsIntervalAndKeepsItAfterAPause() throws Exception {
        AdWebView web = loadBanner();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The refresh is due 60 s after the first load: at 59 s no second request has gone out,
        // and one more second triggers it.
        looper.idleFor(Duration.ofSeconds(59));
        awaitFetch();
        assertEquals(1, bannerRequests());
        looper.idleFor(Duration.ofSeconds(1));
        awaitFetch();
        assertEquals(2, bannerRequests());

        // losing focus pauses; focus back resumes on the server's 60 s, not the 30 s minimum
        web.onWindowFocusChanged(false);
        looper.idleFor(Duration.ofSeconds(300));
        awaitFetch();
        assertEquals(2, bannerRequests());
        web.onWindowFocusChanged(true);
        looper.idleFor(Duration.ofSeconds(30));
        awaitFetch();
        assertEquals(2, bannerRequests());
        looper.idleFor(Duration.ofSeconds(30));
        awaitFetch();
        assertEquals(3, bannerRequests());
    }

    @Test
    public void bannerFromCodeIgnoresABadOptionalSize() throws Exception {
        Hashtable<FensaniaAd.ParamKey, String> params = new Hashtable<>();
        // A non-numeric width and an empty height must both be dropped rather than sent as the
        // ow/oh parameters.
        params.put(FensaniaAd.ParamKey.Key_OptionalAdWidth, "wide");
        params.put(FensaniaAd.ParamKey.Key_OptionalAdHeight, "");
        // Built directly in code, the banner starts its fetch on its own, without a page-load
        // callback first.
        root.addView(new FensaniaAd(activity, "site42", "0", FensaniaAd.AdType.Banner, 60, params));
        awaitFetch();
        LocalServer.Request request = LocalServer.receivedOn("/ads/bo.php").get(0);
        assertEquals("site42", request.params.get("sId"));
        assertFalse(request.params.containsKey("ow") || request.params.containsKey("oh"));
    }

    @Test
    public void expandedBannerGoesBackToItsPlaceOnClose() throws Exception {
        AdWebView web = loadBanner();
        // The banner's original parent, remembered to check that close puts it back in the same
        // place.
        ViewGroup place = (ViewGroup) web.getParent();
        // the page's calls, through the bridge it was given
        ControllerBridge bridge = (ControllerBridge) shadowOf(web).getJavascriptInterface("MRAIDXControllerBridge");

        bridge.expand();
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding moves the WebView out of its place and cancels the pending refresh.
        assertNotSame(place, web.getParent());
        assertFalse(web.refreshScheduled);

        bridge.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(place, web.getParent());
        // After close the content frame again holds only the test's root layout, so nothing added
        // for the expansion is left behind. The refresh is scheduled again.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(web.refreshScheduled);
    }

    @Test
    public void expandedPageShowsItsCloseBar() throws Exception {
        // EXPANDED opens the full-screen view in expanded mode on the given ad URL. BUTTON false
        // leaves out its own button, so the close bar is expected to come from the page load
        // instead.
        Intent expanded = new Intent(app, FensaniaFullScreenView.class).putExtra("EXPANDED", true)
                .putExtra("URL", LocalServer.BASE + "/ads/bo.php?sId=site42").putExtra("BUTTON", false);
        FensaniaFullScreenView screen = Robolectric.buildActivity(FensaniaFullScreenView.class, expanded).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // In the full-screen layout the ad WebView is the second child.
        AdWebView ad = (AdWebView) layout.getChildAt(1);
        awaitFetch();
        shadowOf(ad).getWebViewClient().onPageFinished(ad, "");
        // When the page finishes, a close bar, a RelativeLayout, is appended as the WebView's last
        // child.
        assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof RelativeLayout);
    }

    @Test
    public void clickOpensInAppBrowserAndIsReported() throws Exception {
        AdWebView web = loadBanner();
        String landing = LocalServer.BASE + "/ads/landing?sId=site42";

        // A navigation from the banner is intercepted, not followed in place. It opens
        // FensaniaFullScreenView as an in-app browser on the landing URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, landing);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FensaniaFullScreenView.class.getName(), started.getComponent().getClassName());
        FensaniaFullScreenView browser = Robolectric.buildActivity(FensaniaFullScreenView.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // In browser mode the layout's first child is the WebView that loads the landing page.
        assertEquals(landing, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());

        // The click is reported from a background thread, so this polls up to 100 times 50 ms (5
        // s) for the server to record it.
        for (int i = 0; i < 100 && AdEndpoints.clicks.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(landing, AdEndpoints.clicks.get(0));
        // The click report carries the site id under app_id, not sId.
        assertEquals("site42", LocalServer.receivedOn("/ads/click.php").get(0).params.get("app_id"));
    }

    @Test
    public void interstitialShowsAndItsSkipLinkClosesIt() throws Exception {
        // An interstitial starts its full-screen activity from the constructor; the activity is
        // then built from that intent.
        new FensaniaAd(activity, "site42", "0", FensaniaAd.AdType.Interstitial, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        FensaniaFullScreenView screen = Robolectric.buildActivity(FensaniaFullScreenView.class, started).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        AdWebView ad = (AdWebView) layout.getChildAt(1);
        awaitFetch();
        // the page may have come while the screen started: the WebView reports it loaded
        shadowOf(ad).getWebViewClient().onPageFinished(ad, ad.requestUrl);

        assertEquals("site42", LocalServer.receivedOn("/ads/iads.php").get(0).params.get("sId"));
        String page = shadowOf(ad).getLastLoadDataWithBaseURL().data;
        // The served page has a skip element and the close image from the assets URL.
        assertTrue(page, page.contains("ySkip") && page.contains(AdConfig.assetsUrl + "bar/close.png"));
        assertFalse(screen.isFinishing());
        // Navigating to the skip URL finishes the activity instead of loading anything.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, LocalServer.BASE + "/ads/fensania-skip");
        assertTrue(screen.isFinishing());

        // the page's own close call ends the next one as well
        new FensaniaAd(activity, "site42", "0", FensaniaAd.AdType.Interstitial, 0);
        screen = Robolectric.buildActivity(FensaniaFullScreenView.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ad = (AdWebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ((ControllerBridge) shadowOf(ad).getJavascriptInterface("MRAIDXControllerBridge")).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineThePromoBannerShows() {
        // With no active network the ad code treats the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MoPubView mopub = new MoPubView(activity);

        AdHelper.loadAdIntoLayout(activity, "mopub-abc", "", mopub, root);

        // Offline, the promo banner is put first and the given MoPubView is still added after it
        // as the second child.
        assertTrue(root.getChildAt(0) instanceof PromoBannerView);
        assertSame(mopub, root.getChildAt(1));
    }
}
