/*
 * Reports one ad click on a background thread by posting a form to the click report URL. The form
 * holds the encoded clicked URL, the site id, the raw device and Android ids when known, and the
 * app's package name, with 4 s and 5 s timeouts. A 200 response is read and discarded, and every
 * exception is swallowed. Hashes of the ids are computed into the view's fields, which
 * PostDataThread also writes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * Reports a click on an ad URL to the click report server.
 */
final class NotifyClickThread extends Thread {
 	private AdWebView webView;
 	private String click; 
	NotifyClickThread(AdWebView adWebView, String url) {
		webView = adWebView;
		click = url;
	}
	
	@Override
	public final void run() {	
		// If UTF-8 encoding throws, the report still goes out with cu set to "err".
		String cu = "err";
		
		try {
			cu = URLEncoder.encode(click, "UTF-8");
		} catch (Exception ex) {
		
		}
			    	
		DefaultHttpClient client = new DefaultHttpClient();
		
		// Set the timeout for the HttpClient
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 4000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
		
		HttpPost post = new HttpPost(AdConfig.clickReportUrl);
	    
		try {	
			List<NameValuePair> nameValuePairs;
					
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sa", "1.0.1"));			    					    
			
			nameValuePairs.add(new BasicNameValuePair("app_id", webView.siteId));
				
			nameValuePairs.add(new BasicNameValuePair("cu", cu));
    	
			if (webView.deviceId != null) {
				webView.ieSha = AdConfig.sha1(webView.deviceId);
				webView.ieMd = AdConfig.md5(webView.deviceId);
    	
				nameValuePairs.add(new BasicNameValuePair("did", webView.deviceId));
			}
    	
			if (webView.androidId != null) {
				webView.aidSha = AdConfig.sha1(webView.androidId);
				webView.aidMd = AdConfig.md5(webView.androidId);
    	
				nameValuePairs.add(new BasicNameValuePair("aid", webView.androidId));
			}
    	
			String pn = webView.context.getPackageName();
		
			nameValuePairs.add(new BasicNameValuePair("pn", pn));
		
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    	
			HttpResponse res = client.execute(post);
		
			// If there was actually a legitimate response from the server
			if (res.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = res.getEntity();
				// Reading the response goes through openContent, which overwrites the view's
				// shared contentType and contentEncoding.
				InputStream inputStream = webView.openContent(entity);
		    
				if (webView.contentEncoding == null || webView.contentEncoding.equals("")) {
					webView.contentEncoding = "utf-8";
				}
		    
				if (webView.contentType == null) {
					webView.contentType = "text/html";
				}
		    
				AdWebView.readStream(inputStream);
			}			
		} catch (ClientProtocolException ex) {
		} catch (IOException ex) {
		} catch( Exception ex) {
		} finally {
			// The connection manager is shut down on every path, including after swallowed
			// exceptions.
			client.getConnectionManager().shutdown();
		}
	}
}
