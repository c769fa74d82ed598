/*
 * Requests the current user's friends or invitable friends from the Facebook Graph API and turns
 * the JSON reply into a user list. fetchFriends builds the graph path from the list type, asks for
 * id, name, link and picture, and runs the request asynchronously. On completion the JSON is
 * parsed with Jackson into a UserListResponse. Parse failures go straight to the callback, while a
 * parsed list, even an empty one, is posted to the main thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.application.common.exceptions.AppError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Helper class for fetching friends lists asynchronously from the Facebook
 * Graph API.
 */
class FriendsFetcher {

	private static final String TAG = FriendsFetcher.class.getSimpleName();

	static final class FriendsListType {

		/**
		 * Any value other than INVITABLE_FRIENDS selects the plain friends list.
		 */
		public static final int FRIENDS = 1;
		public static final int INVITABLE_FRIENDS = 2;

		// List of possible list types
		private static final int[] VALUES = new int[] { FRIENDS,
				INVITABLE_FRIENDS };
	}

	public FriendsFetcher() {
	}

	/**
	 * Fetches a friends list asynchronously; the callback is run on the main
	 * thread when the list was parsed.
	 */
	final void fetchFriends(final int listType, final FriendsCallback callback) {

		GraphRequest graphRequest;

		// If we're already logged out ...
		if (AccessToken.getCurrentAccessToken() == null) {
			// Returns before the callback is checked, so without a token even a null callback
			// passes and nothing is ever reported.
			return;
		}

		if (callback == null) {
			throw new NullPointerException(
					"friends_callback cannot be null");
		}

		Bundle parameters = new Bundle();
		// Only these fields are requested; UserListResponse must map them.
		parameters.putString("fields", "id,name,link,picture");

		String nodeName = String.format("/%s/", "me");
		// Example: INVITABLE_FRIENDS builds "/me/invitable_friends", and FRIENDS builds
		// "/me/friends".
		nodeName = new StringBuilder(nodeName).append(
				listType == FriendsListType.INVITABLE_FRIENDS ? "invitable_friends"
						: "friends").toString();

		String.format("fetchFriendsListAsync: url=%s", nodeName);

		graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
				nodeName, parameters, HttpMethod.GET,
				new GraphRequest.Callback() {

					@Override
					public final void onCompleted(GraphResponse response) {

						String s = new StringBuilder(
								"fetchFriendsListAsync: response: ").append(
								response).toString();

						// Errors are delivered on the completion thread, not posted to the main
						// thread.
						if (response.getJSONObject() == null) {
							callback.onFriendsLoaded(null, new AppError(
									"parse error #1"));
							return;
						}

						final UserListResponse user_list;
						final Handler mainHandler;
						Runnable runnable;

						user_list = parseFriends(response.getJSONObject()
								.toString());

						// A null result means Jackson could not map the JSON.
						if (user_list == null) {
							callback.onFriendsLoaded(null, new AppError(
									"parse error #2"));
							return;
						}

						if (user_list.users.size() <= 0) {
							String s2 = new StringBuilder(TAG).toString();

							String.format("fetchFriendsListAsync: WARN: no users returned");
						}

						// Only the successful list goes through the main looper.
						mainHandler = new Handler(Looper.getMainLooper());
						runnable = new Runnable() {

							@Override
							public final void run() {
								callback.onFriendsLoaded(user_list.users, null);
							}
						};
						mainHandler.post(runnable);
					}
				});

		graphRequest.executeAsync();
	}

	/**
	 * Parse friends string in json format back to object
	 */
	private static UserListResponse parseFriends(final String str) {

		ObjectMapper m = new ObjectMapper();
		UserListResponse res = null;

		try {
			// Jackson's parsing and mapping exceptions are IOExceptions, so any failure returns
			// null.
			res = m.readValue(str, UserListResponse.class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

}
