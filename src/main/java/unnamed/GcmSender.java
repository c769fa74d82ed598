/*
 * getInstance ignores its context and always returns the same object. Its send accepts any target,
 * id and bundle, does nothing, and never throws its declared IOException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stands in for the Play services upstream message sender. There is no push service here: the
 * token reaches the local server through PushRegistrar.registerWithServer, so sending does nothing.
 */
public class GcmSender {
    private static final GcmSender instance = new GcmSender();

    public static GcmSender getInstance(Context context) {
        return instance;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
    }
}
