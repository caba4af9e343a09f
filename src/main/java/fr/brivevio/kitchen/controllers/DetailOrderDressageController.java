/*
 * Builds a read-only detail block for one kitchen order inside the injected pane_Order grid. The
 * block has a header with the order number, elapsed minutes coloured by age and a dine-in or
 * takeaway tag, then one row per shown line, that line's own supplement rows, and each item with
 * its supplement rows. init must run first: it stores the stage, order, view mode and printer
 * address, then builds everything at once. Clicking a line name prints a kitchen label and
 * validates the line through LineService, but only in "pending" mode. The "Envoyer en Salle"
 * button sets valid and closes the stage, and the caller reads that flag through getResult.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelSupplement;
import fr.brivevio.kitchen.components.PaneSupplement;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.ScreenLineNew;
import fr.brivevio.kitchen.entities.ScreenSupplement;
import fr.brivevio.kitchen.entities.Screens;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.SupplementSource;
import fr.brivevio.kitchen.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class DetailOrderDressageController {

    /**
     * Host grid from the FXML layout; the whole built block is placed in its cell 0,0.
     */
    @FXML GridPane pane_Order;
    @FXML Button btn_exit;

    private Stage stage;
    
    private OrderInfo order;
    /**
     * Standard row height in pixels, used for the header, item rows, the later banner and line
     * names that fit on one row.
     */
    private double height_element = 30;
    /**
     * Running total of the heights of the rows added while building; it starts at 0 and only
     * grows.
     */
    private double height_bloc_order = 0;
    /**
     * A line name longer than this many characters gets a 70-pixel row instead of height_element.
     */
    private int max_length_product = 25;
    /**
     * Width budget for one supplement row, measured in characters or flame units by
     * getListTextSupplements.
     */
    private int max_length_supplement = 35;
    /**
     * View mode; only "pending" shows the send button and lets a click on a line validate it.
     */
    private String type_orders;
    private String printerIpAdress;
    private LineService lineService;
    /**
     * Becomes true only through the send button; stays false when the window is left through exit.
     */
    private boolean valid;
    
    
    /**
     * Must be called once, right after loading, because the click handlers built here read the
     * fields it sets; a fresh LineService is created and valid is reset on each call.
     */
    public void init(Stage stage, OrderInfo order, String type_orders, String printerIpAdress) {
        this.stage = stage;
        this.order = order;
        this.type_orders = type_orders;
        this.printerIpAdress = printerIpAdress;
        this.lineService = new LineService();
        this.valid = false;
        addOrderToPane();
    }
    
    
    /**
     * Fills paneOrder row by row, with i as the next free row index, and adds each row's height to
     * height_bloc_order as it goes.
     */
    private void addOrderToPane(){
        GridPane paneOrder = new GridPane();
        paneOrder.getStyleClass().add("bg_white");
        paneOrder.setPrefHeight(getHeightBloc() - 40);
        paneOrder.setPrefWidth(getWidthBloc());
        
        // Elapsed minutes run from creation to one hour before closedAt for closed orders that
        // have one, and to now otherwise; getStatus must not be null here.
        long time_order = order.getCreated().getTime();
        Date date_now = null;
        if(order.getStatus().equals("closed") && order.getClosedAt() != null ){
            date_now = getDateClosed(order.getClosedAt());
        }else{
            date_now = new Date();
        }
        int time_elapsed = Utils.getTimeElapsed(time_order, date_now);
                      
        GridPane pane_top = new GridPane();
        
        pane_top.setPrefHeight(height_element);
        pane_top.setPrefWidth(getWidthBloc());
        

        String num_order = order.getNumOrder();
        Label label_num = new Label("#" + num_order);
        Label label_time = new Label(time_elapsed + "min");
        label_time.getStyleClass().add("text_size_12");

        GridPane pane_top_right = new GridPane();
        pane_top_right.setAlignment(Pos.CENTER_RIGHT);

        label_num.getStyleClass().add("text_size_20");

        label_num.setPrefHeight(pane_top.getPrefHeight());
        pane_top_right.setPrefHeight(pane_top.getPrefHeight());

        // Label and right cell each take a third of the header width; the type label takes the
        // middle third.
        label_num.setPrefWidth(pane_top.getPrefWidth() * 0.33);
        pane_top_right.setPrefWidth(pane_top.getPrefWidth() * 0.33);

        // The time badge fills 80% of the right cell, so on a 576-pixel block it is about 576 ×
        // 0.33 × 0.8 ≈ 152 pixels wide.
        label_time.setPrefWidth(pane_top_right.getPrefWidth() * 0.8);
        label_time.setPrefHeight((pane_top_right.getPrefHeight()));
        label_time.setAlignment(Pos.CENTER);

        // The four ranges do not overlap, so exactly one age class is added: under 8, 8 to 11, 12
        // to 29, and 30 or more minutes; for example 10 minutes gets bg_f9ca24.
        if (time_elapsed < 8) {
            label_time.getStyleClass().add("bg_6ab04c");
        }
        if (time_elapsed >= 8 && time_elapsed < 12) {
            label_time.getStyleClass().add("bg_f9ca24");
        }
        if (time_elapsed >= 12 && time_elapsed < 30) {
            label_time.getStyleClass().add("bg_f0932b");
        }
        if (time_elapsed >= 30) {
            label_time.getStyleClass().add("bg_eb4d4b");
        }

        Label label_type_order = new Label();

        // Only the exact type "Sur Place" shows "SP"; a null type or any other value shows "EMP".
        if (order.getType() != null && order.getType().equals("Sur Place")) {
            label_type_order.setText("SP");
        } else {
            label_type_order.setText("EMP");
        }

        label_type_order.getStyleClass().add("text_size_20");

        label_type_order.setPrefWidth(pane_top.getPrefWidth() * 0.33);
        label_type_order.setPrefHeight(pane_top.getPrefHeight());
        label_type_order.setAlignment(Pos.CENTER);

        // Header columns: number in column 0, type in column 1, and the time badge in column 2.
        pane_top_right.add(label_time, 0, 0);
        pane_top.add(label_num, 0, 0);
        pane_top.add(label_type_order, 1, 0);
        pane_top.add(pane_top_right, 2, 0);

        // The header is counted as 40 pixels in the running height.
        height_bloc_order = height_bloc_order + 40;

        paneOrder.add(pane_top, 0, 0);
        // Row 0 holds the header, so line rows start at row 1.
        int i = 1;

        String type_line_test = "";
        // The sorted list is written back onto the order, so later reads of
        // getLineOrderCollection, including the size passed to printing from click handlers, see
        // the sorted lines.
        List<LineOrder> lines_after_sort = sortLinesByTimeOrder(order);
        order.setLineOrderCollection(lines_after_sort);
        boolean add_later = false;
        for (LineOrder line : order.getLineOrderCollection()) {
            // Tracked lines are never shown; on a recall only lines whose timeServed is exactly
            // "later" remain, so a recalled order with lines "now" and "later" shows just the
            // second.
            if (line.getLineSuivi() || (order.getRecallBipper() && !"later".equals(line.getTimeServed()))) {
                continue;
            }
            // The banner is added once, before the first line whose timeServed is "later" in any
            // case; add_later stops it from repeating.
            if (add_later == false && line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("later")) {
                Label label_later = new Label(" **********Au SIGNAL******** ");
                label_later.getStyleClass().add("text_size_16");

                label_later.setPrefWidth(getWidthBloc());
                label_later.setPrefHeight(height_element);
                height_bloc_order = height_bloc_order + height_element;
                paneOrder.add(label_later, 0, i);
                i++;
                add_later = true;
            }
            type_line_test = line.getTypeOrder();
            //test si produit a des supplements postés à des ecrans (supplement_source ne contient pas item)
            List<ScreenLineNew> screensLine = getScreensine(line.getScreenLineCollection());
            // Counts every screen entry over all of the line's supplements; any nonzero count
            // means supplements were posted to screens.
            int supp_screen = 0;
            for (Supplement supplement : line.getSupplementCollection()) {
                for (ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()) {
                    supp_screen++;
                }
            }
            ScreenLineNew screenLine = null;
            // The line takes its own screen status only when it has line-level entries and none of
            // its supplements is on a screen; the first entry is then used.
            if (screensLine.size() > 0 && supp_screen == 0) {
                screenLine = screensLine.get(0);
            }

            GridPane pane_name_line = getPaneName(screenLine, line, order);
            paneOrder.add(pane_name_line, 0, i);
            height_bloc_order = height_bloc_order + pane_name_line.getPrefHeight();
            i++;
            // Supplements with no idItem belong to the line itself; the ones that carry an idItem
            // are shown under their item instead.
            List<Supplement> line_supplements = new ArrayList<>();
            for (Supplement supplement : line.getSupplementCollection()) {
                if (supplement.getIdItem() == null) {
                    line_supplements.add(supplement);
                }
            }

            // Each FlowPane is one packed row of supplement labels, wrapped by PaneSupplement at
            // the block width and standard row height.
            List<FlowPane> list_pane_supplement = getListTextSupplements(order, line, line_supplements);
            for(FlowPane supplement : list_pane_supplement){
                GridPane paneSupplement = new PaneSupplement(supplement, getWidthBloc(), height_element);
                paneOrder.add(paneSupplement, 0, i);
                height_bloc_order = height_bloc_order + paneSupplement.getPrefHeight();
                i++;
            }
          
            // Each item row is followed by that item's own supplement rows; ids are matched with
            // Objects.equals, so two null ids also match.
            for (Item item : line.getItemCollection()) {
                List<Supplement> item_supplements = new ArrayList<>();
                for (Supplement supplement : line.getSupplementCollection()) {
                    if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                        item_supplements.add(supplement);
                    }
                }
                GridPane pane_item = getPaneItem(item_supplements, item, order, line);
                paneOrder.add(pane_item, 0, i);
                height_bloc_order = height_bloc_order + pane_item.getPrefHeight();
                i++;

                List<FlowPane> list_pane_supplement_item = getListTextSupplements(order, line, item_supplements);
                    for(FlowPane supplement : list_pane_supplement_item){
                        GridPane paneSupplement = new PaneSupplement(supplement, getWidthBloc(), height_element);
                        paneOrder.add(paneSupplement, 0, i);
                        height_bloc_order = height_bloc_order + paneSupplement.getPrefHeight();
                        i++;
                    }
            }
        }

        // Outer grid: order content in row 0, and the send button in row 1 when it is shown.
        GridPane pane_order = new GridPane();
        pane_order.setPrefWidth(getWidthBloc());
        pane_order.setPrefHeight(getHeightBloc());
        pane_order.add(paneOrder, 0, 0);

        // The send button is shown only for an order that is not canceled, in "pending" mode.
        if (!order.getCanceled() && type_orders.equals("pending")) {
            GridPane pane_send = new GridPane();
            Button button_send = new Button("Envoyer en Salle");
            button_send.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // valid is set before closing so that a caller reading getResult once the
                    // stage has closed sees true.
                    valid = true;
                    stage.close();
                }
            });
            pane_send.getStyleClass().add("text_white");
            button_send.getStyleClass().add("bg_3498db");
            pane_send.setPrefWidth(getWidthBloc());
            pane_send.setPrefHeight(40);
            button_send.setPrefWidth(getWidthBloc());
            button_send.setPrefHeight(40);
            height_bloc_order = height_bloc_order + 40;
            pane_send.add(button_send, 0, 0);
            pane_order.add(pane_send, 0, 1);
        }
        // Each call adds a new block at cell 0,0, so the build is meant to run once per
        // controller.
        pane_Order.add(pane_order, 0, 0);
    };
    
    
    /**
     * Block height is 80% of the screen height times 0.92; a 1080-pixel screen gives 1080 × 0.8 ×
     * 0.92 = 794.88, and paneOrder takes 40 less to leave room for the send button.
     */
    private double getHeightBloc(){
        return Utils.getSize().getHeight() * 0.8 * 0.92;
    }

    /**
     * Block width is 30% of the screen width, so 1920 pixels give 576.
     */
    private double getWidthBloc(){
        return Utils.getSize().getWidth() * 0.3;
    }
    
    private String getStringList(List<String> supplements){
        String[] tabSupplement = new String[supplements.size()];
        tabSupplement = supplements.toArray(tabSupplement);
        String supplement_text = String.join("+", tabSupplement);
        return supplement_text;
    }
    
    
    private int lengthList(List<String> supplements){
        int length = 0;
        for(String supplement: supplements){
            length += supplement.length();
        }
        return length;
    }
    
    /**
     * Closes the window without touching valid, so getResult stays false unless the send button
     * was used.
     */
    public void exit(){
        this.stage.close();
    }

    private List<String> getTextSupplement(List<Supplement> supplementCollection, boolean bold){    
        List<String> text_supplement = new ArrayList<>();
        List<String> supplements = new ArrayList<>();
        for(Supplement supplement: supplementCollection){
            if(supplement.getBold() == bold){
                if(text_supplement.isEmpty() || lengthList(text_supplement) + supplement.getName().length() <= max_length_supplement){
                    text_supplement.add(supplement.getName());
                }else{
                    // ajout de la liste des supplements à la liste à retourner 
                    supplements.add(getStringList(text_supplement));
                    text_supplement.clear();
                    text_supplement.add(supplement.getName());
                }
            }
        }
        if(text_supplement.size() > 0){
            supplements.add(getStringList(text_supplement));
        }
        return supplements;
    }
    
    
    /**
     * Builds the row for a line: a quantity cell at 12% of the width and a name button at 88%,
     * whose click runs validLine for this line.
     */
    private GridPane getPaneName( ScreenLineNew screenLine, LineOrder line, OrderInfo order){

        String status_cercle = "";
        // One entry per screen that holds supplements of this line, plus one for the line's own
        // screen entry when it has one.
        List<SupplementSource> status_screen = getScreenStatus(line.getSupplementCollection());
        if(screenLine != null){
            status_screen.add(new SupplementSource(screenLine.getStatus()));
        }
        int nb_cercle = status_screen.size();
        if(screenLine  == null && line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0){
            String status = "finished";
            int pending = 0;
            int finished = 0;
            for(Supplement supplement: line.getSupplementCollection()){

                for(ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()){
                    if(screenSupplement.getStatus().equals("pending")){
                        pending++;
                    }
                    if(screenSupplement.getStatus().equals("finished")){
                        finished++;
                    }
                    if(!screenSupplement.getStatus().equals("finished")){
                        status = "";
                    }
                }
            }

            if(pending > 0){
                status_cercle = "pending";
            }else if(status.equals("finished") && finished > 0){
                status_cercle = "finished";
            }else{
                status_cercle = finished > 0 ? "pending" : "start";
            }

        }else if(screenLine != null){
            status_cercle = screenLine.getStatus();
        }else{
            status_cercle = "start";
        }
        
        // Text colour follows the line's screen status when it has one and the line's own status
        // otherwise; neither may be null.
        String status_screen_line = screenLine == null ? line.getStatus() : screenLine.getStatus();
        
        if(line.getStatus().equals("finished")){
            status_cercle = "closed";
        }
        
        GridPane pane_name_line = new GridPane();
        pane_name_line.setPrefWidth(getWidthBloc());
        // For example a 30-character name exceeds the 25-character limit and gets a 70-pixel row.
        if(line.getName().length() > max_length_product){
            pane_name_line.setPrefHeight(70);
        }else{
            pane_name_line.setPrefHeight(height_element);
        }


        Button btn_printer = new Button();
        btn_printer.getStyleClass().add("bg_white");

        Image image_printer = new Image(getClass().getResource("/images/printer.png").toExternalForm());

        btn_printer.setGraphic(new ImageView(image_printer));

        Button name_product_line = new Button();
        name_product_line.getStyleClass().add("text_underline");
        name_product_line.setTextAlignment(TextAlignment.LEFT);

        GridPane pane_quantity = new GridPane();
        pane_quantity.setPrefHeight(pane_name_line.getPrefHeight());
        pane_quantity.setPrefWidth(pane_name_line.getPrefWidth() * 0.12);
        Label label_quantity = new Label(line.printQuantity());
        label_quantity.setPrefHeight(height_element);
        label_quantity.setAlignment(Pos.CENTER);
        label_quantity.setPrefWidth(pane_name_line.getPrefWidth() * 0.12);
        label_quantity.getStyleClass().add("text_size_14");
        name_product_line.setWrapText(true);
        Label label_text = new Label(line.getName().toUpperCase());
        label_text.setWrapText(true);
        // A custom background is applied only when sendColor is set and the colour is non-empty;
        // the colour text goes into the inline style as it is.
        if(line.getSendColor() && line.getColor() != null && !line.getColor().isEmpty()){
            label_text.setStyle("-fx-background-color: " +line.getColor()+" !important ;");
        }
        name_product_line.setGraphic(label_text);
        // A deferred line outside a recall is shown disabled in italic 14-point System, so it
        // cannot be clicked to validate; other lines use the text_size_14 class.
        if (!order.getRecallBipper() && "later".equals(line.getTimeServed())) {
            name_product_line.setDisable(true);
            label_text.setFont(Font.font("System", FontWeight.NORMAL, FontPosture.ITALIC, 14));
        } else {

            label_text.getStyleClass().add("text_size_14");
        }

        name_product_line.setAlignment(Pos.CENTER_LEFT);

        // Canceled orders get red text; a finished status gets the green class only on orders that
        // are not canceled.
        if (order.getCanceled()) {
            label_text.getStyleClass().add("text_red");
        }

        if (status_screen_line.equals("finished") && !order.getCanceled()) {
            label_text.getStyleClass().add("text_2ecc71");
        }
        // A pending line-level screen entry adds the orange class.
        if(screenLine != null && screenLine.getStatus().equals("pending")){
            label_text.getStyleClass().add("text_orange");
        }
        name_product_line.getStyleClass().add("bg_transparent");
        
        // The handler captures this line and order; the size passed counts every line of the
        // sorted order, including lines skipped from the view.
        name_product_line.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                validLine(line, order.getBipper(), order.getLineOrderCollection().size(), order.getType(), order.getNumOrder());
            }
            
        });
        
        btn_printer.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    printLabel(line, order.getBipper(), order.getLineOrderCollection().size(), order.getType(), order.getNumOrder());
                } catch (IOException ex) {
                    Logger.getLogger(DressageController.class.getName()).
                            log(Level.SEVERE, null, ex);
                }
            }
            
        });
        
        btn_printer.setPrefWidth(pane_name_line.getPrefWidth() * 0.15);
        name_product_line.setPrefWidth(pane_name_line.getPrefWidth() * 0.88);
        name_product_line.setPrefHeight(pane_name_line.getPrefHeight());
        btn_printer.setPrefHeight(pane_name_line.getPrefHeight());

        Label status_label = new Label();
        status_label.setPrefWidth(pane_name_line.getPrefWidth() * 0.08);
        status_label.setPrefHeight(pane_name_line.getPrefWidth() * 0.07);
        status_label.getStyleClass().add("cercle");

        switch(status_cercle){
            case "start" :
                status_label.getStyleClass().add("bg_white");
                break;
            case "pending" :
                status_label.getStyleClass().add("bg_orange");
                break;
            case "finished" :
                status_label.getStyleClass().add("bg_green");
                break;
            case "closed" :
                status_label.getStyleClass().add("bg_white");
                break;
            default :
                status_label.getStyleClass().add("bg_white");
                break;
        }
        
        GridPane paneCercle = new GridPane();
        paneCercle.setAlignment(Pos.CENTER);
        paneCercle.setVgap(5);
        paneCercle.setHgap(5);
        paneCercle.setPrefWidth(pane_name_line.getPrefWidth() * 0.08);
        paneCercle.setPrefHeight(pane_name_line.getPrefWidth() * 0.07);
        nb_cercle = nb_cercle == 1 ? 2 : nb_cercle;
        int j = 0;
        for(SupplementSource supplementSource : status_screen){
            Label status_screen_label = new Label();
            status_screen_label.setPrefWidth(paneCercle.getPrefWidth() / nb_cercle );
            status_screen_label.setPrefHeight(paneCercle.getPrefWidth() /nb_cercle);
            status_screen_label.getStyleClass().add("cercle");
            switch(supplementSource.getStatus()){
                case "start" :
                    status_screen_label.getStyleClass().add("bg_white");
                    break;
                case "pending" :
                    status_screen_label.getStyleClass().add("bg_orange");
                    break;
                case "finished" :
                    status_screen_label.getStyleClass().add("bg_green");
                    break;
                default :

                    break;
            }
            paneCercle.add(status_screen_label, j, 0);
            j++;
        }
        
        // The row holds the quantity in column 0 and the name button in column 1.
        pane_quantity.add(label_quantity, 0, 0);
        pane_name_line.add(pane_quantity, 0, 0);
        pane_name_line.add(name_product_line, 1, 0);

        return pane_name_line;
    }
        
    /**
     * Builds an indented row "quantity X NAME" for one item, coloured by the screen state of its
     * supplements.
     */
    private GridPane getPaneItem(List<Supplement> item_supplements, Item item, OrderInfo order, LineOrder line){
        // Starts as finished and drops to "" on the first screen entry that is not finished; with
        // no supplements or no screen entries it stays finished and the text turns green.
        String status_item = "finished";
        for(Supplement supplement : item_supplements){
            for(ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()){
                if(!screenSupplement.getStatus().equals("finished")){
                    status_item = "";
                    // The break only leaves the inner loop, but once cleared the status is never
                    // set back to finished.
                    break;
                }
            }
        }
        GridPane pane_item = new GridPane();
        pane_item.setPrefWidth(getWidthBloc());
        pane_item.setPrefHeight(height_element);
        
        height_bloc_order = height_bloc_order + height_element;
        Label label_left = new Label();
        Label name_product_item = new Label(item.printQuantity() + " X " + item.getName().toUpperCase());
        // A deferred line outside a recall shows its items in disabled italic Verdana 14, as the
        // line row itself does.
        if (!order.getRecallBipper() && "later".equals(line.getTimeServed())) {
            name_product_item.setFont(Font.font("Verdana", FontPosture.ITALIC, 14));
            name_product_item.setDisable(true);
        } else {
            name_product_item.getStyleClass().add("text_size_14");
        }
        
        name_product_item.setAlignment(Pos.CENTER_LEFT);

        if (order.getCanceled()) {
            name_product_item.getStyleClass().add("text_red");
        }

        if (status_item.equals("finished") && !order.getCanceled()) {
            name_product_item.getStyleClass().add("text_2ecc71");
        }
        name_product_item.getStyleClass().add("bg_white");
        
        // The empty left label takes 20% of the width so the item text, at 80%, sits indented
        // under its line.
        label_left.setPrefWidth(pane_item.getPrefWidth() * 0.2);
        label_left.setPrefHeight(height_element);
        
        name_product_item.setPrefWidth(pane_item.getPrefWidth() * 0.8);
        name_product_item.setPrefHeight(height_element);
        
        pane_item.add(label_left, 0, 0);
        pane_item.add(name_product_item, 1, 0);
        
        return pane_item;
    }

    /**
     * Acts only in "pending" mode: prints the label, counts the print only when the printer
     * answers at printerIpAdress, then validates the line whether or not it is connected.
     */
    private void validLine(LineOrder line, int bipper, int size, String typeOrder, String num_order){
        if(this.type_orders.equals("pending")){
            try {

                // If printing throws IOException, the count and the validation below are both
                // skipped and the error is only logged.
                printLabel(line, bipper, size, typeOrder, num_order);
                if(Utils.isPrinterConnected(printerIpAdress)){
                    lineService.setNbPrint(line.getId());
                }
                lineService.validLine(line);
            } catch (IOException ex) {
                Logger.getLogger(DressageController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
    }
        
    /**
     * Uses a new PrinterUtils for each label; note that printLabelKitchen takes size before
     * bipper, the reverse of this method's parameters.
     */
    private void printLabel(LineOrder line, int bipper, int size, String typeOrder, String num_order) throws IOException{
        PrinterUtils pinter = new PrinterUtils();
        pinter.printLabelKitchen(line, size, bipper, typeOrder, num_order);
    }

    /**
     * Returns one SupplementSource per distinct screen, in first-seen order, holding the names of
     * the supplements posted to it and the status of the last matching entry; empty input gives an
     * empty list.
     */
    private List<SupplementSource> getScreenStatus(List<Supplement> list_supplements){
        List<Screens> screens = new ArrayList<>();
        List<SupplementSource> new_supplements = new  ArrayList<>();
        for(Supplement supplement : list_supplements){
            for(ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()){
                int found = -1;
                for(Screens screen : screens){
                    // Screens are compared by id, so the same screen reached through several
                    // supplements is listed once.
                    if(Objects.equals(screenSupplement.getIdScreen().getId(), screen.getId())){
                        found = 1;
                    }
                }
                if(found == -1){
                    screens.add(screenSupplement.getIdScreen());
                }
            }
        }
        // For example, supplement A pending on screen 1 and B finished on screen 1 give one entry
        // with names A and B and status finished, because the last match wins.
        for(Screens screen : screens){
            String status_supplement = "";
            List<String> text_supplement = new ArrayList<>();
            for(Supplement supplement : list_supplements){
                for(ScreenSupplement screenSupplement : supplement.getScreenSupplementCollection()){
                    if(Objects.equals(screen.getId(), screenSupplement.getIdScreen().getId())){
                        text_supplement.add(supplement.getName());
                        status_supplement = screenSupplement.getStatus();
                    }

                }
            }            
            new_supplements.add(new SupplementSource(status_supplement, text_supplement));
        }        
        return new_supplements;
    }
    
    private GridPane addPaneBipp(OrderInfo order, double prefWidth, double prefHeight){
        GridPane pane_bipper = new GridPane();
        pane_bipper.setPrefWidth(prefWidth);
        pane_bipper.setPrefHeight(prefHeight);
        
        Label label_bipp = new Label("BIP");
        label_bipp.setAlignment(Pos.BOTTOM_CENTER);
        Label label_val_bipp = new Label(String.valueOf(order.getBipper()));
        label_val_bipp.setAlignment(Pos.TOP_CENTER);
        label_bipp.setPrefWidth(pane_bipper.getPrefWidth());
        label_bipp.setPrefHeight(pane_bipper.getPrefHeight() * 0.5);
        label_val_bipp.setPrefWidth(pane_bipper.getPrefWidth());
        label_val_bipp.setPrefHeight(pane_bipper.getPrefHeight() * 0.5);
        label_bipp.getStyleClass().add("text_size_16");
        label_val_bipp.getStyleClass().add("text_size_16");
        label_val_bipp.getStyleClass().add("text_white");
        label_bipp.getStyleClass().add("text_white");
        long time_order = order.getCreated().getTime();
        int time_elapsed = Utils.getTimeElapsed(time_order);
        if (time_elapsed < 8) {
            pane_bipper.getStyleClass().add("bg_6ab04c");
        }
        if (time_elapsed >= 8 && time_elapsed < 12) {
            pane_bipper.getStyleClass().add("bg_f9ca24");
        }
        if (time_elapsed >= 12 && time_elapsed < 30) {
            pane_bipper.getStyleClass().add("bg_f0932b");
        }
        if (time_elapsed >= 30) {
            pane_bipper.getStyleClass().add("bg_eb4d4b");
        }
        
        pane_bipper.add(label_bipp, 0, 0);
        pane_bipper.add(label_val_bipp, 0, 1);
        
        return pane_bipper;
    }
    
    /**
     * Keeps only entries with a non-null status whose source is "line"; getSource must not be null
     * on those entries.
     */
    private List<ScreenLineNew> getScreensine(Collection<ScreenLineNew> screenLineCollection){
        List<ScreenLineNew> screens = new ArrayList<>();
        for(ScreenLineNew screenLine : screenLineCollection){
            if(screenLine.getStatus() != null && screenLine.getSource().equals("line")){
                screens.add(screenLine);
            }
        }
        return screens;
    }
    
    /**
     * Stable split: lines whose timeServed is "now" in any case come first in their original
     * order, and all others, including null and "later", follow in their original order.
     */
    private List<LineOrder> sortLinesByTimeOrder(OrderInfo order){
        List<LineOrder> lines = new ArrayList<>();
        List<LineOrder> lines_sp = new ArrayList<>();
        List<LineOrder> lines_emp = new ArrayList<>();
        
        for(LineOrder line: order.getLineOrderCollection()){
            // Lines with no type inherit the order's type; this changes the line objects
            // themselves, not a copy.
            if(line.getTypeOrder() == null){
                line.setTypeOrder(order.getType());
            }
            if(line.getTimeServed() != null && line.getTimeServed().equalsIgnoreCase("now")){
                lines_sp.add(line);
            }else{
                lines_emp.add(line);
            }
        }
        lines.addAll(lines_sp);
        lines.addAll(lines_emp);
        return lines;
    }
    
    /**
     * Moves the date back one hour with Calendar, which also handles a change of day; for example
     * 00:30 becomes 23:30 the day before.
     */
    private Date getDateClosed(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, -1);
        Date date_closed = cal.getTime();
        return date_closed;
    }
    
    /**
     * Meaningful after the stage closes: true only when the send button was used.
     */
    public boolean getResult(){
        return valid;
    }

    /**
     * Packs supplements into FlowPane rows, joined with "+", within max_length_supplement units;
     * empty input gives no rows.
     */
    private  List<FlowPane> getListTextSupplements(OrderInfo order, LineOrder line, List<Supplement> list_supplements) {
        List<Label> node_supplement = new ArrayList<>();
        List<FlowPane> final_supplement = new ArrayList<>();
        int length_all_supplement = 0;
        for (Supplement supplement : list_supplements) {
            // A supplement with flames costs 4 units per flame, and any other costs its name
            // length; for example 3 flames cost 12 units whatever the name.
            int lenght_supplement = supplement.getNumberFlame() > 0 ? supplement.getNumberFlame() * 4
                    : supplement.getName().length();
            // A supplement joins the current row if it fits or if the row is empty, so one that is
            // over the budget on its own still gets a row; lengths 20, 10 and 10 give rows of 30
            // and 10.
            if (length_all_supplement + lenght_supplement <= max_length_supplement || node_supplement.isEmpty()) {
                length_all_supplement += lenght_supplement;
                // The label is told whether the order is a recall and whether the line is
                // deferred, that is, timeServed exactly "later".
                Label text = new LabelSupplement(supplement, order.getRecallBipper(), ("later".equals(line.getTimeServed()) ? true : false), false);
                node_supplement.add(text);
            } else {
                FlowPane paneSupplement = new FlowPane();
                int i = 0;
                for (Label text : node_supplement) {
                    paneSupplement.getChildren().add(text);
                    // The "+" goes between labels only, never after the last one.
                    if (i < node_supplement.size() - 1) {
                        paneSupplement.getChildren().add(new Text("+"));
                    }
                    i++;
                }
                System.out.println("node_supplement size : " + node_supplement.size());
                final_supplement.add(paneSupplement);
                node_supplement.clear();
                // The full row is stored and the current supplement starts a new row with its own
                // cost.
                length_all_supplement = 0;
                length_all_supplement += (supplement.getNumberFlame() > 0 ? supplement.getNumberFlame() * 4 : supplement.getName().length());
                Label text = new LabelSupplement(supplement, order.getRecallBipper(), ("later".equals(line.getTimeServed()) ? true : false), false);
                node_supplement.add(text);
            }
        }

        // The last partly filled row still has to be stored here, since rows are otherwise stored
        // only when the next supplement overflows them.
        if (node_supplement.size() > 0) {
            FlowPane paneSupplement = new FlowPane();
            int i = 0;
            for (Label text : node_supplement) {
                paneSupplement.getChildren().add(text);
                if (i < node_supplement.size() - 1) {
                    paneSupplement.getChildren().add(new Text("+"));
                }
                i++;
            }
            System.out.println("node_supplement size last : " + node_supplement.size());
            final_supplement.add(paneSupplement);
        }
        return final_supplement;
    }
    
}
