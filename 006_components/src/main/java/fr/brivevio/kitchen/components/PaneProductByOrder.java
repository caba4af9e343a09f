/*
 * Builds a product tile for an order-by-order view. The chained setters feed build, which also
 * shows a "Numéro" banner for the order, coloured with the caller's color string through an inline
 * style. With ingredients the tile is a single column: the name prefixed by the quantity, the
 * ingredient grid, then the banner. Without ingredients it has a name row, a quantity block beside
 * the image, and the banner underneath. After build, updateNumberOrders lowers the product count
 * and refreshes the quantity label that build kept in a field. product and appConfig must be set
 * before build, and getRandomColorInString supplies a hex string usable with the color setter.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

public class PaneProductByOrder extends GridPane {

    private Product product;
    private double height;
    private double width;

    private AppConfig appConfig;

    private HashMap<String, SoftReference> refProducts;

    private HashMap<String, SoftReference> refOptions;

    private int ROW_INGREDIENTS;
    private int COLUMN_INGREDIENT;

    private Image image_star;

    private Image image_ingredient_selected;

    private boolean screen_bine;
    private boolean top_product;

    /**
     * Inserted verbatim into the -fx-background-color inline style of the order banner, so it must
     * be a CSS color such as the "#RRGGBB" string from getRandomColorInString. A null here puts
     * the text "null" into the style.
     */
    private String color;

    /**
     * Kept so that updateNumberOrders can rewrite its text. build leaves it null in screen_bine
     * mode when the product has no ingredients.
     */
    private Label quantityProduct;
    private Label numberOrder;

    /**
     * Shown after "Numéro " in the banner; a null value prints as "null".
     */
    private String num_order;

    /**
     * Fetched from the OrderService singleton each time a tile is created.
     */
    private OrderService orderService = OrderService.getInstance();

    public PaneProductByOrder width(double width)
    {
        this.width = width;
        return this;
    }
    public PaneProductByOrder height(double height)
    {
        this.height = height;
        return this;
    }
    public PaneProductByOrder product(Product product)
    {
        this.product = product;
        return this;
    }
    public PaneProductByOrder appConfig(AppConfig appConfig)
    {
        this.appConfig = appConfig;
        return this;
    }
    public PaneProductByOrder refProducts(HashMap<String, SoftReference> refProducts)
    {
        this.refProducts = refProducts;
        return this;
    }
    public PaneProductByOrder refOptions (HashMap<String, SoftReference> refOptions)
    {
        this.refOptions = refOptions;
        return this;
    }
    public PaneProductByOrder image_star (Image image_star)
    {
        this.image_star = image_star;
        return this;
    }
    public PaneProductByOrder image_ingredient_selected (Image image_ingredient_selected)
    {
        this.image_ingredient_selected = image_ingredient_selected;
        return this;
    }
    public PaneProductByOrder screen_bine(boolean screen_bine)
    {
        this.screen_bine = screen_bine;
        return this;
    }
    public PaneProductByOrder top_product (boolean top_product)
    {
        this.top_product = top_product;
        return this;
    }
    public PaneProductByOrder color (String color)
    {
        this.color = color;
        return this;
    }
    public PaneProductByOrder num_order (String num_order)
    {
        this.num_order = num_order;
        return this;
    }

    /**
     * Every child is sized as a fraction of the width and height set before this call, and in each
     * layout the row fractions add up to the full height, as traced below.
     */
    public PaneProductByOrder build()
    {
        String ingredientName = null;
        List<Supplement> ingredients = product.getIngredients();
        this.setPrefWidth(width);
        this.setPrefHeight(height);
        if (!screen_bine)
        {
            // Tiles with ingredients get bg_red_orange while waiting, and plain tiles get
            // bg_white. Because of the fall-through, a "start" product gets its class added twice,
            // which styles it the same as adding it once.
            switch (product.getState())
            {
                // "start" falls through into "pending"
                case "start": if(!ingredients.isEmpty()) this.getStyleClass().add("bg_red_orange"); else this.getStyleClass().add("bg_white");
                case "pending": if(!ingredients.isEmpty()) this.getStyleClass().add("bg_red_orange"); else this.getStyleClass().add("bg_white");
                    break;
                case "in preparation": this.getStyleClass().add("bg_yellow");
                    break;
                case "finished": this.getStyleClass().add("bg_green");
                    break;
            }
        }
        // Always passes true as the last getImage argument, whatever top_product is.
        Image image = appConfig.isShowImages() ? ImagesUtils.getImage(product.getImage_path(), refProducts,"products", appConfig.getAddressIpCaisse(), true) : null;
        // Rows add up to the full height. With ingredients: name 0.25, ingredient grid 0.57 and
        // banner 0.18. Without: name 0.25, quantity block 0.55 and banner 0.2. For a 400 by 300
        // tile that gives 75, 171 and 54, or 75, 165 and 60.
        double width_image = ingredients.isEmpty() ? this.getPrefWidth() * 0.6 : this.getPrefWidth() * 0.3;
        double height_image = ingredients.isEmpty() ? this.getPrefHeight() * 0.55 : this.getPrefHeight() * 0.23;
        double width_name_product = ingredients.isEmpty() ? this.getPrefWidth() : this.getPrefWidth();
        double height_name_product = ingredients.isEmpty() ? this.getPrefHeight() * 0.25 : this.getPrefHeight() * 0.25;
        double width_number_order = this.getPrefWidth();
        double height_number_order = ingredients.isEmpty() ? this.getPrefHeight() * 0.2 : this.getPrefHeight() * 0.18;
        String size_text_name_product = ingredients.isEmpty() ? (top_product ? "text_size_40" : "text_size_36") : "text_size_36";
        String size_text_number_order = "text_size_20";
        String size_text_quantity = top_product ? "text_size_50" : "text_size_36";
        LabelImage labelImage = new LabelImage(image, null, product.getName(), width_image, height_image, false, true);
        Label nameProduct = new Label(product.printName(appConfig.isShowAlias()));
        numberOrder = new Label("Numéro " + num_order);
        numberOrder.setPrefWidth(width_number_order);
        numberOrder.setPrefHeight(height_number_order);
        numberOrder.setWrapText(true);
        numberOrder.setAlignment(Pos.CENTER);
        numberOrder.getStyleClass().add(size_text_number_order);
        numberOrder.getStyleClass().add("big-noodle-titling-font");
        // The white text fill is set inline, so it takes precedence over text colours coming from
        // style classes.
        numberOrder.setStyle("-fx-background-color:"+color+";-fx-text-fill: white;");
        if(!ingredients.isEmpty())
        {
            // The quantity moves into the name line: the formatted quantity, a space, then the
            // printed name.
            nameProduct.setText(Utils.printIntValue(product.getQuantity()) + " " + product.printName(appConfig.isShowAlias()));
            nameProduct.setPrefWidth(width_name_product);
            nameProduct.setPrefHeight(height_name_product);
            nameProduct.setWrapText(true);
            nameProduct.setAlignment(Pos.CENTER);
            nameProduct.getStyleClass().add(size_text_name_product);
            nameProduct.getStyleClass().add("big-noodle-titling-font");
            // White text is used on tiles with ingredients because their waiting background is the
            // red-orange class.
            nameProduct.getStyleClass().add("text_white");
            int nombre_total_ingredients = ingredients.size();
            COLUMN_INGREDIENT = 2;
            ROW_INGREDIENTS = 3;
            // Ingredient cells are a third of the grid height, so three rows of two fit. With a
            // height of 300 the grid is 171 and each cell is 56.43.
            double height_pane_ingredients = this.getPrefHeight() * 0.57;
            GridPane pane_ingredients = new GridPane();
            pane_ingredients.setAlignment(Pos.CENTER);
            pane_ingredients.setPrefHeight(height_pane_ingredients);
            pane_ingredients.setPrefWidth(this.getPrefWidth());
            double width_name_ingredient = pane_ingredients.getPrefWidth() * 0.5;
            double height_name_ingredient = pane_ingredients.getPrefHeight() * 0.33;
            double width_quantity = this.getPrefWidth() * 0.3;
            double height_quantity = this.getPrefHeight() * 0.23;
            // Assigned so that updateNumberOrders has a label to refresh; in this layout the
            // quantity seen on screen is the prefix of nameProduct.
            quantityProduct = new Label(Utils.printIntValue(product.getQuantity()));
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
                // A name starting with "Sans " has "Sans" replaced by the localized text from
                // Utils.getIntString. String.replace replaces every occurrence in the name.
                if(ingredientName.startsWith("Sans "))
                    ingredientName = ingredientName.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
                Label name_ingredient = new Label(ingredientName);
                name_ingredient.getStyleClass().add("text_size_26");
                name_ingredient.getStyleClass().add("font_bold");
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
                // Two per row: ingredients 0 to 3 fill (column,row) (0,0), (1,0), (0,1) and (1,1).
                if(column == COLUMN_INGREDIENT - 1)
                {
                    row++;
                    column = 0;
                    height_row = 0.0;
                } else column++;
            }
            this.setHgap(5);
            // All three parts sit in column 0, stacked as rows 0, 1 and 2.
            this.add(nameProduct, 0, 0);
            this.add(pane_ingredients, 0, 1);
            this.add(numberOrder, 0, 2);
        }
        else
        {
            nameProduct.setPrefWidth(width_name_product);
            nameProduct.setPrefHeight(height_name_product);
            nameProduct.setWrapText(true);
            nameProduct.setAlignment(Pos.CENTER);
            nameProduct.getStyleClass().add(size_text_name_product);
            nameProduct.getStyleClass().add("big-noodle-titling-font");
            // Black text is used here because these tiles keep the white background while waiting.
            nameProduct.getStyleClass().add("text_black");
            GridPane paneQuantity = new GridPane();
            paneQuantity.setPrefHeight(this.getPrefHeight() * 0.55);
            paneQuantity.setPrefWidth(this.getPrefWidth() * 0.4);
            // screen_bine splits the block into a valid-count label and a non-valid-count button,
            // each half the block height, and leaves quantityProduct unset.
            if(!screen_bine)
            {
                quantityProduct = new Label(Utils.printIntValue(product.getQuantity()));
                quantityProduct.setPrefWidth(paneQuantity.getPrefWidth());
                quantityProduct.setPrefHeight(paneQuantity.getPrefHeight());
                quantityProduct.setAlignment(Pos.CENTER);
                quantityProduct.getStyleClass().add(size_text_quantity);
                quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");
                quantityProduct.getStyleClass().add("text_black");
                quantityProduct.getStyleClass().add("font_bold");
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
                // Links the button to its label, and the tile to the button, through their
                // properties maps, so handlers can reach both from the tile.
                buttonValidProduct.getProperties().put("quantityValidProduct", quantityValidProduct);
                this.getProperties().put("buttonValidProduct", buttonValidProduct);
                quantityValidProduct.getStyleClass().add("bg_yellow");
                // Added here because the state switch is skipped in screen_bine mode.
                this.getStyleClass().add("bg_white");
                buttonValidProduct.getStyleClass().add("bg_transparent");
            }
            // The name spans both columns of row 0, the quantity block sits left of the image in
            // row 1, and the banner spans both columns from row 2.
            this.add(nameProduct, 0, 0, 2, 1);
            this.add(paneQuantity, 0, 1, 1, 1);
            this.add(labelImage, 1, 1, 1, 1);
            this.add(numberOrder, 0, 2, 2, 2);
        }
        return this;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * The label is only refreshed when build() assigned quantityProduct, which never happens in
     * screen_bine mode without ingredients. The cast truncates after subtracting, so 5 - 1.5 stores 3. The label is
     * refreshed from getQuantity, not from getNumber_products.
     */
    public void updateNumberOrders(double quantity) {
        product.setNumber_products((int) (product.getNumber_products() - quantity));
        if (quantityProduct != null)
            quantityProduct.setText(Utils.printIntValue(product.getQuantity()));
    }

    /**
     * Formats three values from 0 to 255 as two-digit hex pairs after "#". For example 12, 200, 5
     * gives "#0CC805". A new Random is created on every call.
     */
    public static String getRandomColorInString()
    {
        Random numGen = new Random();
        return String.format("#%02X%02X%02X", numGen.nextInt(256), numGen.nextInt(256), numGen.nextInt(256));
    }
}
