/*
 * Shows an untitled dialog where the user types text to post, and reports the outcome through an
 * ErrorCallback. The OK button is enabled only while the text field is non-empty. OK logs a
 * non-canceled post event and passes the text with a null error. Cancel logs a canceled event and
 * passes a USER_CANCELED error with null text. Both buttons then dismiss the dialog. show() opens
 * it only when FacebookHelper reports a login and otherwise reports NOT_LOGGED.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.application.common.exceptions.AppError;
import com.application.game.briscola.R;

public class CustomPostDialog extends Dialog {

    private static final String TAG = CustomPostDialog.class.getSimpleName();

    private Activity ownerActivity = null;

    private ErrorCallback callback = null;

    public CustomPostDialog(Activity activity, ErrorCallback callback) {
        super(activity);

        setOwnerActivity(activity);
        // The activity is kept because both button listeners use it to reach AnalyticsHelper.
        ownerActivity = activity;
        
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.fb_post_custom);

        this.callback = callback;

        // Together with the empty onBackPressed, this keeps the back key from closing the dialog,
        // so the user leaves it only through the two buttons.
        setCancelable(false);

        final View okButton = findViewById(R.id.button_fb_post_ok);
        final EditText text = (EditText) findViewById(R.id.fb_custom_post_usertext);
        if (text != null) {
            text.addTextChangedListener(new TextWatcher() {
               @Override
               public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                   String.format("onTextChanged: cs=%s",cs.toString());
                   // This runs on every edit, so clearing the field disables OK again.
                   okButton.setEnabled(cs.length() > 0);
               }
               @Override
               public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
               }
               @Override
               public void afterTextChanged(Editable arg0) {
               }
            });
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userText = text.getText().toString();
                // A FacebookPost event with canceled=false is logged before the callback runs.
                AnalyticsHelper.getInstance(ownerActivity).tracker.logFacebookPost(false);
                if (CustomPostDialog.this.callback != null) {
                    // Success is signalled by a null error paired with the typed text.
                    CustomPostDialog.this.callback.onError(null, userText);
                } else {
                    String.format("onCompleted::WARN: missing callback");
                }
                dismiss();
            }
        });
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getInstance(ownerActivity).tracker.logFacebookPost(true);
                if (CustomPostDialog.this.callback != null) {
                    // A cancel is reported as an error with null text, which callers can tell
                    // apart from NOT_LOGGED by the error's code.
                    CustomPostDialog.this.callback.onError(new AppError("USER_CANCELED"),null);
                } else {
                    String.format("onCompleted/onCanceled::WARN: missing callback");
                }
                dismiss();
            }
        };
        findViewById(R.id.button_fb_post_cancel).setOnClickListener(cancelListener);
    }

    @Override
    public void show() {
        // When not logged in, the dialog never appears and the callback, if any, gets NOT_LOGGED
        // right away.
        if (!FacebookHelper.isLoggedIn()) {
            AppError error = new AppError("NOT_LOGGED");
            if (callback != null) {
                callback.onError(error, null);
            }
        } else {
            super.show();
        }
    }

    @Override
    public void onBackPressed() {
        // NOTE: do not do anything for this behavior
    }
}
