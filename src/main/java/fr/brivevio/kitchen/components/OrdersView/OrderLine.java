/*
 * Each row pairs a line with one of its items, or with a null item for the line's own row.
 */
package fr.brivevio.kitchen.components.OrdersView;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;

public class OrderLine {

    final public LineOrder line;
    final public Item item;

    public OrderLine(LineOrder line) {
        this.line = line;
        this.item = null;
    }

    public OrderLine(LineOrder line, Item item) {
        this.line = line;
        this.item = item;
    }
}
