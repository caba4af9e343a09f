/*
 * Holds an order together with the number of its rows to display.
 */
package fr.brivevio.kitchen.components.OrdersView;

import fr.brivevio.kitchen.entities.OrderInfo;

public class OrderViewData {
    final public OrderInfo order;
    final public int numLinesToDisplay;

    public OrderViewData(OrderInfo order, int numLinesToDisplay) {
        this.order = order;
        this.numLinesToDisplay = numLinesToDisplay;
    }
}
