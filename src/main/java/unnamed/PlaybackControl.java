/*
 * Declares a playback contract: clients attach renderers, toggle play-when-ready, seek, stop and
 * release, and read state, position and duration. They can also queue messages for targets whose
 * handling may throw ExoPlaybackException, and they get callbacks for state changes, errors and
 * play-when-ready commits.
 */
package unnamed;

import com.google.android.exoplayer.ExoPlaybackException;

public interface PlaybackControl {

  int getPlaybackState();

  void addListener(EventListener listener);

  interface MessageTarget {
    void handleMessage(int what, Object message) throws ExoPlaybackException;
  }

  void sendMessage(MessageTarget target, Object message);

  void stop();

  void seekTo(long positionMs);

  void setPlayWhenReady(boolean playWhenReady);

  long getCurrentPosition();

  boolean getPlayWhenReady();

  void setRenderers(TrackRenderer... renderers);

  void release();

  long getDuration();

  interface EventListener {

    void onPlayerStateChanged(boolean playWhenReady, int state);

    void onPlayerError(ExoPlaybackException exception);

    void onPlayWhenReadyCommitted();

  }

}
