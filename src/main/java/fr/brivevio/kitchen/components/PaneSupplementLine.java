/*
 * Turns lists of products and supplements into cells and groups them into rows through getRows().
 * The fluent setters only store fields, so all of them, appConfig above all, must be set before
 * build(), and the getters are read after it. build() branches once on special_screen. Line
 * screens add their rows to this pane and return early. Output screens make each tile with
 * buildBody(), register it for clicks, and leave the rows in panesSupplements for the caller. The
 * click lists and detail map stay null unless build() ran in output mode with the matching input
 * list set.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.entities.SupplementInfo;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;

/**
 * Lays supplements out in rows of at most numberItemByLine cells. Set the fields with the fluent
 * setters, then call build() once.
 * With supplement_line (line screens), the rows go into this pane, which is then shown as it is.
 * With special_screen (output screens), products and supplements become tiles; the caller takes
 * the rows from getPanesSupplements() and wires the clickable tiles from getButtonsValidProduct(),
 * getButtonsValidSupplement() and getDetailProducts(). A tile carries its "product" or
 * "supplement" and the "paneBackGround" whose colour shows its validation.
 */
public class PaneSupplementLine extends GridPane {
    /**
     * Read only when special_screen is true.
     */
    private List<Product> products;
    private List<SupplementInfo> supplements;
    /**
     * Read only when special_screen is false.
     */
    private List<Supplement> supplement_line;
    /**
     * Image caches handed to ImagesUtils.getImage: refOptions for supplements, refProducts for
     * products.
     */
    private HashMap<String, SoftReference> refOptions;
    private HashMap<String, SoftReference> refProducts;
    private AppConfig appConfig;
    private Image image_star;
    private Image image_supplement_suivi;
    private Image image_ingredient_selected;
    private boolean special_screen;
    private boolean globalSupplement;
    private boolean show_quantity;
    private double width;
    private int numberItemByLine;

    /**
     * Base height of a text row. A tile that shows an image doubles it to 100.
     */
    private double height_element = 50d;

    /**
     * Starts as an empty list, so a line-screen build, which never replaces it, still returns an
     * empty list from getPanesSupplements().
     */
    private List<GridPane> panesSupplements = new ArrayList<>();
    /**
     * Maps each star pane to its product. It is created only when products is non-null, even if no
     * product gets a star.
     */
    private HashMap<GridPane, Product> detailProducts;
    private List<GridPane> buttonsValidProduct;
    private List<GridPane> buttonsValidSupplement;

    public PaneSupplementLine products(List<Product> products) {
        this.products = products;
        return this;
    }

    public PaneSupplementLine supplements(List<SupplementInfo> supplements) {
        this.supplements = supplements;
        return this;
    }

    public PaneSupplementLine supplement_line(List<Supplement> supplement_line) {
        this.supplement_line = supplement_line;
        return this;
    }

    public PaneSupplementLine refOptions(HashMap<String, SoftReference> refOptions) {
        this.refOptions = refOptions;
        return this;
    }

    public PaneSupplementLine refProducts(HashMap<String, SoftReference> refProducts) {
        this.refProducts = refProducts;
        return this;
    }

