/*
 * Holds an ad slot name, using DefaultStrings.defaultSlot.defaultValue whenever the given name is
 * null or empty.
 */
package unnamed;

import android.text.TextUtils;

@KeepAnnotation
public final class AdSlotName {
	String slotName;

	public AdSlotName() {
		this(DefaultStrings.defaultSlot.defaultValue);
	}

	public AdSlotName(String name) {
		if (TextUtils.isEmpty(name)) {
			name = DefaultStrings.defaultSlot.defaultValue;
		}
		this.slotName = name;
	}
}
