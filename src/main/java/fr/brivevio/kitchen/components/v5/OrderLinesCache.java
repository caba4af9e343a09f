/*
 * Stores status and validity for LineOrder objects. Reads return the cached entry for the line's
 * id when one exists and otherwise the line's own field. Writes update both the line and the
 * entry.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.LineOrder;

public class OrderLinesCache extends OrderElementCache<LineOrder> {

    /* Gestion status */
    @Override
    public String getStatus(LineOrder line) {
        OrderElementCacheData cachedData = this.get(line.getId());

        // Any entry, even one created only by setValid, makes this return the cached status
        // instead of the line's.
        if(cachedData != null) {
            return cachedData.getStatus();
        }
        return line.getStatus();
    }

    @Override
    public void setStatus(LineOrder line, String status) {
        line.setStatus(status);

        // computeIfAbsent creates the entry on the first write, so later reads for this id come
        // from the cache even through a new LineOrder object with the same id.
        OrderElementCacheData cachedData = cache.computeIfAbsent(line.getId(), id -> new OrderElementCacheData(id));
        cachedData.setStatus(status);
    }

    /* Gestion validité */
    @Override
    public boolean isValid(LineOrder line) {
        OrderElementCacheData cachedData = this.get(line.getId());

        if (cachedData != null) {
            return cachedData.isValid();
        }
        return line.isValid();
    }

    @Override
    public void setValid(LineOrder line, boolean valid) {
        line.setValid(valid);

        OrderElementCacheData cachedData = cache.computeIfAbsent(line.getId(), id -> new OrderElementCacheData(id));
        cachedData.setValid(valid);
    }

}
