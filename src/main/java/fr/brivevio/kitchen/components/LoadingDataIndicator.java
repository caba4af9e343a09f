/*
 * Shows a centered spinner above a bold 24 pt caption made of the given text followed by " ...",
 * coloured with hexColor.
 */
package fr.brivevio.kitchen.components;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class LoadingDataIndicator extends VBox {
    public LoadingDataIndicator(String loadingText, String hexColor){
        this.setAlignment(Pos.CENTER);
        this.setSpacing(20);

        ProgressIndicator spinner = new ProgressIndicator();

        Label loadingData = new Label(loadingText + " ...");
        loadingData.setFont(Font.font("Verdana", FontWeight.BOLD, FontPosture.REGULAR, 24));
        // Color.web parses the string, so hexColor must be a valid web colour or construction
        // throws.
        loadingData.setTextFill(Color.web(hexColor));

        this.getChildren().addAll(new Node[]{spinner, loadingData});
    }
}
