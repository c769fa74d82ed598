/*
 * Receives the friend picked as opponent, or a null user with an error.
 */
package unnamed;

import com.application.common.exceptions.AppError;
import com.application.common.facebook.User;

public interface FriendPickerCallback {

	public void onFriendPicked(User opponent, AppError error);

}
