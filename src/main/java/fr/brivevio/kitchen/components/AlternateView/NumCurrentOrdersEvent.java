/*
 * Carries the total order count, posted before the list is split into pages.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class NumCurrentOrdersEvent {
    public final int numCurrentOrders;

    public NumCurrentOrdersEvent(int numCurrentOrders) {
        this.numCurrentOrders = numCurrentOrders;
    }
}
