/*
 * Builds a JavaFX grid tile for one product of an order, showing its image, name, quantity and a
 * coloured band with the order number. Callers set every input through the chained setters and
 * then call build(), which reads those fields to size and place the children. build() picks one of
 * two layouts. If the product has ingredients, a header row sits above a two-column ingredient
 * grid. If it has none, a quantity pane sits beside the image. After build, updateNumberOrders
 * changes the product count and redraws the quantity label.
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

/**
 * Each setter below only stores its value and returns this, so the setters can be chained in any
 * order. product, appConfig and refProducts must be set before build(), because build()
 * dereferences them.
 */
public class PaneProductByOrder extends GridPane {
	private Product product;
	private double height;
	private double width;
	private AppConfig appConfig;
	/**
	 * Soft-reference image caches, keyed by String; refProducts is handed to ImagesUtils.getImage
	 * when images are loaded.
	 */
	private HashMap<String,SoftReference> refProducts;
	private HashMap<String,SoftReference> refOptions;
	private int ROW_INGREDIENTS;
	private int COLUMN_INGREDIENT;
	private Image image_star;
	private Image image_ingredient_selected;
	private boolean screen_bine;
	private boolean top_product; 
	private String color;
	private Label quantityProduct;
	private Label numberOrder;
	private OrderService orderService;
	private String num_order;
	
	/**
	 * Gets the OrderService singleton once per tile.
	 */
	public PaneProductByOrder() {
		orderService = OrderService.getInstance();
	}

	public PaneProductByOrder width(double width) {
		this.width = width;
		return this;
	}

	public PaneProductByOrder height(double height) {
		this.height = height;
		return this;
	}

	public PaneProductByOrder product(Product product) {
		this.product = product;
		return this;
	}

