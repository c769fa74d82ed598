/*
 * Builds an ad request URL from device, network, location and stored client ids, downloads the ad
 * on a FetchAdThread and shows it in this WebView through messages to its handler. FetchAdThread
 * fades the banner out, stores the response in responseStr and posts message 11, which loads the
 * data on the UI thread. When the page finishes, the client fades the banner back in, and the
 * thread's finally block calls scheduleRefresh, which hands a RefreshTask to the RefreshScheduler.
 * Client ids are static and shared with PostDataThread through private files and
 * SharedPreferences. A second constructor builds a full-screen expanded instance that loads
 * expandedUrl and shows a close bar.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.fensania.api.ads.FensaniaAd;
import com.fensania.api.ads.FensaniaFullScreenView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * WebView that requests, shows and refreshes ads. It builds the ad request URL, loads the
 * response into itself, reports clicks, schedules refreshes based on the refresh interval and
 * handles the resize, expand, hide and close messages sent to its handler.
 */
public final class AdWebView extends WebView {
	/**
	 * Client ids shared by every instance and by PostDataThread; "-1" means no id is known, and
	 * buildRequestUrl then leaves the cid or cuid parameter out.
	 */
	static String clientId = "-1"; 
	static String clientUniqueId = "-1";
	/**
	 * Set by PostDataThread: true when the id server did not answer with status OK or its reply
	 * could not be read, false after a successful report.
	 */
	static boolean cuidFailed = false;
	
	/*
	 * Time in milliseconds at which the client ids were last reported
	 */
	static String lastIdsReportedTime;
	
	/** 
	 * If to use debug server for ads
	 */
	static boolean debugEnabled = false;
	
	/**
	 * Public Constructor for AdWebView 	   
	 * @param context	   			Context reference
	 * @param siteId	   			Site id of the publisher
	 * @param userId	   			User id
	 * @param adType	   			Whether it's a banner, an interstitial or a text ad
	 * @param refreshTime  			Refresh interval in seconds 
	 * @param placementId  			Placement id of the ad
	 * @param optionalParams			Extra parameters appended to the request URL
	 * @param debugEnabled 			Flag denoting whether to use the test ad server
	 * @param adAlignment				Alignment of the ad
	 */
	public AdWebView (Context context, String siteId, String userId, FensaniaAd.AdType adType, int refreshTime,
				String placementId, String optionalParams, boolean debugEnabled, FensaniaAd.AdAlignment adAlignment) {
		// The handler field initializer runs right after super, so handler is already non-null
		// when it is handed to the view client below.
		super(context);
				
		// Set the context
		this.context = context;
				
		// deviceId may stay null if the telephony lookup throws; the URL then carries "did=null".
		deviceId = readDeviceId();				
		androidId = Settings.Secure.getString(this.context.getContentResolver(), 
				Settings.Secure.ANDROID_ID);	
		
		// Create a new Web View Client and set it
		viewClient = new AdWebViewClient();
		viewClient.handler = handler;

		// Setting gettingLocation forces buildRequestUrl to look up a location on its first call,
		// whatever the elapsed time.
		currentMillis = System.currentTimeMillis();
		lastLocationSeconds = TimeUnit.MILLISECONDS.toSeconds(currentMillis);
		gettingLocation = true;
		
		// Set the SiteID property
		this.siteId = siteId;
		
		// Set the UserId property
		this.userId = userId;
				
		// Set the AdType property
		this.adType = adType;

		this.adAlignment = adAlignment;
		
		// Set the refresh time property
		refreshTime_ = refreshTime;
		// refreshInterval keeps the requested interval, while refreshTime_ holds the value
		// actually scheduled; setRefreshInterval below normalizes both.
		this.refreshInterval = refreshTime;
		
		// Set the placement id property
		this.placementId = placementId;
		
		// Custom request extra parameters
		this.optionalParams = optionalParams;
		
		// Debug enabled flag
		AdWebView.debugEnabled = debugEnabled;
		
		// Set the expanded state flag to false
		expanded_ = false;
		
		// Correct refresh timer value if below minimum or default
		setRefreshInterval(refreshTime);
				
		// Figure out device density
		DisplayMetrics metrics = new DisplayMetrics();
		// density_ must be set before initWebView, because buildRequestUrl writes it into the
		// display parameter.
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		d.getMetrics(metrics);
		density_ = metrics.density;

		// Initialize the web view
		initWebView();
	}
	
	/**
	 * Constructor used to instantiate an expanded AdWebView  
	 *
	 * @param context	       Context reference
	 * @param expandedUrl	   URL to open in the WebView
	 * @param closeBarHidden   Flag denoting whether the close bar is hidden
	 */
	public AdWebView(Context context, String expandedUrl, boolean closeBarHidden) {
		// The expanded instance never builds a request URL, so screenWidth and screenHeight stay 0
		// and FetchAdThread fetches expandedUrl instead.
		super (context);
		
		this.context = context;
		this.expandedUrl = expandedUrl;
		this.closeBarHidden = closeBarHidden;
		
		// The client shows the close bar once the expanded page has loaded
		viewClient = new AdWebViewClient();
		// Because expanded_ is true, onPageFinished calls showExpanded to add the close bar once
		// the page has loaded.
		viewClient.handler = handler;
		
		// Set the expanded flag
		expanded_ = true;
						
		// Initialize the web view
		initWebView();
	}
	
