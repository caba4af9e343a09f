/*
 * Job that closes one order through the OrderService singleton and reports success only when the
 * first two result entries are both true.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;

public class CloseOrderJob extends Job {

    private final OrderInfo order;

    public CloseOrderJob(OrderInfo order) {

        this.order = order;
    }

    @Override
    public boolean execute() {

        Object[] result = OrderService.getInstance().closeOrder(order, true);

        boolean success = (Boolean) result[0] && (Boolean) result[1];

        return success;
    }
}
