/*
 * Builds one product tile for the kitchen display as a GridPane. Callers set the product,
 * configuration, image cache, sizes and flags through chained setters that each return this, then
 * call build. build reads all of them to size the pane, pick a background from the product state,
 * fetch an optional image and lay out the labels. build needs product and appConfig set first,
 * because it calls methods on both. In screen_bine mode the tile exposes its valid-count button
 * through its properties map, so outside code can reach the button and the label linked to it.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

public class PaneProduct extends GridPane {

    private Product product;
    private double height;
    private double width;

    private AppConfig appConfig;

    /**
     * Map of String to SoftReference that is passed straight to ImagesUtils.getImage together with
     * the product image path; build never reads it directly.
     */
    private HashMap<String, SoftReference> refProducts;

    private HashMap<String, SoftReference> refOptions;

    private int ROW_INGREDIENTS;
    private int COLUMN_INGREDIENT;

    private Image image_star;

    private Image image_ingredient_selected;

    /**
     * When true, build skips the state background, and a product without ingredients shows its
     * valid and non-valid counts instead of a single quantity.
     */
    private boolean screen_bine;
    /**
     * Switches the name and quantity text to the larger style classes, and is passed negated as
     * the last argument of ImagesUtils.getImage.
     */
    private boolean top_product;

    /**
     * build sets this only when the product has ingredients or screen_bine is false; in
     * screen_bine mode without ingredients it stays null.
     */
    private Label quantityProduct;

    public PaneProduct width(double width)
    {
        this.width = width;
        return this;
    }
    public PaneProduct height(double height)
    {
        this.height = height;
        return this;
    }
    public PaneProduct product(Product product)
    {
        this.product = product;
        return this;
    }
    public PaneProduct appConfig(AppConfig appConfig)
    {
        this.appConfig = appConfig;
        return this;
    }
    public PaneProduct refProducts(HashMap<String, SoftReference> refProducts)
    {
        this.refProducts = refProducts;
        return this;
    }
    public PaneProduct refOptions (HashMap<String, SoftReference> refOptions)
    {
        this.refOptions = refOptions;
        return this;
    }
    public PaneProduct image_star (Image image_star)
    {
        this.image_star = image_star;
        return this;
    }
    public PaneProduct image_ingredient_selected (Image image_ingredient_selected)
    {
        this.image_ingredient_selected = image_ingredient_selected;
        return this;
    }
    public PaneProduct screen_bine(boolean screen_bine)
    {
        this.screen_bine = screen_bine;
        return this;
    }
    public PaneProduct top_product (boolean top_product)
    {
        this.top_product = top_product;
        return this;
    }

    /**
     * Sizes every child as a fraction of the preferred width and height set here, so width and
     * height must be set before this call. The ingredients list chooses the layout: either a
     * header row of image, quantity and name above an ingredient grid, or a name row above a
     * quantity block beside the image.
     */
    public PaneProduct build()
    {
        String ingredientName = null;
        this.setPrefWidth(width);
        this.setPrefHeight(height);
        // Only the four listed states add a background class, so any other state leaves the tile
        // unstyled. A null state makes the string switch throw NullPointerException.
        if (!screen_bine)
        {
            switch (product.getState())
            {
                case "start": this.getStyleClass().add("bg_white");
                    break;
                case "pending": this.getStyleClass().add("bg_white");
                    break;
                case "in preparation": this.getStyleClass().add("bg_yellow");
                    break;
                case "finished": this.getStyleClass().add("bg_green");
                    break;
            }
        }
        // When images are turned off, LabelImage receives a null image.
        Image image = appConfig.isShowImages() ? ImagesUtils.getImage(product.getImage_path(), refProducts,"products", appConfig.getAddressIpCaisse(), !top_product) : null;
        List<Supplement> ingredients = product.getIngredients();
        // For a 400 by 300 tile with ingredients, the image gets 120 by 90 and the name 200 by 90.
        // Without ingredients, the image gets 240 by 210 and the name spans the full 400 by 90.
        double width_image = ingredients.isEmpty() ? this.getPrefWidth() * 0.6 : this.getPrefWidth() * 0.3;
        double height_image = ingredients.isEmpty() ? this.getPrefHeight() * 0.7 : this.getPrefHeight() * 0.3;
        double width_name_product = ingredients.isEmpty() ? this.getPrefWidth() : this.getPrefWidth() * 0.5;
        double height_name_product = ingredients.isEmpty() ? this.getPrefHeight() * 0.3 : this.getPrefHeight() * 0.3;
        // Tiles with ingredients use the smallest name text, because the name shares the header
        // row with the image and the quantity.
        String size_text_name_product = ingredients.isEmpty() ? (top_product ? "text_size_40" : "text_size_30") : "text_size_20";
        String size_text_quantity = top_product ? "text_size_50" : "text_size_32";
        LabelImage labelImage = new LabelImage(image, null, product.getName(), width_image, height_image, false, true);
        Label nameProduct = new Label(product.printName(appConfig.isShowAlias()));
        nameProduct.setPrefWidth(width_name_product);
        nameProduct.setPrefHeight(height_name_product);
        nameProduct.setWrapText(true);
        nameProduct.setAlignment(Pos.CENTER);
        nameProduct.getStyleClass().add(size_text_name_product);
        nameProduct.getStyleClass().add("big-noodle-titling-font");
        if(!ingredients.isEmpty())
        {
            int nombre_total_ingredients = ingredients.size();
            // Two columns per row; the loop below wraps after column index 1.
            COLUMN_INGREDIENT = 2;
            ROW_INGREDIENTS = 3;
            // The ingredient grid takes the 70 percent of the height left under the 30 percent
            // header, and each ingredient cell takes a third of that, so three rows fit. With a
            // height of 300, the grid is 210 and each cell is 69.3.
            double height_pane_ingredients = this.getPrefHeight() * 0.7;
            GridPane pane_ingredients = new GridPane();
            pane_ingredients.setAlignment(Pos.CENTER);
            pane_ingredients.setPrefHeight(height_pane_ingredients);
            pane_ingredients.setPrefWidth(this.getPrefWidth());
            double width_name_ingredient = pane_ingredients.getPrefWidth() * 0.5;
            double height_name_ingredient = pane_ingredients.getPrefHeight() * 0.33;
            double width_quantity = this.getPrefWidth() * 0.2;
            double height_quantity = this.getPrefHeight() * 0.3;
            // In this layout the quantity label holds only the formatted product quantity. It is
            // sized to a fifth of the width and right-aligned next to the name.
            quantityProduct = new Label(Utils.printIntValue(product.getQuantity()));
            quantityProduct.setPrefWidth(width_quantity);
            quantityProduct.setPrefHeight(height_quantity);
            quantityProduct.setAlignment(Pos.CENTER_RIGHT);
            quantityProduct.getStyleClass().add("text_size_20");
            quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");
            StackPane stack_pane_image_ingedient;
            GridPane pane_ingredient;
            int column = 0;
            int row = 0;
            double height_row = 0.0;
            int column_ingredient = 0;
            for (Supplement ingredient: ingredients)
            {
                stack_pane_image_ingedient = null;
                pane_ingredient = new GridPane();
                pane_ingredient.setPrefWidth(pane_ingredients.getPrefWidth() * 0.5);
                pane_ingredient.setPrefHeight(height_name_ingredient);
                column_ingredient = 0;
                ingredientName = ingredient.getName();
                // A name starting with "Sans " has that word swapped for the localized text from
                // Utils.getIntString. String.replace swaps every occurrence of "Sans" in the name,
                // not only the leading one.
                if(ingredientName.startsWith("Sans "))
                    ingredientName = ingredientName.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
                Label name_ingredient = new Label(ingredientName);
                name_ingredient.getStyleClass().add("text_size_20");
                name_ingredient.getStyleClass().add("big-noodle-titling-font");
                name_ingredient.setWrapText(true);
                name_ingredient.setAlignment(Pos.CENTER);
                name_ingredient.setTextAlignment(TextAlignment.CENTER);
                name_ingredient.setPrefWidth(width_name_ingredient);
                name_ingredient.setPrefHeight(height_name_ingredient);
                pane_ingredient.add(name_ingredient, column_ingredient, 0);
                if(height_row < pane_ingredient.getPrefHeight())
                    height_row = pane_ingredient.getPrefHeight();
                pane_ingredients.add(pane_ingredient, column, row);
                // Fills the grid left to right: ingredient indexes 0 to 4 land at (column,row)
                // (0,0), (1,0), (0,1), (1,1) and (0,2).
                if(column == COLUMN_INGREDIENT - 1)
                {
                    row++;
                    column = 0;
                    height_row = 0.0;
                } else column++;
            }
            // The header occupies columns 0 to 2 of row 0, and the ingredient grid spans all three
            // columns of row 1.
            this.add(labelImage, 0, 0, 1, 1);
            this.add(quantityProduct, 1, 0, 1, 1);
            this.add(nameProduct, 2, 0, 1, 1);
            this.add(pane_ingredients, 0, 1, 3, 1);
            labelImage.getStyleClass().add("bg_orange");
            quantityProduct.getStyleClass().add("bg_orange");
            nameProduct.getStyleClass().add("bg_orange");
        }
        else
        {
            GridPane paneQuantity = new GridPane();
            paneQuantity.setPrefHeight(this.getPrefHeight() * 0.7);
            paneQuantity.setPrefWidth(this.getPrefWidth() * 0.4);
            // Outside screen_bine, the block shows one quantity label that fills it. In
            // screen_bine it is split into two halves: the valid count on top and a button showing
            // the non-valid count below.
            if(!screen_bine)
            {
                quantityProduct = new Label(Utils.printIntValue(product.getQuantity()));
                quantityProduct.setPrefWidth(paneQuantity.getPrefWidth());
                quantityProduct.setPrefHeight(paneQuantity.getPrefHeight());
                quantityProduct.setAlignment(Pos.CENTER);
                quantityProduct.getStyleClass().add(size_text_quantity);
                quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");
                paneQuantity.add(quantityProduct, 0, 0);
            }
            else
            {
                Label quantityValidProduct = new Label(Utils.printIntValue(product.getQuantityValid()));
                quantityValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
                quantityValidProduct.setPrefHeight(paneQuantity.getPrefHeight() * 0.5);
                quantityValidProduct.setAlignment(Pos.CENTER);
                quantityValidProduct.getStyleClass().add("text_size_32");
                quantityValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");
                Button buttonValidProduct = new Button(Utils.printIntValue(product.getQuantityNoValid()));
                buttonValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
                buttonValidProduct.setPrefHeight(paneQuantity.getPrefHeight() * 0.5);
                buttonValidProduct.setAlignment(Pos.CENTER);
                buttonValidProduct.getStyleClass().add("text_size_32");
                buttonValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");
                paneQuantity.add(quantityValidProduct, 0, 0);
                paneQuantity.add(buttonValidProduct, 0 ,1);
                // The button stores its paired label under "quantityValidProduct", and the tile
                // stores the button under "buttonValidProduct", so a handler holding only this
                // tile can update both texts.
                buttonValidProduct.getProperties().put("quantityValidProduct", quantityValidProduct);
                this.getProperties().put("buttonValidProduct", buttonValidProduct);
                quantityValidProduct.getStyleClass().add("bg_yellow");
                // The white background is added here because the state switch above is skipped in
                // screen_bine mode.
                this.getStyleClass().add("bg_white");
                buttonValidProduct.getStyleClass().add("bg_transparent");
            }
            // The name spans both columns of row 0. Row 1 holds the quantity block on the left at
            // 40 percent of the width and the image on the right at 60 percent.
            this.add(nameProduct, 0, 0, 2, 1);
            this.add(paneQuantity, 0, 1, 1, 1);
            this.add(labelImage, 1, 1, 1, 1);
        }
        return this;
    }

    public Product getProduct() {
        return product;
    }
}
