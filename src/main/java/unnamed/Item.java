package unnamed;

/**
 * Stored item that ItemCallbacks report on.
 */
public class Item {
}
