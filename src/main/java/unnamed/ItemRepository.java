/*
 * Result has no members; it serves only as a type.
 */
package unnamed;

/**
 * Store of items; Result is what adding one gives back (see ItemCallbacks.onItemAddedWithResult).
 */
public class ItemRepository {

    public static class Result {
    }
}
