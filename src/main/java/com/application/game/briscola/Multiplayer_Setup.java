/*
 * Lets the player pick how a multiplayer match starts (a random online opponent, a Facebook
 * friend, or a Bluetooth host or join) and reports the choice to the calling activity through a
 * result Intent, then finishes. The screen is one layout whose sections are swapped by visibility:
 * onAlertDismissed restores the main choice, and the click handlers hide it to show the Facebook
 * connect panel, the Bluetooth host/join buttons or a loading panel. Bluetooth steps that need
 * system screens go through startActivityForResult, and onActivityResult forwards their outcomes
 * to the listener that the Bluetooth icon installs on btAdapterHelper. The showBtOptions flag
 * tells onResume and onBackPressed whether the Bluetooth choice should stay on screen.
 */
package com.application.game.briscola;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.common.exceptions.AppError;
import com.application.common.facebook.User;

import unnamed.AlertHelper;
import unnamed.BluetoothService;
import unnamed.DeviceUtils;
import unnamed.DialogHelper;
import unnamed.FacebookHelper;
import unnamed.FlowCallback;
import unnamed.FriendPickerCallback;
import unnamed.NetworkUtils;
import unnamed.PrefKeys;
import unnamed.ShareDialog;
import unnamed.ImageUtils;

public class Multiplayer_Setup extends BaseActivity implements DialogHelper.DialogListener {

    static final String TAG = Multiplayer_Setup.class.getSimpleName();

    /**
     * Stays 0 until one of the finish methods sets it to 1 (online or Facebook) or 2 (Bluetooth)
     * just before the result is sent.
     */
    private int gameStartMode = 0;

    /**
     * One-shot flag: set when the host/join buttons are shown, then cleared by the next onResume
     * so that resume keeps that layout once instead of resetting it.
     */
    boolean showBtOptions = false;

    /**
     * Created lazily by the Bluetooth icon click and released in onDestroy; the host and join
     * handlers dereference it without a null check, since those buttons only become visible
     * through the Bluetooth icon path that creates it.
     */
    private BluetoothService btAdapterHelper = null;

