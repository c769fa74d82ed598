package com.fensania.api.ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.Hashtable;

import unnamed.AdListener;
import unnamed.DeviceInfo;
import unnamed.FensaniaAdListener;
import unnamed.AdWebView;

/**
 * Ad view that hosts an AdWebView for banner and text ads, or launches a
 * full-screen interstitial ad.
 */
public class FensaniaAd extends RelativeLayout implements AdListener {

    /**
     * Parameters that can be passed in via the params hash-table.
     */
    public static enum ParamKey {
        /**
         * Every value passed under these keys is a String. Sizes, age, alignment and test mode are
         * parsed from it later.
         */
        Key_Age, Key_Publisher_Id, Key_Slot_Id, Key_Distribution_Id,
        Key_Gender, Key_Keywords, Key_Alignment,

        /**
         * Minimum Ad width that is required.
         */
        Key_RequiredAdWidth,
        /**
         * Minimum Ad height that is required.
         */
        Key_RequiredAdHeight,
        /**
         * Optional Ad width that may displayed on smaller screen devices.
         * If Key_RequiredAdWidth is set, then this parameter is ignored.
         */
        Key_OptionalAdWidth,
        /**
         * Optional Ad height that may displayed on smaller screen devices.
         * If Key_RequiredAdHeight is set, then this parameter is ignored.
         */
        Key_OptionalAdHeight,
        /**
         * Use 0 to disable test mode, and 1 to enable test mode.
         */
        Key_TestMode
    }

    /**
     * Alignment options.
     */
    public enum AdAlignment {
        /**
         * The constant order matters. The adAlignment layout attribute is an ordinal 0 to 8 mapped
         * through values(), so 7 gives CENTER. Reordering the constants changes what existing
         * layouts show.
         */
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT,
        BOTTOM_CENTER, BOTTOM_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT
    }

    /**
     * Types of ads.
     */
    public enum AdType {
        /**
         * Banner ads.
         */
        Banner,
        /**
         * Text ads.
         */
        Text,
        /**
         * Full screen interstitial ads.
         */
        Interstitial
    }

    /**
     * The context associated with this view.
     */
    protected Context context;
    /**
     * The view that shows the ad.
     */
    protected AdWebView adView;
    /**
     * Listener supplied by the client. The AdWebView itself always reports to this view, never to
     * this listener directly.
     */
    protected FensaniaAdListener listener;

    /**
     * Created only when an ad view exists. Removal goes through this.context, so it can only be
     * removed through the context that held it at registration.
     */
    private BroadcastReceiver screenStateReceiver;
    /**
     * refreshScheduled flag saved on SCREEN_OFF and restored on USER_PRESENT.
     */
    private boolean savedRefreshState = false;
    /**
     * Only while this is true does the screen receiver pause or resume refreshing.
     */
    private boolean isWindowVisible;

    /**
     * Internal constructor that creates the view without an ad and only
     * enables the software layer.
     *
     * @param context
     */
    FensaniaAd(Context context, boolean isEditMode) {
        // No ad view is created here, so the getters return their defaults and the setters do
        // nothing.
        super(context);

        this.context = context;

        enableSoftwareLayer();
    }

    public FensaniaAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starts from the view's own visibility, since onWindowVisibilityChanged may not have run
        // yet.
        isWindowVisible = (getVisibility() == VISIBLE);
        this.context = context;

