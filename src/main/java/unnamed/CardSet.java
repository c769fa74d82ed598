/*
 * Holds a 40-card deck as a Vector and deals from it. The 40-card constructor fills the vector and
 * calls shuffle. shuffle builds a random permutation of every value/suit pair, optionally
 * overwrites slots from an encoded list or a fixed layout, and repeats while positions 30 to 33
 * hold three 10s or three 7s. drawCard takes from the front and pickCard from the back; both
 * remove the card, so the vector shrinks as play goes on.
 */
package unnamed;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class CardSet {
	private static final String logTag = CardSet.class.getSimpleName();
	public static String[] DECK_TYPE_NAMES =
			{"Napoletane", "Piacentine", "Toscane", "Piemontesi",
					"Siciliane", "Bergamasche", "Bolognesi", "Trentine",
					"Trevisane", "Triestine", "Romagnole", "Sarde",
					"Milanesi", "Poker"
			};
	;

	public static String[] DECK_TYPE_NAMES_SUBSET =
			{
					"Bolognesi", "Triestine", "Trentine", "Sarde"
			};

	public Vector<Card> cards = new Vector();
	private int position = 0;
	/**
	 * The constructor shuffles before a caller can set this, so only a later shuffle call sees
	 * it.
	 */
	public boolean stacked = false;

	/**
	 * Any size other than 40 yields that many empty (0,0) cards and no shuffle. shuffle needs all
	 * 40 slots, since it sets indices 0 to 39 and Vector.set throws beyond the size.
	 */
	public CardSet(int number) {
		if (number == 40) {
			this.position = 0;
			// shuffle on the next line overwrites all 40 slots, so only the size of this
			// vector matters here.
			this.cards = createFullDeck();
			shuffle("");
		} else {
			this.cards = createEmptyDeck(number);
			this.position = -1;
		}
	}

	/**
	 * Removes and returns the front card; on an empty vector Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Card drawCard() {
		this.position = 0;

		Card ret = this.cards.get(this.position);
		this.cards.remove(this.position);

		return ret;
	}

	/**
	 * Removes and returns the last card; afterwards position equals the new size.
	 */
	public final Card pickCard() {
		this.position = (this.cards.size() - 1);

		Card ret = this.cards.get(this.position);
		this.cards.remove(this.position);
		this.position += 1;

		return ret;
	}

	public static String getDeckName(int idx) {
		return DECK_TYPE_NAMES[idx];
	}

	/**
	 * An empty string means a random deck. A non-empty one is a comma list of value.suit pairs,
	 * e.g. "10.4,1.2", written over slots 0 and 1 after the random fill; it also ends the loop
	 * after one pass.
	 */
	public final void shuffle(String rawPredefinedDeck) {
		boolean useEncodedDeck = rawPredefinedDeck.length() > 0;
		boolean stopCondition = false;
		while (!stopCondition) {
			float[] rawNumbers =
					new float[]
							{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
									0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
									0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
							0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
									0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
									0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
									0.0F, 0.0F, 0.0F, 0.0F};
			int[] forRand =
					new int[]{0, 0, 0, 0, 0, 0,
							0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0};

			// rawNumbers encodes each card as value + suit/10, for example value 3, suit 2 as 3.2;
			// the 40 entries cover every pair once.
			int i = 0;
			for (float value = 1.0F;
			value <= Card.VALUES.length; value += 1.0F) {
				for (float seme = 1.0F;
				seme <= Card.SUIT_IDS.length;
				seme += 1.0F) {
					i++;

					rawNumbers[(i - 1)] =
							(value +
									seme / Card.VALUES.length);
				}
			}

			// t walks a random permutation of 1 to 40. Each picked t is marked in forRand at the
			// start of the next pick, so the inner loop rejects repeats; slot 0 is marked on the
			// first pass only because t starts at 0.
			int t = 0;
			for (int i2 = 1; i2 <= 40; i2++) {
				do {
					if (forRand[t] == 0) {
						forRand[t] = 1;
					}
					Random r = new Random();
					t = r.nextInt(40) + 1;
				} while (forRand[t] == 1);

				// The integer part is the value and the digits after the decimal point are the
				// suit: 3.2 prints as "3.2" and becomes Card(3, 2).
				int h = (int) rawNumbers[(t - 1)];
				String tempString = String.valueOf(rawNumbers[(t - 1)]);
				int m = tempString.indexOf(".");
				int c = Integer.parseInt(
						tempString.substring(m + 1));
				this.cards.set(i2 - 1,
						new Card(h, c));
			}

			if (rawPredefinedDeck.length() > 0) {
				String[] parts = rawPredefinedDeck.split(",");

				for (int n = 0; n < parts.length; n++) {
					String[] subParts = parts[n].split("\\.");
					this.cards.set(n,
							new Card(
									Integer.parseInt(subParts[0]),
									Integer.parseInt(subParts[1])));
				}
			}

			// The loops put suit 1 values 1 to 10 in slots 0 to 9, suit 2 in slots 10 to 19, and
			// so on. The assignments below then overwrite slots 26 to 39, and only the last
			// assignment to each slot remains, e.g. slot 39 ends as Card(9, 1).
			if (this.stacked) {
				int i3 = 0;
				for (float value = 1.0F;
				value <= Card.SUIT_IDS.length;
				value += 1.0F) {
					for (float seme = 1.0F;
					seme <= Card.VALUES.length;
					seme += 1.0F) {
						i3++;
						rawNumbers[(i3 - 1)] =
								(seme +
										value / Card.VALUES.length);

						this.cards.set(i3 - 1,
								new Card((int) seme, (int) value));
					}
				}

				this.cards.set(39, new Card(9, 1));
				this.cards.set(38, new Card(8, 1));
				this.cards.set(37, new Card(7, 1));
				this.cards.set(36, new Card(6, 1));
				this.cards.set(35, new Card(5, 1));
				this.cards.set(34, new Card(4, 1));
				this.cards.set(33, new Card(10, 1));
				this.cards.set(32, new Card(10, 2));
				this.cards.set(31, new Card(10, 3));
				this.cards.set(30, new Card(10, 4));
				this.cards.set(29, new Card(3, 1));
				this.cards.set(28, new Card(2, 1));
				this.cards.set(27, new Card(1, 1));
				this.cards.set(26, new Card(1, 2));
				this.cards.set(39, new Card(7, 1));
				this.cards.set(38, new Card(2, 4));
				this.cards.set(37, new Card(6, 4));
				this.cards.set(36, new Card(2, 3));
				this.cards.set(35, new Card(5, 4));
				this.cards.set(34, new Card(8, 1));
				this.cards.set(33, new Card(4, 1));
				this.cards.set(32, new Card(1, 4));
				this.cards.set(31, new Card(2, 2));
				this.cards.set(30, new Card(7, 4));

				this.cards.set(39, new Card(9, 1));
				this.cards.set(38, new Card(5, 1));
				this.cards.set(37, new Card(4, 2));
				this.cards.set(36, new Card(9, 2));

				this.cards.set(35, new Card(5, 1));
				this.cards.set(34, new Card(4, 1));
				this.cards.set(33, new Card(1, 1));
				this.cards.set(32, new Card(1, 2));
				this.cards.set(31, new Card(1, 3));
				this.cards.set(30, new Card(1, 4));

				this.cards.set(29, new Card(4, 4));
				this.cards.set(28, new Card(2, 4));
				this.cards.set(27, new Card(2, 3));
			}

			if (useEncodedDeck) {
				return;
			}

			// Reshuffle while three 10s or three 7s lie at positions 30-33
			boolean hasThreeTens = hasThreeOfValue(10);
			boolean hasThreeSevens = hasThreeOfValue(7);
			stopCondition = !hasThreeTens && !hasThreeSevens;
		}
	}

	private static Vector<Card> createFullDeck() {
		Vector<Card> res = new Vector();

		String.format("gen_mazzo:: pali=%d, valori=%d",
				Card.SUIT_IDS.length, Card.VALUES.length);

		for (int l = 0; l < Card.SUIT_IDS.length; l++) {
			for (int j = 0; j < Card.VALUES.length; j++) {
				res.add(new Card(Card.SUIT_IDS[l], Card.VALUES[j]));
			}
		}

		return res;
	}

	private static Vector<Card> createEmptyDeck(int num) {
		// The Vector grows by a tenth of num, e.g. 4 for 40; for num under 10 the increment is 0
		// and Vector doubles instead.
		Vector<Card> res = new Vector(num, (int) (0.1D * num));

		new StringBuilder("gen_mazzo_empty:: size=").append(num)
				.append(" carte size=").append(res.size());

		for (int i = 0; i < num; i++) {
			res.add(new Card(0, 0));
		}

		return res;
	}

	private boolean hasThreeOfValue(int value) {
		String desc = "buff=";
		int count = 0;

		// Looks at the four slots 33, 32, 31 and 30 only; three or four matching values count.
		for (int j = 33; j > 29; j--) {
			Card card = this.cards.get(j);
			desc = desc + ", (i=" + j + ") c=" + card.toString();
			count = (card.value == value ? count + 1 : count);
		}

		new StringBuilder("Has3EqCardsOnTable:: ").append(desc)
				.append(", valoreCarta=").append(value)
				.append(", n=").append(count);

		return count >= 3;
	}

	final Card[] toArray() {
		Card[] array = new Card[this.cards.size()];

		for (int i = 0; i < array.length; i++) {
			array[i] = this.cards.get(i);
		}

		return array;
	}

	@Override
	public String toString() {
		String result = "";

		Iterator<Card> it = this.cards.iterator();
		while (it.hasNext()) {
			result +=
					it.next().toString() + ",";
		}

		// Drops the trailing comma, giving e.g. "3denari,10spade"; an empty vector makes
		// substring(0, -1) throw.
		result = "" + result.substring(0, result.length() - 1);

		return result;
	}
}
