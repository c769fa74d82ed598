/*
 * Base game screen that owns a dialog helper and reacts to each dialog answer by the string key
 * the dialog was shown with. Positive answers either notify subclasses through onAlertDismissed,
 * close the screen, or open the helper's url. Negative answers to upgrade dialogs either resume or
 * finish. The helper's url must be set before an upgrade dialog is shown, because the answer
 * handler reads it back.
 */
package com.application.game.briscola;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.DeviceUtils;
import unnamed.DialogHelper;

public class BaseActivity extends com.application.common.BaseActivity implements DialogHelper.DialogListener
{
    static final String TAG = BaseActivity.class.getSimpleName();
    protected DialogHelper alertManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        alertManager = new DialogHelper(this, this);
        // With cancelable off, back presses or outside touches cannot dismiss these dialogs, so
        // each dialog ends through the positive or negative callbacks below.
        alertManager.cancelable = false;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    final BriscolaApp getBriscolaApp()
    {
        getApplication();
        return BriscolaApp.getInstance();
    }

    /**
     * Hook for subclasses. It runs when an info, question or server-error alert is confirmed or an
     * optional upgrade is declined, and it does nothing here.
     */
    protected void onAlertDismissed()
    {
    }

    @Override
    public void onDialogPositive(final String s)
    {
        if(s.equals("HTTP_SERVER_ERROR"))
        {
            onAlertDismissed();
        }

        if(s.equals("NO_INTERNET") ||
            s.equals("FREE_OFFLINE_TIME_EXPIRED"))
        {
            BaseActivity.this.finish();
        }

        if(s.equals("ALERT_INFO") ||
            s.equals("ALERT_QUESTION"))
        {
            onAlertDismissed();
        }

        if(s.equals("UPGRADE_OPTIONAL"))
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertManager.url)));
        }

        // A mandatory upgrade ends the screen every time, whether a url was opened, was empty, or
        // opening it threw.
        if(s.equals("UPGRADE_MANDATORY"))
        {
            try
            {
                if (alertManager.url.length() > 0)
                {
                    DeviceUtils.startViewIntent(BaseActivity.this, Uri.parse(alertManager.url));
                }

                alertManager.url.equals("QUIT");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            BaseActivity.this.finish();
        }
    }

    @Override
    public void onDialogNegative(final String s)
    {
        if(s.equals("UPGRADE_OPTIONAL"))
        {
            onAlertDismissed();
        }
        else
        if(s.equals("UPGRADE_MANDATORY"))
        {
            BaseActivity.this.finish();
        }
    }
}