	public PaneProductByOrder appConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
		return this;
	}

	public PaneProductByOrder refProducts(HashMap<String, SoftReference> refProducts) {
		this.refProducts = refProducts;
		return this;
	}
	
	public PaneProductByOrder refOptions(HashMap<String, SoftReference> refOptions) {
		this.refOptions = refOptions;
		return this;
	}

	public PaneProductByOrder image_star(Image image_star) {
		this.image_star = image_star;
		return this;
	}
	
	public PaneProductByOrder image_ingredient_selected(Image image_ingredient_selected) {
		this.image_ingredient_selected = image_ingredient_selected;
		return this;
	}

	public PaneProductByOrder screen_bine(boolean screen_bine) {
		this.screen_bine = screen_bine;
		return this;
	}

	public PaneProductByOrder top_product(boolean top_product) {
		this.top_product = top_product;
		return this;
	}
	
	public PaneProductByOrder color(String color) {
		this.color = color;
		return this;
	}

	public PaneProductByOrder num_order(String num_order) {
		this.num_order = num_order;
		return this;
	}


	/**
	 * Sizes are fractions of the preferred width and height, so width() and height() should be
	 * called first; otherwise every derived size is 0.
	 */
	public PaneProductByOrder build()  {
		setPrefWidth(width);
		setPrefHeight(height);
		// The state-based background is added only outside screen_bine mode. A state other than
		// the three listed adds no class.
		if ( !screen_bine) {
			switch(product.getState()) {
			case "pending":
				getStyleClass().add("bg_white");
				break;
			case "in preparation":
				getStyleClass().add("bg_yellow");
				break;
			case "finished":
				getStyleClass().add("bg_green");
				break;
			}
		}
		Image image = null;
		// When images are turned off, image stays null and LabelImage receives null.
		if (appConfig.isShowImages())
			image = ImagesUtils.getImage(product.getImage_path(),refProducts,"products",appConfig.getAddressIpCaisse());
		
		List<Supplement> ingredients = product.getIngredients();
		// Without ingredients the image gets more room. For example, with a 400x500 tile it is 240
		// wide and 275 high, against 120 wide and 115 high when ingredients are present.
		double width_image = ingredients.isEmpty() ? getPrefWidth() * 0.6 :  getPrefWidth() * 0.3;
		double height_image = ingredients.isEmpty() ? getPrefHeight() * 0.55:  getPrefHeight() * 0.23;
		double width_name_product = ingredients.isEmpty() ? getPrefWidth() :  getPrefWidth() * 0.5;
		double height_name_product = ingredients.isEmpty() ? getPrefHeight() * 0.25 : getPrefHeight() * 0.23;
		double width_number_order = getPrefWidth(); 
		double height_number_order = getPrefHeight() * 0.2;
		// Name text size is 40 for a top product with no ingredients, 36 for any other product
		// with no ingredients, and 30 whenever there are ingredients.
		String size_text_name_product =  ingredients.isEmpty() ? (top_product ? "text_size_40" : "text_size_36" ): "text_size_30";
		String size_text_number_order =  "text_size_20";
		// Used only by the quantity label of the layout without ingredients and outside
		// screen_bine mode.
		String size_text_quantity =   top_product ? "text_size_50"  : "text_size_36";

		LabelImage labelImage = new  LabelImage(image, null, product.getName(), width_image, height_image, false, true);
		Label nameProduct =   new Label(product.printName(appConfig.isShowAlias()));
		
		// "Numéro " is followed by the order number. White text is fixed here, so the chosen colour
		// needs enough contrast against it.
		this.numberOrder = new Label("Numéro " + num_order);
		this.numberOrder.setPrefWidth(width_number_order);
		this.numberOrder.setPrefHeight(height_number_order);
		this.numberOrder.setWrapText(true);
		this.numberOrder.setAlignment(Pos.CENTER);
		this.numberOrder.getStyleClass().add(size_text_number_order);
		this.numberOrder.getStyleClass().add("big-noodle-titling-font");
		// The colour string is inserted into inline CSS as it is, so it must be a valid CSS
		// colour, such as the value getRandomColorInString returns.
		this.numberOrder.setStyle("-fx-background-color:"+ this.color + ";-fx-text-fill: white;");


		if (!ingredients.isEmpty()) {
			nameProduct.setPrefWidth(width_name_product);
			nameProduct.setPrefHeight(height_name_product);
			nameProduct.setWrapText(true);
			nameProduct.setAlignment(Pos.CENTER);
			nameProduct.getStyleClass().add(size_text_name_product);
			nameProduct.getStyleClass().add("big-noodle-titling-font");
			nameProduct.getStyleClass().add("text_white");
			
			
			
		
			
			int size_ingredients = ingredients.size();
			COLUMN_INGREDIENT = 2;
			ROW_INGREDIENTS = 3;


			// The ingredient grid takes 60% of the tile height, and each cell is a third of that.
			// For a tile 500 high, the grid is 300 and each cell is 99, so three rows fill the
			// grid.
			double height_pane_ingredients = getPrefHeight() * 0.6;
			GridPane pane_ingredients = new GridPane();
			pane_ingredients.setAlignment(Pos.CENTER);
			pane_ingredients.setPrefHeight(height_pane_ingredients);
			pane_ingredients.setPrefWidth(getPrefWidth());

			double width_name_ingredient = pane_ingredients.getPrefWidth() * 0.5;
			double height_name_ingredient = pane_ingredients.getPrefHeight() * 0.33;


			// In the ingredient layout the quantity takes 20% of the width, beside the 30% image
			// and the 50% name, so the header row adds up to the full width.
			double width_quantity = getPrefWidth() * 0.2;
			double height_quantity = getPrefHeight() * 0.23;



			// Also assigns the field that updateNumberOrders rewrites later.
			quantityProduct = new Label(Utils.printIntValue(product.getQuantity()));
			quantityProduct.setPrefWidth(width_quantity);
			quantityProduct.setPrefHeight(height_quantity);
			quantityProduct.setAlignment(Pos.CENTER_RIGHT);
			quantityProduct.getStyleClass().add("text_size_30");
			quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");
			quantityProduct.getStyleClass().add("text_white");
			
			

			int column = 0;
			int row = 0;
			double height_row = 0;
			int column_ingredient = 0;

			// Ingredients fill the grid row by row, two per row. Five ingredients land at (0,0),
			// (1,0), (0,1), (1,1) and (0,2).
			for (Supplement ingredient : ingredients) {

				StackPane stack_pane_image_ingedient = null;
				GridPane pane_ingredient = new GridPane();
				pane_ingredient.setPrefWidth(pane_ingredients.getPrefWidth() * 0.5);
				pane_ingredient.setPrefHeight(height_name_ingredient);


				column_ingredient = 0;

				



				Label name_ingredient = new Label(ingredient.getName());
				name_ingredient.getStyleClass().add("text_size_26");
				name_ingredient.getStyleClass().add("font_bold");
				name_ingredient.getStyleClass().add("big-noodle-titling-font");
				name_ingredient.setWrapText(true);
				name_ingredient.setAlignment(Pos.CENTER);
				name_ingredient.setTextAlignment(TextAlignment.CENTER);
				name_ingredient.setPrefWidth(width_name_ingredient);
				name_ingredient.setPrefHeight(height_name_ingredient);
				
				
				
				pane_ingredient.add(name_ingredient, column_ingredient, 0);

				if (height_row < pane_ingredient.getPrefHeight())
					height_row = pane_ingredient.getPrefHeight();

				pane_ingredients.add(pane_ingredient, column, row);
				// After the last column, placement wraps to column 0 of the next row.
				if (column == COLUMN_INGREDIENT - 1) {

					row++;
					column = 0;
					height_row = 0;

				} else {
					column++;
				}
			}

			// Row 0 holds the image, quantity and name. The ingredient grid and the order-number
			// band each span all three columns below it.
			this.add(labelImage, 0, 0, 1, 1);
			this.add(quantityProduct, 1, 0, 1, 1);
			this.add(nameProduct, 2, 0, 1, 1);
			this.add(pane_ingredients, 0, 1,3, 1);
			this.add(numberOrder, 0, 2,3, 2);

			// The tile and its header children all get bg_red_orange. The tile also keeps any
			// state class added earlier.
			this.getStyleClass().add("bg_red_orange");

			labelImage.getStyleClass().add("bg_red_orange");
			quantityProduct.getStyleClass().add("bg_red_orange");
			nameProduct.getStyleClass().add("bg_red_orange");
			pane_ingredients.getStyleClass().add("bg_red_orange");
			
		}
		else {
		
			

			nameProduct.setPrefWidth(width_name_product);
			nameProduct.setPrefHeight(height_name_product);
			nameProduct.setWrapText(true);
			nameProduct.setAlignment(Pos.CENTER);
			nameProduct.getStyleClass().add(size_text_name_product);
			nameProduct.getStyleClass().add("big-noodle-titling-font");
			nameProduct.getStyleClass().add("text_black");
			
			GridPane paneQuantity = new GridPane();
			paneQuantity.setPrefHeight(getPrefHeight() * 0.5);
			paneQuantity.setPrefWidth(getPrefWidth() * 0.4);

			// Outside screen_bine mode, a single large quantity label fills the pane. In
			// screen_bine mode the pane is split between validated and not-validated counts
			// instead.
			if ( !screen_bine ) {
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
			else {
				Label quantityValidProduct = new Label(Utils.printIntValue(product.getQuantityValid()) );
				quantityValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
				quantityValidProduct.setPrefHeight(paneQuantity.getPrefHeight()*0.5);
				quantityValidProduct.setAlignment(Pos.CENTER);
				quantityValidProduct.getStyleClass().add("text_size_32");
				quantityValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");
				
				// The button's text is the count not yet validated.
				Button buttonValidProduct = new Button(Utils.printIntValue(product.getQuantityNoValid()) );
				buttonValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
				buttonValidProduct.setPrefHeight(paneQuantity.getPrefHeight()*0.5);
				buttonValidProduct.setAlignment(Pos.CENTER);
				buttonValidProduct.getStyleClass().add("text_size_32");
				buttonValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");
				
				paneQuantity.add(quantityValidProduct, 0, 0);
				paneQuantity.add(buttonValidProduct, 0, 1);
				
				
				// These property entries let other code reach the button from this tile, and the
				// validated-count label from the button, without holding direct references.
				buttonValidProduct.getProperties().put("quantityValidProduct", quantityValidProduct);
				getProperties().put("buttonValidProduct", buttonValidProduct);
				
				quantityValidProduct.getStyleClass().add("bg_yellow");
				getStyleClass().add("bg_white");
				buttonValidProduct.getStyleClass().add("bg_transparent");
				
			}

			// In this layout the name spans both columns of row 0. Row 1 has the quantity pane on
			// the left and the image on the right, and the order band spans both columns below.
			this.add(nameProduct, 0, 0, 2, 1);
			this.add(paneQuantity, 0, 1, 1, 1);
			this.add(labelImage, 1, 1, 1, 1);
			this.add(this.numberOrder, 0, 2, 2, 2);
			
		}

		return this;
	}
	
	public Product getProduct() {
		return product;
	}

	/**
	 * Needs build() to have created quantityProduct, which happens in the ingredient layout and in
	 * the layout without ingredients outside screen_bine mode. The int cast truncates the
	 * difference. For example, 5 products minus 2.0 gives 3. The label then shows getQuantity(),
	 * not getNumber_products().
	 */
	public void updateNumberOrders(double quantity) {
		product.setNumber_products((int)(product.getNumber_products() - quantity));
		quantityProduct.setText(Utils.printIntValue(product.getQuantity()) );
	}

	/**
	 * Each channel is a random value from 0 to 255 printed as two uppercase hex digits. For
	 * example, 255, 0 and 16 give "#FF0010". A new Random is created on every call.
	 */
	public static String getRandomColorInString(){
		Random numGen = new Random();
		return String.format("#%02X%02X%02X", numGen.nextInt(256), numGen.nextInt(256), numGen.nextInt(256));
	}
}
