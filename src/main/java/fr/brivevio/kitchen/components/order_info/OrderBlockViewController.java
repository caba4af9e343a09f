/*
 * Keeps the prepared and total product counters for one order block and pushes them to the info
 * view's controller. setOrder reads the display mode and the prepared-counter flag, so both
 * setters must be called before it. A line click goes through OrderInfoHelper.changeLineStatus;
 * the counter update, the optional reordering of visible lines, label printing and the
 * all-prepared event then run on a shared background executor, and UI changes go back through
 * Platform.runLater. The printer state and the hour-in-number flag are static, loaded by the first
 * controller built and shared by all blocks.
 */
package fr.brivevio.kitchen.components.order_info;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.scene.paint.Color;

public class OrderBlockViewController implements OnOrderLineClicked {
    /**
     * One executor for all instances; any UI change made from its tasks is wrapped in
     * Platform.runLater.
     */
    private static final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();
    private static boolean isAddHourToNumberOrder;

    private static PrinterUtils printerUtils;
    /**
     * Boxed so that null can mean the static settings are not yet loaded; the constructor tests
     * it.
     */
    private static Boolean isLabelPrinterConnected;

    public final OrderInfoViewController orderInfoViewController;
    public final OrderLinesView orderLinesViews;

    /**
     * Both counters are in product units, line quantity times item quantity, not in line counts.
     */
    public int numPreparedProducts;
    public int numTotalProducts;

    private OrderInfo order;
    public Color color;
    private boolean withPreparedCounter;
    private boolean hasMoreProductsHidden = false;
    /**
     * Compared with LINES_MODE in setOrder; any other value, including the default 0, selects
     * supplement counting.
     */
    private int displayMode;
    private static final int LINES_MODE = 1;

    public OrderBlockViewController(OrderBlockView orderBlockView) {
        // Only the first controller reaches this branch, so the printer check runs once per
        // process and later blocks reuse its result.
        if(isLabelPrinterConnected == null) {
            AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
            isAddHourToNumberOrder = appConfig.isAddHourToNumberOrder();
            isLabelPrinterConnected = Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
            System.out.println("isLabelPrinterConnected:" + isLabelPrinterConnected);
            printerUtils = new PrinterUtils();
        }

        // Taken from the view, so the view must build its children before it creates this
        // controller.
        this.orderLinesViews = orderBlockView.orderLinesViews;
        this.orderInfoViewController = orderBlockView.orderInfoView.getController();

        // Registration lets handleEvent receive UpdatePreparedCounterEvent posts on the shared
        // bus.
        Utils.eventBus.register(this);

    }

    public void setDisplayMode(int displayMode){
        this.displayMode = displayMode;
    }

    public void setWithPreparedCounter(boolean show) {
        this.withPreparedCounter = show;
        orderInfoViewController.setWithPreparedCounter(show);
    }

