/*
 * Static entry points for Facebook login, logout, sharing, friend lists and the friend picker,
 * with all state held in static fields. startLoginFlow records a FlowCallback, checks the
 * configuration, stores the active LoginFlow and starts the login activity. The host activity must
 * then pass its result to handleActivityResult, which runs the flow's listener and notifies the
 * FlowCallback. On success that listener saves the user's id and name in AppPrefs, queues a
 * request sending the token to the server and clears the active flow. pickFriend works the same
 * way through request code 10004.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.application.common.exceptions.AppError;
import com.application.common.facebook.LoginActivity;
import com.application.common.facebook.User;
import com.application.game.briscola.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

public class FacebookHelper {

	static final String TAG = FacebookHelper.class.getSimpleName();

	public static boolean autoDisconnect = true;

	/** active login flow */
	private static LoginFlow activeFlow = null;
	/**
	 * Kept after the flow ends. handleActivityResult reports to whichever listener was stored
	 * last.
	 */
	private static FlowCallback flowListener; // login callback
	/**
	 * Set by pickFriend and kept after its result is delivered.
	 */
	private static FriendPickerCallback pickerListener;

	/**
	 * @return true if a valid access token exists
	 */
	public static boolean isLoggedIn() {
		// Expired and missing tokens both count as logged out.
		return getAccessToken() != null;
	}

	/**
	 * Checks that facebook login permission exists in current access token.
	 * 
	 * @return true if exists
	 */
	private static boolean hasPermission(String name) {

		boolean ret = false;

		// Any exception, including the one from a null current token, yields false.
		try {
			ret = AccessToken.getCurrentAccessToken().getPermissions()
					.contains(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns true if we have all requested permissions
	 */
	public static boolean hasAllPermissions() {

		boolean ret = false;
		// Splitting on ", " gives four permission names. The loop returns false at the first one
		// missing.
		final String[] NAMES = "public_profile, user_friends, publish_actions, email"
				.split(", ");

		for (String s : NAMES) {
			if (!hasPermission(s)) {
				String.format("hasAllPermissions: failed while checking '%s'",
						s);
				return false;
			}
		}

		// If we have all permissions, return true
		ret = true;

		return ret;
	}

	/**
	 * Checks if facebook sdk is missing and should be disabled
	 * 
	 * @return true if sdk available
	 */
	public static boolean isSdkAvailable(Context context) {

		boolean enable;

		try {
			// Initialising the SDK is itself the availability check. If the SDK classes are
			// missing from the build, the NoClassDefFoundError is caught and false is returned.
			FacebookSdk.sdkInitialize(context);
			enable = true;
		} catch (NoClassDefFoundError e) {
			enable = false;
		}

		String.format("isFacebookSDK_Available: %s", enable);

		return enable;
	}

	/**
	 * Share a message on Facebook.
	 */
	public static void shareOnFacebook(Activity activity, String message,
			PushListener listener) {

		Response.Listener responseListener;
		Response.ErrorListener errorListener;
		PostMessageRequest request;

		// Shares go to the same server endpoint as the login token, prefixed with the api_base_url
		// string resource.
		final String url = String.format("%s%s", activity.getString(R.string.api_base_url),
				"/auth/f.php");

		responseListener = new ShareResponseListener(listener);
		errorListener = new ShareErrorListener(listener);

		request = new PostMessageRequest(url, "facebook", message, "", "",
				responseListener, errorListener);

		// Caching is disabled so each share is actually sent.
		request.setShouldCache(false);

		RequestManager.getInstance(activity);
		RequestManager.addToRequestQueue(request);
	}

	/**
	 * @return my facebook id
	 */
	public static String getMyFacebookId() {

		String ret;

		// The id cached in LoginActivity is preferred; the SDK's current Profile is the fallback.
		if (LoginActivity.facebookUserId != null) {
			ret = LoginActivity.facebookUserId;
		} else {
			ret = Profile.getCurrentProfile().getId();
		}

		String s = new StringBuilder("getMyFacebookId:: ")
				.append("LoginActivity:my_facebook_id=")
				.append(LoginActivity.facebookUserId).append(", ret=")
				.append(ret).toString();

		return ret;
	}

	public static String getMyFacebookName() {

		String ret;

		if (LoginActivity.facebookUserName != null) {
			ret = LoginActivity.facebookUserName;
		} else {
			ret = Profile.getCurrentProfile().getName();
		}

		String s = new StringBuilder("getMyFacebookName:: ")
				.append("LoginActivity:my_facebook_name=")
				.append(LoginActivity.facebookUserName).append(", ret=")
				.append(ret).toString();

		return ret;
	}

	public static void logout() {
		final boolean disconnect = true;

		String s = new StringBuilder("MakeLogout: disconnect=")
				.append(disconnect).toString();

		// Passes a null listener, so the outcome of the revoke is not reported to anyone.
		disconnectFromFacebook(null);
	}

	/**
	 * Revokes the app's permissions and logs out from facebook
	 */
	public static void disconnectFromFacebook(final PushListener listener) {

		GraphRequest deleteRequest;

		// If we're already logged out ...
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}

		// A DELETE on /me/permissions/ revokes the app's permissions. The local LoginManager
		// session is logged out only if this succeeds, so a failed revoke leaves the user logged
		// in locally.
		deleteRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/me/permissions/", null, HttpMethod.DELETE,
				new GraphRequest.Callback() {
					@Override
					public final void onCompleted(GraphResponse graphResponse) {

						String s = new StringBuilder(
								"disconnectFromFacebook::onCompleted:: ")
								.append("graphResponse=").append(graphResponse)
								.toString();

						if (graphResponse.getError() == null) {
							LoginManager.getInstance().logOut();
							if (listener != null) {
								listener.onSuccess();
							}
						} else {
							graphResponse.getError().getErrorMessage();

							if (listener != null) {
								listener.onFailure(new AppError(graphResponse
										.getError().getErrorMessage()));
							}
						}
					}
				});

		// Runs asynchronously; the callback above fires later.
		deleteRequest.executeAsync();
	}

	public static void fetchFriends(FriendsCallback callback) {
		FriendsFetcher helper = new FriendsFetcher();
		// Each fetch uses a fresh FriendsFetcher; the list type chooses the graph edge.
		helper.fetchFriends(FriendsFetcher.FriendsListType.FRIENDS, callback);
	}

	public static void fetchInvitableFriends(FriendsCallback callback) {
		FriendsFetcher helper = new FriendsFetcher();
		helper.fetchFriends(FriendsFetcher.FriendsListType.INVITABLE_FRIENDS, callback);
	}

	/**
	 * @return string containing access token or null if not found
	 */
	static String getAccessToken() {

		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		String ret = null;

		// An expired token is treated the same as no token.
		ret = (accessToken != null && !accessToken.isExpired()) ? accessToken
				.getToken() : null;

		return ret;
	}

	/**
	 * Starts the facebook login flow. The result is delivered through
	 * handleActivityResult().
	 */
	public static void startLoginFlow(final Activity activity,
			FlowCallback listener) {

		PushListener loginListener;

		// Stored before the running-flow check, so a rejected second call still replaces the
		// listener that handleActivityResult will notify.
		FacebookHelper.flowListener = listener;

		// Only one login flow may run at a time. While one is active, this call only reports
		// FLOW_ALREADY_RUNNING.
		if (activeFlow != null) {
			if (flowListener != null) {
				FacebookHelper.flowListener.onFlowError(new AppError(
						"FLOW_ALREADY_RUNNING"));
			}
		} else {
			loginListener = new PushListener() {

				@Override
				public final void onSuccess() {

			/* login ok, send access token to server */

					String socialPlatform = "facebook";

					// Write my name and facebook id to preferences
					AppPrefs.setMyFacebookId(activity, getMyFacebookId());
					// The id and name are saved before the token is sent. Both prefer the values
					// cached in LoginActivity over the SDK profile.
					AppPrefs.setMyFacebookName(activity, getMyFacebookName());

					// Shared by both response listeners; its context also obtains the
					// RequestManager.
					RequestParams params = new RequestParams(activity);
					String accessToken = getAccessToken();
					String url = String.format("%s%s", activity.getString(R.string.api_base_url), "/auth/f.php");

					SendTokenResponseListener responseListener; // response
					SendTokenErrorListener errorListener; // error
					SendTokenRequest request; // input

					responseListener = new SendTokenResponseListener(params);
					errorListener = new SendTokenErrorListener(params);

					request = new SendTokenRequest(url, socialPlatform,
							accessToken, responseListener, errorListener);

					// Caching is disabled so the token always reaches the server; the active flow
					// is cleared right after queuing.
					request.setShouldCache(false);

					RequestManager.getInstance(params.context);
					RequestManager.addToRequestQueue(request);

			/* clear active login flow */
					activeFlow = null;
				}

				@Override
				public final void onFailure(AppError e) {
					String s = new StringBuilder("MakeLogin::FacebookLoginFlow::onFailure: ")
							.append(e).toString();
					// Only clears the flow. The FlowCallback is told separately by
					// handleActivityResult.
					activeFlow = null; /* clear active login flow */
				}
			};

		/* start login flow */
			LoginFlow flow = new LoginFlow(activity, loginListener);

			// Each configuration check throws NullPointerException with a message naming what is
			// missing in the manifest or build. The flow becomes active only once they all pass.
			if (flow.activity == null || !(flow.activity instanceof Activity)) {
				throw new NullPointerException(
						"Invalid context! Must be an activity! (" + flow.activity + ")");
			}
			if (!isSdkAvailable(flow.activity.getApplicationContext())) {
				throw new NullPointerException(
						"Cannot use this method because Facebook SDK is missing."
								+ " Please check the documentation.");
			}
			if (!LoginFlow.isLoginActivityAvailable(flow.activity)) {
				throw new NullPointerException(
						"The Facebook activity was not declared in the Android Manifest. "
								+ "Please check the documentation.");
			}
			if (!LoginFlow.hasApplicationId(flow.activity)) {
				throw new NullPointerException(
						"The Facebook ApplicationId was not declared in the Android Manifest. "
								+ "Please check the Facebook documentation.");
			}

			// Set only after every check passes, so a thrown check leaves no active flow and a
			// later call can try again.
			activeFlow = flow;
			LoginFlow current = activeFlow;
			// 10002: facebook login request code
			current.activity.startActivityForResult(
					LoginActivity.createLoginIntent(current.activity), 10002);
		}
	}

	/**
	 * Opens the friend picker and waits for the result in
	 * handleActivityResult()
	 */
	public static void pickFriend(Activity activity,
			FriendPickerCallback listener) {

		// Replaces any earlier picker listener; nothing stops a second picker from being opened.
		FacebookHelper.pickerListener = listener;

		Intent intent = LoginActivity.createPickFriendIntent(activity);
		// 10004: facebook friend pick request code
		activity.startActivityForResult(intent, 10004);
	}

	/**
	 * Forwards Facebook's result to corresponding handle method.
	 *
	 * @return true if handled
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only request codes 10002 and 10004 are claimed. Any other code returns false so the
		// caller can handle it.
		boolean handled = false;

		String.format("isActivityResultHandled: requestCode=%d, resultCode=%d", requestCode, resultCode);

		switch (requestCode) {

			// facebook login
			case 10002: {
				handled = true;

				// A login result that arrives with no active flow is reported as MISSING_FLOW, and
				// nothing else runs.
				if (activeFlow == null) {
					if (flowListener != null) {
						flowListener
								.onFlowError(new AppError("MISSING_FLOW"));
					}
				} else {
					// The flow's listener succeeds only with RESULT_OK and a valid token. Its
					// onSuccess sends the token and clears the flow; onFailure also clears it.
					if (isLoggedIn() && resultCode == Activity.RESULT_OK) {
						activeFlow.callback.onSuccess();
					} else {
						activeFlow.callback.onFailure(new AppError("login canceled or failed"));
					}

		  /* return callback on flow listener */
					if (resultCode == Activity.RESULT_OK) {
						// Example: RESULT_OK without a valid token gives onLoginResult("login
						// failed"), while any other result code gives onLoginCanceled.
						if (isLoggedIn()) {
							if (flowListener != null) {
								flowListener.onLoginResult(null);
							}
						} else {
							if (flowListener != null) {
								flowListener.onLoginResult(new AppError("login failed"));
							}
						}
					} else {
						if (flowListener != null) {
							flowListener.onLoginCanceled();
						}
					}
				}
				break;
			}

			// User selected a friend to play against
			case 10004: {
				// With RESULT_OK, the opponent comes from the ".opponent_user" extra; a missing
				// intent is reported as "error in picker".
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						User opponent = (User) data.getExtras().getParcelable(".opponent_user");

						String s = new StringBuilder("isActivityResultHandled::REQUEST_FACEBOOK_PICK_FRIEND: opponent=")
								.append(opponent).toString();

						if (pickerListener != null) {
							pickerListener.onFriendPicked(opponent, null);
						}
					} else {
						if (pickerListener != null) {
							pickerListener.onFriendPicked(null, new AppError(
									"error in picker"));
						}
					}
				} else {
					// For other result codes, an AppError stored under ".error" is forwarded;
					// without one the result counts as "pick canceled".
					AppError e = null;

					if (data != null && data.getExtras() != null) {
						e = (AppError) data.getExtras().getParcelable(".error");
					}

					if (e != null) {
						String s = new StringBuilder("isActivityResultHandled: error=")
								.append(e).toString();

						if (pickerListener != null) {
							pickerListener.onFriendPicked(null, e);
						}
					} else { // canceled
						if (pickerListener != null) {
							pickerListener.onFriendPicked(null, new AppError(
									"pick canceled"));
						}
					}
				}
				// Every picker result counts as handled, even when no listener is set.
				handled = true;
				break;
			}
		}

		return handled;
	}
}
