/*
 * Builds the top bar: a fixed 60 px strip with a row laid over it. The row holds the shutdown
 * button, product counter, current and history tabs, date switcher, a growing spacer, the clock
 * and the settings button. The controls are kept in protected fields that TopBarViewController
 * reads in its constructor, so the controller is created last, after every field is assigned.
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;

public class TopBarView extends StackPane {

    protected final NumProductsTabView numProductsTabView;

    protected final OrderTabView btnCurrentOrders;
    protected final OrderTabView btnHistoryOrders;

    protected final DateSwitcher dateSwitcher;
    protected final ClockView clockView;
    protected final VBox btnSettings;
    protected final VBox btnShutdown;

    /**
     * Created at the end of the constructor and exposed through getController.
     */
    private final TopBarViewController controller;

    public TopBarView() {

        setAlignment(Pos.TOP_CENTER);
        setBackground(new Background(new BackgroundFill(Color.web("#1B1A26"),null,null)));


        StackPane background = new StackPane();
        background.setMinHeight(60);
        background.setMaxHeight(60);
        background.setPrefHeight(60);
        background.setBackground(new Background(new BackgroundFill(Color.web("#1F1D2B"),null,null)));

        HBox hbContent = new HBox();
        hbContent.setPadding(new Insets(0,20,0,20));
        hbContent.setSpacing(25);
        hbContent.setAlignment(Pos.TOP_CENTER);

        Stop[] numProductsGradient = new Stop[] { new javafx.scene.paint.Stop(0, Color.web("#FB5B4E")), new javafx.scene.paint.Stop(1, Color.web("#F23F5B"))};

        btnShutdown = createButton("Fermer", "shutdown.jpg");
        numProductsTabView = new NumProductsTabView(numProductsGradient);
        // The product tab is 10 px taller than the 60 px strip, 70 px, so it reaches below the
        // strip.
        numProductsTabView.setPrefHeight(background.getPrefHeight()+10);

        btnCurrentOrders = new OrderTabView("En cours");
        btnHistoryOrders = new OrderTabView("Historique");
        dateSwitcher = new DateSwitcher();
        clockView = new ClockView();
        btnSettings = createButton("Paramètres", "settings.png");

        // Empty Pane that expands to fill the remaining space
        Pane emptySpace = new Pane();
        // The spacer's Hgrow ALWAYS absorbs the free width, pushing the clock and settings button
        // to the right edge.
        emptySpace.setPrefHeight(1);
        HBox.setHgrow(emptySpace, Priority.ALWAYS);

        // The order of children here is their left-to-right order on screen.
        hbContent.getChildren().addAll(
                btnShutdown,
                numProductsTabView,
                btnCurrentOrders,
                btnHistoryOrders,
                dateSwitcher,emptySpace,clockView,btnSettings);

        // Later StackPane children draw on top, so the row is laid over the strip, and both sit
        // top-centered by this pane's alignment.
        this.getChildren().addAll(background,hbContent);

        this.controller = new TopBarViewController(this);

    }

    public TopBarViewController getController(){
        return this.controller;
    }

    /**
     * Builds a 90 px wide column with a 20 by 20 icon, loaded from the /images/ classpath folder,
     * above a white label. If the resource is missing, getResource returns null and the call
     * throws.
     */
    private VBox createButton(String text,String imgFile){
        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);
        button.setSpacing(5);
        button.setMinWidth(90);
        button.setMaxWidth(90);
        button.setPrefWidth(90);
        ImageView img = new ImageView(new Image(getClass().getResource("/images/"+imgFile).toExternalForm()));
        img.setFitWidth(20);
        img.setFitHeight(20);
        Label lbl = new Label(text);
        lbl.setTextFill(Color.WHITE);
        lbl.setFont(Font.font("Verdana", 12));
        button.getChildren().addAll(img, lbl);
        return button;
    }
}
