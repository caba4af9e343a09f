/*
 * Builds one block of an order card on the kitchen display and wires up its buttons. The data
 * comes from an OrderBlockData that says whether the block starts or ends the order and which
 * zones it holds. The constructor takes the widgets from an OrderBlockView, sets up the static
 * config and printer state while isLabelPrinterConnected is still null, and registers with
 * Utils.eventBus. setContent stores the order that every handler and onEvent read, then fills the
 * header, the zones and the end controls according to whether current orders are shown and whether
 * this is the output screen. Clicks update the order, ordersCache, jobManager and the event bus,
 * and push network, SMS and printing work onto a shared background executor;
 * LineStatusChangedEvent posts keep the close button in step with the prepared line count.
 */
package fr.brivevio.kitchen.components.v5;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.components.order_info.OrderPreparedEvent;
import fr.brivevio.kitchen.components.order_info.RedrawPageEvent;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.printer.PrinterHelper;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextFlow;

/**
 * One controller exists per displayed block. Its node fields are references copied once from
 * orderBlockView in the constructor, so a node swapped into the view later is not seen here.
 */
public class OrderBlockViewController {
    private final OrderBlockView orderBlockView;

    private final GridPane gpOrderInfo;
    private final Label lblOrderNumber;
    private final Label lblOrderType;
    private final Label lblElapsedTime;
    /**
     * Receives one OrderZoneView per zone in setContent, for start, middle and end blocks alike.
     */
    private final VBox vbOrderZones;

    /**
     * On the preparation screen, holds the bipper or easel icon and label shown on the close
     * button.
     */
    private final TextFlow tfCloseOrder;
    private final StackPane spLblCloseOrderWrapper;

    /**
     * On the output screen, holds the bipper, easel or plain call label of the call-client flag.
     */
    private final TextFlow tfCallClient;
    private final HBox hbCallClient;
    /**
     * Shows "x" followed by how many times the client was called, for example "x2".
     */
    private final Label lblNumCalls;

    private final StackPane spCloseOrder;

    private final VBox vbOrderComment;
    private final Button btnPrintRecap;

    //Static stuff
    private static final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();

    /**
     * Read from AppConfig only in the constructor's one-time block. It is passed to getNumOrder
     * for the header, the SMS text and labels, so later config changes do not reach it.
     */
    private static boolean isAddHourToNumberOrder;

    /**
     * Created in the one-time constructor block. printLabel is static and uses it, so a controller
     * must have been constructed before printLabel runs.
     */
    private static PrinterUtils printerUtils;
    /**
     * Created lazily on the first recap print and then shared by every block.
     */
    private static PrinterHelper printerHelper;

    private final ImageView imgOrderType;

    /**
     * Also acts as the guard for the one-time static setup: while it is null, the next constructor
     * runs that setup.
     */
    public static Boolean isLabelPrinterConnected = null;

    private OrderInfo order;
    /**
     * Set from OrderInfoHelper.getOrderColor in setContent.
     */
    public Color color;

    /**
     * Thresholds for setElapsedTime in milliseconds: 5 * 60 * 1000 = 300000 and 10 * 60 * 1000 =
     * 600000.
     */
    private static final long MINUTES_5 = 5 * 60 * 1000;
    private static final long MINUTES_10 = 10 * 60 * 1000;
    /**
     * Whole-block backgrounds with all corners rounded at 20; setElapsedTime picks one by age
     * band.
     */
    private static final Background bgGreen = new Background(new BackgroundFill(Color.web("#82DFB2"), new CornerRadii(20.0), null));
    private static final Background bgYellow = new Background(new BackgroundFill(Color.web("#F9F7AC"), new CornerRadii(20.0), null));
    private static final Background bgRed = new Background(new BackgroundFill(Color.web("#F82B30"), new CornerRadii(20.0), null));
    /**
     * Close-area backgrounds matching the block's band. CornerRadii(0, 0, 16, 16) rounds only the
     * two bottom corners, so they sit flush under the block.
     */
    private static final Background bgGreen2 = new Background(new BackgroundFill(Color.web("#A0E7C5"), new CornerRadii(0, 0, 16, 16, false), null));
    private static final Background bgYellow2 = new Background(new BackgroundFill(Color.web("#F9D074"), new CornerRadii(0, 0, 16, 16, false), null));
    private static final Background bgRed2 = new Background(new BackgroundFill(Color.web("#F65A5E"), new CornerRadii(0, 0, 16, 16, false), null));

    /**
     * Applied to the call-client flag once the order has been called at least once.
     */
    private static final Background bgOrange2 = new Background(new BackgroundFill(Color.web("#F99F2D"), new CornerRadii(0, 0, 16, 16, false), null));