    /**
     * Android delivers onActivityResult before onResume, so when the enable or discoverable screen
     * returns and its listener sets showBtOptions, this resume consumes the flag and leaves
     * host/join visible; any other resume falls back to the main layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (showBtOptions) {
            showBtOptions = false;
        } else {
            onAlertDismissed();
        }
    }

    /**
     * Stops the Bluetooth service and drops the reference so a later onActivityResult on this
     * instance skips all handling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btAdapterHelper != null) {
            btAdapterHelper.stop();
            btAdapterHelper = null;
        }
    }

    /**
     * Results are ignored while btAdapterHelper is null, so only flows started after the Bluetooth
     * icon was tapped reach the listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (btAdapterHelper != null) {
            BluetoothService b = this.btAdapterHelper;

            boolean handled = false;
            // Code 3 is the discoverable request made by the host button; the join button's picker
            // and enable requests come back as codes 1 and 2.
            switch (requestCode) {
                ////////////////////////////// REQUEST_CONNECT_DEVICE \\\\\\\\\\\\\\\\\\\\\\\\\\\\
                case 1:
                    if (resultCode == RESULT_OK) {
                        handled = true;  ////// Get the device MAC address
                        // Extras are read only on RESULT_OK, so a cancelled picker never touches
                        // data, which may then be null.
                        String address = data.getExtras().getString(PrefKeys.DEVICE_ADDRESS_KEY);
                        ///////// Attempt to connect to the device (called when an host device is chosen)
                        if (address.equals("##@myself@##") && b.listener != null) {
                            b.listener.onSelfSelected();
                        }
                        if (b.listener != null) {
                            b.listener.onDeviceSelected(address);
                        }
                    }
                    break;

                ////////////////////////////// REQUEST_ENABLE_BT \\\\\\\\\\\\\\\\\\\\\\\\\\\\
                case 2:
                    handled = true;  ////// When the request to enable Bluetooth returns
                    // The adapter is checked again because a RESULT_OK alone is not taken as proof
                    // that Bluetooth is on; the listener's onEnabled then shows host and join.
                    if ((resultCode == RESULT_OK) && b.adapter.isEnabled()) {
                        ///////// Bluetooth is now enabled, so show the Bluetooth options
                        if (b.listener != null) {
                            b.listener.onEnabled();
                        }
                    }

                    break;

                ////////////////////////////// REQUEST_MAKE_DISCOVERABLE \\\\\\\\\\\\\\\\\\\\\\\\\\\\
                case 3:
                    handled = true;  ////// When MAKE LOCAL DEVICE DISCOVERABLE returns
                    // For a discoverable request Android returns the granted duration in seconds
                    // as the result code, or 0 when the user refuses; any non-zero code is treated
                    // as consent and this device goes on as host.
                    if (resultCode == 0) {
                        if (b.listener != null) {
                            // The refusal listener only sets showBtOptions, so the following
                            // onResume keeps the host/join buttons visible for another try.
                            b.listener.onDiscoverableRefused();
                        }
                    } else {
                        if (b.listener != null) {
                            b.listener.onDeviceSelected("##@myself@##");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Back steps out of a sub-view before leaving: with the Bluetooth choice flagged and the
     * random button hidden, or with the Facebook connect panel showing, it returns to the main
     * layout; otherwise the activity finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        if (showBtOptions && (findViewById(R.id.start_button_multiplay_random).getVisibility() != View.VISIBLE)) {
            onAlertDismissed();
        } else {
            if (findViewById(R.id.fb_generic_button_include_container).getVisibility() == View.VISIBLE) {
                onAlertDismissed();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiplayer_setup);

        // The layout is adapted before onAlertDismissed sets which sections are visible.
        ImageUtils.adaptLayout(findViewById(R.id.mp_setup_main), this);

        onAlertDismissed();

        // The help page is told the current context: mode 2 while the Bluetooth join button is
        // visible, else mode 1, the same values the finish methods report.
        findViewById(R.id.mp_setup_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(Multiplayer_Setup.this, Info.class);
                i.putExtra(getPackageName() + ".myString", "mp_help_page");
                boolean showingBt = findViewById(R.id.mp_setup_bt_join).getVisibility() == View.VISIBLE;
                i.putExtra(getPackageName() + ".game_start_mode", showingBt ? 2 : 1);
                Multiplayer_Setup.this.startActivity(i);
            }
        });

        ImageView buttonRandom = ((ImageView) findViewById(R.id.start_button_multiplay_random));
        ImageView buttonPlayFacebook = ((ImageView) findViewById(R.id.start_button_multiplay_facebook));
        findViewById(R.id.fb_generic_button_include_container);
        View fbConnectClick = findViewById(R.id.fb_generic_button_container);

        // This connectivity check runs only once at creation; the random button's click handler
        // checks again because the network can change while the screen is open.
        if (NetworkUtils.isConnectedToInternet(Multiplayer_Setup.this)) {
            buttonRandom.setEnabled(true);
            buttonPlayFacebook.setEnabled(true);
        } else {
            buttonRandom.setEnabled(false);
            buttonPlayFacebook.setEnabled(false);
        }

        buttonRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // When online, all choices are hidden and the loading panel shown before
                // finishing, so nothing else can be tapped; when offline the user is sent to an
                // info page instead.
                if (NetworkUtils.isConnectedToInternet(getBaseContext())) {
                    findViewById(R.id.start_button_multiplay_random).setVisibility(View.GONE);
                    findViewById(R.id.start_button_multiplay_facebook).setVisibility(View.GONE);
                    findViewById(R.id.fb_generic_button_include_container).setVisibility(View.GONE);
                    findViewById(R.id.mp_setup_bt).setVisibility(View.GONE);
                    findViewById(R.id.mp_setup_bt_host).setVisibility(View.GONE);
                    findViewById(R.id.mp_setup_bt_join).setVisibility(View.GONE);
                    findViewById(R.id.mp_suggestion_img).setVisibility(View.GONE);
                    findViewById(R.id.loadingPanel_mp).setVisibility(View.VISIBLE);
                    // A random opponent is reported as a Facebook result with null id and name,
                    // which finishWithFacebookOpponent turns into "0" for both.
                    finishWithFacebookOpponent(null, null);
                } else {
                    // show not available: go to a page showing the status
                    Intent i = new Intent(Multiplayer_Setup.this, Info.class);
                    i.putExtra(getPackageName() + ".myString", "webscore");
                    startActivity(i);
                }
            }
        });

        // Facebook button
        buttonPlayFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user still goes through startLoginFlow, and the friend picker opens
                // only once its callback reports success; a user who is not logged in is shown the
                // connect panel instead.
                if (FacebookHelper.isLoggedIn()) {
                    final FriendPickerCallback pickerCallback = new FriendPickerCallback() {
                        @Override
                        public void onFriendPicked(User mFriend, AppError error) {
                            // Only a missing-permission error produces an alert; other picker
                            // errors close silently and leave the layout as it was.
                            if (error != null) {
                                String msg = "";
                                if ("MISSING_PERMISSIONS".equals(error.message)) {
                                    msg = Multiplayer_Setup.this.getString(R.string.fb_error_missing_permission_general);
                                    AlertHelper.show(Multiplayer_Setup.this, "", msg, DeviceUtils.getAppIconRes(getBaseContext()));
                                }
                            } else if (mFriend.isAppUser()) {
                                // A friend who already uses the app becomes the opponent; a friend
                                // who doesn't gets the share dialog instead.
                                findViewById(R.id.start_button_multiplay_random).setVisibility(View.GONE);
                                findViewById(R.id.start_button_multiplay_facebook).setVisibility(View.GONE);
                                findViewById(R.id.fb_generic_button_include_container).setVisibility(View.GONE);
                                findViewById(R.id.mp_setup_bt).setVisibility(View.GONE);
                                findViewById(R.id.mp_setup_bt_host).setVisibility(View.GONE);
                                findViewById(R.id.mp_setup_bt_join).setVisibility(View.GONE);
                                findViewById(R.id.mp_suggestion_img).setVisibility(View.GONE);
                                findViewById(R.id.loadingPanel_mp).setVisibility(View.VISIBLE);
                                finishWithFacebookOpponent(mFriend.id, mFriend.name);
                            } else {
                                final ShareDialog dlg = new ShareDialog(Multiplayer_Setup.this);
                                dlg.show();
                            }
                        }
                    };
                    FacebookHelper.startLoginFlow(Multiplayer_Setup.this, new FlowCallback() {

                        @Override
                        public void onLoginCanceled() {
                        }

                        @Override
                        public void onLoginResult(AppError error) {
                            // The friend picker is opened only from onLoginResult with a null
                            // error. onLoginCanceled and onFlowError do nothing. The post runs the
                            // picker on the main looper whatever thread delivers this callback.
                            if (error == null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FacebookHelper.pickFriend(Multiplayer_Setup.this, pickerCallback);
                                    }
                                });
                            } else {
                                AlertHelper.show(Multiplayer_Setup.this, getString(R.string.app_name), getString(R.string.fb_generic_temporary_error), DeviceUtils.getAppIconRes(getBaseContext()));
                            }
                        }

                        @Override
                        public void onFlowError(AppError error) {
                        }});
                } else {
                    // not logged: show "Connect to Facebook" button and disclaimer, not Bluetooth nor "play with random"
                    String disclaimerMsg = String.format(getString(R.string.fb_connect_disclaimer), DeviceUtils.getAppLabel(Multiplayer_Setup.this));
                    ((TextView) findViewById(R.id.fb_connect_disclaimer)).setText(disclaimerMsg);

                    // Change from non-login to Login layout
                    ImageUtils.fadeOutHide(Multiplayer_Setup.this.findViewById(R.id.start_button_multiplay_random));
                    ImageUtils.fadeOutHide(Multiplayer_Setup.this.findViewById(R.id.start_button_multiplay_facebook));
                    // The Facebook connect panel fades in with the two 150 ms values passed to
                    // fadeInShow, while the Bluetooth and loading sections are hidden at once.
                    ImageUtils.fadeInShow(Multiplayer_Setup.this.findViewById(R.id.fb_generic_button_include_container), 150L, 150L);
                    Multiplayer_Setup.this.findViewById(R.id.mp_setup_bt).setVisibility(View.GONE);
                    Multiplayer_Setup.this.findViewById(R.id.mp_setup_bt_host).setVisibility(View.GONE);
                    Multiplayer_Setup.this.findViewById(R.id.mp_setup_bt_join).setVisibility(View.GONE);
                    Multiplayer_Setup.this.findViewById(R.id.mp_suggestion_img).setVisibility(View.GONE);
                    Multiplayer_Setup.this.findViewById(R.id.loadingPanel_mp).setVisibility(View.GONE);
                }
            }
        });

        // The connect panel's button runs the same login, picker and result handling as the
        // Facebook button, but without the logged-in check, since it is shown only to users who
        // are not logged in.
        fbConnectClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final FriendPickerCallback pickerCallback = new FriendPickerCallback() {
                    @Override
                    public void onFriendPicked(User mFriend, AppError error) {
                        if (error != null) {
                            String msg = "";
                            if ("MISSING_PERMISSIONS".equals(error.message)) {
                                msg = Multiplayer_Setup.this.getString(R.string.fb_error_missing_permission_general);
                                AlertHelper.show(Multiplayer_Setup.this, "", msg, DeviceUtils.getAppIconRes(getBaseContext()));
                            }
                        } else if (mFriend.isAppUser()) {
                            findViewById(R.id.start_button_multiplay_random).setVisibility(View.GONE);
                            findViewById(R.id.start_button_multiplay_facebook).setVisibility(View.GONE);
                            findViewById(R.id.fb_generic_button_include_container).setVisibility(View.GONE);
                            findViewById(R.id.mp_setup_bt).setVisibility(View.GONE);
                            findViewById(R.id.mp_setup_bt_host).setVisibility(View.GONE);
                            findViewById(R.id.mp_setup_bt_join).setVisibility(View.GONE);
                            findViewById(R.id.mp_suggestion_img).setVisibility(View.GONE);
                            findViewById(R.id.loadingPanel_mp).setVisibility(View.VISIBLE);
                            finishWithFacebookOpponent(mFriend.id, mFriend.name);
                        } else {
                            final ShareDialog dlg = new ShareDialog(Multiplayer_Setup.this);
                            dlg.show();
                        }
                    }
                };
                FacebookHelper.startLoginFlow(Multiplayer_Setup.this, new FlowCallback() {

                    @Override
                    public void onLoginCanceled() {
                    }

                    // Same handling as the Facebook button's login callback: success posts the
                    // picker to the main looper, an error shows a generic alert.
                    @Override
                    public void onLoginResult(AppError error) {
                        if (error == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FacebookHelper.pickFriend(Multiplayer_Setup.this, pickerCallback);
                                }
                            });
                        } else {
                            AlertHelper.show(Multiplayer_Setup.this, getString(R.string.app_name), getString(R.string.fb_generic_temporary_error), DeviceUtils.getAppIconRes(getBaseContext()));
                        }
                    }

                    @Override
                    public void onFlowError(AppError error) {
                    }});
            }
        });

        ImageView hostButton = ((ImageView) findViewById(R.id.mp_setup_bt_host));
        hostButton.setVisibility(View.GONE);
        hostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isAvailable is evaluated first, so the scan mode is read only when Bluetooth is
                // usable; an unavailable adapter counts as not discoverable.
                boolean isDiscoverable = btAdapterHelper.isAvailable() && (btAdapterHelper.adapter
                        .getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                ////////////////////////////// AS HOST \\\\\\\\\\\\\\\\\\\\\\\\\\\\
                if (!isDiscoverable) {

                    // init must succeed before discoverability is requested; on failure the click
                    // does nothing.
                    boolean initOk = btAdapterHelper.init();
                    if (initOk) {
                        ////// Ensure this device is discoverable by others (called when Host is clicked on)
                        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                        // Requests 600 seconds (60 × 10, ten minutes) of discoverability; the
                        // answer comes back to onActivityResult as request code 3.
                        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60 * 10);
                        startActivityForResult(discoverableIntent, 3);
                    }

                } else {////////////////////////////// ALREADY DISCOVERABLE \\\\\\\\\\\\\\\\\\\\\\\\\\\\

                    // When the device is already discoverable no system prompt is needed, so after
                    // init it goes straight to hosting with the self marker.
                    boolean initOk = btAdapterHelper.init();
                    if (initOk) {
                        finishWithBluetoothOpponent("##@myself@##");
                    }

                }
            }
        });

        ImageView joinButton = ((ImageView) findViewById(R.id.mp_setup_bt_join));
        joinButton.setVisibility(View.GONE);
        joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bluetooth may have been switched off after host/join appeared; in that case
                // enabling is requested first, otherwise the device picker is launched and its
                // chosen address returns as request code 1.
                if (!btAdapterHelper.adapter.isEnabled()) {
                    BluetoothService.requestEnable(Multiplayer_Setup.this);
                } else {
                    BluetoothService.launch(Multiplayer_Setup.this, BTA.class);
                }

            }
        });

        // Bluetooth icon
        ImageView startButtonBt = ((ImageView) findViewById(R.id.mp_setup_bt));
        startButtonBt.setEnabled(true);
        startButtonBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays false unless the adapter is available and already enabled, the only case
                // where host/join can be shown at once.
                boolean success = false;
                if (btAdapterHelper == null) {
                    btAdapterHelper = new BluetoothService();
                }
                // The listener is replaced on every tap, so the callbacks that onActivityResult
                // fires are always the ones from the most recent tap.
                btAdapterHelper.listener = new BluetoothService.SetupListener() {
                    @Override
                    public void onEnabled() {
                        findViewById(R.id.start_button_multiplay_random).setVisibility(View.GONE);
                        findViewById(R.id.start_button_multiplay_facebook).setVisibility(View.GONE);
                        findViewById(R.id.fb_generic_button_include_container).setVisibility(View.GONE);
                        findViewById(R.id.mp_setup_bt).setVisibility(View.GONE);
                        findViewById(R.id.mp_setup_bt_host).setVisibility(View.VISIBLE);
                        findViewById(R.id.mp_setup_bt_join).setVisibility(View.VISIBLE);
                        findViewById(R.id.mp_suggestion_img).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel_mp).setVisibility(View.GONE);
                        showBtOptions = true;
                    }

                    @Override
                    public void onSelfSelected() {
                        finishWithBluetoothOpponent("##@myself@##");
                    }

                    public void onDiscoverableRefused() {
                        showBtOptions = true;
                    }

                    public void onDeviceSelected(String deviceMacAddress) {
                        finishWithBluetoothOpponent(deviceMacAddress);
                    }
                };

                // Three outcomes: no adapter shows an alert, a disabled adapter triggers the
                // enable request (onEnabled later shows host/join), and an enabled adapter shows
                // host/join right away.
                if (!btAdapterHelper.isAvailable()) {
                    String errorString = getString(R.string.bt_not_available);
                    AlertHelper.show(Multiplayer_Setup.this, getString(R.string.app_name), errorString, DeviceUtils.getAppIconRes(getBaseContext()));
                } else if (!btAdapterHelper.adapter.isEnabled()) {
                    BluetoothService.requestEnable(Multiplayer_Setup.this);
                } else {
                    success = true;
                }

                // Same layout change as onEnabled, including the flag that lets the next onResume
                // keep host/join on screen.
                if (success) {
                    findViewById(R.id.start_button_multiplay_random).setVisibility(View.GONE);
                    findViewById(R.id.start_button_multiplay_facebook).setVisibility(View.GONE);
                    findViewById(R.id.fb_generic_button_include_container).setVisibility(View.GONE);
                    findViewById(R.id.mp_setup_bt).setVisibility(View.GONE);
                    findViewById(R.id.mp_setup_bt_host).setVisibility(View.VISIBLE);
                    findViewById(R.id.mp_setup_bt_join).setVisibility(View.VISIBLE);
                    findViewById(R.id.mp_suggestion_img).setVisibility(View.GONE);
                    findViewById(R.id.loadingPanel_mp).setVisibility(View.GONE);
                    showBtOptions = true;
                }
            }
        });

        // Started from a notification for a Facebook match: go straight to it
        if (C2DM_Activity.isGotoFbMatch(getIntent())) {
            // A launch from a Facebook-match notification simulates a tap on the Facebook button,
            // so it goes through the same logged-in check and friend picker.
            buttonPlayFacebook.performClick();
        }
    }

    /**
     * Main layout: the random, Facebook and Bluetooth choices with the suggestion image, and every
     * sub-panel hidden; called on create, on resume and on back.
     */
    @Override
    protected final void onAlertDismissed() {
        findViewById(R.id.start_button_multiplay_random).setVisibility(View.VISIBLE);
        findViewById(R.id.start_button_multiplay_facebook).setVisibility(View.VISIBLE);
        findViewById(R.id.fb_generic_button_include_container).setVisibility(View.GONE);
        findViewById(R.id.mp_setup_bt).setVisibility(View.VISIBLE);
        findViewById(R.id.mp_setup_bt_host).setVisibility(View.GONE);
        findViewById(R.id.mp_setup_bt_join).setVisibility(View.GONE);
        findViewById(R.id.mp_suggestion_img).setVisibility(View.VISIBLE);
        findViewById(R.id.loadingPanel_mp).setVisibility(View.GONE);
    }

