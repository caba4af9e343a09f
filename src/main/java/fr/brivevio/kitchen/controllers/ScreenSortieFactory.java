/*
 * Builds the JavaFX panes of a kitchen output screen from a list of OrderInfo, and wires the
 * buttons that close, recall, delete, print or mark an order ready, validate products, supplements
 * and lines, and assign a delivery driver by code. buildPane walks each order in turn: the header
 * from addPaneTopOrder, then the optional update, address and comment panes, then the subclass's
 * buildLinesOrder, then an action row. Every element after the header goes through
 * addElementOfPaneOrder, which splits a tall order into several blocks using the shared fields
 * paneOrder, height_bloc_order, height_bloc_orders, index_order and number_bloc_order. Because
 * those fields are instance state, buildPane and getOrderPane (used for the detail popup)
 * overwrite each other's progress and must run one at a time. Actions change the model on the FX
 * thread, tell listeners through property-change events, and push service, database and SMS calls
 * to background executors or the job queue.
 */
package fr.brivevio.kitchen.controllers;

import com.google.common.eventbus.Subscribe;

import fr.norrebex.derby.services.LogOrderService;
import fr.norrebex.jobqueue.Job;
import fr.norrebex.jobqueue.MysqlJob;
import fr.brivevio.kitchen.components.ButtonOrder;
import fr.brivevio.kitchen.components.OrderPopUp;
import fr.brivevio.kitchen.components.PaneDetailOrder;
import fr.brivevio.kitchen.dao.LivreurDao;
import fr.brivevio.kitchen.dao.OrderDao;
import fr.brivevio.kitchen.dao.TicketInfoDao;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.LivreurInfo;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.entities.SupplementInfo;
import fr.brivevio.kitchen.entities.TagLine;
import fr.brivevio.kitchen.postgresql.db.PostgreServices;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.services.SynchronisationService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.NotificationEvent;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.printer.PrinterHelper;
import fr.brivevio.qrcode.QrHelper;
import fr.brivevio.sentry.LogToFile;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.walkercrou.places.GoogleServices;

/**
 * Subclasses supply buildLinesOrder; the layout state, action buttons and handlers are defined
 * here and shared by every order the instance renders.
 */
public abstract class ScreenSortieFactory {

    /**
     * Block of the current order being filled. addElementOfPaneOrder may replace it with a fresh
     * GridPane when the column height runs out, so code that adds rows must always go through this
     * field rather than keep a local copy.
     */
    protected GridPane paneOrder;

    /**
     * Height used so far in the current screen column, summed across orders. buildPane never
     * resets it; initbuttonsReady and getOrderPane set it to 0, and addElementOfPaneOrder compares
     * it with height_max to decide when to split.
     */
    protected double height_bloc_orders;
    protected List<OrderInfo> orders;
    /**
     * Height of the current block only. It is reset to 0 for each order, set to the first
     * element's height when a new block starts, and finally becomes the block's preferred height.
     */
    protected double height_bloc_order;
    /**
     * Next free grid row of paneOrder. Row 0 is the header, so each order starts at 1, and after a
     * split the new block keeps counting from the same value.
     */
    protected int index_order;
    /**
     * Number of extra blocks the current order was split into; 0 means one block. It suffixes the
     * map key, e.g. order 12 split twice gives the keys "12", "12 1" and "12 2".
     */
    protected int number_bloc_order;
    /**
     * Header height counted by getOrderPane; buildPane counts the header's own preferred height of
     * 55 instead.
     */
    protected final double HEIGHT_HEADER_ORDER = 50;
    protected double width_node;
    protected int number_column;
    protected AppConfig appConfig;
    /**
     * Column capacity, 90% of the screen height: 972 on a 1080 px screen. getYModal uses the same
     * factor for the popup limit.
     */
    protected final double height_max = Utils.getSize().getHeight() * 0.9;

    /**
     * Style css des elements graphiques
     */
    protected String size_date;
    /**
     * Style class names chosen by initializer from the screen width and the column count; they
     * only take effect if a loaded stylesheet defines them.
     */
    protected String size_action_order;
    protected String size_text;
    protected String size_num_order;
    protected String size_type_order;
    protected String size_num_order_online;
    protected String size_bipper;

    /**
     * type de commandes
     */
    protected final String AT_SPOT = "Sur Place";
    /**
     * Order types are compared with order.getType() by exact equals, so a type in another letter
     * case matches none of them; setOrder_Type is the only place that compares case-insensitively.
     */
    protected final String TAKE_AWAY = "A Emporter";
    protected final String DELIVERY = "En Livraison";
    protected final String UBER_EAT = "Uber Eats";
    protected final String DELIVERO = "Delivero";
    protected final String JUST_EAT = "Just Eat";
    protected final String DRIVE = "Drive";
    protected final String SMOOD = "Smood";
    /**
     * Height of the one-row elements: supplement rows, the delete button and the unpaid banner. It
     * is set to 35 in the constructor.
     */
    protected double height_element;
    private OrderService orderService;
    /**
     * Height of the action row that holds the close, print and ready buttons.
     */
    private double height_close_ready = 50;
    private String type_orders;
    /**
     * Status compared by both setOrderReady methods. An order already in this status is not passed
     * to readyOrder again.
     */
    private final String READY = "ready";
    /**
     * Tracked supplements of the order being built, merged by id when assembleOption is on. The
     * list is cleared at the start of every order in buildPane and getOrderPane before the
     * subclass reads it.
     */
    protected List<SupplementInfo> listSupplementsSuivi;
    /**
     * Character budget per supplement row in addPaneSupplement: 22 below 1000 px of screen width,
     * 30 otherwise.
     */
    protected int max_length_supplement;
    protected Image image_supplement_suivi;
    protected LineService lineService;
    /**
     * Product name budget set by initializer for the subclass: 18, 21, 30 or 35 characters,
     * depending on screen width and column count.
     */
    protected int length_product;
    protected HashMap<String, SoftReference> refOptions;
    protected HashMap<String, SoftReference> refProducts;
    protected boolean add_later;
    protected int max_length_product;
    protected Stage stage;
    protected OrderPopUp mOrderPopUp;
    protected boolean click_valid_product;
    /**
     * Ready button of each order, keyed by order id and filled while building; validItem turns the
     * stored button yellow once the order is fully validated. getOrderPane stores its popup button
     * under the same id, replacing the screen's one.
     */
    protected HashMap<Integer, Button> buttonsReady;
    /**
     * Passed negated to lineService.validProducts whenever a product is validated or unvalidated.
     */
    protected boolean show_hidden_lines;
    protected Image image_star;
    /**
     * Source of the two events fired by loadOrders and loadLocal; listeners are added through
     * addPropertyChangeListener.
     */
    private PropertyChangeSupport support;
    /**
     * When true, the tracked supplements of all lines are merged into listSupplementsSuivi before
     * the lines are built; it is also passed to SaveSelectedProduct.
     */
    protected boolean assembleOption;
    /**
     * validLine checks whether the whole order is valid, and marks it ready, only when this is
     * true.
     */
    protected boolean change_state_order;
    /**
     * Created in initializer only when SMS sending is enabled; sendSms and sendSmsDelivery are
     * reached only under that same setting.
     */
    private SmsService mSmsService;
    // Field initializers run before the constructor body, so the texts are loaded here, before
    // the three labels below read them.
    {
        System.out.println("++++++++++++++ load Languages");
        Utils.loadLanguages();
    }
    /**
     * Button texts read once at construction from the language texts loaded by the initializer
     * block above.
     */
    private final String CALL_DELIVERY = Utils.getIntString("Text.btn_inform_delivery_man");
    private final String CALL_CLIENT = Utils.getIntString("Text.btn_call_client");
    private final String INFORM_CLIENT = Utils.getIntString("Text.btn_inform_client");
    /**
     * Property names of the events fired through support: this one carries the order as its new
     * value, and LOAD_ORDERS_EVT carries nothing.
     */
    private String LOAD_ORDERS_LOCAL_EVT = "load_orders_local";
    private PostgreServices mPostgreServices;
    private Image image_printer;
    private String LOAD_ORDERS_EVT = "load_orders_evt";
    private OrderDao orderDao;
    private PaneDetailOrder paneDetailOrder;
    protected double height_line = 15.96;
    /**
     * Keypad popup widgets, recreated on each loadPopUpLivreur call. selectNum, selectBack and
     * checkCodeIsValid read them, so they fail until a popup has been opened.
     */
    private TextField secretCode;
    private GridPane ClavierPanel;
    private Label labelText;
    /**
     * Wrap widths, in characters, for the address and comment panes: 35 and 80 with two columns,
     * 27 and 50 otherwise.
     */
    double number_char_address;
    double number_char_comment;
    private LogOrderService logOrderService;
    /**
     * Set when a click opens a detail popup, so that onNotificationEvent skips the next close
     * notification; it is cleared after one skip.
     */
    private boolean click_show_detail_order;
    private GoogleServices client;
    /**
     * Route text and duration written by the runnable in setButtonCloseOrder; duration keeps its
     * last value between calls.
     */
    String trajet = "";
    String duration = null;
    /**
     * Style class names that getOrderPane puts on the ready button.
     */
    private String BG_ORANGE = "bg_orange";
    private String BG_YELLOW = "bg_yellow";
    private SynchronisationService mSynchronisationService = null;
    private Image image_refresh;
    private Image image_signal;

    /**
     * The language texts are loaded by the initializer block before this body runs. initializer()
     * needs appConfig and recomputes number_column and width_node; in grouped delivery mode it
     * also fetches the driver list over HTTP, so construction waits for that request. The
     * character limits are set once number_column is known.
     */
    public ScreenSortieFactory(AppConfig appConfig, List<OrderInfo> orders, Stage stage, String type_orders,
            boolean assembleOption) {
        this.appConfig = appConfig;
        this.orders = orders;
        // Registers with the shared event bus so that onNotificationEvent receives close-popup
        // notifications; this happens before the remaining fields are set.
        Utils.eventBus.register(this);
        number_column = appConfig.getNumberColumn();
        // Width of one column, e.g. a 1920 px screen over 3 columns gives 640. initializer
        // recomputes the same value.
        width_node = Utils.getSize().getWidth() / number_column;
        lineService = new LineService();
        orderService = OrderService.getInstance();
        refOptions = new HashMap<>();
        refProducts = new HashMap<>();
        this.stage = stage;
        // getResource returns null when an image is missing from the classpath, and construction
        // then fails on toExternalForm.
        image_star = new Image(getClass().getResource("/images/image_star.png").toExternalForm());
        image_printer = new Image(getClass().getResource("/images/printer.png").toExternalForm());
        image_refresh = new Image(getClass().getResource("/images/refresh.png").toExternalForm());
        image_signal = new Image(getClass().getResource("/images/signal.png").toExternalForm());
        height_element = 35;
        listSupplementsSuivi = new ArrayList<>();
        initializer();
        buttonsReady = new HashMap<>();
        this.type_orders = type_orders;
        support = new PropertyChangeSupport(this);
        this.assembleOption = assembleOption;
        mPostgreServices = PostgreServices.getInstance();
        orderDao = new OrderDao();
        // E.g. two columns give 35 characters per address line and 80 per comment line; three
        // columns give 27 and 50.
        number_char_address = number_column == 2 ? 35 : 27;
        number_char_comment = number_column == 2 ? 80 : 50;
        logOrderService = LogOrderService.getInstance();
        client = new GoogleServices();
    }

