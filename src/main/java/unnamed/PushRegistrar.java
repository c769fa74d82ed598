/*
 * Registers the device for push messages and reports to a PHP endpoint under the configured base
 * URL. init reads the base URL, app key and sender id from manifest metadata and checks that the
 * push handler is declared. register then checks for Play services and hands off to PushSender,
 * keeping the callback. registerWithServer, isServerRegistered and unregister call that endpoint
 * with an "a" action plus auth parameters from RequestParams. A SharedPreferences value named
 * after the class records whether receiving is verified: registerWithServer sets it to "-1" and
 * markReceiveVerified sets it to "1".
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.application.common.exceptions.AppError;
import com.application.common.exceptions.CommonException;

import java.util.Map;

/**
 * Static registration state. baseUrl, appKey and senderId are set by init(), which must run
 * before register(), getAppKey() or any server call.
 */
public class PushRegistrar {
    /**
     * Also names the SharedPreferences file that holds the receive-verified flag.
     */
    static final String TAG = PushRegistrar.class.getSimpleName();

    public enum ServiceType {
        c2dm, gcm
    }

    private static String baseUrl = "";
    /**
     * senderId starts null, so register can tell that init has not yet succeeded.
     */
    private static String appKey = "", senderId = null;
    /**
     * Shared by every call: register replaces it, and registerWithServer reports to whichever
     * callback was set last, or to none if it is null.
     */
    private static PushListener callback = null;

    private PushRegistrar() {
    }

    /** @throws java.lang.NullPointerException when push_base_url, app_key, gcm_sender_id are missing */
    public static void init(Context context) {
        // Each lookup fails fast, so a partly configured app stops at the first missing key, and
        // fields already read keep their new values.
        baseUrl = DeviceUtils.getMetaData(context, "com.application.common.push_base_url");
        if (baseUrl == null) {
            throw new NullPointerException(String.format("'%s' cannot be null in your AndroidManifest.xml", "com.application.common.push_base_url"));
        }

        appKey = DeviceUtils.getMetaData(context, "com.application.common.c2dm_app_key");
        if (appKey == null) {
            throw new NullPointerException(String.format("'%s' cannot be null in your AndroidManifest.xml", "com.application.common.c2dm_app_key"));
        }

        senderId = DeviceUtils.getMetaData(context, "com.application.common.gcm_sender_id");
        if (senderId == null) {
            throw new NullPointerException(String.format("'%s' cannot be null in your AndroidManifest.xml", "com.application.common.gcm_sender_id"));
        }

        // Even with all three keys present, init fails unless the push handler class resolves to a
        // declared service.
        if (!PushUtils.checkPushManifestConfiguration(context)) {
            String message = String.format("init: WARN: checkPushManifestConfiguration failed! A Valid push service/receiver was not declared in the manifest!");
            throw new NullPointerException(message);
        }
    }

    private static String getPhpUrl() {
        // For a base URL B this gives "B/c2dm.php"; the callback endpoint used by sendDataAsync is
        // "B/c2dm_callback.php".
        return String.format("%s/%s.php", baseUrl, ServiceType.c2dm);
    }

    public static String getAppKey() {
        // appKey starts as "", so this throws only after init() met a missing key.
        if (appKey == null) {
            // call init() first!
            throw new NullPointerException();
        }

        return appKey;
    }

    public static PushListener getCallback() {
        return callback;
    }

    public static void register(Context context, PushListener cb) {
        // The callback is stored before any check, so it stays set even when this call throws or
        // reports failure.
        callback = cb;

        if (senderId == null) {
            throw new NullPointerException("Did you forgot to set manifesta valure or call init()?");
        }

        if (!PushUtils.isPlayServicesAvailable(context)) {
            // When Play services are unavailable, failure goes through cb and the method returns
            // without throwing.
            cb.onFailure(new AppError("checkPlayServices failed"));
            return;
        }

        PushSender.register(context, senderId, cb);
    }

