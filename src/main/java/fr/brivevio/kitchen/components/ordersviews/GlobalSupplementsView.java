/*
 * Builds the supplements screen as three stacked layers: a loading indicator, a "no supplements"
 * message, and a column holding a header row and a five-column grid of supplement cells. The
 * loading indicator, the message and the grid start hidden, while the header row stays visible.
 * The paired controller is created last and takes the package-private fields directly, so those
 * nodes are shared with it. It switches the layers on and off and fills the grid, which means the
 * fields must all be assigned before it is constructed.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.components.LoadingDataIndicator;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.stage.Screen;

public class GlobalSupplementsView extends StackPane
{

    /**
     * Package-private so that GlobalSupplementsViewController, in the same package, can read these
     * nodes in its constructor.
     */
    final LoadingDataIndicator loadingDataIndicator;
    final StackPane            noSupplementsToShow;
    final GridPane             gridSupplements;
    final Label                lblNumOrders;

    /**
     * Controller
     */
    private final GlobalSupplementsViewController controller;

    public GlobalSupplementsView()
    {
        this.setAlignment(Pos.CENTER);

        /**
         * Context = Loading
         */
        this.loadingDataIndicator = new LoadingDataIndicator("Chargement des commandes", "#000000");
        this.loadingDataIndicator.setVisible(false);

        /**
         * Context = No supplements
         */
        Label lbnNoSupplements = new Label("Aucun supplément à afficher");
        lbnNoSupplements.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR, 24));
        this.noSupplementsToShow = new StackPane(lbnNoSupplements);
        this.noSupplementsToShow.setVisible(false);

        /**
         * Context = Showing supplements
         */
        VBox vbOrders = new VBox();
        vbOrders.setSpacing(10);
        vbOrders.setPadding(new Insets(15, 5, 0, 5));

        AnchorPane anchorPane = new AnchorPane();

        Label label = new Label("Ingrédients Global");
        label.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.ITALIC, 22));
        AnchorPane.setLeftAnchor(label, 10.0);
        anchorPane.getChildren().add(label);

        this.lblNumOrders = new Label();
        lblNumOrders.setFont(Font.font("Verdana", 22));
        AnchorPane.setRightAnchor(lblNumOrders, 10.0);
        anchorPane.getChildren().add(lblNumOrders);

        vbOrders.getChildren().add(anchorPane);

        this.gridSupplements = new GridPane();
        this.gridSupplements.setHgap(10);
        this.gridSupplements.setVgap(10);
        this.gridSupplements.setPadding(new Insets(10));
        // The grid stays hidden until paginateOrders finds at least one supplement still to
        // prepare, while the header with the order count is shown regardless.
        this.gridSupplements.setVisible(false);
        vbOrders.getChildren().add(this.gridSupplements);

        // Configurer les colonnes
        for (int i = 0; i < 5; i++) {
            ColumnConstraints col = new ColumnConstraints();
            col.setPercentWidth(20);
            this.gridSupplements.getColumnConstraints().add(col);
        }

        // Configurer les rangées
        double availableHeight = Screen.getPrimary().getBounds().getHeight() - 40;
        int numRows = (int) Math.ceil(availableHeight / 120);
        for (int i = 0; i < numRows; i++)
        {
            RowConstraints row = new RowConstraints();
            row.setMinHeight(100);
            this.gridSupplements.getRowConstraints().add(row);
        }

        /**
         * Adding everything
         */
        this.getChildren().addAll(this.loadingDataIndicator, this.noSupplementsToShow, vbOrders);

        /**
         * Linking listeners
         */
        this.controller = new GlobalSupplementsViewController(this);

    }

    public GlobalSupplementsViewController getController()
    {
        return controller;
    }
}
