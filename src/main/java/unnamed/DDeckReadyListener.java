/*
 * Handles the outcome of a PushListener step for one deck name. On success it starts the deck
 * download behind the manager's progress dialog, and on failure it tells the manager's listener
 * the deck was declined. The download callbacks store each card's data under its card id in the
 * manager's preferences and show the percentage in the dialog. On completion they dismiss the
 * dialog, write the deck's "-sign" marker on success, and pass onCompleted either null or an error
 * with the server's text.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.application.common.exceptions.AppError;

import java.util.Locale;
import com.application.game.briscola.R;

public final class DDeckReadyListener implements PushListener {
    final DDeckManager manager;
    final String name;

    public DDeckReadyListener(DDeckManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    @Override
    public final void onSuccess() {
        manager.progressDialog.setMessage(manager.activity.getString(R.string.ddeck_downloading));
        // Back cannot close the dialog by itself; the key listener set below handles it and also
        // cancels the task.
        manager.progressDialog.setCancelable(false);

        final DDeckDownloader downloader
                = new DDeckDownloader(manager.activity, new DDeckDownloader.DownloadListener() {
            @Override
            public final void onStart() {
                if (manager.progressDialog != null)
                    manager.progressDialog.show();
                if (manager.listener != null)
                    manager.listener.onStarted();
            }

            @Override
            public final void onError(String desc) {
                String log = String.format("onError: desc=%s", desc);
                if (manager.progressDialog != null) {
                    manager.progressDialog.dismiss();
                }
                if (manager.listener != null)   {
                    manager.listener.onCompleted(new AppError(desc));
                }
            }

            @Override
            public final void onSuccess(String dname) {
                if (manager.progressDialog != null) {
                    manager.progressDialog.dismiss();
                }
                SharedPreferences.Editor editor = manager.prefs.edit();
                // dname arrives already lower-cased, so this key matches the one
                // DDeckManager.isStored reads.
                editor.putString(dname.toLowerCase(Locale.ITALY) + "-sign", "1");
                editor.commit();

                if (manager.listener != null) {
                    manager.listener.onCompleted(null);
                }
            }

            @Override
            public final void onProgress(String cId, String value, String progress) {
                String log = "onDownloaded: cId=" + cId + ", progress=" + progress;

                // The resource text is a format string that takes the percentage text as its
                // argument.
                String prog = String.format(manager.activity
                        .getString(R.string.ddeck_downloading_with_progress), progress);

                if (manager.progressDialog != null) {
                    manager.progressDialog.setMessage(prog);
                }
                // Cards are saved as they arrive, so a failed or cancelled download leaves earlier
                // cards in the preferences but no "-sign" marker.
                SharedPreferences.Editor editor = manager.prefs.edit();
                editor.putString(cId, value);
                editor.commit();
            }
        });

        // The downloader was just created, so running is false and onStart shows the dialog before
        // the task is queued.
        if (!downloader.running) {
            downloader.running = true;
            if (downloader.listener != null) {
                downloader.listener.onStart();
            }
            // The lower-cased name becomes the prefix of every card id and the deck name given to
            // onSuccess.
            downloader.task.execute(name.toLowerCase(Locale.ITALY));
        }

        // Back dismisses the dialog and cancels the task; the task then calls onError("canceled"),
        // which leads to onCompleted with that error.
        manager.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    manager.progressDialog.dismiss();
                    downloader.task.cancel(true);
                    consume = true;
                }
                return consume;
            }
        });
    }

    @Override
    public final void onFailure(AppError err) {
        if (manager.listener != null) {
            manager.listener.onDeclined();
        }
    }
}
