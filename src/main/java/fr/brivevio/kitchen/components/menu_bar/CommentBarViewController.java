/*
 * Fills a CommentBarView from an OrderInfo, keeping its own references to the view's variable
 * nodes. updateContent refreshes, in turn, the order number and type, the customer card, the
 * comment and the elapsed time. Parts whose source value is null or blank are hidden. Visibility
 * is set again on each call, so values left over from a previous order do not stay visible.
 */
package fr.brivevio.kitchen.components.menu_bar;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.entities.OrderInfo;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

public class CommentBarViewController {

    private final Text txtNumOrder;

    private final ImageView imgOrderType;
    private final Text txtOrderType;

    private final Node blkCustomer;
    private final Label lblCustomerName;
    private final Label lblCustomerAddress;
    private final Label lblCustomerPhone;

    private final Node blkComment;
    private final Label lblComment;
    private final Label lblElapsedTime;

    /**
     * This reads the view's protected fields, so the view must create all of them before it
     * constructs this controller.
     */
    public CommentBarViewController(CommentBarView commentBarView) {
        this.txtNumOrder = commentBarView.txtNumOrder;
        this.imgOrderType = commentBarView.imgOrderType;
        this.txtOrderType = commentBarView.txtOrderType;

        this.blkCustomer = commentBarView.vbCustomer;
        this.lblCustomerName = commentBarView.lblCustomerName;
        this.lblCustomerAddress = commentBarView.lblCustomerAddress;
        this.lblCustomerPhone = commentBarView.lblCustomerPhone;

        this.blkComment = commentBarView.vbComment;
        this.lblComment = commentBarView.lblComment;
        this.lblElapsedTime = commentBarView.lblElapsedTime;
    }

    public void updateContent(OrderInfo order) {
        setOrderInfo(order);
        setCustomerInfo(order);
        setComment(order);
        setElapsedTime(order);
    }

    private void setOrderInfo(OrderInfo order) {
        // Order number
        txtNumOrder.setText(OrderInfoHelper.getOrderNumber(order));

        // Order type: take away or eat in
        imgOrderType.setImage(OrderInfoHelper.getOrderTypeImage(order));
        txtOrderType.setText(OrderInfoHelper.getOrderType(order));
    }

    private void setCustomerInfo(OrderInfo order) {
        // Set customer first if phone is available
        String customerPhone = order.getPhone_customer();
        if (customerPhone == null || customerPhone.isBlank()) {
            blkCustomer.setVisible(false);
            blkCustomer.setManaged(false);
            return;
        } else {
            blkCustomer.setVisible(true);
            blkCustomer.setManaged(true);
        }

        // Set customer's data
        String customerName = order.getName_customer();
        lblCustomerName.setText(customerName);

        String customerAddress = order.getAddress_customer();
        // An order with a phone but no address shows only the name and phone; the address label is
        // removed from the layout.
        if (customerAddress == null || customerAddress.isBlank()) {
            lblCustomerAddress.setManaged(false);
            lblCustomerAddress.setVisible(false);
        } else {
            lblCustomerAddress.setManaged(true);
            lblCustomerAddress.setVisible(true);
            lblCustomerAddress.setText(customerAddress);
        }
        // Display nicely formatted phone number
        String formattedPhone = PhoneNumberFormatter.formatPhoneNumber(customerPhone);
        lblCustomerPhone.setText(formattedPhone);
    }
    private void setComment(OrderInfo order) {
        // Display comment
        String comment = order.getComment();
        // Only visibility changes here, so a hidden comment block still keeps its space in the
        // bar.
        if (comment == null || comment.isBlank()) {
            blkComment.setVisible(false);
        } else {
            blkComment.setVisible(true);
            lblComment.setText(comment);
        }
    }

    private void setElapsedTime(OrderInfo order) {
        // Timer
        String elapsedTime = OrderInfoHelper.getOrderElapsedTime(order);
        lblElapsedTime.setText(elapsedTime);
    }

}
