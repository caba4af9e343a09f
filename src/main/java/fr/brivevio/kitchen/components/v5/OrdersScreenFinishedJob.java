/*
 * Job that, when executed, asks the shared OrderService to mark the order's screens finished and
 * returns that call's boolean success.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;

public class OrdersScreenFinishedJob extends Job {

    /**
     * One static service instance is shared by every job of this type.
     */
    private static final OrderService orderService = OrderService.getInstance();

    private final OrderInfo order;

    public OrdersScreenFinishedJob(OrderInfo order) {
        this.order = order;
    }

    @Override
    public boolean execute() {
        boolean success = orderService.setScreensFinished(order);

        return success;
    }
}
