/*
 * Builds the large card for one order as a vertical stack: a header with the number and type, a
 * timer row, a prepared/total count, and a dark panel holding Previous, Next and Close buttons.
 * Every node the content depends on is kept in a package-private final field. The last step of the
 * constructor creates an OrderInfoViewController with this view, which can reach those fields from
 * the same package. The view only builds the layout and sets no text for the order.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class FullOrderInfoView extends ShadowedVBox {
    final HBox hbOrderData;
    final Label lblNumOrder;
    final ImageView imgOrderType;
    final Label lblOrderType;

    final HBox hbTimeData;
    final ImageView imgTimer;
    final Label lblElapsedTime;

    final Label lblNumPrepared;
    final Label separator;
    final Label lblNumTotal;

    final VBox btnPrev;
    final VBox btnNext;
    final StackPane btnClose;

    private final OrderInfoViewController controller;

    public FullOrderInfoView() {
        // Bottom padding is zero, so the button panel added last sits flush with the card's bottom
        // edge.
        this.setPadding(new Insets(8, 8, 0, 8));

        hbOrderData = new HBox();
        hbOrderData.setAlignment(Pos.CENTER);
        hbOrderData.setPadding(new Insets(5, 8, 5, 8));

        Label n = new Label("N°");
        n.setTextFill(Color.WHITE);
        n.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        // Moves the small 12 pt "N°" down 4 px so it lines up with the lower part of the 26 pt
        // number beside it.
        n.setTranslateY(4);

        lblNumOrder = new Label();
        lblNumOrder.setTextFill(Color.WHITE);
        lblNumOrder.setFont(Font.font("Arial", FontWeight.BOLD, 26));
        // This pane takes all the spare width, which pushes the type icon and label to the right
        // edge of the header.
        Pane fillerSpace = new Pane();
        HBox.setHgrow(fillerSpace, Priority.ALWAYS);
        imgOrderType = new ImageView();
        // Only the height is fixed, so with preserve ratio the width follows each image's
        // proportions.
        imgOrderType.setPreserveRatio(true);
        imgOrderType.setFitHeight(24);
        lblOrderType = new Label();
        lblOrderType.setTextFill(Color.WHITE);
        lblOrderType.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        lblOrderType.setPadding(new Insets(0, 0, 0, 5));

        hbOrderData.getChildren().addAll(n, lblNumOrder, fillerSpace, imgOrderType, lblOrderType);

        // Together with fillerSpace2, this pane shares the spare vertical space, and its minimum
        // height of 10 keeps a gap under the header even when the card is short.
        Pane fillerSpace1 = new Pane();
        fillerSpace1.setMinHeight(10);
        VBox.setVgrow(fillerSpace1, Priority.ALWAYS);


        hbTimeData = new HBox();
        hbTimeData.setAlignment(Pos.CENTER);
        hbTimeData.setSpacing(2);
        String imagePath = "/images/timer_red.png";
        // getResource returns null when the image is missing from the classpath, so
        // toExternalForm() would make this constructor throw.
        imgTimer = new ImageView(new Image(getClass().getResource(imagePath).toExternalForm()));
        imgTimer.setPreserveRatio(true);
        imgTimer.setFitHeight(28);
        lblElapsedTime = new Label();
        lblElapsedTime.setTextFill(Color.web("#eb5757"));
        lblElapsedTime.setFont(Font.font("Arial", FontWeight.BOLD, 18));
        lblElapsedTime.setTranslateY(2);

        hbTimeData.getChildren().addAll(imgTimer, lblElapsedTime);

        HBox clientData = new HBox();
        clientData.setAlignment(Pos.CENTER);

        lblNumPrepared = new Label();
        lblNumPrepared.setFont(Font.font("Arial", FontWeight.BOLD, 32));
        // The two one-space labels in a 10 pt font act as narrow gaps on each side of the larger
        // 44 pt slash.
        Label emptyLabel1 = new Label(" ");
        emptyLabel1.setFont(Font.font("Arial", FontWeight.NORMAL, 10));
        separator = new Label("/");
        separator.setFont(Font.font("Arial", FontWeight.BOLD, 44));
        Label emptyLabel2 = new Label(" ");
        emptyLabel2.setFont(Font.font("Arial", FontWeight.NORMAL, 10));
        lblNumTotal = new Label();
        lblNumTotal.setTextFill(Color.BLACK);
        lblNumTotal.setFont(Font.font("Arial", FontWeight.BOLD, 32));

        Pane fillerSpace2 = new Pane();
        VBox.setVgrow(fillerSpace2, Priority.ALWAYS);

        clientData.getChildren().addAll(lblNumPrepared, emptyLabel1, separator, emptyLabel2, lblNumTotal);


        VBox extraButtons = new VBox();
        extraButtons.setPadding(new Insets(8, 8, 8, 8));
        extraButtons.setSpacing(8);
        extraButtons.setBackground(new Background(new BackgroundFill(
                Color.web("#1A1D26"),
                new CornerRadii(8, 8, 8, 8, false),
                Insets.EMPTY
        )));

        Stop[] gradientStops = new Stop[]{
                new Stop(0, Color.web("#FB5B4E")),
                new Stop(1, Color.web("#F23F5B"))
        };
        // The proportional coordinates (0,0)→(0,1) give a top-to-bottom gradient scaled to each
        // button's own height, so one gradient object serves both buttons.
        LinearGradient scrollButtonsGradient = new LinearGradient(0, 0, 0, 1, true, null, gradientStops);
        btnPrev = new VBox();
        btnPrev.setAlignment(Pos.CENTER);
        btnPrev.setPadding(new Insets(6, 0, 6, 0));
        btnPrev.setBackground(new Background(new BackgroundFill(
                scrollButtonsGradient,
                new CornerRadii(8, 8, 8, 8, false),
                Insets.EMPTY
        )));
        Label lefArrow = new Label("‹");
        lefArrow.setTextFill(Color.WHITE);
        lefArrow.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 30));
        Label txtPrev = new Label("Précédent");
        txtPrev.setTextFill(Color.WHITE);
        txtPrev.setFont(Font.font("Arial",  FontWeight.BOLD, FontPosture.REGULAR,14));
        btnPrev.getChildren().addAll(lefArrow, txtPrev);

        btnNext = new VBox();
        btnNext.setAlignment(Pos.CENTER);
        btnNext.setPadding(new Insets(6, 0, 6, 0));
        btnNext.setBackground(new Background(new BackgroundFill(
                scrollButtonsGradient,
                new CornerRadii(8, 8, 8, 8, false),
                Insets.EMPTY
        )));
        Label rightArrow = new Label("›");
        rightArrow.setTextFill(Color.WHITE);
        rightArrow.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR,30));
        Label txtNext = new Label("Suivant");
        txtNext.setTextFill(Color.WHITE);
        txtNext.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR,14));
        btnNext.getChildren().addAll(rightArrow, txtNext);

        // Both buttons grow horizontally, so they share the row's width instead of keeping their
        // text width.
        HBox.setHgrow(btnPrev, Priority.ALWAYS);
        HBox.setHgrow(btnNext, Priority.ALWAYS);

        HBox changeLinesButtons = new HBox();
        changeLinesButtons.setSpacing(6);
        changeLinesButtons.getChildren().addAll(btnPrev, btnNext);

        extraButtons.getChildren().add(changeLinesButtons);

        // The 16 px padding on every side gives the Close label a large tap area.
        btnClose = new StackPane();
        btnClose.setPadding(new Insets(16));
        btnClose.setBackground(new Background(new BackgroundFill(
                Color.WHEAT,
                new CornerRadii(8, 8, 8, 8, false),
                Insets.EMPTY
        )));
        Label txtClose = new Label("FERMER");
        txtClose.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR,14));
        btnClose.getChildren().add(txtClose);
        extraButtons.getChildren().add(btnClose);


        // The order of the children is the top-to-bottom order of the card.
        getChildren().addAll(hbOrderData, fillerSpace1, hbTimeData, clientData, fillerSpace2, extraButtons);

        // The controller is created only after every field is assigned, so it never sees an
        // unbuilt node.
        controller = new OrderInfoViewController(this);
    }

    public OrderInfoViewController getController() {
        return controller;
    }
}
