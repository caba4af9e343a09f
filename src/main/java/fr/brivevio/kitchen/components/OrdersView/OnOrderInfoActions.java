/*
 * Callbacks for paging through a full order's lines and for closing it.
 */
package fr.brivevio.kitchen.components.OrdersView;

public interface OnOrderInfoActions {
    void onShowPrevLines();

    void onShowNextLines();

    void onCloseFullOrder();
}
