/*
 * Binder glue for one remote call that returns an Account or null. The serving side extends Stub
 * and implements getAccount; onTransact handles call code 2, checks the descriptor, and writes
 * no-exception, a presence flag and the account. A client passes a binder to asInterface and calls
 * getAccount. Across processes this goes through Proxy, which writes and reads the parcel in
 * exactly the order onTransact uses.
 */
package unnamed;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface with a single call. The descriptor string must be the same on both ends,
 * because the stub checks it with enforceInterface.
 */
public interface IAccountAccessor extends IInterface
{
  /**
   * May return null; the parcel's presence flag carries that across processes.
   */
  public abstract Account getAccount()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAccountAccessor
  {
    /**
     * A null binder gives null. In the same process queryLocalInterface returns the object itself,
     * so calls skip parceling. Otherwise a Proxy wraps the binder.
     */
    public static IAccountAccessor asInterface(IBinder binder)
    {
      IAccountAccessor accessor;
      if (binder == null)
      {
        accessor = null;
      }
      else
      {
        // The instanceof check means a local object registered under this descriptor but of
        // another type still gets wrapped in a Proxy instead of being cast.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
        if ((localInterface != null) && ((localInterface instanceof IAccountAccessor)))
          accessor = (IAccountAccessor)localInterface;
        else
          accessor = new Proxy(binder);
      }
      return accessor;
    }

    @Override
    public IBinder asBinder()
    {
      // The stub is its own binder, so handing it to another process exposes onTransact.
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Starts true; only the default branch can change it, through Binder's own answer for
      // unknown codes.
      boolean handled = true;
      switch (code)
      {
      // Code 2 must match the code that Proxy.getAccount sends.
      case 2:
      {
        data.enforceInterface("com.google.android.gms.common.internal.IAccountAccessor");
        Account account = getAccount();
        reply.writeNoException();
        // The int flag (1 or 0) tells the reader whether an Account follows, so a null account
        // comes back as null.
        if (account != null)
        {
          reply.writeInt(1);
          account.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else
        {
          reply.writeInt(0);
        }
        break;
      }
      // The reply is the descriptor.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.google.android.gms.common.internal.IAccountAccessor");
        break;
      default:
        // Codes other than 2 and the interface query go to Binder, which returns false for codes
        // it does not know.
        handled = super.onTransact(code, data, reply, flags);
      }
      return handled;
    }

    static final class Proxy
      implements IAccountAccessor
    {
      private IBinder binder;

      Proxy(IBinder remote)
      {
        this.binder = remote;
      }

      @Override
      public final IBinder asBinder()
      {
        // Returns the remote binder, not the proxy, so passing it on reaches the real object.
        return this.binder;
      }

      @Override
      public final Account getAccount()
        throws RemoteException
      {
        Account account = null;
        // Both parcels come from the pool and must be recycled; the finally block does this.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // Must be written first, because the stub's enforceInterface reads this token before
          // anything else.
          data.writeInterfaceToken("com.google.android.gms.common.internal.IAccountAccessor");
          // Flags 0 makes a blocking call that waits for the reply parcel.
          this.binder.transact(2, data, reply, 0);
          // Any exception written by the remote side is rethrown here, before the result is read.
          reply.readException();
          int present = reply.readInt();
          if (present != 0)
            account = Account.CREATOR.createFromParcel(reply);
          return account;
        }
        finally
        {
          // Both parcels go back to the pool even when transact or a read throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
