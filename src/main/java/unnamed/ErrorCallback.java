/*
 * Receives an application error together with a message about it.
 */
package unnamed;

import com.application.common.exceptions.AppError;

public interface ErrorCallback {

	public void onError(AppError e, String message);

}
