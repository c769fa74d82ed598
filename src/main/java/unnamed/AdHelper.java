package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.fensania.api.ads.FensaniaAd;

import java.security.InvalidParameterException;

/**
 * Static helpers that attach banner views to a RelativeLayout container and release them again.
 */
public class AdHelper {
	private static String tag = AdHelper.class.getSimpleName();
	
	/**
	 * Any argument may be null. AdMob errors are caught, so a failure there does not stop cleanup
	 * of the other two views.
	 */
	public static void destroyAds(MoPubView mopubView, AdView adView, FensaniaAd fensaniaAd)
	{
        if (adView != null) {
            try {
            	adView.removeAllViews();
                adView.destroy();
            	
			} catch (Exception e) {
				if (DebugFlags.isEnabled()) {
					e.printStackTrace();
				}
			}

        }
        if (fensaniaAd != null) {
        	fensaniaAd.cleanUp();
        }
        
        if (mopubView != null)
        {
        	mopubView.destroy();
        }
	}
	
	
	/**
	 * A non-empty adInfo picks the ad source by its prefix. Otherwise bannerId decides whether
	 * MoPub is used.
	 */
	public static void loadAdIntoLayout(Activity parentActivity, String bannerId, String adInfo, MoPubView mopubView, RelativeLayout root)
	{
		Context ctx = parentActivity.getBaseContext();
		
		
		new StringBuilder()
				.append("HDATA1=")
				.append(bannerId)
				.append(", HDATA2=")
				.append(adInfo)
				.append(", len2=")
				.append(adInfo.length());
		
		if (adInfo.length() > 0)
		{
			if (adInfo.startsWith("ysw"))
			{
				// Parts are dash-separated, and data[2] must exist or this throws. data[3] is
				// optional: "ysw-a-b-45" gives a 45 s refresh, while "ysw-a-b" or a non-numeric part
				// keeps 30.
				String data[] = adInfo.split("-");
				int refreshInterval = 30;
				try { 
					refreshInterval = Integer.parseInt(data[3]); 
				} catch (Exception er) {}
				FensaniaAd fensaniaAd = new FensaniaAd(ctx, data[2], "0", FensaniaAd.AdType.Banner, refreshInterval);
				fensaniaAd.setGravity(Gravity.CENTER_HORIZONTAL);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		                LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				root.addView(fensaniaAd, params);
			} else {
				if (adInfo.startsWith("mopub"))
				{
					
				}
			}
		}
		else {
			if (bannerId.startsWith("mopub"))
			{
				// bannerId needs a dash. The ad unit id is the text between the first and second
				// dash, so "mopub-abc" gives "abc".
				String adUnitId = bannerId.split("-")[1];
				
            	Context context = parentActivity.getBaseContext();
        		if (!(root instanceof RelativeLayout)) {
        			throw new InvalidParameterException("Container must be RelativeLayout");
        		}
        		
        		// Width scaled by density, e.g. 360 * 2.0 = 720.
        		int adWidth = (int) (DeviceUtils.getScreenWidth(context) * DeviceUtils.getScreenDensity(context));

        		// set the MoPubView size here
        		int densityIndependentWidth;
        		int densityIndependentHeight;

        		float density = DeviceUtils.getScreenDensity(context);

        		int screenWidth = DeviceUtils.getScreenWidth(context);
        		int screenHeight = DeviceUtils.getScreenHeight(context);
        		

        		densityIndependentWidth = (int) (screenWidth / density);
        		

        		// Set a reasonable default
        		densityIndependentHeight = 50;
        		// Later checks override earlier ones, so tablets always get 90.
        		if (screenWidth >= 468) {
        			densityIndependentHeight = 60;
        		}
        		if (screenWidth >= 728) {
        			densityIndependentHeight = 90;
        		}
        		if (DeviceUtils.isTablet(context)) {
        			densityIndependentHeight = 90;
        		}

        		String.format("calculate_ad_height: screen resolution: %dx%d density: %f", (int)(densityIndependentWidth * density),
        				(int)(densityIndependentHeight * density), density);
        		
        		String.format("calculate_ad_height: di=%dx%d, screen=%dx%d", 
        				densityIndependentWidth,
        				densityIndependentHeight,
        				screenWidth,
        				screenHeight
        				);
        		
        		LayoutParams lp = new LayoutParams(adWidth, LayoutParams.WRAP_CONTENT);
        		
        		
        		// This is root's own params object. The edits change root's params, and the same
        		// object is then handed to mopubView.
        		lp = root.getLayoutParams();
        		lp.width = adWidth;
        		lp.height = LayoutParams.WRAP_CONTENT;
        		
        		
        		String.format("mpvl=%dx%d, container=%dx%d", 
        				lp.width, 
        				lp.height,
        				root.getMeasuredWidth(),
        				root.getMeasuredHeight()
        				);
        		
        		mopubView.setLayoutParams(lp);
              
        		
                // addView with these params replaces the ones set on mopubView above.
                RelativeLayout.LayoutParams relLayoutParms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                        relLayoutParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // Adds MoPubView in RelativeLayout Params with its properties.
               
                root.addView(mopubView, relLayoutParms);
                root.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                

        		root.invalidate();
        		

        		// Actually load the ad
        		mopubView.setAdUnitId(adUnitId);
        		mopubView.loadAd();
        		

                // Any missing piece (AdMob, MoPub or connectivity) adds the promo banner.
                boolean adsReachable = 
        				DeviceUtils.isAdmobHostAllowed() && 
        				DeviceUtils.isMopubHostAllowed() &&
        				NetworkUtils.isConnectedToInternet(context);
                
                if (!adsReachable)
                {
                	// Fall back to the promo banner, placed behind the MoPub view
                	String.format("Using a-prom: height=", root.getMeasuredHeight());
                	// Takes root's measured height: the game loads its ads after the screen is laid
                	// out, so that is the banner space's height from the layout.
                	android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
            				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
            				root.getMeasuredHeight()
            				);
                	
                	lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                	
                	View pbv = new PromoBannerView(parentActivity);
            		pbv.setLayoutParams(lp2);
                	root.addView(pbv, lp2);
            		
            		// The promo view was added last and would draw on top, so MoPub is raised
            		// above it again.
            		mopubView.bringToFront();
            		root.invalidate();
                }
			}
            

		}
		
		
	}
}