    /**
     * Scans the entries for the "msg_id" key and returns its value, or "" when the key is absent.
     */
    private static String recoverMsgId(Map<String, String> params) {
        String msg_id = "";

        for (Map.Entry<String, String> item : params.entrySet()) {
            if (item.getKey().equals("msg_id")) {
                msg_id = item.getValue();
                break;
            }
        }

        String.format("recoverMsgId: msg_id=%s", msg_id);

        return msg_id;
    }

    private static void sendDataAsync(final Map<String, String> params) {

        // Any exception from the post is caught and printed only when debug flags are on, so
        // callers get no sign of whether the send worked.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = new HttpClient(null);
                    client.post(String.format("%s/%s_callback.php", baseUrl, ServiceType.c2dm), params);
                    String.format("send_data_async: ret: %s", client.lastOutput);
                } catch (Exception e) {
                    if (DebugFlags.isEnabled())
                        e.printStackTrace();
                }
            }
        };

        // Network work is kept off the main thread: there the runnable goes to AsyncTask, and on
        // any other thread it runs inline and blocks the caller.
        boolean mainThread = DeviceUtils.isOnMainThread();
        String.format("send_data_async:: is main thread? %s", mainThread);

        if (mainThread) {
            // resolves to the static AsyncTask.execute(Runnable): r runs on the serial executor
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] arguments) {
                    Runnable[] runnables = (Runnable[]) arguments;

                    if (runnables[0] != null) {
                        runnables[0].run();
                    }

                    return null;
                }
            }.execute(r);
        } else {
            r.run();
        }
    }

    public static void sendCanceledEvent(Context context, Map<String, String> params) {
        // A null context sends nothing.
        if (context != null) {
            String.format("isCanceled: msg_id: %s", recoverMsgId(params));
            // The caller's map is changed in place, and auth values overwrite caller entries that
            // share a key.
            Map<String, String> auth = RequestParams.getParams(context);

            // merge auth params
            for (Map.Entry<String, String> entry : auth.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }

            // extend params with android-specific data (callback code)
            params.put("a", "tc");

            sendDataAsync(params);
        }
    }

    public static void sendPingBack(Context context, Map<String, String> params) {
        // params must be mutable, because the auth values and the "a" action are written into it
        // before the send.
        String.format("pingBack: msg_id: %s", recoverMsgId(params));
        Map<String, String> auth = RequestParams.getParams(context);

        // merge auth params
        for (Map.Entry<String, String> entry : auth.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        // extend params with android-specific data (callback code)
        params.put("a", "pb");

        sendDataAsync(params);
    }

    /**
     * This makes a blocking HTTP call on the caller's thread. serverTime needs one slot. It is
     * reset to "0" before the request and then set to the response's "t" field. A null context
     * returns false and leaves serverTime untouched.
     */
    public static boolean isServerRegistered(Context context, Map<String, String> params, String[] serverTime) throws CommonException {
        // Stays false unless the body has the ONLINE tag. UNKNOWN and OFFLINE are checked first,
        // so a body holding both OFFLINE and ONLINE counts as offline.
        boolean online = false;
        String field = null;

        if (context != null) {
            String.format("isServerRegistered: isReceiveVerified=%s", PushRegistrar.isReceiveVerified(context));

            Map<String, String> auth = RequestParams.getParams(context);

            // merge auth params
            for (Map.Entry<String, String> entry : auth.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }

            params.put("a", "status");
            // getAppKey throws if init left the key null.
            params.put("ak", getAppKey());
            params.put("eid", "" + ServiceType.gcm);

            // Tells the server whether this device has already seen a push arrive.
            params.put("ipv", PushRegistrar.isReceiveVerified(context) ? "1" : "0");

            serverTime[0] = "0";
            HttpClient h = new HttpClient(context);
            // A failed post throws CommonException instead of returning false.
            boolean ret = h.post(getPhpUrl(), params);

            if (ret) {
                String source = h.lastOutput;

                if (source.contains("<device_status>UNKNOWN</device_status>")
                        || source.contains("<device_status>OFFLINE</device_status>")) {

                    online = false;
                } else if (source.contains("<device_status>ONLINE</device_status>")) {
                    online = true;
                } else {
                    // With no status tag the result stays false, and the "t" field is still parsed
                    // below.
                    String.format("isServerRegistered::checkStatus: missing tag 'device_status'. Got: %s", source);
                }

                // return t value
                ResponseParser parser = new ResponseParser(source);
                field = parser.get("t");
                serverTime[0] = field;
            } else {
                throw new CommonException("Unable to register to push service");
            }
        }

        return online;
    }

    // call from out of main-thread
    public static void registerWithServer(Context context, Map<String, String> params) {
        if (context != null) {
            // Both this method and unregister make blocking HTTP calls, so both reject the main
            // thread.
            if (DeviceUtils.isOnMainThread()) {
                throw new IllegalStateException("must call register out of the main thread!");
            }

            Map<String, String> auth = RequestParams.getParams(context);

            // merge auth params
            for (Map.Entry<String, String> entry : auth.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }

            // extend params with android-specific data (callback code)
            params.put("a", "register");
            params.put("ak", getAppKey());
            params.put("eid", "" + ServiceType.gcm);

            // receiving is not verified until a push arrives
            savePreference(context, "c2dm_receive", "-1");

            // send data to server
            HttpClient h = new HttpClient(context);
            boolean ret = h.post(getPhpUrl(), params);

            if (ret) {
                String source = h.lastOutput;

                // Success needs the literal "<status>OK</status>" in the body. Any other body, or
                // a failed request, calls onFailure, with a different message for each case.
                if (source.contains("<status>OK</status>")) {
                    String.format("sendTokenToServer: ret=%s, source=%s", ret, source);

                    if (callback != null) {
                        callback.onSuccess();
                    }

                } else {
                    String.format("sendTokenToServer: ret=%s, source=%s", ret, source);

                    if (callback != null) {
                        callback.onFailure(new AppError("Server returned bad status"));
                    }
                }
            } else {
                String.format("sendTokenToServer: WARN: http request failed");

                if (callback != null) {
                    callback.onFailure(new AppError("http request failed"));
                }
            }
        }
    }

    public static boolean isReceiveVerified(Context context) {
        // The preferences file is named after the class, private to the app.
        // Only "1" counts: "-1", a missing value and a null context all give false.
        String id = (context == null) ? "" : context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("c2dm_receive", "");

        return id.equals("1");
    }

    public static void markReceiveVerified(Context context) {
        savePreference(context, "c2dm_receive", "1");
    }

    /**
     * commit writes synchronously and its boolean result is ignored; a null context skips the
     * write.
     */
    private static void savePreference(Context context, String nome, String valore) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(nome, valore);
            editor.commit();
        }
    }

    // call from out of main-thread
    public static void unregister(Context context, String ak) {
        if (context != null) {
            if (DeviceUtils.isOnMainThread()) {
                throw new IllegalStateException("must call register out of the main thread!");
            }

            HttpClient h = new HttpClient(context);
            String devId = DeviceUtils.getDeviceIdOrFallback(context);
            String androidId = DeviceUtils.getAndroidId(context);
            // The query is built by string formatting. With base URL B it requests
            // "B/c2dm.php?a=unregister&dt=&deviceId=…", with the ids and ak inserted as given and
            // the response ignored.
            h.get(String.format("%s?a=unregister&dt=&deviceId=%s&androidId=%s&ak=%s", getPhpUrl(), devId, androidId, ak), "");
        }
    }

    public static void sendHeartbeat(Context context) {
        // Sends two broadcasts. Any exception, including a NullPointerException from a null
        // context, is printed and swallowed.
        try {
            Intent intent1 = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
            context.sendBroadcast(intent1);

            Intent intent2 = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
            context.sendBroadcast(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
