/*
 * Drives an AlternateOrderBlockView: it binds an OrderInfo to the card's widgets in setOrder and
 * reacts to clicks and to events on the shared Utils.eventBus. Clicking the card's details selects
 * it and posts OrderClickedEvent; every registered controller receives that event and drops its
 * own highlight if it holds a different order. The call button marks the order ready, sends the
 * call to a call screen, the cash register and by SMS on background threads, and increments a
 * persisted call counter. A double-click on the close button either closes the order or returns it
 * to pending, then posts events that update the side bars and repaginate the list. setOrder must
 * run before any click or event reaches this controller, because the handlers read order without
 * checking it.
 */
package fr.brivevio.kitchen.components.AlternateView;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class AlternateOrderBlockViewController {

    private final AlternateOrderBlockView alternateOrderBlockView;
    /**
     * Copies of the view's widget references, taken once in the constructor.
     */
    private final VBox vbWrapper;
    private final StackPane spOrderTime;
    private final Label lblOrderTime;
    private final StackPane spValidatedProducts;
    private final Label lblValidatedProducts;
    private final ImageView imgOrderType;
    private final Label lblNumOrder;
    private final Label lblOrderType;
    private final StackPane spCallClient;
    private final Label lblCallClient;
    private final StackPane spCloseOrder;


    /**
     * Copied from the view; chooses which branch the close-button double-click takes.
     */
    private final boolean inHistoryTab;


    /**
     * Whether this card shows the highlight border. A click on the details sets it, and
     * setSelected can set it from outside.
     */
    private boolean isSelected;
    /**
     * The order currently shown. It is null until setOrder is first called and is replaced on each
     * RefreshOrderEvent with a matching id.
     */
    private OrderInfo order;

    /**
     * Static and shared by all card controllers; the first constructor call sets both, using the
     * AppConfig present at that moment.
     */
    private static OrderService orderService;
    private static SmsService smsService;
    /**
     * One shared executor for the call-screen, cash-register and SMS work, so these calls do not
     * block the JavaFX thread that runs the click handler.
     */
    private static final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();

    /**
     * Compared against order.getType(); AT_SPOT, TAKE_AWAY and DELIVERY select which orders
     * receive an SMS and which message text they get.
     */
    protected final String AT_SPOT = "Sur Place";
    protected final String TAKE_AWAY = "A Emporter";
    protected final String DELIVERY = "En Livraison";
    protected final String UBER_EAT = "Uber Eats";
    protected final String DELIVERO = "Delivero";
    protected final String JUST_EAT = "Just Eat";
    protected final String DRIVE = "Drive";
    protected final String SMOOD = "Smood";

    /**
     * Both borders have the same 6-pixel width and corner radius, so switching selection changes
     * only the stroke color and never the card's size.
     */
    private static final Border unselectedBorder = new Border(new BorderStroke(Color.TRANSPARENT, BorderStrokeStyle.SOLID, new CornerRadii(10), new BorderWidths(6)));
    private static final Border selectedBorder = new Border(new BorderStroke(Color.web("FF6353"), BorderStrokeStyle.SOLID, new CornerRadii(10), new BorderWidths(6)));

    public AlternateOrderBlockViewController(AlternateOrderBlockView alternateOrderBlockView) {
        this.alternateOrderBlockView = alternateOrderBlockView;

        vbWrapper = alternateOrderBlockView.vbWrapper;
        spOrderTime = alternateOrderBlockView.spOrderTime;
        lblOrderTime = alternateOrderBlockView.lblOrderTime;
        spValidatedProducts = alternateOrderBlockView.spValidatedProducts;
        lblValidatedProducts = alternateOrderBlockView.lblValidatedProducts;
        imgOrderType = alternateOrderBlockView.imgOrderType;
        lblNumOrder = alternateOrderBlockView.lblNumOrder;
        lblOrderType = alternateOrderBlockView.lblOrderType;
        spCallClient = alternateOrderBlockView.spCallClient;
        lblCallClient = alternateOrderBlockView.lblCallClient;
        spCloseOrder = alternateOrderBlockView.spCloseOrder;
        inHistoryTab = alternateOrderBlockView.inHistoryTab;

        // Each card starts unselected, whatever order it is later given.
        alternateOrderBlockView.setBorder(unselectedBorder);


        // Only the details wrapper is clickable for selection. The call and close buttons are its
        // siblings, so clicking them does not select the card.
        vbWrapper.setOnMouseClicked(event -> {
            if (!isSelected) {
                isSelected = true;

                alternateOrderBlockView.setBorder(selectedBorder);
                // This controller also receives its own event. The ids match, so it keeps its
                // selection, while other selected cards deselect themselves.
                Utils.eventBus.post(new OrderClickedEvent(order));
            }
        });


        AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
        // Lazy one-time setup: later controllers reuse the services from the first one.
        if (orderService == null) {
            orderService = OrderService.getInstance();
            smsService = SmsService.getInstance(appConfig);
        }
        // setOrder later switches this opacity between 1, when all products are validated, and
        // 0.99 otherwise. The click handler does not check it, so the call button works either
        // way.
        spCallClient.setOpacity(0.99);
        spCallClient.setOnMouseClicked(event -> {
            // The order clicked, kept for the background tasks below, since setOrder may give this
            // block another order before they run.
            OrderInfo order = this.order;
            // An order is marked ready only on its first call; repeat calls keep the original
            // ready time.
            if (order.getReadyAt() == null) {
                orderService.readyOrder(order);
            }

            // Sends to the call screen when a port is set and at least one of the two IPs is
            // non-empty, for example IP empty, IP2 set and port set.
            if (((appConfig.getScreenCallIp() != null && !appConfig.getScreenCallIp().isEmpty())
                    || (appConfig.getScreenCallIp2() != null && !appConfig.getScreenCallIp2().isEmpty())) && appConfig.getScreenCallPort() != null && !appConfig.getScreenCallPort().isEmpty()) {
                bgExecutor.execute(() -> {
                    try {
                        orderService.callServiceSendOrder(order, appConfig);
                    } catch (Exception ex) {
                        // Failures are only written to the log file; the card gives no sign that
                        // the send failed.
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                });

            }
            // The cash register is told about the call only when online stats are on and its IP is
            // set.
            if (appConfig.isStats_online() && appConfig.getAddressIpCaisse() != null) {
                bgExecutor.execute(() -> {
                    try {
                        orderService.sendCallClient(order, appConfig.getAddressIpCaisse());
                    } catch (IOException ex) {
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                });
            }

            //Envoi sms
            if (appConfig.isSendSms() && !(order == null || order.getType() == null) && (order.getType().equals(AT_SPOT) || order.getType().equals(TAKE_AWAY) || order.getType().equals(DELIVERY))) {
                // The type and phone checks are repeated inside the task. A null or blank customer
                // phone means no SMS, with no log entry.
                bgExecutor.execute(() -> {
                    if (!(order == null || order.getType() == null) && (order.getType().equals(AT_SPOT) || order.getType().equals(TAKE_AWAY) || order.getType().equals(DELIVERY))) {
                        if (!(order.getPhone_customer() == null || order.getPhone_customer().trim().isEmpty())) {
                            String message = Utils.getIntString("Text.your.order") + " ";
                            // Dine-in and take-away orders get the "Text.charged.by.delivery" text
                            // after the number; delivery orders get "Text.order.ready".
                            if (order.getType().equals(AT_SPOT) || order.getType().equals(TAKE_AWAY)) {
                                message += order.getNumOrder(appConfig.isAddHourToNumberOrder()) + " " + Utils.getIntString("Text.charged.by.delivery");
                            } else {
                                message += order.getNumOrder(appConfig.isAddHourToNumberOrder()) + " " + Utils.getIntString("Text.order.ready");
                            }
                            smsService.sendSMS(order.getPhone_customer(), message);
                        }
                    }
                });

            }
            // Runs on the click thread, before any background task finishes. For example, the
            // first call turns count 0 into 1, saves it, and shows "Appeler client (2x)", the same
            // formula setOrder uses.
            int numTimesCalled = order.getNumTimesCalled();
            numTimesCalled++;
            order.setNumTimesCalled(numTimesCalled);
            orderService.updateNumTimesCalled(order);

            lblCallClient.setText("Appeler client (" + (numTimesCalled + 1) + "x)");
        });


        spCloseOrder.setOpacity(0.99);
        spCloseOrder.setOnMouseClicked(event -> {
            // A single click does nothing; only a double-click closes or reopens, which guards
            // against accidental taps.
            if (event.getClickCount() == 2) {
                if (!inHistoryTab) {
                    System.out.println("order.getClosedAt():" + order.getClosedAt());
                    // Live tab: the order is closed and the time side bar is asked to show it.
                    orderService.closeOrder(order, true);
                    System.out.println("before ShowRightBarTimeEvent");
                    Utils.eventBus.post(new ShowRightBarTimeEvent(order));
                    System.out.println("after ShowRightBarTimeEvent");
                } else {
                    // History tab: the order goes back to "pending" and the right bar is hidden.
                    orderService.changeStatusOrder(order, "pending");
                    System.out.println("before HideRightBarEvent");
                    Utils.eventBus.post(new HideRightBarEvent(false));
                    System.out.println("after ShowEvents");
                }

                // Posted in both branches, because the order has moved between the live and
                // history lists.
                Utils.eventBus.post(new RepaginateOrdersEvent());
            }
        });
        // From here on this controller receives bus events, so its order should be set right after
        // construction.
        Utils.eventBus.register(this);
    }

    /**
     * Rebinds the card when the refreshed order has the same id as the one shown; events for other
     * orders are ignored.
     */
    @Subscribe
    public void onEvent(RefreshOrderEvent event) {
        System.out.println("event.order.getId():" + event.order.getId());
        System.out.println("order.getId():" + order.getId());

        if (event.order.getId() == this.order.getId()) {
            System.out.println("equals");
            setOrder(event.order);

        }
    }

    /**
     * Recomputes every widget from the order, so calling it again with a refreshed OrderInfo fully
     * redraws the card.
     */
    void setOrder(OrderInfo order) {
        this.order = order;

        // For a closed order the time is frozen at closedAt minus delivery date; for example a
        // 125000 ms difference gives 125 s to formatElapsedTime. Zero or negative gives "00:00",
        // and the badge stays neutral.
        if (order.getClosedAt() != null && "closed".equalsIgnoreCase(order.getStatus())) {
            String time;
            long diff = order.getClosedAt().getTime() - order.getDelivery_date().getTime();
            if (diff > 0) {
                long elapsedTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                time = OrderInfoHelper.formatElapsedTime(elapsedTimeInSeconds);
            } else {
                time = "00:00";
            }

            lblOrderTime.setText(time);
            spOrderTime.setBackground(new Background(new BackgroundFill(Color.web("F2F3F5"), new CornerRadii(12), null)));
        } else {
            // For an open order the label text comes from getOrderElapsedTime. The seconds
            // computed here, clamped at 0 for future delivery dates, are used only to pick the
            // badge color.
            long diff = System.currentTimeMillis() - order.getDelivery_date().getTime();
            long elapsedTimeInSeconds;
            if (diff > 0) {
                elapsedTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            } else {
                elapsedTimeInSeconds = 0;
            }
            lblOrderTime.setText(OrderInfoHelper.getOrderElapsedTime(order));

            AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
            // Alert times are in minutes, and red is checked first. With orange 10 and red 20, 900
            // s is not over 1200 s but is over 600 s, so the badge turns orange.
            if (elapsedTimeInSeconds > (appConfig.getRedAlertTime() * 60)) {
                spOrderTime.setBackground(new Background(new BackgroundFill(Color.RED, new CornerRadii(12), null)));
            } else if (elapsedTimeInSeconds > (appConfig.getOrangeAlertTime() * 60)) {
                spOrderTime.setBackground(new Background(new BackgroundFill(Color.ORANGE, new CornerRadii(12), null)));
            } else {
                spOrderTime.setBackground(new Background(new BackgroundFill(Color.web("F2F3F5"), new CornerRadii(12), null)));
            }
        }

        int numValidatedProducts = OrderInfoHelper.getNumValidatedProducts(order);
        int numTotalProducts = OrderInfoHelper.getNumTotalProducts(order);
        Color bgColor;
        Color txtColor;

        // The products badge has three states: none validated, all validated, or partly validated.
        // An order with 0 products falls into the first branch because 0 == 0 is tested first.
        if (numValidatedProducts == 0) {
            bgColor = Color.web("F2F3F5");
            txtColor = Color.BLACK;
        } else if (numValidatedProducts == numTotalProducts) {
            bgColor = Color.web("27AE60");
            txtColor = Color.WHITE;
        } else {
            bgColor = Color.web("FFC529");
            txtColor = Color.BLACK;
        }

        spValidatedProducts.setBackground(new Background(new BackgroundFill(bgColor, new CornerRadii(12), null)));
        lblValidatedProducts.setTextFill(txtColor);

        lblValidatedProducts.setText(numValidatedProducts + "/" + numTotalProducts);

        imgOrderType.setImage(OrderInfoHelper.getOrderTypeImage(order));

        lblNumOrder.setText("# " + OrderInfoHelper.getOrderNumber(order));

        lblOrderType.setText(OrderInfoHelper.getOrderType(order));


        // The count shown is one more than the stored calls; for example, 2 stored calls shows
        // "(3x)".
        int numTimesCalled = order.getNumTimesCalled();
        if (numTimesCalled == 0) {
            lblCallClient.setText("Appeler client");
        } else {
            lblCallClient.setText("Appeler client (" + (numTimesCalled + 1) + "x)");
        }


        // The buttons get strong colors once validated equals total, which includes an order with
        // 0 products.
        if (numValidatedProducts == numTotalProducts) {
            spCallClient.setOpacity(1);
            spCallClient.setBackground(new Background(new BackgroundFill(Color.web("FFC529"), new CornerRadii(5), null)));
            spCloseOrder.setOpacity(1);
            spCloseOrder.setBackground(new Background(new BackgroundFill(Color.web("27AE60"), new CornerRadii(5), null)));
        } else {
            spCallClient.setOpacity(0.99);
            spCallClient.setBackground(new Background(new BackgroundFill(Color.web("F2F3F5"), new CornerRadii(5), null)));
            spCloseOrder.setOpacity(0.99);
            spCloseOrder.setBackground(new Background(new BackgroundFill(Color.web("ADBAB3"), new CornerRadii(5), null)));
        }
    }

    public OrderInfo getOrder() {
        return order;
    }

    /**
     * Changes only the text. The red or orange badge color stays as setOrder last set it, until
     * setOrder runs again.
     */
    public void setElapsedTime(String elapsedTime) {
        lblOrderTime.setText(elapsedTime);
    }

    @Subscribe
    public void onEvent(OrderClickedEvent event) {
        if (event.order.getId() != order.getId() && isSelected) {
            setSelected(false);
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes the flag and the border together without posting any event, so other cards are not
     * affected.
     */
    public void setSelected(boolean isSelected) {
        System.out.println("set selected from " + this.isSelected + " to" + isSelected);
        this.isSelected = isSelected;
        alternateOrderBlockView.setBorder(isSelected ? selectedBorder : unselectedBorder);
    }

}
