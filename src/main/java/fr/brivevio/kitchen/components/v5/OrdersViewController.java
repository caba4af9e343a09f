/*
 * Splits loaded orders into screen pages of at most six order blocks and draws the selected page
 * into a grid. paginateOrdersData filters orders by delivery time and by screen completion. It
 * then walks each order's zones and lines against a pixel budget taken from the primary screen
 * height, and cuts an order into several blocks when a line would overflow. changePage, redrawPage
 * and getNumPages read the resulting paginatedOrders and numPage, so paginateOrdersData must run
 * first or they fail on a null list. redrawPage builds block views on the calling thread and swaps
 * them into the grid on the JavaFX thread.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.LoadingDataIndicator;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;

public class OrdersViewController {


    private final LoadingDataIndicator loadingDataIndicator;
    private final Node noOrdersToShow;
    private final OrdersView ordersView;
    /**
     * One inner list per screen page, each holding up to six blocks; null until paginateOrdersData
     * runs.
     */
    private List<List<OrderBlockData>> paginatedOrders;
    /**
     * Index of the page shown. paginateOrdersData leaves it unchanged, so if the new pagination
     * has fewer pages, redrawPage finds no page at this index and shows the empty message.
     */
    private int numPage = 0;


    OrdersViewController(OrdersView ordersView, Node noOrdersToShow, LoadingDataIndicator loadingDataIndicatorView) {
        this.ordersView = ordersView;
        this.noOrdersToShow = noOrdersToShow;
        this.loadingDataIndicator = loadingDataIndicatorView;
    }

    /**
     * Leaves only the loading indicator visible. hideLoadingDataIndicator does not bring the other
     * two nodes back; redrawPage later makes one of them visible.
     */
    public void showLoadingDataIndicator(){
        loadingDataIndicator.setVisible(true);
        noOrdersToShow.setVisible(false);
        ordersView.setVisible(false);
    }
    public void hideLoadingDataIndicator(){
        loadingDataIndicator.setVisible(false);
    }


    /**
     * Rebuilds paginatedOrders from scratch. Each order starts at screen height minus 150, then
     * loses 60 for its container, the comment height if it has a comment, and 25 per zone. Each
     * line costs 50, plus 40 per non-blank comment, plus 22 per counted supplement. Example on a
     * 1080 px screen: 930 − 60 = 870, a zone leaves 845, and a line with two counted supplements
     * costs 50 + 44 = 94, leaving 751.
     */
    public void paginateOrdersData(List<OrderData> ordersData) {

        // Initialize ingredients settings for rendering orders
        if (OrderZoneLineViewKitchenV5.ingredientsIncluded == null) {
            // These static rendering settings are read from configuration only on the first call,
            // while ingredientsIncluded is still null; later calls reuse the stored values.
            OrderZoneLineViewKitchenV5.ingredientsIncluded = ConfigurationManager.INSTANCE.appConfig.isIngredientIncluded();
            OrderZoneLineViewKitchenV5.filterBySupplementSuivi = ConfigurationManager.INSTANCE.appConfig.getFilterBySupplementSuivi();
        }

        this.paginatedOrders = new ArrayList<>();
        List<OrderBlockData> currentPage = new ArrayList<>();
        // restricting orders to show, depending on their delivery time
        int preparationTime = ConfigurationManager.INSTANCE.appConfig.getPreparationTime() * 60 * 1000;
        // The preparation time in minutes is turned into milliseconds, e.g. 20 gives 1,200,000.
        // Orders due after now plus this window are skipped.
        long maxDeliveryTime = System.currentTimeMillis() + preparationTime;

        // initialize page height
        double screenHeight = Screen.getPrimary().getBounds().getHeight();
        double availableHeight = screenHeight - 150; // horizontal top bar & margins

        for (OrderData orderData : ordersData) {
            OrderInfo order = orderData.orderInfo;

            // filter preparation time
            if (order.getDelivery_date().getTime() > maxDeliveryTime) continue;

            // filter already prepared orders, if we are not in history page
            if (!ConfigV5.IS_OUTPUT_SCREEN && FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS){
                // An order is skipped only when every screen in Utils.screens_numbers has finished
                // it. Numbers outside 1 to 8 match no case and leave the flag unchanged, and an
                // empty list leaves it true, so the order is skipped.
                boolean allScreensFinished = true;
                for(int i : Utils.screens_numbers){
                    switch (i){
                        case 1 -> allScreensFinished&=order.getScreen1Finished();
                        case 2 -> allScreensFinished&=order.getScreen2Finished();
                        case 3 -> allScreensFinished&=order.getScreen3Finished();
                        case 4 -> allScreensFinished&=order.getScreen4Finished();
                        case 5 -> allScreensFinished&=order.getScreen5Finished();
                        case 6 -> allScreensFinished&=order.getScreen6Finished();
                        case 7 -> allScreensFinished&=order.getScreen7Finished();
                        case 8 -> allScreensFinished&=order.getScreen8Finished();
                    }
                }
                if(allScreensFinished) continue;
            }

            List<ZoneData> orderZones = orderData.orderZones;

            int[] linesInfo = FabricationBlockV5Controller.getLinesInfo(orderZones);
            // Only the second entry of getLinesInfo is used; it is stored on orderData as the
            // prepared line count passed to every block of this order.
            orderData.numPreparedLines = linesInfo[1];

            // zones for splitted orderBlock
            Collection<ZoneData> orderBlockZones = new ArrayList<>();

            // initialize orderBlock height
            availableHeight -= 60; // order container

            if (order.getComment() != null && !order.getComment().isEmpty()) {
                availableHeight -= OrderBlockView.ORDER_COMMENT_HEIGHT; // order comment
            }

            // True until the first split, so only the order's first block is built with this flag
            // set.
            boolean firstBlockForThisOrder = true;
            for (ZoneData orderZone : orderZones) {

                // Reset for each zone, so a zone's lines gather in one ZoneData per block. A zone
                // with no lines adds nothing to orderBlockZones but still costs its 25 px.
                ZoneData orderBlockZoneData = null;
                System.out.println("now iterating zone:"+orderZone.name);

                // initialize orderZone height
                availableHeight -= 25; // Zone height
                System.out.println("availableHeight  : "+availableHeight);
                for (OrderLineV5 orderLine : orderZone.lines) {

                    // initialize orderLine height
                    double totalLineHeight = 50;

                    // On the output screen with supplement display turned off, every line costs
                    // the flat 50.
                    if ( ConfigV5.IS_OUTPUT_SCREEN &&  !ConfigurationManager.INSTANCE.appConfig.getOutputScreenDisplaySupplements()) {
                        //do nothing
                    }else{
                        OrderLine firstOrderLine = null;

                        // Only the first sub-line of a kitchen or output line is measured. An
                        // output line with null lines, or any other OrderLineV5 type, keeps the
                        // flat 50.
                        if (orderLine instanceof OrderLineKitchenV5) {
                            OrderLineKitchenV5 orderLineKitchen = (OrderLineKitchenV5) orderLine;
                            firstOrderLine = orderLineKitchen.lines.get(0);
                        }else if (orderLine instanceof OrderLineOutputV5) {
                            OrderLineOutputV5 orderLineOutput = (OrderLineOutputV5) orderLine;

                            if(orderLineOutput.lines!=null)
                                firstOrderLine = orderLineOutput.lines.get(0);
                        }

                        if (firstOrderLine != null) {

                            LineOrder line = firstOrderLine.line;
                            Item item = firstOrderLine.item;
                            String lineComment = line.getComment();
                            String itemComment = null;
                            List<Supplement> supplements;
                            // Supplements come from the line itself when there is no item, and
                            // from the item otherwise.
                            if (item == null) {
                                supplements = line.getSupplementCollection();
                            } else {
                                supplements = (List<Supplement>) item.getSupplementCollection();
                            }
                            if (itemComment != null && !itemComment.isBlank()) {
                                totalLineHeight += 40;
                            }
                            if (lineComment != null && !lineComment.isBlank()) {
                                totalLineHeight += 40; // fixed height for the line comment
                            }

                            // A supplement is counted only if it is shown in the kitchen and
                            // getSupplementSuivi is false, and in addition it is not an
                            // ingredient, or not flagged as included, or the global
                            // ingredientsIncluded setting is on.
                            long numSupplements = supplements.stream().
                                    filter(
                                        supplement -> {
                                            return (supplement.getDisplayInKitchen() && !supplement.getSupplementSuivi() && (!supplement.getIsIngredient() || !supplement.getIngredientIncluded() || OrderZoneLineViewKitchenV5.ingredientsIncluded));
                                        }
                                    ).count();
                            totalLineHeight += numSupplements * 22; // approximate height of a supplement line + padding

                            System.out.println("totalLineHeight after supplements:"+numSupplements+"="+totalLineHeight);
                        }
                    }

                    // Check if orderLine and its supplements can fit on OrderBlock:
                    if ( totalLineHeight  > availableHeight ) {

                        // create current orderBlock
                        currentPage.add(new OrderBlockData(
                                order,
                                orderBlockZones,
                                firstBlockForThisOrder,
                                false,
                                orderData.numTotalLines,
                                orderData.numPreparedLines
                        ));

                        // create a new page
                        if(currentPage.size() == 6) {
                            // A page is closed as soon as it reaches six blocks, so no page ever
                            // holds more than six.
                            paginatedOrders.add(currentPage);
                            currentPage = new ArrayList<>();
                        }

                        // When the line does not fit, the block built so far has just been closed
                        // with its last-block flag false. A new block then starts with a fresh
                        // copy of this zone holding the overflowing line.
                        System.out.println("BB creating new Zone"+orderZone.name);
                        orderBlockZones = new ArrayList<>();
                        orderBlockZoneData = new ZoneData(
                                orderZone.name,
                                orderZone.position,
                                orderZone.color
                        );
                        orderBlockZones.add(orderBlockZoneData);
                        orderBlockZoneData.addLine(orderLine);

                        // The new block's budget subtracts only 10 and the moved line, not the 60
                        // container or the comment height again. Example: on a 1080 px screen with
                        // a 94 px line it starts at 1080 − 150 − 10 − 94 = 826.
                        availableHeight = screenHeight - 150 - 10 - totalLineHeight; // 10 to maintain minimum zone height
                        // Later lines of this zone are appended to the new orderBlockZoneData,
                        // while later zones start their own copy.
                        firstBlockForThisOrder = false;

                        continue;
                    }else{
                        // Zone copies are created only when a line is added, so a block lists only
                        // zones that contributed lines to it.
                        if (orderBlockZoneData == null) {
                            orderBlockZoneData = new ZoneData(
                                    orderZone.name,
                                    orderZone.position,
                                    orderZone.color
                            );
                            orderBlockZones.add(orderBlockZoneData);
                        }
                        orderBlockZoneData.addLine(orderLine);
                        availableHeight -= totalLineHeight;
                    }
                }
            }

            // create current orderblock
            currentPage.add(new OrderBlockData(
                order,
                orderBlockZones,
                firstBlockForThisOrder,
                true,
                orderData.numTotalLines,
                orderData.numPreparedLines
            ));
            // Each order's final block is closed with the last-block flag true and the budget
            // reset for the next order, so two orders never share a block.
            availableHeight = screenHeight - 150;

            // create a new page
            if( currentPage.size() == 6) {
                paginatedOrders.add(currentPage);
                currentPage = new ArrayList<>();
            }
        }

        // add current page to paginatedOrders
        if (!currentPage.isEmpty()) {
            // The trailing partial page is kept. With no qualifying orders, paginatedOrders stays
            // empty.
            paginatedOrders.add(currentPage);
        }

        System.out.println("num orders?"+ordersData.size());
        System.out.println("paginatedOrders size?"+paginatedOrders.size());


        System.out.println("content!");

        // Prints every block's order id, flags, zones and line labels to standard output; it
        // changes no state.
        paginatedOrders.forEach(orderBlocksData -> {
            orderBlocksData.forEach(orderBlockData -> {
                System.out.println("new block for :"+orderBlockData.orderInfo.getId()+","+orderBlockData.isStart+","+orderBlockData.isEnd);
                orderBlockData.orderBlockZones.forEach(orderZone -> {
                    System.out.println("Zone "+orderZone.name+" => {");
                    orderZone.lines.forEach(line-> {
                        System.out.println(line.label);
                    });
                    System.out.println("}");
                });
            });
        });

    }

    /**
     * Rejects negative pages and, when pages exist, any index past the last one. With no pages,
     * any non-negative index is accepted and the redraw shows the empty message.
     */
    public boolean changePage(int numPage) {

        if (numPage < 0 || (getNumPages() > 0 && numPage >= getNumPages())) return false;

        System.out.println("orderscontroller, changePage" + numPage);
        this.numPage = numPage;
        redrawPage();
        return true;

    }

    /**
     * Views are created on the calling thread, while the grid is changed inside Platform.runLater
     * so scene-graph updates happen on the JavaFX application thread.
     */
    public void redrawPage() {

        // Build orderBlocks to display
        List<OrderBlockView> ordersBlock = new ArrayList<>();
        // An out-of-range numPage yields an empty list, which selects the no-orders message below.
        if (numPage < paginatedOrders.size()) {

            // change order data for selected page
            List<OrderBlockData> ordersData = paginatedOrders.get(numPage);
            for (OrderBlockData orderData : ordersData) {

                OrderBlockView orderBlockView = new OrderBlockView();
                OrderBlockViewController orderBlockViewController = orderBlockView.getController();
                orderBlockViewController.setContent(orderData);
                ordersBlock.add(orderBlockView);
            }
        }

        Platform.runLater(() -> {

            // Old blocks are removed before adding, so the grid holds only the current page.
            ordersView.getChildren().clear();

            if (!ordersBlock.isEmpty()) {
                // Display newly built orderBlocks
                noOrdersToShow.setVisible(false);
                ordersView.setVisible(true);

                for (int currentIndex = 0; currentIndex < ordersBlock.size(); currentIndex++) {

                    OrderBlockView vbOrderBlock = ordersBlock.get(currentIndex);
                    GridPane.setFillHeight(vbOrderBlock, false);
                    GridPane.setValignment(vbOrderBlock, VPos.TOP);
                    // Blocks are laid out left to right, one per column in row 0, top-aligned and
                    // not stretched vertically.
                    ordersView.add(vbOrderBlock, currentIndex, 0);

                }
            } else {
                //No orders block : display default message
                noOrdersToShow.setVisible(true);
                ordersView.setVisible(false);
            }

            // Runs after the new blocks are in the grid, because updateOrdersElapsedTime reads the
            // grid's children.
            if(FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS){
                updateOrdersElapsedTime();
            }

        });
    }

    /**
     * Fails if paginateOrdersData has not yet set paginatedOrders.
     */
    public int getNumPages() {
        return paginatedOrders.size();
    }


    /**
     * Refreshes the elapsed time shown by each OrderBlockView in the grid; other children and
     * blocks without an order are skipped.
     */
    public void updateOrdersElapsedTime(){
        long now = System.currentTimeMillis();
        ordersView.getChildren().forEach(orderBlockNode -> {
            if(orderBlockNode instanceof OrderBlockView) {
                OrderBlockView orderBlockView = (OrderBlockView) orderBlockNode;
                OrderBlockViewController orderBlockViewController = orderBlockView.getController();
                OrderInfo order = orderBlockViewController.getOrder();

                // skip blocks that have no order
                if(order!=null){
                    // Elapsed time is now minus the delivery date, so it is negative while
                    // delivery is still ahead; e.g. a delivery 5 minutes ahead gives −300,000 ms.
                    long elapsedTime = now-order.getDelivery_date().getTime();
                    String strElapsedTime = OrderInfoHelper.getOrderElapsedTime(now,order);
                    orderBlockViewController.setElapsedTime(elapsedTime,strElapsedTime);
                }

            }
        });
    }


}
