/*
 * Minimal player state. The constructor only builds a Handler on the event handler's looper and
 * ignores its other arguments. release removes every pending callback and message from that
 * handler.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Player side of PlaybackEngine. No media is played here: the commands PlaybackEngine sends to
 * handler are dropped, the duration stays unknown (-1) and the position stays 0.
 */
final class InternalPlayer {

    final Handler handler;
    long seekPositionMs;
    final AtomicInteger pendingSeekCount = new AtomicInteger();
    int pendingMessageCount;
    long durationUs = -1L;
    long positionUs;

    InternalPlayer(Handler eventHandler, boolean playWhenReady, int[] trackIndices, int minBufferMs,
            int minRebufferMs) {
        handler = new Handler(eventHandler.getLooper());
    }

    void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
