/*
 * Drives a JavaFX kitchen dressing screen that shows orders as clickable blocks, four columns to a
 * page, in one of three views: pending, served later, or finished on a chosen day. loadOrders
 * fetches the list for the current view from OrderService on the FX thread. buildPane turns each
 * order into a button whose graphic stacks a header, comments, product lines, items and
 * supplements, summing their preferred heights, and addPaneOrder packs those buttons into pages. A
 * first click on a block marks the order as being dressed; a second click, or its send button,
 * validates the order and removes it locally before the server call, while clicking a product name
 * validates that single line and prints it when a printer answers. The valid_line and valid_order
 * flags stop a click on an inner control from also counting as a click on its block, and a timer
 * refreshes the clock and, in the pending view, the elapsed-minute labels kept in nodesTime.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.PaneComment;
import fr.brivevio.kitchen.components.PaneSupplement;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.ScreenLineNew;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.BipperService;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.SupplementSource;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * Relies on appConfig, width_node, lastUpdated, reloadTimes and initTimerOrders, none of which are
 * declared here, so they come from AbstractController.
 */
public class DressageController extends AbstractController {

    /**
     * Shows exactly one page at a time; addPaneOrder, next and previous clear it before adding the
     * page to show.
     */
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
    /**
     * Receives the previous/next buttons only when there is more than one page, and is emptied at
     * the start of every repaging.
     */
    @FXML
    GridPane btns_pane;
    @FXML
    Button btn_previous;
    @FXML
    Button btn_next;
    @FXML
    Button btn_later;

    private OrderService orderService;
    private LineService lineService;
    /**
     * Current order list for the active view; replaced by each loadOrders and shrunk in place by
     * loadLocal when an order is validated.
     */
    private List<OrderInfo> orders;

    /**
     * Running sum of the preferred heights of the rows added to the block being built; reset to
     * zero for each order in buildPane.
     */
    private double height_bloc_order;
    /**
     * Height already used in each of the four columns (keys 0 to 3) of the page being filled;
     * recreated for every page.
     */
    private HashMap<Integer, Double> list_height_panes;
    private Timer m_timer;
    private Timer m_timer_orders;
    /**
     * Flat copy of the block buttons in map_bloc_orders order, indexed by position while splitting
     * them into pages.
     */
    private List<Button> bloc_orders;
    /**
     * One GridPane per page, each holding up to four columns of blocks.
     */
    private List<GridPane> paneOrders;
    /**
     * Index into paneOrders of the page shown; kept across rebuilds and reset to 0 by addPaneOrder
     * when the page count drops below it.
     */
    private int page = 0;
    /**
     * One of "pending", "orders_later" or "finished"; chooses which service query loadOrders runs
     * and whether send buttons and line validation are active.
     */
    private String type_orders;
    @FXML
    Label name_screen;

    private java.util.Date time_refresh_time_order;

    /**
     * Day whose finished orders the history view lists; moved one day at a time by increase and
     * decrease.
     */
    private java.util.Date dateCurrent;
    @FXML
    Label label_date;
    @FXML
    GridPane pane_date;

    @FXML
    Button button_date_previous;

    @FXML
    Button button_date_next;
    /**
     * Product names longer than this get a name row of double height in getPaneName.
     */
    private int max_length_product = 30;
    /**
     * Upper bound on the summed name lengths packed into one supplement text in
     * getListSupplements; the "+" separators are not counted.
     */
    private int max_length_supplement = 30;

    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");

    private int number_column = 4;
    private int number_row = 2;

    /**
     * Height of name rows and comment panes; starts at 45, but addPaneOrder sets it to 40, so
     * every pass built after the first paging uses 40.
     */
    private double height_element = 45;
    private double height_element_item = 35;
    private double height_footer = 40;
    private double height_footer_detail = 60;
    private Image image_warning;
    /**
     * Guard flags read by changeStatutDressage; while any is true a click on an order block is
     * ignored.
     */
    private boolean open_popUp = false;
    private boolean valid_line = false;
    private boolean valid_order = false;
    private boolean first_load = true;
    /**
     * Elapsed-minute label of each displayed order by order id, filled by getPaneTop and handed to
     * reloadTimes by the clock timer.
     */
    private LinkedHashMap<Integer, Label> nodesTime;
    /**
     * Block button of each displayed order by order id; insertion order follows the order list, so
     * it also fixes the paging order.
     */
    private LinkedHashMap<Integer, Button> map_bloc_orders;

    private final String PENDING = "pending";

