/*
 * Immutable pair of an order and a prepared flag, both exposed as public final fields.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;

public class LineStatusChangedEvent {

    public final OrderInfo order;
    public final boolean isPrepared;

    public LineStatusChangedEvent(OrderInfo order, boolean isPrepared) {
        this.order = order;
        this.isPrepared = isPrepared;
    }

}