    protected final String AT_SPOT = "Sur Place";
    protected final String TAKE_AWAY = "A Emporter";
    protected final String DELIVERY = "En Livraison";
    protected final String UBER_EAT = "Uber Eats";
    protected final String DELIVERO = "Delivero";
    protected final String JUST_EAT = "Just Eat";
    protected final String DRIVE = "Drive";
    protected final String SMOOD = "Smood";
    protected final String DELIVEROO = "Deliveroo";

    /**
     * Kept so onEvent can write the updated prepared count back into the same data object.
     */
    private OrderBlockData orderBlockData;
    /**
     * Only set for end blocks. enableOrDisableCloseButton compares the two counters, and onEvent
     * moves numPreparedLines by one per line status change.
     */
    private int numTotalLines;
    private int numPreparedLines;
    /**
     * Becomes true only when setContent receives an end block; until then onEvent ignores every
     * event.
     */
    private boolean isEnd;


    /**
     * Copies the view's nodes, runs the shared static setup if needed, then subscribes to the
     * event bus.
     */
    public OrderBlockViewController(OrderBlockView orderBlockView) {
        this.orderBlockView = orderBlockView;
        this.gpOrderInfo = orderBlockView.gpOrderInfo;
        this.lblOrderNumber = orderBlockView.lblOrderNumber;
        this.lblOrderType = orderBlockView.lblOrderType;
        this.lblElapsedTime = orderBlockView.lblElapsedTime;
        this.vbOrderZones = orderBlockView.vbOrderZones;
        this.tfCloseOrder = orderBlockView.tfCloseOrder;
        this.spLblCloseOrderWrapper = orderBlockView.spLblCloseOrderWrapper;
        this.tfCallClient = orderBlockView.tfCallClient;
        this.hbCallClient = orderBlockView.hbCallClient;
        this.lblNumCalls = orderBlockView.lblNumCalls;
        this.spCloseOrder = orderBlockView.spCloseOrder;
        this.vbOrderComment = orderBlockView.vbOrderComment;
        this.btnPrintRecap = orderBlockView.btnPrintRecap;
        this.imgOrderType = orderBlockView.imgOrderType;

        // Runs only while the static flag is null, so later controllers reuse the first one's
        // config flag, printer probe result and PrinterUtils.
        if (isLabelPrinterConnected == null) {
            final AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
            isAddHourToNumberOrder = appConfig.isAddHourToNumberOrder(); // Init at first run

            // The label printer address is probed once here, and the result is shared by every
            // later block.
            isLabelPrinterConnected = Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
            System.out.println("isLabelPrinterConnected:" + isLabelPrinterConnected);

            printerUtils = new PrinterUtils();
        }

        // Registration is what lets onEvent receive LineStatusChangedEvent posts. It happens
        // before setContent, so an event that arrives in between finds isEnd false and is ignored.
        Utils.eventBus.register(this);
    }

    public OrderInfo getOrder() {
        return order;
    }

