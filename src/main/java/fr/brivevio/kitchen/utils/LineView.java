/*
 * Row model for the kitchen display. It holds one order line's display values, with name, order
 * type and supplements upper-cased and the elapsed-time text computed once at construction. It
 * also keeps optional links to LineOrder, Item and OrderInfo entities and a JavaFX GridPane.
 * getOrder resolves the order from the direct field or through the linked line or item.
 * getCustomer joins the name and phone, and clone deep-copies the three entity links while sharing
 * the rest. Most other members are plain accessors.
 */
package fr.brivevio.kitchen.utils;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.layout.GridPane;

public class LineView implements Cloneable {

    private int id;
    private String name;
    private String quantity;
    private int id_order;
    private String type_order;
    private String status;
    private int num_order;
    private String source_order;
    private String supplements;
    private String num_order_source;
    private Date date_order;
    private String hour_order;
    private int bipper;
    private int id_item;
    private boolean canceled;
    private final SimpleDateFormat dateFormattertime = new SimpleDateFormat("HH:mm");

    private String type_label;
    private String num_label;
    private String color_line;
    /**
     * Holds the raw later argument given to the constructor, whatever its value.
     */
    private String timeServed;
    private boolean recall_bipper;
    private GridPane mTextFlowSupplements;
    private LineOrder line;
    private Item item;
    private int number_products;
    private String source;

    private String name_customer;
    private String phone_customer;
    private String customer;
    private OrderInfo order;
    private String comment;

