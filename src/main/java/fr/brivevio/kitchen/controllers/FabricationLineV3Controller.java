/*
 * Drives a JavaFX kitchen screen whose table lists order rows, either the pending ones or the
 * finished history of a chosen day. init binds the columns, installs the cell factories from
 * createView, builds the type abbreviation map and starts a timer that rewrites elapsed times,
 * then calls loadOrders. loadOrders fetches a page of rows off the FX thread and hands it to
 * showData, which replaces the table items and selects the first row. Validating a row, by its
 * button or by Enter, goes through changeLineStatus: it updates statuses in the shared lines list,
 * drops an order's rows once every one is finished, and passes persistence and printing to a
 * background executor. In history, next and previous reuse pages cached in map_lines or fetch at
 * the offset first_result.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.LineView;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.printer.PrinterHelper;
import fr.brivevio.sentry.LogToFile;

import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class FabricationLineV3Controller extends AbstractController {

    /**
     * Raw-typed table whose items are LineView rows. showData replaces its item list, and every
     * cell factory reads its row's LineView through getTableRow rather than relying on the cell
     * value alone.
     */
    @FXML
    private TableView tableOrders;
    @FXML
    private TableColumn num_order;
    @FXML
    private TableColumn quantity;
    @FXML
    private TableColumn name_line;
    @FXML
    private TableColumn supplements;
    @FXML
    private TableColumn type_order;
    @FXML
    Button btn_exit;
    @FXML
    Button btn_setting;
    @FXML
    Label name_screen;
    @FXML
    Button btn_orders;
    @FXML
    Button btn_hitorique;
    @FXML
    TableColumn customer;
    /**
     * No value factory is set for this column, so its cells get a null item and build their text
     * from the row's LineView instead.
     */
    @FXML
    TableColumn time;
    @FXML
    Label label_logo;
    /**
     * Like time, this column has no value factory; each non-empty row gets a validate button built
     * from the row item.
     */
    @FXML
    TableColumn valid;

    /**
     * Holds the history paging arrows and spinner. It is emptied for the pending view and filled
     * by loadOrderFinished only when the day has more orders than fit on one page.
     */
    @FXML
    GridPane btns_pane;
    @FXML
    Button btn_previous;
    @FXML
    Button btn_next;
    /**
     * Spinner shown while a history page is being fetched; showData hides it again.
     */
    @FXML
    Label label_loading;

    private OrderService orderService;
    private LineService lineService;
    /**
     * Rows of the page most recently fetched. changeLineStatus scans and trims it, reloadTimes
     * rewrites its elapsed times, and the keyboard handler indexes it by table row.
     */
    private List<LineView> lines;
    /**
     * Row that changeLineStatus acts on. showData sets it to the first row, the arrow keys and
     * Enter move it, and the validate button sets it to the button's row.
     */
    private LineView currentLine;
    /**
     * getLine and getItem search this list and items by id.
     */
    private List<LineOrder> linesOrder;
    private List<Item> items;
    private Scene scene;
    private int number_click = 0;
    private int INDEX_SELECTED = -1;
    /**
     * Either PENDING or "orders_finished". It decides what loadOrders fetches, whether the result
     * updates the order counter or the page cache, and whether Enter validates.
     */
    private String type_orders;
    private Date time_click, time_refresh_time_order;
    @FXML
    GridPane second_pane;
    /**
     * When true, the next loadOrders first swaps the pane content for a loading label. loadOrders
     * clears it at once, so only the first load after a view or day change shows that label.
     */
    private boolean preloading = true;
    private Date dateCurrent;
    @FXML
    Label label_date;
    private Image image_take_away, image_delivery, image_at_spot, image_ingredient_selected;
    /**
     * Formats the day label as day-month-year separated by dashes. It is static, so every instance
     * of this controller shares one formatter.
     */
    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");
    private boolean click_line = true;
    /**
     * Observable copy of the shown rows that backs the table. changeLineStatus removes finished
     * rows from both this and lines so the model and the table stay in step.
     */
    private ObservableList<LineView> data;
    /**
     * Checked once in init; when false, validating a row persists the status but prints no label.
     */
    private boolean printer_valid;
    private boolean first_load = true;
    private LinkedHashMap<Integer, List<Text>> nodesTime;
    private final String PENDING = "pending";
    /**
     * Hex colours passed to Color.web. Each cell factory fills its text by order type with these,
     * giving take-away orders flagged take_away_phone their own colour apart from plain take-away.
     */
    private final String COLOR_AT_SPOT = "009432";
    private final String COLOR_TAKE_AWAY = "eb2f06";
    private final String COLOR_TAKE_AWAY_PHONE = "5f27cd";
    private final String COLOR_DELIVERY = "e84393";
    /**
     * Colour of the "(Ajout)" tag the supplements column adds to rows whose line was updated.
     */
    private final String COLOR_UPDATED = "f39c12";
    /**
     * Upper-case order type mapped to the abbreviation for the current language. The keys are
     * upper case so the type cells can look them up with item.toUpperCase().
     */
    private HashMap<String, String> mapTypeOrder;
    /**
     * Status decided for the validated row's line: "prepared" while any of its item rows in lines
     * is still open, otherwise "finished".
     */
    private String status_line;
    private LineOrder lineOrder_parent;
    /**
     * Pending order count from the last fetch. It is shown in the orders button and drops by one
     * each time the last open row of an order is validated.
     */
    private int number_orders = 0;

    private SmsService mSmsService;
    //pagination
    private  int page_history;
    /**
     * Page size read from the configuration. Every fetch uses it as its limit, in the pending view
     * as well as in history.
     */
    private int orders_per_page;
    private int number_orders_history;
    /**
     * Ceiling of history count over page size, e.g. 25 orders at 10 per page gives 3 pages with
     * indices 0 to 2.
     */
    private int max_page_history;
    /**
     * Fetch offset, always set to page_history times orders_per_page, so page 2 at 10 per page
     * starts at row 20.
     */
    private int first_result;
    /**
     * Page index mapped to the rows fetched for it, so next and previous can revisit a page
     * without a fetch. loadOrderFinished clears it at the start of each history session.
     */
    private LinkedHashMap map_lines;
    /**
     * Set by next and previous just before a fetch, so loadOrders shows the spinner and disables
     * both arrows until showData enables them again.
     */
    private boolean paginationPreloading;


    /**
     * Builds the screen in a fixed order: texts, collections, column bindings, images, cell
     * factories, the printer check, the abbreviation map, the timer, the page size and then the
     * first load. All of it sits in one try, so a failure at any step is logged and the later
     * steps are skipped.
     */
    @Override
    public void init() {
        try {
            // Loaded first because setTexts and the placeholder read translated strings through
            // Utils.getIntString.
            Utils.loadLanguages();
            setTexts();
            refOptions = new HashMap<>();
            linesOrder = new ArrayList<>();
            items = new ArrayList<>();
            linesOrder = new ArrayList<>();
            items = new ArrayList<>();
            nodesTime = new LinkedHashMap<>();
            orderService = OrderService.getInstance();
            lineService = new LineService();
            map_lines = new LinkedHashMap<>();
            getScreen();
            // The screen opens on today's pending orders.
            type_orders = PENDING;
            dateCurrent = new Date();
            setDateCurrent();
            selectButton(btn_orders);
            deselectButton(btn_hitorique);
            // Each value factory reads the LineView getter matching the property name; for example
            // num_order shows num_order_source.
            num_order.setCellValueFactory(new PropertyValueFactory<>("num_order_source"));
            quantity.setCellValueFactory(new PropertyValueFactory<>("quantity"));
            name_line.setCellValueFactory(new PropertyValueFactory<>("name"));
            supplements.setCellValueFactory(new PropertyValueFactory<>("supplements"));
            type_order.setCellValueFactory(new PropertyValueFactory<>("type_order"));
            customer.setCellValueFactory(new PropertyValueFactory<>("customer"));
            // If a resource is missing, getResource returns null and the next call throws, which
            // ends init in the catch below.
            Image image_exit = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());
            btn_exit.setGraphic(new ImageView(image_exit));
            Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());
            Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());
            // Loaded at 50 by 50 pixels without keeping the ratio or smoothing.
            Image imageLoading = new Image(getClass().getResource("/images/loading_image.gif").toURI().toString(), 50, 50, false, false);
            btn_previous.setGraphic(new ImageView(imagePrevious));
            btn_next.setGraphic(new ImageView(imageNext));
            label_loading.setGraphic(new ImageView(imageLoading));
            setImageLogo();
            image_take_away = new Image(getClass().getResource("/images/take_away_suppements.png").toURI().toString(), 50, 50, false, false);
            image_at_spot = new Image(getClass().getResource("/images/at_spot.png").toURI().toString(), 50, 50, false, false);
            image_delivery = new Image(getClass().getResource("/images/food_delivery.png").toURI().toString(), 50, 50, false, false);
            image_ingredient_selected = new Image(getClass().getResource("/images/ingredient_selected.png").toExternalForm());
            // The factories must be in place before the first loadOrders, because its rows are
            // rendered through them.
            createView();
            // The pending view starts without the paging controls.
            btns_pane.getChildren().clear();
            tableOrders.setPlaceholder(new Label(Utils.getIntString("Text.label.no.order")));
            //check if printer connected
            printer_valid = Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
            mapTypeOrder = new HashMap<>();
            // Stored under the upper-cased French type names that the cell factories compare
            // against.
            mapTypeOrder.put("SUR PLACE".toUpperCase(), loadAbbreviationType("SUR PLACE"));
            mapTypeOrder.put("A EMPORTER".toUpperCase(),loadAbbreviationType("A EMPORTER"));
            mapTypeOrder.put("EN LIVRAISON".toUpperCase(), loadAbbreviationType("EN LIVRAISON"));
            // The Timer thread ticks at a fixed rate of Utils.TIME_RELOAD * 60 milliseconds,
            // starting at once. Each tick is posted to the FX thread, because reloadTimes changes
            // Text nodes that belong to the scene.
            Timer m_timer_orders = new Timer();
            m_timer_orders.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            Date now = new Date();
                            System.out.println("+++++++++ now : "+now);
                            reloadTimes();
                            // Garbage collection is also forced on every tick that falls in a
                            // minute divisible by ten, such as minutes 0, 10 and 20.
                            if (now.getMinutes() % 10 == 0) {
                                System.out.println("++++++++++ garbage collector 1");
                                forceGarbageCollector();
                            }
                        }
                    });
                }
            }, 0, Utils.TIME_RELOAD * 60);
            // Read before loadOrders, which passes it as the fetch limit.
            orders_per_page = appConfig.getNumberOrdersByPage();
            System.out.println("orders_per_page : "+orders_per_page);
            loadTypesOrder();
            loadOrders();
            initTimerOrders();
            // The SMS service exists only when the configuration enables SMS; printOrder checks
            // the same flag before sendSms uses it.
            if (appConfig.isSendSms()) {
                mSmsService = SmsService.getInstance(appConfig);
            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    @Override
    public void loadOrders() {
        // The first load after a view change fills the pane with a loading label sized to the
        // pane; showData later puts the table and paging pane back.
        if (preloading) {
            try {
                tableOrders.getItems().clear();
                Label label_message = new Label("Chargement des donnes ...");
                label_message.setAlignment(Pos.CENTER);
                label_message.getStyleClass().add("text_size_16");
                label_message.setPrefHeight(second_pane.getPrefHeight());
                label_message.setPrefWidth(second_pane.getPrefWidth());
                second_pane.getChildren().clear();
                second_pane.add(label_message, 0, 0);
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
            preloading = false;
        }
        // Only fetches started by next or previous show the spinner and lock both arrows.
        if (paginationPreloading) {
            label_loading.setVisible(true);
            btn_next.setDisable(true);
            btn_previous.setDisable(true);
        }
        // Cleared at once, so a later reload that is not a page change shows no spinner.
        paginationPreloading = false;
        // The fetch runs off the FX thread. Only the table and button updates are posted back with
        // Platform.runLater. The selection and the time-node map are reset on the FX thread
        // before the new items are shown, because every cell rebuilds its Text nodes then.
        new Thread(new Runnable() {
            public void run() {
                // Stores the service's last update time in the inherited lastUpdated before
                // fetching.
                Date nLastUpdate = orderService.lastUpdateAt();
                lastUpdated = nLastUpdate;
                // The result holds the order count at index 0 and the row list at index 1.
                // first_result and orders_per_page select the page, and refOptions and types_order
                // come from the parent controller.
                Object[] result = orderService.getLinesOrders(type_orders, dateCurrent, appConfig.isIngredientIncluded(), refOptions, appConfig, image_ingredient_selected, types_order, false, true, first_result, orders_per_page, appConfig.isShow_ready_orders());
                number_orders = (int) result[0];
                lines = (List<LineView>) result[1];
                Platform.runLater(new Runnable() {
                    public void run() {
                        click_line = true;
                        currentLine = null;
                        nodesTime.clear();
                        // In the pending view the count goes into the orders button; in history
                        // the rows are cached under the current page, so returning to that page
                        // skips the fetch.
                        if (type_orders != null && type_orders.equalsIgnoreCase(PENDING)) {
                            setTextButton(btn_orders, Utils.getIntString("Text.btn_orders"), number_orders);
                        }else{
                           map_lines.put(page_history, lines);
                        }
                        showData(lines);
                    }
                });
            }
        }).start();
    }

    /**
     * Installs a cell factory on every column plus a row factory and the keyboard handler. Most
     * cells build a Text filled with the colour of the row's order type and bind its wrapping
     * width to the column width minus 35 pixels, so text rewraps when the column is resized.
     */
    private void createView() {
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellTimeFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // The row item is read because this column has no value of its own.
                        LineView o = (LineView) super.getTableRow().getItem();
                        if (o != null) {
                            // Shows the row's hour_order, which reloadTimes rewrites as elapsed
                            // minutes.
                            String item_display = o != null ? o.getHour_order() : "";
                            Text text = new Text(item_display);
                            text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
                            // Every Text built for a row is kept under the row id, so reloadTimes
                            // can rewrite elapsed times in place without refreshing the table.
                            // Each cell update adds another entry, and the map is emptied only when
                            // loadOrders shows the new rows.
                            if (nodesTime.get(o.getId())==null){
                                nodesTime.put(o.getId(), new ArrayList<Text>());
                            }
                            nodesTime.get(o.getId()).add(text);
                            // The match is on the upper-cased type, so any letter case works;
                            // unknown types keep the default fill. A take-away order flagged
                            // take_away_phone gets COLOR_TAKE_AWAY_PHONE instead of
                            // COLOR_TAKE_AWAY.
                            switch (o.getType_order().toUpperCase()) {
                                case "SUR PLACE":
                                    text.setFill(Color.web(COLOR_AT_SPOT));
                                    break;
                                case "A EMPORTER":
                                    if (o.getOrder().isTake_away_phone()) {
                                        text.setFill(Color.web(COLOR_TAKE_AWAY_PHONE));
                                    } else {
                                        text.setFill(Color.web(COLOR_TAKE_AWAY));
                                    }
                                    break;
                                case "EN LIVRAISON":
                                    text.setFill(Color.web(COLOR_DELIVERY));
                                    break;
                                default:
                                    break;
                            }
                            setGraphic(text);
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };

        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellNumFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Colours the order number by the row's type, in the same way as the time
                        // cell.
                        LineView o = (LineView) super.getTableRow().getItem();
                        if (item != null && !empty) {
                            Text test_num_order = new Text();
                            String style = "-fx-text-alignment:center;";
                            if (o != null) {
                                switch (o.getType_order().toUpperCase()) {
                                    case "SUR PLACE":
                                        test_num_order.setFill(Color.web(COLOR_AT_SPOT));
                                        break;
                                    case "A EMPORTER":
                                        if (o.getOrder().isTake_away_phone()) {
                                            test_num_order.setFill(Color.web(COLOR_TAKE_AWAY_PHONE));
                                        } else {
                                            test_num_order.setFill(Color.web(COLOR_TAKE_AWAY));
                                        }
                                        break;
                                    case "EN LIVRAISON":
                                        test_num_order.setFill(Color.web(COLOR_DELIVERY));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The last character is dropped and the rest is zero-padded by
                            // getNumber, e.g. "7A" gives "007" and "123B" gives "123". A
                            // one-character value leaves the Text empty, and a non-numeric
                            // remainder such as "X1" is shown as it is.
                            if (item.length() > 1) {
                                System.out.println("item : "+item);
                                String num_order_text = item.substring(0, item.length()-1);
                                String num_order = getNumber(num_order_text);
                                test_num_order.setText(num_order);
                                test_num_order.setStyle("-fx-text-alignment:center;");
                                test_num_order.wrappingWidthProperty()
                                        .bind(getTableColumn().widthProperty().subtract(35));
                                test_num_order.setStyle(style);
                            }
                            setGraphic(test_num_order);
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };

        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null && !empty) {
                            LineView o = (LineView) super.getTableRow().getItem();
                            Text text = new Text();
                            // A take-away order placed by phone shows "VAETEL", and other
                            // take-away orders show their abbreviation. Other types show the
                            // abbreviation when the map has one and the upper-cased type
                            // otherwise.
                            if (item.toUpperCase().equals("A EMPORTER")) {
                                if (o != null && o.getOrder().isTake_away_phone()) {
                                    text.setText("VAETEL");
                                } else {
                                    text.setText(mapTypeOrder.get(item.toUpperCase()));
                                }
                            }else{
                                if (mapTypeOrder.get(item.toUpperCase())!=null) {
                                    text.setText(mapTypeOrder.get(item.toUpperCase()));
                                }else{
                                    text.setText(item.toUpperCase());
                                }
                            }
                            // The fill follows the cell value here, whereas the other columns use
                            // the row's getType_order.
                            switch (item.toUpperCase()) {
                                case "SUR PLACE":
                                    text.setFill(Color.web(COLOR_AT_SPOT));
                                    break;
                                case "A EMPORTER":
                                    if (o != null && o.getOrder().isTake_away_phone()) {
                                        text.setFill(Color.web(COLOR_TAKE_AWAY_PHONE));
                                    } else {
                                        text.setFill(Color.web(COLOR_TAKE_AWAY));
                                    }
                                    break;
                                case "EN LIVRAISON":
                                    text.setFill(Color.web(COLOR_DELIVERY));
                                    break;
                                default:
                                    break;
                            }
                            setGraphic(text);
                            text.wrappingWidthProperty()
                                    .bind(getTableColumn().widthProperty().subtract(35));
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };

        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellNameFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        LineView o = (LineView) super.getTableRow().getItem();
                        if (item != null && !empty) {
                            Text text = new Text();
                            String style = "";
                            if (o != null) {
                                switch (o.getType_order().toUpperCase()) {
                                    case "SUR PLACE":
                                        text.setFill(Color.web(COLOR_AT_SPOT));
                                        break;
                                    case "A EMPORTER":
                                        if (o.getOrder().isTake_away_phone()) {
                                            text.setFill(Color.web(COLOR_TAKE_AWAY_PHONE));
                                        } else {
                                            text.setFill(Color.web(COLOR_TAKE_AWAY));
                                        }
                                        break;
                                    case "EN LIVRAISON":
                                        text.setFill(Color.web(COLOR_DELIVERY));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Product names are bold on top of the type colour.
                            text.setStyle("-fx-font-weight: bold;");
                            text.setText(item);
                            text.wrappingWidthProperty()
                                    .bind(getTableColumn().widthProperty().subtract(35));
                            setGraphic(text);
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };

        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellSupplementFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        LineView o = (LineView) super.getTableRow().getItem();
                        if (item != null && !empty) {
                            Text text = new Text();
                            Text textUpdate = null;
                            if (o != null) {
                                // The "(Ajout)" tag is added when the row's own line is marked
                                // updated, or when the row is an item whose parent line is.
                                if ((o.getLine() != null && o.getLine().isUpdated()) || (o.getItem() != null && o.getItem().getIdLine().isUpdated())) {
                                    textUpdate = new Text();
                                    textUpdate.setText("(Ajout)");
                                    textUpdate.setFill(Color.web(COLOR_UPDATED));
                                }
                                // Supplement text is red on every known row, whatever the order
                                // type.
                                text.setFill(Color.RED);
                            }
                            // A FlowPane puts the tag after the supplement text and lets it wrap
                            // to a new line.
                            FlowPane pane = new FlowPane();
                            // The test ignores case but replace does not, so only an upper-case
                            // SANS is swapped for the translated label: "SANS sel" becomes the
                            // label followed by " sel", while "sans sel" is left as it is.
                            if (item.toUpperCase().contains("SANS")) {
                                item = item.replace("SANS", Utils.getIntString("Text.label.Sans.Ingredient"));
                            }
                            text.setText(item);
                            text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
                            pane.getChildren().add(text);
                            if (textUpdate != null) {
                                textUpdate.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
                                pane.getChildren().add(textUpdate);
                            }
                            setGraphic(pane);
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };

        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellCustomerFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Customer text is coloured by the row's order type, in the same way as
                        // the other columns.
                        LineView o = (LineView) super.getTableRow().getItem();
                        if (item != null && !empty) {
                            Text text = new Text();
                            if (o != null) {
                                switch (o.getType_order().toUpperCase()) {
                                    case "SUR PLACE":
                                        text.setFill(Color.web(COLOR_AT_SPOT));
                                        break;
                                    case "A EMPORTER":
                                        if (o.getOrder().isTake_away_phone()) {
                                            text.setFill(Color.web(COLOR_TAKE_AWAY_PHONE));
                                        } else {
                                            text.setFill(Color.web(COLOR_TAKE_AWAY));
                                        }
                                        break;
                                    case "EN LIVRAISON":
                                        text.setFill(Color.web(COLOR_DELIVERY));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            text.setText(item);
                            text.wrappingWidthProperty().bind(getTableColumn().widthProperty().subtract(35));
                            setGraphic(text);
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };
        // Every column except valid gets its factory here; valid is set just below.
        supplements.setCellFactory(cellSupplementFactory);
        name_line.setCellFactory(cellNameFactory);
        time.setCellFactory(cellTimeFactory);
        type_order.setCellFactory(cellFactory);
        num_order.setCellFactory(cellNumFactory);
        customer.setCellFactory(cellCustomerFactory);
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellValidFactory
                = new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {

            @Override
            public TableCell call(final TableColumn<LineView, String> param) {
                final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // The button stores its row's LineView and TableRow in its properties, so
                        // the single shared mEventHandlerValidProduct can tell which row was
                        // pressed.
                        LineView line = (LineView) super.getTableRow().getItem();
                        if (line != null) {
                            Button btn_valid = new Button(Utils.getIntString("Text.btn.validate"));
                            btn_valid.getProperties().put("line", line);
                            btn_valid.getProperties().put("tableRow", super.getTableRow());
                            btn_valid.setOnAction(mEventHandlerValidProduct);
                            // Sized to 80% of the column width and half as tall, e.g. a 150-pixel
                            // column gives a 120 by 60 button. The width is read when the cell
                            // updates, not bound, so a later column resize does not change it.
                            double width = getTableColumn().widthProperty().get() * 0.8;
                            double height = width * 0.5;
                            btn_valid.setPrefWidth(width);
                            btn_valid.setPrefHeight(height);
                            setGraphic(btn_valid);
                        } else {
                            setGraphic(null);
                        }
                    }
                };

                return cell;
            }
        };
        valid.setCellFactory(cellValidFactory);

        tableOrders.setRowFactory(new Callback<TableView<LineView>, TableRow<LineView>>() {
            @Override
            public TableRow<LineView> call(TableView<LineView> param) {
                final TableRow<LineView> row = new TableRow<LineView>() {

                    @Override
                    public void updateItem(LineView item, boolean empty) {
                        super.updateItem(item, empty);
                        // Rows are reused for other items, so the style is reset first. Rows whose
                        // status is finished or prepared get a black background, and every other
                        // row is only bold.
                        setStyle("");
                        if (item != null) {
                            if (item.getStatus() != null && (item.getStatus().equals("finished") || item.getStatus().equals("prepared"))) {
                                super.setStyle("-fx-background-color: black; -fx-font-weight: bold;");
                            }else{
                                super.setStyle("-fx-font-weight: bold;");
                            }
                        }
                    }
                };
                return row;
            }
        });
        // Quantities are centred and coloured by the row's order type.
        quantity.setCellFactory(new Callback<TableColumn, TableCell>() {
            @Override
            public TableCell call(TableColumn param) {
                TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        LineView o = (LineView) super.getTableRow().getItem();
                        if (item != null && !empty) {

                            Text text = new Text();
                            if (o != null) {
                                switch (o.getType_order().toUpperCase()) {
                                    case "SUR PLACE":
                                        text.setFill(Color.web(COLOR_AT_SPOT));
                                        break;
                                    case "A EMPORTER":
                                        if (o.getOrder().isTake_away_phone()) {
                                            text.setFill(Color.web(COLOR_TAKE_AWAY_PHONE));
                                        } else {
                                            text.setFill(Color.web(COLOR_TAKE_AWAY));
                                        }
                                        break;
                                    case "EN LIVRAISON":
                                        text.setFill(Color.web(COLOR_DELIVERY));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            text.setText(item);
                            text.setStyle("-fx-text-alignment:center;");
                            text.wrappingWidthProperty()
                                    .bind(getTableColumn().widthProperty().subtract(35));
                            setGraphic(text);
                        } else {
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        });
        // Selection colours for a focused and an unfocused table.
        tableOrders.setStyle("-fx-selection-bar: blue; -fx-selection-bar-non-focused: #7DB7F7;");
        tableOrders.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                // NUMPAD2 moves the selection down and NUMPAD8 moves it up, and currentLine
                // follows by index, which relies on lines and the table items being in the same
                // order. At the last row nothing moves, and with no selection (-1) NUMPAD2 selects
                // row 0.
                if (t.getCode() == KeyCode.NUMPAD2) {

                    int row = tableOrders.getSelectionModel().getSelectedIndex();
                    int selecetd = row + 1;
                    if (selecetd < lines.size()) {
                        tableOrders.getSelectionModel().select(selecetd);
                        currentLine = lines.get(selecetd);
                    }
                }
                if (t.getCode() == KeyCode.NUMPAD8) {
                    if (tableOrders.getSelectionModel().getSelectedIndex() > 0) {
                        int row = tableOrders.getSelectionModel().getSelectedIndex();
                        int selecetd = row - 1;
                        if (selecetd != (-1)) {
                            tableOrders.getSelectionModel().select(selecetd);
                            currentLine = lines.get(selecetd);
                        }
                    }
                }
                // Enter makes the selected row current, and only the pending view goes on to
                // validate it; in history it just moves currentLine.
                if (t.getCode() == KeyCode.ENTER) {
                    if (tableOrders.getSelectionModel().getSelectedIndex() != -1) {
                        int row = tableOrders.getSelectionModel().getSelectedIndex();
                        if (row != (-1)) {
                            currentLine = lines.get(row);

                            if (type_orders.equals(PENDING)) {
                                time_click = new Date();
                                changeLineStatus(null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Validates currentLine. It updates statuses in lines, removes an order's rows from lines and
     * data once every row of that order is finished, then persists and prints on a background
     * thread. A null or canceled currentLine is ignored. tableRow is the row to paint as done, or
     * null when the call comes from the keyboard.
     */
    private void changeLineStatus(TableRow tableRow) {
        if (currentLine != null && !currentLine.isCanceled()) {
            try {
                // The clone and the captured locals (lineOrder, order, valid_line, print_order)
                // are what the background task reads, so they must be set before it starts.
                // lineOrder_parent and status_line are fields, so the task reads copies of them
                // taken before it starts.
                LineView lineView = (LineView) currentLine.clone();
                LineOrder lineOrder = lineView.getLine();
                lineOrder_parent = null;
                status_line = "finished";
                // A line that has items stays "prepared" while any item row in lines that belongs
                // to it is not yet finished.
                if (lineOrder != null && lineOrder.getItemCollection() != null && !lineOrder.getItemCollection().isEmpty()) {
                    for (LineView line : lines) {
                        if (line.getItem() != null && Objects.equals(line.getItem().getIdLine().getId(), currentLine.getLine().getId()) && !line.getStatus().equals("finished")) {
                            status_line = "prepared";
                        }
                    }
                }
                currentLine.setStatus(status_line);
                List<LineView> linesTodelete = new ArrayList<>();
                int number_items = 0, number_items_finished = 0;
                // Counts the item rows that share the current item's parent line, and how many of
                // them are finished. The current row's status was set just above, so it counts as
                // finished whenever status_line is "finished".
                if (currentLine.getItem() != null) {
                    for (LineView line : lines) {
                        if (line.getItem() != null && Objects.equals(line.getItem().getIdLine().getId(), currentLine.getItem().getIdLine().getId())) {
                            number_items++;
                            if (line.getStatus().equals("finished")) {
                                number_items_finished++;
                            }
                        }
                    }
                }
                // True when all sibling items are finished, and also when the current row has no
                // item, since 0 equals 0.
                boolean valid_line = number_items == number_items_finished;
                // Once every item is finished, the parent line's row in the same order that is
                // still "prepared" becomes finished and is kept as lineOrder_parent for the
                // background task.
                if (valid_line && currentLine.getItem() != null) {
                    for (LineView line : lines) {
                        if (line.getId_order() == currentLine.getId_order() && line.getItem() == null && line.getLine() != null && Objects.equals(line.getLine().getId(), currentLine.getItem().getIdLine().getId()) && line.getStatus() != null && line.getStatus().equals("prepared")) {
                            line.setStatus("finished");
                            lineOrder_parent = line.getLine();
                        }
                    }
                }
                // Counts the rows of the same order and collects the finished ones for removal.
                int number_lines = 0, number_lines_finished = 0;
                for (LineView line : lines) {
                    if (line.getId_order() == currentLine.getId_order()) {
                        number_lines++;
                        if (line.getStatus().equals("finished")) {
                            number_lines_finished++;
                            linesTodelete.add(line);
                        }
                    }
                }
                // True when every row of the order is finished. For example, with 4 rows and all 4
                // finished, the rows leave lines and data, the pending counter drops by one and
                // the recap prints.
                boolean print_order = number_lines == number_lines_finished;
                if (number_lines == number_lines_finished) {
                    lines.removeAll(linesTodelete);
                    data.removeAll(linesTodelete);
                    // Keeps the counter from going below zero.
                    if (number_orders > 0) {
                        number_orders--;
                        setTextButton(btn_orders, Utils.getIntString("Text.btn_orders"), number_orders);
                    }
                }
                // Paints the validated row as done at once, without waiting for a reload.
                if (tableRow != null) {
                    tableRow.setStyle("-fx-background-color: black; -fx-font-weight: bold;");
                }

                OrderInfo order = currentLine.getOrder();
                final LineOrder parent_line = lineOrder_parent;
                final String line_status = status_line;
                // A new single-thread executor runs the task; shutdown lets that task finish and
                // then ends the thread.
                ExecutorService exec = Executors.newSingleThreadExecutor();
                exec.execute(new Runnable() {
                    public void run() {
                        String status = "finished";
                        // An id_item other than -1 marks an item row: the item is set to finished,
                        // then its parent line too when all items are done and the row's source is
                        // not "line", and also the remembered parent row. Any other row gets the
                        // status decided above.
                        if (lineView.getId_item() != -1) {
                            lineService.changeStatusItem(lineView.getItem(), status);
                            LineOrder line = lineView.getItem().getIdLine();
                            if (valid_line && lineView.getSource() != null && !lineView.getSource().equals("line")) {
                                lineService.changeStatusLine(line, status, null, true);
                            }
                            if (valid_line && parent_line != null) {
                                lineService.changeStatusLine(parent_line, status, null, true);
                            }
                        } else {
                            System.out.println("++++++++++ status_line : =====================" + line_status);
                            lineService.changeStatusLine(lineOrder, line_status, null, true);
                        }
                        // Prints a label for the item when there is one, otherwise for the line,
                        // but only if the printer answered in init.
                        if (printer_valid) {
                            printLabel(lineOrder, lineView.getItem(), order.getBipper(), order.getType(), order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                        }
                        // Prints the order recap once all of the order's rows are finished.
                        if (print_order) {
                            printOrder(order);
                        }
                    }
                });
                exec.shutdown();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void exit() {
        // Ends the JVM, which also stops the timer thread.
        System.exit(0);
    }

    /**
     * Called from the executor thread in changeLineStatus. It prints the recap only when
     * Utils.printer is set, then, when SMS is enabled, texts the customer for phone take-away
     * orders on another executor. The type test uses equals on "A Emporter", so it is
     * case-sensitive, unlike the cell factories.
     */
    private void printOrder(OrderInfo order) {
        System.out.println("+++++++ Utils.printer  : " + Utils.printer);
        if (Utils.printer != null) {
            PrinterHelper mPrinterHelper = new PrinterHelper();
            mPrinterHelper.printRecap(order, appConfig);
        }
        if (appConfig.isSendSms()) {
            if (order != null && order.getType() != null && order.getType().equals("A Emporter") && order.isTake_away_phone()) {
                ExecutorService exec = Executors.newSingleThreadExecutor();
                exec.execute(new Runnable() {
                    public void run() {
                        sendSms(order);
                    }
                });
                exec.shutdown();
            }
        }
    }

    /**
     * Linear search by id that returns null when no entry matches; getItem below works the same
     * way on items.
     */
    private LineOrder getLine(int id) {
        for (LineOrder lineOrder : linesOrder) {
            if (id == lineOrder.getId()) {
                return lineOrder;
            }
        }
        return null;
    }

    private Item getItem(int idItem) {
        for (Item item : items) {
            if (idItem == item.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Switches to the pending view. It highlights the orders button, hides the paging controls and
     * sets preloading so the loading label shows while loadOrders fetches.
     */
    public void loadOrderPending() {
        type_orders = PENDING;
        tableOrders.getItems().clear();
        selectButton(btn_orders);
        deselectButton(btn_hitorique);
        preloading = true;
        btns_pane.getChildren().clear();
        loadOrders();
    }

    /**
     * Switches to the history of dateCurrent. It counts that day's finished orders, derives the
     * page count and resets to page 0. It shows the arrows only for more than one page, for
     * example at 10 per page 25 orders give 3 pages with arrows and 10 orders give 1 page without.
     * It then clears the page cache and loads page 0.
     */
    public void loadOrderFinished() {
        type_orders = "orders_finished";
        tableOrders.getItems().clear();
        deselectButton(btn_orders);
        selectButton(btn_hitorique);
        preloading = true;
        // This count runs on the calling thread before loadOrders starts its own background fetch.
        number_orders_history = (int)orderService.getNumberHistoryOrdersByDate(dateCurrent, types_order);
        System.out.println("number_orders_history : "+number_orders_history);
        max_page_history = (int) Math.ceil((double)number_orders_history / orders_per_page);
        first_result = 0;
        page_history = 0;
        btns_pane.getChildren().clear();
        if (number_orders_history > orders_per_page) {
            btns_pane.add(btn_previous, 0, 0);
            btns_pane.add(btn_next, 1, 0);
            btns_pane.add(label_loading, 2, 0);
        }
        map_lines.clear();
        loadOrders();

    }

    /**
     * The style class is added only when absent, so repeated calls never add it twice;
     * deselectButton removes it only when present.
     */
    private void selectButton(Button button) {
        if (!button.getStyleClass().contains("border_3498db")) {
            button.getStyleClass()
                    .add("border_3498db");
        }
    }

    private void deselectButton(Button button) {
        if (button.getStyleClass().contains("border_3498db")) {
            button.getStyleClass()
                    .remove("border_3498db");
        }
    }

    /**
     * Appends the count in parentheses, e.g. the text "Orders" and 5 give "Orders(5)".
     */
    private void setTextButton(Button btn_orders, String text, int size) {
        StringBuilder text_button = new StringBuilder();
        text_button.append(text).append("(").append(size).append(")");
        btn_orders.setText(text_button.toString());
    }

    /**
     * Seconds between now and the given epoch milliseconds, truncated, e.g. a time 90 500 ms ago
     * gives 90.
     */
    public int getTimeElapsed(long time) {
        Date date = new Date();
        long diff = date.getTime() - time;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        return (int) seconds;
    }

    /**
     * Moves the shown day forward by one; Calendar carries month and year rollover. The reload is
     * posted to the FX thread after the label is updated.
     */
    public void increase() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, 1);
        dateCurrent = cal.getTime();
        setDateCurrent();
        Platform.runLater(new Runnable() {
            public void run() {
                preloading = true;
                // A new day in history counts its own pages and starts at its first one.
                if (type_orders.equals("orders_finished")) {
                    loadOrderFinished();
                } else {
                    loadOrders();
                }
            }
        });
    }

    /**
     * Moves the shown day back by one, with the same rollover and reload as increase.
     */
    public void decrease() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, -1);
        dateCurrent = cal.getTime();
        setDateCurrent();
        Platform.runLater(new Runnable() {
            public void run() {
                preloading = true;
                // A new day in history counts its own pages and starts at its first one.
                if (type_orders.equals("orders_finished")) {
                    loadOrderFinished();
                } else {
                    loadOrders();
                }
            }
        });
    }

    private void setDateCurrent() {
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }

    /**
     * Works only in the pending view. Each row's hour_order becomes Utils.getTimeElapsed plus
     * "min", and the Text nodes recorded for the row get the same text, so visible cells change
     * without re-rendering. Rows without a line, such as item rows, get their model updated but no
     * nodes touched.
     */
    private void reloadTimes() {
        if (lines != null && type_orders != null && type_orders.equals(PENDING)) {
            for (LineView line : lines) {
                String time_elapsed = Utils.getTimeElapsed(line.getDate_order().getTime()) + "min";
                line.setHour_order(time_elapsed);
                if (line.getLine() != null && nodesTime != null && nodesTime.get(line.getId()) != null) {
                    List<Text> labelsTime = nodesTime.get(line.getId());
                    if (labelsTime != null) {
                        for (Text label_time_order : labelsTime) {
                            if (label_time_order != null) {
                                label_time_order.setText(time_elapsed);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the logo from the images folder on the till host set in the configuration, at 0.9 ×
     * 0.08 of the screen height, e.g. 77.76 pixels on a 1080-pixel screen. Any exception is
     * swallowed and the label keeps no logo.
     */
    private void setImageLogo() {
        try {
            ImageView imageView = new ImageView();
            double height_image = Utils.getSize().getHeight() * 0.9 * 0.08;
            String path = "logo_borne.png";
            String url = "file://///" + appConfig.getAddressIpCaisse() + "/images/logos/" + path;
            Image img_logo = new Image(url);
            if (img_logo != null) {
                imageView.setImage(img_logo);
                imageView.setFitHeight(height_image);
                imageView.setPreserveRatio(true);
                imageView.setSmooth(true);
                imageView.setCache(true);
                label_logo.setGraphic(imageView);
            }
        } catch (Exception e) {

        }

    }

    /**
     * One handler is shared by every validate button; it reads the row from the button's
     * properties, makes that row current and validates it with its TableRow so the row is painted
     * at once.
     */
    protected EventHandler mEventHandlerValidProduct = new EventHandler<ActionEvent>() {

        @Override
        public void handle(final ActionEvent event) {

            final Button mButtonSource = (Button) event.getSource();
            if (mButtonSource != null && mButtonSource.getProperties().get("line") != null) {
                currentLine = (LineView) mButtonSource.getProperties().get("line");
                TableRow tableRow = (TableRow) mButtonSource.getProperties().get("tableRow");
                changeLineStatus(tableRow);
            }
        }
    };

    /**
     * Zero-pads an integer string to three digits: "5" gives "005", "42" gives "042" and "1234"
     * stays "1234". Text that does not parse is returned unchanged.
     */
    public String getNumber(String value) {
        try {
            int int_value = Integer.parseInt(value);
            NumberFormat m_integerformat = new DecimalFormat("000");
            String text = m_integerformat.format(Long.valueOf(int_value));
            return text;
        } catch (NumberFormatException numberFormatException) {
            return value;
        }
    }

    /**
     * Prints the kitchen label for the item when there is one, otherwise for the line; a print
     * failure is logged and does not stop the caller.
     */
    private void printLabel(LineOrder line, Item item, int bipper, String typeOrder, String num_order) {
        PrinterUtils pinter = new PrinterUtils();
        try {
            if (item != null) {
                pinter.printLabelKitchen(item, bipper, typeOrder, num_order);
            } else {
                pinter.printLabelKitchen(line, bipper, typeOrder, num_order);
            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * A null or blank phone number sends nothing.
     */
    private void sendSms(OrderInfo order) {
        if (order.getPhone_customer() != null && !order.getPhone_customer().trim().isEmpty()) {
            mSmsService.sendSMS(order.getPhone_customer(), null);
          }
    }

    /**
     * Moves to the next history page unless already on the last one. A cached page is shown at
     * once; otherwise the offset is recomputed and the page fetched with the spinner, e.g. going
     * from page 1 to 2 at 10 per page fetches from row 20.
     */
    public void next(){
        if (page_history<max_page_history-1) {
            page_history += 1;
            if (map_lines.containsKey(page_history)) {
                loadOrdersLocal();
            }else {
                first_result = page_history * orders_per_page;
                paginationPreloading = true;
                loadOrders();
            }
        }
    }

    /**
     * Moves to the previous page unless on page 0, using the cache or fetching at page_history
     * times orders_per_page as next does.
     */
    public void previous(){
        if (page_history>0) {
            page_history -= 1;
            if (map_lines.containsKey(page_history)) {
                loadOrdersLocal();
            }else {
                first_result = page_history * orders_per_page;
                paginationPreloading = true;
                loadOrders();
            }
        }
    }

    /**
     * Shows a cached page without fetching; the lines field still holds the last fetched page.
     */
    private void loadOrdersLocal(){
        List<LineView> linesToShow = (List<LineView>)map_lines.get(page_history);
        showData(linesToShow);
    }

    /**
     * Copies the rows into a new observable list, so later removals from data leave the passed
     * list as it was. It selects the first row as currentLine, puts the table and paging pane back
     * in place of any loading label, and hides the spinner and enables both arrows.
     */
    private void showData(List<LineView> lines){
        data = FXCollections.observableArrayList(lines);
        tableOrders.getItems().clear();
        tableOrders.setItems(data);
        if (lines.size() > 0) {
            tableOrders.getSelectionModel().select(0);
            currentLine = lines.get(0);
        }
        second_pane.getChildren().clear();
        second_pane.add(tableOrders, 0, 0);
        second_pane.add(btns_pane, 0, 1);
        label_loading.setVisible(false);
        btn_next.setDisable(false);
        btn_previous.setDisable(false);
    }

    /***
     * set Texts Labels & btns by language
     */
    public void setTexts() {
        // Called from init right after the languages are loaded; the valid column header is not
        // set here.
        btn_orders.setText(Utils.getIntString("Text.btn_orders"));
        btn_hitorique.setText(Utils.getIntString("Text.btn_hitorique"));
        customer.setText(Utils.getIntString("Text.label.name.phone"));
        type_order.setText(Utils.getIntString("Text.label.type"));
        quantity.setText(Utils.getIntString("Text.label.quantity"));
        name_line.setText(Utils.getIntString("Text.label.product"));
        supplements.setText(Utils.getIntString("Text.label.supplements"));
        time.setText(Utils.getIntString("Text.label.hour"));
        btn_setting.setText(Utils.getIntString("Text.btn.settings"));
    }

    /***
     * get type of order from string to human text by type
     */
    public String setOrder_Type(String typeOrder) {
        // A type outside the three known values is returned upper-cased, and a null typeOrder
        // throws.
        String type = null;
        switch (typeOrder.toUpperCase()) {
            case "SUR PLACE":
                type = Utils.getIntString("Text.at.spot");
                break;
            case "A EMPORTER":
                type = Utils.getIntString("Text.take_away");
                break;
            case "EN LIVRAISON":
                type = Utils.getIntString("Text.delivery");
                break;
            default:
                type = typeOrder.toUpperCase();
                break;
        }
        return type;
    }

    /**
     * The type is matched exactly and is case-sensitive. french and french_canada give the same
     * abbreviations, and an unlisted language or type returns null, so the type column falls back
     * to the upper-cased type for those types, except take-away.
     */
    public String loadAbbreviationType(String Type){
        String abbreviation = null;
        switch (Utils.APP_LANGUAGE)
        {
            case "french":
                switch (Type)
                {
                    case "SUR PLACE":
                        abbreviation = "SP";
                        break;
                    case "A EMPORTER":
                        abbreviation = "VAE";
                        break;
                    case "EN LIVRAISON":
                        abbreviation = "LIV";
                        break;
                }
                break;
            case "spanish":
                switch (Type)
                {
                    case "SUR PLACE":
                        abbreviation = "LUGAR";
                        break;
                    case "A EMPORTER":
                        abbreviation = "LLEVAR";
                        break;
                    case "EN LIVRAISON":
                        abbreviation = "ENTREGA";
                        break;
                }
                break;
            case "arabic":
                switch (Type)
                {
                    case "SUR PLACE":
                        abbreviation = "موقع";
                        break;
                    case "A EMPORTER":
                        abbreviation = "للإخراج";
                        break;
                    case "EN LIVRAISON":
                        abbreviation = "توصيل";
                        break;
                }
                break;
            case "english":
                switch (Type)
                {
                    case "SUR PLACE":
                        abbreviation = "SPOT";
                        break;
                    case "A EMPORTER":
                        abbreviation = "TAKE";
                        break;
                    case "EN LIVRAISON":
                        abbreviation = "DEL";
                        break;
                }
                break;
            case "french_canada":
                switch (Type)
                {
                    case "SUR PLACE":
                        abbreviation = "SP";
                        break;
                    case "A EMPORTER":
                        abbreviation = "VAE";
                        break;
                    case "EN LIVRAISON":
                        abbreviation = "LIV";
                        break;
                }
                break;
        }
        return abbreviation;
    }
}
