/*
 * Runs registration on the IntentService worker thread. It takes a token for the sender id, from
 * the token store unless caching is disabled, or fetches and caches a new one. It then sends a
 * register_new_client message to the sender's topic and posts the user's ids, app version and
 * token to the server. Each outcome ends in one local registrationComplete broadcast carrying a
 * success flag and the token.
 */
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegistrationIntentService extends IntentService {
    // Constructor

    public RegistrationIntentService() {
        super("RegIntentService");
    }

  // Member Functions

  @Override
  protected void onHandleIntent(Intent intent) {
    // getExtras may return null, so data.getString below would throw; the outer catch then reports
    // failure with an empty token.
    Bundle data = intent.getExtras();
    Intent registrationComplete = new Intent("registrationComplete");
    String authorizedEntity = intent.getStringExtra(".senderId");
    String token;

    try {
      String stringIdentifier = data.getString("stringIdentifier");
      InstanceIdHelper instanceIdHelper = InstanceIdHelper.getInstance(this);
      // Token work must not run on the main looper; the IOException lands in the outer catch like
      // any other token failure.
      if (Looper.getMainLooper() == Looper.myLooper()) {
        throw new IOException("MAIN_THREAD");
      }
      boolean shouldCache = true;
      if (InstanceIdHelper.isCacheDisabled()) {
        token = null;
      } else {
        token = InstanceIdHelper.tokenStore.getToken(instanceIdHelper.appContext, authorizedEntity, "GCM");
      }
      if (token == null) {
        Bundle options = new Bundle();
        if (options.getString("ttl") != null || "jwt".equals(options.getString("type"))) {
          shouldCache = false;
        }
        token = instanceIdHelper.fetchToken(authorizedEntity, "GCM", options);
        // A null fetch result is not stored, so the next run fetches again instead of reusing it.
        if (token != null && shouldCache) {
          InstanceIdHelper.tokenStore.saveToken(instanceIdHelper.appContext, authorizedEntity, "GCM", token, InstanceIdHelper.TOKEN_VERSION);
        }
      }
      try {
        // Register data
        Bundle payload = new Bundle();
        payload.putString("action", "register_new_client");
        payload.putString("registration_token", token);
        payload.putString("stringIdentifier", stringIdentifier);
        // The current time in milliseconds serves as the message id, so ids differ between calls.
        GcmSender.getInstance(this).send(
            TopicHelper.topicFor(authorizedEntity),
            String.valueOf(System.currentTimeMillis()),
            payload
        );
        // Log data
        Context context = getBaseContext();
        Map<String,String> mapData = new HashMap<>();
        mapData.put("fb_id_my",   AppPrefs.getMyFacebookId(context) );
        mapData.put("fb_id_name", AppPrefs.getMyFacebookName(context) );
        mapData.put("user_id", UserInfo.getInstance(context).getUserId() );
        mapData.put("v", DeviceUtils.getAppVersion(context) );
        // The token goes to the server under the key dt.
        mapData.put("dt", token);
        PushRegistrar.registerWithServer(context, mapData);
        // Send 'ok response'
        registrationComplete.putExtra("sentTokenToServer", true);
      } catch (Exception e) {
        // Send 'fail response'
        registrationComplete.putExtra("sentTokenToServer", false);
      }
    } catch (Exception e) {
      // Token could not be obtained
      token = "";
      // An empty string, not null, marks a token that could not be obtained.
      registrationComplete.putExtra("sentTokenToServer", false);
    }
    // The token is attached even when sending failed, so listeners receive a real token together
    // with sentTokenToServer false.
    registrationComplete.putExtra("TOKEN", token);
    // Notify the app's own listeners that registration has completed
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
  }
}
