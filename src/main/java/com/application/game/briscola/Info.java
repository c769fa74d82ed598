/*
 * Runs one screen that plays several roles, chosen by the string extra suffixed ".myString": an
 * options page for deck, card back, difficulty and sound; a web page for app info, multiplayer
 * help or online scores; a match-result page; and a no-connection page. onCreate reads the
 * launching intent's extras and wires every click listener. Once the root layout has been
 * measured, it picks which of the four panels in panelIds to show, and showPanel hides all the
 * others. Choices are stored in the "preffile" preferences and returned to the caller as extras on
 * the launching intent through setResult before finish.
 */
package com.application.game.briscola;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.common.exceptions.AppError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.fensania.api.ads.FensaniaAd;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdHelper;
import unnamed.AlertHelper;
import unnamed.DialogHelper;
import unnamed.AnalyticsHelper;
import unnamed.BriscolaGame;
import unnamed.CardSet;
import unnamed.CompletionCallback;
import unnamed.CustomPostDialog;
import unnamed.DDeckManager;
import unnamed.DDeckReadyListener;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.ErrorCallback;
import unnamed.FacebookHelper;
import unnamed.FlowCallback;
import unnamed.ImageUtils;
import unnamed.MatchResultErrorListener;
import unnamed.MatchResultListener;
import unnamed.MatchResultRequest;
import unnamed.MatchResultSender;
import unnamed.MultiplayerSession;
import unnamed.NetworkUtils;
import unnamed.RateDialog;
import unnamed.RequestManager;
import unnamed.SettingsStore;
import unnamed.PushListener;
import unnamed.UserInfo;

/**
 * Implements DialogHelper.DialogListener so that dialogs raised through alertManager report back
 * to onDialogPositive and onDialogNegative with the string id they were shown with.
 */
public class Info extends BaseActivity implements DialogHelper.DialogListener {

    static final String TAG = Info.class.getSimpleName();

    /**
     * Opened in onCreate and set to null in onDestroy. It holds the keys cards_type, game_level,
     * cards_skin, score_counter and sounds_enabled, which this screen reads and writes.
     */
    private SharedPreferences prefs;
    /**
     * The panels that showPanel switches between. After each call, only the requested panel is
     * visible and any others found in the layout are set to GONE.
     */
    private int[] panelIds = {R.id.choosecards_panel, R.id.web_panel, R.id.winner_panel, R.id.nointernet_panel};
    boolean initialized = false;
    /**
     * The three ad views below are handed to AdHelper.destroyAds in onDestroy.
     */
    private AdView adView = null;
    private FensaniaAd fensaniaAd = null;
    private MoPubView mopubView = null;
    private Gallery deckGallery = null;
    private Gallery dorsiGallery = null;
    /**
     * 0 for easy and 2 for hard, set by the level images. It is written to game_level only when
     * the CardsLeft extra is 34.
     */
    private int gameLevel = 0;
    /**
     * 1 means sound on and 0 means off. It is stored as sounds_enabled and returned as the
     * SoundsSettings extra.
     */
    private int soundsEnabled = 0;
    /**
     * Card back images for the second gallery. The selected position is stored as cards_skin.
     */
    private int[] dorsiDrawables = {
            R.drawable.opt_dorsi01, R.drawable.opt_dorsi02, R.drawable.opt_dorsi03, R.drawable.opt_dorsi04, R.drawable.opt_dorsi05,
            R.drawable.opt_dorsi06, R.drawable.opt_dorsi07};

    /**
     * Fourteen deck images for the deck gallery. Their order is tied to CardSet.DECK_TYPE_NAMES,
     * as described in the save handler.
     */
    private int[] deckDrawables = {
            R.drawable.mazzo_napoletane, //
            R.drawable.mazzo_piacentine, //
            R.drawable.mazzo_toscane, //
            R.drawable.mazzo_piemontesi, //
            R.drawable.mazzo_siciliane, //
            R.drawable.mazzo_bergamasche, //
            R.drawable.mazzo_bolognesi, //
            R.drawable.mazzo_trentine, //
            R.drawable.mazzo_trevisane, //
            R.drawable.mazzo_triestine, //
            R.drawable.mazzo_romagnole, //
            R.drawable.mazzo_sarde, //
            R.drawable.mazzo_milanesi, //
            R.drawable.mazzo_poker, //
    };

