/*
 * Drives Main from launch: the bootstrap POST to LocalServer's auth endpoint and what its reply
 * stores, the first-run nickname dialog, the checks that close the app (offline time expired,
 * mandatory update, server error), the menu buttons, the banner under the hand in the game screen
 * and the push token registration. Each test sets AuthEndpoints.variant to choose the server's
 * reply before Main starts, and tearDown restores it to CLEAN. Request counts are relative to
 * requestsBefore because LocalServer keeps requests from earlier tests. Singletons are reset
 * around every test, and helpers pump the main looper while sleeping so replies from the server
 * thread get delivered.
 */
package com.application.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.fensania.api.ads.FensaniaAd;
import com.google.android.c2dm.MyC2DMReceiver;

import localserver.AuthEndpoints;
import localserver.LocalServer;
import localserver.PushEndpoints;
import unnamed.AuthSession;
import unnamed.DeviceUtils;
import unnamed.PromoBannerView;
import unnamed.UserAgentProvider;
import unnamed.UserInfo;

/**
 * App start and main menu: bootstrap against the local server, first-run nickname, the checks, the buttons,
 * the banner the start turns on under the game, the push registration it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private static final String AUTH = "/auth/a.php";
    private Application app;
    /**
     * The number of auth requests already recorded when the test began.
     */
    private int requestsBefore;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // The variant must be set before Main builds, because the bootstrap request goes out while
        // it starts.
        AuthEndpoints.variant = AuthEndpoints.CLEAN;
        requestsBefore = LocalServer.receivedOn(AUTH).size();
        app = RuntimeEnvironment.getApplication();
        // granted on install at the manifest's target SDK
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        resetSingletons(app);
    }

    @After
    public void tearDown() throws Exception {
        AuthEndpoints.variant = AuthEndpoints.CLEAN;
        AuthEndpoints.houseAds = true;
        resetSingletons(null);
    }

    /** Singletons that would keep the context of another test; the app's own is set to this test's. */
    private static void resetSingletons(Context app) throws Exception {
        // The three singletons are dropped so they are rebuilt with this test's context.
        // BriscolaApp.instance is set to app, or to null from tearDown.
        setStatic(AuthSession.class, null);
        setStatic(UserInfo.class, null);
        setStatic(UserAgentProvider.class, null);
        setStatic(BriscolaApp.class, app);
    }

    private static void setStatic(Class<?> c, Object value) throws Exception {
        // Every class passed here keeps its singleton in a static field named "instance".
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, value);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("preffile", 0);
    }

    private void seedNick() {
        // A stored nickname and gender skip the first-run nickname dialog; tests that leave them
        // out get the dialog.
        prefs().edit().putString("generic-user", "tester").putString("user-gender", "M").commit();
    }

    /** Builds Main (never destroyed: its onDestroy ends the JVM) and waits for the bootstrap's answer. */
    private Main startMain() throws InterruptedException {
        // The loop runs until the loading panel is GONE, for up to 500 rounds of idle plus 20 ms
        // sleep (about 10 s). The final idle runs what handling the reply posted last. On timeout
        // Main is returned anyway and the test's assertions fail.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View panel = main.findViewById(R.id.main_loadingPanel);
        for (int i = 0; i < 500 && panel.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Main's Play: the game screen Main starts, run until the ad space below the hand holds a view. */
    private static Briscola play(Main main) {
        main.findViewById(R.id.start_button_single).performClick();
        // The game screen is built from the intent Main started for a result, just as the system
        // would start it.
        Briscola b = Robolectric.buildActivity(Briscola.class, shadowOf(main).getNextStartedActivityForResult().intent)
                .setup().get();
        ViewGroup ads = (ViewGroup) b.findViewById(R.id.adwhirl_layout_blank);
        // Up to 50 steps of 100 ms looper time are allowed for the banner view to be added.
        for (int i = 0; i < 50 && ads.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return b;
    }

    /** The view's top and bottom on the screen. */
    private static int[] span(View v) {
        // getLocationOnScreen fills x then y, so at[1] is the top; adding the height gives the
        // bottom.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new int[] {at[1], at[1] + v.getHeight()};
    }

    private static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog created but no longer showing is reported as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void cleanStartShowsMenuAndStoresReply() throws Exception {
        seedNick();
        Main main = startMain();

        for (int id : new int[] {R.id.start_button_single, R.id.start_button_multiplay, R.id.start_button_options,
                R.id.start_button_score, R.id.start_button_info}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        List<LocalServer.Request> sent = LocalServer.receivedOn(AUTH);
        // A clean start makes exactly one auth request.
        assertEquals(requestsBefore + 1, sent.size());
        LocalServer.Request request = sent.get(sent.size() - 1);
        assertEquals("POST", request.method);
        assertEquals("briscola", request.params.get("appid"));
        assertEquals("1.0", request.params.get("v"));
        assertEquals("local", request.params.get("channel"));
        assertEquals(32, request.params.get("ak").length());
        assertFalse(request.params.get("ua").isEmpty());

        // AuthEndpoints.userIds maps each device id ("did") to the user id the server issued,
        // which must be the one Main saved in userinfo.pref.
        String userId = AuthEndpoints.userIds.get(request.params.get("did"));
        assertNotNull(userId);
        assertEquals(userId, app.getSharedPreferences("userinfo.pref", 0).getString("user_id", ""));
        // The multiplayer host is stored encoded; decoded, it is LocalServer's mp URL.
        assertEquals("http://127.0.0.1:8765/mp/", DeviceUtils.decodeString(prefs().getString("mp-base-host", "")));
        assertEquals("0-0-0-0-0", prefs().getString("use_ia", ""));
        assertEquals("50", prefs().getString("ad-height", ""));
        assertFalse(prefs().getString("laccess", "").isEmpty());
        assertEquals(null, shownAlert());
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstStartAsksForNicknameAndRefusesEmptyOne() throws Exception {
        startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView nick = dialog.findViewById(R.id.setup_nickname_textbox);
        View save = dialog.findViewById(R.id.setup_save_img);

        // An empty nickname is refused with a toast, the dialog stays open and nothing is stored.
        nick.setText("");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.register_error_nicktooshort), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("generic-user", ""));

        nick.setText("abcd");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("abcd", prefs().getString("generic-user", ""));
        // With no gender stored before, "M" is saved.
        assertEquals("M", prefs().getString("user-gender", ""));
    }

    @Test
    public void nicknameDialogKeepsTheStoredGender() throws Exception {
        prefs().edit().putString("user-gender", "F").commit();
        startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A stored "F" preselects score_option2, and saving keeps "F".
        assertTrue(((RadioButton) dialog.findViewById(R.id.score_option2)).isChecked());
        ((TextView) dialog.findViewById(R.id.setup_nickname_textbox)).setText("abcd");
        dialog.findViewById(R.id.setup_save_img).performClick();
        assertEquals("F", prefs().getString("user-gender", ""));
    }

    @Test
    public void quitFlagClosesTheMenuAsItResumes() {
        seedNick();
        Intent quit = new Intent(app, Main.class).putExtra(app.getPackageName() + ".isQuit", true);
        // The isQuit extra closes Main during setup, before any bootstrap wait.
        assertTrue(Robolectric.buildActivity(Main.class, quit).setup().get().isFinishing());
    }

    @Test
    public void expiredOfflineTimeClosesAppBehindDialog() throws Exception {
        seedNick();
        // The date is 20 days back, written in the pattern the app stores. With the server
        // unreachable, this offline time counts as expired.
        String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY)
                .format(new Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000));
        prefs().edit().putString("laccess", DeviceUtils.encodeString(longAgo)).commit();
        app.getSharedPreferences("userinfo.pref", 0).edit().putString("user_id", "1001").commit();
        AuthEndpoints.variant = AuthEndpoints.UNAVAILABLE;
        Main main = startMain();

        AlertDialog dialog = shownAlert();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.alert_freetime_expired_title), shadowOf(dialog).getTitle().toString());
        // The stored user id is cleared as well.
        assertEquals("", app.getSharedPreferences("userinfo.pref", 0).getString("user_id", "x"));
        assertFalse(main.isFinishing());
        // Main stays open until the alert's button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mandatoryUpdateFlagSendsNothingAndCloses() throws Exception {
        seedNick();
        // With the mandatory update flag set, Main shows its alert without sending anything and
        // keeps the loading panel up. Six seconds of looper time later it finishes. The 200 ms
        // sleep gives a late request time to arrive before the count is compared.
        prefs().edit().putInt("set-mand-up-req", 1).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = shownAlert();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.alert_failed_setup_title), shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_loadingPanel).getVisibility());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(main.isFinishing());
        Thread.sleep(200);
        assertEquals(requestsBefore, LocalServer.receivedOn(AUTH).size());
    }

    @Test
    public void code500ReplyClosesAppBehindDialog() throws Exception {
        seedNick();
        AuthEndpoints.variant = AuthEndpoints.CODE_500;
        Main main = startMain();

        assertEquals(app.getString(R.string.alert_failed_setup_title), shadowOf(shownAlert()).getTitle().toString());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(main.isFinishing());
    }

    @Test
    public void upgradeMandatoryReplySetsFlagAndCloses() throws Exception {
        seedNick();
        // A fresh last-access date is stored first, so the alert comes from the server's reply.
        unnamed.SettingsStore.saveLastAccess(app, "laccess");
        AuthEndpoints.variant = AuthEndpoints.UPGRADE_MANDATORY;
        Main main = startMain();

        AlertDialog dialog = shownAlert();
        // The alert's title is taken from the server's reply.
        assertEquals("Title upgrade_mandatory", shadowOf(dialog).getTitle().toString());
        // The reply sets the flag that mandatoryUpdateFlagSendsNothingAndCloses starts with, and
        // clears the stored user id.
        assertEquals(1, prefs().getInt("set-mand-up-req", 0));
        assertEquals("", app.getSharedPreferences("userinfo.pref", 0).getString("user_id", "x"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuButtonsStartTheirScreens() throws Exception {
        seedNick();
        Main main = startMain();
        ShadowActivity shadow = shadowOf(main);
        String pkg = main.getPackageName();

        main.findViewById(R.id.start_button_multiplay).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, Multiplayer_Setup.class), started.intent.getComponent());
        // Each button uses its own request code: 51 for multiplayer, 52 for options and 49 for the
        // game.
        assertEquals(51, started.requestCode);

        main.findViewById(R.id.start_button_options).performClick();
        started = shadow.getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, Info.class), started.intent.getComponent());
        assertEquals(52, started.requestCode);
        assertEquals("choosecards_type", started.intent.getStringExtra(pkg + ".myString"));
        assertEquals(34, started.intent.getIntExtra(pkg + ".CardsLeft", 0));

        main.findViewById(R.id.start_button_info).performClick();
        started = shadow.getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, Info.class), started.intent.getComponent());
        assertEquals("info", started.intent.getStringExtra(pkg + ".myString"));

        main.findViewById(R.id.button_goto_facebook).performClick();
        // This page is started with startActivity, not for a result.
        Intent page = shadow.getNextStartedActivity();
        assertEquals(new ComponentName(main, Info.class), page.getComponent());
        assertEquals("facebook", page.getStringExtra(pkg + ".myString"));

        // scores need a Facebook login: logged out, the advice comes first
        main.findViewById(R.id.start_button_score).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fb_access_required_advice), shadowOf(shownAlert()).getMessage().toString());
        shownAlert().dismiss();

        main.findViewById(R.id.start_button_single).performClick();
        started = shadow.getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, Briscola.class), started.intent.getComponent());
        assertEquals(49, started.requestCode);
        assertEquals(0, started.intent.getIntExtra(pkg + ".game_start_mode", -1));
        assertTrue(started.intent.hasExtra(pkg + ".fb_opponent_id"));
    }

    @Test
    public void playShowsTheHouseBannerBelowTheHand() throws Exception {
        seedNick();
        // The record is cleared so that index 0 below is this banner's request.
        LocalServer.received.clear();
        Briscola b = play(startMain());
        ViewGroup ads = (ViewGroup) b.findViewById(R.id.adwhirl_layout_blank);
        // The banner view added under the hand holds the WebView as its first child.
        WebView web = (WebView) ((FensaniaAd) ads.getChildAt(0)).getChildAt(0);
        // The banner's HTML arrives asynchronously; up to 100 rounds of 50 ms sleep plus idle are
        // allowed.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the device's WebView reports the page it was given loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        LocalServer.Request request = LocalServer.receivedOn("/ads/bo.php").get(0);
        assertEquals("GET", request.method);
        assertEquals("briscola", request.params.get("sId"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("data-site=\"briscola\""));
        assertEquals(View.VISIBLE, web.getVisibility());
        int[] space = span(ads);
        // The banner space ends where the game window ends, and each card's bottom is at or above
        // its top, so the hand sits above the banner.
        assertEquals(span(b.findViewById(R.id.main_game_wnd))[1], space[1]);
        assertTrue(space[1] - space[0] > 0);
        for (int id : new int[] {R.id.my_card_01, R.id.my_card_02, R.id.my_card_03}) {
            int[] card = span(b.findViewById(id));
            assertTrue(card[1] - card[0] > 0 && card[1] <= space[0]);
        }
    }

    @Test
    public void playWithoutHouseAdsOfflineShowsThePromoBanner() throws Exception {
        seedNick();
        // With house ads turned off in the reply and the network gone before Play, the game screen
        // falls back to the promo banner.
        AuthEndpoints.houseAds = false;
        Main main = startMain();
        // The network is removed after the bootstrap, so the start itself succeeds.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Briscola b = play(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup ads = (ViewGroup) b.findViewById(R.id.adwhirl_layout_blank);
        View promo = ads.getChildAt(0);
        assertTrue(promo instanceof PromoBannerView);
        assertTrue(promo.getHeight() > 0);
        int[] space = span(ads);
        for (int id : new int[] {R.id.my_card_01, R.id.my_card_02, R.id.my_card_03}) {
            int[] card = span(b.findViewById(id));
            assertTrue(card[1] - card[0] > 0 && card[1] <= space[0]);
        }
    }

    /** Starts the services the app asked for as the device does (an IntentService works on its own thread); waits for them. */
    static void runStartedServices(Application app) throws Exception {
        List<Service> running = new ArrayList<>();
        // Drains the services the application asked to start, building each by its class name and
        // running onStartCommand with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            running.add(Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1).get());
        }
        // Up to 100 rounds of 50 ms are allowed for every service to call stopSelf, which
        // Robolectric records.
        for (int i = 0; i < 100 && running.stream().anyMatch(s -> !shadowOf(s).isStoppedBySelf()); i++) {
            Thread.sleep(50);
        }
    }

    /** The "a" of each push server call, oldest first. */
    private static List<String> pushCalls() {
        List<String> calls = new ArrayList<>();
        for (LocalServer.Request r : LocalServer.receivedOn("/push/c2dm.php")) {
            calls.add(r.params.get("a"));
        }
        return calls;
    }

    /** An invite push created at the given time (seconds) and valid for 10 minutes; returns the notifications shown. */
    private int deliverInvite(long created) {
        // createdate is in seconds and validity is 600 seconds.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg_id", "1")
                .putExtra("type", "invite").putExtra("title", "Bob").putExtra("message", "Bob")
                .putExtra("extra", "2002.1001").putExtra("createdate", String.valueOf(created)).putExtra("validity", "600");
        // handleIntent runs the receiver's work on the calling thread, so the notification is
        // posted before the count.
        Robolectric.buildIntentService(MyC2DMReceiver.class, push).create().handleIntent();
        // The count is the total of notifications so far, not only this delivery's.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void cleanStartRegistersThePushTokenOnceAndTakesTheServersTime() throws Exception {
        seedNick();
        PushEndpoints.reset();
        LocalServer.received.clear();
        startMain();
        runStartedServices(app);

        // The first start asks for the token's status and then registers it.
        assertEquals(Arrays.asList("status", "register"), pushCalls());
        LocalServer.Request register = LocalServer.receivedOn("/push/c2dm.php").get(1);
        // The token sent is "local-" followed by the device id, and the server now keeps it for
        // this user.
        assertEquals("local-" + DeviceUtils.getDeviceIdOrFallback(app), register.params.get("dt"));
        String userId = app.getSharedPreferences("userinfo.pref", 0).getString("user_id", "");
        assertEquals(register.params.get("dt"), PushEndpoints.tokenOfUser(userId));

        // with the server's time known, an invite past its validity shows nothing and a fresh one shows
        BriscolaApp.multiplayerSession = null;
        ((BriscolaApp) app).resetCounter();
        long now = System.currentTimeMillis() / 1000;
        // An invite created 7200 s ago is past its 600 s validity and shows nothing; one created
        // 60 s ago shows, bringing the total to 1.
        assertEquals(0, deliverInvite(now - 7200));
        assertEquals(1, deliverInvite(now - 60));

        // the next start finds the token registered
        resetSingletons(app);
        startMain();
        assertEquals(2, LocalServer.receivedOn(AUTH).size());
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(2, pushCalls().size());
    }

    @Test
    public void tokenRefreshIntentRegistersTheTokenAgain() throws Exception {
        seedNick();
        startMain();
        // Services and requests from the start are cleared, so only the refresh's effects are
        // counted.
        shadowOf(app).clearStartedServices();
        LocalServer.received.clear();

        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        // The service the app declares for the InstanceID action is looked up through the package
        // manager.
        ServiceInfo service = app.getPackageManager().resolveService(refresh, 0).serviceInfo;
        Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), refresh).create().startCommand(0, 1);
        runStartedServices(app);

        // A refresh registers again without first asking for the status.
        assertEquals(Arrays.asList("register"), pushCalls());
        assertEquals("local-" + DeviceUtils.getDeviceIdOrFallback(app), LocalServer.receivedOn("/push/c2dm.php").get(0).params.get("dt"));
    }
}
