/*
 * Shows a full-screen activity that runs in one of two modes, chosen by intent extras. With
 * BROWSER set, it builds a WebView browser with a bottom toolbar of back, forward, refresh and
 * close buttons. In that mode it hands unsupported schemes, downloads and store links to other
 * apps, and closes itself when a page fails to load. Otherwise it shows a loading image and lays
 * an AdWebView over it. That view is built either from a given URL (EXPANDED) or as an
 * interstitial from the app, slot and distribution ids. The activity registers as the ad view's
 * AdListener, so onAdFinished closes it.
 */
package com.fensania.api.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import unnamed.AdConfig;
import unnamed.AdListener;
import unnamed.RemoteBackground;
import unnamed.WebSettingsHelper;
import unnamed.FensaniaAdListener;
import unnamed.AdWebView;

public class FensaniaFullScreenView extends Activity implements AdListener {
    static FensaniaAdListener adListener;
    /**
     * Set once in onCreate from the BROWSER extra; onKeyDown reads it to decide whether Back
     * closes the activity.
     */
    private boolean browserMode;
    /**
     * Kept in a field so the load posted to the main looper can still read the URL extra after
     * onCreate returns.
     */
    private Intent intent;
    private String baseUrl;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.init(this);
        final RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        intent = this.getIntent();
        browserMode = intent.getBooleanExtra("BROWSER", false);
        baseUrl = intent.getStringExtra("BASE_URL");
        if(browserMode) {
            webView = new WebView(this);
            layout.addView(webView, params);
            // set WebView settings
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // The helper is only called on API 8 (FROYO) and above; older devices keep the
                // default settings.
                WebSettingsHelper.applyWebSettings(webSettings);
            }
            // File and content access are switched off, so pages cannot read local files or
            // content providers; the content switch only exists from API 11 (HONEYCOMB).
            webSettings.setAllowFileAccess(false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setAllowContentAccess(false);
            }
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            // load the initial url
            Runnable runnableLoad = new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(intent.getStringExtra("URL"));
                }
            };
            // Posting defers the first load until onCreate has finished, so the WebViewClient and
            // DownloadListener installed below are already in place when it starts.
            new Handler(Looper.getMainLooper()).post(runnableLoad);
            webView.setWebViewClient(new WebViewClient() {
                // Any load error hides the page and closes the activity. An unsupported scheme is
                // first handed to the system: tel: opens the dialer and any other scheme opens a
                // viewer. If no app can take it, the exception is ignored and the activity still
                // finishes.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    view.setVisibility(View.GONE);
                    if(errorCode == ERROR_UNSUPPORTED_SCHEME) {
                        try {
                            Intent intent;
                            if(failingUrl.startsWith("tel:")) {
                                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(failingUrl));
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch(Exception e) {
                        }
                    }
                    finish();
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if(url.startsWith("file://")) {
                        view.goForward();
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if(url.contains("play.google.com/store")) {
                        if(url.contains("apps/details?id=")) {
                            view.loadUrl("market://details?id=" + url.substring(url.indexOf("=") + 1));
                        }
                        else if(url.contains("search?q=pub:")) {
                            view.loadUrl("market://search?q=pub:" + url.substring(url.lastIndexOf(":") + 1));
                        }
                        else if(url.contains("search?q=")) {
                            view.loadUrl("market://search?q=" + url.substring(url.indexOf("=") + 1));
                        }
                    }

                }
            });
            // listener for download links
            webView.setDownloadListener(new DownloadListener() {
                // Download links go to whatever app views that URL and MIME type. The activity
                // closes only if that start succeeds; otherwise the download is silently dropped
                // and the page stays open.
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), mimetype);
                    try {
                        startActivity(i);
                        finish();
                    } catch(Exception e) {
                    }
                }
            });
            // add the button tool bar
            try {
                // relative layout for the buttons
                RelativeLayout barLayout = new RelativeLayout(this);
                // The bar is 50 px tall and pinned to the bottom, over the full-screen WebView.
                // Any exception while building it is swallowed, and the browser stays usable
                // without a toolbar.
                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                barLayout.setLayoutParams(barParams);
                // horizontally tiled background image
                RemoteBackground.load(barLayout, AdConfig.assetsUrl + "bar/bar_bg.png", true);
                // back button
                Button backButton = new Button(this);
                RemoteBackground.load(backButton, AdConfig.assetsUrl + "bar/back.png", false);
                // Buttons are 50x50 px and placed left to right by margin: back at 0, forward at
                // 50, refresh at 100. Close is pinned to the right edge.
                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(50, 50);
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backButton.setLayoutParams(btnParams);
                backButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Back and forward do nothing when there is no history in that direction.
                        if(webView.canGoBack()) webView.goBack();
                    }
                });
                // forward button
                Button forwardButton = new Button(this);
                RemoteBackground.load(forwardButton, AdConfig.assetsUrl + "bar/forward.png", false);
                btnParams = new RelativeLayout.LayoutParams(50, 50);
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnParams.leftMargin = 50;
                forwardButton.setLayoutParams(btnParams);
                forwardButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if(webView.canGoForward()) webView.goForward();
                    }
                });
                // refresh button
                Button refreshButton = new Button(this);
                RemoteBackground.load(refreshButton, AdConfig.assetsUrl + "bar/refresh.png", false);
                btnParams = new RelativeLayout.LayoutParams(50, 50);
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnParams.leftMargin = 100;
                refreshButton.setLayoutParams(btnParams);
                refreshButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        webView.reload();
                    }
                });
                // close button
                Button closeButton = new Button(this);
                RemoteBackground.load(closeButton, AdConfig.assetsUrl + "bar/close.png", false);
                btnParams = new RelativeLayout.LayoutParams(50, 50);
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeButton.setLayoutParams(btnParams);
                closeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        finish();
                    }
                });
                // association within the layout
                barLayout.addView(backButton);
                barLayout.addView(forwardButton);
                barLayout.addView(refreshButton);
                barLayout.addView(closeButton);
                // Added after the WebView, so the bar draws on top of the WebView's bottom 50 px.
                layout.addView(barLayout);
            } catch(Exception ignored) { }
        } else {
            // a webView to allow the loading image to be displayed
            webView = new WebView(this);
            webView.setPadding(0, 0, 0, 0);
            layout.addView(webView, params);
            // The inline page centres the loading gif horizontally and vertically on a grey
            // background, using a table-cell layout; it sits behind the ad view added next.
            webView.loadDataWithBaseURL("", "<html><head><style>" +
                    "body{margin: 0;padding: 0;background:#eeeeee;height: 100%;width:100%;text-align:center;display:table;vertical-align:middle;} " +
                    "img{border: 0;} " +
                    "#iaLoading {display:table-cell;vertical-align:middle;}" +
                    "</style></head>" +
                    "<body><div id=\"iaLoading\"><img src=\"" + AdConfig.assetsUrl + "bar/loading.gif\" /></div></body></html>", "text/html", "utf-8", null);
            // EXPANDED builds the ad view straight from a URL and passes the BUTTON flag through.
            // Otherwise an interstitial is requested using the app id, slot id, distribution id,
            // optional parameters and test flag from the intent.
            if(intent.getBooleanExtra("EXPANDED", false)) {
                AdWebView adWebView = new AdWebView(this, intent.getStringExtra("URL"), intent.getBooleanExtra("BUTTON", false));
                adWebView.listener = this; // set this activity as the listener
                // Added after the loading page, so the ad view is layered on top of it.
                layout.addView(adWebView, params);
            } else {
                AdWebView adWebView = new AdWebView(this, intent.getStringExtra("APP_ID"),
                        intent.getStringExtra("SLOT_ID"), FensaniaAd.AdType.Interstitial, 0,
                        intent.getStringExtra("DIST_ID"), intent.getStringExtra("OPT_PARAMS"),
                        intent.getBooleanExtra("TEST", false), null);
                adWebView.listener = this; // set this activity as the listener
                layout.addView(adWebView, params);
            }
        }
        setContentView(layout);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on its first press. In browser mode it closes the activity; in ad mode
        // it does nothing, so the ad closes through onAdFinished instead. Repeated presses go to
        // the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(browserMode) {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onAdFinished() {
        // finish() is posted to the UI thread, so the ad view may invoke this callback from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
