/*
 * Runs the launcher menu: it shows the loading panel, sends the user's ids to the bootstrap auth
 * request, and then reveals and animates the buttons in onAlertDismissed. Button handlers open
 * single play, multiplayer setup, options, scores and info. Results from child activities come
 * back through onActivityResult, which uses the request code to choose what to do. The fields set
 * by the multiplayer result (mode, opponent ids, device address) are what startBriscola puts into
 * the game intent. A push bundle of type "update" opens the store page and closes the screen
 * before any of this happens.
 */
package com.application.game.briscola;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.application.common.exceptions.AppError;

import java.util.HashMap;

import unnamed.AlertHelper;
import unnamed.AnimationFactory;
import unnamed.AppPrefs;
import unnamed.AuthSession;
import unnamed.AuthSessionCallback;
import unnamed.AuthTask;
import unnamed.CompletionCallback;
import unnamed.DeviceUtils;
import unnamed.DiagnosticsLogger;
import unnamed.ExitDialog;
import unnamed.FacebookHelper;
import unnamed.FlowCallback;
import unnamed.ImageUtils;
import unnamed.NavigationHelper;
import unnamed.NetworkUtils;
import unnamed.PushListener;
import unnamed.PrefKeys;
import unnamed.RequestParams;
import unnamed.SettingsStore;
import unnamed.UserInfo;

public class Main extends BaseActivity {
	static private final String TAG = Main.class.getSimpleName();
	/**
	 * Sent to the game as game_start_mode: the single-play button sets it to 0, and a multiplayer
	 * result replaces it with that result's value.
	 */
	private int gameStartMode = 0;
	/**
	 * Starts empty; a multiplayer result overwrites it and may set it to null when that extra is
	 * absent.
	 */
	private String deviceAddress = "";
	/**
	 * These three Facebook fields stay null until a result for request 50 or 51 fills them, and
	 * they are not cleared afterwards.
	 */
	private String fbOpponentId = null;
	private String fbOpponentName = null;
	private String fbMyId = null;
	/**
	 * Created in onCreate and set to null in onDestroy; onAlertDismissed uses it, so it must run
	 * only between those two.
	 */
	private ExitDialog usernameDialog = null;

	@Override
	protected void onResume() {
		Intent intent = getIntent();
		new StringBuilder().append("onResume - intent: ").append(intent);
		if (intent != null) {
			boolean isQuit = getIntent().getBooleanExtra(getPackageName() + ".isQuit", false);
			boolean isReplay = getIntent().getBooleanExtra(getPackageName() + ".startNewGame", false);

			new StringBuilder().append("onResume").append(" - isQuit=").append(isQuit).append(", isReplay=").append(isReplay);
			// A quit request finishes here, after super.onResume.
			if (isQuit) {
				// super.onResume is still called first because Android throws if an activity's
				// onResume does not call it.
				super.onResume();
				finish();
				return;
			}

		}
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
		usernameDialog = null;
		// Ends the whole process once this activity is destroyed, so nothing else in the app
		// outlives the menu.
		System.exit(0);
    }

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When data is null the result counts as not quit, so a plain back from a child activity
		// never closes the menu.
		boolean isQuit = (data == null) ? false : data.getBooleanExtra(getPackageName() + ".isQuit", false);

