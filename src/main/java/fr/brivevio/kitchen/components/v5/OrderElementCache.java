/*
 * Base class for per-element caches keyed by integer id in a ConcurrentHashMap; subclasses map
 * their element type to an id and implement status and validity on top of get and put.
 */
package fr.brivevio.kitchen.components.v5;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class OrderElementCache<T> {
    /**
     * A ConcurrentHashMap allows no null keys or values, so put with a null cachedData throws.
     */
    protected final Map<Integer, OrderElementCacheData> cache = new ConcurrentHashMap<>();

    /**
     * Returns null when the id has no entry; subclasses use this to fall back to the element's own
     * field.
     */
    public <T> OrderElementCacheData get(int id) {
        return this.cache.get(id);
    }

    public void put(int id, OrderElementCacheData cachedData) {
        this.cache.put(id, cachedData);
    }

    public void remove(int id) {
        this.cache.remove(id);
    }

    public void clear() {
        this.cache.clear();
    }

    /* Gestion status */
    public abstract String getStatus(T element);
    public abstract void setStatus(T element, String status);

    /* Gestion validité */
    public abstract boolean isValid(T element);
    public abstract void setValid(T element, boolean valid);

}
