/*
 * Binds the labels, images and boxes of either a compact OrderInfoView or a FullOrderInfoView to
 * one controller and fills them from an OrderInfo. updateContent sets colour, number, type and row
 * visibility from OrderInfoHelper values, and updateNumPrepared, updateNumTotal and setElapsedTime
 * refresh the counters and the timer text afterwards. copy mirrors the displayed state of another
 * controller into this one, and blink swaps the root background and text colours between two
 * palettes. Each constructor leaves as null the nodes its view lacks: the compact view has no
 * navigation or close buttons, and the full view has no alternate time row or note box.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.components.OrdersView.OnOrderInfoActions;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoClicked;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.Utils;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class OrderInfoViewController {

    /**
     * Root node of the bound view: blink recolours its background, updateContent may attach a
     * click handler to it, and copy fixes its width.
     */
    private final Pane rootPane;

    private final HBox hbOrderData;
    private final Label lblNumOrder;
    private final ImageView imgOrderType;
    private final Label lblOrderType;
    private final HBox hbTimeDataAlt;
    private final Label lblElapsedTimeAlt;
    private final HBox hbTimeData;
    private final ImageView imgTimer;
    private final Label lblElapsedTime;
    public final Label lblNumPrepared;
    private final Label separator;
    private final Label lblNumTotal;

    private final HBox hbNoteOrCustomer;
    private final Label noteOrCustomer;
    private final ImageView imgNote;

    public final Pane btnPrev;
    public final Pane btnNext;
    private final Pane btnClose;

    /**
     * Order colour from the last updateContent; copy reads it from the source controller to paint
     * the header and the prepared count.
     */
    private Color color;
    /**
     * Timer icons shared by all instances; blink toggles between the red and white one.
     */
    public static Image timerRed;
    public static Image timerWhite;


    /**
     * Set only by setWithPreparedCounter and read only by updateNumTotal; it is separate from the
     * parameter of the same name passed to updateContent and copy.
     */
    private boolean withPreparedProducts;

    /**
     * Wires the compact view: every field except the three buttons comes from the view, and the
     * buttons stay null.
     */
    public OrderInfoViewController(OrderInfoView orderInfoView) {

        this.rootPane = orderInfoView;

        this.hbOrderData = orderInfoView.hbOrderData;
        this.lblNumOrder = orderInfoView.lblNumOrder;
        this.imgOrderType = orderInfoView.imgOrderType;
        this.lblOrderType = orderInfoView.lblOrderType;
        this.hbTimeDataAlt = orderInfoView.hbTimeDataAlt;
        this.lblElapsedTimeAlt = orderInfoView.lblElapsedTimeAlt;
        this.hbTimeData = orderInfoView.hbTimeData;
        this.imgTimer = orderInfoView.imgTimer;
        this.lblElapsedTime = orderInfoView.lblElapsedTime;
        this.lblNumPrepared = orderInfoView.lblNumPrepared;
        this.separator = orderInfoView.separator;
        this.lblNumTotal = orderInfoView.lblNumTotal;


        this.hbNoteOrCustomer = orderInfoView.hbNoteOrCustomer;
        this.noteOrCustomer = orderInfoView.noteOrCustomer;
        this.imgNote = orderInfoView.imgNote;

        this.btnClose = null;
        this.btnNext = null;
        this.btnPrev = null;


        // Loaded from classpath images by the first compact controller, so later instances reuse
        // the same Image objects.
        if (timerRed == null) {
            timerRed = new Image(getClass().getResource("/images/timer_red.png").toExternalForm());
            timerWhite = new Image(getClass().getResource("/images/timer_white.png").toExternalForm());
        }
    }

    /**
     * Wires the full view, which has previous, next and close buttons but no alternate time row
     * and no note or customer box; those fields stay null.
     */
    public OrderInfoViewController(FullOrderInfoView fullOrderInfoView) {


        this.rootPane = fullOrderInfoView;


        this.hbOrderData = fullOrderInfoView.hbOrderData;
        this.lblNumOrder = fullOrderInfoView.lblNumOrder;
        this.imgOrderType = fullOrderInfoView.imgOrderType;
        this.lblOrderType = fullOrderInfoView.lblOrderType;
        this.hbTimeDataAlt = null;
        this.lblElapsedTimeAlt = null;

        this.hbTimeData = fullOrderInfoView.hbTimeData;
        this.imgTimer = fullOrderInfoView.imgTimer;
        this.lblElapsedTime = fullOrderInfoView.lblElapsedTime;
        this.lblNumPrepared = fullOrderInfoView.lblNumPrepared;
        this.separator = fullOrderInfoView.separator;
        this.lblNumTotal = fullOrderInfoView.lblNumTotal;

        this.hbNoteOrCustomer = null;
        this.noteOrCustomer = null;
        this.imgNote = null;

        this.btnPrev = fullOrderInfoView.btnPrev;
        this.btnNext = fullOrderInfoView.btnNext;
        this.btnClose = fullOrderInfoView.btnClose;
    }

    /**
     * Fills the view from the order; the withPreparedProducts parameter here only picks the
     * total's font size, 32 with the prepared counter and 26 without.
     */
    public void updateContent(OrderInfo order, boolean withPreparedProducts) {
        String orderType = OrderInfoHelper.getOrderType(order);
        color = OrderInfoHelper.getOrderColor(order);
        String numOrder = OrderInfoHelper.getOrderNumber(order);
        Image orderTypeImage = OrderInfoHelper.getOrderTypeImage(order);
        String customerName = order.getName_customer();

        // Header fill with 6-pixel rounded corners on all four sides; copy builds the same shape.
        hbOrderData.setBackground(
                new Background(
                        new BackgroundFill(this.color,
                                new CornerRadii(6, 6, 6, 6, false),
                                Insets.EMPTY)
                )
        );
        lblNumOrder.setText(numOrder);
        imgOrderType.setImage(orderTypeImage);
        lblOrderType.setText(orderType);
        imgTimer.setImage(timerRed);
        lblNumPrepared.setTextFill(this.color);
        lblNumTotal.setFont(Font.font("Arial", FontWeight.BOLD, withPreparedProducts ? 32 : 26));

        String comment = order.getComment();

        // If the order has a customer name or a comment, the alternate time row and the note box
        // replace the normal time row; a blank string counts as absent.
        if ((customerName!=null && !customerName.isBlank()) || (comment!=null && !comment.isBlank())) {
            hbTimeData.setVisible(false);

            hbNoteOrCustomer.setVisible(true);
            hbTimeDataAlt.setVisible(true);

            // The customer name takes priority; with only a comment the box shows the fixed "1
            // NOTE" text, and the note icon appears whenever a comment exists, with or without a
            // name.
            noteOrCustomer.setText(customerName!=null && !customerName.isBlank() ? customerName : "1 NOTE");
            if (comment!=null && !comment.isBlank()) {
                imgNote.setVisible(true);
            } else {
                imgNote.setVisible(false);
            }
        } else {
            hbTimeData.setVisible(true);
            hbNoteOrCustomer.setVisible(false);
            hbTimeDataAlt.setVisible(false);
        }

        // A click on the root posts an OrderInfoClicked event for this order on the shared event
        // bus, and the handler is attached only for orders that carry a name or a comment.
        if ((order.getComment()!=null && !order.getComment().isBlank()) || (order.getName_customer()!=null && !order.getName_customer().isBlank())) {
            this.rootPane.setOnMouseClicked(event-> Utils.eventBus.post(new OrderInfoClicked(order)));
        }

    }

    /**
     * Copies the source controller's header colour, texts and icons; with withPreparedProducts the
     * prepared count and separator are shown in the source colour, otherwise both are hidden.
     */
    public void copy(OrderInfoViewController orderInfoViewController, boolean withPreparedProducts) {
        this.hbOrderData.setBackground(
                new Background(
                        new BackgroundFill(orderInfoViewController.color,
                                new CornerRadii(6, 6, 6, 6, false),
                                Insets.EMPTY)
                )
        );
        this.lblNumOrder.setText(orderInfoViewController.lblNumOrder.getText());
        this.imgOrderType.setImage(orderInfoViewController.imgOrderType.getImage());
        this.lblOrderType.setText(orderInfoViewController.lblOrderType.getText());
        this.lblElapsedTime.setText(orderInfoViewController.lblElapsedTime.getText());
        if (withPreparedProducts) {

            this.lblNumPrepared.setText(orderInfoViewController.lblNumPrepared.getText());
            this.lblNumPrepared.setTextFill(orderInfoViewController.color);
            this.lblNumPrepared.setVisible(true);
            this.separator.setVisible(true);

        } else {
            this.lblNumPrepared.setVisible(false);
            this.separator.setVisible(false);
        }
        this.lblNumTotal.setText(orderInfoViewController.lblNumTotal.getText());
        // Setting min and max to the same value pins this root to the source's current width.
        this.rootPane.setMinWidth(orderInfoViewController.rootPane.getWidth());
        this.rootPane.setMaxWidth(orderInfoViewController.rootPane.getWidth());
    }


    /**
     * Routes button clicks to the callback; the buttons exist only when this controller was built
     * from a FullOrderInfoView.
     */
    public void setOnOrderInfoButtonClicked(OnOrderInfoActions onOrderInfoButtonClicked) {
        this.btnPrev.setOnMouseClicked(event -> {
            // A button acts only at opacity exactly 1, so lowering its opacity disables it without
            // removing the handler.
            if (this.btnPrev.getOpacity()==1) {
                onOrderInfoButtonClicked.onShowPrevLines();
            }
        });

        this.btnNext.setOnMouseClicked(event -> {
            if (this.btnNext.getOpacity()==1) {
                onOrderInfoButtonClicked.onShowNextLines();
            }
        });

        this.btnClose.setOnMouseClicked(event -> onOrderInfoButtonClicked.onCloseFullOrder());
    }

    public void setWithPreparedCounter(boolean withPreparedCounter) {
        this.withPreparedProducts = withPreparedCounter;
    }

    public void updateNumPrepared(int numPrepared) {
        this.lblNumPrepared.setText(String.valueOf(numPrepared));
    }

    /**
     * With the prepared counter the total is a bare number such as "5"; without it the number is
     * followed by a French product word, pluralised only above 1: 1 gives "1 produit", 3 gives "3
     * produits", and 0 stays singular.
     */
    public void updateNumTotal(int numTotal) {
        if (this.withPreparedProducts) {
            this.lblNumTotal.setText(String.valueOf(numTotal));
        } else {
            this.lblNumTotal.setText(String.valueOf(numTotal) + " produit" + (numTotal>1 ? "s" : ""));
        }
    }

    /**
     * Writes to whichever time label updateContent left visible; in the alternate row the two-line
     * "Prévue dans\n" prefix becomes the one-line "Dans " prefix.
     */
    public void setElapsedTime(String elapsedTime) {

        if (hbTimeData.isVisible()) {
            this.lblElapsedTime.setText(elapsedTime);
        } else {
            System.out.println("setElapsedTime, IN HERE!!!");
            this.lblElapsedTimeAlt.setText(elapsedTime
                    .replace("Prévue dans\n", "Dans ")
            );
        }
    }

    /**
     * Alternates the root between a dark fill and white. The timer icon, elapsed time, separator
     * and total switch to white on the dark fill and back to red, black and black on white.
     * Nothing changes while the root has no background.
     */
    public void blink(boolean blinkToBlack) {

        if (this.rootPane.getBackground()!=null) {
            Color newColor = blinkToBlack ? Color.web("#2A2F3D") : Color.WHITE;
            // The new fill takes its corner radii and insets from the first existing fill, so the
            // shape survives each colour swap.
            BackgroundFill prevBackground = this.rootPane.getBackground().getFills().get(0);
            this.rootPane.setBackground(
                    new Background(
                            new BackgroundFill(newColor,
                                    prevBackground.getRadii(),
                                    prevBackground.getInsets())
                    )
            );

            this.imgTimer.setImage( blinkToBlack ? timerWhite : timerRed );
            this.lblElapsedTime.setTextFill( blinkToBlack ? Color.WHITE : Color.web("#eb5757") );
            this.separator.setTextFill( blinkToBlack ? Color.WHITE : Color.BLACK );
            this.lblNumTotal.setTextFill(blinkToBlack ? Color.WHITE : Color.BLACK );
        }

    }




}
