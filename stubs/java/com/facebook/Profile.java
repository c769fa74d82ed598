/*
 * Stand-in for the Facebook SDK's Profile (not the real SDK): the logged-in user, set by the
 * stand-in LoginManager together with the access token and cleared by logOut().
 */
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    /**
     * Only id and name are kept; the SDK's profile also carries first, middle and last names and a
     * link.
     */
    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        ProfileTracker.notifyChange(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
