/*
 * Callback with no arguments, used to ask for every product to be shown.
 */
package fr.brivevio.kitchen.components.order_info;

public interface OnShowAllProducts {
    void onShowAllProducts();
}
