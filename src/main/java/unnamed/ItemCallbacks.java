/*
 * Callbacks receiving an Item on add, add with a repository result, removal, update and failure.
 */
package unnamed;

public interface ItemCallbacks
{
    void onItemAdded(Item item);

    void onItemAddedWithResult(Item item, ItemRepository.Result ret);

    void onItemRemoved(Item item);

    void onItemUpdated(Item item);

    void onItemFailed(Item item);
}
