/*
 * Stand-in for the Facebook SDK's AccessToken (not the real SDK): set by a stand-in login, cleared by
 * LoginManager.logOut(). The token string is made from the application id, the user id and a
 * counter; it expires after the lifetime FacebookStandIn gives it.
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;
    private static int counter;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;
    private final Date lastRefresh;

    AccessToken(String applicationId, String userId, Set<String> permissions,
            Set<String> declinedPermissions, long lifetimeMillis) {
        long now = System.currentTimeMillis();
        this.token = "EAA" + applicationId + "x" + userId + "x" + (++counter);
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions);
        this.lastRefresh = new Date(now);
        this.expires = new Date(now + lifetimeMillis);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Package-private and kept only in memory; it notifies trackers on every call, even from null
     * to null, whereas the SDK's public setter also caches the token and broadcasts only when the
     * token actually changes.
     */
    static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = currentAccessToken;
        currentAccessToken = token;
        AccessTokenTracker.notifyChange(old, token);
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires.getTime();
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " permissions:" + permissions + "}";
    }
}