    /**
     * Sets up images, texts and services, opens the pending view on today's date, loads the orders
     * and starts the inherited order timer.
     */
    @Override
    public void init() {
        try {
            Utils.loadLanguages();
            setTexts();

            // Inherited width used for the comment panes; a quarter of the screen width, the same
            // as every block column.
            width_node = getWidthBloc();
            bloc_orders = new ArrayList<>();
            paneOrders = new ArrayList<>();
            Image image_exit = new Image(this.getClass().getResource("/images/btn_off.png").toExternalForm());
            image_warning = new Image(this.getClass().getResource("/images/warning.png").toExternalForm());

            btn_exit.setGraphic(new ImageView(image_exit));
            Image image_setting = new Image(this.getClass().getResource("/images/setting.png").toExternalForm());
            btn_setting.setGraphic(new ImageView(image_setting));

            Image imageNext = new Image(this.getClass().getResource("/images/1rightarrow.png").toExternalForm());
            Image imagePrevious = new Image(this.getClass().getResource("/images/1leftarrow.png").toExternalForm());
            button_date_previous.setGraphic(new ImageView(imagePrevious));
            button_date_next.setGraphic(new ImageView(imageNext));
            btn_previous.setGraphic(new ImageView(imagePrevious));
            btn_next.setGraphic(new ImageView(imageNext));

            list_height_panes = new HashMap<>();
            // Uses the configured screen title when it is non-null and non-empty, otherwise the
            // localized default title.
            String nameScreen = appConfig.getScreenTitle();
            name_screen.setText(nameScreen != null && !nameScreen.isEmpty() ? nameScreen
                    : Utils.getIntString("Text.title.dressage"));

            // The task runs on the Timer's own thread, so the UI work is handed to
            // Platform.runLater; the first run has no delay and later runs repeat every
            // Utils.TIME_RELOAD * 60 milliseconds, scheduleAtFixedRate taking its period in
            // milliseconds.
            Timer m_timer = new Timer();
            final SimpleDateFormat dateFormattertime = new SimpleDateFormat("HH:mm");
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            Date now = new Date();

                            System.out.println("++++++++++++now : " + now);
                            label_time.setText(dateFormattertime.format(now));
                            // Only the pending view has its elapsed minutes refreshed; the later
                            // and history views keep the values computed when their blocks were
                            // built.
                            if (type_orders != null && type_orders.equals(PENDING)) {
                                reloadTimes(orders, nodesTime, true);
                            }
                        }
                    });

                }
            },
                    0,
                    Utils.TIME_RELOAD * 60);

            // OrderService comes from a shared getInstance, while LineService is created for this
            // controller.
            orderService = OrderService.getInstance();
            lineService = new LineService();
            // The controller starts in the pending view, with the history date set to today and
            // its date pane hidden.
            type_orders = PENDING;
            dateCurrent = new java.util.Date();
            setDateCurrent();
            selectButton(btn_orders);
            deselectButton(btn_hitorique);
            deselectButton(btn_later);
            pane_date.setVisible(false);
            // Both maps must exist before loadOrders, because buildPane clears them and fills them
            // again.
            nodesTime = new LinkedHashMap<>();
            map_bloc_orders = new LinkedHashMap<>();
            loadOrders();
            initTimerOrders();
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);

        }

    }

    /**
     * Reloads the list for the current view and rebuilds every block and page.
     */
    @Override
    public void loadOrders() {
        // The new thread only posts work to the FX thread, so the service calls and the UI rebuild
        // both run on the FX application thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the service's last-update time in the inherited lastUpdated field
                        // before fetching the orders.
                        Date nLastUpdate = orderService.lastUpdateAt();
                        lastUpdated = nLastUpdate;

                        // An unknown view name falls back to the pending query.
                        switch (type_orders) {
                            case PENDING:
                                orders = orderService.getPendingOrders(appConfig.isIngredientIncluded());
                                break;
                            case "orders_later":
                                orders = orderService.getLaterOrders(appConfig.isIngredientIncluded());
                                break;
                            case "finished":
                                orders = orderService.getOldOrdersByDate(dateCurrent, appConfig.isIngredientIncluded());
                                break;
                            default:
                                orders = orderService.getPendingOrders(appConfig.isIngredientIncluded());
                                break;
                        }
                        // Cleared here so that a send-button click still in progress from the
                        // previous pass cannot make the new blocks ignore clicks.
                        valid_order = false;
                        buildPane();
                    }
                });
            }
        }).start();

    }

    /**
     * Builds one block button per order and then repages them; every row's preferred height is
     * added to height_bloc_order so the block's button can be sized to fit all of its rows.
     */
    private void buildPane() {
        // valid_line is also reset here; a product-name click clears it once it has been handled.
        valid_line = false;
        // The maps are emptied first so that blocks and time labels of orders gone from the new
        // list disappear.
        nodesTime.clear();
        map_bloc_orders.clear();
        if (orders != null) {
            for (OrderInfo order : orders) {
                height_bloc_order = 0;
                GridPane paneOrder = new GridPane();
                paneOrder.getStyleClass().add("bg_transparent");
                GridPane pane_top = getPaneTop(order);
                height_bloc_order += pane_top.getPrefHeight();

                paneOrder.add(pane_top, 0, 0);
                int i = 1;
                // An order comment made only of spaces gets no pane.
                if (order.getComment() != null && !order.getComment().trim().isEmpty()) {
                    GridPane paneComment = new PaneComment().width(width_node).height(height_element).comment(order.getComment()).build();

                    paneOrder.add(paneComment, 0, i++);
                    height_bloc_order += paneComment.getPrefHeight();
                }

                String type_line_test = "";
                // The sorted list replaces the order's line collection, so the click handlers
                // later count and see the lines in "now"-first order.
                List<LineOrder> lines_after_sort = sortLinesByTimeOrder(order);
                order.setLineOrderCollection(lines_after_sort);
                boolean add_later = false;
                for (LineOrder line : order.getLineOrderCollection()) {
                      // Lines flagged by getLineSuivi are never drawn, but they still count in the
                      // line total passed to label printing.
                      if (line.getLineSuivi()) {
                        continue;
                    }
                    // For an order whose bipper has been recalled, only lines served "later"
                    // (exact case) are shown.
                    if (order.getRecallBipper()) {
                        if (line.getTimeServed() == null || !line.getTimeServed().equals("later")) {
                            continue;
                        }
                    }

                    // The separator label is added once per order, before the first "later" line;
                    // since "now" lines are sorted first, it marks the boundary between them.
                    if (!add_later) {
                        if (line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("later")) {
                            Label label_later = new Label(" **********" + Utils.getIntString("Text.signal.later") + "******** ");
                            label_later.getStyleClass().add("text_size_16");
                            label_later.setPrefWidth(Utils.getSize().getWidth() * 0.25d);
                            label_later.setPrefHeight(height_element);
                            height_bloc_order += label_later.getPrefHeight();
                            paneOrder.add(label_later, 0, i);
                            i++;
                            add_later = true;
                        }
                    }

                    type_line_test = line.getTypeOrder();
                    List<ScreenLineNew> screensLine = new ArrayList<>();
                    screensLine.addAll(line.getScreenLineCollection());
                    // Only the first screen line of the line, if any, drives the name row's
                    // status.
                    ScreenLineNew screenLine = !screensLine.isEmpty() ? screensLine.get(0) : null;
                    GridPane pane_name_line = getPaneName(screenLine, line, order);

                    paneOrder.add(pane_name_line, 0, i);
                    height_bloc_order += pane_name_line.getPrefHeight();
                    i++;
                    // Supplements with no item id belong to the line itself and are drawn right
                    // under the product name, before any item.
                    List<Supplement> line_supplements = new ArrayList<>();
                    for (Supplement supplement : line.getSupplementCollection()) {
                        if (supplement.getIdItem() == null) {
                            line_supplements.add(supplement);
                        }
                    }
                    List<FlowPane> list_pane_supplement = getListTextSupplements(order,line,
                            line_supplements, max_length_supplement);
                    for (FlowPane supplement : list_pane_supplement) {

                        GridPane paneSupplement = new PaneSupplement(supplement, getWidthBloc(), height_element_item);
                        paneOrder.add(paneSupplement, 0, i);
                        height_bloc_order += paneSupplement.getPrefHeight();

                        i++;
                    }
                    // Each item row is followed by the supplements whose item id matches that
                    // item's id; the full supplement collection is scanned once per item.
                    for (Item item : line.getItemCollection()) {
                        List<Supplement> item_supplements = new ArrayList<>();
                        for (Supplement supplement : line.getSupplementCollection()) {
                            if (supplement.getIdItem() != null) {
                                if (Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                                    item_supplements.add(supplement);
                                }
                            }

                        }
                        GridPane pane_item = getPaneItem(item, order, line);
                        paneOrder.add(pane_item, 0, i);
                        height_bloc_order += pane_item.getPrefHeight();

                        i++;
                        List<FlowPane> list_pane_supplement_item = getListTextSupplements(order,line,
                                item_supplements, max_length_supplement);
                        for (FlowPane supplement : list_pane_supplement_item) {

                            GridPane paneSupplement = new PaneSupplement(supplement, getWidthBloc(), height_element_item);
                            paneOrder.add(paneSupplement, 0, i);
                            height_bloc_order += paneSupplement.getPrefHeight();

                            i++;
                        }
                    }
                    // The line comment, if non-empty, closes the line's rows; unlike the order
                    // comment it is not trimmed, so a comment of spaces still gets a pane.
                    if (line.getComment() != null && !line.getComment().isEmpty()) {
                        GridPane paneCommentLine = new PaneComment().width(width_node).height(height_element).comment(line.getComment()).build();

                        paneOrder.add(paneCommentLine, 0, i++);
                        height_bloc_order += paneCommentLine.getPrefHeight();
                    }

                }
                // Send buttons appear only on non-canceled orders in the pending view.
                if (!order.getCanceled() && type_orders.equals(PENDING)) {
                    GridPane pane_send = new GridPane();

                    Button button_send = new Button(Utils.getIntString("Text.send.salle"));
                    button_send.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            // Set before validOrder so that changeStatutDressage, which checks
                            // this flag, takes no further action on this block. It is cleared once
                            // this click has been handled, so later clicks on other blocks count.
                            valid_order = true;
                            Platform.runLater(() -> valid_order = false);
                            validOrder(order);
                        }
                    });
                    pane_send.getStyleClass().add("text_white");
                    button_send.getStyleClass().add("bg_3498db");
                    pane_send.setPrefWidth(Utils.getSize().getWidth() * 0.25d);
                    pane_send.setPrefHeight(40);
                    button_send.setPrefWidth(Utils.getSize().getWidth() * 0.25d);
                    button_send.setPrefHeight(40);
                    // The send button's 40 is added to the block height; it is the last row, so
                    // the row index is not advanced.
                    height_bloc_order += 40;
                    pane_send.add(button_send, 0, 0);

                    paneOrder.add(pane_send, 0, i);
                }
                // The whole block is a Button whose graphic is the stacked pane, so a click
                // anywhere inside it, including on inner controls, reaches this mouse handler.
                Button btn_order = new Button();
                btn_order.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        changeStatutDressage(order);
                    }
                });

                // The pane and its button get the same summed height, which addPaneOrder later
                // reads to decide where the block fits.
                paneOrder.setPrefHeight(height_bloc_order);

                paneOrder.setPrefWidth(getWidthBloc());
                btn_order.setPrefHeight(height_bloc_order);

                btn_order.setPrefWidth(getWidthBloc());
                btn_order.setGraphic(paneOrder);
                // Orders already marked as being dressed are drawn with the orange class; others
                // get the white one.
                if (order.getDressageCooking()) {
                    btn_order.getStyleClass().add("bg_orange_light");
                } else {
                    btn_order.getStyleClass().add("bg_white");
                }
                // Keyed by order id; a repeated id would replace the earlier block while keeping
                // its original position.
                map_bloc_orders.put(order.getId(), btn_order);
            }
        }
        // Paging runs after every block is built, since it needs all the heights.
        addPaneOrder();
    }

    /**
     * Splits the blocks into pages of four columns, filling each column top-down until the next
     * block no longer fits, then moving right.
     */
    private void addPaneOrder() {
        paneOrders.clear();
        btns_pane.getChildren().clear();
        bloc_orders.clear();
        int i, j;
        int init_size_panes = 0;
        // Pages follow the map's insertion order, which is the order list order.
        bloc_orders.addAll(map_bloc_orders.values());
        if (bloc_orders.size() > 0) {

            // Each pass builds one page; it always places at least one block, because the first
            // block of the first column is added without a size check, so the loop ends.
            do {
                int h = 0;
                GridPane griPaneOrder = new GridPane();
                griPaneOrder.setVgap(5);
                griPaneOrder.setHgap(5);
                GridPane[] ordersPanes = new GridPane[4];
                list_height_panes = new HashMap<>();
                // Each column is 82% of the screen height tall.
                double height_bloc = Utils.getSize().getHeight() * 0.82d;
                // Forces the name-row height to 40 for every later build.
                height_element = 40;
                for (j = 0; j < 4; j++) {
                    ordersPanes[j] = new GridPane();
                    ordersPanes[j].setPrefHeight(height_bloc);
                    ordersPanes[j].setPrefWidth(getWidthBloc());
                    list_height_panes.put(j, 0d);
                    griPaneOrder.add(ordersPanes[j], j, 0);
                    ordersPanes[j].setVgap(5);
                    ordersPanes[j].setHgap(5);
                }
                // Stops when all blocks are placed or when the fourth column has been passed,
                // leaving i at the first block not yet placed.
                for (i = init_size_panes, h = 0; i < bloc_orders.size() && h < 4; i++) {

                    double height = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                    int number_node = ordersPanes[h].getChildren().size();
                    ordersPanes[h].add(bloc_orders.get(i), 0, number_node);
                    list_height_panes.replace(h, list_height_panes.get(h) + bloc_orders.get(i).getPrefHeight());
                    // Example with a column of 820: blocks of 300 and 400 leave 120 free, so a
                    // next block of 200 moves to the next column; the 5-pixel vertical gaps are
                    // not counted in this check.
                    if (i < bloc_orders.size() - 1) {
                        double height_test = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                        if (bloc_orders.get(i + 1).getPrefHeight() > height_test) {

                            h++;
                        }
                    }
                }
                // The next page starts with the first block this page could not take.
                init_size_panes = i;

                paneOrders.add(griPaneOrder);

            } while (init_size_panes < bloc_orders.size());
        }
        orders_pane.getChildren().clear();

        if (paneOrders.size() > 0) {
            // When blocks were removed and the old page no longer exists, the view jumps back to
            // the first page.
            if (page >= paneOrders.size()) {
                page = 0;
            }
            orders_pane.add(paneOrders.get(page), 0, 0);
            // Paging buttons are shown only when there is more than one page.
            if (paneOrders.size() > 1) {
                btns_pane.add(btn_previous, 0, 0);
                btns_pane.add(btn_next, 1, 0);
            }
        }
    }

    /**
     * Builds a "BIP" cell with the bipper number, colored by how long the order has been open.
     */
    private GridPane addPaneBipp(OrderInfo order, double prefWidth, double prefHeight) {
        GridPane pane_bipper = new GridPane();

        pane_bipper.setPrefWidth(prefWidth);
        pane_bipper.setPrefHeight(prefHeight);
        Label label_bipp = new Label("BIP");
        label_bipp.setAlignment(Pos.BOTTOM_CENTER);
        Label label_val_bipp = new Label(String.valueOf(order.getBipper()));
        label_val_bipp.setAlignment(Pos.TOP_CENTER);
        label_bipp.setPrefWidth(pane_bipper.getPrefWidth());
        label_bipp.setPrefHeight(pane_bipper.getPrefHeight() * 0.5);
        label_val_bipp.setPrefWidth(pane_bipper.getPrefWidth());
        label_val_bipp.setPrefHeight(pane_bipper.getPrefHeight() * 0.5);

        label_bipp.getStyleClass().add("text_size_16");
        label_val_bipp.getStyleClass().add("text_size_16");
        label_val_bipp.getStyleClass().add("text_white");
        label_bipp.getStyleClass().add("text_white");

        // Closed orders are timed up to their closing time minus one hour (getDateClosed); all
        // others up to now.
        long time_order = order.getCreated().getTime();
        Date date_now = null;

        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = getDateClosed(order.getClosedAt());
        } else {
            date_now = new Date();

        }
        // The four ranges, under 8, 8 to 11, 12 to 29 and 30 or more minutes, cover every value,
        // so each cell gets exactly one background class; a negative result falls in the first.
        int time_elapsed = getTimeElapsed(time_order, date_now);
        if (time_elapsed < 8) {
            pane_bipper.getStyleClass().add("bg_6ab04c");
        }
        if (time_elapsed >= 8 && time_elapsed < 12) {
            pane_bipper.getStyleClass().add("bg_f9ca24");
        }
        if (time_elapsed >= 12 && time_elapsed < 30) {
            pane_bipper.getStyleClass().add("bg_f0932b");
        }
        if (time_elapsed >= 30) {
            pane_bipper.getStyleClass().add("bg_eb4d4b");
        }
        pane_bipper.add(label_bipp, 0, 0);
        pane_bipper.add(label_val_bipp, 0, 1);
        return pane_bipper;

    }

    /**
     * Switches to the history view: shows the date picker, shrinks the footer heights and reloads
     * for dateCurrent.
     */
    public void loadOrderFinished() {
        type_orders = "finished";
        pane_date.setVisible(true);
        height_footer_detail = 20;
        height_footer = 0;
        selectButton(btn_hitorique);
        deselectButton(btn_orders);
        deselectButton(btn_later);
        loadOrders();

    }

    /**
     * Switches back to the pending view and restores the footer heights that the history view
     * shrinks.
     */
    public void loadOrderPending() {
        type_orders = PENDING;
        pane_date.setVisible(false);
        height_footer_detail = 60;
        height_footer = 40;
        selectButton(btn_orders);
        deselectButton(btn_hitorique);
        deselectButton(btn_later);
        loadOrders();
    }

    /**
     * Marks a view button as selected; each class is checked before being added or removed, so
     * repeated calls never add a duplicate entry to the style class list.
     */
    private void selectButton(Button button) {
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
     * Reverse of selectButton, with the same guards against duplicate classes.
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

    /**
     * Validates one product line and prints its label first when a printer answers at the
     * configured address.
     */
    private void validLine(LineOrder line, int bipper, int size, String typeOrder, String num_order) {
        System.out.println("valid line 1: " + valid_line);

        // Outside the pending view a name click does nothing.
        if (type_orders.equals(PENDING)) {
            try {
                // If printLabel throws, the catch is reached before setNbPrint and
                // lineService.validLine, so the line stays unvalidated; with no printer connected
                // the line is validated without a label.
                if (Utils.isPrinterConnected(appConfig.getPrinterIpAdress())) {
                    printLabel(line, bipper, size, typeOrder, num_order);
                    lineService.setNbPrint(line.getId());
                }
                lineService.validLine(line);
            } catch (IOException ex) {
                LogToFile.log("severe", ex.getMessage(), ex);

            }
        }
    }

    /**
     * A new PrinterUtils is created for every label; the size argument is the number of lines in
     * the order.
     */
    private void printLabel(LineOrder line, int bipper, int size, String typeOrder, String num_order) throws IOException {
        PrinterUtils pinter = new PrinterUtils();
        pinter.printLabelKitchen(line, size, bipper, typeOrder, num_order);
    }

    /**
     * Removes the block at once with loadLocal, then posts the service call and the bipper call to
     * the FX thread.
     */
    private void validOrder(OrderInfo order) {
        loadLocal(order, false);
        new Thread(() -> {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The bipper number is read before orderService.validOrder runs, so the number
                    // called is the one the order held when clicked.
                    int bipper = order.getBipper();
                    orderService.validOrder(order);
                    sendBipper(bipper);

                }
            });
        }
        ).start();

    }

    /**
     * Ends the whole JVM with status 0.
     */
    @Override
    public void exit() {
        System.exit(0);
    }

    /**
     * Moves one page forward, doing nothing on the last page.
     */
    public void next() {
        if (page < paneOrders.size() - 1) {
            page++;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }

    }

    /**
     * Moves one page back, doing nothing on the first page.
     */
    public void previous() {
        if (page > 0) {
            page--;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);

        }
    }

    /**
     * Returns the lines with every "now" line (any case) first and all others after, each group
     * keeping its original order; lines with no type take the order's type, which changes the line
     * objects themselves.
     */
    private List<LineOrder> sortLinesByTimeOrder(OrderInfo order) {
        List<LineOrder> lines = new ArrayList<>();
        List<LineOrder> lines_sp = new ArrayList<>();
        List<LineOrder> lines_emp = new ArrayList<>();
        for (LineOrder line : order.getLineOrderCollection()) {
            if (line.getTypeOrder() == null) {
                line.setTypeOrder(order.getType());
            }
            if (line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("now")) {
                lines_sp.add(line);
            } else {
                lines_emp.add(line);
            }
        }

        lines.addAll(lines_sp);
        lines.addAll(lines_emp);
        return lines;
    }

    /**
     * Whole minutes from time_order to date_now, truncated: 119,999 ms gives 1; a date_now before
     * the order gives zero or a negative count.
     */
    public int getTimeElapsed(long time_order, Date date_now) {
        long diff = date_now.getTime() - time_order;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        return (int) minutes;
    }

    /**
     * Joins the names with "+", e.g. ["Bacon", "Cheddar"] gives "Bacon+Cheddar"; an empty list
     * gives an empty text.
     */
    private String getStringList(List<String> supplements) {
        String[] tabSupplement = new String[supplements.size()];
        tabSupplement = supplements.toArray(tabSupplement);
        String supplement_text = String.join("+", tabSupplement);
        return supplement_text;
    }

    /**
     * Sum of the name lengths only, without the separators getStringList would add.
     */
    private int lengthList(List<String> supplements) {
        int length = 0;
        for (String supplement : supplements) {
            length += supplement.length();
        }
        return length;
    }

    /**
     * Always returns a single entry: all supplement names, with the status of the last supplement
     * in the list; an empty list yields an empty status and no names.
     */
    private List<SupplementSource> getScreenStatus(List<Supplement> list_supplements) {

        List<SupplementSource> new_supplements = new ArrayList<>();
        String status_supplement = "";

        List<String> text_supplement = new ArrayList<>();
        for (Supplement supplement : list_supplements) {

            text_supplement.add(supplement.printNameAlias());

            status_supplement = supplement.getStatus();

        }
        new_supplements.add(new SupplementSource(status_supplement, text_supplement));
        return new_supplements;

    }

    /**
     * Switches to the view of orders served later, hiding the date picker and restoring the normal
     * footer heights.
     */
    public void loadOrderLater() {
        type_orders = "orders_later";
        pane_date.setVisible(false);
        height_footer_detail = 60;
        height_footer = 40;
        selectButton(btn_later);
        deselectButton(btn_orders);
        deselectButton(btn_hitorique);
        loadOrders();
    }

    /**
     * Moves the history day forward by one; Calendar handles month and year rollover, so 31-12
     * becomes 01-01 of the next year.
     */
    public void increase() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(java.util.Calendar.DATE, 1);
        dateCurrent = cal.getTime();
        setDateCurrent();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The reload runs whatever the current view is, although only the history view's
                // query uses the date.
                loadOrders();
            }
        });
    }

    /**
     * Moves the history day back by one, with the same rollover and reload as increase.
     */
    public void decrease() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(java.util.Calendar.DATE, -1);
        dateCurrent = cal.getTime();
        setDateCurrent();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loadOrders();
            }
        });
    }

    /**
     * Shows dateCurrent in dd-MM-yyyy form.
     */
    private void setDateCurrent() {
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }

    /**
     * Calls the bipper only when a port is configured; a new BipperService is opened for each
     * call.
     */
    private void sendBipper(int bipper) {
        System.out.println("appConfig.getBipperPort() : " + appConfig.getBipperPort());
        if (appConfig.getBipperPort() != null && !appConfig.getBipperPort().isEmpty()) {
            BipperService bipperService = new BipperService(appConfig.getBipperPort());
            bipperService.initAndCallBipper(bipper);
        }
    }

    /**
     * Applies a status change to the screen without refetching: true adds the orange class to the
     * order's existing block, false drops the order from the maps and the list and repages the
     * remaining blocks without rebuilding them.
     */
    private void loadLocal(OrderInfo order, boolean change_status) {
        if (change_status) {
            order.setDressageCooking(true);
            if (map_bloc_orders.get(order.getId()) != null) {
                Button btn_order = map_bloc_orders.get(order.getId());
                if (order.getDressageCooking()) {
                    btn_order.getStyleClass().add("bg_orange_light");
                } else {
                    btn_order.getStyleClass().add("bg_white");
                }

            }
        } else {
            nodesTime.remove(order.getId());
            map_bloc_orders.remove(order.getId());
            orders.remove(order);
            addPaneOrder();
        }
    }

    /**
     * Builds the row of one product line: a quantity cell, the upper-cased name inside a clickable
     * button and, for lines already printed, a re-print button; names longer than
     * max_length_product double the row height.
     */
    private GridPane getPaneName(ScreenLineNew screenLine, LineOrder line, OrderInfo order) {
        String status_cercle = "";
        List<SupplementSource> status_screen = getScreenStatus(line.getSupplementCollection());
        if (screenLine != null) {
            status_screen.add(new SupplementSource(screenLine.getStatus()));
        }
        int nb_cercle = status_screen.size();
        if (screenLine == null) {

            if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                String status = "finished";
                int pending = 0;
                int finished = 0;
                for (Supplement supplement : line.getSupplementCollection()) {
                    if (supplement.getStatus().equals(PENDING)) {
                        pending++;
                    }
                    if (supplement.getStatus().equals("finished")) {
                        finished++;
                    }

                    if (!supplement.getStatus().equals("finished")) {
                        status = "";
                    }

                }
                if (pending > 0) {
                    status_cercle = PENDING;
                } else {
                    if (status.equals("finished")) {
                        if (finished > 0) {
                            status_cercle = "finished";
                        }
                    } else {
                        status_cercle = finished > 0 ? PENDING : "start";
                    }

                }

            } else {
                status_cercle = "start";
            }

        } else {
            status_cercle = screenLine.getStatus();
        }

        // The screen line's status takes priority over the line's own status; only this value
        // decides the finished text class below.
        String status_screen_line = screenLine == null ? line.getStatus() : screenLine.getStatus();
        if (line.getStatus().equals("finished")) {
            status_cercle = "closed";
        }
        GridPane pane_name_line = new GridPane();

        pane_name_line.setPrefWidth(getWidthBloc());

        if (line.printName().length() > max_length_product) {
            pane_name_line.setPrefHeight(height_element * 2);
        } else {
            pane_name_line.setPrefHeight(height_element);
        }
        Button btn_printer = new Button();
        btn_printer.getStyleClass().add("bg_white");
        Image image_printer = new Image(this.getClass().getResource("/images/printer.png").toExternalForm());
        btn_printer.setGraphic(new ImageView(image_printer));
        Button name_product_line = new Button();
        name_product_line.getStyleClass().add("text_underline");
        name_product_line.setTextAlignment(TextAlignment.LEFT);

        GridPane pane_quantity = new GridPane();
        pane_quantity.setPrefHeight(pane_name_line.getPrefHeight());
        pane_quantity.setPrefWidth(pane_name_line.getPrefWidth() * 0.12);
        Label label_quantity = new Label(line.printQuantity());
        label_quantity.setPrefHeight(height_element);
        label_quantity.setAlignment(Pos.CENTER);
        label_quantity.setPrefWidth(pane_name_line.getPrefWidth() * 0.12d);
        label_quantity.getStyleClass().add("text_size_14");

        name_product_line.setWrapText(true);

        Label label_text = new Label(line.printName().toUpperCase());
        label_text.setWrapText(true);
        
        // A line color is applied as an inline style only when the line asks for it and the color
        // text is non-empty.
        if (line.getSendColor() && line.getColor() != null && !line.getColor().isEmpty()) {
            label_text.setStyle("-fx-background-color: " + line.getColor()
                    + " !important" + " ;");
        }

        name_product_line.setGraphic(label_text);

        // Lines served later in an order that has not been recalled are shown disabled and italic,
        // so their name cannot be clicked to validate them.
        if (!order.getRecallBipper() && line.getTimeServed() != null && line.getTimeServed().equals("later")) {
            name_product_line.setDisable(true);
            label_text.setFont(Font.font("System", FontWeight.NORMAL, FontPosture.ITALIC, 14));
        }
        else{
            label_text.getStyleClass().add("text_size_14");
        }
        name_product_line.setAlignment(Pos.CENTER_LEFT);
        // Several text classes can be added to the same label here; the stylesheet decides which
        // one shows.
        if (order.getCanceled()) {
            label_text.getStyleClass().add("text_red");
        }

        if (status_screen_line.equals("finished") && !order.getCanceled()) {
            label_text.getStyleClass().add("text_2ecc71");
        }
        if (screenLine != null) {
            if (screenLine.getStatus().equals(PENDING)) {
                label_text.getStyleClass().add("text_orange");
            }
        }

        name_product_line.getStyleClass().add("bg_transparent");

        name_product_line.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Sets the guard checked by changeStatutDressage, so that a click here is not also
                // taken as a click on the enclosing order block, and clears it once the click has
                // been handled.
                valid_line = true;
                Platform.runLater(() -> valid_line = false);
                // The line count passed on is the size of the whole sorted collection, including
                // lines not drawn.
                validLine(line, order.getBipper(), order.getLineOrderCollection().size(), order.getType(),
                        order.getNumOrder(appConfig.isAddHourToNumberOrder()));
            }
        });
        // The re-print path turns the order type into its localized label with setOrder_Type,
        // while the name-click path passes the raw type.
        btn_printer.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    printLabel(line, order.getBipper(), order.getLineOrderCollection().size(),
                            setOrder_Type(order.getType()), order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                } catch (IOException ex) {
                    LogToFile.log("severe", ex.getMessage(), ex);
                }
            }
        });

        // Widths are fractions of the row: quantity 0.12 and name 0.88, or name 0.73 beside a 0.15
        // printer button, which again sums to 1.00.
        btn_printer.setPrefWidth(pane_name_line.getPrefWidth() * 0.15d);

        name_product_line.setPrefWidth(pane_name_line.getPrefWidth() * 0.88d);
        name_product_line.setPrefHeight(pane_name_line.getPrefHeight());
        btn_printer.setPrefHeight(pane_name_line.getPrefHeight());

        Label status_label = new Label();
        status_label.setPrefWidth(pane_name_line.getPrefWidth() * 0.08d);
        status_label.setPrefHeight(pane_name_line.getPrefWidth() * 0.07d);
        status_label.getStyleClass().add("cercle");
        switch (status_cercle) {
            case "start":
                status_label.getStyleClass().add("bg_white");
                break;
            case PENDING:
                status_label.getStyleClass().add("bg_orange");
                break;
            case "finished":
                status_label.getStyleClass().add("bg_green");
                break;
            case "closed":
                status_label.getStyleClass().add("bg_white");
                break;
            default:
                status_label.getStyleClass().add("bg_white");
                break;

        }
        GridPane paneCercle = new GridPane();
        paneCercle.setAlignment(Pos.CENTER);
        paneCercle.setVgap(5);
        paneCercle.setHgap(5);
        paneCercle.setPrefWidth(pane_name_line.getPrefWidth() * 0.08d);
        paneCercle.setPrefHeight(pane_name_line.getPrefWidth() * 0.07d);
        nb_cercle = nb_cercle == 1 ? 2 : nb_cercle;
        int j;
        j = 0;
        for (SupplementSource supplementSource : status_screen) {
            Label status_screen_label = new Label();
            status_screen_label.setPrefWidth(paneCercle.getPrefWidth() / nb_cercle);
            status_screen_label.setPrefHeight(paneCercle.getPrefWidth() / nb_cercle);
            status_screen_label.getStyleClass().add("cercle");
            switch (supplementSource.getStatus()) {
                case "start":
                    status_screen_label.getStyleClass().add("bg_white");
                    break;
                case PENDING:
                    status_screen_label.getStyleClass().add("bg_orange");
                    break;
                case "finished":
                    status_screen_label.getStyleClass().add("bg_green");
                    break;
                default:
                  break;

            }
            paneCercle.add(status_screen_label, j, 0);
            j++;
        }
        pane_quantity.add(label_quantity, 0, 0);
        pane_name_line.add(pane_quantity, 0, 0);

        pane_name_line.add(name_product_line, 1, 0);
        // The printer button (re-print) is shown for lines already printed at least once, beside
        // a shorter name.
        if (line.getNbPrint() > 0) {
            // The name is narrowed to leave room for the re-print button; getNbPrint becomes
            // positive after setNbPrint in validLine.
            name_product_line.setPrefWidth(pane_name_line.getPrefWidth() * 0.73d);
            pane_name_line.add(btn_printer, 2, 0);
        }
        return pane_name_line;
    }

   

    /**
     * Packs the names of the supplements whose bold flag matches into texts whose summed name
     * length stays within max_length_supplement; with a limit of 30, names of 7, 5 and 13
     * characters share one text (25), and a following one of 14 (39) starts a new one.
     */
    private List<String> getListSupplements(List<Supplement> list_supplements, boolean bold) {
        List<String> text_supplement = new ArrayList<>();
        List<String> final_supplement = new ArrayList<>();
        for (Supplement supplement : list_supplements) {
            String supplementName = supplement.getName();
            // String.replace swaps every occurrence of "Sans" in the name for the localized text,
            // not only the leading word.
            if(supplementName.startsWith("Sans ")){
                supplementName = supplementName.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
            }
            if (supplement.getBold() == bold) {

                // A name longer than the limit still goes in, alone, because an empty chunk
                // accepts any name.
                if (text_supplement.isEmpty() || lengthList(text_supplement) + supplementName.length() <= max_length_supplement) {
                    text_supplement.add(supplementName);
                } else {
                    final_supplement.add(getStringList(text_supplement));
                    text_supplement.clear();
                    text_supplement.add(supplementName);
                }
            }

        }
        // The last, partly filled chunk is flushed after the loop; with no matching supplement the
        // result is empty.
        if (text_supplement.size() > 0) {
            final_supplement.add(getStringList(text_supplement));
        }
        return final_supplement;

    }

    /**
     * Builds one item row: a blank left cell of 12% as indent and the item text in the other 88%.
     */
    private GridPane getPaneItem(Item item, OrderInfo order, LineOrder line) {
        GridPane pane_item = new GridPane();

        pane_item.setPrefWidth(Utils.getSize().getWidth() * 0.25d);
        pane_item.setPrefHeight(height_element_item);
        Label label_left = new Label();
        // Item quantity is multiplied by the line quantity: 2 items on a line of 1.5 give "3",
        // while 0.5 on a line of 1 gives "0.5".
        double quantity = item.getQuantity() * line.getQuantity();
        Label name_product_item = new Label("->" + printQuantity(quantity) + " X " + item.getName().toUpperCase());

        // Same later-served rule as the product name: disabled and italic unless the bipper has
        // been recalled.
        if (!order.getRecallBipper() && line.getTimeServed() != null && line.getTimeServed().equals("later")) {
            name_product_item.setFont(Font.font("Verdana", FontPosture.ITALIC, 13));
            name_product_item.setDisable(true);
        }
        else{
            name_product_item.getStyleClass().add("text_size_13");
        }
        name_product_item.setAlignment(Pos.CENTER_LEFT);
          if (order.getCanceled()) {
            name_product_item.getStyleClass().add("text_red");
        }

        name_product_item.getStyleClass().add("bg_transparent");

        label_left.setPrefWidth(pane_item.getPrefWidth() * 0.12d);
        label_left.setPrefHeight(height_element_item);

        name_product_item.setPrefWidth(pane_item.getPrefWidth() * 0.88d);
        name_product_item.setPrefHeight(height_element_item);
        pane_item.add(label_left, 0, 0);
        pane_item.add(name_product_item, 1, 0);
        return pane_item;
    }

    /**
     * Half of the 82% content height used for the page columns.
     */
    private double getHeightBloc() {
        return (Utils.getSize().getHeight() * 0.82d) * 0.5d;
    }

    /**
     * A quarter of the screen width, so four block columns fill one page.
     */
    private double getWidthBloc() {
        return Utils.getSize().getWidth() * 0.25d;
    }

    /**
     * Returns the given date moved back by one hour.
     */
    private Date getDateClosed(Date date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();

        cal.setTime(date);
        cal.add(java.util.Calendar.HOUR, -1);
        Date date_closed = cal.getTime();
        return date_closed;
    }

    /**
     * Handles a click on a block: ignored while a popup is open or while a name or send click is
     * being handled; otherwise the first click marks the order as being dressed and a second click
     * validates it.
     */
    private void changeStatutDressage(OrderInfo order) {
        System.out.println("+++valid_line 2 " + valid_line);

        if (!open_popUp && !valid_line && !valid_order) {
            if (order.getDressageCooking()) {
                validOrder(order);
            } else {
                System.out.println("++++ chnange status dressage");
                // The clone is taken before loadLocal sets the cooking flag on the displayed
                // order, and it is the clone that is sent to the service.
                OrderInfo orderInfo = (OrderInfo) order.clone();
                loadLocal(order, true);
                new Thread(() -> {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            orderService.changeStatusDressage(orderInfo);

                        }
                    });
                }
                ).start();
            }

        }
    }

    /**
     * Prints whole values without a decimal part, e.g. 3.0 as "3", and others as Java's default,
     * e.g. 2.5 as "2.5".
     */
    public String printQuantity(double quantity) {
        if (quantity == Math.round(quantity)) {
            return String.valueOf((int) quantity);
        }
        return String.valueOf(quantity);
    }

    /**
     * Puts the localized captions on the three view buttons.
     */
    public void setTexts() {
        btn_orders.setText(Utils.getIntString("Text.btn_orders"));
        btn_hitorique.setText(Utils.getIntString("Text.btn_hitorique"));
        btn_later.setText(Utils.getIntString("Text.plus.tard"));
    }
    
    /**
     * Matches the three type names in any case and returns the localized text. Any other type is
     * returned upper-cased, and a missing type as an empty text.
     */
    public String setOrder_Type(String typeOrder) {
         String type = null;
         if (typeOrder == null) return "";
        // Matching is done on the upper-cased type, so "Sur Place" and "SUR PLACE" give the same
        // text.
        switch (typeOrder.toUpperCase()) {
            case "SUR PLACE":
                type =(Utils.getIntString("Text.at.spot"));
                break;
            case "A EMPORTER":
                type =(Utils.getIntString("Text.take_away"));
                break;
            case "EN LIVRAISON":
                type =(Utils.getIntString("Text.delivery"));
                break;
            default:
                type =(typeOrder.toUpperCase());
                break;
        }
        return type;
    }
    
    /**
     * Builds the colored header of a block: order number, type label and elapsed-minute chip, plus
     * a bipper/easel or customer-name cell when the configuration asks for it.
     */
    private GridPane getPaneTop(OrderInfo order) {
        long time_order = order.getCreated().getTime();
        Date date_now = null;

        // Closed orders are timed to their closing time minus one hour, as in addPaneBipp.
        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = getDateClosed(order.getClosedAt());
        } else {
            date_now = new Date();

        }
        int time_elapsed = Utils.getTimeElapsed(time_order, date_now);

        GridPane pane_top = new GridPane();
        pane_top.setPrefHeight(50);
        pane_top.setPrefWidth(getWidthBloc());

        String num_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());

        Label label_num = new Label("#" + num_order);
        label_num.getStyleClass().add("text_size_14");
        label_num.setPrefHeight(pane_top.getPrefHeight());

        label_num.getStyleClass().add("text_white");

        Label label_time_elapsed = new Label(time_elapsed + "min");
        // Registered so the clock timer can update this label in place without rebuilding the
        // block.
        nodesTime.put(order.getId(), label_time_elapsed);
        label_time_elapsed.getStyleClass().add("text_size_12");
        label_time_elapsed.setPrefHeight(pane_top.getPrefHeight());
        
        GridPane pane_top_right = new GridPane();
        pane_top_right.setAlignment(Pos.CENTER_RIGHT);
        pane_top_right.setPrefHeight(pane_top.getPrefHeight());
       
        
        label_time_elapsed.setAlignment(Pos.CENTER);

        // Same four elapsed-minute ranges and classes as addPaneBipp, so each chip gets exactly
        // one background class.
        if (time_elapsed < 8) {
            label_time_elapsed.getStyleClass().add("bg_6ab04c");
        }
        if (time_elapsed >= 8 && time_elapsed < 12) {
            label_time_elapsed.getStyleClass().add("bg_f9ca24");
        }
        if (time_elapsed >= 12 && time_elapsed < 30) {
            label_time_elapsed.getStyleClass().add("bg_f0932b");
        }
        if (time_elapsed >= 30) {
            label_time_elapsed.getStyleClass().add("bg_eb4d4b");
        }

        Label label_type_order = new Label(setOrder_Type(order.getType()));
        label_type_order.getStyleClass().add("text_size_12");
        label_type_order.getStyleClass().add("text_white");
        label_type_order.setPrefHeight(pane_top.getPrefHeight());
        label_type_order.setAlignment(Pos.CENTER);
         pane_top_right.add(label_time_elapsed, 0, 0);
         double widthNodes = pane_top.getPrefWidth();
         // Three cells share the width at 33% each; when a fourth cell is added in front they
         // shrink to 25% each.
         double percentOfWidth = 0.33;
         int column = 0;
         // The extra cell is shown only when enabled and the order has a bipper or an easel
         // number.
         if(appConfig.isShowBipperEasel() && (order.getBipper()!= 0 || order.getEasel_number() != 0) ){
            percentOfWidth = 0.25;
            Label label_bipper_easel = new Label();
            label_bipper_easel.getStyleClass().add("text_size_12");
            label_bipper_easel.setPrefHeight(pane_top.getPrefHeight());
            label_bipper_easel.getStyleClass().add("text_white");
            // The bipper wins over the easel number when both are set.
            if(order.getBipper()!= 0 ){
                label_bipper_easel.setText("BIP "+ String.valueOf(order.getBipper()));
            }
            else if(order.getEasel_number() != 0){
                label_bipper_easel.setText("CHV " + String.valueOf(order.getEasel_number()));

            }
            label_bipper_easel.setPrefWidth(widthNodes * percentOfWidth);
            pane_top.add(label_bipper_easel, column++, 0);
            // With the bipper cell taking the extra slot, a customer name is put above the order
            // number in the same label.
            if(appConfig.isShowNameCustomer() && order.getName_customer() != null && !order.getName_customer().isEmpty()){
                StringBuilder newTextBuilder = new StringBuilder();
                newTextBuilder.append(order.getName_customer()).append("\n").append(label_num.getText());
                label_num.setText(newTextBuilder.toString());
            }
            
         }
         else if(appConfig.isShowNameCustomer() && order.getName_customer() != null && !order.getName_customer().isEmpty()){
               // Without bipper or easel, the customer name takes the extra slot itself.
               percentOfWidth = 0.25;
               Label label_name_customer = new Label();
               label_name_customer.getStyleClass().add("text_size_12");
               label_name_customer.setPrefHeight(pane_top.getPrefHeight());
               label_name_customer.getStyleClass().add("text_white");
               label_name_customer.setText(order.getName_customer());
               label_name_customer.setPrefWidth(widthNodes * percentOfWidth);
               pane_top.add(label_name_customer, column++, 0);
        }
        label_num.setPrefWidth(widthNodes * percentOfWidth);
        pane_top_right.setPrefWidth(widthNodes * percentOfWidth);
        label_type_order.setPrefWidth(widthNodes * percentOfWidth);
        // The elapsed chip takes 80% of its right-hand cell.
        label_time_elapsed.setPrefWidth(pane_top_right.getPrefWidth() * 0.8d);
        pane_top.add(label_num, column++, 0);
        pane_top.add(label_type_order, column++, 0);
        pane_top.add(pane_top_right, column, 0);

        // Matching here is exact-case, unlike setOrder_Type, so a type written in other capitals
        // gets its localized label but no header color; unknown types also get none.
        if (order.getType() != null) {

            switch (order.getType()) {
                case "Sur Place":
                    pane_top.getStyleClass().add("bg_0abde3");
                    break;
                case "A Emporter":
                    pane_top.getStyleClass().add("bg_9b59b6");
                    break;
                case "Uber Eats":
                    pane_top.getStyleClass().add("bg_pastel_red");
                    break;
                case "Delivero":
                    pane_top.getStyleClass().add("bg_ffb8b8");
                    break;
                case "En Livraison":
                    pane_top.getStyleClass().add("bg_6ab04c");
                    break;
                case "Just Eat":
                    pane_top.getStyleClass().add("bg_violet");
                    break;
                
                case "Drive":
                    pane_top.getStyleClass().add("bg_0abde3");
                    break;
                case "Smood":
                    pane_top.getStyleClass().add("bg_yellow_sun");
                    break;
                default:
                    break;
            }

        }
        return pane_top;
    }

}
