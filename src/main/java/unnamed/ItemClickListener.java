/*
 * Receives the chosen item as a plain Object; implementers must accept null.
 */
package unnamed;

/**
 * Called when an item (a row, or a closed alert with null) was chosen.
 */
public interface ItemClickListener {
    void onItemClick(Object item);
}
