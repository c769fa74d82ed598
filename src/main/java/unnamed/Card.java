/*
 * Models one playing card as two plain ints, a value and a suit, and turns it into points, a text
 * label and an image. getPoints reads the per-value point table, and getSuitName maps suits 1 to 4
 * onto SUIT_NAMES. getDrawable uses that suit name to load an image from the app assets or from a
 * deck stored in preferences, and falls back to a transparent card when it cannot. equals and
 * hashCode both use value and suit, so two cards with equal fields behave as one in collections.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.application.game.briscola.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

public class Card implements Cloneable {
	private static final String logTag = Card.class.getSimpleName();
	static final String[] SUIT_NAMES = {"denari", "coppe", "bastoni", "spade"};
	public static final int[] SUIT_IDS = {0, 1, 2, 3};
	public static final int[] VALUES =
			new int[]
					{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

	public int value = 0;
	public int suit = 0;
	// Points by card value (index = value)
	private int[] POINTS = {0, 11, 0, 10, 0, 0, 0, 0, 2, 3, 4};

	@Override
	public Object clone() {
		return copy();
	}

	public Card(int valoreCarta, int seme) {
		this.value = valoreCarta;
		this.suit = seme;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for a value outside 0 to 10; only values 1, 3, 8, 9
	 * and 10 score.
	 */
	final int getPoints() {
		return POINTS[this.value];
	}

	@Override
	public String toString() {
		return String.format("%d%s", this.value, getSuitName());
	}

	/**
	 * Suit 1 gives "denari" and suit 4 gives "spade". Suit 0 or out of range gives "", which makes
	 * getDrawable fall back to the transparent card.
	 */
	private String getSuitName() {
		int slen = this.SUIT_NAMES.length;

		return (this.suit > 0) && (this.suit <= slen) ?
				this.SUIT_NAMES[(this.suit - 1)] : "";
	}

	public final Drawable getDrawable(Activity activity, int idx, int rw, int rh) {
		Drawable dr;
		String fileTag = getSuitName();
		if (fileTag.length() <= 0) {
			new StringBuilder("icon:: carta=")
					.append(this.value)
					.append(", Seme=")
					.append(getSuitName());

			dr = activity.getResources().getDrawable(R.drawable.card_trasp);
		} else {
			DDeckManager dm = DDeckManager.getInstance(activity);

			String curDeck = CardSet.getDeckName(idx);
			// Read for the requested deck before idx can fall back to 0 below; once idx is 0 the
			// asset branch runs whatever this holds.
			boolean alreadyStored = dm.isStored(curDeck);
			if ((idx != 0) && dm.isDownloadable(curDeck)) {
				String.format("icon: WARN! want to use '%s' but was not downloaded",
						curDeck);
				idx = 0;
			}

			// Example: deck 0 (Napoletane), value 3, suit 1 gives "Napoletane/3d.png", using the
			// first letter of the suit name.
			String defaultResourceName =
					CardSet.getDeckName(idx)
							+ "/" + String.valueOf(this.value) +
							getSuitName().substring(0, 1) + ".png";

			try {

				InputStream is;
				if ((idx == 0) || !alreadyStored) {
					is = activity.getAssets().open(defaultResourceName);
				} else {
					// Stored decks are base64 strings in preferences, keyed by lower-case deck
					// name, value and suit letter; deck 2, value 10, suit 4 reads "toscane-10-s".
					String match =
							curDeck.toLowerCase(Locale.ITALY) + "-"
									+ this.value + "-" +
									getSuitName().substring(0, 1);
					String encoded =
							dm.prefs.getString(match, null);
					byte[] data = Base64.decode(encoded, Base64.DEFAULT);
					is = new ByteArrayInputStream(data);
				}

				dr = ImageUtils.loadCryptPng(is);

				if (dr != null) {
					String.format("icon:: %s bitmap size: %dx%d -- requested: %dx%d",
							toString(), ImageUtils.getBitmapWidth(dr),
							ImageUtils.getBitmapHeight(dr), rw, rh);
				} else {
					dr =
							activity.getResources().getDrawable(
									R.drawable.card_trasp);
				}
			} catch (Exception e) {
				new StringBuilder("icon: FATAL ERROR!! ").append(e.getMessage());
				if (DebugFlags.isEnabled()) {
					e.printStackTrace();
				}

				// Any exception above, such as a missing asset file, ends here on the transparent
				// card instead of reaching the caller.
				dr = activity.getResources().getDrawable(
									R.drawable.card_trasp);
			}
		}

		return dr;
	}

	public final boolean isValid() {
		return this.value > 0;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Card) && ((Card) o).value == this.value && ((Card) o).suit == this.suit;
	}

	@Override
	public int hashCode() {
		// Example: value 3, suit 2 hashes to 95; equal cards always hash alike because both fields
		// feed the sum.
		return this.value * 31 + this.suit;
	}

	/**
	 * Object.clone copies field by field, so the copy shares the POINTS array. Card implements
	 * Cloneable, so the catch branch and its null result are not reached.
	 */
	public final Card copy() {
		Card newCard;
		try {
			newCard = ((Card) super.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			newCard = null;
		}

		return newCard;
	}
}
