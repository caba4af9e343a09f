/*
 * Holds the cached state of one order: its id, a finished flag and separate caches for its lines,
 * items and supplements.
 */
package fr.brivevio.kitchen.components.v5;

public class OrderCacheData {

    private final int id;
    private boolean isFinished;

    public final OrderLinesCache linesCache = new OrderLinesCache();
    public final OrderItemsCache itemsCache = new OrderItemsCache();
    public final OrderSupplementsCache supplementsCache = new OrderSupplementsCache();

    public OrderCacheData(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
    public boolean isFinished() {
        return this.isFinished;
    }
    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
        // Marking the order finished empties the line and item caches but keeps supplement
        // entries; setting it to false clears nothing.
        if(this.isFinished) {
            this.linesCache.clear();
            this.itemsCache.clear();
        }
    }
}
