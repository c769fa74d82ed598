/*
 * Part of the Facebook SDK stand-in (not in the real SDK): the fake Facebook the stand-in classes
 * consult. A test gives the account: its id, name, picture URL, declined permissions, friends (app
 * users, numeric ids) and invitable friends (invite tokens). Tokens last 60 days. Graph calls are
 * logged in graphCalls. SDK state is static, so tests call reset() first.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FacebookStandIn {

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    /** A Facebook user: the one who logs in, or one of their friends. */
    public static final class Account {
        public final String id;
        public final String name;
        public final String pictureUrl;
        public final Set<String> declinedPermissions = new LinkedHashSet<>();
        public final List<Account> friends = new ArrayList<>();
        public final List<Account> invitableFriends = new ArrayList<>();

        public Account(String id, String name, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.pictureUrl = pictureUrl;
        }
    }

    /** The user who logs in; null: logins end in onError. */
    public static Account account;
    /** "METHOD path" of every Graph request answered, oldest first. */
    public static final List<String> graphCalls = Collections.synchronizedList(new ArrayList<String>());

    private static AccessToken revokedToken;

    private FacebookStandIn() {
    }

    public static void reset() {
        account = null;
        graphCalls.clear();
        revokedToken = null;
        AccessTokenTracker.clear();
        ProfileTracker.clear();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static AccessToken newToken(Set<String> granted) {
        Set<String> declined = new LinkedHashSet<>(account.declinedPermissions);
        return new AccessToken(FacebookSdk.getApplicationId(), account.id, granted, declined, TOKEN_LIFETIME_MILLIS);
    }

    /** LoginManager.logInWithReadPermissions: each asked element is one permission name. */
    public static void logIn(final Collection<String> asked, final FacebookCallback<LoginResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    if (callback != null) {
                        callback.onError(new FacebookException("no Facebook account on this device"));
                    }
                    return;
                }
                Set<String> granted = new LinkedHashSet<>(asked);
                granted.removeAll(account.declinedPermissions);
                AccessToken token = newToken(granted);
                revokedToken = null;
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(account.id, account.name));
                if (callback != null) {
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }

    /** LoginManager.logOut. */
    public static void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    static GraphResponse answer(AccessToken token, String graphPath, String fields, HttpMethod method) {
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        graphCalls.add(method + " " + path);
        // A token that is no longer the current one is refused even if unexpired, so logging out
        // invalidates it; the Graph API judges a token by itself, not by what the app holds as
        // current.
        if (token == null || token.isExpired() || token != AccessToken.getCurrentAccessToken()
                || token == revokedToken || account == null || !account.id.equals(token.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token"));
        }
        List<String> asked = new ArrayList<>();
        for (String name : (fields == null ? "id,name" : fields).split(",")) {
            if (name.trim().length() > 0) {
                asked.add(name.trim());
            }
        }
        try {
            if (method == HttpMethod.GET && path.equals("me")) {
                return new GraphResponse(toJson(account, asked), null);
            }
            boolean friends = path.equals("me/friends");
            if (method == HttpMethod.GET && (friends || path.equals("me/invitable_friends"))) {
                JSONArray data = new JSONArray();
                if (token.getPermissions().contains("user_friends")) {
                    for (Account friend : friends ? account.friends : account.invitableFriends) {
                        data.put(toJson(friend, asked));
                    }
                }
                JSONObject result = new JSONObject().put("data", data);
                if (friends) {
                    // The total_count here is the number of friends returned, whereas the Graph
                    // API reports the user's whole friend count there, including friends who do
                    // not use the app.
                    result.put("summary", new JSONObject().put("total_count", data.length()));
                }
                return new GraphResponse(result, null);
            }
            if (method == HttpMethod.DELETE && path.equals("me/permissions")) {
                revokedToken = token;
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.toString()));
        }
        // Any other method or path, such as a POST, gets this error.
        return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: /" + path));
    }

    private static JSONObject toJson(Account user, List<String> fields) throws JSONException {
        JSONObject object = new JSONObject();
        // Unknown field names are skipped silently, where the Graph API answers a nonexisting
        // field with an error; picture is also left out when the account has no URL.
        for (String field : fields) {
            if (field.equals("id")) {
                object.put("id", user.id);
            } else if (field.equals("name")) {
                object.put("name", user.name);
            } else if (field.equals("picture") && user.pictureUrl != null) {
                object.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", user.pictureUrl).put("is_silhouette", false)));
            }
        }
        return object;
    }
}
