/*
 * VBox holding one zone's header and line rows, filled through its controller's setContent.
 */
package fr.brivevio.kitchen.components.v5;

import javafx.scene.layout.VBox;

public class OrderZoneView extends VBox {

    private final OrderZoneViewController controller = new OrderZoneViewController(this);

    public OrderZoneViewController getController() {
        return controller;
    }
}