    public void setOrder(OrderInfo order) {

        this.order = order;
        this.color = OrderInfoHelper.getOrderColor(order);

        if(displayMode == LINES_MODE) {
            for (LineOrder line : order.getFilteredLineOrderCollection()) {
                int qtyLine = (int) line.getQuantity();

                Collection<Item> items = line.getItemCollection();

                // A line counts its own quantity when it has no items, or when it belongs to this
                // screen and all its items are options; a line of quantity 2 adds 2.
                if (items.isEmpty() || (OrderInfoHelper.isLineForThisScreen(line) && OrderInfoHelper.isAllItemsFromOptions(items))) {
                    numTotalProducts += qtyLine;
                    if (withPreparedCounter) {
                        // At line level both "prepared" and "init" count as done, while the items
                        // below count only "prepared".
                        if ("prepared".equalsIgnoreCase(line.getStatus()) || "init".equalsIgnoreCase(line.getStatus())) {
                            numPreparedProducts += qtyLine;
                        }
                    }
                }

                for (Item item : line.getFilteredItemCollection()) {

                    // Each filtered item adds its quantity times the line quantity: an item of
                    // quantity 3 on a line of quantity 2 adds 6.
                    numTotalProducts += ((int)item.getQuantity() * qtyLine);

                    if (withPreparedCounter && "prepared".equalsIgnoreCase(item.getStatus())) {
                        numPreparedProducts += ((int)item.getQuantity() * qtyLine);
                    }
                }

            }
        }else{
            Map<Integer, SupplementData> supplements = OrderInfoHelper.extractSupplements(order);
            for(SupplementData supplementData : supplements.values()){

                // Groups whose entries are all "prepared" are left out of both counts, and groups
                // that are all "preparing" count as prepared: counters of 2 (all prepared), 3 (all
                // preparing) and 1 (mixed) give a total of 4 and a prepared count of 3.
                boolean allPrepared = supplementData.supplements.stream().allMatch(e ->  "prepared".equalsIgnoreCase(e.getStatus()));
                if(allPrepared) {
                    continue;
                }

                numTotalProducts += supplementData.counter;
                boolean allPreparing = supplementData.supplements.stream().allMatch(e ->  "preparing".equalsIgnoreCase(e.getStatus()));

                if(allPreparing){
                    numPreparedProducts += supplementData.counter;
                }

            }
        }

        orderInfoViewController.updateNumTotal(numTotalProducts);

        // The total is always pushed, but the prepared count is shown only when the counter is
        // enabled.
        if(withPreparedCounter) {
            orderInfoViewController.setWithPreparedCounter(true);
            orderInfoViewController.updateNumPrepared(numPreparedProducts);
        }
    }

    public void setElapsedTime(String elapsedTime) {
        orderInfoViewController.setElapsedTime(elapsedTime);
    }

    public void blink(boolean hasMoreThan59Minutes) {
        orderInfoViewController.blink(hasMoreThan59Minutes);
    }

    @Override
    public void onOrderLineClicked(OrderLineView orderLineView, Runnable onSuccess) {

        // The view's current isPrepared flag, its line and its item go in; the lambda receives the
        // new status string.
        OrderInfoHelper.changeLineStatus(orderLineView.isPrepared, orderLineView.line, orderLineView.item,
                newStatus -> {

            bgExecutor.execute(() -> {
                // Units affected are the line quantity, times the item quantity when the view
                // stands for an item; 2 × 3 = 6, added when isPrepared is true and subtracted
                // otherwise.
                int qtyProducts = (int)orderLineView.line.getQuantity();
                if(orderLineView.item != null) {
                    qtyProducts = qtyProducts * (int) orderLineView.item.getQuantity();
                }
                numPreparedProducts += (qtyProducts * (orderLineView.isPrepared ? 1 : -1));
                Platform.runLater(() -> orderInfoViewController.updateNumPrepared(numPreparedProducts));

                if (hasMoreProductsHidden && ConfigurationManager.INSTANCE.appConfig.getReorderPreparedItems()) {
                    // Every child but the last is refreshed, with child i paired to sorted line i,
                    // so the sorted list must hold at least that many entries.
                    int numLinesDisplayed = orderLinesViews.getChildren().size() - 1;
                    List<OrderLine> sortedOrderLines = OrderInfoHelper.getSortedOrderLines(order);

                    Platform.runLater(() -> {
                            for (int i = 0; i < numLinesDisplayed; i++) {
                                OrderLineView orderLine = (OrderLineView) orderLinesViews.getChildren().get(i);
                                OrderLine orderLineData = sortedOrderLines.get(i);
                                orderLine.updateContent(orderLineData);
                            }
                    });
                }

                System.out.println("newStatus:"+newStatus);

                // Labels and the completion check happen only for "prepared" or "init".
                if ("prepared".equalsIgnoreCase(newStatus) || "init".equalsIgnoreCase(newStatus)) {

                    System.out.println("isLabelPrinterConnected:"+isLabelPrinterConnected);
                    if (isLabelPrinterConnected) {
                        printLabel(order, orderLineView.item, orderLineView.line);
                    }

                    // The check needs exact equality: when prepared units match the total,
                    // OrderPreparedEvent is posted for this order.
                    if (numPreparedProducts == numTotalProducts) {
                        Utils.eventBus.post(new OrderPreparedEvent(order));
                    }
                }
                // This still runs after a failed print, because printLabel catches IOException; it
                // runs on the background thread, not on the JavaFX thread.
                onSuccess.run();
            });
        });
    }

