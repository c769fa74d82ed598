/*
 * Shows a modal dialog where the player enters a nickname and picks one of two gender options,
 * then stores both through SettingsStore. The constructor loads the stored nickname and gender
 * into the views. It installs click listeners on the two options that check one, uncheck the other
 * and enable the save image. It then clicks the stored option so that option's listener runs once.
 * The save listener validates and stores the nickname, closing the dialog and notifying the
 * listener only on success, and it stores the checked gender on every press.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.game.briscola.R;

public class ExitDialog extends Dialog {
    private static final String logTag = ExitDialog.class.getSimpleName();
    private Activity activity = null;
    /**
     * Optional; with a null listener a successful save just closes the dialog.
     */
    private CompletionCallback listener = null;

    public ExitDialog(Activity parent, CompletionCallback listener) {
        super(parent);
        setOwnerActivity(parent);

        this.activity = parent;

        this.listener = listener;

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_nickname);
        // With cancel disabled and onBackPressed empty, a successful save is the only way this
        // class dismisses the dialog.
        setCancelable(false);

        ImageUtils.adaptLayout(findViewById(R.id.setup_nickname_wnd),
                parent.getBaseContext());



        TextView tt = (TextView) this.findViewById(R.id.setup_nickname_textbox);
        String generic = SettingsStore.getUsername(getContext());
        tt.setText(generic);

        String gender =
                SettingsStore.getGender(getContext());

        // Save starts disabled when no gender is stored; the performClick call below runs a
        // listener that enables it.
        findViewById(R.id.setup_save_img).setEnabled(!gender.equals(""));

        if (gender.equals("M")) {
            ((RadioButton) findViewById(R.id.score_option1))
                    .setChecked(true);
        }

        findViewById(R.id.score_option1)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                (
                                        (RadioButton)
                                                findViewById(R.id.score_option1))
                                        .setChecked(true);
                                (
                                        (RadioButton)
                                                findViewById(R.id.score_option2))
                                        .setChecked(false);

                                findViewById(R.id.setup_save_img).setEnabled(true);
                            }
                        });

        if (gender.equals("F")) {
            ((RadioButton) findViewById(R.id.score_option2)).setChecked(true);
        }

        findViewById(R.id.score_option2)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                (
                                        (RadioButton)
                                                findViewById(R.id.score_option1))
                                        .setChecked(false);
                                (
                                        (RadioButton)
                                                findViewById(R.id.score_option2))
                                        .setChecked(true);

                                findViewById(R.id.setup_save_img).setEnabled(true);
                            }
                        });

        // Runs the listener of the stored gender's option, option 1 when none was stored. That
        // option ends checked and save ends enabled.
        findViewById(gender.equals("F") ? R.id.score_option2 : R.id.score_option1).performClick();

        findViewById(R.id.setup_save_img)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                // The raw text is passed on, and SettingsStore stores a stripped
                                // form, so the saved nickname may differ from what the text box
                                // shows.
                                String nickname =
                                        ((TextView)
                                                findViewById(R.id.setup_nickname_textbox))
                                                .getText()
                                                .toString();
                                // Result 1 stores and closes. -1 and -2 show a too-long or
                                // too-short message and leave the dialog open. 0 comes only from a
                                // null context and shows nothing.
                                int errorCode =
                                        SettingsStore.setUsername(ExitDialog.this.activity,
                                                nickname);

                                String str = ExitDialog.logTag;
                                if (errorCode == 1) {
                                    if (ExitDialog.this.listener != null) {
                                        ExitDialog.this.listener.onComplete();
                                    }

                                    ExitDialog.this.dismiss();
                                } else if (errorCode == -1) {
                                    Toast.makeText(
                                            ExitDialog.this.activity,
                                            ExitDialog.this
                                                    .activity
                                                    .getResources()
                                                    .getString(R.string.register_error_nicktoolong),
                                            Toast.LENGTH_LONG).show();
                                } else if (errorCode == -2) {
                                    Toast.makeText(
                                            ExitDialog.this.activity,
                                            ExitDialog.this
                                                    .activity
                                                    .getResources()
                                                    .getString(R.string.register_error_nicktooshort),
                                            Toast.LENGTH_LONG).show();
                                }

                                // Gender is written on every press, even when the nickname was
                                // rejected.
                                if (((RadioButton)
                                        findViewById(R.id.score_option1))
                                        .isChecked()) {
                                    SettingsStore.setMale(ExitDialog.this.activity);
                                }

                                if (((RadioButton)
                                        findViewById(R.id.score_option2))
                                        .isChecked()) {
                                    SettingsStore.setFemale(ExitDialog.this.activity);
                                }
                            }
                        });
    }

    /**
     * Left empty so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        super.show();
    }
}
