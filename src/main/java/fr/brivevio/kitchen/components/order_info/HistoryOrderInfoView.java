/*
 * Builds one fixed-height row of the order history as a one-row grid with four equally growing
 * columns: order number, type icon and name, a timer icon with the preparation time, and a
 * prepared/total count with an "Article(s)" caption. The labels start empty and are exposed as
 * protected fields. The constructor ends by creating a HistoryOrderInfoViewController, which
 * copies those references and fills them in updateContent. The timer image is loaded once and
 * shared by every row.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class HistoryOrderInfoView extends ShadowedGridPane {
    /**
     * These fields are protected, so the controller in the same package can copy them in its
     * constructor.
     */
    protected final Label lblNumOrder;
    protected final ImageView imgOrderType;
    protected final Label lblOrderType;
    protected final Label lblPreparationTime;
    protected final Label lblNumPreparedProducts;
    protected final Label lblArticle;

    private final HistoryOrderInfoViewController controller;

    private static Image timerImage;

    /**
     * Loads the image on the first call and returns the cached instance after that, so a long
     * history list decodes the image only once.
     */
    private static Image getTimerImage() {
        if (timerImage == null) {
            timerImage = new Image(HistoryOrderInfoView.class.getResource("/images/timer_red.png").toExternalForm());
        }
        return timerImage;
    }

    /**
     * The same value is used as pref, min and max height, so every row is exactly 70 px tall and
     * callers can compute a list's height from the number of rows.
     */
    public static final double HEIGHT = 70;

    public HistoryOrderInfoView() {
        this.setAlignment(Pos.CENTER);
        this.setPrefHeight(HEIGHT);
        this.setMinHeight(HEIGHT);
        this.setMaxHeight(HEIGHT);
        HBox hbNumOrder = new HBox();
        hbNumOrder.setAlignment(Pos.CENTER);
        Label lblNum = new Label("N°");
        lblNum.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
        lblNumOrder = new Label();
        lblNumOrder.setFont(Font.font("Verdana", FontWeight.BOLD, 18));
        hbNumOrder.getChildren().addAll(lblNum, lblNumOrder);

        VBox vbOrderType = new VBox();
        vbOrderType.setAlignment(Pos.CENTER);
        vbOrderType.setSpacing(2);
        imgOrderType = new ImageView();
        // Both fit dimensions are fixed with no preserve ratio, so every type icon is drawn at
        // 24×24 whatever its shape.
        imgOrderType.setFitHeight(24);
        imgOrderType.setFitWidth(24);
        lblOrderType = new Label();
        lblOrderType.setFont(Font.font("Verdana", FontWeight.NORMAL, 14));
        // White is only the starting colour; updateContent replaces it with the colour for the
        // order.
        lblOrderType.setTextFill(Color.WHITE);
        vbOrderType.getChildren().addAll(imgOrderType, lblOrderType);

        VBox vbPreparationTime = new VBox();
        vbPreparationTime.setAlignment(Pos.CENTER);
        vbPreparationTime.setSpacing(2);
        ImageView imgTimer = new ImageView(getTimerImage());
        imgTimer.setFitHeight(24);
        imgTimer.setFitWidth(24);
        lblPreparationTime = new Label();
        lblPreparationTime.setFont(Font.font("Verdana", FontWeight.BOLD, 14));
        vbPreparationTime.getChildren().addAll(imgTimer, lblPreparationTime);

        VBox vbNumPreparedProducts = new VBox();
        vbNumPreparedProducts.setAlignment(Pos.CENTER);
        vbNumPreparedProducts.setSpacing(2);
        lblNumPreparedProducts = new Label();
        lblNumPreparedProducts.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        lblArticle = new Label();
        lblArticle.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        vbNumPreparedProducts.getChildren().addAll(lblNumPreparedProducts, lblArticle);

        // Arguments are (node, column, row), giving four columns in row 0.
        this.add(hbNumOrder, 0, 0);
        this.add(vbOrderType, 1, 0);
        this.add(vbPreparationTime, 2, 0);
        this.add(vbNumPreparedProducts, 3, 0);

        // All four columns grow equally, so extra width is split among them instead of going to
        // the last one.
        GridPane.setHgrow(hbNumOrder, Priority.ALWAYS);
        GridPane.setHgrow(vbOrderType, Priority.ALWAYS);
        GridPane.setHgrow(vbPreparationTime, Priority.ALWAYS);
        GridPane.setHgrow(vbNumPreparedProducts, Priority.ALWAYS);

        controller = new HistoryOrderInfoViewController(this);
    }

    public HistoryOrderInfoViewController getController() {
        return controller;
    }
}
