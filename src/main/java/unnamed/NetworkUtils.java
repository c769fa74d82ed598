/*
 * Queries Android system services for network details: the Wi-Fi MAC address, whether an active
 * network is connected or connecting, the active network's type code, and a readable name for the
 * current link. The methods share no state, and each asks ConnectivityManager, WifiManager or
 * TelephonyManager afresh. isConnectedToInternet also calls getConnectionType while building its
 * result.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	private static final String TAG = NetworkUtils.class.getSimpleName();
	private static String separator = ".";
	final static String baseUrl = "http"+"://"+"adv"+separator+"sample"+separator+"example";
	
	/**
	 * Returns "" for a null context, a null address or any exception while querying Wi-Fi, so
	 * callers never receive null.
	 */
	public static String getMacAddress(Context context) {
		String retve = "";
		if(context == null) {
			retve = "";
		} else {
			try {
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = manager.getConnectionInfo();
				String address = info.getMacAddress();
				if(address != null) {
					retve = address;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				retve = "";
			}
			if(retve == null) {
				retve = "";
			}
		}
			
		return retve;
	}
	
	/**
	 * A network counts as up while it is still connecting, not only once it is connected. A null
	 * context or no active network gives false.
	 */
	public static boolean isConnectedToInternet(Context context) {
		boolean retve = false;
		
		if(context != null) {
			
			ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				retve = true;
			} else {
				retve = false;
			}
			
			String.format("isConnectedToInternet: ret: %s, connectionType=%s", retve, getConnectionType(context));
		}
		return retve; 
	}
	
	/**
	 * Returns the ConnectivityManager type code of the active network, or -1 when there is none or
	 * the background data setting is off. The context must be non-null here.
	 */
	public static int getConnectionType(Context context) {
		int retve = -1;
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		if(activeNetwork != null && cm.getBackgroundDataSetting()) {
			retve = activeNetwork.getType();
		}
		
		return retve;
	}
	
	/**
	 * Returns "" when there is no active network, "WIFI" for a connected or connecting Wi-Fi link,
	 * and a radio technology label for such a mobile link. It returns null in every other case,
	 * e.g. an active network of another type or a Wi-Fi link that is disconnecting.
	 */
	public static String getNetworkTypeName(Context context) {
		TelephonyManager myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// Get current NetworkInfo
    	int type;
    	NetworkInfo mNwInfo=cManager.getActiveNetworkInfo();
    	// getActiveNetworkInfo gives null when no network is active; the resulting
    	// NullPointerException from getType is caught to return "".
    	try {
    		type = mNwInfo.getType();
    	} catch(NullPointerException ne) {
    		ne.printStackTrace();
    		return "";
    	}
    	
    	// First check if Wi-Fi is on
    	State wifiState=null;
    	State mobileState=null;
    	// Only the state of the network matching the active type is read, so at most one of the
    	// two states is non-null.
    	if (type==ConnectivityManager.TYPE_WIFI) {
    		wifiState = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    	} else if (type==ConnectivityManager.TYPE_MOBILE) {
    		mobileState=cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    	}
    	String network = null;
    	if( (wifiState !=null) && (wifiState==State.CONNECTED || wifiState==State.CONNECTING) ) {
    		network = "WIFI";
    	} else if((mobileState !=null) && (mobileState==State.CONNECTED || mobileState==State.CONNECTING)) {
    		// If Wifi not connected, check if mobile data is on
    		network = "";
    		// Mobile subtypes not listed leave network as "".
    		switch (myTelephonyManager.getNetworkType()) {
	    		case TelephonyManager.NETWORK_TYPE_UNKNOWN: network="Unknown"; break;
			    case TelephonyManager.NETWORK_TYPE_GPRS: network="GPRS"; break;
			    case TelephonyManager.NETWORK_TYPE_EDGE: network="EDGE"; break;
			    case TelephonyManager.NETWORK_TYPE_UMTS: network="UMTS"; break;
			    case TelephonyManager.NETWORK_TYPE_CDMA: network="CDMA"; break;
			    case TelephonyManager.NETWORK_TYPE_EVDO_0: network="EVDO rev. 0"; break;
			    case TelephonyManager.NETWORK_TYPE_EVDO_A: network="EVDO rev. A"; break;
			    case TelephonyManager.NETWORK_TYPE_EVDO_B: network="EVDO rev. B"; break;
			    case TelephonyManager.NETWORK_TYPE_1xRTT: network="1xRTT"; break;
			    case TelephonyManager.NETWORK_TYPE_HSDPA: network="HSDPA"; break;
			    case TelephonyManager.NETWORK_TYPE_HSUPA: network="HSUPA"; break;
			    case TelephonyManager.NETWORK_TYPE_HSPA: network="HSPA"; break;
			    case TelephonyManager.NETWORK_TYPE_IDEN: network="iDen"; break;
			    case TelephonyManager.NETWORK_TYPE_EHRPD: network="eHRPD"; break;
			    case TelephonyManager.NETWORK_TYPE_HSPAP: network="HSPA+"; break;
			    case TelephonyManager.NETWORK_TYPE_LTE: network="LTE"; break;
    		}
    	}
    	
    	return network;
	}
}
