/*
 * Text view that shows the promotion string centred in white on a fixed background colour; a tap
 * asks DeviceUtils to open the app's store page.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.application.game.briscola.R;

/**
 * The house promotion shown in the banner space when ad hosts are blocked or the device is
 * offline; a tap opens the app's page in the store.
 */
public final class PromoBannerView extends TextView {
    public PromoBannerView(final Activity activity) {
        super(activity);
        setText(R.string.promo_banner_text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xff2e7d32);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity given to the constructor, not the clicked view's context, so
                // the store is opened from that activity.
                DeviceUtils.openAppInStore(activity);
            }
        });
    }
}
