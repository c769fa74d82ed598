/*
 * Holds one seat's state in a two-player card game: its hand, the last pair of cards it took, a
 * running point total and a trick count. takeCards must receive exactly two cards, adding their
 * points and keeping copies of them. playCard replaces the hand slot at handIndex with a Card(0,
 * 0), and countCards counts only cards whose isValid is true.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("WeakerAccess")
public class Player {
    private static final String TAG = Player.class.getSimpleName();

    public enum PlayerKind {
        USER, PC, REMOTE_NET;
    }

    private Player.PlayerKind kind = null;

    public String name = "";

    // cards in hand
    public CardSet hand = null;
    public CardSet takenCards = null;
    private final int maxPoints = 60;

    public int points = 0; // points counter (0..120)
    private int tricksTaken = 0; // how many hands in this game
    public Card playedCard = null; // current hand card
    public int handIndex = -1;
    private int mode = AppPrefs.Phase.FIRST;

    public Player(String n, Player.PlayerKind _kind) {
        this.kind = _kind;

        // An empty name becomes "You"; a null name throws NullPointerException here.
        if (n.equals("")) {
            name = "You";
        } else {
            name = n;
        }

        hand = new CardSet(0);
        takenCards = new CardSet(2);
        points = 0;
        tricksTaken = 0;
        playedCard = null;
    }

    public AtomicBoolean busy = new AtomicBoolean(false);

    public final void setBusy(boolean b) {
        busy.set(b);
    }

    public final void takeCards(CardSet hand) {
        String.format("takeCards: %s", hand.cards);

        // carte.size == 2!
        if (hand.cards.size() != 2) {
            throw new RuntimeException("takeCards:: Invalid data! current size: " + hand.cards.size());
        }

        // Only the latest trick is kept here, while points keeps adding up across calls.
        takenCards.cards.clear();

        for (Card elem : hand.cards) {
            takenCards.cards.add(elem.copy());

            // count points
            points += elem.getPoints();
        }

        // increase tricks counter
        tricksTaken++;
    }

    /**
     * Utility function
     *
     * @return True when user points are greater than 60
     */
    public final boolean hasWon() {
        // The comparison is strict, so a player on exactly 60 has not won.
        return (points > maxPoints);
    }

    public final int countCards() {
        int count = 0;

        for (Card c : hand.cards) {
            if (c.isValid()) {
                count++;
            }
        }

        return count;
    }

    public final void playCard() {
        // handIndex starts at -1, so it must first be set to a real slot; otherwise the Vector set
        // throws ArrayIndexOutOfBoundsException.
        hand.cards.set(handIndex, new Card(0, 0));
    }
}
