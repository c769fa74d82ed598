package unnamed;

import android.os.SystemClock;

import java.util.Random;
import java.util.Vector;

/**
 * Game state for two seats, where index 0 is always the user and index 1 the computer. The
 * constructor picks who leads and then calls reset(), which clears the deck, table and trump.
 */
@SuppressWarnings("WeakerAccess")
public class BriscolaGame {
    private static final String TAG = BriscolaGame.class.getSimpleName();
    private static final int CARDS_PER_HAND = 3;

    public Player[] players = null;
    public CardSet deck = null, discard = null, table = null;
    public int handCount = 0, firstPlayer = 0; // index of FIRST player (user or pc!)

    public static final class GameType {
        protected GameType() {
        }

        public static final int
                TYPE_ONE = 1,
                TYPE_TWO = TYPE_ONE + 1,
                TYPE_THREE = TYPE_TWO + 1;

        private static final int[] VALUES = {TYPE_ONE, TYPE_TWO, TYPE_THREE};
    }

    public int gameType;
    private static final int DECK_SIZE = 40;

    private static int MAX_POINTS = 60;
    private boolean finished = false;
    public boolean autoPlay = false; // initially manual mode
    public int peerVersion = 0, cardsType = 0, roundCount = 0;
    public Seat currentTurn = null;
    private int maxPlayers = 2;
    private long roundStartMillis = 0;

    private Card trumpCard = null;

    public BriscolaGame() {
        if (2 > maxPlayers) {
            throw new RuntimeException("init failed! overpassed MAX_PLAYERS");
        }

        // Init players array (user is at index 0):
        players = new Player[2];
        players[0] = new Player("player0", Player.PlayerKind.USER);
        players[1] = new Player("Computer", Player.PlayerKind.PC);

        roundStartMillis = SystemClock.uptimeMillis();
        roundCount = 1;

        // random 'ide'
        Random gen = new Random();
        // nextInt(2) gives 0 or 1, so either seat can lead the first round.
        firstPlayer = gen.nextInt(players.length);

        // currentTurn follows firstPlayer: 0 gives USER and 1 gives PC.
        currentTurn = (firstPlayer == 0) ? Seat.USER : Seat.PC;

        // This runs after firstPlayer is set because reset() reads it.
        reset();
    }

    public static void pause() {
    }

    public static void resume() {
    }

    /**
     * This restores handCount, the round timer, the game type, a new 40-card deck, a 2-slot table
     * and a null trump. Players, firstPlayer and roundCount keep their values.
     */
    public final void reset() {
        // initial values
        handCount = 0;

        roundStartMillis = SystemClock.uptimeMillis();

        gameType = BriscolaGame.GameType.TYPE_ONE;

        deck = new CardSet(DECK_SIZE);
        table = new CardSet(2);
        trumpCard = null;

        int ide = firstPlayer;

        String.format("init: ide=%d, round_count=%d", ide, roundCount);
    }

    public final long getElapsedMillis() {
        // uptimeMillis is not changed by wall-clock adjustments, so the elapsed time cannot jump
        // or go negative when the user changes the clock.
        return SystemClock.uptimeMillis() - roundStartMillis;
    }

    public final int getCardsLeft() {
        return deck.cards.size();
    }

    /**
     * This always draws CARDS_PER_HAND cards, whatever the hand already holds. The check below
     * then throws unless the hand ends with exactly 3 cards, so the hand must be empty on entry.
     */
    private void drawCards(Vector<Card> hand) {
        int startNum = CARDS_PER_HAND;

        if (hand.size() > 0) {
            String.format("trasf_carte:: WARN!! num_carte=%d, while player has %d", startNum, hand.size());
        }

        // XXX controllare le grandezze di mazzo.carte e del giocatore.carte
        for (int i = 0; i < startNum; i++) {
            Card c = deck.drawCard();
            hand.add(c);
        }

        if (hand.size() != 3) {
            throw new RuntimeException("trasf_carte:: data compromised! " + deck.cards.size());
        }
    }