    /**
     * name, type_order, supplements and date_order must be non-null, or the constructor throws a
     * NullPointerException.
     */
    public LineView(int id, String name, String quantity,
                    int id_order, String type_order, String status,
                    int num_order, String source_order, String supplements,
                    Date date_order, int bipper, int id_item, boolean canceled, String later, int number_products, String comment) {
        this.id = id;
        // Upper-casing uses the default locale and happens only here. The setters store values as
        // given.
        this.name = name.toUpperCase();
        this.quantity = quantity;
        this.id_order = id_order;
        this.type_order = type_order.toUpperCase();
        this.status = status;
        this.num_order = num_order;
        this.source_order = source_order;
        this.supplements = supplements.toUpperCase();
        this.date_order = date_order;

        // The elapsed-time text is frozen at construction: the result of Utils.getTimeElapsed
        // followed by "min". It is not refreshed as time passes.
        this.hour_order = Utils.getTimeElapsed(date_order.getTime()) + "min";
        // Only the exact value "later" appends the localised later label after a space.
        if (later != null && later.equals("later")) {
            this.hour_order += " " + Utils.getIntString("Text.signal.later");
        }
        this.timeServed = later;

        this.bipper = bipper;
        this.id_item = id_item;
        this.canceled = canceled;
        this.number_products = number_products;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike the constructor, this stores the name without upper-casing.
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getId_order() {
        return id_order;
    }

    public void setId_order(int id_order) {
        this.id_order = id_order;
    }

    public String getType_order() {
        return type_order;
    }

    public void setType_order(String type_order) {
        // Stored as given, without the constructor's upper-casing.
        this.type_order = type_order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNum_order() {
        return num_order;
    }

    public void setNum_order(int num_order) {
        this.num_order = num_order;
    }

    public String getSource_order() {
        return source_order;
    }

    public void setSource_order(String source_order) {
        this.source_order = source_order;
    }

    public String getSupplements() {
        return supplements;
    }

    public void setSupplements(String supplements) {
        // Stored as given, without the constructor's upper-casing.
        this.supplements = supplements;
    }

    public String getNum_order_source() {
        return num_order_source;
    }

    public void setNum_order_source(String num_order_source) {
        this.num_order_source = num_order_source;
    }

    public Date getDate_order() {
        return date_order;
    }

    public void setDate_order(Date date_order) {
        this.date_order = date_order;
    }

    public String getHour_order() {
        return hour_order;
    }

    public void setHour_order(String hour_order) {
        this.hour_order = hour_order;
    }

    public int getBipper() {
        return bipper;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getNum_label() {
        return num_label;
    }

    public void setNum_label(String num_label) {
        this.num_label = num_label;
    }

    public String getColor_line() {
        return color_line;
    }

    public void setColor_line(String color_line) {
        this.color_line = color_line;
    }

    public String getTimeServed() {
        return timeServed;
    }

    public void setTimeServed(String timeServed) {
        this.timeServed = timeServed;
    }

    public boolean isRecall_bipper() {
        return recall_bipper;
    }

    public void setRecall_bipper(boolean recall_bipper) {
        this.recall_bipper = recall_bipper;
    }

    @Override
    public String toString() {
        // Leaves out the linked line, item, order, customer fields, comment and GridPane.
        return "LineView{" +
                "id=" + id +
                ", name=" + name +
                ", quantity=" + quantity +
                ", id_order=" + id_order +
                ", type_order=" + type_order +
                ", status=" + status +
                ", num_order=" + num_order +
                ", source_order=" + source_order +
                ", supplements=" + supplements +
                ", num_order_source=" + num_order_source +
                ", date_order=" + date_order +
                ", hour_order=" + hour_order +
                ", bipper=" + bipper +
                ", id_item=" + id_item +
                ", canceled=" + canceled +
                ", dateFormattertime=" + dateFormattertime +
                ", type_label=" + type_label +
                ", num_label=" + num_label +
                ", color_line=" + color_line +
                ", timeServed=" + timeServed +
                ", recall_bipper=" + recall_bipper +
                '}';
    }

    public void setTextFlowSupplements(GridPane mTextFlow) {
        mTextFlowSupplements = mTextFlow;
    }

    public GridPane getmTextFlowSupplements() {
        return mTextFlowSupplements;
    }

    public LineOrder getLine() {
        return line;
    }

    public void setLine(LineOrder line) {
        this.line = line;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public int getNumber_products() {
        return number_products;
    }

    public void setNumber_products(int number_products) {
        this.number_products = number_products;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LineView l = null;

        // super.clone copies every field by reference, so the Date, the formatter and the GridPane
        // stay shared between original and copy.
        l = (LineView) super.clone();

        // Only the three entity links are replaced with their own clones, and only when they are
        // set.
        if (order != null) {
            l.setOrder((OrderInfo) order.clone());
        }

        if (item != null) {
            l.setItem((Item) item.clone());
        }
        if (line != null) {
            l.setLine((LineOrder) line.clone());
        }
        return l;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Lookup order: the explicit order first, then the linked line's order, then the order of the
     * item's line. An item whose getIdLine() is null throws here.
     */
    public OrderInfo getOrder() {
        if (order != null)
            return order;
        else if (line != null)
            return line.getIdOrder();
        else if (item != null)
            return item.getIdLine().getIdOrder();

        return null;
    }

    public String getName_customer() {
        return name_customer;
    }

    public void setName_customer(String name_customer) {
        this.name_customer = name_customer;
    }

    public String getPhone_customer() {
        return phone_customer;
    }

    public void setPhone_customer(String phone_customer) {
        this.phone_customer = phone_customer;
    }

    /**
     * With a name and a phone this returns NAME, a newline, then PHONE. With only one of them it
     * returns just that one, and with neither it returns an empty string.
     */
    public String getCustomer() {
        StringBuilder infos_customer = new StringBuilder();
        if (name_customer != null && !name_customer.isEmpty()) {
            infos_customer.append(name_customer);
        }
        if (phone_customer != null && !phone_customer.isEmpty()) {
            // The newline is added only when a name came first, so a lone phone has no leading
            // break.
            if (!infos_customer.isEmpty()) {
                infos_customer.append("\n");
            }
            infos_customer.append(phone_customer);
        }
        return infos_customer.toString();
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    /**
     * There is no setter, so the comment is fixed by the constructor.
     */
    public String getComment() {
        return comment;
    }
}
