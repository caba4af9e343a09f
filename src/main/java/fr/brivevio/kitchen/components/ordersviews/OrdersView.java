/*
 * Builds the orders screen as six overlapping layers on an AnchorPane: a loading indicator, a "no
 * orders" message, a single-column order list, a two-pane list with an order-lines panel and
 * previous/next buttons, and two order-detail panels. Each layer starts hidden, and the listed
 * layers are positioned by anchors. The fields are protected, so subclasses and classes in the
 * package can reach the nodes directly. OrdersViewController is constructed last with this view,
 * and it also receives the detail view's button clicks.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.components.LoadingDataIndicator;
import fr.brivevio.kitchen.components.order_info.FullOrderInfoView;
import fr.brivevio.kitchen.components.order_info.OrderLinesView;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.stage.Screen;

public class OrdersView extends AnchorPane
{

    /**
     * Conteneurs
     */
    protected final LoadingDataIndicator loadingDataIndicator;
    protected final StackPane            noOrdersToShow;

    protected final VBox  ordersListView;
    protected final HBox  ordersListView2;
    protected final FullOrderInfoView fullOrderInfo;
    protected final OrderLinesView    fullOrderLines;

    /**
     * Controller
     */
    private final OrdersViewController controller;

    /**
     * ingredientsIncluded is only passed on to the controller, and the layout built here is the
     * same either way.
     */
    public OrdersView(boolean ingredientsIncluded)
    {
        /**
         * Context = Loading
         */
        loadingDataIndicator = new LoadingDataIndicator("Chargement des commandes", "#000000");
        loadingDataIndicator.setVisible(false);
        // Anchoring all four sides at 0 stretches the layer over the whole pane. The same is done
        // for the empty message and both list layouts.
        AnchorPane.setTopAnchor(loadingDataIndicator, 0.0);
        AnchorPane.setRightAnchor(loadingDataIndicator, 0.0);
        AnchorPane.setBottomAnchor(loadingDataIndicator, 0.0);
        AnchorPane.setLeftAnchor(loadingDataIndicator, 0.0);

        /**
         * Context = No orders
         */
        noOrdersToShow = new StackPane();
        Label lbnNoOrders = new Label("Aucune commande à afficher");
        lbnNoOrders.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR, 24));
        noOrdersToShow.setVisible(false);
        noOrdersToShow.getChildren().add(lbnNoOrders);
        AnchorPane.setTopAnchor(noOrdersToShow, 0.0);
        AnchorPane.setRightAnchor(noOrdersToShow, 0.0);
        AnchorPane.setBottomAnchor(noOrdersToShow, 0.0);
        AnchorPane.setLeftAnchor(noOrdersToShow, 0.0);

        /**
         * Context = Showing orders
         */
        ordersListView = new VBox();
        ordersListView.setVisible(false);
        ordersListView.setPadding(new Insets(10.0, 20.0, 10.0, 20.0));
        ordersListView.setSpacing(10.0);
        AnchorPane.setTopAnchor(ordersListView, 0.0);
        AnchorPane.setRightAnchor(ordersListView, 0.0);
        AnchorPane.setBottomAnchor(ordersListView, 0.0);
        AnchorPane.setLeftAnchor(ordersListView, 0.0);

        ordersListView2 = new HBox();
        ordersListView2.setVisible(false);
        ordersListView2.setPadding(new Insets(10.0, 20.0, 10.0, 20.0));

        VBox vbOrders = new VBox();
        vbOrders.setSpacing(8.0);

        VBox rightPanel = new VBox();
        // The minimum height follows the primary screen rather than the window, so the right panel
        // stays nearly screen-tall even in a smaller window.
        rightPanel.setMinHeight(Screen.getPrimary().getBounds().getHeight() - 20);
        HBox.setHgrow(rightPanel, Priority.ALWAYS);

        // This lines panel is separate from the fullOrderLines field and is held in no field, so
        // it can only be reached through the scene graph.
        VBox vbLines = new OrderLinesView();

        GridPane linesSwitchingButtons = new GridPane();

        // The buttons go in columns 0 and 2, which share the width equally, while column 1 is a
        // fixed 20 px gap between them.
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.ALWAYS);
        col1.setPercentWidth(50.0);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setMinWidth(20.0);
        col2.setMaxWidth(20.0);
        ColumnConstraints col3 = new ColumnConstraints();
        col3.setHgrow(Priority.ALWAYS);
        col3.setPercentWidth(50.0);

        linesSwitchingButtons.getColumnConstraints().addAll(col1, col2, col3);
        linesSwitchingButtons.setPadding(new Insets(8.0, 8.0, 8.0, 8.0));

        Stop[] gradientStops = new Stop[]
        {
            new Stop(0, Color.web("#FB5B4E")),
            new Stop(1, Color.web("#F23F5B"))
        };
        // A proportional vertical gradient running from #FB5B4E at the top to #F23F5B at the
        // bottom, reused as the fill for both buttons.
        LinearGradient linesSwitchingButtonsGradient = new LinearGradient(0, 0, 0, 1, true, null, gradientStops);

        HBox hbPrev = new HBox();
        hbPrev.setAlignment(Pos.CENTER);
        hbPrev.setPadding(new Insets(6.0, 0.0, 6.0, 0.0));
        hbPrev.setSpacing(6.0);
        hbPrev.setBackground(new Background(new BackgroundFill(linesSwitchingButtonsGradient, new CornerRadii(8.0, 8.0, 8.0, 8.0, false), Insets.EMPTY)));

        Label txtPrev = new Label("‹");
        txtPrev.setTextFill(Color.WHITE);
        txtPrev.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 30));
        Label lbPrev = new Label("Précédent");
        lbPrev.setTextFill(Color.WHITE);
        lbPrev.setFont(Font.font("Arial", FontWeight.BOLD, FontPosture.REGULAR, 14));
        hbPrev.getChildren().addAll(txtPrev, lbPrev);

        HBox hbNext = new HBox();
        hbNext.setAlignment(Pos.CENTER);
        hbNext.setPadding(new Insets(6.0, 0.0, 6.0, 0.0));
        hbNext.setSpacing(6.0);
        hbNext.setBackground(new Background(new BackgroundFill(linesSwitchingButtonsGradient, new javafx.scene.layout.CornerRadii(8.0, 8.0, 8.0, 8.0, false), Insets.EMPTY)));
        Label lbNext = new Label("Suivant");
        lbNext.setTextFill(Color.WHITE);
        lbNext.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR, 14));
        Label txtNext = new Label("›");
        txtNext.setTextFill(Color.WHITE);
        txtNext.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 30));
        hbNext.getChildren().addAll(lbNext, txtNext);
        // Prev takes the left cell and Next the right, and the whole button row starts hidden.
        linesSwitchingButtons.add(hbPrev, 0, 0);
        linesSwitchingButtons.add(hbNext, 2, 0);
        linesSwitchingButtons.setVisible(false);

        rightPanel.getChildren().addAll(vbLines, linesSwitchingButtons);
        ordersListView2.getChildren().addAll(vbOrders, rightPanel);
        AnchorPane.setTopAnchor(ordersListView2, 0.0);
        AnchorPane.setRightAnchor(ordersListView2, 0.0);
        AnchorPane.setBottomAnchor(ordersListView2, 0.0);
        AnchorPane.setLeftAnchor(ordersListView2, 0.0);

        /**
         * Context = Showing order details
         */
        fullOrderInfo = new FullOrderInfoView();
        fullOrderInfo.setVisible(false);
        // Anchored on the top, bottom and left only, so this panel keeps its own width at the left
        // edge, while fullOrderLines below is anchored to the right edge.
        AnchorPane.setTopAnchor(fullOrderInfo, 10.0);
        AnchorPane.setBottomAnchor(fullOrderInfo, 10.0);
        AnchorPane.setLeftAnchor(fullOrderInfo, 20.0);

        fullOrderLines = new OrderLinesView();
        fullOrderLines.setVisible(false);
        fullOrderLines.setAlignment(Pos.CENTER);
        AnchorPane.setTopAnchor(fullOrderLines, 10.0);
        AnchorPane.setRightAnchor(fullOrderLines, 10.0);
        AnchorPane.setBottomAnchor(fullOrderLines, 10.0);

        /**
         * Adding everything to the layout
         */
        this.getChildren().addAll(loadingDataIndicator, noOrdersToShow, ordersListView, ordersListView2, fullOrderInfo, fullOrderLines);

        /**
         * Linking the different listeners
         */
        controller = new OrdersViewController(this, ingredientsIncluded);

        /**
         * Configuring the front-side buttons for interacting with the orders
         */
        fullOrderInfo.getController().setOnOrderInfoButtonClicked(controller);

    }

    public OrdersViewController getController()
    {
        return controller;
    }

}
