/*
 * Builds one order card inside the detail window. The card has a header with the order number and
 * elapsed minutes coloured by age, then one row per order line, the line's own supplements, each
 * item with its supplements, and a footer showing the order type. init stores the stage and order
 * and builds the card at once. Supplements are packed greedily into rows of at most 40 length
 * units by getListTextSupplements.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelSupplement;
import fr.brivevio.kitchen.components.PaneSupplement;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class DetailOrderController {

    @FXML
    GridPane pane_Order;
    @FXML
    Button btn_exit;

    private Stage stage;
    private OrderInfo order;
    /**
     * Preferred height in pixels of one row. Product names that are too long get twice this
     * height.
     */
    private double height_element = 30;
    /**
     * Running total of the preferred heights of every row added to the card. It starts at 0 and
     * only grows.
     */
    private double height_bloc_order = 0;
    /**
     * Names with more than this many characters get a double-height row.
     */
    private int max_length_product = 30;
    /**
     * Budget per supplement row. It counts characters, or 4 units per flame for supplements that
     * have flames.
     */
    private int max_length_supplement = 40;

    public void init(Stage stage, OrderInfo order)
    {
        this.stage = stage;
        this.order = order;
        addOrderToPane();
    }

    private void addOrderToPane()
    {
        GridPane paneOrder = new GridPane();
        // The inner pane is 40 px shorter than the card, which leaves room for the 40-px
        // order-type footer below it.
        paneOrder.setPrefHeight(getHeightBloc() - 40);
        paneOrder.setPrefWidth(getWidthBloc());
        paneOrder.getStyleClass().add("bg_transparent");
        long time_order = order.getCreated().getTime();
        Date date_now = null;
        // For a closed order with a closing date, elapsed time runs up to that date moved back one
        // hour by getDateClosed. Otherwise it runs up to the current moment.
        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
            date_now = getDateClosed(order.getClosedAt());
        } else {
            date_now = new Date();
        }
        int time_elapsed = Utils.getTimeElapsed(time_order, date_now);

        GridPane pane_top = new GridPane();
        pane_top.setPrefHeight(height_element);
        pane_top.setPrefWidth(getWidthBloc());
        String num_order = order.getNumOrder();
        Label label_num = new Label("#" + num_order);
        Label label_time = new Label(time_elapsed + "min");

        GridPane pane_top_right = new GridPane();
        pane_top_right.setAlignment(Pos.CENTER_RIGHT);

        label_num.getStyleClass().add("text_size_20");
        label_num.setPrefHeight(pane_top.getPrefHeight());
        pane_top_right.setPrefHeight(pane_top.getPrefHeight());
        label_num.setPrefWidth(pane_top.getPrefWidth() * 0.5);
        pane_top_right.setPrefWidth(pane_top.getPrefWidth() * 0.5);
        label_time.setPrefWidth(pane_top_right.getPrefWidth() * 0.6);
        label_time.setPrefHeight(pane_top_right.getPrefHeight());
        label_time.setAlignment(Pos.CENTER);
        // The four ranges (under 8, 8 to 11, 12 to 29, and 30 or more minutes) do not overlap, so
        // exactly one colour class is applied. For example, 10 minutes gets bg_f9ca24.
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
        pane_top_right.add(label_time, 0, 0);
        pane_top.add(label_num, 0, 0);
        pane_top.add(pane_top_right, 1, 0);
        paneOrder.add(pane_top, 0, 0);

        // i is the next free row index of paneOrder. Row 0 holds the header.
        int i = 1;
        height_bloc_order += height_element;
        for (LineOrder line : order.getLineOrderCollection()) {
            GridPane pane_line = new GridPane();
            pane_line.setPrefWidth(getWidthBloc());
            // A 35-character name exceeds 30, so its row is 60 px high instead of 30.
            if (line.getName().length() > max_length_product) {
                pane_line.setPrefHeight(height_element * 2);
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

            // The colour string is placed directly into inline CSS. This happens only when the
            // line's send-colour flag is set and the colour is non-empty.
            if(line.getSendColor() && line.getColor()!=null && !line.getColor().isEmpty()) {
                label_text.setStyle("-fx-background-color: " + line.getColor() + " !important ;");
            }

            name_product.setGraphic(label_text);
            quantity.setPrefWidth(pane_line.getPrefWidth() * 0.15);
            name_product.setPrefWidth(pane_line.getPrefWidth() * 0.85);
            quantity.setPrefHeight(pane_line.getPrefHeight());
            name_product.setPrefHeight(pane_line.getPrefHeight());
            label_text.getStyleClass().add("text_size_14");
            quantity.getStyleClass().add("text_size_14");
            pane_line.add(quantity, 0, 0);
            pane_line.add(name_product, 1, 0);
            paneOrder.add(pane_line, 0, i);
            height_bloc_order += pane_line.getPrefHeight();
            i++;

            // Supplements with no item id belong to the line itself and are listed right under it.
            // Those with an item id appear under the matching item instead.
            List<Supplement> line_supplements = new ArrayList<>();
            for (Supplement supplement : line.getSupplementCollection()) {
                if (supplement.getIdItem() == null) {
                    line_supplements.add(supplement);
                }
            }
            List<FlowPane> list_pane_supplement = getListTextSupplements(line_supplements);
            for (FlowPane supplement : list_pane_supplement) {
                GridPane paneSupplement = new PaneSupplement(supplement, getWidthBloc(), height_element);
                paneOrder.add(paneSupplement, 0, i);
                height_bloc_order += paneSupplement.getPrefHeight();
                i++;
            }

            for (Item item : line.getItemCollection()) {

                Label name_item = new Label();
                name_item.setText(item.getName().toUpperCase());
                name_item.setPadding(new Insets(0, 0, 0, 10));
                name_item.getStyleClass().add("text_size_13");
                name_item.setPrefWidth(getWidthBloc());
                name_item.setPrefHeight(height_element);
                height_bloc_order += height_element;
                paneOrder.add(name_item, 0, i);
                i++;

                List<Supplement> item_supplements = new ArrayList<>();
                for (Supplement supplement : line.getSupplementCollection()) {
                    // Objects.equals tolerates null ids on either side.
                    if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                        item_supplements.add(supplement);
                    }
                }
                List<FlowPane> list_pane_item_supplement = getListTextSupplements(item_supplements);
                for (FlowPane supplement : list_pane_item_supplement) {
                    GridPane paneSupplement = new PaneSupplement(supplement, getWidthBloc(), height_element);
                    paneOrder.add(paneSupplement, 0, i);
                    height_bloc_order += paneSupplement.getPrefHeight();
                    i++;
                }
            }
        }
        Label type_order = new Label(order.getType());
        type_order.setAlignment(Pos.CENTER);
        type_order.setPrefHeight(40);
        type_order.setPrefWidth(getWidthBloc());
        type_order.getStyleClass().add("text_white");
        // The match is exact and case-sensitive. Any other type, including a different spelling,
        // gets the bg_9b59b6 class.
        if (order.getType().equals("Sur Place")) {
            type_order.getStyleClass().add("bg_e056fd");
        } else {
            type_order.getStyleClass().add("bg_9b59b6");
        }

        GridPane pane_all_order = new GridPane();
        pane_all_order.setPrefHeight(getHeightBloc());
        pane_all_order.setPrefWidth(getWidthBloc());
        pane_all_order.getStyleClass().add("bg_transparent");
        pane_all_order.add(paneOrder, 0, 0);
        pane_all_order.add(type_order, 0, 1);
        // Counts the 40-px type footer in the running height.
        height_bloc_order += 40;
        pane_all_order.getStyleClass().add("bg_white");

        pane_Order.add(pane_all_order, 0, 0);
    }

    private double getHeightBloc() 	{
        // Card height is 80% of the screen height times 0.92; for example, 1080 px gives 794.88
        // px.
        return (Utils.getSize().getHeight()*(0.8) * 0.92);
    }
    private double getWidthBloc() 	{
        // Card width is 30% of the screen width; for example, 1920 px gives 576 px.
        return (Utils.getSize().getWidth()*0.3);
    }

    /**
     * Joins names with "+" and no spaces, so ["Cheese", "Bacon"] becomes "Cheese+Bacon".
     */
    private String getStringList(List<String> supplements) {
        String[] tabSupplement = new String[supplements.size()];
        tabSupplement = supplements.toArray(tabSupplement);
        String supplement_text = String.join("+", tabSupplement);
        return supplement_text;
    }

    /**
     * Sums only the name lengths and ignores the "+" separators added by getStringList.
     */
    private int lengthList(List<String> supplements) {
        int length = 0;
        for (String supplement : supplements) {
            length += supplement.length();
        }
        return length;
    }

    public void exit()
    {
        stage.close();
    }

    /**
     * Groups the names of supplements whose bold flag equals the argument into joined strings. A
     * name starts a new group when the current total plus its length would exceed 40, but the
     * first name of a group is always accepted. For example, lengths 25 and 20 give two strings.
     */
    private List<String> getTextSupplement(List<Supplement> supplementCollection, boolean bold)
    {
        List<String> text_supplement = new ArrayList<>();
        List<String> supplements = new ArrayList<>();
        for (Supplement supplement : supplementCollection) {
            if (supplement.getBold() == bold) {
                if (text_supplement.isEmpty() || lengthList(text_supplement) + supplement.getName().length() <= max_length_supplement) {
                    text_supplement.add(supplement.getName());
                } else {
                    supplements.add(getStringList(text_supplement));
                    text_supplement.clear();
                    text_supplement.add(supplement.getName());
                }
            }
        }
        if (text_supplement.size() > 0) {
            supplements.add(getStringList(text_supplement));
        }
        return supplements;
    }

    private Date getDateClosed(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.HOUR subtracts one hour, using the default time zone and locale of
        // Calendar.getInstance().
        cal.add(Calendar.HOUR, -1);
        Date date_closed = cal.getTime();
        return date_closed;
    }

    /**
     * Packs supplements into FlowPanes of LabelSupplement nodes, with a "+" Text between
     * neighbours and none after the last. For example, lengths 15, 20 and 10 give one pane with
     * the first two (35 units) and a second pane starting with the 10. An empty input returns an
     * empty list.
     */
    private List<FlowPane> getListTextSupplements(List<Supplement> list_supplements)
    {
        List<Label> node_supplement = new ArrayList<>();
        List<FlowPane> final_supplement = new ArrayList<>();

        int length_all_supplement = 0;
        for (Supplement supplement : list_supplements) {
            Label text;
            // A supplement's width counts 4 units per flame when it has flames; otherwise it is
            // its name length.
            int lenght_supplement = supplement.getNumberFlame() > 0 ? supplement.getNumberFlame() * 4 : supplement.getName().length();
            if (length_all_supplement + lenght_supplement <= max_length_supplement) {
                length_all_supplement += lenght_supplement;
                text = new LabelSupplement(supplement, false, false, false);
                node_supplement.add(text);
            } else {

                FlowPane paneSupplement = new FlowPane();
                int i = 0;
                for (Label text_label : node_supplement) {
                    paneSupplement.getChildren().add(text_label);
                    if (i < node_supplement.size() - 1) {
                        paneSupplement.getChildren().add(new Text("+"));
                    }
                    i++;
                }
                System.out.println("node_supplement size : " + node_supplement.size());
                // If the very first supplement alone exceeds 40, nothing has been collected yet,
                // so this skips an empty pane. That supplement then starts its own group.
                if (!node_supplement.isEmpty()) {
                    final_supplement.add(paneSupplement);
                }
                node_supplement.clear();
                // The counter restarts with the length of the supplement that did not fit, since
                // it opens the next group.
                length_all_supplement = 0;
                length_all_supplement += lenght_supplement;
                text = new LabelSupplement(supplement, false, false, false);
                node_supplement.add(text);
            }
        }
        // Flushes the last open group, which the loop never emits itself.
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
