/*
 * Defines a binder interface with two createButton calls and carries them across processes. Proxy
 * writes the interface token and the arguments into a Parcel, then calls transact with code 1 or
 * 2. On the other side, Stub.onTransact checks the token, reads the same values in the same order,
 * calls the local createButton and writes the result binder into the reply. asInterface chooses
 * between an object in the same process and a new Proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.SignInButtonConfig;

public interface SignInButtonCreator extends IInterface
{
  public abstract ObjectWrapper createButton(ObjectWrapper wrapper, int first, int second)
    throws RemoteException;

  public abstract ObjectWrapper createButton(ObjectWrapper wrapper, SignInButtonConfig config)
    throws RemoteException;

  static abstract class Stub extends Binder
    implements SignInButtonCreator
  {
    public static SignInButtonCreator asInterface(IBinder binder)
    {
      SignInButtonCreator creator;
      if (binder == null)
      {
        creator = null;
      }
      else
      {
        // A local object is returned only when queryLocalInterface finds one under this
        // descriptor, which avoids a Proxy round trip in the same process; any other binder is
        // wrapped in a Proxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
        if ((localInterface != null) && ((localInterface instanceof SignInButtonCreator)))
          creator = (SignInButtonCreator)localInterface;
        else
          creator = new Proxy(binder);
      }
      return creator;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
      {
        // enforceInterface checks the token the Proxy wrote and throws on a mismatch before any
        // argument is read.
        data.enforceInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
        // Java evaluates arguments from left to right, so the binder is read first and then the
        // two ints, in the order the Proxy wrote them.
        ObjectWrapper result = createButton(ObjectWrapper.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readInt());
        reply.writeNoException();
        reply.writeStrongBinder(result != null ? result.asBinder() : null);
        break;
      }
      case 2:
      {
        data.enforceInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
        ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(data.readStrongBinder());
        // A leading int tells whether a config follows: 0 gives null, and any other value makes
        // the config read from the rest of the data. The Proxy writes 1 or 0 to match.
        SignInButtonConfig config = data.readInt() != 0 ? SignInButtonConfig.CREATOR.createFromParcel(data) : null;
        ObjectWrapper result = createButton(wrapper, config);
        reply.writeNoException();
        reply.writeStrongBinder(result != null ? result.asBinder() : null);
        break;
      }
      // INTERFACE_TRANSACTION is answered with the descriptor, and unknown codes go to
      // Binder.onTransact, whose result is returned.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.google.android.gms.common.internal.ISignInButtonCreator");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
      }
      return handled;
    }

    static final class Proxy
      implements SignInButtonCreator
    {
      private IBinder binder;

      Proxy(IBinder remote)
      {
        this.binder = remote;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.binder;
      }

      @Override
      public final ObjectWrapper createButton(ObjectWrapper wrapper, int first, int second)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.common.internal.ISignInButtonCreator");
          data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
          data.writeInt(first);
          data.writeInt(second);
          // Flags of 0 make this a blocking two-way call, so the reply is filled in by the time
          // transact returns.
          this.binder.transact(1, data, reply, 0);
          // readException consumes the status written by writeNoException and rethrows any remote
          // exception, so it must come before the binder is read.
          reply.readException();
          return ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        }
        finally
        {
          // Both parcels are recycled in finally, whether the call returned or threw.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final ObjectWrapper createButton(ObjectWrapper wrapper, SignInButtonConfig config)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.common.internal.ISignInButtonCreator");
          data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
          if (config != null)
          {
            data.writeInt(1);
            config.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.binder.transact(2, data, reply, 0);
          reply.readException();
          return ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
