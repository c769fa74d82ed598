/*
 * Reports the device ids to the id server and stores the client ids it returns. It posts the raw
 * ids with their SHA-1 and MD5 hashes, any stored cid, the cuid and, once per package, an install
 * flag. An XML reply whose root status is OK has its cid and cuid saved to files and preferences,
 * with a report timestamp. Any other reply, or one that cannot be read, sets cuidFailed. Whatever
 * the result, wakeWaiter is called so a thread waiting on notifyLock can continue.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reports the device ids and the install state and stores the client ids of the response.
 * Wakes the waiter of the AdWebView when done.
 */
final class PostDataThread extends Thread
{
	AdWebView adWebView;
	PostDataThread(AdWebView adWebView) {
		this.adWebView = adWebView;
	}
	
	@Override
	public final void run()
	{
		boolean install_flag = false;
		
		// In debug mode the report goes out only when an id server URL is configured, and it is
		// sent to the test server.
		if ((!AdWebView.debugEnabled || AdConfig.idServerUrl.length() > 0)) {
			String baseUrl = "";
			
			if (AdWebView.debugEnabled) {
				baseUrl = AdConfig.testServerUrl;
			} else {
				baseUrl = AdConfig.idServerUrl;
			}				
			
			String reportUrl = baseUrl + AdConfig.idReportPath;
	    	
	    	DefaultHttpClient client = new DefaultHttpClient();
			
			// Set the timeout for the HttpClient
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 4000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			
			HttpPost post = new HttpPost(reportUrl);
		    
			try {	
				List<NameValuePair> nameValuePairs;
						
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sa", "1.0.1"));			    					    
				
				nameValuePairs.add(new BasicNameValuePair("app_id", adWebView.siteId));
	    	
				if (adWebView.deviceId != null) {
					adWebView.ieSha = AdConfig.sha1(adWebView.deviceId);
					adWebView.ieMd = AdConfig.md5(adWebView.deviceId);
	    	
					nameValuePairs.add(new BasicNameValuePair("iesha", adWebView.ieSha));
					nameValuePairs.add(new BasicNameValuePair("iemd", adWebView.ieMd));
					nameValuePairs.add(new BasicNameValuePair("did", adWebView.deviceId));
				}
	    	
				if (adWebView.androidId != null) {
					adWebView.aidSha = AdConfig.sha1(adWebView.androidId);
					adWebView.aidMd = AdConfig.md5(adWebView.androidId);
	    	
					nameValuePairs.add(new BasicNameValuePair("asha", adWebView.aidSha));
					nameValuePairs.add(new BasicNameValuePair("amd", adWebView.aidMd));
					nameValuePairs.add(new BasicNameValuePair("aid", adWebView.androidId));
				}
				
				adWebView.loadStoredId("ClientIDFile");	                	
	    	
				// cid is sent only when a real id is known, but cuid is always sent, even as "-1".
				if (AdWebView.clientId != null && !AdWebView.clientId.equals("-1") && !AdWebView.clientId.equals("")) {
	    		nameValuePairs.add(new BasicNameValuePair("cid", AdWebView.clientId));
				}
				
				adWebView.loadClientUniqueId();
                	
				nameValuePairs.add(new BasicNameValuePair("cuid", AdWebView.clientUniqueId));
				
				SharedPreferences iSet = adWebView.context.getSharedPreferences("yInstallSettings", 
						Context.MODE_PRIVATE);
			
				String pn = adWebView.context.getPackageName();
				
				// The install flag is tracked per package name in "yInstallSettings", so it is
				// sent until a 200 reply is received.
				if (!iSet.getBoolean(pn + " install", false)) {
					nameValuePairs.add(new BasicNameValuePair("install", "true"));
					install_flag = true;
				}
			
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    	
				HttpResponse res = client.execute(post);
			
				// If there was actually a legitimate response from the server
				if (res.getStatusLine().getStatusCode() == 200)
				{
					HttpEntity entity = res.getEntity();
					InputStream inputStream = adWebView.openContent(entity);
			    
					if (adWebView.contentEncoding == null || adWebView.contentEncoding.equals("")) {
						adWebView.contentEncoding = "utf-8";
					}
			    
					if (adWebView.contentType == null) {
						adWebView.contentType = "text/html";
					}
			
					String responseStr = AdWebView.readStream(inputStream);								
					// parseXml returns null on malformed XML; the following getChildNodes then
					// throws, and the general catch sets cuidFailed.
					Document doc = AdWebView.parseXml(responseStr);
					
					NodeList xmlList = doc.getChildNodes();
					if (xmlList.getLength() > 0) {									
						
						// Only the root element's status attribute decides success; a missing
						// attribute gives "" and counts as failure.
						String status = AdWebView.getElementAttribute((Element)xmlList.item(0), "status");

						if (status.equals("OK")) {	
							Hashtable<String,String> table = new Hashtable<String,String>();						
						
							// Each top-level node overwrites the table, so the last one wins;
							// missing tags give "", which buildRequestUrl then leaves out of the
							// URL.
							for(int s = 0; s < xmlList.getLength() ; s++){
								Element elmt = (Element) xmlList.item(s);
								table.put("cid", AdWebView.getElementText(elmt, "cid"));
								table.put("cuid", AdWebView.getElementText(elmt, "cuid"));										
							}
							
							AdWebView.clientId = table.get("cid");
							AdWebView.clientUniqueId = table.get("cuid");										
							
							adWebView.saveStoredId("ClientIDFile");
							SharedPreferences cSet = adWebView.context.getSharedPreferences("yCuidSettings", Context.MODE_PRIVATE);								
							SharedPreferences.Editor clientEdit = cSet.edit();
			    			// The cuid goes to both preferences and a file; loadClientUniqueId
			    			// reads the preferences first.
			    			clientEdit.putString("cuid", AdWebView.clientUniqueId).commit();
			    			adWebView.saveStoredId("ClientUniqueIDFile");
							
							AdWebView.lastIdsReportedTime = Long.toString(System.currentTimeMillis());
							adWebView.saveStoredId("LastIdsReportedTimeFile");
							AdWebView.cuidFailed = false;		                          
						} else {
							AdWebView.cuidFailed = true;
	                    }                
		            }
					
					// The install mark is saved after any 200 reply, even when the status was not
					// OK.
					if (install_flag) {
						SharedPreferences.Editor installEdit = adWebView.context.getSharedPreferences("yInstallSettings", 
								Context.MODE_PRIVATE).edit();
		    			installEdit.putBoolean(pn + " install", true).commit();
					}
				}			
			} catch (ClientProtocolException e) {
	    		adWebView.wakeWaiter();
			} catch (IOException e) {
	    		adWebView.wakeWaiter();
			} catch( Exception e) {
				// a reply that could not be read reports the ids as not sent
				AdWebView.cuidFailed = true;
			} finally {
				client.getConnectionManager().shutdown();
	    		adWebView.wakeWaiter();
			}
		} else {
			adWebView.wakeWaiter();
		}
	}
}
