/*
 * Holds one friend's data, which Jackson fills from a JSON object while ignoring unknown keys, and
 * which Android can flatten into a Parcel. The nested picture.data.url shape is kept for JSON. A
 * Parcel carries only the url string, and reading one back rebuilds the nesting from it.
 */
package com.application.common.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import unnamed.DeviceUtils;

/**
 * A Facebook friend as read from the friends list reply; travels as an Intent extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {

    @JsonProperty("id")
    public String id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("link")
    public String link;
    /**
     * Maps JSON shaped as {"picture":{"data":{"url":...}}}. Any level may be missing, so callers
     * go through getPictureUrl.
     */
    @JsonProperty("picture")
    public Picture picture;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Picture {
        @JsonProperty("data")
        public Data data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        @JsonProperty("url")
        public String url;
    }

    public User() {
    }

    /**
     * Reads in the exact order writeToParcel writes: id, name, link, picture url. Changing one
     * side alone shifts every field.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        link = in.readString();
        String url = in.readString();
        // A null url leaves picture null, so hasPicture stays false after the round trip.
        if (url != null) {
            picture = new Picture();
            picture.data = new Data();
            picture.data.url = url;
        }
    }

    /**
     * Friends who use the app carry a numeric id; invitable ones carry a token.
     */
    public boolean isAppUser() {
        return DeviceUtils.isNumeric(id);
    }

    public boolean hasPicture() {
        return getPictureUrl() != null;
    }

    public String getPictureUrl() {
        // Null-safe at each level: a missing picture or data gives null.
        return picture != null && picture.data != null ? picture.data.url : null;
    }

    @Override
    public String toString() {
        return String.format("{id=%s, name=%s, link=%s, picture=%s}", id, name, link, getPictureUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(getPictureUrl());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
