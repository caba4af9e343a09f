/*
 * A fixed 40-pixel-high band, filled with the given colour, that shows a centred, bold, white
 * count of products not displayed.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class MoreProductsView extends StackPane {

    private final Label lblMoreProducts;

    public MoreProductsView(Color color, int numMoreProducts) {
        setMinHeight(40);
        setMaxHeight(40);
        setAlignment(Pos.CENTER);
        // Null corner radii and insets give a square fill that covers the whole pane.
        setBackground(new Background(new BackgroundFill(color,null,null)));

        // For 1 the text is "+ 1 PRODUIT" and for 3 it is "+ 3 PRODUITS"; 0 and negative counts
        // take the singular form.
        lblMoreProducts = new Label("+ " + numMoreProducts + " PRODUIT" + (numMoreProducts > 1 ? "S" : ""));
        lblMoreProducts.setFont(Font.font("Verdana", FontWeight.BOLD, 14));
        lblMoreProducts.setTextFill(Color.WHITE);

        getChildren().add(lblMoreProducts);
    }
}
