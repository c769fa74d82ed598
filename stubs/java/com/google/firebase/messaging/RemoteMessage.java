// Stand-in for Firebase Cloud Messaging's RemoteMessage: the fields its parcel creator reads and writes.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Not Parcelable here, unlike Firebase's class.
 */
public class RemoteMessage {

    public final int versionCode;
    public final Bundle bundle;

    public RemoteMessage(int versionCode, Bundle bundle) {
        this.versionCode = versionCode;
        this.bundle = bundle;
    }
}
