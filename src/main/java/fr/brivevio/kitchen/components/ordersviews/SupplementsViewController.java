/*
 * Fills the supplements view with pages of order blocks sized to the screen height, and refreshes
 * their elapsed time and overtime blinking. paginateOrders keeps only orders that are due within
 * the preparation window and have supplements, estimates each block's height and splits the orders
 * into pages. redrawPage then builds blocks for the page at numPage and swaps them into the VBox
 * on the FX thread. The refresh methods walk the VBox's children, so they act on the last drawn
 * page. A paginate method must run before getNumPages, redrawPage or changePage, since
 * paginatedOrders is null until then.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderViewData;
import fr.brivevio.kitchen.components.order_info.OrderBlockView;
import fr.brivevio.kitchen.components.order_info.OrderBlockViewController;
import fr.brivevio.kitchen.components.order_info.OrderSupplementsView;
import fr.brivevio.kitchen.components.order_info.SupplementData;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

public class SupplementsViewController implements OrdersController {

    private final Node loadingDataIndicator;
    private final Node noOrdersToShow;
    private final VBox ordersView;

    /**
     * Each inner list is one page; after a paginate method there is always at least one page,
     * possibly empty.
     */
    private List<List<OrderViewData>> paginatedOrders;
    /**
     * Pixel budget for one page, starting at the primary screen's full height until setHeight
     * replaces it.
     */
    private double height;

    public SupplementsViewController(SupplementsView supplementsView) {

        this.loadingDataIndicator = supplementsView.loadingDataIndicator;
        this.noOrdersToShow = supplementsView.noOrdersToShow;
        this.ordersView = supplementsView.ordersView;

        height = Screen.getPrimary().getBounds().getHeight();
    }

    @Override
    public void updateOrdersElapsedTime() {

        final long now = System.currentTimeMillis();
        ordersView.getChildren().forEach(orderBlockNode -> {

            // The cast holds only while the VBox contains nothing but blocks added by redrawPage.
            OrderBlockView orderBlockView = (OrderBlockView) orderBlockNode;
            OrderBlockViewController orderBlockViewController = orderBlockView.getController();
            OrderInfo order = orderBlockViewController.getOrder();
            if (order != null) {

                String elapsedTime = OrderInfoHelper.getOrderElapsedTime(now, order);
                orderBlockViewController.setElapsedTime(elapsedTime);
            }
        });
    }

    @Override
    public void blinkOverTimeOrders(boolean blinkToBlack) {

        final long now = System.currentTimeMillis();

        ordersView.getChildren().forEach(orderBlockNode -> {

            OrderBlockView orderBlockView = (OrderBlockView) orderBlockNode;
            OrderBlockViewController orderBlockViewController = orderBlockView.getController();

            // The overtime flag is cached in the node's properties; once true it is never
            // recomputed, so the block keeps blinking until redrawPage replaces it.
            Boolean overTime = (Boolean) orderBlockView.getProperties().get("overTime");
            if (!Boolean.TRUE.equals(overTime)) {
                OrderInfo order = orderBlockViewController.getOrder();
                if (order != null) {
                    // Example: a delivery 20 minutes ago with a setting of 15 gives 20 >= 15, so
                    // overtime; a delivery still in the future gives a negative count, which is
                    // below any non-negative setting.
                    final long diff = now - order.getDelivery_date().getTime();
                    final long elapsedTimeInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                    overTime = elapsedTimeInMinutes >= ConfigurationManager.INSTANCE.appConfig.getNumberMinutes_preparation();
                    orderBlockView.getProperties().put("overTime", overTime);
                }
            }

            if (Boolean.TRUE.equals(overTime)) {
                orderBlockViewController.blink(blinkToBlack);
            }
        });
    }

    @Override
    public void paginateOrders(List<OrderInfo> orders) {

        // Starts with one empty page, so an empty or fully filtered list still yields one page and
        // redrawPage shows the no-orders message.
        paginatedOrders = new ArrayList<>();
        List<OrderViewData> currentPage = new ArrayList<>();
        paginatedOrders.add(currentPage);

        // The first page gets 20 less than later pages, which restart at the full height.
        double availableHeight = height - 20.0;

        // The setting is in minutes: 30 gives 1,800,000 ms, so only orders due within the next 30
        // minutes, or already past due, are kept.
        final int preparationTime = ConfigurationManager.INSTANCE.appConfig.getPreparationTime() * 60 * 1000;

        final long maxDeliveryTime = System.currentTimeMillis() + preparationTime;

        System.out.println("setOrdersListMode size" + orders.size());
        for (OrderInfo order : orders) {
            if ( order.getDelivery_date().getTime() > maxDeliveryTime) {
                // L'heure de délivrance dépasse le temps de préparation, on passe la commande.
                continue;
            }

            // Ne garder que les commandes qui ont des suppléments
            Map<Integer, SupplementData> data = OrderInfoHelper.extractSupplements(order);
            if (data.isEmpty()) {
                // Sauter cette commande
                continue;
            }

            // Hauteur du bloc : 110 pour une seule ligne, sinon 100 par ligne (5 suppléments par ligne)
            int numLines = (data.size() + 4) / 5;
            double orderBlockHeight = numLines == 1 ? 110.0 : numLines * 100.0;

            // Each block also uses 10 for the gap; with a height of 1080 the first page starts at
            // 1060, and a one-line block leaves 940.
            if (availableHeight >= orderBlockHeight) {
                currentPage.add(new OrderViewData(order, numLines));
                availableHeight -= (orderBlockHeight + 10.0);
            } else {
                currentPage = new ArrayList<>();
                paginatedOrders.add(currentPage);

                // A block taller than a whole page fails the next check and is left out; the next
                // order then starts on this new page.
                availableHeight = height;
                if (availableHeight >= orderBlockHeight) {
                    currentPage.add(new OrderViewData(order, numLines));
                    availableHeight -= (orderBlockHeight + 10.0);
                }
            }
        }
    }

    /**
     * Puts every order on a single page with a line count of 0, with no due-time filter,
     * supplement filter or height check.
     */
    public void paginateOrdersGridMode(List<OrderInfo> orders) {
        paginatedOrders = new ArrayList<>();
        List<OrderViewData> currentPage = new ArrayList<>();
        paginatedOrders.add(currentPage);

        orders.forEach(order -> {
            currentPage.add(new OrderViewData(order, 0));
        });
    }

    @Override
    public void showLoadingDataIndicator() {

        // Hides both other overlays; hideLoadingDataIndicator only hides the indicator, leaving
        // redrawPage to choose what shows next.
        loadingDataIndicator.setVisible(true);
        noOrdersToShow.setVisible(false);
        ordersView.setVisible(false);
    }

    @Override
    public void hideLoadingDataIndicator() {

        loadingDataIndicator.setVisible(false);
    }

    @Override
    public int getNumPages() {

        return paginatedOrders.size();
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Index of the page redrawPage draws; the paginate methods do not reset it, and only
     * changePage checks it against the page count.
     */
    private int numPage = 0;

    @Override
    public void redrawPage() {

        // Blocks are built on the calling thread; only the scene-graph change is posted to the FX
        // thread.
        List<OrderViewData> ordersData = paginatedOrders.get(numPage);

        List<OrderBlockView> ordersBlock = new ArrayList<>();

        for (OrderViewData orderData : ordersData) {
            OrderInfo order = orderData.order;

            OrderBlockView orderBlockView = new OrderBlockView(order, 250.0, true);
            OrderBlockViewController orderBlockViewController = orderBlockView.getController();
            orderBlockViewController.setWithPreparedCounter(true);
            orderBlockViewController.setDisplayMode(2);
            orderBlockViewController.setOrder(order);

            OrderSupplementsView orderIngredientsView = new OrderSupplementsView();
            orderIngredientsView.getController().updateContent(order);
            orderBlockViewController.addOrderSupplementsView(orderIngredientsView);

            ordersBlock.add(orderBlockView);
        }

        Platform.runLater(() -> {

            ordersView.getChildren().clear();
            // An empty page shows the no-orders message instead of an empty list.
            if (!ordersBlock.isEmpty()) {

                noOrdersToShow.setVisible(false);
                ordersView.setVisible(true);
                ordersView.getChildren().addAll(ordersBlock);
            } else {

                ordersView.setVisible(false);
                noOrdersToShow.setVisible(true);
            }

            // Runs after the new blocks are added so they show an elapsed time at once, without
            // waiting for the next outside refresh.
            updateOrdersElapsedTime();
        });
    }

    @Override
    public boolean changePage(int numPage) {

        // With 3 pages, 0 to 2 redraw and return true, while 3 or -1 return false and keep the
        // current page.
        if (numPage >= 0 && numPage < getNumPages()) {

            this.numPage = numPage;
            redrawPage();
            return true;
        }

        return false;
    }
}
