// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: only its static extras hook, which
// leaves the bundle as it is.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Not a Service here, unlike Firebase's class.
 */
public class FirebaseMessagingService {

    public static void a(Bundle extras) {
    }
}
