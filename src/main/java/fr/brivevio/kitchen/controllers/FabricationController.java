/*
 * Drives a JavaFX kitchen display that fetches pending, later or finished orders from
 * OrderService, turns each order into a clickable block and lays the blocks out in pages of four
 * columns. loadOrders picks the query by type_orders. buildPanes then builds one button per order
 * into bloc_orders, and addPaneOrder splits those buttons into pages held in paneOrders, with page
 * choosing which page orders_pane shows. Clicking a block moves its started lines to pending and
 * prints kitchen labels when a printer was found at init, while the footer button marks the order
 * finished. Both actions update local state and rebuild the panes at once, and the LineService
 * calls are deferred. A Timer started in init refreshes the elapsed-time labels kept in nodesTime,
 * and every UI change is posted to the FX thread.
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
import fr.brivevio.kitchen.utils.LineView;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * Extends AbstractController, which supplies appConfig, stage, types_order, lastUpdated and the
 * init, loadOrders and exit hooks overridden here.
 */
public class FabricationController extends AbstractController {

    @FXML
    Button btn_exit, btn_setting;
    @FXML
    Label name_screen;
    @FXML
    Button btn_orders, btn_later, btn_hitorique;
    @FXML
    GridPane orders_pane;
    @FXML
    Button btn_previous, btn_next;
    @FXML
    GridPane btns_pane;
    private OrderService orderService;
    private LineService lineService;
    private List<LineView> lines;
    private LineView currentLine;
    private List<LineOrder> linesOrder;
    private List<Item> items;
    private Scene scene;
    private int number_click = 0;
    private int INDEX_SELECTED = -1;
    /**
     * Selects the query in loadOrders: PENDING, "orders_later" or "orders_finished"; reloadTimes
     * only acts when it equals PENDING.
     */
    private String type_orders;
    private Date time_refresh_time_order;
    @FXML
    GridPane second_pane;
    private boolean preloading = true;
    /**
     * Day shown in the history view; increase and decrease move it one calendar day, and
     * loadOrders passes it to getOrdersHistory.
     */
    private Date dateCurrent;
    @FXML
    Label label_date;
    @FXML
    GridPane pane_date;
    @FXML
    Button button_date_previous, button_date_next;
    /**
     * Formats the history day as day, month and four-digit year separated by hyphens.
     */
    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * One button per order, in the order of orders; rebuilt by buildPanes and paged by
     * addPaneOrder.
     */
    private List<Button> bloc_orders;
    /**
     * Pages built by addPaneOrder; each page is a grid of four column panes.
     */
    private List<GridPane> paneOrders;
    /**
     * Index into paneOrders of the page in orders_pane; kept across rebuilds and reset to 0 by
     * addPaneOrder when the page count falls to it or below.
     */
    private int page = 0;
    private GridPane[] ordersPanes;
    private int number_column = 4;
    private int number_row = 2;
    private List<OrderInfo> orders;
    /**
     * Row height for order lines and comments; addPaneOrder sets it to 40, so only the first build
     * uses 45, and a long-name row is twice this value.
     */
    private double height_element = 45;
    private double height_element_item = 35;
    /**
     * Running sum of one block's row heights, reset for each order in buildPanes and used as the
     * block's preferred height.
     */
    private double height_bloc_order;
    /**
     * Product names longer than this many characters get a double-height row.
     */
    private int max_length_product = 30;
    private int max_length_supplement = 30;
    /**
     * True while the detail pop-up is open; changeStatusOrder and setFinishedOrder skip their work
     * then, and the pop-up's hidden handler clears it.
     */
    private boolean open_popUp = false;
    /**
     * Used height per column index 0 to 3 of the page being filled in addPaneOrder.
     */
    private HashMap<Integer, Double> list_height_panes;
    private Image image_sp, image_take_away;
    /**
     * Set once in init from a connection check on the configured printer address; it gates both
     * printing and the print-warning path in changeStatusOrder.
     */
    private boolean printer_valid;
    private boolean first_load = true;
    /**
     * Set by the finish button so that the block click that follows is ignored once;
     * clickBlocOrder clears it after every click.
     */
    private boolean click_finish_order;
    private double width_bloc;
    /**
     * Fixed-rate timer that refreshes elapsed times; its thread is non-daemon, so it runs until
     * exit calls System.exit.
     */
    private Timer m_timer;
    private final String PENDING = "pending";
    /**
     * Maps an order id to its elapsed-time label from getPaneHeader; cleared on each rebuild and
     * read by reloadTimes.
     */
    protected LinkedHashMap<Integer, Label> nodesTime;

