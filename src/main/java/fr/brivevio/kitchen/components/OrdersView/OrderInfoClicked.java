package fr.brivevio.kitchen.components.OrdersView;

import fr.brivevio.kitchen.entities.OrderInfo;

/**
 * Represents an event which is posted when an order card is clicked.
 */
public class OrderInfoClicked {
    /**
     * The order from the clicked card, stored as the poster passed it.
     */
    public final OrderInfo order;

    public OrderInfoClicked(OrderInfo orderInfo) {
        this.order = orderInfo;
    }
}