	/**
	 * Computes the size of a banner based on the screen dimensions
	 */
	private void computeCollapsedSize() {
		// Runs only while no collapsed size is known; it needs screenWidth and screenHeight from
		// buildRequestUrl. The banner gets the shorter screen side as width and a sixth of it as
		// height: a 720x1280 portrait screen or a 1280x720 landscape one both give 720x120.
		if(collapsedWidth_ <= 0) {
			if(screenWidth < screenHeight) {
				collapsedWidth_ = screenWidth;
				collapsedHeight_ = screenWidth / 6;
			} else {
				collapsedWidth_ = screenHeight;
				collapsedHeight_ = screenHeight / 6;
			}
	
			// If this isn't an interstitial, change the layout params of this web view
			if(adType != FensaniaAd.AdType.Interstitial) {
				// getLayoutParams is reached from onMeasure and onPageFinished, when the view has
				// a parent.
				ViewGroup.LayoutParams p = getLayoutParams();
				p.width = collapsedWidth_;
			
				// Only set the height if it's a text web view
				if (adType == FensaniaAd.AdType.Text) {
					p.height = collapsedHeight_;
				}
			
				requestLayout();
			}
		}	
	}
	
	/**
	 * This method ensures that the refresh timer settings are valid. Interstitial ads
	 * and the value -22 turn refreshing off; other values are clamped to the allowed range.
	 * 
	 * @param refreshTime   	The refresh time property
	 */
	private void setRefreshInterval(int refreshTime){		
		// Traces: -5 gives 60, 10 gives 30, 500 gives 300 and 45 stays 45. With -22, refreshTime_
		// becomes 0 but refreshInterval is left alone, so a later scheduleRefresh(refreshInterval,
		// false) restores the previous interval.
		if(adType == FensaniaAd.AdType.Interstitial) {
			refreshTime_ = refreshInterval = 0;
		} else {		
			// Validate minimum refresh times
			if((refreshTime < 0) && (refreshTime != -22)) {
				refreshTime_ = refreshInterval = 60;
			} else if((refreshTime < 30) && (refreshTime != -22)) {
				refreshTime_ = refreshInterval = 30;
			} else if(refreshTime > 300) {
				refreshTime_ = refreshInterval = 300;
			} else if((refreshTime == 0) && ((PartnerCode == null) || (!PartnerCode.equals("AW")))) {
					refreshTime_ = refreshInterval = 300;
			} else if(refreshTime == -22) { // Turn auto-refresh off
				refreshTime_ = 0;
			} else {
				refreshTime_ = refreshInterval = refreshTime;
			}
		}
	}
	
	/**
	 * A method to initialize the AdWebView with a WebViewClient, WebChromeClient 
	 * JavaScript interface and other WebView settings
	 */
	private void initWebView() {
		// AdConfig must be initialized first, because buildRequestUrl reads its server URLs and
		// language.
		AdConfig.init(context);
		
		// Build our url string
		if (!expanded_) {
			// buildRequestUrl also sets screenWidth and screenHeight, which the ControllerBridge
			// below receives; calling it later would pass zeros.
			buildRequestUrl();
		}
		
		// Any exception in this block is swallowed and also skips fetchAd, so no ad is requested.
		try {
			WebSettings s = getSettings();
			
			// Get the user agent string here
			userAgent = s.getUserAgentString();
		
			// Enabled Javascript for the webview
			s.setJavaScriptEnabled(true);
						 		
			// WebSettingsHelper and the full-screen video handling are used only from API level 8
			// on; older devices get a chrome client with no overrides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				WebSettingsHelper.applyWebSettings(s);
				setWebChromeClient(new FullScreenChromeClient());
			} else {
				setWebChromeClient(new PlainChromeClient());
			}
		
			// Automatically open images
			s.setLoadsImagesAutomatically(true);
			
			// Indicate whether the WebView can handle javascript openWindow requests
			s.setJavaScriptCanOpenWindowsAutomatically(true);
						
			// Set some other settings
			s.setSaveFormData(false);
			// Form data and password saving are turned off for ad pages.
			s.setSavePassword(false);
						
			// Create the controller Bridge and set the bridge name. Only from Jelly Bean MR1 on
			// does a page reach just the bridge's @JavascriptInterface methods.
			cBridge = new ControllerBridge(this, getContext(), screenWidth, screenHeight);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				addJavascriptInterface(cBridge, "ORMMAUtilityControllerBridge");
				addJavascriptInterface(cBridge, "ORMMADisplayControllerBridge");
				addJavascriptInterface(cBridge, "ORMMAXControllerBridge");
				addJavascriptInterface(cBridge, "MRAIDDisplayControllerBridge");
				addJavascriptInterface(cBridge, "MRAIDXControllerBridge");
			}
			
			// Set the WebView Client
			setWebViewClient(viewClient);
	
			// Disable scrollbars for our WebView
			setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
			
			// Disable scrolling
			setScrollContainer(false);
			
			// Set the background color to be perfectly transparent
			setBackgroundColor(Color.TRANSPARENT);
			// Scroll bars, scrolling, background and padding are all cleared so the ad fills its
			// slot with nothing around it.
			setPadding(0, 0, 0, 0);
		
			// Create the animations for transitioning
			if (!expanded_ && adType != FensaniaAd.AdType.Interstitial) {
				// Banner and text ads start hidden (GONE); onPageFinished makes them visible, and
				// handler messages 2 and 3 run these fades.
				fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				
				setVisibility(View.GONE);
			}
			
