/*
 * Lays out the alternate orders screen as a StackPane with four layers, from back to front: a
 * hidden "no orders" message, a FlowPane that holds the order cards, and two hidden side bars
 * pinned to the top right. Children added later are drawn on top, so a visible side bar covers the
 * cards beneath it. The controller is created last and reaches the message box and the flow pane
 * through the protected fields.
 */
package fr.brivevio.kitchen.components.AlternateView;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class AlternateOrdersView extends StackPane {

    protected final VBox vbNoOrders;
    protected final FlowPane fpOrders;

    private final AlternateOrdersViewController controller;

    public AlternateOrdersView() {

        setBackground(new Background(new BackgroundFill(Color.web("F7F8FC"), null, null)));

        vbNoOrders = new VBox();
        vbNoOrders.setAlignment(Pos.CENTER);
        // Starts hidden; nothing in this class makes it visible.
        vbNoOrders.setVisible(false);
        vbNoOrders.setSpacing(10);

        // getResource returns null when the image is not on the classpath, so a missing file makes
        // this constructor throw.
        ImageView image = new ImageView(new Image(getClass().getResource("/images/no_orders.png").toExternalForm()));
        image.setFitHeight(100);
        image.setFitWidth(100);


        Label lblAttention = new Label("Attention");
        lblAttention.setFont(Font.font("Arial", FontWeight.BOLD, 24));

        Label lblNoOrders = new Label("Il n'y a actuellement aucune commande.");
        lblNoOrders.setFont(Font.font("Arial", 14));


        vbNoOrders.getChildren().addAll(image, lblAttention, lblNoOrders);

        // Cards are added here by other code. They wrap to a new row when the pane's width runs
        // out, with 10-pixel gaps between them.
        fpOrders = new FlowPane();
        fpOrders.setHgap(10);
        fpOrders.setVgap(10);
        fpOrders.setPadding(new Insets(10));

        // Both side bars exist only as children of this pane, not as fields.
        RightBar rightBar = new RightBar();
        rightBar.setVisible(false);
        StackPane.setAlignment(rightBar, Pos.TOP_RIGHT);
        StackPane.setMargin(rightBar, new Insets(5, 5, 5, 5));


        RightBarTime rightBarTime = new RightBarTime();
        rightBarTime.setVisible(false);
        StackPane.setAlignment(rightBarTime, Pos.TOP_RIGHT);
        rightBarTime.getController();
        StackPane.setMargin(rightBarTime, new Insets(5, 5, 5, 5));

        // The order here is the drawing order, back to front.
        getChildren().addAll(vbNoOrders, fpOrders, rightBar, rightBarTime);

        controller = new AlternateOrdersViewController(this);
    }

    public AlternateOrdersViewController getController() {
        return controller;
    }
}
