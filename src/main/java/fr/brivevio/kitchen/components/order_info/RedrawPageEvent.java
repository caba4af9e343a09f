/*
 * Event posted on Utils.eventBus to ask for a page redraw; order stays null with the no-argument
 * constructor.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.OrderInfo;

public class RedrawPageEvent {
    public final OrderInfo order;

    public RedrawPageEvent() {
        this.order = null;
    }
    public RedrawPageEvent(OrderInfo order) {
        this.order = order;
    }
}
