/*
 * Immutable holder for a single OrderInfo, set once in the constructor.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.entities.OrderInfo;

public class RefreshOrderEvent {
    public final OrderInfo order;

    public RefreshOrderEvent(OrderInfo order) {
        this.order = order;
    }
}
