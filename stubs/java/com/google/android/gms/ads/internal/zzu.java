// Stand-in for Google Mobile Ads' internal service holder (ads.internal.zzu): hands out the one flag
// registry and the one flag store.
package com.google.android.gms.ads.internal;

import unnamed.PrefRegistry;
import unnamed.PrefStore;

public class zzu {

    private static final PrefRegistry REGISTRY = new PrefRegistry();
    private static final PrefStore STORE = new PrefStore();

    public static PrefRegistry zzgk() {
        return REGISTRY;
    }

    public static PrefStore zzgl() {
        return STORE;
    }
}
