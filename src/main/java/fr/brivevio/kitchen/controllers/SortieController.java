/*
 * Drives an output screen that shows orders as panes packed into column pages. A query runs off
 * the JavaFX thread for the current mode (current orders, closed-later orders, or one day of
 * closed orders fetched 68 at a time). buildPane hands the rows to a screen object chosen by the
 * configured screen type and gets back panes keyed by order id, and addPaneOrder packs them into
 * page grids browsed with next and previous. The mode string type_orders, the key maps and the
 * LOAD_ORDERS_IN_PROGRESS flag are shared by all load paths. init must run first: it registers for
 * bus events, starts the clock and requeues stored MySQL jobs, whose orders the first load skips.
 */
package fr.brivevio.kitchen.controllers;

import com.google.common.eventbus.Subscribe;

import fr.norrebex.derby.services.LogOrderService;
import fr.norrebex.jobqueue.Job;
import fr.norrebex.jobqueue.MysqlJob;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.NotificationEvent;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortieController extends AbstractController implements PropertyChangeListener {

    @FXML
    GridPane orders_pane;

    @FXML
    Label label_time;

    @FXML
    Button btn_orders;

    @FXML
    Button btn_hitorique;

    @FXML
    Button btn_exit;
    @FXML
    Button btn_setting;
    @FXML
    GridPane btns_pane;

    @FXML
    Button btn_previous;

    @FXML
    Button btn_next;

    @FXML
    Button btn_later;

    /**
     * Singleton fetched in init; every query and count in this class goes through it.
     */
    private OrderService orderService;

    /**
     * Rows actually handed to the screen object, rebuilt by buildPane from ordersDB; loadLocal
     * removes single entries from it without a query.
     */
    private List<OrderInfo> orders;

    /**
     * Raw result of the last query, replaced wholesale by each load before buildPane reads it on
     * the JavaFX thread.
     */
    private List<OrderInfo> ordersDB;

    private double height_bloc_order;

    /**
     * Column index to the height already filled in that column of the page grid being packed,
     * reset to zero for each new page.
     */
    private HashMap<Integer, Double> list_height_panes;

    private Timer m_timer;

    /**
     * Pane per key, where the key is the order id, or the id, a space and a number for the extra
     * panes of an order that needs several panes.
     */
    private LinkedHashMap<String, GridPane> map_panes;

    /**
     * Flat, ordered copy of map_panes that addPaneOrder walks with init_size_panes as its cursor.
     */
    private List<GridPane> panes;

    /**
     * One grid per page; page indexes into it. In history mode it is not cleared between database
     * pages, so grids for later pages are appended.
     */
    private List<GridPane> paneOrders;

    private int page = 0;

    /**
     * Current mode, one of FINISHED, CLOSED or CLOSED_LATER; the load switches branch on it, and
     * init sets it to FINISHED before any load.
     */
    private String type_orders;

    @FXML
    Label name_screen;

    /**
     * Day shown in history mode, moved one day at a time by increase and decrease.
     */
    private Date dateCurrent;

    @FXML
    Label label_date;

    @FXML
    GridPane pane_date;

    @FXML
    Button button_date_previous;

    @FXML
    Button button_date_next;

    @FXML
    Label info_version;

    @FXML
    Label name_app;

    private final String READY = "ready";

    private int number_column;

    /**
     * Pattern behind the date label of the history view.
     */
    public final static SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");

    private final double height_max = Utils.getSize().getHeight() * 0.90;

    private GridPane paneOrder;

    private int index_order;

    private int number_bloc_order;

    /**
     * Order id to the highest extra-pane number n, so that keys "id", "id 1" up to "id n" exist in
     * map_panes; absent when the order has one pane.
     */
    private HashMap<Integer, Integer> duplicates_orders;

    private double width_screen;

    private String size_date;

    private final double HEIGHT_HEADER_ORDER = 50;

    private boolean add_timer;

    private String size_footer;

    private final String CLOSED = "closed";

    private final String FINISHED = "finished";

    /**
     * Order id to the label whose elapsed time the clock timer refreshes through reloadTimes.
     */
    private LinkedHashMap<Integer, Label> nodesTime;

    /**
     * Created once by buildPane on the first load, then reused with new rows and mode through
     * setInfoScreenSortie.
     */
    private ScreenSortieFactory screendSortie;

    private final String LOAD_ORDERS_LOCAL_EVT = "load_orders_local";

    private final String CLOSED_LATER = "closed_later";

    /**
     * Zero-based database page of the history view; the query offset first_result is this times
     * orders_per_page.
     */
    private int page_history;

    /**
     * Rows per history query: 150 closed orders give ceil(150 / 68) = 3 database pages starting at
     * offsets 0, 68 and 136.
     */
    private int orders_per_page = 68;

    private int number_orders;

    private int max_page_history;

    private int first_result;

    /**
     * Loop cursor of the packing loop, kept as a field and copied into init_size_panes when the
     * loop stops.
     */
    private int i;

    /**
     * Index in panes of the first pane not yet placed; the packing loop runs until it reaches
     * panes.size().
     */
    private int init_size_panes = 0;

    /**
     * Column index left by the last packing pass; the next pass reads ordersPanes[h] before
     * resetting it.
     */
    private int h;

    private GridPane griPaneOrder;

    /**
     * Columns of the page grid being filled, each a GridPane of fixed preferred height.
     */
    private GridPane[] ordersPanes;

    private boolean last_page;

    /**
     * Column where the next packing pass resumes, zero whenever a new page grid is opened.
     */
    private int init_column_pane;

    /**
     * Set when the current-orders button starts a switch and cleared when that load ends or fails,
     * so repeated presses in between do nothing.
     */
    private boolean CLICK_FINISHED;

    /**
     * Same guard as CLICK_FINISHED for the history button.
     */
    private boolean CLICK_CLOSED;

    private final String LOAD_ORDERS_EVT = "load_orders_evt";

    /**
     * Gate letting one load run at a time; a request made while it is true is dropped, not queued,
     * and the flag is cleared only after the build on the JavaFX thread or on failure.
     */
    private boolean LOAD_ORDERS_IN_PROGRESS;

    /**
     * Set by reloadOrders and cleared at the start of loadOrdersDB; if it is set again by the time
     * the query returns, loadOrdersDB queries once more.
     */
    private boolean DEMAND_CLOSE_ORDER;

    private LogOrderService logOrderService;

    private String MSG_ERROR_MYSQL = "error mysql";

    /**
     * Order ids of MySQL jobs requeued by closeOldOrder; passed only to the first load so those
     * orders stay off screen while their job is pending.
     */
    private List<Integer> excludedOrders;

    /**
     * True while the network alert is pending or shown, so repeated failure events open a single
     * dialog.
     */
    private boolean SHOW_ALERT;

    @Override
    public void init() {
        try {
            // Needed before any post reaches onNotificationEvent.
            Utils.eventBus.register(this);

            width_screen = Utils.getSize().width;

            // Narrow screens under 1000 pixels get the smaller date and footer text classes.
            if (width_screen < 1000) {
                size_date = "text_size_10";

                size_footer = "text_size_14";
            } else {
                size_date = "text_size_14";

                size_footer = "text_size_16";
            }

            number_column = appConfig.getNumberColumn();

            // Column width is the screen width split evenly, e.g. 1920 / 4 columns = 480 per
            // column.
            width_node = Utils.getSize().getWidth() / number_column;

            height_bloc_orders = 0;

            info_version.setText(" 1.72  ASSISTANCE TELEPHONIQUE : 01 00 00 00 00");

            info_version.getStyleClass().add(size_footer);

            name_app.getStyleClass().add(size_footer);

            label_date.getStyleClass().add(size_date);

            panes = new ArrayList<GridPane>();

            map_panes = new LinkedHashMap<String, GridPane>();

            duplicates_orders = new HashMap<Integer, Integer>();

            nodesTime = new LinkedHashMap<Integer, Label>();

            paneOrders = new ArrayList<GridPane>();

            // A missing image makes getResource return null; the exception that follows ends init
            // through the catch at the bottom.
            final Image image_exit = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());

            btn_exit.setGraphic(new ImageView(image_exit));

            final Image image_setting = new Image(getClass().getResource("/images/setting.png").toExternalForm());

            btn_setting.setGraphic(new ImageView(image_setting));

            final Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());

            final Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());

            btn_previous.setGraphic(new ImageView(imagePrevious));

            btn_next.setGraphic(new ImageView(imageNext));

            button_date_previous.setGraphic(new ImageView(imagePrevious));

            button_date_next.setGraphic(new ImageView(imageNext));

            list_height_panes = new HashMap<Integer, Double>();

            // Set before selectButton, which sizes btn_orders according to the mode.
            type_orders = FINISHED;

            dateCurrent = new Date();

            setDateCurrent();

            selectButton(btn_orders);

            deselectButton(btn_hitorique);

            deselectButton(btn_later);

            pane_date.setVisible(false);

            show_hidden_lines = true;

            // scheduleAtFixedRate takes its period in milliseconds; the task runs on the timer
            // thread, so all node updates are moved to the JavaFX thread.
            m_timer = new Timer();

            final SimpleDateFormat dateFormattertime = new SimpleDateFormat("HH:mm");

            m_timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    Platform.runLater(() -> {
                        final Date now = new Date();

                        label_time.setText(dateFormattertime.format(now));

                        // Only the current-orders view carries live elapsed-time labels.
                        if (type_orders != null && type_orders.equals(FINISHED)) {
                            reloadTimes(orders, nodesTime, false);
                        }

                        // Triggers when the clock minute is a multiple of ten, e.g. at :30, on
                        // every tick that falls in that minute.
                        if (now.getMinutes() % 10 == 0) {
                            forceGarbageCollector();
                        }

                    });
                }
            }, 0, Utils.TIME_RELOAD * 60);

            orderService = OrderService.getInstance();

            // A click on the pane closes the product detail pop-up unless a product click just set
            // click_valid_product; the flag is reset on every click.
            orders_pane.setOnMouseClicked(t -> {
                if (!click_valid_product) {
                    closePopUpDetailProduct();
                }

                click_valid_product = false;
            });

            // Order matters: the order types are loaded first because every query filters on
            // types_order, and closeOldOrder fills excludedOrders before the first load reads it.
            loadTypesOrder();

            closeOldOrder();

            loadOrders(excludedOrders);

            initTimerOrders();
        } catch (Exception ex) {
            // Any failure is logged and init stops where it failed, leaving the later steps
            // undone.
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    @Override
    public void loadOrders() {
        loadOrders(false, null);
    }

    public void loadOrders(List<Integer> excludedOrders) {
        loadOrders(false, excludedOrders);
    }

    /**
     * In the current-orders mode it reloads and shows the first page; from any other mode it
     * switches back to current orders without closing the pop-up.
     */
    public void loadOrders(boolean check, List<Integer> excludedOrders) {
        if (type_orders != null && type_orders.equals(FINISHED)) {
            loadOrders(true, true, false, excludedOrders);
        } else {
            loadOrdersFinished(false);
        }
    }

    /**
     * Runs on the JavaFX thread once ordersDB holds fresh rows; turns them into keyed panes
     * through the screen object, then lays them out through addPaneOrder.
     */
    private void buildPane(boolean show_orders, boolean last_page, boolean show_next) {

        // Outside history the key maps and pane list start empty; in history mode
        // duplicates_orders keeps entries from earlier database pages and the new ones are merged
        // in.
        if (type_orders == null || !type_orders.equals(CLOSED)) {
            if (map_panes != null) {
                map_panes.clear();
            }

            if (duplicates_orders != null) {
                duplicates_orders.clear();
            }

            panes.clear();
        }

        if (nodesTime != null) {
            nodesTime.clear();
        }

        final KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();

        if (orders != null) {
            orders.clear();
        } else {
            orders = new ArrayList<OrderInfo>();
        }

        // History shows every row. Other modes drop orders that still have a MySQL job in the
        // queue, so an order whose close is pending does not come back on screen.
        if (type_orders != null && type_orders.equals(CLOSED)) {
            orders.addAll(ordersDB);

        } else {
            for (final OrderInfo orderInfo : ordersDB) {
                System.out.println("order id ordersDB: " + orderInfo.getId());

                if (!existInJobQueue(orderInfo.getId())) {
                    orders.add(orderInfo);
                } else {
                    System.out.println("order id : " + orderInfo.getId() + " - orderInfo numero : " + orderInfo.getNumOrder(false));
                }
            }
        }

        // First build creates the screen object for the configured type and listens to its
        // property events; later builds only pass new rows and mode, and an empty map_panes (after
        // a mode switch) also resets its ready buttons.
        if (screendSortie == null) {
            screendSortie = createScreenSortie(screenMode, appConfig, orders, stage, type_orders);

            screendSortie.addPropertyChangeListener(this);

        } else {
            setInfoScreenSortie(orders, type_orders, map_panes.isEmpty());
        }

        if (screendSortie != null) {
            // The result array holds the keyed panes, the extra-pane counts and the time labels,
            // in that order, and is cast without checks.
            final Object[] result = screendSortie.buildPane();

            final LinkedHashMap<String, GridPane> map_panes_tmp = (LinkedHashMap<String, GridPane>) result[0];

            final HashMap<Integer, Integer> duplicates_orders_tmp = (HashMap<Integer, Integer>) result[1];

            final LinkedHashMap<Integer, Label> nodesTime_tmp = (LinkedHashMap<Integer, Label>) result[2];

            // map_panes is replaced outright while duplicates_orders and nodesTime are merged
            // into, so the latter keep earlier entries whenever they were not cleared above.
            map_panes = map_panes_tmp;

            duplicates_orders.putAll(duplicates_orders_tmp);

            mOrderPopUp = screendSortie.getmOrderPopUp();

            nodesTime.putAll(nodesTime_tmp);

        }

        addPaneOrder(show_orders, last_page, show_next);

    }

    @Override
    public void exit() {
        // Ends the JVM at once, which also stops the non-daemon clock timer.
        System.exit(0);
    }

    /**
     * Packs panes top-down into columns and columns into pages. A pane goes under the previous one
     * until the next pane is taller than the space left, then packing moves to the next column;
     * after the last column a new page grid opens. With 3 columns 900 high and panes 400 high: a
     * column takes two panes (800, 100 left), so a page holds six and the seventh starts page two.
     * A pane taller than a column is still placed, alone.
     */
    private void addPaneOrder(boolean show_orders, boolean last_page, boolean show_next) {
        // History keeps earlier page grids so pages fetched later are appended after them.
        if (type_orders == null || !type_orders.equals(CLOSED)) {
            paneOrders.clear();

            btns_pane.getChildren().clear();
        }

        init_size_panes = 0;

        panes.clear();

        if (type_orders != null && type_orders.equals(CLOSED)) {
            panes.addAll(map_panes.values());
        } else {
            // Outside history the panes follow the numeric key order of sortMaps, not the query
            // order.
            final TreeMap<String, GridPane> tMap = sortMaps();

            for (final String key : tMap.keySet()) {
                panes.add(map_panes.get(key));
            }
        }

        boolean initGridPaneOrder = false;

        if (panes.size() > 0) {
            do {
                // When appending without redisplay and the previous pass stopped in the last
                // column, a new page opens if the first pane does not fit in that column's
                // remaining height.
                if (!show_orders && init_column_pane == number_column - 1 && ordersPanes[h] != null) {
                    final double height_test = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);

                    if (panes.get(0).getPrefHeight() > height_test) {
                        initGridPaneOrder = true;
                    }
                }

                // Captured before the inner loop, which can set initGridPaneOrder; only a grid
                // opened in this pass is added to paneOrders.
                final boolean add_gridPane = last_page || initGridPaneOrder;

                if (last_page || initGridPaneOrder) {
                    h = 0;

                    griPaneOrder = new GridPane();

                    griPaneOrder.setVgap(5);

                    griPaneOrder.setHgap(5);

                    ordersPanes = new GridPane[number_column];

                    list_height_panes = new HashMap<Integer, Double>();

                    for (int j = 0; j < number_column; j++) {
                        ordersPanes[j] = new GridPane();

                        ordersPanes[j].setPrefHeight(Utils.getSize().getHeight() * 0.90);

                        ordersPanes[j].setPrefWidth(width_node);

                        list_height_panes.put(j, (double) 0);

                        griPaneOrder.add(ordersPanes[j], j, 0);

                        ordersPanes[j].setVgap(5);

                        ordersPanes[j].setHgap(5);
                    }

                    init_column_pane = 0;
                }

                i = init_size_panes;

                h = init_column_pane;

                // Fill the columns one after another until the current page is full
                for (; i < panes.size() && h < number_column; i++) {
                    final int number_node = ordersPanes[h].getChildren().size();

                    ordersPanes[h].add(panes.get(i), 0, number_node);

                    panes.get(i).getProperties().put("column", h);

                    list_height_panes.replace(h, list_height_panes.get(h) + panes.get(i).getPrefHeight());

                    // Fit is checked against the next pane, not the current one, so the column
                    // switch happens before the pane that would overflow.
                    if (i < panes.size() - 1) {
                        final double height_test = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);

                        if (panes.get(i + 1).getPrefHeight() > height_test) {
                            h++;

                            // Asks for a new page grid on the next outer pass, which matters once
                            // h passes the last column and the inner loop stops.
                            initGridPaneOrder = true;
                        }
                    }
                }

                init_size_panes = i;

                init_column_pane = h;

                if (add_gridPane) {
                    paneOrders.add(griPaneOrder);
                }

            } while (init_size_panes < panes.size());
        }

        // Redisplay resets to the first page; the arrows appear when there is more than one page
        // or when history has more database pages to fetch.
        if (show_orders) {
            orders_pane.getChildren().clear();

            if (paneOrders.size() > 0) {
                page = 0;

                orders_pane.add(paneOrders.get(page), 0, 0);

                if (paneOrders.size() > 1 || (type_orders != null && type_orders.equals(CLOSED) && max_page_history > 1)) {
                    btns_pane.add(btn_previous, 0, 0);

                    btns_pane.add(btn_next, 1, 0);
                }
            }
        }

        // Used after a history database page is appended, to move onto the first newly added page.
        if (show_next) {
            nextPaneOrders();
        }
    }

    public void next() {
        // True when the page shown is the last one already built.
        last_page = page == paneOrders.size() - 1;

        if (type_orders != null && type_orders.equals(CLOSED)) {
            // While database pages remain, next fetches the following one (page_history 2 gives
            // offset 136) and appends it without redisplay; show_next then advances to it.
            if (page_history < max_page_history - 1) {
                page_history++;

                first_result = page_history * orders_per_page;

                loadOrders(false, last_page, true, null);

            } else {
                nextPaneOrders();
            }

        } else {
            nextPaneOrders();
        }
    }

    private void nextPaneOrders() {
        if (page < paneOrders.size() - 1) {
            page++;

            orders_pane.getChildren().clear();

            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    public void previous() {
        // Moves only within built pages; history pages fetched earlier are still in paneOrders, so
        // no query is needed going back.
        if (page > 0) {
            page--;

            orders_pane.getChildren().clear();

            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Regroups ordersDB as finished, then send_bipper, then every other status, keeping query
     * order inside each group. Panes are later placed by sortMaps key, so this grouping shapes the
     * rows handed to the screen object.
     */
    private void sortOrders() {
        final List<OrderInfo> orders_finished = new ArrayList<OrderInfo>();

        final List<OrderInfo> orders_send_bipper = new ArrayList<OrderInfo>();

        final List<OrderInfo> orders_not_finished = new ArrayList<OrderInfo>();

        for (final OrderInfo order : ordersDB) {
            if (order.getStatus().equals("finished")) {
                orders_finished.add(order);
            } else if (order.getStatus().equals("send_bipper")) {
                orders_send_bipper.add(order);
            } else {
                orders_not_finished.add(order);
            }
        }

        ordersDB.clear();

        ordersDB.addAll(orders_finished);

        ordersDB.addAll(orders_send_bipper);

        ordersDB.addAll(orders_not_finished);
    }

    public void loadOrdersFinished() {
        loadOrdersFinished(true);
    }

    /**
     * checkPopUp decides whether the detail pop-up is closed first; the int-free overload from the
     * view passes true, the mode switch inside loadOrders passes false.
     */
    public void loadOrdersFinished(boolean checkPopUp) {
        if (checkPopUp) {
            closePopUpDetailProduct();
        }

        if (!CLICK_FINISHED) {
            CLICK_FINISHED = true;

            // The mode must change before loadOrders, since the background query branches on it.
            type_orders = FINISHED;

            pane_date.setVisible(false);

            if (map_panes != null) {
                map_panes.clear();
            }

            if (duplicates_orders != null) {
                duplicates_orders.clear();
            }

            if (nodesTime != null) {
                nodesTime.clear();
            }

            loadOrders(true, true, false, null);

            selectButton(btn_orders);

            deselectButton(btn_hitorique);

            deselectButton(btn_later);
        }
    }

    public void loadClosedOrder() {
        if (!CLICK_CLOSED) {
            CLICK_CLOSED = true;

            map_panes.clear();

            duplicates_orders.clear();

            if (nodesTime != null) {
                nodesTime.clear();
            }

            paneOrders.clear();

            btns_pane.getChildren().clear();

            type_orders = CLOSED;

            pane_date.setVisible(true);

            // Recounts the day's closed orders to bound paging: 0 orders give 0 pages, 69 give
            // ceil(69 / 68) = 2.
            number_orders = (int) orderService.getNumberClosedOrdersByDate(dateCurrent, types_order);

            max_page_history = (int) Math.ceil((double) number_orders / orders_per_page);

            first_result = 0;

            page_history = 0;

            loadOrders(true, true, false, null);

            selectButton(btn_hitorique);

            deselectButton(btn_orders);

            deselectButton(btn_later);
        }
    }

    private void selectButton(Button button) {
        // btn_orders is wider in the current-orders mode: on a 1920 pixel screen 32% gives 614.4
        // and 24% gives 460.8.
        if (type_orders != null && type_orders.equalsIgnoreCase(FINISHED)) {
            btn_orders.setPrefWidth(width_screen * 0.32);
        } else {
            btn_orders.setPrefWidth(width_screen * 0.24);
        }

        // Each class is removed or added only after a contains check, so no class ends up twice in
        // the list.
        if (button.getStyleClass().contains("text_size_12")) {
            button.getStyleClass().remove("text_size_12");
        }

        if (!button.getStyleClass().contains("text_size_16")) {
            button.getStyleClass().add("text_size_16");
        }

        if (button.getStyleClass().contains("border_0")) {
            button.getStyleClass().remove("border_0");
        }

        if (!button.getStyleClass().contains("bottom_border")) {
            button.getStyleClass().add("bottom_border");
        }

        if (!button.getStyleClass().contains("border_3498db")) {
            button.getStyleClass().add("border_3498db");
        }
    }

    /**
     * Mirror of selectButton: small text, no blue bottom border, border_0 class.
     */
    private void deselectButton(Button button) {
        if (button.getStyleClass().contains("text_size_16")) {
            button.getStyleClass().remove("text_size_16");
        }

        if (!button.getStyleClass().contains("text_size_12")) {
            button.getStyleClass().add("text_size_12");
        }

        if (button.getStyleClass().contains("bottom_border")) {
            button.getStyleClass().remove("bottom_border");
        }

        if (button.getStyleClass().contains("border_3498db")) {
            button.getStyleClass().remove("border_3498db");
        }

        if (!button.getStyleClass().contains("border_0")) {
            button.getStyleClass().add("border_0");
        }
    }

    public void loadLaterOrder() {
        // The key maps are not cleared here; buildPane clears them because this mode is not
        // CLOSED.
        type_orders = CLOSED_LATER;

        pane_date.setVisible(false);

        loadOrders(true, true, false, null);

        selectButton(btn_later);

        deselectButton(btn_orders);

        deselectButton(btn_hitorique);
    }

    public void increase() {
        // Calendar rolls across month and year ends when adding a day.
        final Calendar cal = Calendar.getInstance();

        cal.setTime(dateCurrent);

        cal.add(Calendar.DATE, 1);

        dateCurrent = cal.getTime();

        setDateCurrent();

        // Only history depends on the day, so only there are the count, paging and built pages
        // reset; other modes just reload.
        if (type_orders != null && type_orders.equals(CLOSED)) {
            number_orders = (int) orderService.getNumberClosedOrdersByDate(dateCurrent, types_order);

            max_page_history = (int) Math.ceil((double) number_orders / orders_per_page);

            first_result = 0;

            page_history = 0;

            paneOrders.clear();

            btns_pane.getChildren().clear();
        }

        // The reload is posted to the JavaFX thread queue rather than run inline.
        Platform.runLater(() -> loadOrders(true, true, false, null));
    }

    public void decrease() {
        // Same as increase, one day back.
        final Calendar cal = Calendar.getInstance();

        cal.setTime(dateCurrent);

        cal.add(Calendar.DATE, -1);

        dateCurrent = cal.getTime();

        setDateCurrent();

        if (type_orders != null && type_orders.equals(CLOSED)) {
            number_orders = (int) orderService.getNumberClosedOrdersByDate(dateCurrent, types_order);

            max_page_history = (int) Math.ceil((double) number_orders / orders_per_page);

            first_result = 0;

            page_history = 0;

            paneOrders.clear();

            btns_pane.getChildren().clear();
        }

        Platform.runLater(() -> loadOrders(true, true, false, null));
    }

    private void setDateCurrent() {
        // Shows dateCurrent in day-month-year form with dashes.
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }

    /**
     * Removes one order from the display without a query: its row, its time label, every pane key
     * ("12", "12 1", "12 2" when the extra-pane count is 2) and its count, then repacks and shows
     * the first page.
     */
    private void loadLocal(OrderInfo order) {
        try {
            orders.remove(order);

            nodesTime.remove(order.getId());

            if (duplicates_orders.get(order.getId()) != null) {
                final int number_duplicate = duplicates_orders.get(order.getId());

                for (int number_order = 0; number_order <= number_duplicate; number_order++) {
                    final String key_order = number_order == 0 ? String.valueOf(order.getId())
                            : order.getId() + " " + number_order;

                    map_panes.remove(key_order);
                }

            } else {
                map_panes.remove(String.valueOf(order.getId()));
            }

            duplicates_orders.remove(order.getId());

            // last_page true forces a fresh first page grid, so the packing starts from an empty
            // layout.
            addPaneOrder(true, true, false);

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        final String name_property = evt.getPropertyName();

        if (name_property != null && name_property.equals(LOAD_ORDERS_LOCAL_EVT)) {
            final OrderInfo order = (OrderInfo) evt.getNewValue();

            loadLocal(order);
        } else if (name_property != null && name_property.equals(LOAD_ORDERS_EVT)) {
            // Reloads only when the database holds more orders than are shown and fewer than 20
            // are shown: 25 stored and 18 shown reloads, 25 stored and 20 shown does not.
            int numberOrders = (int) orderService.getNumberOrders(types_order);

            if (numberOrders > orders.size() && orders.size() < 20) {
                reloadOrders(true, true, false);
            }

        } else {
            // Any other property name is left to the superclass handler.
            super.propertyChange(evt);
        }

    }

    private ScreenSortieFactory createScreenSortie(KitchenConstants.SCREEN_TYPE screenMode, AppConfig appConfig,
            List<OrderInfo> orders, Stage stage, String type_orders) {

        // Both name-grouped screen types map to ScreenSortieBine; the two grouped special types
        // always get true as their last argument instead of the config value; an unlisted type
        // falls back to ScreenSortie.
        switch (screenMode) {

            case OUTPUT:
                return new ScreenSortie(appConfig, orders, stage, type_orders, appConfig.isAssembleOtpions());

            case GROUPED_SPECIAL_OUTPUT:
                return new ScreenSortieSpecial(appConfig, orders, stage, type_orders, true);

            case GROUPED_SPECIAL_OUTPUT_MENU:
                return new ScreenSortieSpecialMenu(appConfig, orders, stage, type_orders, true);

            case SPECIAL_OUTPUT_GROUPED_BY_NAME:
                return new ScreenSortieBine(appConfig, orders, stage, type_orders, appConfig.isAssembleOtpions());

            case SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY:
                return new ScreenSortieBine(appConfig, orders, stage, type_orders, appConfig.isAssembleOtpions());

            default:
                return new ScreenSortie(appConfig, orders, stage, type_orders, appConfig.isAssembleOtpions());

        }

    }

    protected void closePopUpDetailProduct() {
        System.out.println("closePopUpDetailProduct*****************");

        // Closing is left to whatever is subscribed to this event on the shared bus.
        Utils.eventBus.post(new NotificationEvent("event_close_pop_up_order"));
    }

    private void setInfoScreenSortie(List<OrderInfo> orders, String type_orders, boolean initOrdersList) {
        screendSortie.setOrders(orders);

        screendSortie.setType_orders(type_orders);

        screendSortie.initPopUp();

        // Ready buttons are reset only when the caller reports an empty pane map.
        if (initOrdersList) {
            screendSortie.initbuttonsReady();
        }
    }

    /**
     * Queries on a fresh single-thread executor and applies the rows on the JavaFX thread.
     * shutdown after execute lets the submitted task finish and then the thread end. A null
     * type_orders makes the switch throw, which lands in the inner catch and clears the flags.
     */
    public void loadOrders(boolean show_orders, boolean last_page, boolean show_next, List<Integer> excludedOrders) {
        try {
            if (!LOAD_ORDERS_IN_PROGRESS) {
                LOAD_ORDERS_IN_PROGRESS = true;

                final ExecutorService exec = Executors.newSingleThreadExecutor();

                exec.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Read before the query and stored only after a successful build, so
                            // lastUpdated never claims data newer than what is shown.
                            Date nLastUpdate = orderService.lastUpdateAt();
                            
                            switch (type_orders) {

                                case FINISHED:
                                    // The excludedOrders parameter, not the field, is applied
                                    // here; only init passes a non-null list.
                                    ordersDB = orderService.getFinishedOrders(appConfig.isIngredientIncluded(),
                                            types_order, excludedOrders);

                                    sortOrders();

                                    break;

                                case CLOSED_LATER:
                                    ordersDB = orderService.getClosedLaterOrders(appConfig.isIngredientIncluded(),
                                            types_order);
                                    break;

                                case CLOSED:
                                    ordersDB = orderService.getClosedOrdersByDate(dateCurrent, appConfig
                                            .isIngredientIncluded(), types_order, first_result, orders_per_page);

                                    break;

                                default:
                                    ordersDB = orderService.getFinishedOrders(appConfig.isIngredientIncluded(),
                                            types_order, excludedOrders);

                                    break;

                            }

                            // Flags are cleared after the build, so a request arriving while the
                            // build is still queued is also dropped.
                            Platform.runLater(() -> {
                                buildPane(show_orders, last_page, show_next);

                                CLICK_FINISHED = false;

                                CLICK_CLOSED = false;

                                LOAD_ORDERS_IN_PROGRESS = false;
                                
                                lastUpdated = nLastUpdate;
                            });

                        } catch (Exception ex) {
                            LogToFile.log("severe", ex.getMessage(), ex);

                            CLICK_FINISHED = false;

                            CLICK_CLOSED = false;

                            LOAD_ORDERS_IN_PROGRESS = false;
                        }

                    }
                });

                exec.shutdown();

            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);

            LOAD_ORDERS_IN_PROGRESS = false;
        }
    }

    /**
     * Runs the query on the calling thread, which for bus events is the posting thread;
     * synchronized makes concurrent calls wait for each other. The demand flag is raised even when
     * the gate is closed, and loadOrdersDB checks it once its query returns.
     */
    public synchronized void reloadOrders(boolean show_orders, boolean last_page, boolean show_next) {
        try {

            DEMAND_CLOSE_ORDER = true;

            System.out.println("++++++ LOAD_ORDERS_IN_PROGRESS : " + LOAD_ORDERS_IN_PROGRESS);

            if (!LOAD_ORDERS_IN_PROGRESS) {
                LOAD_ORDERS_IN_PROGRESS = true;

                loadOrdersDB();

                Platform.runLater(() -> {
                    buildPane(show_orders, last_page, show_next);

                    CLICK_FINISHED = false;

                    CLICK_CLOSED = false;

                    LOAD_ORDERS_IN_PROGRESS = false;
                });

            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);

            LOAD_ORDERS_IN_PROGRESS = false;
        }
    }

    /**
     * Same mode switch as the background load but never applies exclusions. Exceptions are logged
     * here and not rethrown, so reloadOrders still schedules a build with whatever ordersDB holds.
     */
    public void loadOrdersDB() {
        try {

            DEMAND_CLOSE_ORDER = false;
            
            switch (type_orders) {

                case FINISHED:
                    ordersDB = orderService.getFinishedOrders(appConfig.isIngredientIncluded(),
                            types_order, null);

                    sortOrders();

                    break;

                case CLOSED_LATER:
                    ordersDB = orderService.getClosedLaterOrders(appConfig.isIngredientIncluded(), types_order);
                    break;

                case CLOSED:
                    ordersDB = orderService.getClosedOrdersByDate(dateCurrent, appConfig
                            .isIngredientIncluded(), types_order, first_result, orders_per_page);

                    break;

                default:
                    ordersDB = orderService.getFinishedOrders(appConfig.isIngredientIncluded(),
                            types_order, null);

                    break;

            }
            
            // A reload was requested while loading: load again
            if (DEMAND_CLOSE_ORDER) {
                // Repeats while the flag keeps being raised between queries; each round clears it
                // first.
                loadOrdersDB();
            }

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);

            LOAD_ORDERS_IN_PROGRESS = false;
        }
    }

    /**
     * Same key cleanup as loadLocal, without touching the rows or the layout.
     */
    private void deleteNodesOrder(int orderId) {
        try {
            nodesTime.remove(orderId);

            if (duplicates_orders.get(orderId) != null) {
                final int number_duplicate = duplicates_orders.get(orderId);

                for (int number_order = 0; number_order <= number_duplicate; number_order++) {
                    final String key_order = number_order == 0 ? String.valueOf(orderId)
                            : orderId + " " + number_order;

                    map_panes.remove(key_order);
                }

            } else {
                map_panes.remove(String.valueOf(orderId));
            }

            duplicates_orders.remove(orderId);

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }
    
    /**
     * Copies map_panes into a TreeMap ordered by order id, then by extra-pane number, so "3", "12
     * 1", "7", "12" come out as 3, 7, 12, "12 1". A key that is not numeric makes parseInt throw.
     */
    private TreeMap<String, GridPane> sortMaps() {
        // Keys are "orderId" or "orderId duplicateNumber"
        final TreeMap<String, GridPane> tMap = new TreeMap<String, GridPane>(new Comparator<String>() {

            @Override
            public int compare(String key1, String key2) {
                int part1Key1 = 0;
                int part2Key1 = 0;

                int part1Key2 = 0;
                int part2Key2 = 0;

                if (key1.indexOf(" ") != -1) {
                    final String[] arrayKey1 = key1.split(" ");

                    part1Key1 = arrayKey1 != null && arrayKey1.length > 0 ? Integer.parseInt(arrayKey1[0])
                            : Integer.parseInt(key1);

                    part2Key1 = arrayKey1 != null && arrayKey1.length > 1 ? Integer.parseInt(arrayKey1[1]) : 0;

                } else {
                    part1Key1 = Integer.parseInt(key1);
                }

                if (key2.indexOf(" ") != -1) {
                    final String[] arrayKey2 = key2.split(" ");

                    part1Key2 = arrayKey2 != null && arrayKey2.length > 0 ? Integer.parseInt(arrayKey2[0])
                            : Integer.parseInt(key2);

                    part2Key2 = arrayKey2 != null && arrayKey2.length > 1 ? Integer.parseInt(arrayKey2[1]) : 0;

                } else {
                    part1Key2 = Integer.parseInt(key2);
                }

                // The plain id key has number 0, so it sorts before its numbered extra panes.
                if (part1Key1 == part1Key2 && (part2Key1 != 0 || part2Key2 != 0)) {
                    return part2Key1 - part2Key2;
                }

                return part1Key1 - part1Key2;
            }

        });

        tMap.putAll(map_panes);

        return tMap;
    }

    /**
     * Replays jobs stored by the job queue: each MySQL job that can be rebuilt is requeued under
     * its stored id and its order id collected for exclusion; one that cannot is deleted. Other
     * job types are left alone, and a null job list leaves excludedOrders null.
     */
    private void closeOldOrder() {
        final JSONArray jobArray = Utils.managerJobQueue.getJobs();
        System.out.println("jobArray : " + jobArray);

        if (jobArray != null) {
            excludedOrders = new ArrayList<Integer>();

            for (int i = 0; i < jobArray.length(); i++) {
                final JSONObject jobObject = jobArray.getJSONObject(i);

                final String job_type = jobObject.isNull("job_type") ? "" : jobObject.getString("job_type");
                if (job_type.equals("job_type_mysql")) {
                    // A missing id_job falls back to 0.
                    final int idJob = jobObject.isNull("id_job") ? 0 : jobObject.getInt("id_job");

                    final MysqlJob job = MysqlJob.fromJson(jobObject, orderService);
                    System.out.println("job : " + job);

                    if (job != null) {
                        job.setIdJob(idJob);
                        excludedOrders.add(job.getIdOrder());

                        Utils.managerJobQueue.addJob(job);
                    } else {
                        Utils.managerJobQueue.deleteJob(idJob);
                    }
                }
            }
        }
    }

    /**
     * Called by the shared Guava event bus on the thread that posted the event.
     */
    @Subscribe
    public void onNotificationEvent(NotificationEvent notificationEvent) {
        switch (notificationEvent.getEvent()) {

            case "event_no_retry":
                // One dialog at a time; it is modal to the whole application and pressing OK ends
                // the program through exit.
                if (!SHOW_ALERT) {
                    SHOW_ALERT = true;

                    Platform.runLater(() -> {
                        final Alert alert = new Alert(Alert.AlertType.WARNING);
                        alert.setTitle("Message erreur");
                        alert.setHeaderText("");
                        alert.setContentText("Il semblerait qu'il y ait un probl\u00e8me r\u00e9seau. Nous n'arrivons pas \u00e0 fermer les commandes sur la caisse. Merci de v\u00e9rifier votre connexion r\u00e9seau et de relancer le logiciel. Si ce message r\u00e9appara\u00eet plusieurs fois, merci de prendre contact avec le support de Acme au 01 00 00 00 00");

                        alert.initOwner(stage);
                        alert.initModality(Modality.APPLICATION_MODAL);

                        final Optional<ButtonType> result = alert.showAndWait();
                        if (result.get() == ButtonType.OK) {
                            exit();
                        }
                        
                        alert.setOnHidden(t -> SHOW_ALERT = false);

                    });
                }

                break;
            case "load_orders_without_check":
                // Accepted and ignored.
                break;

            case "load_orders_with_check":
                // Same threshold as the LOAD_ORDERS_EVT property event: reload only when the
                // database has more orders and fewer than 20 are shown.
                final int numberOrders = (int) orderService.getNumberOrders(types_order);

                if (numberOrders > orders.size() && orders.size() < 20) {
                    reloadOrders(true, true, false);
                }
                
                break;

            default:
                break;

        }
    }
    
        /**
         * Linear scan of the live queue; true if any queued MySQL job targets this order id, false
         * when the manager or its queue is missing or empty.
         */
        private boolean existInJobQueue(Integer idOrder) {
        if (Utils.managerJobQueue != null && Utils.managerJobQueue.getJobQueue() != null && !Utils.managerJobQueue.getJobQueue().isEmpty()) {

            for (final Job job : Utils.managerJobQueue.getJobQueue().getJobs()) {
                if (job != null && job instanceof MysqlJob && ((MysqlJob) job).getIdOrder() == idOrder) {
                    return true;
                }
            }
        }

        return false;
    }

}
