/*
 * Tests the card game's rules and its computer player under Robolectric. playMatch simulates whole
 * matches by working BriscolaGame's public fields directly. pcPlays always puts the computer's
 * card in table slot 0 and userPlays puts the user's card in slot 1, while the loop resolves each
 * trick, gives the lead to the winner and refills the hands. The other tests cover the trick
 * comparison, the deck and deal order, CardChooser's edge cases and loading card faces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.application.game.briscola.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/** The rules of Briscola and the computer player, driven the way Briscola.java drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameModelTest {

    /** Plays one match: the computer (seat 1) on the given level against a player of the first valid card. */
    private static int[] playMatch(int level) {
        BriscolaGame game = new BriscolaGame();
        game.dealCards();
        int trump = game.getTrumpCard().suit;
        int tricks = 0;
        while (!game.isMatchFinished()) {
            // The seat in currentTurn leads. When the user leads, its card is already in slot 1
            // when chooseReply reads the table.
            if (game.currentTurn == BriscolaGame.Seat.PC) {
                pcPlays(game, CardChooser.chooseLead(trump, game.players[1].hand));
                userPlays(game);
            } else {
                userPlays(game);
                pcPlays(game, CardChooser.chooseReply(level, trump, game.players[1].hand, game.table));
            }
            // Briscola.clearTable: the leader's card goes first
            String who = game.currentTurn == BriscolaGame.Seat.USER
                    ? WinnerCalculator.compare(trump, game.table.cards.get(1), game.table.cards.get(0))
                    : WinnerCalculator.compare(trump, game.table.cards.get(0), game.table.cards.get(1));
            // compare takes the leader's card first, and C1 means the leader won. If the user led
            // and the result is C1, true == true gives a user win. If the computer led and the
            // result is C2, false == false also gives a user win. The other two cases are computer
            // wins.
            boolean userWins = who.equals("C1") == (game.currentTurn == BriscolaGame.Seat.USER);
            game.currentTurn = userWins ? BriscolaGame.Seat.USER : BriscolaGame.Seat.PC;
            game.players[userWins ? 0 : 1].takeCards(game.table);
            // Each card at handIndex is played only after the trick was compared and collected,
            // and the draw below writes into that same slot.
            game.players[0].playCard();
            game.players[1].playCard();
            // Both slots go back to the empty Card(0, 0), so no card of the finished trick stays
            // on the table.
            game.table.cards.set(0, new Card(0, 0));
            game.table.cards.set(1, new Card(0, 0));
            tricks++;
            // Briscola.giveCards: the winner draws first into the slot it played
            if (game.getCardsLeft() > 0) {
                // The trump is the deck's last card, so on the 17th trick the winner draws the
                // 33rd card and the loser gets the trump.
                int first = userWins ? 0 : 1;
                Player a = game.players[first], b = game.players[1 - first];
                a.hand.cards.set(a.handIndex, game.deck.drawCard());
                b.hand.cards.set(b.handIndex, game.deck.drawCard());
            }
        }
        // The result holds user points, computer points, tricks played, then 1 or 0 for whether
        // the user and the computer have won.
        return new int[]{game.players[0].points, game.players[1].points, tricks,
                game.players[0].hasWon() ? 1 : 0, game.players[1].hasWon() ? 1 : 0};
    }

    private static void pcPlays(BriscolaGame game, Card c) {
        Player pc = game.players[1];
        int index = -1;
        // The match is by identity, so the chooser must return the very Card object held in the
        // hand. An empty card fails the assertion as invalid.
        for (int i = 0; i < pc.hand.cards.size(); i++) {
            if (pc.hand.cards.get(i) == c) {
                index = i;
            }
        }
        assertTrue("chosen card " + c + " not in hand " + pc.hand.cards, index >= 0 && c.isValid());
        pc.handIndex = index;
        game.table.cards.set(0, c);
    }

    private static void userPlays(BriscolaGame game) {
        Player user = game.players[0];
        int index = 0;
        // Takes the leftmost valid card. The loop has no upper bound, so the hand must hold a
        // valid card while the match is unfinished.
        while (!user.hand.cards.get(index).isValid()) {
            index++;
        }
        user.handIndex = index;
        game.table.cards.set(1, user.hand.cards.get(index));
    }

    @Test
    public void wholeMatchesScore120Over20TricksAndHardPlayWins() {
        int[] pcWins = new int[3];
        for (int level : new int[]{0, 2}) {
            for (int n = 0; n < 300; n++) {
                int[] r = playMatch(level);
                assertEquals(120, r[0] + r[1]);
                assertEquals(20, r[2]);
                // A player wins only with more than 60 of the 120 points, so a 60-60 split leaves
                // both flags at 0.
                assertEquals(r[0] > 60, r[3] == 1);
                assertEquals(r[1] > 60, r[4] == 1);
                pcWins[level] += r[4];
            }
        }
        // about 85% on hard and 62% on easy against this player
        assertTrue("hard won " + pcWins[2] + "/300", pcWins[2] > 210);
        assertTrue("easy won " + pcWins[0] + "/300", pcWins[0] < pcWins[2]);
    }

    @Test
    public void trickRule() {
        // Card takes the value first, then the suit; suit 1 is the trump throughout.
        int denari = 1;
        // trump against non-trump, either way round
        assertEquals("C2", WinnerCalculator.compare(denari, new Card(3, 2), new Card(2, 1)));
        assertEquals("C1", WinnerCalculator.compare(denari, new Card(2, 1), new Card(1, 2)));
        // two different non-trump suits: the leader wins
        assertEquals("C1", WinnerCalculator.compare(denari, new Card(2, 2), new Card(1, 3)));
        // same suit: points first, then value (A > 3 > K > C > J > 7)
        assertEquals("C2", WinnerCalculator.compare(denari, new Card(3, 2), new Card(1, 2)));
        assertEquals("C1", WinnerCalculator.compare(denari, new Card(10, 2), new Card(9, 2)));
        assertEquals("C1", WinnerCalculator.compare(denari, new Card(7, 2), new Card(4, 2)));
        assertEquals("C2", WinnerCalculator.compare(denari, new Card(3, 1), new Card(1, 1)));
    }

    @Test
    public void deckHolds40CardsDealsByThreesAndTheTrumpIsDrawnLast() {
        for (int n = 0; n < 200; n++) {
            CardSet deck = new CardSet(40);
            // Card's equals and hashCode decide distinctness, so a repeated card would shrink the
            // set below 40.
            Set<Card> distinct = new HashSet<Card>(deck.cards);
            assertEquals(40, distinct.size());
            int points = 0;
            for (Card c : distinct) {
                assertTrue(c.value >= 1 && c.value <= 10 && c.suit >= 1 && c.suit <= 4);
                points += c.getPoints();
            }
            assertEquals(120, points);
        }

        BriscolaGame game = new BriscolaGame();
        assertEquals(null, game.getTrumpCard());
        game.dealCards();
        Card trump = game.getTrumpCard();
        // Dealing six cards leaves 34, so index 33 is the last card, the one drawn last.
        assertEquals(trump, game.deck.cards.get(33));
        // both hands emptied again: the next deal refills them from the deck
        game.players[0].hand.cards.clear();
        game.players[1].hand.cards.clear();
        // A deal on emptied hands gives three cards each and leaves 34 - 6 = 28.
        game.dealCards();
        assertEquals(3, game.players[0].hand.cards.size());
        assertEquals(3, game.players[1].hand.cards.size());
        assertEquals(28, game.getCardsLeft());
        Card last = null;
        while (game.getCardsLeft() > 0) {
            last = game.deck.drawCard();
        }
        assertEquals(trump, last);
        // The same value in the next suit (4 wraps to 1) must differ, so the match above also
        // depends on the suit.
        assertNotEquals(new Card(trump.value, trump.suit % 4 + 1), last);
    }

    @Test
    public void chooserOnlyReturnsCardsFromTheHand() {
        // The hand holds two trumps of suit 1 and one card of suit 3.
        CardSet hand = new CardSet(3);
        hand.cards.set(0, new Card(2, 1));
        hand.cards.set(1, new Card(10, 1));
        hand.cards.set(2, new Card(4, 3));
        CardSet table = new CardSet(2);
        // hard: an ace of coppe led, no coppe in hand: the least trump takes it
        table.cards.set(1, new Card(1, 2));
        assertSame(hand.cards.get(0), CardChooser.chooseReply(2, 1, hand, table));
        // slot 1 empty (autoplay before the computer played): lead instead, no throw
        assertSame(hand.cards.get(2), CardChooser.chooseReply(2, 1, hand, new CardSet(2)));
        // an empty hand gives an empty card, not null
        assertFalse(CardChooser.chooseLead(1, new CardSet(3)).isValid());
        assertFalse(CardChooser.chooseReply(0, 1, new CardSet(3), table).isValid());
    }

    @Test
    public void cardImagesLoadFromAssets() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // bundled deck: assets/Napoletane/3c.png holds a PNG without its first 19 bytes
        InputStream in = act.getAssets().open("Napoletane/3c.png");
        // Only the first byte of the asset is read, and the decoded face's width must equal it.
        int width = in.read();
        in.close();
        Drawable face = new Card(3, 2).getDrawable(act, 0, 0, 0);
        assertTrue(face instanceof BitmapDrawable);
        assertEquals(width, ImageUtils.getBitmapWidth(face));
        // The empty Card(0, 0) draws the card_trasp resource instead of an asset image.
        assertEquals(R.drawable.card_trasp,
                org.robolectric.Shadows.shadowOf(new Card(0, 0).getDrawable(act, 0, 0, 0)).getCreatedFromResId());
    }
}