    /**
     * Extra keys are built as the package name plus a suffix such as ".fb_opponent_id". Null
     * arguments become "0", so the random-opponent call sends id "0" and name "0", while a picked
     * friend sends their id and name. The current time from DeviceUtils.now() is added under
     * ".time".
     */
    final void finishWithFacebookOpponent(String fbId, String fbName) {
        /////////// REPORT RESULTS BACK TO CALLING ACTIVITY ////////////////////////
        gameStartMode = 1;
        Intent i = new Intent();
        i.putExtra(getPackageName() + ".game_start_mode", gameStartMode);
        i.putExtra(getPackageName() + ".fb_opponent_id", fbId == null ? "0" : fbId);
        i.putExtra(getPackageName() + ".fb_opponent_name", fbName == null ? "0" : fbName);
        i.putExtra(getPackageName() + ".time", DeviceUtils.now());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Only the mode and the address are sent: a MAC address from the join picker, or the self
     * marker string when this device hosts, under PrefKeys.DEVICE_ADDRESS_KEY, the same key the
     * picker result is read from in onActivityResult.
     */
    final void finishWithBluetoothOpponent(String deviceMacAddress) {
        /////////// REPORT RESULTS BACK TO CALLING ACTIVITY ////////////////////////
        gameStartMode = 2;
        Intent i = new Intent();
        i.putExtra(getPackageName() + ".game_start_mode", gameStartMode);
        i.putExtra(PrefKeys.DEVICE_ADDRESS_KEY, deviceMacAddress);
        setResult(RESULT_OK, i);
        finish();
    }
}