    /**
     * The superclass teardown runs first, then the ad views are released and the preferences
     * reference is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdHelper.destroyAds(mopubView, adView, fensaniaAd);
        prefs = null;
    }

    /**
     * Method onCreate.
     *
     * @param savedInstanceState Bundle
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.info);
        initialized = false;
        // Uses private mode, so only this app reads these settings. Other methods reuse the same
        // file name through prefs.
        prefs = getSharedPreferences("preffile", Context.MODE_PRIVATE);

        // Every extra key is the app package name plus a suffix, so the caller must build its keys
        // the same way. Missing int extras fall back to 0.
        Intent myStartedIntent = getIntent();
        final String pkg = getPackageName();
        final String page = myStartedIntent.getStringExtra(pkg + ".myString");
        final int myPuntiPlayer = myStartedIntent.getIntExtra(pkg + ".myPuntiPlayer", 0);
        final int myPuntiComputer = myStartedIntent.getIntExtra(pkg + ".myPuntiComputer", 0);
        final int cardsLeft = myStartedIntent.getIntExtra(pkg + ".CardsLeft", 0);

        // The game start mode travels unchanged into the share analytics, the result upload and
        // the return intent.
        final int gm = myStartedIntent.getIntExtra(pkg + ".game_start_mode", 0);

        ImageUtils.adaptLayout(findViewById(R.id.info_main_wnd), this);

        // The item click listener does nothing. The deck choice is read only when saving, through
        // getSelectedItemPosition.
        deckGallery = (Gallery) findViewById(R.id.gallery_decks);
        deckGallery.setAdapter(new ImageAdapter(this, deckDrawables));
        deckGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // no action on item click
            }
        });

        // The card back gallery is set up through a local variable. The dorsiGallery field picks
        // up the same view a few lines later.
        Gallery g = (Gallery) findViewById(R.id.gallery_dorsi);
        g.setAdapter(new ImageAdapter(this, dorsiDrawables));

        this.deckGallery = (Gallery) findViewById(R.id.gallery_decks);
        this.dorsiGallery = (Gallery) findViewById(R.id.gallery_dorsi);

        // Highlights easy and dims hard. Nothing is saved until the save image is pressed.
        findViewById(R.id.easy_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imageview = (ImageView) findViewById(R.id.easy_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.easy_on_img));
                imageview = (ImageView) findViewById(R.id.hard_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.hard_off_img));
                gameLevel = 0;
            }
        });

        // Hard maps to level 2; this screen never produces level 1.
        findViewById(R.id.hard_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imageview = (ImageView) findViewById(R.id.easy_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.easy_off_img));
                imageview = (ImageView) findViewById(R.id.hard_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.hard_on_img));
                gameLevel = 2;
            }
        });

        // Sound toggles follow the same pattern: they swap the on/off images and set
        // soundsEnabled, which is persisted only on save.
        findViewById(R.id.soundyes_img).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageView imageview = (ImageView) findViewById(R.id.soundyes_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundyes_on_img));
                imageview = (ImageView) findViewById(R.id.soundno_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundno_off_img));
                soundsEnabled = 1;
            }

        });

        findViewById(R.id.soundno_img).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ImageView imageview = (ImageView) findViewById(R.id.soundyes_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundyes_off_img));
                imageview = (ImageView) findViewById(R.id.soundno_img);
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundno_on_img));
                soundsEnabled = 0;
            }

        });

        // Saving either hands a downloadable deck to DDeckManager or writes every option and
        // closes the screen with RESULT_OK.
        findViewById(R.id.options_save_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int dseItemIndex = deckGallery.getSelectedItemPosition();
                int dorsiItemIndex = dorsiGallery.getSelectedItemPosition();

                // The deck gallery position indexes CardSet.DECK_TYPE_NAMES directly, so the order of
                // deckDrawables must match DECK_TYPE_NAMES entry for entry. The same index is stored as
                // cards_type.
                final String deckName = CardSet.DECK_TYPE_NAMES[dseItemIndex];
                // The manager is a shared instance. Its listener is replaced on each save click,
                // so download callbacks report the deck chosen in this click.
                DDeckManager manager = DDeckManager.getInstance(Info.this);
                manager.listener = new DDeckManager.DDeckListener() {
                    @Override
                    public void onDeclined() {
                        AnalyticsHelper.getInstance(Info.this).tracker.logEvent("", "DOWNLOAD-D-ASK", "No");
                    }

                    @Override
                    public void onStarted() {
                        AnalyticsHelper.getInstance(Info.this).tracker.logEvent(deckName, "onStarted", "");
                    }

                    @Override
                    public void onCompleted(AppError error) {
                        // On error, an empty message is replaced by the "try later" text before
                        // being formatted into the downloading-error alert. On success, a
                        // completion alert is shown with the app label and icon.
                        if (error != null) {
                            AnalyticsHelper.getInstance(Info.this).tracker.logEvent(deckName, "onError", error.message);
                            String errorMessage = error.message;
                            if (error.message.length() <= 0) {
                                errorMessage = getString(R.string.ddeck_downloading_try_later);
                            }
                            String msg = String.format(getString(R.string.ddeck_downloading_error), errorMessage);
                            AlertHelper.show(Info.this, "", msg, 0);
                        } else {
                            AnalyticsHelper.getInstance(Info.this).tracker.logEvent(deckName, "onCompleted", "");
                            AlertHelper.show(Info.this, DeviceUtils.getAppLabel(getBaseContext()),
                                    getString(R.string.ddeck_completed), DeviceUtils.getAppIconRes(getBaseContext()));
                        }
                    }
                };

                // For a downloadable deck, nothing is written and the screen stays open. The
                // question dialog passes control to DDeckReadyListener. The question is shown only
                // when the manager's activity is an Activity.
                if (manager.isDownloadable(deckName)) {
                    String question = String.format(manager.activity.getResources().getString(R.string.ddeck_question), deckName);
                    if (manager.activity instanceof Activity) {
                        AlertHelper.show(manager.activity, DeviceUtils.getAppLabel(manager.activity), question,
                                DeviceUtils.getAppIconRes(manager.activity), new DDeckReadyListener(manager, deckName));
                    }
                } else {
                    // This branch runs only for decks that need no download. The deck index is
                    // saved as cards_type and returned as the CardsType extra.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("cards_type", dseItemIndex);
                    // The level is stored only when the CardsLeft extra equals 34. Otherwise, a
                    // selection that differs from the stored level (default 2) shows
                    // change_level_error and the old level stays. For example, with 2 stored, easy
                    // chosen and CardsLeft 20, the alert appears and game_level remains 2, while
                    // the other options are still saved.
                    if (getIntent().getIntExtra(getPackageName() + ".CardsLeft", 0) == 34) {
                        editor.putInt("game_level", gameLevel);
                    } else {
                        if (gameLevel != prefs.getInt("game_level", 2)) {
                            AlertHelper.show(Info.this, "", getString(R.string.change_level_error), 0);
                        }
                    }
                    editor.putInt("cards_skin", dorsiItemIndex);
                    // score_counter is set to 1 on every save, whatever was chosen.
                    editor.putInt("score_counter", 1);
                    editor.putInt("sounds_enabled", soundsEnabled);
                    // apply writes asynchronously, so finish below does not wait for the disk
                    // write.
                    editor.apply();

                    // The result reuses the launching intent. Deck and sound are added as strings,
                    // for example "3" and "1".
                    Intent intent = getIntent();
                    intent.putExtra(getPackageName() + ".CardsType", String.valueOf(dseItemIndex));
                    intent.putExtra(getPackageName() + ".SoundsSettings", String.valueOf(soundsEnabled));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Switches the background and shows the loading panel. showPanel hides that loading panel
        // 950 ms after the web panel appears.
        findViewById(R.id.online_score_button_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.info_main_wnd).setBackgroundDrawable(getResources().getDrawable(R.drawable.background1));
                findViewById(R.id.loadingPanel_info).setVisibility(View.VISIBLE);
                showOnlineScore();
            }
        });

        // Play again asks the caller for a new game without quitting.
        findViewById(R.id.playagain_button_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithResult(false, true);
            }
        });

        findViewById(R.id.fb_share_button_img).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The shared text defaults to the paired-result message. A win or loss formats
                // both players' points into it, for example "61" and "59".
                String uMSG = getResources().getString(R.string.fb_share_paired_update_text_briscola);
                if (page.equals("winner_me")) {
                    uMSG = String.format(getResources().getString(R.string.fb_share_win_update_text_briscola), "" + myPuntiPlayer, ""
                            + myPuntiComputer);
                } else if (page.equals("winner_pc")) {
                    uMSG = String.format(getResources().getString(R.string.fb_share_loose_update_text_briscola), "" + myPuntiPlayer,
                            "" + myPuntiComputer);
                }
                String oppFbId = getIntent().getStringExtra(pkg + ".fb_opponent_id");

                // Only winner_me counts as a win. A draw is logged with Won set to No.
                Map<String, String> eventParams = new HashMap<String, String>();
                if (page.equals("winner_me")) {
                    eventParams.put("Won", "Yes");
                } else {
                    eventParams.put("Won", "No");
                }
                eventParams.put("game_start_mode", "" + gm);
                FlurryAgent.logEvent("ShareOnFacebook", eventParams);

                String.format("Facebook: isLogged: %s", FacebookHelper.isLoggedIn());

                // Login cancellation and flow errors are ignored, so the share button stays as it
                // was.
                FacebookHelper.startLoginFlow(Info.this, new FlowCallback() {
                    @Override
                    public void onLoginCanceled() {
                    }

                    @Override
                    public void onLoginResult(AppError error) {
                        // a null error means the login went through: open the post dialog
                        if (error == null) {
                            // The post dialog passes back the text to publish. On a null error,
                            // the button is made non-clickable before sharing, and afterwards its
                            // image shows either shared or error. Either way it stays
                            // non-clickable.
                            ErrorCallback callback = new ErrorCallback() {
                                @Override
                                public void onError(AppError error, String data) {
                                    if (error == null) {
                                        findViewById(R.id.fb_share_button_img).setClickable(false);
                                        FacebookHelper.shareOnFacebook(Info.this,
                                                data,
                                                new PushListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        ImageView img = (ImageView) findViewById(R.id.fb_share_button_img);
                                                        img.setImageResource(R.drawable.facebook_button_shared);
                                                    }

                                                    @Override
                                                    public void onFailure(AppError error) {
                                                        ImageView img = (ImageView) findViewById(R.id.fb_share_button_img);
                                                        img.setImageResource(R.drawable.facebook_button_error);
                                                    }
                                                });
                                    }
                                }
                            };

                            CustomPostDialog dialog = new CustomPostDialog(Info.this, callback);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFlowError(AppError error) {
                    }
                });
            }
        });

        // disabilitare gli elementi di rete
        if (NetworkUtils.isConnectedToInternet(this) == false) {
            // Connectivity is checked once at creation. Reconnecting later does not re-enable
            // these buttons.
            findViewById(R.id.online_score_button_img).setEnabled(false);
            findViewById(R.id.fb_share_button_img).setEnabled(false);
        }


        // Panel selection waits until the root view has been laid out, then runs on the UI thread.
        // It rereads page and points from the intent, falling back to "" and 0 when there is no
        // intent.
        DeviceUtils.notifyOnLayoutComplete(findViewById(R.id.info_main_wnd), new CompletionCallback() {

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String page = Info.this.getIntent() != null ? Info.this.getIntent().getStringExtra(Info.this.getPackageName() + ".myString") : "";
                        int myPuntiPlayer = Info.this.getIntent() != null ? Info.this.getIntent().getIntExtra(Info.this.getPackageName() + ".myPuntiPlayer", 0) : 0;

                        // I controlli di rete
                        Context context = Info.this;
                        boolean connected = NetworkUtils.isConnectedToInternet(context);

                        // Pages that never set displayPanel to false, which are "info" and any
                        // unrecognised value, render html locally in the web panel. An
                        // unrecognised page gets an empty document.
                        boolean displayPanel = true;
                        String html = "";
                        int whichPanelShow = 0;

                        if (page.equals("info") == true) {
                            // For example, a screen width of 720 with density 2.0 gives 720 * 100
                            // / 320 = 225, then times 0.9 = 202.5, then divided by 2.0 = 101.25.
                            double correctFactor = DeviceUtils.getScreenWidth(Info.this) * 100 / 320 * 0.9 / DeviceUtils.getScreenDensity(Info.this);

                            // The fourth argument joins the device id's second character, a "0",
                            // and the user id. This needs a device id at least two characters
                            // long.
                            html = String.format(getString(R.string.info_text), getString(R.string.app_name), DeviceUtils.getAppVersion(Info.this),
                                    "" + correctFactor, DeviceUtils.getDeviceIdOrFallback(Info.this).substring(1, 2) + "0"
                                    + UserInfo.getInstance(Info.this).getUserId(),
                                    SettingsStore.getSupportPageUrl(Info.this));
                        } else if (page.equals("mp_help_page") == true) {
                            // Multiplayer help needs the network. Without it, the no-connection
                            // panel is shown and nothing else runs.
                            if (connected == false) {
                                showNoInternetPanel();
                                return;
                            }

                            // The stored level defaults to 2 (hard) and the game mode defaults to
                            // 0 when absent.
                            int gmLevel = prefs.getInt("game_level", 2);
                            int gameMode = getIntent().getIntExtra(getPackageName() + ".game_start_mode", 0);

                            // The session is used here only to supply base URL, app id and
                            // version. An empty base URL falls back to the mp_base_mp_info_url
                            // resource.
                            MultiplayerSession mpSession = new MultiplayerSession(Info.this, null);
                            mpSession.setAppInfo(getResources().getString(R.string.app_id), DeviceUtils.getAppVersion(Info.this));

                            String userId = UserInfo.getInstance(Info.this).getUserId();
                            if (mpSession.baseUrl.length() <= 0) {
                                mpSession.baseUrl = mpSession.context.getString(R.string.mp_base_mp_info_url);
                            }
                            // app_key is sent empty. vc is the parsed user id modulo 255; for
                            // example, id 1000 gives 1000 % 255 = 235.
                            String infoUrl = String.format("%s?user_id=%s&app_id=%s&app_key=&lang=%s&v=%s&vc=%d", mpSession.baseUrl, userId,
                                    mpSession.appId, DeviceUtils.getLocaleString(), mpSession.appVersion,
                                    DeviceUtils.parseUserIdToLong(userId) % 255L);
                            String mp_help_page_url = String.format("%s&level=%d&gm=%d", infoUrl, gmLevel, gameMode);

                            // The remote page is loaded into the WebView. displayPanel is cleared
                            // so the local html block at the end does not overwrite it, and only
                            // the web panel is shown.
                            loadWebUrl(mp_help_page_url);
                            html = "";
                            displayPanel = false;
                            whichPanelShow = R.id.web_panel;
                        } else if (page.equals("nointernet") == true) {
                            showNoInternetPanel();
                            return;
                        } else if (page.equals("webscore") == true) {
                            if (connected == false) {
                                showNoInternetPanel();
                                return;
                            }
                            showOnlineScore();
                            return;
                        } else if (page.equals("facebook") == true) {
                            try {
                                final ViewGroup adWrap = (ViewGroup) findViewById(R.id.web_panel);
                                adWrap.removeView(findViewById(R.id.info_adview));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DeviceUtils.openUrl(Info.this, SettingsStore.getSupportPageUrl(Info.this));
                            finish();
                            return;
                        } else if (page.equals("winner_me") == true) {
                            ImageView im = (ImageView) findViewById(R.id.game_result_img);
                            im.setImageDrawable(getResources().getDrawable(R.drawable.youwin));
                            TextView tx = (TextView) findViewById(R.id.winner_text_message);
                            tx.setText(getString(R.string.winner_me_msg));
                            tx = (TextView) findViewById(R.id.winner_score);
                            tx.setText(getString(R.string.your_score_text) + " " + myPuntiPlayer);
                            playSoundLater(4);
                            sendMatchResults();
                            showRatingReminder();
                            AnalyticsHelper.getInstance(Info.this).tracker.logMatchResult(true);
                            html = "";
                            displayPanel = false;
                            whichPanelShow = R.id.winner_panel;
                        } else if (page.equals("winner_pc") == true) {
                            ImageView im = (ImageView) findViewById(R.id.game_result_img);
                            im.setImageDrawable(getResources().getDrawable(R.drawable.youlose));
                            findViewById(R.id.info_main_wnd).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_loose));
                            TextView tx = (TextView) findViewById(R.id.winner_text_message);
                            tx.setText(getString(R.string.looser_me_msg));
                            tx = (TextView) findViewById(R.id.winner_score);
                            tx.setText(getString(R.string.your_score_text) + " " + myPuntiPlayer);
                            playSoundLater(5);
                            sendMatchResults();
                            AnalyticsHelper.getInstance(Info.this).tracker.logMatchResult(false);
                            html = "";
                            displayPanel = false;
                            whichPanelShow = R.id.winner_panel;
                        } else if (page.equals("winner_equal") == true) {
                            ImageView im = (ImageView) findViewById(R.id.game_result_img);
                            im.setImageDrawable(getResources().getDrawable(R.drawable.yousame));
                            TextView tx = (TextView) findViewById(R.id.winner_text_message);
                            tx.setText(getString(R.string.winner_equal_msg));
                            tx = (TextView) findViewById(R.id.winner_score);
                            tx.setText("");
                            sendMatchResults();
                            showRatingReminder();
                            html = "";
                            displayPanel = false;
                            whichPanelShow = R.id.winner_panel;
                        } else if (page.equals("choosecards_type") == true) {
                            int ddSEIndex = prefs.getInt("cards_type", 0);
                            deckGallery.setSelection(ddSEIndex);
                            int levValue = prefs.getInt("game_level", 2);
                            gameLevel = levValue;
                            if (levValue == 0) {
                                ImageView imageview = (ImageView) findViewById(R.id.easy_img);
                                imageview.setImageDrawable(getResources().getDrawable(R.drawable.easy_on_img));
                            }
                            if (levValue == 2) {
                                ImageView imageview = (ImageView) findViewById(R.id.hard_img);
                                imageview.setImageDrawable(getResources().getDrawable(R.drawable.hard_on_img));
                            }
                            int skinIndex = prefs.getInt("cards_skin", 0);
                            dorsiGallery.setSelection(skinIndex);

                            // Sound defaults to on (1) when never saved. Any value other than 1
                            // highlights the off image.
                            soundsEnabled = prefs.getInt("sounds_enabled", 1);
                            if (soundsEnabled == 1) {
                                ImageView imageview = (ImageView) findViewById(R.id.soundyes_img);
                                imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundyes_on_img));
                            } else {
                                ImageView imageview = (ImageView) findViewById(R.id.soundno_img);
                                imageview.setImageDrawable(getResources().getDrawable(R.drawable.soundno_on_img));
                            }

                            html = "";
                            displayPanel = false;
                            whichPanelShow = R.id.choosecards_panel;
                        }

                        // Configures the shared WebView for local html: transparent background,
                        // always-visible scrollbars and no cache. Software layering is applied on
                        // API 11 and above, where setLayerType exists.
                        if (displayPanel == true) {
                            showPanel(R.id.web_panel);
                            WebView currentWV = (WebView) Info.this.findViewById(R.id.WebViewInfo);
                            currentWV.getSettings().setDefaultTextEncodingName("utf-8");
                            currentWV.setBackgroundColor(0x00000000);
                            currentWV.setVerticalScrollBarEnabled(true);
                            currentWV.setScrollbarFadingEnabled(false);
                            currentWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                            if (android.os.Build.VERSION.SDK_INT >= 11) {
                                currentWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            }
                            currentWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                            currentWV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                            // A null base URL loads the formatted html as a standalone document.
                            currentWV.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } else {
                            showPanel(whichPanelShow);
                        }
                    }
                });
            }
        });
    }


    /**
     * Shows rating reminder.
     */
    private void showRatingReminder() {
        // Runs 4000 ms later on the decor view's handler. isFinishing skips the prompt if the
        // screen is already closing.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Play again or back within the 4 seconds has closed the screen: no dialog.
                if (isFinishing()) {
                    return;
                }
                // The configured day count minus one is passed as the threshold; for example, a
                // resource of "7" gives 6. The resource must parse as an integer.
                int daysAccessedWarn = Integer.parseInt(getString(R.string.app_laccess_days_warn)) - 1;
                boolean daysAccessFlag = SettingsStore.isFirstAccessExpired(Info.this, daysAccessedWarn);
                new RateDialog(Info.this, BriscolaApp.createRatingListener(Info.this))
                        .showIfEligible(SettingsStore.isRateAlertDone(Info.this), daysAccessFlag);
            }
        };
        getWindow().getDecorView().getHandler().postDelayed(runnable, 4000L);
    }

    /**
     * Sends MatchResults to server
     */
    private void sendMatchResults() {
        // Points, mode and duration come from the intent extras. Opponent and level come from
        // SettingsStore rather than from this screen's selection.
        Intent intent = getIntent();
        String pkg = getPackageName();
        int myPuntiPlayer = intent.getIntExtra(pkg + ".myPuntiPlayer", 0);
        int myPuntiComputer = intent.getIntExtra(pkg + ".myPuntiComputer", 0);
        int gm = intent.getIntExtra(pkg + ".game_start_mode", 0);
        long matchTimeSpan = intent.getLongExtra(pkg + ".match_duration", 0);
        String opponentId = SettingsStore.getUseIaId(this);
        int matchLevel = SettingsStore.getGameLevel(this);

        // only complete matches (all 120 points assigned) are sent
        if (myPuntiPlayer + myPuntiComputer == 120) {
            // The sender is built with the app id and the decoded auth URL. Its session key,
            // listeners and params feed a request that is queued on the shared request queue and
            // runs asynchronously.
            MatchResultSender sender = new MatchResultSender(Info.this, getString(R.string.app_id), DeviceUtils.decodeString(getString(R.string.app_auth_url)));
            Map<String, String> params = sender.buildParams(opponentId, myPuntiPlayer, myPuntiComputer, matchTimeSpan, matchLevel, gm);
            MatchResultRequest request = new MatchResultRequest(sender, sender.sessionKey,
                    new MatchResultListener(sender), new MatchResultErrorListener(sender), params);
            RequestManager.getInstance(sender.context).requestQueue.add(request);
        }
    }

    /**
     * Show no connection panel.
     */
    private void showNoInternetPanel() {
        showPanel(R.id.nointernet_panel);
    }

    /**
     * Show online score - shows score inside webview.
     */
    private void showOnlineScore() {
        // The ad view is removed from the web panel first. Failures there are printed only in
        // debug builds and do not stop the score page from loading.
        try {
            final ViewGroup adWrap = (ViewGroup) findViewById(R.id.web_panel);
            adWrap.removeView(findViewById(R.id.info_adview));
        } catch (Exception e) {
            if (DebugFlags.isDebug()) {
                e.printStackTrace();
            }
        }

        String app_version = DeviceUtils.getAppVersion(this);
        int gmLevel = prefs.getInt("game_level", 2);
        String userId = UserInfo.getInstance(this).getUserId();
        // The query carries user id, version, app id, stored level (default 2), device id, Android
        // id, locale and the user id modulo 255, as in the help URL.
        String url = String.format("%s?user_id=%s&v=%s&app_id=%s&level=%d&d=%s&aid=%s&lang=%s&vc=%d",
                getString(R.string.score_base_url), userId, app_version, getString(R.string.app_id), gmLevel, DeviceUtils.getDeviceIdOrFallback(Info.this),
                DeviceUtils.getAndroidId(Info.this), DeviceUtils.getLocaleString(), DeviceUtils.parseUserIdToLong(userId) % 255);
        loadWebUrl(url);
        showPanel(R.id.web_panel);
    }

    /**
     * Load web url.
     *
     * @param url String
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebUrl(String url) {
        // JavaScript is enabled for the remote page. A load error reported to the WebViewClient
        // switches to the no-connection panel. Exceptions thrown while configuring are discarded.
        try {
            WebView currentWV = (WebView) findViewById(R.id.WebViewInfo);
            currentWV.setBackgroundColor(0x00000000);
            currentWV.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    showPanel(R.id.nointernet_panel);
                }
            });
            currentWV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            currentWV.getSettings().setJavaScriptEnabled(true);
            currentWV.getSettings().setBuiltInZoomControls(false);
            currentWV.getSettings().setSupportZoom(false);
            currentWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            currentWV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            currentWV.setBackgroundColor(0x00000000);
            currentWV.loadUrl(url);
        } catch (Exception e) {
        }
    }

    /**
     * Method showPanel.
     *
     * @param panelId int
     */
    private void showPanel(final int panelId) {
        // Every listed panel that exists is hidden before the target is shown, so at most one
        // panel is visible. panelId must name a view in this layout, or the next line dereferences
        // null.
        for (int i = 0; i < panelIds.length; ++i) {
            if (findViewById(panelIds[i]) != null) {
                findViewById(panelIds[i]).setVisibility(View.GONE);
            }
        }
        findViewById(panelId).setVisibility(View.VISIBLE);

        // Fades the panel in, then hides the loading overlay 950 ms later.
        ImageUtils.fadeIn(findViewById(panelId), 700, 250, null);

        findViewById(panelId).postDelayed(new Runnable() {

            public void run() {
                if (findViewById(R.id.loadingPanel_info) != null) {
                    findViewById(R.id.loadingPanel_info).setVisibility(View.INVISIBLE);
                }
            }
        }, 950);

    }

    /**
     * Plays the match result's sound after a short delay.
     *
     * @param matchResult int - 4 (win) or 5 (loss)
     */
    private void playSoundLater(final int matchResult) {
        try {
            // The sound plays 200 ms later, after the app has been made ready. Exceptions
            // thrown while posting are printed, not rethrown.
            getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    BriscolaApp.getInstance().playSound(matchResult);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onBackPressed event.
     */
    @Override
    public void onBackPressed() {
        // A confirmation is shown only when a current game exists and its type is TYPE_TWO.
        // Otherwise back leaves with neither quit nor new game.
        boolean inGame = BriscolaApp.currentGame == null ? false : BriscolaApp.currentGame.gameType == BriscolaGame.GameType.TYPE_TWO;
        if (inGame == true) {
            // This id must match the checks in onDialogPositive and onDialogNegative.
            alertManager.show("GAMEOVER_MSG", getResources().getDrawable(DeviceUtils.getAppIconRes(
                    getBaseContext())), getResources().getString(R.string.alert_gameover_title), getResources().getString(
                    R.string.alert_gameover_text), getResources().getString(R.string.alert_gameover_yes), getResources().getString(
                    R.string.alert_gameover_no));
        } else {
            // Without a current TYPE_TWO game, back returns RESULT_OK with quit and new-game both
            // false.
            finishWithResult(false, false);
        }
    }

    /**
     * Method finishWithResult.
     *
     * @param isQuit boolean
     */
    private void finishWithResult(boolean isQuit, boolean StartNewGame) {
        // The flags go onto the launching intent. The game start mode is copied back unchanged,
        // defaulting to 0 when absent. The game-over dialog maps yes to (false, true) and no to
        // (true, false).
        Intent intent = getIntent();
        int gm = intent.getIntExtra(getPackageName() + ".game_start_mode", 0);

        intent.putExtra(getPackageName() + ".isQuit", isQuit);
        intent.putExtra(getPackageName() + ".startNewGame", StartNewGame);
        intent.putExtra(getPackageName() + ".game_start_mode", gm);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A click on a dialog button has been captured.
     *
     * @param id String
     */
    @Override
    public final void onDialogPositive(final String id) {
        // "post_score" opens alertManager.url only when it is non-empty. Failures are printed and
        // the screen stays open.
        if (id.equals("post_score")) {
            if (alertManager.url.length() > 0) {
                try {
                    DeviceUtils.startViewIntent(Info.this, Uri.parse(alertManager.url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Confirming the game-over dialog finishes with a request for a new game.
        if (id.equals("GAMEOVER_MSG")) {
            finishWithResult(false, true);
        }
    }

    /**
     * A dialog has been dismissed.
     *
     * @param id String
     */
    @Override
    public final void onDialogNegative(final String id) {
        // The superclass runs first. Dismissing the game-over dialog then finishes with quit set
        // and no new game.
        super.onDialogNegative(id);
        if (id.equals("GAMEOVER_MSG")) {
            finishWithResult(true, false);
        }
    }

    /**
     * The Class ImageAdapter.
     */
    final class ImageAdapter extends BaseAdapter {

        // Fields

        /**
         * The context field.
         */
        private Context context;

        /**
         * The drawables field.
         */
        int[] drawableIds = new int[]{};

        /**
         * The base item width and height, scaled to the screen size.
         */
        int itemWidth, itemHeight;

        /**
         * Instantiates a new image adapter.
         *
         * @param context  the context
         * @param drawable the drawable
         */
        ImageAdapter(final Context context, int[] drawable) {
            // Keeps the array passed in. The base size 280 by 105 is defined against a 320 by 480
            // reference screen and scaled in getView.
            this.context = context;
            this.drawableIds = drawable;

            itemWidth = 280;
            itemHeight = 105;
        }

        /**
         * Gets the count.
         *
         * @return the count
         */
        @Override
        public int getCount() {
            // The count equals the array length, so the galleries' positions run from 0 to length
            // minus one.
            return drawableIds.length;
        }

        /**
         * Gets the item.
         *
         * @param position the position
         * @return the item
         */
        @Override
        public Object getItem(final int position) {
            // The position itself serves as both item and id. Callers only use positions.
            return position;
        }

        /**
         * Gets the item id.
         *
         * @param position the position
         * @return the item id
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Gets the view.
         *
         * @param position    the position
         * @param convertView the convert view
         * @param parent      the parent
         * @return the view
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // A new ImageView is built on every call; convertView is ignored.
            final ImageView i = new ImageView(context);

            int pos = position;
            // A position past the end falls back to the first image instead of failing.
            if (pos >= drawableIds.length) {
                pos = 0;
            }
            i.setImageDrawable(getResources().getDrawable(drawableIds[pos]));

            // Scales from the 320 by 480 reference. For example, a 720 by 1280 screen gives 280 *
            // 720 / 320 = 630 wide and 105 * 1280 / 480 = 280 high.
            long w = itemWidth * DeviceUtils.getScreenWidth(context) / 320;
            long h = itemHeight * DeviceUtils.getScreenHeight(context) / 480;

            i.setLayoutParams(new Gallery.LayoutParams((int) w, (int) h));

            i.invalidate();

            RelativeLayout box = new RelativeLayout(context);
            box.setPadding(1, 1, 1, 1);
            // 0xffffff has a zero alpha byte, so the wrapper background is fully transparent
            // around the 1-pixel padding.
            box.setBackgroundColor(0xffffff);
            box.addView(i);
            return box;
        }
    }

}