			// Start requesting an ad
			fetchAd();
		} catch (Exception e) {
		}
	}
	
	/**
	 * A convenient method for constructing the request URL for the web view
	 */
	final void buildRequestUrl() {
		// The base part is built once and reused on later refreshes unless targeting is on. The
		// client ids, location, connection type, MAC address, carrier name and timestamp after it
		// are appended anew on each call.
		if((baseURL == null) || (baseURL.length() == 0) || targeted) {
			// Based on the ad type set the initial part of our request url
			baseURL = debugEnabled ? AdConfig.testServerUrl : AdConfig.serverUrl;
			
			// The script name appended to the server URL depends on the ad type; the same test or
			// live server is used for every type.
			if(adType == FensaniaAd.AdType.Interstitial) {
				baseURL += "iads.php?";
			} else if(adType == FensaniaAd.AdType.Text) {
				baseURL += "bt.php?";
			} else {
				baseURL += "bo.php?";
			}
			
			// Include information about whether the test server is to be used
			if(debugEnabled) {
				baseURL += "test=1&";
			}			
			
			// Run pre-flight checks on ad placement id
			if((placementId == null) || (placementId.length() == 0) 
				|| ((placementId.equals("600") && (adType != FensaniaAd.AdType.Text))) 
				|| ((placementId.equals("559") && (adType == FensaniaAd.AdType.Text)))) 
			{
				if(adType == FensaniaAd.AdType.Text) {
					placementId = "600";
				} else {
					placementId = "559";
				}
			}
			
			// The placement id is always sent as "0"
			placementId = "0";
			
			// The screen size comes from the default display on each rebuild, so a rotation is
			// picked up on the next rebuild.
			screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			screenHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			
			// Check whether any app can open market links
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));
			// xm is 1 when at least one installed activity can open a market link.
			List<ResolveInfo> marketApps = context.getPackageManager().queryIntentActivities(marketIntent, 0);
			boolean marketAvailable = marketApps != null && marketApps.size() > 0;
			
			// Replace the url string with the appropriate site and placement/user settings
			baseURL += "pId=" + placementId + "&sId=" + siteId + "&uId=" + userId + "&v=1.0.1" + 
						"&display=" + screenWidth + "x" + screenHeight + "x" + density_ + "&did=" + deviceId + "&aid=" + androidId +
						"&language=" + AdConfig.getLanguage() + "&am=" + (DeviceInfo.isAmEnabled(context) ? "1" : "0") +
						"&xm=" + (marketAvailable ? "1" : "0") + "&brand=" + URLEncoder.encode(Build.BRAND) + 
						"&model=" + URLEncoder.encode(Build.MODEL) + "&pkg=" + context.getPackageName() + optionalParams;						
			
			// Add on the targeted information
			if(adType == FensaniaAd.AdType.Banner && targeted) {
				// When a real height or width is set, it is sent and the matching fallback (oh or
				// ow) is left out.
				boolean rhFlag = false;
				boolean rwFlag = false;
						
				// stripQueryParam removes any earlier copy of the parameter before the new value
				// is appended.
				if(rh > 0) {
					baseURL = stripQueryParam(baseURL, "&rh=");
					baseURL += "&rh=" + rh;
					rhFlag = true;
				}
						
				if(rw > 0) {
					baseURL = stripQueryParam(baseURL, "&rw=");
					baseURL += "&rw=" + rw;
					rwFlag = true;
				}
						
				if(oh > 0 && rhFlag == false) {
					baseURL = stripQueryParam(baseURL, "&oh=");
					baseURL += "&oh=" + oh;
				}
						
				if(ow > 0 && rwFlag == false) {
					baseURL = stripQueryParam(baseURL, "&ow=");
					baseURL += "&ow=" + ow;
				}
			}
					
			if(targeted == true) {
				// An age of 0 or 1 is treated as unset and not sent.
				if(age > 1) {
					baseURL = stripQueryParam(baseURL, "&age=");
					baseURL += "&age=" + age;
				}
					
				if(gender != null) {
					baseURL = stripQueryParam(baseURL, "&gender=");
					baseURL += "&gender=" + gender;
				}
					
				if(kw != null) {
					baseURL = stripQueryParam(baseURL, "&k=");
					baseURL += "&kw=" + URLEncoder.encode(kw);
				}
			}
		}
		
		this.requestUrl = baseURL;
				
    	// Reloads the stored client id on every request, so ids saved by PostDataThread are used
    	// by the next fetch.
    	loadStoredId("ClientIDFile");  	
    	        	       	
    	if (clientId != null && !clientId.equals("-1") && !clientId.equals("")) {
    		requestUrl = requestUrl + "&cid=" + clientId;
    	}
    	
    	// SharedPreferences come first and the ClientUniqueIDFile only second, so a cuid saved in
    	// preferences wins over the file.
    	loadClientUniqueId();
    	
    	if (clientUniqueId != null && !clientUniqueId.equals("-1") && !clientUniqueId.equals("")) {
    		requestUrl = requestUrl + "&cuid=" + clientUniqueId;
    	}
    	  
    	// The location is looked up again after three hours
    	long now = System.currentTimeMillis();
    	// location and the timestamp are static, so one lookup every 10800 seconds (3 * 60 * 60)
    	// serves all instances; in between, the cached locationString is reused.
    	long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(now) - lastLocationSeconds;
    	if (gettingLocation || (elapsedSeconds >= (3 * 60 * 60))) {
    		Location loc = getLocation(context);
		
    		if (loc != null) {
    			locationString = loc.getLatitude() + "," + loc.getLongitude();
    		} else {
    			locationString = null;
    		}
    		
    		currentMillis = System.currentTimeMillis();
    		lastLocationSeconds = TimeUnit.MILLISECONDS.toSeconds(currentMillis);
    		gettingLocation = false;
    	}
    	
    	if (locationString != null) {
    		requestUrl = requestUrl + "&coo=" + locationString;
    	}    	
    
		// Any connection type other than "cell" is reported as WIFI.
		String nct = DeviceInfo.getConnectionType(context);
		String ct = nct.equals("cell") ? "&ct=3G" : "&ct=WIFI";
		requestUrl += ct;
		
		String mac = "";
	
		// Always check if the user granted the permission
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_DENIED) {
			WifiManager wu = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wu.getConnectionInfo();
		 
			mac = info.getMacAddress();
			mac = mac != null ? mac : "";
		}
		
        mac = "&mac=" + URLEncoder.encode(mac);
        requestUrl += mac;
      
        requestUrl += "&cname=" + URLEncoder.encode(DeviceInfo.getCarrierName(context));
        // A millisecond timestamp comes last, so two requests built at different milliseconds have
        // different URLs.
        requestUrl += "&t=" + System.currentTimeMillis();
	}
	
	/**
	 * Opens a URL in a separate app specified to open the intent
	 * @param url The url to send back to the activity to open 
	 */
	final boolean openExternalUrl(String url) {
		// Returns true only when startActivity succeeded; any exception, such as no app for the
		// URL, gives false and leaves the listener unnotified.
		boolean result = false;
		
		try {			
			Intent i;
			
			// Spawn a new view to display the stuff
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					
			// NEW_TASK is needed because context need not be an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
			// Notify listener if this isn't an expanded ad
			if (listener != null && !expanded_) {
				listener.onAdFinished();
			}			
			
			result = true;
		} catch(Exception e) {
		}
		
		return(result);
	}
		
	/**
	 * Fetches an Ad using the request url
	 */
	protected final synchronized void fetchAd() {
		// Start a thread to fetch an ad
		if (firstLoad || isShown()) {
			// The first call always fetches; later calls fetch only while the view is shown, so
			// hidden banners are not reloaded. Synchronized with scheduleRefresh, which runs on
			// the fetch thread.
			firstLoad = false;
			new FetchAdThread(this).start();
		}
	}

	/**	
	 * Helper method used to schedule and refresh the ad. It honors a minimum refresh
	 * interval and doesn't refresh interstitial ads.
	 *
	 * @param refreshTime  A refresh interval. If this does not match the current refresh interval,
	 * 					   it resets the current refresh timer
	 * @param immediate    Reschedules the ad fetching to immediately refresh the ad
	 */
	public final synchronized void scheduleRefresh(int refreshTime, boolean immediate) {
		// With immediate set, refreshTime is ignored and refreshTime_ becomes 1, the shortest
		// delay; refreshInterval is not changed.
		if(!immediate) {
			setRefreshInterval(refreshTime);
		} else {
			refreshTime_ = 1;
		}
				
		// Use the default refresh timer setup code to setup the timers
		if(refreshTime_ > 0) {
			refreshScheduled = true;

			// Interstitials and expanded instances keep refreshScheduled true but never get a task
			// queued.
			if((adType != FensaniaAd.AdType.Interstitial) && (!expanded_)) {
				if(scheduler == null) {
					scheduler = new RefreshScheduler();
				}
				scheduler.schedule(new RefreshTask(this), refreshTime_);
			}
		} else {
			// A value of 0, e.g. from -22 or an interstitial, cancels any pending refresh.
			refreshScheduled = false;
			
			if(scheduler != null) {
				scheduler.cancel();
			}
		}		
	}
	
	/**
	 * Returns the static cached location. Only while it is still null does it look for an enabled
	 * provider: a coarse one first, with cost not allowed, then a fine one when no coarse provider
	 * is found and the fine permission is granted.
	 */
	private static Location getLocation(Context context) {
		String locationProvider = null;
		boolean coarseAllowed = false;
		boolean locationAllowed = true;
		
		if (location == null && context != null) {
			synchronized(context) {				
				LocationManager locationManager;
				
				if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED)
				{
					locationManager = (LocationManager) context.getSystemService(
								Context.LOCATION_SERVICE);
					if (locationManager != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setCostAllowed(false);
						locationProvider = locationManager.getBestProvider(criteria, true);
					}
					coarseAllowed = true;
				} else {
					locationManager = null;
				}
				
				if (locationProvider == null && context.checkCallingOrSelfPermission(
								Manifest.permission.ACCESS_FINE_LOCATION) ==
									PackageManager.PERMISSION_GRANTED)
				{
					locationManager = (LocationManager) context.getSystemService(
							Context.LOCATION_SERVICE);
					if (locationManager != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setCostAllowed(false);
						locationProvider = locationManager.getBestProvider(criteria, true);
					}
				} else {
					// Without the fine permission, a lookup goes ahead only if the coarse
					// permission was granted.
					locationAllowed = coarseAllowed;
				}
				
				if (locationAllowed && locationProvider != null) {
					// The last known fix is returned at once. The listener, run on the main
					// looper, then updates the static location at most every 15 minutes (15 * 60 *
					// 1000 ms) or 200 metres.
					location = locationManager.getLastKnownLocation(locationProvider);
					locationManager.requestLocationUpdates(locationProvider, 15 * 60 * 1000, 
								200, new LocationListener() {
							
						@Override
						public void onLocationChanged(Location location) {
							AdWebView.location = location;
						}

						@Override
						public void onProviderDisabled(String provider) {}

						@Override
						public void onProviderEnabled(String provider) {}

						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {}
					}, context.getMainLooper());
				}
			}
		}	
		
		return(location); 
	}
	
	/**
	 * Stores the id in the field as well as returning it; any exception leaves deviceId as it was
	 * (null in the constructor).
	 */
	private String readDeviceId() {
		try {
			TelephonyManager t = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = t.getDeviceId();
		} catch (Exception e) {}
		
		return(deviceId);
	}
	
	/**
	 * Loads a stored id
	 */
	final void loadStoredId(String filename) {		
		// Reads the whole file in one call sized by available() and stores the text in the static
		// field chosen by the file name. A missing file or a failed read is swallowed, so the
		// field keeps its previous value, such as "-1".
		try {
			FileInputStream input = context.openFileInput(filename);
			byte[] buff = new byte[input.available()];
			
			if (input.read(buff) > 0) {
    			if (filename.equals("LastIdsReportedTimeFile"))
    				lastIdsReportedTime = new String(buff);
    			else if (filename.equals("ClientIDFile"))
    				clientId = new String(buff);
    			else if (filename.equals("ClientUniqueIDFile"))
    				clientUniqueId = new String(buff);
    			else if (filename.equals("InstallFile"))
    				installed = Boolean.parseBoolean(new String(buff));
    		}
			input.close();
    	} catch (Exception e) {}    
	}
	
	/**
	 * Deletes the old file and then writes the current static value in private mode. Any
	 * exception, for example from a null value, is swallowed after the delete, so the file can be
	 * left absent.
	 */
	protected final void saveStoredId(String filename) {
    	try {
    		if (fileExists(context, filename)) {
    			context.deleteFile(filename);
    		}
    	
    		if (filename.equals("ClientIDFile")) {
    			FileOutputStream output = context.openFileOutput("ClientIDFile", Context.MODE_PRIVATE);
    			output.write(clientId.getBytes());
    			output.close();
    		} else if (filename.equals("LastIdsReportedTimeFile")) { 
    			FileOutputStream output = context.openFileOutput("LastIdsReportedTimeFile", 
    				Context.MODE_PRIVATE);
    			output.write(lastIdsReportedTime.getBytes());
    			output.close();
    		} else if (filename.equals("ClientUniqueIDFile")) {
    			FileOutputStream output = context.openFileOutput("ClientUniqueIDFile", 
    				Context.MODE_PRIVATE);
    			output.write(clientUniqueId.getBytes());
    			output.close();
    		} else if (filename.equals("InstallFile")) {
    			FileOutputStream output = context.openFileOutput("InstallFile", 
    				Context.MODE_PRIVATE);
    			if (installed) {
    				output.write("true".getBytes());
    			} else {
    				output.write("false".getBytes());
    			}
    			output.close();
    		}
    	} catch (Exception e) {}
    }
	
	private static boolean fileExists(Context context, String filename) {
		// fileLock is static, so existence checks from all instances and threads are serialized.
		synchronized (fileLock) {
			java.io.File file = context.getFileStreamPath(filename);
			return file.exists();
		}
	}
	
	/**	
	 * Called by the framework whenever a view has been measured to be layed out.
	 * Computes the collapsed size of the ad.
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 * 
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Runs after every measure pass, but computeCollapsedSize does work only until a collapsed
		// width is known.
		computeCollapsedSize();
	}
	
	@Override
	public final void onWindowFocusChanged(boolean focused) {			
		// Losing focus cancels refreshing through -22 while keeping refreshInterval, so regaining
		// focus can reschedule with the same interval.
		if (!focused) {
			refreshScheduled = false;

			scheduleRefresh(-22, false);
		} else {		
			// Only does the following if not in expanded state
			if((viewState == ViewState.defaultState) && (adType != FensaniaAd.AdType.Interstitial)) {
				// After a click, the ad is refreshed right away on return instead of after the
				// full interval.
				if (clickedFlag) {
					scheduleRefresh(1, true);
				} else {
					scheduleRefresh(this.refreshInterval, false);
				}
			}
						
			// An expanded ad never refreshes, even after regaining focus.
			if(viewState == ViewState.expandedState) {
				scheduleRefresh(-22, false);
			}
		}
	}
	
	@Override
	protected final void onAttachedToWindow() {
		if(!attached_) {
			attached_ = true;
		}
		
		super.onAttachedToWindow();
	}
	
	final void loadClientUniqueId() {	     
	    // A cuid saved by PostDataThread in the "yCuidSettings" preferences takes priority; the
	    // stored file is read only when the preference is missing.
	    SharedPreferences cSet = context.getSharedPreferences("yCuidSettings", Context.MODE_PRIVATE);
    	String cuid =  cSet.getString("cuid", "-1");
    	if (!cuid.equals("-1")) {
    		clientUniqueId = cuid;
    	} else {
    		loadStoredId("ClientUniqueIDFile");	
    	}
	}
	
	/**
	 * Returns the content stream of a response entity. Gzip content is unpacked and the
	 * content encoding and type are remembered.
	 */
	final InputStream openContent(HttpEntity entity) throws IOException {
		// contentType and contentEncoding are fields of this view and are shared by the fetch,
		// click and id threads, so each response overwrites them.
		InputStream inputStream = entity.getContent();
		
		if (inputStream != null) {
			Header encodingHeader = entity.getContentEncoding();
			Header typeHeader = entity.getContentType();
			
			if (typeHeader != null) {
				contentType = typeHeader.getValue();
			}
			
			if (encodingHeader != null) {
				contentEncoding = encodingHeader.getValue();
				
				// Any encoding that contains "gzip" is unpacked transparently; the encoding value
				// itself stays "gzip".
				if (contentEncoding != null && contentEncoding.contains("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
			}
		}
		
		return inputStream;
	}
	
	/**
	 * Reads the ad response into responseStr. A read that fails leaves responseStr as it was.
	 */
	final void readResponse(InputStream inputStream) throws IOException {
		// Joins lines with "\n", so line endings become "\n" and a trailing newline is added. If
		// readLine throws, the exception reaches the caller before responseStr is assigned.
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			sb.append(line).append("\n");
		}
		responseStr = sb.toString();
	}
	
	/**
	 * Same line joining as readResponse, but an IOException is only printed and the text read so
	 * far is returned.
	 */
	static String readStream(InputStream is) {
	    StringBuilder sb = new StringBuilder();
	    BufferedReader r = new BufferedReader(new InputStreamReader(is));
	    try {
	        for (String line = r.readLine(); line != null; line = r.readLine()) {
	            sb.append(line).append("\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return sb.toString();
	}
	
	/**
	 * Returns null on any configuration, parse or I/O error after printing a message, so callers
	 * must check for null.
	 */
	static Document parseXml(String str) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references in the server response are not expanded
		factory.setExpandEntityReferences(false);
		
		Document doc = null;
		try { 
			DocumentBuilder builder = factory.newDocumentBuilder(); 
			InputSource inputSource = new InputSource(); 
			inputSource.setCharacterStream(new StringReader(str)); 
			doc = builder.parse(inputSource); 
		} catch (ParserConfigurationException pce) { 
			System.out.println("XML parse error: " + pce.getMessage()); 
		} catch (SAXException se) { 
			System.out.println("Wrong XML file structure: " + se.getMessage()); 
		} catch (IOException ioe) { 
			System.out.println("I/O exeption: " + ioe.getMessage()); 
		}
		return doc;
	}	
	
	/**
	 * Finds the first descendant with the given tag and returns its first text child: for
	 * <cid>42</cid>, name "cid" gives "42". A missing tag or one with no text gives "".
	 */
	static String getElementText(Element e, String name) {
		String value = "";
		
		Node n = e.getElementsByTagName(name).item(0);
		if (n != null && n.hasChildNodes()) {
			n = n.getFirstChild();
			while (n != null) {
				if(n.getNodeType() == Node.TEXT_NODE) {
					value = n.getNodeValue();
					break;
				}
				n = n.getNextSibling();
			}
		}
		
		return value;
	}
	
	static String getElementAttribute(Element e, String attribute){
		return e.getAttribute(attribute);
	}
	
	protected final void wakeWaiter() {
		// notify wakes at most one thread waiting on notifyLock; PostDataThread calls this when
		// its report ends.
		synchronized (notifyLock) {
			try {
				notifyLock.notify();
			} catch(Exception en) {} 
		}
	}
	
	/**
	 * Get siteID
	 * @return Current Site ID to The SDK
	 */
	public final String getSiteId() {
		try {
			return this.siteId;
		} catch (Exception e) {
			return this.siteId;
		}
	}
	
	/**
	 * Get userID
	 * @return Current User ID to The SDK
	 */
	public final String getUserId() {
		try {
			return this.userId;
		} catch (Exception e) {
			return this.userId;
		}
	}
	
	/**
	 * Sets the width, converted from dp to physical pixels
	 */
	public final void setWidthDp(int w) {
		// Converts dp to pixels with the current density, truncating: 320 dp at density 1.5 gives
		// 480 px. density_ is refreshed as a side effect.
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display di = wM.getDefaultDisplay();
		di.getMetrics(d);
		density_ = d.density;
		widthPx = ((int) (w * density_));
	}
	
	/**
	 * Sets the height, converted from dp to physical pixels
	 */
	public final void setHeightDp(int h) {
		DisplayMetrics d = new DisplayMetrics();
		WindowManager wM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display di = wM.getDefaultDisplay();
		di.getMetrics(d);
		density_ = d.density;
		heightPx = ((int) (h * density_));		
	}
	
	/**
	 * A convenience method for stripping a parameter from a URL query and returning a new
	 * url string.
	 *
	 * @param url   The url from which to strip the specific parameter
	 * @param key   The query parameter to strip
	 * 
	 * @return url A new url with the specific query parameter stripped
	 */
	private static String stripQueryParam(String url, String key) {
		// Removes the first occurrence of key and its value, up to the next '&'. With key "&rh=",
		// "a?x=1&rh=50&y=2" becomes "a?x=1&y=2", and "a?x=1&rh=50" becomes "a?x=1". The key must
		// include its leading '&' for the search to line up.
		if(url != null) {
			if(!key.equals("")) {
				if(url.indexOf(key) != -1) {
					int startIndx = url.indexOf(key);
					String tmp = url.substring(startIndx + 1, url.length());

					if(tmp.indexOf('&') != -1) {
						int endIndx = tmp.indexOf('&');
						tmp = tmp.substring(endIndx, tmp.length());
						url = url.substring(0, startIndx) + tmp;
					} else {
						url = url.substring(0, startIndx);
					}
				}
			}
		}
		
		return(url);
	}
	
	/**
	 * Escapes a value for use inside a double-quoted JavaScript string
	 */
	private static String escapeJs(String value) {
		// Escapes backslashes first so that the backslashes added for quotes and newlines are not
		// doubled; a"b becomes a\"b.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Runs a transition animation on this view
	 */
	private void runTransition(Animation animation) {
		// 500 ms matches the sleep in FetchAdThread between fade-out and load. Fill-after keeps
		// the final alpha, so a faded-out view stays invisible until the fade-in runs.
		animation.setDuration(500L);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		startAnimation(animation);
	}
	
	/**
	 * Moves this view from its parent into a full screen wrapper layout
	 */
	private void expandView() {
		// The view moves from its parent into a screen-sized LinearLayout added to the activity's
		// content frame; collapseView undoes this and needs originalParent and wrapperLayout set
		// here.
		originalParent = (ViewGroup)getParent();
	    originalParent.removeView(this);
		rootContainer = (FrameLayout)originalParent.getRootView().findViewById(android.R.id.content);
		wrapperLayout = new LinearLayout(context);
		wrapperLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		rootContainer.addView(wrapperLayout);
		wrapperLayout.addView(this, new ViewGroup.LayoutParams(screenWidth, screenHeight));

		wrapperLayout.setVisibility(View.VISIBLE);
		// Refreshing stops while expanded, so a reload cannot replace the expanded content.
		scheduleRefresh(-22, false);
	}
	
	/**
	 * Puts this view back into its original parent with the collapsed size
	 */
	private void collapseView() {
		wrapperLayout.removeView(this);
		// The view goes back at index 0 of its old parent with the collapsed size from
		// computeCollapsedSize, and refreshing resumes with the kept interval.
		originalParent.addView(this, 0, new ViewGroup.LayoutParams(collapsedWidth_, collapsedHeight_));
		rootContainer.removeView(wrapperLayout);
		scheduleRefresh(refreshInterval, false);
		wrapperLayout = null;
	}
	
	/**
	 * Enters the expanded state and adds the close bar unless it is hidden
	 */
	private void showExpanded() {
		// Used both for the expand message and for expanded instances after their page loads; it
		// sets the state and stops refreshing.
		viewState = ViewState.expandedState;

		scheduleRefresh(-22, false);
		requestLayout();
	
		if (closeBarHidden == false) {
			try {	
				// Create the upper close bar
				RelativeLayout topBar = new RelativeLayout(context);
				// A 50-pixel-high bar with a 50x50 close button on the right; the button sends
				// close message 1001 through SkipClickListener. Any failure just leaves the bar
				// out.
				RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50);

				// add the topBar to this view
				topBar.setLayoutParams(topBarParams);

				// Create Button
				Button closeButton = new Button(context);
				RemoteBackground.load(closeButton, AdConfig.assetsUrl + "bar/x.png", false);

				RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(50, 50);

				bp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeButton.setLayoutParams(bp);

				closeButton.setOnClickListener(new SkipClickListener(this));

				topBar.addView(closeButton);
				addView(topBar);			
			} catch (Exception ex) {}
		}
	}
	
	public FensaniaAd.AdAlignment adAlignment;
	private ControllerBridge cBridge;
	private AdWebViewClient viewClient;
	Context context;
	public AdListener listener;	
	private Animation fadeInAnimation, fadeOutAnimation;
	private ViewGroup originalParent; 
	
	/**
	 * Static location cache shared by all instances; written by the update listener and read by
	 * buildRequestUrl.
	 */
	private static Location location;
	private static long currentMillis;
	private static long lastLocationSeconds;
	private static boolean gettingLocation;
	private FrameLayout rootContainer; 
	private LinearLayout wrapperLayout;
	private int screenWidth;
	private int screenHeight;
	private boolean closeBarHidden;
	
	private String baseURL = null;
	String siteId = "";
	private String userId = "";
	private String placementId = "";
	/**
	 * Delay currently in use; 0 means refreshing is off.
	 */
	private int refreshTime_;
	public int refreshInterval; 
	
	private String optionalParams = "";	
	public RefreshScheduler scheduler;
	
	/*
	 * View states of the ad
	 */
	static final class ViewState {
		public final static int defaultState = 1;	
		public final static int resizedState = 2;
		public final static int expandedState = 3;
		public final static int hiddenState = 4;
		public final static int loadedState = 5;
		public final static int closedState = 6;
		
		private static final int[] allStates = { defaultState, resizedState, expandedState, 
				hiddenState, loadedState, closedState};
	}	
	
	/**
	 * One of the ViewState values; it decides what the close message does and whether focus
	 * changes reschedule.
	 */
	private int viewState = ViewState.defaultState;
		
	/*
	 * Handles the messages for showing, resizing, expanding and closing the ad
	 */
	public Handler handler = new Handler() {			
		// Runs on the thread that created the view. Background threads post 3 (fade out) and 11
		// (load), the page client posts 2 (fade in), and 1000 to 1009 resize, close, hide, show,
		// expand and report errors.
		@Override
		public final void handleMessage(Message msg) {
			Bundle data = msg.getData();									
			
			switch (msg.what)
			{
				case 2:
					runTransition(fadeInAnimation);
					break;
				case 3:
					runTransition(fadeOutAnimation);
					break;
				// Load data in front web page
				case 11:
					// Loads the response text against the request URL, so relative links in the ad
					// resolve against the server.
					loadDataWithBaseURL(requestUrl, responseStr, contentType, contentEncoding, null);
					break;						
				// Resize
				case 1000: {
					viewState = ViewState.resizedState;
				
					ViewGroup.LayoutParams params = getLayoutParams();
		
					// The resize keys are optional; a missing key keeps the current height or
					// width.
					params.height = data.getInt("resize_height", params.height);
					params.width = data.getInt("resize_width", params.width);
							
					requestLayout();
					break;
				}
				// Close
				case 1001:
					// An interstitial is hidden and finished first; its state then becomes
					// hiddenState, so the switch below returns through default.
					if(adType == FensaniaAd.AdType.Interstitial) {
						setVisibility(View.INVISIBLE);
						viewState = ViewState.hiddenState;

						if(listener != null) {
							listener.onAdFinished();
						}
					}
					
					switch(viewState) {
						// Resized: restore the collapsed size
						case ViewState.resizedState: {
							ViewGroup.LayoutParams expandedAdParams = getLayoutParams();
		
							// The collapsed size is restored only once the view has been attached;
							// otherwise only visibility changes.
							if(attached_) {
								expandedAdParams.height = collapsedHeight_;
								expandedAdParams.width  = collapsedWidth_;
							}
		
							setVisibility(View.VISIBLE);
							requestLayout();
							return;
						}
						// Expanded: go back to the default state
						case ViewState.expandedState:
							viewState = ViewState.defaultState;
							setVisibility(View.VISIBLE);
		
							// Get rid of the previous close bar set for the expanded ad
							if(!closeBarHidden) {
								for(int i = 0; i < getChildCount(); i++){
									View o = getChildAt(i);
		
									// Close bars added by showExpanded are RelativeLayouts, so
									// those children are removed.
									if(o.getClass().equals(RelativeLayout.class)) {
										removeView(o);
									}
								}
							}
		
							// Restore original parent
							if(!expanded_) {
								collapseView();
							}
		
							// An expanded instance tells the listener it is done instead of
							// rescheduling, since it never refreshes.
							if(expanded_ && listener != null) {
								listener.onAdFinished();
								return;
							}
							scheduleRefresh(refreshInterval, false);
							return;
						default:
							return;
					}
				// Hide
				case 1002:
					setVisibility(View.INVISIBLE);
					
					if(listener != null) {							
						listener.onAdFinished();
					}
					break;
				// Show
				case 1003:
					setVisibility(View.VISIBLE);
					break;
				// Expand
				case 1004:
					expandView();
					showExpanded();
					break;
				// Error
				case 1009: {
					String error = data.getString("message");
					String action = data.getString("action");
					
					// Both strings are escaped for a double-quoted JavaScript literal, so quotes
					// or newlines in a message cannot break the call.
					loadUrl("javascript:window.ormmaview.fireErrorEvent(\"" + escapeJs(error) + "\", \"" + escapeJs(action) + "\")");
					break;
				}
				default:
					super.handleMessage(msg);
					break;
			} // switch
		}
	};

	
	/**
	 * Shows the page once it has loaded and opens clicked links in the full screen view.
	 */
	final class AdWebViewClient extends WebViewClient {
		/**
		 * Set by both constructors to the view's handler, for posting the fade-in message.
		 */
		Handler handler;
		/**
		 * Until the first page has finished loading, URL loads are swallowed without opening
		 * anything.
		 */
		private boolean pageLoaded_;
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			pageLoaded_ = true;
			
			if (expanded_) {												
				showExpanded();
			} else {
				// Show the web view when the load is finished
				if(adType != FensaniaAd.AdType.Interstitial) {
					setVisibility(View.VISIBLE);
									
					// Sizing happens here as well as in onMeasure, so the banner gets its
					// collapsed size as soon as content arrives.
					computeCollapsedSize();
				}
			
				// Schedule transitions for the ad
				if(adType != FensaniaAd.AdType.Interstitial) {
					handler.sendMessageDelayed(handler.obtainMessage(2), 0);					
				}
			}
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {	
			// Always returns true, so the WebView never navigates away from the ad by itself. Once
			// loaded, a URL ending in the skip suffix only notifies the listener; any other URL
			// opens in the full-screen activity, falling back to an external app.
			if (pageLoaded_) {
				if (url.endsWith("fensania-skip")) {
					// Notify listeners of being done with this view 
					if(listener != null) {						
						listener.onAdFinished();
					}					
				} else {
					try {
						Intent intent = new Intent(context, FensaniaFullScreenView.class);
						intent.putExtra("URL", url);
						intent.putExtra("BROWSER", true);
						intent.putExtra("BASE_URL", requestUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
						if (listener != null && !expanded_) {
							listener.onAdFinished();
						}
					} catch (Exception e) {
						// Fall back to an external app
						openExternalUrl(url);
					}
					
					AdWebView.this.refreshDrawableState();
					
					// Makes the next focus gain refresh at once (see onWindowFocusChanged), and
					// the click is reported on its own thread.
					clickedFlag = true;
					
					// Report this click
					new NotifyClickThread(AdWebView.this, url).start();
				}
			}
			
			return(true);
		}
	}
	
	final class PlainChromeClient extends WebChromeClient {	
	}
	
	final class FullScreenChromeClient extends WebChromeClient {	
		@Override
		@SuppressLint("NewApi")
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			
			// When a video goes full screen, the focused VideoView is moved into a new frame with
			// 50 px top padding, matching the close bar height, added to this view, and started
			// without a media controller.
			if (view instanceof FrameLayout){
				FrameLayout frame = (FrameLayout)view;
				FrameLayout frameLayout = new FrameLayout(context);
				
				if (frame.getFocusedChild() instanceof  VideoView){
					VideoView video = (VideoView)frame.getFocusedChild();
					video.setMediaController(null);
					frame.removeView(video);
					frameLayout.addView(video, FrameLayout.LayoutParams.WRAP_CONTENT);
					frameLayout.setPadding(0, 50, 0, 0);
	                addView(frameLayout);
					video.start();
				}
			}			
		}
	}

	boolean clickedFlag = false;	
	
	/**
	 * Zero until computeCollapsedSize runs; collapseView and the close message restore these
	 * sizes.
	 */
	private int collapsedWidth_ = 0;
	private int collapsedHeight_ = 0;
	/**
	 * Set on first attach; the close message restores the collapsed size only when this is true.
	 */
	private boolean attached_;

	public int bannerWidth, bannerHeight;
	public int widthPx, heightPx;
	String requestUrl = "";
	/**
	 * Written by readResponse on the fetch thread and read by message 11 on the UI thread; for
	 * interstitials FetchAdThread appends a script to it.
	 */
	String responseStr;
	String contentType = "";
	String contentEncoding = "";
	String expandedUrl;
	
	FensaniaAd.AdType adType;
	
	private String locationString;
	
	private boolean firstLoad = true;
	
	static String userAgent;
	
	/** 
	 * A boolean to declare whether this ad is expanded or not. This flag
	 * changes how the ad behaves in the base case for the attached activity.
	 * ie Whether the listener should be notified or not.
	 */
	boolean expanded_;
	
	/** 
	 * Density declaration for various pixel sizes based on the device
	 */
	protected float density_;	
		
	/**
	 * A boolean indicating whether a refresh is scheduled.
	 */
	public boolean refreshScheduled;  
	
	/**
	 * The device id
	 */
	String deviceId;
	
	/**
	 * A sha1 hash of the raw deviceId
	 */
	String ieSha;
	
	/**
	 * A md5 hash of the raw deviceId
	 */
	String ieMd;
	
	/**
	 * Android Id property
	 */
	String androidId;
	
	/**
	 * A sha1 of the raw androidId 
	 */
	String aidSha;
	
	/**
	 * A md5 of the raw androidId 
	 */
	String aidMd;
	
	/**
	 * Lock notified when the id report thread finishes
	 */
	protected Object notifyLock = new Object();
	
	private static boolean installed;
	
	private final static Object fileLock = new Object();
	
	private static Class<?> cachedClass = null;
		
	/**
	 * Targeting values are read only while targeted is true, which also makes buildRequestUrl
	 * rebuild the base URL on every call.
	 */
	public String kw;
	public String gender;
	public int age;
		
	/*
	 * Flag denoting whether the ad is to be targeted or not
	 */
	public boolean targeted = false;
	/**
	 * rh and rw take priority: oh is sent only without rh, and ow only without rw. Each is sent
	 * only when positive, and only for banners.
	 */
	public int ow, oh, rh, rw;
	public int resizeWidthHint, resizeHeightHint;
	private static String PartnerCode = null;
}
