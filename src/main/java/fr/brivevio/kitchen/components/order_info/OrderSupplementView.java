/*
 * Builds a card with a rounded grey border. On top sits a black header strip holding a counter
 * label. Below it, a bold, centred, wrapping supplement label grows to fill the remaining space.
 * The view only builds these nodes and exposes them through protected fields. The controller
 * created at the end receives the view itself, so it can fill in the labels.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class OrderSupplementView extends VBox {

    protected final StackPane spCounter;
    protected final HBox hbSupplement;
    protected final Label lblCounter;
    protected final Label lblSupplement;
    private final OrderSupplementViewController controller;

    public OrderSupplementView() {
        BorderStroke borderStroke = new BorderStroke(
                Color.GRAY,
                BorderStrokeStyle.SOLID,
                new CornerRadii(10d, 10d, 10d, 10d, false),
                new BorderWidths(1d));
        setBorder(new Border(borderStroke));

        // Counter view
        lblCounter = new Label();
        lblCounter.setTextFill(Color.WHITE);
        lblCounter.setFont(Font.font("Verdana", FontWeight.BOLD, 14));
        spCounter = new StackPane(lblCounter);
        // Only the header's top corners are rounded, with the same radius of 10 as the border, so
        // the strip fits inside the card's outline.
        spCounter.setBackground(new Background(new BackgroundFill(Color.BLACK, new CornerRadii(10d, 10d, 0d, 0d, false), Insets.EMPTY)));
        spCounter.setPadding(new Insets(6, 0, 6, 0));

        // Supplement view
        hbSupplement = new HBox();
        lblSupplement = new Label();
        lblSupplement.setPadding(new Insets(5,3,3,5));
        lblSupplement.setWrapText(true);
        lblSupplement.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        lblSupplement.setTextAlignment(TextAlignment.CENTER);
        StackPane spSupplementWrapper = new StackPane(lblSupplement);
        spSupplementWrapper.setAlignment(Pos.CENTER);
        // The wrapper takes all horizontal space and hbSupplement all vertical space, so the label
        // stays centred however the card is sized.
        HBox.setHgrow(spSupplementWrapper, Priority.ALWAYS);
        hbSupplement.setPadding(new Insets(2));
        hbSupplement.getChildren().add(spSupplementWrapper);
        VBox.setVgrow(hbSupplement, Priority.ALWAYS);

        // Add them
        getChildren().addAll(spCounter, hbSupplement);
        // Created last so every field the controller may reach through the view is already
        // assigned.
        controller = new OrderSupplementViewController(this);
    }

    public OrderSupplementViewController getController() {
        return controller;
    }
}
