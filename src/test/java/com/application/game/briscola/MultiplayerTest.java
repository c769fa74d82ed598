/*
 * Drives the app's multiplayer flows end to end under Robolectric: each test starts the menu
 * screen, walks the setup screen to one choice (random opponent, Bluetooth host or joiner,
 * Facebook invite) and then plays or inspects the game screen that Main starts. A local server
 * answers the app's network calls, and setUp resets its endpoint classes and the app's static
 * singletons before every test so that no test sees another's sessions. The helpers idle the main
 * looper in timed steps and poll a condition, because the screens animate and wait on background
 * threads. Results are handed between screens by hand through receiveResult, in the same way the
 * framework routes them.
 */
package com.application.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.application.common.facebook.LoginActivity;
import com.facebook.FacebookStandIn;
import com.google.android.c2dm.MyC2DMReceiver;

import localserver.AuthEndpoints;
import localserver.LocalServer;
import localserver.MpEndpoints;
import localserver.PushEndpoints;
import unnamed.AuthSession;
import unnamed.BluetoothService;
import unnamed.Card;
import unnamed.UserAgentProvider;
import unnamed.UserInfo;

/** The multiplayer choices of the setup screen, each played through to the game screen's end. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    /**
     * View ids of the user's three hand slots, indexed like players[0].hand.cards, so tap can pair
     * a valid card with the view it clicks.
     */
    private static final int[] HAND = {R.id.my_card_01, R.id.my_card_02, R.id.my_card_03};
    private Application app;
    /**
     * Package name, used as the prefix of every intent extra key the screens read and write.
     */
    private String pkg;

    @Before
    public void setUp() throws Exception {
        // The endpoint state is reset before every test because the tests set static flags on it,
        // such as unavailable, bot and expireNow.
        LocalServer.start();
        MpEndpoints.reset();
        PushEndpoints.reset();
        AuthEndpoints.variant = AuthEndpoints.CLEAN;
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Grants the network permissions up front, so code that checks for them runs under the
        // test application.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // Clears each class's private static instance field by reflection so that no state from an
        // earlier test survives, and points BriscolaApp's instance at the test application.
        setStatic(AuthSession.class, null);
        setStatic(UserInfo.class, null);
        setStatic(UserAgentProvider.class, null);
        setStatic(BriscolaApp.class, app);
        // the server's clock agrees with the phone's
        com.application.common.BaseApp.setServerTime(System.currentTimeMillis() / 1000 + "0");
        FacebookStandIn.reset();
        // The logged-in Facebook account has exactly one friend, id 2002, so row 0 of the friend
        // list is that friend; the tests expect 2002 as fbOpponentId and 1001 as the inviter's id.
        FacebookStandIn.Account ann = new FacebookStandIn.Account("1001", "Ann Example", null);
        ann.friends.add(new FacebookStandIn.Account("2002", "Bob Smith", null));
        FacebookStandIn.account = ann;
        // Clearing the static Facebook id and name makes the setup screen start logged out, which
        // inviteBob and expiredInviteOffersFacebookMatch rely on to see the connect panel.
        LoginActivity.facebookUserId = null;
        LoginActivity.facebookUserName = null;
        // The stored generic user name "tester" is the name the invite alert on the receiving
        // phone shows.
        app.getSharedPreferences("preffile", 0).edit().putString("generic-user", "tester")
                .putString("user-gender", "M").commit();
    }

    @After
    public void tearDown() throws Exception {
        setStatic(BriscolaApp.class, null);
        // Clears the Bluetooth device shadow's static state, so a peer paired in one test is gone
        // in the next.
        ShadowBluetoothDevice.reset();
    }

    private static void setStatic(Class<?> c, Object value) throws Exception {
        // Throws NoSuchFieldException when the class has no field named instance, which fails
        // setUp before any test runs.
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Idles the main looper in steps of the given time until done (false after about limit steps). */
    private static boolean idleUntil(BooleanSupplier done, long stepMs, int limit) throws InterruptedException {
        // The condition is checked before each step, so a condition that is already true returns
        // without idling; each step sleeps 10 ms of real time so background threads can progress,
        // then advances the looper clock by stepMs and runs what became due (with stepMs 0, only
        // work that is already due runs).
        for (int i = 0; i < limit && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
        // The final check decides the result: with 100 steps of 100 ms the loop covers at most 10
        // s of looper time, and a condition that turns true on the last step still counts. Callers
        // pass () -> false to get a plain fixed wait.
        return done.getAsBoolean();
    }

    /** Waits for an alert with this message. */
    private static void assertAlert(String message) throws InterruptedException {
        // Polls up to 100 steps of 100 ms for the latest showing dialog to carry exactly this
        // message; if it never does, the assert reports the actual message, or null when no dialog
        // is showing.
        idleUntil(() -> shownAlert() != null && message.equals(shadowOf(shownAlert()).getMessage().toString()), 100, 100);
        assertEquals(message, shownAlert() == null ? null : shadowOf(shownAlert()).getMessage().toString());
    }

    private static AlertDialog shownAlert() {
        // Only the most recent dialog is considered, so an older dialog still showing behind it is
        // never matched.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Main (never destroyed: its onDestroy ends the JVM) after the bootstrap answered, then its multiplayer button. */
    private static void startMain(Main[] main) throws InterruptedException {
        // The array hands the built activity back to the caller; setup() runs create, start and
        // resume, and the loading panel turns GONE once the bootstrap has answered, checked with
        // zero-length looper steps up to 500 times.
        main[0] = Robolectric.buildActivity(Main.class).setup().get();
        final View panel = main[0].findViewById(R.id.main_loadingPanel);
        assertTrue(idleUntil(() -> panel.getVisibility() == View.GONE, 0, 500));
    }

    private static ShadowActivity.IntentForResult openSetup(Main main) {
        // The button must start the setup screen for a result with request code 51, and startGame
        // later hands the answer back under the same request.
        main.findViewById(R.id.start_button_multiplay).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(51, started.requestCode);
        return started;
    }

    /** The setup screen's answer goes back to Main, which starts the game screen. */
    private Briscola startGame(Main main, ShadowActivity.IntentForResult setupStart, Activity setup) {
        // The setup screen must have finished, so that its result code and intent are its final
        // answer.
        assertTrue(setup.isFinishing());
        // Main receives that answer as the framework would deliver it and starts the game screen
        // for a result with code 49; Briscola is built from that very intent, so its extras reach
        // the game.
        shadowOf(main).receiveResult(setupStart.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        ShadowActivity.IntentForResult game = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Briscola.class.getName(), game.intent.getComponent().getClassName());
        assertEquals(49, game.requestCode);
        return Robolectric.buildActivity(Briscola.class, game.intent).setup().get();
    }

    /** Taps a card whenever the user may play, until the result screen opens; returns that start. */
    private static ShadowActivity.IntentForResult play(Briscola b) throws InterruptedException {
        // Each of up to 6000 rounds taps if allowed, checks for a started activity and then runs
        // 100 ms of looper time, which gives about ten minutes of game time before failing.
        for (int step = 0; step < 6000; step++) {
            tap(b, true);
            ShadowActivity.IntentForResult result = shadowOf(b).getNextStartedActivityForResult();
            if (result != null) {
                return result;
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The game's string form goes into the failure message to show where the match stalled.
        fail("the match did not end: " + b.game);
        return null;
    }

    private void assertResult(Briscola b, ShadowActivity.IntentForResult result) {
        assertEquals(Info.class.getName(), result.intent.getComponent().getClassName());
        // Missing extras read as -1 and would break the sum; a briscola deck holds 120 points in
        // all, so both scores must add up to 120, and the user's score must match players[0] of
        // the game.
        int me = result.intent.getIntExtra(pkg + ".myPuntiPlayer", -1);
        int pc = result.intent.getIntExtra(pkg + ".myPuntiComputer", -1);
        assertEquals(120, me + pc);
        assertEquals(b.game.players[0].points, me);
    }

    /** Menu, multiplayer, random opponent: the game screen Main starts for it. */
    private Briscola randomOpponent() throws InterruptedException {
        Main[] main = new Main[1];
        startMain(main);
        ShadowActivity.IntentForResult setupStart = openSetup(main[0]);
        // The setup screen is built from the intent Main started, so its extras and its result
        // request match.
        Multiplayer_Setup setup = Robolectric.buildActivity(Multiplayer_Setup.class, setupStart.intent).setup().get();
        setup.findViewById(R.id.start_button_multiplay_random).performClick();
        return startGame(main[0], setupStart, setup);
    }

    @Test
    public void randomOpponentServerUnavailablePlaysLocally() throws Exception {
        // With the multiplayer endpoint down, the game screen must show the error alert, switch to
        // gameStartMode 0 and still deal the user a full hand.
        MpEndpoints.unavailable = true;
        Briscola b = randomOpponent();
        assertAlert(app.getString(R.string.alert_mp_onerror_code3_text));
        assertEquals(0, b.gameStartMode);
        assertTrue(idleUntil(() -> dealt(b), 100, 50));
    }

    @Test
    public void randomOpponentPlaysWholeMatchAgainstServer() throws Exception {
        // With the bot flag set, the server seats its own player as joiner (BOT_UID), while this
        // phone is the waiter, whose uid is the one stored in userinfo.pref.
        MpEndpoints.bot = true;
        Briscola b = randomOpponent();

        assertTrue(idleUntil(() -> b.mpManager.isSessionActive(), 100, 200));
        MpEndpoints.Session s = MpEndpoints.session(b.mpManager.sessionId);
        assertEquals(MpEndpoints.BOT_UID, s.joinerUid);
        assertEquals(app.getSharedPreferences("userinfo.pref", 0).getString("user_id", ""), s.waiterUid);
        // the server's player leads; then the user's clock runs down
        assertTrue(idleUntil(() -> mayPlay(b) && b.game.table.cards.get(0).isValid(), 100, 100));
        TextView clock = (TextView) b.findViewById(R.id.mp_local_clock_text);
        // The clock is read twice with 20 steps of 100 ms (2 s of looper time) between the reads;
        // for example 30 then 28 passes, while 30 then 30 or 30 then 26 fails.
        int before = Integer.parseInt(clock.getText().toString());
        idleUntil(() -> false, 100, 20);
        int after = Integer.parseInt(clock.getText().toString());
        assertTrue(before + " -> " + after, after < before && after >= before - 3);
        ShadowActivity.IntentForResult result = play(b);
        assertResult(b, result);
        // The wait's result is not asserted, because the asserts below report a missing close
        // reason. The 40 moves are the 40 cards of the deck, each played once.
        idleUntil(() -> s.closeReasons.containsKey(s.waiterUid), 100, 50);
        assertEquals(40, s.moves.size());
        assertEquals("CLOSED", s.closeReasons.get(s.waiterUid));
    }

    /**
     * Hardware address of the paired peer; getRemoteDevice expects a well-formed address.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /** Bluetooth on, the other phone paired. */
    private static BluetoothDevice pairPeer() {
        // The peer is the adapter's only bonded device, so it is the first row of the paired list
        // that join clicks.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice peer = adapter.getRemoteDevice(MAC);
        shadowOf(peer).setName("Peer");
        shadowOf(peer).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.PHONE));
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(peer)));
        return peer;
    }

    /** Setup screen: the Bluetooth icon, then Host; discoverability granted for 600 s. */
    private Briscola host(Main main) throws InterruptedException {
        ShadowActivity.IntentForResult start = openSetup(main);
        Multiplayer_Setup setup = Robolectric.buildActivity(Multiplayer_Setup.class, start.intent).setup().get();
        setup.findViewById(R.id.mp_setup_bt).performClick();
        setup.findViewById(R.id.mp_setup_bt_host).performClick();
        ShadowActivity.IntentForResult discoverable = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        // The discoverability request is answered with 600 as its result code and no data, as the
        // framework reports a grant for that duration.
        shadowOf(setup).receiveResult(discoverable.intent, 600, null);
        Briscola b = startGame(main, start, setup);
        // The host's BluetoothService must open its server socket before linkedScreens can connect
        // the peer to it, so this polls in 10 ms steps up to 300 times.
        assertTrue(idleUntil(() -> b.btService.serverSocket != null, 10, 300));
        return b;
    }

    /** Setup screen: the Bluetooth icon, then Join; the host picked in the device list. */
    private Briscola join(Main main) throws InterruptedException {
        ShadowActivity.IntentForResult start = openSetup(main);
        Multiplayer_Setup setup = Robolectric.buildActivity(Multiplayer_Setup.class, start.intent).setup().get();
        setup.findViewById(R.id.mp_setup_bt).performClick();
        setup.findViewById(R.id.mp_setup_bt_join).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        // The join button starts the device list screen for a result with request code 1.
        assertEquals(1, pick.requestCode);
        Activity list = Robolectric.buildActivity(BTA.class, pick.intent).setup().get();
        // Five 100 ms steps let the list screen fill its paired devices before row 0 is read.
        idleUntil(() -> false, 100, 5);
        RecyclerView paired = (RecyclerView) list.findViewById(R.id.bt_paired_devices);
        paired.getChildAt(0).findViewById(R.id.bt_device_connect_button).performClick();
        // The list's result becomes the setup screen's answer to the pick, and the setup screen
        // then finishes with the chosen host.
        shadowOf(setup).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return startGame(main, start, setup);
    }

    /** Copies what one side writes into what the other reads, as the radio link would. */
    private static void link(final InputStream from, final OutputStream to) {
        // Each chunk is flushed as soon as it is written, so the reader sees bytes at once; the
        // copy ends when read returns zero or less, or when an IOException is thrown after either
        // side closes.
        Thread t = new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                for (int n; (n = from.read(buf)) > 0; ) {
                    to.write(buf, 0, n);
                    to.flush();
                }
            } catch (IOException e) {
                // link closed
            }
        });
        // A daemon thread never keeps the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
    }

    /** Host and joiner screens linked; returns the host's end of the link. */
    private Briscola[] linkedScreens(BluetoothSocket[] hostEnd) throws Exception {
        BluetoothDevice peer = pairPeer();
        Main[] main = new Main[1];
        startMain(main);
        Briscola h = host(main[0]);
        // The shadow server socket accepts the peer and yields the host's socket; the joiner's
        // socket targets the same service UUID, and two copier threads link each side's output
        // sink to the other side's input feeder, one per direction.
        BluetoothSocket toJoiner = shadowOf(h.btService.serverSocket).deviceConnected(peer);
        BluetoothSocket toHost = peer.createRfcommSocketToServiceRecord(BluetoothService.APP_UUID);
        link(shadowOf(toHost).getOutputStreamSink(), shadowOf(toJoiner).getInputStreamFeeder());
        link(shadowOf(toJoiner).getOutputStreamSink(), shadowOf(toHost).getInputStreamFeeder());
        // join runs after both copiers are running, so bytes the joiner writes once connected flow
        // straight to the host.
        Briscola j = join(main[0]);
        // The host's end is returned so the lost-link test can close its input feeder.
        hostEnd[0] = toJoiner;
        assertTrue(idleUntil(() -> dealt(h) && dealt(j), 100, 100));
        return new Briscola[] {h, j};
    }

    @Test
    public void bluetoothHostAndJoinerPlayTheSameMatch() throws Exception {
        Briscola[] screens = linkedScreens(new BluetoothSocket[1]);
        Briscola h = screens[0], j = screens[1];
        // The host names its opponent after the peer device. Each screen's players[0] is its own
        // user, so the joiner's own hand must equal the host's players[1] hand, and the reverse.
        assertEquals("Peer", h.mpManager.username);
        assertEquals(j.game.getTrumpCard(), h.game.getTrumpCard());
        assertEquals(j.game.players[0].hand.cards, h.game.players[1].hand.cards);
        assertEquals(j.game.players[1].hand.cards, h.game.players[0].hand.cards);

        // a player leads only once the peer's screen has finished the last trick too, as people do
        // (started activities are recorded app-wide: the two result screens come in either order)
        List<String> results = new ArrayList<>();
        // Per-screen count of rounds in a row in which that screen may play and is settled; a
        // screen taps only once its count reaches 5, that is, after 0.5 s of looper time.
        int[] waited = new int[2];
        for (int step = 0; step < 6000 && results.size() < 2; step++) {
            for (int k = 0; k < 2; k++) {
                Briscola me = screens[k], peer = screens[1 - k];
                // && binds before ||: a screen is settled when it already has a card in table slot
                // 0 to answer, or when the peer's table is empty, both have the same cards left
                // and the peer's own hand has as many cards as this screen's view of the opponent.
                boolean settled = me.game.table.cards.get(0).isValid() || peer.game.isTableEmpty()
                        && peer.game.getCardsLeft() == me.game.getCardsLeft()
                        && peer.game.players[0].countCards() == me.game.players[1].countCards();
                waited[k] = mayPlay(me) && settled ? waited[k] + 1 : 0;
                tap(me, waited[k] >= 5);
            }
            // Only the host's shadow is asked. Each result is kept as "own/other" points, so the
            // host's string and the joiner's string mirror each other.
            ShadowActivity.IntentForResult result = shadowOf(h).getNextStartedActivityForResult();
            if (result != null) {
                assertEquals(Info.class.getName(), result.intent.getComponent().getClassName());
                results.add(result.intent.getIntExtra(pkg + ".myPuntiPlayer", -1) + "/" + result.intent.getIntExtra(pkg + ".myPuntiComputer", -1));
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        int hp = h.game.players[0].points, jp = j.game.players[0].points;
        assertEquals(120, hp + jp);
        // The sets compare the two strings in any order; for example host 70 and joiner 50 give
        // {"70/50", "50/70"}.
        assertEquals(new HashSet<>(Arrays.asList(hp + "/" + jp, jp + "/" + hp)), new HashSet<>(results));
        assertEquals(h.game.players[0].points, j.game.players[1].points);
        // Three seconds of looper time let both sides close the link after the match, leaving both
        // services in STATE_NONE.
        idleUntil(() -> false, 100, 30);
        assertEquals(BluetoothService.STATE_NONE, h.btService.getState());
        assertEquals(BluetoothService.STATE_NONE, j.btService.getState());
    }

    @Test
    public void bluetoothLostLinkHandsPeerSeatToComputer() throws Exception {
        BluetoothSocket[] hostEnd = new BluetoothSocket[1];
        Briscola h = linkedScreens(hostEnd)[0];
        // the joiner leads the first trick: the host waits for its card when the link drops
        shadowOf(hostEnd[0]).getInputStreamFeeder().close();
        // The host must show the timeout alert, switch to gameStartMode 0, and then have the
        // computer play the joiner's lead into table slot 0.
        assertAlert(app.getString(R.string.alert_mp_onremotepeertimeout_text));
        assertEquals(0, h.gameStartMode);
        assertTrue(idleUntil(() -> h.game.table.cards.get(0).isValid(), 100, 100));
    }

    /** The user's hand holds its three cards; one being dealt holds fewer. */
    private static boolean dealt(Briscola b) {
        List<Card> cards = b.game.players[0].hand.cards;
        // The size and the third card are read under the list's monitor, so both reads see one
        // state of the list with respect to code that locks it the same way; a third card that is
        // not valid yet means dealing is still going on.
        synchronized (cards) {
            return cards.size() == 3 && cards.get(2).isValid();
        }
    }

    private static boolean mayPlay(Briscola b) {
        // True only when the user is not busy, the table's second slot holds value 0 and no
        // moving-card animation is visible.
        return !b.game.players[0].busy.get() && b.game.table.cards.get(1).value == 0
                && b.findViewById(R.id.tmp_moving_card).getVisibility() != View.VISIBLE;
    }

    /** One screen's turn: taps a card when allowed and the user may play. */
    private static void tap(Briscola b, boolean tap) {
        if (tap && mayPlay(b)) {
            // Clicks the first card that is valid and whose view is shown, at most one per call;
            // when no card qualifies, nothing happens.
            for (int i = 0; i < 3; i++) {
                if (b.game.players[0].hand.cards.get(i).isValid() && b.findViewById(HAND[i]).getVisibility() == View.VISIBLE) {
                    b.findViewById(HAND[i]).performClick();
                    break;
                }
            }
        }
    }

    /** Runs the Facebook screen the setup screen started, as far as it goes by itself. */
    private static LoginActivity facebookScreen(Activity from, ShadowActivity.IntentForResult[] started) throws InterruptedException {
        // The started request is stored in the array so the caller can answer the starting screen
        // with it.
        started[0] = shadowOf(from).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started[0].intent).setup().get();
        // Polls up to 200 steps of 50 ms until the screen has either finished by itself (login
        // done) or shows at least one friend row (picker ready).
        idleUntil(() -> login.isFinishing() || login.findViewById(R.id.fb_friends_list) != null
                && ((RecyclerView) login.findViewById(R.id.fb_friends_list)).getChildCount() > 0, 50, 200);
        return login;
    }

    private static void answer(Activity to, ShadowActivity.IntentForResult started, Activity from) {
        assertTrue(from.isFinishing());
        // Hands the finished screen's result back under the request that started it, as the
        // framework would.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Ann, logged out: Facebook button, the connect panel, login, Bob picked; the game screen Main starts. */
    private Briscola inviteBob(Main main) throws InterruptedException {
        ShadowActivity.IntentForResult start = openSetup(main);
        Multiplayer_Setup setup = Robolectric.buildActivity(Multiplayer_Setup.class, start.intent).setup().get();
        setup.findViewById(R.id.start_button_multiplay_facebook).performClick();
        idleUntil(() -> false, 100, 5);
        // Logged out, the Facebook button must reveal the connect panel.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.fb_generic_button_include_container).getVisibility());
        setup.findViewById(R.id.fb_generic_button_container).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        LoginActivity login = facebookScreen(setup, started);
        // The login screen's answer makes the setup screen start a second LoginActivity, which
        // serves as the friend picker.
        answer(setup, started[0], login);
        idleUntil(() -> false, 50, 5);
        LoginActivity picker = facebookScreen(setup, started);
        RecyclerView friends = (RecyclerView) picker.findViewById(R.id.fb_friends_list);
        // Row 0 is the account's only friend, id 2002.
        friends.getChildAt(0).findViewById(R.id.fb_badge_play_button).performClick();
        answer(setup, started[0], picker);
        Briscola b = startGame(main, start, setup);
        // A non-empty session id means the invite session now exists on the server.
        assertTrue(idleUntil(() -> b.mpManager.sessionId.length() > 0, 100, 100));
        return b;
    }

    /** A push as the push service hands it to the app's receiver; returns what its last notification opens. */
    private Intent deliver(Map<String, String> message) {
        // Each pair becomes a string extra, and handleIntent runs the receiver synchronously;
        // since notifications pile up within a test, the last one is taken, and null is returned
        // when none was shown.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : message.entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildIntentService(MyC2DMReceiver.class, push).create().handleIntent();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.isEmpty() ? null : shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    /** Bob's phone (push token registered for his Facebook id) gets the invite; its notification opens the invite screen. */
    private C2DM_Activity inviteOnBobsPhone() throws InterruptedException {
        // Exactly one push, the invite, must be queued for the friend's token.
        List<Map<String, String>> pushes = PushEndpoints.drain("tok-bob");
        assertEquals(1, pushes.size());
        // Bob's phone runs no match of its own
        BriscolaApp.multiplayerSession = null;
        Intent open = deliver(pushes.get(0));
        assertEquals(C2DM_Activity.class.getName(), open.getComponent().getClassName());
        C2DM_Activity screen = Robolectric.buildActivity(C2DM_Activity.class, open).setup().get();
        // The alert names the inviter by the generic user name stored in setUp.
        assertAlert(String.format(app.getString(R.string.alert_c2dm_invite_text), "tester"));
        return screen;
    }

    @Test
    public void facebookFriendAcceptsInviteAndMatchStarts() throws Exception {
        // Ties push token tok-bob to user id 7777 and Facebook id 2002, so the invite reaches that
        // token and the server later records 7777 as joiner.
        PushEndpoints.putToken("7777", "2002", "tok-bob");
        Main[] main = new Main[1];
        startMain(main);
        Briscola ann = inviteBob(main[0]);
        assertEquals("2002", ann.mpManager.fbOpponentId);
        // The session stays PENDING until the friend's screen joins it.
        assertEquals("PENDING", MpEndpoints.session(ann.mpManager.sessionId).status);

        C2DM_Activity invite = inviteOnBobsPhone();
        // Accepting the invite and idling lets the invite screen start the game for a result with
        // code 110, with the two Facebook ids swapped compared with the inviter.
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult game = shadowOf(invite).getNextStartedActivityForResult();
        assertEquals(110, game.requestCode);
        assertEquals("1001", game.intent.getStringExtra(pkg + ".fb_opponent_id"));
        assertEquals("2002", game.intent.getStringExtra(pkg + ".fb_my_id"));
        // Both screens share one app's preferences, so the user id is switched before the friend's
        // game screen is built.
        app.getSharedPreferences("userinfo.pref", 0).edit().putString("user_id", "7777").commit();
        Briscola bob = Robolectric.buildActivity(Briscola.class, game.intent).setup().get();

        assertTrue(idleUntil(() -> ann.mpManager.isSessionActive() && bob.mpManager.isSessionActive(), 100, 100));
        assertEquals(ann.mpManager.sessionId, bob.mpManager.sessionId);
        assertEquals("7777", MpEndpoints.session(ann.mpManager.sessionId).joinerUid);
        // Both screens must agree on the session and its cseq, and then deal the same trump.
        assertEquals(ann.mpManager.cseq, bob.mpManager.cseq);
        assertTrue(idleUntil(() -> dealt(ann) && dealt(bob), 100, 50));
        assertEquals(ann.game.getTrumpCard(), bob.game.getTrumpCard());
    }

    @Test
    public void facebookInviteDeclinedLeavesInviterToTimeout() throws Exception {
        PushEndpoints.putToken("7777", "2002", "tok-bob");
        Main[] main = new Main[1];
        startMain(main);
        Briscola ann = inviteBob(main[0]);
        C2DM_Activity invite = inviteOnBobsPhone();
        // Declining the invite finishes the invite screen without joining the session.
        shownAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invite.isFinishing());

        // no answer comes: the server lets the invite expire and the inviter is told
        MpEndpoints.expireNow = true;
        // Once the server expires the invite, the inviter gets the timeout alert and falls back to
        // gameStartMode 0.
        assertAlert(app.getString(R.string.on_fb_connection_timeout));
        assertEquals(0, ann.gameStartMode);
    }

    @Test
    public void expiredInviteOffersFacebookMatch() throws Exception {
        Bundle push = new Bundle();
        push.putString("type", "invite");
        push.putString("message", "Bob Smith");
        push.putString("extra", "2002.1001");
        // Created two hours ago (7200 s) with a validity of 600 s, the invite lapsed 6600 s ago,
        // so the expired text is shown.
        push.putString("createdate", String.valueOf(System.currentTimeMillis() / 1000 - 7200));
        push.putString("validity", "600");
        C2DM_Activity invite = Robolectric.buildActivity(C2DM_Activity.class,
                new Intent(app, C2DM_Activity.class).putExtra("messageBundle", push)).setup().get();
        assertAlert(String.format(app.getString(R.string.alert_c2dm_invite_text_expired), "Bob Smith"));
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the menu screen, which at once starts the setup screen for a
        // result.
        Intent menu = shadowOf(invite).getNextStartedActivity();
        assertEquals(Main.class.getName(), menu.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, menu).setup().get();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Multiplayer_Setup.class.getName(), start.intent.getComponent().getClassName());
        Multiplayer_Setup setup = Robolectric.buildActivity(Multiplayer_Setup.class, start.intent).setup().get();
        idleUntil(() -> false, 100, 5);
        // logged out: straight to the Facebook connect panel
        assertEquals(View.VISIBLE, setup.findViewById(R.id.fb_generic_button_include_container).getVisibility());
    }

    @Test
    public void pushesOpenTheScreensTheyName() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // Registers a store activity that accepts VIEW intents with the market scheme, so such
        // intents resolve in the package manager.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        BriscolaApp host = (BriscolaApp) app;

        // in the background, an update is a notification; it opens the menu screen, which opens the page and closes
        host.setForeground(false);
        Intent open = deliver(Map.of("msg_id", "7", "type", "update", "title", "New version", "message", "Update now",
                "url", "http://127.0.0.1:8765/app"));
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, open).setup().get();
        // Opened by the update notification, Main finishes at once after starting a view of the
        // push's url.
        assertTrue(main.isFinishing());
        assertEquals("http://127.0.0.1:8765/app", shadowOf(main).getNextStartedActivity().getDataString());

        // in front, an event opens the screen 100 ms later with the event's bundle
        host.setForeground(true);
        deliver(Map.of("msg_id", "8", "type", "on_event", "extra", "session-accepted_3-1001", "title", "Briscola",
                "message", "Bob"));
        // In the foreground, no notification is opened: an alarm is scheduled, and its saved
        // intent carries the push bundle plus an event id, which is the extra cut before its
        // underscore ("session-accepted_3-1001" gives "session-accepted").
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent event = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Main.class.getName(), event.getComponent().getClassName());
        assertEquals("session-accepted_3-1001", event.getBundleExtra("messageBundle").getString("extra"));
        assertEquals("session-accepted", event.getStringExtra(pkg + ".event_id"));

        // after a finished match, the server may ask for a match: the game screen opens, playing by itself
        com.application.common.BaseApp.acceptInvites = true;
        deliver(Map.of("msg_id", "9", "type", "on_event", "extra", "b-request"));
        // The b-request push starts the game screen directly from the application, in mode 1 with
        // opponent id "0" and auto_play set.
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(Briscola.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra(pkg + ".game_start_mode", 0));
        assertEquals("0", game.getStringExtra(pkg + ".fb_opponent_id"));
        assertTrue(game.getBooleanExtra(pkg + ".auto_play", false));
    }
}
