/*
 * Closes its AdWebView when clicked by sending close message 1001 to the view's handler, the same
 * path the close bar uses.
 */
package unnamed;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    	// Close the ad
    	adWebView.handler.sendEmptyMessage(1001);
    }
    
    SkipClickListener(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    final AdWebView adWebView;
}
