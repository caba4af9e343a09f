/*
 * Shows an order as one merged grid of tiles, like ScreenSortieSpecial, but every line becomes or
 * joins a tile, including lines that carry items, so a menu line appears alongside its merged
 * items. getProduct matches on the product id and size only. Clones of the products and tracked
 * supplements are appended to the order, one PaneSupplementLine draws them, and the validation
 * panes are wired to the inherited click handlers with the order in their properties.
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

public class ScreenSortieSpecialMenu extends ScreenSortieFactory {
	
	/**
	 * Cleared at the start of every buildLinesOrder, so merging stays within one order.
	 */
	private List<Product> listProducts = new ArrayList<Product>();
	private boolean addHourToNumber;

	public ScreenSortieSpecialMenu(AppConfig appConfig, List<OrderInfo> orders, Stage stage, String type_orders, boolean assembleOption) {
		super(appConfig, orders, stage, type_orders, assembleOption);
		show_hidden_lines = false;
	}
	
	@Override
	/**
	 * Regroupe les lignes et les produits identiques de la commande et les affiche
	 * @param order
	 * @param map_panes
	 */
	protected void buildLinesOrder(OrderInfo order, LinkedHashMap<String, GridPane> map_panes) {
		listProducts.clear();
		int id_product = 0;
		for (LineOrder line : order.getLineOrderCollection()) {
			String num_order = line.getIdOrder().getNumOrder(addHourToNumber);
			Product oldProduct = this.getProduct(line.getId_product(), this.listProducts, line.getSizeProduct());
			if (oldProduct != null && line.getExcludedIngredients().isEmpty()) {
				oldProduct.setQuantity(oldProduct.getQuantity() + line.getQuantity());
				oldProduct.getLines().add(line);
			} else {
				this.listProducts.add(new Product(id_product++, line, null, line.getName(), line.getQuantity(), line.getImage_path(), line.getId_product(), !line.getExcludedIngredients().isEmpty(), line.getExcludedIngredients(), line.getStatus(), line.getSizeProduct(), line.getAlias(), false, order.getId(), num_order, line.getId_global_product()));
			}
			for (Item item : line.getItemCollection()) {
				// Items are matched with a null size, so they can only join entries without a
				// size.
				Product oldProduct_item = this.getProduct(item.getId_product(), this.listProducts, null);
				if (oldProduct_item != null && item.getExcludedIngredients().isEmpty() && oldProduct_item.getIngredients().isEmpty()) {
					// Item quantity is scaled by the line: an item of 1 on a line of 2 adds 2.
					oldProduct_item.setQuantity(item.getQuantity() * line.getQuantity() + oldProduct_item.getQuantity());
					oldProduct_item.getItems().add(item);
				} else {
					this.listProducts.add(new Product(id_product++, null, item, item.getName(), item.getQuantity() * line.getQuantity(), item.getImage_path(), item.getId_product(), !item.getExcludedIngredients().isEmpty(), item.getExcludedIngredients(), item.getStatus(), null, null, false, order.getId(), num_order, line.getId_global_product()));
				}
			}
		}
		// checkIfValid runs before each clone is appended to the order.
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
		// Nothing is drawn when there are neither products nor supplements.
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
	 * @return
	 */
	private Product getProduct(int id_product, List<Product> productsTmp, String size_product) {
		for (Product oldProduct: productsTmp) {
			// An entry whose id is 0 is never matched, so such products always get their own tile.
			// Only the id is compared, unlike hasSameId in ScreenSortieSpecial.
			if (oldProduct.getId_product() != 0 && oldProduct.getId_product() == id_product && !oldProduct.isHas_different_ingredient()) {
				// Sizes must both be null, or both be set and equal ignoring case.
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
		// Supplement panes are wired first, then product panes, each holding the order under
		// "order".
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
