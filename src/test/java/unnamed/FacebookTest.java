/*
 * Drives FacebookHelper's login, friend picker, share and logout from an app screen, with
 * FacebookStandIn in place of the Facebook SDK's network and the local server behind the app's own
 * calls. Each flow starts LoginActivity for a result from Host. runStarted() builds that activity
 * and pumps it until it finishes or fills its list, and finish() hands its result back to Host.
 * Callbacks append short strings to events, so a test checks outcomes and their order with one
 * comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.application.common.BaseActivity;
import com.application.common.exceptions.AppError;
import com.application.common.facebook.LoginActivity;
import com.application.common.facebook.User;
import com.application.game.briscola.R;
import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.FacebookEndpoints;
import localserver.LocalServer;

/** Login, friend picker, share and logout, as the app's screens call FacebookHelper. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /** A screen of the app: its BaseActivity hands Facebook results to FacebookHelper. */
    public static class Host extends BaseActivity {
    }

    /**
     * One entry per callback, such as "login null" or "picked MISSING_PERMISSIONS", where null is
     * a missing error.
     */
    private final List<String> events = new ArrayList<>();
    private Host host;
    /**
     * The intent of the LoginActivity last started, needed again to deliver its result back to
     * Host.
     */
    private Intent started;
    private User picked;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        FacebookStandIn.reset();
        // Ann has one friend who uses the app and one invitable friend. The double space in Bob's
        // name is kept as given.
        FacebookStandIn.Account ann = new FacebookStandIn.Account("1001", "Ann Example", null);
        ann.friends.add(new FacebookStandIn.Account("2002", "Bob  Smith", LocalServer.BASE + "/fb/picture/2002.png"));
        ann.invitableFriends.add(new FacebookStandIn.Account("AVx1", "Cara Neri", null));
        FacebookStandIn.account = ann;
        // The logged-in user's id and name are static, so they are cleared to keep one test's
        // login from leaking into the next.
        LoginActivity.facebookUserId = null;
        LoginActivity.facebookUserName = null;
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        // At most 200 rounds, each sleeping 20 ms for background threads and advancing the looper
        // clock 50 ms for posted and delayed work.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the LoginActivity the host started, until it finishes or shows its list. */
    private LoginActivity runStarted(int requestCode) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        started = next.intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        // && binds tighter than ||, so this stops when the activity finishes, or when the list
        // exists and has rows.
        idleUntil(() -> login.isFinishing() || login.findViewById(R.id.fb_friends_list) != null
                && ((RecyclerView) login.findViewById(R.id.fb_friends_list)).getChildCount() > 0);
        return login;
    }

    private void finish(LoginActivity login) {
        assertTrue(login.isFinishing());
        // Delivers the result to Host's onActivityResult, and BaseActivity passes it on to
        // FacebookHelper, which fires the callbacks.
        shadowOf(host).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private void logIn() throws Exception {
        FacebookHelper.startLoginFlow(host, new FlowCallback() {
            public void onLoginResult(AppError error) { events.add("login " + error); }
            public void onLoginCanceled() { events.add("canceled"); }
            public void onFlowError(AppError error) { events.add("flow " + error); }
        });
        // The login flow starts LoginActivity with request code 10002; the picker below uses
        // 10004.
        finish(runStarted(10002));
    }

    private void pickFriend() {
        FacebookHelper.pickFriend(host, new FriendPickerCallback() {
            public void onFriendPicked(User opponent, AppError error) {
                picked = opponent;
                events.add("picked " + error);
            }
        });
    }

    @Test
    public void loginSavesUserAndSendsTokenToServer() throws Exception {
        // The server log is not cleared in setUp, so the token post is found by its index after
        // the requests already logged.
        int before = LocalServer.receivedOn("/auth/f.php").size();
        logIn();
        assertEquals("[login null]", events.toString());
        assertTrue(FacebookHelper.isLoggedIn());
        assertTrue(FacebookHelper.hasAllPermissions());
        SharedPreferences prefs = host.getSharedPreferences("preffile", Context.MODE_PRIVATE);
        assertEquals("1001", prefs.getString("my-facebook-id", ""));
        assertEquals("Ann Example", prefs.getString("my-facebook-name", ""));

        // The token is sent in the background after login, so the test waits for the new request.
        idleUntil(() -> LocalServer.receivedOn("/auth/f.php").size() > before);
        JSONObject body = FacebookEndpoints.body(LocalServer.receivedOn("/auth/f.php").get(before));
        assertEquals("sat", body.getString("a"));
        assertEquals("facebook", body.getString("provider_id"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), body.getString("token"));
    }

    @Test
    public void pickerListsFriendsAndInvitablesAndReturnsTheClickedOne() throws Exception {
        logIn();
        pickFriend();
        LoginActivity picker = runStarted(10004);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.fb_friends_list);
        // Two rows: one friend who uses the app and one invitable friend.
        idleUntil(() -> list.getChildCount() == 2);

        assertEquals(2, list.getChildCount());
        View bob = list.getChildAt(0);
        View cara = list.getChildAt(1);
        // "Bob  Smith" is shown as first name plus last initial, "Bob S.", so the double space
        // does not yield an empty part.
        assertEquals("Bob S.", ((TextView) bob.findViewById(R.id.fb_user_fullname)).getText().toString());
        // An app user gets a play badge and no invite badge; an invitable friend gets the invite
        // badge.
        assertEquals(View.VISIBLE, bob.findViewById(R.id.fb_badge_play_button).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.fb_badge_invite_button).getVisibility());
        assertEquals(View.VISIBLE, cara.findViewById(R.id.fb_badge_invite_button).getVisibility());

        bob.findViewById(R.id.fb_badge_play_button).performClick();
        finish(picker);
        assertEquals("picked null", events.get(events.size() - 1));
        assertEquals("2002", picked.id);
        assertTrue(picked.isAppUser());
    }

    @Test
    public void missingPermissionEndsPickerAndDisconnects() throws Exception {
        // With publish_actions declined, the picker ends with MISSING_PERMISSIONS and the token is
        // dropped afterwards, so the test waits for it to become null.
        FacebookStandIn.account.declinedPermissions.add("publish_actions");
        logIn();
        pickFriend();
        finish(runStarted(10004));
        assertEquals("picked MISSING_PERMISSIONS", events.get(events.size() - 1));
        idleUntil(() -> AccessToken.getCurrentAccessToken() == null);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(FacebookHelper.isLoggedIn());
    }

    @Test
    public void sharePostReachesServer() throws Exception {
        // Counted first because the log keeps earlier requests. Sharing sends action "pm" with the
        // message as "um".
        int before = LocalServer.receivedOn("/auth/f.php").size();
        FacebookHelper.shareOnFacebook(host, "gg", new PushListener() {
            public void onSuccess() { events.add("shared"); }
            public void onFailure(AppError error) { events.add("share failed " + error); }
        });
        idleUntil(() -> !events.isEmpty());
        assertEquals("[shared]", events.toString());
        JSONObject body = FacebookEndpoints.body(LocalServer.receivedOn("/auth/f.php").get(before));
        assertEquals("pm", body.getString("a"));
        assertEquals("gg", body.getString("um"));
    }

    @Test
    public void logoutRevokesAndClearsLogin() throws Exception {
        logIn();
        FacebookHelper.logout();
        idleUntil(() -> !FacebookHelper.isLoggedIn());
        assertFalse(FacebookHelper.isLoggedIn());
        assertTrue(FacebookStandIn.graphCalls.contains("DELETE me/permissions"));
    }
}
