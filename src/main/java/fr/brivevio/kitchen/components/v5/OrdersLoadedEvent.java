/*
 * Immutable event carrying totals computed when orders load: product count, current and prepared
 * order counts, and median preparation time.
 */
package fr.brivevio.kitchen.components.v5;

public class OrdersLoadedEvent {

    public final int numTotalProducts;
    public final int numCurrentOrders;
    public final int numPreparedOrders;
    public final int medianPreparationTime;

    public OrdersLoadedEvent(int numTotalProducts, int numCurrentOrders, int numPreparedOrders, int medianPreparationTime) {
        this.numTotalProducts = numTotalProducts;
        this.numCurrentOrders = numCurrentOrders;
        this.numPreparedOrders = numPreparedOrders;
        this.medianPreparationTime = medianPreparationTime;
    }
}
