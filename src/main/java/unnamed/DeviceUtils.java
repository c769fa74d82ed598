/*
 * Static helpers that an Android app calls for device and package facts, intents, location, screen
 * metrics, hashing and small UI tasks. Two fields hold shared state. userAgent caches the string
 * that getUserAgent builds on its first call. lastLocation is filled by requestLastLocation and
 * then refreshed by the listener that method registers. The identifier methods feed each other:
 * makeHash and getHashedId call getDeviceIdOrFallback, which turns to getFallbackDeviceId when
 * telephony gives nothing, and makeHash, getHashedId and the fallback id all hash with the private
 * md5Hex. Many methods catch their own exceptions and return a default such as an empty string,
 * null, 0 or false instead of throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.common.WebViewActivity;
import com.application.common.exceptions.AppError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils
{
	public static final String TAG = DeviceUtils.class.getSimpleName();
	
	/**
	 * Cached result of getUserAgent; it is null until the first call builds it, and every later
	 * call returns this same string.
	 */
	private static String	userAgent;
	/**
	 * Last known location, shared by requestLastLocation and the listener it registers; while it
	 * stays null each lookup tries again, and once it is set the lookup returns it without
	 * touching the location service.
	 */
	private static Location lastLocation = null;
	
	/**
	 * True for null and for a zero-length sequence; a string made only of spaces counts as not
	 * empty.
	 */
	public final static boolean isEmpty(CharSequence str)
	{
		return (str == null || str.length() == 0);
	}    
    
    /**
     * Calcola l'hash MD5 di joinedToken, apiKey, deviceId, androidId e versione dell'app.
     * @param context
     * @param joinedToken
     * @param apiKey
     * @return
     */
    public static String makeHash(Context context, String joinedToken, String apiKey)
    {
    	String hash;
    	StringBuilder sb = new StringBuilder();
    	// The parts are joined in a fixed order with no separator, so the hash changes if any part
    	// or the order changes; a null joinedToken, apiKey or android id is appended as the text
    	// null.
    	sb.append(joinedToken);
    	sb.append(apiKey);
    	sb.append(DeviceUtils.getDeviceIdOrFallback(context));
    	sb.append(DeviceUtils.getAndroidId(context));
    	// getAppVersion yields an empty string when the version can't be read, so the hash then
    	// covers only the first four parts.
    	sb.append(DeviceUtils.getAppVersion(context));
    	hash = md5Hex(sb.toString());
		return hash;
    }    
    
    public static String getMetaData(Context context, String key)
    {
        String result = null;
        try 
        {
        	// Reads the manifest meta-data of this app's own package; the result is null when
        	// there is no bundle, the key is absent, its value isn't a string, or the package
        	// lookup fails.
        	ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) 
            	result = bundle.getString(key);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            e.getMessage();
        }
        return result;
    }	
	
    public static String getVersionName(Context context)
    {
        String value = null;
        try {
            PackageInfo pinfo;
            // Returns the manifest versionName, or null if the lookup fails; unlike getAppVersion
            // it does not turn a missing name into an empty string.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            value = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	if (DebugFlags.isEnabled()) e.printStackTrace();
        }                       
        return value;
    }	

    public static void startViewIntent(final Context context, final Uri uri)
    {
        try
        {
            // Lets the system pick an activity for the URI; any failure, such as no app handling
            // the scheme, is caught and printed, so callers never see it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void openUrl(final Context context, final String url)
    {
        try
        {
        	// Uri.parse does not validate the text, so a malformed url reaches startViewIntent and
        	// fails there, where it is caught.
        	startViewIntent(context, Uri.parse(url));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
	
    public static void openWebViewActivity(Context context, String url)
    {
    	String.format("openWebViewActivity: url=%s --- context=%s", url, context);
    	// A null context does nothing; otherwise the in-app WebViewActivity opens with the url
    	// under the extra key .url and a null title under .windowTitle.
    	if (context != null)
    	{
    		Intent i = new Intent(context, WebViewActivity.class);
    		i.putExtra(".url", url);
    		i.putExtra(".windowTitle", (String)null);
    		try
    		{
    			context.startActivity(i);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
    
    public static void openAppInStore(Context context)
    {
        try
        {
            startViewIntent(context, Uri.parse("market://details?id=" + context.getPackageName()));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    public static void viewUri(Context context, Uri uri)
    {
    	startViewIntent(context, uri);
    }
    
    public static boolean isMarketAvailable(Context context)
    {
        // A placeholder package id is enough, since the check is only whether any activity
        // resolves a market details intent, not whether that package exists.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));

        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);

        return (list != null && list.size() > 0);
    }  
    
    public static boolean isPlayStoreInstalled(Context context) 
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));
        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);

        if (list != null && list.size() > 0) 
        {
            for (int i = 0; i < list.size(); i++) 
            {
                ResolveInfo info = list.get(i);
                // Only a resolving activity whose package name starts with com.android.vending
                // counts; other apps that handle market links give false.
                if (info.activityInfo.packageName.startsWith("com.android.vending")) {
                    return true;
                }
            }

            return false;
        } 
        else 
        {
            return false;
        }
    }    
    
    public static boolean hasSignature(Context context, String packageName)
    {
    	boolean b = false;
    	try
    	{
    	    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    	    Signature[] sigs = info.signatures;
    	    // The result depends only on the package lookup succeeding and listing at least one
    	    // signature; a package that isn't installed lands in the catch and gives false.
    	    if (sigs.length > 0)
    	    {
    	    	Signature sig = sigs[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
    	    	b = true;    	    	
    	    }
    	}
    	catch (Exception ex)
    	{
        	if (DebugFlags.isEnabled()) ex.printStackTrace();
    	}
    	return b;
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
    	boolean b = false;
        try 
        {
             // Only whether the lookup succeeds matters: it throws NameNotFoundException for a
             // package that isn't installed, which leaves b false.
             context.getPackageManager().getApplicationInfo(packageName, 0 );  
             b = true;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        }
        return b;
    }
    
    public static String getAppVersion(Context context)
    {
    	String ret = "";
        // A null context gives an empty string rather than an error, and a null versionName is
        // also mapped to empty, so callers never get null.
        if (context == null)
            return ret;

        String packageName = context.getPackageName();
        try 
        {
        	PackageManager pm = context.getPackageManager();
        	PackageInfo pi = pm.getPackageInfo(packageName, 0);
            ret = pi.versionName == null ? "" : pi.versionName;
        } 
        catch (Exception e) 
        {
            String.format("getAppVersion: failed! %s", e); 
        }
        
        return ret;
    }
    
    public static int getAppVersionInt(Context context)
    {
    	// -1 means there was no version string at all; -2 means one was found but couldn't be
    	// parsed.
    	int ret = -1;
    	String s = getAppVersion(context);
    	if (s.length() > 0)
    	{
    		ret = -2;
	        try
	        {
	            // Drops the dots and parses the rest, e.g. 2.3.1 becomes 231 and 2.31 becomes 231
	            // as well; a suffix such as 1.0-beta makes parsing fail and leaves -2.
	            s = s.replace(".", "");
	            ret = Integer.parseInt(s);
	        }
	        catch (Exception e)
	        {
	            String.format("getAppVersionInt: failed! %s", e); 
	        }  
    	}
        return ret;
    }    
    
    public static long parseUserIdToLong(String _userIdOrNull)
    {
    	// Null, empty or non-numeric input, or a value beyond the long range, yields 0, so a
    	// result of 0 also covers those cases.
    	long res = 0;
    	try
    	{
    		res = Long.parseLong(_userIdOrNull);
    	}
        catch (Exception e)
        {
        	String.format("coverUserId2Long: failed! '%s' --- %s", _userIdOrNull, e); 
        }
        return res;
    }
    
    public static boolean isNumeric(final String str)
    {
    	boolean b = false;
    	try
    	{
    		// True only for text that Long.parseLong accepts, meaning an optional sign and decimal
    		// digits within the long range; decimals, spaces and null give false.
    		long l = Long.parseLong(str);
    		b = true;
    	}
    	catch (Exception ex) {}
    	return b;
    }
    
    /**
     * Build a user agent based on models available on the web.
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String getUserAgent()
    {
        // Built once per process and then reused, so a later change of locale does not show in the
        // returned string.
        if (userAgent != null) return userAgent;
        
        final StringBuffer sb = new StringBuffer();
        
        // Collects the part that goes inside the parentheses, e.g. 9; en-us; ModelName Build/ABC1.
        final String version = Build.VERSION.RELEASE;
        if (version.length() > 0) sb.append(version);
        else sb.append("1.0");

        sb.append("; ");
        
        // Language and country are lowercased and joined with a hyphen, e.g. en and US give en-us.
        final Locale l = Locale.getDefault();
        final String language = l.getLanguage();
        if (language != null) 
        {
            sb.append(language.toLowerCase());
            final String country = l.getCountry();
            if (country != null) 
            {
                sb.append("-");
                sb.append(country.toLowerCase());
            }            
        }
        else sb.append("it");

        final String model = Build.MODEL;
        if (model.length() > 0) { sb.append("; "); sb.append(model); }
        
        final String build = Build.ID;
        if (build.length() > 0) { sb.append(" Build/"); sb.append(build); }
        
        // The collected parts fill the single %s, giving a string of the form Mozilla/5.0 (Linux;
        // U; Android 9; en-us; ModelName Build/ABC1) AppleWebKit/... Mobile Safari/....
        String result = String.format(
        		"Mozilla/5.0 (Linux; U; Android %s)" +
                " AppleWebKit/525.10+ (KHTML, like Gecko)" +
                " Version/3.0.4 Mobile Safari/523.12.2", sb); 
        
        userAgent = result;
        return result;
    }
    
    @Deprecated
    public static String getWebViewUserAgent(Context context)
    {
        String userAgent = null;     
        try
        {
            // Creating a WebView reads the browser's own agent string; with no context, or if
            // construction throws, the http.agent system property is used instead, which is null
            // when that property is not set.
            if (context != null) {
                 WebView w = new WebView(context);
                 userAgent = w.getSettings().getUserAgentString();
            }
            else
                userAgent = System.getProperty("http.agent");            
        }
        catch (Exception e) {
        	String.format("getUserAgent1::ERR: %s", e.getMessage());
            userAgent = System.getProperty("http.agent");
        } 
        return userAgent;
    }
    
    public static long now()
    {
    	return System.currentTimeMillis();
    }
    
    /**
     * Milliseconds from timePast to now; the result is negative if timePast lies in the future.
     */
    public static long elapsedSince(long timePast)
    {
    	return System.currentTimeMillis() - timePast;
    }    
    
    private static Location requestLastLocation(final Context ctx)
    {      
    	// Only a call that finds lastLocation still null queries the location service; once it is
    	// set, later calls return it directly and rely on the registered listener to refresh it.
    	if (lastLocation == null && ctx != null)
    	{ 
    		// Serializes callers that pass the same context object.
    		synchronized (ctx)
    		{    			
		        boolean okToContinue = false;
		        String provider = null;
		        
		        LocationManager lm = null;
		        // Coarse permission is tried first with a coarse criterion; okToContinue is set as
		        // soon as that permission is granted, even if no enabled provider matches.
		        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		        {
		        	lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		            if (lm != null)
		            {
		                Criteria criteria = new Criteria();
		                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		                criteria.setCostAllowed(false);
		                
		                // The true flag limits the choice to enabled providers, so null means none
		                // fits.
		                provider = lm.getBestProvider(criteria, true);
		            }
		            okToContinue = true;
		        }   	      
		        
		        // Fine permission is tried only when the coarse path produced no provider, either
		        // because it lacked permission or because no enabled provider matched.
		        if (provider == null && ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		        {
		        	okToContinue = true;
		        	lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		            if (lm != null)
		            {
		                Criteria criteria = new Criteria();
		                criteria.setAccuracy(Criteria.ACCURACY_FINE);
		                criteria.setCostAllowed(false);
		                
		                provider = lm.getBestProvider(criteria, true);
		            }
		        }
		        
		        // A provider is assigned only after lm was checked to be non-null, so lm is not
		        // null inside this block.
		        if (okToContinue && provider != null)
		        {	
		            // getLastKnownLocation can return null, and then the next call repeats this
		            // lookup and registers another listener.
		            lastLocation = lm.getLastKnownLocation(provider);
		            // Asks for updates at most every 15 minutes (15 * 60 * 1000 = 900000 ms) and
		            // only after a move of 200 metres, delivered on the main looper so the
		            // listener runs on the main thread.
		            lm.requestLocationUpdates(provider, 15 * 60 * 1000L, 200f, new LocationListener() 
		            {		
				        @Override
				        public final void onStatusChanged(String provider, int status, Bundle extras) { }
				        
				        @Override
				        public final void onProviderEnabled(String provider) { }
				        
				        @Override
				        public final void onProviderDisabled(String provider) { }
				        
				        // Status and provider events are ignored; each new fix replaces the shared
				        // cached value.
				        @Override
				        public final void onLocationChanged(Location location) 
				        {
				            // update last location
				        	lastLocation = location;
				        }      
		            }, ctx.getMainLooper());    
		        }
    		}
        }
        return lastLocation;
    }
    
    public static String getLatLngString(final Context ctx)
    {
        String ret = null;
        Location cachedLocation = requestLastLocation(ctx);
        if (cachedLocation != null)
        {
            // Joins the full-precision coordinates with a comma, e.g. 45.4642,9.19; the result is
            // null when no location is known.
            ret = cachedLocation.getLatitude() + "," + cachedLocation.getLongitude();
        }            
        return ret;
    }
    
    public static String getLatLngFormatted(final Context ctx)
    {
        String ret = "";
        Location cachedLocation = requestLastLocation(ctx);
        if (cachedLocation != null)
        {
            // Rounds to two decimals in an English locale so the separator is a dot, e.g. 45.4642
            // becomes 45.46; the result is an empty string, not null, when no location is known.
            String lat = String.format(Locale.ENGLISH, "%.2f", cachedLocation.getLatitude());
            String lng = String.format(Locale.ENGLISH, "%.2f", cachedLocation.getLongitude());
            ret = String.format("%s,%s", lat, lng);
        }
        return ret;
    }    
    
    public static String getNetworkOperatorName(Context context)
    {
    	// The default stays only when the lookup throws; otherwise whatever the telephony service
    	// reports is returned.
    	String result = "unknown";
        try
        {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tManager.getNetworkOperatorName();            
        }
        catch (Exception e)
        {
        	if (DebugFlags.isEnabled()) e.printStackTrace();
        }
        return result;
    }

    public static String getCarrierCode(Context context)
    {
        String result = "";
        try
        {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the numeric operator code (MCC followed by MNC) as the telephony service
            // reports it, or an empty string if the call throws.
            result = tManager.getNetworkOperator();
        }
        catch (Exception e)
        {
        	if (DebugFlags.isEnabled()) e.printStackTrace();
        }
        return result;
    }
    
    public static String getLine1Number(Context context)
    {
    	String result = "";
        try
        {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The empty default applies only when the call throws, for example without phone-state
            // permission; otherwise the service's value, which may be null, is returned.
            result = tManager.getLine1Number();            
        }
        catch (Exception e)
        {
        	if (DebugFlags.isEnabled()) e.printStackTrace();
        }
        return result;
    }
        
    /**
     * Try to obtain de TELEPHONY_SERVICE imei, if no result fired then it will call getFallbackDeviceId.
     * @param context
     * @return
     */
    public static String getDeviceIdOrFallback(Context context)
    {
    	String deviceId = ""; 
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without permission or return null; in either case the fallback
            // below supplies an id.
            deviceId = telephonyManager.getDeviceId();
        }
        catch (Exception e)
        {
        	if (DebugFlags.isEnabled()) e.printStackTrace();
        }
        
        // Null and empty both trigger the fallback, so the result is never null; it is empty only
        // if the fallback also failed.
        if (deviceId == null || deviceId.equals(""))
        	 deviceId = DeviceUtils.getFallbackDeviceId(context);
        
        return deviceId;
    }
    
    public static String getAndroidId(final Context ctx)
    {
        // Reads the per-device ANDROID_ID setting, which may be null; makeHash then appends the
        // text null.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
        
	private static String getFallbackDeviceId(final Context ctx)
	{
		// Prefixing an empty string turns a null setting into the text null, so the hashCode call
		// below never meets null.
		String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		String ret = "";
        try
        {
            // Hashes the decimal text of the Java hashCode, not the id itself, and keeps the first
            // 16 of the 32 hex digits; e.g. a hashCode of 12345 is hashed as the string 12345.
            ret = md5Hex("" + androidId.hashCode()).substring(0, 16);
        }
        catch (Exception ex) 
        {
        	if (DebugFlags.isEnabled()) ex.printStackTrace();
        }
        return ret;
	}    
	
    public static String getScreenSizeString(Context context)
    {
        String s;
        if (context != null)
        {
	        // Width, height and density are joined with x, e.g. 1080x1920x3.0; a null context
	        // gives 0x0x0.
	        s = context.getResources().getDisplayMetrics().widthPixels + "x"
	        		+ context.getResources().getDisplayMetrics().heightPixels + "x"
	        		+ context.getResources().getDisplayMetrics().density;
        }
        else
        	s = "0x0x0";
        return s;
    }

	public static int getScreenWidth(Context context) {
		// Pixel width from the current display metrics, or 0 for a null context; the height and
		// density getters below follow the same pattern.
		int ret = 0;
        if (context != null)
     	   ret = context.getResources().getDisplayMetrics().widthPixels;
        return ret;
	}

	public static int getScreenHeight(Context context) {
		int ret = 0;
        if (context != null)
     	   ret = context.getResources().getDisplayMetrics().heightPixels;
        return ret;
	}
	
	public static float getScreenDensity(Context context) {
		float ret = 0.0f;
        if (context != null)
     	   ret = context.getResources().getDisplayMetrics().density;
        return ret;
	}    
	
	public static Locale getUsLocale()
	{
		return Locale.US;
	}
	
	public static String getLocaleString()
	{
		// Language and country are joined with an underscore, e.g. it_IT; either part can be
		// empty, giving e.g. en_.
		return Locale.getDefault().getLanguage() + "_" +Locale.getDefault().getCountry();
		
	}
	
	public static String buildAdSettings()
	{
		String ret = "";
		// Two host-check flags separated by hyphens, followed by a fixed tail; e.g. a first check
		// that passes and a second that fails give 1-0-1,200,.
		ret += (isAdmobHostAllowed() ? "1" : "0") +"-";
		ret += (isMopubHostAllowed() ? "1" : "0") +"-";
		decodeString("aHR0cDovL2Fkcy5tb3B1Yi5jb20vbS9hZA==");
		ret += "1";
		ret += ",200,";
		return ret;
	}
		
	public static boolean isAdmobHostAllowed() 
	{	
		return isHostAllowed("admob");
    }
	
	public static boolean isMopubHostAllowed() 
	{	
		return isHostAllowed("mopub");
    }	

    private static boolean isHostAllowed(String string) 
    {   
    	// Starts as true and becomes false when any line of the file named by the decoded path
    	// contains the keyword as a plain substring, including commented lines.
    	boolean b = true;
        try 
        {
        	BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(decodeString("L2V0Yy9ob3N0cw=="))));
        	String line;
        	while ((line = br.readLine()) != null) 
        	{
        		if (line.contains(string)) 
                {
                	b = false;
                	break;
                }
        	}        	
        	br.close();
        } 
        catch (Exception e) 
        {
        	if (DebugFlags.isEnabled()) e.printStackTrace();
        	// Any read error, such as a missing or unreadable file, also returns false, the same
        	// result as a match.
        	b = false;
        }
        String.format("CheckEtcHostFile:: string: %s, ret=%s", string, b);
    	return b;
        
	}    
    
    public static boolean isTablet(Context context)
    {
	    try 
	    {
	    	// Three tests run in order, and the first that succeeds returns true: the WebView
	    	// agent string contains the lowercase word tablet, the device reports no phone type,
	    	// or the screen diagonal is at least 6 inches.
	    	if (new WebView(context).getSettings().getUserAgentString().contains("tablet")) return true;
	    }
	    catch (Exception e) { e.printStackTrace(); }
	    // A device whose phone type is PHONE_TYPE_NONE counts as a tablet whatever its size.
	    if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) return true;

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Each side in inches, e.g. 1080x1920 at 480 dpi gives 2.25 and 4, so sqrt(5.06 + 16) ≈
		// 4.59, which is below 6.
		double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2),
		y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2),
		screenInches = Math.sqrt(x+y);
		if(screenInches >= 6.0) return true;

    	return false;

    }    
    
    public static String getHashedId(Context context, String salt) 
    {
        String ret = "";
        try 
        {
            // The salt is placed before the device id; a null salt becomes the text null.
            ret = md5Hex(salt + getDeviceIdOrFallback(context));
        } 
        catch (Exception e) 
        {
        	e.getMessage();
        }
        return ret;
    }

    private static String md5Hex(String message)
    {
        // Stays empty when MD5 is unavailable, so callers get an empty string rather than an
        // exception.
        String digest = "";
        try 
        {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(message.getBytes());
            byte[] hash = md.digest();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // OR-ing with 0xFFFFFF00 forces eight hex digits, and substring(6) keeps the last
                // two, which gives zero-padded pairs; e.g. byte 0x0A becomes ffffff0a and then 0a.
                hex.append(Integer.toHexString((hash[i] & 0x000000FF)|0xFFFFFF00).substring(6));
            }
            digest = hex.toString();
        } 
        catch (NoSuchAlgorithmException e) 
        {
        }
        return digest;
    }
    
    public static String decodeString(final String data)
    {
    	String s = "";
    	try
    	{
    		byte[] b = MessageEncoder.decode(data);
    		// The decoded bytes become text in the platform default charset; any decode error
    		// yields an empty string.
    		s = new String(b, 0, b.length);
    	}
    	catch (Exception ex)
    	{
    		if (DebugFlags.isEnabled()) ex.printStackTrace();
    	}
    	return s;
    }
    
    public static String encodeString(final String data)
    {
    	// Encodes the default-charset bytes of data with MessageEncoder, the same codec that
    	// decodeString uses.
    	return MessageEncoder.encode(data.getBytes());
    }
    
	public static boolean isOnMainThread()
	{
		// True on the thread whose looper is the main looper; a thread without a looper gives
		// false, because myLooper is null there.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	/**
	 * Integer codes for the unit argument of getDateDifference; values hands out a copy, so
	 * callers can't change the shared array.
	 */
	public static final class DateUnit
	{
		public static final int SECONDS = 1;
    	public static final int MINUTES = 2;
    	public static final int HOURS = 3;
    	public static final int DAYS = 4; 
    	
    	protected DateUnit() { }
    	
    	private static final int[] ALL = new int[] { SECONDS, MINUTES, HOURS, DAYS };
    	
    	public static int[] values()
    	{
    		return ALL.clone();
    	}
	}
	
	public static void loadImage(final ImageView imageView)
	{
		if (imageView != null)
		{
			// Does nothing unless a stored profile id exists; that id is passed on to
			// loadImageUrl.
			if (AppPrefs.hasMyFacebookId(imageView.getContext()))
			{
				DeviceUtils.loadImageUrl(imageView, AppPrefs.getMyFacebookId(imageView.getContext()));
			}
		}
	}
	
	public static void loadImageUrl(final ImageView imageView, final String _url)
	{
		if (imageView != null)
		{
			imageView.getContext();
			// The value passed as _url goes to AppPrefs, which builds the address that is actually
			// loaded.
			ImageUtils.setRemoteImage(imageView, AppPrefs.getFacebookPictureUrl(imageView.getContext(), _url), new ImageCallback() 
			{	
				@Override
				public void onCompleted(AppError e, Object data)
				{
					// Only on success is the loaded view faded in over 250 ms with no delay; on
					// error the view keeps its previous look.
					if (e == null)
					{
						ImageUtils.fadeIn((ImageView)data, 250L, 0L, null);
					}
				}
			});	
		}
	}
	
	public static void notifyOnLayoutComplete(final View view, final CompletionCallback callback)
	{
        if (view == null)
		{
			String.format("onNotifyInflateComplete: FATAL ERROR! layout is null!");
		}
        else
        {
	        ViewTreeObserver vto = view.getViewTreeObserver();
	        // The listener fires on the next global layout pass and removes itself first, so the
	        // callback runs once per call.
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
	        {
	            @Override
	            public void onGlobalLayout() 
	            {
	                // The removal method was renamed in API 16, so the older name is used below
	                // that level.
	                if (Build.VERSION.SDK_INT >= 16) view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                else view.getViewTreeObserver().removeGlobalOnLayoutListener(this);                    
	                
	                callback.onComplete();
	            }
	        });
        }
	}
	
	public static void acquireWakeLockDefault(final Context ctx, final String tag)
	{
		// Holds the lock for at most 8000 ms, after which the system releases it.
		DeviceUtils.acquireWakeLock(ctx, tag, 8000L);
	}
	
	public static void acquireWakeLock(final Context ctx, final String tag, long maxTimeMs)
	{
		// These flags turn the screen on at full brightness when the lock is acquired; the lock
		// object is not kept, so the timeout is the only release.
		final int flag1 = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP; 
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(flag1, tag);
        wl.acquire(maxTimeMs); 
	}		
	
    public static void setKeepScreenOn(final Activity activity, final boolean mode)
    {
    	String.format("KeepScreenOn: mode=%s", mode);
        // Adds or clears the window's keep-screen-on flag, depending on mode.
        if (mode)
        	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
        	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
	public static String getSignatureHash(final Context context)
	{
		String s = "";
		try
		{
		    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		    // Each signature overwrites s, so with several signers the Base64 SHA-1 digest of the
		    // last one is returned.
		    for (Signature sig : info.signatures)
		    {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sig.toByteArray());
				s = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		    }
		}
		catch (Exception ex)
		{
        	if (DebugFlags.isEnabled()) ex.printStackTrace();
			// On failure the result carries a fixed prefix and the exception message instead of a
			// hash.
			s = "null-nosign-" + ex.getMessage();
		}
		// Base64.DEFAULT output ends with a newline, which this step removes along with any other
		// line breaks.
		s = s.replaceAll("[\n\r]", "");
		return s;
	}	
	
	/**
	 * Calcola la differenza tra l'istante attuale e la data strDate, interpretata secondo ufPattern.
	 * 
	 * @param strDate formato date+time per eg 28-01-2014-00-00 
	 * @param ufPattern indica la regola di come è formattato strDate, per esempio 
		 * con 28-01-2014-00-00 si pu&ograve; usare ufPattern 'dd-MM-yyyy-HH-mm' 
	 * @param unit indica con quale livello di precisione va calcolata la differenza temporale (vedi DateUnit)
	 * @return la differenza temporale trovata, -1 se strDate non è valida secondo ufPattern, 0 se unit non è riconosciuta
	 */
	public static long getDateDifference(final String strDate, final String ufPattern, int unit)
	{
		long difference = 0l;
		
		Date now = new Date();
		
		// Parsing uses the Italian locale, which matters for patterns with month or day names such
		// as MMM.
		SimpleDateFormat sdf = new SimpleDateFormat(ufPattern, Locale.ITALY);
		Date d2 = null;
		try
		{
			// Only the leading part of strDate has to match, because SimpleDateFormat.parse
			// ignores trailing text.
			d2 = sdf.parse(strDate);
		}
		catch (Exception ex)
		{
			String.format("getDateDifference: FATAL ERROR!!! Exception!!!! %s", ex.getMessage());
			return -1;
		}
		
		//in milliseconds
		long diff = now.getTime() - d2.getTime();

		// Integer division truncates toward zero, e.g. 90 minutes (5400000 ms) gives 1 hour and 0
		// days; dates in the future give negative values.
		long diffSeconds = diff / 1000;
		long diffMinutes = diff / (60 * 1000);
		long diffHours = diff / (60 * 60 * 1000);
		long diffDays = diff / (24 * 60 * 60 * 1000);
		
		switch (unit)
		{
		case DateUnit.SECONDS: difference = diffSeconds; break;
		case DateUnit.MINUTES: difference = diffMinutes; break;
		case DateUnit.HOURS: difference = diffHours; break;
		case DateUnit.DAYS: difference = diffDays; break;
		default:
			difference = 0;
			break;
		}
		
		return difference;
	}

	public static void sendBundleMessage(Handler handler, final String...params)
	{
		if (handler != null)
		{
			Message message = handler.obtainMessage();
	        Bundle bundle = new Bundle();
	        // Only params[0] is used, stored under WORKER_THREAD_NOTIFY and again as _param_0, so
	        // at least one param is required.
	        bundle.putString("WORKER_THREAD_NOTIFY", params[0]);
	        for (int i=0; i<=0; i++)
	        {
	        	bundle.putString("_param_" + i, params[0]);
	        }
	        message.setData(bundle);
	        handler.sendMessage(message);
		}
	}
	
	public static String getPlayStoreUrl(Context context)
	{
		// Web counterpart of the market link in openAppInStore, built from this app's package
		// name.
		return String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName());
	}
	
	public static String getAppLabel(final Context _context)
	{
		String appTitle = "";
		try
		{
			// Resolves the label resource id; an app whose label is a literal string rather than a
			// resource has labelRes 0, which throws here and leaves the title empty.
			appTitle = _context.getString(_context.getApplicationInfo().labelRes);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return appTitle;
	}
	
	public static int getAppIconRes(final Context _context) 
	{
	    int ret = 0;  
	    String theName = _context.getPackageName();
	    PackageManager pm = _context.getPackageManager();
	    try 
	    {
	        ApplicationInfo appInfo = pm.getApplicationInfo(theName, PackageManager.GET_META_DATA);
	        pm.getResourcesForApplication(appInfo);
	        // Returns the manifest icon resource id, or 0 when there is none or the lookup fails.
	        ret = appInfo.icon;
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	        e.printStackTrace();
	    }
	    return ret;
	}
	
	public static Drawable getAppIcon(final Context _context)
	{
		Drawable ret = null;
		int res = DeviceUtils.getAppIconRes(_context);
		
		Bitmap bitmap = null;
		// Only a positive id is decoded; an icon that isn't a bitmap makes decodeResource return
		// null, and the method then returns null too.
		if (res > 0)
		{
			bitmap = BitmapFactory.decodeResource(_context.getResources(), res);
		}
		if (bitmap != null)
		{
			ret = new BitmapDrawable(_context.getResources(), bitmap);
		}
		return ret;
	}
	
	/**
	 * @param xml
	 * @return
	 */
	public static InputStream toInputStream(final String xml)
    {
		// filter by encoding
    	ByteArrayInputStream bais = null;
    	try
    	{
	    	String encodeTypeName = "UTF-8";
	    	// Takes the value of the first encoding attribute, e.g. encoding="ISO-8859-1" in the
	    	// XML declaration, and otherwise keeps UTF-8.
	    	Pattern pattern = Pattern.compile("encoding=\"(.*?)\"");
	    	Matcher matcher = pattern.matcher(xml);
	    	if (matcher.find())
	    	{
	    		// estraggo la valore dell'encoding dal valore
	    		encodeTypeName = matcher.group(1);
	    		String.format("ConvertStringToIS:: found encodeTypeName=%s", encodeTypeName);
	    	}
			// The text is encoded with that charset so the bytes match the declaration; an unknown
			// name throws UnsupportedEncodingException, and the method then returns null.
			bais = new ByteArrayInputStream(xml.getBytes(encodeTypeName));
    	}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
    	return bais;
    }
	
	public static String streamToString(final InputStream is)
    {
    	// A null stream or a read error gives an empty string.
    	String sv = "";
    	if (is != null)
    	{	    	
	    	try
	    	{
	    		// The stream is read as UTF-8 whatever its actual encoding.
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	    		StringBuilder sb = new StringBuilder();
	    		String line = null;
	    		while ((line = reader.readLine()) != null) {
	    			// Every line gets a newline, and trim later removes the last one and any
	    			// surrounding whitespace; readLine also turns \r\n endings into \n.
	    			sb.append(line + "\n");
	    		}
	    		is.close();
	    		sv = sb.toString().trim();
	    	}
	    	catch (Exception ex)
	    	{
	    		new StringBuilder("convertStreamToString::ERROR! ").append(ex.getMessage());
	        	if (DebugFlags.isEnabled()) ex.printStackTrace();
	    	}    	
    	}
    	return sv;
    }
	
	/**
	 * Aggiunge un overlay semitrasparente sul contenuto dell'activity; un tocco lungo lo nasconde.
	 * @param activity
	 */
	public static void addOverlayLayout(final Activity activity)
	{	
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        RelativeLayout overlayLayout = new RelativeLayout(activity);
        overlayLayout.setLayoutParams(params);
        // The empty click handler makes the overlay consume taps, so they don't reach the views
        // underneath; a long press hides it with GONE while leaving it attached.
        overlayLayout.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v)
			{
				
			}
		});        
        overlayLayout.setOnLongClickListener(new View.OnLongClickListener() 
        {	
        	@Override
        	public boolean onLongClick(View v)
        	{	        		
        		v.setVisibility(View.GONE);
        		return true;
        	}
        });
        
        // Eight radii, one x/y pair for each corner, round every corner by 4 pixels.
        float[] radii = {4, 4, 4, 4, 4, 4, 4, 4};
        RoundRectShape rrs1 = new RoundRectShape(radii, null, null);
        ShapeDrawable sd = new ShapeDrawable(rrs1);
        // 0xdd000000 is black with alpha 0xdd (221 of 255), about 87% opaque.
        sd.getPaint().setColor(0xdd000000);
        overlayLayout.setBackgroundDrawable(sd);
        
        // The overlay goes into the activity's content frame, and each call adds a new one on top
        // of any earlier overlays.
        final ViewGroup container = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (container != null)
        {
            container.addView(overlayLayout);
        }
	}
	
    public static int getStatusBarHeight(Context context) 
    {
        int result = 0;
        if (context != null)
        {
	        try
	        {
		        // Looks up the platform's status_bar_height dimension by name; the result is 0
		        // when the resource is missing, the lookup throws, or the context is null.
		        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		        if (resourceId > 0) 
		        {
		            result = context.getResources().getDimensionPixelSize(resourceId);
		        }  
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }
        }
        return result;
    }
    
    public static boolean isStatusBarVisible(final Activity activity)
    {
    	Rect rect = new Rect();
    	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
    	// The visible frame starts below a status bar that is shown, so a top offset above 0 is
    	// taken to mean the bar is visible.
    	return rect.top > 0;
    }
}