		switch (requestCode) {
			// 49 is the request code used by startBriscola, so this is the result coming back from
			// the game.
			case 49: {
				boolean isReplay = (data == null) ? false : data.getBooleanExtra(getPackageName() + ".startNewGame", false);

				String.format("onActivityResult: isQuit=%s, isReplay=%s", isQuit, isReplay);
				if (isQuit) {
					finish();
					return;
				}
				else if (isReplay) {
					// Replay taps the single-play button in code. It is posted to the main looper,
					// so the click runs after this callback returns, and it resets the mode to 0
					// before relaunching.
					java.lang.Runnable r = new java.lang.Runnable() {
						@Override
						public final void run() {
							View v = findViewById(R.id.start_button_single);
							if (v != null)
								v.performClick();
						}
					};
					Handler h = new Handler(Looper.getMainLooper());
					h.post(r);
				}
				else {
					// If the game ended with neither quit nor replay, the menu is shown again.
					onAlertDismissed();
				}
				break;
			}
			case 50: {
				// With no data, the menu itself closes with RESULT_OK. With data, a game starts
				// only when an opponent id came back.
				if (data == null) {
					setResult(RESULT_OK);
					finish(); //go to parent activity immediately
				}
				else {
					fbOpponentId = data.getStringExtra(getPackageName() + ".fb_opponent_id"); //the chosen player
					fbOpponentName = data.getStringExtra(getPackageName() + ".fb_opponent_name");
					fbMyId = data.getStringExtra(getPackageName() + ".fb_my_id");

					new StringBuilder().append("onActivityResult: fb_opponent_id=").append(fbOpponentId).append(", my fb_id=").append(fbMyId);
					if (fbOpponentId != null)
						startBriscola();
				}
				break;
			}
			// 51 is the request code for multiplayer setup, whether it was opened from the button
			// or from an expired invite in onCreate.
			case 51: {
				if (data == null || resultCode == RESULT_CANCELED) {
					onAlertDismissed();
					break;
				}

				// A missing mode extra falls back to 0. All five fields are overwritten even when
				// some extras are absent.
				gameStartMode = data.getIntExtra(getPackageName() + ".game_start_mode", 0);
				fbOpponentId = data.getStringExtra(getPackageName() + ".fb_opponent_id");
				fbOpponentName = data.getStringExtra(getPackageName() + ".fb_opponent_name");
				fbMyId = data.getStringExtra(getPackageName() + ".fb_my_id");
				// This key is used as it stands, without the package-name prefix the other extras
				// use.
				deviceAddress = data.getStringExtra(PrefKeys.DEVICE_ADDRESS_KEY);
				startBriscola();
				break;
			}
			case 52: {
				onAlertDismissed();
				break;
			}
			default: {
				// Other request codes act only on RESULT_OK with data: they quit if the flag is
				// set, otherwise they show the menu again.
				if (resultCode == RESULT_OK && data != null) {
					if (isQuit)
						finish();
					else
						onAlertDismissed();
				}
				break;
			}
		}
	}

	/**
	 * App starts here
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getBriscolaApp().resetCounter();

		// push message asking for an update: open the store page and leave
		if (getIntent() != null && getIntent().getBundleExtra("messageBundle") != null) {
			Bundle bundle = getIntent().getBundleExtra("messageBundle");
			String url = null;
			String packageName = getPackageName();

			if (bundle.getString("pkg") != null && bundle.getString("pkg").length() > 1)
				packageName = bundle.getString("pkg");
			url = "market://details?id=" + packageName;
			if (bundle.getString("url") != null && bundle.getString("url").length() > 1)
				url = bundle.getString("url");
			new StringBuilder().append("onCreate: url=").append(url).append(", type=").append(bundle.getString("type")).append(", hasAM=").append(DeviceUtils.isPlayStoreInstalled(this));
			// Only "update" messages stop the start-up. The screen closes even when the store is
			// missing and nothing could be opened.
			if (bundle.getString("type").equals("update")) {
				if (DeviceUtils.isPlayStoreInstalled(this)) {
					Uri uri = Uri.parse(url);
					DeviceUtils.viewUri(this, uri);
				}
				finish();
				return;
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append("onCreate::C2DMessaging:: registered status: ");
		sb.append(getBriscolaApp().isSessionActive());

		ImageUtils.adaptLayout(findViewById(R.id.main_wnd), this);

		// Hides the buttons before launching, so onAlertDismissed must reveal them when the game
		// returns.
		findViewById(R.id.start_button_single).setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				gameStartMode = 0;
				showLoadingState();
				startBriscola();
			}
		});

		// The result of the setup screen arrives in case 51 of onActivityResult.
		findViewById(R.id.start_button_multiplay).setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				NavigationHelper nav = NavigationHelper.from(Main.this);
				Intent intent = new Intent(nav.activity, Multiplayer_Setup.class);
				nav.activity.startActivityForResult(intent, 51);
			}
		});

		findViewById(R.id.button_goto_facebook).setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				NavigationHelper nav = NavigationHelper.from(Main.this);
				Intent intent = new Intent(nav.activity, Info.class);
				intent.putExtra(nav.activity.getPackageName() + ".myString", "facebook");
				nav.activity.startActivity(intent);
			}
		});

		findViewById(R.id.start_button_options).setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				NavigationHelper nav = NavigationHelper.from(Main.this);
				nav.showOptions(34);
			}
		});

		findViewById(R.id.start_button_score).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Scores need a Facebook login. Otherwise an alert offers login, and success shows
				// the scores tab posted to the main looper. A login error shows a generic alert,
				// while a cancelled login, a flow error or a failed alert leave the menu
				// unchanged.
				if (FacebookHelper.isLoggedIn()) {
					NavigationHelper nav = NavigationHelper.from(Main.this);
					nav.showWebScore(0, null, "");
				} else {
					AlertHelper.show(Main.this, "", getString(R.string.fb_access_required_advice), 0, new PushListener() {
						public final void onSuccess() {
							FacebookHelper.startLoginFlow(Main.this, new FlowCallback() {
								@Override
								public final void onLoginCanceled() {
									TAG.getClass();
								}

								@Override
								public final void onLoginResult(AppError error) {
									TAG.getClass();
									new StringBuilder().append("onLoginCompleted: error=").append(error);
									if (error == null) {
										//show scores tab based on parameter
										Runnable r = new Runnable() {
											@Override
											public void run() {
												NavigationHelper nav = NavigationHelper.from(Main.this);
												nav.showWebScore(0, null, "");
											}
										};
										Handler handler = new Handler(Looper.getMainLooper());
										handler.post(r);
									} else {
										AlertHelper.show(Main.this, getString(R.string.app_name), getString(R.string.fb_generic_temporary_error), DeviceUtils.getAppIconRes(getBaseContext()));
									}
								}

								@Override
								public final void onFlowError(AppError error) {
									TAG.getClass();
									new StringBuilder().append("onError: error=").append(error);
								}
							});
						}

						@Override
						public final void onFailure(AppError error) {
						}
					});
				}

			}
		});

		findViewById(R.id.start_button_info).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NavigationHelper nav = NavigationHelper.from(Main.this);
				nav.showInfo(0, null, "");
			}
		});

		// The buttons stay hidden until onAlertDismissed runs; nothing further down in onCreate
		// reveals them.
		showLoadingState();

		// When the username dialog completes it calls onAlertDismissed, which checks the username
		// again and reopens the dialog if it is still empty.
		usernameDialog = new ExitDialog(this, new CompletionCallback() {
			@Override
			public final void onComplete() {
				onAlertDismissed();
			}
		});

		// send the user info with the bootstrap request
		AuthSession currSession = AuthSession.getInstance(this);
		String user_id = UserInfo.getInstance(this).getUserId();
		String fb_id = SettingsStore.getMyFacebookId(this);
		String fb_name = SettingsStore.getMyFacebookName(this);
		String.format("setUserInfo: user_id=%s, fb_id=%s, fb_name=%s", user_id, fb_id, fb_name);
		// The shared session's params are rebuilt on every onCreate, so earlier values are
		// replaced rather than merged.
		currSession.params = new HashMap<>();
		currSession.params.put("user_id", user_id);
		currSession.params.put("fb_id", fb_id);
		currSession.params.put("fb_name", fb_name);
		String auth_url = SettingsStore.getAuthUrl(this);
		String appId = SettingsStore.getAppId(this);
		String downloadChannel = SettingsStore.getDownloadChannel(this);
		String installReferrer = SettingsStore.getInstallReferrer(this);
		currSession.params.put("auth_url", auth_url);
		currSession.params.put("app_id", appId);
		currSession.params.put("download_channel", downloadChannel);
		currSession.params.put("install_referrer", installReferrer);

		DiagnosticsLogger callback = new BaseActivityLogger(this, currSession);
		String.format("MakeBootstrapAsync: user_id=%s", currSession.params.get("user_id"));
		// When a mandatory update is pending, no auth request is sent; the logger records the
		// event instead.
		if (AppPrefs.isMandatoryUpdateRequired(currSession.context)) {
			String.format("MakeBootstrapAsync: on qi");
			callback.logEvent();
		} else {
			// A missing user_id is only logged, and the request is still sent without it.
			if (DeviceUtils.isEmpty(currSession.params.get("user_id"))) {
				String.format("MakeBootstrapAsync: WARN: missing user_id");
			}
			// This flag keeps a second bootstrap from starting while one runs: a concurrent call
			// is reported as a failure, and the flag is set before the task starts.
			if (currSession.registering.get()) {
				String.format("MakeBootstrapAsync: WARN: another request is already running");
				callback.logFailure(new AppError("Another request already running"));
			} else {
				currSession.registering.set(true);
				currSession.authParams = new HashMap<>();
				RequestParams requestParams = new RequestParams(currSession.context, currSession.params.get("auth_url"),
						currSession.params.get("app_id"), currSession.params.get("download_channel"),
						currSession.params.get("install_referrer"), currSession.params.get("fb_id"),
						currSession.params.get("user_id"));
				// The callback gets the session, logger and request parameters so it can handle
				// the response; the task is also given the Facebook id, name and user id directly.
				AuthTask authTask = new AuthTask(currSession.context, requestParams,
						new AuthSessionCallback(currSession, callback, requestParams));
				authTask.fbId = currSession.params.get("fb_id");
				authTask.fbName = currSession.params.get("fb_name");
				authTask.userId = currSession.params.get("user_id");
				authTask.execute();
			}
		}

		DeviceUtils.notifyOnLayoutComplete(findViewById(R.id.main_wnd), new CompletionCallback() {
			@Override
			public void onComplete() {
				TAG.getClass();
				runOnUiThread(new java.lang.Runnable() {
					@Override
					public void run() {
						// nothing to do once the layout is complete
					}
				});
			}
		});

		// opened from an expired invite: go on to the Facebook match
		if (C2DM_Activity.isGotoFbMatch(getIntent()))
			startActivityForResult(new Intent(this, Multiplayer_Setup.class).putExtra(".goto_fb_mp", true), 51);
	}

	@Override
	protected final void onAlertDismissed() {
		super.onAlertDismissed();

		String username = SettingsStore.getUsername(this);
		String.format("chooseUsername:: username set: %s, %s", username, SettingsStore.getGender(this));
		// This needs usernameDialog from onCreate. The dialog opens when either the username or
		// the gender is empty, and never twice at once.
		if ((username.equals("") || SettingsStore.getGender(this).equals("")) && !usernameDialog.isShowing())
			usernameDialog.show();

		ImageView startBtn = (ImageView) findViewById(R.id.start_button_single);
		startBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.main_loadingPanel).setVisibility(View.GONE);
		findViewById(R.id.start_button_multiplay).setVisibility(NetworkUtils.isConnectedToInternet(this) ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.start_button_multiplay).setVisibility(View.VISIBLE);
		findViewById(R.id.start_button_options).setVisibility(View.VISIBLE);
		findViewById(R.id.start_button_score).setVisibility(View.VISIBLE);
		findViewById(R.id.start_button_info).setVisibility(View.VISIBLE);

		// Both buttons animate for 300 ms toward their on-screen spot, with y reduced by the
		// status bar height. For example, with x 100, y 500 and a 50 px bar, the start button's
		// first point is (300, 450) and its second is (100, 450). The multiplayer button's first
		// point uses -3x, which is the opposite side. The coords array is reused, so the second
		// read overwrites the first.
		View secondButton = findViewById(R.id.start_button_multiplay);
		int[] coords = {0, 0};
		startBtn.getLocationOnScreen(coords);
		Animation anim1 = AnimationFactory.createAnimation(300L, new Point(coords[0] * 3, coords[1] - DeviceUtils.getStatusBarHeight(this)), new Point(coords[0], coords[1] - DeviceUtils.getStatusBarHeight(this)));
		startBtn.startAnimation(anim1);
		secondButton.getLocationOnScreen(coords);
		Animation anim2 = AnimationFactory.createAnimation(300L, new Point(coords[0] * 3 * -1, coords[1] - DeviceUtils.getStatusBarHeight(this)), new Point(coords[0], coords[1] - DeviceUtils.getStatusBarHeight(this)));
		secondButton.startAnimation(anim2);
	}

	/**
	 * Wait for bootstrap response before enabling the large buttons
	 */
	private void showLoadingState() {
		// Hides all five menu buttons and shows the loading panel; onAlertDismissed reverses this.
		findViewById(R.id.start_button_single).setVisibility(View.INVISIBLE);
		findViewById(R.id.start_button_multiplay).setVisibility(View.INVISIBLE);
		findViewById(R.id.start_button_options).setVisibility(View.INVISIBLE);
		findViewById(R.id.start_button_score).setVisibility(View.INVISIBLE);
		findViewById(R.id.start_button_info).setVisibility(View.INVISIBLE);

		findViewById(R.id.main_loadingPanel).setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the game activity
	 */
	private void startBriscola() {
		// Copies the current mode, opponent and device fields into package-prefixed extras.
		// Request code 49 routes the game's result to the first case of onActivityResult.
		final Intent i = new Intent(this, Briscola.class);
		i.putExtra(getPackageName() + ".game_start_mode", gameStartMode);
		i.putExtra(getPackageName() + ".fb_opponent_id", fbOpponentId);
		i.putExtra(getPackageName() + ".fb_opponent_name", fbOpponentName);
		i.putExtra(getPackageName() + ".fb_my_id", fbMyId);
		i.putExtra(PrefKeys.DEVICE_ADDRESS_KEY, deviceAddress);

		startActivityForResult(i, 49);
	}

}
