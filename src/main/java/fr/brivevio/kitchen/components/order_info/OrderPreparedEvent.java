/*
 * Event object carrying a single order, held in a final public field.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.OrderInfo;

public class OrderPreparedEvent {
    public final OrderInfo order;

    public OrderPreparedEvent(OrderInfo order) {
        this.order = order;
    }
}
