/*
 * Runs a kitchen screen that shows current, planned and prepared (history) orders. It builds a
 * side menu bar and a swappable orders pane, loads orders from OrderService on a background
 * executor, and pushes counts and pages to the UI through Platform.runLater. The orders list, the
 * counters, the set of active order ids and the two suppression flags are shared state, written
 * from background tasks, the timer thread and the FX thread. Tab clicks, page buttons,
 * display-mode changes and event-bus events all funnel into loadOrders or paginateOrders. An order
 * counts as current when its delivery time is at most now plus the configured preparation time.
 */
package fr.brivevio.kitchen.controllers;

import com.google.common.eventbus.Subscribe;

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
import fr.brivevio.kitchen.components.menu_bar.DisplayModeSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.DoubleViewTab;
import fr.brivevio.kitchen.components.menu_bar.DurationTab;
import fr.brivevio.kitchen.components.menu_bar.MenuBarController;
import fr.brivevio.kitchen.components.menu_bar.MenuBarView;
import fr.brivevio.kitchen.components.menu_bar.NumProductsTab;
import fr.brivevio.kitchen.components.menu_bar.OnChangeMode;
import fr.brivevio.kitchen.components.menu_bar.OnChangePage;
import fr.brivevio.kitchen.components.menu_bar.OnTabClicked;
import fr.brivevio.kitchen.components.menu_bar.OrderTab;
import fr.brivevio.kitchen.components.menu_bar.PageSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.SoundSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.VersionTab;
import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.components.order_info.OrderPreparedEvent;
import fr.brivevio.kitchen.components.order_info.RedrawPageEvent;
import fr.brivevio.kitchen.components.ordersviews.GlobalSupplementsView;
import fr.brivevio.kitchen.components.ordersviews.OrdersController;
import fr.brivevio.kitchen.components.ordersviews.OrdersView;
import fr.brivevio.kitchen.components.ordersviews.OrdersViewController;
import fr.brivevio.kitchen.components.ordersviews.SupplementsView;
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

public class FabricationLineV4Controller extends AbstractController implements OnTabClicked, OnChangePage, OnChangeMode {

	/**
	 * Shared background executor; loads, config saves, printing and SMS all run here so the FX
	 * thread only receives finished values through Platform.runLater.
	 */
	private final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();

	/**
	 * Single-thread scheduler for the four periodic tasks started in init, so those tasks never
	 * run at the same time as each other.
	 */
	private final ScheduledExecutorService timerExecutor = Executors.newScheduledThreadPool(1);

	private OrderService orderService;

	private SmsService smsService;

	private PrinterHelper printerHelper;

	private MenuBarController menuBarController;

	private OrdersController ordersController;

	/**
	 * Status keys switched on in loadOrders(String, ...); they differ from the tab labels, which
	 * onTabClicked maps onto them.
	 */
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
	 * Starts true so the timer tasks do nothing until the first current or planned load finishes;
	 * loadOrders sets it true again each time it replaces the orders list.
	 */
	private boolean dontUpdateScheduledRunnables = true;

	/**
	 * Gates blinking separately, because only the current-orders load lowers it; planned and
	 * history loads leave blinking off.
	 */
	private boolean dontBlinkOrders = true;

	private NewOrdersViewController newOrdersViewController;

	/**
	 * Mirrors the sound switcher and is persisted to the configuration whenever the switcher
	 * changes.
	 */
	private boolean alertOnNewOrders;

	/**
	 * Accumulates across reloads, so the banner shows the total since it was last dismissed; the
	 * dismiss callback resets it to 0.
	 */
	private int numNewOrders = 0;

	private int numTotalProducts = 0;

	private int numCurrentOrders;

	private int numPlannedOrders;

	private int numPreparedOrders;

	/**
	 * Preparation window in milliseconds, e.g. a configured 20 minutes gives 20 * 60 * 1000 =
	 * 1,200,000.
	 */
	private int cfgPreparationTime;

	/**
	 * Display modes chosen in switchDisplayMode; a saved value of 0 or below falls back to
	 * LINES_MODE.
	 */
	private static final int LINES_MODE = 1;

	private static final int SUPPLEMENTS_MODE = 2;

	private static final int GLOBAL_SUPPLEMENTS_MODE = 3;

	/**
	 * Offset of the first prepared order on the history page currently loaded; loadPreparedOrders
	 * resets it to 0 and the page buttons move it by one page.
	 */
	private int startIndexPreparedOrders;

	private int numPreparedOrdersPerPage;

	/**
	 * Holder for the orders view; switchDisplayMode clears it and inserts the view for the chosen
	 * mode.
	 */
	private StackPane ordersViewWrapper;

	/**
	 * Orders backing the visible view; loads replace it, and prepared events and the planned
	 * branch of handleDelayedOrders shrink it.
	 */
	private List<OrderInfo> orders;

