package unnamed;

import com.application.common.exceptions.AppError;

/**
 * Receives login outcomes from FacebookHelper. A finished flow ends in either onLoginResult or
 * onLoginCanceled. A rejected or missing flow gives onFlowError.
 */
public interface FlowCallback {

	/**
	 * Called when the login returned; the error is null if the login
	 * succeeded.
	 *
	 * @param error
	 */
	public void onLoginResult(AppError error);

	/**
	 * The login flow was canceled.
	 */
	public void onLoginCanceled();

	/**
	 * Called when the login flow is already running or missing.
	 *
	 * @param facebookRegisterError
	 */
	public void onFlowError(AppError facebookRegisterError);
}
