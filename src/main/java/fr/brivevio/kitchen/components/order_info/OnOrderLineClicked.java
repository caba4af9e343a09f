/*
 * Callback for a clicked order line view, which also receives a Runnable to run once the handling
 * is done.
 */
package fr.brivevio.kitchen.components.order_info;

public interface OnOrderLineClicked {
    void onOrderLineClicked(OrderLineView orderLineView, Runnable onSuccess);
}
