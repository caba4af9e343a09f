/*
 * Shows two equal-width icon buttons in the menu bar: one exits the process with status 0, and the
 * other asks the given AbstractController to display its settings. Both are built by createTab,
 * which stacks a caption under an icon scaled to half the tab's size, over a transparent indicator
 * strip.
 */
package fr.brivevio.kitchen.components.menu_bar;

import fr.brivevio.kitchen.controllers.AbstractController;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ControlsTab extends HBox implements BaseTab {

    public ControlsTab(final AbstractController controller) {
        setAlignment(Pos.CENTER);

        final Node shutDownTab = createTab("shutdown.jpg", "Fermer");
        shutDownTab.setOnMouseClicked(event -> System.exit(0) );
        // Both tabs grow horizontally, so they share the bar's width evenly.
        HBox.setHgrow(shutDownTab, Priority.ALWAYS);

        final Node settingsTab = createTab("settings.jpg", "Paramètres");
        settingsTab.setOnMouseClicked(event -> controller.displaySetting() );
        HBox.setHgrow(settingsTab, Priority.ALWAYS);

        getChildren().addAll(shutDownTab, settingsTab);
    }

    private StackPane createTab(final String filename, final String name) {
        final StackPane tab = new StackPane();
        // This is a transparent strip 3 pixels high, stretched across the top of the tab by
        // binding its width; nothing here gives it a colour.
        final Rectangle indicatorBar = new Rectangle(0, 3, Color.TRANSPARENT);
        indicatorBar.widthProperty().bind(tab.widthProperty());
        StackPane.setAlignment(indicatorBar, Pos.TOP_LEFT);

        final VBox vbox = new VBox();
        vbox.setSpacing(2);
        vbox.setAlignment(Pos.CENTER);
        final Label label = new Label(name);
        label.setTextFill(Color.WHITE);
        label.setFont(Font.font("Arial", FontWeight.NORMAL, 10));
        final Image shutdown = new Image(getClass().getResource("/images/" + filename).toExternalForm());
        final ImageView imageView = new ImageView(shutdown);
        imageView.setPreserveRatio(true);
        // These bindings keep the icon within half the tab's width and half its height, with its
        // aspect ratio preserved, as the tab resizes.
        imageView.fitWidthProperty().bind(tab.widthProperty().divide(2));
        imageView.fitHeightProperty().bind(tab.heightProperty().divide(2));
        vbox.getChildren().addAll(imageView, label);

        tab.getChildren().addAll(indicatorBar, vbox);
        return tab;
    }

}
