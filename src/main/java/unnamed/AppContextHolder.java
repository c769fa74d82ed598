/*
 * Keeps one shared instance, created when the class loads; each getInstance call swaps in the
 * given context before returning that same instance.
 */
package unnamed;

import android.content.Context;

public class AppContextHolder {
    private static final String TAG = AppContextHolder.class.getSimpleName();
    private static AppContextHolder instance = new AppContextHolder();

    private Context context = null;

    public int counter = 0;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance(Context context) {
        instance.context = context;
        return instance;
    }
}
