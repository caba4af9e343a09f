/*
 * Stores status and validity for Supplement objects. Reads return the cached entry for the
 * supplement's id when one exists and otherwise the supplement's own field. Writes update both the
 * supplement and the entry. Unlike the line and item caches, its entries survive
 * OrderCacheData.setFinished(true).
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.Supplement;

public class OrderSupplementsCache extends OrderElementCache<Supplement> {

    /* Gestion status */
    @Override
    public String getStatus(Supplement supplement) {
        OrderElementCacheData cachedData = this.get(supplement.getId());

        // Any entry, even one created only by setValid, makes this return the cached status
        // instead of the supplement's.
        if(cachedData != null) {
            return cachedData.getStatus();
        }
        return supplement.getStatus();
    }

    @Override
    public void setStatus(Supplement supplement, String status) {
        supplement.setStatus(status);

        // computeIfAbsent creates the entry on the first write, so later reads for this id come
        // from the cache even through a new Supplement object with the same id.
        OrderElementCacheData cachedData = cache.computeIfAbsent(supplement.getId(), id -> new OrderElementCacheData(id));
        cachedData.setStatus(status);
    }

    /* Gestion validité */
    @Override
    public boolean isValid(Supplement supplement) {
        OrderElementCacheData cachedData = this.get(supplement.getId());

        if (cachedData != null) {
            return cachedData.isValid();
        }
        return supplement.isValid();
    }

    @Override
    public void setValid(Supplement supplement, boolean valid) {
        supplement.setValid(valid);

        OrderElementCacheData cachedData = cache.computeIfAbsent(supplement.getId(), id -> new OrderElementCacheData(id));
        cachedData.setValid(valid);
    }

}
