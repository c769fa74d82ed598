/*
 * Handles push-messaging callbacks for the game. A new registration id is sent to the server with
 * the user's identifiers through PushRegistrar, an unregistration is followed at once by a new
 * registration request, and an error is passed to the registrar's callback. Each incoming message
 * is first acknowledged with a ping-back, gets default values for missing fields, and is then
 * routed by its type and extra fields: verification pings, package queries, forced close, battle
 * requests, session events and plain notifications. The shared AppHost reference is filled in from
 * the incoming context when the constructor could not get it.
 */
package com.google.android.c2dm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.application.common.exceptions.AppError;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppHost;
import unnamed.AppPrefs;
import unnamed.DebugFlags;
import unnamed.DeckList;
import unnamed.DeckRecord;
import unnamed.DeviceUtils;
import unnamed.MultiplayerSession;
import unnamed.NotificationData;
import unnamed.NotificationShower;
import unnamed.PushRegistrar;
import unnamed.PushSender;
import unnamed.PushUtils;
import unnamed.UserInfo;

public class MyC2DMReceiver extends C2DMBaseReceiver {

	private static final String TAG = MyC2DMReceiver.class.getSimpleName();

	private String registrationId;

	// -------------------------------------------------------------------------

	private AppHost app = null;

	// -------------------------------------------------------------------------

	public MyC2DMReceiver() {
		// The same sender string is passed again in onUnregistered when registration is requested
		// anew.
		super("this.is.not@real.biz");

		// This can be null at construction time, which is why onUnregistered and onMessage fall
		// back to casting the context they receive.
		this.app = (AppHost) this.getApplication();

		new StringBuilder().append("constructor: senderId=").append("this.is.not@real.biz").append(", app=").append(app);
	}

	// ------------------------------------------------------------------------

	/**
	 * Called when the device has a new registration ID.
	 */
	@Override
	public final void onRegistered(Context context, final String regId) {
		new StringBuilder().append("onRegistered: context=").append(context);

		// The registrar's callback is told of success before the id is sent to the server below.
		if (PushRegistrar.getCallback() != null) {
			PushRegistrar.getCallback().onSuccess();
		}

		registrationId = regId;
		String appKey = PushRegistrar.getAppKey();

		String.format("onRegistered: registrationId=%s, app_key=%s, device_id=%s", regId, appKey, DeviceUtils.getDeviceIdOrFallback(context));

		// Keys sent to the server: the profile id and name from AppPrefs, the user id, app version
		// as "v", registration id as "dt" and app key as "ak".
		Map<String, String> dataList = new HashMap<String, String>();
		{
			dataList.put("fb_id_my", AppPrefs.getMyFacebookId(context));
			dataList.put("fb_id_name", AppPrefs.getMyFacebookName(context));
			dataList.put("user_id", UserInfo.getInstance(context).getUserId());
			dataList.put("v", DeviceUtils.getAppVersion(context));
			dataList.put("dt", registrationId);
			dataList.put("ak", appKey);
		}
		PushRegistrar.registerWithServer(context, dataList);
	}

	// ------------------------------------------------------------------------

	/**
	 * Called when the device unregisters.
	 */
	@Override
	public final void onUnregistered(Context context) {
		// Fallback for a null app field; the context passed in must be the AppHost application or
		// the cast throws.
		if (this.app == null) {
			this.app = (AppHost) context;
		}

		PushRegistrar.unregister(context, PushRegistrar.getAppKey());

		// Registration is requested again straight after unregistering, so a new id comes back
		// later through onRegistered.
		PushSender.register(context, "this.is.not@real.biz", PushRegistrar.getCallback());
	}

