/*
 * Drives an InternalPlayer by posting numbered messages to internalPlayer.handler. Results come
 * back through eventHandler, which updates the cached track formats and playback state and then
 * notifies listeners. eventHandler is built with no Looper argument, so it binds to the
 * constructing thread, and listener callbacks run there. playWhenReady is stored locally and
 * changed at once, while pendingPlayWhenReady counts requests the internal player has not yet
 * acknowledged. getDuration and getCurrentPosition read fields that InternalPlayer keeps in
 * microseconds and convert them to milliseconds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.google.android.exoplayer.ExoPlaybackException;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlaybackEngine implements PlaybackControl {

    /**
     * Per-renderer track formats, filled in when message 1 arrives; setRenderers clears them to
     * null until then.
     */
    final TrackFormat[][] renderers;
    private final InternalPlayer internalPlayer;
    private final int[] trackIndices;
    private final Handler eventHandler;

    boolean playWhenReady = false;
    /**
     * Last state reported by the internal player; it is 1 before any report arrives.
     */
    int playbackState = 1;
    /**
     * Counts play-when-ready changes that message 3 has not yet acknowledged. Listeners get
     * onPlayWhenReadyCommitted only when it falls back to 0: two quick toggles raise it to 2, and
     * only the second acknowledgement commits.
     */
    int pendingPlayWhenReady;
    /**
     * Copy-on-write, so a listener can be added while a callback loop is iterating; adding a
     * listener twice keeps one entry.
     */
    final CopyOnWriteArraySet<EventListener> listeners;

    @SuppressLint("HandlerLeak")
    public PlaybackEngine(int numRenderers, int minBufferMs, int minRebufferMs) {
        listeners = new CopyOnWriteArraySet<EventListener>();

        renderers = new TrackFormat[numRenderers][];

        trackIndices = new int[numRenderers];

        // Created without a Looper, so the constructing thread must have one, and every case below
        // runs on that thread.
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // prepared: copy the reported track data, then publish the new state
                        System.arraycopy(msg.obj, 0, renderers, 0, renderers.length);
                        playbackState = msg.arg1;
                        for (EventListener listener : listeners) {
                            listener.onPlayerStateChanged(playWhenReady, playbackState);
                        }
                        break;
                    case 2:
                        playbackState = msg.arg1;

                        for (EventListener listener : listeners) {
                            listener.onPlayerStateChanged(playWhenReady, playbackState);
                        }

                        break;
                    case 3:
                        pendingPlayWhenReady--;

                        if (pendingPlayWhenReady == 0) {
                            for (EventListener listener : listeners) {
                                listener.onPlayWhenReadyCommitted();
                            }
                        }
                        break;
                    case 4:
                        // Message 4 carries the failure as its object, and each listener receives
                        // the same instance.
                        ExoPlaybackException exception = (ExoPlaybackException) msg.obj;

                        for (EventListener listener : listeners) {
                            listener.onPlayerError(exception);
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        // Starts with playWhenReady false and shares the trackIndices array by reference with the
        // internal player.
        internalPlayer = new InternalPlayer(eventHandler, playWhenReady, trackIndices, minBufferMs,
                minRebufferMs);
    }

    /**
     * Registers a listener to receive events from the player. The listener's methods will be invoked
     * on the thread that created the player.
     */
    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setRenderers(TrackRenderer... renderers) {
        // Clears the cached formats first, so readers see null until message 1 brings the new
        // ones; the renderers array goes to the internal thread as the message object.
        Arrays.fill(this.renderers, null);
        internalPlayer.handler.obtainMessage(1, renderers).sendToTarget();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Passing the current value does nothing: no message, no change to the counter and no
        // listener callback.
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            pendingPlayWhenReady++;
            internalPlayer.handler.obtainMessage(3, playWhenReady ? 1 : 0, 0).sendToTarget();

            for (EventListener listener : listeners) {
                // Listeners hear the new flag at once, paired with the old playbackState, before
                // the internal player acknowledges it.
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        InternalPlayer internalPlayer = this.internalPlayer;
        // The target position and the pending count are set on the caller's thread before the
        // message is queued, so a position read right after this call already sees the seek.
        internalPlayer.seekPositionMs = positionMs;
        internalPlayer.pendingSeekCount.incrementAndGet();
        // the 64-bit position travels as two int message arguments
        internalPlayer.handler.obtainMessage(6, MediaUtil.highInt(positionMs), MediaUtil.lowInt(positionMs)).sendToTarget();
    }

    @Override
    public void stop() {
        internalPlayer.handler.sendEmptyMessage(4);
    }

    @Override
    public void release() {
        internalPlayer.release();
        // Drops queued events, so no listener callback follows release.
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(MessageTarget target, Object message) {
        InternalPlayer internalPlayer = this.internalPlayer;
        // The count rises here, on the caller's thread, before the message is queued.
        internalPlayer.pendingMessageCount++;
        internalPlayer.handler.obtainMessage(9, 1, 0, Pair.create(target, message)).sendToTarget();
    }

    @Override
    public long getDuration() {
        InternalPlayer internalPlayer = this.internalPlayer;
        // -1 marks an unknown duration and passes through unchanged; otherwise microseconds become
        // milliseconds, so 2500000 gives 2500.
        return internalPlayer.durationUs != -1L ? internalPlayer.durationUs / 1000L : -1L;
    }

    @Override
    public long getCurrentPosition() {
        InternalPlayer internalPlayer = this.internalPlayer;
        // while a seek is pending, report the requested position
        return internalPlayer.pendingSeekCount.get() > 0 ? internalPlayer.seekPositionMs : internalPlayer.positionUs / 1000L;
    }

}
