/*
 * Drives a JavaFX kitchen screen that polls an order service on a timer, fetches orders for one of
 * three modes (pending, served later, or finished on a chosen day) and draws each order as a card.
 * loadOrders queries the service and calls buildPane. buildPane makes one card per order: a
 * header, then one row per line with its items and supplement rows via addLine and
 * addPaneSupplement. addPaneOrder then packs the cards into pages of four columns. Clicking a line
 * prints a kitchen label and validates that line. The send button removes the order from the local
 * list, validates it through the service and calls its bipper. The build methods share mutable
 * fields: orders, panes, paneOrders, page and the running card height height_bloc_order. They must
 * run in the order loadOrders, buildPane, addPaneOrder, all on the JavaFX thread.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.ScreenLineNew;
import fr.brivevio.kitchen.entities.ScreenSupplement;
import fr.brivevio.kitchen.entities.Screens;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.BipperService;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * Controller bound to an FXML view; appConfig, read throughout, is not declared here and comes
 * from the superclass, whose init and exit hooks are overridden below.
 */
public class DressageController1 extends AbstractController {

    /**
     * Host for the page currently shown; its only child is replaced whenever the page changes or
     * the cards are rebuilt.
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
     * Receives the previous and next buttons only when the cards need more than one page; it is
     * emptied on every rebuild.
     */
    @FXML
    GridPane btns_pane;
    @FXML
    Button btn_previous;
    @FXML
    Button btn_next;

    /**
     * Tab button for orders served later; loadOrderLater highlights it and the other two tabs
     * un-highlight it.
     */
    @FXML
    Button btn_later;


    private OrderService orderService;
    private LineService lineService;
    /**
     * Orders last fetched by loadOrders; buildPane reads it and loadLocal removes a sent order
     * from it before the next fetch.
     */
    private List<OrderInfo> orders;
    /**
     * Base row height in pixels; every line, item, supplement, separator and send row adds one or
     * two multiples of it to height_bloc_order.
     */
    private double height_element;
    /**
     * Running height of the card being built: reset to 0 per order in buildPane, raised by the
     * header, addLine, addPaneSupplement and the send row, then used as the card's preferred
     * height so addPaneOrder can pack columns.
     */
    private double height_bloc_order;
    /**
     * Maps a column index from 0 to 3 to the height already used in that column of the page being
     * packed.
     */
    private HashMap<Integer, Double> list_height_panes;
    private Timer m_timer;
    /**
     * Background timer for the order refresh loop started in init.
     */
    private Timer m_timer_orders;
    /**
     * One card per order, in the order of the orders list; rebuilt from scratch by buildPane.
     */
    private List<GridPane> panes;
    /**
     * Pages built by addPaneOrder; each page is a grid of four columns of cards.
     */
    private List<GridPane> paneOrders;
    /**
     * Index into paneOrders of the page on screen; it survives rebuilds and is reset to 0 when it
     * exceeds the new page count.
     */
    private int page = 0;
    /**
     * Last value returned by orderService.lastUpdateAt; the refresh timer compares new values with
     * it to decide whether to reload.
     */
    private Date lastUpdated = null;
    /**
     * Current mode, one of "pending", "orders_later" or "finished". It picks the service query,
     * and only "pending" shows the send button and lets a click validate a line.
     */
    private String type_orders;
    @FXML
    Label name_screen;
    /**
     * Time of the last forced refresh; it forces a reload at least once a minute so the
     * elapsed-minute labels and header colours stay current.
     */
    private Date time_refresh_time_order;
    /**
     * Day whose finished orders the history mode shows; increase and decrease move it by one day.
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

    /**
     * Product names longer than this many characters get a double-height row so the wrapped text
     * fits.
     */
    private int max_length_product = 15;

