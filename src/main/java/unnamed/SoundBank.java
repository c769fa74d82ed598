/*
 * Keeps a map from caller-chosen sound indexes to sound ids and reads the music stream volume.
 * Subclasses set context and audioManager and do the actual loading and playback on top of the
 * bookkeeping here.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

class SoundBank {
    static SoundBank instance = null;

    Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    Context context;

    public int getSoundCount() {
        return soundIds != null ? soundIds.size() : 0;
    }

    AudioManager audioManager;

    /**
     * Current music-stream volume as a fraction of its maximum, e.g. 6 of 15 gives 0.4.
     * audioManager must be set before this is called.
     */
    @SuppressWarnings("deprecation")
    final float getVolume() { // in percentuale sullo streamtype (quindi valore float)
        final int streamType = AudioManager.STREAM_MUSIC;
        float actualVolume = (float) audioManager.getStreamVolume(streamType);
        float maxVolume = (float) audioManager.getStreamMaxVolume(streamType);
        float volume = actualVolume / maxVolume;
        return volume;
    }

    private boolean containsSound(int sound_id) {
        return soundIds.containsKey(sound_id);
    }

    /**
     * Each index can be registered once; registering it again keeps the existing id and returns
     * false.
     */
    public boolean addSound(int index, int soundId) {
        boolean retve = true;
        if (!containsSound(index)) {
            soundIds.put(index, soundId);
            String.format("addSound: index=%d, SoundID=%d", index, soundId);
        } else {
            String.format("addSound: already added! index=%d, SoundID=%d", index, soundId);
            retve = false;
        }
        return retve;
    }

    /**
     * Only reports whether the index is registered; nothing is played at this level.
     */
    public boolean playSound(int index) {
        boolean retve = false;
        if (!containsSound(index)) {
            String.format("playSound: WARN: not found! index=%d", index);
        } else {
            retve = true;
        }
        return retve;
    }
}