    /**
     * Listeners receive "load_orders_local", with the order as its new value, before the delete,
     * recall and close actions, and "load_orders_evt" from loadOrders.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        support.removePropertyChangeListener(pcl);
    }

    /**
     * Returns three maps in an array. [0] maps each block key to its pane in insertion order; the
     * key is the order id for the first block and "id n" for the n-th continuation. [1] maps each
     * order id to its number of continuation blocks. [2] maps each order id to its header's
     * elapsed-time label, for live timer updates. height_bloc_orders is not reset here, so callers
     * start a fresh layout with initbuttonsReady. Null orders give three empty maps.
     */
    public Object[] buildPane() {

        KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();

        Object[] result = new Object[3];

        // Insertion order keeps the blocks of each order next to each other and in screen order.
        LinkedHashMap<String, GridPane> map_panes = new LinkedHashMap<>();
        //indique le nombre de patch de commandes crees pour une commande
        HashMap<Integer, Integer> duplicates_orders = new HashMap<>();

        /**
         * indiquant les label contenant le temps passe pour chaque commande
         */
        LinkedHashMap<Integer, Label> nodesTime = new LinkedHashMap<>();

        if (orders != null) {
            for (OrderInfo order : orders) {
                // Per-order state is reset here. height_bloc_orders is left as it is, so orders
                // stack in the same column until it fills.
                number_bloc_order = 0;
                height_bloc_order = 0;
                listSupplementsSuivi.clear();
                paneOrder = new GridPane();
                paneOrder.getStyleClass().add("bg_white");

                long time_order = order.getCreated().getTime();

                Date date_now = null;

                if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
                    date_now = order.getClosedAt();
                } else {
                    date_now = new Date();
                }

                //entete de la commande
                GridPane pane_top_order = addPaneTopOrder(order, nodesTime);
                // The header is added directly, not through addElementOfPaneOrder, so it never
                // triggers a split; its 55 px still count toward both the block and the column.
                height_bloc_order += pane_top_order.getPrefHeight();
                height_bloc_orders += pane_top_order.getPrefHeight();
                paneOrder.add(pane_top_order, 0, 0);
                //index pour ajouter les boutons dans chaque pane
                index_order = 1;
                // An updated order gets its notice row before any other element.
                if (order.isUpdated()) {
                    //ajout du pane update
                    addPaneUpdated(map_panes, order.getComment(), order);
                }

                // The address pane appears only when the setting is on and the address is not
                // blank. addPaneTopOrder uses the exact opposite test to decide whether the header
                // shows the name or phone, so they are never printed twice.
                if (appConfig.isShow_address_customer() && order.getAddress_customer() != null
                        && !order.getAddress_customer().trim().isEmpty()) {
                    //ajout de pane address 	 
                    addPaneAddress(map_panes, order);
                }

                if (order.getComment() != null && !order.getComment().trim().isEmpty()) {
                    //ajout du pane comment si celui ci n est pas vide
                    addPaneComment(map_panes, order.getComment(), order);
                }

                // Lines and buttons are built for every status except "closed", and except "ready"
                // with a closing date. E.g. "ready" with a null closedAt still shows its lines,
                // while a closed order shows only its header, notice, address and comment.
                if (!order.getStatus().equals("closed") && (!order.getStatus().equals("ready") || order
                        .getClosedAt() == null)) {

                    /**
                     * reorganiser les lignes selon le moment de service
                     */
                    List<LineOrder> lines_after_sort = sortLinesByTimeOrder(order);

                    add_later = false;

                    //remplace le set existant des lignes par une liste avec ordre de creation 	   
                    order.setLineOrderCollection(lines_after_sort);

                    double width_LineOrder = width_node;

                    GridPane paneLineOrder = new GridPane();
                    paneLineOrder.setPrefWidth(width_node);
                    double height_paneLineOrder = 0;
                    int index_lineOrder = 0;
                    int number_product = 0;
                    // Merges tracked supplements across all lines by supplement id and global id.
                    // The first occurrence becomes a new SupplementInfo with a sequential id
                    // starting at 0; each later one adds its quantity and joins that entry's list.
                    // E.g. two lines each with tracked supplement 7 of quantity 1 give one entry
                    // whose quantity grew by 1 and whose list holds both.
                    if (assembleOption) {
                        int id_supplement = 0;
                        for (LineOrder line : order.getLineOrderCollection()) {
                            for (Supplement supplement : line.getSupplementCollection()) {
                                if (supplement.getSupplementSuivi()) {
                                    SupplementInfo oldSupplement = getSupplement(supplement.getId_supplement(),
                                            listSupplementsSuivi, supplement
                                            .getId_global_supplement());
                                    if (oldSupplement != null) {
                                        oldSupplement.setQuantity(oldSupplement.getQuantity() + supplement.getQuantity());
                                        oldSupplement.getSupplements().add(supplement);
                                    } else {
                                        listSupplementsSuivi.add(new SupplementInfo(id_supplement++, supplement, appConfig
                                                .isShowAlias()));
                                    }
                                }
                            }
                        }
                    }

                    // The subclass adds each line through addElementOfPaneOrder with this map, so
                    // splits are recorded under the right keys.
                    buildLinesOrder(order, map_panes);

                    // gestion de la cloture et le rapelle d une commande a partir d un builder

                    ButtonOrder button_send = null;
                    // A canceled order gets only a delete button as its action row, with no ready,
                    // print or unpaid elements.
                    if (order.getCanceled()) {
                        //boutton permantant de supprimer la commande		
                        button_send = new ButtonOrder(order, height_element, width_node, Utils.getIntString(
                                "Text.delete.order"));
                        button_send.getStyleClass().add("bg_00b894");
                        button_send.setOnAction(mEventHandlerDeleteOrderAction);
                        addElementOfPaneOrder(map_panes, button_send, order.getId(), button_send.getPrefHeight());
                    } else {

                        GridPane pane_close_ready = new GridPane();
                        pane_close_ready.setPrefWidth(width_node);
                        pane_close_ready.setPrefHeight(height_close_ready);

                        //boutton permantant de cloturer la commande
                        double width_button_close = Utils.PRINT_RECAP ? width_node * 0.4 : width_node * 0.5;
                        boolean close_order = false;
                        int column_boutton_ready = 0;
                        // On the "closed_later" screen the recall button is a separate full-width
                        // row; pane_close_ready still follows with the print and ready buttons.
                        if (type_orders.equals("closed_later")) {
                            //boutton permantant de rappeler la commande
                            button_send = new ButtonOrder(order, height_close_ready, width_node, Utils.getIntString(
                                    "Text.reload.order"));
                            button_send.getStyleClass().add("bg_00b894");
                            button_send.getStyleClass().add("text_size_14");
                            button_send.setOnAction(mEventHandlerRecallOrderAction);
                            addElementOfPaneOrder(map_panes, button_send, order.getId(), button_send.getPrefHeight());
                        } else if (order.getType() != null && order.getType().equals(DELIVERY) && screenMode.equals(
                                KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {
                            if (order.getCode_livreur() != null) {
                                LivreurDao mLivreurDao = new LivreurDao();
                                LivreurInfo livreurInfo = mLivreurDao.getLivreurInfo(order.getCode_livreur());
                                if (livreurInfo != null) {
                                    button_send = new ButtonOrder(order, height_close_ready, width_node, "");
                                    button_send.getStyleClass().add("bg_00b894");
                                    setButtonCloseOrder(pane_close_ready, button_send, button_send, livreurInfo);
                                }
                            } else {
                                close_order = true;
                                button_send = new ButtonOrder(order, height_close_ready, width_button_close,
                                        Utils.getIntString("Text.btn_close_order"));
                                button_send.setTextAlignment(TextAlignment.CENTER);
                                button_send.getStyleClass().add("bg_00b894");
                                button_send.getStyleClass().add(size_action_order);
                                button_send.setOnAction(mEventHandlerValidOrderAction);
                                pane_close_ready.add(button_send, column_boutton_ready++, 0);
                            }
                        } //boutton permantant de cloturer la commande
                        else if ((order.getStatus().equals("ready") || order.getStatus().equals("pending") || order
                                .getStatus().equals("finished") || order.getStatus().equals("finished_later")) &&
                                type_orders.equals("finished") && !order.getCanceled()) {
                            close_order = true;
                            button_send = new ButtonOrder(order, height_close_ready, width_button_close, Utils
                                    .getIntString(
                                            "Text.btn_close_order"));
                            button_send.setTextAlignment(TextAlignment.CENTER);
                            button_send.getStyleClass().add("bg_00b894");
                            button_send.getStyleClass().add(size_action_order);
                            button_send.setOnAction(mEventHandlerValidOrderAction);
                            pane_close_ready.add(button_send, column_boutton_ready++, 0);
                        }

                        // gestion de l impression de la commande

                        if (Utils.PRINT_RECAP) {

                            ButtonOrder button_print = new ButtonOrder(order, height_close_ready, width_node * 0.2, null);

                            ImageView imagePrinter = new ImageView(image_printer);
                            imagePrinter.setFitHeight(button_print.getPrefHeight() * 0.9);
                            imagePrinter.setFitWidth(button_print.getPrefHeight() * 0.9);
                            button_print.setGraphic(imagePrinter);
                            button_print.setTextAlignment(TextAlignment.CENTER);
                            button_print.getStyleClass().add("bg_biege");
                            button_print.setOnAction(mEventHandlerPrintOrderAction);
                            pane_close_ready.add(button_print, column_boutton_ready++, 0);
                        }

                        /**
                         * gestion des boutons de commandes marquees pretes
                         */
                        double width_button_ready = close_order ? Utils.PRINT_RECAP ? width_node * 0.4 : width_node * 0.5 :
                                Utils.PRINT_RECAP ? width_node * 0.8 : width_node;
                        // The label text is chosen by channel, and an order without a type gets an
                        // empty label. The two platform types tested here get CALL_DELIVERY,
                        // in-house delivery gets INFORM_CLIENT, and every other type gets
                        // CALL_CLIENT.
                        String text_ready = "";
                        if (order.getType() != null) {
                            if (order
                                    .getType().equals(DELIVERY) && screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {
                                text_ready = Utils.getIntString("Text.label.livreur");
                            } else if (order.getType()
                                    .equals(UBER_EAT) || order.getType().equals(DELIVERO)) {
                                text_ready = CALL_DELIVERY;
                            } else if (order.getType()
                                    .equals(DELIVERY)) {
                                text_ready = INFORM_CLIENT;
                            } else {
                                text_ready = CALL_CLIENT;
                            }
                        }

                        ButtonOrder button_ready = new ButtonOrder(order, height_close_ready, width_button_ready, null);
                        button_ready.setAlignment(Pos.CENTER);
                        button_ready.setTextAlignment(TextAlignment.CENTER);
                        GridPane paneReadyButton = new GridPane();
                        Label labelReady = new Label(text_ready);
                        labelReady.getStyleClass().add(size_action_order);
                        labelReady.setTextAlignment(TextAlignment.CENTER);
                        labelReady.setAlignment(Pos.CENTER);
                        labelReady.setPrefHeight(height_close_ready);
                        labelReady.setPrefWidth(width_button_ready);
                        paneReadyButton.setPrefHeight(button_ready.getPrefHeight());
                        paneReadyButton.setPrefWidth(button_ready.getPrefWidth());
                        paneReadyButton.add(labelReady, 0, 0);
                        button_ready.setGraphic(paneReadyButton);
                        // checkCodeIsValid reads these two properties to rebuild the row once a
                        // driver code is accepted.
                        button_ready.getProperties().put("button_send", button_send);
                        button_ready.getProperties().put("pane_close_ready", pane_close_ready);
                        button_ready.setOnAction(mEventHandlerSetReadyOrderAction);

                        // Orange until the order is "ready" or its first tag reports ready, yellow
                        // afterwards.
                        if (!order.getStatus().equals("ready") && !isReady(order)) {
                            button_ready.getStyleClass().add("bg_orange");
                        } else {
                            button_ready.getStyleClass().add("bg_yellow");
                        }
                        button_ready.getStyleClass().add(size_action_order);
                        buttonsReady.put(order.getId(), button_ready);
                        button_ready.getStyleClass().add("text_white");
                        button_ready.setOnAction(mEventHandlerSetReadyOrderAction);

                        // In grouped delivery mode the ready button is left out once a driver is
                        // assigned, because that row then holds the close button.
                        if (screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {
                            if (order.getCode_livreur() == null) {
                                pane_close_ready.add(button_ready, column_boutton_ready, 0);
                            }
                        } else {
                            pane_close_ready.add(button_ready, column_boutton_ready, 0);
                        }
                        addElementOfPaneOrder(map_panes, pane_close_ready, order.getId(), pane_close_ready
                                .getPrefHeight());

                        // The unpaid banner is skipped for platform orders here, a check that
                        // getOrderPane does not make.
                        if (!order.isPaid()
                                && !order.isPlatform_order()) {
                            Label order_no_paid = new Label();
                            order_no_paid.setAlignment(Pos.CENTER);
                            order_no_paid.setText(Utils.getIntString("Text.order.not.paid"));
                            order_no_paid.getStyleClass().add("bg_red_orange");
                            order_no_paid.getStyleClass().add("text_size_13");
                            order_no_paid.getStyleClass().add("text_white");
                            order_no_paid.setPrefWidth(width_node);
                            order_no_paid.setPrefHeight(height_element);
                            addElementOfPaneOrder(map_panes, order_no_paid, order.getId(), order_no_paid.getPrefHeight());
                        }
                    }
                }

                /**
                 * ajout de l action affichant le detail de la commande
                 */
                if (paneOrder != null) {
                    OrderInfo orderClosed = orderDao.getOrderByIdOrder(order.getId());
                    addActionDetailOrder(paneOrder, orderClosed);
                }

                // clef de la commande, suffixee par le numero du bloc s il y en a plusieurs
                String key_order = number_bloc_order == 0 ? String.valueOf(order.getId()) : order.getId() + " " +
                        number_bloc_order;

                // The last block is stored under the key for the current block count and sized by
                // the height gathered since the last split.
                paneOrder.setPrefHeight(height_bloc_order);
                paneOrder.setPrefWidth(width_node);
                map_panes.put(key_order, paneOrder);
                // Zero when the order fit in one block.
                duplicates_orders.put(order.getId(), number_bloc_order);
            }
        }
        result[0] = map_panes;
        result[1] = duplicates_orders;
        result[2] = nodesTime;
        return result;
    }

    /**
     * This overload counts the element toward the column height too.
     */
    protected void addElementOfPaneOrder(LinkedHashMap<String, GridPane> map_panes, Node element, int order_id,
                                         double height_elementOrder) {
        addElementOfPaneOrder(map_panes, true, element, order_id, height_elementOrder);
    }

    /**
     * Places one element in the current block, or starts a new block when the column is full. If
     * the column total plus the element reaches height_max and the block is at most 50 px tall,
     * the element stays in the block and the column total restarts from the block height plus the
     * element. Otherwise the full block is sized, stored under its key when map_panes is given,
     * and a new white block takes the element, with both totals set to its height. E.g. with
     * height_max 972, a column total of 950 and a 300 px block, a 35 px row gives 985, so the
     * block is stored as "12" and the row opens block "12 1".
     */
    protected void addElementOfPaneOrder(LinkedHashMap<String, GridPane> map_panes, boolean increase_height_orders,
                                         Node element, int order_id, double height_elementOrder) {

        double height_header = 50;

        //si hauteur max de la commandes est atteinte, on creer une autre liste

        if (height_bloc_orders + height_elementOrder >= height_max) {

            // si la hauteur de la commande est inferieure a 50, le bouton est ajoute dans la meme commande
            if (height_bloc_order <= height_header) {
                height_bloc_orders = height_bloc_order + height_elementOrder;
                height_bloc_order += height_elementOrder;
                paneOrder.add(element, 0, index_order++);
            } else {
                paneOrder.setPrefHeight(height_bloc_order);
                paneOrder.setPrefWidth(width_node);

                String key_order = number_bloc_order == 0 ? String.valueOf(order_id) : order_id + " " +
                        number_bloc_order;
                // With a null map, as from getOrderPane, the finished block is not kept anywhere
                // and only the new block continues.
                if (map_panes != null) {
                    map_panes.put(key_order, paneOrder);
                }

                height_bloc_orders = height_elementOrder;
                height_bloc_order = height_elementOrder;

                paneOrder = new GridPane();
                paneOrder.getStyleClass().add("bg_white");
                paneOrder.add(element, 0, index_order++);
                number_bloc_order++;
            }
        } else {
            height_bloc_order += height_elementOrder;

            // With increase_height_orders false the element counts toward its block but not toward
            // the column; the overflow test above still adds its height.
            if (increase_height_orders) {
                height_bloc_orders += height_elementOrder;
            }

            paneOrder.add(element, 0, index_order++);
        }
    }

    /**
     * entete de la commande
     */
    protected GridPane addPaneTopOrder(OrderInfo order, LinkedHashMap<Integer, Label> nodesTime) {

        // The header is 55 px high with three cells. Column 0 holds the bipper pane (20% wide) or,
        // for a planned delivery, the planned-time label. Column 1 holds the customer and order
        // number (25%), and column 2 the type and elapsed time (55%).
        GridPane pane_top_order = new GridPane();
        pane_top_order.setAlignment(Pos.CENTER);
        pane_top_order.setPadding(new Insets(0, 5, 0, 0));
        pane_top_order.setPrefWidth(width_node);
        pane_top_order.setPrefHeight(55);

        // si la commande est recalle ou a une heure de livraison prevue et que l'etat commande!=cloture le background =rouge
        if ((order.getRecallBipper() && !order.getStatus().equals("closed")
        ) || order.getDelivery_date() != null && order.getDelivery_date().after(order.getCreated())) {
            // Red wins when the order was recalled and is not closed, or has a delivery date after
            // its creation. && binds tighter than ||, so the closed test applies only to the
            // recall case.
            pane_top_order.getStyleClass().add("bg_red");
        } else {
            // si la commande n'est pas terminee, on affiche la couleur du canal, sinon l'entete de la commande est en vert
            if (order.getStatus() != null && !order.getStatus().equals("finished")) {
                // Channel colours apply to every status except "finished". A type not listed here
                // leaves the header without a background class, and a null or "finished" status
                // takes the else branch.
                if (order.getType() != null) {
                    switch (order.getType()) {
                        case AT_SPOT:
                            pane_top_order.getStyleClass().add("bg_0abde3");
                            break;
                        case TAKE_AWAY:
                            pane_top_order.getStyleClass().add("bg_brown_c4884b");
                            break;
                        case UBER_EAT:
                            pane_top_order.getStyleClass().add("bg_pastel_red");
                            break;
                        case DELIVERO:
                            pane_top_order.getStyleClass().add("bg_ffb8b8");
                            break;
                        case DELIVERY:
                            pane_top_order.getStyleClass().add("bg_6ab04c");
                            break;
                        case JUST_EAT:
                            pane_top_order.getStyleClass().add("bg_violet");
                            break;
                        case DRIVE:
                            pane_top_order.getStyleClass().add("bg_51AF4E");
                            break;
                        case SMOOD:
                            pane_top_order.getStyleClass().add("bg_yellow_sun");
                            break;
                    }
                }
            } else {
                pane_top_order.getStyleClass().add("bg_00b894");
            }
        }

        //num bipper
        GridPane pane_bipper = addPaneBipp_NumOrder(order, pane_top_order.getPrefWidth() * 0.2, pane_top_order
                .getPrefHeight());

        GridPane pane_type_order = new GridPane();

        long time_order = 0;

        time_order = order.getCreated().getTime();
        Date date_now = null;

        // A closed order is measured up to its closing time, so its timer stops there: created at
        // 12:00 and closed at 12:25 gives 25 min.
        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = order.getClosedAt();
        } else {
            date_now = new Date();
        }

        int time_elapsed = getTimeElapsed(time_order, date_now);

        pane_type_order.setPrefWidth(pane_top_order.getPrefWidth() * 0.55);
        pane_type_order.setPrefHeight(pane_top_order.getPrefHeight());

        // Translated type text; see setOrder_Type.
        Label label_type_order = new Label(setOrder_Type(order.getType()));
        label_type_order.setAlignment(Pos.CENTER_RIGHT);
        label_type_order.getStyleClass().add("text_white");
        label_type_order.getStyleClass().add(size_type_order);
        label_type_order.setPrefWidth(pane_type_order.getPrefWidth() * 0.65);
        label_type_order.setPrefHeight(pane_type_order.getPrefHeight());

        Label label_time_elapsed = new Label();
        label_time_elapsed.setWrapText(true);
        label_time_elapsed.setAlignment(Pos.CENTER_RIGHT);
        label_time_elapsed.setPrefWidth(pane_type_order.getPrefWidth() * 0.35);
        label_time_elapsed.setPrefHeight(pane_type_order.getPrefHeight());
        pane_type_order.add(label_type_order, 0, 0);

        // With a planned delivery, the label shows the planned time on white instead of minutes
        // and is not added to pane_type_order. It goes to header column 0 below in place of the
        // bipper pane, and is not put in nodesTime, so it is never refreshed.
        if (order.getDelivery_date() != null && order.getDelivery_date().after(order.getCreated())) {
            label_time_elapsed.setText("Pr\u00e9vue \u00e0 " + Utils.timeFormatter.format(order.getDelivery_date()));
            label_time_elapsed.getStyleClass().add("text_size_11");
            label_time_elapsed.setAlignment(Pos.CENTER);
            label_time_elapsed.setTextAlignment(TextAlignment.CENTER);
            label_time_elapsed.getStyleClass().add("text_red");
            label_time_elapsed.getStyleClass().add("bg_white");
            label_time_elapsed.setPrefHeight(pane_type_order.getPrefHeight() * 0.8);

            pane_type_order.setHgap(3);

        } else {
            //timer commande
            label_time_elapsed.getStyleClass().add(size_type_order);
            label_time_elapsed.setText(time_elapsed + "min");

            label_time_elapsed.getStyleClass().add("text_white");

            // nodesTime is null when called from getOrderPane, so the popup header's timer is not
            // registered for updates.
            if (nodesTime != null) {
                nodesTime.put(order.getId(), label_time_elapsed);
            }
            pane_type_order.add(label_time_elapsed, 1, 0);
            pane_type_order.setAlignment(Pos.CENTER_RIGHT);
        }

        //num de la commande
        StringBuilder num_order = new StringBuilder();

        // The name, or else the phone if that setting allows it, goes above the number only when
        // no address pane is shown, since addPaneAddress prints both.
        if (!appConfig.isShow_address_customer() || order.getAddress_customer() == null || order.getAddress_customer()
                .trim().isEmpty()) {
            if (order.getName_customer() != null && !order.getName_customer().isEmpty()) {
                num_order.append(order.getName_customer());
                num_order.append("\n");
            } else if (appConfig.isShow_phone_customer() && order.getPhone_customer() != null && !order
                    .getPhone_customer().isEmpty()) {
                num_order.append(order.getPhone_customer());
                num_order.append("\n");
            }
        }

        num_order.append("#");
        // The label reads the name or phone, a newline, then "#" and the number, whose format
        // depends on the add-hour setting.
        num_order.append(order.getNumOrder(appConfig.isAddHourToNumberOrder()));
        System.out.println("num_order : " + num_order.toString());

        Label label_num = new Label(num_order.toString());
        label_num.setAlignment(Pos.CENTER_RIGHT);
        label_num.setTextAlignment(TextAlignment.CENTER);
        // Online orders use their own size class for the number.
        if (order.getNumero_online_order() != null) {
            label_num.getStyleClass().add(size_num_order_online);
        } else {
            label_num.getStyleClass().add(size_num_order);
        }
        label_num.setPrefWidth(pane_top_order.getPrefWidth() * 0.25);
        label_num.setPrefHeight(pane_top_order.getPrefHeight());

        // gerer la place du bipper et affichage de l heure de livraison prevu
        if (order.getDelivery_date() != null && order.getDelivery_date().after(order.getCreated())) {
            // Only one of the bipper pane and the planned-time label is placed in column 0.
            pane_top_order.add(label_time_elapsed, 0, 0);
        } else {
            pane_top_order.add(pane_bipper, 0, 0);
        }

        pane_top_order.add(label_num, 1, 0);
        pane_top_order.add(pane_type_order, 2, 0);
        return pane_top_order;
    }

    /**
     * calcul le temps en minutes depuis la creation de la commande
     */
    public int getTimeElapsed(long time_order, Date date_now) {
        // Whole minutes, truncated toward zero: 125,000 ms gives 2, and a date_now before the
        // order time gives a negative value.
        long diff = date_now.getTime() - time_order;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        return (int) minutes;
    }

    /**
     * Fills one label by priority: the kitchen number for the three platform types tested here;
     * else "BIP" and the bipper if non-zero; else "CHV" and the easel number if non-zero; else an
     * empty label. && binds tighter than ||, so the non-zero kitchen number test applies only to
     * the third type, and the first two show their kitchen number even when it is 0.
     */
    protected GridPane addPaneBipp_NumOrder(OrderInfo order, double prefWidth, double prefHeight) {
        GridPane pane_bipper = new GridPane();
        pane_bipper.setPrefWidth(prefWidth);
        pane_bipper.setPrefHeight(prefHeight);
        Label label_bipp_numOrder = new Label();

        if (order.getType() != null && (order.getType().equals(UBER_EAT) || order.getType().equals(DELIVERO) || order
                .getType().equals(JUST_EAT) && order.getNumOrderKitchen() != 0)) {
            label_bipp_numOrder.setText("N\u00b0 " + String.valueOf(order.getNumOrderKitchen()));
        } else if (order.getBipper() != 0) {
            label_bipp_numOrder.setText("BIP " + String.valueOf(order.getBipper()));
        } else if (order.getEasel_number() != 0) {
            label_bipp_numOrder.setText("CHV " + String.valueOf(order.getEasel_number()));
        }

        label_bipp_numOrder.setAlignment(Pos.CENTER);
        label_bipp_numOrder.setPrefWidth(pane_bipper.getPrefWidth());
        label_bipp_numOrder.setPrefHeight(pane_bipper.getPrefHeight());
        label_bipp_numOrder.getStyleClass().add(size_bipper);
        label_bipp_numOrder.getStyleClass().add("text_white");
        pane_bipper.add(label_bipp_numOrder, 0, 0);
        return pane_bipper;
    }

    /**
     * reordonner les lignes de la commande : celles servies maintenant en premier, les autres ensuite
     */
    protected List<LineOrder> sortLinesByTimeOrder(OrderInfo order) {

        // Stable split: lines served "now", in any letter case, come first, then all others,
        // including those with no time; each group keeps its original order. E.g. [A later, B now,
        // C null, D NOW] becomes [B, D, A, C]. A null collection yields an empty list, which
        // buildPane then stores on the order.
        List<LineOrder> lines = new ArrayList<>();
        List<LineOrder> lines_sp = new ArrayList<>();
        List<LineOrder> lines_emp = new ArrayList<>();
        if (order.getLineOrderCollection() != null) {
            for (LineOrder line : order.getLineOrderCollection()) {

                //si type de commande non affecte a la ligne, on affecte celui de la commande		
                if (line.getTypeOrder() == null) {
                    // Lines without their own type inherit the order's, in place.
                    line.setTypeOrder(order.getType());
                }

                if (line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("now")) {
                    lines_sp.add(line);
                } else {
                    lines_emp.add(line);
                }
            }
        }
        lines.addAll(lines_sp);
        lines.addAll(lines_emp);
        return lines;
    }

    /**
     * Must add each line row through addElementOfPaneOrder(map_panes, ...). getOrderPane calls it
     * with a null map, in which case split blocks are not recorded.
     */
    protected abstract void buildLinesOrder(OrderInfo order, LinkedHashMap<String, GridPane> map_panes);

    /**
     * action boutton permantant de supprimer une commande
     */
    private EventHandler mEventHandlerDeleteOrderAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            // Each action handler casts the source to ButtonOrder and acts on the order the button
            // was built with.
            ButtonOrder mButtonSource = (ButtonOrder) event.getSource();
            if (mButtonSource != null && mButtonSource.getOrder() != null) {
                deleteOrder(mButtonSource.getOrder());
            }
        }
    };

