/*
 * Returns a pref's default until initialized is set, and otherwise reads the value from prefs
 * through BackgroundRunner.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

@KeepAnnotation
public final class PrefStore {
	final Object lock = new Object();
	boolean initialized = false;
	SharedPreferences prefs = null;

	public final <T> T getValue(
			final Pref<T> pref) {
		synchronized (this.lock) {
			if (!this.initialized) {
				return pref.defaultValue;
			}
		}
		// Only the initialized check holds the lock; the read itself runs outside it.
		return BackgroundRunner.runInBackground(new Callable<T>() {
			public final T call() {
				return pref.readFrom(PrefStore.this.prefs);
			}
		});
	}
}
