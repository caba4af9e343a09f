package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.entities.OrderInfo;

import javafx.scene.control.Button;

/**
 * Button that carries its order, so a shared handler can read it back from the event source. It
 * takes the height and width it is constructed with; the caller adds the style classes.
 */
public class ButtonOrder extends Button {

    private OrderInfo order;

    public ButtonOrder(OrderInfo order, double height, double width, String text) {
        super(text);
        this.order = order;
        this.setPrefHeight(height);
        this.setPrefWidth(width);
        this.setWrapText(true);
    }

    public OrderInfo getOrder() {
        return order;
    }
}
