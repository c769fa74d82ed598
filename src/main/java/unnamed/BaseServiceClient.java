/*
 * Abstract client base whose constructor accepts and ignores its six arguments. Subclasses supply
 * the service descriptor, the start action and the binder-to-interface conversion.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of clients bound to a remote service: subclasses name the service and turn its binder into
 * the service interface.
 */
public abstract class BaseServiceClient<T extends IInterface> {

    protected BaseServiceClient(Object context, Object looper, int clientId, Object settings,
            Object connectionCallbacks, Object failedListener) {
    }

    protected abstract T createServiceInterface(IBinder binder);

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();
}
