package unnamed;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    	// Close the ad
    	un.handler.sendEmptyMessage(1001);
    }
    
    SkipClickListener(AdWebView unParam) {
        un = unParam;
    }

    final AdWebView un;
}