    /**
     * Fills the block and attaches its handlers. Each call appends zone views and flow children to
     * what the nodes already hold instead of replacing them.
     */
    public void setContent(final OrderBlockData orderBlockData) {
        this.orderBlockData = orderBlockData;

        this.order = orderBlockData.orderInfo;
        this.color = OrderInfoHelper.getOrderColor(order);

        // Only the first block of an order carries the header; every other block hides gpOrderInfo
        // in the else branch below.
        if (orderBlockData.isStart) {
            final Image orderTypeImage = OrderInfoHelper.getOrderTypeImage_Output(order);
            imgOrderType.setImage(orderTypeImage);

            lblOrderNumber.setText(order.getNumOrder(isAddHourToNumberOrder));
            // When a customer name is present it is appended after " | ", giving the order type,
            // then the separator, then the name.
            if (order.getName_customer() != null && !order.getName_customer().isEmpty()) {
                lblOrderType.setText(OrderInfoHelper.getOrderType(order) + " | " + order.getName_customer());
            } else {
                lblOrderType.setText(OrderInfoHelper.getOrderType(order));
            }

            // In current-orders mode the age is now minus the delivery date, so the colours track
            // it. Otherwise 0 is passed, which always falls in setElapsedTime's lowest band, and
            // only the text shows the preparation or output duration.
            if (FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS) {
                final long elapsedTime = System.currentTimeMillis() - order.getDelivery_date().getTime();
                final String strElapsedTime = OrderInfoHelper.getOrderElapsedTime(order);
                setElapsedTime(elapsedTime, strElapsedTime);
            } else {
                final String strElapsedTime;
                // The preparation screen shows the time to the last prepared line, and the output
                // screen the time to closing.
                if (!ConfigV5.IS_OUTPUT_SCREEN) {
                    strElapsedTime = getPreparationTime();
                } else {
                    strElapsedTime = getOutputTime();
                }

                setElapsedTime(0, strElapsedTime);
            }

            //Order comment
            if (order.getComment() != null && !order.getComment().isEmpty()) {
                final OrderCommentView orderCommentView = new OrderCommentView(order);

                vbOrderComment.getChildren().add(orderCommentView);
                // This static height is overwritten by every block that has a comment, so it holds
                // the value of the last one built.
                OrderBlockView.ORDER_COMMENT_HEIGHT = orderCommentView.getCommentHeight();
            } else {
                // Order comment is empty -> remove blank space created by this VBox
                vbOrderComment.setManaged(false);
                vbOrderComment.setVisible(false);
            }

            // Print Recap
            final AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
            // The click handler is attached only when recap printing is enabled in AppConfig and
            // the view actually has the button.
            if (appConfig.isPrint_recap() && btnPrintRecap != null) {
                btnPrintRecap.setOnMouseClicked(event -> {
                    if (printerHelper == null) printerHelper = new PrinterHelper();
                    printerHelper.printRecap(order, appConfig);
                });
            }
        } else {
            // Setting managed to false removes the header's space from the layout as well as
            // hiding it.
            gpOrderInfo.setManaged(false);
            gpOrderInfo.setVisible(false);
        }

        // The counters are copied only for the end block, because only that block carries the
        // close control they drive.
        if (orderBlockData.isEnd) {
            // Line counters decide whether the close order button is active or disabled
            this.isEnd = true;
            this.numTotalLines = orderBlockData.numTotalLines;
            this.numPreparedLines = orderBlockData.numPreparedLines;
            System.out.println("for order:" + orderBlockData.orderInfo.getId());
            System.out.println("numTotalLines:" + numTotalLines);
            System.out.println("numPreparedLines:" + numPreparedLines);
        }

        //Order zones
        System.out.println("orderBlockData id: " + orderBlockData.orderInfo.getId());
        System.out.println("orderBlockData zones length: " + orderBlockData.orderBlockZones.size());
        // Every block, whatever its position, renders its own share of zones, each with a fresh
        // OrderZoneView and its controller.
        orderBlockData.orderBlockZones.forEach(orderZone -> {
            //Order zone
            final OrderZoneView orderZoneView = new OrderZoneView();
            final OrderZoneViewController orderZoneViewController = orderZoneView.getController();
            orderZoneViewController.setContent(order, orderZone);

            vbOrderZones.getChildren().add(orderZoneView);
        });

        // Sets the close control's state from the counters copied above; onEvent updates it
        // afterwards.
        if (FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS) {
            enableOrDisableCloseButton();

            if (!ConfigV5.IS_OUTPUT_SCREEN) {
                if (orderBlockData.isEnd) {
                    // A bipper number takes precedence over an easel number. With neither, the
                    // first two children of the close label row are removed instead.
                    if (order.getBipper() != 0) {
                        final ImageView imgBipper = new ImageView(new Image(getClass().getResource("/images/bipper_white.png").toExternalForm()));
                        imgBipper.setFitHeight(20.0);
                        imgBipper.setPreserveRatio(true);

                        Label lblBipper = new Label("BIPEUR " + order.getBipper());
                        lblBipper.setFont(Font.font("Arial", 16));
                        lblBipper.setTextFill(Color.BLACK);

                        tfCloseOrder.getChildren().addAll(imgBipper, lblBipper);
                    } else if (order.getEasel_number() != 0) {
                        final ImageView imgChevalet = new ImageView(new Image(getClass().getResource("/images/chevalet_white.png").toExternalForm()));
                        imgChevalet.setFitHeight(20.0);
                        imgChevalet.setPreserveRatio(true);

                        Label lblChevalet = new Label("CHEVALET " + order.getEasel_number());
                        lblChevalet.setFont(Font.font("Arial", 16));
                        lblChevalet.setTextFill(Color.BLACK);

                        tfCloseOrder.getChildren().addAll(imgChevalet, lblChevalet);
                    } else {
                        // The cast assumes the wrapper's first child is an HBox. remove(0, 2)
                        // drops the children at index 0 and 1 and keeps the rest of the row.
                        final HBox hbCloseOrder = (HBox) spLblCloseOrderWrapper.getChildren().get(0);
                        hbCloseOrder.getChildren().remove(0, 2);
                    }

                    // Clicks are ignored while the wrapper is disabled. Disabling it first stops a
                    // second click from re-flagging the order and queueing the job again.
                    spLblCloseOrderWrapper.setOnMouseClicked(event -> {
                        if (spLblCloseOrderWrapper.isDisabled()) return;

                        spLblCloseOrderWrapper.setDisable(true);

                        // Only screen numbers 1 to 8 have a flag. Any other number in
                        // Utils.screens_numbers falls through the switch unchanged.
                        Utils.screens_numbers.forEach(screen_number -> {
                            switch (screen_number) {
                                case 1:
                                    order.setScreen1Finished(true);
                                    break;
                                case 2:
                                    order.setScreen2Finished(true);
                                    break;
                                case 3:
                                    order.setScreen3Finished(true);
                                    break;
                                case 4:
                                    order.setScreen4Finished(true);
                                    break;
                                case 5:
                                    order.setScreen5Finished(true);
                                    break;
                                case 6:
                                    order.setScreen6Finished(true);
                                    break;
                                case 7:
                                    order.setScreen7Finished(true);
                                    break;
                                case 8:
                                    order.setScreen8Finished(true);
                                    break;
                            }
                        });
                        // Sets the finish time after the screen flags, so the job below carries
                        // both.
                        order.setFinishedAt(new Date());

                        // Expects ordersCache to hold an entry for this id. The cache flag is set
                        // on the UI thread before the job is queued and before OrderPreparedEvent
                        // is posted.
                        FabricationBlockV5Controller.ordersCache.get(order.getId()).setFinished(true);
                        FabricationBlockV5Controller.jobManager.submitJob(new OrdersScreenFinishedJob(order));
                        Utils.eventBus.post(new OrderPreparedEvent(order));
                    });
                } else {
                    // Non-end blocks on the preparation screen have no close control, so its space
                    // is removed.
                    spLblCloseOrderWrapper.setManaged(false);
                    spLblCloseOrderWrapper.setVisible(false);
                }
            } else {
                if (orderBlockData.isEnd) {
                    final int numTimesCalled = order.getNumTimesCalled();
                    // A count of 3 shows "x3" on the orange flag. A count of 0 leaves lblNumCalls
                    // untouched and paints the flag black.
                    if (numTimesCalled > 0) {
                        lblNumCalls.setText("x" + numTimesCalled);
                        hbCallClient.setBackground(bgOrange2); // flag "Appel Client" in orange
                    } else {
                        //Default: Flag "Appel Client" in black
                        hbCallClient.setBackground(new Background(new BackgroundFill(Color.BLACK,
                                new CornerRadii(0, 0, 16, 16, false), null)));
                    }

                    // Services and config are fetched once here and captured by the handlers
                    // below.
                    OrderService orderService = OrderService.getInstance();
                    final AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
                    SmsService smsService = SmsService.getInstance(appConfig);

                    // If order is matched with a bipeur number, display it instead of simple "Appel Client"
                    if (order.getBipper() != 0) {
                        final ImageView imgBipper = new ImageView(new Image(getClass().getResource("/images/bipper_white.png").toExternalForm()));
                        imgBipper.setFitHeight(20.0);
                        imgBipper.setPreserveRatio(true);

                        Label lblBipper = new Label("BIPEUR " + order.getBipper());
                        lblBipper.setFont(Font.font("Arial", 16));
                        lblBipper.setTextFill(Color.WHITE);

                        tfCallClient.getChildren().addAll(imgBipper, lblBipper);
                    } else if (order.getEasel_number() != 0) {
                        final ImageView imgChevalet = new ImageView(new Image(getClass().getResource("/images/chevalet_white.png").toExternalForm()));
                        imgChevalet.setFitHeight(20.0);
                        imgChevalet.setPreserveRatio(true);

                        Label lblChevalet = new Label("CHEVALET " + order.getEasel_number());
                        lblChevalet.setFont(Font.font("Arial", 16));
                        lblChevalet.setTextFill(Color.WHITE);

                        tfCallClient.getChildren().addAll(imgChevalet, lblChevalet);
                    } else {
                        Label lblCallClient = new Label("Appel Client");
                        lblCallClient.setFont(Font.font("Arial", 16));
                        lblCallClient.setTextFill(Color.WHITE);

                        tfCallClient.getChildren().add(lblCallClient);
                    }

                    // On press, the handler paints the flag, marks the order ready if it is not
                    // yet, sends notifications through the background executor, and then
                    // increments and saves the call count.
                    hbCallClient.setOnMousePressed(event -> {
                        //Call Client button clicked

                        //Flag "Appel Client" in green
                        hbCallClient.setBackground(new Background(new BackgroundFill(Color.web("#1abc9c"),
                                new CornerRadii(0, 0, 16, 16, false), null)));

                        // readyOrder is called only while readyAt is null, so repeated presses do
                        // not repeat it once readyAt has been set.
                        if (order.getReadyAt() == null) orderService.readyOrder(order);

                        // Because && binds tighter than ||, the condition reads as (first call IP
                        // set or second call IP set) and call port set.
                        if ((appConfig.getScreenCallIp() != null && !appConfig.getScreenCallIp().isEmpty()
                                || appConfig.getScreenCallIp2() != null && !appConfig.getScreenCallIp2().isEmpty())
                                && appConfig.getScreenCallPort() != null && !appConfig.getScreenCallPort().isEmpty()) {
                            bgExecutor.execute(() -> {
                                try {
                                    orderService.callServiceSendOrder(order, appConfig);
                                } catch (Exception ex) {
                                    LogToFile.log("severe", ex.getMessage(), ex);
                                }
                            });
                        }
                        // Requires both stats_online and a non-null getAddressIpCaisse before
                        // sending the call notice.
                        if (appConfig.isStats_online() && appConfig.getAddressIpCaisse() != null) {
                            bgExecutor.execute(() -> {
                                try {
                                    orderService.sendCallClient(order, appConfig.getAddressIpCaisse());
                                } catch (IOException ex) {
                                    LogToFile.log("severe", ex.getMessage(), ex);
                                }
                            });
                        }

                        // Only these three type strings qualify. The background task checks them
                        // again and also requires a non-blank customer phone before sending.
                        if (appConfig.isSendSms() && order != null && order.getType() != null
                                && (order.getType().equals("Sur Place")
                                || order.getType().equals("A Emporter")
                                || order.getType().equals("En Livraison"))) {
                            bgExecutor.execute(() -> {
                                if (order != null && order.getType() != null
                                        && (order.getType().equals("Sur Place")
                                        || order.getType().equals("A Emporter")
                                        || order.getType().equals("En Livraison"))
                                        && order.getPhone_customer() != null
                                        && !order.getPhone_customer().trim().isEmpty()) {

                                    // The message is the localised prefix, the order number, and
                                    // then a suffix key: Text.charged.by.delivery for the first
                                    // two types and Text.order.ready for "En Livraison".
                                    String message = Utils.getIntString("Text.your.order") + " ";
                                    if (order.getType().equals("Sur Place")
                                            || order.getType().equals("A Emporter")) {
                                        message += order.getNumOrder(isAddHourToNumberOrder) + " " + Utils.getIntString("Text.charged.by.delivery");
                                    } else {
                                        message += order.getNumOrder(isAddHourToNumberOrder) + " " + Utils.getIntString("Text.order.ready");
                                    }
                                    smsService.sendSMS(order.getPhone_customer(), message);
                                }
                            });
                        }

                        // The counter is incremented and saved on the UI thread right away,
                        // independently of the background tasks queued above.
                        final int _numTimesCalled = order.getNumTimesCalled() + 1;
                        order.setNumTimesCalled(_numTimesCalled);
                        orderService.updateNumTimesCalled(order);

                        // Order called x times: display in orange
                        lblNumCalls.setText("x" + _numTimesCalled);
                        hbCallClient.setBackground(bgOrange2); // flag "Appel client" en orange
                    });
                    // On release the flag goes back to black only while readyAt is null; otherwise
                    // the orange set on press stays.
                    hbCallClient.setOnMouseReleased(event -> {
                        if (order.getReadyAt() == null) {
                            hbCallClient.setBackground(new Background(new BackgroundFill(Color.BLACK,
                                    new CornerRadii(0, 0, 16, 16, false), null))); // default flag "Appel client" en noir
                        }
                    });

                    // The close press is guarded by the disabled check like the preparation close
                    // button. It then marks the cache, queues CloseOrderJob, posts RedrawPageEvent
                    // and prints the recap in the background.
                    spCloseOrder.setOnMousePressed(event -> {
                        //Close Order button clicked
                        if (spCloseOrder.isDisabled()) return;

                        spCloseOrder.setDisable(true);

                        System.out.println("A!");
                        spCloseOrder.setBackground(new Background(new BackgroundFill(Color.web("#1abc9c"),
                                new CornerRadii(0, 0, 16, 16, false), null)));

                        FabricationBlockV5Controller.ordersCache.get(order.getId()).setFinished(true);
                        FabricationBlockV5Controller.jobManager.submitJob(new CloseOrderJob(order));
                        Utils.eventBus.post(new RedrawPageEvent(order));

                        bgExecutor.execute(() -> {
                            // The recap prints only after the job and the redraw event are queued,
                            // on the background executor.
                            if (printerHelper == null) printerHelper = new PrinterHelper();
                            printerHelper.printRecap(order, appConfig);
                        });
                        System.out.println("B!");
                    });
                    // Release restores the black background, including when the press was ignored
                    // because the control was disabled.
                    spCloseOrder.setOnMouseReleased(event -> {
                        System.out.println("released!");
                        spCloseOrder.setBackground(new Background(new BackgroundFill(Color.BLACK,
                                new CornerRadii(0, 0, 16, 16, false), null))); // default background in black
                    });
                } else {
                    // On the output screen, non-end blocks carry neither the call flag nor the
                    // close button.
                    hbCallClient.setManaged(false);
                    hbCallClient.setVisible(false);
                    spCloseOrder.setManaged(false);
                    spCloseOrder.setVisible(false);
                }
            }
        } else {
            // Order not in current state

            if (!ConfigV5.IS_OUTPUT_SCREEN) {

                // In history mode the preparation screen's end block becomes a recall control
                // instead of a close control.
                if (orderBlockData.isEnd) {

                    final HBox hbCloseOrder = (HBox) spLblCloseOrderWrapper.getChildren().get(0);
                    hbCloseOrder.getChildren().remove(0, 2); // remove back icon + back text
                    ((Label) hbCloseOrder.getChildren().get(0)).setText("Rappeler commande");

                    // Recall reverses a close: the listed screen flags go back to false and the
                    // cache entry is unmarked. OrdersScreenFinishedJob is then queued with the
                    // reset flags before the redraw event is posted.
                    spLblCloseOrderWrapper.setOnMouseClicked(event -> {
                        if (spLblCloseOrderWrapper.isDisabled()) return;

                        spLblCloseOrderWrapper.setDisable(true);
                        System.out.println("Double clicked!");

                        Utils.screens_numbers.forEach(screen_number -> {
                            switch (screen_number) {
                                case 1:
                                    order.setScreen1Finished(false);
                                    break;
                                case 2:
                                    order.setScreen2Finished(false);
                                    break;
                                case 3:
                                    order.setScreen3Finished(false);
                                    break;
                                case 4:
                                    order.setScreen4Finished(false);
                                    break;
                                case 5:
                                    order.setScreen5Finished(false);
                                    break;
                                case 6:
                                    order.setScreen6Finished(false);
                                    break;
                                case 7:
                                    order.setScreen7Finished(false);
                                    break;
                                case 8:
                                    order.setScreen8Finished(false);
                                    break;
                            }
                        });

                        FabricationBlockV5Controller.ordersCache.get(order.getId()).setFinished(false);
                        FabricationBlockV5Controller.jobManager.submitJob(new OrdersScreenFinishedJob(order));
                        Utils.eventBus.post(new RedrawPageEvent(order));
                    });
                } else {
                    spLblCloseOrderWrapper.setManaged(false);
                    spLblCloseOrderWrapper.setVisible(false);
                }
            } else {
                // Output Zone
                spCloseOrder.setManaged(false);
                spCloseOrder.setVisible(false);

                // In history mode the output screen offers only the client call; the close button
                // above is hidden for every block.
                if (orderBlockData.isEnd) {

                    final int numTimesCalled = order.getNumTimesCalled();
                    if (numTimesCalled > 0) {
                        lblNumCalls.setText("x" + numTimesCalled);
                        hbCallClient.setBackground(bgOrange2); // flag "Appel Client" in orange
                    } else {
                        //Default: Flag "Appel Client" in black
                        hbCallClient.setBackground(new Background(new BackgroundFill(Color.BLACK,
                                new CornerRadii(0, 0, 16, 16, false), null)));
                    }

                    OrderService orderService = OrderService.getInstance();
                    final AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
                    SmsService smsService = SmsService.getInstance(appConfig);

                    // Same call-client behaviour as the current-orders output branch: readyOrder,
                    // the remote calls, the SMS, and the saved counter shown in orange.
                    hbCallClient.setOnMousePressed(event -> {
                        //Call Client button clicked

                        //Flag "Appel Client" in green
                        hbCallClient.setBackground(new Background(new BackgroundFill(Color.web("#1abc9c"),
                                new CornerRadii(0, 0, 16, 16, false), null)));

                        if (order.getReadyAt() == null) orderService.readyOrder(order);

                        if ((appConfig.getScreenCallIp() != null && !appConfig.getScreenCallIp().isEmpty()
                                || appConfig.getScreenCallIp2() != null && !appConfig.getScreenCallIp2().isEmpty())
                                && appConfig.getScreenCallPort() != null && !appConfig.getScreenCallPort().isEmpty()) {
                            bgExecutor.execute(() -> {
                                try {
                                    orderService.callServiceSendOrder(order, appConfig);
                                } catch (Exception ex) {
                                    LogToFile.log("severe", ex.getMessage(), ex);
                                }
                            });
                        }
                        if (appConfig.isStats_online() && appConfig.getAddressIpCaisse() != null) {
                            bgExecutor.execute(() -> {
                                try {
                                    orderService.sendCallClient(order, appConfig.getAddressIpCaisse());
                                } catch (IOException ex) {
                                    LogToFile.log("severe", ex.getMessage(), ex);
                                }
                            });
                        }

                        if (appConfig.isSendSms() && order != null && order.getType() != null
                                && (order.getType().equals("Sur Place")
                                || order.getType().equals("A Emporter")
                                || order.getType().equals("En Livraison"))) {
                            bgExecutor.execute(() -> {
                                if (order != null && order.getType() != null
                                        && (order.getType().equals("Sur Place")
                                        || order.getType().equals("A Emporter")
                                        || order.getType().equals("En Livraison"))
                                        && order.getPhone_customer() != null
                                        && !order.getPhone_customer().trim().isEmpty()) {

                                    String message = Utils.getIntString("Text.your.order") + " ";
                                    if (order.getType().equals("Sur Place")
                                            || order.getType().equals("A Emporter")) {
                                        message += order.getNumOrder(isAddHourToNumberOrder) + " " + Utils.getIntString("Text.charged.by.delivery");
                                    } else {
                                        message += order.getNumOrder(isAddHourToNumberOrder) + " " + Utils.getIntString("Text.order.ready");
                                    }
                                    smsService.sendSMS(order.getPhone_customer(), message);
                                }
                            });
                        }

                        final int _numTimesCalled = order.getNumTimesCalled() + 1;
                        order.setNumTimesCalled(_numTimesCalled);
                        orderService.updateNumTimesCalled(order);

                        // Order called x times: display in orange
                        lblNumCalls.setText("x" + _numTimesCalled);
                        hbCallClient.setBackground(bgOrange2); // flag "Appel client" en orange
                    });
                    hbCallClient.setOnMouseReleased(event -> {
                        if (order.getReadyAt() == null) {
                            hbCallClient.setBackground(new Background(new BackgroundFill(Color.BLACK,
                                    new CornerRadii(0, 0, 16, 16, false), null))); // default flag "Appel client" en noir
                        }
                    });
                }
            }
        }
    }

