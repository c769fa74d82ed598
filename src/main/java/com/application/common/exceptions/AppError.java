/*
 * An error value holding one message string, made Parcelable so it can travel as an Intent extra
 * between activities. writeToParcel and the Parcel constructor must stay symmetric.
 */
package com.application.common.exceptions;

import android.os.Parcel;
import android.os.Parcelable;

public class AppError implements Parcelable {
    public String message = "";

    public AppError(String message) {
        this.message = message;
    }

    public AppError(Parcel in) {
        // readStringArray fills the given array and requires its length to match what was written,
        // so this array must stay length 1.
        String[] tempString = new String[1];
        in.readStringArray(tempString);
        message = tempString[0];
    }

    @Override public String toString() {
        return this.message;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { this.message });
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override public AppError createFromParcel(Parcel source) {
            return new AppError(source);
        }
        @Override public AppError[] newArray(int size) {
            return new AppError[size];
        }
    };
}
