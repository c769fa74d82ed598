/*
 * Full-screen web page viewer. It loads the ".url" extra into a WebView created in code and added
 * to the layout's container, with JavaScript on and an "xUA" header carrying the app's user agent.
 * Pages can close the screen through a JavaScript object named JCB. Without an internet connection
 * the view is hidden and an alert is shown, and its button finishes the activity.
 */
package com.application.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.AlertHelper;
import com.application.game.briscola.R;
import unnamed.ItemClickListener;
import unnamed.NetworkUtils;
import unnamed.UserAgentProvider;

public class WebViewActivity extends AppCompatActivity  {
	static final String logTag = WebViewActivity.class.getSimpleName();
	
	private WebView webView = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		webView = new WebView(this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		FrameLayout container = (FrameLayout)findViewById(R.id.webview_main_container);
		container.addView(webView);
		
		webView.clearView();
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setUseWideViewPort(true);
		
		// Exposes JsBridge to page scripts as window.JCB. Only methods marked @JavascriptInterface
		// can be called, so pages can call JCB.finishActivity().
		webView.addJavascriptInterface(new JsBridge(), "JCB");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, final String url) {
				return false;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
		
		webView.setWebChromeClient(new ConsoleChromeClient() {  
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				// The WebView reports 0 to 100, while the activity progress scale runs 0 to 10000,
				// so 50 percent becomes 5000.
				setProgress(progress * 100);
				
				if (progress == 100) {
					String.format("onLoadCompleted(): url=%s", webView.getUrl());	
				}
			}
		});
		
		// createInstance must run before getInstance, which throws otherwise.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		
		String windowTitle = getIntent().getStringExtra(".windowTitle");
		String url = getIntent().getStringExtra(".url");
		
		String.format("onCreate(): windowTitle=%s, url=%s", windowTitle, url);
		
		if (!NetworkUtils.isConnectedToInternet(this)) {

			webView.setVisibility(View.GONE);
			AlertHelper.show(this, "", getString(R.string.no_connection), 0, new ItemClickListener () {
				@Override
				public void onItemClick(Object itemData) {
					finish();
				}
			});

		} else {

		    Map<String, String> extraHeaders = new HashMap<String, String>();
		    // Extra headers go only with this first request; pages reached later by following
		    // links do not carry them.
		    extraHeaders.put("xUA", UserAgentProvider.getInstance(this).getUserAgent());

		    webView.loadUrl(url, extraHeaders);

		}
	}	
	
	class ConsoleChromeClient extends WebChromeClient {
	    private final String logTag = ConsoleChromeClient.class.getSimpleName();
	    
	    @Override
	    public boolean onConsoleMessage(ConsoleMessage console) {
	    	String.format("%s @ %d: %s", console.message(), console.lineNumber(), console.sourceId());
	        // Returning true marks each console message as handled, so the WebView does not log it
	        // itself.
	        return true;
	    }
	}
	
	/**
	 * An inner class, so finishActivity can reach the enclosing activity. WebView calls it on a
	 * JavaScript thread, not on the UI thread.
	 */
	public final class JsBridge {
		@JavascriptInterface
		public final void finishActivity() {
			WebViewActivity.this.finish();
		}
	}
	
}
