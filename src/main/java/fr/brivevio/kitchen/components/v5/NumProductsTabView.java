/*
 * A badge fixed at 180 wide that shows an order count next to a French word, on a vertical
 * gradient built from the caller's stops.
 */
package fr.brivevio.kitchen.components.v5;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public final class NumProductsTabView extends HBox {

    private final Label numberLabel;
    private final Label textLabel;

    public NumProductsTabView(Stop[] gradientStops){

        // Proportional coordinates from 0,0 to 0,1 spread the stops from top to bottom across the
        // node's height.
        LinearGradient gradient = new LinearGradient(
                0, 0, 0, 1, true, null,
                gradientStops
        );

        // The radii run top-left, top-right, bottom-right, bottom-left, so only the two bottom
        // corners are rounded, by 8.
        setBackground(new Background(new BackgroundFill(gradient, new CornerRadii(0, 0, 8, 8, false), null)));
        setMinWidth(180);
        setMaxWidth(180);
        setPrefWidth(180);
        setAlignment(Pos.CENTER);
        setSpacing(10);

        numberLabel = new Label();
        numberLabel.setTextFill(Color.WHITE);
        numberLabel.setFont(Font.font("Arial", FontWeight.BOLD, FontPosture.ITALIC, 24));

        textLabel = new Label();
        textLabel.setTextFill(Color.WHITE);
        textLabel.setFont(Font.font("Arial", FontWeight.BOLD, FontPosture.ITALIC, 20));

        getChildren().addAll(numberLabel, textLabel);
    }

    public void setNumProducts(int numProducts){
        numberLabel.setText(String.valueOf(numProducts));
        // The plural applies only above one: 0 and 1 read Commande, and 2 reads Commandes.
        textLabel.setText("Commande" + (numProducts > 1 ? "s" : ""));
    }

}
