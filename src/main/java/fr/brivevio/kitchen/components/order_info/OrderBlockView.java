/*
 * Builds one horizontal order block: a fixed-width info panel on the left and, when hasLines is
 * true, a growing container of product lines tinted with the order's colour. The controller is
 * created last because its constructor reads both child fields from this view.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.entities.OrderInfo;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public class OrderBlockView extends HBox {

    public final OrderInfoView orderInfoView;
    public final OrderLinesView orderLinesViews;
    public final OrderBlockViewController orderBlockViewController;

    public OrderBlockView(OrderInfo order, double widthInfo, boolean hasLines) {

        //Crée le bloc contenant les infos de la commande
        orderInfoView = new OrderInfoView(widthInfo);
        orderInfoView.getController().updateContent(order, hasLines);

        Color orderColor = OrderInfoHelper.getOrderColor(order);

        getChildren().add(orderInfoView);

        //Contient les blocs d'articles
        if(hasLines) {
            orderLinesViews = new OrderLinesView(orderColor);
            HBox.setHgrow(orderLinesViews, Priority.ALWAYS);
            getChildren().addAll(orderLinesViews);
            setSpacing(15);
        }else{
            // Stays null for blocks without lines, so controller methods that use the line
            // container can't be called on such blocks.
            orderLinesViews = null;
        }

        orderBlockViewController = new OrderBlockViewController(this);
    }

    public OrderBlockViewController getController() {
        return orderBlockViewController;
    }
}
