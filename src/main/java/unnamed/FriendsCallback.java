/*
 * Receives a fetched friends list, or null with an error when fetching fails.
 */
package unnamed;

import com.application.common.exceptions.AppError;
import com.application.common.facebook.User;

import java.util.List;

public interface FriendsCallback {

	public void onFriendsLoaded(List<User> users, AppError error);

}
