/*
 * Lays out one order, or one product, as a column of rows in a grid sized to a share of the screen
 * width. After the chained setters supply the order or product and the config, build stacks a
 * number header, then each line with its quantity and name, its loose supplements, and each of its
 * items with that item's supplements. buildItem does the same for one product and ends with a
 * ready button. Both add every row's preferred height to height_bloc_order and use the total as
 * the pane's height. buildOrder instead hands the order to a screen object chosen by screen type
 * and kept for later calls.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.controllers.ScreenSortie;
import fr.brivevio.kitchen.controllers.ScreenSortieBine;
import fr.brivevio.kitchen.controllers.ScreenSortieFactory;
import fr.brivevio.kitchen.controllers.ScreenSortieSpecial;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class PaneDetailOrder extends GridPane {
    private OrderInfo order;
    private AppConfig appConfig;

    /**
     * Base row height; names longer than max_length_product characters get twice this.
     */
    private double height_element = 30d;
    /**
     * Running total of row heights, written to the pane's preferred height at the end of a build.
     */
    private double height_bloc_order = 0d;
    private int max_length_product = 30;
    /**
     * Character budget for one row of supplements in getListTextSupplements.
     */
    private int max_length_supplement = 40;

    private double height_button_ready = 50;

    private Product product;

    private GridPane buttonReady;
    private GridPane buttonClose;

    /**
     * Created on the first buildOrder call and reused by later ones.
     */
    private ScreenSortieFactory screendSortie; 

    public PaneDetailOrder order(OrderInfo order) {
        this.order = order;
        return this;
    }

    public PaneDetailOrder appConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        return this;
    }

    public PaneDetailOrder product(Product product) {
        this.product = product;
        return this;
    }

    /**
     * Requires order and appConfig to be set; each row goes into column 0 at the next row index i.
     */
    public PaneDetailOrder build() {
        // The pane takes an equal share of the screen width: 1920 px over 4 columns gives 480 px.
        this.setPrefWidth(Utils.getSize().getWidth()/appConfig.getNumberColumn());
        this.getStyleClass().add("bg_transparent");

        String num_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());

        Label label_num = new Label("#" + num_order);
        label_num.setPrefWidth(this.getPrefWidth());
        label_num.setPrefHeight(height_element);
        label_num.setAlignment(Pos.CENTER);
        label_num.getStyleClass().add("text_size_14");

        this.add(label_num, 0, 0);
        int i = 1;
        // The header row counts toward the total height like every other row.
        height_bloc_order += height_element;

        for(LineOrder line : order.getLineOrderCollection()){
            GridPane pane_line = new GridPane();
            pane_line.setPrefWidth(this.getPrefWidth());

            // A name over 30 characters doubles the row to 60 px so the wrapped text has room.
            if(line.getName().length() > max_length_product){
                pane_line.setPrefHeight(height_element*2);
            } else {
                pane_line.setPrefHeight(height_element);
            }

            Label quantity = new Label(line.printQuantity());
            quantity.setAlignment(Pos.CENTER);
            quantity.setTextAlignment(TextAlignment.CENTER);

            Label name_product = new Label();
            name_product.setWrapText(true);

            Label label_text = new Label(line.getName().toUpperCase());
            label_text.setWrapText(true);
            
            // The background colour is applied only when the line asks for it and supplies a
            // non-empty value.
            if(line.getSendColor() && line.getColor() != null && !line.getColor().isEmpty()){
                label_text.setStyle("-fx-background-color: " + line.getColor() + " !important ;");

            }

            name_product.setGraphic(label_text);

            // Quantity takes 15% and the name 85%, which is 72 px and 408 px in a 480 px pane.
            quantity.setPrefWidth(pane_line.getPrefWidth()*.15);
            name_product.setPrefWidth(pane_line.getPrefWidth()*.85);
            quantity.setPrefHeight(pane_line.getPrefHeight());
            name_product.setPrefHeight(pane_line.getPrefHeight());

            label_text.getStyleClass().add("text_size_14");
            quantity.getStyleClass().add("text_size_14");
            
            pane_line.add(quantity, 0, 0);
            pane_line.add(name_product, 1, 0);

            this.add(pane_line, 0, i);
            height_bloc_order += pane_line.getPrefHeight();
            i++;

            // Supplements not tied to an item belong to the line itself and are placed right under
            // it.
            List<Supplement> line_supplements = new ArrayList<>();
            for(Supplement supplement : line.getSupplementCollection()){
                if(supplement.getIdItem() == null) {
                    line_supplements.add(supplement);
                }
            }

            List<FlowPane> list_pane_supplement = getListTextSupplements(line_supplements);

            for(FlowPane supplement : list_pane_supplement){
                // Each row returned by getListTextSupplements becomes its own PaneSupplement,
                // whose preferred height is added to the total.
                GridPane paneSupplement = new PaneSupplement(supplement, this.getPrefWidth(), height_element);

                this.add(paneSupplement, 0, i);
                height_bloc_order += paneSupplement.getPrefHeight();
                i++;
            }

            for(Item item : line.getItemCollection()){
                Label name_item = new Label();
                name_item.setText(item.getName().toUpperCase());
                // Items are indented 10 px so they sit under their line.
                name_item.setPadding(new Insets(0, 0, 0, 10));
                name_item.getStyleClass().add("text_size_13");
                name_item.setPrefWidth(this.getPrefWidth());
                name_item.setPrefHeight(height_element);
                height_bloc_order += height_element;

                this.add(name_item, 0, i);
                i++;

                List<Supplement> item_supplements = new ArrayList<>();
                for(Supplement supplement : line.getSupplementCollection()){
                    // A supplement is matched to an item by id; Objects.equals also treats two
                    // null ids as equal.
                    if(supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                        item_supplements.add(supplement);
                    }
                }

                List<FlowPane> list_pane_item_supplement = getListTextSupplements(item_supplements);

                for(FlowPane supplement : list_pane_item_supplement){
                    GridPane paneSupplement = new PaneSupplement(supplement, this.getPrefWidth(), height_element);

                    this.add(paneSupplement, 0, i);
                    height_bloc_order += paneSupplement.getPrefHeight();
                    i++;
                }
            }
        }

        this.setPrefHeight(height_bloc_order);

        return this;
    }

    /**
     * Meaningful only after a build call has set the preferred height.
     */
    public double getHeightDetailOrder(){
        return this.getPrefHeight();
    }

    /**
     * Packs supplements greedily, in input order, into rows of at most max_length_supplement
     * characters, with "+" text between neighbours; a new row starts as soon as the next
     * supplement would overflow the current one.
     */
    private List<FlowPane> getListTextSupplements(List<Supplement> list_supplements){
        List<Label> node_supplement = new ArrayList<>();
        List<FlowPane> final_supplement = new ArrayList<>();

        int length_all_supplement = 0;
        for(Supplement supplement : list_supplements){
            // A flame supplement counts as 4 characters per flame
            int lenght_supplement = supplement.getNumberFlame() > 0 ? supplement.getNumberFlame()*4 : supplement.getName().length();

            // With lengths 15, 20 and 10, the first two total 35 and share a row; adding 10 would
            // make 45, so that row is closed and the 10 opens the next.
            if((length_all_supplement + lenght_supplement) <= max_length_supplement) {
                length_all_supplement += lenght_supplement;
                Label text = new LabelSupplement(supplement, false, false, false);

                node_supplement.add(text);
            } else {
                FlowPane paneSupplement = new FlowPane();
                int i = 0;
                for(Label text : node_supplement) {
                    paneSupplement.getChildren().add(text);
                    if(i < (node_supplement.size()-1)) {
                        paneSupplement.getChildren().add(new Text("+"));
                    }
                    i++;
                }

                System.out.println("node_supplement size : " + node_supplement.size());
                // The buffer is empty only when the very first supplement already exceeds the
                // budget; that supplement then gets its own row, with no empty row before it.
                if(!node_supplement.isEmpty()) {
                    final_supplement.add(paneSupplement);
                }

                node_supplement.clear();
                // The overflowing supplement seeds the new row, so a supplement longer than 40
                // characters always sits alone.
                length_all_supplement = 0;

                length_all_supplement += lenght_supplement;
                Label text = new LabelSupplement(supplement, false, false, false);

                node_supplement.add(text);
            }
        }

        // Flushes the last row; an empty input list yields an empty result.
        if(node_supplement.size() > 0){
            FlowPane paneSupplement = new FlowPane();
            int i = 0;
            for(Label text : node_supplement) {
                paneSupplement.getChildren().add(text);
                if(i < (node_supplement.size()-1)) {
                    paneSupplement.getChildren().add(new Text("+"));
                }
                i++;
            }
            System.out.println("node_supplement size last : " + node_supplement.size());
            final_supplement.add(paneSupplement);
        }

        return final_supplement;
    }

    /**
     * Needs product and appConfig to be set. Unlike build, there is no number header and the row
     * index starts at 0; every ingredient is laid out as a supplement, and a ready button closes
     * the pane.
     */
    public PaneDetailOrder buildItem() {
        this.setPrefWidth(Utils.getSize().getWidth()/appConfig.getNumberColumn());
        int i = 0;

        GridPane pane_line = new GridPane();
        pane_line.setPrefWidth(this.getPrefWidth());

        if(product.getName().length() > max_length_product){
            pane_line.setPrefHeight(height_element*2);
        } else {
            pane_line.setPrefHeight(height_element);
        }

        Label quantity = new Label(Utils.printIntValue(product.getQuantity()));
        quantity.setAlignment(Pos.CENTER);
        quantity.setTextAlignment(TextAlignment.CENTER);

        Label name_product = new Label();
        name_product.setWrapText(true);

        Label label_text = new Label(product.getName().toUpperCase());
        label_text.setWrapText(true);

        name_product.setGraphic(label_text);

        quantity.setPrefWidth(pane_line.getPrefWidth()*.15);
        name_product.setPrefWidth(pane_line.getPrefWidth()*.85);
        quantity.setPrefHeight(pane_line.getPrefHeight());
        name_product.setPrefHeight(pane_line.getPrefHeight());

        label_text.getStyleClass().add("text_size_14");
        quantity.getStyleClass().add("text_size_14");

        pane_line.add(quantity, 0, 0);
        pane_line.add(name_product, 1, 0);

        this.add(pane_line, 0, i);
        height_bloc_order += pane_line.getPrefHeight();
        i++;


        List<Supplement> line_supplements = new ArrayList<>();
        for(Supplement supplement : product.getIngredients()){
           line_supplements.add(supplement);
    }

    List<FlowPane> list_pane_supplement = getListTextSupplements(line_supplements);

    for(FlowPane supplement : list_pane_supplement){
        GridPane paneSupplement = new PaneSupplement(supplement, this.getPrefWidth(), height_element);

        this.add(paneSupplement, 0, i);
        height_bloc_order += paneSupplement.getPrefHeight();
        i++;
    }

        // The button fills 90% of the 50 px strip's height and 60% of its width: 45 px high and
        // 288 px wide in a 480 px pane.
        GridPane paneReady = new GridPane();
        paneReady.setPrefHeight(height_button_ready);
        paneReady.setPrefWidth(this.getPrefWidth());
        paneReady.setAlignment(Pos.CENTER);

        buttonReady = new GridPane();
        buttonReady.getStyleClass().add("text_size_12");
        buttonReady.getStyleClass().add("bg_green");
        buttonReady.setPrefHeight(paneReady.getPrefHeight() * .9);
        buttonReady.setPrefWidth(paneReady.getPrefWidth() * .6);

        Label labelReady = new Label(Utils.getIntString("Text.label.pret"));
        labelReady.getStyleClass().add("text_size_12");
        labelReady.setAlignment(Pos.CENTER);
        labelReady.setPrefHeight(buttonReady.getPrefHeight());
        labelReady.setPrefWidth(buttonReady.getPrefWidth());

        buttonReady.add(labelReady, 0, 0);

        paneReady.add(buttonReady, 0, 0);

        this.add(paneReady, 0, i);
        height_bloc_order += paneReady.getPrefHeight();

        this.setPrefHeight(height_bloc_order);
        this.getStyleClass().add("bg_white");
        this.getStyleClass().add("border_gray_c7ccd1");
        return this;
    }

    /**
     * Null until buildItem has run.
     */
    public GridPane getButtonReady(){
        return buttonReady;
    }

    public GridPane getButtonClose(){
        return buttonClose;
    }

    /**
     * Wraps the pane that the screen object builds for this single order, passed as a one-element
     * list. The first call creates the screen object from the configured screen type; later calls
     * give the existing one the new order and type before building again.
     */
    public PaneDetailOrder buildOrder(OrderInfo order, String type_orders, OrderPopUp mOrderPopUp, Stage stage, AppConfig appConfig) {
        GridPane orderPane = new GridPane();

        List<OrderInfo> orders = new ArrayList<>();
        orders.add(order);

        KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();
        if(screendSortie == null){

            
            this.screendSortie = createScreenSortie(screenMode, appConfig, orders, stage, type_orders);
        }else{

            setInfoScreenSortie(orders, type_orders);

        }


        
       if(screendSortie != null){
        screendSortie.buildPane();  
        orderPane= screendSortie.getOrderPane(order);
        mOrderPopUp = screendSortie.getmOrderPopUp();
       }
                
        orderPane.setAlignment(Pos.CENTER);
        this.setPrefWidth(orderPane.getPrefWidth());
        // The pane's height is the built order pane's height less 60 px.
        this.setPrefHeight(orderPane.getPrefHeight()-60);
        this.add(orderPane, 0, 0);

        this.getStyleClass().add("bg_white");
        this.getStyleClass().add("border_gray_c7ccd1");
        this.setAlignment(Pos.CENTER);
        return this;
    }

/**
 * Points the existing screen object at the new orders and type, then re-runs its popup setup.
 */
private void setInfoScreenSortie(List<OrderInfo> orders, String type_orders){

    screendSortie.setOrders(orders);
    screendSortie.setType_orders(type_orders);
    screendSortie.initPopUp();
}




/**
 * Both special modes are built with true as the last argument; OUTPUT and any other mode get a
 * ScreenSortie with the value of appConfig.isAssembleOtpions().
 */
private ScreenSortieFactory createScreenSortie(KitchenConstants.SCREEN_TYPE screenMode, AppConfig appConfig, List<OrderInfo> orders, Stage stage, String type_orders){

    switch(screenMode){

        case OUTPUT:
            return new ScreenSortie(appConfig, orders, stage, type_orders, appConfig.isAssembleOtpions());
        case GROUPED_SPECIAL_OUTPUT:
            return new ScreenSortieSpecial(appConfig, orders, stage, type_orders, true);
        case SPECIAL_OUTPUT_GROUPED_BY_NAME:
            return new ScreenSortieBine(appConfig, orders, stage, type_orders, true);
        default:
            return new ScreenSortie(appConfig, orders, stage, type_orders, appConfig.isAssembleOtpions());
    }
}
}
