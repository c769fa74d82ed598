/*
 * Process-wide SoundPoolPlayer, created lazily on the first getInstance call. The context passed
 * to that first call is kept, and later contexts are ignored. Its constructor supplies the context
 * and AudioManager that the base classes rely on.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public class SoundPlayer extends SoundPoolPlayer {
    private static final String TAG = SoundPlayer.class.getSimpleName();
    private static SoundPlayer instance = null;

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    private SoundPlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public final boolean playSound(int index) {
        String.format("playSound: index=%d, pool=%d, context=%s", index, getSoundCount(), context);
        boolean retve = super.playSound(index);
        return retve;
    }
}
