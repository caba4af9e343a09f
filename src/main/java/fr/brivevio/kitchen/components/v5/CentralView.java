/*
 * Builds the dark central area as three full-size overlays that all start hidden: a loading
 * indicator, a white "no orders" message and an OrdersView. Each is anchored at zero on every
 * side, so each one fills the pane. The OrdersView receives the other two nodes in its
 * constructor, and no controller is created here.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.LoadingDataIndicator;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class CentralView extends AnchorPane {

    protected final LoadingDataIndicator loadingDataIndicator;
    protected final StackPane noOrdersToShow;
    protected final OrdersView ordersView;

    public CentralView() {

        setBackground(new Background(new BackgroundFill(Color.web("#1B1A26"), null, null)));

        loadingDataIndicator = new LoadingDataIndicator("Chargement des commandes", "#0096C9");
        loadingDataIndicator.setVisible(false);

        AnchorPane.setTopAnchor(loadingDataIndicator, 0.0);
        AnchorPane.setRightAnchor(loadingDataIndicator, 0.0);
        AnchorPane.setBottomAnchor(loadingDataIndicator, 0.0);
        AnchorPane.setLeftAnchor(loadingDataIndicator, 0.0);

        noOrdersToShow = new StackPane();

        Label lbnNoOrders = new Label("Aucune commande à afficher");
        lbnNoOrders.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR, 24.0));
        // White text, so it reads against the dark background set above.
        lbnNoOrders.setTextFill(Color.WHITE);

        noOrdersToShow.setVisible(false);
        noOrdersToShow.getChildren().add(lbnNoOrders);

        AnchorPane.setTopAnchor(noOrdersToShow, 0.0);
        AnchorPane.setRightAnchor(noOrdersToShow, 0.0);
        AnchorPane.setBottomAnchor(noOrdersToShow, 0.0);
        AnchorPane.setLeftAnchor(noOrdersToShow, 0.0);

        // Created after the other two overlays because it takes both as constructor arguments.
        ordersView = new OrdersView(noOrdersToShow, loadingDataIndicator);
        ordersView.setVisible(false);

        AnchorPane.setTopAnchor(ordersView, 0.0);
        AnchorPane.setRightAnchor(ordersView, 0.0);
        AnchorPane.setBottomAnchor(ordersView, 0.0);
        AnchorPane.setLeftAnchor(ordersView, 0.0);

        // Later children are drawn on top, so the OrdersView covers the message and the indicator
        // when more than one is visible.
        getChildren().addAll(new Node[]{loadingDataIndicator, noOrdersToShow, ordersView});
    }
}
