/*
 * Checks push token registration and the handling of incoming pushes against LocalServer.
 * PushEndpoints files tokens per user and queues pushes per token. Before each test, setUp resets
 * the server and app state, stores user id 4343 and initialises PushRegistrar. deliver runs
 * MyC2DMReceiver on a push the way the push service would, and onlyNotification fetches the single
 * notification it posts. The tests cover the registration round trip, localized text with number
 * arguments, the invite reminder with its ping back, and session invite events.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.application.common.BaseApp;
import com.application.common.exceptions.AppError;
import com.application.game.briscola.C2DM_Activity;
import com.application.game.briscola.R;
import com.google.android.c2dm.MyC2DMReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.MpEndpoints;
import localserver.PushEndpoints;

/** Push token registration and incoming pushes, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        MpEndpoints.reset();
        PushEndpoints.reset();
        app = RuntimeEnvironment.getApplication();
        ((AppHost) app).resetCounter();
        ((AppHost) app).setForeground(false);
        // The static session is cleared so that none from another test is seen.
        BaseApp.multiplayerSession = null;
        // User id 4343 is the id the server later files the token under.
        PrefsStore.savePref(UserInfo.getInstance(app).context, "userinfo.pref", "user_id", "4343");
        PushRegistrar.init(app);
    }

    /** Delivers a push as the push service would. */
    private void deliver(Map<String, String> push) {
        // Each push field becomes a string extra of a receive intent, which MyC2DMReceiver handles
        // as an intent service.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : push.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildIntentService(MyC2DMReceiver.class, intent).create().handleIntent();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void tokenRegistrationReachesServer() throws Exception {
        final List<String> results = new ArrayList<>();
        final List<Intent> completed = new ArrayList<>();
        // The receiver is registered before register runs, so the completion broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { completed.add(intent); }
        }, new IntentFilter("registrationComplete"));
        PushRegistrar.register(app, new PushListener() {
            public void onSuccess() { results.add("ok"); }
            public void onFailure(AppError error) { results.add("failed"); }
        });
        // Robolectric only records the started service. The test builds it and runs onHandleIntent
        // on its own thread, joined before the checks.
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, started).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join();

        // The listener result arrives without idling the main looper, while the local broadcast
        // needs the idle below.
        assertEquals("[ok]", results.toString());
        // The server holds local- followed by the device id or its fallback.
        assertEquals("local-" + DeviceUtils.getDeviceIdOrFallback(app), PushEndpoints.tokenOfUser("4343"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.size());
        assertTrue(completed.get(0).getBooleanExtra("sentTokenToServer", false));
        assertEquals(PushEndpoints.tokenOfUser("4343"), completed.get(0).getStringExtra("TOKEN"));
    }

    @Test
    public void localizedPushTextTakesNumberArguments() {
        Bundle push = new Bundle();
        push.putString("gcm.n.body_loc_key", "fb_share_win_update_text_briscola");
        // The arguments come as an array of numbers and fill the format in order.
        push.putString("gcm.n.body_loc_args", "[70, 50]");
        assertEquals(String.format(app.getString(R.string.fb_share_win_update_text_briscola), 70, 50),
                NotificationHelper.getInstance(app).getLocalizedMessage(push, "gcm.n.body"));
    }

    @Test
    public void facebookInvitePushShowsReminder() throws Exception {
        // The server knows user 4343 under the opponent id the inviter names, with this token.
        PushEndpoints.putToken("4343", "444555666", "tok-4343");
        MultiplayerSession inviter = new MultiplayerSession(app, null);
        inviter.userId = "5151";
        inviter.userName = "Bruno";
        inviter.setFbMyId("111222333");
        inviter.setFbOpponentId("444555666");
        // Registering with an opponent id makes the server queue a push for that token. The loop
        // polls for up to 100 × 50 ms = 5 s.
        inviter.new RegisterTask().execute();
        List<Map<String, String>> pushes = new ArrayList<>();
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            Thread.sleep(50);
            pushes.addAll(PushEndpoints.drain("tok-4343"));
        }
        assertEquals(1, pushes.size());

        deliver(pushes.get(0));

        Notification n = onlyNotification();
        // the push's own pattern vibrates, not the default one
        assertArrayEquals(new long[] {1000, 1000}, n.vibrate);
        // The default vibration flag is clear.
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(C2DM_Activity.class.getName(), open.getComponent().getClassName());
        Bundle invite = open.getBundleExtra("messageBundle");
        // extra joins the inviter's id and the opponent's id with a dot.
        assertEquals("111222333.444555666", invite.getString("extra"));
        assertEquals("Bruno", invite.getString("message"));
        String msgId = pushes.get(0).get("msg_id");
        boolean pingedBack = false;
        // Polls for up to 5 s, idling the main looper so the receiver's callback request goes out.
        // That request must carry action pb and the delivered push's msg_id.
        for (int i = 0; i < 100 && !pingedBack; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (LocalServer.Request r : LocalServer.receivedOn("/push/c2dm_callback.php")) {
                pingedBack |= "pb".equals(r.params.get("a")) && msgId.equals(r.params.get("msg_id"));
            }
        }
        assertTrue(pingedBack);
    }

    @Test
    public void sessionInviteEventNamesThePlayer() {
        deliver(Map.of("msg_id", "8", "type", "on_event", "extra", "session-invite_12-5151", "title", "Briscola",
                "message", "Bruno"));

        Notification n = onlyNotification();
        // The text is alert_c2dm_notify_text formatted with the push's message field.
        assertEquals(String.format(app.getString(R.string.alert_c2dm_notify_text), "Bruno"), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The push type is passed on in the bundle the notification opens.
        assertEquals("on_event", open.getBundleExtra("messageBundle").getString("type"));
    }
}
