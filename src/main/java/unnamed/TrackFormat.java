package unnamed;

/**
 * Format of one track offered by a renderer (see PlaybackEngine.renderers).
 */
public class TrackFormat {
}
