/*
 * Screen opened for an invite push. It reads a "messageBundle" extra from its intent and shows a
 * non-cancelable dialog, unless the sender name equals the user's own Facebook name. Creation and
 * onNewIntent both run the same path, so a later push reuses this activity. Accepting a live
 * invite starts the game activity for result, passing opponent IDs parsed from the bundle's
 * "extra". Accepting an expired one opens the login activity, flagged to go to a Facebook match.
 * Declining, pressing back, or any activity result finishes the screen.
 */
package com.application.common;

import android.content.Intent;
import android.os.Bundle;

import unnamed.AppHost;
import unnamed.AppPrefs;
import com.application.game.briscola.R;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.DialogHelper;
import unnamed.PushUtils;

/**
 * Base activity, which reacts on C2DM push type "invite".
 */
public class C2DM_Activity extends BaseActivity implements DialogHelper.DialogListener {

	/**
	 * The constant names are used as dialog IDs and compared in onDialogPositive, so renaming one
	 * changes the ID.
	 */
	enum InviteType {
		C2DM_MATCH_INVITE,
		C2DM_MATCH_INVITE_EXPIRED;
	}

	/**
	 * Sender name from the last shown invite, passed to the game activity as the opponent name.
	 */
	private String opponentName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		String.format("onCreate ---- %s", ((AppHost)getApplication()).isForeground());
		opponentName = "";

		showInviteRequest();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		String.format("onActivityResult: requestCode=%d, resultCode=%d, getPackageName()=%s"
				, requestCode, resultCode, getPackageName());

		// 110 is the request code used when starting the game activity, so returning from a game
		// leads to the login activity.
		if (requestCode == 110) {

    		startActivity(new Intent(this, (Class<?>) ((AppHost)getApplication()).getLoginActivityClass()));
    		finish();

		} else {

			if (data != null) {

				// isQuit is read from this activity's own intent, not from the returned data; when
				// it is true, the returned data is passed on as this activity's result.
				boolean isQuit = getIntent().getBooleanExtra(getPackageName() + ".isQuit", false);
				String.format("onActivityResult - isQuit=%s", isQuit);

				if (isQuit) {
				    setResult(RESULT_OK, data);
					finish();
				}
			}
	    	// Runs on every result other than 110, including after the isQuit branch has already
	    	// called finish.
	    	finish();

		}
    }

	private void showInviteRequest () {

		// Without a bundle no dialog is shown, and the activity stays open with nothing on it.
		final Bundle messageBundle = getIntent().getBundleExtra("messageBundle");
		if (messageBundle != null) {

			((AppHost)getApplication()).resetCounter();

			DialogHelper dialog = new DialogHelper(this, this);
			dialog.cancelable = false;
			final String message = messageBundle.getString("message");
			final String type = messageBundle.getString("type");
			new StringBuilder("showRequest: type=[").append(type).append("]");
			// A null message still shows the dialog. A message equal to the user's own Facebook
			// name shows nothing and leaves the activity open.
			if (message == null || !message.equals(AppPrefs.getMyFacebookName(this))) {
				opponentName = message;
				final String title = String.format(getString(R.string.alert_c2dm_invite_title), DeviceUtils.getAppLabel(this));
				String text = null;

				// Expiry is judged from the bundle's creation date and validity, adjusted by the
				// clock offset held by the application.
				if (PushUtils.isInviteExpired(((AppHost)getApplication()).getTimeOffset()
							, messageBundle.getString("createdate")
							, messageBundle.getString("validity"))) {

					text = "" + String.format(getString(R.string.alert_c2dm_invite_text_expired), opponentName);
					dialog.show(
							InviteType.C2DM_MATCH_INVITE_EXPIRED.toString()
							, getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()))
							, title
							, text
							, getString(R.string.alert_c2dm_invite_yes)
							, getString(R.string.alert_c2dm_invite_no));
				} else {
					text = String.format(getString(R.string.alert_c2dm_invite_text), opponentName);
					dialog.show(
							InviteType.C2DM_MATCH_INVITE.toString()
							, getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()))
							, title
							, text
							, getString(R.string.alert_c2dm_invite_yes)
							, getString(R.string.alert_c2dm_invite_no));
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		String.format("onNewIntent: foreground: %s", ((AppHost)getApplication()).isForeground());
		// The intent must be replaced here because showInviteRequest and onDialogPositive both
		// read getIntent().
		setIntent(intent);

		showInviteRequest();
	}

	/**
	 * Both helpers return false for a null intent or a missing extra. Their keys have no package
	 * prefix, unlike the game extras.
	 */
	public static boolean isFromC2dm (Intent intent) {
	    return intent != null ? intent.getBooleanExtra(".from_c2dm_act", false) : false;
	}

	public static boolean isGotoFbMatch (Intent intent) {
	    return intent != null ? intent.getBooleanExtra(".goto_fb_mp", false) : false;
	}

	@Override
	public final void onDialogNegative(String dialogID) {
		finish();
	}

	@Override
	public final void onDialogPositive(String dialogID) {
		String.format("OnOkClick: data=%s", dialogID);

		Intent intent = null;

		// A dialog ID that matches neither constant falls through both branches and leaves the
		// activity open.
		if (dialogID.equals(InviteType.C2DM_MATCH_INVITE_EXPIRED.toString())) {

			intent = new Intent(this, (Class<?>) ((AppHost)getApplication()).getLoginActivityClass());
			intent.putExtra(".from_c2dm_act", true);
			intent.putExtra(".goto_fb_mp", true);

			startActivity(intent);
			finish();

		} else if (dialogID.equals(InviteType.C2DM_MATCH_INVITE.toString())) {

			intent = new Intent(this, (Class<?>) ((AppHost)getApplication()).getGameActivityClass());

			Bundle bundle = getIntent().getBundleExtra("messageBundle");
			String extra = bundle.getString("extra");

			try {
				// extra must look like "opponentId.myId"; for "111.222" the opponent ID is 111 and
				// my ID is 222. If there is no dot, index 1 throws before any extra is put, and
				// the catch sets start mode 0 with no IDs. A missing "extra" throws here as well.
				String fb_opponent_id = extra.split("\\.")[0];
				String fb_my_id = extra.split("\\.")[1];
				String.format("OnOkClick: fb_opponent_id=%s, fb_my_id=%s", fb_opponent_id, fb_my_id);

				intent.putExtra(getPackageName() + ".game_start_mode", 1);
				intent.putExtra(getPackageName() + ".fb_opponent_id", fb_opponent_id);
				intent.putExtra(getPackageName() + ".fb_opponent_name", opponentName);
				intent.putExtra(getPackageName() + ".fb_my_id", fb_my_id);
			    intent.putExtra(getPackageName() + ".time", DeviceUtils.now());
				// mark it is was C2DM initiate
				intent.putExtra(".from_c2dm_act", true);

			} catch (Exception e) {
				if (DebugFlags.isEnabled()) {
					e.printStackTrace();
				}

				intent.putExtra(getPackageName() + ".game_start_mode", 0);
			}

			// Started for result so that onActivityResult sees request code 110 on return.
			startActivityForResult(intent, 110);
		}
	}
}