    /**
     * Listeners get the order first. The delete call is then posted back to the FX thread through
     * a short-lived thread, so it runs after the current event finishes.
     */
    private void deleteOrder(OrderInfo order) {
        loadLocal(order);
        new Thread(() -> Platform.runLater(new Runnable() {
            @Override
            public void run() {
                orderService.deletOrder(order);
            }
        })).start();
    }

    /**
     * action boutton permantant de rappeler une commande
     */
    private EventHandler mEventHandlerRecallOrderAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            ButtonOrder mButtonSource = (ButtonOrder) event.getSource();
            if (mButtonSource != null && mButtonSource.getOrder() != null) {
                recallOrder(mButtonSource.getOrder());
            }
        }
    };

    /**
     * Runs the recall on the FX thread right after notifying listeners.
     */
    private void recallOrder(OrderInfo order) {
        loadLocal(order);
        orderService.recallOrder(order);
    }

    /**
     * action boutton permantant de cloturer une commande
     */
    private EventHandler mEventHandlerValidOrderAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            ButtonOrder mButtonSource = (ButtonOrder) event.getSource();
            if (mButtonSource != null && mButtonSource.getOrder() != null) {
                validOrder(mButtonSource.getOrder());
            }
        }
    };

    /**
     * Listeners are notified first. The close itself is a MysqlJob tagged
     * "load_orders_with_check", queued from a new thread; nothing is queued for an order with a
     * null status.
     */
    private void validOrder(OrderInfo order) {
        loadLocal(order);
        new Thread(() -> {
            if (order.getStatus() != null) {
                validOrderMysql(order);
            }
        }).start();
    }

    private void validOrderMysql(OrderInfo order) {
        Job mysqlJob = new MysqlJob(order, "load_orders_with_check");
        Utils.managerJobQueue.addJob(mysqlJob);
    }

    /**
     * action boutton marquer une commande prete
     */
    private EventHandler mEventHandlerSetReadyOrderAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            ButtonOrder mButtonSource = (ButtonOrder) event.getSource();

            System.out.println("+++++++mButtonSource Pro" + mButtonSource.getProperties().toString());

            if (mButtonSource != null && mButtonSource.getOrder() != null) {
                // In grouped delivery mode, a delivery order's ready button opens the driver code
                // popup instead of marking the order ready.
                KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();
                if (mButtonSource.getOrder().getType() != null && mButtonSource.getOrder().getType()
                        .equals(DELIVERY) && screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {
                    loadPopUpLivreur(mButtonSource);
                } else
                    setOrderReady(mButtonSource.getOrder(), mButtonSource);
            }
        }
    };

    /**
     * Marks the order ready unless it already is, and turns the button yellow at once. The three
     * notifications below are sent on every call, even for an order that was already ready. Each
     * runs on its own single-thread executor, shut down right after submission so that its thread
     * ends with the task; failures are only logged.
     */
    private void setOrderReady(OrderInfo order, ButtonOrder button_ready) {

        if (order.getStatus() != null && !order.getStatus().equals(READY)) {
            orderService.readyOrder(order);

            button_ready.getStyleClass().add("bg_yellow");
        }

        // Needs at least one call-screen address and a port: e.g. an empty first address with a
        // second address and a port passes, but two addresses with an empty port do not.
        if ((appConfig.getScreenCallIp() != null && !appConfig.getScreenCallIp().isEmpty() || appConfig
                .getScreenCallIp2() != null && !appConfig.getScreenCallIp2().isEmpty()) && appConfig
                .getScreenCallPort() != null && !appConfig.getScreenCallPort().isEmpty()) {
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                public void run() {
                    try {
                        orderService.callServiceSendOrder(order, appConfig);
                    } catch (Exception ex) {
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                }

            });
            exec.shutdown();
        }

        // The cash register is asked to call the client only when online stats are on and its
        // address is set.
        if (appConfig.isStats_online() && appConfig.getAddressIpCaisse() != null) {
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                public void run() {
                    try {
                        orderService.sendCallClient(order, appConfig.getAddressIpCaisse());
                    } catch (IOException ex) {
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                }
            });
            exec.shutdown();
        }

        // SMS is sent only for the three in-house channel types; sendSms checks the phone itself.
        if (appConfig.isSendSms() && order != null && order
                .getType() != null && (order.getType().equals(AT_SPOT) || order.getType()
                .equals(TAKE_AWAY) || order.getType().equals(DELIVERY))) {
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                public void run() {
                    sendSms(order);
                }
            });
            exec.shutdown();
        }
    }

    /**
     * recherche parmi les options suivies celle ayant le meme identifiant
     */
    protected SupplementInfo getSupplement(int id_supplement, List<SupplementInfo> supplements, String
            id_global_supplement) {

        // Linear search that returns the first entry with the same supplement id and global id, or
        // null.
        for (SupplementInfo supplement : supplements) {
            if (supplement.hasSameId(id_supplement, id_global_supplement)) {
                return supplement;
            }
        }
        return null;
    }

    /**
     * affichage du detail product et gestion du nombre de colonnes
     */
    protected double getXModal(int column) {

        // Left x of the product popup for the clicked column. With three 640 px columns, column 0
        // gives 640, column 1 gives 1280 and column 2 gives 640. With two columns, column 0 gives
        // width_node and columns 1 and 2 give 0; any other column gives 0.
        double x_modal = 0;

        switch (column) {

            case 0:
                //si colonne 0	, on affiche le modal dans la centre de l ecran
                x_modal = width_node;
                break;
            case 1:
                //si colonne 1	, on affiche le modal dans la 3eme colonne de l ecran
                x_modal = appConfig.getNumberColumn() == 2 ? 0 : width_node * 2;
                break;
            case 2:
                //si colonne 2, on affiche le modal dans la 2eme colonne de l ecran
                x_modal = appConfig.getNumberColumn() == 2 ? 0 : width_node;
                break;
            default:
                break;
        }
        return x_modal;
    }

    /**
     * Top y for a popup of height height_modal. It stays at y_order if strictly more than
     * height_modal fits below it within 90% of the screen; otherwise it is pushed up to end at
     * that limit. With a 1080 px screen (limit 972) and a 300 px popup, y_order 200 stays 200,
     * while y_order 800 gives 672.
     */
    protected double getYModal(double y_order, double height_modal) {
        double y_modal = 0;
        // si la commande courante peut contenir le modal de hauteur height_modal, on aficche en fonction de la hauteur de la commandes
        // sinon on l affiche pas rapport au bottom de l ecran
        if ((Utils.getSize().getHeight() * 0.9 - y_order) > height_modal) {
            y_modal = y_order;
        } else {
            y_modal = Utils.getSize().getHeight() * 0.9 - height_modal;
        }
        return y_modal;
    }

    /**
     * Hides the shared popup, whatever it is showing at the time: product detail, order detail or
     * the driver popup.
     */
    protected void closePopUpDetailProduct() {
        if (mOrderPopUp != null) {
            mOrderPopUp.hide();
        }
    }

    /**
     * Stores the product, the current column height (later used as the popup's y) and the order on
     * each clickable pane. Clicks are wired only for the same open statuses as buildPane's line
     * section. The handler also reads a "paneItem" property, which the caller must have set.
     */
    protected void addActionDetailProduct(HashMap<GridPane, Product> detailProducts, OrderInfo order) {
        for (GridPane button_detailProduct : detailProducts.keySet()) {
            button_detailProduct.getProperties().put("product", detailProducts.get(button_detailProduct));
            button_detailProduct.getProperties().put("height_bloc_orders", height_bloc_orders);
            button_detailProduct.getProperties().put("order", order);

            if (!order.getStatus().equals("closed") && (!order.getStatus()
                    .equals("ready") || order.getClosedAt() == null)) {
                button_detailProduct.setOnMouseClicked(mEventHandlerDetailProduct);
            }
        }
    }

    /**
     * Reads the column from the grandparent of "paneItem", so that pane must sit two levels inside
     * a node whose properties hold an int "column"; otherwise the cast or lookup fails. Both click
     * flags are set before the popup opens, so onNotificationEvent skips the next close
     * notification.
     */
    protected EventHandler mEventHandlerDetailProduct = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            GridPane buttonSource = (GridPane) event.getSource();

            if (buttonSource != null && buttonSource.getProperties().get("product") != null) {
                click_valid_product = true;
                click_show_detail_order = true;
                GridPane paneItem = (GridPane) buttonSource.getProperties().get("paneItem");
                int column = (int) paneItem.getParent().getParent().getProperties().get("column");
                OrderInfo order = (OrderInfo) buttonSource.getProperties().get("order");
                double y_order = (double) buttonSource.getProperties().get("height_bloc_orders");

                GridPane paneBackGround = buttonSource.getProperties().get("paneBackGround") != null ? (GridPane)
                        buttonSource.getProperties().get("paneBackGround") : null;

                detailProduct((Product) buttonSource.getProperties().get("product"), column, y_order, order,
                        paneBackGround);
            }
        }
    };

    protected EventHandler mEventHandlerValidProduct = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {

            GridPane buttonSource = (GridPane) event.getSource();

            if (buttonSource != null && buttonSource.getProperties().get("product") != null && buttonSource
                    .getProperties().get("order") != null) {
                Product product = (Product) buttonSource.getProperties().get("product");
                OrderInfo order = (OrderInfo) buttonSource.getProperties().get("order");
                GridPane paneBackGround = buttonSource.getProperties().get("paneBackGround") != null ? (GridPane)
                        buttonSource.getProperties().get("paneBackGround") : null;
                // Toggle target: one click on an unvalidated product validates it. A validated
                // product needs a double click, whose second event (click count 2) undoes it; a
                // single click on a validated product does nothing.
                boolean valid = !product.isValid();

                //clique sur showPopPup
                if (event.getClickCount() == 1 && valid) {

                    product.setValid(valid);
                    order.setValidProduct(product.getId(), valid);
                    // Whole-order validity is read on the FX thread, right after this product
                    // changed.
                    boolean order_valid = order.isValid();
                    validItem(paneBackGround, order, order_valid);
                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Persists the product's lines and items in the background, then marks
                            // the order ready with the blocking variant when every product is
                            // valid.
                            lineService.validProducts(product.getLines(), product.getItems(), order, valid, !
                                    show_hidden_lines);

                            if (appConfig.isStats_online()) {
                                mPostgreServices.SaveSelectedProducts(product.getLines(), product.getItems(), order);
                            }

                            if (order_valid) {
                                setOrderReady(order);
                            }

                        }
                    });
                    exec.shutdown();

                }

                if (event.getClickCount() == 2 && !valid) {

                    // Undo path: the background goes back to transparent, the model is reset and
                    // the popup closed, then the same persistence runs with valid false.
                    if (paneBackGround != null) {
                        if (paneBackGround.getStyleClass().contains("bg_green")) {
                            paneBackGround.getStyleClass().remove("bg_green");
                        }
                        if (!paneBackGround.getStyleClass().contains("bg_transparent")) {
                            paneBackGround.getStyleClass().add("bg_transparent");
                        }
                    }

                    product.setValid(valid);
                    order.setValidProduct(product.getId(), valid);
                    closePopUpDetailProduct();

                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            lineService.validProducts(product.getLines(), product.getItems(), order, valid, !
                                    show_hidden_lines);

                        }
                    });
                    exec.shutdown();
                }
            }
        }
    };

    /**
     * Blocking twin of setOrderReady(order, button) for background threads: the same three
     * notifications run in sequence on the caller's thread, and no button is restyled.
     */
    protected void setOrderReady(OrderInfo order) {

        if (order.getStatus() != null && !order.getStatus().equals(READY)) {
            orderService.readyOrder(order);
        }

        if ((appConfig.getScreenCallIp() != null && !appConfig.getScreenCallIp().isEmpty() || appConfig
                .getScreenCallIp2() != null && !appConfig.getScreenCallIp2().isEmpty()) && appConfig
                .getScreenCallPort() != null && !appConfig.getScreenCallPort().isEmpty()) {
            try {
                orderService.callServiceSendOrder(order, appConfig);
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }

        if (appConfig.isStats_online() && appConfig.getAddressIpCaisse() != null) {
            try {
                orderService.sendCallClient(order, appConfig.getAddressIpCaisse());
            } catch (IOException ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }
        if (appConfig.isSendSms() && order != null && order
                .getType() != null && (order.getType().equals(AT_SPOT) || order.getType()
                .equals(TAKE_AWAY) || order.getType().equals(DELIVERY))) {
            sendSms(order);
        }
    }

    /**
     * Marks the item pane green, turns the order's ready button yellow when the whole order is
     * valid, and closes the popup. The yellow class is added next to the button's existing
     * classes.
     */
    protected void validItem(GridPane paneBackGround, OrderInfo order, boolean order_valid) {
        if (paneBackGround != null) {
            if (!paneBackGround.getStyleClass().contains("bg_green")) {
                paneBackGround.getStyleClass().add("bg_green");
            }

            if (paneBackGround.getStyleClass().contains("bg_transparent")) {
                paneBackGround.getStyleClass().remove("bg_transparent");
            }
        }

        if (order_valid && buttonsReady.get(order.getId()) != null) {
            Button button_ready = buttonsReady.get(order.getId());
            button_ready.getStyleClass().add("bg_yellow");
        }
        closePopUpDetailProduct();
    }

    /**
     * Builds the product detail pane and wires its ready button to mEventHandlerValidProduct with
     * the order, the product and the item's background pane. The height estimate is the content
     * height plus 10% of a column width, e.g. 400 + 64 = 464 with 640 px columns, and it only
     * feeds getYModal. The single OrderPopUp is created on first use and reused afterwards.
     */
    public void detailProduct(Product product, int column, double y_order, OrderInfo order, GridPane paneBackGround) {

        // PaneDetailOrder is filled builder-style: the config and product are set before buildItem
        // creates the content.
        PaneDetailOrder paneDetailOrder = new PaneDetailOrder().appConfig(appConfig).product(product).buildItem();
        GridPane buttonReady = paneDetailOrder.getButtonReady();
        if (buttonReady != null) {
            buttonReady.getProperties().put("order", order);
            buttonReady.getProperties().put("product", product);
            buttonReady.getProperties().put("paneBackGround", paneBackGround);
            buttonReady.setOnMouseClicked(mEventHandlerValidProduct);
        }

        //calcul de la taille du detail product
        double heightPaneDetailOrder = paneDetailOrder.getHeightDetailOrder() + Utils.getSize().getWidth() /
                appConfig.getNumberColumn() * 0.1;
        //calcul du centre x du modal
        double x_modal = getXModal(column);
        //calcul du centre y du modal
        double y_modal = getYModal(y_order, heightPaneDetailOrder);

        if (mOrderPopUp == null) {
            mOrderPopUp = new OrderPopUp();
        }

        mOrderPopUp.createPopup(paneDetailOrder);
        mOrderPopUp.showPopupMessage(stage, x_modal, y_modal);
    }

    /**
     * Same toggle as for products, applied to a merged SupplementInfo. validSupplements receives
     * every underlying Supplement gathered by the merge in buildPane, so one click covers all of
     * them.
     */
    protected EventHandler mEventHandlerValidSupplement = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {

            GridPane buttonSource = (GridPane) event.getSource();

            if (buttonSource != null && buttonSource.getProperties().get("supplement") != null && buttonSource
                    .getProperties().get("order") != null) {
                SupplementInfo supplement = (SupplementInfo) buttonSource.getProperties().get("supplement");
                OrderInfo order = (OrderInfo) buttonSource.getProperties().get("order");
                GridPane paneBackGround = buttonSource.getProperties().get("paneBackGround") != null ? (GridPane)
                        buttonSource.getProperties().get("paneBackGround") : null;
                final boolean valid = !supplement.isValid();

                //clique sur showPopPup
                if (event.getClickCount() == 1 && valid) {

                    supplement.setValid(valid);
                    order.setValidSupplement(supplement.getId(), valid);
                    boolean order_valid = order.isValid();
                    validItem(paneBackGround, order, order_valid);
                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            lineService.validSupplements(supplement.getSupplements(), order, valid);

                            if (order_valid) {
                                setOrderReady(order);
                            }
                        }
                    });
                    exec.shutdown();

                }

                if (event.getClickCount() == 2 && !valid) {

                    if (paneBackGround != null) {

                        if (paneBackGround.getStyleClass().contains("bg_green")) {
                            paneBackGround.getStyleClass().remove("bg_green");
                        }
                        if (!paneBackGround.getStyleClass().contains("bg_transparent")) {
                            paneBackGround.getStyleClass().add("bg_transparent");
                        }
                    }

                    supplement.setValid(valid);
                    order.setValidSupplement(supplement.getId(), valid);
                    closePopUpDetailProduct();

                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    exec.execute(new Runnable() {
                        @Override
                        public void run() {
                            lineService.validSupplements(supplement.getSupplements(), order, valid);

                        }
                    });
                    exec.shutdown();
                }
            }
        }
    };

    /**
     * Expects the clicked button to carry its LineOrder under "line" and, for styling, its Label
     * under "label_text".
     */
    protected EventHandler mEventHandlerValidLineAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            Button mButtonSource = (Button) event.getSource();
            if (mButtonSource != null && mButtonSource.getProperties().get("line") != null) {
                LineOrder line = (LineOrder) mButtonSource.getProperties().get("line");
                validLine(line, mButtonSource);
            }
        }
    };

    /**
     * Toggles the line and restyles its label at once; persistence runs in the background. The
     * order is marked ready, and the product saved to stats, only when change_state_order is on,
     * the line just became valid, it belongs to an order, and that order is now fully valid.
     */
    protected void validLine(LineOrder line, Button mButtonSource) {
        boolean valid = !line.isValid();
        line.setValid(valid);

        OrderInfo order = line.getIdOrder();
        boolean order_valid = change_state_order && valid && order != null && order.isValid();

        ExecutorService exec = Executors.newSingleThreadExecutor();

        Label label_text = (Label) mButtonSource.getProperties().get("label_text");
        setLabelTextCss(label_text, valid);

        exec.execute(new Runnable() {
            @Override
            public void run() {
                lineService.validLine(line, valid);
                if (order_valid) {
                    setOrderReady(order);

                    if (appConfig.isStats_online()) {
                        mPostgreServices.SaveSelectedProduct(line, order, assembleOption);
                    }
                }
            }
        });
        exec.shutdown();

    }

    /**
     * Packs untracked supplements into rows joined by "+", starting a new row when the summed name
     * lengths (separators not counted) would pass the budget; tracked supplements are skipped
     * here. With an image the budget drops by 3 and a 40 px blank cell indents the text. E.g. with
     * a budget of 27: SALADE, TOMATE and OIGNONS make 19, and adding SAUCE BLANCHE (13) would make
     * 32, so the rows are "SALADE+TOMATE+OIGNONS" and "SAUCE BLANCHE".
     */
    protected void addPaneSupplement(LinkedHashMap<String, GridPane> map_panes, List<Supplement> supplements, int
            order_id, boolean show_image_product) {

        List<String> final_supplement = new ArrayList<String>();
        List<String> text_supplement = new ArrayList<String>();

        int max_length_supplement_local = show_image_product ? max_length_supplement - 3 : max_length_supplement;

        for (Supplement supplement : supplements) {
            String name_supplement = supplement.printName(appConfig.isShowAlias());

            // Names starting with "Sans " get the translated word, and String.replace swaps every
            // "Sans" in the name. The length check below still uses the untranslated name.
            if (name_supplement.startsWith("Sans ")) {
                name_supplement = name_supplement.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
            }
            if (!supplement.getSupplementSuivi()) {

                // The first name of a row is always accepted, so a name longer than the budget
                // gets a row of its own.
                if (text_supplement.isEmpty() || lengthList(text_supplement) + supplement.printName(appConfig.isShowAlias()).length() <=
                        max_length_supplement_local) {

                    text_supplement.add(name_supplement);
                } else {

                    final_supplement.add(getStringList(text_supplement));
                    text_supplement.clear();
                    text_supplement.add(name_supplement);
                }
            }
        }

        if (text_supplement.size() > 0) {
            final_supplement.add(getStringList(text_supplement));
        }

        for (String supplement : final_supplement) {
            GridPane paneSupplement = new GridPane();
            paneSupplement.setAlignment(Pos.CENTER_LEFT);
            paneSupplement.setPrefWidth(width_node);
            paneSupplement.setPrefHeight(height_element);

            // Rows are shown in upper case, each height_element high, and are added through
            // addElementOfPaneOrder so they can split the order.
            Label supplement_label = new Label(supplement.toUpperCase());
            supplement_label.getStyleClass().add(size_text);
            supplement_label.setPadding(new Insets(0, 0, 0, 0));
            supplement_label.setPrefWidth(paneSupplement.getPrefWidth());

            if (show_image_product) {

                supplement_label.setPrefHeight(paneSupplement.getPrefHeight() - 40);
                Label label_empty = new Label();
                label_empty.setPrefHeight(paneSupplement.getPrefWidth());
                label_empty.setPrefWidth(40);
                paneSupplement.add(label_empty, 0, 0);
                paneSupplement.add(supplement_label, 1, 0);

            } else {
                supplement_label.setPrefHeight(paneSupplement.getPrefHeight());
                paneSupplement.add(supplement_label, 0, 0);
            }
            addElementOfPaneOrder(map_panes, paneSupplement, order_id, paneSupplement.getPrefHeight());
        }

    }

    /**
     * Joins with "+" and no spaces; an empty list gives an empty string.
     */
    private String getStringList(List<String> supplements) {
        String[] tabSupplement = new String[supplements.size()];
        tabSupplement = supplements.toArray(tabSupplement);
        String supplement_text = String.join("+", tabSupplement);
        return supplement_text;
    }

    /**
     * Sum of the name lengths. Separators are not counted, so a joined row can exceed the budget
     * by one character per "+".
     */
    private int lengthList(List<String> supplements) {
        int length = 0;
        for (String supplement : supplements) {
            length += supplement.length();
        }
        return length;
    }

    /**
     * initialser la taille de certains composants graphiques, style css
     */
    private void initializer() {

        // initialisation du nombre de lettres maximum pour chaque label des produits, option , bipper, local action
        double width_screen = Utils.getSize().width;

        // Below 1000 px of width the smaller budgets and text sizes apply. E.g. 1920 px and 3
        // columns give 30 characters per supplement row, 21 per product, size_text text_size_12
        // and size_num_order text_size_14.
        if (width_screen < 1000) {
            max_length_supplement = 22;
            size_date = "text_size_10";
        } else {
            max_length_supplement = 30;
            size_date = "text_size_14";
        }

        // number_column and width_node are computed here too, so they are set before the size
        // choice below.
        number_column = appConfig.getNumberColumn();

        width_node = Utils.getSize().getWidth() / number_column;

        // Two columns or fewer share one size set; more columns get smaller texts.
        if (number_column <= 2) {
            size_text = "text_size_13";

            if (width_screen < 1000) {
                length_product = 30;
                size_action_order = "text_size_12";
                size_num_order = "text_size_14";
                size_type_order = "text_size_13";
                size_num_order_online = "text_size_12";
                size_bipper = "text_size_12";
            } else {
                length_product = 35;
                size_action_order = "text_size_14";
                size_num_order = "text_size_16";
                size_type_order = "text_size_13";
                size_num_order_online = "text_size_14";
                size_bipper = "text_size_13";
            }

        } else {
            size_text = "text_size_12";
            if (width_screen < 1000) {
                length_product = 18;
                size_action_order = "text_size_9";
                size_num_order = "text_size_12";
                size_type_order = "text_size_10";
                size_num_order_online = "text_size_8";
                size_bipper = "text_size_10";
            } else {
                length_product = 21;
                size_action_order = "text_size_13";
                size_num_order = "text_size_14";
                size_type_order = "text_size_13";
                size_num_order_online = "text_size_11";
                size_bipper = "text_size_12";
            }

        }

        // SmsService is created only here, so the SMS methods rely on the same setting.
        if (appConfig.isSendSms()) {
            mSmsService = SmsService.getInstance(appConfig);
        }

        KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();
        // In grouped delivery mode, the driver list is synced into LivreurDao during construction.
        if (screenMode != null && screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {
            getLivreurs();
        }

    }

    /**
     * Word-wraps "label :comment" on single spaces into lines shorter than number_char_comment
     * characters, then sizes the pane from the text's bounds plus 5. Lines after the first start
     * with the space that joined the carried word, and a word at or past the limit lands on a line
     * of its own. E.g. a limit of 50 and 70 characters of short words give two lines.
     */
    protected void addPaneComment(LinkedHashMap<String, GridPane> map_panes, String comment, OrderInfo order) {
        GridPane paneComment = new GridPane();

        Text mTextComment = new Text();

        StringBuilder commentBuilder = new StringBuilder();

        String text_comment = Utils.getIntString("Text.label.comment") + " :" + comment;

        boolean first_word = true;

        String comment_line = "";

        // split(" ") on consecutive spaces yields empty words, and each one adds a single space to
        // the line.
        String[] tab_comment_detail = text_comment.split(" ");

        for (String word_comment : tab_comment_detail) {
            String comment_to_add = first_word ? word_comment : " " + word_comment;
            if ((comment_line + comment_to_add).length() < number_char_comment) {
                comment_line += comment_to_add;
                first_word = false;
            } else {
                commentBuilder.append(comment_line);
                commentBuilder.append("\n");
                comment_line = comment_to_add;
            }
        }

        if (!comment_line.isEmpty()) {
            commentBuilder.append(comment_line);
        }

        mTextComment.setWrappingWidth(width_node);
        mTextComment.getStyleClass().add(size_text);
        mTextComment.setText(commentBuilder.toString());
        paneComment.add(mTextComment, 0, 0);
        paneComment.setPrefWidth(width_node);
        // The height comes from the Text's local bounds before layout, plus 5 px.
        paneComment.setPrefHeight(mTextComment.getBoundsInLocal().getHeight() + 5);
        addElementOfPaneOrder(map_panes, paneComment, order.getId(), paneComment.getPrefHeight());

    }

    public OrderPopUp getmOrderPopUp() {
        return mOrderPopUp;
    }

    /**
     * Expects "supplement", "idOrder" as an Integer and, optionally, a "text_option" label on the
     * node.
     */
    protected EventHandler mEventHandlerValidSupplementAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            Node mButtonSource = (Node) event.getSource();
            if (mButtonSource != null && mButtonSource.getProperties().get("supplement") != null && mButtonSource
                    .getProperties().get("idOrder") != null) {
                Supplement supplement = (Supplement) mButtonSource.getProperties().get("supplement");
                int idOrder = (int) mButtonSource.getProperties().get("idOrder");
                Label label_text = (Label) mButtonSource.getProperties().get("text_option");
                changeStatusSupplement(supplement, idOrder, label_text);
            }
        }
    };

    /**
     * Flips the supplement, restyles its label immediately, and persists the new state for that
     * order in the background.
     */
    private void changeStatusSupplement(Supplement supplement, int idOrder, Label label_text) {
        final boolean valid = !supplement.isValid();
        supplement.setValid(valid);
        setLabelTextCss(label_text, valid);

        ExecutorService exec = Executors.newSingleThreadExecutor();

        exec.execute(new Runnable() {
            @Override
            public void run() {
                lineService.changeStatusSupplement(supplement, valid, idOrder);

            }
        });
        exec.shutdown();

    }

    /**
     * Swaps the green/white and transparent/black class pairs, adding or removing each class only
     * as needed so none is duplicated; a null label is ignored.
     */
    private void setLabelTextCss(Label label_text, boolean valid) {
        if (label_text != null) {
            if (valid) {
                if (!label_text.getStyleClass().contains("bg_green")) {
                    label_text.getStyleClass().add("bg_green");
                }
                if (label_text.getStyleClass().contains("bg_transparent")) {
                    label_text.getStyleClass().remove("bg_transparent");
                }
                if (!label_text.getStyleClass().contains("text_white")) {
                    label_text.getStyleClass().add("text_white");
                }
                if (label_text.getStyleClass().contains("text_black")) {
                    label_text.getStyleClass().remove("text_black");
                }

            } else {
                if (!label_text.getStyleClass().contains("bg_transparent")) {
                    label_text.getStyleClass().add("bg_transparent");
                }
                if (label_text.getStyleClass().contains("bg_green")) {
                    label_text.getStyleClass().remove("bg_green");
                }
                if (label_text.getStyleClass().contains("text_white")) {
                    label_text.getStyleClass().remove("text_white");
                }
                if (!label_text.getStyleClass().contains("text_black")) {
                    label_text.getStyleClass().add("text_black");
                }
            }
        }
    }

    /**
     * Needs a non-blank phone. The text is "Text.your.order", a space, the number, a space, then
     * "Text.charged.by.delivery" for AT_SPOT and TAKE_AWAY or "Text.order.ready" for DELIVERY. It
     * runs on the caller's thread.
     */
    private void sendSms(OrderInfo order) {
        if (order != null && order
                .getType() != null && (order.getType().equals(AT_SPOT) || order.getType()
                .equals(TAKE_AWAY) || order.getType().equals(DELIVERY))) {
            if (order.getPhone_customer() != null && !order.getPhone_customer().trim().isEmpty()) {
                String message = Utils.getIntString("Text.your.order") + " ";

                if (!order.getType().equals(AT_SPOT) && !order.getType().equals(TAKE_AWAY)) {
                    message += order.getNumOrder(appConfig.isAddHourToNumberOrder()) + " " + Utils.getIntString(
                            "Text.order.ready");
                } else {
                    message += order.getNumOrder(appConfig.isAddHourToNumberOrder()) + " " + Utils.getIntString(
                            "Text.charged.by.delivery");
                }

                mSmsService.sendSMS(order.getPhone_customer(), message);
            }
        }
    }

    /**
     * The list that buildPane iterates; setOrders swaps it for the next build.
     */
    public List<OrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
    }

    /**
     * Screen mode text compared with "closed_later" and "finished" when choosing the action
     * buttons.
     */
    public String getType_orders() {
        return type_orders;
    }

    public void setType_orders(String type_orders) {
        this.type_orders = type_orders;
    }

    public void initPopUp() {
    }

    private EventHandler mEventHandlerPrintOrderAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            ButtonOrder mButtonSource = (ButtonOrder) event.getSource();
            if (mButtonSource != null && mButtonSource.getOrder() != null) {
                printOrder(mButtonSource.getOrder());
            }
        }
    };

    /**
     * Prints the recap in the background only when Utils.printer is set; otherwise the click does
     * nothing.
     */
    private void printOrder(OrderInfo order) {
        if (Utils.printer != null) {
            ExecutorService exec = Executors.newSingleThreadExecutor();
            exec.execute(new Runnable() {
                public void run() {
                    PrinterHelper mPrinterHelper = new PrinterHelper();
                    mPrinterHelper.printRecap(order, appConfig);
                }
            });
            exec.shutdown();
        }
    }

    // l etat pret est lu sur le premier tag de la premiere ligne qui en possede un
    private boolean isReady(OrderInfo order) {
        // A closed order is never ready, and an order with no tags at all is not ready either.
        if (!order.getStatus().equals("closed")) {
            for (LineOrder line : order.getLineOrderCollection()) {
                for (TagLine tagLine : line.getTagLineCollection()) {
                    return tagLine.isReady();
                }

            }
        }

        return false;
    }

    /**
     * firePropertyChange fires even when both values are null; it only suppresses equal non-null
     * values.
     */
    private void loadOrders() {
        support.firePropertyChange(LOAD_ORDERS_EVT, null, null);
    }

    private void loadLocal(OrderInfo order) {
        support.firePropertyChange(LOAD_ORDERS_LOCAL_EVT, null, order);
    }

    /**
     * Builds a 600 px wide driver popup in five rows: a QR code of a maps directions URL to the
     * order's latitude and longitude, the prompt, the code field, the keypad and a validate
     * button. Both the validate and OK buttons call checkCodeIsValid with the ready button, which
     * carries the order and the row to rebuild. secretCode and labelText are replaced on each
     * call, so only the latest popup's field is read.
     */
    public void loadPopUpLivreur(ButtonOrder mButtonSource) {
        secretCode = new TextField();
        System.out.println("+++++++++++++++++++++Hello");
        GridPane livreurPane = new GridPane();
        livreurPane.setPrefHeight(800);
        livreurPane.setPrefWidth(600);
        labelText = new Label();
        labelText.setText(Utils.getIntString("Text.add.code.delivery"));
        labelText.getStyleClass().add("font_bold");
        labelText.getStyleClass().add("text_size_12");
        labelText.setPrefHeight(80);
        labelText.setPrefWidth(600);
        labelText.setAlignment(Pos.CENTER);
        livreurPane.getStyleClass().add("bg_white");

        secretCode.setStyle(
                "-fx-font-family: Poppins, Helvetica, Arial, sans-serif;-fx-font-size: 27px;-fx-text-fill: #cc66ff;-fx-font-weight: bold; -fx-font-style: normal;-fx-background-radius: 16px;-fx-border-radius: 16px;-fx-border-color:#cc66ff; -fx-border-width: 3px;");
        secretCode.setPrefHeight(50);
        secretCode.setPrefWidth(300);
        secretCode.setAlignment(Pos.CENTER);
        GridPane SecretPane = new GridPane();
        SecretPane.setPrefHeight(100);
        SecretPane.setPrefWidth(600.00);
        SecretPane.setAlignment(Pos.CENTER);
        SecretPane.add(secretCode, 0, 0);

        Button btnValid = new Button(Utils.getIntString("Text.btn.validate"));
        btnValid.getStyleClass().add("bg_pink");
        btnValid.getStyleClass().add("text_size_14");
        btnValid.setPrefHeight(50);
        btnValid.setPrefWidth(600);
        btnValid.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                checkCodeIsValid(mButtonSource);
            }
        });
        GridPane validPane = new GridPane();
        validPane.setPrefHeight(200);
        validPane.setPrefWidth(600);
        validPane.setAlignment(Pos.BOTTOM_CENTER);
        validPane.add(btnValid, 0, 0);

        livreurPane.setVgap(5);
        livreurPane.setAlignment(Pos.CENTER);

        // The coordinates go into the URL as plain decimal numbers; a position of 0,0 still
        // produces a code.
        double latitude = mButtonSource.getOrder().getLatitude();
        double longitude = mButtonSource.getOrder().getLongitude();

        GridPane gridQrCode = new GridPane();
        gridQrCode.setAlignment(Pos.CENTER);
        gridQrCode.setPrefHeight(350);
        gridQrCode.setPrefWidth(livreurPane.getPrefWidth());

        WritableImage writableImage = new WritableImage(250, 250);

        String googleMapsUrl = "https://maps.google.com/?daddr=" + latitude + "," + longitude;

        BufferedImage imageqr = QrHelper.stringToImageQrCode(googleMapsUrl);

        // Copies the top-left 240 by 240 pixels of the generated code into the 250 by 250 image;
        // the remaining pixels keep their initial value.
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                int argb = imageqr.getRGB(x, y);
                writableImage.getPixelWriter().setArgb(x, y, argb);
            }
        }

        ImageView imageView = new ImageView(writableImage);

        gridQrCode.setAlignment(Pos.CENTER);

        Label labelScan = new Label(Utils.getIntString("Text.scan.qr.code"));
        labelScan.getStyleClass().add("font_bold");
        labelScan.getStyleClass().add("text_size_12");
        labelScan.setPrefWidth(gridQrCode.getPrefWidth());
        labelScan.setAlignment(Pos.BOTTOM_CENTER);
        labelScan.setPrefHeight(100);

        gridQrCode.setVgap(10);
        GridPane imgbackGrid = new GridPane();
        imgbackGrid.setPrefHeight(200);
        imgbackGrid.setPrefWidth(gridQrCode.getPrefWidth());
        imgbackGrid.setPadding(new Insets(10.0, 0, 0, 0));
        imgbackGrid.setAlignment(Pos.CENTER);
        imgbackGrid.add(imageView, 0, 0);
        gridQrCode.add(labelScan, 0, 0);
        gridQrCode.add(imgbackGrid, 0, 1);
        gridQrCode.setPadding(new Insets(80.0, 0, 0, 0));
        livreurPane.add(gridQrCode, 0, 0);

        livreurPane.add(labelText, 0, 1);
        livreurPane.add(SecretPane, 0, 2);
        livreurPane.add(LoadKeyBorad(mButtonSource), 0, 3);
        livreurPane.add(validPane, 0, 4);
        if (mOrderPopUp == null) {
            mOrderPopUp = new OrderPopUp();
        }
        mOrderPopUp.createSimplePopUp(livreurPane);
        mOrderPopUp.showPopupLivreur(stage);
    }

    /**
     * Downloads the driver list from a fixed port and path on the cash register address, and
     * expects a JSON object whose "ERROR" field is "OK" and whose "Livreurs" array holds objects
     * with name, code_livreur and id. Each driver whose code is not yet stored is saved; known
     * codes are left unchanged. Any failure, network or JSON, is logged and stops the loop,
     * keeping the drivers saved so far.
     */
    public void getLivreurs() {
        try {
            String url = "http://" + appConfig.getAddressIpCaisse() + ":9097/newItems/livreurs";
            System.out.println("++++++++++++++++++++url" + url);
            if (!url.isEmpty()) {
                URL urlLivreson = new URL(url);
                JSONTokener tokener = new JSONTokener(new InputStreamReader(urlLivreson.openStream(), "UTF-8"));
                JSONObject data = new JSONObject(tokener);
                String message = data.getString("ERROR");

                if (message.equals("OK")) {
                    JSONArray jsonLivreurs = data.getJSONArray("Livreurs");
                    if (jsonLivreurs != null && !jsonLivreurs.toString().isEmpty()) {
                        for (int i = 0; i < jsonLivreurs.length(); i++) {
                            JSONObject obj = jsonLivreurs.getJSONObject(i);
                            String name = obj.getString("name");
                            String code_livreur = obj.getString("code_livreur");
                            String id = obj.getString("id");

                            LivreurInfo livreur = new LivreurInfo();
                            livreur.setCode_livreur(code_livreur);
                            livreur.setName(name);
                            livreur.setIdlivreur(id);
                            LivreurDao mLivreurDao = new LivreurDao();
                            if (mLivreurDao.getLivreurInfo(code_livreur) == null) {
                                mLivreurDao.save(livreur);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }
    /**
     * Rebuilds the order through getOrderPane and centers the popup: with a 1920 by 1080 screen
     * and a 640 by 500 pane it opens at x 640, y 290. getOrderPane overwrites the shared layout
     * fields, so no screen build may be in progress.
     */
    public void detailOrder(OrderInfo order, GridPane paneBackGround) {
        GridPane paneOrder = getOrderPane(order);
        //calcul de la taille du detail product
        double heightPaneDetailOrder = paneOrder.getPrefHeight() + Utils.getSize().getWidth() / appConfig
                .getNumberColumn() * 0.1;

        System.out.println("mOrderPopUp : " + mOrderPopUp);

        if (mOrderPopUp == null) {
            mOrderPopUp = new OrderPopUp();
        }
        mOrderPopUp.createPopup(paneOrder);
        double x = (Utils.getSize().getWidth() / 2) - (paneOrder.getPrefWidth() / 2);
        double y = (Utils.getSize().getHeight() / 2) - (paneOrder.getPrefHeight() / 2);
        mOrderPopUp.showPopupMessage(stage, x, y);
    }

    /**
     * Stores the column height and the order copy on the pane and wires the order-detail click.
     */
    protected void addActionDetailOrder(GridPane detailOrder, OrderInfo order) {
        detailOrder.getProperties().put("height_bloc_orders", height_bloc_orders);
        detailOrder.getProperties().put("order", order);
        detailOrder.setOnMouseClicked(mEventHandlerDetailOrder);
    }

    protected EventHandler mEventHandlerDetailOrder = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {

            GridPane buttonSource = (GridPane) event.getSource();
            if (buttonSource != null && buttonSource.getProperties().get("order") != null) {
                // Marks the click so that onNotificationEvent skips the next close notification.
                click_show_detail_order = true;
                OrderInfo order = (OrderInfo) buttonSource.getProperties().get("order");

                GridPane paneBackGround = buttonSource.getProperties().get("paneBackGround") != null ? (GridPane)
                        buttonSource.getProperties().get("paneBackGround") : null;

                detailOrder(order, paneBackGround);
            }

        }
    };

    protected EventHandler mEventHandlerClosoPopUpOrder = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent t) {
            closePopUpDetailProduct();
        }
    };

    /**
     * Builds one order as a single pane for the detail popup. Unlike buildPane, the column height
     * starts at 0 and the header counts as 50; lines are built whatever the status; there is no
     * address or updated pane and no close button; the ready button shows the driver name in
     * grouped delivery mode; the unpaid banner ignores the platform flag; and a recall button
     * always ends the pane. With a null map, a split keeps only the final block.
     */
    public GridPane getOrderPane(OrderInfo order) {
        KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();
        double hightready = 0;
        listSupplementsSuivi.clear();
        paneOrder = new GridPane();
        paneOrder.getStyleClass().add("bg_white");
        paneOrder.getStyleClass().add("border_gray_c7ccd1");
        number_bloc_order = 0;
        height_bloc_order = 0;
        height_bloc_orders = 0;

        long time_order = order.getCreated().getTime();

        Date date_now = null;

        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = order.getClosedAt();
        } else {
            date_now = new Date();
        }

        //entete de la commande
        GridPane pane_top_order = addPaneTopOrder(order, null);
        height_bloc_order += HEIGHT_HEADER_ORDER;
        height_bloc_orders += HEIGHT_HEADER_ORDER;
        paneOrder.add(pane_top_order, 0, 0);
        //index pour ajouter les boutons dans chaque pane
        index_order = 1;

        if (order.getComment() != null && !order.getComment().trim().isEmpty()) {
            //ajout du pane comment si celui ci n est pas vide
            addPaneComment(null, order.getComment(), order);
        }

        /**
         * reorganiser les lignes selon le moment de service
         */
        List<LineOrder> lines_after_sort = sortLinesByTimeOrder(order);

        add_later = false;

        //remplace le set existant des lignes par une liste avec ordre de creation
        order.setLineOrderCollection(lines_after_sort);

        double width_LineOrder = width_node;

        GridPane paneLineOrder = new GridPane();
        paneLineOrder.setPrefWidth(width_node);
        double height_paneLineOrder = 0;
        int index_lineOrder = 0;
        int number_product = 0;
        if (assembleOption) {
            int id_supplement = 0;
            for (LineOrder line : order.getLineOrderCollection()) {
                for (Supplement supplement : line.getSupplementCollection()) {
                    if (supplement.getSupplementSuivi()) {
                        SupplementInfo oldSupplement = getSupplement(supplement.getId_supplement(),
                                listSupplementsSuivi, supplement
                                .getId_global_supplement());
                        if (oldSupplement != null) {
                            oldSupplement.setQuantity(oldSupplement.getQuantity() + supplement.getQuantity());
                            oldSupplement.getSupplements().add(supplement);
                        } else {
                            listSupplementsSuivi.add(new SupplementInfo(id_supplement++, supplement, appConfig
                                    .isShowAlias()));
                        }
                    }
                }
            }
        }

        buildLinesOrder(order, null);

        // gestion de la cloture et le rapelle d une commande a partir d un builder

        if (order.getCanceled()) {
            //boutton permantant de supprimer la commande
            ButtonOrder button_send = new ButtonOrder(order, height_element, width_node, Utils.getIntString(
                    "Text.delete.order"));
            button_send.getStyleClass().add("bg_00b894");
            button_send.setOnAction(mEventHandlerDeleteOrderAction);
            addElementOfPaneOrder(null, button_send, order.getId(), button_send.getPrefHeight());
        } else {

            GridPane pane_close_ready = new GridPane();
            pane_close_ready.setPrefWidth(width_node);
            pane_close_ready.setPrefHeight(height_close_ready);

            //boutton permantant de cloturer la commande
            double width_button_close = Utils.PRINT_RECAP ? width_node * 0.4 : width_node * 0.5;
            boolean close_order = false;
            int column_boutton_ready = 0;
            ButtonOrder button_send = null;
            if (type_orders.equals("closed_later")) {
                //boutton permantant de rappeler la commande
                button_send = new ButtonOrder(order, height_close_ready, width_node, Utils.getIntString(
                        "Text.reload.order"));
                button_send.getStyleClass().add("bg_00b894");
                button_send.getStyleClass().add("text_size_14");
                button_send.setOnAction(mEventHandlerRecallOrderAction);
                addElementOfPaneOrder(null, button_send, order.getId(), button_send.getPrefHeight());
            }

            // gestion de l impression de la commande

            if (Utils.PRINT_RECAP) {

                ButtonOrder button_print = new ButtonOrder(order, height_close_ready, width_node * 0.2, null);

                ImageView imagePrinter = new ImageView(image_printer);
                imagePrinter.setFitHeight(button_print.getPrefHeight() * 0.9);
                imagePrinter.setFitWidth(button_print.getPrefHeight() * 0.9);
                button_print.setGraphic(imagePrinter);
                button_print.setTextAlignment(TextAlignment.CENTER);
                button_print.getStyleClass().add("bg_biege");
                button_print.setOnAction(mEventHandlerPrintOrderAction);
                pane_close_ready.add(button_print, column_boutton_ready++, 0);
            }

            /**
             * gestion des boutons de commandes marquees pretes
             */
            double width_button_ready = close_order ? Utils.PRINT_RECAP ? width_node * 0.4 : width_node * 0.5 :
                    Utils.PRINT_RECAP ? width_node * 0.8 : width_node;
            String text_ready = "";

            // Ready button colour: in grouped delivery mode a delivery order turns yellow only
            // once its driver is known; every other order is yellow when "ready" or when its first
            // tag is ready, and orange otherwise.
            String background_color = BG_ORANGE;

            if (order.getType() != null) {

                if (order
                        .getType().equals(DELIVERY) && screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {
                    background_color = BG_ORANGE;
                    text_ready = Utils.getIntString("Text.label.livreur");
                    if (order.getCode_livreur() != null) {
                        LivreurDao mLivreurDao = new LivreurDao();
                        LivreurInfo livreurInfo = mLivreurDao.getLivreurInfo(order.getCode_livreur());
                        if (livreurInfo != null) {
                            text_ready = " livreur : " + livreurInfo.getName();
                            background_color = BG_YELLOW;
                        }
                    }
                } else if (order.getType().equals(UBER_EAT) || order.getType().equals(DELIVERO)) {

                    text_ready = CALL_DELIVERY;
                } else if (order.getType().equals(DELIVERY)) {

                    text_ready = INFORM_CLIENT;
                } else {
                    text_ready = CALL_CLIENT;
                }

            }

            ButtonOrder button_ready = new ButtonOrder(order, height_close_ready, width_button_ready, null);
            button_ready.setAlignment(Pos.CENTER);
            button_ready.setTextAlignment(TextAlignment.CENTER);
            GridPane paneReadyButton = new GridPane();
            Label labelReady = new Label(text_ready);
            labelReady.getStyleClass().add(size_action_order);
            labelReady.setTextAlignment(TextAlignment.CENTER);
            labelReady.setAlignment(Pos.CENTER);
            labelReady.setPrefHeight(height_close_ready);
            labelReady.setPrefWidth(width_button_ready);
            paneReadyButton.setPrefHeight(button_ready.getPrefHeight());
            paneReadyButton.setPrefWidth(button_ready.getPrefWidth());
            paneReadyButton.add(labelReady, 0, 0);
            button_ready.setGraphic(paneReadyButton);

            if (order.getType() == null || !order.getType().equals(DELIVERY) || !screenMode
                    .equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)) {

                if (order.getStatus().equals("ready") || isReady(order)) {
                    background_color = BG_YELLOW;
                } else {
                    background_color = BG_ORANGE;
                }
            }

            button_ready.getStyleClass().add(background_color);
            button_ready.getStyleClass().add(size_action_order);
            // Replaces the screen's ready button for this order in buttonsReady with the popup's
            // button.
            buttonsReady.put(order.getId(), button_ready);
            button_ready.getStyleClass().add("text_white");

            button_ready.getProperties().put("button_send", button_send);
            button_ready.getProperties().put("pane_close_ready", pane_close_ready);
            button_ready.setOnAction(mEventHandlerSetReadyOrderAction);
            pane_close_ready.add(button_ready, column_boutton_ready, 0);
            addElementOfPaneOrder(null, pane_close_ready, order.getId(), pane_close_ready.getPrefHeight());

            if (!order.isPaid()) {
                Label order_no_paid = new Label();
                order_no_paid.setAlignment(Pos.CENTER);
                order_no_paid.setText(Utils.getIntString("Text.order.not.paid"));
                order_no_paid.getStyleClass().add("bg_red_orange");
                order_no_paid.getStyleClass().add("text_size_13");
                order_no_paid.getStyleClass().add("text_white");
                order_no_paid.setPrefWidth(width_node);
                order_no_paid.setPrefHeight(height_element);
                addElementOfPaneOrder(null, order_no_paid, order.getId(), order_no_paid.getPrefHeight());
            }

            // A recall button always comes last; when type_orders is "closed_later", the order
            // also has the recall button added above.
            button_send = new ButtonOrder(order, height_close_ready, width_node, Utils.getIntString(
                    "Text.reload.order"));
            button_send.getStyleClass().add("bg_00b894");
            button_send.getStyleClass().add("text_size_14");
            button_send.setOnAction(mEventHandlerRecallOrderAction);
            addElementOfPaneOrder(null, button_send, order.getId(), button_send.getPrefHeight());
        }

        /**
         * ajout de l action affichant le detail de la commande
         */
        if (paneOrder != null) {
            OrderInfo orderClosed = orderDao.getOrderByIdOrder(order.getId());
            addActionDetailOrder(paneOrder, orderClosed);
        }

        paneOrder.setPrefHeight(height_bloc_order);
        paneOrder.setPrefWidth(width_node);
        return paneOrder;
    }

    /**
     * Call before a full rebuild: it forgets the old ready buttons and starts the first order at
     * the top of a column.
     */
    public void initbuttonsReady() {
        buttonsReady.clear();
        height_bloc_orders = 0;
    }

    /**
     * The name and phone come first, each on its own line. The address text is then drawn white in
     * Arial 24, centered in a red TextFlow 70% of the column wide, and the pane height is the text
     * bounds plus 5.
     */
    protected void addPaneAddress(LinkedHashMap<String, GridPane> map_panes, OrderInfo order) {

        StringBuilder address = new StringBuilder();

        if (order.getName_customer() != null && !order.getName_customer().isEmpty()) {
            address.append(order.getName_customer());
            address.append("\n");
        }

        if (order.getPhone_customer() != null && !order.getPhone_customer().isEmpty()) {
            address.append(order.getPhone_customer());
            address.append("\n");
        }

        // Builds the address pane in this order: name, phone, then the address. Every address line
        // except the last is wrapped at number_char_address (35 with two columns, 27 otherwise).
        // The text carries over from one source line to the next. The last line, or the only one,
        // is appended as it is.
        if (order.getAddress_customer() != null && !order.getAddress_customer().isEmpty()) {

            String[] tab_address = order.getAddress_customer().split("\n");

            boolean first_word = true;

            String address_line = "";

            // E.g. with a limit of 27 and the address "AAAAAAAAA BB CCCCCC DDDDDDDD E\nFFFFF
            // G\nHHHHH", the first two lines are wrapped as one stream into "AAAAAAAAA BB CCCCCC"
            // and " DDDDDDDD E FFFFF G", then "HHHHH" is appended untouched.
            for (int i = 0; i < tab_address.length - 1; i++) {

                String[] tab_address_detail = tab_address[i].split(" ");

                for (String word_address : tab_address_detail) {
                    String address_to_add = first_word ? word_address : " " + word_address;
                    if ((address_line + address_to_add).length() < number_char_address) {
                        address_line += address_to_add;
                        first_word = false;
                    } else {
                        address.append(address_line);
                        address.append("\n");
                        address_line = address_to_add;
                    }
                }
            }

            if (!address_line.isEmpty()) {
                address.append(address_line);
                address.append("\n");
            }

            if (tab_address.length > 0) {
                address.append(tab_address[tab_address.length - 1]);
            }
        }

        GridPane paneAddress = new GridPane();
        Text textAddress = new Text(address.toString());
        textAddress.setTextAlignment(TextAlignment.CENTER);
        textAddress.setFill(Color.WHITE);
        textAddress.setFont(new Font("Arial", 24));
        textAddress.setWrappingWidth(width_node * 0.7);

        TextFlow textFlow = new TextFlow(textAddress);
        textFlow.setTextAlignment(TextAlignment.CENTER);
        textFlow.setStyle(
                "-fx-background-color: red; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 12pt;");
        textFlow.setMaxWidth(Double.NEGATIVE_INFINITY);
        textFlow.setMaxHeight(Double.NEGATIVE_INFINITY);
        textFlow.setPrefWidth(width_node * 0.7);

        paneAddress.setAlignment(Pos.CENTER);
        paneAddress.add(textFlow, 0, 0);
        paneAddress.setPrefWidth(width_node);
        paneAddress.setPrefHeight(textAddress.getBoundsInLocal().getHeight() + 5);
        addElementOfPaneOrder(map_panes, paneAddress, order.getId(), paneAddress.getPrefHeight());
    }

    /**
     * After a click has set click_show_detail_order, one close notification is skipped and the
     * flag cleared; otherwise the popup is hidden. Other events are ignored.
     */
    @Subscribe
    public void onNotificationEvent(NotificationEvent notificationEvent) {
        System.out.println("notificationEvent.getEvent() : " + notificationEvent.getEvent());
        if (notificationEvent.getEvent() != null && notificationEvent.getEvent().equals("event_close_pop_up_order")) {
            System.out.println("mOrderPopUp : " + mOrderPopUp);
            System.out.println("click_show_detail_order : " + click_show_detail_order);
            if (!click_show_detail_order) {

                if (mOrderPopUp != null) {
                    mOrderPopUp.hide();
                }
            } else {
                click_show_detail_order = false;
            }
        }
    }

    /**
     * Builds a 3 by 4 keypad: digits 1 to 9 in three rows, then C, 0 and OK. C deletes the last
     * digit and OK validates like the popup's button. A new panel is built on each call.
     */
    public GridPane LoadKeyBorad(ButtonOrder mButtonSource) {
        ClavierPanel = new GridPane();
        ClavierPanel.setPrefWidth(500);
        ClavierPanel.setPrefHeight(250);
        ClavierPanel.setPadding(new Insets(0, 0, 0, 0));
        ClavierPanel.setHgap(10.00);
        ClavierPanel.setVgap(10.00);
        ClavierPanel.setAlignment(Pos.CENTER);
        ClavierPanel.getStyleClass().add("bg_white");
        // Creer les boutons pour les chiffres
        Button button1 = createButton("1");
        Button button2 = createButton("2");
        Button button3 = createButton("3");
        Button button4 = createButton("4");
        Button button5 = createButton("5");
        Button button6 = createButton("6");
        Button button7 = createButton("7");
        Button button8 = createButton("8");
        Button button9 = createButton("9");
        Button button0 = createButton("0");
        Button buttonC = createButton("C");
        Button buttonOK = createButton("OK");

        // Ajouter les boutons au GridPane
        ClavierPanel.add(button1, 0, 0);
        ClavierPanel.add(button2, 1, 0);
        ClavierPanel.add(button3, 2, 0);
        ClavierPanel.add(button4, 0, 1);
        ClavierPanel.add(button5, 1, 1);
        ClavierPanel.add(button6, 2, 1);
        ClavierPanel.add(button7, 0, 2);
        ClavierPanel.add(button8, 1, 2);
        ClavierPanel.add(button9, 2, 2);
        ClavierPanel.add(buttonC, 0, 3);
        ClavierPanel.add(button0, 1, 3);
        ClavierPanel.add(buttonOK, 2, 3);

        button1.setOnAction((e) -> select1());
        button2.setOnAction((e) -> select2());
        button3.setOnAction((e) -> select3());
        button4.setOnAction((e) -> select4());
        button5.setOnAction((e) -> select5());
        button6.setOnAction((e) -> select6());
        button7.setOnAction((e) -> select7());
        button8.setOnAction((e) -> select8());
        button9.setOnAction((e) -> select9());
        button0.setOnAction((e) -> select0());
        buttonC.setOnAction((e) -> selectBack());
        buttonOK.setOnAction((e) -> checkCodeIsValid(mButtonSource));
        return ClavierPanel;
    }

    /**
     * Each digit button appends its digit through selectNum.
     */
    public void select0() {
        selectNum(0);
    }

    public void select1() {
        selectNum(1);
    }

    public void select2() {
        selectNum(2);
    }

    public void select3() {
        selectNum(3);
    }

    public void select4() {
        selectNum(4);
    }

    public void select5() {
        selectNum(5);
    }

    public void select6() {
        selectNum(6);
    }

    public void select7() {
        selectNum(7);
    }

    public void select8() {
        selectNum(8);
    }

    public void select9() {
        selectNum(9);
    }

    /**
     * Caps the code at 10 digits: with "123456789" one more digit is accepted, and further presses
     * are ignored.
     */
    private void selectNum(int number) {
        if (secretCode.getText().length() < 10) {
            secretCode.setText(secretCode.getText() + number);
        }
    }

    /**
     * Removes the last character; an empty field stays empty.
     */
    public void selectBack() {
        if (secretCode.getText().length() >= 1) {
            secretCode.setText(secretCode.getText().substring(0, secretCode.getText().length() - 1));
        }
    }

    /**
     * A 70 by 70 key styled with the shared accent colour.
     */
    public Button createButton(String number) {
        Button btn_number = new Button(number);
        changeButtonStyle(btn_number, "#cc66ff");
        btn_number.setPrefHeight(70);
        btn_number.setPrefWidth(70);
        return btn_number;
    }

    /**
     * Sets an idle style (white fill, coloured border and text), swaps to a filled style on hover
     * and back on exit; any earlier inline style of the button is replaced.
     */
    public void changeButtonStyle(Button btn, String color) {
        String IDLE_BUTTON_STYLE_KEY = " " +
                "-fx-font-family: Poppins, Helvetica, Arial, sans-serif;" +
                "    -fx-font-weight:bold;" +
                "    -fx-font-size: 26px;" +
                "    -fx-hgap: 20px;" +
                "    -fx-background-radius: 16px;" +
                "    -fx-border-radius: 16px;" +
                "    -fx-border-width: 2px;" +
                "    -fx-border-color:" + color + ";" +
                "    -fx-text-fill:" + color + ";" +
                "    -fx-background-color:  #FFFFFF;" +
                "    -fx-pref-height: 70px;" +
                "    -fx-pref-width: 70px;";

        String HOVERED_BUTTON_STYLE = " " +
                "-fx-font-family: Poppins, Helvetica, Arial, sans-serif;" +
                "    -fx-font-weight: bold;" +
                "    -fx-font-size: 26px;" +
                "    -fx-hgap: 20px;" +
                "    -fx-background-radius: 16px;" +
                "    -fx-border-radius: 16px;" +
                "    -fx-border-width: 2px;" +
                "    -fx-text-fill: #FFFFFF;" +
                "    -fx-pref-height: 70px;" +
                "    -fx-pref-width: 70px;" +
                "    -fx-background-color:  " + color + ";" +
                "    -fx-border-color: " + color + ";";

        btn.setStyle(IDLE_BUTTON_STYLE_KEY);
        btn.setOnMouseEntered(e -> btn.setStyle(HOVERED_BUTTON_STYLE));
        btn.setOnMouseExited(e -> btn.setStyle(IDLE_BUTTON_STYLE_KEY));
    }

    /**
     * Hashes the typed code and looks the hash up in LivreurDao, so stored driver codes must be in
     * the same hashed form. Empty input shows the "Text.thank.you.delivery" text in red, and an
     * unknown hash shows "Text.add.valid.code". On a match, the ticket and the order get the hash
     * and a fresh update time, the popup closes, the service is told, the action row is rebuilt
     * around the close button, and the customer gets the delivery SMS.
     */
    public void checkCodeIsValid(ButtonOrder mButtonSource) {
        Button button_send = (Button) mButtonSource.getProperties().get("button_send");
        GridPane pane_close_ready = (GridPane) mButtonSource.getProperties().get("pane_close_ready");

        String password = secretCode.getText();
        String code_Livreur = Utils.hashString(password);

        if (password == null || password.isEmpty()) {
            labelText.setText(Utils.getIntString("Text.thank.you.delivery"));
            labelText.getStyleClass().add("text_red");
        } else {
            LivreurDao mLivreurDao = new LivreurDao();
            if (code_Livreur != null) {
                TicketInfoDao mtInfoDao = new TicketInfoDao();
                LivreurInfo livreurInfo = mLivreurDao.getLivreurInfo(code_Livreur);
                if (livreurInfo != null) {
                    mtInfoDao.updateCodeLivreurTicket(mButtonSource.getOrder().getIdTicket(), code_Livreur);
                    mOrderPopUp.hide();
                    OrderInfo order = mButtonSource.getOrder();
                    order.setCode_livreur(code_Livreur);
                    order.setUpdatedAt(new Date());
                    orderService.setCodeDelivery(order);
                    setButtonCloseOrder(pane_close_ready, button_send, mButtonSource, livreurInfo);

                    sendSmsDelivery(order);

                } else {
                    labelText.setText(Utils.getIntString("Text.add.valid.code"));
                    labelText.getStyleClass().add("text_red");
                }
            }
        }

    }

    /**
     * Clears the row and puts the send button across its full width with the close handler; the
     * button text is filled in later. Restaurant coordinates are read by siret on the calling
     * thread. A new thread then posts the route lookup to the FX thread, and the lookup needs all
     * four coordinates to be non-zero.
     */
    public void setButtonCloseOrder(GridPane pane_close_ready, Button button_send, ButtonOrder mButtonSource,
                                    LivreurInfo livreurInfo) {
        pane_close_ready.getChildren().clear();
        if (button_send != null) {
            button_send.setOnAction(mEventHandlerValidOrderAction);
            button_send.setPrefWidth(pane_close_ready.getPrefWidth());
            button_send.setStyle("    -fx-font-size: 15px;");
            pane_close_ready.add(button_send, 0, 0);
        }
        HashMap<String, Double> restoCoordinates = orderService.getSpatialCoordinates(mButtonSource.getOrder()
                .getSiret());

        new Thread(() -> Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    if (restoCoordinates != null) {

                        // A missing coordinate key fails on unboxing; the error is caught and
                        // logged below.
                        double latSrc = restoCoordinates.get("latitude");
                        double lonSrc = restoCoordinates.get("longitude");

                        double latDesc = mButtonSource.getOrder().getLatitude();
                        double lonDrc = mButtonSource.getOrder().getLongitude();
                        if (latSrc != 0 && lonSrc != 0 && latDesc != 0 && lonDrc != 0) {
                            duration = client.duration(latSrc, lonSrc, latDesc, lonDrc);
                        }
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }

                // A missing or "error" duration leaves only the driver name after the prefix;
                // otherwise the remaining time from Utils.TimeRemainingCalculator is appended
                // after " | ".
                if (duration == null || "error".equals(duration)) {
                    if (button_send != null) {
                        button_send.setText(Utils.getIntString("Text.recap.delivery.order") + livreurInfo.getName());
                    }
                } else {
                    trajet = Utils.getIntString("Text.route") + Utils.TimeRemainingCalculator(
                            mButtonSource.getOrder(), duration);

                    if (button_send != null) {
                        button_send.setText(Utils.getIntString("Text.recap.delivery.order") +
                                livreurInfo.getName() + "   |   " + trajet);
                    }
                }
            }
        })).start();

    }

    /**
     * Sends the configured post-delivery message when SMS is on and the phone is not blank.
     */
    private void sendSmsDelivery(OrderInfo order) {
        if (appConfig.isSendSms() && order.getPhone_customer() != null && !order.getPhone_customer().trim().isEmpty()) {
            mSmsService.sendSMS(order.getPhone_customer(), appConfig.getMessage_sms_after_order_delivery());
        }
    }

    /**
     * Maps the three known channel labels, compared in upper case, to their translated text. Any
     * other type is shown in upper case as it is, and a missing type as an empty text.
     */
    public String setOrder_Type(String typeOrder) {
        String type = null;
        if (typeOrder == null) return "";
        // E.g. "Sur place" becomes "SUR PLACE" and gets the Text.at.spot text, while "Drive" is
        // shown as "DRIVE".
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
        }

        return type;
    }

    /**
     * A fixed 60 px row holding the signal icon (18% wide), a two-line notice that the order was
     * changed at the register (55%) and the refresh icon (18%), added through
     * addElementOfPaneOrder like any other element.
     */
    protected void addPaneUpdated(LinkedHashMap<String, GridPane> map_panes, String comment, OrderInfo order) {
        GridPane paneUpdated = new GridPane();
        paneUpdated.setPrefWidth(width_node);
        paneUpdated.setPrefHeight(60);
        paneUpdated.setVgap(5);
        paneUpdated.setHgap(5);

        paneUpdated.setAlignment(Pos.CENTER);

        Label labelUpdated = new Label();
        labelUpdated.setPrefWidth(paneUpdated.getPrefWidth() * 0.55);
        labelUpdated.setPrefHeight(paneUpdated.getPrefHeight() * 0.9);
        labelUpdated.setAlignment(Pos.CENTER);
        labelUpdated.setTextAlignment(TextAlignment.CENTER);

        StringBuilder textUpdated = new StringBuilder();
        textUpdated.append("la commande a \u00e9t\u00e9");
        textUpdated.append("\n");
        textUpdated.append("mise \u00e0 jour \u00e0 la caisse");

        labelUpdated.getStyleClass().add("font_bold");
        labelUpdated.getStyleClass().add("text_size_14");
        labelUpdated.setText(textUpdated.toString());

        Label labelImagerRefresh = new Label();
        labelImagerRefresh.setPrefWidth(paneUpdated.getPrefWidth() * 0.18);
        labelImagerRefresh.setPrefHeight(paneUpdated.getPrefHeight() * 0.9);
        ImageView imageRefresh = new ImageView(image_refresh);
        imageRefresh.setFitHeight(labelImagerRefresh.getPrefHeight() * 0.7);
        imageRefresh.setFitWidth(labelImagerRefresh.getPrefHeight() * 0.7);
        labelImagerRefresh.getStyleClass().add("bg_radius_1");
        labelImagerRefresh.getStyleClass().add("bg_eb4d4b");
        labelImagerRefresh.setAlignment(Pos.CENTER);
        labelImagerRefresh.setGraphic(imageRefresh);

        Label labelImageSignal = new Label();
        labelImageSignal.setPrefWidth(paneUpdated.getPrefWidth() * 0.18);
        labelImageSignal.setPrefHeight(paneUpdated.getPrefHeight() * 0.9);
        ImageView imageSignal = new ImageView(image_signal);
        labelImageSignal.setAlignment(Pos.CENTER);
        imageSignal.setFitHeight(labelImageSignal.getPrefHeight() * 0.9);
        imageSignal.setFitWidth(labelImageSignal.getPrefHeight() * 0.9);
        labelImageSignal.setGraphic(imageSignal);
        paneUpdated.add(labelImageSignal, 0, 0);
        paneUpdated.add(labelUpdated, 1, 0);
        paneUpdated.add(labelImagerRefresh, 2, 0);

        addElementOfPaneOrder(map_panes, paneUpdated, order.getId(), paneUpdated.getPrefHeight());

    }
}
