/*
 * Binder stub that checks its caller is Google Play services. A static helper asks another
 * accessor for its account under this process's own identity.
 */
package unnamed;

import android.accounts.Account;
import android.os.Binder;
import android.os.RemoteException;

public final class AccountAccessor extends IAccountAccessor.Stub {

	// uid of the last caller that passed the Google Play services check
	int lastCallingUid;

	public static Account getAccountSafely(IAccountAccessor provider) {
		Account account = null;
		if (provider != null) {
			// The finally block restores the caller's identity on both paths, including the
			// RemoteException path that returns null.
			long identityToken = Binder.clearCallingIdentity();
			try {
				account = provider.getAccount();
			} catch (RemoteException e) {
				return account;
			} finally {
				Binder.restoreCallingIdentity(identityToken);
			}
		}
		return account;
	}

	@Override
	public final Account getAccount() {
		int callingUid = Binder.getCallingUid();
		// Only a new uid is rechecked; a repeat of the cached uid skips the check.
		if (callingUid != lastCallingUid) {
			if (!PlayServicesUtil.isGooglePlayServicesUid(null, callingUid)) {
				throw new SecurityException("Caller is not GooglePlayServices");
			}
			lastCallingUid = callingUid;
		}
		return null;
	}

	@Override
	public final boolean equals(Object o) {
		return this == o ? true : !(o instanceof AccountAccessor) ? false : ((Account) null).equals(null);
	}
}
