// Stand-in for Google Mobile Ads' ad request description: only its list of test device ids.
package com.google.android.gms.ads.internal.request;

import java.util.List;

public class AdRequestInfoParcel {

    public List<String> zzcgk;
}
