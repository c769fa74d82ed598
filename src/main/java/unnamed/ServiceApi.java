/*
 * Non-instantiable holder of ClientFactory, which creates the binder interface and names its
 * service descriptor and start action.
 */
package unnamed;

/**
 * Service API description; its ClientFactory supplies what a ServiceClient binds to.
 */
public final class ServiceApi {

    private ServiceApi() {
    }

    public interface ClientFactory<T> {
        T createInterface();

        String getServiceDescriptor();

        String getStartServiceAction();
    }
}
