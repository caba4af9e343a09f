package fr.brivevio.kitchen.components.v5;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.components.order_info.OrderPreparedEvent;
import fr.brivevio.kitchen.components.order_info.RedrawPageEvent;
import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.printer.PrinterHelper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;

/**
 * This controller's UI elements:
 *
 * - ordersView (OrdersViewController)
 *
 * - topbarView (TopBarViewController)
 *
 * - bottomBarView (BottomBarViewController)
 *
 */
public class FabricationBlockV5Controller extends AbstractController {

    /**
     * Background threads executor.
     */
    private final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();

    /**
     * Timer Executor
     */
    private final ScheduledExecutorService timerExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Orders Service.
     */
    private OrderService orderService;

    /**
     * SMS Service.
     */
    private SmsService smsService;

    /**
     * Printer Helper.
     */
    private PrinterHelper printerHelper;

    /**
     * Top Bar controller.
     */
    private TopBarViewController topBarController;

    /**
     * Orders view controller.
     */
    private OrdersViewController ordersController;

    /**
     * Bottom bar (pagination controls) view controller.
     */
    private BottomBarViewController bottomBarController;

    /**
     * Tabs names.
     */
    private final static String CURRENT_ORDERS = "EN COURS";
    /**
     * The tab names also serve as order status keys for the service calls and switch cases.
     */
    private final static String PREPARED_ORDERS = "HISTORIQUE";

    /**
     * Scheduled Runnables will check this flag before executing.
     *
     * Only an iteration of a run will ever be executed, so we don't need to worry about
     * 1. synchronizing threads
     * 2. making this observable or volatile.
     */
    private boolean dontUpdateScheduledRunnables = true;

    /**
     * Number of total products for current orders.
     */
    private int numTotalProducts = 0;

    /**
     * Number of current / To be Prepared orders.
     */
    private int numCurrentOrders;

    /**
     * Number of prepared orders.
     * For the current day.
     * Does not include older prepared orders (if any).
     */
    private int numPreparedOrders;

    /**
     * Number of loaded orders removed because they are already finished in the cache.
     */
    private int numRemoved = 0;

    /**
     * Cfg elements.
     */
    private int cfgPreparationTime;

    /**
     * Index for the retrieval of PreparedOrders pages
     */
    private int startIndexPreparedOrders;
    /**
     * Page size for prepared orders. startIndexPreparedOrders moves by this amount, giving offsets
     * 0, 6, 12 and so on.
     */
    private int numPreparedOrdersPerPage = 6;

    // Whether the current orders tab is shown.
    public static boolean IS_SHOWING_CURRENT_ORDERS;

    /**
     * All orders.
     * Relevant orders: order which delivery date < currentTime + prepTime.
     */
    private List<OrderInfo> orders;

    /**
     * All orders data.
     */
    private List<OrderData> ordersData;

    /**
     * CONSTRUCTOR.
     *
     * @param isOutputScreen
     */
    public FabricationBlockV5Controller(boolean isOutputScreen) {
        // The static flag is shared, so the last controller built decides the mode for every user
        // of ConfigV5.
        ConfigV5.IS_OUTPUT_SCREEN = isOutputScreen;
    }

