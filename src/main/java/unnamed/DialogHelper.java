/*
 * Builds alerts on the UI thread from any caller. show captures the tag and texts, and the button
 * handlers pass that tag back to the single DialogListener, so one listener can serve several
 * alerts. cancelable and url are public fields that callers set before showing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * Shows an alert whose buttons report back to the listener with the tag the alert was shown
 * under.
 */
public class DialogHelper {

    public interface DialogListener {
        void onDialogPositive(String tag);
        void onDialogNegative(String tag);
    }

    public final Activity context;
    private final DialogListener listener;
    /**
     * Read only when the Runnable builds the alert, so a change made right after show still
     * applies if the Runnable has not run yet.
     */
    public boolean cancelable = true;
    /**
     * URL that the listener opens for the upgrade tags; set before show.
     */
    public String url = "";

    public DialogHelper(Activity context, DialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(String tag, Drawable icon, String title, String message, String positive) {
        // Passes "" as the negative text, so the alert has only the positive button.
        show(tag, icon, title, message, positive, "");
    }

    /**
     * The negative button is left out when its text is empty.
     */
    public void show(final String tag, final Drawable icon, final String title, final String message,
            final String positive, final String negative) {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise. Either way, the builder is used only on that thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(icon);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(cancelable);
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag given to show comes back unchanged, so the listener can tell
                        // which alert was answered.
                        listener.onDialogPositive(tag);
                    }
                });
                // A null negative text also leaves the button out.
                if (negative != null && negative.length() > 0) {
                    builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onDialogNegative(tag);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
