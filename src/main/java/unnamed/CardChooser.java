/*
 * Static card picker over a hand padded to three slots. chooseReply adds trick-taking at the hard
 * level and falls back to chooseLead when nothing better applies. Empty slots and filtered-out
 * cards become Card(0,0), and every pick is checked with isValid before use.
 */
package unnamed;

/**
 * The computer's card choice, also used by autoplay for the user. Any card in hand is legal (there
 * is no duty to follow suit). The result is always one of the Card objects in hand, or a new
 * Card(0,0) when the hand holds no valid card; hand and table are never changed.
 */
public final class CardChooser {

	private CardChooser() {
	}

	/**
	 * Leads the least valuable non-trump card; with only trumps in hand, the least valuable trump.
	 */
	public static Card chooseLead(int trumpSuit, CardSet hand) {
		Card[] slots = slotsOf(hand);

		// Filtering keeps slot positions. If no valid card is left, as when every card is a trump,
		// the check below retries over the whole hand.
		Card ret = WinnerCalculator.lowestCard(filter(slots, trumpSuit, false));
		if (!ret.isValid()) {
			ret = WinnerCalculator.lowestCard(slots);
		}

		return ret;
	}

	/**
	 * Answers the card in table slot 1. Level 0 (easy) throws away the least valuable card. Any
	 * other level (hard) takes the trick with the best card of the led suit that wins it, or with
	 * the least trump when the led card carries points, else throws away the least valuable
	 * non-trump card.
	 */
	public static Card chooseReply(int level, int trumpSuit, CardSet hand, CardSet table) {
		// A table with fewer than two entries, or an invalid card in slot 1, means nothing was
		// led, so the computer leads.
		Card led = (table.cards.size() > 1) ? table.cards.get(1) : null;
		if ((led == null) || !led.isValid()) {
			return chooseLead(trumpSuit, hand);
		}

		Card[] slots = slotsOf(hand);
		if (level <= 0) {
			return WinnerCalculator.lowestCard(slots);
		}

		if (led.suit != trumpSuit) {
			Card[] winners = new Card[3];
			for (int i = 0; i < 3; i++) {
				Card c = slots[i];
				// Example: the led card has suit 2, and the hand holds a suit 2 card, a suit 3
				// card and an empty slot. Only the suit 2 card can count, and only if compare
				// answers "C2".
				boolean wins = c.isValid() && (c.suit == led.suit)
						&& WinnerCalculator.compare(trumpSuit, led, c).equals("C2");
				winners[i] = wins ? c : new Card(0, 0);
			}

			Card ret = WinnerCalculator.highestCard(winners);
			if (ret.isValid()) {
				return ret;
			}

			// With no winning card of the led suit, a trump is spent only when the led card
			// carries points. Otherwise, and whenever trump was led, chooseLead throws the lowest
			// non-trump card.
			if (led.getPoints() > 0) {
				ret = WinnerCalculator.lowestCard(filter(slots, trumpSuit, true));
				if (ret.isValid()) {
					return ret;
				}
			}
		}

		return chooseLead(trumpSuit, hand);
	}

	/**
	 * The first three hand slots, padded with Card(0,0).
	 */
	private static Card[] slotsOf(CardSet hand) {
		Card[] all = hand.toArray();
		Card[] slots = new Card[3];
		for (int i = 0; i < 3; i++) {
			// A hand of two cards gives [a, b, Card(0,0)]; cards past the third are ignored.
			slots[i] = (i < all.length) ? all[i] : new Card(0, 0);
		}

		return slots;
	}

	/**
	 * Keeps the trumps (or the non-trumps) in place and puts Card(0,0) in the other slots.
	 */
	private static Card[] filter(Card[] slots, int trumpSuit, boolean trumps) {
		Card[] ret = new Card[3];
		for (int i = 0; i < 3; i++) {
			boolean keep = slots[i].isValid() && ((slots[i].suit == trumpSuit) == trumps);
			ret[i] = keep ? slots[i] : new Card(0, 0);
		}

		return ret;
	}
}