	@Override
	public void init() {
		// Converts the configured minutes into milliseconds so it can be added to
		// System.currentTimeMillis().
		cfgPreparationTime = appConfig.getPreparationTime() * 60 * 1000;
		alertOnNewOrders = appConfig.getAlertOnNewOrders();
		orderService = OrderService.getInstance();
		smsService = SmsService.getInstance(this.appConfig);
		printerHelper = new PrinterHelper();
		getScreen();
		loadTypesOrder();
		Utils.loadLanguages();
		initTimerOrders();
		// The scene root must be a StackPane, otherwise this cast throws ClassCastException; the
		// stack lets the new-orders banner sit on top of the main layout.
		StackPane parent = (StackPane) getStage().getScene().getRoot();
		HBox rootView = new HBox();
		Node menuBarView = createMenuBarView();
		ordersViewWrapper = new StackPane();
		// The menu bar keeps its own width and the orders pane takes all remaining horizontal
		// space.
		HBox.setHgrow(ordersViewWrapper, Priority.ALWAYS);
		rootView.getChildren().addAll(menuBarView, ordersViewWrapper);
		parent.getChildren().add(rootView);
		// Alert when there are new orders
		NewOrdersView newOrdersView = new NewOrdersView();
		// Added after rootView, so it is stacked above the whole screen; it stays hidden until the
		// controller's show is called from loadOrders().
		newOrdersView.setVisible(false);
		newOrdersViewController = newOrdersView.getController();
		newOrdersViewController.setOnDismissed(() -> {
			// Resetting on dismissal makes the next banner count only orders that arrived
			// afterwards.
			numNewOrders = 0;
		});
		parent.getChildren().add(newOrdersView);
		// shutdown hook to stop timer executor
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			// Raising both flags first makes any runLater bodies that are still queued return
			// early while the scheduler drains.
			dontUpdateScheduledRunnables = true;
			dontBlinkOrders = true;
			timerExecutor.shutdown();
			try {
				// Waits up to 5 seconds for a running task to finish, then interrupts whatever
				// remains.
				if (!timerExecutor.awaitTermination(5L, TimeUnit.SECONDS)) {
					timerExecutor.shutdownNow();
				}
			} catch (InterruptedException e) {
				timerExecutor.shutdownNow();
			}
		}));
		// start updating elapsed times and median preparation time
		timerExecutor.scheduleAtFixedRate(updateElapsedTime, 1L, 1L, TimeUnit.SECONDS);
		timerExecutor.scheduleAtFixedRate(updateMedianPreparationTime, 30L, 30L, TimeUnit.SECONDS);
		// start blinking over time orders
		timerExecutor.scheduleAtFixedRate(blinkOverTimeOrders, 1L, 1L, TimeUnit.SECONDS);
		// handle delayed orders (arrived inside preparation time offset for current orders)
		timerExecutor.scheduleAtFixedRate(handleDelayedOrders, 30L, 30L, TimeUnit.SECONDS);
		// Must run after createMenuBarView has created ordersViewWrapper; it fills that holder and
		// sets byLine and ordersController, which every later load uses.
		switchDisplayMode(appConfig.getDisplayMode());
		// Registration happens only once ordersController, the tabs and the comment bar exist,
		// because the handlers use them immediately.
		Utils.eventBus.register(this);
		// default menu bar selection
		menuBarController.selectTab(currentOrdersTab);
		// calculate normal number of orders per page for prepared orders history
		double screenHeight = Screen.getPrimary().getBounds().getHeight() - 20;
		// Worked example: a 1080-pixel-tall primary screen gives (1080 - 20) / 82 ≈ 12.93, rounded
		// up to 13 prepared orders per history page.
		numPreparedOrdersPerPage = (int) Math.ceil(screenHeight / 82);
	}

	@Subscribe
	public void handleEvent(OrderInfoClicked event) {
		// Shows the clicked order in the comment bar and switches the lower part of the menu bar
		// to it (view 2).
		commentBarViewController.updateContent(event.order);
		doubleViewTab.showView(2);
	}

	@Subscribe
	public void handleEvent(CloseCommentBar event) {
		// Returns the lower part of the menu bar to the orders detail view (view 1).
		doubleViewTab.showView(1);
	}

	/**
	 * Create the menu bar and its contents
	 * 
	 * @return A MenuBarView instance
	 */
	private MenuBarView createMenuBarView() {
		MenuBarView menuBarView = new MenuBarView(240);
		menuBarView.setBackgroundColor(Color.web("#1A1D26"));
		menuBarView.setColors(Color.web("#FB5B4D"));
		menuBarController = menuBarView.getController();
		menuBarController.setOnTabClicked(this);
		// Base unit passed as the second argument to addTab: 40 / 1200.0 ≈ 0.0333, so
		// numProductsTab gets 3 units (0.1) and the order tabs 2 units each (≈ 0.0667).
		double oneSpaceUnit = 40 / 1200.0;
		Stop[] numProductsGradient = new Stop[] { new Stop(0, Color.web("#FB5B4E")), new Stop(1, Color.web("#F23F5B")) };
		BaseTab versionTab = new VersionTab();
		BaseTab controlsTab = new ControlsTab(this);
		numProductsTab = new NumProductsTab(numProductsGradient);
		// These labels double as identifiers: the same strings are compared with
		// getSelectedTabName() and switched on in onTabClicked, so they must stay identical
		// everywhere.
		currentOrdersTab = new OrderTab("EN COURS");
		plannedOrdersTab = new OrderTab("PLANIFIE");
		finishedOrdersTab = new OrderTab("HISTORIQUE");

		ClockTab clockTab = new ClockTab();
		VBox.setMargin(clockTab, new Insets(5, 10, 15, 10));
		// Picking a date reloads that day's history with the loading indicator shown and jumps
		// back to the first page.
		dateSwitcherTab = new DateSwitcherTab(date -> {
			loadOrders(PREPARED_ORDERS, date, true, resetPage);
		});
		dateSwitcherTab.setVisible(false);
		Node displayModeSwitcherTab = new DisplayModeSwitcherTab(appConfig.getDisplayMode(), this);
		durationTab = new DurationTab(100);
		soundSwitcherTab = new SoundSwitcherTab(alertOnNewOrders, () -> {
			// The field changes at once so the next reload already uses the new setting; only the
			// configuration save is sent to the background.
			alertOnNewOrders = soundSwitcherTab.isOn();
			bgExecutor.execute(() -> {
				appConfig.setAlertOnNewOrders(alertOnNewOrders);
				try {
					ConfigurationManager.INSTANCE.save(appConfig);
				} catch (IOException ex) {
					Logger.getLogger(FabricationLineV4Controller.class.getName()).log(Level.SEVERE, null, ex);
				}
			});
		});
		pageSwitcherTab = new PageSwitcherTab(this);
		menuBarController.addTab(versionTab, 1 * oneSpaceUnit);
		menuBarController.addTab(controlsTab, 2 * oneSpaceUnit);
		menuBarController.addTab(numProductsTab, 3 * oneSpaceUnit);
		menuBarController.addTab(currentOrdersTab, 2 * oneSpaceUnit);
		menuBarController.addTab(plannedOrdersTab, 2 * oneSpaceUnit);
		menuBarController.addTab(finishedOrdersTab, 2 * oneSpaceUnit);
		// add the double view tab last
		VBox ordersDetailView = new VBox();
		Pane fillerSpace = new Pane();
		VBox.setVgrow(fillerSpace, Priority.ALWAYS);
		Pane separator = new Pane();
		separator.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
		separator.setMinHeight(1);
		separator.setMaxHeight(1);
		VBox.setMargin(separator, new Insets(10, 0, 0, 0));
		VBox.setMargin(soundSwitcherTab, new Insets(20, 10, 0, 10));
		// The growing filler pushes the clock, duration, sound and page controls to the bottom,
		// leaving the date switcher at the top.
		ordersDetailView.getChildren().addAll(dateSwitcherTab, fillerSpace, clockTab, durationTab, soundSwitcherTab,
				pageSwitcherTab);
		// The display-mode switcher and its separator are added only when the configuration
		// enables it.
		if (ConfigurationManager.INSTANCE.appConfig.getShowDisplayModes()) {
			ordersDetailView.getChildren().addAll(separator, displayModeSwitcherTab);
		}
		CommentBarView commentBarView = new CommentBarView();
		commentBarViewController = commentBarView.getController();
		// The handlers in this class call showView(1) for the detail view and showView(2) for the
		// comment bar.
		doubleViewTab = new DoubleViewTab(ordersDetailView, commentBarView);
		VBox.setVgrow(doubleViewTab, Priority.ALWAYS);
		menuBarController.addTab(doubleViewTab);
		// pageSwitcherTab sits inside the detail view and is also handed to the menu bar
		// controller as its page info tab.
		menuBarController.setPageInfoTab(pageSwitcherTab);
		return menuBarView;
	}

	/**
	 * Checks the flag twice: once on the timer thread to avoid queuing work, and again on the FX
	 * thread because a load may have started in between.
	 */
	public final Runnable updateElapsedTime = () -> {
		if (dontUpdateScheduledRunnables) {
			return;
		}
		Platform.runLater(() -> {
			if (dontUpdateScheduledRunnables) {
				return;
			}
			ordersController.updateOrdersElapsedTime();
		});
	};

	/**
	 * Computes the median on the timer thread from the shared list; only the tab update is sent to
	 * the FX thread.
	 */
	public final Runnable updateMedianPreparationTime = () -> {
		if (dontUpdateScheduledRunnables) {
			return;
		}
		int medianPreparationTime = getMedianPreparationTime(orders);
		Platform.runLater(() -> {
			if (dontUpdateScheduledRunnables) {
				return;
			}
			// Negative medians, which occur when most orders are not yet due, are shown as 0.
			durationTab.setDuration(medianPreparationTime > 0 ? medianPreparationTime : 0);
		});
	};

	/**
	 * Flips on every one-second blink tick, so over-time orders alternate between two looks on a
	 * two-second cycle.
	 */
	private boolean blinkToBlack = true;

	public final Runnable blinkOverTimeOrders = () -> {
		if (dontBlinkOrders) {
			return;
		}
		Platform.runLater(() -> {
			if (dontBlinkOrders) {
				return;
			}
			ordersController.blinkOverTimeOrders(blinkToBlack);
			blinkToBlack = !blinkToBlack;
		});
	};

	/**
	 * Ids of orders whose delivery falls within the preparation window, as of the last
	 * recomputation; loadOrders compares snapshots of it to detect new arrivals, and
	 * handleDelayedOrders uses it to spot orders that have since become due.
	 */
	private Set<Integer> currentActiveOrdersIds;

	/**
	 * Runs every 30 seconds. On the current tab it checks whether a loaded order has entered the
	 * window without being displayed; if so it recomputes the set, the counts and the pages. On
	 * the planned tab it moves newly due orders out of the list. On any other tab it does nothing.
	 */
	public final Runnable handleDelayedOrders = new Runnable() {
		@Override
		public void run() {
			if ("EN COURS".equals(menuBarController.getSelectedTabName())) {
				bgExecutor.execute(() -> {
					long maxDeliveryTime = System.currentTimeMillis() + FabricationLineV4Controller.this.cfgPreparationTime;
					boolean delayedOrdersToDisplay = false;
					for (OrderInfo order : orders) {
						if (!currentActiveOrdersIds.contains(order.getId()) && order.getDelivery_date().getTime() <= maxDeliveryTime) {
							// if the order has arrived and is not displayed yet
							delayedOrdersToDisplay = true;
							break;
						}
					}
					// Exits without repainting when every due order is already displayed, which is
					// the usual case between arrivals.
					if (!delayedOrdersToDisplay) {
						return;
					}
					FabricationLineV4Controller.this.currentActiveOrdersIds = orders.stream().filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime)
							.map(OrderInfo::getId).collect(Collectors.toSet());
					// update numbers
					// Number of orders and number of products
					int newNumCurrentOrders = countActiveOrders(orders);
					// Orders entering the window move from planned to current: going from 5 to 7
					// current lowers the planned count by 2.
					numPlannedOrders -= (newNumCurrentOrders - FabricationLineV4Controller.this.numCurrentOrders);
					FabricationLineV4Controller.this.numCurrentOrders = newNumCurrentOrders;
					FabricationLineV4Controller.this.numTotalProducts = countNumTotalProducts(orders);
					int medianPreparationTime = getMedianPreparationTime(orders);
					// paginate the new orders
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
				long maxDeliveryTime = System.currentTimeMillis() + FabricationLineV4Controller.this.cfgPreparationTime;
				int numNewCurrentOrders = 0;
				int numNewTotalProducts = 0;
				// Works on a copy and swaps it in only if something moved, so the shared list is
				// never modified during iteration.
				List<OrderInfo> remainingOrders = new ArrayList<>(orders);
				for (Iterator<OrderInfo> iterator = remainingOrders.iterator(); iterator.hasNext();) {
					OrderInfo order = iterator.next();
					if (order.getDelivery_date().getTime() <= maxDeliveryTime) {
						numNewCurrentOrders++;
						numNewTotalProducts += OrderInfoHelper.getNumOrderProducts(order);
						iterator.remove();
					}
				}
				// When nothing became due, the list, the counters and the view are left untouched.
				if (numNewCurrentOrders > 0) {
					orders = remainingOrders;
					// update numbers
					numTotalProducts -= numNewTotalProducts;
					numCurrentOrders += numNewCurrentOrders;
					numPlannedOrders -= numNewCurrentOrders;
					Platform.runLater(() -> {
						numProductsTab.setNumProducts(numTotalProducts);
						currentOrdersTab.setNumberOrders(numCurrentOrders);
						plannedOrdersTab.setNumberOrders(numPlannedOrders);
					});
					// Repaints with the shortened list and keeps the current page within the new
					// page count.
					paginateOrders();
				}
			}
		}
	};
	/**
	 * True only in LINES_MODE; it is passed as the first argument to every getOrdersV4 and
	 * countOrdersV4 call.
	 */
	private boolean byLine;

	/**
	 * Fetches all current orders (offset 0, limit Integer.MAX_VALUE, no exclusions) and records
	 * the service's lastUpdateAt in lastUpdated.
	 */
	private List<OrderInfo> loadCurrentOrders() {
		List<OrderInfo> orders = orderService.getOrdersV4(byLine, "CURRENT", null, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE, null,
				false);
		System.out.println("loadCurrentOrders" + orders.size());
		lastUpdated = orderService.lastUpdateAt();
		return orders;
	}

	/**
	 * Same query as loadCurrentOrders, but passes excludedOrdersIds so those orders are left out
	 * of the result.
	 */
	private List<OrderInfo> loadNewOrders(List<Integer> excludedOrdersIds) {
		List<OrderInfo> orders = orderService.getOrdersV4(byLine, "CURRENT", null, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE,
				excludedOrdersIds, false);
		lastUpdated = orderService.lastUpdateAt();
		return orders;
	}

	private List<OrderInfo> loadPlannedOrders() {
		return orderService.getOrdersV4(byLine, "PLANNED", null, types_order, appConfig.isIngredientIncluded(), 0, Integer.MAX_VALUE, null, false);
	}

	/**
	 * Loads only the first history page and resets the offset, so the page buttons start counting
	 * from zero.
	 */
	private List<OrderInfo> loadPreparedOrders(LocalDate date) {
		startIndexPreparedOrders = 0;
		return orderService.getOrdersV4(byLine, "PREPARED", date, types_order, appConfig.isIngredientIncluded(), 0, numPreparedOrdersPerPage, null,
				false);
	}

	/**
	 * Used as onFinished by tab and date reloads; it runs on the background thread and syncs the
	 * menu bar only when changePage reports a change.
	 */
	private final Runnable resetPage = () -> {
		if (ordersController.changePage(0)) {
			Platform.runLater(() -> menuBarController.updateCurrPage(0));
		}
	};

	private int displayMode;

	/**
	 * Reloads the current or planned tab in the background, keeps the user's page where possible
	 * and raises the new-orders banner; the history tab is left alone.
	 */
	@Override
	public void loadOrders() {
		System.out.println("loadOrders socket server!");
		String currTab = menuBarController.getSelectedTabName();
		if (!"HISTORIQUE".equals(currTab)) {
			System.out.println("! history");
			bgExecutor.execute(() -> {
				// Taken before the reload, which assigns a new set rather than changing this one,
				// so the snapshot keeps the previous ids.
				Set<Integer> prevActiveOrdersIds = currentActiveOrdersIds;
				// Any tab other than history and current is reloaded as planned.
				String status = "EN COURS".equals(currTab) ? CURRENT_ORDERS : PLANNED_ORDERS;
				loadOrders(status, null, false, () -> {
					System.out.println("loadorderscallback");
					// Keeps the page when it still exists, otherwise uses the last page: being on
					// page 3 when only 2 pages remain gives page 1.
					int currPage = menuBarController.getCurrPage() < ordersController.getNumPages() ? menuBarController.getCurrPage()
							: ordersController.getNumPages() - 1;
					if (ordersController.changePage(currPage)) {
						Platform.runLater(() -> menuBarController.updateCurrPage(currPage));
					}
					if (alertOnNewOrders) {
						// Set difference between the ids after and before the reload; only current
						// loads rebuild the set, so new-order alerts come only from the current
						// tab.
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

	public void loadOrders(String orderStatus, LocalDate date, boolean showLoadingIndicator, Runnable onFinished) {
		System.out.println("orderStatus is" + orderStatus);
		// Silences the timer tasks while the orders list and counters are replaced, so they never
		// read a half-updated state.
		dontUpdateScheduledRunnables = true;
		dontBlinkOrders = true;
		if (showLoadingIndicator) {
			Platform.runLater(() -> {
				ordersController.showLoadingDataIndicator();
			});
		}
		// Even callers already on the background thread go through this inner task, so onFinished
		// always runs after the counters and pages are computed.
		bgExecutor.execute(() -> {
			switch (orderStatus) {
			case CURRENT_ORDERS:
				orders = loadCurrentOrders();
				System.out.println("loadOrders, orders size:" + orders.size());
				// The current query also returns orders beyond the window, and those are counted
				// as planned: 10 loaded with 7 due gives 7 current and 3 planned.
				numCurrentOrders = countActiveOrders(orders);
				numPlannedOrders = orders.size() - numCurrentOrders;
				numPreparedOrders = orderService.countOrdersV4(byLine, "PREPARED", LocalDate.now(), types_order);
				System.out.println("numPlannedOrders?" + numPlannedOrders);
				long maxDeliveryTime = System.currentTimeMillis() + FabricationLineV4Controller.this.cfgPreparationTime;
				currentActiveOrdersIds = orders.stream().filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime).map(OrderInfo::getId)
						.collect(Collectors.toSet());
				// Timers resume only now that the data is ready; blinking restarts from the black
				// phase.
				FabricationLineV4Controller.this.dontUpdateScheduledRunnables = false;
				FabricationLineV4Controller.this.dontBlinkOrders = false;
				blinkToBlack = true;
				break;
			case PLANNED_ORDERS:
				orders = loadPlannedOrders();
				numPlannedOrders = orders.size();
				numCurrentOrders = orderService.countOrdersV4(byLine, "CURRENT", null, types_order);
				numPreparedOrders = orderService.countOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), types_order);
				FabricationLineV4Controller.this.dontUpdateScheduledRunnables = false;
				// Planned orders are not yet due, so the elapsed-time and median updates run while
				// blinking stays off.
				FabricationLineV4Controller.this.dontBlinkOrders = true;
				blinkToBlack = false;
				break;
			// History leaves both flags raised, so the timer tasks stay idle on this tab.
			case PREPARED_ORDERS:
				orders = loadPreparedOrders(date);
				numPlannedOrders = orderService.countOrdersV4(byLine, "PLANNED", null, types_order);
				numCurrentOrders = orderService.countOrdersV4(byLine, "CURRENT", null, types_order);
				numPreparedOrders = orderService.countOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), types_order);
				break;
			}
			// Number of orders and number of products
			numTotalProducts = countNumTotalProducts(orders);
			int medianPreparationTime = getMedianPreparationTime(orders);
			System.out.println("calling paginateOrders with:" + orders.size());
			ordersController.paginateOrders(orders);
			int numPages;
			switch (orderStatus) {
			case CURRENT_ORDERS:
			case PLANNED_ORDERS:
				numPages = ordersController.getNumPages();
				break;
			case PREPARED_ORDERS:
				// History pages come from the total count, not from the one loaded page: 30
				// prepared orders at 13 per page gives ceil(2.31) = 3 pages.
				numPages = (int) Math.ceil((double) numPreparedOrders / numPreparedOrdersPerPage);
				break;
			default:
				numPages = 1;
				break;
			}
			int finalNumPages = numPages;
			Platform.runLater(() -> {
				doubleViewTab.showView(1);
				numProductsTab.setNumProducts(numTotalProducts);
				currentOrdersTab.setNumberOrders(numCurrentOrders);
				plannedOrdersTab.setNumberOrders(numPlannedOrders);
				finishedOrdersTab.setNumberOrders(numPreparedOrders);
				durationTab.setDuration(medianPreparationTime > 0 ? medianPreparationTime : 0);
				if (showLoadingIndicator) {
					ordersController.hideLoadingDataIndicator();
				}
				menuBarController.updateNumPages(finalNumPages);
			});
			// Runs on the background thread right after the UI update is queued, not after that
			// update has run.
			onFinished.run();
		});
	}

	/**
	 * Keeps orders due within the window, converts now minus delivery time into whole minutes
	 * (negative for orders not yet due), sorts them and takes the middle value; an empty or null
	 * list, or any exception, gives 0.
	 */
	public int getMedianPreparationTime(List<OrderInfo> orders) {
		if (orders == null || orders.isEmpty()) {
			return 0;
		}
		try {
			long maxDeliveryTime = System.currentTimeMillis() + FabricationLineV4Controller.this.cfgPreparationTime;
			long now = System.currentTimeMillis();
			List<Integer> elapsedTimes = orders.stream().filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime).map(order -> {
				long diff = now - order.getDelivery_date().getTime();
				long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				return (int) minutes;
			}).collect(Collectors.toList());
			Collections.sort(elapsedTimes);
			int size = elapsedTimes.size();
			if (size % 2 == 1) {
				return elapsedTimes.get(size / 2);
			} else {
				// With an even count the two middle values are averaged using integer division:
				// [3, 5, 8, 10] gives (5 + 8) / 2 = 6, while [2, 7, 9] gives 7.
				return (elapsedTimes.get(size / 2 - 1) + elapsedTimes.get(size / 2)) / 2;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onTabClicked(String tabName) {
		switch (tabName) {
		case "EN COURS":
			// The row design is switched only in lines mode, and only when the controller is an
			// OrdersViewController.
			if (byLine && ordersController instanceof OrdersViewController) {
				((OrdersViewController) ordersController).switchDesign(OrdersViewController.CURRENT_ORDERS_DESIGN);
			}
			dateSwitcherTab.setVisible(false);
			loadOrders(CURRENT_ORDERS, null, true, resetPage);
			break;
		case "PLANIFIE":
			if (byLine && ordersController instanceof OrdersViewController) {
				((OrdersViewController) ordersController).switchDesign(OrdersViewController.PLANNED_ORDERS_DESIGN);
			}
			dateSwitcherTab.setVisible(false);
			loadOrders(PLANNED_ORDERS, null, true, resetPage);
			break;
		case "HISTORIQUE":
			if (byLine && ordersController instanceof OrdersViewController) {
				((OrdersViewController) ordersController).switchDesign(OrdersViewController.PREPARED_ORDERS_DESIGN);
			}
			// The history tab always reopens on the switcher's reset date before loading that
			// day's first page.
			dateSwitcherTab.reset();
			dateSwitcherTab.setVisible(true);
			loadOrders(PREPARED_ORDERS, dateSwitcherTab.getDate(), true, resetPage);
			break;
		}
	}

	@Override
	public void onChangePage(String button) {
		switch (button) {
		case "Précédent":
			int prevPage = menuBarController.getCurrPage() - 1;
			// Current and planned orders are fully in memory, so moving between pages only redraws
			// them.
			if ("EN COURS".equals(menuBarController.getSelectedTabName()) || "PLANIFIE".equals(menuBarController.getSelectedTabName())) {
				if (ordersController.changePage(prevPage)) {
					menuBarController.updateCurrPage(prevPage);
				}
			} else if (prevPage >= 0) {
				// in case of history tab update the orders as lazy loading feature is used here
				ordersController.showLoadingDataIndicator();
				bgExecutor.execute(() -> {
					// History is loaded one page at a time: the offset moves back one page,
					// clamped at 0, and only that page is fetched. The view then holds a single
					// page, so it shows page 0 while the menu bar shows prevPage.
					startIndexPreparedOrders -= numPreparedOrdersPerPage;
					if (startIndexPreparedOrders < 0) {
						startIndexPreparedOrders = 0;
					}
					orders = orderService.getOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), types_order,
							appConfig.isIngredientIncluded(), startIndexPreparedOrders, numPreparedOrdersPerPage, null, false);
					ordersController.paginateOrders(orders);
					Platform.runLater(() -> {
						ordersController.hideLoadingDataIndicator();
						if (ordersController.changePage(0)) {
							menuBarController.updateCurrPage(prevPage);
						}
					});
				});
			}
			break;
		case "Suivant":
			int nextPage = menuBarController.getCurrPage() + 1;
			if ("EN COURS".equals(menuBarController.getSelectedTabName()) || "PLANIFIE".equals(menuBarController.getSelectedTabName())) {
				if (ordersController.changePage(nextPage)) {
					menuBarController.updateCurrPage(nextPage);
				}
			} else {
				// in case of history tab update the orders as lazy loading feature is used here
				int numPages = (int) Math.ceil((double) numPreparedOrders / numPreparedOrdersPerPage);
				if (nextPage < numPages) {
					ordersController.showLoadingDataIndicator();
					bgExecutor.execute(() -> {
						startIndexPreparedOrders += numPreparedOrdersPerPage;
						orders = orderService.getOrdersV4(byLine, "PREPARED", dateSwitcherTab.getDate(), types_order,
								appConfig.isIngredientIncluded(), startIndexPreparedOrders, numPreparedOrdersPerPage, null, false);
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
			break;
		}
	}

	/**
	 * Counts orders due by now plus the window: with a 20-minute window, an order due in 15
	 * minutes counts and one due in 25 minutes does not.
	 */
	private int countActiveOrders(List<OrderInfo> orders) {
		long maxDeliveryTime = System.currentTimeMillis() + cfgPreparationTime;
		return (int) orders.stream().filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime).count();
	}

	/**
	 * Sums product counts across the list; on the current tab orders beyond the window are left
	 * out, while other tabs count every loaded order.
	 */
	private int countNumTotalProducts(List<OrderInfo> orders) {
		Stream<OrderInfo> ordersStream = orders.stream();
		if ("EN COURS".equals(menuBarController.getSelectedTabName())) {
			long maxDeliveryTime = System.currentTimeMillis() + cfgPreparationTime;
			ordersStream = ordersStream.filter(order -> order.getDelivery_date().getTime() <= maxDeliveryTime);
		}
		return ordersStream.mapToInt(OrderInfoHelper::getNumOrderProducts).sum();

	}

	@Override
	public void onChangeMode(int displayMode) {
		// The view is swapped before the reload so the new ordersController receives the data; the
		// mode is then saved and the selected tab reloaded.
		this.switchDisplayMode(displayMode);
		saveDisplayMode(displayMode);
		onTabClicked(menuBarController.getSelectedTabName());
	}

	/**
	 * Calls paginateOrders so that the ordersView is repainted.
	 */
	@Subscribe
	public void handleEvent(RedrawPageEvent event) {
		paginateOrders();
	}

	/**
	 * Sends an SMS only for orders of type "En Livraison" or "A Emporter" (case-insensitive) that
	 * have a non-blank phone. Delivery orders use the delivery message; take-away orders use the
	 * phone or plain take-away message depending on isTake_away_phone. A blank message sends
	 * nothing, and any exception is printed and swallowed.
	 */
	private void checkAndSendSms(OrderInfo order) {
		try {
			String customerPhone = order.getPhone_customer();
			String orderType = order.getType();
			if (customerPhone != null && !customerPhone.isBlank()
					&& (orderType.equalsIgnoreCase("En Livraison") || orderType.equalsIgnoreCase("A Emporter"))) {
				String message;
				if (orderType.equalsIgnoreCase("En Livraison")) {
					message = appConfig.getMessage_sms_after_order_delivery();
				} else if (order.isTake_away_phone()) {
					message = appConfig.getMessage_sms_after_order_takeaway_phone();
				} else {
					message = appConfig.getMessage_sms_after_order_takeaway();
				}
				if (message == null || message.isBlank()) {
					return;
				}
				smsService.sendSMS(customerPhone, message);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Handles an order being marked as prepared
	 */
	@Subscribe
	public void handleEvent(OrderPreparedEvent event) {
		OrderInfo order = event.order;
		// print order recap
		bgExecutor.execute(() -> printerHelper.printRecap(order, appConfig));
		// send sms
		if (appConfig.isSendSms()) {
			bgExecutor.execute(() -> {
				checkAndSendSms(order);
			});
		}
		bgExecutor.execute(() -> {
			// The list is updated in place on the background thread; the active ids are then
			// rebuilt from what remains.
			orders.remove(order);
			// Update counts
			long maxDeliveryTime = System.currentTimeMillis() + FabricationLineV4Controller.this.cfgPreparationTime;
			currentActiveOrdersIds = orders.stream().filter(activeOrder -> activeOrder.getDelivery_date().getTime() <= maxDeliveryTime).map(OrderInfo::getId)
					.collect(Collectors.toSet());
			numTotalProducts -= OrderInfoHelper.getNumOrderProducts(order);
			int medianPreparationTime = getMedianPreparationTime(orders);
			Platform.runLater(() -> {
				// Close the comment view
				Utils.eventBus.post(new CloseCommentBar());
				// Update the tabs
				numProductsTab.setNumProducts(numTotalProducts);
				// Every prepared order lowers the current count, but the history count rises only
				// for orders due today, because the history tab counts today's prepared orders.
				currentOrdersTab.setNumberOrders(--numCurrentOrders);
				LocalDate localDate = Instant.ofEpochMilli(order.getDelivery_date().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
				LocalDate today = LocalDate.now();
				if (localDate.equals(today)) {
					finishedOrdersTab.setNumberOrders(++numPreparedOrders);
				}
				durationTab.setDuration(medianPreparationTime > 0 ? medianPreparationTime : 0);
			});
			// Repaints from the shortened list and clamps the page in case the last page became
			// empty.
			paginateOrders();
		});
	}

	/**
	 * Repaginates the shared list on the background thread, keeps the current page when it still
	 * exists, otherwise moves to the last page, and then updates the page indicator on the FX
	 * thread.
	 */
	private void paginateOrders() {
		bgExecutor.execute(() -> {
			ordersController.paginateOrders(orders);
			int currPage = menuBarController.getCurrPage() < ordersController.getNumPages() ? menuBarController.getCurrPage()
					: ordersController.getNumPages() - 1;
			ordersController.changePage(currPage);
			int totalPages = ordersController.getNumPages();
			Platform.runLater(() -> menuBarController.updatePageInfo(currPage, totalPages));
		});
	}

	private void switchDisplayMode(int newDisplayMode) {
		// A non-positive mode falls back to LINES_MODE, and byLine follows from the result, so
		// later queries match the view.
		this.displayMode = newDisplayMode > 0 ? newDisplayMode : LINES_MODE;
		byLine = displayMode == LINES_MODE;
		Node ordersNode;
		switch (displayMode) {
		case LINES_MODE:
			// Each switch builds a new view and controller; the previous ordersController is
			// replaced and its view removed from the holder below.
			OrdersView ordersView = new OrdersView(appConfig.isIngredientIncluded());
			ordersController = ordersView.getController();
			ordersNode = ordersView;
			break;
		case FabricationLineV4Controller.SUPPLEMENTS_MODE:
			SupplementsView supplementsView = new SupplementsView();
			ordersController = supplementsView.getController();
			ordersNode = supplementsView;
			break;
		/*
		 * global supplements
		 */
		case FabricationLineV4Controller.GLOBAL_SUPPLEMENTS_MODE:
			GlobalSupplementsView globalSupplementsView = new GlobalSupplementsView();
			ordersController = globalSupplementsView.getController();
			ordersNode = globalSupplementsView;
			break;
		default:
			ordersNode = null;
			break;
		}
		ordersViewWrapper.getChildren().clear();
		ordersViewWrapper.getChildren().add(ordersNode);
	}

	/**
	 * Writes the mode into the shared config and saves it on the background thread; an IOException
	 * is logged at SEVERE and otherwise ignored.
	 */
	private void saveDisplayMode(int displayMode) {
		bgExecutor.execute(() -> {
			appConfig.setDisplayMode(displayMode);
			try {
				ConfigurationManager.INSTANCE.save(appConfig);
			} catch (IOException ex) {
				Logger.getLogger(FabricationLineV4Controller.class.getName()).log(Level.SEVERE, null, ex);
			}
		});
	}

}
