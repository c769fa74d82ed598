/*
 * Service client that takes its interface, descriptor and start action from the factory field, so
 * factory must be set before the base class calls these methods; the binder argument is not passed
 * on.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class ServiceClient<T extends IInterface> extends BaseServiceClient<T>
{
	public ServiceApi.ClientFactory<T> factory;
	
	protected ServiceClient()
	{
		super(null, null, 0, null, null, null);
	}
	
	@Override
	protected final T createServiceInterface(IBinder binder)
	{
		return factory.createInterface();
	}

	@Override
	protected final String getServiceDescriptor()
	{
		return factory.getServiceDescriptor();
	}
	
	@Override
	protected final String getStartServiceAction()
	{
		return factory.getStartServiceAction();
	}
}
