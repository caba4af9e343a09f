/*
 * A centred tile that shows the word "Version" followed by Utils.APP_VERSION in white 16 pt
 * Verdana.
 */
package fr.brivevio.kitchen.components.menu_bar;

import fr.brivevio.kitchen.utils.Utils;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class VersionTab extends StackPane implements BaseTab {
    public VersionTab() {
        this.setAlignment(Pos.CENTER);
        Label lblVersion = new Label("Version "+ Utils.APP_VERSION);
        lblVersion.setFont(Font.font("Verdana", FontWeight.NORMAL, 16));
        lblVersion.setTextFill(Color.WHITE);

        getChildren().add(lblVersion);
    }
}