	@Override
	public final void onError(String errorId) {
		// The error id becomes the message of the AppError given to the callback; nothing happens
		// when no callback is set.
		if (PushRegistrar.getCallback() != null) {
			PushRegistrar.getCallback().onFailure(new AppError(errorId));
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Called on message receipt.
	 */
	@Override
	protected final void onMessage(final Context context, final Intent intent) {
		final Bundle messageBundle = intent.getExtras();

		// A message without extras is ignored entirely.
		if (messageBundle != null) {
			if (this.app == null) {
				this.app = (AppHost) context;
			}
			String.format("onMessage: app=%s, context=%s, intent=", this.app, context, intent);

			// This map is reused below: the q_pkg branch adds "_ret" to it, and every
			// notification's cancel callback sends it back as the canceled event.
			Map<String, String> dataList = new HashMap<String, String>();
			{
				dataList.put("msg_id", messageBundle.getString("msg_id"));
				dataList.put("msg_type", messageBundle.getString("type"));

				dataList.put("fb_id_my", AppPrefs.getMyFacebookId(context));
				dataList.put("fb_id_name", AppPrefs.getMyFacebookName(context));
				dataList.put("user_id", UserInfo.getInstance(context).getUserId());
				dataList.put("v", DeviceUtils.getAppVersion(context));
			}
			// The receipt ping-back is sent before the defaults below are filled in, so msg_id and
			// msg_type in it can be null.
			PushRegistrar.sendPingBack(context, dataList);

			// A missing type counts as "ping", so an untyped message only marks receipt
			// verification.
			if (messageBundle.getString("type") == null) {
				messageBundle.putString("type", "ping");
			}

			// Empty strings for msg_id, title and message let later equals and length checks run
			// without null tests; "extra" gets no default and is tested for null each time.
			if (messageBundle.getString("msg_id") == null) {
				messageBundle.putString("msg_id", "");
			}
			if (messageBundle.getString("title") == null) {
				messageBundle.putString("title", "");
			}
			if (messageBundle.getString("message") == null) {
				messageBundle.putString("message", "");
			}

			String.format("onMessage: m_active=%s, m_notification_count=%d, msg type=%s, id=%s, extra=%s", this.app.isForeground(), this.app.getCounter(), messageBundle.getString("type"), messageBundle
					.getString("msg_id"), (messageBundle.getString("extra") == null ? "null" : messageBundle.getString("extra")));

			// console verification
			if (messageBundle.getString("type").equals("ping")) {

				if (!PushRegistrar.isReceiveVerified(context)) {
					PushRegistrar.markReceiveVerified(context);
				}
			} else {
				if (messageBundle.getString("type").equals("q_pkg") && messageBundle.getString("extra") != null) {
					String pkgName = messageBundle.getString("extra");
					// Adds "_ret" as two booleans joined by a comma, for example "true,false" for
					// a matching signature on a package that is not installed, and sends a second
					// ping-back.
					dataList.put("_ret", DeviceUtils.hasSignature(context, pkgName) + "," + DeviceUtils.isPackageInstalled(context, pkgName));

					PushRegistrar.sendPingBack(context, dataList);
				}

				// A q_pkg message is not "on_event", so after its ping-back it also goes through
				// the title/message branch further down.
				if (messageBundle.getString("type").equals("on_event")) {

					if (messageBundle.getString("extra") != null && messageBundle.getString("extra").equals("f-close")) {
						String extra = messageBundle.getString("message");
						// Example: message "0_x" gives first part "0", so no mandatory update is
						// recorded; an empty message splits into one empty part, which is not "0",
						// so the update is marked mandatory; the process then exits.
						String[] extraParts = extra.split("\\_");

						String.format("onMessage: fc run {%s}", extra);

						// mandatory -> force exit
						AppPrefs.setMandatoryUpdateRequired(context, !"0".equals(extraParts[0]));

						// force app quit
						System.exit(0);
					} else {
						// checks that push is for battle
						if (messageBundle.getString("extra") != null && messageBundle.getString("extra").equals("b-request")) {
							// Only a b-request arriving while invites are accepted (set at the end of
							// a match) starts the game; clearing the flag ignores later ones.
							if (this.app.isAcceptInvites()) {
								this.app.clearAcceptInvites();

								// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
								// from outside an activity context; the extras are keyed by this
								// package's name and ask the game activity to start in mode 1 with
								// auto play.
								Intent notificationIntent = new Intent(context, (Class<?>) this.app.getGameActivityClass());
								notificationIntent.putExtra(this.getPackageName() + ".game_start_mode", 1);
								notificationIntent.putExtra(this.getPackageName() + ".fb_opponent_id", "0");
								notificationIntent.putExtra(this.getPackageName() + ".fb_my_id", AppPrefs.getMyFacebookId(context));
								notificationIntent.putExtra(this.getPackageName() + ".time", DeviceUtils.now());
								notificationIntent.putExtra(this.getPackageName() + ".auto_play", true);
								notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

								startActivity(notificationIntent);
							}
						}
						// other questions for battle
						else {

							// These stay empty unless the split succeeds; for example
							// "session-accepted_abc" gives event "session-accepted" and session
							// "abc", an extra without an underscore leaves only the session id
							// empty, and a null extra leaves both empty.
							String eventId = "";
							String sessionId = "";

							try {
								eventId = messageBundle.getString("extra").split("\\_")[0];
								sessionId = messageBundle.getString("extra").split("\\_")[1];
							} catch (Exception e) {
								String.format("onMessage: Err: %s", e.getMessage());
							}

							String.format("onMessage::event_id=%s, session_id=%s, getPackageName=%s", eventId, sessionId, this.getPackageName());

							// This intent carries the whole bundle plus the event fields; it is
							// sent only in the foreground branch, while the background branch
							// posts notifications instead.
							Intent notificationIntent = new Intent();
							notificationIntent.putExtra("messageBundle", messageBundle);

							notificationIntent.putExtra(this.getPackageName() + ".from_c2dm", "1");
							notificationIntent.putExtra(this.getPackageName() + ".event_id", eventId);
							notificationIntent.putExtra(this.getPackageName() + ".session_id", sessionId);

							notificationIntent.putExtra(this.getPackageName() + ".title", messageBundle.getString("title"));
							notificationIntent.putExtra(this.getPackageName() + ".message", messageBundle.getString("message"));

							int notificationId = 0;

							String appNamePretty = messageBundle.getString("title");

							String.format("onMessage: isAppRunning=%s", this.app.isForeground());
							if (!this.app.isForeground()) {
								// The invitation list is rebuilt from its saved text in AppPrefs
								// and searched for the session id; the session-accepted and
								// session-finished branches do nothing when no record is found.
								DeckList deckList = new DeckList(AppPrefs.getGameInvitationsDb(context));

								DeckRecord deckRecord = deckList.findByKey(sessionId);

								if (eventId.equals("session-accepted")) {

									if (deckRecord != null) {
										// Only a PENDING record moves to the front and becomes
										// ACTIVE; the label is changed before the list is
										// serialized, so the saved text has the new label.
										if (deckRecord.label.equals("PENDING")) {
											deckList.moveToFront(deckRecord);
											deckRecord.label = "ACTIVE";
											AppPrefs.setGameInvitationsDb(context, deckList.toString());
										}

										notificationId = AppHost.NotificationIds.sessionAccepted;
										String format = this.app.getNotifyText();
										String notificationAlert = String.format(format, deckRecord.deckInfo.name);

										if (AppPrefs.areNotificationsEnabled(context)) {
											NotificationData nd = new NotificationData(notificationAlert, appNamePretty, notificationAlert, this.app.getNotificationIcon());
											{
												// When the notification is cancelled, the callback
												// resets the app's counter and reports the
												// cancellation with the receipt data map.
												NotificationShower.showNotification(context, (Class<?>) this.app.getLoginActivityClass(), nd, messageBundle, new Runnable() {
													@Override
													public void run() {
														new StringBuilder().append("onMessage::cancelJob started (app is null? ").append(MyC2DMReceiver.this.app == null).append(
																")");
														if (MyC2DMReceiver.this.app != null) {
															MyC2DMReceiver.this.app.resetCounter();
														}
														PushRegistrar.sendCanceledEvent(context, dataList);
													}
												});
											}
										}
									}

								} else if (eventId.equals("session-finished")) {

									// Retrieves player results.
									if (deckRecord != null) {
										// Results are fetched only when a multiplayer session
										// already exists; its session id is overwritten with the
										// pushed one before ResultsTask starts.
										if (this.app.getMultiplayerSession() != null) {
											this.app.getMultiplayerSession().sessionId = sessionId;
											MultiplayerSession multiSession = this.app.getMultiplayerSession();

											String.format("getMatchResults::user_id=%s, session_id=%s", "" + multiSession.userId, multiSession.sessionId);

											MultiplayerSession.ResultsTask task = multiSession.new ResultsTask();
											task.execute();

											notificationId = AppHost.NotificationIds.sessionFinished;
											String format = this.app.getNotifyText();
											String notificationAlert = String.format(format, deckRecord.deckInfo.name);

											if (AppPrefs.areNotificationsEnabled(context)) {
												NotificationData nd = new NotificationData(notificationAlert, appNamePretty, notificationAlert, this.app.getNotificationIcon());
												{
													NotificationShower.showNotification(context, (Class<?>) this.app.getLoginActivityClass(), nd, messageBundle, new Runnable() {
														@Override
														public void run() {
															new StringBuilder().append("onMessage::cancelJob started (app is null? ").append(MyC2DMReceiver.this.app == null).append(
																	")");
															if (MyC2DMReceiver.this.app != null) {
																MyC2DMReceiver.this.app.resetCounter();
															}
															PushRegistrar.sendCanceledEvent(context, dataList);
														}
													});
												}
											}
										}
									}

								} else if (eventId.equals("session-invite")) {

									// This branch does not consult the invitation record; the
									// message field is the sender shown in the notification text.
									String playerFromId = messageBundle.getString("message");

									notificationId = AppHost.NotificationIds.sessionInvite;
									String notificationAlert = String.format(this.app.getNotifyText(), playerFromId);

									if (AppPrefs.areNotificationsEnabled(context)) {
										NotificationData nd = new NotificationData(notificationAlert, appNamePretty, notificationAlert, this.app.getNotificationIcon());
										{
											NotificationShower.showNotification(context, (Class<?>) this.app.getLoginActivityClass(), nd, messageBundle, new Runnable() {
												@Override
												public void run() {
													new StringBuilder().append("onMessage::cancelJob started (app is null? ").append(MyC2DMReceiver.this.app == null).append(")");
													if (MyC2DMReceiver.this.app != null) {
														MyC2DMReceiver.this.app.resetCounter();
													}
													PushRegistrar.sendCanceledEvent(context, dataList);
												}
											});
										}
									}
								} else if (eventId.equals("generic-notify")) {

									String notifyMessage = messageBundle.getString("message");
									String notifyTitle = messageBundle.getString("title");

									// A generic notification needs a non-empty message, and the
									// bundle's "quicktext" is passed as the first NotificationData
									// value.
									if (notifyMessage != null && notifyMessage.length() > 0) {

										if (AppPrefs.areNotificationsEnabled(context)) {
											NotificationData nd = new NotificationData(messageBundle.getString("quicktext"), notifyTitle, notifyMessage, this.app.getNotificationIcon());
											{
												NotificationShower.showNotification(context, (Class<?>) this.app.getLoginActivityClass(), nd, messageBundle, new Runnable() {
													@Override
													public void run() {
														new StringBuilder().append("onMessage::cancelJob started (app is null? ").append(MyC2DMReceiver.this.app == null).append(
																")");
														if (MyC2DMReceiver.this.app != null) {
															MyC2DMReceiver.this.app.resetCounter();
														}
														PushRegistrar.sendCanceledEvent(context, dataList);
													}
												});
											}
										}
									}
								}
							} else {
								// app is running: open the activity directly
								notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// While the app is in the foreground the login activity is opened
								// directly, through an alarm set about 100 ms ahead, instead of a
								// notification.
								notificationIntent.setClass(context, (Class<?>) this.app.getLoginActivityClass());

								PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

								AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
								alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, pendingIntent);
							}
						}
					}
				} else {
					// Messages of any other type stop here unless both title and message are
					// non-empty, which the earlier defaults make safe to test.
					if (!(messageBundle.getString("title").length() > 0 && messageBundle.getString("message").length() > 0)) {
						return;
					}

					// recall and update messages end after their notification; if showing it
					// throws, the error is only printed in debug builds and the message goes on to
					// the expiry and counter checks.
					if (messageBundle.getString("type").equals("recall") || messageBundle.getString("type").equals("update")) {
						try {

							NotificationData nd = new NotificationData(messageBundle.getString("quicktext"), messageBundle.getString("title"), messageBundle.getString("message"), this.app
									.getNotificationIcon());
							NotificationShower.showNotification(context, (Class<?>) this.app.getLoginActivityClass(), nd, intent.getExtras(), new Runnable() {
								@Override
								public void run() {
									new StringBuilder().append("onMessage::cancelJob started (app is null? ").append(MyC2DMReceiver.this.app == null).append(")");
									if (MyC2DMReceiver.this.app != null) {
										MyC2DMReceiver.this.app.resetCounter();
									}
									PushRegistrar.sendCanceledEvent(context, dataList);
								}
							});

							return;
						} catch (Exception e) {
							if (DebugFlags.isDebug()) {
								e.printStackTrace();
							}
						}
					}

					// checks invitation expiry
					{
						// Expiry is computed from the server-provided creation date and validity
						// hours, corrected by the app's time offset; an expired invitation is
						// dropped.
						String createDate = messageBundle.getString("createdate");
						String validityHours = messageBundle.getString("validity");
						boolean isInviteExpired = PushUtils.isInviteExpired(this.app.getTimeOffset(), createDate, validityHours);

						if (isInviteExpired) {
							// the invitation is expired
							return;
						}
					}

					// notifications support
					if (this.app.getCounter() <= 0) {
						// The counter goes up before the session check, so once it is above zero
						// later messages here are dropped until resetCounter runs, which the
						// cancel callback does.
						this.app.incrementCounter();

						if (this.app.hasMultiplayerSession()) {
							return;
						}

						// The alert text and title are read from the intent's extras, not from the
						// bundle that received the defaults above.
						String alertMessage = intent.getStringExtra("message");

						String format = this.app.getQuickNotifyText();
						String notificationAlert = String.format(format, alertMessage);

						String appNamePretty = this.app.getSuffix();

						NotificationData nd = new NotificationData(appNamePretty, intent.getStringExtra("title"), notificationAlert, this.app.getNotificationIcon());
						NotificationShower
								.showNotification(context, (Class<?>) this.app.getNotifyActivityClass(), nd, intent.getExtras(), new Runnable() {
									@Override
									public void run() {
										new StringBuilder().append("onMessage::cancelJob started (app is null? ").append(MyC2DMReceiver.this.app == null).append(")");
										if (MyC2DMReceiver.this.app != null) {
											MyC2DMReceiver.this.app.resetCounter();
										}

										PushRegistrar.sendCanceledEvent(context, dataList);
									}
								});
					}

				}
			}
		}
	}
}
