/*
 * Builds the JavaFX rows that show one order on a kitchen output screen, and wires their buttons
 * to validation handlers inherited from ScreenSortieFactory. buildLinesOrder drives the work and
 * appends rows through addElementOfPaneOrder into the shared map_panes under the order id. For
 * each line it adds the product row, then one row per item, then the line comment. The line's and
 * items' supplements are split into ordinary ones, drawn by addPaneSupplement, and "suivi" ones,
 * drawn as clickable rows by buildItem. When assembled options are enabled, the suivi supplements
 * are instead drawn once per order from listSupplementsSuivi through PaneSupplementLine.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.PaneSupplementLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.entities.SupplementInfo;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class ScreenSortie extends ScreenSortieFactory {


    /**
     * Hands every argument to the parent constructor, then clears the inherited change_state_order
     * flag for this screen.
     */
    public ScreenSortie(AppConfig appConfig, List<OrderInfo> orders, Stage stage, String type_orders,
	    boolean assembleOption){
	super(appConfig, orders, stage, type_orders, assembleOption);
	this.change_state_order = false;
    }

    /**
     * Rows land in the order these calls are made, so for each line the product row comes first,
     * then its item rows, then its comment if that is non-null and non-empty. Order-level suivi
     * supplements follow only after all lines.
     */
    @Override
    protected void buildLinesOrder(OrderInfo order, LinkedHashMap<String, GridPane> map_panes) {
	for (LineOrder line : order.getLineOrderCollection()) {

	    // ajout de la ligne du produit
	    addPaneLine(order, line, map_panes);

	    for (Item item: line.getItemCollection()) {
		// ajout des lignes des items
		addPaneItem(order, line, item, map_panes);
	    }

	    // ajout du commentaire du produit
	    if (line.getComment() != null && !line.getComment().isEmpty())
		    addPaneComment(map_panes, line.getComment(), order);
	}

	// A la commande
	if (appConfig.isAssembleOtpions() && order.getType() != null ) {
	    // Order-level suivi supplements are built only when assembled options are on, the order
	    // has a type and listSupplementsSuivi holds at least one entry.
	    if(!listSupplementsSuivi.isEmpty()) {

		// The validity of each supplement is re-checked before the panes are built from them, so
		// the built rows use the refreshed state.
		for (SupplementInfo supplement : listSupplementsSuivi) {// verifier validité de complement
		    supplement.checkIfValid();
		}

		// A global supplement block laid out four per row, with quantities shown, sized to the
		// screen's node width and drawn in special-screen mode.
		PaneSupplementLine mPaneSupplementLine = new PaneSupplementLine()
			.supplements(listSupplementsSuivi)
			.refOptions(refOptions)
			.refProducts(refProducts)
			.appConfig(appConfig)
			.globalSupplement(true)
			.width(this.width_node)
			.numberItemByLine(4)
			.image_supplement_suivi(image_supplement_suivi)
			.show_quantity(true)
			.special_screen(true)
			.build();

		List<GridPane> panesSupplement = mPaneSupplementLine.getPanesSupplements();
		for (GridPane paneSupplement : panesSupplement) {
		    // Each supplement pane is appended under the order id with its own preferred height as
		    // the row height.
		    addElementOfPaneOrder(map_panes, paneSupplement, order.getId(), paneSupplement.getPrefHeight());
		}

		// Ajout action valide complement
		List<GridPane> buttonsValidSupplements = mPaneSupplementLine.getButtonsValidSupplement();
		// The validate buttons produced by the builder get the order attached and the click
		// handler set.
		addActionValidSupplement(buttonsValidSupplements, order);
	    }
	}
    }

    /**
     * Adds the product row for one line, then its ordinary supplements, then its own suivi
     * supplements, all appended in that order to map_panes.
     */
    private void addPaneLine(OrderInfo order, LineOrder line, LinkedHashMap<String, GridPane> map_panes) {

	double height_line = 0.0, widthLine = this.width_node;

	GridPane paneLine = new GridPane();
	paneLine.setPrefWidth(widthLine);
	List<Supplement> supplements_suivi = null;

	// Line-level suivi supplements (no item attached) are gathered here only when assembled
	// options are off. Otherwise they are shown once per order by buildLinesOrder.
	if (!appConfig.isAssembleOtpions()) {
	    // list des complements de la ligne de produit
	    supplements_suivi = new ArrayList<>();
	    for (Supplement supplement : line.getSupplementCollection()) {
		if (supplement.getIdItem() == null && supplement.getSupplementSuivi()) {
		    supplements_suivi.add(supplement);
		}
	    }
	}

	// The "Au SIGNAL" banner is added before the first line served "later", compared
	// case-insensitively. Once add_later is set, this instance adds no further banner.
	if (!add_later && line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("later")) {
	    Label label_later = new Label(" **********Au SIGNAL******** ");
	    label_later.getStyleClass().add("text_size_15");
	    label_later.setPrefWidth(widthLine);
	    label_later.setPrefHeight(this.height_element);
	    this.addElementOfPaneOrder(map_panes, label_later, order.getId(), label_later.getPrefHeight());
	    this.add_later = true;
	}

	GridPane pane_name = new GridPane(); // pane du produit
	pane_name.setPrefWidth(widthLine * 0.8);

	// Nom de la ligne de produit
	Button name_product_line = new Button();

	Label label_text = new Label();

	name_product_line.setWrapText(true);
	label_text.setWrapText(true);
	label_text.setAlignment(Pos.CENTER_LEFT);
	// text
	String name_product = line.printName(appConfig.isShowAlias());
	// Label reads quantity, " X ", then the upper-cased name; for example 2 and "burger" give "2 X
	// BURGER".
	label_text.setText(line.printQuantity() + " X " + name_product.toUpperCase());
	label_text.getStyleClass().add(this.size_text);

	// Lines of a canceled order are struck through and shown in red.
	if (order.getCanceled()) {
	    label_text.getStyleClass().add("text_line_through");
	    label_text.getStyleClass().add("text_red");
	}

	// A validated line is shown white on green.
	if (line.isValid()) {
            label_text.getStyleClass().add("bg_green");
            label_text.getStyleClass().add("text_white");
        }

	// Set graphic to button bar
	name_product_line.setGraphic(label_text);
	// The label is stored in the button's properties under "label_text" so the validation handler
	// can reach and restyle it.
	name_product_line.getProperties().put("label_text", label_text);

	name_product_line.setAlignment(Pos.CENTER_LEFT);
	name_product_line.getStyleClass().add("bg_transparent");
	name_product_line.setPadding(new Insets(0,0, 0, 5));

	// set image to line product
	int index_pane_name = 0; // index de la colonne du pane nom du produit
	double height_image_product = 0, width_name = pane_name.getPrefWidth();
	// The length limit is reset from length_product on every call, then reduced by 3 when an image
	// takes room. For example, a limit of 20 becomes 17 with an image.
	this.max_length_product = this.length_product;
	Label label_image = new Label();
	Image image_product;
	boolean show_image = false;

	image_product = appConfig.isShowImages() ?
			ImagesUtils.getImage(line.getImage_path(), this.refProducts, "products", appConfig.getAddressIpCaisse(), true): null;








	// An image is shown only when one was returned and it loaded without an exception. Its 40 px
	// column is taken from the name width: a width_node of 300 gives pane_name 240 and the name
	// 200.
	if (image_product != null && image_product.getException() == null ) {
	    show_image = true;
	    this.max_length_product -= 3;
	    ImageView imageViewProduct = new ImageView(image_product);
	    imageViewProduct.setFitWidth(40);
	    imageViewProduct.setPreserveRatio(true);
	    imageViewProduct.setSmooth(true);
	    imageViewProduct.setCache(true);
	    height_image_product = imageViewProduct.getBoundsInLocal().getHeight();

	    label_image.setGraphic(imageViewProduct);
	    label_image.setPrefWidth(40);

	    pane_name.add(label_image, index_pane_name++, 0);

	    width_name -= 40;
	}

	name_product_line.setPrefWidth(width_name);

	// A name longer than the limit gets double height so it can wrap onto a second line.
	if (name_product.length() > this.max_length_product) {
	    name_product_line.setPrefHeight(this.height_element * 2);
	}else{
	    name_product_line.setPrefHeight(this.height_element);
	}

	// Si la hauteur de l'image est sup a la du texte
	if (name_product_line.getPrefHeight() < height_image_product) {
	    name_product_line.setPrefHeight(height_image_product);
	}

	// The line is stored on the button so mEventHandlerValidLineAction knows which line to
	// validate.
	name_product_line.getProperties().put("line", line); // ajout de de la ligne au bouton
	// action de validation de la ligne
	name_product_line.setOnAction(this.mEventHandlerValidLineAction);

	height_line = name_product_line.getPrefHeight();

	label_image.setPrefHeight(name_product_line.getPrefHeight());

	pane_name.setPrefHeight(height_line);
	pane_name.add(name_product_line, index_pane_name, 0);

	paneLine.add(pane_name, 0, 0);

	// Add pane to map_orders
	paneLine.setPrefHeight(height_line);

	// The row is registered with pane_name's height, which already includes any growth for the
	// image.
	this.addElementOfPaneOrder(map_panes, paneLine,  order.getId(), pane_name.getPrefHeight());


	/*****************************  Add pane Supplement*******************************/
	// List des complements de la ligne de produit
	List<Supplement> supplements_line = new ArrayList<>();
	// Ordinary line supplements are those with no item and not marked suivi. show_image is passed
	// so their layout can follow the product image column.
	for (Supplement supplement : line.getSupplementCollection()) {
	    if (supplement.getIdItem() == null && !supplement.getSupplementSuivi()) {
		supplements_line.add(supplement);
	    }
	}
	// add pane de complement et la ligne
	this.addPaneSupplement(map_panes, supplements_line, order.getId(), show_image);

	// Suivi supplements are added after the ordinary ones, so they appear below them.
	if (!appConfig.isAssembleOtpions() && supplements_suivi != null && !supplements_suivi.isEmpty()) {// Supplements
												       // suivi de
												       // ligne
												       // de
												       // produit

	    // add pane supplemnt suivi
	    this.addPaneSupplementSuivi(order.getId(), supplements_suivi, map_panes);
	}

    }

    /**
     * Appends an item's name row, then the item's ordinary supplements, then its suivi ones to
     * map_panes. The returned paneItem only carries the sizing.
     */
    private GridPane addPaneItem(OrderInfo order,LineOrder line, Item item, LinkedHashMap<String, GridPane> map_panes) {

	double height_item = 0.0, widthLine = this.width_node;
	GridPane paneItem = new GridPane();
	paneItem.setPrefWidth(widthLine);

	// list des complements de l'item
	GridPane paneInfoItem = new GridPane();
	GridPane paneSupplementItem = null;
	List<Supplement> supplements_item_suivi = null;
	if (!appConfig.isAssembleOtpions()) {
	    supplements_item_suivi = new ArrayList<>();
	    for (Supplement supplement : line.getSupplementCollection()) {
		// Supplements are matched to the item by id with Objects.equals, which tolerates null ids.
		// Only the suivi ones go here, and only when assembled options are off.
		if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())
			&& supplement.getSupplementSuivi()) {
		    supplements_item_suivi.add(supplement);
		}
	    }
	}

	/*****************************  Pane des Items*******************************/
	double width_infoItem = paneSupplementItem == null ? paneItem.getPrefWidth() : paneItem.getPrefWidth() * 0.5;// 
															      // Upadte
															      // width
															      // for
															      // info
															      // item
	paneInfoItem.setPrefWidth(width_infoItem);

	// ProduitItem de la ligne
	double quantity = item.getQuantity() * line.getQuantity();
	// The shown quantity is the item quantity times the line quantity. For example, 1 × 3 gives "3
	// Fries", while a total of 1 shows the bare name.
	String full_name_item = quantity > 1 ? printQuantity(quantity) + " " + item.getName() : item.getName();
	// text
	Label name_item = new Label("->" + full_name_item.toUpperCase());
	name_item.getStyleClass().add("text_size_13");
	name_item.setPrefHeight(this.height_element);
	height_item += this.height_element;

	// Each item name row takes one height_element.
	this.addElementOfPaneOrder(map_panes, name_item,  order.getId(), name_item.getPrefHeight());

	/*****************************  Add pane Supplement*******************************/
	//List des complements de l'Item
	List<Supplement> supplements_item = new ArrayList<>();
	// Ordinary item supplements are passed without the image flag, so they do not follow a product
	// image column.
	for (Supplement supplement : line.getSupplementCollection()) {
	    if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())
		    && !supplement.getSupplementSuivi()) {
		supplements_item.add(supplement);
	    }
	}
	//add pane de complement et item
	this.addPaneSupplement(map_panes, supplements_item, order.getId(), false);

	if (!appConfig.isAssembleOtpions() && supplements_item_suivi != null && !supplements_item_suivi.isEmpty()) {// Supplements
												      // suivi
												      // item
												      // de
												      // produit

	    /*****************************  Pane des Supplement-Suivi*******************************/
	    // add pane supplemnt suivi
	    this.addPaneSupplementSuivi(order.getId(), supplements_item_suivi, map_panes);
	}

	/************************ Set width and height for pane des Items*************************/
	double height_paneItem = paneSupplementItem != null &&
		paneSupplementItem.getPrefHeight() > paneInfoItem.getPrefHeight() ?
				paneSupplementItem.getPrefHeight() : paneInfoItem.getPrefHeight();
	paneItem.setPrefHeight(height_paneItem);
	if (paneSupplementItem != null)
	paneItem.add(paneSupplementItem, 1, 0);

	return paneItem;
    }

    /**
     * Sorts the given list in place by ascending shift_option, so the caller's list order changes.
     * Each supplement is then appended as a full-width row from buildItem.
     */
    private void addPaneSupplementSuivi(int order_id, List<Supplement> supplements, LinkedHashMap<String, GridPane> map_panes) {
	// tri par decalage d'option
	Collections.sort(supplements, (s1, s2) -> (s1.getShift_option() > s2.getShift_option() ? 1:
	    s1.getShift_option() < s2.getShift_option()? -1 : 0));

	for (Supplement supplement : supplements) {
	    GridPane pane_item = this.buildItem(this.width_node , supplement, order_id);

	    this.addElementOfPaneOrder(map_panes, pane_item, order_id, pane_item.getPrefHeight());
	}
    }

    /**
     * Builds one suivi supplement row from four columns: an indent, an image or initials, an
     * optional quantity and a clickable name button.
     */
    private GridPane buildItem(double width, Supplement supplement, int idOrder) {

	String name = supplement.printNameAlias(appConfig.isShowAlias());

	// Determination espace pour le name
	String space = "";
	// Each shift_option level adds two spaces of indent; a shift of 2 gives four spaces in the
	// first column.
	for (int i = 0; i < supplement.getShift_option(); i++) {
	    space += "  ";
	}
	// The quantity text is shown only above 1; otherwise it is empty and its column is left out.
	String quantity = supplement.getQuantity() > 1 ? supplement.printQuantity() : "";
	int max_length_supplement_local = this.length_product - 3;

	Image image = appConfig.isShowImages() ?
			ImagesUtils.getImage(supplement.getImage_path(), this.refOptions, "supplements", appConfig.getAddressIpCaisse(), true): null;

	GridPane paneSupplement = new GridPane();
	paneSupplement.setAlignment(Pos.CENTER_LEFT);
	paneSupplement.setPrefWidth(width);

	GridPane pane_name_supplement = new GridPane();
	pane_name_supplement.setPrefWidth(paneSupplement.getPrefWidth() * 0.8);

	// Option
	Label text_option = new Label();
	Button name_option_label = new Button();
	name_option_label.getStyleClass().add("bg_white");

	if (supplement.isValid()) {
	    text_option.getStyleClass().add("bg_green");
	    text_option.getStyleClass().add("text_white");
	}

	// set quantity
	Label label_quantity = new Label();
	if (!quantity.isEmpty()) {
	    label_quantity.setText(quantity + " ");
	    label_quantity.getStyleClass().add(this.size_text);
	    label_quantity.getStyleClass().add("font_bold");
	}

	// nbre lines
	if ((name.length() + quantity.length() > this.max_length_supplement)) {
	    name_option_label.setPrefHeight(this.height_element * 2);
	}else{
	    name_option_label.setPrefHeight(this.height_element);
	}

	text_option.setText(name.trim().toUpperCase());
	text_option.setWrapText(true);
	name_option_label.setWrapText(true);
	name_option_label.setGraphic(text_option);

	// The supplement and order id stored on the button are what mEventHandlerValidSupplementAction
	// reads. text_option is stored too, so the handler can restyle the label.
	name_option_label.getProperties().put("supplement", supplement); // ajout  du complement au bouton
	name_option_label.getProperties().put("idOrder", idOrder); // ajout de l'id de la commande au bouton

	name_option_label.getProperties().put("text_option", text_option);
	// action de validation du complement
	name_option_label.setOnAction(this.mEventHandlerValidSupplementAction);

	// image ou initiales colorees du complement
	Label label_image = new Label();
	label_image.setAlignment(Pos.CENTER);
	label_image.setPrefHeight(name_option_label.getPrefHeight());
	label_image.setPrefWidth(50);

	if (image != null && image.getException() == null) {
	    ImageView imageViewProduct = new ImageView(image);
	    imageViewProduct.setFitWidth(40);
	    imageViewProduct.setPreserveRatio(true);
	    imageViewProduct.setSmooth(true);
	    imageViewProduct.setCache(true);

	    label_image.setGraphic(imageViewProduct);
	    label_image.setPrefHeight(imageViewProduct.getBoundsInLocal().getHeight());
	}else {
	    // Without a usable image, the label shows the upper-cased first letter of each word split
	    // on spaces or commas, so "extra cheese" gives "EC". It uses the supplement's colour when
	    // one is set.
	    if (supplement.getColorSupplement() != null) label_image.setStyle("-fx-text-fill: " + supplement.getColorSupplement() + ";");
	    StringBuilder nameSupplement = new StringBuilder();
	    String[] name_texts = name.replace(" ", ",").split(",");
	    for (String name_text : name_texts) {
		if (name_text != null && !name_text.isEmpty()) {
		    String first_Char = name_text.substring(0, 1).toUpperCase();
		    nameSupplement.append(first_Char);
		}
	    }
	    label_image.getStyleClass().add("text_size_11");
	    label_image.getStyleClass().add("font_bold");
	    label_image.setText(nameSupplement.toString() + " ");
	}

	// Aligner la hauteur du bouton sur celle de l'image
	if (name_option_label.getPrefHeight() < label_image.getPrefHeight()) {
	    name_option_label.setPrefHeight(label_image.getPrefHeight());
	}

	Label label_empty = new Label("");
	label_empty.setText(space);

	label_image.setPrefHeight(name_option_label.getPrefHeight());
	label_empty.setPrefHeight(name_option_label.getPrefHeight());
	label_quantity.setPrefHeight(name_option_label.getPrefHeight());

	int column_index = 0;
	pane_name_supplement.add(label_empty, column_index++, 0);
	pane_name_supplement.add(label_image, column_index++, 0);

	if (!quantity.isEmpty()) {
	    pane_name_supplement.add(label_quantity, column_index++, 0);
	}

	pane_name_supplement.add(name_option_label, column_index, 0);
	pane_name_supplement.setPrefHeight(name_option_label.getPrefHeight());

	name_option_label.getStyleClass().add(this.size_text);
	name_option_label.setPadding(new Insets(0,0, 0, 0));
	// Updating height pane
	paneSupplement.setPrefHeight(name_option_label.getPrefHeight());

	paneSupplement.add(pane_name_supplement, 0, 0);

	return paneSupplement;

    }



    private void addActionValidSupplement(List<GridPane> buttonsValidSupplements, OrderInfo order) {
	if (buttonsValidSupplements != null) {
	    for (GridPane buttonValidSupplement : buttonsValidSupplements) {
		buttonValidSupplement.getProperties().put("order", order);
		buttonValidSupplement.setOnMouseClicked(mEventHandlerValidSupplement);
	    }
	}
    }

    /**
     * Whole values are printed without a decimal part, so 3.0 gives "3"; other values keep their
     * decimals, so 1.5 gives "1.5".
     */
    public String printQuantity(double quantity) {
	if (quantity == Math.round(quantity))
	    return String.valueOf((int) quantity);
	return String.valueOf(quantity);
    }
}
