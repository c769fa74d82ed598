/*
 * A dialog that cannot be cancelled and asks the user to rate the app, showing its icon and a
 * title and message filled with the app name. The caller invokes showIfEligible, which shows it
 * only when the device is online, the Play Store is installed, the user has not rated and the
 * rating time has come. In every other case an AppError code is reported to the listener instead.
 * Each button logs the choice to analytics, notifies the listener and dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.application.common.exceptions.AppError;
import com.application.game.briscola.R;

public class RateDialog extends Dialog
{
    private static final String TAG = RateDialog.class.getSimpleName();
    /**
     * The activity passed to the constructor, used for strings, app label and icon, analytics, and
     * the connectivity and store checks.
     */
    private Activity ownerActivity = null;
    private RateDialogListener listener;


    public RateDialog(Activity context, RateDialogListener listener)
    {
        super(context);
        setOwnerActivity(context);
        this.ownerActivity = context;
        // requestWindowFeature must run before setContentView; the transparent background leaves
        // only the layout's own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.rate_dialog);
        this.listener = listener;
        // Together with the empty onBackPressed, this means the dialog closes only through its two
        // buttons.
        setCancelable(false);
        final String appName = DeviceUtils.getAppLabel(ownerActivity);
        // Both strings are format templates that take the app label as their argument.
        String title = String.format(ownerActivity.getString(R.string.alert_ratenow_title), appName);
        String text = String.format(ownerActivity.getString(R.string.alert_ratenow_text), appName);
        ImageView icon = findViewById(R.id.rate_dialog_app_icon);
        icon.setImageDrawable(DeviceUtils.getAppIcon(ownerActivity));
        TextView titleTv = findViewById(R.id.rate_dialog_title);
        titleTv.setText(title);
        TextView textTv = findViewById(R.id.rate_dialog_message);
        textTv.setText(text);
        findViewById(R.id.button_rate_dialog_now).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The star rating is truncated to an int, so 3.5 stars are reported as 3.
                int rating = (int) ((RatingBar) findViewById(R.id.rate_dialog_bar)).getRating();
                AnalyticsHelper.getInstance(ownerActivity).tracker.trackRating("Yes", rating);
                if (RateDialog.this.listener != null)
                {
                    RateDialog.this.listener.onRated(rating);
                }
                dismiss();
            }
        });
        findViewById(R.id.button_rate_dialog_later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Declining is logged with a rating of 0.
                AnalyticsHelper.getInstance(ownerActivity).tracker.trackRating("No", 0);
                if (RateDialog.this.listener != null)
                {
                    RateDialog.this.listener.onLater();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
    }

    public final void showIfEligible(boolean hasRated, boolean isRateTimeArrived)
    {
        AppError error = null;
        // Checks run in order: connectivity, then store presence, then the caller's flags; the
        // first one that fails decides the error code.
        if (!NetworkUtils.isConnectedToInternet(ownerActivity))
        {
            error = new AppError("NO_CONNECTION");
            if (listener != null)
            {
                listener.onError(error);
            }
        }
        else if (!DeviceUtils.isPlayStoreInstalled(ownerActivity))
        {
            error = new AppError("NO_MARKET");
            if (listener != null)
            {
                listener.onError(error);
            }
        }
        else
        {
            if (!hasRated && isRateTimeArrived)
            {
                if (listener != null)
                {
                    // A null error tells the listener that the dialog is being shown.
                    listener.onError(null);
                }
                show();
            }
            else
            {
                String.format(
                                   "show: hasRated=%s, isRateTimeArrived=%s",
                                   hasRated, isRateTimeArrived);
                // A user who has already rated, or whose rating time has not come, is reported as
                // SKIPPED and sees nothing.
                error = new AppError("SKIPPED");
                if (listener != null)
                {
                    listener.onError(error);
                }
            }
        }
    }

    public interface RateDialogListener
    {
        void onLater();

        void onRated(int score);

        void onError(AppError error);
    }
}
