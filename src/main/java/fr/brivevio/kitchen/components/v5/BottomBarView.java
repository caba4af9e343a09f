/*
 * Builds a 60-pixel-high dark paging bar, at most 380 wide, in which a growing spacer pushes a
 * previous button, a next button and a page label to the right. Each button is a 90-wide VBox with
 * a 20-pixel icon above a caption. The label is a TextFlow whose first child reads "Page n / " and
 * whose second child shows the page count. BottomBarViewController rewrites those children by
 * index, so their order must stay. The controller is created last and attaches the click handlers.
 */
package fr.brivevio.kitchen.components.v5;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class BottomBarView extends HBox {

    private final BottomBarViewController controller;

    protected final VBox btnPrev;
    protected final VBox btnNext;

    protected final TextFlow lblPageInfo;

    public BottomBarView() {

        setMinHeight(60);
        setMaxHeight(60);
        setPrefHeight(60);
        setMaxWidth(380);
        setBackground(new Background(new BackgroundFill(Color.web("#1F1D2B"), null, null)));
        setPadding(new Insets(0, 10, 0, 0));
        setSpacing(20);
        setAlignment(Pos.CENTER);

        btnPrev = createButton("Précédent", "left.png");
        btnNext = createButton("Suivant", "right.png");
        lblPageInfo = createPageInfoLabel();

        // Grows to take all spare width, so the buttons and the label sit against the right edge.
        Pane emptySpace = new Pane();
        emptySpace.setPrefHeight(1);
        HBox.setHgrow(emptySpace, Priority.ALWAYS);

        getChildren().addAll(new Node[]{emptySpace, btnPrev, btnNext, lblPageInfo});

        // Must follow the field assignments, because the controller constructor reads btnPrev,
        // btnNext and lblPageInfo.
        controller = new BottomBarViewController(this);
    }

    public BottomBarViewController getController() {
        return controller;
    }

    private VBox createButton(String text, String imgFile) {

        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);
        button.setSpacing(5);
        button.setMinWidth(90);
        button.setMaxWidth(90);
        button.setPrefWidth(90);

        // getResource returns null for a missing file, so each named image must exist under
        // /images/ on the classpath or construction fails.
        ImageView img = new ImageView(new Image(this.getClass().getResource("/images/" + imgFile).toExternalForm()));
        img.setFitWidth(20);
        img.setFitHeight(20);

        Label lbl = new Label(text);
        lbl.setTextFill(Color.WHITE);
        lbl.setFont(Font.font("Verdana", 12));

        button.getChildren().addAll(new Node[]{img, lbl});

        return button;
    }

    private TextFlow createPageInfoLabel() {

        TextFlow txtFlow = new TextFlow();
        txtFlow.setTextAlignment(TextAlignment.CENTER);

        // Reads page 1 until the controller rewrites it.
        Text label1 = new Text("Page 1 / ");
        label1.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 14));
        label1.setFill(Color.WHITE);

        // Empty until setNumPages writes the page total.
        Label label2 = new Label();
        label2.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 16));
        label2.setTextFill(Color.WHITE);
        label2.setBackground(new Background(new BackgroundFill(Color.web("#FB5B4D"), new CornerRadii(3), Insets.EMPTY)));
        label2.setPadding(new Insets(4, 8, 4, 8));

        txtFlow.getChildren().addAll(new Node[]{label1, label2});

        txtFlow.setPrefHeight(30);
        txtFlow.setMinHeight(30);
        txtFlow.setMaxHeight(30);

        return txtFlow;
    }
}
