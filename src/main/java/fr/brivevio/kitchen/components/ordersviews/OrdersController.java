/*
 * Defines what every order screen's controller offers: loading state, paginating a list of orders,
 * switching and redrawing pages, and two timing hooks that do nothing by default.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.entities.OrderInfo;

import java.util.List;

public interface OrdersController
{

    public void showLoadingDataIndicator();

    public void hideLoadingDataIndicator();

    public void paginateOrders(List<OrderInfo> orders);

    public boolean changePage(int numPage);

    public void redrawPage();

    public int getNumPages();

    /**
     * Left empty so that controllers which do not track order times, such as the supplements one,
     * need not override it.
     */
    public default void updateOrdersElapsedTime()
    {
    }

    public default void blinkOverTimeOrders(boolean blinkToBlack)
    {
    }

}
