/*
 * Runs one match of a two-player trick-taking card game on screen, against the computer, a server
 * session or a Bluetooth peer. onCreate loads preferences and builds the game, then waits for
 * layout to size the cards and, depending on gameStartMode, starts a local game, registers a
 * session or opens Bluetooth. A tap calls playCard, which fills table slot 1 and animates the
 * card; every landed card posts T_MSG_ANALIZZATAVOLO, after which the opponent plays into slot 0
 * through playPc or the full table is scored by clearTable. clearTableDelayed then refills hands
 * through giveCards or ends the match. Shared state lives in game, with players[0].busy gating
 * user input and animating guarding clearTable; multiplayer callbacks report back here and often
 * drop gameStartMode to 0.
 */
package com.application.game.briscola;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.common.BaseApp;
import com.application.common.InterstitialListener;
import com.application.common.exceptions.AppError;
import com.application.game.briscola.core.CardView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.fensania.api.ads.FensaniaAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdConfig;
import unnamed.AdHelper;
import unnamed.AlertHelper;
import unnamed.AnimationFactory;
import unnamed.BluetoothService;
import unnamed.BluetoothServiceTimeout;
import unnamed.BriscolaGame;
import unnamed.Card;
import unnamed.CardChooser;
import unnamed.CardSet;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.DialogHelper;
import unnamed.ExitDialog;
import unnamed.FacebookHelper;
import unnamed.GameEventListener;
import unnamed.ImageUtils;
import unnamed.MessageEncoder;
import unnamed.MultiplayerSession;
import unnamed.NavigationHelper;
import unnamed.Player;
import unnamed.PrefKeys;
import unnamed.RateDialog;
import unnamed.PushListener;
import unnamed.SettingsStore;
import unnamed.CompletionCallback;
import unnamed.UserInfo;
import unnamed.WinnerCalculator;

/**
 * Implements GameEventListener so the session and Bluetooth code can report turns, timers, data
 * and errors here. DialogHelper.DialogListener button presses come back carrying the "where" tag
 * that was passed to dialogHelper.show, and onDialogPositive and onDialogNegative branch on that
 * tag.
 */
public class Briscola extends BaseActivity implements GameEventListener, DialogHelper.DialogListener  {
	static final String TAG = Briscola.class.getSimpleName();
	
	SharedPreferences prefs;

	private Context context = null;
	DialogHelper dialogHelper = null;
	Handler uiHandler = null;
	
	private AdView adView = null;
	private FensaniaAd fensaniaAd = null;
	MoPubView mopubView = null;
	
	int cardsType;
	private int cardsSkin;
	private int gameLevel;
	float animationScale = 1.0f;
	
	/**
	 * Static, so it is shared by every instance of this activity. It stays 0 until the layout
	 * callback computes the card size, and every getDrawable call reads it.
	 */
	static int cardWidth = 0;
	int cardHeight = 0;
	
	/**
	 * 0 is a local game against the computer, 1 a server session (a registration runnable is
	 * posted) and 2 a Bluetooth match. Failure callbacks reset it to 0 so the match continues
	 * locally.
	 */
	int gameStartMode = 0;
	MultiplayerSession mpManager = null;

	ProgressDialog progressDialog = null;
	/**
	 * True from the start to the end of a card-move animation. clearTable returns without scoring
	 * while it is set.
	 */
	private AtomicBoolean animating = new AtomicBoolean(false);
	/**
	 * Saved with the instance state. onCreate sets it to 1 after checking it.
	 */
	private int appState = 0;
	private boolean fromC2dm = false;
	
	BluetoothService btService = null;
	/**
	 * Snapshot of the two table cards from the previous check in scheduleEpocCheck. It is null
	 * until the first check runs.
	 */
	private Vector<Card> previousTable = null;
	BriscolaGame game = null;
	/**
	 * The card-back drawable for the computer's cards and the deck. loadPreferences replaces it
	 * with the entry chosen by the cards_skin preference.
	 */
	int cardBackRes = R.drawable.dorso04;
	private boolean showAllCards = false;
	private boolean stateFlag = false;

	/**
	 * Position i is also the view's tag and the hand index that playCard receives, so the order
	 * must match the hand slots 0 to 2.
	 */
	private int[] myCardIds = {R.id.my_card_01, R.id.my_card_02, R.id.my_card_03};
	private int[] pcCardIds = {R.id.pc_card_01, R.id.pc_card_02, R.id.pc_card_03};
	/**
	 * Index 0 shows table slot 0 (the computer or remote card) and index 1 shows slot 1 (the
	 * user's card), which is the reverse of the resource names.
	 */
	private int[] tableCardIds = {R.id.playedcard_02, R.id.playedcard_01};
	/**
	 * Views that are resized to the computed card size in the layout callback, together with the
	 * table views.
	 */
	private int[] otherViewIds = {R.id.imgMazzo, R.id.imgSeme, R.id.tmp_moving_card};
	/**
	 * Indexed by the cards_skin preference. With eight entries the stored skin must be 0 to 7.
	 */
	private int[] cardBackResIds = {R.drawable.dorso01, R.drawable.dorso02, R.drawable.dorso03, R.drawable.dorso04,
			R.drawable.dorso05, R.drawable.dorso06, R.drawable.dorso07, R.drawable.dorso08};

	/**
	 * Builds a fade-in/fade-out pair on the starter indicator. With duration 400 and offset 200 it
	 * fades in between 200 and 600 ms and fades out between 800 and 1200 ms, because the fade-out
	 * starts at 1.5 × duration + offset. setFillAfter keeps the final alpha of 0, so the image
	 * stays hidden afterwards.
	 */
	final void notifyWhoStarts(int duration, int offset) {
		new StringBuilder("notify_WhoStartsEvent player=").append(game.currentTurn);
		final ImageView view = (ImageView)findViewById(game.currentTurn == BriscolaGame.Seat.USER ? R.id.event_user_start_img : R.id.event_pc_start_img);
		if(view == null) return;
		
		// remote opponent uses a dedicated image
		if((isFbMatch() || isBtMatch()) && game.currentTurn == BriscolaGame.Seat.PC) {
			view.setImageResource(R.drawable.start_remote);
		}
		
		final long animDuration = duration;
		final long animOffset = offset;
		AnimationSet set = new AnimationSet(false);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(animDuration);
		fadeIn.setStartOffset(animOffset);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(animDuration);
		fadeOut.setStartOffset((long)(animDuration * 1.5) + animOffset);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(fadeIn);
		set.addAnimation(fadeOut);
		set.setFillAfter(true);
		set.setAnimationListener(new BriscolaAnimationEndListener(this, view));
		view.startAnimation(set);
	}

