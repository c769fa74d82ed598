/*
 * Posts a notification that opens the given activity with the title, message and bundle as extras,
 * and runs a stored callback when the user dismisses it. Dismissal arrives as a broadcast to a
 * receiver registered on each call, which runs the callback once and then unregisters itself. The
 * callback sits in one static field, so a later call replaces one still pending.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;

public class NotificationShower {
	private static String TAG = NotificationShower.class.getSimpleName();
	/**
	 * Shared by all calls; showNotification sets it, and the receiver clears it after running it
	 * once.
	 */
	private static Runnable cancelJob = null;
	
	private final static BroadcastReceiver deleteReceiver =  new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String log = "onReceive: cancelJob=" + cancelJob + ", intent=" + intent;
            if (cancelJob != null) {
                cancelJob.run();
                cancelJob = null;
            }
            // The receiver removes itself after each delivery, so each notification needs its own
            // registration in showNotification.
            context.unregisterReceiver(this);
        }
    };

	public static void showNotification(Context mContext, Class<?> toActivity,
                                        NotificationData data, Bundle messageBundle, Runnable cancelJob) {
        String log = "showNotification: " + data;
        NotificationShower.cancelJob = cancelJob;
		
		Intent notificationIntent = new Intent(mContext, toActivity);
		notificationIntent.putExtra("title", data.title);
		notificationIntent.putExtra("message", data.message);
		notificationIntent.putExtra("messageBundle", messageBundle);

        int flags = 0;
        // Together these bring an existing instance of the activity to the top if it is in the
        // task, and allow the start from outside an activity.
        flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        notificationIntent.setFlags(flags);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, with its extras
        // replaced by those of the latest call.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The broadcast matches the filter registered on the next line by its action string.
		PendingIntent deleteIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("NOTIFICATION_DELETED"), 0);
        mContext.registerReceiver(deleteReceiver, new IntentFilter("NOTIFICATION_DELETED"));
		

        Builder mBuilder = new Builder(mContext);
        mBuilder.setSmallIcon(data.icon);
        mBuilder.setContentTitle(data.title);
        mBuilder.setContentText(data.message);
        mBuilder.setContentIntent(contentIntent);
        // Below API 11 no delete intent is set, so dismissal sends no broadcast and the stored
        // callback is not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	mBuilder.setDeleteIntent(deleteIntent);
        
        BigTextStyle bigStyle = new BigTextStyle();
        bigStyle.bigText(data.message);
    	mBuilder.setStyle(bigStyle);

    	mBuilder.setPriority(Notification.PRIORITY_MAX);
    	
        boolean vibrate = data.vibrate;
        if(vibrate) {
        	mBuilder.setVibrate(data.vibratePattern);
        }
        
        // Sound and lights only: a default vibration would replace the pattern set above, or
        // vibrate a notification that asks for none.
        int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        mBuilder.setDefaults(defaults);

        mBuilder.setAutoCancel(true);
        mBuilder.build();

        // With id 0 from NotificationData, each new notification replaces the one shown before it.
        int notify_id = data.notifyId;
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notify_id, mBuilder.build());
        
        DeviceUtils.acquireWakeLockDefault(mContext, data.title + "notify-wakelock");
	}

}
