/*
 * The same five event callbacks, except that each receives an ItemRecord instead of an Item.
 */
package unnamed;

public interface ItemListener
{
    void onItemAdded(ItemRecord item);

    void onItemAddedWithResult(ItemRecord item, ItemRepository.Result ret);

    void onItemRemoved(ItemRecord item);

    void onItemUpdated(ItemRecord item);

    void onItemFailed(ItemRecord item);
}