    public PaneSupplementLine appConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        return this;
    }

    public PaneSupplementLine image_star(Image image_star) {
        this.image_star = image_star;
        return this;
    }

    public PaneSupplementLine image_supplement_suivi(Image image_supplement_suivi) {
        this.image_supplement_suivi = image_supplement_suivi;
        return this;
    }

    public PaneSupplementLine image_ingredient_selected(Image image_ingredient_selected) {
        this.image_ingredient_selected = image_ingredient_selected;
        return this;
    }

    public PaneSupplementLine special_screen(boolean special_screen) {
        this.special_screen = special_screen;
        return this;
    }

    /**
     * The supplements are the order's grouped ones, each tile can be validated.
     */
    public PaneSupplementLine globalSupplement(boolean globalSupplement) {
        this.globalSupplement = globalSupplement;
        return this;
    }

    public PaneSupplementLine show_quantity(boolean show_quantity) {
        this.show_quantity = show_quantity;
        return this;
    }

    public PaneSupplementLine width(double width) {
        this.width = width;
        return this;
    }

    public PaneSupplementLine numberItemByLine(int numberItemByLine) {
        this.numberItemByLine = numberItemByLine;
        return this;
    }

    public PaneSupplementLine build() {
        this.setPrefWidth(width);
        // Every cell gets an equal share of the width: a width of 600 with 4 items per line gives
        // cells 150 wide.
        double width_item = width / numberItemByLine;
        List<GridPane> items = new ArrayList<>();

        if (!special_screen) {
            // Line screens: one cell per supplement, its image when images of ingredients are
            // shown and found, otherwise its text. An ingredient gets the "selected" mark.
            if (supplement_line != null) {
                for (Supplement supplement : supplement_line) {
                    GridPane pane_item = new GridPane();
                    pane_item.setPrefWidth(width_item);
                    pane_item.setAlignment(Pos.CENTER_LEFT);
                    // When ingredient images are turned off, image is null and the text label is
                    // used.
                    Image image = appConfig.isShowImageIngredient() ?
                            ImagesUtils.getImage(supplement.getImage_path(), refOptions, "supplements", appConfig.getAddressIpCaisse(), true) : null;
                    if (image != null && !image.isError()) {
                        pane_item.add(new LabelImage(image, image_ingredient_selected, supplement.printName(), width_item, 40, supplement.getIsIngredient(), true), 0, 0);
                    } else {
                        pane_item.add(new LabelSupplement(supplement, false, false, false), 0, 0);
                    }
                    items.add(pane_item);
                }
            }
            // Rows stack down column 0 in the order of supplement_line.
            int row = 0;
            for (GridPane paneRow : getRows(items)) {
                this.add(paneRow, 0, row++);
            }
            // Returning here leaves panesSupplements empty and the click lists and detail map
            // null.
            return this;
        }

        if (products != null) {
            buttonsValidProduct = new ArrayList<>();
            detailProducts = new HashMap<>();
            for (Product product : products) {
                // With images turned off, image is null and buildBody makes a text-only tile 50
                // high.
                Image image = appConfig.isShowImages() ?
                        ImagesUtils.getImage(product.getImage_path(), refProducts, "products", appConfig.getAddressIpCaisse(), true) : null;
                GridPane paneItem = new GridPane();
                GridPane paneBackGround = buildBody(image, Utils.printIntValue(product.getQuantity()) + " " + product.printName(appConfig.isShowAlias()), product.isValid(), width_item);
                // getRows reads the item's pref height. Without this copy paneItem keeps
                // USE_COMPUTED_SIZE (-1), and the row would not take the tile's 50 or 100.
                paneItem.setPrefHeight(paneBackGround.getPrefHeight());
                paneItem.add(paneBackGround, 0, 0);
                paneBackGround.getProperties().put("product", product);
                // The tile stores itself under "paneBackGround", so a handler finds the coloured
                // pane the same way from a product tile and from its star.
                paneBackGround.getProperties().put("paneBackGround", paneBackGround);
                buttonsValidProduct.add(paneBackGround);

                // A product with ingredients gets a star beside it that opens its detail.
                if (!product.getIngredients().isEmpty() || product.isHas_different_ingredient()) {
                    // The tile and its star share the cell 80/20: a 150-wide cell gives a 120-wide
                    // tile and a 30-wide star. The star stays 50 high even when an image makes the
                    // tile 100.
                    paneBackGround.setPrefWidth(width_item * 0.8);
                    GridPane paneStar = new GridPane();
                    paneStar.setPrefWidth(width_item * 0.2);
                    paneStar.setPrefHeight(height_element);
                    paneStar.setAlignment(Pos.CENTER);
                    paneStar.add(new LabelImage(image_star, null, "*", width_item * 0.2, height_element * 0.5, false, true), 0, 0);
                    paneStar.getProperties().put("paneItem", paneItem);
                    paneStar.getProperties().put("paneBackGround", paneBackGround);
                    paneItem.add(paneStar, 1, 0);
                    detailProducts.put(paneStar, product);
                }
                items.add(paneItem);
            }
        }

        if (supplements != null) {
            buttonsValidSupplement = new ArrayList<>();
            for (SupplementInfo supplement : supplements) {
                Image image = appConfig.isShowImages() ?
                        ImagesUtils.getImage(supplement.getImage_path(), refOptions, "supplements", appConfig.getAddressIpCaisse(), true) : null;
                // When the fallback image is set and loads, every supplement tile shows an image
                // and is 100 high.
                if (image == null || image.isError()) {
                    image = image_supplement_suivi;
                }
                String name = show_quantity ? Utils.printIntValue(supplement.getQuantity()) + " " + supplement.getName() : supplement.getName();
                GridPane paneItem = new GridPane();
                GridPane paneBackGround = buildBody(image, name, supplement.isValid(), width_item);
                paneItem.setPrefHeight(paneBackGround.getPrefHeight());
                paneItem.add(paneBackGround, 0, 0);
                // Without globalSupplement the tiles are only shown. buttonsValidSupplement is
                // then an empty list, not null.
                if (globalSupplement) {
                    paneBackGround.getProperties().put("supplement", supplement);
                    paneBackGround.getProperties().put("paneBackGround", paneBackGround);
                    buttonsValidSupplement.add(paneBackGround);
                }
                items.add(paneItem);
            }
        }

        // Products come before supplements in items, so a row can hold both: 3 products and 2
        // supplements with 4 per line give a first row of 3 products and 1 supplement, and a
        // second row with the last supplement.
        panesSupplements = getRows(items);
        return this;
    }

    /**
     * Tile body: image (if any) over the text, green when valid.
     */
    private GridPane buildBody(Image image, String text, boolean valid, double width_item) {
        GridPane paneBackGround = new GridPane();
        paneBackGround.setPrefWidth(width_item);
        paneBackGround.setPrefHeight(height_element);
        paneBackGround.setAlignment(Pos.CENTER);
        // The colour class is set only here. Later changes in validation are up to the caller's
        // handlers.
        paneBackGround.getStyleClass().add(valid ? "bg_green" : "bg_transparent");
        paneBackGround.getStyleClass().add("border_gray_c7ccd1");

        int row = 0;
        // With an image it takes row 0 and the label moves to row 1. Without one the label sits in
        // row 0.
        if (image != null && !image.isError()) {
            paneBackGround.setPrefHeight(height_element * 2);
            paneBackGround.add(new LabelImage(image, null, text, width_item, height_element, false, false), 0, row++);
        }
        Label label_name = new Label(text.toUpperCase());
        label_name.setWrapText(true);
        label_name.setAlignment(Pos.CENTER);
        label_name.setPrefWidth(width_item);
        label_name.setPrefHeight(height_element);
        label_name.getStyleClass().add("text_size_13");
        label_name.getStyleClass().add("font_bold");
        paneBackGround.add(label_name, 0, row);
        return paneBackGround;
    }

    /**
     * Cuts the cells into rows of numberItemByLine, each as wide as the pane and, when the cells
     * have a height, as high as the highest.
     */
    private List<GridPane> getRows(List<GridPane> items) {
        List<GridPane> rows = new ArrayList<>();
        GridPane paneRow = null;
        int column = 0;
        for (GridPane item : items) {
            // A new row opens for the first item and each time the current row holds
            // numberItemByLine cells: 5 items at 2 per line give rows of 2, 2 and 1. An empty list
            // gives no rows.
            if (paneRow == null || column == numberItemByLine) {
                paneRow = new GridPane();
                paneRow.setPrefWidth(width);
                rows.add(paneRow);
                column = 0;
            }
            // A new row starts at USE_COMPUTED_SIZE (-1), so the first positive item height
            // replaces it. Line-screen cells set no height, and their rows keep the computed size.
            if (item.getPrefHeight() > paneRow.getPrefHeight()) {
                paneRow.setPrefHeight(item.getPrefHeight());
            }
            paneRow.add(item, column++, 0);
        }
        return rows;
    }

    /**
     * The getters return the fields themselves, so changes the caller makes show up in this
     * object.
     */
    public List<GridPane> getPanesSupplements() {
        return panesSupplements;
    }

    public HashMap<GridPane, Product> getDetailProducts() {
        return detailProducts;
    }

    public List<GridPane> getButtonsValidProduct() {
        return buttonsValidProduct;
    }

    public List<GridPane> getButtonsValidSupplement() {
        return buttonsValidSupplement;
    }
}
