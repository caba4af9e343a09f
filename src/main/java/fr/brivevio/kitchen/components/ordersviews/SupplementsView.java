/*
 * Builds a full-size AnchorPane holding three overlays that all start hidden: a loading indicator,
 * a centred "no orders" message and a padded VBox for order blocks. Each child is anchored at zero
 * on all four sides, so every overlay fills the pane and the controller decides which one is
 * visible. The controller is built last from the protected fields and drives all visibility and
 * content.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.components.LoadingDataIndicator;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class SupplementsView extends AnchorPane {

    protected final LoadingDataIndicator loadingDataIndicator;
    protected final StackPane noOrdersToShow;
    protected final VBox ordersView;

    private final SupplementsViewController controller;

    public SupplementsView() {

        loadingDataIndicator = createLoadingIndicator();
        noOrdersToShow = createNoOrdersToShow();
        ordersView = createOrdersListView();

        // Later children are drawn on top, so the order list covers the other two whenever more
        // than one is visible.
        getChildren().addAll(new Node[]{loadingDataIndicator, noOrdersToShow, ordersView});

        // Must stay after the three assignments, because the controller constructor copies these
        // fields and would otherwise capture nulls.
        controller = new SupplementsViewController(this);
    }

    private LoadingDataIndicator createLoadingIndicator() {

        LoadingDataIndicator _loadingDataIndicator = new LoadingDataIndicator("Chargement des commandes", "#000000");
        _loadingDataIndicator.setVisible(false);

        AnchorPane.setTopAnchor(_loadingDataIndicator, 0.0);
        AnchorPane.setRightAnchor(_loadingDataIndicator, 0.0);
        AnchorPane.setBottomAnchor(_loadingDataIndicator, 0.0);
        AnchorPane.setLeftAnchor(_loadingDataIndicator, 0.0);

        return _loadingDataIndicator;
    }

    private StackPane createNoOrdersToShow() {

        Label lbnNoOrders = new Label("Aucune commande à afficher");
        lbnNoOrders.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR, 24.0));

        StackPane _noOrdersToShow = new StackPane(lbnNoOrders);
        _noOrdersToShow.setVisible(false);

        AnchorPane.setTopAnchor(_noOrdersToShow, 0.0);
        AnchorPane.setRightAnchor(_noOrdersToShow, 0.0);
        AnchorPane.setBottomAnchor(_noOrdersToShow, 0.0);
        AnchorPane.setLeftAnchor(_noOrdersToShow, 0.0);

        return _noOrdersToShow;
    }

    private VBox createOrdersListView() {

        VBox _ordersListView = new VBox();
        _ordersListView.setVisible(false);
        // The spacing of 10 matches the 10 that paginateOrders adds per block, and the top and
        // bottom padding add up to the 20 it reserves on the first page.
        _ordersListView.setPadding(new Insets(10, 20, 10, 20));
        _ordersListView.setSpacing(10.0);

        AnchorPane.setTopAnchor(_ordersListView, 0.0);
        AnchorPane.setRightAnchor(_ordersListView, 0.0);
        AnchorPane.setBottomAnchor(_ordersListView, 0.0);
        AnchorPane.setLeftAnchor(_ordersListView, 0.0);

        return _ordersListView;
    }

    public SupplementsViewController getController() {
        return controller;
    }
}
