/*
 * Builds the kitchen output screen that lists an order line by line. buildLinesOrder walks the
 * order's lines: a line with items first gets a text header from addPaneLine, and then its plain
 * product or its items become tiles built by PaneSupplementLine. Tracked supplements follow,
 * either after each line or once after all lines. Each pane is handed to the inherited
 * addElementOfPaneOrder with the order id. Clones of the products and supplements are appended to
 * the order. Validation panes get inherited click handlers, and the order is stored in each pane's
 * properties.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.PaneSupplementLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.entities.SupplementInfo;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class ScreenSortieBine extends ScreenSortieFactory {

	/**
	 * Passed to getNumOrder for every product; this class never assigns it, so it keeps its
	 * default of false.
	 */
	private boolean addHourToNumber;
	/**
	 * A working list reused for each line: it is filled with that line's products, handed to
	 * PaneSupplementLine, and then cleared when the next line starts.
	 */
	private List<Product> listProducts = new ArrayList<Product>();

	public ScreenSortieBine(AppConfig appConfig, List<OrderInfo> orders, Stage stage, String type_orders,
			boolean assembleOption) {
		super(appConfig, orders, stage, type_orders, assembleOption);
		// Both flags belong to ScreenSortieFactory. This screen turns them on, whereas
		// ScreenSortieSpecial sets show_hidden_lines to false.
		this.show_hidden_lines = true;
		this.change_state_order = true;
	}




	/**
	 * Panes are emitted per line in a fixed order: the header (only for lines with items), the
	 * product tiles, the line comment, and then, when assembleOption is false, the line's tracked
	 * supplements. When assembleOption is true, supplements are shown once after every line, from
	 * whatever listSupplementsSuivi holds.
	 */
	@Override
	protected void buildLinesOrder(OrderInfo order, LinkedHashMap<String, GridPane> map_panes) {
		// Numbered once per order: the order marks its products and supplements by these numbers.
		int id_product = 0;
		int id_supplement = 0;
		for (LineOrder line : order.getLineOrderCollection()) {
			// Cleared on every line, so each line's tiles form their own pane.
			this.listProducts.clear();
			// A line with no items is itself a tile and carries its size and alias. A line with
			// items gets a text header instead, and only its items become tiles.
			if (line.getItemCollection().isEmpty()) {
				String num_order = line.getIdOrder().getNumOrder(addHourToNumber);
				Product product = new Product(id_product++, line, null, line.getName(),
						line.getQuantity(), line.getImage_path(), line.getId_product(),
						!line.getExcludedIngredients().isEmpty(), line.getExcludedIngredients(),
						line.getStatus(), line.getSizeProduct(), line.getAlias(), false, order.getId(), num_order,
						line.getId_global_product());
				product.setValid(line.isValid());
				this.listProducts.add(product);
			} else {
				this.addPaneLine(order, line, map_panes);
			}
			// Item quantity is per unit of the line, so it is multiplied: an item of quantity 2 on
			// a line of quantity 3 gives a tile of 6.
			for (Item item : line.getItemCollection()) {
				String num_order = item.getIdLine().getIdOrder().getNumOrder(addHourToNumber);
				Product product = new Product(id_product++, null, item,
						item.getName(), item.getQuantity() * line.getQuantity(), item.getImage_path(),
						item.getId_product(), !item.getExcludedIngredients().isEmpty(),
						item.getExcludedIngredients(), item.getStatus(), null, null, false, order.getId(),
						num_order, item.getId_global_product());
				product.setValid(item.isValid());
				this.listProducts.add(product);
			}
			if (!this.listProducts.isEmpty()) {
				// keep a copy of each product on the order
				for (Product product : this.listProducts) {
					if (order.getProducts() == null) {
						order.setProducts(new ArrayList<Product>());
					}
					order.getProducts().add((Product) product.clone());
				}
				// Three tiles per row. The builder returns a list of panes, and each is added with
				// its own preferred height.
				PaneSupplementLine mPaneSupplementLine = new PaneSupplementLine().products(this.listProducts)
						.refProducts(this.refProducts).appConfig(this.appConfig).image_star(this.image_star)
						.special_screen(true).globalSupplement(true).width(width_node).numberItemByLine(3).build();

				List<GridPane> panesItems = mPaneSupplementLine.getPanesSupplements();
				for (GridPane paneItems : panesItems) {
					this.addElementOfPaneOrder(map_panes, paneItems, order.getId(), paneItems.getPrefHeight());
				}
				HashMap<GridPane, Product> detailProducts = mPaneSupplementLine.getDetailProducts();
				// Detail panes are wired only when the builder returns a map, while
				// addActionValidItems handles a null list itself.
				if (detailProducts != null)
					this.addActionDetailProduct(detailProducts, order);
				List<GridPane> buttonsValidProduct = mPaneSupplementLine.getButtonsValidProduct();
				this.addActionValidItems(buttonsValidProduct, order);
			}
			// A null or empty comment adds no pane.
			if (line.getComment() != null && !line.getComment().isEmpty()) {
				this.addPaneComment(map_panes, line.getComment(), order);
			}
			
			if(!assembleOption) {
				// Cleared per line so that one line's tracked supplements do not carry into the
				// next.
				this.listSupplementsSuivi.clear();
				for (Supplement supplement : line.getSupplementCollection()) {
					// Only supplements flagged as tracked are collected here; addPaneLine shows
					// the line's other, non item-bound supplements under the header.
					if (supplement.getSupplementSuivi()) {
						// Duplicates are merged when the inherited getSupplement finds an entry
						// for the same ids. The quantities add, for example 1 + 2 = 3, and the
						// supplement joins that entry's list instead of creating a new one.
						SupplementInfo oldSupplement = this.getSupplement(supplement.getId_supplement(),
								this.listSupplementsSuivi, supplement.getId_global_supplement());
						if (oldSupplement != null) {
							oldSupplement.setQuantity(oldSupplement.getQuantity() + supplement.getQuantity());
							oldSupplement.getSupplements().add(supplement);
						} else {
							// id_supplement keeps counting across lines, so every entry created
							// within one order gets a distinct number.
							this.listSupplementsSuivi.add(
									new SupplementInfo(id_supplement++, supplement, this.appConfig.isShowAlias()));
						}
					}
				}
				this.showSupplements(this.listSupplementsSuivi, order, map_panes);				
			}

		}
		// In assemble mode the per-line collection above is skipped, so this shows the list as it
		// stands, once, after all lines.
		if(assembleOption && !this.listSupplementsSuivi.isEmpty()) {
			this.showSupplements(this.listSupplementsSuivi, order, map_panes);				
		}
	}


	/**
	 * checkIfValid runs before cloning, so each stored copy is made after that check. The grid
	 * uses four tiles per row with quantities shown, and its validation panes are wired to
	 * mEventHandlerValidSupplement.
	 */
	private void showSupplements(List<SupplementInfo> listSupplementsSuivi, OrderInfo order, LinkedHashMap<String, GridPane> map_panes) {
		// keep a copy of each supplement on the order
		for (SupplementInfo supplement : listSupplementsSuivi) {
			supplement.checkIfValid();
			if (order.getSupplements() == null) {
				order.setSupplements(new ArrayList<SupplementInfo>());
			}
			order.getSupplements().add((SupplementInfo) supplement.clone());
		}
		PaneSupplementLine mPaneSupplementLine = new PaneSupplementLine().supplements(listSupplementsSuivi)
				.refOptions(this.refOptions).refProducts(this.refProducts).appConfig(this.appConfig)
				.globalSupplement(true).width(width_node).numberItemByLine(4)
				.image_supplement_suivi(this.image_supplement_suivi).show_quantity(true).special_screen(true).build();

		List<GridPane> panesSupplement = mPaneSupplementLine.getPanesSupplements();
		for (GridPane paneSupplement : panesSupplement) {
			this.addElementOfPaneOrder(map_panes, paneSupplement, order.getId(), paneSupplement.getPrefHeight());
		}
		List<GridPane> buttonsValidSupplements = mPaneSupplementLine.getButtonsValidSupplement();
		this.addActionValidSupplement(buttonsValidSupplements, order);
	}


	/**
	 * Stores the order under "order" in each pane's properties so that mEventHandlerValidProduct
	 * can read it on click; a null list does nothing.
	 */
	private void addActionValidItems(List<GridPane> buttonsValidProduct, OrderInfo order) {
		if (buttonsValidProduct != null) {
			for (GridPane buttonValidProduct : buttonsValidProduct) {
				buttonValidProduct.getProperties().put("order", order);
				buttonValidProduct.setOnMouseClicked(mEventHandlerValidProduct);
			}
		}
	}

	/**
	 * Draws the header for a line that has items. It may add a "later" banner, then shows the
	 * quantity and upper-cased name, with an optional 40-pixel image, then the line's own
	 * supplements. Clicking the name runs mEventHandlerValidLineAction, with the line stored under
	 * "line".
	 */
	private void addPaneLine(OrderInfo order, LineOrder line, LinkedHashMap<String, GridPane> map_panes) {
		double height_line = 0;
		GridPane paneLine = new GridPane();
		double widthLine = this.width_node;
		paneLine.setPrefWidth(widthLine);
		List<Supplement> supplements_line;
		List<Supplement> supplements_suivi = null;
		// add_later is an inherited flag. Once it is set, no further banner is drawn until other
		// code resets it, so only the first "later" line after a reset gets a banner.
		if (!add_later && line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("later")) {
			Label label_later = new Label(" **********" + Utils.getIntString("Text.signal.later") + "******** ");
			label_later.getStyleClass().add("text_size_15");
			label_later.setPrefWidth(widthLine);
			label_later.setPrefHeight(height_element);
			this.addElementOfPaneOrder(map_panes, label_later, order.getId(), label_later.getPrefHeight());
			add_later = true;
		}
		GridPane pane_name = new GridPane();
		pane_name.setPrefWidth(widthLine * 0.8);
		Button name_product_line = new Button();
		Label label_text = new Label();
		name_product_line.setWrapText(true);
		label_text.setWrapText(true);
		label_text.setAlignment(Pos.CENTER_LEFT);
		String name_product = line.printName(appConfig.isShowAlias());

		label_text.setText(line.printQuantity() + " X " + name_product.toUpperCase());
		label_text.getStyleClass().add(this.size_text);
		// Canceled orders get struck-through red text, and valid lines also get a green
		// background; both styles can apply to the same label.
		if (order.getCanceled()) {
		    label_text.getStyleClass().add("text_line_through");
		    label_text.getStyleClass().add("text_red");
		}
		if (line.isValid()) {
			label_text.getStyleClass().add("bg_green");
			label_text.getStyleClass().add("text_white");
		}
		name_product_line.getStyleClass().add("bg_transparent");
		// The label is also stored under "label_text" so that code holding the button can reach
		// it.
		name_product_line.getProperties().put("label_text", label_text);
		name_product_line.setGraphic(label_text);
		name_product_line.setAlignment(Pos.CENTER_LEFT);
		name_product_line.setPadding(new Insets(0, 0, 0, 5));

		int index_pane_name = 0;
		double height_image_product = 0;
		double width_name = pane_name.getPrefWidth();
		// The limit is reset from length_product on every call, so the 3-character reduction for
		// an image never accumulates across lines.
		this.max_length_product = this.length_product;
		Label label_image = new Label();
		boolean show_image = false;
		Image image_product = appConfig.isShowImages() ? ImagesUtils.getImage(line.getImage_path(), refProducts, "products",
				appConfig.getAddressIpCaisse(), true) : null;
		// An image is used only when images are enabled and it loaded without an exception. It
		// then takes column 0, pushing the name to column 1, and takes 40 pixels from the name
		// width.
		if (image_product != null && image_product.getException() == null) {
			show_image = true;
			this.max_length_product -= 3;
			ImageView imageViewProduct = new ImageView(image_product);
			imageViewProduct.setFitWidth(40.0);
			imageViewProduct.setPreserveRatio(true);
			imageViewProduct.setSmooth(true);
			imageViewProduct.setCache(true);
			height_image_product = imageViewProduct.getBoundsInLocal().getHeight();
			label_image.setGraphic(imageViewProduct);
			label_image.setPrefWidth(40.0);
			pane_name.add(label_image, index_pane_name++, 0);
			width_name -= 40.0;
		}
		name_product_line.setPrefWidth(width_name);
		// A name longer than the limit gets double height. For example, with length_product 20 and
		// an image, the limit is 17, so a 19-character name takes two rows.
		if (name_product.length() > this.max_length_product) {
			name_product_line.setPrefHeight(height_element * 2);
		} else {
			name_product_line.setPrefHeight(height_element);
		}
		// The name row is never shorter than the scaled image.
		if (name_product_line.getPrefHeight() < height_image_product) {
			name_product_line.setPrefHeight(height_image_product);
		}
		name_product_line.getProperties().put("line", line);
		name_product_line.setOnAction(mEventHandlerValidLineAction);
		height_line = name_product_line.getPrefHeight();
		label_image.setPrefHeight(name_product_line.getPrefHeight());

		pane_name.setPrefHeight(height_line);

		pane_name.add(name_product_line, index_pane_name, 0);
		paneLine.add(pane_name, 0, 0);
		paneLine.setPrefHeight(height_line);
		this.addElementOfPaneOrder(map_panes, paneLine, order.getId(), pane_name.getPrefHeight());
		
		supplements_line = new ArrayList<>();
		// Only supplements attached to the line itself are kept. Those bound to an item are
		// skipped, and tracked ones are left for buildLinesOrder.
		for (Supplement supplement : line.getSupplementCollection()) {
			if (supplement.getIdItem() != null) {
				continue;
			} else if (supplement.getSupplementSuivi()) {
				continue;
			} else {				
				supplements_line.add(supplement);
			}
		}
		addPaneSupplement(map_panes, supplements_line, order.getId(), show_image);
		
	}




	/**
	 * The same wiring as addActionValidItems, but for supplement panes, using
	 * mEventHandlerValidSupplement.
	 */
	private void addActionValidSupplement(List<GridPane> buttonsValidSupplements, OrderInfo order) {
		if (buttonsValidSupplements != null) {
			for (GridPane buttonValidSupplement : buttonsValidSupplements) {
				buttonValidSupplement.getProperties().put("order", order);
				buttonValidSupplement.setOnMouseClicked(mEventHandlerValidSupplement);
			}
		}
	}


}
