/*
 * Carries the clicked order. The orders controller finds its page by matching the order id.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.entities.OrderInfo;

public class OrderClickedEvent {
    public final OrderInfo order;

    public OrderClickedEvent(OrderInfo order) {
        this.order = order;
    }
}
