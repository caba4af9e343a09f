/*
 * Builds a product tile for the kitchen display as a GridPane, configured through chained setters
 * that return this and then assembled by build. build styles the tile by product state and loads
 * an optional image. It then lays out either a header of image, count and name over a two-column
 * ingredient grid, or a name row over a quantity block and the image. The count label reads
 * quantity, a slash, then number_products. updateNumberOrders lowers number_products and rewrites
 * that label, so it relies on build having created the label. product and appConfig must be set
 * before build, which uses both.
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
	private HashMap<String,SoftReference> refProducts;
	private HashMap<String,SoftReference> refOptions;
	private int ROW_INGREDIENTS;
	private int COLUMN_INGREDIENT;
	private Image image_star;
	private Image image_ingredient_selected;
	private boolean screen_bine;
	private boolean top_product; 
	private Label quantityProduct;

	public PaneProduct width(double width) {
		this.width = width;
		return this;
	}

	public PaneProduct height(double height) {
		this.height = height;
		return this;
	}

	public PaneProduct product(Product product) {
		this.product = product;
		return this;
	}

	public PaneProduct appConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
		return this;
	}

	public PaneProduct refProducts(HashMap<String, SoftReference> refProducts) {
		this.refProducts = refProducts;
		return this;
	}
	
	public PaneProduct refOptions(HashMap<String, SoftReference> refOptions) {
		this.refOptions = refOptions;
		return this;
	}

	public PaneProduct image_star(Image image_star) {
		this.image_star = image_star;
		return this;
	}
	
	public PaneProduct image_ingredient_selected(Image image_ingredient_selected) {
		this.image_ingredient_selected = image_ingredient_selected;
		return this;
	}

	public PaneProduct screen_bine(boolean screen_bine) {
		this.screen_bine = screen_bine;
		return this;
	}



	public PaneProduct top_product(boolean top_product) {
		this.top_product = top_product;
		return this;
	}
	
	/**
	 * Sizes all children as fractions of the preferred width and height, so width and height must
	 * be set first. The ingredients list decides which of the two layouts is built.
	 */
	public PaneProduct build()  {
		this.setPrefWidth(width);
		this.setPrefHeight(height);
		// Only "pending", "in preparation" and "finished" add a background class; any other state,
		// including "start", adds none.
		if ( !screen_bine) {
			switch(product.getState()) {
			case "pending":
				this.getStyleClass().add("bg_white");
				break;
			case "in preparation":
				this.getStyleClass().add("bg_yellow");
				break;
			case "finished":
				this.getStyleClass().add("bg_green");
				break;
			}
		}
		Image image = null;
		// Uses the four-argument getImage; with images turned off, LabelImage gets null.
		if (appConfig.isShowImages())
			image = ImagesUtils.getImage(product.getImage_path(),refProducts,"products",appConfig.getAddressIpCaisse());
		
		List<Supplement> ingredients = product.getIngredients();
		// For a 400 by 300 tile with ingredients: image 120 by 90, name 200 by 90, count 80 by 90.
		// Without ingredients: image 240 by 210 and name 400 by 90.
		double width_image = ingredients.isEmpty() ? getPrefWidth() * 0.6 :  getPrefWidth() * 0.3;
		double height_image = ingredients.isEmpty() ? getPrefHeight() * 0.7:  getPrefHeight() * 0.3;
		double width_name_product = ingredients.isEmpty() ? getPrefWidth() :  getPrefWidth() * 0.5;
		double height_name_product = ingredients.isEmpty() ? getPrefHeight() * 0.3 : getPrefHeight() * 0.3;
		String size_text_name_product =  ingredients.isEmpty() ? (top_product ? "text_size_40" : "text_size_30" ): "text_size_20";
		String size_text_quantity =   top_product ? "text_size_50"  : "text_size_32";

		LabelImage labelImage = new  LabelImage(image, null, product.getName(), width_image, height_image, false, true);
		Label nameProduct =   new Label(product.printName(appConfig.isShowAlias()));

		nameProduct.setPrefWidth(width_name_product);
		nameProduct.setPrefHeight(height_name_product);
		nameProduct.setWrapText(true);
		nameProduct.setAlignment(Pos.CENTER);
		nameProduct.getStyleClass().add(size_text_name_product);
		nameProduct.getStyleClass().add("big-noodle-titling-font");


		if (!ingredients.isEmpty()) {
			int size_ingredients = ingredients.size();
			COLUMN_INGREDIENT = 2;
			ROW_INGREDIENTS = 3;


			// The grid gets 70 percent of the height under the header, and each cell a third of
			// that: 210 and 69.3 for a height of 300.
			double height_pane_ingredients = getPrefHeight() * 0.7;
			GridPane pane_ingredients = new GridPane();
			pane_ingredients.setAlignment(Pos.CENTER);
			pane_ingredients.setPrefHeight(height_pane_ingredients);
			pane_ingredients.setPrefWidth(getPrefWidth());

			double width_name_ingredient = pane_ingredients.getPrefWidth() * 0.5;
			double height_name_ingredient = pane_ingredients.getPrefHeight() * 0.33;


			double width_quantity = getPrefWidth() * 0.2;
			double height_quantity = getPrefHeight() * 0.3;



			// The count shows Utils.printIntValue of the quantity, a slash, then number_products
			// as a plain int.
			quantityProduct = new Label(Utils.printIntValue(product.getQuantity()) + "/" + product.getNumber_products());
			quantityProduct.setPrefWidth(width_quantity);
			quantityProduct.setPrefHeight(height_quantity);
			quantityProduct.setAlignment(Pos.CENTER_RIGHT);
			quantityProduct.getStyleClass().add("text_size_20");
			quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");

			int column = 0;
			int row = 0;
			double height_row = 0;
			int column_ingredient = 0;

			for (Supplement ingredient : ingredients) {

				StackPane stack_pane_image_ingedient = null;
				GridPane pane_ingredient = new GridPane();
				pane_ingredient.setPrefWidth(pane_ingredients.getPrefWidth() * 0.5);
				pane_ingredient.setPrefHeight(height_name_ingredient);


				column_ingredient = 0;



				// Ingredient names are shown exactly as stored.
				Label name_ingredient = new Label(ingredient.getName());
				name_ingredient.getStyleClass().add("text_size_20");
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
				// Two per row: ingredients 0 to 4 go to (column,row) (0,0), (1,0), (0,1), (1,1)
				// and (0,2).
				if (column == COLUMN_INGREDIENT - 1) {

					row++;
					column = 0;
					height_row = 0;

				} else {
					column++;
				}
			}

			// The header fills columns 0 to 2 of row 0, and the ingredient grid spans all three
			// columns below it.
			this.add(labelImage, 0, 0, 1, 1);
			this.add(quantityProduct, 1, 0, 1, 1);
			this.add(nameProduct, 2, 0, 1, 1);
			this.add(pane_ingredients, 0, 1,3, 1);
			
			labelImage.getStyleClass().add("bg_orange");
			quantityProduct.getStyleClass().add("bg_orange");
			nameProduct.getStyleClass().add("bg_orange");
		}
		else {
			GridPane paneQuantity = new GridPane();
			paneQuantity.setPrefHeight(getPrefHeight() * 0.7);
			paneQuantity.setPrefWidth(getPrefWidth() * 0.4);

			// screen_bine replaces the count with a valid-count label over a button holding the
			// non-valid count, each half the block height, and leaves quantityProduct unset.
			if ( !screen_bine ) {
				quantityProduct = new Label(Utils.printIntValue(product.getQuantity()) + "/" + product.getNumber_products());
				quantityProduct.setPrefWidth(paneQuantity.getPrefWidth());
				quantityProduct.setPrefHeight(paneQuantity.getPrefHeight());
				quantityProduct.setAlignment(Pos.CENTER);
				quantityProduct.getStyleClass().add(size_text_quantity);
				quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");
				paneQuantity.add(quantityProduct, 0, 0);
			}
			else {
				Label quantityValidProduct = new Label(Utils.printIntValue(product.getQuantityValid()) );
				quantityValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
				quantityValidProduct.setPrefHeight(paneQuantity.getPrefHeight()*0.5);
				quantityValidProduct.setAlignment(Pos.CENTER);
				quantityValidProduct.getStyleClass().add("text_size_32");
				quantityValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");
				
				Button buttonValidProduct = new Button(Utils.printIntValue(product.getQuantityNoValid()) );
				buttonValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
				buttonValidProduct.setPrefHeight(paneQuantity.getPrefHeight()*0.5);
				buttonValidProduct.setAlignment(Pos.CENTER);
				buttonValidProduct.getStyleClass().add("text_size_32");
				buttonValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");
				
				paneQuantity.add(quantityValidProduct, 0, 0);
				paneQuantity.add(buttonValidProduct, 0, 1);
				
				
				// The button keeps its label under "quantityValidProduct" and the tile keeps the
				// button under "buttonValidProduct", so handlers can reach both from the tile.
				buttonValidProduct.getProperties().put("quantityValidProduct", quantityValidProduct);
				getProperties().put("buttonValidProduct", buttonValidProduct);
				
				quantityValidProduct.getStyleClass().add("bg_yellow");
				// White is added here because the state switch is skipped in screen_bine mode.
				getStyleClass().add("bg_white");
				buttonValidProduct.getStyleClass().add("bg_transparent");
				
			}

			// The name spans both columns of row 0; the quantity block (40 percent wide) and the
			// image (60 percent) share row 1.
			this.add(nameProduct, 0, 0, 2, 1);
			this.add(paneQuantity, 0, 1, 1, 1);
			this.add(labelImage, 1, 1, 1, 1);
		}

		return this;
	}
	
	public Product getProduct() {
		return product;
	}
	
	
	/**
	 * Subtracts quantity from number_products and truncates toward zero: 4 minus 0.5 gives 3.5,
	 * stored as 3, and the label then ends in "/3". quantityProduct must exist, which holds unless
	 * screen_bine was set for a product without ingredients; in that case setText throws
	 * NullPointerException.
	 */
	public void updateNumberOrders(double quantity) {
		product.setNumber_products((int)(product.getNumber_products() - quantity));
		quantityProduct.setText(Utils.printIntValue(product.getQuantity()) + "/" + product.getNumber_products());
	}

}
