/*
 * Turns diagnostics callbacks into user-facing output on a BaseActivity: toasts, info and question
 * alerts, and optional or mandatory upgrade dialogs. Each dialog uses a key that BaseActivity's
 * answer handlers match. The longest path is logFailure, which runs when authentication ends. It
 * records the server time, and on success stores configuration and the user id from the
 * AuthSession parameters. On a non-200 failure it shows a server-error alert. It then checks the
 * time since the last access to warn about or force a sync. Upgrade dialogs set the helper's url
 * first, because a positive answer opens it.
 */
package com.application.game.briscola;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.application.common.exceptions.AppError;

import unnamed.PushListener;
import unnamed.AnalyticsHelper;
import unnamed.AuthSession;
import unnamed.DeviceUtils;
import unnamed.DiagnosticsLogger;
import unnamed.OfflineTimeExemption;
import unnamed.PrefsStore;
import unnamed.SettingsStore;
import unnamed.UserInfo;

final class BaseActivityLogger implements DiagnosticsLogger
{
    final BaseActivity activity;
    final AuthSession session;

    BaseActivityLogger(BaseActivity activity, AuthSession session)
    {
        this.activity = activity;
        this.session = session;
    }

    /**
     * Shows an info alert with title s, text s2 and a single OK button; confirming it calls the
     * activity's onAlertDismissed.
     */
    @Override
    public final void logPair(String s, String s2)
    {
        activity.alertManager.show("ALERT_INFO",
                DeviceUtils.getAppIcon(activity.getBaseContext()),
                s,
                s2,
                activity.getString(android.R.string.ok));
    }

    /**
     * Shows a question alert whose last two arguments are the button labels; a positive answer
     * calls onAlertDismissed.
     */
    @Override
    public final void logRequest(String s, String s2, String s3, String s4)
    {
        activity.alertManager.show("ALERT_QUESTION",
                DeviceUtils.getAppIcon(activity.getBaseContext()),
                s,
                s2,
                s3,
                s4);
    }

