/*
 * Keeps three collections of Pref instances, filled by Pref's constructor and its listed-string
 * factories, and collects the current values of the listed string prefs.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@KeepAnnotation
public final class PrefRegistry {
	final Collection<Pref> allPrefs = new ArrayList<Pref>();
	final Collection<Pref<String>> stringPrefs = new ArrayList<Pref<String>>();
	final Collection<Pref<String>> altStringPrefs = new ArrayList<Pref<String>>();

	public final List<String> getStringValues() {
		ArrayList<String> values = new ArrayList<String>();
		// Null values, such as an absent key with its null default, are skipped, so the list can
		// be shorter than stringPrefs.
		for (Pref<String> pref : this.stringPrefs) {
			String value = zzu.zzgl().getValue(pref);
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}
}
