/*
 * Declares a binder interface whose Stub.asInterface returns null for every binder, so callers
 * converting an IBinder never get a wrapper and must handle null.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface that wraps an object (here: the sign-in button) passed through SignInButtonCreator.
 */
public interface ObjectWrapper extends IInterface {

    abstract class Stub {

        /** Nothing is wrapped across processes here, so no binder yields a wrapper. */
        public static ObjectWrapper asInterface(IBinder binder) {
            return null;
        }
    }
}
