/*
 * Runs a kitchen order screen: it builds a side menu of counters and tabs next to an orders area,
 * loads the orders of the selected tab (current, planned or prepared history) on a background
 * executor, and pushes counts and page numbers to JavaFX through Platform.runLater. The orders
 * list, the counters, the set of due order ids and the pause flag are shared by the FX thread, the
 * background executor and a one-thread timer. init must run first: it builds the views, sets
 * ordersController in switchDisplayMode, and only then registers for event-bus events and selects
 * the current tab. Two timers refresh elapsed times and move orders that have come due, and bus
 * events handle order clicks, prepared orders, redraws and date changes.
 */
package fr.brivevio.kitchen.controllers;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.AlternateView.AlternateView;
import fr.brivevio.kitchen.components.AlternateView.DateChangedEvent;
import fr.brivevio.kitchen.components.OrdersView.CloseCommentBar;
import fr.brivevio.kitchen.components.OrdersView.NewOrdersView;
import fr.brivevio.kitchen.components.OrdersView.NewOrdersViewController;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoClicked;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.menu_bar.BaseTab;
import fr.brivevio.kitchen.components.menu_bar.ClockTab;
import fr.brivevio.kitchen.components.menu_bar.CommentBarView;
import fr.brivevio.kitchen.components.menu_bar.CommentBarViewController;
import fr.brivevio.kitchen.components.menu_bar.ControlsTab;
import fr.brivevio.kitchen.components.menu_bar.DateSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.DoubleViewTab;
import fr.brivevio.kitchen.components.menu_bar.DurationTab;
import fr.brivevio.kitchen.components.menu_bar.MenuBarController;
import fr.brivevio.kitchen.components.menu_bar.MenuBarView;
import fr.brivevio.kitchen.components.menu_bar.NumProductsTab;
import fr.brivevio.kitchen.components.menu_bar.OnChangePage;
import fr.brivevio.kitchen.components.menu_bar.OnTabClicked;
import fr.brivevio.kitchen.components.menu_bar.OrderTab;
import fr.brivevio.kitchen.components.menu_bar.PageSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.SoundSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.VersionTab;
import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.components.order_info.OrderPreparedEvent;
import fr.brivevio.kitchen.components.order_info.RedrawPageEvent;
import fr.brivevio.kitchen.components.ordersviews.OrdersController;
import fr.brivevio.kitchen.components.ordersviews.OrdersViewController;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.printer.PrinterHelper;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Stop;
import javafx.stage.Screen;

/**
 * An order counts as current, or due, when its delivery time is at most cfgPreparationTime
 * milliseconds from now; every count, filter and median in this class uses that same test.
 */
public class ScreenSortieV2Controller extends AbstractController implements OnTabClicked, OnChangePage {

    /**
     * The shared background executor, which runs order loading, printing, SMS sending and config
     * saving off the FX thread.
     */
    private final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();
    /**
     * One thread only, so the elapsed-time task and the delayed-order task never run at the same
     * time as each other.
     */
    private final ScheduledExecutorService timerExecutor = Executors.newScheduledThreadPool(1);
    private OrderService orderService;
    private SmsService smsService;
    private PrinterHelper printerHelper;

    private MenuBarController menuBarController;
    private OrdersController ordersController;

    private static final String CURRENT_ORDERS = "current";
    private static final String PLANNED_ORDERS = "planned";
    private static final String PREPARED_ORDERS = "prepared";

    private NumProductsTab numProductsTab;
    private OrderTab currentOrdersTab;
    private OrderTab plannedOrdersTab;
    private OrderTab finishedOrdersTab;
    private DateSwitcherTab dateSwitcherTab;
    private DurationTab durationTab;
    private SoundSwitcherTab soundSwitcherTab;
    private PageSwitcherTab pageSwitcherTab;
    private DoubleViewTab doubleViewTab;
    private CommentBarViewController commentBarViewController;
    
    /**
     * Starts true, so both timer tasks do nothing until a current or planned load finishes and
     * clears it. Each load sets it true again while it runs, and a history load leaves it true, so
     * elapsed times stop updating on the history tab.
     */
    private boolean dontUpdateScheduledRunnables = true;
    private NewOrdersViewController newOrdersViewController;
    private boolean alertOnNewOrders;

    /**
     * New orders counted since the new-orders overlay was last dismissed; dismissing it resets the
     * count to 0.
     */
    private int numNewOrders = 0;
    private int numTotalProducts = 0;
    private int numCurrentOrders;
    private int numPlannedOrders;
    private int numPreparedOrders;
    
