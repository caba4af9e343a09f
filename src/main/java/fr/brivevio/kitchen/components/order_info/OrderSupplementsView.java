/*
 * Five-column GridPane of supplement tiles, each column 20% wide with 10 px gaps, that creates its
 * controller to fill the rows.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Pos;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class OrderSupplementsView extends GridPane {
    private final OrderSupplementsViewController controller;

    public OrderSupplementsView() {
        setHgap(10);
        setVgap(10);
        setAlignment(Pos.CENTER);

        // Five columns match the wrap after every fifth tile in the controller and the last-column
        // index used when tiles shift back.
        for (int i = 0; i < 5; i++) {
            ColumnConstraints col = new ColumnConstraints();
            col.setPercentWidth(20);
            getColumnConstraints().add(col);
        }

        this.controller = new OrderSupplementsViewController(this);
    }

    public OrderSupplementsViewController getController() {
        return controller;
    }
}
