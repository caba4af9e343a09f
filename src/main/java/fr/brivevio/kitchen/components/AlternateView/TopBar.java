/*
 * Builds the 60 px top navigation bar as one row of icon-over-label buttons: previous, current,
 * planned and history, then a date switcher and next. A growing spacer pushes settings and
 * shutdown to the right edge. The buttons are plain VBoxes kept in protected fields with no
 * handlers attached here. A TopBarController is created last with this instance, after every field
 * is assigned.
 */
package fr.brivevio.kitchen.components.AlternateView;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class TopBar extends HBox {

    protected final VBox btnPrev;
    protected final VBox btnNext;
    protected final VBox btnCurrentOrders;
    protected final VBox btnPlannedOrders;
    protected final VBox btnHistoryOrders;
    protected final DateSwitcher dateSwitcher;
    protected final VBox btnSettings;
    protected final VBox btnShutdown;
    private final TopBarController controller;

    public TopBar() {
        super();

        setMinHeight(60);
        setMaxHeight(60);
        setPrefHeight(60);
        setBackground(new Background(new BackgroundFill(Color.web("#1F1D2B"), null, null)));
        setPadding(new Insets(0, 20, 0, 20));
        setSpacing(25);
        setAlignment(Pos.CENTER);

        // The order of the creation calls does not set the on-screen order. The getChildren list
        // below does.
        btnPrev = createButton("Précédent", "left.png");
        btnCurrentOrders = createButton("En cours", "current_white.png");
        btnPlannedOrders = createButton("Planifié", "current_white.png");
        btnHistoryOrders = createButton("Historique", "history_white.png");
        dateSwitcher = new DateSwitcher();
        btnNext = createButton("Suivant", "right.png");
        btnSettings = createButton("Paramètres", "settings.png");
        btnShutdown = createButton("Fermer", "shutdown.jpg");

        // Spacer Pane
        Pane emptySpace = new Pane();
        emptySpace.setPrefHeight(1);
        HBox.setHgrow(emptySpace, Priority.ALWAYS);

        getChildren().addAll(btnPrev, btnCurrentOrders, btnPlannedOrders, btnHistoryOrders, dateSwitcher, btnNext, emptySpace, btnSettings, btnShutdown);

         // Controller
        controller = new TopBarController(this);
    }

     public TopBarController getController(){
        return controller;
    }

    /**
     * Each button is a fixed 90 px column with a 20 px icon above its label. Missing images make
     * getResource return null, and construction then fails with a NullPointerException.
     */
    private VBox createButton(String text, String imgFile) {
        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);
        button.setSpacing(5);
        button.setMinWidth(90);
        button.setMaxWidth(90);
        button.setPrefWidth(90);

        ImageView img = new ImageView(new Image(getClass().getResource("/images/" + imgFile).toExternalForm()));
        img.setFitWidth(20);
        img.setFitHeight(20);

        Label lbl = new Label(text);
        lbl.setTextFill(Color.WHITE);
        lbl.setFont(Font.font("Verdana", 12));

        button.getChildren().addAll(img, lbl);
        return button;
    }


}
