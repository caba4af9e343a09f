/*
 * Grid of six equal, fixed-width columns sized to the primary screen's width, with 10-pixel gaps
 * and padding. The constructor sets the layout before creating the controller, so the controller
 * receives a grid whose columns are already in place.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.LoadingDataIndicator;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;

public class OrdersView extends GridPane {
    public static final int NUM_COLUMNS = 6;

    private final OrdersViewController controller;

    public OrdersView(Node noOrdersToShow, LoadingDataIndicator loadingDataIndicator) {
        setHgap(10.0);
        setPadding(new Insets(10.0, 10.0, 10.0, 10.0));

        double screenWidth = Screen.getPrimary().getBounds().getWidth();
        // Six columns have five gaps between them.
        double totalGap = 5 * getHgap();
        double totalPadding = getPadding().getLeft() + getPadding().getRight();

        double availableWidth = screenWidth - totalPadding - totalGap;
        // For example, on a 1920-pixel screen: 1920 − 20 padding − 50 gaps = 1850, so each column
        // is about 308.3 pixels wide.
        double columnWidth = availableWidth / (double) NUM_COLUMNS;

        for (int i = 0; i < NUM_COLUMNS;i++) {
            ColumnConstraints colConstraints = new ColumnConstraints();
            // Equal minimum, preferred and maximum widths lock each column, so content cannot
            // widen one column at the expense of the others.
            colConstraints.setMinWidth(columnWidth);
            colConstraints.setPrefWidth(columnWidth);
            colConstraints.setMaxWidth(columnWidth);
            getColumnConstraints().add(colConstraints);
        }

        this.controller = new OrdersViewController(this, noOrdersToShow, loadingDataIndicator);
    }
    public OrdersViewController getController() {
        return controller;
    }
}
