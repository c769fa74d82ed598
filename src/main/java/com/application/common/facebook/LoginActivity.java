/*
 * Runs one Facebook SDK flow, chosen by the ".action" extra that the create...Intent factories
 * set, then reports back with setResult and finishes. Login state lives in static fields, so it
 * outlives each activity instance, and buildResultIntent copies it into the result extras. The
 * login flow opens the SDK login screen, and onActivityResult forwards that screen's result to
 * callbackManager. Its success callback issues a /me Graph request, handled by meRequestCallback.
 * The pick-friend flow loads friends, then invitable friends, through FacebookHelper and returns
 * the tapped User.
 */
package com.application.common.facebook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.application.common.exceptions.AppError;
import com.application.game.briscola.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushListener;
import unnamed.AlertHelper;
import unnamed.DeviceUtils;
import unnamed.FacebookHelper;
import unnamed.FriendsAdapter;
import unnamed.FriendsCallback;
import unnamed.FriendsListHolder;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;

public class LoginActivity extends Activity {
    static final String logTag = LoginActivity.class.getSimpleName();
    /**
     * Set only by meRequestCallback from the /me response and cleared when it fails; being static,
     * they stay readable after the activity finishes.
     */
    public static String facebookUserId = null;
    public static String facebookUserName = null;
    /**
     * Static state shared by every instance and read by buildResultIntent, so values carry over
     * between launches in the same process.
     */
    private static boolean isLoggedIn = false;
    private static boolean wasAlreadyLogged = false;
    private static String accessToken = null;
    private CallbackManager callbackManager = null;
    private AccessTokenTracker accessTokenTracker = null;
    private ProfileTracker profileTracker = null;
    private FriendsListHolder friendsListHolder = null;
    /**
     * Filled by the pick-friend callbacks and handed to a new FriendsAdapter by showFriendsList.
     */
    private List<User> friends = new ArrayList<>();

    /**
     * Returns the ".action" extra, or an empty string when the intent or the extra is absent, so
     * the equals checks in onCreate never see null.
     */
    private String getRequestedAction() {
        String action = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            action = intent.getStringExtra(".action");
            if (action == null) { action = ""; }
        }
        return action;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // capture results
        new StringBuilder("onActivityResult: requestCode=").append(requestCode).append(", responseCode=").append(resultCode)
                .append(", data=").append(data);
        // This forwarding is how the login screen's outcome reaches facebookCallback, which
        // LoginManager registered with callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // cleanup
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check for missing SDK
        if (!FacebookHelper.isSdkAvailable(getApplicationContext())) {
            isLoggedIn = false;
            finishWithLoginState();
            return;
        }

        // The SDK is initialized before the callback manager, the trackers and LoginManager below
        // are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Profile.getCurrentProfile();

        callbackManager = CallbackManager.Factory.create();

