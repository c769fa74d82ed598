/*
 * Adds SoundPool playback to SoundBank. Sounds are loaded into a pool of up to four music streams,
 * and the map stores each index's pool sample id.
 */
package unnamed;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * SoundPool based sound manager
 */

class SoundPoolPlayer extends SoundBank {
	private static final String TAG = SoundPoolPlayer.class.getSimpleName();
	private final int maxStreams;
	private final int priority;
	private final int srcQuality;
	private final float playbackRate; // rate normale
    private SoundPool soundPool;


	/**
	 * The pool is built before the subclass constructor sets context and audioManager, so addSound
	 * and playSound work only after construction has completed.
	 */
	@SuppressWarnings("deprecation")
	SoundPoolPlayer(){
		maxStreams = 4;
		priority = 1;
		srcQuality = 0;
		playbackRate = 1f;
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// status 0 means the sample was loaded
				if(status == 0) {
					String.format("onLoadComplete: sampleId=%d, status=%d", sampleId, status);
				} else {
					String.format("onLoadComplete: WARN: sampleId=%d, status=%d", sampleId, status);
				}

			}
		});  
	}

	/**
	 * The base call first records the raw resource id, which is then replaced by the sample id
	 * returned from soundPool.load. After a successful add, the map holds the sample id that
	 * playSound passes to play.
	 */
	@Override
	public boolean addSound(int index, int sfxRawRes) {
		boolean retve = super.addSound(index, sfxRawRes);
		if (retve) {
			soundIds.put(index, soundPool.load(context, sfxRawRes, 1));
		}
		return retve;
	}

	/**
	 * Plays once, at normal rate and with the volume fraction on both channels. This happens only
	 * when the index exists, the ringer is in normal mode and the volume is above zero. A
	 * registered index still returns true when ringer mode or volume keeps it silent.
	 */
	@Override
	public boolean playSound(int index) {
		boolean retve = super.playSound(index);
		if (retve) {
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				if(getVolume() > 0) {
					this.soundPool.play(soundIds.get(index), getVolume(), getVolume(), priority, 0/*loop*/, playbackRate);
				}
			}
		}
		return retve;
	}

}
