/*
 * Builds a full-size alert panel with a vertical red gradient, a large count label and a caption,
 * then creates its controller, which handles showing, blinking and dismissal. The controller is
 * created last because its constructor reads both label fields.
 */
package fr.brivevio.kitchen.components.OrdersView;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class NewOrdersView extends VBox {
    private final NewOrdersViewController controller;
    protected final Label lblNumNewOrders;
    protected final Label lblNewOrders;

    public NewOrdersView() {
        // Components initializations
        this.setAlignment(Pos.CENTER);
        // The gradient runs from stop 0 at the top to stop 1 at the bottom, since the proportional
        // end point is (0, 1).
        Stop[] stops = new Stop[] {new Stop(0, Color.web("#FB5B4E")), new Stop(1, Color.web("#F23F5B"))};
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, 1, true, null, stops);
        this.setBackground(new Background(new BackgroundFill(linearGradient, null, null)));

        this.lblNumNewOrders = new Label();
        this.lblNumNewOrders.setFont(Font.font("Verdana", FontWeight.BOLD, 200));
        this.lblNumNewOrders.setTextFill(Color.WHITE);
        // The caption starts out plural; the controller's show method switches it to singular for
        // counts of 1 or less.
        this.lblNewOrders = new Label("Nouvelles commandes");
        this.lblNewOrders.setFont(Font.font("Verdana", FontWeight.BOLD, 50));
        this.lblNewOrders.setTextFill(Color.WHITE);
        VBox.setMargin(this.lblNewOrders, new Insets(40, 0, 0, 0));
        this.getChildren().addAll(lblNumNewOrders, lblNewOrders);
        controller = new NewOrdersViewController(this);
    }

    public NewOrdersViewController getController() {
        return controller;
    }
}
