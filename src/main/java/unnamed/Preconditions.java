package unnamed;

import android.os.Looper;
import android.text.TextUtils;

/**
 * Simple static validation methods to verify that method parameters and state are valid.
 */
public final class Preconditions {

	/**
	 * Ensures that the provided object reference is not null.
	 *
	 * @param reference The is the object reference to check if it is not <code>null</code>.
	 * @return The provided object reference is returned if it was not <code>null</code> for
	 *         convenience sake.
	 */
	public static <T> T checkNotNull(T reference) {
		// Returning the reference lets the check wrap an assignment, as the ToStringHelper
		// constructor does.
		if (reference == null) {
			throw new NullPointerException("null reference");
		} else {
			return reference;
		}
	}

	/**
	 * Ensures that the provided object reference is not null.
	 *
	 * @param reference The is the object reference to check if it is not <code>null</code>.
	 * @param message The message error to show if we do have a <code>null</code> object reference.
	 * @return The provided object reference is returned if it was not <code>null</code> for
	 *         convenience sake.
	 */
	public static <T> T checkNotNull(T reference, Object message) {
		if (reference == null) {
			// String.valueOf turns a null message into the text "null" instead of throwing a
			// second NullPointerException.
			throw new NullPointerException(String.valueOf(message));
		}

		return reference;
	}

	/**
	 * Ensures that the provided string is not null and not zero length.
	 *
	 * @param string The string to check.
	 * @return The given string, non null and non-empty.
	 */
	public static String checkNotEmpty(String string) {
		// TextUtils.isEmpty rejects both null and ""; a whitespace-only string such as " " passes.
		if (TextUtils.isEmpty(string)) {
			throw new IllegalArgumentException("Given String is empty or null");
		}
		return string;
	}

	/**
	 * Ensures that the provided string is not null and not zero length.
	 *
	 * @param string The some string to be validated.
	 * @param message The error message to show.
	 * @return The given string, non null and non-empty.
	 */
	public static String checkNotEmpty(String string, Object message) {
		if (TextUtils.isEmpty(string)) {
			throw new IllegalArgumentException(String.valueOf(message));
		}

		return string;
	}

	/**
	 * Ensures that the current state is valid.
	 *
	 * @param expression Holds the state validity.
	 */
	public static void checkState(boolean expression) {
		if (!expression) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Ensures that the current state is valid.
	 *
	 * @param expression Holds the state validity.
	 * @param message The error message to show.
	 */
	public static void checkState(boolean expression, Object message) {
		if (!expression) {
			throw new IllegalStateException(String.valueOf(message));
		}
	}

	/**
	 * Ensures that the current state is valid.
	 *
	 * @param expression Holds the state validity.
	 * @param tpl The template for the error message to show.
	 * @param args The instances that will be used in the template. Beware that we do allow varargs
	 *        here.
	 */
	public static void checkState(boolean expression, String tpl, Object... args) {
		if (!expression) {
			// The message is formatted only when the check fails. A malformed tpl throws an
			// IllegalFormatException from String.format instead of IllegalStateException.
			throw new IllegalStateException(String.format(tpl, args));
		}
	}

	/**
	 * Ensures that the caller's thread is the UI thread.
	 * 
	 * @param message The custom message that will be shown with the thrown {@link IllegalStateException}
	 *        .
	 */
	public static void checkMainThread(String message) {
		// A thread without a Looper gets null from myLooper(), so it fails here and passes
		// checkNotMainThread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Ensures that the provided function call parameter is valid.
	 *
	 * @param expression Holds the function call parameters validity.
	 */
	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Ensures that the provided function call parameter is valid.
	 *
	 * @param expression Holds the function call parameters validity.
	 * @param message The error message.
	 */
	public static void checkArgument(boolean expression, Object message) {
		if (!expression) {
			throw new IllegalArgumentException(String.valueOf(message));
		}
	}

	/**
	 * Ensures that the provided function call parameter is valid.
	 *
	 * @param expression Holds the function call parameters validity.
	 * @param tpl The error message template.
	 * @param args The arguments used in the template. Beware that this is a varargs.
	 */
	public static void checkArgument(boolean expression, String tpl, Object... args) {
		if (!expression) {
			// As in checkState, formatting happens only on failure: ("size %s", 3) gives "size 3".
			throw new IllegalArgumentException(String.format(tpl, args));
		}
	}

	/**
	 * Checks that the caller's thread is not the UI thread.
	 *
	 * @param message The custom message that will be shown with the thrown
	 *        {@link IllegalStateException}.
	 */
	public static void checkNotMainThread(String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException(message);
		}
	}
}
