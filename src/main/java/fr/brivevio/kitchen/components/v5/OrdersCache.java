package fr.brivevio.kitchen.components.v5;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrdersCache {

    private final Map<Integer, OrderCacheData> cache = new ConcurrentHashMap<>();

    /**
     * Gets cached data from the specified order
     * @param orderId order id
     * @return cached data from the specified order
     */
    public OrderCacheData get(int orderId) {
        // computeIfAbsent gives every caller the same entry for an id, even across threads.
        // Nothing here ever removes an entry.
        return cache.computeIfAbsent(orderId, id -> new OrderCacheData(id));
    }
}
