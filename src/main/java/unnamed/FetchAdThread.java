/*
 * Performs one ad download on a background thread. It fetches expandedUrl for expanded views and
 * requestUrl otherwise, using the cached user agent, 4 s to connect and 5 s per read. A 200
 * response is read into the view, banners are faded out first, and message 11 asks the UI thread
 * to load the text. Failures notify the listener, and the finally block schedules the next refresh
 * for banners and text ads.
 */
package unnamed;

import android.webkit.URLUtil;

import com.fensania.api.ads.FensaniaAd;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Downloads the ad of an AdWebView and hands it to the view's handler for loading.
 */
final class FetchAdThread extends Thread {
	FetchAdThread(AdWebView adWebViewParam) {
		adWebView = adWebViewParam;
	}
	
	final AdWebView adWebView;
	
	@Override
	public final void run() {
		// Create new client and build a new get object
		DefaultHttpClient client = new DefaultHttpClient();
		
		try {	
			// Set the timeout for the HttpClient
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 4000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			
			HttpGet get;
			
			// The URL is read once here; buildRequestUrl must have run before this thread starts.
			if (adWebView.expanded_ == true) {
				get = new HttpGet(adWebView.expandedUrl);
			} else {
				get = new HttpGet(adWebView.requestUrl);
			}
			
			get.setHeader("User-Agent", AdWebView.userAgent);
			
			HttpResponse res = client.execute(get);
			
			// Any status other than 200 is ignored, except that an interstitial's listener is told
			// the ad is finished.
			if (res.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = res.getEntity();
				InputStream inputStream = adWebView.openContent(entity);
			    
				// openContent leaves the fields unchanged when headers are missing, so defaults
				// are filled in before loading.
				if (adWebView.contentEncoding == null || adWebView.contentEncoding.equals("")) {
					adWebView.contentEncoding = "utf-8";
				}
			    
				if (adWebView.contentType == null) {
					adWebView.contentType = "text/html";
				}
			    
			    adWebView.readResponse(inputStream);
		
				// Display the ad if it's not an expanded ad
				if (!adWebView.expanded_ 
						&& adWebView.adType != FensaniaAd.AdType.Interstitial) 
				{				
					// Fade-out is posted before the data is loaded, and the 500 ms sleep matches
					// the transition length, so the old ad is hidden before it is replaced.
					adWebView.handler.sendMessageDelayed(adWebView.handler.obtainMessage(3), 0);						
				
					// Sleep for a few milliseconds to give the handler the time to make the web view
					// visible again and to do all its bits in the UI thread
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				
				// Replace the close button image of interstitials
				if (adWebView.adType == FensaniaAd.AdType.Interstitial) {
					try {
						// For interstitials, a script is appended that replaces the contents of
						// the element with id ySkip with the close image from the asset server.
						if(URLUtil.isValidUrl(AdConfig.assetsUrl + "bar/close.png")) {
							adWebView.responseStr += "<script>\n" +
					                        "var newClose = new Image();\n" +
					                        "newClose.src = \"" + AdConfig.assetsUrl + "bar/close.png\";\n" +
					                        "document.getElementById(\"ySkip\").innerHTML = " +
					                        "\"\";\n" +
					                        "document.getElementById(\"ySkip\").appendChild(newClose);\n" +
					                        "</script>";
						}
					} catch(Exception ex) {}
				}
				
				// Notify the UI thread to load the data
				adWebView.handler.sendEmptyMessage(11);
			} else if (adWebView.adType == FensaniaAd.AdType.Interstitial && adWebView.listener != null) {
				adWebView.listener.onAdFinished();
			}
		} catch (Exception ex) {
			// Exceptions on expanded views are silent; other views tell the listener the ad is
			// finished.
			if (!adWebView.expanded_ && adWebView.listener != null) {
				adWebView.listener.onAdFinished();
			}			
		} finally {
			client.getConnectionManager().shutdown();
			
			// Rescheduling in finally keeps the refresh loop running after success or failure;
			// scheduleRefresh is synchronized with fetchAd.
			if (adWebView.adType != FensaniaAd.AdType.Interstitial 
					&& !adWebView.expanded_) 
			{
				adWebView.scheduleRefresh(adWebView.refreshInterval, false);
			}				
		}
	}
}