    /**
     * Prints one kitchen label for the item when there is one, or else for the whole line, using
     * that object's own quantity with the order's bipper, type and number; print errors are logged
     * and not rethrown.
     */
    private void printLabel(OrderInfo order, Item item, LineOrder lineOrder){

        int bipper = order.getBipper();
        String typeOrder = order.getType();
        String numOrder = order.getNumOrder(isAddHourToNumberOrder);

        try {
            if(item != null){
                printerUtils.printLabelKitchenV5(item, bipper, typeOrder, numOrder, (int)item.getQuantity(), 0);
            }else {
                printerUtils.printLabelKitchenV5(lineOrder, bipper, typeOrder, numOrder, (int)lineOrder.getQuantity(), 0);
            }

        } catch (IOException ex){
            System.out.println("Error printing:" + ex);
        }

    }

    /**
     * Only clickable lines get this controller as their click handler; the block must have been
     * built with lines.
     */
    public void addLine(OrderLineView orderLine, boolean isClickable) {
        if(isClickable) {
            orderLine.setOnOrderLineClicked(this);
        }
        orderLinesViews.addLine(orderLine);
    }

    /**
     * Sets the flag that turns on line reordering in onOrderLineClicked.
     */
    public void hasMoreProductsHidden(int numMoreProducts, OnShowAllProducts onShowAllProducts) {
        hasMoreProductsHidden = true;
        orderLinesViews.showHasMoreLines(numMoreProducts, onShowAllProducts);
    }

    public OrderInfo getOrder() {
        return order;
    }

    /**
     * Adds straight to the line container's children without going through addLine, so no click
     * handler is attached.
     */
    public void addOrderSupplementsView(OrderSupplementsView orderSupplementsView){
        orderLinesViews.getChildren().add(orderSupplementsView);
    }

    @Subscribe
    public void handleEvent(UpdatePreparedCounterEvent event) {
        // Rebuilds both counters from zero with the supplement rules of setOrder, only for the
        // matching order, then pushes both to the view on the JavaFX thread; events that arrive
        // before setOrder are ignored.
        bgExecutor.execute(() -> {
            System.out.println("UpdatePreparedCounterEvent event!");
            if(order == null) return;
            System.out.println("UpdatePreparedCounterEvent event!"+event.order.getId() + "|" +order.getId());
            if(event.order.getId() == order.getId()){
                numPreparedProducts = 0;
                numTotalProducts = 0;
                System.out.println("yas");
                Map<Integer, SupplementData> supplements = OrderInfoHelper.extractSupplements(order);
                for(SupplementData supplementData : supplements.values()){

                    boolean allPrepared = supplementData.supplements.stream().allMatch(e ->  "prepared".equalsIgnoreCase(e.getStatus()));
                    if(allPrepared) continue;

                    numTotalProducts += supplementData.counter;
                    boolean allPreparing = supplementData.supplements.stream().allMatch(e ->  "preparing".equalsIgnoreCase(e.getStatus()));

                    if(allPreparing){
                        numPreparedProducts += supplementData.counter;
                    }

                }
                Platform.runLater(() -> {
                    orderInfoViewController.updateNumPrepared(numPreparedProducts);
                    orderInfoViewController.updateNumTotal(numTotalProducts);
                });
            }
        });
    }
}
