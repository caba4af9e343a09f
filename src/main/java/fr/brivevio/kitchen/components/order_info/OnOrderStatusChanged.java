/*
 * Callback pair for an order marked completed, or set back to uncompleted.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.OrderInfo;

public interface OnOrderStatusChanged {

    void onOrderCompleted(OrderInfo orderInfo);

    void onOrderUncompleted(OrderInfo orderInfo);
}
