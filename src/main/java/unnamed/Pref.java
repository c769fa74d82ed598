/*
 * Defines typed preferences whose factories build anonymous subclasses; each subclass's readFrom
 * looks up its key in SharedPreferences and falls back to defaultValue. Every instance adds itself
 * to zzu.zzgk().allPrefs when constructed, and the listed-string factories also add the pref to a
 * second collection.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.android.gms.ads.internal.zzu;

@KeepAnnotation
public abstract class Pref<T> {
	private final int type;
	final String key;
	public final T defaultValue;

	private Pref(int type, String key, T defaultValue) {
		this.type = type;
		this.key = key;
		this.defaultValue = defaultValue;
		// Registration runs inside the constructor, so a pref is listed as soon as any factory
		// creates it, before anything reads it.
		zzu.zzgk().allPrefs.add(this);
	}

	@SuppressWarnings("unchecked")
	Pref(int type, String key, Object defaultValue, byte overload) {
		this(type, key, (T) defaultValue);
	}

	public static Pref<String> createAltListedString(int type,
			String key) {
		// The default is null, so readFrom returns null when the key is absent.
		Pref<String> pref = createStringPref(type, key, null);
		zzu.zzgk().altStringPrefs.add(pref);
		return pref;
	}

	public static Pref<Boolean> createBooleanPref(int type, String key,
			Boolean defaultValue) {
		return new Pref<Boolean>(type, key, defaultValue, (byte) 0) {
			public final Boolean readFrom(SharedPreferences prefs) {
				return prefs.getBoolean(this.key, this.defaultValue);
			}
		};
	}

	public static Pref<Integer> createIntPref(int type, String key, int defaultValue) {
		return new Pref<Integer>(type, key, defaultValue, (byte) 0) {
			public final Integer readFrom(SharedPreferences prefs) {
				return prefs.getInt(this.key, this.defaultValue);
			}
		};
	}

	public static Pref<Long> createLongPref(int type, String key, long defaultValue) {
		return new Pref<Long>(type, key, defaultValue, (byte) 0) {
			public final Long readFrom(SharedPreferences prefs) {
				return prefs.getLong(this.key, this.defaultValue);
			}
		};
	}

	public static Pref<String> createListedString(int type, String key) {
		Pref<String> pref = createStringPref(type, key, null);
		zzu.zzgk().stringPrefs.add(pref);
		return pref;
	}

	public static Pref<String> createStringPref(int type,
			String key, String defaultValue) {
		return new Pref<String>(type, key, defaultValue, (byte) 0) {
			public final String readFrom(SharedPreferences prefs) {
				return prefs.getString(this.key, this.defaultValue);
			}
		};
	}

	/**
	 * PrefStore.getValue calls this through BackgroundRunner.runInBackground, passing its prefs
	 * field.
	 */
	protected abstract T readFrom(SharedPreferences prefs);
}
