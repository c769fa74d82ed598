/*
 * Receives the results of an auth task and copies them into the shared session's authParams.
 * Errors, failures and alert details go to an optional logger. onAuthCompleted reads
 * requestParams.authResult, normalises selected fields under fixed keys, picks one logger call by
 * alert type and then clears the session's registering flag. onServerTime stores the server
 * timestamp whether or not a context is present. Both completion callbacks stop at formatting a
 * message when the session has no context.
 */
package unnamed;

import com.application.common.exceptions.AppError;

public final class AuthSessionCallback implements AuthTask.AuthCallback {
	
	final AuthSession session;
	final RequestParams requestParams;
	final DiagnosticsLogger logger;
	
	public AuthSessionCallback(AuthSession session, DiagnosticsLogger logger,
			RequestParams requestParams) {
		this.session = session;
		this.logger = logger;
		this.requestParams = requestParams;
	}

	@Override
	public final void onPushRegistrationComplete(AppError error) {
		// Without a context, nothing reaches the logger.
		if (this.session.context == null) {
			String tag = AuthSession.TAG;
			String.format(
					"onPushRegisterationComplete: context is null, no callback");
		}
		else {
			if (error == null) {
				String tag = AuthSession.TAG;
				String.format("onPushRegisterationComplete: success!");
			}
			else {
				String tag = AuthSession.TAG;
				String.format(
						"onPushRegisterationComplete: error=%s", error);
			}
			// This also runs on success, so logError then receives null.
			if (this.logger != null) {
				this.logger.logError(error);
			}
		}
	}

	@Override
	 public final void onServerTime(String serverTime) {
		String tag = AuthSession.TAG;
		String.format("onServerTime: %s",
				new Object[] {
						serverTime
						});
		// authParams must already be set, or put throws NullPointerException.
		this.session.authParams.put("server_timestamp", serverTime);
	}

	@Override
	public final void onAuthCompleted(AppError error) {
		// Holds each response field in turn while it is normalised and stored.
		String value;
		if (this.session.context == null) {
			String tag = AuthSession.TAG;
			String.format(
					"onPushRegisterationComplete: context is null, no callback");
		} else {
			int i;
			if (error == null) {
				int statusCode = this.requestParams.authResult.statusCode;
				// Status -1 is accepted alongside 200. Any other code is reported as a failure and
				// clears registering before it returns.
				if ((statusCode != 200) && (statusCode != -1)) {
					String tag = AuthSession.TAG;

					String
							.format(
									"onAuthCompleted: got status code %d",
									statusCode);

					if (this.logger != null) {
						this.logger
								.logFailure(new AppError("no_200_status_code"));
					}
					this.session.registering.set(false);
					return;
				}
				// From here the status is accepted and fields are copied under fixed keys; ainfo
				// is stored as hdata2 and use_ia as use_iads.
				this.session.authParams.put("user_id",
						this.requestParams.authResult.userId);
				this.session.authParams.put("mp_base_host",
						this.requestParams.authResult.get("mp_base_host"));
				value = this.requestParams.authResult.get("ad_h");
				// get returns "" for a missing tag, so length() is safe on each result. Empty
				// values are stored as "".
				value = value.length() <= 0 ? ""
						: value;
				this.session.authParams.put("ad_height",
						value);
				value = this.requestParams.authResult.get("hdata1");
				String.format("hdata1=[%s] len=%d",
						new Object[] {
								value,
								Integer.valueOf(
										value
												.length())
						});
				value = value.length() <= 0 ? ""
						: value;
				this.session.authParams.put("hdata1",
						value);
				value = this.requestParams.authResult.get("ainfo");
				value = value.length() <= 0 ? ""
						: value;
				this.session.authParams.put("hdata2",
						value);
				value = this.requestParams.authResult.get("hdata3");
				value = value.length() <= 0 ? ""
						: value;
				this.session.authParams.put("hdata3",
						value);
				value = this.requestParams.authResult.get("keywords");
				value = value.length() <= 0 ? ""
						: value;
				this.session.authParams.put("keywords",
						value);
				value = this.requestParams.authResult.get("use_ia");
				// use_ia falls back to "0" rather than the empty string, so use_iads is never
				// stored empty.
				value = value.length() <= 0 ? "0"
						: value;
				this.session.authParams.put("use_iads",
						value);
				// A code of 500 logs an event and skips every alert branch, setting i to 1.
				if (this.requestParams.authResult.code == 500) {
					if (this.logger != null) {
						this.logger.logEvent();
					}
					i = 1;
				} else {
					value = this.requestParams.authResult.alertMessage;
					// An empty alertMessage means no alert is forwarded and i becomes 1.
					if (value.length() > 0) {
						// Four alert types each forward to a different logger method and set i to
						// 0: alert_info, alert_question, upgrade_optional and upgrade_mandatory.
						if (this.requestParams.authResult.alertType.equals("alert_info")) {
							if (this.logger != null) {
								this.logger
										.logPair(
												this.requestParams.authResult.alertTitle,
												this.requestParams.authResult.alertMessage);
							}
							i = 0;
						} else if ("alert_question".equals(this.requestParams.authResult.alertType)) {
							if (this.logger != null) {
								this.logger
										.logRequest(
												this.requestParams.authResult.alertTitle,
												this.requestParams.authResult.alertMessage,
												this.requestParams.authResult.positiveButton,
												this.requestParams.authResult.negativeButton);
							}
							i = 0;
						} else if (this.requestParams.authResult.alertType.equals("upgrade_optional")) {
							if (this.logger != null) {
								this.logger
										.logDetails(
												this.requestParams.authResult.alertTitle,
												this.requestParams.authResult.alertMessage,
												this.requestParams.authResult.positiveButton,
												this.requestParams.authResult.negativeButton,
												this.requestParams.authResult.upgradeUrl);
							}
							i = 0;
						} else if (this.requestParams.authResult.alertType.equals("upgrade_mandatory")) {
							if (this.logger != null) {
								this.logger
										.logResponse(
												this.requestParams.authResult.alertTitle,
												this.requestParams.authResult.alertMessage,
												this.requestParams.authResult.positiveButton,
												this.requestParams.authResult.upgradeUrl);
							}
							i = 0;
						} else {
							if ((this.requestParams.authResult.alertType
									.equals("alert_toast"))
									&& (this.logger != null)) {
								this.logger
										.logMessage(value);
							}
							i = 1;
						}
					} else {
						i = 1;
					}
				}
				if (i != 0) {
					String tag = AuthSession.TAG;
				} else {
					String tag = AuthSession.TAG;
				}
				// When i is 0 an Auth failed error is reported, and when it is 1 null is reported.
				// For example, alert_info reports the error, while alert_toast or code 500 reports
				// null.
				if (this.logger != null) {
					this.logger
							.logFailure(i != 0 ? null : new AppError("Auth failed"));
				}
			} else if (this.logger != null) {
				this.logger.logFailure(error);
			}
			// Cleared on every path, including when an error was passed in.
			this.session.registering.set(false);
		}
	}
}
