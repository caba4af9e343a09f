/*
 * Stores status and validity for Item objects. Reads return the cached entry for the item's id
 * when one exists and otherwise the item's own field. Writes update both the item and the cache
 * entry.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.Item;

public class OrderItemsCache extends OrderElementCache<Item> {

    /* Gestion status */
    @Override
    public String getStatus(Item item) {
        // A cache entry takes priority: after setStatus(item 7, s), a new Item object with id 7
        // still reports s.
        OrderElementCacheData cachedData = this.get(item.getId());

        if(cachedData != null) {
            return cachedData.getStatus();
        }
        return item.getStatus();
    }

    @Override
    public void setStatus(Item item, String status) {
        item.setStatus(status);

        // computeIfAbsent creates the entry on the first write, so every later read for this id
        // comes from the cache.
        OrderElementCacheData cachedData = cache.computeIfAbsent(item.getId(), id -> new OrderElementCacheData(id));
        cachedData.setStatus(status);
    }

    /* Gestion validité */
    @Override
    public boolean isValid(Item item) {
        OrderElementCacheData cachedData = this.get(item.getId());

        if (cachedData != null) {
            // Prints to standard output on each check, showing whether the value came from the
            // cache or from the item.
            System.out.println("isValid from cache for " + item.getName() + ": " + cachedData.isValid());
            return cachedData.isValid();
        }
        System.out.println("isValid from item for " + item.getName() + ": " + item.isValid());
        return item.isValid();
    }

    @Override
    public void setValid(Item item, boolean valid) {
        item.setValid(valid);

        // Once setValid has created an entry, getStatus reads the entry's status for this id, not
        // the item's, even if setStatus was never called.
        OrderElementCacheData cachedData = cache.computeIfAbsent(item.getId(), id -> new OrderElementCacheData(id));
        cachedData.setValid(valid);
    }

}
