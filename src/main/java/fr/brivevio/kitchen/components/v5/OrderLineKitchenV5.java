/*
 * Kitchen-screen display line that merges several order lines under one label, adding up their
 * quantities.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.OrdersView.OrderLine;

import java.util.ArrayList;
import java.util.List;

public class OrderLineKitchenV5 extends OrderLineV5 {

    public final List<OrderLine> lines = new ArrayList<>();

    public OrderLineKitchenV5(String label) {
        super(0, label);
    }

    /**
     * Starting from 0, adding quantity 2 and then 3 leaves quantity 5 and two lines in the list.
     */
    public void addLineOrder(int quantity, OrderLine line) {
        this.lines.add(line);
        this.quantity += quantity;
    }

}
