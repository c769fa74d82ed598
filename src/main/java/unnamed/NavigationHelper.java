/*
 * Starts the Info activity for choosing cards and for the info, web score and game-over pages.
 * Callers first obtain the helper with from(activity), then call one of the show methods. Each
 * show method builds an Intent whose extra keys are the activity's package name plus a suffix.
 * showGameOver picks the winner tag from the two players and passes it as the page to showResult,
 * which adds points, match duration, start mode and opponent id.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.application.game.briscola.Info;

/**
 * One shared instance serves every caller. from overwrites its activity, so each start
 * method launches from the activity passed most recently.
 */
public class NavigationHelper {
	private static final String logTag = NavigationHelper.class.getSimpleName();
	private static NavigationHelper instance;
	private final int requestCodeFirst;
	private final int requestCodeFourth;
	private final int requestCodeSecond;
	private final int requestCodeThird;

	public Activity activity;

	static {
		instance = new NavigationHelper();
	}

	private NavigationHelper() {
		this.activity = null;
		this.requestCodeFirst = 2001;
		this.requestCodeSecond = 2002;
		this.requestCodeThird = 2003;
		this.requestCodeFourth = 2004;
	}

	public static NavigationHelper from(Activity activity) {
		instance.activity = activity;
		return instance;
	}

	public final void showOptions(int cardsLeft) {
		Intent i = new Intent(this.activity, Info.class);
		i.putExtra(this.activity.getPackageName() + ".myString",
				"choosecards_type");
		i.putExtra(this.activity.getPackageName() + ".CardsLeft", cardsLeft);
		// Request code 52 marks the choose-cards result. showResult always uses 0.
		this.activity.startActivityForResult(i, 52);
	}

	public final void showInfo(int startCode, BriscolaGame game,
			String facebookFriendId) {
		showResult(Info.class, "info", startCode, game, facebookFriendId);
	}

	public final void showWebScore(int startCode, BriscolaGame game,
			String facebookFriendId) {
		showResult(Info.class, "webscore", startCode, game, facebookFriendId);
	}

	public final void showGameOver(int startCode, BriscolaGame game,
			String facebookFriendId) {
		String winnerTag = "";

		// players[0] is checked first, so it gets the tag if both report a win. When neither
		// reports a win and the score is not 60, the repeated check below is still false and the
		// tag becomes "winner_pc".
		if (game.players[0].hasWon()) {
			winnerTag = "winner_me";
		} else if (game.players[1].hasWon()) {
			winnerTag = "winner_pc";
		} else {
			// 60 points each means a draw
			boolean isDraw =
					(game.players[0].points == 60);
			if (isDraw) {
				winnerTag = "winner_equal";
			} else {

				if (game.players[0].hasWon()) {
					winnerTag = "winner_me";
				} else {
					winnerTag = "winner_pc";
				}
			}
		}

		showResult(Info.class, winnerTag, startCode, game, facebookFriendId);
	}

	/**
	 * Example: with package name p and page "info", the Intent carries "info" under "p.myString";
	 * facebookFriendId is put in even when it is null.
	 */
	public final void showResult(final Class<?> activityClass, String page,
			int startCode, BriscolaGame game, String facebookFriendId) {
		Intent i = new Intent(this.activity, activityClass);
		i.putExtra(this.activity.getPackageName() + ".myString", page);
		// With a null game, the points and duration extras are left out. Only page, start mode
		// and opponent id are sent.
		if (game != null) {
			i.putExtra(this.activity.getPackageName() + ".myPuntiPlayer",
					game.players[0].points);
		}

		if (game != null) {
			i.putExtra(this.activity.getPackageName() + ".myPuntiComputer",
					game.players[1].points);
		}

		if (game != null) {
			i.putExtra(this.activity.getPackageName() + ".match_duration",
					game.getElapsedMillis());
		}

		i.putExtra(this.activity.getPackageName() + ".game_start_mode",
				startCode);

		i.putExtra(this.activity.getPackageName() + ".fb_opponent_id",
				facebookFriendId);
		this.activity.startActivityForResult(i, 0);
	}
}