        // FensaniaAd(Context) passes null attrs, so that path loads no ad and leaves the layer
        // type unchanged.
        if ((context != null) && (attrs != null)) {

            enableSoftwareLayer();

            // appID becomes the site id and slotID the user id. slotID is read again below as
            // Key_Slot_Id.
            String siteId = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res-auto", "appID");
            String userId = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/res-auto", "slotID");

            // -1 means "not set". canLoadAd accepts only -1 or a positive size, so
            // requiredAdWidth="0" or any other non-positive value loads no ad at all.
            int reqWidth = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    "requiredAdWidth", -1);
            int reqHeight = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto",
                    "requiredAdHeight", -1);

            // Ads load only if permissions, connectivity, appID and sizes pass. Otherwise the view
            // stays empty with adView null.
            if (canLoadAd(context, siteId, reqWidth, reqHeight)) {

                AdType adType;

                // Hashtable.put throws NullPointerException on a null value, so each attribute
                // below is stored only when it is present.
                Hashtable<FensaniaAd.ParamKey, String> params =
                        new Hashtable<ParamKey, String>();

                String temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto", "age");
                if (temp != null) {
                    params.put(ParamKey.Key_Age, temp);
                }
                temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto",
                        "publisherID");
                if (temp != null) {
                    params.put(ParamKey.Key_Publisher_Id, temp);
                }
                temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto", "slotID");
                if (temp != null) {
                    params.put(ParamKey.Key_Slot_Id, temp);
                }
                temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto",
                        "distributionID");
                if (temp != null) {
                    params.put(ParamKey.Key_Distribution_Id, temp);
                }
                temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto", "gender");
                if (temp != null) {
                    params.put(ParamKey.Key_Gender, temp);
                }
                temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto", "keywords");
                if (temp != null) {
                    params.put(ParamKey.Key_Keywords, temp);
                }
                temp = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res-auto", "testMode");
                if (temp != null) {
                    /**
                     * temp - Use 0 to disable test mode, and 1 to enable test
                     * mode.
                     */
                    params.put(ParamKey.Key_TestMode, temp);
                }

                /**
                 * The value read here is not used; the refresh interval is
                 * read again further below.
                 */
                attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res-auto",
                        "refreshInterval", 60);

                /** Minimum Ad width that is required. */
                if (reqWidth > 0) {
                    params.put(ParamKey.Key_RequiredAdWidth,
                            Integer.toString(reqWidth));
                }

                /** Minimum Ad height that is required. */
                if (reqHeight > 0) {
                    params.put(ParamKey.Key_RequiredAdHeight,
                            Integer.toString(reqHeight));
                }

                /** Optional Ad width that may displayed on smaller screen devices. */
                int optWidth = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res-auto",
                        "optionalAdWidth", -1);
                if (optWidth > 0) {
                    params.put(ParamKey.Key_OptionalAdWidth,
                            Integer.toString(optWidth));
                }

                /** Optional Ad height that may displayed on smaller screen devices. */
                int optHeight = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res-auto",
                        "optionalAdHeight", -1);
                if (optHeight > 0) {
                    params.put(ParamKey.Key_OptionalAdHeight,
                            Integer.toString(optHeight));
                }

                int align = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res-auto",
                        "adAlignment", -1);
                // Out-of-range values are dropped, so the alignment falls back to TOP_LEFT below.
                if ((align >= 0) && (align <= 8)) {
                    /**
                     * align is an integer value from 0 to 8.
                     *
                     * enum AdAlignment { TOP_LEFT = 0, TOP_CENTER = 1, TOP_RIGHT = 2,
                     * BOTTOM_LEFT = 3, BOTTOM_CENTER = 4, BOTTOM_RIGHT = 5, CENTER_LEFT
                     * = 6, CENTER = 7, CENTER_RIGHT = 8 };
                     */
                    params.put(ParamKey.Key_Alignment, Integer.toString(align));
                }

                int type = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res-auto", "adType",
                        -1);
                // adType is the AdType ordinal: 0 Banner, 1 Text, 2 Interstitial.
                if ((type < 0) || (type > 2)) {
                    // Missing or invalid ad type: no ad is set up
                    return;
                }
                adType = AdType.values()[type];

                if (adType == AdType.Interstitial) {
                    // An interstitial creates no adView and registers no receiver. This view stays
                    // empty and only starts the full-screen activity.
                    launchFullScreen(context, siteId, params);
                } else {
                    // Unlike the read above, this default is -1. It is passed unchanged to
                    // AdWebView and setRefreshInterval.
                    int refreshInterval = attrs.getAttributeIntValue(
                            "http://schemas.android.com/apk/res-auto",
                            "refreshInterval", -1);
                    String distId = getDistributionIdParam(params);
                    String opt = buildOptionalParams(params, adType);
                    boolean testMode = isTestMode(params);
                    AdAlignment alignment = AdAlignment.TOP_LEFT;

                    if (params.containsKey(ParamKey.Key_Alignment)) {
                        // Always a number in 0..8, because the value was stored only after the
                        // range check above.
                        int t = Integer.valueOf(params.get(ParamKey.Key_Alignment));
                        if ((t >= 0) && (t <= 8))
                            alignment = AdAlignment.values()[t];
                    }

                    // The ad view must exist before registerScreenStateReceiver and
                    // setRefreshInterval. Both do nothing while adView is null.
                    adView = new AdWebView(context, siteId, userId, adType,
                            refreshInterval, distId, opt, testMode, alignment);
                    registerScreenStateReceiver();
                    setRefreshInterval(refreshInterval);

                    // Only banners get an explicit size. Precedence: both resize hints, then one
                    // hint combined with the required size on the other axis, then the required
                    // sizes alone. Any axis without a value wraps its content.
                    if (adType == AdType.Banner) {
                        int ow = parseOptionalAdWidth(params);
                        int oh = parseOptionalAdHeight(params);
                        boolean needsWidth = false;
                        boolean needsHeight = false;
                        boolean hasWidthHint = false;
                        boolean hasHeightHint = false;
                        // The hints come from the AdWebView just constructed, not from the XML
                        // attributes.
                        int widthHint = adView.resizeWidthHint;
                        int heightHint = adView.resizeHeightHint;

                        if (reqWidth > 0){
                            // Width must be stored before setRequiredAdHeight runs. That call
                            // rebuilds this view's layout params from the banner width and height
                            // already on the ad view.
                            setRequiredAdWidth(reqWidth);
                            needsWidth = true;
                        }
                        if (reqHeight > 0){
                            setRequiredAdHeight(reqHeight);
                            needsHeight = true;
                        }
                        if (ow > 0)
                            setOptionalAdWidth(ow);
                        if (oh > 0)
                            setOptionalAdHeight(oh);
                        if (widthHint > 0)
                            hasWidthHint = true;
                        if (heightHint > 0)
                            hasHeightHint = true;

                        // resize hint settings override required dimensions:
                        if (hasWidthHint && hasHeightHint) {
                            adView.setWidthDp(widthHint);
                            adView.setHeightDp(heightHint);
                            // Index 0 puts the ad view below any other children of this layout.
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));

                        } else if (hasWidthHint) {
                            if(needsHeight) {
                                adView.setWidthDp(widthHint);
                                adView.setHeightDp(reqHeight);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        adView.widthPx, adView.heightPx));
                            } else {
                                adView.setWidthDp(widthHint);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        adView.widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                        } else if (hasHeightHint) {
                            if(needsWidth) {
                                adView.setWidthDp(reqWidth);
                                adView.setHeightDp(heightHint);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        adView.widthPx, adView.heightPx));
                            } else {
                                adView.setHeightDp(heightHint);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, adView.heightPx));
                            }
                        } else {
                            if(needsWidth && needsHeight){
                                adView.setWidthDp(reqWidth);
                                adView.setHeightDp(reqHeight);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        adView.widthPx, adView.heightPx));
                            } else if(needsWidth) {
                                adView.setWidthDp(reqWidth);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        adView.widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
                            } else if(needsHeight) {
                                adView.setHeightDp(reqHeight);
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, adView.heightPx));
                            } else {
                                addView(adView, 0, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                        }
                    } else {
                        addView(adView, 0, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // AdWebView events go to this view's onAdFinished.
                    adView.listener = this;
                }
            }
        }
    }

    // CONSTRUCTORS:

    /**
     * Creates a view that displays a banner or text ad, or launches a full-screen
     * interstitial ad.
     *
     * @param context
     * The context in which this view is created from.
     * @param siteId
     * The Site Id, or Publisher Id, associated with this ad.
     * @param userId
     * The User Id, or Slot Id, associated with this ad.
     * @param adType
     * Either a banner, text, or a full-screen interstitial ad.
     * @param refreshInterval
     * The interval at which ads are reloaded.
     * @param params
     * Optional parameters. The client can set age, gender, keywords, alignment and
     * ad dimensions to provide further targeting for the ads that are returned.
     * @param adListener
     * Add a FensaniaAdListener to respond to ad-related events.
     */
    public FensaniaAd(Context context, String siteId, String userId, AdType adType,
                          int refreshInterval, Hashtable<ParamKey, String> params, FensaniaAdListener adListener) {
        super(context);

        this.context = context;

        enableSoftwareLayer();

        int reqWidth = -1;
        int reqHeight = -1;
        // Only banners use required sizes. Other types pass -1 so canLoadAd skips the size checks.
        // For a banner, a non-numeric or empty size parses to -22, which makes canLoadAd fail, so
        // no ad loads.
        if (adType == AdType.Banner) {
            reqWidth = parseRequiredAdWidth(params);
            reqHeight = parseRequiredAdHeight(params);
        }

        if (canLoadAd(context, siteId, reqWidth, reqHeight)) {
            if (adType == AdType.Interstitial) {
                launchFullScreen(context, siteId, params);
                // Static field shared by every instance, so the last interstitial created here
                // holds the listener.
                FensaniaFullScreenView.adListener = adListener;
            } else {
                String distId = getDistributionIdParam(params);
                String opt = buildOptionalParams(params, adType);
                boolean testMode = isTestMode(params);
                AdAlignment alignment = AdAlignment.TOP_LEFT;

                // Unlike the XML path, this path expects the constant name, such as "CENTER". A
                // digit string or any other name makes valueOf throw IllegalArgumentException out
                // of the constructor.
                if ((params != null) && params.containsKey(ParamKey.Key_Alignment)) {
                    String tAlign = params.get(ParamKey.Key_Alignment);
                    if (tAlign != null) {
                        alignment = AdAlignment.valueOf(tAlign);
                    }
                }

                adView = new AdWebView(context, siteId, userId, adType, refreshInterval, distId,
                        opt, testMode, alignment);
                // Called with adView already set, so the interval is scheduled and stored on it.
                setRefreshInterval(refreshInterval);

                registerScreenStateReceiver();

                if (adType == AdType.Banner) {
                    int ow = parseOptionalAdWidth(params);
                    int oh = parseOptionalAdHeight(params);
                    boolean needsWidth = false;
                    boolean needsHeight = false;
                    boolean hasWidthHint = false;
                    boolean hasHeightHint = false;
                    int widthHint = adView.resizeWidthHint;
                    int heightHint = adView.resizeHeightHint;

                    if (reqWidth > 0) {
                        setRequiredAdWidth(reqWidth);
                        needsWidth = true;
                    }
                    if (reqHeight > 0) {
                        setRequiredAdHeight(reqHeight);
                        needsHeight = true;
                    }
                    if (ow > 0)
                        setOptionalAdWidth(ow);
                    if (oh > 0)
                        setOptionalAdHeight(oh);
                    if (widthHint > 0)
                        hasWidthHint = true;
                    if (heightHint > 0)
                        hasHeightHint = true;

                    // resize hint settings override required dimensions:
                    if (hasWidthHint && hasHeightHint) {
                        adView.setWidthDp(widthHint);
                        adView.setHeightDp(heightHint);
                        addView(adView, 0, new ViewGroup.LayoutParams(
                                adView.widthPx, adView.heightPx));

                    } else if (hasWidthHint) {
                        if (needsHeight) {
                            adView.setWidthDp(widthHint);
                            adView.setHeightDp(reqHeight);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));
                        } else {
                            adView.setWidthDp(widthHint);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    adView.widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } else if (hasHeightHint) {
                        if (needsWidth) {
                            adView.setWidthDp(reqWidth);
                            adView.setHeightDp(heightHint);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));
                        } else {
                            adView.setHeightDp(heightHint);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, adView.heightPx));
                        }
                    } else {
                        if (needsWidth && needsHeight) {
                            adView.setWidthDp(reqWidth);
                            adView.setHeightDp(reqHeight);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));
                        } else if (needsWidth) {
                            adView.setWidthDp(reqWidth);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    adView.widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
                        } else if (needsHeight) {
                            adView.setHeightDp(reqHeight);
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, adView.heightPx));
                        } else {
                            addView(adView, 0, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                } else {
                    addView(adView, 0, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                adView.listener = this;
                // With an ad view present, this only records the client listener. The AdWebView
                // keeps reporting to this view.
                setFensaniaListener(adListener);
            }
        }
    }

    /**
     * Allows the client to set an Fensania ad listener, which will handle
     * ad-related events.
     *
     * @param adListener
     */
    public void setFensaniaListener(FensaniaAdListener adListener) {
        // Same lock as setFensaniaAdView, so the listener is never routed against an adView
        // that is being swapped.
        synchronized (this) {
            listener = adListener;
            if (getAdView() != null) {
                getAdView().listener = this;
            } else {
                // Without an ad view (interstitial, or no ad loaded), the listener goes to the
                // full-screen view's static field instead.
                FensaniaFullScreenView.adListener = listener;
            }
        }
    }

    /**
     * Switches this view to a software layer on API level 11 and above.
     */
    private void enableSoftwareLayer() {
        // setLayerType exists from API 11. The lookup is by reflection and is invoked on this
        // view, since the method is inherited from View. Any failure is swallowed and the layer
        // type stays unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method m = android.widget.LinearLayout.class.getMethod(
                        "setLayerType", new Class[]{int.class, Paint.class});
                m.invoke(this, android.view.View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the view from code. A listener can be registered via
     * setFensaniaListener for callback into the client code.
     *
     * @param context
     * The context in which this view is created from.
     */
    public FensaniaAd(Context context) {
        // attrs is null, so the three-argument constructor only sets context and visibility. Ads
        // must then be configured on an instance that has an ad view.
        this(context, null, 0);
    }

    /**
     * Creates the view from layout attributes. A listener can be registered via
     * setFensaniaListener for callback into the client code.
     *
     * @param context
     * The context in which this view is created from.
     * @param attrs
     * See Android's reference on view attributes
     */
    public FensaniaAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a view that displays a banner or text ad, or launches a full-screen
     * interstitial ad. To receive ad events, use the constructor which passes in
     * a listener.
     *
     * @param context
     * The context in which this view is created from.
     * @param siteId
     * The Site Id, or Publisher Id, associated with this ad.
     * @param userId
     * The User Id, or Slot Id, associated with this ad.
     * @param adType
     * Either a banner, text, or a full-screen interstitial ad.
     * @param refreshInterval
     * The interval at which ads are reloaded.
     */
    public FensaniaAd(Context context, String siteId, String userId, AdType adType,
                          int refreshInterval) {
        this(context, siteId, userId, adType, refreshInterval, null, null);
    }

    /**
     * Creates a view that displays a banner or text ad, or launches a full-screen
     * interstitial ad. To receive ad events, use the constructor which passes in
     * a listener.
     *
     * @param context
     * The context in which this view is created from.
     * @param siteId
     * The Site Id, or Publisher Id, associated with this ad.
     * @param userId
     * The User Id, or Slot Id, associated with this ad.
     * @param adType
     * Either a banner, text, or a full-screen interstitial ad.
     * @param refreshInterval
     * The interval at which ads are reloaded.
     * @param params
     * Optional parameters. The client can set age, gender, keywords, alignment and
     * ad dimensions to provide further targeting for the ads that are returned.
     */
    public FensaniaAd(Context context, String siteId, String userId, AdType adType,
                          int refreshInterval, Hashtable<ParamKey, String> params) {
        this(context, siteId, userId, adType, refreshInterval, params, null);
    }

    /**
     * Creates a view that displays a banner or text ad, or launches a full-screen
     * interstitial ad.
     *
     * @param context
     * The context in which this view is created from.
     * @param siteId
     * The Site Id, or Publisher Id, associated with this ad.
     * @param userId
     * The User Id, or Slot Id, associated with this ad.
     * @param adType
     * Either a banner, text, or a full-screen interstitial ad.
     * @param refreshInterval
     * The interval at which ads are reloaded.
     * @param adListener
     * Add a FensaniaAdListener to respond to ad-related events.
     */
    public FensaniaAd(Context context, String siteId, String userId, AdType adType,
                          int refreshInterval, FensaniaAdListener adListener) {
        this(context, siteId, userId, adType, refreshInterval, null, adListener);
    }

    // STATIC HELPER METHODS:

    /**
     * Retrieves the Ad Server Distribution Id value from the optional params parameter.
     */
    private static String getDistributionIdParam(Hashtable<ParamKey, String> params) {
        // Returns "" when the key is absent. Spaces are removed, so "ab c" becomes "abc".
        String result = "";
        if ((params != null) && params.containsKey(ParamKey.Key_Distribution_Id)) {
            result = params.get(ParamKey.Key_Distribution_Id);
            result = result.replace(" ", "");
        }
        return result;
    }

    /**
     * Retrieves the Ad Server Request Width value from the optional params parameter.
     * Returns -1 if it is not set and -22 if it is set but not a number.
     */
    private static int parseRequiredAdWidth(Hashtable<ParamKey, String> params) {
        int result = -1;
        if ((params != null) && params.containsKey(ParamKey.Key_RequiredAdWidth)) {
            String w = params.get(ParamKey.Key_RequiredAdWidth);
            // -22 marks "present but unusable". An empty string or a non-number ends here, and
            // canLoadAd then rejects the load.
            result = -22;
            try {
                if (w != null && !w.equals("")) {
                    result = Integer.valueOf(w);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Retrieves the Ad Server Request Height value from the optional params parameter.
     * Returns -1 if it is not set and -22 if it is set but not a number.
     */
    private static int parseRequiredAdHeight(Hashtable<ParamKey, String> params) {
        int result = -1;
        if ((params != null) && params.containsKey(ParamKey.Key_RequiredAdHeight)) {
            String h = params.get(ParamKey.Key_RequiredAdHeight);
            result = -22;
            try {
                if (h != null && !h.equals("")) {
                    result = Integer.valueOf(h);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Retrieves the Ad Server Optional Request Width value from the optional params parameter.
     */
    private static int parseOptionalAdWidth(Hashtable<ParamKey, String> params) {
        // Unlike the required sizes, a bad optional value stays -1 and is simply ignored.
        int result = -1;
        if ((params != null) && params.containsKey(ParamKey.Key_OptionalAdWidth)) {
            String ow = params.get(ParamKey.Key_OptionalAdWidth);
            try {
                if (ow != null && !ow.equals("")) {
                    result = Integer.valueOf(ow);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Retrieves the Ad Server Optional Request Height value from the optional params parameter.
     */
    private static int parseOptionalAdHeight(Hashtable<ParamKey, String> params) {
        int result = -1;
        if ((params != null) && params.containsKey(ParamKey.Key_OptionalAdHeight)) {
            String oh = params.get(ParamKey.Key_OptionalAdHeight);
            try {
                if (oh != null && !oh.equals("")) {
                    result = Integer.valueOf(oh);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Builds the optional query string for the ad request.
     */
    @SuppressLint("DefaultLocale")
    private static String buildOptionalParams(
            Hashtable<ParamKey, String> params, AdType adType) {
        // Returns a string of "&name=value" pairs, or "" for null params. Example: age "30",
        // gender "F", keywords "red cars" gives "&age=30&gender=f&kw=redcars".
        String result = "";
        boolean reqWidth = false;
        boolean reqHeight = false;

        if (params != null) {
            if (params.containsKey(ParamKey.Key_Age)) {
                try {
                    int age = Integer.parseInt(params.get(ParamKey.Key_Age));
                    // Ages 2 to 119 are sent. Anything else, or a non-number, is left out.
                    if ((age < 120) && (age > 1)) {
                        result += "&age=";
                        result += age;
                    }
                } catch (NumberFormatException e) {
                }
            }
            if (params.containsKey(ParamKey.Key_Gender)) {
                // Lowercased before the check, so "Female" and "F" are sent as "female" and "f".
                // Other values are dropped.
                String temp = params.get(ParamKey.Key_Gender).toLowerCase();
                if (temp.equals("f") || temp.equals("female")
                        || temp.equals("m") || temp.equals("male")) {
                    result += "&gender=";
                    result += temp;
                }
            }
            if (params.containsKey(ParamKey.Key_Keywords)) {
                // Keywords are appended as given, with no encoding. Only spaces are removed, by
                // the final replace.
                result += "&kw=";
                result += params.get(ParamKey.Key_Keywords);
            }

            // Size parameters apply only to banners. Optional sizes are sent only when the
            // matching required size was not. Example: rw 320 with ow 300 sends "&rw=320" only.
            if (params.containsKey(ParamKey.Key_RequiredAdWidth) && (adType == AdType.Banner)) {
                try {
                    int width = Integer.parseInt(params.get(ParamKey.Key_RequiredAdWidth));
                    if (width > 0) {
                        result += "&rw=";
                        result += width;
                        reqWidth = true;
                    }
                } catch (NumberFormatException e) {
                }
            }
            if (params.containsKey(ParamKey.Key_RequiredAdHeight) && (adType == AdType.Banner)) {
                int height = Integer.parseInt(params.get(ParamKey.Key_RequiredAdHeight));
                if (height > 0) {
                    result += "&rh=";
                    result += height;
                    reqHeight = true;
                }
            }
            if (params.containsKey(ParamKey.Key_OptionalAdWidth) && (adType == AdType.Banner)) {
                if (!reqWidth) {
                    int ow = parseOptionalAdWidth(params);
                    if (ow > 0) {
                        result += "&ow=";
                        result += ow;
                    }
                }
            }
            if (params.containsKey(ParamKey.Key_OptionalAdHeight) && (adType == AdType.Banner)) {
                if (!reqHeight) {
                    int oh = parseOptionalAdHeight(params);
                    if (oh > 0) {
                        result += "&oh=";
                        result += oh;
                    }
                }
            }
            // Strips spaces from the whole string, including inside keyword values.
            result = result.replace(" ", "");
        }
        return result;
    }

    /**
     * Returns true if the params set the Key_TestMode value to 1. Otherwise, false.
     */
    private static boolean isTestMode(Hashtable<ParamKey, String> params) {
        // True only for a value that parses to 1. A non-integer value makes parseInt throw
        // NumberFormatException to the caller.
        return ((params != null) && params.containsKey(ParamKey.Key_TestMode)
                && (Integer.parseInt(params.get(ParamKey.Key_TestMode)) == 1));
    }

    /**
     * Performs validation to see if we can make the app request.
     */
    private static boolean canLoadAd(Context context, String siteId,
                                     int requiredWidth, int requiredHeight) {
        // All must hold: INTERNET, ACCESS_NETWORK_STATE and READ_PHONE_STATE not denied; a
        // connection status other than "offline"; a non-empty site id; and each size either -1 or
        // positive. Example: width 0 returns false.
        if ((context != null)
                && (context
                .checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_DENIED)
                && (context
                .checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_DENIED)
                && (context
                .checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED)
                && !DeviceInfo.getConnectionStatus(context).equals("offline")
                && (siteId != null) && (siteId.length() != 0)
                && ((requiredWidth == -1) || (requiredWidth > 0))
                && ((requiredHeight == -1) || (requiredHeight > 0))) {
            return true;
        }
        return false;
    }

    /**
     * Launches the full screen interstial ad view activity.
     */
    private boolean launchFullScreen(Context callingActivity, String siteId,
                                     Hashtable<ParamKey, String> params) {
        // Also replaces this.context with the calling context. That context is then used to
        // register and unregister the screen receiver.
        boolean result = false;
        try {
            context = callingActivity;
            Intent intent = new Intent(callingActivity,
                    FensaniaFullScreenView.class);
            intent.putExtra("APP_ID", siteId);
            intent.putExtra("DIST_ID", getDistributionIdParam(params));
            intent.putExtra("OPT_PARAMS", buildOptionalParams(params, AdType.Interstitial));
            intent.putExtra("TEST", isTestMode(params));
            intent.putExtra("BROWSER", false);
            intent.putExtra("EXPANDED", false);
            // Required when the context is not an Activity. Without it, startActivity from a plain
            // Context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callingActivity.startActivity(intent);
            result = true;
        } catch (Exception e) {
            return false;
        }
        return result;
    }

    // ADLISTENER:

    @Override
    public final void onAdFinished() {
    }

    // ADVIEW CLIENT METHODS:

    /**
     * Gets the application ID (or publisher ID) associated with this ad.
     */
    public String getAppID() {
        // Returns "" when there is no ad view, because the NullPointerException is swallowed.
        String result = "";
        try {
            result = getAdView().getSiteId();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gets the slot ID (or user ID) associated with this ad.
     */
    public String getSlotID() {
        String result = "";
        try {
            result = getAdView().getUserId();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the AdWebView associated with this ad view.
     */
    protected AdWebView getAdView() {
        return adView;
    }

    /**
     * Returns the current adAlignment value.
     */
    public AdAlignment getAdAlignment() {
        // TOP_LEFT is returned when there is no ad view.
        AdAlignment result = AdAlignment.TOP_LEFT;
        try {
            result = getAdView().adAlignment;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sets the alignment of the ad; null resets it to TOP_LEFT.
     */
    public void setAdAlignment(AdAlignment adAlignment) {
        // A null alignment resets to TOP_LEFT. Without an ad view the call does nothing.
        new StringBuilder("setAdAlignment - adAlignment = ").append(adAlignment);
        try {
            AdWebView adView = getAdView();
            if (adAlignment != null) {
                adView.adAlignment = adAlignment;
            } else {
                adView.adAlignment = AdAlignment.TOP_LEFT;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the keywords that are sent with the ad requests.
     */
    public void setAdKeywords(String keywords) {
        // Keywords are stored as given and mark the request as targeted. Null or no ad view leaves
        // things unchanged.
        if (keywords != null) {
            try {
                AdWebView adView = getAdView();
                if (keywords != null) {
                    adView.kw = keywords;
                    adView.targeted = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gets the refresh interval with which the ads are loaded; 60 if there is no ad view.
     */
    public int getRefreshInterval() {
        // 60 is returned only when there is no ad view.
        int iResult = 60;
        try {
            iResult = getAdView().refreshInterval;
        } catch (Exception e) {
        }
        return iResult;
    }

    /**
     * Reschedules the ad refresh calls with the given interval.
     */
    public void setRefreshInterval(int interval) {
        // Reschedules first, then stores the interval. Without an ad view, both steps are skipped
        // silently.
        try {
            getAdView().scheduleRefresh(interval, false);
            getAdView().refreshInterval = interval;
        } catch (Exception e) {
        }
    }

    /**
     * Sets the AdWebView associated with this ad view.
     */
    void setFensaniaAdView(AdWebView adView) {
        // Shares its lock with setFensaniaListener.
        synchronized (this) {
            this.adView = adView;
        }
    }

    /**
     * Passes into the ad server the minimum width that the ad is required to
     * have in order to be displayed.
     */
    void setRequiredAdWidth(int width) {
        // Only records the width on the ad view; it does not touch the layout. A later
        // setRequiredAdHeight call applies it.
        if (width > 0) {
            try {
                AdWebView adView = getAdView();
                if (width > 0) {
                    adView.bannerWidth = width;
                    adView.targeted = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes into the ad server the minimum height that the ad is required to
     * have in order to be displayed, and updates the layout of this view.
     */
    void setRequiredAdHeight(int height) {
        // Non-positive heights do nothing. A positive height is stored, then this view's layout
        // params are rebuilt from the ad view's banner sizes and resize hints.
        try {
            if (height > 0) {
                AdWebView adView = getAdView();
                if (height > 0) {
                    adView.bannerHeight = height;
                    adView.targeted = true;
                }

                boolean hasReqWidth = false;
                boolean hasReqHeight = false;
                boolean hasWidthHint = false;
                boolean hasHeightHint = false;
                int reqWidth = getAdView().bannerWidth;
                int reqHeight = getAdView().bannerHeight;
                int widthHint = getAdView().resizeWidthHint;
                int heightHint = getAdView().resizeHeightHint;
                // Null until a parent has assigned params, as during construction. In that case
                // fresh ViewGroup.LayoutParams are created.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                if (reqWidth > 0){
                    hasReqWidth = true;
                }
                if (reqHeight > 0){
                    hasReqHeight = true;
                }
                if (widthHint > 0) {
                    hasWidthHint = true;
                }
                if (heightHint > 0) {
                    hasHeightHint = true;
                }

                // resize hint settings override required dimensions:
                if (hasWidthHint && hasHeightHint) {
                    adView.setWidthDp(widthHint);
                    adView.setHeightDp(heightHint);
                    // Existing params are updated in place so any parent-specific fields they
                    // carry are kept.
                    if(layoutParams != null){
                        layoutParams.width = adView.widthPx;
                        layoutParams.height = adView.heightPx;
                        setLayoutParams(layoutParams);
                    } else {
                        setLayoutParams(new ViewGroup.LayoutParams(
                                adView.widthPx, adView.heightPx));
                    }
                } else if (hasWidthHint) {
                    if(hasReqHeight) {
                        adView.setWidthDp(widthHint);
                        adView.setHeightDp(reqHeight);
                        if(layoutParams != null){
                            layoutParams.width = adView.widthPx;
                            layoutParams.height = adView.heightPx;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));
                        }
                    } else {
                        adView.setWidthDp(widthHint);
                        if(layoutParams != null){
                            layoutParams.width = adView.widthPx;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    adView.widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }
                } else if (hasHeightHint) {
                    if(hasReqWidth) {
                        adView.setWidthDp(reqWidth);
                        adView.setHeightDp(heightHint);
                        if(layoutParams != null){
                            layoutParams.width = adView.widthPx;
                            layoutParams.height = adView.heightPx;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));
                        }
                    } else {
                        adView.setHeightDp(heightHint);
                        if(layoutParams != null){
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = adView.heightPx;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, adView.heightPx));
                        }
                    }
                } else {
                    if(hasReqWidth && hasReqHeight){
                        adView.setWidthDp(reqWidth);
                        adView.setHeightDp(reqHeight);
                        if(layoutParams != null){
                            layoutParams.width = adView.widthPx;
                            layoutParams.height = adView.heightPx;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    adView.widthPx, adView.heightPx));
                        }
                    } else if(hasReqWidth) {
                        adView.setWidthDp(reqWidth);
                        if(layoutParams != null){
                            layoutParams.width = adView.widthPx;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    adView.widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } else if(hasReqHeight) {
                        adView.setHeightDp(reqHeight);
                        if(layoutParams != null){
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = adView.heightPx;
                            setLayoutParams(layoutParams);
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, adView.heightPx));
                        }
                    } else {
                        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes in the optional fallback ad width that may be displayed in small
     * resolution displays. If the required minimum ad width is set, then this
     * value is not sent with the request.
     */
    public void setOptionalAdWidth(int width) {
        // Stored only for positive widths. It is sent only when no required width is set.
        if (width > 0) {
            try {
                AdWebView adView = getAdView();
                if (width > 0) {
                    adView.ow = width;
                    adView.targeted = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes in the optional fallback ad height that may be displayed in small
     * resolution displays. If the required minimum ad height is set, then this
     * value is not sent with the request.
     */
    public void setOptionalAdHeight(int height) {
        // Stored only for positive heights. It is sent only when no required height is set.
        if (height > 0) {
            try {
                AdWebView adView = getAdView();
                if (height > 0) {
                    adView.oh = height;
                    adView.targeted = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Constructs ad request with demographic data.
     *
     * @param age The age value passed into the ad server. Num values from 2 to 119.
     */
    public void setAge(int age) {
        // Only ages 2 to 119 pass this outer check. Without an ad view, nothing is stored.
        if ((age > 1) && (age < 120)) {
            try {
                AdWebView adView = getAdView();
                if ((age > 0) && (age < 120)) {
                    adView.age = age;
                    adView.targeted = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Constructs ad request with demographic data.
     *
     * @param gender Valid values include the following:
     *               female: "female", "Female", "f", "F",
     *               male: "male", "Male", "m", "M"
     */
    public void setGender(String gender) {
        if (gender != null) {
            try {
                AdWebView adView = getAdView();
                // Only these eight spellings are accepted, so "FEMALE" is ignored. The value is
                // stored with its case unchanged.
                if (gender.equals("f") || gender.equals("F")
                        || gender.equals("female") || gender.equals("Female")
                        || gender.equals("m") || gender.equals("M")
                        || gender.equals("male") || gender.equals("Male")) {
                    adView.gender = gender;
                    adView.targeted = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the current context associated with this view.
     */
    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Cleans-up used resources from this view.
     */
    public final void cleanUp() {
        // Unregisters the receiver, then stops and drops the scheduler. Without an ad view, only
        // the unregister happens.
        unregisterScreenStateReceiver();
        try {
            AdWebView adView = getAdView();
            if (adView.scheduler != null) {
                adView.scheduler.cancel();
                adView.scheduler = null;
            }
            // Drops the reference without removing any posted work.
            if (adView.handler != null) {
                adView.handler = null;
            }

        } catch (Exception e) {
            new StringBuilder("cleanUp() ").append(e.getMessage());
        }
    }

    /**
     * Unregisters the screen state receiver and cleans up when the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The receiver is removed before the detach completes. cleanUp unregisters again; that
        // second call fails and the exception is swallowed, so it has no further effect.
        unregisterScreenStateReceiver();
        super.onDetachedFromWindow();
        cleanUp();
    }

    /**
     * Registers a broadcast receiver for the SCREEN_OFF and USER_PRESENT
     * events. When the screen goes off, the auto-refresh scheduler is paused
     * until the user is present again.
     */
    private void registerScreenStateReceiver() {
        if (adView != null) {
            // Pauses refreshing while the screen is off and resumes on USER_PRESENT, which arrives
            // after unlock, not merely on screen-on.
            screenStateReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Both branches act only while the window is visible. A hidden window has
                    // already been paused by onWindowVisibilityChanged.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        if (isWindowVisible && (adView != null)) {
                            // The flag is saved before the pause so USER_PRESENT can restore it.
                            // -22 is the same value passed when the window is hidden.
                            savedRefreshState = adView.refreshScheduled;
                            adView.scheduleRefresh(-22, false);
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        if (isWindowVisible && (adView != null)) {
                            adView.refreshScheduled = savedRefreshState;
                            // Restores the saved flag first, then reschedules with the stored
                            // interval.
                            adView.scheduleRefresh(adView.refreshInterval, false);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on this.context, which must still be the same context when
            // unregisterScreenStateReceiver runs.
            context.registerReceiver(screenStateReceiver, filter);
        }
    }

    /**
     * Removes the broadcast receiver that captures the SCREEN_OFF and
     * USER_PRESENT events. This method is called in onDetachedFromWindow.
     */
    private void unregisterScreenStateReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, or is null. That is swallowed, so repeated calls have no further effect.
            context.unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
            new StringBuilder(
                    "unregisterScreenStateBroadcastReceiver err: ").append(
                    e.getMessage());
        }
    }

    /**
     * The auto-refresh scheduler is paused when the window of this view is not
     * visible.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Without an ad view there is nothing to pause, and isWindowVisible is left as it was.
        if (adView != null) {
            if (visibility == VISIBLE) {
                isWindowVisible = true;
                if (adView != null) {
                    adView.refreshScheduled = true;
                }
            } else {
                isWindowVisible = false;
                if (adView != null) {
                    adView.refreshScheduled = false;
                    // The window is hidden, so refreshing stops and the screen receiver is
                    // removed.
                    adView.scheduleRefresh(-22, false);
                    unregisterScreenStateReceiver();
                }
            }
        }
    }
}