    /**
     * Sets up texts, sizes, collections, services, icons and the refresh timer, then loads the
     * order types and the first list. Any exception is logged, and the remaining steps are
     * skipped.
     */
    @Override
    public void init() {
        try {
            Utils.loadLanguages();
            setTexts();
            // Computed once here from the screen size; every block, row and column width is
            // derived from this value.
            width_bloc = getWidthBloc();
            list_height_panes = new HashMap<>();
            items = new ArrayList<>();
            bloc_orders = new ArrayList<>();
            paneOrders = new ArrayList<>();
            linesOrder = new ArrayList<>();
            nodesTime = new LinkedHashMap<>();
            items = new ArrayList<>();
            String nameScreen = appConfig.getScreenTitle();
            // Falls back to the configured screen name when the title is null or empty.
            name_screen.setText(nameScreen != null && !nameScreen.isEmpty() ? nameScreen : appConfig.getScreenName());
            orderService = OrderService.getInstance();
            lineService = new LineService();
            getScreen();
            // Starts in the pending view, with its tab styled as selected and the date bar hidden,
            // the same state loadOrderPending produces.
            type_orders = PENDING;
            dateCurrent = new Date();
            setDateCurrent();
            selectButton(btn_orders);
            deselectButton(btn_later);
            deselectButton(btn_hitorique);
            pane_date.setVisible(false);
            image_sp = new Image(getClass().getResource("/images/sp.png").toExternalForm());
            image_take_away = new Image(getClass().getResource("/images/take_away.png").toExternalForm());
            Image image_exit = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());
            btn_exit.setGraphic(new ImageView(image_exit));
            Image image_setting = new Image(getClass().getResource("/images/setting.png").toExternalForm());
            btn_setting.setGraphic(new ImageView(image_setting));
            Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());
            Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());
            button_date_previous.setGraphic(new ImageView(imagePrevious));
            button_date_next.setGraphic(new ImageView(imageNext));
            btn_previous.setGraphic(new ImageView(imagePrevious));
            btn_next.setGraphic(new ImageView(imageNext));
            // The only assignment of printer_valid, so its value holds for the life of this
            // controller.
            printer_valid = Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
            m_timer = new Timer();
            // The TimerTask runs on the timer thread, so the label updates are posted with
            // Platform.runLater. The first run has no delay, and the period is Utils.TIME_RELOAD
            // times 60 milliseconds.
            m_timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            Date now = new Date();
                            reloadTimes();
                            System.out.println("+++++++++ now : " + now);
                            System.out.println("++++++++++ garbage collector 1");
                            forceGarbageCollector();
                        }
                    });
                }
            }, 0, Utils.TIME_RELOAD * 60);
            // loadTypesOrder runs before loadOrders, which passes types_order to every pending and
            // history query.
            loadTypesOrder();
            loadOrders();
            initTimerOrders();
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * The worker thread only posts a Runnable, so the service queries, the count labels and
     * buildPanes all run on the FX application thread.
     */
    @Override
    public void loadOrders() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        // Stores the service's last update time in the inherited lastUpdated
                        // before querying.
                        Date nLastUpdate = orderService.lastUpdateAt();
                        lastUpdated = nLastUpdate;
                        currentLine = null;
                        System.out.println("++++++++++ appConfig.getScreenName() : " + appConfig.getScreenName());
                        int size_order = 0, size_order_later = 0;
                        // Each list view also fetches the size of the other list so that both tab
                        // buttons show a count; the history view fetches only the orders for
                        // dateCurrent.
                        switch (type_orders) {
                            case PENDING:
                                orders = orderService.getOrdersPending(type_orders, appConfig.isIngredientIncluded(),
                                        false, true, types_order, false, true, appConfig.isShow_ready_orders());
                                size_order = orders != null ? orders.size() : 0;
                                List<OrderInfo> orders_later = orderService.getOrderPending("orders_later",
                                        types_order, appConfig.isShow_ready_orders());
                                size_order_later = orders_later != null ? orders_later.size() : 0;
                                break;
                            case "orders_later":
                                orders = orderService.getOrdersPending(type_orders, appConfig.isIngredientIncluded(),
                                        false, true, types_order, false, true, appConfig.isShow_ready_orders());
                                size_order_later = orders != null ? orders.size() : 0;
                                List<OrderInfo> orders_pending = orderService.getOrderPending(PENDING, types_order,
                                        appConfig.isShow_ready_orders());
                                size_order = orders_pending != null ? orders_pending.size() : 0;
                                break;
                            case "orders_finished":
                                orders = orderService.getOrdersHistory(dateCurrent, appConfig.isIngredientIncluded(),
                                        false, types_order, 0, 0, true);
                                break;
                            // Any other value of type_orders falls back to the pending list.
                            default:
                                orders = orderService.getOrdersPending(PENDING, appConfig.isIngredientIncluded(), false, true,
                                        types_order, false, true, appConfig.isShow_ready_orders());
                                break;
                        }
                        // Counts are shown in parentheses; for example, 3 pending orders gives
                        // "(3)" next to the translated text.
                        setTextButton(btn_orders, Utils.getIntString("Text.btn_orders"), size_order);
                        setTextButton(btn_later, Utils.getIntString("Text.signal.later"), size_order_later);
                        buildPanes();
                    }
                });
            }
        }).start();
    }

    /**
     * Ends the JVM with status 0, which also stops the non-daemon Timer thread.
     */
    @Override
    public void exit() {
        System.exit(0);
    }

    /**
     * Prints one kitchen label through a new PrinterUtils. An IOException from the printer is
     * logged here, so one failed label does not stop the loop over the other lines in
     * changeStatusOrder.
     */
    private void printLabel(LineOrder line, int size, int bipper, String typeOrder, String num_order) throws IOException {
        PrinterUtils pinter = new PrinterUtils();
        try {
            System.out.println("+++++++++++ line quantity : " + line.getQuantity());
            pinter.printLabelKitchen(line, size, bipper, typeOrder, num_order);
        } catch (IOException ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Switches to the pending list: sets type_orders, hides the date bar, moves the selected style
     * to btn_orders and reloads.
     */
    public void loadOrderPending() {
        type_orders = PENDING;
        pane_date.setVisible(false);
        selectButton(btn_orders);
        deselectButton(btn_later);
        deselectButton(btn_hitorique);
        loadOrders();
    }

    /**
     * Same steps as loadOrderPending, for the later list and btn_later.
     */
    public void loadOrderLater() {
        type_orders = "orders_later";
        pane_date.setVisible(false);
        deselectButton(btn_orders);
        selectButton(btn_later);
        deselectButton(btn_hitorique);
        loadOrders();
    }

    /**
     * Only the history view shows the date bar, since only getOrdersHistory uses dateCurrent.
     */
    public void loadOrderFinished() {
        type_orders = "orders_finished";
        pane_date.setVisible(true);
        deselectButton(btn_orders);
        deselectButton(btn_later);
        selectButton(btn_hitorique);
        loadOrders();
    }

    /**
     * Swaps the deselected style classes for the selected ones. Each add is guarded by contains
     * because the style class list accepts duplicates, so repeated calls leave one copy of each
     * class.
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
     * Inverse of selectButton: leaves text_size_12 and border_0 in place and removes the
     * selected-only classes, with the same duplicate guards.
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
     * Replaces the button's graphic with a two-column grid: the text takes 80% of the button's
     * preferred width and the count takes 20%. The parameter shadows the btn_orders field, so the
     * same method also serves btn_later.
     */
    private void setTextButton(Button btn_orders, String text, int size) {
        GridPane paneButtonOrder = new GridPane();
        paneButtonOrder.setPrefWidth(btn_orders.getPrefWidth());
        paneButtonOrder.setPrefHeight(btn_orders.getPrefHeight());
        Label text_button_order = new Label(text);
        text_button_order.setAlignment(Pos.CENTER_RIGHT);
        text_button_order.getStyleClass().add("text_white");
        Label nb_order_pending = new Label("(" + size + ")");
        nb_order_pending.getStyleClass().add("text_red");
        nb_order_pending.setAlignment(Pos.CENTER_LEFT);
        text_button_order.setPrefWidth(paneButtonOrder.getPrefWidth() * 0.8);
        text_button_order.setPrefHeight(paneButtonOrder.getPrefHeight());
        nb_order_pending.setPrefWidth(paneButtonOrder.getPrefWidth() * 0.2);
        nb_order_pending.setPrefHeight(paneButtonOrder.getPrefHeight());
        paneButtonOrder.add(text_button_order, 0, 0);
        paneButtonOrder.add(nb_order_pending, 1, 0);
        btn_orders.setGraphic(paneButtonOrder);
    }

    /**
     * Returns whole seconds since the given epoch millisecond value, truncated towards zero; for
     * example, a time 90,500 ms in the past gives 90. A future time gives a negative result.
     */
    public int getTimeElapsed(long time) {
        Date date = new Date();
        long diff = date.getTime() - time;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        return (int) seconds;
    }

    /**
     * Moves dateCurrent forward one calendar day through Calendar, so month and year boundaries
     * roll over. The label changes at once, while the reload is posted to the FX thread.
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
     * Same as increase, but one calendar day back.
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

    private void setDateCurrent() {
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }

    /**
     * Shows the following page if there is one; the bound comes from paneOrders, so on the last
     * page nothing changes.
     */
    public void next() {
        if (page < paneOrders.size() - 1) {
            page++;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Shows the preceding page; on page 0 nothing changes.
     */
    public void previous() {
        if (page > 0) {
            page--;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Rebuilds bloc_orders from orders, one block per order. Each block holds a header, an
     * optional order comment, each line with its supplements, items and comment, and then a
     * footer. Rows go in grid column 0, with i as the next free row, and each row's preferred
     * height is added to height_bloc_order. With height_element at 40, a header (55), one short
     * line (40) and the footer (40) give a block 135 high. Ends with addPaneOrder, so the pages
     * follow the current list.
     */
    private void buildPanes() {
        bloc_orders.clear();
        // Labels from the previous build are dropped; getPaneHeader registers the new ones.
        nodesTime.clear();
        if (orders != null) {
            for (OrderInfo order : orders) {
                height_bloc_order = 0;
                GridPane paneOrder = new GridPane();
                paneOrder.setPrefWidth(width_bloc);
                paneOrder.getStyleClass().add("bg_transparent");
                boolean add_background_num_order = false;
                // The order number gets a highlighted background when any line goes to more than
                // one screen.
                for (LineOrder line : order.getLineOrderCollection()) {
                    if (line.getNumber_screens() > 1) {
                        add_background_num_order = true;
                    }
                }
                GridPane pane_header = getPaneHeader(order, add_background_num_order);
                paneOrder.add(pane_header, 0, 0);
                int i = 1;
                height_bloc_order += pane_header.getPrefHeight();
                // Order comments made only of whitespace are skipped.
                if (order.getComment() != null && !order.getComment().trim().isEmpty()) {
                    GridPane paneComment = new PaneComment().width(width_bloc).height(height_element)
                            .comment(order.getComment())
                            .build();
                    paneOrder.add(paneComment, 0, i++);
                    height_bloc_order += paneComment.getPrefHeight();
                }
                for (LineOrder line : order.getLineOrderCollection()) {
                    GridPane pane_line = new GridPane();
                    pane_line.setPrefWidth(width_bloc);
                    Label quantity = new Label(line.printQuantity() + " x");
                    // Names over max_length_product characters get a double-height row so that the
                    // wrapped text fits; for example, a 31-character name with height_element at
                    // 40 gives a row 80 high.
                    if (line.printName().length() > max_length_product) {
                        pane_line.setPrefHeight(height_element * 2);
                    } else {
                        pane_line.setPrefHeight(height_element);
                    }
                    quantity.setAlignment(Pos.CENTER);
                    GridPane pane_quantity = new GridPane();
                    pane_quantity.setPrefWidth(pane_line.getPrefWidth() * 0.15);
                    pane_quantity.setPrefHeight(pane_line.getPrefHeight());
                    Label name_product = new Label();
                    name_product.setWrapText(true);
                    Label label_text = new Label(line.printName().toUpperCase());
                    label_text.setWrapText(true);
                    // The line's colour becomes the label background only when sendColor is set
                    // and the colour value is non-null and non-empty.
                    if (line.getSendColor() && line.getColor() != null && !line.getColor().isEmpty()) {
                        label_text.setStyle("-fx-background-color: " + line.getColor() + " !important ;");
                    }
                    name_product.setGraphic(label_text);
                    quantity.setPrefWidth(pane_line.getPrefWidth() * 0.15);
                    name_product.setPrefWidth(pane_line.getPrefWidth() * 0.85);
                    // The quantity label keeps single height even when the row is doubled.
                    quantity.setPrefHeight(height_element);
                    pane_quantity.add(quantity, 0, 0);
                    name_product.setPrefHeight(pane_line.getPrefHeight());
                    label_text.getStyleClass().add("text_size_14");
                    quantity.getStyleClass().add("text_size_14");
                    pane_line.add(pane_quantity, 0, 0);
                    pane_line.add(name_product, 1, 0);
                    paneOrder.add(pane_line, 0, i);
                    height_bloc_order += pane_line.getPrefHeight();
                    i++;
                    // Supplements without an item belong to the line itself and are shown right
                    // under it; those tied to an item are shown under that item further down.
                    List<Supplement> line_supplements = new ArrayList<>();
                    for (Supplement supplement : line.getSupplementCollection()) {
                        if (supplement.getIdItem() == null) {
                            line_supplements.add(supplement);
                        }
                    }
                    List<FlowPane> list_pane_supplement = getListTextSupplements(line_supplements,
                            max_length_supplement);
                    for (FlowPane supplement : list_pane_supplement) {
                        GridPane paneSupplement = new PaneSupplement(supplement ,width_bloc ,height_element_item);
                        paneOrder.add(paneSupplement, 0, i);
                        height_bloc_order += paneSupplement.getPrefHeight();
                        i++;
                    }
                    for (Item item : line.getItemCollection()) {
                        Label name_item = new Label();
                        // The item quantity is printed only when it is above 1.
                        String full_name_item = item.getQuantity() > 1 ? item.printQuantity() + " " + item.getName()
                                : item.getName();
                        name_item.setText("->" + full_name_item.toUpperCase());
                        name_item.setPadding(new Insets(0, 0, 0, 10));
                        name_item.getStyleClass().add("text_size_13");
                        name_item.setPrefWidth(width_bloc * 0.88);
                        name_item.setPrefHeight(height_element_item);
                        // Item rows add their fixed height directly, since paneItem's height
                        // equals height_element_item.
                        height_bloc_order += height_element_item;
                        Label label_left = new Label();
                        label_left.setPrefHeight(height_element_item);
                        label_left.setPrefWidth(width_bloc * 0.12);
                        GridPane paneItem = new GridPane();
                        paneItem.setPrefWidth(width_bloc);
                        paneItem.setPrefHeight(height_element_item);
                        paneItem.add(label_left, 0, 0);
                        paneItem.add(name_item, 1, 0);
                        paneOrder.add(paneItem, 0, i);
                        i++;
                        List<Supplement> item_supplements = new ArrayList<>();
                        // Supplements are matched to this item by comparing ids with
                        // Objects.equals rather than by reference.
                        for (Supplement supplement : line.getSupplementCollection()) {
                            if (supplement.getIdItem() != null) {
                                if (Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                                    item_supplements.add(supplement);
                                }
                            }
                        }
                        List<FlowPane> list_pane_item_supplement = getListTextSupplements(item_supplements,
                                max_length_supplement);
                        for (FlowPane supplement : list_pane_item_supplement) {
                            GridPane paneSupplement = new PaneSupplement(supplement ,width_bloc ,height_element_item);
                            paneOrder.add(paneSupplement, 0, i);
                            height_bloc_order += paneSupplement.getPrefHeight();
                            i++;
                        }
                    }
                    if (line.getComment() != null && !line.getComment().isEmpty()) {
                        GridPane paneCommentLine = new PaneComment().width(width_bloc).height(height_element)
                                .comment(line.getComment())
                                .build();
                        paneOrder.add(paneCommentLine, 0, i++);
                        height_bloc_order += paneCommentLine.getPrefHeight();
                    }
                }
                GridPane paneFooter = getPaneFooter(order);
                GridPane pane_all_order = new GridPane();
                pane_all_order.setPrefHeight(getHeightBloc());
                pane_all_order.setPrefWidth(width_bloc);
                pane_all_order.getStyleClass().add("bg_transparent");
                pane_all_order.add(paneOrder, 0, 0);
                paneOrder.add(paneFooter, 0, i);
                // The footer's fixed height of 40 is added here because the footer is placed last.
                height_bloc_order += 40;
                paneOrder.setPrefHeight(height_bloc_order);
                Button btn_order = new Button();
                btn_order.setPrefHeight(height_bloc_order);
                btn_order.setPrefWidth(width_bloc);
                btn_order.setGraphic(paneOrder);
                // Stores the click mode read by clickBlocOrder; with 1, a click changes the
                // order's status instead of opening the detail pop-up.
                int number_click_bloc = 1;
                btn_order.getProperties().put("number_click", number_click_bloc);
                btn_order.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {

                        clickBlocOrder(order, btn_order);
                    }
                });
                String status = "";
                String timeServed = "";
                boolean recall_bipper = order.getRecallBipper();
                // Status and serving time are taken from the first line only
                for (LineOrder line : order.getLineOrderCollection()) {
                    status = getStatusLine(line);
                    timeServed = line.getTimeServed();
                    break;
                }
                // Later orders not yet started get their own background, red when the bipper is
                // being recalled. Otherwise the colour follows the status, and only pending
                // differs from white.
                if (timeServed != null && timeServed.equals("later") && status.equals("start")) {
                    if (recall_bipper) {
                        btn_order.getStyleClass().add("bg_red");
                    } else {
                        btn_order.getStyleClass().add("bg_dfe6e9");
                    }
                } else {
                    switch (status) {
                        case "start":
                            btn_order.getStyleClass().add("bg_white");
                            break;
                        case PENDING:
                            btn_order.getStyleClass().add("bg_orange_light");
                            break;
                        case "finished":
                            btn_order.getStyleClass().add("bg_white");
                            break;
                        default:
                            btn_order.getStyleClass().add("bg_white");
                    }
                }
                bloc_orders.add(btn_order);
            }
        }
        addPaneOrder();
    }

    /**
     * Splits bloc_orders into pages of four column panes, each 82% of the screen height, and shows
     * the page at index page. The loop ends because every page places at least one block: h starts
     * at 0, so a page's first block is added before any column check.
     */
    private void addPaneOrder() {
        paneOrders.clear();
        btns_pane.getChildren().clear();
        int init_size_panes = 0;
        System.out.println("+++++++++++ bloc_orders size : " + bloc_orders.size());
        if (bloc_orders.size() > 0) {
            // Each page holds 4 columns; blocks fill a column until the next one no longer fits
            do {
                // h is the column being filled; reaching 4 ends the page, and the current block
                // starts the next page.
                int h = 0;
                GridPane griPaneOrder = new GridPane();
                griPaneOrder.setVgap(5);
                griPaneOrder.setHgap(5);
                GridPane[] ordersPanes = new GridPane[4];
                list_height_panes = new HashMap<>();
                // Resets the row height used by later builds to 40.
                height_element = 40;
                for (int j = 0; j < 4; j++) {
                    ordersPanes[j] = new GridPane();
                    ordersPanes[j].setPrefHeight(Utils.getSize().getHeight() * 0.82);
                    ordersPanes[j].setPrefWidth(width_bloc);
                    list_height_panes.put(j, 0.0);
                    griPaneOrder.add(ordersPanes[j], j, 0);
                    ordersPanes[j].setVgap(5);
                    ordersPanes[j].setHgap(5);
                }
                int i = init_size_panes;
                for (; i < bloc_orders.size(); i++) {
                    // The check runs before placing, so i still points at the unplaced block when
                    // the page ends, and init_size_panes resumes from it.
                    if (h >= 4) {
                        break;
                    }
                    double height = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                    int number_node = ordersPanes[h].getChildren().size();
                    // Blocks stack downward in a column, with the column's child count as the next
                    // row index. A block taller than the column is still placed, since fit is only
                    // checked for the following block.
                    ordersPanes[h].add(bloc_orders.get(i), 0, number_node);
                    list_height_panes.replace(h, list_height_panes.get(h) + bloc_orders.get(i).getPrefHeight());
                    System.out.println("++++++++ i : " + i);
                    // Looks ahead at the next block and closes the column if that block is taller
                    // than the space left. For example, with columns 820 high and three blocks 300
                    // high, two fit in column 0 (220 left is less than 300) and the third goes to
                    // column 1.
                    if (i < bloc_orders.size() - 1) {
                        double height_test = ordersPanes[h].getPrefHeight() - list_height_panes.get(h);
                        System.out.println("+++++++ height_test : " + height_test);
                        System.out.println(
                                "+++++++ bloc_orders.get(i+1).getPrefHeight() : " + bloc_orders.get(i + 1).getPrefHeight());
                        if (bloc_orders.get(i + 1).getPrefHeight() > height_test) {
                            h++;
                            System.out.println("+++++++++++++++ h : " + h);
                        }
                    }
                }
                init_size_panes = i;
                paneOrders.add(griPaneOrder);
            } while (init_size_panes < bloc_orders.size());
        }
        orders_pane.getChildren().clear();

        if (paneOrders.size() > 0) {
            // Keeps the current page across rebuilds, falling back to the first page when the list
            // has shrunk past it.
            if (page >= paneOrders.size()) {
                page = 0;
            }
            orders_pane.add(paneOrders.get(page), 0, 0);
            // The navigation buttons are added only when there is more than one page; btns_pane
            // was cleared at the start.
            if (paneOrders.size() > 1) {
                btns_pane.add(btn_previous, 0, 0);
                btns_pane.add(btn_next, 1, 0);
            }
        }
    }

    /**
     * Half of a column's height of 82% of the screen, so two such blocks stack in one column.
     */
    private double getHeightBloc() {
        return Utils.getSize().getHeight() * 0.82 * 0.5;
    }

    /**
     * A quarter of the screen width, one per column of a page.
     */
    private double getWidthBloc() {
        return Utils.getSize().getWidth() * 0.25;
    }

    /**
     * Takes a line's status from the first entry of its screen line collection, or returns an
     * empty string when that collection is null or empty. The collection's iteration order decides
     * which entry comes first.
     */
    private String getStatusLine(LineOrder line) {
        String status_line = "";
        if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {

            ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
            screensLine = line.getScreenLineCollection().toArray(screensLine);
            status_line = screensLine[0].getStatus();
        }
        return status_line;
    }

    /**
     * Handles a click on an order block. The stored number_click value picks the action: 0 resets
     * it to 1 and opens the detail pop-up, while any other value changes the status. A click that
     * follows the finish button is ignored once, and the flag is cleared on every click so that
     * later clicks act again.
     */
    private void clickBlocOrder(OrderInfo order, Button button) {
        if (!click_finish_order) {
            int number_click_bloc = 1;
            if (button.getProperties().get("number_click") != null) {
                number_click_bloc = (Integer) button.getProperties().get("number_click");
            }
            if (number_click_bloc == 0) {
                button.getProperties().put("number_click", 1);
                open_popUp = true;
                detailOrder(order);
            } else {
                changeStatusOrder(order);
            }
        }
        click_finish_order = false;
    }

    /**
     * Moves an order's started lines to pending. When validation requires a printer and none was
     * found, it only records a print warning on each line. Otherwise the screen is updated locally
     * first. A single-thread executor then changes each line still at start and, if the printer
     * was found, prints one label per line.
     */
    private void changeStatusOrder(OrderInfo order) {
        if (!open_popUp) {
            // The background task works on this clone, while loadLocal updates the displayed
            // order.
            OrderInfo order_updated = (OrderInfo) order.clone();
            if (!appConfig.isValidWithoutPrint() && !printer_valid) {
                for (LineOrder lineOrder : order_updated.getLineOrderCollection()) {
                    lineService.setPrintWarning(lineOrder);
                }
            } else {
                // The local update comes first, so the block takes the pending colour at once,
                // before the service calls run.
                loadLocal(order, PENDING);
                ExecutorService exec = Executors.newSingleThreadExecutor();
                exec.execute(new Runnable() {

                    @Override
                    public void run() {
                        for (LineOrder line : order_updated.getLineOrderCollection()) {
                            String status = PENDING;
                            String state_line = getStatusLine(line);
                            // Only lines still at start are sent; lines in any other status are
                            // left as they are.
                            if (state_line.equals("start")) {
                                lineService.changeStatusLine(line, status, null, true);
                            }
                        }
                        if (printer_valid) {
                            String num_order = order_updated.getNumOrder(appConfig.isAddHourToNumberOrder());
                            List<LineOrder> lines = new ArrayList<>();
                            lines.addAll(order_updated.getLineOrderCollection());
                            // Labels print in ascending line id; for example, lines with ids 12, 7
                            // and 9 print as 7, 9, 12.
                            Collections.sort(lines, (l1, l2) -> l1.getId().compareTo(l2.getId()));
                            for (LineOrder lineOrder : lines) {
                                try {
                                    printLabel(lineOrder, lineOrder.getNumber_products(), order_updated.getBipper(),
                                            order_updated.getType(), num_order);
                                } catch (IOException ex) {
                                    LogToFile.log("severe", ex.getMessage(), ex);
                                }
                            }
                        }
                    }
                });
                // shutdown lets the queued task finish and then ends the executor's thread,
                // without blocking the FX thread.
                exec.shutdown();
            }
        }
    }

    /**
     * Opens the detail view from detail.fxml in a window owned by the main stage that is
     * application-modal, transparent and always on top, sized 30% by 80% of the screen. A load
     * failure is logged and no window opens.
     */
    private void detailOrder(OrderInfo order) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/detail.fxml"));
            Parent rootNode = loader.load();
            DetailOrderController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth() * 0.3,
                    Utils.getSize().getHeight() * 0.8);
            scenePop.getStylesheets().add("/styles/Styles.css");
            Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.initOwner(stage);
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.TRANSPARENT);
            modalStage.setAlwaysOnTop(true);
            // The controller receives the stage and the order before show, so it is ready when the
            // window appears.
            controller.init(modalStage, order);
            modalStage.show();
            // Clearing open_popUp when the window hides lets block clicks and the finish button
            // act again.
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent event) {
                    open_popUp = false;
                }
            });
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Applies a status to the shown order's lines without waiting for the service, then rebuilds
     * the panes. A finished order is also removed from orders and nodesTime, so it leaves the page
     * and its time is no longer refreshed.
     */
    private void loadLocal(OrderInfo order, String status) {
        for (LineOrder line : order.getLineOrderCollection()) {
            line.setStatus(status);
        }
        if (status.equals("finished")) {
            nodesTime.remove(order.getId());
            orders.remove(order);
        }
        buildPanes();
    }

    /**
     * Returns the given time minus one hour; for example, a closing time of 14:30 gives 13:30,
     * which getPaneHeader uses as the end of a closed order's elapsed time.
     */
    private Date getDateClosed(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, -1);
        Date date_closed = cal.getTime();
        return date_closed;
    }

    /**
     * Builds the footer, 40 high: the finish button fills the left half, and the right half holds
     * the order type text (80%) with an optional icon (20%). "Sur Place" and "A Emporter" get
     * translated text and an icon; other types show their name in upper case, and types outside
     * the listed cases get no background class.
     */
    private GridPane getPaneFooter(OrderInfo order) {
        GridPane paneOrder = new GridPane();
        paneOrder.setHgap(2);
        paneOrder.setVgap(2);
        paneOrder.setPrefHeight(40);
        paneOrder.setPrefWidth(width_bloc);
        paneOrder.setAlignment(Pos.CENTER_RIGHT);
        GridPane pane_right = new GridPane();
        pane_right.setPrefHeight(paneOrder.getPrefHeight());
        pane_right.setPrefWidth(paneOrder.getPrefWidth() * 0.5);
        Label label_icon = new Label();
        Label type_order = new Label();
        switch (order.getType()) {
            case "Sur Place":
                type_order.setText(Utils.getIntString("Text.at.spot"));
                break;
            case "A Emporter":
                type_order.setText(Utils.getIntString("Text.take_away"));
                break;
            default:
                type_order.setText(order.getType().toUpperCase());
                break;
        }
        type_order.setAlignment(Pos.CENTER);
        type_order.setPrefHeight(pane_right.getPrefHeight());
        type_order.setPrefWidth(pane_right.getPrefWidth() * 0.8);
        label_icon.setPrefHeight(pane_right.getPrefHeight());
        label_icon.setPrefWidth(pane_right.getPrefWidth() * 0.2);
        type_order.getStyleClass().add("text_white");
        type_order.getStyleClass().add("text_size_16");
        switch (order.getType()) {
            case "Sur Place":
                pane_right.getStyleClass().add("bg_0abde3");
                label_icon.setGraphic(new ImageView(image_sp));
                break;
            case "A Emporter":
                pane_right.getStyleClass().add("bg_9b59b6");
                label_icon.setGraphic(new ImageView(image_take_away));
                break;
            case "Uber Eats":
                pane_right.getStyleClass().add("bg_pastel_red");
                break;
            case "Delivero":
                pane_right.getStyleClass().add("bg_ffb8b8");
                break;
            case "Just Eat":
                pane_right.getStyleClass().add("bg_violet");
                break;
            case "En Livraison":
                pane_right.getStyleClass().add("bg_6ab04c");
                break;
            case "Drive":
                pane_right.getStyleClass().add("bg_0abde3");
                break;
            case "Smood":
                pane_right.getStyleClass().add("bg_yellow_sun");
                break;
        }
        pane_right.add(type_order, 0, 0);
        pane_right.add(label_icon, 1, 0);
        Button buttonFinishOrder = new Button();
        buttonFinishOrder.setPrefHeight(paneOrder.getPrefHeight());
        buttonFinishOrder.setPrefWidth(paneOrder.getPrefWidth() * 0.5);
        buttonFinishOrder.setText(Utils.getIntString("Text.btn_close_order"));
        // The order is stored on the button so the shared handler can find it from the event
        // source.
        buttonFinishOrder.getProperties().put("order", order);
        paneOrder.add(buttonFinishOrder, 0, 0);
        paneOrder.add(pane_right, 1, 0);
        // Every footer button shares one handler rather than having a handler per order.
        buttonFinishOrder.setOnAction(mEventHandlerfinishOrderAction);
        buttonFinishOrder.setTextAlignment(TextAlignment.CENTER);
        buttonFinishOrder.getStyleClass().add("bg_00b894");
        buttonFinishOrder.getStyleClass().add("text_size_13");
        return paneOrder;
    }

    /**
     * Marks an order finished. The flag is set first, even while a pop-up is open, so the block
     * click that follows is skipped. The order is removed locally, and the pending count is
     * refreshed from the new list size only in the pending view. The LineService calls are then
     * posted to the FX thread from a short-lived thread, setting each line of the clone to
     * finished.
     */
    private void setFinishedOrder(OrderInfo order) {
        click_finish_order = true;
        if (!open_popUp) {
            OrderInfo order_updated = (OrderInfo) order.clone();
            loadLocal(order, "finished");
            if (PENDING.equals(type_orders)) setTextButton(btn_orders, Utils.getIntString("Text.btn_orders"), orders.size());
            new Thread(() -> {
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        for (LineOrder line : order_updated.getLineOrderCollection()) {
                            String status = "finished";
                            lineService.changeStatusLine(line, status, null, true);
                        }
                    }
                });
            }).start();
        }
    }
    /**
     * Shared by all footer buttons; events whose source has no stored order are ignored.
     */
    private EventHandler mEventHandlerfinishOrderAction = new EventHandler<ActionEvent>() {

        @Override
        public void handle(ActionEvent event) {
            Button mButtonSource = (Button) event.getSource();
            if (mButtonSource != null) {
                if (mButtonSource.getProperties().get("order") != null) {
                    setFinishedOrder((OrderInfo) mButtonSource.getProperties().get("order"));
                }
            }
        }
    };

    /**
     * Builds the header, 55 high, holding an optional bipper or easel label or customer name, the
     * order number, an optional planned time and the elapsed time. The time label is registered in
     * nodesTime for reloadTimes.
     */
    private GridPane getPaneHeader(OrderInfo order, boolean add_background_num_order) {
        GridPane pane_header = new GridPane();
        pane_header.setPrefHeight(55);
        pane_header.setPrefWidth(width_bloc);
        // The planned time is shown only when the delivery date is later than the creation time.
        boolean show_deliverd_date = order.getDelivery_date() != null
                && order.getDelivery_date().after(order.getCreated()) ? true : false;
        long time_order = order.getCreated().getTime();
        Date date_now = null;
        // Closed orders that have a closing time count elapsed time up to one hour before closing;
        // all other orders count up to now.
        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = getDateClosed(order.getClosedAt());
        } else {
            date_now = new Date();
        }
        int time_elapsed = Utils.getTimeElapsed(time_order, date_now);
        Label label_time = new Label(time_elapsed + "min");
        label_time.getStyleClass().add("text_size_16");
        label_time.getStyleClass().add("text_white");
        nodesTime.put(order.getId(), label_time);
        GridPane pane_top_right = new GridPane();
        pane_top_right.setAlignment(Pos.CENTER_RIGHT);
        pane_top_right.setPrefHeight(pane_header.getPrefHeight());
        label_time.setPrefHeight(pane_top_right.getPrefHeight());
        label_time.setAlignment(Pos.CENTER);
        // The background class steps at the ranges below 8, 8 to 11, 12 to 29, and 30 and above;
        // for example, a value of 10 gets bg_f9ca24.
        if (time_elapsed < 8) {
            label_time.getStyleClass().add("bg_6ab04c");
        }
        if (time_elapsed >= 8 && time_elapsed < 12) {
            label_time.getStyleClass().add("bg_f9ca24");
        }
        if (time_elapsed >= 12 && time_elapsed < 30) {
            label_time.getStyleClass().add("bg_f0932b");
        }
        if (time_elapsed >= 30) {
            label_time.getStyleClass().add("bg_eb4d4b");
        }
        pane_top_right.add(label_time, 0, 0);
        String num_order = order.getNumOrder(appConfig.isAddHourToNumberOrder(), false);
        Label label_num = new Label("#" + num_order);
        label_num.getStyleClass().add("text_size_16");
        label_num.setPrefHeight(pane_header.getPrefHeight());
        if (add_background_num_order) {
            label_num.getStyleClass().add("bg_red_f44646");
        }
        double widthNodes = pane_header.getPrefWidth();
        int column = 0;
        Label label_bipper_easel = null;
        Label label_name_customer = null;
        // The customer name gets its own column only when the bipper or easel column is not shown;
        // otherwise it is put above the number in label_num.
        if (!appConfig.isShowBipperEasel() || (order.getBipper() == 0 && order.getEasel_number() == 0)) {
            if (appConfig.isShowNameCustomer() && order.getName_customer() != null && !order.getName_customer().isEmpty()) {
                label_name_customer = new Label();
                label_name_customer.getStyleClass().add("text_size_16");
                label_name_customer.setPrefHeight(pane_header.getPrefHeight());
                label_name_customer.setText(order.getName_customer());
                pane_header.add(label_name_customer, column++, 0);
            }
        } else {
            label_bipper_easel = new Label();
            label_bipper_easel.getStyleClass().add("text_size_16");
            label_bipper_easel.setPrefHeight(pane_header.getPrefHeight());
            // The bipper number wins when both numbers are set; for example, bipper 7 with easel 3
            // shows "BIP 7".
            if (order.getBipper() != 0) {
                label_bipper_easel.setText("BIP " + String.valueOf(order.getBipper()));
            } else if (order.getEasel_number() != 0) {
                label_bipper_easel.setText("CHV " + String.valueOf(order.getEasel_number()));
            }
            pane_header.add(label_bipper_easel, column++, 0);
            if (appConfig.isShowNameCustomer() && order.getName_customer() != null && !order.getName_customer().isEmpty()) {
                StringBuilder newTextBuilder = new StringBuilder();
                newTextBuilder.append(order.getName_customer()).append("\n").append(label_num.getText());
                label_num.setText(newTextBuilder.toString());
            }
        }
        pane_header.add(label_num, column++, 0);
        Label label_delivered = null;
        if (show_deliverd_date) {
            label_delivered = new Label();
            label_delivered.setPrefHeight(pane_header.getPrefHeight());
            label_delivered.setText("Pr\u00e9vue \u00e0 \n " + Utils.timeFormatter.format(order.getDelivery_date()));
            label_delivered.setAlignment(Pos.CENTER);
            label_delivered.setTextAlignment(TextAlignment.CENTER);
            label_delivered.getStyleClass().add("text_size_14");
            pane_header.add(label_delivered, column++, 0);
        }

        pane_header.add(pane_top_right, column++, 0);
        // Children share the width equally; with the number, the planned time and the time pane
        // there are three, so each gets a third. The time label inside takes 24% of the full
        // header width.
        double percentOfWidth = 1.0 / pane_header.getChildren().size();
        if (label_bipper_easel != null) {
            label_bipper_easel.setPrefWidth(widthNodes * percentOfWidth);
        }
        if (label_delivered != null) {
            label_delivered.setPrefWidth(widthNodes * percentOfWidth);
        }if (label_name_customer != null) {
            label_name_customer.setPrefWidth(widthNodes * percentOfWidth);
        }
        pane_top_right.setPrefWidth(widthNodes * percentOfWidth);
        label_time.setPrefWidth(widthNodes * 0.24);
        label_num.setPrefWidth(widthNodes * percentOfWidth);
        return pane_header;
    }

    /**
     * Updates the text of each shown order's time label, in the pending view only; other views
     * keep the values from the last build. The background class is not changed here, so colours
     * only change on the next rebuild.
     */
    private void reloadTimes() {
        if (orders != null && type_orders != null && type_orders.equals(PENDING)) {
            for (OrderInfo order : orders) {
                if (nodesTime != null && nodesTime.get(order.getId()) != null) {
                    Label labelTime = nodesTime.get(order.getId());
                    if (labelTime != null) {
                        int time_elapsed = Utils.getTimeElapsed(order.getCreated().getTime(), null);
                        labelTime.setText(time_elapsed + "min");
                    }
                }
            }
        }
    }

    /**
     * Sets translated plain text on the three tabs; setTextButton later replaces the graphic of
     * btn_orders and btn_later with text and a count.
     */
    public void setTexts() {
        btn_orders.setText(Utils.getIntString("Text.btn_orders"));
        btn_hitorique.setText(Utils.getIntString("Text.btn_hitorique"));
        btn_later.setText(Utils.getIntString("Text.signal.later"));
    }
}