	final void showPopupMenu(View anchor) {
		// PopupMenu exists from API 11 onwards. On older devices this method shows nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu menu = new PopupMenu(this, anchor);
			menu.getMenuInflater().inflate(R.menu.menu2, menu.getMenu());
			menu.setOnMenuItemClickListener(new BriscolaMenuItemListener(this));
			menu.show();
		}
	}

	/**
	 * Runs after every card lands (T_MSG_ANALIZZATAVOLO). The checks run in priority order: a full
	 * table is cleared first. An empty slot 0 (value 0 marks an empty card) means the opponent
	 * still has to play. After that, autoplay picks the user's card. Otherwise, in a networked
	 * game, the local turn timer starts.
	 */
	final void analyzeTable() {
		if(game.isMatchFinished()) return;
		
		String.format("AnalizzaTavolo: table: %s, table complete: %s, Player1=%s", game.table, game.isTableFull(), game.currentTurn);
		if(game.isTableFull()) {
			DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_CLEARTABLE");
		}
		else if(game.table.cards.get(0).value == 0) {
			// In a session or Bluetooth match, playPc ignores this -1 request, so there the remote
			// card arrives later through onRemotePeerData.
			requestPcPlay();
		}
		else if(game.autoPlay) {
			scheduleAutoPlay();
		}
		else if(gameStartMode != 0) {
			if(mpManager.isSessionActive()) mpManager.start();
			setLocalTimerVisible(true);
		}
	}

	/**
	 * Loads the banner into the blank ad layout and prepares one interstitial per application. The
	 * interstitial is created only once and reused, while its listener is attached again on each
	 * call.
	 */
	final void loadAds() {
		// The stored "hdata1" preference overrides the banner id from resources when it is
		// present.
		final String bannerId = prefs.getString("hdata1", getString(R.string.MoPub_Banner_ID));
		mopubView = new MoPubView(this);
		findViewById(R.id.adwhirl_layout_blank);
		final String adInfo = prefs.getString("hdata2", "");
		prefs.getString("ad-height", "50");
		AdHelper.loadAdIntoLayout(this, bannerId, adInfo, mopubView, (RelativeLayout)findViewById(R.id.adwhirl_layout_blank));
		
		// load interstitial
		BaseApp app = getBriscolaApp();
		final String interstitialId = AdConfig.getInterstitialId(this);
		String.format("LoadInterstitial: id=%s", interstitialId);
		if(app.interstitial == null) {
			app.interstitial = new MoPubInterstitial(this, interstitialId);
		}
		InterstitialListener listener = new InterstitialListener(app);
		app.interstitial.setInterstitialAdListener(listener);
		app.interstitial.load();
	}

	/**
	 * clearTable sets currentTurn to the trick winner, so this reads the takenCards of the player
	 * who won the last trick. It shows the cards at positions 0 and 1 of that set. It returns
	 * quietly if that set or the container is missing.
	 */
	final void showLastHand() {
		new StringBuilder("ShowLastHand: Player1=").append(game.currentTurn);
		CardSet lastHand;
		if(game.currentTurn == BriscolaGame.Seat.USER) lastHand = game.players[0].takenCards;
		else lastHand = game.players[1].takenCards;
		if(lastHand == null) return;
		
		final View container = findViewById(R.id.lasthand_container);
		if(container == null) return;
		
		// The same listener is set on the container and on both cards, so a tap anywhere on the
		// overlay hides it.
		View.OnClickListener hideListener = new BriscolaLastHandCloseListener(this, container);
		container.setOnClickListener(hideListener);
		CardView firstCard = (CardView)findViewById(R.id.last_hand_card_01);
		CardView secondCard = (CardView)findViewById(R.id.last_hand_card_02);
		firstCard.setImageDrawable(lastHand.cards.get(0).getDrawable(this, cardsType, cardWidth, cardHeight));
		secondCard.setImageDrawable(lastHand.cards.get(1).getDrawable(this, cardsType, cardWidth, cardHeight));
		firstCard.setOnClickListener(hideListener);
		secondCard.setOnClickListener(hideListener);
		ImageUtils.fadeIn(container, (int)(300.0f * animationScale), 0L, null);
	}

	/**
	 * Host side of a Bluetooth match: shuffles locally, then sends the deck order to the peer so
	 * both devices deal from the same sequence. This side then takes the first turn with input
	 * unlocked.
	 */
	final void startBluetoothMatch() {
		game.reset();
		game.deck.shuffle("");
		
		// serialize the deck as card sequence
		final CardSet deck = game.deck;
		final int size = deck.cards.size();
		String cseq = "";
		// Each card becomes "value.suit" and cards are joined by commas with no trailing comma. A
		// three-card deck of values 1, 10 and 3 would give something like "1.2,10.0,3.1".
		for(int i = 0; i < size; i++) {
			final Card c = deck.cards.get(i);
			cseq = cseq + c.value + "." + c.suit;
			if(i < size - 1) cseq = cseq + ",";
		}
		// Must be stored before onConnectionEstablished runs, because that method rebuilds the
		// deck with shuffle(mpManager.cseq).
		mpManager.cseq = cseq;
		// An empty session id is replaced by "-0000" so the Bluetooth match has a non-empty id.
		if(mpManager.sessionId.equals("")) mpManager.setSessionId("-0000");
		
		final String msg = "CSEQ:" + cseq;
		btService.write(MessageEncoder.encode(msg.getBytes()));
		// The screen refresh is delayed 600 ms so it runs after the redeal that
		// onConnectionEstablished posts through the handler.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateScreenElements(true);
			}
		}, 600);
		onConnectionEstablished();
		onUserTurn();
		game.players[0].setBusy(false);
	}

	/**
	 * Bluetooth peer side of the handshake: sends this app's version to the host.
	 */
	final void sendHandshake() {
		uiHandler.post(new BriscolaSendReleaseRunnable(this));
	}

	/**
	 * Deals from the deck sequence received from the host, who leads; this side waits.
	 */
	final void requestGameData() {
		onConnectionEstablished();
		onOpponentTurn();
	}

	/**
	 * The Bluetooth link dropped before the match ended: the computer takes the peer's seat.
	 */
	final void handleDisconnect() {
		// Input locked and slot 0 empty means the local side is waiting for the peer's card, so
		// the computer is made to supply it.
		if(game.players[0].busy.get() && game.table.cards.get(0).value == 0) {
			// waiting for the peer's card: the computer plays it
			onRemotePeerTimeout();
		}
		else if(dialogHelper != null) {
			Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
			dialogHelper.show("OnRemotePeerTimeout", dw, getString(R.string.alert_mp_onremotepeertimeout_title),
					getString(R.string.alert_mp_onremotepeertimeout_text), getString(R.string.alert_mp_onremotepeertimeout_yes));
			setRemoteTimerVisible(false);
			setLocalTimerVisible(false);
			gameStartMode = 0; // return to local game
		}
	}

	/**
	 * Listens again for the Bluetooth peer's connection.
	 */
	final void restartBluetooth() {
		if(btService != null) btService.start();
	}

	/**
	 * Same as restartBluetooth: the service listens again instead of dialing a device.
	 */
	final void reconnect() {
		restartBluetooth();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written so a recreated instance can read the running state back in
		// onRestoreInstanceState.
		outState.putInt("app_state", appState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		appState = savedInstanceState.getInt("app_state");
		new StringBuilder("onRestoreInstanceState: app_state=").append(appState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Honours a quit request carried in the launching intent. Otherwise it writes the replay flag
	 * back into that intent unchanged.
	 */
	@Override protected void onResume(){
        super.onResume();
        final Intent launchingIntent = getIntent();
        
        // A null intent counts as neither quit nor replay.
        final boolean isQuit = launchingIntent == null ? false : launchingIntent.getBooleanExtra(getPackageName() + ".isQuit", false); 
        final boolean isReplay = launchingIntent == null ? false : launchingIntent.getBooleanExtra(getPackageName() + ".startNewGame", false);
        String.format("onResume: game_start_mode=%d, isQuit=%s, isReplay=%s, intent=" + launchingIntent, gameStartMode, isQuit, isReplay);

        if(isQuit) finishGame(false);
        else if(launchingIntent != null) launchingIntent.putExtra(getPackageName() + ".startNewGame", isReplay);
    }

	/**
	 * Releases ads, the multiplayer session and Bluetooth before nulling the fields they rely on.
	 * Callbacks that check uiHandler or game for null then see this activity as gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(this.game.autoPlay) DeviceUtils.setKeepScreenOn(this, false);
		
		AdHelper.destroyAds(mopubView, adView, fensaniaAd);
		if(mpManager != null && mpManager.isSessionActive()) {
			mpManager.closeSession("app_onDestroy");
		}
		
		if(mpManager != null && mpManager.isSessionActive()) {
			mpManager.closeSession("app_onDestroy");
		}
		
		if(btService != null) {
			btService.stop();
			// Clears the device address extra, so onCreate of an activity built from this intent
			// finds it empty and does not connect again.
			getIntent().putExtra(PrefKeys.DEVICE_ADDRESS_KEY, "");
			btService.close();
			btService = null;
		}
		
		// free
		progressDialog = null;
		prefs = null;
		this.game.players[0].hand = null;
		this.game.players[1].hand = null;
		this.game.table = null;
		this.game.deck = null;
		dialogHelper = null;
		mpManager = null;
		context = null;
		// Pending trick, autoplay and quit tasks would run on the state nulled here
		if(uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;
		game = null;
		Thread.setDefaultUncaughtExceptionHandler(null);
		System.gc();
	}
	
    /** Called when the activity is first created. */ 
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new StringBuilder("onCreate: from_c2dm_a=").append(fromC2dm);
		this.setContentView(R.layout.briscola2);
		// Kept for Toasts and for the UserInfo and SettingsStore calls below.
		context = this;
				
		// Carica preferences
		loadPreferences();
		
		// check if app state is corrupted
		if(appState==1) {
			new StringBuilder("onCreate: app_state=[").append(appState).append("]");	
			finish();		
		}
		
		// set application state to running
		appState = 1;
    
		String.format("onCreate: fb_id=%s", SettingsStore.getMyFacebookId(this));
		
		// Set uihandler
		if(uiHandler==null) uiHandler = new BriscolaMessageHandler(this);
		
		// dialogHelper
		dialogHelper = new DialogHelper(this, this);
		// Dialogs shown through this helper are made non-cancelable, so they close through their
		// buttons and the listener callbacks.
		dialogHelper.cancelable = false;
		
		// Init game state
		initGameState();
		
		// Setup listener per le carte del giocatore
		View.OnClickListener onCardsClick = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// The tag holds the hand slot 0 to 2 set in the loop below.
				final int id = Integer.parseInt( (String)v.getTag() );
				// The card is played only while players[0].countCards() is above zero.
				if(Briscola.this.game.players[0].countCards() > 0)
					playCard(id);
			}
		};

		// Reset Pc cards
		for (int i = 0; i < pcCardIds.length; i++) {
			final View view = this.findViewById(pcCardIds[i]);
			// The computer's cards never react to taps.
			view.setClickable(false);
		}
		
		// Init card size & listener
		for (int i = 0; i < myCardIds.length; i++) {
			final CardView view = ((CardView)this.findViewById(myCardIds[i]));
			// The transparent image is only a placeholder until the hands are dealt and drawn.
			view.setImageDrawable(this.getResources().getDrawable(R.drawable.card_trasp));
			view.setOnClickListener(onCardsClick);
			view.setSoundEffectsEnabled(false);
			view.setTag(String.valueOf(i));
		}

		// Setup table
		for (int i = 0; i < tableCardIds.length; i++) {
			final CardView view = ((CardView)this.findViewById(tableCardIds[i]));
			view.setImageDrawable(this.getResources().getDrawable(R.drawable.card_trasp));
			view.setOnClickListener(null);
			view.setClickable(false);
		}

	    // Hide trump card
		this.findViewById(R.id.imgMazzo).setVisibility(View.INVISIBLE);
		CardView view = ((CardView)this.findViewById(R.id.imgSeme));
		view.setVisibility(View.INVISIBLE);
		view.setImageDrawable(this.getResources().getDrawable(R.drawable.card_trasp));
		view.setOnClickListener(null);
				
	    // Get parameters passed using intent
		final Intent launchingIntent = getIntent();
		final String prefix = this.getPackageName();
	    gameStartMode = launchingIntent.getIntExtra(prefix + ".game_start_mode", 0);
		final boolean autoPlay = launchingIntent.getBooleanExtra(prefix + ".auto_play", false);
		this.game.autoPlay = autoPlay;
		// Autoplay adds the overlay layout and keeps the screen on until onDestroy or a menu
		// toggle switches it off.
		if(this.game.autoPlay) {
			DeviceUtils.addOverlayLayout(this);
			DeviceUtils.setKeepScreenOn(this, true);
		}
		
    	// Setup multiplayer
	    mpManager = new MultiplayerSession(this, this);
	    BriscolaApp.multiplayerSession = mpManager; // shared static instance
	    
	    mpManager.userId = UserInfo.getInstance(context).getUserId();
	    mpManager.setFbMyId(launchingIntent.getStringExtra(prefix + ".fb_my_id"));
	    // An intent id is used only if it is non-null, is not the string "null" and has more than
	    // two characters. For example "12" is rejected and the id stored in settings is used
	    // instead.
	    final boolean hasFbMyId = mpManager.fbMyId != null && !"null".equals(mpManager.fbMyId) && mpManager.fbMyId.length() > 2;
	    if(!hasFbMyId) mpManager.setFbMyId( SettingsStore.getMyFacebookId(context) );
	    mpManager.setFbOpponentId( launchingIntent.getStringExtra(prefix + ".fb_opponent_id") );
	    final String fkey = launchingIntent.getStringExtra(prefix + ".fb_opponent_name");
	    String.format("setFbOpponentName: opponent=%s", mpManager.fbName = fkey);
	    mpManager.userName = SettingsStore.getUsername(context);
        mpManager.hasUserName();
	    mpManager.handler = uiHandler;
	    mpManager.setAppInfo(getString(R.string.app_id), DeviceUtils.getAppVersion(context));
	    final String baseHost = SettingsStore.getMpBaseHost(context);
	    final long requestTime = launchingIntent.getLongExtra(prefix + ".time", 0);
	    final long requestElapsedTime = DeviceUtils.elapsedSince(requestTime);
	    String.format("mp_base_host: %s, requestTime=%dms, game_start_mode=%d", baseHost, requestElapsedTime, gameStartMode);
	    
	    // set multiplayer server urls
	    if(baseHost.length() > 0) {
	    	mpManager.registerUrl = baseHost + "mp.php";
	    	mpManager.playUrl = baseHost + "mp.php";
	    	mpManager.sessionUrl = baseHost + "sessions";
	    	new StringBuilder("SetBaseHost:: base_register_url: ").append(mpManager.registerUrl);
	    	new StringBuilder("SetBaseHost:: base_play_url: ").append(mpManager.playUrl);
	    	new StringBuilder("SetBaseHost:: base_session_url: ").append(mpManager.sessionUrl);
	    }
	    // A session against one's own Facebook id is turned into a local game.
	    if(gameStartMode==1 && mpManager.fbMyId != null && mpManager.fbOpponentId != null && mpManager.fbMyId.equals( mpManager.fbOpponentId )) {
			gameStartMode = 0;
		}
	    
	    fromC2dm = C2DM_Activity.isFromC2dm(launchingIntent);
	    
	    // Wait for layout complete
		DeviceUtils.notifyOnLayoutComplete(findViewById(R.id.main_game_wnd), new CompletionCallback() {
			@Override
			public final void onComplete() {
				Briscola.this.runOnUiThread(new Runnable() {
					@Override public final void run() {
						String.format("onLayoutReady: displayInfo: %s, game_start_mode=%d", DeviceUtils.getScreenSizeString(Briscola.this), gameStartMode);
						
						// adapt layout
						ImageUtils.adaptLayout(findViewById(R.id.main_game_wnd), Briscola.this);
						
						// refresh cards skin
						refreshCardsSkin();
						
						// resize left_bar
						final int width = findViewById(R.id.home_bottom_spacer).getWidth();
						// The bottom spacer width is converted to dp and scaled, and the result
						// becomes the left bar's width.
						final int widthPx = ImageUtils.pxToDp(width, Briscola.this);
						final int new_width = ImageUtils.scaleByWidth(Briscola.this, widthPx);
						final View left_bar_include = findViewById(R.id.left_bar_include);
						final ViewGroup.LayoutParams lp = left_bar_include.getLayoutParams();
						String.format("onLayoutReady: width=%d, widthPx=%d, new_width=%d, lp size: %dx%d", 
								width, widthPx, new_width, lp.width, lp.height);
						lp.width = new_width;
						left_bar_include.setLayoutParams(lp);
						left_bar_include.requestLayout();
						
						// set opponent name
						updateRemotePeerName();
						
						// hide moving card
						final View tmpcard = findViewById(R.id.tmp_moving_card);
						tmpcard.setVisibility(View.INVISIBLE);
						tmpcard.setClickable(false);
						
						// set user last-hand-frame clickable 
						final View lastHandFrame = findViewById(R.id.last_hand_frame);
						lastHandFrame.setSoundEffectsEnabled(false);
						lastHandFrame.setOnClickListener(new BriscolaLastHandClickListener(Briscola.this));
						
						// A local game loads the default image into the remote picture slot.
						if(gameStartMode == 0) {
							DeviceUtils.loadImage((ImageView)findViewById(R.id.remote_fb_img));
						}
						
						updateScreenElements(true);

						// show user/pc fb scores frame
						findViewById(R.id.my_score_frame).setVisibility(View.VISIBLE);
						findViewById(R.id.pc_score_frame).setVisibility(View.VISIBLE);
						
						// hide mp timer panel (remote/local)
						findViewById(R.id.local_timer_panel).setVisibility(View.INVISIBLE);
						findViewById(R.id.remote_timer_panel).setVisibility(View.INVISIBLE);
						
						// calculate best card size
						final int screenHeight = DeviceUtils.getScreenHeight(Briscola.this);
						
						// Card width is a quarter-and-a-bit of the screen width with a 1 : 1.53
						// ratio. On a 720×1280 screen that gives 160×244, and 4×244 = 976 fits
						// within 1280−52 = 1228.
						int cw = (int)(DeviceUtils.getScreenWidth(Briscola.this) / 4.5);
						int ch = (int)(cw * 1.53);
						String.format("onLayoutReady:: calculated best card size to %dx%d", cw, ch);
		
						final boolean BEST_CARD_FIT = (ch * 4) <= (screenHeight-52);
						// When four card heights do not fit, the height is fitted instead. On a
						// 1280×720 screen the first try is 284×434, and 1736 > 668, so ch = 668/4
						// = 167 and cw = 167/1.53 = 109.
						if(!BEST_CARD_FIT) {
							ch = (screenHeight-52) / 4;
							cw = (int)(ch / 1.53);
							
							String.format("onLayoutReady::Tryed to adjust card size to %dx%d for screen height=%d", cw, ch, screenHeight);
						}
						
						// Stored for every later getDrawable call. cardWidth is static and so
						// affects every instance.
						cardWidth = cw;
						cardHeight = ch;
						
						// Setup card size & listener
						for (int i = 0; i < tableCardIds.length; i++) {
							final CardView view = ((CardView)Briscola.this.findViewById(tableCardIds[i]));
							String.format("setup_card_size: handled_ImageViewCards_TABLE[%d] size: %dx%d", i, cw, ch);
							view.setSize(cw, ch);
							view.refreshLocation();
						}
						for (int i = 0; i < otherViewIds.length; i++) {
							final CardView view = ((CardView)Briscola.this.findViewById(otherViewIds[i]));
							String.format("setup_card_size: handled_ImageViewCards_OTHER[%d] size: %dx%d", i, cw, ch);
							view.setSize(cw, ch);
							view.refreshLocation();
						}
						for (int i = 0; i < myCardIds.length; i++) {
							final CardView view = ((CardView)Briscola.this.findViewById(myCardIds[i]));
							final int ow = view.getWidth();
							final int oh = view.getHeight();
							view.setSize(cw, ch);
							view.refreshLocation();
							String.format("setup_card_size: [%d] size: %dx%d at pos: %s", i, ow, oh, view.getLocationStr());
						}
						for (int i = 0; i < pcCardIds.length; i++) {
							final CardView view = ((CardView)Briscola.this.findViewById(pcCardIds[i]));
							final int ow = view.getWidth();
							final int oh = view.getHeight();
							new StringBuilder("setup_card_size: handled_ImageViewCards_PC[").append(i).append("] from size: ").append(ow).append("x").append(oh).append(" to ").append(cw).append("x").append(ch);
							view.setSize(cw, ch);
						}
		
						// Flip trump card to another frame
						CardView view = (CardView)Briscola.this.findViewById(R.id.imgSeme);
						// The trump view stays hidden here; the rotation callback receives both
						// the deck and the trump view.
						view.setVisibility(View.INVISIBLE); // invisible yet
						
						// animate trump card to right frame
						final CardView trump = view;
						final CardView mazzo = (CardView)findViewById(R.id.imgMazzo);
						mazzo.setImageDrawable(getResources().getDrawable(R.drawable.card_trasp));
						findViewById(R.id.mazzo_frame);
						final float angle = getResources().getDimension(R.dimen.mazzo_angle);
						// Rotates the deck view by the mazzo_angle dimension and hands both views
						// to the callback when it finishes.
						ImageUtils.rotateView(mazzo, (int)angle, new BriscolaRotateCallback(Briscola.this, mazzo, trump));
						
						findViewById(R.id.imgMazzo).setOnClickListener(new BriscolaDebugClickListener(Briscola.this));
						
						if(gameStartMode == 0) {
							// A local game starts through the handler message rather than
							// directly, so it runs after this layout pass finishes.
							DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_START_GAME");
						}
						// A session game hides both timers first, then posts the registration through
						// the same handler 10 ms later so it runs after the current work.
						if(gameStartMode == 1) {
							setLocalTimerVisible(false);
							setRemoteTimerVisible(false);
							// use single thread
							if(uiHandler != null) uiHandler.postDelayed(new BriscolaRegisterRunnable(Briscola.this), 10);
						}
						if(gameStartMode == 2) {
							// The service is created only once. Its event listener is attached
							// only when the device supports Bluetooth.
							if(btService == null) { // check single-instance
								btService = new BluetoothService();
								if(btService.isSupported()) {
									btService.eventHandler = new BriscolaBluetoothListener(Briscola.this);
								}
							}
							
							if(btService!=null && btService.isSupported() && btService.isEnabled()) {
								new StringBuilder("onLayoutReady: mBluetoothService.getState=").
									append(btService.getState());
								// An ongoing discovery is cancelled before listening or
								// connecting.
								if(btService.isDiscovering()) btService.cancelDiscovery(); // if dis. is already running, force stop
								// Get the device MAC address
								final Intent launchingIntent = getIntent();
								if(launchingIntent != null) {
									Bundle extras = launchingIntent.getExtras();
									String address = extras.getString(PrefKeys.DEVICE_ADDRESS_KEY);
									if(DeviceUtils.isEmpty(address)) address = "";
									
									// An empty address does nothing. "##@myself@##" makes this
									// device listen for the peer, with a BluetoothServiceTimeout
									// posted after 40 s. Any other value is used as the remote
									// device to connect to.
									if(!"".equals(address)) { 
										if(address.equals("##@myself@##")){
											// wait for timeout
											if(btService.handler != null) {
												btService.handler.postDelayed(new BluetoothServiceTimeout(btService), 40000);
											}
											// listen for remote connection request
											restartBluetooth();
											onConnecting();
										}
										else { onConnecting(); btService.connect(btService.adapter.getRemoteDevice(address)); }
									}
								}
							}
						}
					}
				}); // end thread
			}
		});
		new StringBuilder("Show_IAd: opt=0, game_start_mode=").append(gameStartMode);
	}

	/**
	 * Setup remote user name from FB name if logged in FB, or from
	 * remote bluetooth client, o read it from
	 * setup preferences.
	 */
	private void updateRemotePeerName() {
		String.format("setRemotePeerName: IsFBmatch=%s, IsBTmatch=%s, IsSessionActive=%s", isFbMatch(), isBtMatch(), 
				mpManager.isSessionActive());
		
        // Update remote peer name
		final TextView remote_peer_name = (TextView)findViewById(R.id.remote_peer_name);
		// A layout without the name view skips the update.
		if(remote_peer_name != null) {
			// In a live session the opponent's Facebook name is shown for Facebook matches and
			// username otherwise. Without a session the name comes from Bluetooth, the
			// stored user name or the device name, in that order.
			if(mpManager != null && mpManager.isSessionActive()) 
				remote_peer_name.setText( isFbMatch() ? mpManager.fbName : mpManager.username );
			else{
				String fnamesurname;
				if(isBtMatch()) {
					// get bluetooth device name
					fnamesurname = mpManager.username;
				}
				else if(FacebookHelper.isLoggedIn()) {
					// get facebook name
					fnamesurname = SettingsStore.getUsername(this);
				}
				else{
					// get local device name
					fnamesurname = SettingsStore.getDeviceName(this);
				}
				remote_peer_name.setText( fnamesurname );
			}
		}
	}

	/**
	 * Builds a fresh BriscolaGame and keeps only the autoplay flag from the previous one. The new
	 * game is also published on BriscolaApp.currentGame.
	 */
	private void initGameState() {
		boolean autoPlay = (game == null) ? false : game.autoPlay;
		game = new BriscolaGame();
		game.autoPlay = autoPlay;
		game.cardsType = prefs.getInt("cards_type", 0);
		BriscolaGame.resume();
		BriscolaGame.pause();
		BriscolaApp.currentGame = game;
		
		final Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("CARDS_TYPE_KEY", CardSet.getDeckName(game.cardsType));
		mapParams.put("GAME_LEVEL", "" + this.gameLevel);
		mapParams.put("GAME_MODE", "" + this.gameStartMode);
		mapParams.put("CARDS_SKIN_ID", "" + this.cardBackRes);
		mapParams.put("IsFBmatch", "" + this.isFbMatch());
		mapParams.put("IsBTmatch", "" + this.isBtMatch());
		
		// The GameBegin analytics event is sent only outside debug builds.
		if(!DebugFlags.isDebug()) FlurryAgent.logEvent("GameBegin", mapParams);
	}

	/**
	 * Deals a new match. The rating prompt appears only in local games. A local game shows both
	 * hands and the table and unlocks input only when the user leads. A networked game shows just
	 * the user's hand and leaves turn handling to the connection callbacks.
	 */
	final void startGame() {
		// Returns when the activity no longer has a base context.
		if(getBaseContext()==null) return;
		
		if(gameStartMode == 0) {
			// The number of days comes from a string resource and is parsed as an int.
			final int days_interval = Integer.parseInt(getString(R.string.app_laccess_days_warn));
			final boolean isApprovePending = SettingsStore.isFirstAccessExpired(this, days_interval);
			final RateDialog.RateDialogListener rateListener = BriscolaApp.createRatingListener(this);
			new RateDialog(this, rateListener).showIfEligible(SettingsStore.isRateAlertDone(this), isApprovePending);
		}
		
		String.format("start_game: game_start_mode=%d, mp_manager.IsSessionActive()=%s", gameStartMode, mpManager.isSessionActive());
		
		// The match counter is incremented for the current start mode.
		SettingsStore.incrementMatchCounter(this, gameStartMode);
		
		// reset game
		game.dealCards();
		
		updateRemainingCards();
		
		if(gameStartMode == 0) {
			showUserHand();
			showPcHand();
			updateTableCards();
			game.players[0].setBusy(!game.isUserTurn());
		}
		else showUserHand();
		
		// The end-of-deal message is posted for both local and networked games.
		DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_PLAY_ANIMATION_DAICARTE_END");
	}

	/**
	 * True only for a session game whose opponent id is missing or "0", which marks an opponent
	 * that was not chosen.
	 */
	private boolean isRandomMultiplayerMatch() {
		boolean ret = false;
		if(gameStartMode == 1 
				&& mpManager != null && (mpManager.fbOpponentId==null || mpManager.fbOpponentId.equals("0"))) {
			ret = true;
		}
		String.format("IsRandomMultiplayerMatch: ret=%s", ret);
		return ret; 
	}

	/**
	 * Any opponent id longer than two characters counts, so "0" or "-1" are not Facebook matches.
	 */
	final boolean isFbMatch() {
		return mpManager != null && mpManager.fbOpponentId != null && mpManager.fbOpponentId.length()>2;
	}

	final boolean isBtMatch() {
		// Needs mode 2 and a connected service. The state is read live, so this turns false once
		// the link drops.
		return gameStartMode == 2 
				&& btService!=null && btService.getState() == BluetoothService.STATE_CONNECTED;
	}
	
	/**
	 * Sends the scores, the mode, the opponent id and the match duration to the given activity.
	 * Request code 0 means onActivityResult only reloads preferences and checks the quit/replay
	 * extras.
	 */
	private void launchActivity(Class<?> clazz, String page) {
		// start vincitore activity
		Intent intent = new Intent(this, clazz);
		intent.putExtra(getPackageName() + ".myString", page);
		intent.putExtra(getPackageName() + ".myPuntiPlayer", this.game.players[0].points);
		intent.putExtra(getPackageName() + ".myPuntiComputer", this.game.players[1].points);
		intent.putExtra(getPackageName() + ".game_start_mode", gameStartMode);
		intent.putExtra(getPackageName() + ".fb_opponent_id", mpManager.fbOpponentId);
    	intent.putExtra(getPackageName() + ".match_duration", game.getElapsedMillis());
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Plays the user's card from hand slot id. A filled slot 1 means the user has already played
	 * this trick, and a set busy flag means input is locked, so both cases are ignored.
	 */
	private void playCard(int id) {
		// verifica non si è già la prima carta gioacata
		if(game.table.cards.get(1).value > 0) {
			new StringBuilder("play_card: aspetta!!! #1  p.tavolo[1]=").append(game.table.cards.get(1));
		}
		else
		if(!game.players[0].busy.get()) {
			// Locks input at once so that a second tap during the send or the animation is
			// dropped.
			game.players[0].setBusy(true);
			// An empty slot 0 means the user leads, so the remote side has to answer this card.
			final boolean responseExpected = (game.table.cards.get(0).value == 0);
			String.format("play_card::IsSessionActive=%s, IsBTmatch=%s, isBusy=%s, id=%d, responseExpected=%s", 
					mpManager.isSessionActive(), isBtMatch(), game.players[0].busy.get(), id, responseExpected);
			
			// mediante MP
			if(mpManager.isSessionActive()) {
				mpManager.cardId = String.valueOf(id);
				mpManager.queryPending = responseExpected;
				mpManager.sendTask = mpManager.new SendMoveTask();
				// A failure to start the send task is caught and ignored. The card is still placed
				// locally.
				try {
					mpManager.sendTask.execute(new String[]{"send_game_data"});
				}
				catch (Exception e) {
					DebugFlags.isDebug();
				}
				game.players[0].setBusy(true); // allow to send
			}

			// mediante BT
			if(isBtMatch()) {
				// The Bluetooth move is the slot index behind a "GDATA:" prefix, passed through
				// MessageEncoder before it is written.
				String str = MessageEncoder.encode(("GDATA:" + String.valueOf(id)).getBytes());
				btService.write(str);
				game.players[0].setBusy(true); // allow to send
				onDataSent();
			}
			
			String.format("play_card: table views visible? (%s/%s)", ((CardView)findViewById(tableCardIds[0])).isVisible(), ((CardView)findViewById(tableCardIds[1])).isVisible());
			
			// Remembered so the card drawn after the trick refills this same slot in
			// giveCards.
			game.players[0].handIndex = id;
			Card c = game.players[0].hand.cards.get(id);
			String.format("play_card: id=%d, c=%s, tavolo=%s, Player1=%s", id, c, game.table.cards, game.currentTurn);
			game.table.cards.set(1, c);

			// Show user card on table
			final CardView tmp_view = (CardView)findViewById(tableCardIds[1]);
			tmp_view.setImageDrawable( c.getDrawable(this, cardsType, cardWidth, cardHeight) );
			
			BriscolaApp.getInstance().playSound(1);
			
			final CardView player_view = (CardView)findViewById(myCardIds[id]);
			player_view.setImageDrawable( c.getDrawable(this, cardsType, cardWidth, cardHeight) );
			
			animatePlayCard(player_view, tmp_view);
		}
	}

	/**
	 * Every 60 s, compares the table with the previous snapshot. The first run only stores a
	 * snapshot and reschedules. A changed table refreshes the snapshot and reschedules. An
	 * unchanged table stops the checks and, in autoplay, schedules a quit.
	 */
	final void scheduleEpocCheck() {
		if(uiHandler != null) {
			// delayed epoc-check
			uiHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					try {
						if(uiHandler != null) {
							try {
								new StringBuilder("check_epoc: p.is_autoplay=").append(game.autoPlay).append(", table: ").append(game.table.cards);
							}
							catch (Exception e) {}
							
							boolean isEpocDetected = false;
							
							if(previousTable==null) {
								isEpocDetected = false;
								previousTable = new Vector<Card>(2);
								// Stores new Card copies built from value and suit, so the
								// snapshot holds the values as they were at this check.
								previousTable.add(new Card(game.table.cards.get(0).value, game.table.cards.get(0).suit));
								previousTable.add(new Card(game.table.cards.get(1).value, game.table.cards.get(1).suit));
							}
							else{
								Vector<Card> current = new Vector<Card>(2);
								current.add(new Card(game.table.cards.get(0).value, game.table.cards.get(0).suit));
								current.add(new Card(game.table.cards.get(1).value, game.table.cards.get(1).suit));
		
								new StringBuilder("check_epoc: #0 ").append(previousTable.get(0)).append(",").append((current.get(0)));
								new StringBuilder("check_epoc: #1 ").append(previousTable.get(1)).append(",").append((current.get(1)));
								
								// check table card
								if(previousTable.get(0).equals(current.get(0)) && previousTable.get(1).equals(current.get(1))) {
									isEpocDetected = true;
								}
								else {
									isEpocDetected = false;
									previousTable = new Vector<Card>(2);
									previousTable.add(new Card(game.table.cards.get(0).value, game.table.cards.get(0).suit));
									previousTable.add(new Card(game.table.cards.get(1).value, game.table.cards.get(1).suit));
								}
							}
							
							// After a detection no further check is posted, whether or not
							// autoplay is on.
							if(isEpocDetected) {
								if(game.autoPlay)
									scheduleQuit();
							}
							else{
								scheduleEpocCheck(); // next time
							}
						}
					}
					catch (Exception e) {
						if(DebugFlags.isDebug()) e.printStackTrace();
					}
				}
			}, 60000); // one-minute later
		}
	}

	/**
	 * Autoplay only: finishes the activity 5 s later through the handler, so onDestroy's removal
	 * of callbacks cancels it.
	 */
	private void scheduleQuit() {
		if(this.game.autoPlay) {
			Runnable quitTask = new Runnable() {
				@Override public final void run() {
					finishGame(false);
				}
			};
			
			// loop
			if(uiHandler != null) uiHandler.postDelayed(quitTask, 5000);
		}
	}

	/**
	 * Returns the game's own intent as the result. isQuit is the opposite of isReplay, so
	 * finishGame(true) sends isQuit=false and startNewGame=true, and finishGame(false) sends the
	 * reverse.
	 */
	private void finishGame(boolean isReplay) {
		final Intent intent = getIntent();
		
		// return to information activity
		intent.putExtra(getPackageName() + ".isQuit", !isReplay);
		intent.putExtra(getPackageName() + ".startNewGame", isReplay);
		setResult(RESULT_OK, intent);
		finish();

		BaseApp.acceptInvites = true;
	}

	/**
	 * Moves a card image from a hand view to a table view. A temporary view is moved while both
	 * real views are hidden. Input stays locked during the flight, and T_MSG_ANALIZZATAVOLO is
	 * posted when it lands, for the user's and the computer's cards alike.
	 */
	private void animatePlayCard(CardView player_view, final CardView tmp_view) {
		final int[] source = {0, 0};
		player_view.getLocationOnScreen(source);
		Point sourcePt = new Point(source[0], source[1]);

		tmp_view.getLocationOnScreen(source);
		Point destPt = new Point(source[0], source[1]);
		
		// correggi il messaggio in caso di android con barra delle notifiche visibile
		if(DeviceUtils.isStatusBarVisible(this)) {
			sourcePt.y -= DeviceUtils.getStatusBarHeight(context);
			destPt.y -= DeviceUtils.getStatusBarHeight(context);
		}
		
		// Show tmp view
		final CardView movingCard = (CardView)findViewById(R.id.tmp_moving_card);
		movingCard.setImageDrawable(player_view.getDrawable());
		movingCard.moveTo(destPt.x, destPt.y);
		movingCard.setVisibility(View.VISIBLE);
		
		// hide both table and player cards
		tmp_view.setVisibility(View.INVISIBLE);
		player_view.setVisibility(View.INVISIBLE);
		
		// run card animation
		Animation animation = AnimationFactory.createAnimation((int)(800.0f * animationScale), sourcePt, destPt);
		
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			 @Override
	         public final void onAnimationStart(Animation animation){
	        	 game.players[0].setBusy(true);
	        	 animating.set(true);
	         }
			 @Override
	         public final void onAnimationRepeat(Animation animation){
	         }
			 @Override
	         public final void onAnimationEnd(Animation animation){
	        	 if(!animating.get()) String.format("play_animation_putcard_ontable:: WARN: is animating!");
	        	 animating.set(false);
	        	 // Input is unlocked only when game.isSecondSlotEmpty() holds at landing.
	        	 // Otherwise the user's card is on the table and the lock stays until the trick is
	        	 // cleared.
	        	 if(game.isSecondSlotEmpty()) game.players[0].setBusy(false); // ready for next play
	        	 movingCard.setVisibility(View.INVISIBLE);
	        	 tmp_view.setVisibility(View.VISIBLE);
				 String.format("play_animation_putcard_ontable:: onAnimationEnd  --- table: %s", game.table.cards);
				 DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_ANALIZZATAVOLO");
	         }
	     };
		
		animation.setAnimationListener(animationListener);
		movingCard.startAnimation(animation);
	}

	/**
	 * Shows the deck count. Forty cards less three each dealt leaves 34, so a count below 34 means
	 * at least one draw has happened and the last-hand frame appears.
	 */
	final void updateRemainingCards() {
		new StringBuilder("UpdateRemainingCardsNumber: ").append(game.getCardsLeft());
		
		TextView cards_left = (TextView)findViewById(R.id.cards_left_notifier_txt);
		cards_left.setText("" + game.getCardsLeft());

		final View lastHandFrame = findViewById(R.id.last_hand_frame);
		// show user last cards hand
		if(game.getCardsLeft() < 34) {
			if(lastHandFrame.getVisibility() != View.VISIBLE) lastHandFrame.setVisibility(View.VISIBLE);
		}
		else
		if(lastHandFrame.getVisibility() == View.VISIBLE) lastHandFrame.setVisibility(View.INVISIBLE);
		
		// Remove cards left img and mazzo
		if(game.getCardsLeft() == 0) {
			ImageUtils.fadeOut(findViewById(R.id.cards_left_frame), (int)(animationScale * 200.0f), (int)(animationScale * 1000.0f), null);
			ImageUtils.fadeOut(findViewById(R.id.mazzo_frame), (int)(animationScale * 200.0f), (int)(animationScale * 1000.0f), null);
		}
	}

	/**
	 * Posts to the UI thread because session callbacks may arrive off it. A request for the state
	 * the panel is already in does nothing. Hiding passes a callback that clears the remote timer.
	 */
	private void setRemoteTimerVisible(final boolean b) {
		Runnable timerVisibility = new Runnable() {
			@Override
			public final void run() {
				final ViewGroup view = (ViewGroup)findViewById(R.id.remote_timer_panel);
				if(view == null) return;
				
				String.format("Change_RemoteMpTimerVisibility:: request: %s, frame is visible? %s", b, view.getVisibility() == View.VISIBLE);
				if( (b && view.getVisibility() == View.VISIBLE) || (!b && view.getVisibility() != View.VISIBLE) ) return;
				
				if(b) {
					ImageUtils.fadeIn(view, 200, 300, new BriscolaEmptyCallback(Briscola.this));
				}
				else{
					ImageUtils.fadeOut(view, 200, 300, new BriscolaClearRemoteTimerCallback(Briscola.this));
				}
			}
		};
		runOnUiThread(timerVisibility);
	}

	private void setLocalTimerVisible(final boolean b) {
		Runnable timerVisibility = new Runnable() {
			@Override
			public final void run() {
				final ViewGroup view = (ViewGroup)findViewById(R.id.local_timer_panel);
				if(view == null) return;
				
				String.format("Change_LocalMpTimerVisibility:: request: %s, frame is visible? %s", b, view.getVisibility() == View.VISIBLE);
				if( (b && view.getVisibility() == View.VISIBLE) || (!b && view.getVisibility() != View.VISIBLE) ) return;
				
				if(b) {
					final TextView mp_local_clock_text = (TextView)findViewById(R.id.mp_local_clock_text);
					if(isBtMatch()) {
						mp_local_clock_text.setText("");
					}
					else{
						// Shows the polls left, for example maxPolls 30 with pollCount 12 displays
						// 18. A Bluetooth match shows no number.
						mp_local_clock_text.setText("" + (mpManager.maxPolls() - mpManager.pollCount));
					}
					
					ImageUtils.fadeIn(view, 200, 300, new BriscolaEmptyCallback(Briscola.this));
				}
				else{
					ImageUtils.fadeOut(view, 200, 300, new BriscolaEmptyCallback(Briscola.this));
				}
			}
		};
		runOnUiThread(timerVisibility);
	}

	/**
	 * Synchronized like clearTable, which calls it. Each score update posts the score animation
	 * message.
	 */
	private synchronized void updateMyScore() {
		String sinfo = "" + game.players[0].points;
	    final TextView fb_score_text = (TextView)this.findViewById(R.id.my_score_txt);
	    fb_score_text.setText(sinfo);
	    
	    DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_PLAY_ANIMATION_SCORE");
	}
	private synchronized void updatePcScore() {
		String sinfo = "" + game.players[1].points;
	    final TextView fb_score_text = (TextView)this.findViewById(R.id.pc_score_txt);
	    fb_score_text.setText(sinfo);
	    
	    DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_PLAY_ANIMATION_SCORE");
	}

	/**
	 * Uses slot i for myCardIds[i], so the hand holds at most three cards.
	 */
	private void showUserHand() {
		Card c = null;
		for (int i = 0; i < game.players[0].hand.cards.size(); i++) {
			c = game.players[0].hand.cards.get(i);
			CardView view = ((CardView)this.findViewById(myCardIds[i]));
			view.setImageDrawable(c.getDrawable(this, cardsType, cardWidth, cardHeight));
			view.setVisibility(View.VISIBLE);
		}
	}

	private void showPcHand() {
		Card c = null;
		for (int i = 0; i < game.players[1].hand.cards.size(); i++) {
			c = game.players[1].hand.cards.get(i);
			CardView view = (CardView)findViewById(pcCardIds[i]);
			// Face-up computer cards appear only in a debug build with showAllCards toggled on;
			// otherwise the chosen back is drawn.
			if(DebugFlags.isDebug() && this.showAllCards) view.setImageDrawable(c.getDrawable(this, cardsType, cardWidth, cardHeight));
			else view.setImageDrawable(getResources().getDrawable(cardBackRes));
			view.setVisibility(View.VISIBLE);
		}
	}

	private void updateTableCards() {
		new StringBuilder("update_carte_in_terra --- ").append(game);
		CardView view = ((CardView)findViewById(R.id.imgSeme));
		if(view != null) {
			// trump-card is needed
			if(game.getCardsLeft() == 34) {
				if(game.getTrumpCard() != null)
					view.setImageDrawable(game.getTrumpCard().getDrawable(this, cardsType, cardWidth, cardHeight));
				else{
					DebugFlags.isDebug();
				}
				view.setClickable(false);
				if(!view.isVisible()) view.setVisibility(View.VISIBLE);
			}
			if(game.getCardsLeft() == 0) view.setVisibility(View.INVISIBLE);
		}
		
		// Show cards on table
		for (int i = 0; i < tableCardIds.length; i++) {
			CardView view_table = (CardView)findViewById(tableCardIds[i]);
			view_table.setVisibility(View.VISIBLE);
			// Empty slots are drawn from their Card(0, 0) entries as well, so a cleared table
			// repaints as empty.
			view_table.setImageDrawable(game.table.cards.get(i).getDrawable(this, cardsType, cardWidth, cardHeight));
		}
	}

	/**
	 * The open flag only appears in the format call. The multiplayer logo shows for a connected
	 * Bluetooth link or an active session; otherwise the Facebook frame depends on whether an id
	 * is stored.
	 */
	private void updateScreenElements(boolean open) {
		String.format("Change_ScreenElementsVisibility::visibility=%s, IsBTmatch=%s, IsFBmatch=%s, %s-%s",
				open, isBtMatch(), isFbMatch(), game.players[0].hand.cards, game.players[1].hand.cards);
		
		updateRemotePeerName();
		
		final boolean canShowMpView = isBtMatch() || (mpManager != null && mpManager.isSessionActive());
		if(!canShowMpView) {
			findViewById(R.id.logo_mutiplayer).setVisibility(View.GONE);
			if(SettingsStore.hasMyFacebookId(this)) {
				findViewById(R.id.remote_peer_frame_fb).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.remote_peer_frame_fb).setVisibility(View.GONE);
			}
		}
		else{
			findViewById(R.id.logo_mutiplayer).setVisibility(View.VISIBLE);
			findViewById(R.id.remote_peer_frame_fb).setVisibility(View.VISIBLE);
		}
		
		updateTableCards();
		showUserHand();
		showPcHand();
	}

	/**
	 * Matches cards by their toString text and returns the first matching position, or -1 when the
	 * card is not in the set.
	 */
	private static int indexOfCard(Card cartascelta, CardSet mano) {
		int ret = -1;
		for(int i = 0; i < mano.cards.size(); i++) {
			if(cartascelta.toString().equals(mano.cards.get(i).toString())) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	// [AUTO-PLAY] chooses and plays a card for the user
	final void scheduleAutoPlay() {
		if(this.game.autoPlay) {
			int delay = 800;
			if(mpManager!=null && mpManager.isSessionActive()) delay += 400;
			if(uiHandler != null) uiHandler.postDelayed(new Runnable() {
				@Override public final void run() {
					// update invisible card for user only
					for (int i = 0; i < game.players[0].hand.cards.size(); i++) {
						final CardView view = (CardView)findViewById(myCardIds[i]);
						if(!view.isVisible()) {
							// Slots whose views are hidden are replaced by empty cards, so the
							// chooser skips cards that are already played.
							game.players[0].hand.cards.set(i, new Card(0, 0)); // simulate internal card state
						}
					}
					
					// Scegli su quale delle 2 mani di gioco. Una migliore.
					int index = -1;
					Card card1 = null;
					Card card2 = null;
					
					// The opponent's table card is copied into slot 1 of a two-slot set and passed
					// as the table to the reply chooser.
					CardSet subtable = new CardSet(2);
					subtable.cards.set(1, game.table.cards.get(0));
			    	
			    	// get user card
			    	if(game.currentTurn == BriscolaGame.Seat.USER) {
			    		card1 = CardChooser.chooseReply(gameLevel, game.getTrumpCard().suit, game.players[0].hand, subtable);
			    	}
			    	else{
			    		card1 = CardChooser.chooseLead(game.getTrumpCard().suit, game.players[0].hand);
			    	}
			    	
			    	// get computer card
					if(game.currentTurn == BriscolaGame.Seat.PC) {
						card2 = CardChooser.chooseReply(gameLevel, game.getTrumpCard().suit, game.players[0].hand, subtable);
			    	}
			    	else{
			    		card2 = CardChooser.chooseLead(game.getTrumpCard().suit, game.players[0].hand);
			    	}
			    	
					index = indexOfCard(card2, game.players[0].hand);
					new StringBuilder("_Auto_Play: play_card #").append(index).append(" card1=").append(card1).append(", Player1=").append(game.currentTurn).append(" (card2=").append(card2).append(", tavolo=").append(game.table.cards).append(")");
					playCard(index);
				}
			}, delay);
		}
	}
	
	// [1-Player Mode]
	final synchronized void requestPcPlay() {
		// -1 tells playPc to choose the card locally instead of taking a received index.
		playPc(-1);
	}
	
	/**
	 * Places the opponent's card in table slot 0. When a session or Bluetooth link is active, it
	 * acts only on a received index. Otherwise the computer chooses a reply if the user led and a
	 * lead if not. A finished match throws, and an invalid choice returns without playing.
	 */
	private synchronized void playPc(int indexCardReceived) {
		new StringBuilder("Play_PC:  ----- START ----  mpSessionStatus=").append(mpManager.sessionStatus).append(", cardIndex=").append(indexCardReceived);
		if (
				(!mpManager.isSessionActive() || indexCardReceived != -1) /* check multiplayer */
				&& (!isBtMatch() || indexCardReceived != -1) /* check bluetooth */
			  && (game.players[1].countCards() != 0)  /* check player status */
			) { 
			
			if(game.isMatchFinished()) {
				throw new RuntimeException("Play_PC::invalid game state!"); // cause force close
			}
			
			Card cardscelta = null;
			String.format("Play_PC: Player1=%s, table=%s, hand=%s", game.currentTurn, game.table, game.players[1].hand.cards);
			// Regular game mode
			if (indexCardReceived >= 0) {
				// [MP] trova la carta in base all'indice
				cardscelta = game.players[1].hand.cards.get(indexCardReceived);
			}
			// Computer game  mode
			else{
				if(game.currentTurn == BriscolaGame.Seat.USER) {
					cardscelta = CardChooser.chooseReply(gameLevel, game.getTrumpCard().suit, game.players[1].hand, game.table);
				}
				else{
					cardscelta = CardChooser.chooseLead(game.getTrumpCard().suit, game.players[1].hand);
				}
			}

			if(!cardscelta.isValid()) {
				new StringBuilder("Play_PC: FATAL ERROR #1!!! DumpCard(CartaSceltaG=").append(cardscelta).append(")");
				return;
			}
			
			// trova l'indice della carta scelta
			int index = indexOfCard(cardscelta, game.players[1].hand);
			String.format("Play_PC: CartaSceltaG=%s at #%d", cardscelta, index);
			
			// Repair path: when the chosen card is not in the hand, the first slot holding a card
			// with value above 0 is used and a warning Toast is shown.
			if(index == -1) {
				index = -1;
				for (int i = 0; i < 3; i++) {
					// GIOCA LA PRIMA CARTA CHE TROVI
					new StringBuilder("Play_PC: repair mode: p.player[Player.CONST_PC].mano[").append( i ).append("] --> ").append( game.players[1].hand.cards.get(i).toString() );
					if(game.players[1].hand.cards.get(i).value > 0 && index == -1) {
						index = i;
					}
				}
				new StringBuilder("Play_PC: FATAL ERROR: CartaSceltaG=").append(cardscelta).append(" non trovata in p.player[Player.CONST_PC].mano=").append(game.players[1].hand);
				new StringBuilder("Play_PC: FATAL ERROR: trying to repair using pc card #").append(index).append(" --- ").append(game.players[1].hand.cards.get(index));
				Toast.makeText(context, getString(R.string.alert_mp_onerror_code2_text), Toast.LENGTH_LONG).show();
			}

			// Simula la risposta del computer
			game.players[1].handIndex = index;
	    	final Card c = game.players[1].hand.cards.get(game.players[1].handIndex);
	    	String.format("Play_PC: index CartaScelta=%d, card=%s", index, c);
	    	
	    	game.table.cards.set(0, c);
	    	
	    	// Show computer card on table
	    	final CardView tmp_view = (CardView)findViewById(tableCardIds[0]);
		    tmp_view.setImageDrawable(c.getDrawable(this, cardsType, cardWidth, cardHeight));
		    
		    BriscolaApp.getInstance().playSound(2);
		    
		    // show computer card on view
			final CardView pc_player_view = (CardView)findViewById(pcCardIds[index]);
			pc_player_view.setImageDrawable(c.getDrawable(this, cardsType, cardWidth, cardHeight));
			
			animatePlayCard(pc_player_view, tmp_view);
		}
	}

	/**
	 * Scores a full table. The leader's card goes first to WinnerCalculator: slot 1 when the user
	 * led, slot 0 otherwise. "C1" means the first card wins, so if the user led and the result is
	 * "C2" the computer takes the trick. Cleanup is delayed so the cards stay visible.
	 */
	final synchronized void clearTable() {
		// calculate hand winner
		String who;
		if(game.currentTurn == BriscolaGame.Seat.USER)
			who = WinnerCalculator.compare(game.getTrumpCard().suit, game.table.cards.get(1), game.table.cards.get(0));
		else
			who = WinnerCalculator.compare(game.getTrumpCard().suit, game.table.cards.get(0), game.table.cards.get(1));
		Player.PlayerKind winner = Player.PlayerKind.PC;
		if(who.equals("C1") && game.currentTurn == BriscolaGame.Seat.USER || who.equals("C2") && game.currentTurn == BriscolaGame.Seat.PC)
			winner = Player.PlayerKind.USER;
		String.format("calculateHandWinner: player1=%s, table=%s, str=%s, ret=%s", game.currentTurn, game.table.cards, who, winner);
		
		String.format("ClearTable: Vincitore=%s, Player1=%s, isBusy=%s, animating=%s", winner, game.currentTurn, game.players[0].busy.get(), animating.get());
		// assert game logic ok
		if(!game.players[0].busy.get() || animating.get()) return;
		
		if(winner == Player.PlayerKind.USER) {
			// The winner becomes currentTurn, and so leads the next trick and draws first in
			// giveCards.
			game.currentTurn = BriscolaGame.Seat.USER;
			game.players[0].takeCards(game.table);
			updateMyScore();
		}
		else{
			game.currentTurn = BriscolaGame.Seat.PC;
			game.players[1].takeCards(game.table);
			updatePcScore();
		}
		
		game.players[0].playCard();
		game.players[1].playCard();
		
		// clear table
		for(int i = 0; i < game.table.cards.size(); i++) {
			// Every slot is reset to Card(0, 0), the empty marker that analyzeTable and playCard
			// test through value == 0.
			game.table.cards.set(i, new Card(0, 0));
		}

    	// use delayed task to show winner to the user
    	if( uiHandler != null ) {
    		uiHandler.postDelayed(new Runnable() {
    			@Override
    			public final void run() {
    				clearTableDelayed();
    			}
    		}, (int)(1500.0f * animationScale));
    	}
	}
	 
	/**
	 * Runs after the trick pause. It returns if the activity has lost its context or the table is
	 * not empty. It then arranges turn timers, redraws the table, and either deals one card each
	 * or, with the deck gone, ends the match or prompts the next leader.
	 */
	private synchronized void clearTableDelayed() {
		String.format("ClearTable_Delayed: table: %s, cards_left: %d, isMatchFinished=%s, isBusy=%s, animating=%s, user=%s, pc=%s", 
				game.table.cards, game.getCardsLeft(), game.isMatchFinished(), game.players[0].busy.get(), animating.get(),
				game.players[0].hand.cards, game.players[1].hand.cards);
		
		if(getBaseContext() == null || !game.isTableEmpty()) return;

		// clear table
		if(game.isSecondSlotEmpty()) game.players[0].setBusy(false);
		
		// setup local timer (adjust)
		if(gameStartMode != 0) {
			// In networked play the user leading starts the local turn timer. Otherwise the
			// session polls for the remote move and input stays locked until it arrives.
			if(game.isUserTurn()) {
				if(mpManager.isSessionActive() && !game.isMatchFinished()) mpManager.start();
				setLocalTimerVisible(true);
				setRemoteTimerVisible(false);
			}
			else{
				if(mpManager.isSessionActive() && !game.isMatchFinished()) mpManager.pollUserResponse();
				setLocalTimerVisible(false);
				setRemoteTimerVisible(true);
				game.players[0].setBusy(true); // waiting for remote-player data
			}
		}

		// Aggiorna il tavolo
		updateTableCards();
		
		// Aggiungi le carte alle mani dei rispettivi giocatori 
		if(game.getCardsLeft() > 0) {
			final int numCarte = 1;
			String.format("GiveCards:: Player1=%s, numCarte=", game.currentTurn, numCarte);
			giveCards(numCarte);
		}
		else{
			String.format("ClearTable_Delayed::isMatchFinished3=%s", game.isMatchFinished());
			if(game.isMatchFinished()) {
				setLocalTimerVisible(false);
				setRemoteTimerVisible(false);
				
				// "0" is passed to the game-over screen unless a session supplies the real
				// opponent id.
				String opponentId = "0"; // random-opponent matches support
				game.gameType = BriscolaGame.GameType.TYPE_TWO;
				
				// close game-session
				if(mpManager.isSessionActive()) {
					opponentId = mpManager.fbOpponentId; // random-opponent matches support
					mpManager.closeSession("CLOSED");
				}
				
				// enable invites
				BaseApp.acceptInvites = true;
				
				// finish game delayed
				scheduleQuit();
				
				// close bluetooth connection
				if(isBtMatch() && uiHandler != null) {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public final void run() {
							if(btService != null) {
								btService.stop();
								btService.close();
							}
						}
					}, (int)(2000.0f * animationScale));
				}
				 
				// Outside autoplay, the game-over screen is reached through the interstitial's
				// close callback. If there is no ad or it is not ready, the callback is invoked
				// directly, so the screen opens in all three cases.
				if(!game.autoPlay) {
					final String winnerOpponentId = opponentId;
					BaseApp app = getBriscolaApp();
					
					// interstitial on-close callback
					app.adListener = new PushListener() {
						@Override public final void onSuccess() {
							NavigationHelper.from(Briscola.this).showGameOver(gameStartMode, game, winnerOpponentId);
						}
						
						@Override public final void onFailure(AppError e) {
							NavigationHelper.from(Briscola.this).showGameOver(gameStartMode, game, winnerOpponentId);
						}
					};
					
					// show interstitial
					if(app.interstitial == null) {
						String.format("ShowInterstitial: IAd is null");
					}
					else {
						if(app.interstitial.isReady()) {
							String.format("ShowInterstitial: IAd showing..");
							app.interstitial.show();
							return;
						}
						String.format("ShowInterstitial: IAd not ready");
					}
					if(app.adListener != null) app.adListener.onSuccess();
					return;
				}
				
				// start info view
				NavigationHelper.from(this).showGameOver(gameStartMode, game, opponentId);
				return;
			}
			// With no cards left to draw, the winner leads at once: the computer through
			// requestPcPlay, or autoplay for the user.
			if(!game.isUserTurn()) requestPcPlay(); // if cpu is the first player send a play request!
			if(game.isUserTurn() && game.autoPlay) scheduleAutoPlay();
		}

		String.format("ClearTable_Delayed: Player=%s, lastWinUsr=%s, isBusy=%s, game_start_mode=%d, IsSessionActive=%s, IsBTmatch=%s",
				game.currentTurn, game.isUserTurn(), game.players[0].busy.get(), gameStartMode,
				mpManager.isSessionActive(), isBtMatch());
	}
	
	/**
	 * Refills the hand slots each player emptied (handIndex), with the trick winner drawing first.
	 * Both sides build their deck from the same sequence in networked play, so this order decides
	 * which card each player gets. The next leader is then prompted. The numCarte argument is not
	 * read.
	 */
	private void giveCards(int numCarte) {
		final int iprec = game.players[1].handIndex;
		final int iuser = game.players[0].handIndex;
		
		if(game.currentTurn == BriscolaGame.Seat.PC) {
			game.players[1].hand.cards.set(iprec, game.deck.drawCard());
			game.players[0].hand.cards.set(iuser, game.deck.drawCard());
		}
		else{
			game.players[0].hand.cards.set(iuser, game.deck.drawCard());
			game.players[1].hand.cards.set(iprec, game.deck.drawCard());
		}
		
		showPcHand();
		showUserHand();
		
		if(game.currentTurn == BriscolaGame.Seat.PC) requestPcPlay();
		if(game.currentTurn == BriscolaGame.Seat.USER && game.autoPlay) scheduleAutoPlay();
		updateRemainingCards();
	}

	final void setupMpTimerImage() {
		String.format("Setup_MpTimerImage:: IsFBmatch=%s, IsBTmatch=%s", isFbMatch(), isBtMatch());
		// Bluetooth matches show the Bluetooth clock images and hide both countdown texts. Other
		// modes show the standard clocks with only the local countdown text.
		if(isBtMatch()) {
			findViewById(R.id.mp_remote_clock_img).setVisibility(View.GONE);
			findViewById(R.id.mp_remote_clock_img_bt).setVisibility(View.VISIBLE);
			findViewById(R.id.mp_local_clock_img).setVisibility(View.GONE);
			findViewById(R.id.mp_local_clock_img_bt).setVisibility(View.VISIBLE);
			findViewById(R.id.mp_remote_clock_text).setVisibility(View.GONE);
			findViewById(R.id.mp_local_clock_text).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.mp_remote_clock_img).setVisibility(View.VISIBLE);
			findViewById(R.id.mp_remote_clock_img_bt).setVisibility(View.GONE);
			findViewById(R.id.mp_local_clock_img).setVisibility(View.VISIBLE);
			findViewById(R.id.mp_local_clock_img_bt).setVisibility(View.GONE);
			findViewById(R.id.mp_remote_clock_text).setVisibility(View.GONE);
			findViewById(R.id.mp_local_clock_text).setVisibility(View.VISIBLE);
			if(isFbMatch()) {
				findViewById(R.id.remote_peer_frame_fb).setVisibility(View.VISIBLE);
				findViewById(R.id.mp_remote_clock_text).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.remote_peer_frame_fb).setVisibility(View.GONE);
				findViewById(R.id.mp_remote_clock_text).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * After a play, deals when both hands are below three cards and the deck is not empty, then
	 * posts the deal animation. Otherwise who == 1 unlocks user input. A finished match is
	 * ignored.
	 */
	final void postPlay(int who) {
		String.format("post_giocata: who=%d, user.mano=%d, pc.mano=%d, cards left=%d, IsMainThread=%s",
				who, game.players[0].hand.cards.size(), game.players[1].hand.cards.size(), game.getCardsLeft(), DeviceUtils.isOnMainThread());
		if(game.isMatchFinished()) return;
		
		// both players need a new card
		if(game.players[0].countCards() < 3 && game.players[1].countCards() < 3 && game.getCardsLeft() > 0) {
			String.format("post_giocata::dai_carte::dump tavolo: %s", game.table);
			game.dealCards();
			updateRemainingCards();
			DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_PLAY_ANIMATION_DAICARTE");
		}
		else if(who == 1) {
			game.players[0].setBusy(false);
		}
	}

	
	/* 
	 * Menu
	 */
	
	@Override
	public void openOptionsMenu() {
	    Configuration config = getResources().getConfiguration();
	    // On screens larger than "large" the configuration is reported as large only while super
	    // opens the menu, then the original screenLayout is restored.
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    } else 
	        super.openOptionsMenu();
	}
	
	/**
	 * Asks for confirmation. On yes, finishGame is posted to the current looper, so the alert
	 * callback returns before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		AlertHelper.show(Briscola.this
			, ""
			, getString(R.string.alert_quitgame_text)
			, 0
			, new PushListener() {
				@Override
				public final void onSuccess() {
					Handler h = new Handler(Looper.myLooper());
		        	h.post(new Runnable() {
						@Override
						public final void run() {
							finishGame(false);
						}
		        	});
				}
				@Override
				public final void onFailure(AppError e) {}
		});
	}
	
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	new StringBuilder("onActivityResult: requestCode=").append(requestCode).append(", resultCode=").append(resultCode).append(", data=").append(intent);
    	// Preferences are reloaded for every returning activity. Only the options screen (request
    	// 52) with RESULT_OK also redraws the card backs.
    	loadPreferences();
    	game.cardsType = prefs.getInt("cards_type", 0);
        switch(requestCode) {
        case 52:
        	if(resultCode == RESULT_OK) {
        		// Imposta il tipo di carte
        		loadPreferences();
        		cardsType = prefs.getInt("cards_type", 0);
        		cardsSkin = prefs.getInt("cards_skin", 0);
        		// The saved skin must be 0 to 7 to index cardBackResIds.
        		cardBackRes = cardBackResIds[cardsSkin];
        		refreshCardsSkin();
        	}
        	break;
        default: break; 
        }
        
        final boolean isQuit = intent == null ? false : intent.getBooleanExtra(getPackageName() + ".isQuit", false); 
        final boolean isReplay = intent == null ? false : intent.getBooleanExtra(getPackageName() + ".startNewGame", false);
        String.format("onActivityResult: game_start_mode=%d, isQuit=%s, isReplay=%s, intent=" + intent, gameStartMode, isQuit, isReplay);

        // A quit or replay choice ends this one, passing the replay choice on as the result.
        if(isQuit || isReplay) finishGame(isReplay);
    }
    
	/**
	 * Opens the private "preffile" store. The defaults are cards type 0, skin 1 (the second back)
	 * and level 2.
	 */
	private void loadPreferences() {
		// Prende le preferences e le aggiunge alla lista
		this.prefs = this.getSharedPreferences("preffile", Context.MODE_PRIVATE);
		cardsType = prefs.getInt("cards_type", 0);
		cardsSkin = prefs.getInt("cards_skin", 1);
		gameLevel = prefs.getInt("game_level", 2);
		cardBackRes = cardBackResIds[cardsSkin];
	}

	/**
	 * Redraws the computer's cards and the deck with the current back. In debug with showAllCards,
	 * the computer's faces are drawn instead and slot errors are ignored.
	 */
	private void refreshCardsSkin() {
		String.format("RefreshCardsSkin");
		
		for (int i = 0; i < pcCardIds.length; i++) {
			final ImageView view = (ImageView)findViewById(pcCardIds[i]);
			
			if(DebugFlags.isDebug() && this.showAllCards) {
				try {
					view.setImageDrawable(game.players[1].hand.cards.get(i).getDrawable(this, cardsType, cardWidth, cardHeight));
				}
				catch(Exception e) {
					new StringBuilder("RefreshCardsSkin: ").append(e.getMessage());
				}
			}
			else view.setImageDrawable(getResources().getDrawable(cardBackRes));
		}
		((CardView)findViewById(R.id.imgMazzo)).setImageDrawable(this.getResources().getDrawable(cardBackRes));
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu2, menu);
		return true;
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		new StringBuilder("onOptionsItemSelected: item=").append(item.getItemId());
    	switch (item.getItemId()) {
		    case R.id.info:
				NavigationHelper.from(this).showInfo(gameStartMode, game, mpManager.fbOpponentId);
				return true;
		    case R.id.webscore:
				NavigationHelper.from(this).showWebScore(gameStartMode, game, mpManager.fbOpponentId);
				return true;
		    case R.id.quit:
		    	finishGame(false);
		        return true;
			case R.id.options:
				NavigationHelper.from(this).showOptions(game.getCardsLeft());
		        return true;
		    // The menu_a1 to menu_a3 items empty the hands, table and deck and open the result
		    // screen with a fixed outcome tag.
		    case R.id.menu_a1: {
		    	this.game.players[0].hand.cards.clear();
		    	this.game.players[1].hand.cards.clear();
		    	this.game.table.cards.set(0, new Card(0, 0));
		    	this.game.table.cards.set(1, new Card(0, 0));
		    	this.game.deck.cards.clear();
		    	this.game.gameType = BriscolaGame.GameType.TYPE_TWO;
		    	NavigationHelper.from(this).showResult(Info.class, "winner_me", gameStartMode, game, mpManager.fbOpponentId);
		    	return true; }
		    case R.id.menu_a2: {
		    	this.game.players[0].hand.cards.clear();
		    	this.game.players[1].hand.cards.clear();
		    	this.game.table.cards.set(0, new Card(0, 0));
		    	this.game.table.cards.set(1, new Card(0, 0));
		    	this.game.deck.cards.clear();
		    	this.game.gameType = BriscolaGame.GameType.TYPE_TWO;
				launchActivity(Info.class, "winner_pc");
		    	return true; }
		    case R.id.menu_a3: {
		    	this.game.players[0].hand.cards.clear();
		    	this.game.players[1].hand.cards.clear();
		    	this.game.table.cards.set(0, new Card(0, 0));
		    	this.game.table.cards.set(1, new Card(0, 0));
		    	this.game.deck.cards.clear();
		    	this.game.gameType = BriscolaGame.GameType.TYPE_TWO;
				launchActivity(Info.class, "winner_equal");
		    	return true; }
		    case R.id.menu_a4: {
		    	// Toggling autoplay also switches keep-screen-on to match.
		    	this.game.autoPlay = !this.game.autoPlay;
		    	DeviceUtils.setKeepScreenOn(this, this.game.autoPlay);
		    	new StringBuilder("AUTOPLAY SET TO: ").append(this.game.autoPlay);
		    	Toast.makeText(context, ".", Toast.LENGTH_SHORT).show();
		    	return true; }
		    case R.id.menu_a5: {
		    	FacebookHelper.startLoginFlow(this, null);
		    	return true; }
		    case R.id.menu_a6: {
		    	FacebookHelper.logout();
		    	AlertHelper.show(this, "", "Logged out", 0);
		    	return true; }
		    case R.id.menu_a7: {
		    	this.showAllCards = !this.showAllCards;
		    	refreshCardsSkin();
		    	return true; }
			case R.id.menu_a8: {
				SettingsStore.clearUser(this);
				SettingsStore.setGender(this, "");
				return true; }
		    case R.id.menu_a9: {
		    	final ExitDialog dialog = new ExitDialog(this, new CompletionCallback() {
					@Override
					public final void onComplete() {
						Briscola.this.onAlertDismissed();
					}});
		    	dialog.show();
		    	
		    	return true; }
			case R.id.menu_a10: {
				launchActivity(Info.class, "nointernet");
				return true; }
			case R.id.menu_a11: {
				// while there are cards pescate
				while(this.game.getCardsLeft() > 0) {
					// create new temp cardset
					final CardSet tmp = new CardSet(2);
					tmp.cards.set(0, this.game.deck.pickCard());
					tmp.cards.set(1, this.game.deck.pickCard());
					// assign temp to computer e user
					this.game.players[(this.game.getCardsLeft() > 10 ? 0 : 1)].takeCards(tmp);
				}
		    	updateRemainingCards();
				return true; }
			case R.id.menu_a12:
			case R.id.menu_a13:
			case R.id.menu_a14:
				return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Multiplayer callbacks (see GameEventListener interface)
	 */
	/**
	 * On remote peer timeout callback
	 */
	@Override
	public final void onRemotePeerTimeout() {
		String.format("OnRemotePeerTimeout: game_start_mode=%d", gameStartMode);
		if(game.autoPlay) {
			scheduleQuit();
		}
		else if(dialogHelper != null) {
			final String where = "OnRemotePeerTimeout";
	    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
	    	String app_name = getString(R.string.alert_mp_onremotepeertimeout_title);
	    	String msgbox = getString(R.string.alert_mp_onremotepeertimeout_text);
	    	String ok_txt = getString(R.string.alert_mp_onremotepeertimeout_yes);
	    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
			updateScreenElements(false);
			setRemoteTimerVisible(false);
			setLocalTimerVisible(false);
			gameStartMode = 0; // return to local game
			requestPcPlay();
			game.players[0].setBusy(false);
		}
	}
	
	/**
	 * Remote data handling. Used for bluetooth and multiplayer.
	 * @param data
	 */
	@Override
	public final void onRemotePeerData(String data) {
		String.format("OnRemotePeerData:: data=%s, table=%s, Player1=%s", data, game.table, game.currentTurn);
		setRemoteTimerVisible(false);
		setLocalTimerVisible(false);
		int cardIndex = -1;
		try {
			cardIndex = Integer.parseInt(data);
		}
		catch (Exception e) {
			e.printStackTrace();

			// FLURRY
			final Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("USER_ID", "" + mpManager.userId);
			mapParams.put("SESSION_ID", "" + mpManager.sessionId);
			mapParams.put("GAME_MODE", "" + gameStartMode);
			mapParams.put("INVALID-DATA", data);
			FlurryAgent.logEvent("OnRemotePeerData", mapParams);
		}
		// check cardIndex boundaries
		cardIndex = cardIndex < 0 || cardIndex > 2 ? -1 : cardIndex;
		// [EXEC]
		playPc(cardIndex);
	}

	/**
	 * On-Timeout callback (assume server didn't responded)
	 */
	@Override public final void onLocalPeerTimeout() {
		final String where = "OnLocalPeerTimeout";
		final String msgbox = getString(R.string.alert_mp_onlocalpeertimeout_text);
    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
    	String app_name = getString(R.string.alert_mp_onlocalpeertimeout_title);
    	String ok_txt = getString(R.string.alert_mp_onlocalpeertimeout_yes);  
    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
    	
        if(game.autoPlay) {
        	scheduleQuit();
        }
        else{
			updateScreenElements(false);
			setLocalTimerVisible(false);
			gameStartMode = 0; // return to local game
        }
	}
	
	/**
	 * Shows a modal progress dialog while the connection is made. Pressing back marks the session
	 * finished and closes the activity. Bluetooth mode shows its own waiting text.
	 */
	@Override public final void onConnecting() {
		progressDialog = new ProgressDialog(Briscola.this);
		
		// hide trump card if visible
		findViewById(R.id.imgSeme).setVisibility(View.GONE);
		
		// if back-pressed, abort multiplayer connections
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					mpManager.finished = true;
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}});

    	String msgbox = getString(R.string.alert_mp_onconnecting_text);
		if(gameStartMode == 2) {
			msgbox = getString(R.string.bt_waiting_remote_connection);
		}

		progressDialog.setMessage(msgbox);
		progressDialog.setCancelable(false);
		progressDialog.show();
		updateScreenElements(false);
	}
	
	/**
	 * On connection timeout callback
	 */
	@Override public final void onConnectionTimeout() {
		String.format("OnConnectionTimeout: game_start_mode=%d, IsFBmatch=%s, IsRandomMultiplayerMatch=%s, IsBTmatch=%s", gameStartMode, isFbMatch(), isRandomMultiplayerMatch(), isBtMatch());
		if(progressDialog != null) progressDialog.dismiss();
		String where = "ON_CONNECTION_TIMEOUT-FB";
		String msgbox = getString(R.string.alert_mp_onconnectiontimeout_text);
        if(isFbMatch()) {
        	msgbox = getString(R.string.on_fb_connection_timeout);
			final String opmsg = mpManager.response.get("msgbox_text");
			if(opmsg.length() > 0) msgbox = opmsg;
			where = "ON_CONNECTION_TIMEOUT-FB"; // go to dialog handler
			
			findViewById(R.id.imgSeme).setVisibility(View.VISIBLE);
			// return to local game
			gameStartMode = 0;
		}
		else if(isRandomMultiplayerMatch()) {
			msgbox = getString(R.string.alert_mp_onconnectiontimeout_text);
			final String opmsg = mpManager.response.get("msgbox_text");
			if(opmsg.length() > 0) msgbox = opmsg;
			where = "ON_CONNECTION_TIMEOUT";
		} else if(gameStartMode == 2) {
			msgbox = getString(R.string.on_bt_connection_timeout);
			where = "ON_CONNECTION_TIMEOUT-FB"; // go to dialog handler
		}
		
        if(dialogHelper == null) return;
        
        if(game.autoPlay) {
        	scheduleQuit();
        }
        else {
        	Drawable dw = DeviceUtils.getAppIcon(this);
        	String app_name = DeviceUtils.getAppLabel(this);
        	String ok_txt = dialogHelper.context.getString(android.R.string.ok);
        	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
    
    		// This tag restarts the match locally at once. "ON_CONNECTION_TIMEOUT" leaves it to
    		// onDialogPositive, which closes the activity.
    		if(where.equals("ON_CONNECTION_TIMEOUT-FB")) {
    			updateScreenElements(true);
    			setLocalTimerVisible(false);
    			setRemoteTimerVisible(false);
    			// risolve startgame
    			gameStartMode = 0;
    			game.players[0].setBusy(false);
    			startGame();
    		}
        }
	}
	
	/**
	 * On remote connection established callback
	 */
	@Override public final void onConnectionEstablished()
	{
	    if(mpManager != null) {
	    	String.format("OnConnectionEstablished: round_count: %d, options: %s", game.roundCount, mpManager.getOptionsString());
	        
	    	// dismiss progress dialog
	        if(progressDialog != null) progressDialog.dismiss();
	        
	    	// setup facebook user info
	    	if(game.roundCount == 1) {
	            // create player
	        	initGameState();
	        	game.firstPlayer = mpManager.isFirstMove() ? 1 : 0;
				BriscolaApp.currentGame = game;
		        
	    		String.format("OnConnectionEstablished: getMyFbId=%s, getFbOpponent=%s, getFbOpponentName=%s", mpManager.fbMyId, mpManager.fbOpponentId, mpManager.fbName);
	    	    ImageView fb_photo_img = (ImageView)findViewById(R.id.remote_fb_img);
	    	    if(isFbMatch()) {
	    	    	DeviceUtils.loadImageUrl(fb_photo_img, mpManager.isFirstMove() ? mpManager.fbMyId : mpManager.fbOpponentId);
	    	    }
	    	    else if(isBtMatch()) {
	    	    	findViewById(R.id.remote_fb_img).setVisibility(View.INVISIBLE);
	    	    }
	    	    else if(isRandomMultiplayerMatch()) {
	    	    	findViewById(R.id.remote_fb_img).setVisibility(View.INVISIBLE);
	    	    }
	    	    else{
	    	    	DeviceUtils.loadImage((ImageView)findViewById(R.id.remote_fb_img));
	    	    }
	    		
	    		BriscolaApp.getInstance().playSound(6);
	    	}
	    	
	    	// setup data-structures
        	String.format("OnConnectionEstablished: ide=%d, round_count=%d, cseq=%s", game.firstPlayer, game.roundCount, mpManager.cseq);

        	game.deck = new CardSet(40); //Crea il mazzo
        	game.deck.shuffle(""); //Mescola il mazzo
        	game.table = new CardSet(2); //Carte sul tavolo
	        for(Player c : game.players) {
	        	c.hand = new CardSet(0);
	        }
	        // The flip makes the leader alternate between rounds. For example, isFirstMove true
	        // sets firstPlayer to 1 in the first round, and the flip turns it into 0, so the USER
	        // seat leads.
	        game.firstPlayer = game.firstPlayer == 0 ? 1 : 0;
	        game.currentTurn = (game.firstPlayer == 0 ? BriscolaGame.Seat.USER : BriscolaGame.Seat.PC);
	        game.handCount = 0;
	    	game.roundCount++;
	    	
	        // create deck
	    	game.reset();
	    	// Both sides shuffle with the same cseq string, so they hold the same deck order.
	    	game.deck.shuffle(mpManager.cseq);

	    	String.format("OnConnectionEstablished: (1) ide=%d", game.firstPlayer);
	    	
	    	// setup remote peer image
	    	DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_SETUP_MP_IMAGE");
	    	DeviceUtils.sendBundleMessage(uiHandler, "T_MSG_START_GAME");
	    	
	    	if(uiHandler != null) uiHandler.post(new Runnable() {
	    		@Override
	    		public final void run() {
	    			updateScreenElements(true);
	    		}
	    	});
	    }
	}

	@Override
	public final void onLocalTimer(int time_left) {
    	final TextView mp_local_clock_text = (TextView)this.findViewById(R.id.mp_local_clock_text);
        if(mp_local_clock_text != null) {
		    // Bluetooth matches show no countdown number.
		    mp_local_clock_text.setText( isBtMatch() ? "" : String.valueOf(time_left) );
		    mp_local_clock_text.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void onDataSent() {
		new StringBuilder("OnDataSent: p.tavolo=").append(game.table.cards);
		
		setLocalTimerVisible(false);
		// The remote timer is shown only when the user led (slot 0 empty), since a remote reply is
		// then expected.
		if(game.table.cards.get(0).value == 0) {
			setRemoteTimerVisible(true);
		}
    }
	
	@Override
	public final void onWarning() {
		Toast.makeText(context, getString(R.string.alert_mp_warm_code4_text), Toast.LENGTH_LONG).show();
		setLocalTimerVisible(false);
	}

	@Override
	public final void onRemoteTimer(int time_left) {
		if(getBaseContext() == null) return;
		
	    String.format("OnRemoteTimer:: time_left=%d, p.isMatchFinished()=%s", time_left, game.isMatchFinished());
	    
    	final TextView mp_remote_clock_text = (TextView)this.findViewById(R.id.mp_remote_clock_text);
        if(mp_remote_clock_text != null) {
        	final String remainingTime = isBtMatch() ? "" : String.valueOf(time_left);
		    mp_remote_clock_text.setText( remainingTime );
		    mp_remote_clock_text.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 *  On user turn callback
	 */
	@Override public final void onUserTurn() {
		String.format("OnEventToccaAte event! p.ide=%d, cards_left=%d", game.firstPlayer, game.getCardsLeft());
		game.players[0].setBusy(false);
    	setLocalTimerVisible(true);
    	setRemoteTimerVisible(false);
	}

	/**
	 *  On remote turn callback
	 */
	@Override
	public final void onOpponentTurn() {
		String.format("OnEventToccaAavversario event! p.ide=%d, cards_left=%d", game.firstPlayer, game.getCardsLeft());
		game.players[0].setBusy(true); // waiting for remote-player data
		setLocalTimerVisible(false);
		setRemoteTimerVisible(true);
	}
	
	/**
	 * On multiplayer error callback
	 */
	@Override
	public final void onError(int errorCode, String errorDescription) {
		String.format("OnError: code=%d, description=%s", errorCode, errorDescription);
		// dismiss progress-dialog (if open)
		if(progressDialog != null) progressDialog.dismiss();
		
		// Handle errors for connected multiplayer user
		if(dialogHelper == null) return;
		String where;
		String msgbox;
		if(errorCode == 1 || errorCode == 17 || errorCode == 6) {

    		if(game.autoPlay) {
    			scheduleQuit();
    			return;
    		}

			where = "OnError";
			// Code 1 uses the code-5 text; codes 17 and 6 use the code-6 text.
			msgbox = getString(errorCode == 1 ? R.string.alert_mp_onerror_code5_text : R.string.alert_mp_onerror_code6_text);
	    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
	    	String app_name = getString(R.string.alert_mp_onremotepeertimeout_title);
	    	String ok_txt = getString(R.string.alert_mp_onremotepeertimeout_yes);  
	    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
			updateScreenElements(false);
			setRemoteTimerVisible(false);
			gameStartMode = 0; // return to local game
			// schedule pc-play
			uiHandler.postDelayed(new Runnable() {
				@Override public final void run() {
					requestPcPlay();
					game.players[0].setBusy(false); // allow to receive local-player data
				}}, (int)(2200.0f * animationScale)
			);
		}
		// Handle session query errors
		if(errorCode == 16) {
			String.format("OnError:ERR_QUERYING_SESSION");
			where = "MULTIPLAYER_ERROR_GENERIC";
			msgbox = mpManager.response.get("msgbox_text");
			if(msgbox.length() <= 0) {
				msgbox = getString(R.string.alert_mp_onerror_code5_text);
			}
			// Show app error dialog
	    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
	    	String app_name = getString(R.string.alert_mp_onerror_title);
	    	String ok_txt = getString(R.string.alert_mp_onerror_yes);  
	    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
		}

		if(errorCode == 2) {
			String.format("OnError cards left=%d", game.getCardsLeft());
			if(game.getCardsLeft() == 40) {

	    		if(game.autoPlay) { // autoplay
	    			scheduleQuit();
	    			return;
	    		}

				where = "MULTIPLAYER_ERROR_GENERIC";
				msgbox = mpManager.response.get("msgbox_text");
				if(msgbox.length() <= 0) {
					msgbox = getString(R.string.alert_mp_onerror_code2_text);
				}
				// Show app error dialog
		    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
		    	String app_name = getString(R.string.alert_mp_onerror_title);
		    	String ok_txt = getString(R.string.alert_mp_onerror_yes);  
		    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
		    	updateScreenElements(true);
		    	gameStartMode = 0; // force local game
		    	startGame();
			}
		}
		if(errorCode == 3) {

    		if(game.autoPlay) { // autoplay
    			scheduleQuit();
    			return;
    		}
			
			where = "MULTIPLAYER_UNAVAILABLE";
			msgbox = mpManager.response.get("msgbox_text");
			if(msgbox.length() <= 0) {
				msgbox = getString(R.string.alert_mp_onerror_code3_text);
			}
			// Show app error dialog
	    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
	    	String app_name = getString(R.string.alert_mp_onerror_title);
	    	String ok_txt = getString(R.string.alert_mp_onerror_yes);  
	    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
			updateScreenElements(true);
			gameStartMode = 0; // return to local game
			startGame();
		}
		if(errorCode == 7) {
			msgbox = mpManager.response.get("msgbox_text");
			// check message box text
			String.format("OnError::txt: %s", msgbox);
			if(msgbox.length() <= 0) {
				msgbox = getString(R.string.alert_mp_onerror_code3_text);
			}
			// Show app error dialog
			where = "MULTIPLAYER_REGISTER_ERROR";
	    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
	    	String app_name = getString(R.string.alert_mp_onerror_title);
	    	String ok_txt = getString(R.string.alert_mp_onerror_yes);  
	    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
			updateScreenElements(true);
			gameStartMode = 0; // return to local game
		}
		//Handle session remote-opponent turn timeout
		if(errorCode == 4) 
		{
			where = "OnError";
			msgbox = getString(R.string.alert_mp_onerror_code4_text);
	    	Drawable dw = getResources().getDrawable(DeviceUtils.getAppIconRes(getBaseContext()));
	    	String app_name = getString(R.string.alert_mp_onremotepeertimeout_title);
	    	String ok_txt = getString(R.string.alert_mp_onremotepeertimeout_yes);  
	    	dialogHelper.show(where, dw, app_name, msgbox, ok_txt);
			updateScreenElements(false);
			setLocalTimerVisible(false);
			gameStartMode = 0; // return to local game
			// schedule pc-play
			uiHandler.postDelayed(new Runnable() {
				@Override public final void run() {
					requestPcPlay();
					game.players[0].setBusy(false);
				}}, (int)(5000.0f * animationScale)
			);
		}
	}

	@Override
	public final void onDialogPositive(String where) {
		// OnBtConnectionFailed returns an empty OK result, and ON_CONNECTION_TIMEOUT just
		// finishes. The last branch is reached for MULTIPLAYER_REGISTER_ERROR and returns the
		// game's intent with isQuit false. Any other tag leaves the activity open.
		if(where.equals("OnBtConnectionFailed")) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
		else if(where.equals("ON_CONNECTION_TIMEOUT")) {
			finish();
		}
		else if(!where.equals("MULTIPLAYER_UNAVAILABLE") && !where.equals("MULTIPLAYER_ERROR_GENERIC")
				&& (where.equals("ON_CONNECTION_TIMEOUT") || where.equals("MULTIPLAYER_REGISTER_ERROR"))) {
			final Intent intent = getIntent();
			intent.putExtra(getPackageName() + ".isQuit", false);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public final void onDialogNegative(String where) {
		String.format("MsgBox::OnCancelClick::data=%s", where);
		
    	// Only the game-over dialog's negative button closes the activity, as a quit.
    	if(where.equals("GAMEOVER_MSG")) finishGame(false);
	}

}
