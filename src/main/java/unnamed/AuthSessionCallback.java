package unnamed;

import com.application.common.exceptions.AppError;

/**
 * Copies server results into the session's authParams and reports outcomes to the logger. The
 * logger may be null.
 */
public final class AuthSessionCallback implements AuthTask.AuthCallback {
	
	final AuthSession session;
	final RequestParams requestParams;
	final DiagnosticsLogger logger;
	
	public AuthSessionCallback(AuthSession session, DiagnosticsLogger logger,
			RequestParams result) {
		this.session = session;
		this.logger = logger;
		this.requestParams = result;
	}

	@Override
	public final void onPushRegistrationComplete(AppError error) {
		// With no context in the session, nothing reaches the logger.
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
			// logError also receives a null error here, on the success path.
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
		// Requires session.authParams to be non-null.
		this.session.authParams.put("server_timestamp", serverTime);
	}

	@Override
	public final void onAuthCompleted(AppError error) {
		Object localObject2;
		if (this.session.context == null) {
			String tag = AuthSession.TAG;
			String.format(
					"onPushRegisterationComplete: context is null, no callback");
		} else {
			// When i is nonzero the logger gets logFailure(null). When i is zero it gets an "Auth
			// failed" error.
			int i;
			// A null error means a response arrived, and its status decides whether the result is
			// read.
			if (error == null) {
				int errorCode = this.requestParams.authResult.statusCode;
				// Status -1 is accepted alongside 200. Any other code is reported as a failure and
				// clears registering before it returns.
				if ((errorCode != 200) && (errorCode != -1)) {
					String tag = AuthSession.TAG;

					String
							.format(
									"onAuthCompleted: got status code %d",
									errorCode);

					if (this.logger != null) {
						this.logger
								.logFailure(new AppError("no_200_status_code"));
					}
					this.session.registering.set(false);
					return;
				}
				AuthSession localAuthSession = this.session;
				RequestParams resultObject = this.requestParams;
				DiagnosticsLogger localIDiagnosticsLogger = this.logger;
				localAuthSession.authParams.put("user_id",
						resultObject.authResult.userId);
				localAuthSession.authParams.put("mp_base_host",
						resultObject.authResult.get("mp_base_host"));
				localObject2 = resultObject.authResult.get("ad_h");
				// get returns "" for a missing tag, so length() is safe on each result. Empty
				// values are stored as "".
				localObject2 = ((String) localObject2).length() <= 0 ? ""
						: localObject2;
				localAuthSession.authParams.put("ad_height",
						(String) localObject2);
				localObject2 = resultObject.authResult.get("hdata1");
				String.format("hdata1=[%s] len=%d",
						new Object[] {
								localObject2,
								Integer.valueOf(
										((String) localObject2)
												.length())
						});
				localObject2 = ((String) localObject2).length() <= 0 ? ""
						: localObject2;
				localAuthSession.authParams.put("hdata1",
						(String) localObject2);
				// Server key "ainfo" is stored under "hdata2".
				localObject2 = resultObject.authResult.get("ainfo");
				localObject2 = ((String) localObject2).length() <= 0 ? ""
						: localObject2;
				localAuthSession.authParams.put("hdata2",
						(String) localObject2);
				localObject2 = resultObject.authResult.get("hdata3");
				localObject2 = ((String) localObject2).length() <= 0 ? ""
						: localObject2;
				localAuthSession.authParams.put("hdata3",
						(String) localObject2);
				localObject2 = resultObject.authResult.get("keywords");
				localObject2 = ((String) localObject2).length() <= 0 ? ""
						: localObject2;
				localAuthSession.authParams.put("keywords",
						(String) localObject2);
				// Server key "use_ia" is stored under "use_iads". An empty value defaults to "0".
				localObject2 = resultObject.authResult.get("use_ia");
				localObject2 = ((String) localObject2).length() <= 0 ? "0"
						: localObject2;
				localAuthSession.authParams.put("use_iads",
						(String) localObject2);
				// Code 500 logs an event and counts as i = 1, without looking at any alert.
				if (resultObject.authResult.code == 500) {
					if (localIDiagnosticsLogger != null) {
						localIDiagnosticsLogger.logEvent();
					}
					i = 1;
				} else {
					localObject2 = resultObject.authResult.alertMessage;
					// A non-empty alert message picks a handler by alert type. Info, question and
					// upgrade alerts end with i = 0, while toast and unknown types end with i = 1.
					if (((String) localObject2).length() > 0) {
						if (resultObject.authResult.alertType.equals("alert_info")) {
							if (localIDiagnosticsLogger != null) {
								localIDiagnosticsLogger
										.logPair(
												resultObject.authResult.alertTitle,
												resultObject.authResult.alertMessage);
							}
							i = 0;
						} else if ("alert_question".equals(resultObject.authResult.alertType)) {
							if (localIDiagnosticsLogger != null) {
								localIDiagnosticsLogger
										.logRequest(
												resultObject.authResult.alertTitle,
												resultObject.authResult.alertMessage,
												resultObject.authResult.positiveButton,
												resultObject.authResult.negativeButton);
							}
							i = 0;
						} else if (resultObject.authResult.alertType.equals("upgrade_optional")) {
							if (localIDiagnosticsLogger != null) {
								localIDiagnosticsLogger
										.logDetails(
												resultObject.authResult.alertTitle,
												resultObject.authResult.alertMessage,
												resultObject.authResult.positiveButton,
												resultObject.authResult.negativeButton,
												resultObject.authResult.upgradeUrl);
							}
							i = 0;
						} else if (resultObject.authResult.alertType.equals("upgrade_mandatory")) {
							if (localIDiagnosticsLogger != null) {
								localIDiagnosticsLogger
										.logResponse(
												resultObject.authResult.alertTitle,
												resultObject.authResult.alertMessage,
												resultObject.authResult.positiveButton,
												resultObject.authResult.upgradeUrl);
							}
							i = 0;
						} else {
							// Only "alert_toast" is logged here. Unrecognised types still set i =
							// 1.
							if ((resultObject.authResult.alertType
									.equals("alert_toast"))
									&& (localIDiagnosticsLogger != null)) {
								localIDiagnosticsLogger
										.logMessage((String) localObject2);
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
