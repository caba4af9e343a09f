package fr.brivevio.kitchen.components.menu_bar;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * This class is a specialized BaseTab used to display a number of products.
 * It extends StackPane and implements BaseTab to be compatible with the MenuBarController.
 */
public final class NumProductsTab extends StackPane implements BaseTab {

    // region Private Fields

    /**
     * A Label to display the text indicating the number of products.
     */
    private final Label label;

    // endregion

    // region Public Constructors

    /**
     * Constructs a NumProductsTab instance with specified gradient stops.
     *
     * @param gradientStops The gradient stops to create the background gradient.
     */
    public NumProductsTab(Stop[] gradientStops) {
        // The tab is never shorter than 80 px.
        this.setMinHeight(80);

        // Set the background
        LinearGradient gradient = new LinearGradient(0, 0, 0, 1, true, null, gradientStops);
        // Vertical gradient, top to bottom. The 8 px inset keeps the fill off the edges, and the
        // false flag makes the radii absolute pixels.
        setBackground(new Background(new BackgroundFill(gradient, new CornerRadii(8,8,8,8,false), new Insets(8))));

        // Create a label to display the number of products
        label = new Label("0\nProduit");
        label.setTextFill(Color.WHITE);
        label.setFont(Font.font("Arial", FontWeight.BOLD, FontPosture.ITALIC, 20));
        label.setTextAlignment(TextAlignment.CENTER);
        getChildren().add(label);
    }

    // endregion

    // region Public methods

    /**
     * Sets the number of products and updates the label text.
     *
     * @param numProducts The number of products.
     */
    public void setNumProducts(int numProducts) {
        // Plural only above 1: 0 and 1 read "Produit", while 3 reads "3" with "Produits" on the
        // next line.
        label.setText(numProducts + "\nProduit" + (numProducts > 1 ? "s" : ""));
    }

    // endregion
}