    /**
     * Colours the block by age and shows the text, replacing "Maintenant" with "Now". Example:
     * 420000 ms is at least 300000 but below 600000, so the block turns yellow with black text.
     * From 600000 up it turns red, with a white header and a red elapsed label.
     */
    public void setElapsedTime(final long elapsedTime, final String strElapsedTime) {
        lblElapsedTime.setText("Maintenant".equals(strElapsedTime) ? "Now" : strElapsedTime);

        if (elapsedTime >= MINUTES_10) { /* 10 MINUTES */
            orderBlockView.setBackground(bgRed);
            lblOrderNumber.setTextFill(Color.WHITE);
            lblOrderType.setTextFill(Color.WHITE);
            lblElapsedTime.setTextFill(Color.RED);

            if (!ConfigV5.IS_OUTPUT_SCREEN) {
                // On the preparation screen in history mode, the close wrapper always gets
                // bgYellow2, whatever the band.
                spLblCloseOrderWrapper.setBackground(FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS ? bgRed2 : bgYellow2);
            } else {
                spCloseOrder.setBackground(bgRed2);
            }
        } else if (elapsedTime >= MINUTES_5) { /* 5 MINUTES */
            orderBlockView.setBackground(bgYellow);
            lblOrderNumber.setTextFill(Color.BLACK);
            lblOrderType.setTextFill(Color.BLACK);
            lblElapsedTime.setTextFill(Color.BLACK);

            if (!ConfigV5.IS_OUTPUT_SCREEN) {
                spLblCloseOrderWrapper.setBackground(bgYellow2);
            } else {
                spCloseOrder.setBackground(bgYellow2);
            }
        } else { /* 0 MINUTES */
            orderBlockView.setBackground(bgGreen);
            lblOrderNumber.setTextFill(Color.BLACK);
            lblOrderType.setTextFill(Color.BLACK);
            lblElapsedTime.setTextFill(Color.BLACK);

            if (!ConfigV5.IS_OUTPUT_SCREEN) {
                spLblCloseOrderWrapper.setBackground(FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS ? bgGreen2 : bgYellow2);
            } else {
                spCloseOrder.setBackground(bgGreen2);
            }
        }
    }

