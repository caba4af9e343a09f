/*
 * Event carrying the order whose prepared-supplement counter should be refreshed.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.OrderInfo;

public class UpdatePreparedCounterEvent {
    public final OrderInfo order;

    public UpdatePreparedCounterEvent(OrderInfo order) {
        this.order = order;
    }

}