    /**
     * Shared day-month-year formatter for the history date label; SimpleDateFormat keeps internal
     * state, so its calls should stay on one thread.
     */
    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Runs once after the view is loaded. It sets icons and the title, starts a clock timer and an
     * order refresh timer, and leaves the screen on the pending tab. The services and type_orders
     * are assigned before the refresh timer is scheduled because its first tick fires with no
     * delay.
     */
    @Override
    public void init() {
        panes = new ArrayList<>();
        paneOrders = new ArrayList<>();

        // Each icon must exist on the classpath under /images; getResource returns null otherwise
        // and toExternalForm would then throw.
        Image image_exit = new Image(getClass().getResource("/images/exit.png").toExternalForm());
        btn_exit.setGraphic(new ImageView(image_exit));

        Image image_setting = new Image(getClass().getResource("/images/setting.png").toExternalForm());
        btn_setting.setGraphic(new ImageView(image_setting));

        Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());
        Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());

        // The two arrow images serve both the date buttons and the page buttons, but each button
        // gets its own ImageView because a JavaFX node can have only one parent.
        button_date_previous.setGraphic(new ImageView(imagePrevious));
        button_date_next.setGraphic(new ImageView(imageNext));


        btn_previous.setGraphic(new ImageView(imagePrevious));
        btn_next.setGraphic(new ImageView(imageNext));


        list_height_panes = new HashMap<>();

        height_element = 40;

        String nameScreen = appConfig.getScreenTitle();

        // Falls back to the default title when the config value is null or empty.
        name_screen.setText((nameScreen != null && !nameScreen.isEmpty()) ? nameScreen : "Ecran de dressage");


        // Timer tasks run on a background thread, so the label update is posted to the JavaFX
        // thread with runLater; the clock refreshes every Utils.TIME_RELOAD milliseconds.
        Timer m_timer = new Timer();
        SimpleDateFormat dateFormattertime = new SimpleDateFormat("HH:mm");
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        Date now = new Date();
                        label_time.setText(dateFormattertime.format(now));
                    }
                });
            }
        }, 0, Utils.TIME_RELOAD);

        m_timer_orders = new Timer();
        orderService = new OrderService();
        lineService = new LineService();
        // Starts in pending mode, matching the tab highlighting and the hidden date bar set just
        // below.
        type_orders = "pending";

        // History starts on today; the label is written now so it is correct the first time the
        // date bar is shown.
        dateCurrent = new Date();
        setDateCurrent();

        selectButton(btn_orders);
        deselectButton(btn_hitorique);

        deselectButton(btn_later);



        // The date bar is only relevant to the finished-orders history.
        pane_date.setVisible(false);

        // Refresh loop: each tick posts a check to the JavaFX thread, so the check and any reload
        // run there, never concurrently with a button handler.
        m_timer_orders.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        boolean refresh_time_order = false;
                        // Forces a reload on the first tick and then once at least one whole
                        // minute has passed. For example, if it was last set 70 seconds ago,
                        // getTimeElapsed returns 1 and the flag is raised.
                        if (time_refresh_time_order == null || getTimeElapsed(time_refresh_time_order.getTime()) >= 1) {
                            time_refresh_time_order = new Date();
                            refresh_time_order = true;
                        }

                        System.out.println("RUNNABLE : " + orderService.lastUpdateAt());
                        Date nLastUpdate = orderService.lastUpdateAt();
                        // Reloads when there is no previous timestamp, when the service returns
                        // null, when the new timestamp is later, or when the minute refresh is
                        // due. Because a null result is stored into lastUpdated, a service that
                        // keeps returning null reloads on every tick.
                        if (lastUpdated == null || nLastUpdate == null || (nLastUpdate != null && lastUpdated != null && nLastUpdate.after(lastUpdated)) || refresh_time_order) {

                            lastUpdated = nLastUpdate;

                            System.out.println("Try to update view : " + lastUpdated);
                            // Uses the field type_orders, so a tab switch made between ticks is
                            // honoured by the next reload.
                            loadOrders(type_orders);
                        }

                    }
                });
            }
        }, 0, Utils.TIME_RELOAD);
    }

    /**
     * Fetches orders for the given mode and rebuilds the cards. The new thread only posts a task,
     * so both the service query and the rebuild execute on the JavaFX thread.
     */
    private void loadOrders(String type_orders) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        // Any unrecognised mode string falls back to the pending query.
                        switch (type_orders) {
                            case "pending":
                                orders = orderService.getPendingOrders(appConfig.isIngredientIncluded());
                                break;

                            case "orders_later":
                                orders = orderService.getLaterOrders(appConfig.isIngredientIncluded());
                                break;
                            case "finished":
                                // History is limited to the day held in dateCurrent, which
                                // increase and decrease move.
                                orders = orderService.getOldOrdersByDate(dateCurrent, appConfig.isIngredientIncluded());
                                break;
                            default:
                                orders = orderService.getPendingOrders(appConfig.isIngredientIncluded());
                        }
                        buildPane();
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds every card from orders, then hands the cards to addPaneOrder; panes is cleared
     * first so cards from the previous fetch do not accumulate.
     */
    private void buildPane() {

        panes.clear();

        int i;

        for (OrderInfo order : orders) {
            height_bloc_order = 0;
            GridPane paneOrder = new GridPane();
            paneOrder.getStyleClass().add("bg_white");
            paneOrder.getStyleClass().add("pane_radius");

            // getCreated must be non-null, since both the elapsed label and the bipper colour
            // depend on it.
            long time_order = order.getCreated().getTime();

            int time_elapsed = getTimeElapsed(time_order);

            GridPane pane_top_order = new GridPane();
            pane_top_order.setPadding(new Insets(0, 5, 0, 0));
            // The card and its header are a quarter of the screen width, matching the four columns
            // that addPaneOrder lays out.
            pane_top_order.setPrefWidth(Utils.getSize().getWidth() * 0.25);
            pane_top_order.setPrefHeight(50);

            // The header style depends on whether the type equals "Sur Place", ignoring case; a
            // null or any other type gets the other style class.
            if (order.getType() != null && order.getType().equalsIgnoreCase("Sur Place")) {
                pane_top_order.getStyleClass().add("bg_0abde3");
            } else {
                pane_top_order.getStyleClass().add("bg_9b59b6");
            }

            // The header is split into bipper 15%, order number 30% and type with time 55%, which
            // adds up to the full header width.
            GridPane pane_bipper = addPaneBipp(order, pane_top_order.getPrefWidth() * 0.15, pane_top_order.getPrefHeight());

            GridPane pane_type_order = new GridPane();
            pane_type_order.setAlignment(Pos.CENTER_RIGHT);
            pane_type_order.setPrefWidth(pane_top_order.getPrefWidth() * 0.55);
            pane_type_order.setPrefHeight(pane_top_order.getPrefHeight());

            Label label_type_order = new Label(order.getType() != null ? order.getType().toUpperCase() : "");
            label_type_order.setAlignment(Pos.CENTER_RIGHT);
            label_type_order.getStyleClass().add("text_white");
            label_type_order.getStyleClass().add("text_size_16");
            label_type_order.setPrefWidth(pane_type_order.getPrefWidth() * 0.6);
            label_type_order.setPrefHeight(pane_type_order.getPrefHeight());

            // Shows whole minutes, truncated: an order created 7 minutes 59 seconds ago shows
            // "7min".
            Label label_time_elapsed = new Label(time_elapsed + "min");
            label_time_elapsed.setAlignment(Pos.CENTER_RIGHT);
            label_time_elapsed.getStyleClass().add("text_size_16");
            label_time_elapsed.getStyleClass().add("text_white");
            label_time_elapsed.setPrefWidth(pane_type_order.getPrefWidth() * 0.6);
            label_time_elapsed.setPrefHeight(pane_type_order.getPrefHeight());

            pane_type_order.add(label_type_order, 0, 0);
            pane_type_order.add(label_time_elapsed, 0, 1);

            String num_order = order.getNumOrder();

            Label label_num = new Label("#" + num_order);
            label_num.setAlignment(Pos.CENTER_RIGHT);
            label_num.getStyleClass().add("text_size_20");
            label_num.setPrefWidth(pane_top_order.getPrefWidth() * 0.3);
            label_num.setPrefHeight(pane_top_order.getPrefHeight());

            pane_top_order.add(pane_bipper, 0, 0);
            pane_top_order.add(label_num, 1, 0);
            pane_top_order.add(pane_type_order, 2, 0);

            // Matches the header's preferred height of 50 so the card height stays in step with
            // its rows.
            height_bloc_order += 50;
            paneOrder.add(pane_top_order, 0, 0);

            // Row 0 holds the header. The row index i is passed into addLine and
            // addPaneSupplement, and each returns the next free row, so cards never overlap rows.
            i = 1;

            String type_line_test = "";

            // Lines served "now" come first. Writing the sorted list back means later reads of
            // getLineOrderCollection, including the size passed to label printing, see the sorted
            // order.
            List<LineOrder> lines_after_sort = sortLinesByTimeOrder(order);
            order.setLineOrderCollection(lines_after_sort);

            // Ensures the separator label is added at most once per card, just above the first
            // line served later.
            boolean add_later = false;
            for (LineOrder line : order.getLineOrderCollection()) {
                // on a recalled order only the lines served later are shown
                if (line.getLineSuivi() || (order.getRecallBipper() && !"later".equals(line.getTimeServed()))) {
                    continue;
                }

                // Since "now" lines were sorted first, this separator splits the immediate lines
                // from those held for the signal.
                if (!add_later && line.getTimeServed()!=null && line.getTimeServed().equalsIgnoreCase("later")) {
                    Label label_later = new Label(" **********Au SIGNAL******** ");
                    label_later.getStyleClass().add("text_size_16");
                    label_later.setPrefWidth(Utils.getSize().getWidth() * 0.25);
                    label_later.setPrefHeight(height_element);
                    height_bloc_order += height_element;
                    paneOrder.add(label_later, 0, i);
                    i++;
                    add_later = true;
                }

                type_line_test = line.getTypeOrder();
                // Keeps only the screen entries that have a status and come from the line itself.
                List<ScreenLineNew> screensLine = getScreensine(line.getScreenLineCollection());
                // Counts every screen entry across all supplements of the line; a count of 0 means
                // no supplement is routed to a screen.
                int supp_screen = 0;
                for (Supplement supplement : line.getSupplementCollection()) {
                    for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {
                        supp_screen++;
                    }
                }

                // The line's own screen status drives the row only when it has such a screen and
                // none of its supplements are on a screen. For example, a line with one line
                // screen and one supplement on a screen gets null, and addLine derives the status
                // from the supplements instead.
                if (screensLine.size() > 0 && supp_screen == 0) {
                    i = addLine(screensLine.get(0), line, i, paneOrder, order, num_order);

                } else {
                    i = addLine(null, line, i, paneOrder, order, num_order);
                }

            }

            // Canceled orders and the later or history views get no send button.
            if (!order.getCanceled() && type_orders.equals("pending")) {
                //Btn send order
                GridPane pane_send = new GridPane();
                Button button_send = new Button("Envoyer en Salle");
                button_send.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Removes the card at once and validates the whole order in the
                        // background.
                        validOrder(order);
                    }
                });

                button_send.getStyleClass().add("bg_3498db");


                pane_send.setPrefWidth(Utils.getSize().getWidth() * 0.25);
                pane_send.setPrefHeight(height_element);

                button_send.setPrefWidth(Utils.getSize().getWidth() * 0.25);
                button_send.setPrefHeight(height_element);
                height_bloc_order += height_element;
                pane_send.add(button_send, 0, 0);
                paneOrder.add(pane_send, 0, i);
                i++;
            }

            // This accumulated height is what addPaneOrder compares against the column height when
            // packing.
            paneOrder.setPrefHeight(height_bloc_order);
            paneOrder.setPrefWidth(Utils.getSize().getWidth() * 0.25);
            panes.add(paneOrder);

        }
        addPaneOrder();
    }

    /**
     * Packs the cards greedily into pages of four columns, each 82% of the screen height, shows
     * the current page and adds the page buttons only when there are several pages.
     */
    private void addPaneOrder() {

        orders_pane.getChildren().clear();
        paneOrders.clear();
        btns_pane.getChildren().clear();

        int j;
        int init_size_panes = 0;
        // With no cards, no pages are built and orders_pane stays empty.
        if (panes.size() > 0) {
            do {

                int h = 0;
                GridPane griPaneOrder = new GridPane();
                griPaneOrder.setVgap(5);
                griPaneOrder.setHgap(5);

                GridPane[] ordersPanes = new GridPane[4];
                list_height_panes = new HashMap<>();
                height_element = 40;
                for (j = 0; j < 4; j++) {

                    ordersPanes[j] = new GridPane();
                    ordersPanes[j].setPrefHeight(Utils.getSize().getHeight() * 0.82);
                    ordersPanes[j].setPrefWidth(Utils.getSize().getWidth() * 0.25);
                    list_height_panes.put(j, 0.00);
                    griPaneOrder.add(ordersPanes[j], j, 0);
                    ordersPanes[j].setVgap(5);
                    ordersPanes[j].setHgap(5);

                }

                int i;
                // Adds card i to column h, then moves to the next column if the following card is
                // taller than the space left. Example with columns of 820: cards 400 and 300 share
                // column 0 (120 left), and a 200 card starts column 1. The first card of each page
                // is always placed, even if it is taller than a column, so each page takes at
                // least one card and the do-while ends.
                for (i = init_size_panes; i < panes.size() && h < 4; i++) {
                    double height = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);

                    int number_node = ordersPanes[h].getChildren().size();

                    ordersPanes[h].add(panes.get(i), 0, number_node);

                    list_height_panes.replace(h, list_height_panes.get(h) + panes.get(i).getPrefHeight());
                    if (i < panes.size() - 1) {
                        double height_test = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                        if (panes.get(i + 1).getPrefHeight() > height_test) {
                            h++;
                        }
                    }

                }

                // The next page starts at the first card that did not fit in four columns.
                init_size_panes = i;
                paneOrders.add(griPaneOrder);
            } while (init_size_panes < panes.size());


        }

        if (paneOrders.size() > 0) {
            // Clamps the page after a rebuild: if page 2 was shown and only two pages remain, page
            // 0 is shown.
            if (page >= paneOrders.size()) {
                page = 0;
            }
            orders_pane.add(paneOrders.get(page), 0, 0);

            // The buttons were removed from btns_pane above, so a single page shows no navigation.
            if (paneOrders.size() > 1) {

                btns_pane.add(btn_previous, 0, 0);
                btns_pane.add(btn_next, 1, 0);
            }
        }


    }

    /**
     * Filters the line's screen entries to those with a non-null status and source "line".
     * getSource must be non-null on any entry that has a status.
     */
    private List<ScreenLineNew> getScreensine(Collection<ScreenLineNew> screenLineCollection) {
        List<ScreenLineNew> screens = new ArrayList<>();
        for (ScreenLineNew screenLine : screenLineCollection) {
            if (screenLine.getStatus() != null && screenLine.getSource().equals("line")) {
                screens.add(screenLine);
            }
        }
        return screens;
    }

    /**
     * Draws one order line: the name row with status circles and an optional reprint button, the
     * supplements not tied to an item, then each item with its own supplements. It returns the
     * next free row and adds each row's height to height_bloc_order.
     */
    private int addLine(ScreenLineNew screenLine, LineOrder line, int i, GridPane paneOrder, OrderInfo order, String num_order) {
        String status_cercle = "";

        //calcul number screen
        List<SupplementSource> status_screen = getScreenStatus(line.getSupplementCollection());
        if (screenLine != null) {
            status_screen.add(new SupplementSource(screenLine.getStatus()));
        }
        int nb_cercle = status_screen.size();

        // Aggregates the supplement statuses when the line has no screen of its own. Any pending
        // entry makes "pending". All entries finished, with at least one, makes "finished".
        // Otherwise it is "pending" if something is finished, else "start". For example, finished
        // plus start gives "pending", and supplements with no screen entries give "start".
        if (screenLine == null && line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
            String status = "finished";
            int pending = 0;
            int finished = 0;
            for (Supplement supplement : line.getSupplementCollection()) {
                for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {
                    if (screenSupplement.getStatus().equals("pending")) {
                        pending++;
                    }
                    if (screenSupplement.getStatus().equals("finished")) {
                        finished++;
                    }
                    if (!screenSupplement.getStatus().equals("finished")) {
                        status = "";
                    }
                }

            }

            if (pending > 0) {
                status_cercle = "pending";
            } else if (status.equals("finished") && finished > 0) {
                status_cercle = "finished";
            } else {
                status_cercle = finished > 0 ? "pending" : "start";
            }

        } else if (screenLine != null) {
            status_cercle = screenLine.getStatus();
        } else {
            status_cercle = "start";
        }

        // The colour of the name text follows the line screen when there is one, otherwise the
        // line's own status; both must be non-null.
        String status_screen_line = (screenLine == null) ? line.getStatus() : screenLine.getStatus();

        // A finished line overrides every aggregated status with "closed".
        if (line.getStatus().equals("finished")) {
            status_cercle = "closed";
        }


        GridPane pane_name_line = new GridPane();
        pane_name_line.setPrefWidth(Utils.getSize().getWidth() * 0.25);
        // For example, a 20-character name exceeds 15 and gets two row heights.
        if (line.getName().length() > max_length_product) {
            pane_name_line.setPrefHeight(height_element * 2);
            height_bloc_order += height_element * 2;
        } else {
            pane_name_line.setPrefHeight(height_element);
            height_bloc_order += height_element;
        }

        Button btn_printer = new Button();
        btn_printer.getStyleClass().add("bg_white");

        Image image_printer = new Image(getClass().getResource("/images/printer.png").toExternalForm());
        btn_printer.setGraphic(new ImageView(image_printer));

        Button name_product_line = new Button();
        name_product_line.setWrapText(true);
        name_product_line.setText(line.printQuantity() + " X " + line.getName().toUpperCase());
        // Lines served later on an order that is not recalled are drawn in italics and disabled,
        // so clicking them does nothing.
        if (order.getRecallBipper() || !"later".equals(line.getTimeServed())) {
            name_product_line.getStyleClass().add("text_size_14");
        } else {
            name_product_line.setDisable(true);
            name_product_line.setFont(Font.font("System", FontWeight.NORMAL, FontPosture.ITALIC, 14));
        }

        name_product_line.setAlignment(Pos.CENTER_LEFT);

        if (order.getCanceled()) {
            name_product_line.getStyleClass().add("text_red");
        }

        // Green marks a finished line, but canceled orders keep only the red style.
        if (status_screen_line.equals("finished") && !order.getCanceled()) {
            name_product_line.getStyleClass().add("text_2ecc71");
        }

        if (screenLine != null && screenLine.getStatus().equals("pending")) {
            name_product_line.getStyleClass().add("text_orange");
        }

        name_product_line.getStyleClass().add("bg_white");

        name_product_line.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A click prints a label and validates the line through validLine, which does
                // nothing outside pending mode.
                validLine(line, order.getBipper(), order.getLineOrderCollection().size(), order.getType(), num_order);
            }
        });

        btn_printer.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // Reprints the label without validating; printing errors are only logged.
                    printLabel(line, order.getBipper(), order.getLineOrderCollection().size(), order.getType(), num_order);
                } catch (IOException ex) {
                    Logger.getLogger(DressageController1.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // The name takes 77%, circles 8% and the printer button 15% of the row width.
        btn_printer.setPrefWidth(pane_name_line.getPrefWidth() * 0.15);
        name_product_line.setPadding(new Insets(0, 0, 0, 5));
        name_product_line.setPrefWidth(pane_name_line.getPrefWidth() * 0.77);
        name_product_line.setPrefHeight(pane_name_line.getPrefHeight());
        btn_printer.setPrefHeight(pane_name_line.getPrefHeight());

        Label status_label = new Label();
        status_label.setPrefWidth(pane_name_line.getPrefWidth() * 0.08);
        status_label.setPrefHeight(pane_name_line.getPrefWidth() * 0.07);
        status_label.getStyleClass().add("cercle");
        switch (status_cercle) {
            case "start":
                status_label.getStyleClass().add("bg_white");
                break;
            case "pending":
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

        }


        GridPane paneCercle = new GridPane();
        paneCercle.setAlignment(Pos.CENTER);
        paneCercle.setVgap(5);
        paneCercle.setHgap(5);
        paneCercle.setPrefWidth(pane_name_line.getPrefWidth() * 0.08);
        paneCercle.setPrefHeight(pane_name_line.getPrefWidth() * 0.07);

        // A single circle is sized as if there were two, so it does not fill the whole circle
        // area. With an area of width 40, one or two circles are 20 wide each and three are about
        // 13.3.
        nb_cercle = nb_cercle == 1 ? 2 : nb_cercle;

        int j = 0;
        for (SupplementSource supplementSource : status_screen) {
            Label status_screen_label = new Label();
            status_screen_label.setPrefWidth(paneCercle.getPrefWidth() / nb_cercle);
            status_screen_label.setPrefHeight(paneCercle.getPrefWidth() / nb_cercle);
            status_screen_label.getStyleClass().add("cercle");
            // A status other than these three leaves the circle with only the base "cercle" class.
            switch (supplementSource.getStatus()) {
                case "start":
                    status_screen_label.getStyleClass().add("bg_white");
                    break;
                case "pending":
                    status_screen_label.getStyleClass().add("bg_orange");
                    break;
                case "finished":
                    status_screen_label.getStyleClass().add("bg_green");
                    break;
            }

            paneCercle.add(status_screen_label, j, 0);
            j++;

        }


        pane_name_line.add(name_product_line, 0, 0);
        pane_name_line.add(paneCercle, 1, 0);

        // The reprint button appears only once the line has been printed at least once.
        if (line.getNbPrint() > 0) {
            pane_name_line.add(btn_printer, 2, 0);
        }

        paneOrder.add(pane_name_line, 0, i);
        i++;


        // Supplements with no item belong to the line itself and are listed right under the name
        // row.
        List<Supplement> line_supplements = new ArrayList<>();
        for (Supplement supplement : line.getSupplementCollection()) {

            if (supplement.getIdItem() == null) {
                line_supplements.add(supplement);
            }
        }

        i = addPaneSupplement(line_supplements, i, paneOrder, line.getStatus(), order.getCanceled(), line, order, num_order);

        // Each item collects the supplements whose item id equals its own, compared with
        // Objects.equals.
        for (Item item : line.getItemCollection()) {
            List<Supplement> item_supplements = new ArrayList<>();

            for (Supplement supplement : line.getSupplementCollection()) {
                if (supplement.getIdItem() != null) {
                    if (Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                        item_supplements.add(supplement);
                    }
                }
            }

            // An item is green only when every screen entry of its supplements is finished; an
            // item with no supplements keeps "finished" and is shown green unless the order is
            // canceled.
            String status_item = "finished";
            for (Supplement supplement : item_supplements) {
                for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {
                    if (!screenSupplement.getStatus().equals("finished")) {
                        status_item = "";
                        // This break leaves only the inner loop; the outer loop keeps going, but
                        // status_item can no longer return to "finished".
                        break;
                    }
                }
            }

            GridPane pane_item = new GridPane();
            pane_item.setPrefWidth(Utils.getSize().getWidth() * 0.25);
            pane_item.setPrefHeight(height_element);
            height_bloc_order += height_element;

            // Empty spacer taking 20% of the width, which indents item rows under their line.
            Label label_left = new Label();

            Label name_product_item = new Label(item.printQuantity() + " X " + item.getName().toUpperCase());
            if (order.getRecallBipper() || !"later".equals(line.getTimeServed())) {
                name_product_item.getStyleClass().add("text_size_14");
            } else {
                name_product_item.setFont(Font.font("Verdana", FontPosture.ITALIC, 14));
                name_product_item.setDisable(true);
            }
            name_product_item.setAlignment(Pos.CENTER_LEFT);

            if (order.getCanceled()) {
                name_product_item.getStyleClass().add("text_red");
            }

            if (status_item.equals("finished") && !order.getCanceled()) {
                name_product_item.getStyleClass().add("text_2ecc71");
            }

            name_product_item.getStyleClass().add("bg_white");

            label_left.setPrefWidth(pane_item.getPrefWidth() * 0.2);
            label_left.setPrefHeight(height_element);

            name_product_item.setPrefWidth(pane_item.getPrefWidth() * 0.8);
            name_product_item.setPrefHeight(height_element);

            pane_item.add(label_left, 0, 0);
            pane_item.add(name_product_item, 1, 0);
            paneOrder.add(pane_item, 0, i);
            i++;

            // Item supplements are drawn under the item and receive the item's status rather than
            // the line's.
            i = addPaneSupplement(item_supplements, i, paneOrder, item.getStatus(), order.getCanceled(), line, order, num_order);

        }


        return i;
    }

    /**
     * Builds the bipper part of the header, showing "BIP" over the bipper number. Its background
     * class depends on the order's age: under 8, 8 to 11, 12 to 29, and 30 or more minutes, so
     * exactly one class applies. For example, 10 minutes picks the second class, and a negative
     * age from clock skew picks the first.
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

        long time_order = order.getCreated().getTime();
        int time_elapsed = getTimeElapsed(time_order);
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
     * Pairs a status with the names of the supplements prepared on one screen; addLine reads only
     * its status to colour the circles.
     */
    private class SupplementSource {
        private List<String> supplements;
        private String status;

        public SupplementSource(String status, List<String> supplements) {
            this.supplements = supplements;
            this.status = status;
        }

        public SupplementSource(String status) {
            this.supplements = new ArrayList<>();
            this.status = status;
        }

        public List<String> getSupplements() {
            return supplements;
        }

        public void setSupplements(List<String> supplements) {
            this.supplements = supplements;
        }

        /**
         * Joins the names with "+", for example a list of two names A and B gives "A+B"; an empty
         * list gives an empty string.
         */
        public String getText_supplements() {
            String[] tabSupplement = new String[supplements.size()];
            tabSupplement = supplements.toArray(tabSupplement);

            String supplement_text = String.join("+", tabSupplement);
            return supplement_text;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }


    /**
     * Switches to the history tab: it clears the old cards at once so they do not linger until the
     * fetch finishes, shows the date bar and loads the orders for dateCurrent.
     */
    public void loadOrderFinished() {
        type_orders = "finished";
        orders_pane.getChildren().clear();

        pane_date.setVisible(true);

        selectButton(btn_hitorique);
        deselectButton(btn_orders);

        deselectButton(btn_later);

        loadOrders(type_orders);
    }

    /**
     * Switches back to the pending tab and hides the date bar; validation and the send button are
     * active only in this mode.
     */
    public void loadOrderPending() {
        type_orders = "pending";
        orders_pane.getChildren().clear();

        pane_date.setVisible(false);

        selectButton(btn_orders);
        deselectButton(btn_hitorique);

        deselectButton(btn_later);

        loadOrders(type_orders);
    }

    /**
     * Toggles style classes so the button looks like the active tab; each check makes repeated
     * calls leave the class list unchanged, and deselectButton is its mirror.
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
     * Prints a label for every line of the order, then validates every line and reloads pending
     * orders; a print failure is logged and does not stop validation.
     */
    private void printAllProduct(OrderInfo order) {
        int size = order.getLineOrderCollection().size();
        String num_order = order.getNumOrder();
        for (LineOrder line : order.getLineOrderCollection()) {
            try {
                printLabel(line, order.getBipper(), size, num_order, num_order);
            } catch (IOException ex) {
                Logger.getLogger(DressageController1.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        for (LineOrder lineOrder : order.getLineOrderCollection()) {
            lineService.validLine(lineOrder);
        }

        loadOrders("pending");

    }

    /**
     * Acts only in pending mode. It prints, raises the print count only if a printer answers at
     * the configured address, then validates the line. If printing throws, the line is not
     * validated.
     */
    private void validLine(LineOrder line, int bipper, int size, String typeOrder, String num_order) {
        if (type_orders.equals("pending")) {
            try {
                printLabel(line, bipper, size, typeOrder, num_order);
                if (Utils.isPrinterConnected(appConfig.getPrinterIpAdress())) {
                    lineService.setNbPrint(line.getId());
                }
                lineService.validLine(line);

            } catch (IOException ex) {
                Logger.getLogger(DressageController1.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A new printer helper is created for every label.
     */
    private void printLabel(LineOrder line, int bipper, int size, String typeOrder, String num_order) throws IOException {
        PrinterUtils pinter = new PrinterUtils();
        pinter.printLabelKitchen(line, size, bipper, typeOrder, num_order);
    }

    /**
     * Removes the card locally for immediate feedback, then posts the service validation and the
     * bipper call to the JavaFX thread. The bipper number is read before the service call changes
     * the order.
     */
    private void validOrder(OrderInfo order) {
        loadLocal(order);

        new Thread(() -> {

            Platform.runLater(
                    new Runnable() {
                        @Override
                        public void run() {
                            int bipper = order.getBipper();
                            orderService.validOrder(order);

                            sendBipper(bipper);
                        }
                    }
            );

        }).start();

    }

    @Override
    public void exit() {
        // Ends the JVM, which also stops both Timer threads; they are not daemon threads and would
        // otherwise keep it alive.
        System.exit(0);
    }

    /**
     * Moves one page forward only if one exists; paneOrders and page are refreshed by every
     * rebuild.
     */
    public void next() {
        if (page < paneOrders.size() - 1) {
            page++;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    public void previous() {
        if (page > 0) {
            page--;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Orders lines with type "Sur Place" (exact match) first and all others after, keeping their
     * relative order. It also fills a missing line type with the order's type, which changes the
     * line objects.
     */
    private List<LineOrder> sortLines(OrderInfo order) {
        List<LineOrder> lines = new ArrayList<>();
        List<LineOrder> lines_sp = new ArrayList<>();
        List<LineOrder> lines_emp = new ArrayList<>();

        for (LineOrder line : order.getLineOrderCollection()) {
            if (line.getTypeOrder() == null) {
                line.setTypeOrder(order.getType());
            }

            if (line.getTypeOrder() != null && line.getTypeOrder().equals("Sur Place")) {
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
     * Puts lines served "now", ignoring case, first; null, "later" and any other value follow,
     * each group keeping its original order. Like sortLines, it fills a missing line type from the
     * order.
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
     * Adds a full-width band labelled with a type and counts its height; it does not advance the
     * row index, so the caller must.
     */
    private void addTypeLine(GridPane paneOrder, String type, int i) {


        Label type_label = new Label(type);
        type_label.setAlignment(Pos.CENTER);
        type_label.setTextAlignment(TextAlignment.CENTER);
        type_label.setPrefWidth(Utils.getSize().getWidth() * 0.25);
        type_label.setPrefHeight(height_element);
        height_bloc_order += height_element;
        if (type != null && type.equals("Sur Place")) {
            type_label.getStyleClass().add("bg_f8a5c2");
        } else {
            type_label.getStyleClass().add("bg_00cec9");
        }

        type_label.getStyleClass().add("text_size_20");

        paneOrder.add(type_label, 0, i);

    }


    /**
     * Draws the supplement names of one line or item as rows of at most about 30 characters. Each
     * row is a button that validates the whole line, and the method returns the next free row.
     */
    private int addPaneSupplement(List<Supplement> list_supplements, int i, GridPane paneOrder, String status, boolean canceled, LineOrder line, OrderInfo order, String num_order) {

        List<Screens> screens = new ArrayList<>();
        List<SupplementSource> new_supplements = new ArrayList<>();
        List<String> supplements_no_prepared = new ArrayList<>();

        for (Supplement supplement : list_supplements) {
            if (supplement.getScreenSupplementCollection() == null || supplement.getScreenSupplementCollection().isEmpty()) {
                supplements_no_prepared.add(supplement.getName());
            }
            for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {
                int find = -1;

                for (Screens screen : screens) {
                    if (Objects.equals(screenSupplement.getIdScreen().getId(), screen.getId())) {
                        find = 1;
                    }
                }

                if (find == -1) {
                    screens.add(screenSupplement.getIdScreen());
                }

            }
        }

        for (Screens screen : screens) {
            String status_supplement = "";
            List<String> text_supplement = new ArrayList<>();
            for (Supplement supplement : list_supplements) {

                for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {

                    if (Objects.equals(screen.getId(), screenSupplement.getIdScreen().getId())) {

                        text_supplement.add(supplement.getName());
                        status_supplement = screenSupplement.getStatus();
                    }

                }

            }
            new_supplements.add(new SupplementSource(status_supplement, text_supplement));

        }

        if (!supplements_no_prepared.isEmpty()) {
            new_supplements.add(new SupplementSource("start", supplements_no_prepared));
        }


        List<String> text_supplement = new ArrayList<>();
        List<String> final_supplement = new ArrayList<>();

        // Packs names into rows while their summed length stays within 30, ignoring the "+"
        // separators. With names of 12, 10 and 9 characters, the first two give 22 and share a
        // row, while 31 would exceed 30, so the third starts a new row. An empty row always
        // accepts a name, so a name longer than 30 gets a row to itself.
        for (Supplement supplement : list_supplements) {
            if (text_supplement.isEmpty() || lengthList(text_supplement) + supplement.getName().length() <= 30) {
                text_supplement.add(supplement.getName());
            } else {
                final_supplement.add(getStringList(text_supplement));
                text_supplement.clear();
                text_supplement.add(supplement.getName());
            }
        }

        if (text_supplement.size() > 0) {
            final_supplement.add(getStringList(text_supplement));
        }

        for (String supplement : final_supplement) {
            GridPane paneSupplement = new GridPane();
            paneSupplement.setAlignment(Pos.CENTER_LEFT);
            paneSupplement.setPrefWidth(Utils.getSize().getWidth() * 0.25);
            paneSupplement.setPrefHeight(height_element);
            height_bloc_order += height_element;

            Button supplement_label = new Button(supplement.toUpperCase());
            // Same rule as line names: supplements of a later line on a non-recalled order are
            // shown italic and disabled.
            if (order.getRecallBipper() || !"later".equals(line.getTimeServed())) {
                supplement_label.getStyleClass().add("text_size_13");
            } else {
                supplement_label.setFont(Font.font("Verdana", FontPosture.ITALIC, 13));
                supplement_label.setDisable(true);
            }

            supplement_label.getStyleClass().add("bg_white");
            supplement_label.setPadding(new Insets(0, 0, 0, 15));
            supplement_label.setPrefWidth(paneSupplement.getPrefWidth() * 0.8);
            supplement_label.setPrefHeight(paneSupplement.getPrefHeight());

            supplement_label.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Clicking any supplement row validates the whole line, just like clicking its
                    // name.
                    validLine(line, order.getBipper(), order.getLineOrderCollection().size(), order.getType(), num_order);
                }
            });


            paneSupplement.add(supplement_label, 0, 0);

            if (canceled) {
                supplement_label.getStyleClass().add("text_red");
            }

            paneOrder.add(paneSupplement, 0, i);

            i++;
        }


        return i;
    }


    /**
     * Returns whole minutes since the given epoch milliseconds, truncated toward zero: 119999 ms
     * gives 1. A future timestamp gives 0 or a negative number.
     */
    public int getTimeElapsed(long time_order) {

        Date date = new Date();
        long diff = date.getTime() - time_order;

        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        return (int) minutes;

    }

    /**
     * Joins names with "+" for one supplement row.
     */
    private String getStringList(List<String> supplements) {

        String[] tabSupplement = new String[supplements.size()];
        tabSupplement = supplements.toArray(tabSupplement);

        String supplement_text = String.join("+", tabSupplement);
        return supplement_text;

    }

    /**
     * Sums the name lengths without separators; the row-wrapping rule in addPaneSupplement relies
     * on this.
     */
    private int lengthList(List<String> supplements) {
        int length = 0;
        for (String supplement : supplements) {
            length += supplement.length();
        }

        return length;
    }

    /**
     * Builds one SupplementSource per distinct screen id, in first-seen order. Its status is that
     * of the last matching entry: two supplements on the same screen, pending then finished, give
     * "finished". Screen ids are compared with Objects.equals, so two null ids count as the same
     * screen.
     */
    private List<SupplementSource> getScreenStatus(List<Supplement> list_supplements) {
        List<Screens> screens = new ArrayList<>();
        List<SupplementSource> new_supplements = new ArrayList<>();
        for (Supplement supplement : list_supplements) {
            for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {
                int find = -1;

                for (Screens screen : screens) {
                    if (Objects.equals(screenSupplement.getIdScreen().getId(), screen.getId())) {
                        find = 1;
                    }
                }

                if (find == -1) {
                    screens.add(screenSupplement.getIdScreen());
                }

            }
        }

        for (Screens screen : screens) {
            String status_supplement = "";
            List<String> text_supplement = new ArrayList<>();
            for (Supplement supplement : list_supplements) {

                for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {

                    if (Objects.equals(screen.getId(), screenSupplement.getIdScreen().getId())) {

                        text_supplement.add(supplement.getName());
                        status_supplement = screenSupplement.getStatus();
                    }

                }

            }
            new_supplements.add(new SupplementSource(status_supplement, text_supplement));

        }

        return new_supplements;
    }


    /**
     * Switches to the later tab. Lines are not validated on click in this mode, and no send button
     * is shown.
     */
    public void loadOrderLater() {
        type_orders = "orders_later";
        orders_pane.getChildren().clear();

        pane_date.setVisible(false);

        selectButton(btn_later);
        deselectButton(btn_orders);
        deselectButton(btn_hitorique);

        loadOrders(type_orders);
    }


    /**
     * Moves the history day forward by one; Calendar handles month and year rollover, so the last
     * day of a month becomes the first of the next. The reload is posted to the JavaFX thread.
     */
    public void increase() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, 1);
        dateCurrent = cal.getTime();
        setDateCurrent();

        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                loadOrders(type_orders);
            }
        });

    }

    /**
     * Moves the history day back by one, with the same rollover handling and reload as increase.
     */
    public void decrease() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, -1);
        dateCurrent = cal.getTime();
        setDateCurrent();

        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                loadOrders(type_orders);
            }
        });

    }

    /**
     * Keeps the date label in step with dateCurrent; it must be called after every change of the
     * day.
     */
    private void setDateCurrent() {
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }


    /**
     * Calls the bipper only when a port is configured, creating a new BipperService for each call.
     */
    private void sendBipper(int bipper) {
        System.out.println("appConfig.getBipperPort() : " + appConfig.getBipperPort());

        if (appConfig.getBipperPort() != null && !appConfig.getBipperPort().isEmpty()) {
            BipperService bipperService = new BipperService(appConfig.getBipperPort());

            bipperService.initAndCallBipper(bipper);
        }
    }

    /**
     * Removes the order by equality and rebuilds the cards from the remaining list; orders must
     * already have been loaded.
     */
    private void loadLocal(OrderInfo order) {
        orders.remove(order);
        buildPane();
    }


}
