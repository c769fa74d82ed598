// Stand-in for Firebase Cloud Messaging's RemoteMessage: the fields its parcel creator reads and writes.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    public final int a;
    public final Bundle b;

    public RemoteMessage(int a, Bundle b) {
        this.a = a;
        this.b = b;
    }
}