    /**
     * Preparation window in milliseconds, converted from the configured minutes in init.
     */
    private int cfgPreparationTime;
    /**
     * Offset of the first prepared order in the history slice fetched by the page buttons; moves
     * by numPreparedOrdersPerPage and never goes below 0.
     */
    private int startIndexPreparedOrders;
    /**
     * How many prepared orders fit on one history page, derived from the screen height at the end
     * of init.
     */
    private int numPreparedOrdersPerPage;

    private StackPane ordersViewWrapper;
    /**
     * Orders of the selected tab; each load replaces it, and the timers and bus handlers read and
     * change it from other threads.
     */
    private List<OrderInfo> orders;

    @Override
    public void init() {
        // Minutes to milliseconds, e.g. a 20-minute preparation time gives 1,200,000 ms.
        cfgPreparationTime = appConfig.getPreparationTime() * 60 * 1000;
        alertOnNewOrders = appConfig.getAlertOnNewOrders();
        orderService = OrderService.getInstance();
        smsService = SmsService.getInstance(appConfig);
        printerHelper = new PrinterHelper();
        getScreen();
        loadTypesOrder();
        Utils.loadLanguages();
        
        initTimerOrders();
        
        // The scene root must be a StackPane; the new-orders overlay is added after rootView so it
        // is drawn on top of it.
        StackPane parent = (StackPane) getStage().getScene().getRoot();
        
        HBox rootView = new HBox();
        Node menuBarView = createMenuBarView();
        ordersViewWrapper = new StackPane();
        // The orders area takes all horizontal space the menu bar leaves.
        HBox.setHgrow(ordersViewWrapper, Priority.ALWAYS);
        
        rootView.getChildren().addAll(menuBarView, ordersViewWrapper);
        parent.getChildren().add(rootView);
        
        NewOrdersView newOrdersView = new NewOrdersView();
        newOrdersView.setVisible(false);
        newOrdersViewController = newOrdersView.getController();
        // Resetting the counter on dismissal makes the next overlay count only orders that came
        // due after it.
        newOrdersViewController.setOnDismissed(() -> numNewOrders = 0);
        parent.getChildren().add(newOrdersView);
        
        // On JVM exit the pause flag makes any queued timer work return at once, then the timer
        // gets up to 5 seconds to finish before being forced to stop.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            dontUpdateScheduledRunnables = true;
            timerExecutor.shutdown();
            try {
                if (!timerExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    timerExecutor.shutdownNow();
                } 
            } catch (InterruptedException ex) {
                timerExecutor.shutdownNow();
            }
        }));
        
        // Elapsed times refresh every second, starting 1 second after init; delayed orders are
        // checked every 30 seconds.
        timerExecutor.scheduleAtFixedRate(updateElapsedTime, 1, 1, TimeUnit.SECONDS);
        timerExecutor.scheduleAtFixedRate(handleDelayedOrders, 30, 30, TimeUnit.SECONDS);
        
        // Must come before the bus registration and tab selection below, since it creates
        // ordersController, which the handlers and loads use.
        switchDisplayMode();
        
        Utils.eventBus.register(this);
        
        menuBarController.selectTab(currentOrdersTab);
        
        // Each history row is taken as 82 pixels after a 20-pixel margin, rounded up: a 1080-pixel
        // screen gives 1060 / 82 = 12.93, so 13 orders per page.
        double screenHeight = Screen.getPrimary().getBounds().getHeight() - 20;
        numPreparedOrdersPerPage = (int) Math.ceil(screenHeight / 82);
    }
    
    /**
     * Shows the clicked order in the comment bar and switches the lower menu area to its second
     * view, the commentBarView given to DoubleViewTab.
     */
    @Subscribe
    public void handleEvent(OrderInfoClicked event) {
        commentBarViewController.updateContent(event.order);
        doubleViewTab.showView(2);
    }
    
    @Subscribe
    public void handleEvent(CloseCommentBar event) {
        doubleViewTab.showView(1);
    }

    /**
     * Builds the 240-pixel-wide menu bar, creates every tab and counter the loads update later,
     * and returns its view.
     */
    private MenuBarView createMenuBarView() {
        MenuBarView menuBarView = new MenuBarView(240);
        menuBarView.setBackgroundColor(Color.web("#1A1D26"));
        menuBarView.setColors(Color.web("#FB5B4D"));
        
        menuBarController = menuBarView.getController();
        menuBarController.setOnTabClicked(this);
        
        // Spacings given to addTab are multiples of this unit, so 1.0 is 8 pixels, 2.0 is 16 and
        // 3.0 is 24.
        double oneSpaceUnit = 0.03333333333333333d; // 1 space = 8 / 240 (= menu bar's width)
        
        Stop[] numProductsGradient = new Stop[] {
            new Stop(0, Color.web("#FB5B4E")), 
            new Stop(1, Color.web("#F23F5B"))
        };
        
        BaseTab versionTab = new VersionTab();
        BaseTab controlsTab = new ControlsTab(this);
        numProductsTab = new NumProductsTab(numProductsGradient);
        // These labels are also the tab names that the switch statements and equals checks in this
        // class compare with getSelectedTabName, so a label and those strings must change
        // together.
        currentOrdersTab = new OrderTab("EN COURS");
        plannedOrdersTab = new OrderTab("PLANIFIE");
        finishedOrdersTab = new OrderTab("HISTORIQUE");
        ClockTab clockTab = new ClockTab();
        
        Insets clockTabMargin = new Insets(5, 10, 15, 10);
        VBox.setMargin(clockTab, clockTabMargin);
        
        // Picking a date reloads the prepared orders of that date and returns to the first page.
        dateSwitcherTab = new DateSwitcherTab((date) -> loadOrders(PREPARED_ORDERS, date, resetPage));
        dateSwitcherTab.setVisible(false);
        durationTab = new DurationTab(100);
        
        // Toggling the sound tab updates the flag at once, so the next load uses it, and saves the
        // configuration on the background executor so file I/O stays off the FX thread; a failed
        // save is only logged.
        soundSwitcherTab = new SoundSwitcherTab(alertOnNewOrders, () -> {
            alertOnNewOrders = soundSwitcherTab.isOn();
            bgExecutor.execute(() -> {
                appConfig.setAlertOnNewOrders(alertOnNewOrders);
                try {
                    ConfigurationManager.INSTANCE.save(appConfig);
                } catch (IOException ex) {
                    Logger.getLogger(ScreenSortieV2Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
        });
        
        pageSwitcherTab = new PageSwitcherTab(this);
        
        menuBarController.addTab(versionTab, 1.0d * oneSpaceUnit);
        menuBarController.addTab(controlsTab, 2.0d * oneSpaceUnit);
        menuBarController.addTab(numProductsTab, 3.0d * oneSpaceUnit);
        menuBarController.addTab(currentOrdersTab, 2.0d * oneSpaceUnit);
        menuBarController.addTab(plannedOrdersTab, 2.0d * oneSpaceUnit);
        menuBarController.addTab(finishedOrdersTab, 2.0d * oneSpaceUnit);
        
        // Stacks the date switcher at the top, a filler that grows to push the clock, duration,
        // sound and page tabs to the bottom of the menu.
        VBox ordersDetailView = new VBox();
        Pane fillerSpace = new Pane();
        VBox.setVgrow(fillerSpace, Priority.ALWAYS);
        
        Pane separator = new Pane();
        separator.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
        separator.setMinHeight(1);
        separator.setMaxHeight(1);
        
        Insets separatorMargin = new Insets(10, 0, 0, 0);
        Insets soundSwitcherTabMargin = new Insets(20, 10, 0, 10);
        VBox.setMargin(separator, separatorMargin);
        VBox.setMargin(soundSwitcherTab, soundSwitcherTabMargin);
        
        ordersDetailView.getChildren().addAll(dateSwitcherTab, fillerSpace, clockTab, durationTab, soundSwitcherTab, pageSwitcherTab);
        
        CommentBarView commentBarView = new CommentBarView();
        commentBarViewController = commentBarView.getController();
        
        // Holds the detail panel as view 1 and the comment bar as view 2; showView picks which one
        // is displayed.
        doubleViewTab = new DoubleViewTab(ordersDetailView, commentBarView);
        VBox.setVgrow(doubleViewTab, Priority.ALWAYS);
        menuBarController.addTab(doubleViewTab);
        // Page changes in the menu bar are shown through the page switcher tab.
        menuBarController.setPageInfoTab(pageSwitcherTab);
        
        return menuBarView;
    }
    
    /**
     * Checked on the timer thread to avoid queuing FX work while paused, and again on the FX
     * thread because a load may have started between the two.
     */
    public final Runnable updateElapsedTime = () -> {
        if (dontUpdateScheduledRunnables)
            return;
        
        Platform.runLater(() -> {
            if (dontUpdateScheduledRunnables)
                return;
            
            ordersController.updateOrdersElapsedTime();
        });
    };
    
    /**
     * Ids of the orders that were due at the last current load or check; compared with later ids
     * to spot new and newly due orders.
     */
    private Set<Integer> currentActiveOrdersIds;
    
    /**
     * Move delayed orders when there is enough time to prepare them.
     */
    public final Runnable handleDelayedOrders = new Runnable() {
        @Override
        public void run() {
            // On the current tab the check runs on the background executor, since it recounts and
            // re-paginates the whole list.
            if ("EN COURS".equals(menuBarController.getSelectedTabName())) {
                bgExecutor.execute(() -> {
                    long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
                    boolean delayedOrdersToDisplay = false;

                    // Quick check to avoid unnecessary computation
                    for (OrderInfo order : orders) {
                        // An order that is due now but missing from the set came due since the
                        // last check; finding one is enough to do the full update below.
                        if (!currentActiveOrdersIds.contains(order.getId()) && order.getDelivery_date().getTime() <= maxDeliveryTime) {
                            delayedOrdersToDisplay = true;
                            break;
                        }
                    }

                    if (!delayedOrdersToDisplay)
                        return;

                    // Rebuilds the set so the same orders are not treated as newly due at the next
                    // check.
                    currentActiveOrdersIds = orders.stream()
                            .filter((activeOrder) -> activeOrder.getDelivery_date().getTime() <= maxDeliveryTime)
                            .map(OrderInfo::getId)
                            .collect(Collectors.toSet());

                    int newNumCurrentOrders = countActiveOrders(orders);
                    // Orders that became current leave the planned count: current going from 5 to
                    // 7 takes planned from 10 to 8.
                    numPlannedOrders -= newNumCurrentOrders - numCurrentOrders;
                    numCurrentOrders = newNumCurrentOrders;

                    numTotalProducts = countNumTotalProducts(orders);
                    int medianPreparationTime = getMedianPreparationTime(orders);

                    // Re-paginates the updated list and stays on the page the menu bar shows.
                    ordersController.paginateOrders(orders);
                    int numPages = ordersController.getNumPages();
                    ordersController.changePage(menuBarController.getCurrPage());

                    Platform.runLater(() -> {
                        numProductsTab.setNumProducts(numTotalProducts);
                        currentOrdersTab.setNumberOrders(numCurrentOrders);
                        plannedOrdersTab.setNumberOrders(numPlannedOrders);
                        durationTab.setDuration(medianPreparationTime > 0 ? medianPreparationTime : 0);
                        menuBarController.updateNumPages(numPages);
                    });
                });
            } else if ("PLANIFIE".equals(menuBarController.getSelectedTabName())) {
                long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
                int numNewCurrentOrders = 0;
                int numNewTotalProducts = 0;

                // On the planned tab, orders that have come due are taken out of the planned list.
                // Their products are subtracted from the total, and they are counted as current.
                // This branch runs on the timer thread itself, so it works on a copy of the list
                // and swaps it in, leaving the list other threads read unchanged.
                List<OrderInfo> remainingOrders = new ArrayList<>(orders);
                for (Iterator<OrderInfo> iterator = remainingOrders.iterator(); iterator.hasNext();) {
                    OrderInfo order = iterator.next();

                    if (order.getDelivery_date().getTime() <= maxDeliveryTime) {
                        numNewCurrentOrders++;
                        numNewTotalProducts += OrderInfoHelper.getNumOrderProducts(order);
                        iterator.remove();
                    }
                }

                // Counters and the list change only when at least one order came due, so an idle
                // tick leaves the screen as it is.
                if (numNewCurrentOrders > 0) {
                    orders = remainingOrders;
                    numTotalProducts -= numNewTotalProducts;
                    numCurrentOrders += numNewCurrentOrders;
                    numPlannedOrders -= numNewCurrentOrders;

                    Platform.runLater(() -> {
                        numProductsTab.setNumProducts(numTotalProducts);
                        currentOrdersTab.setNumberOrders(numCurrentOrders);
                        plannedOrdersTab.setNumberOrders(numPlannedOrders);
                    });

                    paginateOrders();
                }
            }
        }
    };
    
    /**
     * Line mode flag, set by switchDisplayMode; it is passed to every order query and decides
     * whether tab clicks switch the orders view design.
     */
    private boolean byLine;
    
    /**
     * Fetches all current orders, with no date, no offset limit and no exclusions, and records the
     * service's last update time in lastUpdated.
     */
    private List<OrderInfo> loadCurrentOrders() {
        List<OrderInfo> orders = orderService.getOrdersV4(byLine, "CURRENT", null, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE, null, true);
        System.out.println("loadCurrentOrders" + orders.size());
        lastUpdated = orderService.lastUpdateAt();
        return orders;
    }
    
    private List<OrderInfo> loadNewOrders(List<Integer> excludedOrdersIds) {
        // Same query as loadCurrentOrders, but leaving out the given order ids.
        List<OrderInfo> orders = orderService.getOrdersV4(byLine, "CURRENT", null, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE, excludedOrdersIds, true);
        lastUpdated = orderService.lastUpdateAt();
        return orders;
    }
    
    private List<OrderInfo> loadPlannedOrders() {
        // Fetches every planned order, with no date and no limit.
        return orderService.getOrdersV4(byLine, "PLANNED", null, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE, null, true);
    }
    
    /**
     * Resets the history offset and fetches every prepared order of the date: the top bar pages
     * through the loaded list, as for current and planned orders.
     */
    private List<OrderInfo> loadPreparedOrders(LocalDate date) {
        startIndexPreparedOrders = 0;
        return orderService.getOrdersV4(byLine, "PREPARED", date, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE, null, true);
    }
    
    /**
     * Jumps the orders view back to page 0 and moves the menu bar there only if the view accepted
     * that page.
     */
    private final Runnable resetPage = () -> {
        if (ordersController.changePage(0)) {
            Platform.runLater(() -> {
                menuBarController.updateCurrPage(0);
            });
        }
    };
    
    /**
     * Refreshes the current or planned tab and reports newly due orders; the history tab is never
     * refreshed here.
     */
    @Override
    public void loadOrders() {
        String currTab = menuBarController.getSelectedTabName();
        
        if (!"HISTORIQUE".equals(currTab)) {
            bgExecutor.execute(() -> {
                // Keeps the due ids from before the reload, since the reload replaces
                // currentActiveOrdersIds.
                Set<Integer> prevActiveOrdersIds = currentActiveOrdersIds;
                String status = "EN COURS".equals(currTab) ? CURRENT_ORDERS : PLANNED_ORDERS;
                loadOrders(status, null, () -> {
                    // Keeps the current page unless the reload left fewer pages, then goes to the
                    // last one: on page index 3 with only 2 pages left, it moves to index 1.
                    int currPage = menuBarController.getCurrPage() < ordersController.getNumPages() ? menuBarController.getCurrPage() : ordersController.getNumPages() - 1;

                    if (ordersController.changePage(currPage)) {
                        Platform.runLater(() -> {
                            menuBarController.updateCurrPage(currPage);
                        });
                    }
                    
                    // New ids are the due ids after the reload minus those before: before {1, 2}
                    // and after {2, 3, 4} gives 2 new orders, added to the running count shown in
                    // the overlay.
                    if (alertOnNewOrders) {
                        Set<Integer> newActiveOrdersIds = new HashSet<>(currentActiveOrdersIds);
                        newActiveOrdersIds.removeAll(prevActiveOrdersIds);
                        
                        if (!newActiveOrdersIds.isEmpty()) {
                            numNewOrders += newActiveOrdersIds.size();
                            Platform.runLater(() -> newOrdersViewController.show(numNewOrders));
                        }
                    }
                });
            });
        }
        
    }
    
    /**
     * Pauses the timers, shows the loading indicator, then on the background executor loads orders
     * for the status, sets all counters, re-paginates and queues the UI update. onFinished runs on
     * the background thread once that update is queued, possibly before it has run.
     */
    public void loadOrders(String orderStatus, LocalDate date, Runnable onFinished) {
        System.out.println("orderStatus is" + orderStatus);
        dontUpdateScheduledRunnables = true;
        Platform.runLater(() -> ordersController.showLoadingDataIndicator());
        
        bgExecutor.execute(() -> {
            switch (orderStatus) {
                case CURRENT_ORDERS:
                    orders = loadCurrentOrders();
                    System.out.println("loadOrders, orders size:"+orders.size());
                    // The current query returns planned orders too, so they are split by the
                    // preparation window: 12 orders of which 8 are due gives 8 current and 4
                    // planned.
                    numCurrentOrders = countActiveOrders(orders);
                    numPlannedOrders = orders.size() - numCurrentOrders;
                    // The history badge on the current tab counts today's prepared orders.
                    numPreparedOrders = orderService.countOrdersV4(byLine, "PREPARED", LocalDate.now(), types_order);
                    
                    long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
                    currentActiveOrdersIds = orders.stream()
                            .filter((order) -> order.getDelivery_date().getTime() <= maxDeliveryTime)
                            .map(OrderInfo::getId)
                            .collect(Collectors.toSet());
                    // Only current and planned loads turn the timers back on.
                    dontUpdateScheduledRunnables = false;
                    break;
                case PLANNED_ORDERS:
                    orders = loadPlannedOrders();
                    numPlannedOrders = orders.size();
                    numCurrentOrders = orderService.countOrdersV4(byLine, "CURRENT", null, types_order);
                    // On the planned tab, the history badge uses the date the date switcher holds.
                    numPreparedOrders = orderService.countOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), types_order);
                    dontUpdateScheduledRunnables = false;
                    break;
                case PREPARED_ORDERS:
                    // Loads every prepared order of the given date; the timers stay paused while
                    // the history tab is shown.
                    orders = loadPreparedOrders(date);
                    numPlannedOrders = orderService.countOrdersV4(byLine, "PLANNED", null, types_order);
                    numCurrentOrders = orderService.countOrdersV4(byLine, "CURRENT", null, types_order);
                    numPreparedOrders = orderService.countOrdersV4(byLine, "PREPARED", date, types_order);
                    break;
            }
            
            // The product total covers only due orders when the current tab is selected, and the
            // whole list otherwise.
            numTotalProducts = countNumTotalProducts(orders);
            int medianPreparationTime = getMedianPreparationTime(orders);

            System.out.println("calling paginateOrders with:" + orders.size());
            ordersController.paginateOrders(orders);
            // The (hidden) menu bar's history page count comes from the total prepared count
            // instead of the paginated list; for example, 30 prepared orders at 13 per page gives
            // 3 pages.
            int numPages = switch (orderStatus) {
                case CURRENT_ORDERS, PLANNED_ORDERS -> ordersController.getNumPages();
                case PREPARED_ORDERS -> (int) Math.ceil((double) numPreparedOrders / numPreparedOrdersPerPage);
                default -> 1;
            };

            Platform.runLater(() -> {
                // Any load shows the detail panel again, closing an open comment bar.
                doubleViewTab.showView(1);
                
                numProductsTab.setNumProducts(numTotalProducts);
                currentOrdersTab.setNumberOrders(numCurrentOrders);
                plannedOrdersTab.setNumberOrders(numPlannedOrders);
                finishedOrdersTab.setNumberOrders(numPreparedOrders);
                durationTab.setDuration(medianPreparationTime > 0 ? medianPreparationTime : 0);
                ordersController.hideLoadingDataIndicator();
                menuBarController.updateNumPages(numPages);
            });
            
            // Runs after the lists and counters are set, so onFinished can read the new page count
            // and due ids.
            onFinished.run();
        });
    }
    
    /**
     * Returns the median number of whole minutes since the delivery time among due orders; orders
     * due later in the window give negative minutes, which callers show as 0.
     */
    public int getMedianPreparationTime(List<OrderInfo> orders) {
        if (orders == null || orders.isEmpty())
            return 0;
        
        try {
            long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
            long now = Instant.now().toEpochMilli();

            List<Integer> elapsedTimes = orders.stream()
                    .filter((order) -> order.getDelivery_date().getTime() <= maxDeliveryTime)
                    .map((order) -> {
                        long diff = now - order.getDelivery_date().getTime();
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        return (int) minutes;
                    })
                    .collect(Collectors.toList());

            // Sorted so the middle elements are the median; with an even count the two middle
            // values are averaged with integer division, e.g. [2, 5, 7, 10] gives (5 + 7) / 2 = 6.
            Collections.sort(elapsedTimes);

            int size = elapsedTimes.size();
            if (size % 2 == 1)
                return elapsedTimes.get(size / 2);
            else
                return (elapsedTimes.get((size / 2) - 1) + elapsedTimes.get(size / 2)) / 2;
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public void onTabClicked(String tabName) {
        switch (tabName) {
            case "EN COURS" -> {
                if (byLine && ordersController instanceof OrdersViewController)
                    ((OrdersViewController) ordersController).switchDesign(OrdersViewController.CURRENT_ORDERS_DESIGN);
                dateSwitcherTab.setVisible(false);
                loadOrders(CURRENT_ORDERS, null, resetPage);
            }
            case "PLANIFIE" -> {
                if (byLine && ordersController instanceof OrdersViewController) {
                    ((OrdersViewController) ordersController).switchDesign(OrdersViewController.PLANNED_ORDERS_DESIGN);
                }
                dateSwitcherTab.setVisible(false);
                loadOrders(PLANNED_ORDERS, null, resetPage);
            }
            case "HISTORIQUE" -> {
                if (byLine && ordersController instanceof OrdersViewController) {
                    ((OrdersViewController) ordersController).switchDesign(OrdersViewController.PREPARED_ORDERS_DESIGN);
                }
                // The date switcher is reset before its date is read, so opening the history tab
                // always loads the date it holds after reset.
                dateSwitcherTab.reset();
                dateSwitcherTab.setVisible(true);
                loadOrders(PREPARED_ORDERS, dateSwitcherTab.getDate(), resetPage);
            }
        }
    }

    @Override
    public void onChangePage(String button) {
        switch (button) {
            case "Pr\u00e9c\u00e9dent" -> {
                int prevPage = menuBarController.getCurrPage() - 1;
                
                if ("EN COURS".equals(menuBarController.getSelectedTabName()) || "PLANIFIE".equals(menuBarController.getSelectedTabName())) {
                    // The menu bar moves only if the orders view accepts the page index.
                    if (ordersController.changePage(prevPage)) {
                        menuBarController.updateCurrPage(prevPage);
                    }
                } else {
                    if (prevPage >= 0) {
                        ordersController.showLoadingDataIndicator();
                        
                        bgExecutor.execute(() -> {
                            // Moves the slice back one page, with the offset kept at 0 or above.
                            startIndexPreparedOrders -= numPreparedOrdersPerPage;
                            if (startIndexPreparedOrders < 0)
                                startIndexPreparedOrders = 0;
                            
                            orders = orderService.getOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), 
                                    types_order, appConfig.isIngredientIncluded(), startIndexPreparedOrders, 
                                    numPreparedOrdersPerPage, null, true);
                            ordersController.paginateOrders(orders);
                            
                            Platform.runLater(() -> {
                                ordersController.hideLoadingDataIndicator();
                                
                                // The fetched slice is shown as page 0 of the orders view while
                                // the menu bar shows the page number of the whole history.
                                if (ordersController.changePage(0)) {
                                    menuBarController.updateCurrPage(prevPage);
                                }
                            });
                        });
                    }
                    
                }
            }
            case "Suivant" -> {
                int nextPage = menuBarController.getCurrPage() + 1;
                
                if ("EN COURS".equals(menuBarController.getSelectedTabName()) || "PLANIFIE".equals(menuBarController.getSelectedTabName())) {
                    if (ordersController.changePage(nextPage)) {
                        menuBarController.updateCurrPage(nextPage);
                    }
                } else {
                    // Page count of the whole history: 30 prepared orders at 13 per page gives 3
                    // pages, so Next works from page indices 0 and 1.
                    int numPages = (int) Math.ceil((double) numPreparedOrders / numPreparedOrdersPerPage);
                    
                    if (nextPage < numPages) {
                        ordersController.showLoadingDataIndicator();
                        
                        bgExecutor.execute(() -> {
                            // Advances the slice by one page: offsets go 0, 13, 26 at 13 per page.
                            startIndexPreparedOrders += numPreparedOrdersPerPage;
                
                            orders = orderService.getOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), 
                                    types_order, appConfig.isIngredientIncluded(), startIndexPreparedOrders, 
                                    numPreparedOrdersPerPage, null, true);
                            ordersController.paginateOrders(orders);
                            
                            Platform.runLater(() -> {
                                ordersController.hideLoadingDataIndicator();
                                
                                if (ordersController.changePage(0)) {
                                    menuBarController.updateCurrPage(nextPage);
                                }
                            });
                        });
                    }
                }
            }
        }
    }
    
    /**
     * Returns the number of active orders present in the provided list.
     */
    private int countActiveOrders(List<OrderInfo> orders) {
        // Same due test as elsewhere, taken against the current time at each call.
        long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
        
        return (int) orders.stream()
                .filter((order) -> order.getDelivery_date().getTime() <= maxDeliveryTime)
                .count();
    }
    
    /**
     * Sums products with OrderInfoHelper; on the current tab only due orders are counted, so
     * planned orders in the same list do not raise the total.
     */
    private int countNumTotalProducts(List<OrderInfo> orders) {
        Stream<OrderInfo> ordersStream = orders.stream();
        
        if ("EN COURS".equals(menuBarController.getSelectedTabName())) {
            long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
            ordersStream = ordersStream.filter((order) -> order.getDelivery_date().getTime() <= maxDeliveryTime);
        }
        
        return ordersStream.mapToInt(OrderInfoHelper::getNumOrderProducts).sum();
    }
    
    @Subscribe
    public void handleEvent(RedrawPageEvent event) {
        paginateOrders();
    }
    
    /**
     * Sends the configured SMS for delivery and take-away orders that have a customer phone; any
     * failure is printed and not thrown, so it never breaks the executor task.
     */
    private void checkAndSendSms(OrderInfo order) {
        try {
            String customerPhone = order.getPhone_customer();
            String orderType = order.getType();
            
            if (customerPhone == null || customerPhone.isBlank())
                return;
            
            // Type names are compared without case; any other type sends nothing.
            if (!(orderType.equalsIgnoreCase("En Livraison") || orderType.equalsIgnoreCase("A Emporter")))
                return;
            
            String message;
            // Delivery orders use the delivery message; take-away orders use the phone or the
            // regular take-away message depending on isTake_away_phone.
            if (orderType.equalsIgnoreCase("En Livraison"))
                message = appConfig.getMessage_sms_after_order_delivery();
            else if (order.isTake_away_phone())
                message = appConfig.getMessage_sms_after_order_takeaway_phone();
            else
                message = appConfig.getMessage_sms_after_order_takeaway();
            
            // A missing or blank configured message disables that SMS kind.
            if (message == null || message.isBlank())
                return;
            
            smsService.sendSMS(customerPhone, message);
        } catch (Exception ex) {
            System.out.println(ex);
        }
        
    }
    
    @Subscribe
    public void handleEvent(OrderPreparedEvent event) {
        OrderInfo order = event.order;
        
        bgExecutor.execute(() -> printerHelper.printRecap(order, appConfig));
        
        if (appConfig.isSendSms())
            bgExecutor.execute(() -> checkAndSendSms(order));
        
        bgExecutor.execute(() -> {
            // Removes the order by equals from the shared list, then rebuilds the due ids so the
            // next check does not count it.
            orders.remove(order);
            long maxDeliveryTime = Instant.now().toEpochMilli() + cfgPreparationTime;
            currentActiveOrdersIds = orders.stream()
                    .filter((_order) -> _order.getDelivery_date().getTime() <= maxDeliveryTime)
                    .map(OrderInfo::getId)
                    .collect(Collectors.toSet());

            numTotalProducts -= OrderInfoHelper.getNumOrderProducts(order);
            int medianPreparationTime = getMedianPreparationTime(orders);

            Platform.runLater(() -> {
                Utils.eventBus.post(new CloseCommentBar());
                numProductsTab.setNumProducts(numTotalProducts);
                // The current badge drops by one and, below, the history badge rises only when the
                // order's delivery date is today in the system zone, matching the today count the
                // current load uses.
                currentOrdersTab.setNumberOrders(--numCurrentOrders);
                
                LocalDate localDate = Instant.ofEpochMilli(order.getDelivery_date().getTime())
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate();
                LocalDate today = LocalDate.now();
                
                if (localDate.equals(today)) {
                    finishedOrdersTab.setNumberOrders(++numPreparedOrders);
                }
                
                durationTab.setDuration(medianPreparationTime > 0 ? medianPreparationTime : 0);
            });
            // Re-paginates after the removal so the prepared order leaves the view.
            paginateOrders();
        });
    }
    
    /**
     * On the background executor, re-paginates the current list, keeps the page the menu bar shows
     * or moves to the last one if fewer remain, and sends page and total to the menu bar on the FX
     * thread.
     */
    private void paginateOrders() {
        bgExecutor.execute(() -> {
            ordersController.paginateOrders(orders);
            int currPage = menuBarController.getCurrPage() < ordersController.getNumPages() ? menuBarController.getCurrPage() : ordersController.getNumPages() - 1;
            ordersController.changePage(currPage);
            
            int totalPages = ordersController.getNumPages();
            Platform.runLater(() -> menuBarController.updatePageInfo(currPage, totalPages));
        });
    }
    
    /**
     * Always sets line mode, places the AlternateView in the orders area, takes its orders
     * controller, and hides the menu bar.
     */
    private void switchDisplayMode() {
        byLine = true;
        
        AlternateView alternateView = new AlternateView(this, menuBarController);
        ordersController = alternateView.alternateOrdersView.getController();
        Node ordersView = alternateView;

        menuBarController.hide();
        ordersViewWrapper.getChildren().add(ordersView);
    }
    
    @Subscribe
    public void handleEvent(DateChangedEvent event) {
        // A date chosen in the alternate view reloads the prepared orders of that date from page
        // 0.
        loadOrders(PREPARED_ORDERS, event.date, resetPage);
    }
}