    /**
     * Initializes fabrication block stuff.
     */
    @Override
    public void init() {

        // The preparation time is configured in minutes and kept in milliseconds, e.g. 15 minutes
        // gives 900000 ms.
        this.cfgPreparationTime = appConfig.getPreparationTime() * 60 * 1000;
        // TODO how to make this an observable / subscribe for changes?
        OrderZoneLineView.ingredientsIncluded = ConfigurationManager.INSTANCE.appConfig.isIngredientIncluded();
        OrderZoneLineView.filterBySupplementSuivi = ConfigurationManager.INSTANCE.appConfig.getFilterBySupplementSuivi(); // TODO maybe move this to AppConfig, attemp to get the ability to treat this Supplement as a `Item` in other modules?


        // get handlers and caches
        orderService = OrderService.getInstance();
        smsService = SmsService.getInstance(this.appConfig);
        printerHelper = new PrinterHelper();

        if(ConfigV5.IS_OUTPUT_SCREEN)
            getOutputScreen();
        else
            getScreen();
        
        this.loadTypesOrder();

        Utils.loadLanguages();

        // prepare the trackers...
        this.initTimerOrders();

        // The scene root must be a StackPane for this cast to succeed.
        StackPane parent = (StackPane) this.getStage().getScene().getRoot();

        VBox rootView = new VBox();

        TopBarView topBarView = new TopBarView();
        this.topBarController = topBarView.getController();
        this.topBarController.setAbstractController(this);

        CentralView centralView = new CentralView();
        VBox.setVgrow(centralView, Priority.ALWAYS);

        this.ordersController = centralView.ordersView.getController();

        BottomBarView bottomBarView = new BottomBarView();
        this.bottomBarController = bottomBarView.getController();

        StackPane spViews = new StackPane();
        // The central view fills the screen height minus 60 pixels, with the bottom bar laid over
        // it at the bottom right.
        centralView.setMinHeight(Screen.getPrimary().getBounds().getHeight() - 60);
        spViews.getChildren().addAll(centralView, bottomBarView);

        StackPane.setAlignment(bottomBarView, Pos.BOTTOM_RIGHT);

        rootView.getChildren().addAll(topBarView, spViews);

        parent.getChildren().add(rootView);

        // graceful shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // The flag is raised first so ticks still in flight return early. The executor then
            // gets 5 seconds before it is forced to stop.
            this.dontUpdateScheduledRunnables = true;
            timerExecutor.shutdown();
            try {
                if (!timerExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    timerExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                timerExecutor.shutdownNow();
            }
        }));

        // The elapsed time updates every second; the median and delayed orders are checked every
        // 30 seconds.
        timerExecutor.scheduleAtFixedRate(updateElapsedTime, 1, 1, TimeUnit.SECONDS);
        timerExecutor.scheduleAtFixedRate(updateMedianPreparationTime, 30, 30, TimeUnit.SECONDS);
        timerExecutor.scheduleAtFixedRate(handleDelayedOrders, 30, 30, TimeUnit.SECONDS);

        Utils.eventBus.register(this);

        // this will trigger the loading of screens
        this.topBarController.selectTab(CURRENT_ORDERS); // listener triggers loadOrders.
        // The first load of current orders happens through onTabSelected, which also sets
        // IS_SHOWING_CURRENT_ORDERS.
        onTabSelected(CURRENT_ORDERS);
    }

    /**
     * Runs every second, and only on the current orders tab after a load has enabled updates.
     */
    public final Runnable updateElapsedTime = () -> {
        if (this.dontUpdateScheduledRunnables || !IS_SHOWING_CURRENT_ORDERS) {
            return;
        }

        Platform.runLater(() -> {
            // The flag is checked again on the FX thread. A loadOrders call that starts between
            // scheduling and running sets it back to true, and the update must then be skipped.
            if (dontUpdateScheduledRunnables) {
                return;
            }
            this.ordersController.updateOrdersElapsedTime();
        });
    };

    public final Runnable updateMedianPreparationTime = () -> {
        if (this.dontUpdateScheduledRunnables) {
            return;
        }
        final int medianPreparationTime = this.getMedianPreparationTime(this.orders);
        Platform.runLater(() -> {
            if (this.dontUpdateScheduledRunnables) {
                return;
            }

            // The service count still includes orders dropped by checkOrdersAgainstCache, so
            // numRemoved is subtracted. A negative median, from orders not yet due, is posted as
            // 0.
            Utils.eventBus.post(new OrdersLoadedEvent(this.numTotalProducts, this.numCurrentOrders - this.numRemoved, this.numPreparedOrders, (medianPreparationTime > 0) ? medianPreparationTime : 0));
        });
    };

    private final CoalescingExecutor coalescedOrdersLoading = new CoalescingExecutor(() -> {
        // Coalesced reloads always target current orders, and are dropped if the prepared tab was
        // selected during the delay.
        if (!IS_SHOWING_CURRENT_ORDERS) {
            return;
        }
        final String status = CURRENT_ORDERS; // we can't reload prepared.
        this.loadOrders(status, null, false, () -> {
            // keep in the same page if possible, otherwise move to the last.
            final int currPage = (this.bottomBarController.getCurrPage() < this.ordersController.getNumPages()) ? this.bottomBarController.getCurrPage() : Math.max(0, this.ordersController.getNumPages() - 1);
            if (this.ordersController.changePage(currPage)) {
                final Runnable runnable = () -> {
                    this.bottomBarController.setCurrPage(currPage);
                };
                Platform.runLater(runnable);
            }
        });
    }, 1000, TimeUnit.MILLISECONDS);

    /**
     * These are the ids of orders due within the preparation window when last computed. It is
     * rebuilt on load, on a delayed order and on a prepared order.
     */
    private Set<Integer> currentActiveOrdersIds;

    /**
     * Detects and displays delayed orders.
     */
    public final Runnable handleDelayedOrders = new Runnable() {
        @Override
        public void run() {
            // just display it in current orders tab.
            if (!CURRENT_ORDERS.equals(FabricationBlockV5Controller.this.topBarController.getSelectedTabName())) {
                return;
            }
            // orders stays null until the first load has assigned it.
            if (FabricationBlockV5Controller.this.orders == null) {
                return;
            }

            FabricationBlockV5Controller.this.bgExecutor.execute(() -> {
                // check for new delayed orders.
                // all orders with deliveryDate <= currentTime + cfgPreparationTime that are not in currentActiveOrdersIds are the delayed orders.
                final long maxDeliveryTime = System.currentTimeMillis() + FabricationBlockV5Controller.this.cfgPreparationTime;

                // check if we have new delayed orders;
                boolean delayedOrdersToDisplay = false;
                System.out.println("orders? " +orders);
                // An order that is now within the window but missing from the snapshot has become
                // due. One such order is enough to rebuild the snapshot and the counters.
                for (final OrderInfo order: FabricationBlockV5Controller.this.orders) {
                    if (!FabricationBlockV5Controller.this.currentActiveOrdersIds.contains(order.getId())) {
                        if (order.getDelivery_date().getTime() <= maxDeliveryTime) {
                            delayedOrdersToDisplay = true;
                            break;
                        }
                    }
                }
                if (!delayedOrdersToDisplay) {
                    return;
                }

                // reset currentActiveOrdersIds
                FabricationBlockV5Controller.this.currentActiveOrdersIds = FabricationBlockV5Controller.this.orders.stream().filter(
                    (order) -> {
                        return (order.getDelivery_date().getTime() <= maxDeliveryTime);
                    }).map(OrderInfo::getId).collect(Collectors.toSet());

                // update counters, and such.
                final int newNumCurrentOrders = countActiveOrders(FabricationBlockV5Controller.this.orders);
                FabricationBlockV5Controller.this.numCurrentOrders = newNumCurrentOrders;
                FabricationBlockV5Controller.this.numTotalProducts = countNumTotalProducts(FabricationBlockV5Controller.this.orders);
                final int medianPreparationTime = getMedianPreparationTime(FabricationBlockV5Controller.this.orders);

                // re-paginate
                FabricationBlockV5Controller.this.ordersController.paginateOrdersData(FabricationBlockV5Controller.this.ordersData);
                final int numPages = FabricationBlockV5Controller.this.ordersController.getNumPages();
                // The current page number is kept after repagination, so the user stays on the
                // same page.
                FabricationBlockV5Controller.this.ordersController.changePage(FabricationBlockV5Controller.this.bottomBarController.getCurrPage());

                // update counters, and such.
                Platform.runLater(() -> {
                    Utils.eventBus.post(new OrdersLoadedEvent(FabricationBlockV5Controller.this.numTotalProducts, FabricationBlockV5Controller.this.numCurrentOrders - FabricationBlockV5Controller.this.numRemoved, FabricationBlockV5Controller.this.numPreparedOrders, medianPreparationTime));
                    System.out.println("calling setNumPages A"+numPages);
                    FabricationBlockV5Controller.this.bottomBarController.setNumPages(numPages);
                });
            });
        }
    };

    /**
     * Load current orders synchronously.
     */
    private void loadCurrentOrders() {
        try {
            // Current orders are fetched from offset 0 with a limit of 30.
            if(!ConfigV5.IS_OUTPUT_SCREEN)
                orders = orderService.getOrdersV5(CURRENT_ORDERS,null,types_order,appConfig.isIngredientIncluded(),0,30,null);
            else
                orders = orderService.getOrdersSortieV5(CURRENT_ORDERS,null,types_order,appConfig.isIngredientIncluded(),0,30,null);
            System.out.println("loadCurrentOrders"+ orders.size());
            lastUpdated = orderService.lastUpdateAt();
            checkOrdersAgainstCache();
            ordersData = extractData(orders);
        } catch (Exception e) {
            orders = new ArrayList<>();
            ordersData = new ArrayList<>();
            throw new RuntimeException(e);
        }
    }

    private void loadPreparedOrders(LocalDate date) {
        try{
            // Loading the prepared tab always starts again from the first page.
            startIndexPreparedOrders = 0;
            if(!ConfigV5.IS_OUTPUT_SCREEN)
                orders = orderService.getOrdersV5(PREPARED_ORDERS, date, types_order, appConfig.isIngredientIncluded(),startIndexPreparedOrders, numPreparedOrdersPerPage, null);
            else
                orders = orderService.getOrdersSortieV5(PREPARED_ORDERS, date, types_order, appConfig.isIngredientIncluded(),startIndexPreparedOrders, numPreparedOrdersPerPage, null);
            checkOrdersAgainstCache();
            ordersData = extractData(orders);
        } catch (Exception e) {
            orders = new ArrayList<>();
            ordersData = new ArrayList<>();
        }
    }

    /**
     * Resets the selected page to 0.
     */
    private final Runnable resetPage = () -> {
        if (this.ordersController.changePage(0)) {
            final Runnable runnable = () -> {
                this.bottomBarController.setCurrPage(0);
            };
            Platform.runLater(runnable);
        }
    };

    /**
     * Reload orders calling `loadOrders` with selected tab and reset Page.
     */
    @Override
    public void loadOrders() {
        // Reloads are skipped on the prepared tab, whose pages are fetched by offset, and while
        // another load is still running.
        if (!IS_SHOWING_CURRENT_ORDERS || this.isLoadingOrders) {
            // do nothing.
            return;
        }
        this.coalescedOrdersLoading.trigger();
    }

    private boolean isLoadingOrders = false;

    /**
     * Load orders for currently selected tab.
     *
     * @param orderStatus New orders or Prepared orders
     * @param showLoadingIndicator show loading indicator in ordersView
     * @param onFinished callback to be executed after orders are loaded and UI updated.
     */
    private LocalDate date;
    public void loadOrders(String orderStatus, LocalDate date, boolean showLoadingIndicator, Runnable onFinished) {
        this.isLoadingOrders = true;
        this.topBarController.disable();
        this.bottomBarController.disable();
        // Scheduled updates pause while orders and counters are replaced. Only a successful load
        // of current orders turns them back on, so they stay paused on the prepared tab and after
        // a failure.
        this.dontUpdateScheduledRunnables = true;

        // show loading data
        if (showLoadingIndicator) {
            Platform.runLater(() -> {
                this.ordersController.showLoadingDataIndicator();
            });
        }

        // load data in background tread
        this.bgExecutor.execute(() -> {
            try {
                switch(orderStatus) {
                    case CURRENT_ORDERS:
                        this.loadCurrentOrders();
                        if(!ConfigV5.IS_OUTPUT_SCREEN){
                            numCurrentOrders = orderService.countOrdersV5(CURRENT_ORDERS, null, types_order);
                            numPreparedOrders = orderService.countOrdersV5(PREPARED_ORDERS, LocalDate.now(), types_order);
                        }else{
                            numCurrentOrders = orderService.countOrdersSortieV5(CURRENT_ORDERS, null, types_order);
                            numPreparedOrders = orderService.countOrdersSortieV5(PREPARED_ORDERS, LocalDate.now(), types_order);
                        }
                        final long maxDeliveryTime = System.currentTimeMillis() + this.cfgPreparationTime;
                        // This snapshot holds the ids of orders due within the preparation window.
                        // handleDelayedOrders compares against it to spot orders that have entered
                        // the window since the snapshot was taken.
                        this.currentActiveOrdersIds = orders.stream().filter(
                                (order) -> {
                                    return (order.getDelivery_date().getTime() <= maxDeliveryTime);
                                }
                        ).map(OrderInfo::getId).collect(Collectors.toSet());
                        // allow schedule refresh
                        this.dontUpdateScheduledRunnables = false;
                        break;
                    case PREPARED_ORDERS:
                        this.loadPreparedOrders(date);
                        if(!ConfigV5.IS_OUTPUT_SCREEN){
                            numCurrentOrders = orderService.countOrdersV5(CURRENT_ORDERS, null, types_order);
                            numPreparedOrders = orderService.countOrdersV5(PREPARED_ORDERS, date, types_order);
                        }else{
                            numCurrentOrders = orderService.countOrdersSortieV5(CURRENT_ORDERS, null, types_order);
                            numPreparedOrders = orderService.countOrdersSortieV5(PREPARED_ORDERS, date, types_order);
                        }
                        break;
                    default:
                        break;
                }
                numTotalProducts = countNumTotalProducts(this.orders);
                final int medianPreparationTime = getMedianPreparationTime(this.orders);

                System.out.println("calling paginateOrders with:" + this.orders.size());
                // paginate data.
                ordersController.paginateOrdersData(ordersData);

                final int numPages;
                // update pagination numPages.
                switch(orderStatus) {
                    case CURRENT_ORDERS:
                        numPages = this.ordersController.getNumPages();
                        break;
                    case PREPARED_ORDERS:
                        // Prepared pages are counted from the service total, not from what was
                        // loaded, e.g. 13 prepared orders with 6 per page gives 3 pages.
                        numPages = (int)Math.ceil((double)this.numPreparedOrders / (double)this.numPreparedOrdersPerPage);
                        break;
                    default:
                        numPages = 1;
                        break;
                }

                // update UI with data and pages.
                Platform.runLater(() -> {
                    // update counters and more..
                    Utils.eventBus.post(new OrdersLoadedEvent(numTotalProducts, numCurrentOrders - numRemoved, numPreparedOrders, medianPreparationTime));

                    // hide loading indicator.
                    ordersController.hideLoadingDataIndicator();

                    // reset page selection.
                    bottomBarController.setCurrPage(0);

                    // update pagination numPages.
                    bottomBarController.setNumPages(numPages);
                });
                // onFinished runs on the background thread right after the UI update is queued.
                // With resetPage it selects page 0 again once the data is paginated.
                onFinished.run();
                System.out.println("ENABLE BACK");
                this.topBarController.enable();
                // The pagination bar stays disabled when there is nothing to page through.
                if (!ordersData.isEmpty()) {
                    this.bottomBarController.enable();
                }
                this.isLoadingOrders = false;
            } catch (Exception e) {
                Platform.runLater(() -> {
                    this.ordersController.hideLoadingDataIndicator();

                    System.out.println("REDRAW PAGE 1");
                    this.ordersController.redrawPage();

                    // re-enable the topbar.
                    this.topBarController.enable();
                    this.isLoadingOrders = false;
                });
                //TODO show notification
            }
        });
    }

    /**
     * Gets the median preparation time.
     *
     * @param orders
     * @return getMedianPreparationTime
     */
    public int getMedianPreparationTime(final List<OrderInfo> orders) {
        if (orders == null || orders.isEmpty()) {
            return 0;
        }
        try {
            // performance of these two functions is acceptable.
            final long maxDeliveryTime = System.currentTimeMillis() + this.cfgPreparationTime;

            final long now = System.currentTimeMillis();
            final List<Integer> elapsedTimes =
                    orders.stream()
                    .filter((order) -> order.getDelivery_date().getTime() <= maxDeliveryTime)
                    .map((order) -> {
                        // Orders inside the preparation window but not yet due give a negative
                        // diff. toMinutes truncates toward zero, so -90 s counts as -1 minute and
                        // the median itself can be negative.
                        long diff = now - order.getDelivery_date().getTime();
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        return (int)minutes;
                    }).collect(Collectors.toList());
            Collections.sort(elapsedTimes);

            final int size = elapsedTimes.size();
            // With an odd count the middle value is returned, e.g. [2, 5, 9] gives 5.
            if (size % 2 == 1) {
                return elapsedTimes.get(size / 2);
            } else {
                // With an even count the two middle values are averaged by integer division, e.g.
                // 4 and 7 give 5.
                return (elapsedTimes.get(size / 2 - 1) + elapsedTimes.get(size / 2)) / 2;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the number of active orders.
     * So it is not necessary to iterate twice over orders.
     *
     * These orders are the orders that match the deliveryDate < currentTime + prepTime condition.
     *
     * @param orders
     * @return num delimited orders
     */
    private int countActiveOrders(final List<OrderInfo> orders) {
        final long maxDeliveryTime = System.currentTimeMillis() + this.cfgPreparationTime;
        return (int)orders.stream().filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime).count();
    }

    /**
     * Filters those orders that have deliveryDate < currentTime + preparationTime on the current orders screen.
     *
     * @param orders
     * @return num total products
     */
    private int countNumTotalProducts(final List<OrderInfo> orders) {
        Stream<OrderInfo> ordersStream = orders.stream();
        // Products are limited to the preparation window only on the current tab. On the prepared
        // tab every loaded order counts.
        if (CURRENT_ORDERS.equals(this.topBarController.getSelectedTabName())) {
            final long maxDeliveryTime = System.currentTimeMillis() + this.cfgPreparationTime;
            ordersStream = ordersStream.filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime);
        }
        return ordersStream.mapToInt(OrderInfoHelper::getNumOrderProducts).sum();
    }

    /**
     * Redraw the entire page.
     * Put the order in the cache, fix page counters, etc.
     *
     * @param event
     */
    @Subscribe
    public void onEvent(final RedrawPageEvent event) {
        // remove the order and set the cache.
        this.orders.remove(event.order);
        // On the current tab this marks the order finished. On the prepared tab it passes false,
        // which marks the order unfinished again because it goes back to current orders.
        ordersCache.get(event.order.getId()).setFinished(IS_SHOWING_CURRENT_ORDERS);
        // remove order data too.
        for (Iterator<OrderData> iterator = this.ordersData.iterator(); iterator.hasNext();) {
            OrderData orderData = iterator.next();
            // Identity comparison is used: OrderData keeps the same OrderInfo instance that was
            // removed from orders.
            if (orderData.orderInfo == event.order) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                break;
            }
        }

        // update values
        if (IS_SHOWING_CURRENT_ORDERS) {
            this.numCurrentOrders--;
            // numPreparedOrders counts only today's prepared orders, so it grows only when the
            // delivery date falls on today in the system time zone.
            LocalDate localDate = Instant.ofEpochMilli(event.order.getDelivery_date().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate today = LocalDate.now();
            if (localDate.equals(today)) {
                this.numPreparedOrders++;
            }
        } else {
            // On the prepared tab the event means the order went back to current orders, so the
            // counters move the other way.
            this.numPreparedOrders--;
            this.numCurrentOrders++;
        }

        // refresh pagination.
        System.out.println("before paginate");
        this.paginateOrders();

        // redraw header. // TODO No need for new median calculations in this case ?
        Utils.eventBus.post(new OrdersLoadedEvent(this.numTotalProducts, this.numCurrentOrders - this.numRemoved, this.numPreparedOrders, 0));
    }

    /**
     * Check and send sms if needed.
     *
     * @param order
     */
    private void checkAndSendSms(final OrderInfo order) {
        try {
            final String customerPhone = order.getPhone_customer();
            final String orderType = order.getType();

            if (customerPhone == null || customerPhone.isBlank() || (
                    !orderType.equalsIgnoreCase("En Livraison")
                            && !orderType.equalsIgnoreCase("A Emporter")
            )) {
                return;
            }

            final String message;
            if (orderType.equalsIgnoreCase("En Livraison")) {
                message = this.appConfig.getMessage_sms_after_order_delivery();
            } else if (order.isTake_away_phone()) {
                message = this.appConfig.getMessage_sms_after_order_takeaway_phone();
            } else {
                message = this.appConfig.getMessage_sms_after_order_takeaway();
            }

            if (message == null || message.isBlank()) {
                return;
            }

            this.smsService.sendSMS(customerPhone, message);
        } catch ( Exception e ){
            System.out.println(e);
        }
    }

    /**
     * Handles order prepared event.
     * - Remove order from orders list
     * - Send sms maybe
     * - Print order recap
     *
     * @param event
     */
    @Subscribe
    public void handleEvent(final OrderPreparedEvent event) {
        final OrderInfo order = event.order;

        // print receipt
        this.bgExecutor.execute(() -> {
            // Printing and the optional SMS each run as their own background task, so a failure in
            // one does not stop the others.
            this.printerHelper.printRecap(order, appConfig);
        });

        // Send sms if needed.
        if(this.appConfig.isSendSms()) {
            this.bgExecutor.execute(() -> {
                this.checkAndSendSms(order);
            });
        }

        // move order to prepared, refresh pagination
        this.bgExecutor.execute(() -> {
            // The order is removed from the list on the background executor, separately from
            // printing and SMS, so a slow printer or SMS call does not hold back the list update.
            this.orders.remove(order);
            this.ordersData.removeIf(orderData -> orderData.orderInfo == order);
            // set the new order value.
            ordersCache.get(event.order.getId()).setFinished(true);

            // check if we have new delayed screens. // TODO to event cycle.
            final long maxDeliveryTime = System.currentTimeMillis() + this.cfgPreparationTime;
            // reset currentActiveOrdersIds
            this.currentActiveOrdersIds = this.orders.stream().filter(
                    (_order) -> {
                        return (_order.getDelivery_date().getTime() <= maxDeliveryTime);
                    }
            ).map(OrderInfo::getId).collect(Collectors.toSet());

            // The prepared order's products are subtracted from the running total instead of
            // recounting the list.
            this.numTotalProducts -= OrderInfoHelper.getNumOrderProducts(order);
            final int medianPreparationTime = this.getMedianPreparationTime(this.orders);

            // update counters, and such.
            Platform.runLater(() -> {
                // Counter changes run on the FX thread, after the background work that removed the
                // order from the list.
                this.numCurrentOrders--;

                LocalDate localDate = Instant.ofEpochMilli(order.getDelivery_date().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
                LocalDate today = LocalDate.now();
                if (localDate.equals(today)) {
                    this.numPreparedOrders++;
                }

                Utils.eventBus.post(new OrdersLoadedEvent(this.numTotalProducts, this.numCurrentOrders - this.numRemoved, this.numPreparedOrders, medianPreparationTime));
            });

            // re-paginate
            this.paginateOrders();
        });
    }

    /**
     * Re-paginate orders trying to keep the current page.
     */
    private void paginateOrders() {
        this.bgExecutor.execute(() -> {
            this.ordersController.paginateOrdersData(this.ordersData);

            // get page to be selected.
            final int currPage;
            // With no pages the page is set to 0 rather than numPages - 1, which would be -1.
            if (this.ordersController.getNumPages() == 0) {
                currPage = 0;
            } else {
                // The current page is clamped to the last existing page, e.g. page 4 with 3 pages
                // becomes page 2.
                currPage = (this.bottomBarController.getCurrPage() < this.ordersController.getNumPages()) ? this.bottomBarController.getCurrPage() : this.ordersController.getNumPages() - 1;
            }
            System.out.println("changing page B to "+currPage);
            this.ordersController.changePage(currPage);
            final int totalPages = this.ordersController.getNumPages();
            Platform.runLater(() -> {
                System.out.println("AA currPage"+currPage);
                System.out.println("BB totalPages"+totalPages);
                this.bottomBarController.setCurrPage(currPage);
                this.bottomBarController.setNumPages(totalPages);
            });
        });
    }

    /**
     * Change page event.
     * If nextPage is called synchronously, the screen is flickering.
     *
     * @param event
     */
    @Subscribe
    public void onEvent(final ChangePageEvent event) {
        if (event.isPrev) {
            if (CURRENT_ORDERS.equals(this.topBarController.getSelectedTabName())) {
                this.ordersController.changePage(event.page);
            } else {
                // load previous data
                System.out.println("Prev pressed: "+ event.page);
                if(event.page >= 0) {
                    this.ordersController.showLoadingDataIndicator();

                    // load data in background tread
                    this.bgExecutor.execute(() -> {
                        // Going back moves the offset down one page but never below 0, e.g. 6
                        // becomes 0 and 0 stays 0.
                        startIndexPreparedOrders -= numPreparedOrdersPerPage;
                        if (startIndexPreparedOrders < 0) {
                            startIndexPreparedOrders = 0;
                        }
                        try {
                            if (!ConfigV5.IS_OUTPUT_SCREEN)
                                this.orders =  orderService.getOrdersV5(PREPARED_ORDERS, date, types_order, this.appConfig.isIngredientIncluded(), this.startIndexPreparedOrders, numPreparedOrdersPerPage, null);
                            else
                                this.orders =  orderService.getOrdersSortieV5(PREPARED_ORDERS, date, types_order, this.appConfig.isIngredientIncluded(), this.startIndexPreparedOrders, numPreparedOrdersPerPage, null);
                            checkOrdersAgainstCache();
                            ordersData = extractData(orders);
                            System.out.println("ordersData extracted"+ ordersData.size());
                        } catch ( Exception e ){
                            this.orders =  new ArrayList<>();
                            ordersData = new ArrayList<>();
                        }
                        this.ordersController.paginateOrdersData(ordersData);
                        // update UI with data and pages.
                        Platform.runLater(() -> {

                            // hide loading data indicator.
                            this.ordersController.hideLoadingDataIndicator();

                            // TODO check for tab selection here, in case the user clicks twice and very quickly on prev / next.
                            // redraw page with new data
                            System.out.println("REDRAW PAGE 2");
                            this.ordersController.redrawPage();

                        });
                    });
                }
            }
        } else {
            if (CURRENT_ORDERS.equals(this.topBarController.getSelectedTabName())) {
                this.ordersController.changePage(event.page);
            } else {
                // load next data
                int numPages = (int)Math.ceil((double)numPreparedOrders / (double)numPreparedOrdersPerPage);
                System.out.println("Next pressed: "+ event.page+" / "+ numPages);
                // Next is honoured only while the requested page exists, e.g. with 13 orders pages
                // 0 to 2 are valid.
                if(event.page < numPages) {
                    this.ordersController.showLoadingDataIndicator();
                    // load data in background tread
                    this.bgExecutor.execute(() -> {
                        // Each accepted next press moves the offset forward by one page, e.g. from
                        // 6 to 12.
                        startIndexPreparedOrders += numPreparedOrdersPerPage;
                        System.out.println("calling getOrdersV5 with: " + this.startIndexPreparedOrders+","+ numPreparedOrdersPerPage);
                        try {
                            if (!ConfigV5.IS_OUTPUT_SCREEN)
                                this.orders = orderService.getOrdersV5(PREPARED_ORDERS, date, types_order, this.appConfig.isIngredientIncluded(), this.startIndexPreparedOrders, numPreparedOrdersPerPage, null);
                            else
                                this.orders = orderService.getOrdersSortieV5(PREPARED_ORDERS, date, types_order, this.appConfig.isIngredientIncluded(), this.startIndexPreparedOrders, numPreparedOrdersPerPage, null);
                            checkOrdersAgainstCache();
                            this.ordersData = this.extractData(this.orders);
                        } catch ( Exception e ){
                            orders =  new ArrayList<>();
                            this.ordersData = new ArrayList<>();
                        }
                        this.ordersController.paginateOrdersData(ordersData);

                        // update UI with data and pages.
                        Platform.runLater(() -> {

                            // hide loading data indicator.
                            this.ordersController.hideLoadingDataIndicator();

                            // TODO check for tab selection here, in case the user clicks twice and very quickly on prev / next.
                            // redraw page with new data
                            System.out.println("REDRAW PAGE 3");
                            this.ordersController.redrawPage();

                        });
                    });
                }
            }
        }
    }

    /**
     * Screen tab selected event.
     *
     * @param tabName
     */
    public void onTabSelected(final String tabName) {
        switch(tabName) {
            case CURRENT_ORDERS:
                // The tab flag is set before loading, because checkOrdersAgainstCache and the
                // event handlers read it.
                IS_SHOWING_CURRENT_ORDERS = true;
                this.loadOrders(CURRENT_ORDERS, null, true, this.resetPage);
                break;
            case PREPARED_ORDERS:
                IS_SHOWING_CURRENT_ORDERS = false;
                    // Prepared orders use the date from the last ChangeTabEvent.
                    this.loadOrders(PREPARED_ORDERS, this.date, true, this.resetPage);
                break;
            default:
                break;
        }
    }

    public static int[] getLinesInfo(Collection<ZoneData> orderZones) {
        int numTotalLines = 0; // total lines.
        int numPreparedLines = 0; // prepared lines.
        for (ZoneData orderZone: orderZones) {
            System.out.println("orderZone.lines.size()"+orderZone.name);
            System.out.println("orderZone.lines.size()"+orderZone.lines.size());
            numTotalLines += orderZone.lines.size();
            for (OrderLineV5 line: orderZone.lines) {
                // Lines are grouped only when equivalent, so the first OrderLine stands for the
                // whole kitchen line. For items only prepared or finished count; for plain lines
                // init counts as well.
                if (line instanceof OrderLineKitchenV5) {
                    OrderLineKitchenV5 lineKitchen = (OrderLineKitchenV5)line;
                    OrderLine orderLine = lineKitchen.lines.get(0);
                    LineOrder _line = orderLine.line;
                    Item _item = orderLine.item;
                    OrderCacheData orderCachedData = ordersCache.get(_line.getIdOrder().getId());

                    boolean isPrepared = false;
                    if (_item != null) {
                        String itemStatus = orderCachedData.itemsCache.getStatus(_item);
                        System.out.println("itemStatus:"+itemStatus);
                        isPrepared = ("prepared".equalsIgnoreCase(itemStatus) || ("finished").equalsIgnoreCase(itemStatus));
                    } else {
                        String lineStatus = orderCachedData.linesCache.getStatus(lineKitchen.lines.get(0).line);
                        System.out.println("lineStatus:"+lineStatus);
                        isPrepared =  ("prepared".equalsIgnoreCase(lineStatus) || ("init").equalsIgnoreCase(lineStatus) || ("finished").equalsIgnoreCase(lineStatus));
                    }
                    if (isPrepared) {
                        System.out.println("AA numPreparedLines + 1");
                        numPreparedLines++;
                    }

                } else if (line instanceof OrderLineOutputV5) {
                    OrderLineOutputV5 lineOutput = (OrderLineOutputV5)line;

                    OrderCacheData orderCachedData;
                    // An output line is built either from order lines or from supplement lines, so
                    // the cache lookup goes through whichever one is set.
                    if(lineOutput.lines != null)
                        orderCachedData = ordersCache.get(lineOutput.lines.get(0).line.getIdOrder().getId());
                    else
                        orderCachedData = ordersCache.get(lineOutput.supplements.get(0).getIdLine().getIdOrder().getId());

                    boolean isValid = false;
                    if(lineOutput.lines != null){
                        OrderLine orderLine = lineOutput.lines.get(0);
                        LineOrder _line = orderLine.line;
                        Item _item = orderLine.item;

                        if (_item != null) {
                            isValid = orderCachedData.itemsCache.isValid(_item);
                        } else {
                            isValid = orderCachedData.linesCache.isValid(_line);
                        }
                    } else if(lineOutput.supplements != null){
                        isValid = orderCachedData.supplementsCache.isValid(lineOutput.supplements.get(0));
                        System.out.println("WHEAT WHEAT isValid? " + isValid);
                    }

                    if (isValid) {
                        System.out.println("BB numPreparedLines + 1");
                        numPreparedLines++;
                    }
                }
            }
        }
        // The result is {total lines, prepared lines}.
        return new int[] {numTotalLines, numPreparedLines};
    }

    @Subscribe
    public void onEvent(final ChangeTabEvent event) {
        // The date is stored before switching tab so onTabSelected and paging use it.
        this.date = event.date;
        onTabSelected(event.tab);
    }

    /**
     * Returns a list with the data the views uses to do their stuff.
     *
     * @param orders
     * @return
     */
    private List<OrderData> extractData(final List<OrderInfo> orders) {
        final List<OrderData> ordersData = new ArrayList<>();
        if(!ConfigV5.IS_OUTPUT_SCREEN) {
            for (OrderInfo orderInfo: orders) {
                final Map<String, ZoneData> orderZones = new HashMap<>();
                for (LineOrder lineOrder: orderInfo.getFilteredLineOrderCollection()) {
                    final Collection<Item> items = lineOrder.getItemCollection();
                    // DEAL WITH LINE WITHOUT OPTIONS
                    // A product line WITHOUT options, can be:
                    // ~ A product without options.
                    // ~ Spot Item (item with just one item)
                    // so, consider it if the line itself should be displayed and
                    // if we don't have at least an item.
                    if (items.isEmpty() || (OrderInfoHelper.isLineForThisScreen(lineOrder) && (OrderInfoHelper.isAllItemsFromOptions(items)))) {
                        // here we deal with products without options..
                        ZoneData orderZone = this.getOrCreateZone(orderZones, lineOrder.getZoneName(), lineOrder.getZonePosition(), lineOrder.getZoneColor());
                        this.createOrUpdateOrderLineKitchen(orderZone, lineOrder, null);
                    }

                    // DEAL WITH LINE WITH ITEMS
                    // Question here is: orderLineKitchen by lineOrder/item? using option maybe?
                    // in order to not overflow this, let's use from the options, so we don't have to deal with duplicates..
                    for (Item item: lineOrder.getFilteredItemCollection()) { // TODO item show kitchen must be true -> patch.
                        ZoneData orderZone = this.getOrCreateZone(orderZones, item.getZoneName(), item.getZonePosition(), item.getZoneColor());
                        this.createOrUpdateOrderLineKitchen(orderZone, lineOrder, item);
                    }
                }

                // Zones are ordered by position, highest first, e.g. positions 1, 3, 2 give 3, 2,
                // 1.
                final List<ZoneData> sortedOrderZones = orderZones.values().stream().sorted(Comparator.comparingInt(ZoneData::getPosition).reversed()).collect(Collectors.toList());

                // count lines
                final int[] linesInfo = getLinesInfo(sortedOrderZones);
                ordersData.add(new OrderData(orderInfo, sortedOrderZones, linesInfo[0], linesInfo[1]));
            }
        } else {
            for (OrderInfo orderInfo: orders) {
                final Map<String, ZoneData> orderZones = new HashMap<>();
                for (LineOrder lineOrder: orderInfo.getFilteredLineOrderCollection()) {
                    final Collection<Item> items = lineOrder.getItemCollection();
                    // DEAL WITH LINE WITHOUT OPTIONS
                    // A product line WITHOUT options, can be:
                    // ~ A product without options.
                    // ~ Spot Item (item with just one item)
                    // so, consider it if the line itself should be displayed and
                    // if we don't have at least an item.
                    if (items.isEmpty() || (OrderInfoHelper.isLineForThisScreen(lineOrder) && (OrderInfoHelper.isAllItemsFromOptions(items)))) {
                        // here we deal with products without options..
                        ZoneData orderZone = this.getOrCreateZone(orderZones, lineOrder.getZoneName(), lineOrder.getZonePosition(), lineOrder.getZoneColor());
                        this.createOrUpdateOrderLineOutput(orderZone, lineOrder, null, null);
                    }

                    // DEAL WITH LINE WITH ITEMS
                    // Question here is: orderLineKitchen by lineOrder/item? using option maybe?
                    // in order to not overflow this, let's use from the options, so we don't have to deal with duplicates..
                    for (Item item: lineOrder.getFilteredItemCollection()) { // TODO item show kitchen must be true -> patch.
                        ZoneData orderZone = this.getOrCreateZone(orderZones, item.getZoneName(), item.getZonePosition(), item.getZoneColor());
                        this.createOrUpdateOrderLineOutput(orderZone, lineOrder, item, null);
                    }

                    // Supplement suivi lines are separated for each line even when same.
                    List<Supplement> supplements = lineOrder.getSupplementCollection();
                    // Only supplement suivi entries get their own output line. The zone is dropped
                    // when it ends up empty, which also drops a zone created just for these
                    // supplements.
                    if(!supplements.isEmpty()) {
                        ZoneData orderZone = this.getOrCreateZone(orderZones, lineOrder.getZoneName(), lineOrder.getZonePosition(), lineOrder.getZoneColor());

                        for (Supplement supplement : supplements) {
                            if (supplement.getSupplementSuivi()) {
                                this.createOrUpdateOrderLineOutput(orderZone, lineOrder, null, supplement);
                            }
                        }
                        // Remove the zone if it has no lines.
                        if (orderZone.lines.isEmpty()) {
                            orderZones.remove(orderZone.name);
                        }
                    }
                }
                final List<ZoneData> sortedOrderZones = orderZones.values().stream().sorted(Comparator.comparingInt(ZoneData::getPosition).reversed()).collect(Collectors.toList());

                // count lines
                final int[] linesInfo = getLinesInfo(sortedOrderZones);

                for (ZoneData orderZone : sortedOrderZones) {
                    orderZone.lines.forEach((orderLine) -> {
                        System.out.println("--" + orderLine.label);
                    });
                }

                ordersData.add(new OrderData(orderInfo, sortedOrderZones, linesInfo[0], linesInfo[1]));
            }
        }
        return ordersData;
    }

    //// HELPERS //////////////////////////////////////////////////////////////

    private ZoneData getOrCreateZone(final Map<String, ZoneData> zones, final String zoneName, final int zonePosition, final Color zoneColor) {
        // The first position and colour seen for a zone name win; later values for the same name
        // are ignored.
        return zones.computeIfAbsent(zoneName, name -> new ZoneData(name, zonePosition, zoneColor));
    }

    private int getQuantity(final LineOrder line, final Item item, final Supplement supplement) {
        final double quantity;
        if (supplement != null) {
            // Quantities multiply by the line quantity and are truncated to int, e.g. 1.5 × 3 =
            // 4.5 becomes 4.
            quantity = supplement.getQuantity() * line.getQuantity();
        } else if (item != null) {
            quantity = item.getQuantity() * line.getQuantity();
        } else {
            quantity = line.getQuantity();
        }
        return (int)quantity;
    }

    private String getLabel(final LineOrder line, final Item item, final Supplement supplement) {
        final String label;
        final String size;
        if (supplement != null) {
            String alias = supplement.getAlias();
            // The aliases "Sans " and "Sans null" are treated as missing, so the supplement name
            // is used instead.
            label = (alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null")) ? supplement.getName() : alias;
            size = null;
        } else if (item != null) {
            String alias = item.getAlias();
            label = (alias == null || alias.isBlank()) ? item.getName() : alias;
            size = item.getSizeProduct();
        } else {
            String alias = line.getAlias();
            label = (alias == null || alias.isBlank()) ? line.getName() : alias;
            size = line.getSizeProduct();
        }
        // The size is appended in upper case and the result is trimmed, e.g. "Pizza" with size "l"
        // gives "Pizza L".
        return ((size != null) ? (label + " " + size.toUpperCase()) : label).trim();
    }

    private void createOrUpdateOrderLineKitchen(final ZoneData orderZone, final LineOrder line, final Item item) {
        final String label = this.getLabel(line, item, null);

        OrderLineKitchenV5 orderLineKitchen = null;
        final Stream<Supplement> supplementsKitchenStream = ((item != null) ? item.getSupplementCollection() : line.getSupplementCollection()).stream() // stream -> no lookaheads.
                .filter((_supplement) -> _supplement.getDisplayInKitchen() && !_supplement.getSupplementSuivi() && (!_supplement.getIsIngredient() || !_supplement.getIngredientIncluded() || OrderZoneLineView.ingredientsIncluded));
        final Set<String> supplementsKitchenNames = supplementsKitchenStream.map((_supplement) -> {
            String alias = _supplement.getAlias();
            return (alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null")) ? _supplement.getName() : alias;
        }).collect(Collectors.toSet());

        for (OrderLineV5 lineV5: orderZone.lines) {
            // Lines merge only when the label, the item and line comments, and the set of shown
            // supplement names all match. Matching lines differ only in quantity, which
            // addLineOrder adds up.
            if (!label.equals(lineV5.label)) {
                continue;
            }
            boolean same = true;
            OrderLineKitchenV5 lineKitchenV5 = (OrderLineKitchenV5)lineV5;
            OrderLine firstOrderLine = lineKitchenV5.lines.get(0);
            LineOrder _line = firstOrderLine.line;
            Item _item = firstOrderLine.item;

            List<Supplement> _supplements = null;
            if (_item != null) {
                if (item != null) {
                    same = Objects.equals(_item.getComment(), item.getComment());
                }
                _supplements = (List<Supplement>) _item.getSupplementCollection();
            }

            if (same) {
                same = Objects.equals(_line.getComment(), line.getComment());
                if (_supplements == null) {
                    _supplements = _line.getSupplementCollection();
                }
            }
            if (same && _supplements != null) {
                // checking if the supplements is the kitchen are equivalents in both lines.
                Set<String> _supplementsKitchenNames = _supplements.stream().filter((_supplement) -> _supplement.getDisplayInKitchen() && !_supplement.getSupplementSuivi() && (!_supplement.getIsIngredient() || !_supplement.getIngredientIncluded() || OrderZoneLineView.ingredientsIncluded)).map((_supplement) -> {
                    String alias = _supplement.getAlias();
                    return (alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null")) ? _supplement.getName() : alias;
                }).collect(Collectors.toSet());
                same = _supplementsKitchenNames.equals(supplementsKitchenNames);
            }
            if (same) { // so, all equivalent but quantity.
                orderLineKitchen = lineKitchenV5;
            }

            // Only the first line with the same label is compared. If it differs, a second line
            // with that label is added, and later calls still compare only against the first one,
            // so equivalent entries may not merge into the second.
            break; // There just one line per label.
        }

        if (orderLineKitchen == null) {
            orderLineKitchen = new OrderLineKitchenV5(label);
            orderZone.addLine(orderLineKitchen);
        }

        final int quantity = this.getQuantity(line, item, null);
        orderLineKitchen.addLineOrder(quantity, new OrderLine(line, item));
    }

    private void createOrUpdateOrderLineOutput(final ZoneData orderZone, final LineOrder line, final Item item, final Supplement supplement) {
        final String label = this.getLabel(line, item, supplement);

        OrderLineOutputV5 orderLineOutput = null;
        final Set<String> supplementsKitchenNames = ((item != null) ? item.getSupplementCollection() : line.getSupplementCollection()).stream() // stream -> no lookaheads.
                .filter((_supplement) -> _supplement.getDisplayInKitchen() && !_supplement.getSupplementSuivi() && (!_supplement.getIsIngredient() || !_supplement.getIngredientIncluded() || OrderZoneLineView.ingredientsIncluded))
                .map((_supplement) -> {

                    String alias = _supplement.getAlias();
                    return (alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null")) ? _supplement.getName() : alias;
                }).collect(Collectors.toSet());

        // Checking for same id, label...
        for (OrderLineV5 lineV5: orderZone.lines) {
            if (!label.equals(lineV5.label)) {
                continue;
            }
            boolean same = true;
            OrderLineOutputV5 lineOutputV5 = (OrderLineOutputV5)lineV5;
            // Check for supplements if needed.
            if (this.appConfig.getOutputScreenDisplaySupplements() && lineOutputV5.supplements == null) {
                OrderLine firstOrderLine = lineOutputV5.lines.get(0);
                LineOrder _line = firstOrderLine.line;
                Item _item = firstOrderLine.item;

                List<Supplement> _supplements = null;
                if (_item != null) {
                    if (item != null) {
                        same = Objects.equals(_item.getComment(), item.getComment());
                    }
                    _supplements = (List<Supplement>) _item.getSupplementCollection();
                }

                if (same) {
                    same = Objects.equals(_line.getComment(), line.getComment());
                    if (_supplements == null) {
                        _supplements = _line.getSupplementCollection();
                    }
                }

                if (same && _supplements != null) {
                    // checking if the supplements is the kitchen are equivalents in both lines.
                    Set<String> _supplementsKitchenNames = _supplements.stream().filter((_supplement) -> _supplement.getDisplayInKitchen() && !_supplement.getSupplementSuivi() && (!_supplement.getIsIngredient() || !_supplement.getIngredientIncluded() || OrderZoneLineView.ingredientsIncluded))
                            .map((_supplement) -> {
                                String alias = _supplement.getAlias();
                                return (alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null")) ? _supplement.getName() : alias;
                            }).collect(Collectors.toSet());
                    same = _supplementsKitchenNames.equals(supplementsKitchenNames);
                }

            }
            if (same) { // so, all equivalent but quantity.
                orderLineOutput = lineOutputV5;
            }
            break; // There just one line per label.
        }

        if (orderLineOutput == null) {
            orderLineOutput = new OrderLineOutputV5(label);
            orderZone.addLine(orderLineOutput);
        }

        final int quantity = this.getQuantity(line, item, supplement);
        // A supplement line records the supplement itself, while other lines record the line and
        // item pair.
        if (supplement != null) {
            orderLineOutput.addSupplement(quantity, supplement);
        } else {
            orderLineOutput.addLineOrder(quantity, new OrderLine(line, item));
        }
    }

    private void getOutputScreen(){
        Utils.screens_numbers = new ArrayList<>();
        // Output screens use screen numbers 1 to 8.
        for(int i = 1; i < 9 ; i++) Utils.screens_numbers.add(i);
        Utils.screens_set = new HashSet<>(Utils.screens_numbers);
    }

    /**
     * This will do the checking against the linesCache currently being populated by the event handlers
     * in the different screens.
     */
    public static OrdersCache ordersCache = new OrdersCache();
    public static JobManager jobManager = new JobManager();

    /**
     * Checks which orders were fully prepared from the cache.
     *
     * Only the new orders must be checked against the cache.
     * Prepared orders screens data needs to be kept there for prepared display.
     */
    private void checkOrdersAgainstCache() {
        this.numRemoved = 0;
        // Finished orders are dropped only on the current tab, because prepared screens still need
        // them. numRemoved restarts at 0 on every load, e.g. 10 loaded with 2 finished leaves 8
        // and numRemoved 2.
        if (IS_SHOWING_CURRENT_ORDERS) {
            for (Iterator<OrderInfo> iterator = this.orders.iterator(); iterator.hasNext();) {
                final OrderInfo order = iterator.next();
                final OrderCacheData cachedData = ordersCache.get(order.getId());
                System.out.println("for order "+order.getId() +", isFinished is"+cachedData.isFinished());
                if (cachedData.isFinished()) {
                    this.numRemoved++;
                    iterator.remove();
                }
            }
        }
    }
}
