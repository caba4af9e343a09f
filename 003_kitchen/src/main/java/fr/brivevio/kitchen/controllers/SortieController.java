/*
 * Shows a kitchen output screen in JavaFX: orders are fetched from OrderService, each one becomes
 * a card, and the cards are laid out in pages of three columns. A fast timer updates the clock
 * label. A second timer reloads the orders when the service reports a newer update time, or once a
 * minute so the elapsed-minute counters stay current. Three tabs switch type_orders between
 * "finished", "closed_later" and "closed"; the closed history is filtered by dateCurrent, which
 * the date arrows move. Building and layout share state: buildPane fills panes and the height
 * counters, then addPaneOrder splits panes into paneOrders, and page picks which page is shown.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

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
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class SortieController extends AbstractController {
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
     * Created in init just before the order timer is scheduled; every reload and status change
     * goes through this instance.
     */
    private OrderService orderService;

    private LineService lineService;

    /**
     * Last fetched list for the current mode; sortOrders and loadLocal change it in place, so the
     * service must return a modifiable list.
     */
    private List<OrderInfo> orders;

    /**
     * Height in pixels of one text row (40). Every row added to a card adds this amount to
     * height_bloc_order.
     */
    private double height_element;
    /**
     * Running pixel height of the card being built, reset at the start of each order in buildPane;
     * addPaneSupplement and addTypeLine also add to it.
     */
    private double height_bloc_order;

    /**
     * Maps a column index (0 to 2) of the page being filled to the pixel height already used in
     * that column.
     */
    private HashMap<Integer, Double> list_height_panes;

    private Timer m_timer;
    private Timer m_timer_orders;
    /**
     * One finished card per order, in display order; addPaneOrder paginates these.
     */
    private List<GridPane> panes;
    /**
     * Pages built by addPaneOrder, each a grid of three columns; page indexes into it.
     */
    private List<GridPane> paneOrders;

    /**
     * Index of the shown page. addPaneOrder resets it to 0 when a rebuild leaves fewer pages, so
     * the current page is kept across refreshes where possible.
     */
    private int page = 0;

    /**
     * Display mode, read inside loadOrders and buildPane: "finished", "closed_later" or "closed".
     * Any other value loads the finished orders.
     */
    private String type_orders;

    /**
     * Update time seen at the last reload, compared with the service's value on every tick.
     */
    private Date lastUpdated = null;

    @FXML
    Label name_screen;

    /**
     * Time of the last forced minute refresh; null until the first tick.
     */
    private Date time_refresh_time_order;

    /**
     * Day whose closed orders the history tab shows; increase and decrease move it by one day.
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
     * Product names longer than this many characters get a double-height row, on the assumption
     * that they wrap onto two lines.
     */
    private int max_length_product = 24;

    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Sets up the title (default "Ecran de sorti" when the configured title is null or empty), the
     * icons and the starting "finished" tab with the date bar hidden, then starts both timers with
     * period Utils.TIME_RELOAD and no initial delay. Timer threads must not touch JavaFX nodes, so
     * each task hands its work to Platform.runLater. The services are created before the order
     * timer is scheduled because its first run happens at once.
     */
    @Override
    public void init() {

        String nameScreen = appConfig.getScreenTitle();
        name_screen.setText(nameScreen != null && !nameScreen.isEmpty() ? nameScreen : "Ecran de sorti");

        panes = new ArrayList<>();
        paneOrders = new ArrayList<>();

        Image image_exit = new Image(getClass().getResourceAsStream("/images/exit.png"));
        btn_exit.setGraphic(new ImageView(image_exit));

        Image image_setting = new Image(getClass().getResourceAsStream("/images/setting.png"));
        btn_setting.setGraphic(new ImageView(image_setting));

        Image imageNext = new Image(getClass().getResourceAsStream("/images/1rightarrow.png"));
        Image imagePrevious = new Image(getClass().getResourceAsStream("/images/1leftarrow.png"));
        btn_previous.setGraphic(new ImageView(imagePrevious));
        btn_next.setGraphic(new ImageView(imageNext));

        //previous
        button_date_previous.setGraphic(new ImageView(imagePrevious));
        button_date_next.setGraphic(new ImageView(imageNext));

        list_height_panes = new HashMap<>();
        // Must be set before any card is built, because every row height derives from it.
        height_element = 40;

        type_orders = "finished";

        // Setting the label here makes the date bar show today's date before the history tab is
        // first opened.
        dateCurrent = new Date();
        setDateCurrent();

        selectButton(btn_orders);
        deselectButton(btn_hitorique);

        pane_date.setVisible(false);

        m_timer = new Timer();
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
        m_timer_orders.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        // force a redraw at least once a minute so elapsed times stay current
                        boolean refresh_time_order = false;
                        // Elapsed minutes are truncated, so a value of 1 means at least 60 seconds
                        // since the last forced refresh.
                        if (time_refresh_time_order == null
                                || getTimeElapsed(time_refresh_time_order.getTime(), new Date()) >= 1) {
                            time_refresh_time_order = new Date();
                            refresh_time_order = true;
                        }

                        System.out.println("RUNNABLE : " + orderService.lastUpdateAt());
                        Date nLastUpdate = orderService.lastUpdateAt();
                        // Reloads when nothing has been seen yet, when the service gives no time,
                        // when the service time is strictly after the stored one, or when the
                        // minute refresh is due. Storing nLastUpdate before loadOrders means the
                        // same update time does not trigger a second reload.
                        if (lastUpdated == null || nLastUpdate == null
                                || (nLastUpdate != null && lastUpdated != null && nLastUpdate.after(lastUpdated))
                                || refresh_time_order) {
                            lastUpdated = nLastUpdate;
                            System.out.println("Try to update view : " + lastUpdated);
                            loadOrders();
                        }
                    }
                });
            }
        }, 0, Utils.TIME_RELOAD);
    }

    /**
     * Fetches the orders for the current mode and rebuilds every card. The new thread only posts a
     * runnable back to the JavaFX thread, so the fetch and the rebuild both run on the UI thread,
     * after any event that is already queued. Only the finished list is reordered by sortOrders;
     * the closed history uses dateCurrent.
     */
    private void loadOrders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        switch (type_orders) {
                        case "finished":
                            orders = orderService.getFinishedOrders();
                            sortOrders();
                            break;
                        case "closed_later":
                            orders = orderService.getClosedLaterOrders();
                            break;
                        case "closed":
                            orders = orderService.getClosedOrdersByDate(dateCurrent);
                            break;
                        default:
                            orders = orderService.getFinishedOrders();
                            break;
                        }
                        buildPane();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one card per order in orders: a coloured header with the bipper number, order number,
     * type and elapsed minutes, then the product and supplement rows, then at most one action
     * button. Heights are tracked by hand because the column layout needs each card's height
     * before layout runs. Worked example: header 60 + one short product 40 + one grouped
     * supplement row 40 + close button 40 gives a card height of 180. It ends by calling
     * addPaneOrder to paginate the cards.
     */
    private void buildPane() {

        panes.clear();
        for (OrderInfo order : orders) {
            height_bloc_order = 0;
            System.out.println("+++++++++ order num : " + order.getNumOrder());
            GridPane paneOrder = new GridPane();
            paneOrder.getStyleClass().add("bg_white");
            paneOrder.getStyleClass().add("pane_radius");

            long time_order = order.getCreated().getTime();
            Date date_now = null;
            // For closed orders the timer stops at the stored closing time, moved back one hour by
            // getDateClosed, so the minutes shown are fixed in the history. Other orders count up
            // to now.
            if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
                date_now = getDateClosed(order.getClosedAt());
            } else {
                date_now = new Date();
            }
            int time_elapsed = getTimeElapsed(time_order, date_now);

            GridPane pane_top_order = new GridPane();
            pane_top_order.setPadding(new Insets(0, 5, 0, 0));

            pane_top_order.setPrefWidth(Utils.getSize().getWidth() * 0.33);
            pane_top_order.setPrefHeight(50);
            // Header colour: a recalled order that is not closed gets the red class. Otherwise any
            // status other than "finished" is coloured by order type ("Sur Place" or not), and
            // finished orders get the remaining class.
            if (order.getRecallBipper() && !order.getStatus().equals("closed")) {
                pane_top_order.getStyleClass().add("bg_red");
            } else {
                if (order.getStatus() != null && !order.getStatus().equals("finished")) {
                    if (order.getType() != null && order.getType().equalsIgnoreCase("Sur Place")) {
                        pane_top_order.getStyleClass().add("bg_0abde3");
                    } else {
                        pane_top_order.getStyleClass().add("bg_9b59b6");
                    }
                } else {
                    pane_top_order.getStyleClass().add("bg_00b894");
                }
            }

            // The bipper block takes 15% of the header width, the number label 30% and the type
            // block 55%, so the three parts fill the card's third of the screen width.
            GridPane pane_bipper = addPaneBipp(order, (pane_top_order.getPrefWidth() * 0.15),
                    pane_top_order.getPrefHeight());

            GridPane pane_type_order = new GridPane();
            pane_type_order.setAlignment(Pos.CENTER_RIGHT);

            pane_type_order.setPrefWidth(pane_top_order.getPrefWidth() * 0.55);
            pane_type_order.setPrefHeight(pane_top_order.getPrefHeight());

            Label label_type_order = new Label(order.getType().toUpperCase());
            label_type_order.setAlignment(Pos.CENTER_RIGHT);
            label_type_order.getStyleClass().add("text_white");
            label_type_order.getStyleClass().add("text_size_16");

            label_type_order.setPrefWidth(pane_type_order.getPrefWidth() * 0.6);
            label_type_order.setPrefHeight(pane_type_order.getPrefHeight());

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

            // 60 counts the 50-pixel header plus spacing; each row below adds its own height.
            height_bloc_order += 60;
            paneOrder.add(pane_top_order, 0, 0);
            int i = 1;

            // The sorted list is stored back on the order, so lines served "now" come first, and
            // the later-served lines, with their separator, come after them.
            List<LineOrder> lines_after_sort = sortLinesByTimeOrder(order);
            order.setLineOrderCollection(lines_after_sort);

            String type_line_test = "";
            boolean add_later = false;
            for (LineOrder line : order.getLineOrderCollection()) {
                // held or recalled orders only show the lines served later
                if ((order.getStatus().equals("closed_later") || order.getRecallBipper())
                        && !"later".equals(line.getTimeServed())) {
                    continue;
                }
                // add_later ensures the separator label is inserted once, just above the first
                // later-served line.
                if (!add_later && line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("later")) {
                    Label label_later = new Label(" **********Au SIGNAL******** ");
                    label_later.getStyleClass().add("text_size_15");
                    label_later.setPrefWidth(Utils.getSize().getWidth() * 0.33);
                    label_later.setPrefHeight(height_element);
                    height_bloc_order += height_element;
                    paneOrder.add(label_later, 0, i);
                    i++;
                    add_later = true;
                }

                type_line_test = line.getTypeOrder();

                Button name_product_line = new Button();

                Label label_text = new Label();
                name_product_line.setWrapText(true);
                label_text.setWrapText(true);

                label_text.setText(line.printQuantity() + " X " + line.getName().toUpperCase());
                label_text.getStyleClass().add("text_size_13");
                if (order.getCanceled()) {
                    label_text.getStyleClass().add("text_line_through");
                    label_text.getStyleClass().add("text_red");
                }
                if (line.getHidden()) {
                    label_text.getStyleClass().add("bg_green");
                    label_text.getStyleClass().add("text_white");
                }

                name_product_line.setGraphic(label_text);
                name_product_line.setAlignment(Pos.CENTER_LEFT);
                name_product_line.getStyleClass().add("bg_white");
                name_product_line.setPadding(new Insets(0, 0, 0, 5));
                name_product_line.setPrefWidth(Utils.getSize().getWidth() * 0.33);
                // Example: a 30-character name exceeds 24, so the row gets 80 pixels and
                // height_bloc_order grows by 80 instead of 40.
                if (line.getName().length() > max_length_product) {
                    name_product_line.setPrefHeight(height_element * 2);
                    height_bloc_order += height_element * 2;
                } else {
                    name_product_line.setPrefHeight(height_element);
                    height_bloc_order += height_element;
                }
                // Clicking a product toggles its hidden flag through the service. The green
                // highlight appears only when the cards are rebuilt from fresh data.
                name_product_line.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        changeHiddenLine(line);
                    }
                });

                paneOrder.add(name_product_line, 0, i);
                i++;

                // Untracked supplements are grouped into shared rows first; the returned index is
                // where the tracked supplements below continue.
                i = addPaneSupplement(line, i, paneOrder);

                for (Supplement supplement : line.getSupplementCollection()) {
                    // Tracked supplements each get their own row, coloured with their own CSS
                    // colour unless the order is cancelled.
                    if (supplement.getSupplementSuivi()) {
                        GridPane pane_supplement = new GridPane();
                        pane_supplement.setAlignment(Pos.CENTER_RIGHT);

                        pane_supplement.setPrefWidth(Utils.getSize().getWidth() * 0.33);
                        pane_supplement.setPrefHeight(height_element);
                        height_bloc_order += height_element;

                        Label name_supplement = new Label(supplement.getName());
                        name_supplement.setAlignment(Pos.CENTER_LEFT);
                        name_supplement.getStyleClass().add("bg_white");
                        name_supplement.getStyleClass().add("text_size_13");
                        if (order.getCanceled()) {
                            name_supplement.getStyleClass().add("text_line_through");
                            name_supplement.getStyleClass().add("text_red");
                        } else {
                            if (supplement.getColorSupplement() != null
                                    && !supplement.getColorSupplement().isEmpty()) {
                                name_supplement.setStyle("-fx-background-color: " + supplement.getColorSupplement() + ";");
                            }
                        }
                        name_supplement.setPadding(new Insets(0, 0, 0, 5));

                        name_supplement.setPrefWidth(pane_supplement.getPrefWidth() * 0.6);
                        name_supplement.setPrefHeight(height_element);
                        pane_supplement.add(name_supplement, 0, 0);
                        paneOrder.add(pane_supplement, 0, i);
                        i++;
                    }
                }
            }

            // Bottom button: a cancelled order offers deletion. In the "closed_later" tab it
            // offers recall. In the "finished" tab, pending, finished and finished_later orders
            // offer closing. In any other case no button is added and no height is counted.
            if (order.getCanceled()) {
                Button button_send = new Button();
                button_send.setText("Supprimer la commande");
                button_send.getStyleClass().add("bg_00b894");
                button_send.setPrefWidth(Utils.getSize().getWidth() * 0.33);
                button_send.setPrefHeight(height_element);

                button_send.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        deleteOrder(order);
                    }
                });
                height_bloc_order += height_element;
                paneOrder.add(button_send, 0, i);
                i++;
            } else {
                if (type_orders.equals("closed_later")) {
                    Button button_send = new Button();
                    button_send.setText("Rappeler la commande");
                    button_send.getStyleClass().add("bg_00b894");
                    button_send.setPrefWidth(Utils.getSize().getWidth() * 0.33);
                    button_send.setPrefHeight(height_element);

                    button_send.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            recallOrder(order);
                        }
                    });
                    height_bloc_order += height_element;
                    paneOrder.add(button_send, 0, i);
                    i++;
                } else if ((order.getStatus().equals("pending")
                        || order.getStatus().equals("finished")
                        || order.getStatus().equals("finished_later")) && type_orders.equals("finished") && !order.getCanceled()) {
                    Button button_send = new Button();
                    button_send.setText("Fermer la commande");
                    button_send.getStyleClass().add("bg_00b894");
                    button_send.setPrefWidth(Utils.getSize().getWidth() * 0.33);
                    button_send.setPrefHeight(height_element);
                    button_send.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            validOrder(order);
                        }
                    });
                    height_bloc_order += height_element;
                    paneOrder.add(button_send, 0, i);
                    i++;
                }
            }

            System.out.println("++++++++++++ height_bloc_order : " + height_bloc_order);
            paneOrder.setPrefHeight(height_bloc_order);
            paneOrder.setPrefWidth(Utils.getSize().getWidth() * 0.33);
            panes.add(paneOrder);
        }
        addPaneOrder();
    }

    private void sendBipper(OrderInfo order) {
    }

    /**
     * Ends the whole JVM at once; the timers are not cancelled first.
     */
    @Override
    public void exit() {
        System.exit(0);
    }

    /**
     * Splits panes into pages of three columns, each getHeightBloc() high. Cards go down column h
     * until the next card would not fit in the space left, then h moves on. When h reaches 3 the
     * page is closed and the next page starts at the first card not yet placed. A card is always
     * placed even if it is taller than an empty column, so each pass places at least one card and
     * the do loop ends. Worked example with a column of 820: cards of 300, 300, 300 give 520 left
     * after the first card, so the second fits; 220 is left after the second, and 300 > 220, so
     * the third starts column 1.
     */
    private void addPaneOrder() {
        orders_pane.getChildren().clear();
        paneOrders.clear();
        btns_pane.getChildren().clear();
        int init_size_panes = 0;
        System.out.println("+++++++++++ panes size : " + panes.size());
        if (panes.size() > 0) {
            // one page per iteration, three columns filled top to bottom
            do {

                int h = 0;
                GridPane griPaneOrder = new GridPane();

                griPaneOrder.setVgap(5);
                griPaneOrder.setHgap(5);

                GridPane[] ordersPanes = new GridPane[3];
                // Column usage and row height are reset for each page, so a page never inherits
                // heights from the one before.
                list_height_panes = new HashMap<>();
                height_element = 40;
                for (int j = 0; j < 3; j++) {
                    ordersPanes[j] = new GridPane();
                    ordersPanes[j].setPrefHeight(getHeightBloc());
                    ordersPanes[j].setPrefWidth(Utils.getSize().getWidth() * 0.33);
                    list_height_panes.put(j, (double) 0);
                    griPaneOrder.add(ordersPanes[j], j, 0);
                    ordersPanes[j].setVgap(5);
                    ordersPanes[j].setHgap(5);

                }
                int i = init_size_panes;

                h = 0;

                for (; i < panes.size() && h < 3; i++) {
                    double height = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                    // The current child count gives the next free row, so cards stack downwards in
                    // the column.
                    int number_node = ordersPanes[h].getChildren().size();
                    ordersPanes[h].add(panes.get(i), 0, number_node);
                    list_height_panes.replace(h, list_height_panes.get(h) + panes.get(i).getPrefHeight());

                    if (i < panes.size() - 1) {
                        double height_test = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                        System.out.println("+++++++ height_test : " + height_test);
                        System.out.println("+++++++ panes.get(i+1).getPrefHeight() : " + panes.get(i + 1).getPrefHeight());
                        if (panes.get(i + 1).getPrefHeight() > height_test) {
                            h++;
                            System.out.println("+++++++++++++++ h : " + h);
                        }
                    }
                }
                init_size_panes = i;
                paneOrders.add(griPaneOrder);
            } while (init_size_panes < panes.size());
        }

        // Paging buttons are shown only when there is more than one page; with no orders, the
        // order area and the button area stay empty.
        if (paneOrders.size() > 0) {
            if (page >= paneOrders.size()) {
                page = 0;
            }
            orders_pane.add(paneOrders.get(page), 0, 0);
            if (paneOrders.size() > 1) {
                btns_pane.add(btn_previous, 0, 0);
                btns_pane.add(btn_next, 1, 0);
            }
        }
    }

    /**
     * Moves forward one page, if there is one, and shows it; the pages are not rebuilt.
     */
    public void next() {
        if (page < paneOrders.size() - 1) {
            page++;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Moves back one page, unless the first page is shown.
     */
    public void previous() {
        if (page > 0) {
            page--;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Removes the card from the screen at once through loadLocal, then asks the service to change
     * the status on the JavaFX thread: pending orders go through closeOrder, finished becomes
     * "closed" and finished_later becomes "closed_later". Other statuses, or a null status, change
     * nothing on the service side, but the card is still removed until the next reload.
     */
    private void validOrder(OrderInfo order) {
        loadLocal(order);
        new Thread(() -> {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (order.getStatus() != null) {
                        switch (order.getStatus()) {
                        case "pending":
                            orderService.closeOrder(order);
                            break;
                        case "finished":
                            orderService.changeStatusOrder(order, "closed");
                            break;
                        case "finished_later":
                            orderService.changeStatusOrder(order, "closed_later");
                            break;
                        default:
                            break;
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Unlike recallOrder, this reloads the view right after the service call, so the deleted card
     * disappears without waiting for the timer.
     */
    private void deleteOrder(OrderInfo order) {
        orderService.deletOrder(order);
        loadOrders();
    }

    /**
     * Does not rebuild the view; the card changes only on the next reload.
     */
    private void recallOrder(OrderInfo order) {
        orderService.recallOrder(order);
    }

    /**
     * Reorders orders in place into three stable groups: status "finished" first, then
     * "send_bipper", then all others. Within each group the service order is kept.
     */
    private void sortOrders() {
        List<OrderInfo> orders_finished = new ArrayList<>();
        List<OrderInfo> orders_send_bipper = new ArrayList<>();
        List<OrderInfo> orders_not_finished = new ArrayList<>();
        for (OrderInfo order : orders) {
            if (order.getStatus().equals("finished")) {
                orders_finished.add(order);
            } else {
                if (order.getStatus().equals("send_bipper")) {
                    orders_send_bipper.add(order);
                } else {
                    orders_not_finished.add(order);
                }
            }
        }
        orders.clear();
        orders.addAll(orders_finished);
        orders.addAll(orders_send_bipper);
        orders.addAll(orders_not_finished);
    }

    /**
     * Switches to the current-orders tab. type_orders is set before loadOrders because the posted
     * runnable reads it later; clearing the pane first removes the old cards while the reload is
     * queued.
     */
    public void loadOrdersFinished() {
        type_orders = "finished";
        orders_pane.getChildren().clear();

        pane_date.setVisible(false);

        loadOrders();
        selectButton(btn_orders);
        deselectButton(btn_hitorique);
        deselectButton(btn_later);
    }

    /**
     * Switches to the closed-order history, showing the date bar so dateCurrent can be changed.
     */
    public void loadClosedOrder() {
        type_orders = "closed";
        orders_pane.getChildren().clear();

        pane_date.setVisible(true);

        loadOrders();
        selectButton(btn_hitorique);
        deselectButton(btn_orders);
        deselectButton(btn_later);
    }

    /**
     * Marks a tab button as selected by adding and removing style classes. Every add and remove is
     * guarded, so calling it twice leaves the style list the same.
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
     * Mirror of selectButton: applies the small-text, no-border style and removes the selected
     * classes, with the same guards.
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
     * Stable split of the lines into "Sur Place" lines first and all others after. A line with no
     * type takes the order's type first, which changes the line object itself.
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
     * Adds a full-width heading row for a line type at row i and counts its height; the "Sur
     * Place" type gets one background class and any other type gets another. The caller must
     * increment the row index itself.
     */
    private void addTypeLine(GridPane paneOrder, String type, int i) {
        Label type_label = new Label(type.toUpperCase());
        type_label.getStyleClass().add("text_size_16");
        type_label.setAlignment(Pos.CENTER);
        type_label.setTextAlignment(TextAlignment.CENTER);

        type_label.setPrefWidth(Utils.getSize().getWidth() * 0.33);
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
     * Stable split: lines whose served time is "now" (any letter case) come first; later, null and
     * other values follow in their original order. Like sortLines, it fills a missing line type
     * from the order's type.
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
     * Whole minutes from time_order to date_now, truncated: a difference of 90,000 ms gives 1. A
     * date_now earlier than time_order gives zero or a negative count.
     */
    public int getTimeElapsed(long time_order, Date date_now) {
        long diff = date_now.getTime() - time_order;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        return (int) minutes;
    }

    /**
     * Switches to the held-orders tab, whose cards show only later-served lines and a recall
     * button.
     */
    public void loadLaterOrder() {
        type_orders = "closed_later";
        pane_date.setVisible(false);
        orders_pane.getChildren().clear();
        loadOrders();
        selectButton(btn_later);
        deselectButton(btn_orders);
        deselectButton(btn_hitorique);
    }

    /**
     * Builds a wrapping flow of untracked supplement names, each in bold if flagged. A "+" follows
     * each name except where the counter i reaches the collection size minus one. Because i counts
     * only untracked items while the size counts tracked ones too, the "+" is left off only where
     * the two counts line up.
     */
    private FlowPane getPaneSupplement(LineOrder line) {
        FlowPane paneSupplement = new FlowPane();
        paneSupplement.setPrefWidth(Utils.getSize().getWidth() * 0.33);
        paneSupplement.setAlignment(Pos.CENTER_LEFT);
        int i = 0;
        for (Supplement supplement : line.getSupplementCollection()) {
            if (!supplement.getSupplementSuivi()) {
                String string = supplement.getName();
                if (i < line.getSupplementCollection().size() - 1) {
                    string += "+";
                }

                Text mText = new Text(string);
                if (supplement.getBold()) {
                    mText.setStyle("-fx-font-weight: bold;");
                }

                paneSupplement.getChildren().add(mText);

                i++;
            }
        }

        // A negative-infinity preferred height lets the flow size itself from its content.
        paneSupplement.setPrefHeight(Double.NEGATIVE_INFINITY);

        return paneSupplement;
    }

    /**
     * Packs untracked supplement names into rows whose combined name length is at most 30; the "+"
     * separators are not counted. A row always takes its first name, however long. Worked example:
     * 7, 10 and 8 letters total 25 and share a row; a following 10-letter name would make 35, so
     * it starts a new row. Each row adds one height_element, and the returned value is the next
     * free row index in paneOrder.
     */
    private int addPaneSupplement(LineOrder line, int i, GridPane paneOrder) {
        // group supplement names into rows of at most 30 characters
        List<String> final_supplement = new ArrayList<>();
        List<String> text_supplement = new ArrayList<>();
        for (Supplement supplement : line.getSupplementCollection()) {
            if (!supplement.getSupplementSuivi()) {
                if (text_supplement.isEmpty() || (lengthList(text_supplement) + supplement.getName().length()) <= 30) {
                    text_supplement.add(supplement.getName());
                } else {
                    final_supplement.add(getStringList(text_supplement));
                    text_supplement.clear();
                    text_supplement.add(supplement.getName());
                }
            }
        }

        // Flushes the last partial row; with no untracked supplements nothing is added and i is
        // returned unchanged.
        if (text_supplement.size() > 0) {
            final_supplement.add(getStringList(text_supplement));
        }

        for (String supplement : final_supplement) {
            GridPane paneSupplement = new GridPane();
            paneSupplement.setAlignment(Pos.CENTER_LEFT);
            paneSupplement.setPrefWidth(Utils.getSize().getWidth() * 0.33);
            paneSupplement.setPrefHeight(height_element);
            height_bloc_order += height_element;

            Label supplement_label = new Label(supplement.toUpperCase());

            supplement_label.getStyleClass().add("text_size_12");
            supplement_label.setPadding(new Insets(0, 0, 0, 0));
            supplement_label.setPrefWidth(paneSupplement.getPrefWidth());
            supplement_label.setPrefHeight(paneSupplement.getPrefHeight());
            paneSupplement.add(supplement_label, 0, 0);

            paneOrder.add(paneSupplement, 0, i);
            i++;
        }
        return i;
    }

    /**
     * Joins the names with "+" and no spaces; a single name comes back unchanged.
     */
    private String getStringList(List<String> supplements) {
        String[] tabSupplement = new String[supplements.size()];
        tabSupplement = supplements.toArray(tabSupplement);
        String supplement_text = String.join("+", tabSupplement);
        return supplement_text;
    }

    /**
     * Sum of the name lengths, used as the running width of the current supplement row.
     */
    private int lengthList(List<String> supplements) {
        int length = 0;
        for (String supplement : supplements) {
            length += supplement.length();
        }
        return length;
    }

    /**
     * Builds the bipper block of the header: "BIP" over the bipper value, each label taking half
     * the height. The background is chosen from the same elapsed minutes as the card header, with
     * closed orders stopped at their adjusted closing time.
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
        Date date_now = null;
        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = getDateClosed(order.getClosedAt());
        } else {
            date_now = new Date();
        }
        // background colour by waiting time in minutes
        int time_elapsed = getTimeElapsed(time_order, date_now);
        // Four bands that do not overlap: under 8 minutes, 8 to 11, 12 to 29, and 30 or more. For
        // example, 10 minutes picks the second class. A negative value falls into the first band.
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
     * Moves the history day forward one calendar day and updates the label at once. The reload is
     * posted to run later on the JavaFX thread, after the current event.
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
                loadOrders();
            }
        });
    }

    /**
     * Same as increase but one day back; Calendar handles month and year boundaries.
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
                loadOrders();
            }
        });
    }

    /**
     * Formats with the shared static day-month-year pattern, for example "05-03-2024".
     */
    private void setDateCurrent() {
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }

    /**
     * Removes the order from the current list by equals and rebuilds every card, so the screen
     * changes before the service call made in validOrder.
     */
    private void loadLocal(OrderInfo order) {
        orders.remove(order);
        buildPane();
    }

    // closing time shifted back by one hour
    private Date getDateClosed(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, -1);
        Date date_closed = cal.getTime();
        return date_closed;
    }

    /**
     * Sends the opposite of the line's current hidden flag to the service; the line object is not
     * changed here.
     */
    private void changeHiddenLine(LineOrder line) {
        boolean hidden = !line.getHidden();
        lineService.changeHiddenLine(line, hidden);
    }

    /**
     * Column height for pagination: 82% of the height given by Utils.getSize().
     */
    private double getHeightBloc() {
        return (Utils.getSize().getHeight() * 0.82);
    }
}