    @Override
    public final void logMessage(String s)
    {
        Toast.makeText(activity.getBaseContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Offers an optional upgrade. s5 becomes the url opened on a positive answer, and a negative
     * answer calls onAlertDismissed instead.
     */
    @Override
    public final void logDetails(String s, String s2, String s3, String s4, String s5)
    {
        activity.alertManager.url = s5;
        activity.alertManager.show("UPGRADE_OPTIONAL",
                DeviceUtils.getAppIcon(activity.getBaseContext()),
                s,
                s2,
                s3,
                s4);
    }

    /**
     * Forces an upgrade: the url s4 is opened if it is non-empty, the fourth label passed is
     * empty, and either answer finishes the activity.
     */
    @Override
    public final void logResponse(String s, String s2, String s3, String s4)
    {
        // The mandatory update is recorded and the user id cleared before the dialog, so both hold
        // even if it is never answered.
        SettingsStore.requireMandatoryUpdate(activity.getBaseContext());
        UserInfo.getInstance(activity).resetUserId();
        activity.alertManager.url = s4;
        activity.alertManager.show("UPGRADE_MANDATORY",
                DeviceUtils.getAppIcon(activity.getBaseContext()),
                s,
                s2,
                s3,
                "");
    }

    /**
     * Marks the app session active exactly when error is null, and inactive otherwise.
     */
    @Override
    public final void logError(AppError error)
    {
        if(error == null)
        {
            String.format("onPushRegistrationComplete");
        }
        else
        {
            String.format("onPushRegistrationComplete: failed. error=%s", error);
        }

        activity.getBriscolaApp().setSessionActive(!(error != null));
    }

    /**
     * Completes authentication whether or not it failed: error is null on success, and a non-null
     * error takes the alert branch below.
     */
    @Override
    public final void logFailure(AppError error)
    {
        // The server time is recorded before the context check, so it is kept even when the method
        // returns early.
        activity.getBriscolaApp().setServerTime(session.authParams.get("server_timestamp"));

        if (activity.getBaseContext() == null)
        {
            String.format("onAuthCompleted: WARN: lost context reference!");
            return;
        }

        // A waiting subclass is notified before any outcome-specific alert is shown.
        activity.onAlertDismissed();

        if (error == null)
        {
            SharedPreferences prefs = activity.getSharedPreferences("preffile", 0);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("ad-height", session.getParam("ad_height"));
            editor.putString("hdata1", session.getParam("hdata1"));
            editor.putString("hdata2", session.getParam("hdata2"));
            editor.putString("hdata3", session.getParam("hdata3"));
            editor.putString("keywords", session.getParam("keywords"));

            // commit writes synchronously, so the stored config values are in place before the
            // settings below are applied.
            final boolean ret_editor = editor.commit();
            String.format("commit ret_editor=[%s] config", ret_editor);

            SettingsStore.setUseIa(activity.getBaseContext(), session.getParam("use_iads"));
            SettingsStore.setMpBaseHost(activity.getBaseContext(), session.authParams.get("mp_base_host"));

            UserInfo userInfo = UserInfo.getInstance(activity.getBaseContext());
            String userId = session.authParams.get("user_id");
            // A null or empty user_id is not written, and only a warning string is formatted.
            if (!DeviceUtils.isEmpty(userId))
            {
                String.format("setUserID: user_id=%s", userId);
                PrefsStore.savePref(userInfo.context, "userinfo.pref", "user_id", userId);
            }
            else
            {
                String.format("setUserID: WARN: invalid/null user_id=%s", userId);
            }

            SettingsStore.saveLastAccess(activity.getBaseContext(), "laccess");
        }
        else
        {
            String.format("onAuthCompleted: error: %s", error);

            // Only the no_200_status_code error gets an alert; other errors go on to the
            // offline-time checks without any dialog.
            if ("no_200_status_code".equals(error.message))
            {
                activity.alertManager.show("HTTP_SERVER_ERROR",
                        activity.getResources().getDrawable(DeviceUtils.getAppIconRes(activity.getBaseContext())),
                        activity.getResources().getString(R.string.alert_http_servererror_title),
                        activity.getResources().getString(R.string.alert_http_servererror_text),
                        activity.getResources().getString(R.string.alert_http_servererror_yes));
            }
        }

        // Both thresholds are day counts read from string resources; a non-numeric resource value
        // would make parseInt throw NumberFormatException.
        int warnDays = Integer.parseInt(activity.getString(R.string.app_laccess_days_warn));
        int errorDays = Integer.parseInt(activity.getString(R.string.app_laccess_days_error));

        // Maps the two offline-time outcomes to dialogs. sync_wished shows a warning closed by OK.
        // sync_mandatory clears the user id and shows a dialog whose positive answer finishes the
        // activity.
        PushListener freeTimeListener = new PushListener()
        {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onFailure(AppError error)
            {
                if ("sync_wished".equals(error.message))
                {
                    activity.alertManager.show("ALERT_INFO",
                            activity.getResources().getDrawable(DeviceUtils.getAppIconRes(activity.getBaseContext())),
                            activity.getString(R.string.alert_freetime_warn_title),
                            activity.getString(R.string.alert_freetime_warn_text),
                            activity.getString(R.string.alert_freetime_warn_yes));
                }

                if ("sync_mandatory".equals(error.message))
                {
                    UserInfo.getInstance(activity.getBaseContext()).resetUserId();

                    activity.alertManager.show("FREE_OFFLINE_TIME_EXPIRED",
                            activity.getResources().getDrawable(DeviceUtils.getAppIconRes(activity.getBaseContext())),
                            activity.getString(R.string.alert_freetime_expired_title),
                            activity.getString(R.string.alert_freetime_expired_text),
                            activity.getString(R.string.alert_freetime_expired_yes));
                }
            }
        };

        // An expired free offline time forces a sync; otherwise a warning may be shown
        boolean expired = SettingsStore.resetLastAccessIfExpired(session.context, errorDays);
        String.format("isFreeOfflineTimeExpired: %s", expired);
        // An exempt device never gets either dialog: an expired but exempt case falls through to
        // the warning check, and that check is gated on the same exemption.
        if (expired && !OfflineTimeExemption.isExempt(session.context))
        {
            freeTimeListener.onFailure(new AppError("sync_mandatory"));
        }
        else
        {
            boolean warn = SettingsStore.isLastAccessExpired(session.context, warnDays);
            String.format("isFreeOfflineTimeWarn: %s", warn);
            if (warn && !OfflineTimeExemption.isExempt(session.context))
            {
                freeTimeListener.onFailure(new AppError("sync_wished"));
            }
        }
    }

    /**
     * Shows a setup-failure dialog under the mandatory-upgrade key, so either answer finishes the
     * activity and a positive answer opens the support url.
     */
    @Override
    public final void logEvent()
    {
        String.format("onQuitImmediately");
        activity.alertManager.url = activity.getString(R.string.support_url);
        activity.alertManager.show("UPGRADE_MANDATORY",
                activity.getResources().getDrawable(DeviceUtils.getAppIconRes(activity.getBaseContext())),
                activity.getString(R.string.alert_failed_setup_title),
                activity.getString(R.string.alert_failed_setup_text),
                activity.getString(R.string.alert_failed_setup_yes),
                activity.getString(R.string.alert_failed_setup_no));
        // Pending analytics are dispatched now because the activity finishes shortly afterwards.
        AnalyticsHelper.getInstance(activity.getBaseContext()).tracker.dispatch();

        try
        {
            // The finish is posted to the calling thread's looper 6000 ms later, so the activity
            // closes even if the dialog is never answered.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    activity.finish();
                }
            }, 6000L);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