    /**
     * Prints one kitchen label for either an item or a line; a non-null item wins, and line is
     * then ignored. An IOException is only written to standard output, so the caller is not told
     * the print failed.
     */
    public static void printLabel(final OrderInfo order, final Item item, final LineOrder line, final int numProducts, final int start) {
        final int bipperOrder = order.getBipper();
        final String typeOrder = order.getType();
        final String numOrder = order.getNumOrder(isAddHourToNumberOrder);

        try {
            if (item != null) {
                printerUtils.printLabelKitchenV5(item, bipperOrder, typeOrder, numOrder, numProducts, start);
            } else {
                printerUtils.printLabelKitchenV5(line, bipperOrder, typeOrder, numOrder, numProducts, start);
            }
        } catch (IOException ex) {
            System.out.println("Error printing:" + ex);
        }
    }

    /**
     * Takes the latest updatedAt among the filtered lines, subtracts the delivery date and formats
     * the seconds. Lines with a null updatedAt are skipped, and no such line gives "00:00".
     * Example: -5 s clamps to 0, 754 s is formatted, and 4000 s gives "> 1h".
     */
    private String getPreparationTime() {
        //Get most recent prepared product updatedAt date:
        final LineOrder latestPreparedLine = order.getFilteredLineOrderCollection().stream()
                .filter(l -> l.getUpdatedAt() != null)
                .max(Comparator.comparing(LineOrder::getUpdatedAt))
                .orElse(null);

        final String preparationTime;

        if (latestPreparedLine != null) {
            final long diff = latestPreparedLine.getUpdatedAt().getTime() - order.getDelivery_date().getTime();
            long preparationTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            if (preparationTimeInSeconds < 0)
                preparationTimeInSeconds = 0;

            if (preparationTimeInSeconds < 3600) { // < 1h
                preparationTime = OrderInfoHelper.formatElapsedTime(preparationTimeInSeconds);
            } else {
                preparationTime = "> 1h";
            }
        } else {
            preparationTime = "00:00";
        }
        return preparationTime;
    }

