/*
 * Keeps one process-wide session object. It holds a context, a registering flag and two string
 * maps that the auth callbacks read and fill.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthSession {
	static final String TAG = AuthSession.class.getSimpleName();

	private static AuthSession instance = null;

	public Context context = null;

	public AtomicBoolean registering = new AtomicBoolean(false);

	public Map<String, String> authParams = null;
	public Map<String, String> params = null;
	
	private AuthSession(Context context) {
		this.context  = context;
	}
	/**
	 * Only the first call's context is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static AuthSession getInstance(Context context) {
		if (instance == null) {
			instance = new AuthSession(context);
		}
		return instance;
	}
	
		public final String getParam(final String key) {
		return this.authParams.get(key);
	}
}
