/*
 * Builds and shows AlertDialogs from any thread: each public overload posts its work with
 * runOnUiThread. The shared build step adds the title and icon only when they are given. The two
 * listener overloads make the dialog non-cancelable, so the back key and outside taps cannot close
 * it without a listener call.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.application.common.exceptions.AppError;

/**
 * Quick alerts: information only, yes/no reported to a PushListener, or close-then-act reported
 * to an ItemClickListener.
 */
public class AlertHelper {

    /**
     * A null or empty title and an iconRes of 0 each leave that part out. The message is always
     * set, even when it is null.
     */
    private static AlertDialog.Builder build(Activity activity, String title, String message, int iconRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        builder.setMessage(message);
        return builder;
    }

    public static void show(final Activity activity, final String title, final String message, final int iconRes) {
        // Dialogs must be built on the UI thread. runOnUiThread runs the work at once when the
        // caller is already on it, and queues it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OK has no listener, so pressing it only closes the dialog; this variant can also
                // be cancelled.
                build(activity, title, message, iconRes)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * OK gives onSuccess; Cancel gives onFailure with USER_CANCELED.
     */
    public static void show(final Activity activity, final String title, final String message, final int iconRes,
            final PushListener listener) {
        // listener must not be null, since each button dereferences it on click.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                build(activity, title, message, iconRes)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onSuccess();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onFailure(new AppError("USER_CANCELED"));
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * OK closes the alert, then calls onItemClick(null).
     */
    public static void show(final Activity activity, final String title, final String message, final int iconRes,
            final ItemClickListener listener) {
        // Same non-cancelable setup as the PushListener variant, but with OK as the only button.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                build(activity, title, message, iconRes)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onItemClick(null);
                            }
                        })
                        .show();
            }
        });
    }
}
