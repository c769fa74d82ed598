// Stand-in for the Google Mobile Ads (AdMob) banner view: an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Empty; the real AdView releases its ad here.
     */
    public void destroy() {
    }
}