    /**
     * Uses the same clamp at 0 and the same one-hour cap as getPreparationTime, measured up to
     * closedAt, which must be set for orders shown on the output screen in history mode.
     */
    private String getOutputTime() {
        final long diff = order.getClosedAt().getTime() - order.getDelivery_date().getTime();
        long outputTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        if (outputTimeInSeconds < 0)
            outputTimeInSeconds = 0;

        final String outputTime;
        if (outputTimeInSeconds < 3600) { // < 1h
            outputTime = OrderInfoHelper.formatElapsedTime(outputTimeInSeconds);
        } else {
            outputTime = "> 1h";
        }
        return outputTime;
    }

    /**
     * Utils.eventBus delivers every LineStatusChangedEvent to all registered blocks; only the end
     * block of the matching order, in current-orders mode, reacts. Example: at 2/3 a prepared
     * event gives 3/3 and can enable closing, while an unprepared event gives 1/3.
     */
    @Subscribe
    public void onEvent(LineStatusChangedEvent event) {
        System.out.println("line clicked!");

        if (FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS && isEnd) {
            if (event.order.getId().equals(order.getId())) { // Is it the right order?
                System.out.println("numPreparedLines was:" + numPreparedLines + " in orderblockdata:" + orderBlockData.numPreparedLines);
                numPreparedLines += event.isPrepared ? 1 : -1;
                // Writing the count back keeps orderBlockData in step, so a block later built from
                // the same data starts from the current count.
                orderBlockData.numPreparedLines = numPreparedLines;
                System.out.println("it's a me, mario!: numPreparedLines = " + numPreparedLines + "/" + numTotalLines);
                enableOrDisableCloseButton();
            }
        }
    }

    /**
     * Does nothing unless preventClosingOrderUntilComplete is on. When it is on, the control is
     * enabled at full opacity only if the counters are equal, and otherwise it is disabled at 0.8.
     * spCloseOrder is tried first, and the wrapper only when spCloseOrder is null.
     */
    private void enableOrDisableCloseButton() {
        System.out.println("enableOrDisableCloseButton, " + numPreparedLines + "/" + numTotalLines);
        if (ConfigurationManager.INSTANCE.appConfig.getPreventClosingOrderUntilComplete()) {
            if (spCloseOrder != null) {
                spCloseOrder.setDisable(numPreparedLines != numTotalLines);
                spCloseOrder.setOpacity(numPreparedLines == numTotalLines ? 1.0f : 0.8f);
            } else if (spLblCloseOrderWrapper != null) {
                spLblCloseOrderWrapper.setDisable(numPreparedLines != numTotalLines);
                spLblCloseOrderWrapper.setOpacity(numPreparedLines == numTotalLines ? 1.0f : 0.8f);
            }
        }
    }
}