    /**
     * Only empty hands are filled, and the leading seat draws first. The closing check fails when
     * more than 34 cards remain, as after a first deal that drew nothing: the first deal from a
     * full deck leaves 40 − 2×3 = 34, a later one fewer.
     */
    public final void dealCards() {
        String.format("dai_carte: mazzo.carte.size=%d, mano1=%d, ide=", deck.cards.size(), handCount, firstPlayer, currentTurn);
        String.format("dai_carte: player carte: %d, pc carte: %d", players[0].hand.cards.size(), players[1].hand.cards.size());

        // Distribuire carte se il mazzo non e' vuoto
        if (deck.cards.size() > 0) {
            // Look at IDE:
            if (firstPlayer == 0) {
                // user
                if (players[0].hand.cards.size() == 0) {
                    drawCards(players[0].hand.cards);
                }

                // pc
                if (players[1].hand.cards.size() == 0) {
                    drawCards(players[1].hand.cards);
                }
            } else {
                // pc
                if (players[1].hand.cards.size() == 0) {
                    drawCards(players[1].hand.cards);
                }

                // user
                if (players[0].hand.cards.size() == 0) {
                    drawCards(players[0].hand.cards);
                }
            }

            // Nel caso sia la prima mazzata (la briscola fu a zero)
            if (handCount == 0) {
                handCount++;

                // Pesca base (la cima del mazzo)
                Card c = deck.cards.get(deck.cards.size() - 1);
                trumpCard = c.copy();
            }
        }

        new StringBuilder("dai_carte: set briscolta to: ").append(getTrumpCard());
        new StringBuilder("dai_carte: tavolo=").append(table.cards).append(", mazzo.carte.size=").append(deck.cards.size());

        String.format("dai_carte: pc=%s, user=%s", players[1].hand.cards, players[0].hand.cards);

        if (deck.cards.size() > 34) {
            throw new RuntimeException("dai_carte:: data compromised! " + deck.cards.size());
        }
    }

    /**
     * This is null both before the first deal and when the stored card is not valid (isValid()).
     */
    public final Card getTrumpCard() {
        return (trumpCard != null && trumpCard.isValid()) ? trumpCard : null;
    }

    public final boolean isMatchFinished() {
        return sentenzia();
    }

    private boolean sentenzia() {
        String.format("isMatchFinished3: p=%s", toString());

        // The match counts as over only when neither hand holds a valid card, both
        // table slots are empty and the deck is empty.
        return (players[0].countCards() == 0) && (players[1].countCards() == 0)
                && isTableEmpty()
                && getCardsLeft() == 0;
    }

    public final boolean isUserTurn() {
        return (currentTurn == Seat.USER ? Player.PlayerKind.USER : Player.PlayerKind.PC) == Player.PlayerKind.USER;
    }

    /**
     * A slot counts as taken when its card value is above 0, since Card(0, 0) marks an empty slot.
     * With one card down, both isTableFull() and isTableEmpty() return false.
     */
    public final boolean isTableFull() {
        return ((table.cards.get(0).value > 0) && (table.cards.get(1).value > 0));
    }

    public final boolean isTableEmpty() {
        return ((table.cards.get(0).value == 0) && (table.cards.get(1).value == 0));
    }

    public final boolean isSecondSlotEmpty() {
        return (table.cards.get(1).value == 0);
    }

    @Override
    public String toString() {
        return String.format("{ide=%d,Player1=%s,round_count=%d,auto=%s,cards_left=%d,briscola=%s,table=%s,usr=%s,pc=%s,mazzo=%s}",
                firstPlayer, currentTurn, roundCount, autoPlay,
                getCardsLeft(), getTrumpCard() == null ? "null" : getTrumpCard(),
                table.cards,
                players[0].hand.cards, players[1].hand.cards,
                deck.cards
        );
    }

    public enum Seat {USER, PC}
}
