package unnamed;

/**
 * Renders one kind of track for PlaybackEngine.
 */
public abstract class TrackRenderer {
}
