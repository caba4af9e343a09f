/*
 * Fills an OrderZoneView for one zone of an order. setContent first adds a black header label with
 * the zone name, then one row per line of the zone, in list order. addLine picks the row class
 * from the line's runtime type: kitchen lines get OrderZoneLineViewKitchenV5 and all others get
 * OrderZoneLineViewOutputV5.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class OrderZoneViewController {

    private final OrderZoneView orderZoneView;
    /**
     * The header's fixed height; it is public so other layout code can reserve the same space.
     */
    public static final double ORDER_ZONE_LABEL_HEIGHT = 25.0;

    public OrderZoneViewController(OrderZoneView orderZoneView) {
        this.orderZoneView = orderZoneView;
    }

    public void setContent(OrderInfo order, ZoneData orderZone) {
        // A zone without a name shows the fixed default label instead.
        String orderZoneName = orderZone.name != null ? orderZone.name : "Zone par défaut";

        var lblZone = new Label(orderZoneName);
        lblZone.setTextFill(Color.WHITE);
        lblZone.setFont(Font.font("Arial", 14));

        var spLblZoneWrapper = new StackPane(lblZone);
        spLblZoneWrapper.setPadding(new Insets(5));
        spLblZoneWrapper.setBackground(new Background(new BackgroundFill(Color.BLACK, null, null)));
        // Setting both the minimum and preferred height to 25 keeps the header from shrinking when
        // the zone holds many rows.
        spLblZoneWrapper.setMinHeight(ORDER_ZONE_LABEL_HEIGHT);
        spLblZoneWrapper.setPrefHeight(ORDER_ZONE_LABEL_HEIGHT);
        orderZoneView.getChildren().add(spLblZoneWrapper);

        // The header is added first, so it always stays child 0 above the rows.
        orderZone.lines.forEach(orderLine -> addLine(order, orderLine, orderZone.color));
    }

    private void addLine(OrderInfo order, OrderLineV5 orderLine, Color zoneColor) {
        OrderZoneLineView lineView;
        if (orderLine instanceof OrderLineKitchenV5) {
            lineView = new OrderZoneLineViewKitchenV5(order, (OrderLineKitchenV5) orderLine, zoneColor);
        }
        else {
            // Lines that are not kitchen lines must be OrderLineOutputV5, since they are cast to
            // it.
            lineView = new OrderZoneLineViewOutputV5(order, (OrderLineOutputV5) orderLine, zoneColor);
        }

        orderZoneView.getChildren().add(lineView);
    }
}
