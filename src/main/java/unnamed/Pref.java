package unnamed;

import android.content.SharedPreferences;

import com.google.android.gms.ads.internal.zzu;

@KeepAnnotation
public abstract class Pref<T> {
	private final int type;
	final String key;
	public final T defaultValue;

	private Pref(int paramInt, String paramString, T paramT) {
		this.type = paramInt;
		this.key = paramString;
		this.defaultValue = paramT;
		zzu.zzgk().allPrefs.add(this);
	}

	/**
	 * The byte argument only separates this overload from the private constructor, letting the
	 * anonymous factory subclasses call it.
	 */
	@SuppressWarnings("unchecked")
	Pref(int paramInt, String paramString, Object paramObject, byte paramByte) {
		this(paramInt, paramString, (T) paramObject);
	}

	/**
	 * String pref with a null default, also listed in altStringPrefs.
	 */
	public static Pref<String> createAltListedString(int paramInt,
			String paramString) {
		Pref<String> localPref = createStringPref(paramInt, paramString, null);
		zzu.zzgk().altStringPrefs.add(localPref);
		return localPref;
	}

	public static Pref<Boolean> createBooleanPref(int paramInt, String paramString,
			Boolean paramBoolean) {
		return new Pref<Boolean>(paramInt, paramString, paramBoolean, (byte) 0) {
			public final Boolean readFrom(SharedPreferences paramAnonymousSharedPreferences) {
				return Boolean.valueOf(paramAnonymousSharedPreferences.getBoolean(this.key, ((Boolean)this.defaultValue).booleanValue()));
			}
		};
	}

	public static Pref<Integer> createIntPref(int paramInt1, String paramString, int paramInt2) {
		return new Pref<Integer>(paramInt1, paramString, Integer.valueOf(paramInt2), (byte) 0) {
			public final Integer readFrom(SharedPreferences paramAnonymousSharedPreferences) {
				return Integer.valueOf(paramAnonymousSharedPreferences.getInt(this.key, ((Integer)this.defaultValue).intValue()));
			}
		};
	}

	public static Pref<Long> createLongPref(int paramInt, String paramString, long paramLong) {
		return new Pref<Long>(paramInt, paramString, Long.valueOf(paramLong), (byte) 0) {
			public final Long readFrom(SharedPreferences paramAnonymousSharedPreferences) {
				return Long.valueOf(paramAnonymousSharedPreferences.getLong(this.key, ((Long)this.defaultValue).longValue()));
			}
		};
	}

	/**
	 * String pref with a null default, also listed in stringPrefs, which getStringValues reads.
	 */
	public static Pref<String> createListedString(int paramInt, String paramString) {
		Pref<String> localPref = createStringPref(paramInt, paramString, null);
		zzu.zzgk().stringPrefs.add(localPref);
		return localPref;
	}

	public static Pref<String> createStringPref(int paramInt,
			String paramString1, String paramString2) {
		return new Pref<String>(paramInt, paramString1, paramString2, (byte) 0) {
			public final String readFrom(SharedPreferences paramAnonymousSharedPreferences) {
				return paramAnonymousSharedPreferences.getString(this.key, (String)this.defaultValue);
			}
		};
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	protected abstract T readFrom(SharedPreferences paramSharedPreferences);
}
