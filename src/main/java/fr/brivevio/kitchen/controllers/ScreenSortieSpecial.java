/*
 * Shows a whole order as one merged grid of tiles. buildLinesOrder groups identical products from
 * plain lines and from items across the order, summing their quantities, and getProduct decides
 * which entries match. Clones of every product and tracked supplement are appended to the order
 * before a single PaneSupplementLine draws them. The validation panes are then wired to the
 * inherited click handlers, with the order stored in their properties.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.PaneSupplementLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.SupplementInfo;
import fr.brivevio.kitchen.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class ScreenSortieSpecial extends ScreenSortieFactory {
	
	/**
	 * Cleared at the start of every buildLinesOrder, so grouping never spans two orders.
	 */
	private List<Product> listProducts = new ArrayList<Product>();
	private boolean addHourToNumber;

	public ScreenSortieSpecial(AppConfig appConfig, List<OrderInfo> orders, Stage stage, String type_orders, boolean assembleOption) {
		super(appConfig, orders, stage, type_orders, assembleOption);
		// Sets the inherited flag to false, where ScreenSortieBine sets it to true.
		show_hidden_lines = false;
	}
	
	/**
	 * Only plain lines become tiles themselves; a line with items contributes only its items. A
	 * line merges into an earlier entry only when it has no excluded ingredients, and an item also
	 * needs that entry to have no ingredients. For example, two plain lines of the same product
	 * and size with quantities 1 and 2 give one tile of 3.
	 */
	@Override
	/**
	 * Regroupe les produits identiques de la commande et les affiche
	 * @param order
	 * @param map_panes
	 */
	protected void buildLinesOrder(OrderInfo order, LinkedHashMap<String, GridPane> map_panes) {
		listProducts.clear();
		int id_product = 0;
		for (LineOrder line : order.getLineOrderCollection()) {
			String num_order = line.getIdOrder().getNumOrder(addHourToNumber);
			if (line.getItemCollection().isEmpty()) {
				Product oldProduct = this.getProduct(line.getId_product(), this.listProducts, line.getSizeProduct(), line.getId_global_product());
				if (oldProduct != null && line.getExcludedIngredients().isEmpty()) {
					oldProduct.setQuantity(oldProduct.getQuantity() + line.getQuantity());
					oldProduct.getLines().add(line);
				} else {
					this.listProducts.add(new Product(id_product++, line, null, line.getName(), line.getQuantity(), line.getImage_path(), line.getId_product(), !line.getExcludedIngredients().isEmpty(), line.getExcludedIngredients(), line.getStatus(), line.getSizeProduct(), line.getAlias(), false, order.getId(), num_order, line.getId_global_product()));
				}
			}
			for (Item item : line.getItemCollection()) {
				// Items are matched with a null size, so they only join entries that have no size,
				// such as earlier items.
				Product oldProduct = this.getProduct(item.getId_product(), this.listProducts, null, item.getId_global_product());
				if (oldProduct != null && item.getExcludedIngredients().isEmpty() && oldProduct.getIngredients().isEmpty()) {
					// Item quantity is scaled by the line before adding: an item of 2 on a line of
					// 3 adds 6.
					oldProduct.setQuantity(item.getQuantity() * line.getQuantity() + oldProduct.getQuantity());
					oldProduct.getItems().add(item);
				} else {
					this.listProducts.add(new Product(id_product++, null, item, item.getName(), item.getQuantity() * line.getQuantity(), item.getImage_path(), item.getId_product(), !item.getExcludedIngredients().isEmpty(), item.getExcludedIngredients(), item.getStatus(), null, null, false, order.getId(), num_order, item.getId_global_product()));
				}
			}
		}
		// checkIfValid runs on each merged entry before cloning, and the clones are added after
		// anything the order's lists already hold.
		for (Product product : this.listProducts) {
			product.checkIfValid();
			if (order.getProducts() == null) {
				order.setProducts(new ArrayList<Product>());
			}
			order.getProducts().add((Product) product.clone());
		}
		for (SupplementInfo supplement: this.listSupplementsSuivi) {
			supplement.checkIfValid();
			if (order.getSupplements() == null) {
				order.setSupplements(new ArrayList<SupplementInfo>());
			}
			order.getSupplements().add((SupplementInfo) supplement.clone());
		}
		// An order with neither products nor supplements draws nothing.
		if (this.listSupplementsSuivi.isEmpty() && this.listProducts.isEmpty()) return;
		PaneSupplementLine mPaneSupplementLine = new PaneSupplementLine().products(this.listProducts).supplements(this.listSupplementsSuivi).refOptions(this.refOptions).refProducts(this.refProducts).appConfig(this.appConfig).image_star(this.image_star).special_screen(true).globalSupplement(true).width(width_node).numberItemByLine(3).image_supplement_suivi(this.image_supplement_suivi).build();
		List<GridPane> panesItems = mPaneSupplementLine.getPanesSupplements();
		for (GridPane paneItems: panesItems) {
			this.addElementOfPaneOrder(map_panes, paneItems, order.getId(), paneItems.getPrefHeight());
		}
		HashMap<GridPane, Product> detailProducts = mPaneSupplementLine.getDetailProducts();
		if (detailProducts != null) this.addActionDetailProduct(detailProducts, order);
		List<GridPane> buttonsValidProduct = mPaneSupplementLine.getButtonsValidProduct();
		List<GridPane> buttonsValidSupplements = mPaneSupplementLine.getButtonsValidSupplement();
		this.addActionValidItems(buttonsValidProduct, buttonsValidSupplements, order);
	}
	
	/**
	 * Get the product in a list of the same product if it exists
	 * @param id_product
	 * @param productsTmp
	 * @param size_product
	 * @param id_global_product
	 * @return
	 */
	private Product getProduct(int id_product, List<Product> productsTmp, String size_product, String id_global_product) {
		// Returns the first entry where hasSameId matches and there is no differing ingredient,
		// with an equal size compared ignoring case. Two null sizes match, but null against
		// non-null does not; if nothing matches it returns null.
		for (Product oldProduct: productsTmp) {
			if (oldProduct.hasSameId(id_product, id_global_product) && !oldProduct.isHas_different_ingredient()) {
				if (size_product == null && oldProduct.getSize_product() == null || size_product != null && oldProduct.getSize_product() != null && size_product.equalsIgnoreCase(oldProduct.getSize_product())) {
					return oldProduct;
				}
			}
		}
		return null;
	}

	
	/**
	 * Ajout d'un évènement au clique d'un composant GridPane pour les produits et supplements
	 * @param buttonsValidProduct
	 * @param buttonsValidSupplements
	 * @param order
	 */
	private void addActionValidItems(List<GridPane> buttonsValidProduct, List<GridPane> buttonsValidSupplements, OrderInfo order) {
		// Supplement panes are wired before product panes, and each stores the order under "order"
		// for its handler.
		if (buttonsValidSupplements != null) {
			for (GridPane buttonValidSupplement: buttonsValidSupplements) {
				buttonValidSupplement.getProperties().put("order", order);
				buttonValidSupplement.setOnMouseClicked(mEventHandlerValidSupplement);
			}
		}
		if (buttonsValidProduct != null) {
			for (GridPane buttonValidProduct: buttonsValidProduct) {
				buttonValidProduct.getProperties().put("order", order);
				buttonValidProduct.setOnMouseClicked(mEventHandlerValidProduct);
			}
		}
	}
}
