/*
 * Lays out the fixed-width order summary panel: a header row with the order number and type, then
 * an anchored area that holds the elapsed time, a note or customer badge, an alternate timer and a
 * prepared/total product counter. Most widgets are left empty here and are package-private fields,
 * so code in the same package, such as the controller, can fill in their text and images.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class OrderInfoView extends ShadowedVBox {

    final HBox hbOrderData;
    final Label lblNumOrder;
    final ImageView imgOrderType;
    final Label lblOrderType;
    final HBox hbTimeDataAlt;
    final Label lblElapsedTimeAlt;
    final HBox hbTimeData;
    final ImageView imgTimer;
    final Label lblElapsedTime;
    final Label lblNumPrepared;
    final Label separator;
    final Label lblNumTotal;
    final HBox hbNoteOrCustomer;
    final Label noteOrCustomer;
    final ImageView imgNote;

    private final OrderInfoViewController controller;

    public OrderInfoView(double widthInfo) {

        // Bloc avec les infos de la commande
        setPrefWidth(widthInfo);
        // With the preferred width, equal min and max widths pin the panel to widthInfo, so the
        // row can't stretch or shrink it.
        setMinWidth(widthInfo);
        setMaxWidth(widthInfo);
        // Bottom padding is zero, which leaves the space below to the growing bottom spacer.
        setPadding(new Insets(8, 8, 0, 8));

        // Bloc avec les données de la commande
        hbOrderData = new HBox();
        hbOrderData.setAlignment(Pos.CENTER);
        hbOrderData.setPadding(new Insets(5, 8, 5, 8));

        Label num = new Label("N°");
        num.setTextFill(Color.WHITE);
        num.setFont(Font.font("Arial", FontWeight.BOLD, 12));
        // Moved down 4 px so the small 12pt prefix sits lower, beside the 26pt number.
        num.setTranslateY(4);

        lblNumOrder = new Label();
        lblNumOrder.setTextFill(Color.WHITE);
        lblNumOrder.setFont(Font.font("Arial", FontWeight.BOLD, 26));

        Pane pEmpty = new Pane();
        // This growing empty pane pushes the type icon and its label to the right edge of the
        // header.
        HBox.setHgrow(pEmpty, javafx.scene.layout.Priority.ALWAYS);

        imgOrderType = new ImageView();
        imgOrderType.setPreserveRatio(true);
        // Only the height is fixed; with the ratio kept, the width follows the image.
        imgOrderType.setFitHeight(24);

        lblOrderType = new Label();
        lblOrderType.setTextFill(Color.WHITE);
        lblOrderType.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        lblOrderType.setPadding(new Insets(0, 0, 0, 5));

        hbOrderData.getChildren().addAll(num, lblNumOrder, pEmpty, imgOrderType, lblOrderType);

        //Bloc pour forcer le temps écoulé et le nombre d'articles sur 2 lignes
        Pane pSpaceV = new Pane();
        // Keeps a gap of at least 10 px and shares any extra height with the bottom spacer, which
        // places the time row between them.
        pSpaceV.setMinHeight(10);
        VBox.setVgrow(pSpaceV, Priority.ALWAYS);

        AnchorPane apTimeData = new AnchorPane();

        //Temps alternatif
        hbTimeDataAlt = new HBox();
        hbTimeDataAlt.setAlignment(Pos.CENTER);
        hbTimeDataAlt.setSpacing(6);

        lblElapsedTimeAlt = new Label();
        lblElapsedTimeAlt.setTextFill(Color.BLACK);
        lblElapsedTimeAlt.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        // The image must exist on the classpath, or getResource returns null and toExternalForm
        // throws, and building the panel fails.
        ImageView imgTimerAlt = new ImageView(new Image(getClass().getResource("/images/timer_red.png").toExternalForm()));
        imgTimerAlt.setPreserveRatio(true);
        imgTimerAlt.setFitHeight(16);

        hbTimeDataAlt.getChildren().addAll(imgTimerAlt, lblElapsedTimeAlt);

        //Bloc donnée temps
        hbTimeData = new HBox();
        hbTimeData.setAlignment(Pos.CENTER);
        hbTimeData.setSpacing(2);

        // Starts with no image, unlike the alternate timer, so nothing shows here until one is
        // set.
        imgTimer = new ImageView();
        imgTimer.setPreserveRatio(true);
        imgTimer.setFitHeight(28);

        lblElapsedTime = new Label();
        // Same red as the note badge background.
        lblElapsedTime.setTextFill(Color.web("#eb5757"));
        lblElapsedTime.setFont(Font.font("Arial", FontWeight.BOLD, 18));
        lblElapsedTime.setTranslateY(2);

        hbTimeData.getChildren().addAll(imgTimer, lblElapsedTime);

        //Commentaire/Numéro client
        hbNoteOrCustomer = new HBox();
        hbNoteOrCustomer.setAlignment(Pos.CENTER);
        // The badge gets a red background with 6 px rounded corners.
        hbNoteOrCustomer.setBackground(new Background(new BackgroundFill(Color.web("#EB5757"),new CornerRadii(6),null)));
        hbNoteOrCustomer.setPadding(new Insets(0,4,0,4));
        hbNoteOrCustomer.setSpacing(2);

        noteOrCustomer = new Label();
        noteOrCustomer.setFont(Font.font("Arial", FontWeight.NORMAL, 16));
        noteOrCustomer.setTextFill(Color.WHITE);

        hbNoteOrCustomer.getChildren().add(noteOrCustomer);

        imgNote = new ImageView(new Image(getClass().getResource("/images/note.png").toExternalForm()));
        imgNote.setFitWidth(24);
        imgNote.setFitHeight(24);

        hbNoteOrCustomer.getChildren().add(imgNote);

        //Bloc nombre d'articles
        HBox hbNumProduct = new HBox();
        hbNumProduct.setAlignment(Pos.CENTER);

        lblNumPrepared = new Label();
        lblNumPrepared.setFont(Font.font("Arial", FontWeight.BOLD, 32));

        // Thin 10pt spaces make small gaps on each side of the 44pt slash between the prepared and
        // total counts.
        Label sp = new Label(" ");
        sp.setFont(Font.font("Arial", FontWeight.NORMAL, 10));

        separator = new Label("/");
        separator.setFont(Font.font("Arial", FontWeight.BOLD, 44));

        Label sp2 = new Label(" ");
        sp2.setFont(Font.font("Arial", FontWeight.NORMAL, 10));

        lblNumTotal = new Label();
        lblNumTotal.setTextFill(Color.BLACK);

        Pane pHSpace = new Pane();
        pHSpace.setPrefWidth(10);

        Pane pSpaceVbot = new Pane();
        VBox.setVgrow(pSpaceVbot, Priority.ALWAYS);

        hbNumProduct.getChildren().addAll(lblNumPrepared, sp, separator, sp2, lblNumTotal);

        // Child order sets paint order: where the anchored boxes overlap, later children are drawn
        // on top.
        apTimeData.getChildren().addAll(hbTimeData, hbNoteOrCustomer, hbTimeDataAlt, hbNumProduct);

        //Infos Temps
        AnchorPane.setTopAnchor(hbTimeData,0.0);
        AnchorPane.setBottomAnchor(hbTimeData,0.0);
        // The time box and the note badge get the same left, top and bottom anchors, so they sit
        // in the same spot.
        AnchorPane.setLeftAnchor(hbTimeData,0.0);

        //Infos Note/Numero client
        AnchorPane.setTopAnchor(hbNoteOrCustomer,0.0);
        // The badge is raised 5 px from that shared position.
        AnchorPane.setBottomAnchor(hbNoteOrCustomer,0.0);
        AnchorPane.setLeftAnchor(hbNoteOrCustomer,0.0);
        hbNoteOrCustomer.setTranslateY(-5);

        //Temps alternatif mis au dessus des articles
        hbTimeDataAlt.setTranslateY(-7);
        // Raised 7 px from the top-right anchor, the same corner the counter uses.
        AnchorPane.setTopAnchor(hbTimeDataAlt,0.0);
        AnchorPane.setRightAnchor(hbTimeDataAlt,0.0);

        //Infos articles
        AnchorPane.setTopAnchor(hbNumProduct,0.0);
        // The counter is anchored right over the full row height, opposite the left-anchored time
        // and note boxes.
        AnchorPane.setRightAnchor(hbNumProduct,0.0);
        AnchorPane.setBottomAnchor(hbNumProduct,0.0);

        // The two growing spacers around apTimeData share the height left after the header, with
        // the top one kept at 10 px or more.
        getChildren().addAll(hbOrderData, pSpaceV, apTimeData, pSpaceVbot);

        // Created after every field is assigned, so the controller receives a fully built view.
        controller = new OrderInfoViewController(this);
    }

    public OrderInfoViewController getController() {
        return controller;
    }
}
