/*
 * Plays the Briscola game activity against the computer under Robolectric, using taps and
 * main-looper time as a user would. The helpers start single-player games at a saved level, tap
 * the first card in hand, and work out card points and trick winners apart from the game. With
 * them playGame checks every trick: leader, hand size, deck count, who took it and the points. The
 * tests cover whole games on easy and hard with the result screen and its answer, taps out of
 * turn, leaving mid-trick, autoplay, and the options and help menu.
 */
package com.application.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.BriscolaGame;
import unnamed.Card;

/** The game screen against the computer, driven by taps and time as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class BriscolaGameTest {
    /**
     * View ids of the user's three hand slots, indexed like players[0].hand.cards.
     */
    private static final int[] HAND = {R.id.my_card_01, R.id.my_card_02, R.id.my_card_03};
    private Application app;
    private String pkg;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // the app singleton of an earlier test in this JVM
        Field f = BriscolaApp.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, app);
    }

    /** Starts the game screen as Main's single-player button does, with the level saved by the options. */
    private Briscola start(int level) {
        // commit writes synchronously, so the level is saved before the activity is built and
        // reads it.
        app.getSharedPreferences("preffile", 0).edit().putInt("game_level", level).commit();
        // Start mode 0 is the single-player game against the computer.
        Intent intent = new Intent(app, Briscola.class).putExtra(pkg + ".game_start_mode", 0);
        return Robolectric.buildActivity(Briscola.class, intent).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the first card still in hand; returns its hand index or -1. */
    private static int tapFirstCard(Briscola b) {
        for (int i = 0; i < 3; i++) {
            View card = b.findViewById(HAND[i]);
            // A slot counts only if its card is valid and its view visible, so emptied slots late
            // in the game are skipped: with slot 0 played, slot 1 is tapped.
            if (b.game.players[0].hand.cards.get(i).isValid() && card.getVisibility() == View.VISIBLE) {
                card.performClick();
                return i;
            }
        }
        return -1;
    }

    /** Points of a card by value: ace 11, three 10, king 4, queen 3, jack 2. */
    private static int points(Card c) {
        // The array has eleven entries so that value 10 is the last index; values 2 and 4 to 7
        // score 0.
        return new int[] {0, 11, 0, 10, 0, 0, 0, 0, 2, 3, 4}[c.value];
    }

    /**
     * Whether the card played second takes the trick: another suit wins only if it is trump; in
     * the same suit more points win, and at equal points the higher value. A 7 led and a 2
     * following in the same suit both score 0, and 7 is higher, so the leader keeps it.
     */
    private static boolean secondWins(int trump, Card first, Card second) {
        if (first.suit != second.suit) return second.suit == trump;
        if (points(first) != points(second)) return points(second) > points(first);
        return second.value > first.value;
    }

    /**
     * Plays whenever it is the user's turn until the result screen opens, checking every trick: who
     * leads, the cards in hand and in the deck, who takes it and the points.
     */
    private ShadowActivity.IntentForResult playGame(Briscola b) {
        BriscolaGame g = b.game;
        View flying = b.findViewById(R.id.tmp_moving_card);
        int tricks = 0;
        BriscolaGame.Seat leader = null;
        int me = 0, pc = 0;
        // Each player's top taken card; a different object in slot 0 later means that player took
        // a trick.
        Card[] taken = {g.players[0].takenCards.cards.get(0), g.players[1].takenCards.cards.get(0)};
        // At most 3000 steps of 100 ms, five minutes of looper time, before the test fails.
        for (int step = 0; step < 3000; step++) {
            ShadowActivity.IntentForResult result = shadowOf(b).getNextStartedActivityForResult();
            if (result != null) {
                // The result screen may open only after all 20 tricks: 40 cards, two per trick.
                assertEquals(20, tricks);
                return result;
            }
            for (int p = 0; p < 2; p++) {
                // Compares references: an unchanged top card means this player took nothing since
                // the last step.
                if (g.players[p].takenCards.cards.get(0) == taken[p]) continue;
                // players[p] took the trick: slot 0 holds the computer's card, slot 1 the user's
                taken[p] = g.players[p].takenCards.cards.get(0);
                Card pcCard = taken[p], userCard = g.players[p].takenCards.cards.get(1);
                boolean userLed = leader == BriscolaGame.Seat.USER;
                // The winner by the test's own rules, with the leader's card as the first card.
                boolean replyWins = secondWins(g.getTrumpCard().suit, userLed ? userCard : pcCard, userLed ? pcCard : userCard);
                // If the user led and the reply wins, the PC took the trick and must lead next; if
                // the PC led and the reply loses, the PC leads again; the taker always has the
                // next turn.
                assertEquals(userLed == replyWins ? BriscolaGame.Seat.PC : BriscolaGame.Seat.USER, g.currentTurn);
                // The player whose pile changed must be the one now on turn.
                assertEquals(p == 0 ? BriscolaGame.Seat.USER : BriscolaGame.Seat.PC, g.currentTurn);
                int points = points(pcCard) + points(userCard);
                // Only the taker's score grows, by both cards' points, measured from the totals
                // saved when the user last played.
                assertEquals(me + (p == 0 ? points : 0), g.players[0].points);
                assertEquals(pc + (p == 1 ? points : 0), g.players[1].points);
                tricks++;
            }
            // The user's turn is ready when they aren't busy, table slot 1 is empty and no card is
            // in flight.
            if (!g.players[0].busy.get() && g.isSecondSlotEmpty() && flying.getVisibility() != View.VISIBLE) {
                // the computer has led when the turn is its own, never otherwise
                leader = g.currentTurn;
                assertEquals(leader == BriscolaGame.Seat.PC, g.table.cards.get(0).isValid());
                // 40 cards minus 6 dealt minus 2 per trick: 34 before the first trick and 0 from
                // trick 17 on.
                assertEquals(Math.max(0, 34 - 2 * tricks), g.getCardsLeft());
                // Three cards until the deck runs out; after 18 tricks two remain, after 19 one.
                assertEquals(Math.min(3, 20 - tricks), g.players[0].countCards());
                // Scores before this trick, the base the next taker's gain is checked from.
                me = g.players[0].points;
                pc = g.players[1].points;
                assertTrue(tapFirstCard(b) >= 0);
            }
            idle(100);
        }
        fail("the game did not end, tricks=" + tricks + " " + g);
        return null;
    }

    private void assertResultScreen(Briscola b, ShadowActivity.IntentForResult result) {
        assertEquals(Info.class.getName(), result.intent.getComponent().getClassName());
        // The end-of-game screen is started with request code 0.
        assertEquals(0, result.requestCode);
        int me = result.intent.getIntExtra(pkg + ".myPuntiPlayer", -1);
        int pc = result.intent.getIntExtra(pkg + ".myPuntiComputer", -1);
        // The 40 cards hold 120 points in all, split between the two players.
        assertEquals(120, me + pc);
        assertEquals(b.game.players[0].points, me);
        // Over 60 wins, under 60 loses and exactly 60 is a draw: 61 against 59 gives winner_me.
        String winner = me > 60 ? "winner_me" : me < 60 ? "winner_pc" : "winner_equal";
        assertEquals(winner, result.intent.getStringExtra(pkg + ".myString"));
        // The game stays open while the result screen is shown.
        assertFalse(b.isFinishing());
    }

    /** Delivers what the result screen returns (Info.finishWithResult) and reads the game's own result. */
    private Intent answer(Briscola b, ShadowActivity.IntentForResult started, boolean isQuit, boolean newGame) {
        // Copies the started intent and adds the two flags that the result screen returns.
        Intent data = new Intent(started.intent).putExtra(pkg + ".isQuit", isQuit).putExtra(pkg + ".startNewGame", newGame);
        // Delivered as the RESULT_OK answer to that same intent; the idle that follows lets the
        // game handle it.
        shadowOf(b).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(100);
        // The result the game itself sets for the screen that started it.
        return shadowOf(b).getResultIntent();
    }

    @Test
    public void wholeGameOnEasyThenQuitReturnsToMenu() {
        Briscola b = start(0);
        ShadowActivity.IntentForResult result = playGame(b);
        assertResultScreen(b, result);

        // Quit: the game must finish and pass isQuit true and startNewGame false on to its caller.
        Intent back = answer(b, result, true, false);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(back.getBooleanExtra(pkg + ".isQuit", false));
        assertFalse(back.getBooleanExtra(pkg + ".startNewGame", true));
    }

    @Test
    public void wholeGameOnHardThenReplay() {
        Briscola b = start(2);
        ShadowActivity.IntentForResult result = playGame(b);
        assertResultScreen(b, result);

        // Main starts a new game on this answer (Main:98)
        Intent back = answer(b, result, false, true);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertFalse(back.getBooleanExtra(pkg + ".isQuit", true));
        assertTrue(back.getBooleanExtra(pkg + ".startNewGame", false));
    }

    @Test
    public void tapOutOfTurnIsIgnored() {
        Briscola b = null;
        // Restarts on hard, up to 30 times, until the computer has the first lead.
        for (int i = 0; i < 30 && (b == null || b.game.currentTurn != BriscolaGame.Seat.PC); i++) b = start(2);
        BriscolaGame g = b.game;
        assertEquals(BriscolaGame.Seat.PC, g.currentTurn);

        // during the who-starts badge the computer has the lead
        b.findViewById(HAND[0]).performClick();
        // The tap is ignored: table slot 1, the user's slot, still holds a card of value 0.
        assertEquals(0, g.table.cards.get(1).value);

        // Four seconds let the badge pass and the computer play into slot 0, shown in
        // playedcard_02.
        idle(4000);
        assertTrue(g.table.cards.get(0).isValid());
        assertEquals(View.VISIBLE, b.findViewById(R.id.playedcard_02).getVisibility());

        // one reply; a second tap before the trick is taken is ignored
        Card mine = g.players[0].hand.cards.get(0), kept = g.players[0].hand.cards.get(1);
        b.findViewById(HAND[0]).performClick();
        b.findViewById(HAND[1]).performClick();
        // Only the first tap is placed on the table.
        assertSame(mine, g.table.cards.get(1));

        // Three seconds let the trick be taken and new cards dealt, so 34 drops to 32, while the
        // untapped card keeps its hand slot.
        idle(3000);
        assertSame(kept, g.players[0].hand.cards.get(1));
        assertEquals(32, g.getCardsLeft());
    }

    @Test
    public void leavingDuringATrickDropsItsPendingTasks() {
        // Start mode 0 with no level saved by this test.
        Intent intent = new Intent(app, Briscola.class).putExtra(pkg + ".game_start_mode", 0);
        ActivityController<Briscola> game = Robolectric.buildActivity(Briscola.class, intent).setup();
        // Four seconds past the opening, so the user can play whether or not the computer led.
        idle(4000);
        BriscolaGame g = game.get().game;
        assertTrue(tapFirstCard(game.get()) >= 0);
        // the trick is taken: clearing the table and the deal are still to come
        for (int i = 0; i < 50 && !g.players[0].takenCards.cards.get(0).isValid()
                && !g.players[1].takenCards.cards.get(0).isValid(); i++) {
            idle(100);
        }
        // Still 34 cards: the trick is taken but nothing has been dealt when the activity goes
        // away.
        assertEquals(34, g.getCardsLeft());
        // Full teardown, then ten seconds of looper time; any task still pending after destroy
        // would run during this idle.
        game.pause().stop().destroy();
        idle(10000);
        assertTrue(game.get().isDestroyed());
    }

    @Test
    public void autoplayMakesTheFirstLeadAndEndsTheGame() {
        Intent intent = new Intent(app, Briscola.class).putExtra(pkg + ".game_start_mode", 0).putExtra(pkg + ".auto_play", true);
        Briscola b = null;
        // Up to 30 starts until the user has the first lead, so autoplay makes it.
        for (int i = 0; i < 30 && (b == null || b.game.currentTurn != BriscolaGame.Seat.USER); i++) {
            // a game the computer leads is left with autoplay off (hidden menu item a4)
            if (b != null) b.onOptionsItemSelected(new RoboMenu(b).add(0, R.id.menu_a4, 0, "a4"));
            b = Robolectric.buildActivity(Briscola.class, intent).setup().get();
        }
        assertEquals(BriscolaGame.Seat.USER, b.game.currentTurn);

        ShadowActivity.IntentForResult result = null;
        // Up to 300 seconds of looper time, one second per step, for autoplay to play out all
        // tricks.
        for (int i = 0; i < 300 && result == null; i++) {
            idle(1000);
            result = shadowOf(b).getNextStartedActivityForResult();
        }
        assertNotNull(result);
        // Both scores together must add up to the full 120.
        assertEquals(120, result.intent.getIntExtra(pkg + ".myPuntiPlayer", 0) + result.intent.getIntExtra(pkg + ".myPuntiComputer", 0));
    }

    @Test
    public void menuOpensOptionsAndHelpAndGameGoesOn() {
        Briscola b = start(2);
        // Four seconds past the opening, so the deck image is on screen.
        idle(4000);
        BriscolaGame g = b.game;
        ImageView deck = (ImageView) b.findViewById(R.id.imgMazzo);
        assertEquals(View.VISIBLE, deck.getVisibility());

        RoboMenu menu = new RoboMenu(b);
        assertTrue(b.onCreateOptionsMenu(menu));
        for (int id : new int[] {R.id.info, R.id.webscore, R.id.options, R.id.quit}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // The hidden item menu_a1 stays invisible in the normal menu.
        assertFalse(menu.findItem(R.id.menu_a1).isVisible());

        // options: a new card back is saved and comes back under request 52
        MenuItem options = menu.findItem(R.id.options);
        b.onOptionsItemSelected(options);
        ShadowActivity.IntentForResult opened = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(Info.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(52, opened.requestCode);
        assertEquals("choosecards_type", opened.intent.getStringExtra(pkg + ".myString"));
        // The options screen gets the deck count, 34 before any trick.
        assertEquals(34, opened.intent.getIntExtra(pkg + ".CardsLeft", 0));
        // Saves skin 5 as the options screen would; when the result arrives the game must reload
        // the deck image, expected as dorso06.
        app.getSharedPreferences("preffile", 0).edit().putInt("cards_skin", 5).commit();
        shadowOf(b).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        assertFalse(b.isFinishing());
        assertEquals(R.drawable.dorso06, shadowOf(deck.getDrawable()).getCreatedFromResId());

        // help: back on the info screen returns (false, false)
        b.onOptionsItemSelected(menu.findItem(R.id.info));
        opened = shadowOf(b).getNextStartedActivityForResult();
        // Help opens the same Info screen, with "info" and request code 0, the code the result
        // screen uses.
        assertEquals("info", opened.intent.getStringExtra(pkg + ".myString"));
        assertEquals(0, opened.requestCode);
        answer(b, opened, false, false);
        // Unlike the end-of-game answer, this answer to help leaves the game running.
        assertFalse(b.isFinishing());

        // the game goes on: the next trick is played and taken
        assertTrue(tapFirstCard(b) >= 0);
        idle(4000);
        // One trick later the deck is down to 32.
        assertEquals(32, g.getCardsLeft());
    }
}
