/*
 * Decides which of two played cards takes the trick, and picks the strongest or weakest card from
 * a three-card hand, ranking by points first and face value second. compare returns "C1" or "C2".
 * highestCard and lowestCard ignore suit and skip empty (value 0) slots.
 */
package unnamed;

public class WinnerCalculator {
	private static final String logTag = WinnerCalculator.class.getSimpleName();
	static String[] DECK_NAMES =
			{"Napoletane",
					"Piacentine",
					"Toscane",
					"Piemontesi",
					"Siciliane",
					"Bergamasche",
					"Bolognesi",
					"Trentine",
					"Trevisane",
					"Triestine",
					"Romagnole", "Sarde",
					"Milanesi",
					"Poker"};

	WinnerCalculator() {
	}

	/**
	 * Throws only when both cards are invalid. Exactly one trump wins. Otherwise differing suits
	 * go to the first card, and the same suit goes to more points, then higher value, with a full
	 * tie going to C2. Example: 3 versus 9 of one suit gives C1 (10 points against 3), and 2
	 * versus 7 gives C2 on value. trumpSuit must be 1 to 4, or the SUIT_NAMES lookup for the log
	 * line throws.
	 */
	public static String compare(int trumpSuit,
			Card firstCard,
			Card secondCard) {
		String winner = "";

		if (!firstCard.isValid() &&
				!secondCard.isValid()) {
			throw new RuntimeException("Invalid card(s)! carta1=" + firstCard
					+ ", carta2=" + secondCard);
		}

		String.format("Vincitore: %d,%s,%s", trumpSuit, firstCard, secondCard);
		boolean firstIsTrump = firstCard.suit == trumpSuit;
		boolean secondIsTrump = secondCard.suit == trumpSuit;

		if ((firstIsTrump || secondIsTrump) &&
				!(firstIsTrump && secondIsTrump)) {
			if (firstCard.suit == trumpSuit) {
				winner = "C1";
			} else {
				winner = "C2";
			}
		} else if (firstCard.suit != secondCard.suit) {
			winner = "C1";
		} else {
			winner = (firstCard.getPoints() > secondCard.getPoints() ?
					"C1" : "C2");

			if (firstCard.getPoints() == secondCard.getPoints()) {
				winner = (firstCard.value > secondCard.value ?
						"C1" : "C2");
			}
		}

		new StringBuilder("Vincitore(): [semeBriscola: ")
				.append(Card.SUIT_NAMES[(trumpSuit - 1)])
				.append("] (").append(firstCard).append(",")
				.append(secondCard).append(") ret=").append(winner);

		if (winner.equals("C1") ||
				(winner.equals("C2"))) {
			return winner;
		}
		throw new RuntimeException(
				"Vincitore(): Invalid return value! " + winner);
	}

	/**
	 * Reads only deck[0] to deck[2]. Ties in points go to the later card when its value is equal
	 * or higher; with no valid card the result is a new Card(0, 0). Example: values 1, 3 and 7
	 * return the 1, worth 11.
	 */
	static Card highestCard(Card[] deck) {
		Card[] partialDeck = {new Card(0, 0),
				new Card(0, 0),
				new Card(0, 0)};
		int j = 0;
		for (int i = 0; i < 3; i++) {
			if (deck[i].value > 0) {
				partialDeck[j] = deck[i];
				j++;
			}
		}

		Card bestCard = partialDeck[0];
		if (j >= 2) {
			for (int i = 0; i < (j - 1); i++) {
				if ((partialDeck[(i + 1)].getPoints() > bestCard.getPoints()) ||
				((partialDeck[(i + 1)].getPoints() == bestCard.getPoints()) && (
						partialDeck[(i + 1)].value >= bestCard.value))) {
					bestCard = partialDeck[(i + 1)];
				}
			}
		}

		new StringBuilder("CartaPiuAlta - a: ").append(bestCard.toString());

		return bestCard;
	}

	/**
	 * Mirrors highestCard: fewer points wins, then lower or equal value, so 2 and 4 (both 0
	 * points) return the 2.
	 */
	static Card lowestCard(Card[] deck) {
		Card[] partialDeck = {new Card(0, 0),
				new Card(0, 0),
				new Card(0, 0)};
		int j = 0;
		for (int i = 0; i < 3; i++) {
			if (deck[i].value > 0) {
				partialDeck[j] = deck[i];
				j++;
			}
		}

		Card leastCard = partialDeck[0];
		if (j >= 2) {
			for (int i = 0; i < (j - 1); i++) {
				if (partialDeck[(i + 1)].getPoints() < leastCard.getPoints() ||
						(
								partialDeck[(i + 1)].getPoints() == leastCard
										.getPoints() &&
										partialDeck[(i + 1)].value <= leastCard.value)) {
					leastCard = partialDeck[(i + 1)];
				}
			}
		}

		return leastCard;
	}
}
