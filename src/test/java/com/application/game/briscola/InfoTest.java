/*
 * Drives the Info activity under Robolectric through each mode it can be started in: the options
 * panel, the dialect deck download, the win and loss screens and the web pages. It also covers the
 * rating prompt and the share chooser, and checks the preferences written, the result handed back
 * and the requests LocalServer records. setUp must run before any screen is built: it starts
 * LocalServer, grants network permissions, drops the UserInfo singleton, points
 * BriscolaApp.instance at this test's application and stores user id 4343. tearDown puts the
 * static state back. Background work is awaited by advancing the main looper and sleeping in
 * bounded loops.
 */
package com.application.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.TextView;

import com.application.common.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import localserver.InfoEndpoints;
import localserver.LocalServer;
import unnamed.Card;
import unnamed.DeviceUtils;
import unnamed.PrefsStore;
import unnamed.RateDialog;
import unnamed.ShareDialog;
import unnamed.SoundPlayer;
import unnamed.UserInfo;

/** The Info screen's modes (options, dialect deck, result, pages), the rating prompt and the invite chooser. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * The test's application; pkg is its package name, which prefixes every extra key Info reads
     * and writes.
     */
    private Application app;
    private String pkg;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // With the singleton cleared, UserInfo.getInstance below builds a fresh instance around
        // this test's application instead of reusing a context left by an earlier test.
        setStatic(UserInfo.class, "instance", null);
        setStatic(BriscolaApp.class, "instance", app);
        // User id 4343 feeds the derived values asserted later: the score checksum in the win test
        // and vc=8 in the help page URL.
        PrefsStore.savePref(UserInfo.getInstance(app).context, "userinfo.pref", "user_id", "4343");
    }

    @After
    public void tearDown() throws Exception {
        // The statics are cleared so the next test class does not see this test's application,
        // match or failing deck.
        setStatic(BriscolaApp.class, "instance", null);
        BriscolaApp.currentGame = null;
        // Undoes the "sarde" setting made by failedDeckDownloadSaysSoAndKeepsDeckUnstored, so only
        // that test sees a failed download.
        InfoEndpoints.unavailableDeck = "";
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField also finds private fields, and setAccessible lets the write through;
        // null is the target because the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A field of the app's sound player. */
    private Object field(String className, String name) throws Exception {
        // The named class must declare the field, and the SoundPlayer singleton must be an
        // instance of that class, or Field.get throws IllegalArgumentException.
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(SoundPlayer.getInstance(app));
    }

    /** Starts Info as NavigationHelper does: the mode in .myString, the other extras by name. */
    private Info start(String mode, Object... extras) {
        // Extra keys are the package name plus a suffix; the mode always goes under ".myString".
        Intent intent = new Intent(app, Info.class).putExtra(pkg + ".myString", mode);
        // The extras come in key-suffix/value pairs, so an odd count throws at extras[i + 1]. An
        // Integer is stored as an int extra and anything else is cast to Long, so a value of
        // another type throws ClassCastException. The split matters because getIntExtra does not
        // read a long extra: ".match_duration", 1000L must arrive as a long.
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                intent.putExtra(pkg + extras[i], (int) (Integer) v);
            } else {
                intent.putExtra(pkg + extras[i], (long) (Long) v);
            }
        }
        // setup() runs create, start and resume; the one second of looper time that follows lets
        // delayed work posted during resume run before the test looks at the screen.
        Info info = Robolectric.buildActivity(Info.class, intent).setup().get();
        idle(1000);
        return info;
    }

    private static void idle(long ms) {
        // The paused main looper only runs tasks whose time falls inside the advanced span, so
        // delays longer than ms stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, 0);
    }

    private static AlertDialog alert() {
        // This is the newest alert created, whether or not it is still showing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into the text "null", so a failed assertEquals
        // shows the values instead of throwing NullPointerException.
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Chooses a deck in the options, saves and confirms the download; waits for the alert that ends it. */
    private AlertDialog download(Info info, int deck) throws InterruptedException {
        ((Gallery) info.findViewById(R.id.gallery_decks)).setSelection(deck);
        // Saving with a deck that is not stored yet brings up a download confirmation instead of
        // saving.
        info.findViewById(R.id.options_save_img).performClick();
        idle(10);
        AlertDialog confirm = alert();
        // The question is formatted with the deck's entry in CardSet.DECK_TYPE_NAMES, so the
        // gallery position and the deck asked about must match.
        assertEquals(String.format(info.getString(R.string.ddeck_question), unnamed.CardSet.DECK_TYPE_NAMES[deck]), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread. The loop waits while the confirmation or a
        // progress dialog is still the newest alert, for up to 1000 rounds of 10 ms looper time
        // plus 10 ms sleep. The sleep gives the worker time, and idling delivers what it posted.
        // On timeout the confirmation itself is returned and the caller's message assertion fails.
        for (int i = 0; i < 1000 && (alert() == confirm || alert() instanceof android.app.ProgressDialog); i++) {
            idle(10);
            Thread.sleep(10);
        }
        // The download alone must not close the screen; the choice is only saved by a second press
        // of save.
        assertFalse(info.isFinishing());
        return alert();
    }

    @Test
    public void optionsSaveUnderTheGameKeysLevelOnlyBeforeFirstDraw() {
        // 34 cards left is what Main passes from its options button (see MainStartTest), and there
        // a level change is accepted; the start with 20 below is refused.
        Info info = start("choosecards_type", ".CardsLeft", 34);
        assertEquals(View.VISIBLE, info.findViewById(R.id.choosecards_panel).getVisibility());
        ((Gallery) info.findViewById(R.id.gallery_decks)).setSelection(1);
        ((Gallery) info.findViewById(R.id.gallery_dorsi)).setSelection(3);
        info.findViewById(R.id.easy_img).performClick();
        info.findViewById(R.id.soundno_img).performClick();
        info.findViewById(R.id.options_save_img).performClick();
        SharedPreferences p = prefs("preffile");
        assertEquals(1, p.getInt("cards_type", -1));
        assertEquals(3, p.getInt("cards_skin", -1));
        // The easy button stores level 0 and the no-sound button stores 0 for sounds.
        assertEquals(0, p.getInt("game_level", -1));
        assertEquals(0, p.getInt("sounds_enabled", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());

        // during a match (cards already drawn) a changed level is refused, the rest is saved
        info = start("choosecards_type", ".CardsLeft", 20);
        // The skin chosen in the first round is restored from the saved preferences when the
        // screen is built again.
        assertEquals(3, ((Gallery) info.findViewById(R.id.gallery_dorsi)).getSelectedItemPosition());
        info.findViewById(R.id.hard_img).performClick();
        info.findViewById(R.id.soundyes_img).performClick();
        info.findViewById(R.id.options_save_img).performClick();
        idle(10);
        // Only the level is refused: it stays 0, while the sound choice made in the same save is
        // written as 1.
        assertEquals(info.getString(R.string.change_level_error), message(alert()));
        assertEquals(0, p.getInt("game_level", -1));
        assertEquals(1, p.getInt("sounds_enabled", -1));
    }

    @Test
    public void dialectDeckDownloadsAllCardsAndTheyShow() throws Exception {
        Info info = start("choosecards_type", ".CardsLeft", 34);
        // LocalServer keeps requests from earlier tests, so counts and indexes here are taken
        // relative to before.
        int before = LocalServer.receivedOn("/auth/dd.php").size();
        AlertDialog done = download(info, 6);
        assertEquals(info.getString(R.string.ddeck_completed), message(done));

        List<LocalServer.Request> asked = LocalServer.receivedOn("/auth/dd.php");
        // One request is made per card, 40 in all, in a fixed order that starts with value "1d"
        // and ends with "10s".
        assertEquals(40, asked.size() - before);
        assertEquals("bolognesi", asked.get(before).params.get("dname"));
        assertEquals("1d", asked.get(before).params.get("value"));
        assertEquals("10s", asked.get(before + 39).params.get("value"));
        SharedPreferences dd = prefs("preffile-ddecks");
        assertEquals("1", dd.getString("bolognesi-sign", ""));
        // The file holds the deck's sign key plus 40 other entries.
        assertEquals(41, dd.getAll().size());

        // The bitmap has the width of the images the server serves, so the card is drawn from the
        // downloaded deck.
        Drawable card = new Card(3, 2).getDrawable(info, 6, 60, 96);
        assertEquals(InfoEndpoints.CARD_WIDTH, ((BitmapDrawable) card).getBitmap().getWidth());
        // saved now that the deck is stored
        info.findViewById(R.id.options_save_img).performClick();
        // With the deck stored, the same save button saves at once and closes the screen.
        assertEquals(6, prefs("preffile").getInt("cards_type", -1));
        assertTrue(info.isFinishing());
    }

    @Test
    public void failedDeckDownloadSaysSoAndKeepsDeckUnstored() throws Exception {
        InfoEndpoints.unavailableDeck = "sarde";
        Info info = start("choosecards_type", ".CardsLeft", 34);
        AlertDialog failed = download(info, 11);
        // The error alert embeds the server's own explanation in the ddeck_downloading_error text.
        assertEquals(String.format(info.getString(R.string.ddeck_downloading_error), "deck sarde is not available now"),
                message(failed));
        assertEquals("", prefs("preffile-ddecks").getString("sarde-sign", ""));
        // The deck has no sign and stays on offer, so the user can try the download again.
        assertTrue(unnamed.DDeckManager.getInstance(info).isDownloadable("Sarde"));
        // The default -1 comes back, so cards_type was never written.
        assertEquals(-1, prefs("preffile").getInt("cards_type", -1));
    }

    @Test
    public void winScreenPlaysSoundUploadsScoreAndOffersReplay() throws Exception {
        // the sound player (loaded by BriscolaApp) plays nothing at volume 0, the emulated default
        ((AudioManager) field("unnamed.SoundBank", "audioManager")).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        int before = LocalServer.receivedOn("/auth/a.php").size();
        // The duration is passed as a long (1000L), the other values as ints.
        Info info = start("winner_me", ".myPuntiPlayer", 70, ".myPuntiComputer", 50, ".match_duration", 1000L, ".game_start_mode", 0);
        assertEquals(View.VISIBLE, info.findViewById(R.id.winner_panel).getVisibility());
        assertEquals(info.getString(R.string.winner_me_msg), ((TextView) info.findViewById(R.id.winner_text_message)).getText().toString());
        assertEquals(info.getString(R.string.your_score_text) + " 70", ((TextView) info.findViewById(R.id.winner_score)).getText().toString());

        assertTrue(shadowOf((SoundPool) field("unnamed.SoundPoolPlayer", "soundPool")).wasResourcePlayed(R.raw.win));

        LocalServer.Request sent = null;
        // The score upload is asynchronous. For up to 300 polls of 20 ms (about 6 s), the newest
        // request on /auth/a.php is taken once it is newer than before and its "a" parameter is
        // "sscore".
        for (int i = 0; i < 300 && sent == null; i++) {
            List<LocalServer.Request> auth = LocalServer.receivedOn("/auth/a.php");
            sent = auth.size() > before && "sscore".equals(auth.get(auth.size() - 1).params.get("a")) ? auth.get(auth.size() - 1) : null;
            Thread.sleep(20);
        }
        assertNotNull(sent);
        assertEquals("70", sent.params.get("user_score"));
        assertEquals("50", sent.params.get("pc_score"));
        assertEquals("1000", sent.params.get("d"));
        // c is derived from d, the user id, the computer's and the user's scores: (1000 + (4343 +
        // 50) * 70) = 308510, and 308510 % 123 = 26, so c is "27".
        assertEquals(String.valueOf((1000 + (4343 + 50) * 70) % 123 + 1), sent.params.get("c"));

        info.findViewById(R.id.playagain_button_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Intent result = shadowOf(info).getResultIntent();
        assertTrue(result.getBooleanExtra(pkg + ".startNewGame", false));
        // The default here is true, so the assertion proves isQuit was written as false, not
        // merely left out.
        assertFalse(result.getBooleanExtra(pkg + ".isQuit", true));
    }

    @Test
    public void lossScreenBackDuringMatchOffersQuit() throws Exception {
        // With a match set in BriscolaApp.currentGame, back on the loss screen asks before
        // leaving.
        BriscolaApp.currentGame = new unnamed.BriscolaGame();
        BriscolaApp.currentGame.gameType = unnamed.BriscolaGame.GameType.TYPE_TWO;
        Info info = start("winner_pc", ".myPuntiPlayer", 50, ".myPuntiComputer", 70);
        assertEquals(info.getString(R.string.looser_me_msg), ((TextView) info.findViewById(R.id.winner_text_message)).getText().toString());
        info.onBackPressed();
        idle(10);
        AlertDialog quit = alert();
        assertEquals(info.getString(R.string.alert_gameover_text), message(quit));
        // The negative button returns isQuit true and closes the screen.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra(pkg + ".isQuit", false));
        assertTrue(info.isFinishing());
    }

    @Test
    public void pagesOpenTheirUrls() {
        Info info = start("info");
        assertEquals(View.VISIBLE, info.findViewById(R.id.web_panel).getVisibility());
        WebView web = (WebView) info.findViewById(R.id.WebViewInfo);
        // The info page is loaded as data, not from a URL, and includes the app's name.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(info.getString(R.string.app_name)));

        info = start("mp_help_page", ".game_start_mode", 2);
        web = (WebView) info.findViewById(R.id.WebViewInfo);
        // vc is the user id modulo 255: 4343 - 17 * 255 = 8. gm follows the .game_start_mode extra
        // of 2.
        assertEquals(info.getString(R.string.mp_base_mp_info_url) + "?user_id=4343&app_id=" + info.getString(R.string.app_id)
                        + "&app_key=&lang=" + DeviceUtils.getLocaleString() + "&v=" + DeviceUtils.getAppVersion(info)
                        + "&vc=" + (4343 % 255) + "&level=2&gm=2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, info.findViewById(R.id.web_panel).getVisibility());

        info = start("webscore");
        web = (WebView) info.findViewById(R.id.WebViewInfo);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(info.getString(R.string.score_base_url) + "?user_id=4343&"));
        // The score page shows no ad view.
        assertEquals(null, info.findViewById(R.id.info_adview));

        info = start("nointernet");
        assertEquals(View.VISIBLE, info.findViewById(R.id.nointernet_panel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.web_panel).getVisibility());

        // With no active network even the score page falls back to the no-internet panel.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        info = start("webscore");
        assertEquals(View.VISIBLE, info.findViewById(R.id.nointernet_panel).getVisibility());
    }

    @Test
    public void ratingAfterWinSendsHighToStoreAndLowToFeedbackPage() {
        // An activity that handles VIEW intents with the market scheme is registered, so the
        // high-rating intent has somewhere to go.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        // An old first-access date is stored before the screens open; the prompt below appears
        // with it.
        prefs("preffile").edit().putString("faccess", DeviceUtils.encodeString("2000-01-01 00:00:00")).commit();

        // play again before the 4 seconds are up: the closed screen asks nothing
        Info left = start("winner_equal", ".myPuntiPlayer", 60, ".myPuntiComputer", 60);
        // Playing again before the prompt's 4 seconds are up closes the screen, and the pending
        // prompt never shows.
        left.findViewById(R.id.playagain_button_img).performClick();
        idle(4000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

        for (int stars : new int[] {5, 2}) {
            Info info = start("winner_equal", ".myPuntiPlayer", 60, ".myPuntiComputer", 60);
            idle(4000);
            Dialog rate = ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            ((RatingBar) rate.findViewById(R.id.rate_dialog_bar)).setRating(stars);
            rate.findViewById(R.id.button_rate_dialog_now).performClick();
            // Any rating, high or low, marks the prompt as done.
            assertEquals("1", prefs("preffile").getString("rate-alert-done", ""));
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (stars == 5) {
                assertEquals("market://details?id=" + pkg, opened.getDataString());
                // The mark is removed so that the second round is prompted again.
                prefs("preffile").edit().remove("rate-alert-done").commit();
            } else {
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                // The feedback page is built from the intent the dialog started; its WebView is
                // the first child of the container, loaded with the star count and an xUA header.
                WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
                FrameLayout box = (FrameLayout) page.findViewById(R.id.webview_main_container);
                WebView web = (WebView) box.getChildAt(0);
                assertEquals(LocalServer.BASE + "/feedback.php?stars=2", shadowOf(web).getLastLoadedUrl());
                assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("xUA"));
            }
        }
    }

    @Test
    public void shareDialogListsTextAppsAndSendsInvite() {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type; this literal is well
            // formed, so it is only rethrown unchecked.
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // Two activities accept text SEND, so the chooser must list exactly these two.
        for (String app2 : new String[] {"mail", "chat"}) {
            ComponentName c = new ComponentName("org.example." + app2, "org.example." + app2 + ".Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, send);
        }
        // The no-internet mode serves only as a host activity for the dialog; it loads no page.
        Info info = start("nointernet");
        ShareDialog dialog = new ShareDialog(info);
        dialog.show();
        idle(100);
        RecyclerView list = dialog.findViewById(R.id.share_dialog_app_list);
        assertEquals(2, list.getChildCount());
        // Picking an entry closes the dialog and starts a SEND intent aimed at that app, with text
        // containing the store URL.
        list.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getComponent().getPackageName().startsWith("org.example."));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(DeviceUtils.getPlayStoreUrl(info)));
    }
}