        accessTokenTracker = new AccessTokenTracker() {
            @Override protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                new StringBuilder("onCurrentAccessTokenChanged:  oldAccessToken=").append(oldAccessToken)
                        .append(", currentAccessToken=").append(currentAccessToken);
            }
        };

        profileTracker = new ProfileTracker() {
            @Override protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                new StringBuilder("onCurrentProfileChanged:  oldProfile=").append(oldProfile)
                        .append(", currentProfile=").append(currentProfile);
            }
        };

        FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(LoginResult loginResult) {
                // meRequestCallback is an instance field set at construction, so it already exists
                // here. The request runs asynchronously, and the activity finishes only when it
                // completes.
                GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(), meRequestCallback);

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, picture");

                request.setParameters(parameters);
                request.executeAsync();
            }
            @Override public void onCancel() {
                // Cancel and error both clear isLoggedIn and finish with RESULT_CANCELED. The
                // token and already-logged extras come from the static fields unchanged.
                isLoggedIn = false;
                finishLoggedOut();
            }
            @Override public void onError(FacebookException error) {
                try {
                    error.getCause().toString();    // if error.getCause() == null, throws exception
                } catch (Exception ignore) {
                }
                isLoggedIn = false;
                finishLoggedOut();
            }
        };

        // Registered before any login starts, so the later logInWithReadPermissions result reaches
        // facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();

        if (fbAccessToken != null) {
            String message = "onCreate: token: %s";
            String.format(message, fbAccessToken.getToken());

            message = "onCreate: getApplicationId: %s";
            String.format(message, fbAccessToken.getApplicationId());

            message = "onCreate: getExpires: %s";
            String.format(message, fbAccessToken.getExpires());

            message = "onCreate: getLastRefresh: %s";
            String.format(message, fbAccessToken.getLastRefresh());

            message = "onCreate: isExpired: %s";
            String.format(message, fbAccessToken.isExpired());

            message = "onCreate: getPermissions: %s";
            String.format(message, fbAccessToken.getPermissions());

            message = "onCreate: getDeclinedPermissions: %s";
            String.format(message, fbAccessToken.getDeclinedPermissions());

            message = "onCreate: getUserId: %s";
            String.format(message, fbAccessToken.getUserId());

        } else {
            String.format("onCreate: access token is null");
        }

        // logoutFromFacebook finishes the activity asynchronously; returning here keeps the token
        // check below from also finishing it.
        if (getRequestedAction().equals("make-logout")) {
            // NOTE: required to perform logout...
            logoutFromFacebook();
            return;
        }
        if (getRequestedAction().equals("pick-friend")) {
            final boolean disconnectCondition = FacebookHelper.autoDisconnect;
            String.format("onCreate: isPickFriendRequest --- AUTODISCONNECT set to: %s", disconnectCondition);

            // When permissions are missing and auto-disconnect is on, the disconnect is started
            // but not awaited. The result is RESULT_CANCELED with AppError "MISSING_PERMISSIONS"
            // under ".error" and no login-state extras.
            if (!FacebookHelper.hasAllPermissions() && disconnectCondition) {
                FacebookHelper.disconnectFromFacebook(new PushListener() {
                    @Override public void onSuccess() {
                        accessToken = null;
                    }
                    @Override public void onFailure(AppError error) {
                        new StringBuilder("isPickFriendRequest::disconnectFromFacebook::onFailure: missing permission disconnection failure: ")
                                .append(error);
                        accessToken = null;
                    }
                });

                Intent resIntent = new Intent();
                resIntent.putExtra(".error", new AppError("MISSING_PERMISSIONS"));
                setResult(RESULT_CANCELED, resIntent);
                finish();
                return;
            }

            setContentView(R.layout.fb_friends_list);
            ImageUtils.fadeInShow(findViewById(R.id.fb_friends_main_wnd), 200L, 0L);
            // The no-friends text is formatted with the app label and shown only when both fetches
            // leave the list empty.
            final String noFriendsMessage = String.format(getString(R.string.fb_no_friends_installed), DeviceUtils.getAppLabel(getBaseContext()));
            friendsListHolder = new FriendsListHolder(this);

            final FriendsCallback invitableFriendsCallback = new FriendsCallback() {
                @Override public void onFriendsLoaded(List<User> invitableFriends, AppError error) {
                    // Second stage: invitable users are appended to friends. An error here still
                    // shows the list with the users from the first stage.
                    if (error == null) {
                        new StringBuilder("onCreate::onFriendsList: data size: ").append(invitableFriends.size());
                        for (User user: invitableFriends) {
                            friends.add(user);
                        }
                        // When both stages yield nobody, an alert appears, and tapping it cancels
                        // with an empty intent. showFriendsList still runs below, so the empty
                        // list state is set up behind the alert.
                        if (friends.size() <= 0) {
                            // friends list empty: notify the user
                            AlertHelper.show(LoginActivity.this, DeviceUtils.getAppLabel(LoginActivity.this),
                                noFriendsMessage, DeviceUtils.getAppIconRes(LoginActivity.this), new ItemClickListener() {
                                    @Override public void onItemClick(Object item) {
                                        setResult(RESULT_CANCELED, new Intent());
                                        finish();
                                    }
                                }
                            );
                        }

                        showFriendsList();
                    } else {
                        new StringBuilder("invitable_friends_callback::onFriendsList: error=").append(error);
                        showFriendsList();
                    }
                }
            };

            final FriendsCallback friendsCallback = new FriendsCallback() {
                @Override public void onFriendsLoaded(List<User> friends, AppError error) {
                    // cache data
                    if (error == null) {
                        new StringBuilder("onCreate::onFriendsList: data size: ").append(friends.size());
                        // The field now refers to the list passed in, and the invitable stage adds
                        // to it. The invitable fetch starts only after this succeeds, so the two
                        // stages run in order.
                        LoginActivity.this.friends = friends;
                        FacebookHelper.fetchInvitableFriends(invitableFriendsCallback);
                    } else {
                        new StringBuilder("friends_callback::onFriendsList: error=").append(error);
                        // A failed first stage ends with RESULT_CANCELED, the login-state extras
                        // and the error; invitable friends are not fetched.
                        handle_friends_list_error(error);
                    }
                }
            };

            FacebookHelper.fetchFriends(friendsCallback);
            return;
        }

        // Any other action, "make-login" included: an existing token means the user is already
        // logged in.
        AccessToken localAccessToken = AccessToken.getCurrentAccessToken();
        if (localAccessToken != null) {
            new StringBuilder("onCreate: found local access token [").append(localAccessToken).append("]");
            String.format("onCreate: access token: isExpired: %s [%s]", localAccessToken.isExpired(), localAccessToken.getToken());
            accessToken = localAccessToken.getToken();
            // For example, a cached token string makes isLoggedIn and wasAlreadyLogged true, while
            // a null token string leaves isLoggedIn false and wasAlreadyLogged unchanged.
            isLoggedIn = (accessToken != null);
            if (isLoggedIn) {
                wasAlreadyLogged = true;
            }

            new StringBuilder("onCreate: access token: _is_logged: ").append(isLoggedIn);
            // A token without a current Profile is treated as stale: logoutFromFacebook clears the
            // state and finishes with RESULT_OK and ".is_logged" false.
            if (Profile.getCurrentProfile() == null ) {
                logoutFromFacebook();   // force logout
            } else {
                finishWithLoginState();
            }

        } else {
            // Without a token, only "make-login" starts the SDK login. The delay posts it to run
            // after onCreate returns, and its outcome comes back through onActivityResult.
            if (getRequestedAction().equals("make-login")) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList(
                            "public_profile", "user_friends", "publish_actions", "email"
                        ));
                    }
                }, 10L);
            }
        }
    }

    // service

    private void logoutFromFacebook() {
        // Posted to the main looper 10 ms later so it runs after onCreate returns. Success and
        // failure reset the same three fields and finish with RESULT_OK, so either way the caller
        // gets ".is_logged" false and a null token.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                FacebookHelper.disconnectFromFacebook(new PushListener() {
                    @Override public void onSuccess() {
                        isLoggedIn = false;
                        wasAlreadyLogged = false;
                        accessToken = null;
                        finishLoggedIn();
                    }

                    @Override public void onFailure(AppError error) {
                        new StringBuilder("_invoke_logout::onFailure: error=").append(error);

                        // TODO: what happen if disconnection fails? These status are ok? Should force disconnection? ?!?!?!?!?
                        isLoggedIn = false;
                        wasAlreadyLogged = false;
                        accessToken = null;
                        finishLoggedIn();
                    }
                });
            }
        }, 10L);
    }

    /**
     * Reads the static state, so it reflects the latest login, logout or /me outcome. For example,
     * already-logged true with logged false yields ".is_already_logged" false and also resets the
     * field for later launches.
     */
    private static Intent buildResultIntent() {
        // return data
        Intent intent = new Intent();
        new StringBuilder("isFacebookLogged: ").append(isLoggedIn);
        intent.putExtra(".is_logged", isLoggedIn);

        new StringBuilder("isAlreadyLogged: ").append(wasAlreadyLogged);
        if (wasAlreadyLogged && !isLoggedIn) {    // not logged anymore: reset the already-logged status
            wasAlreadyLogged = false;
        }
        intent.putExtra(".is_already_logged", wasAlreadyLogged);
        intent.putExtra(".oauth_access_token", accessToken);
        return intent;
    }

    /**
     * Unlike the other pick-friend exits, this one adds the login-state extras alongside the
     * error.
     */
    private void handle_friends_list_error(AppError error) {
        new StringBuilder("handle_friends_list_error: error=").append(error);
        Intent resIntent = buildResultIntent();
        resIntent.putExtra(".error", error);
        setResult(RESULT_CANCELED, resIntent);
        finish();
    }

    private void showFriendsList() {
        // A tap returns the chosen User under ".opponent_user" with RESULT_OK.
        ItemClickListener clickListener = new ItemClickListener() {
            @Override public void onItemClick(Object item) {
                String.format("Clicked on %s", item);
                Intent resIntent = new Intent();
                resIntent.putExtra(".opponent_user", (User) item);
                setResult(RESULT_OK, resIntent);
                finish();
            }
        };
        // A fresh adapter is built on each call from the current friends list.
        friendsListHolder.adapter = new FriendsAdapter(friends, clickListener);

        FriendsListHolder holder = friendsListHolder;
        List<User> items = ((FriendsAdapter) holder.adapter).users;
        String.format("showData: list size: " + (items == null ? "null" : items.size()));
        // set up the list only once
        if (holder.layoutManager == null) {
            holder.recyclerView.setHasFixedSize(true);
            holder.layoutManager = new LinearLayoutManager(holder.context);
            holder.recyclerView.setLayoutManager(holder.layoutManager);
            holder.recyclerView.setItemAnimator(null);
        }
        holder.recyclerView.setAdapter(holder.adapter);
        // The loader is hidden in both branches. A non-empty list fades in and hides emptyView; an
        // empty one hides the RecyclerView and shows emptyView only when its message text is
        // non-empty.
        holder.loaderView.setVisibility(View.GONE);
        if (items != null && items.size() > 0) {
            ImageUtils.fadeInShow(holder.recyclerView, 200L, 0L);
            if (holder.emptyView != null) {
                holder.emptyView.setVisibility(View.GONE);
            }
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            if (holder.emptyView != null) {
                if (holder.emptyMessageView.getText().length() > 0) {
                    holder.emptyView.setVisibility(View.VISIBLE);
                }
                ((View) holder.emptyView.getParent()).setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Maps isLoggedIn to RESULT_OK or RESULT_CANCELED; both carry the buildResultIntent extras.
     */
    private void finishWithLoginState() {
        if (isLoggedIn) {
            finishLoggedIn();
        } else {
            finishLoggedOut();
        }
    }

    private void finishLoggedIn() {
        setResult(RESULT_OK, buildResultIntent());
        finish();
    }

    private void finishLoggedOut() {
        setResult(RESULT_CANCELED, buildResultIntent());
        finish();
    }

    // callback's

    final GraphRequest.GraphJSONObjectCallback meRequestCallback = new GraphRequest.GraphJSONObjectCallback() {
        @Override public void onCompleted(JSONObject jsonObject, GraphResponse response) {
            // A null JSON object leaves no user data: the user fields are cleared, and since
            // isLoggedIn is false the activity ends with RESULT_CANCELED.
            if (jsonObject == null) {
                // the request failed: no user info available
                isLoggedIn = false;
                facebookUserId = null;
                facebookUserName = null;
                finishWithLoginState();
                return;
            }
            try {
                String sId = jsonObject.getString("id");
                String sName = jsonObject.getString("name");
                String.format("onUserInfo:: id=%s, name=%s", sId, sName);
                // An id of length 0 or 1 counts as not logged in, so "" gives false and a longer
                // id gives true. The id and name are stored either way.
                isLoggedIn = sId.length() > 1;  // some negative result comes in empty user and id
                facebookUserId = sId;
                facebookUserName = sName;
            } catch (JSONException e) {
                e.printStackTrace();
                isLoggedIn = false;
                facebookUserId = null;
                facebookUserName = null;
            }
            finishWithLoginState();
        }
    };

    /**
     * Callers launch these for a result; they differ only in the ".action" value that
     * getRequestedAction reads back.
     */
    public static Intent createLoginIntent(Activity activity) {
        return createIntent(activity, "make-login");
    }
    public static Intent createLogoutIntent(Activity activity) {
        return createIntent(activity, "make-logout");
    }
    public static Intent createPickFriendIntent(Activity activity) {
        return createIntent(activity, "pick-friend");
    }

    private static Intent createIntent(Activity activity, String action) {
        String className = LoginActivity.class.getName();
        Intent intent = new Intent();
        intent.putExtra(".action", action);
        // The explicit component targets this class within the caller's package.
        intent.setComponent(new ComponentName(activity, className));
        return intent;
    }
}
