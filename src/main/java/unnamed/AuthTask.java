/*
 * Runs an app-authentication POST on a background thread, then checks or starts push registration,
 * and reports each outcome to an AuthCallback. The shared RequestParams object supplies every
 * request input and also receives the results: success, authResult, fbShare and pushRegistered.
 * The push step uses the public userId, fbId and fbName fields, so set them before execute().
 * onServerTime and onPushRegistrationComplete are posted to the main looper from the worker
 * thread, and onAuthCompleted arrives through onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.application.common.exceptions.AppError;
import com.application.common.exceptions.CommonException;

import java.util.HashMap;
import java.util.Map;

public class AuthTask extends AsyncTask<Void, String, Void> {

    private static final String TAG = AuthTask.class.getSimpleName();

    /**
     * Every method here is called on the main thread. A null AppError means the step succeeded.
     */
    public interface AuthCallback {
        void onServerTime(final String serverTime);
        void onPushRegistrationComplete(AppError error);
        void onAuthCompleted(AppError error);
    }

    private AuthCallback listener  = null;
    private RequestParams params  = null;
    /**
     * Used only for the push-registrar calls. The auth request and device lookups use
     * params.context instead.
     */
    private Context context              = null;

    /**
     * These start as "" and are sent only in the push-registration map, not in the auth request.
     */
    public String userId  = "";
    public String fbId    = "";
    public String fbName  = "";

    public AuthTask(final Context context, final RequestParams params, final AuthCallback listener) {
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // All work happens synchronously here. The result is always null, because outcomes are
        // carried in params and through the callbacks.
        return performAuth();
    }

    /**
     * Auth success is reported through onAuthCompleted, with null on success and an AppError
     * otherwise.
     */
    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            // For example, if the POST succeeds but the parsed status is 500, success is false, so
            // the listener gets an AppError.
            listener.onAuthCompleted(params.success ? null : new AppError("Auth request failed"));
        }
    }

    private Void performAuth() {
        // Cleared first so a true value left from an earlier use of the same params object cannot
        // survive into this run.
        params.success = false;
        // The hash is built from appId and userId and sent as "ak".
        final String hash = DeviceUtils.makeHash(params.context, params.appId, params.userId);

        // The base map from getParams is extended here; a put with a key already in it replaces
        // that value.
        Map<String, String> param = RequestParams.getParams(params.context);
        param.put("appid",       params.appId);
        param.put("u",           "");
        param.put("user_id",     params.userId);
        param.put("fb_id_my",    params.fbId);
        param.put("v",           params.version);
        param.put("channel",     params.channel);
        param.put("ak",          hash);
        param.put("ua",          params.userAgent);
        // The boolean is sent as "1" or "0".
        param.put("ist",         params.isTablet ? "1" : "0");
        param.put("ei",          params.extraInfo);
        param.put("iref",        params.installReferrer);

        new StringBuilder().append("getAppAuth:: USER_ID........ : ").append(params.userId);

        new StringBuilder().append("getAppAuth:: VERSION.RELEASE : ").append(Build.VERSION.RELEASE);

        new StringBuilder().append("getAppAuth:: VERSION.SDK_INT : ").append(Build.VERSION.SDK_INT);

        new StringBuilder().append("getAppAuth:: BRAND.......... : ").append(Build.BRAND);

        new StringBuilder().append("getAppAuth:: MODEL.......... : ").append(Build.MODEL);

        new StringBuilder().append("getAppAuth:: DISPLAY........ : ").append(DeviceUtils.getScreenSizeString(params.context));

        new StringBuilder().append("getAppAuth:: IS_TABLET...... : ").append(params.isTablet);

        new StringBuilder().append("getAppAuth:: LANGUAGE....... : ").append(DeviceUtils.getLocaleString());

        new StringBuilder().append("getAppAuth:: DEVICE_ID...... : ").append(DeviceUtils.getDeviceIdOrFallback(params.context));

        new StringBuilder().append("getAppAuth:: ANDROID_ID..... : ").append(DeviceUtils.getAndroidId(params.context));

        new StringBuilder().append("getAppAuth:: HAS G-MARKET... : ").append(DeviceUtils.isPlayStoreInstalled(params.context));

        new StringBuilder().append("getAppAuth:: HAS X-MARKET... : ").append(DeviceUtils.isMarketAvailable(params.context));

        new StringBuilder().append("getAppAuth:: CARRIER_NAME... : ").append(DeviceUtils.getNetworkOperatorName(params.context)).append(" [").append(DeviceUtils.getCarrierCode(params.context)).append("]");

        new StringBuilder().append("getAppAuth:: SIG............ : ").append(DeviceUtils.getSignatureHash(params.context));

        new StringBuilder().append("getAppAuth:: ADV-STATUS..... : ").append(params.advertisingStatus);

        new StringBuilder().append("getAppAuth:: EXTRA-INFO..... : ").append(params.extraInfo);

        // REQUEST
        params.success = params.httpClient.post(params.authUrl, param);

        // RESULT
        if (params.success == true) {
            String.format("getAppAuth::url=%s", params.authUrl);
            String.format("getAppAuth::last_output=%s", params.httpClient.lastOutput);
            params.authResult.parse(params.httpClient.lastOutput);

            // Success is narrowed to the parsed status: a completed POST with any status other
            // than 200 still counts as failure.
            params.success = params.authResult.statusCode == 200;

            // A missing tag reads as "". Any value other than "1" means false.
            String fbs = params.authResult.get("fb_share");
            params.fbShare = fbs.equals("1");

            String c2dms = params.authResult.get("c2dm_status");
            // On the failure branch this flag is not touched, so it keeps whatever value params
            // held before the call.
            params.pushRegistered = c2dms.equals("1");
        } else {
            String.format("getAppAuth::url='%s', last_output=%s", params.authUrl, params.httpClient.lastOutput);
        }

        // REGISTRATION
        String.format("doInBackground:: registered status: %s", params.pushRegistered);

        // The heartbeat is sent whatever the auth outcome, before the registration check.
        PushRegistrar.sendHeartbeat(context);

        // This branch also runs after a failed auth request, unless pushRegistered was already
        // true.
        if (params.pushRegistered == false) {

            Map<String, String> registrationParams = new HashMap<>();

            registrationParams.put("fb_id_my",     fbId);
            registrationParams.put("fb_id_name",   fbName);
            registrationParams.put("user_id",      userId);

            // Index 0 starts at "0". After the check it is handed to onServerTime.
            final String serverTime[] = {"0", ""};

            try {
                // On the registered path onPushRegistrationComplete(null) is posted; on the other,
                // the registration callbacks call it. onServerTime is posted in both cases.
                if (PushRegistrar.isServerRegistered(context, registrationParams, serverTime) == false) {

                    // Both callbacks hop to the main looper so the AuthCallback methods always run
                    // there.
                    final PushListener registrationListener = new PushListener() {
                        @Override
                        public final void onSuccess() {
                            String str = TAG;
                            if (listener != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onPushRegistrationComplete(null);
                                    }
                                });
                            }
                        }

                        @Override
                        public final void onFailure(final AppError error) {
                            String str = TAG;
                            if (listener != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onPushRegistrationComplete(error);
                                    }
                                });
                            }
                        }
                    };

                    PushRegistrar.register(context, registrationListener);

                } else {
                    String.format("doInBackground:: already push registered. Receive verified? %s", PushRegistrar.isReceiveVerified(context));
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onPushRegistrationComplete(null);
                            }
                        });
                    }
                }

                new StringBuilder().append("doInBackground:: registered serverTime[0]=").append(serverTime[0]);
                // This is reached on both branches once the check returns. If the check throws,
                // onServerTime is never posted.
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            listener.onServerTime(serverTime[0]);
                        }
                    });
                }

            } catch (CommonException e) {
                // The message is copied into a final local so the posted Runnable can capture it.
                final String message = e.getMessage();
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            listener.onPushRegistrationComplete(new AppError(message));
                        }
                    });
                }
            }
        }

        return null;
    }

}
