/*
 * Output-screen display line that merges order lines and supplements under one label, adding up
 * both kinds of quantity.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Supplement;

import java.util.ArrayList;
import java.util.List;

public class OrderLineOutputV5 extends OrderLineV5 {

    /**
     * Both lists stay null until the first add of their kind, so callers must check for null
     * before iterating.
     */
    public List<OrderLine> lines;
    public List<Supplement> supplements;

    public OrderLineOutputV5(String label) {
        super(0, label);
    }

    public void addLineOrder(int quantity, OrderLine line) {
        if(this.lines == null) {
            this.lines = new ArrayList<>();
        }
        this.lines.add(line);
        this.quantity += quantity;
    }

    /**
     * Supplement quantities go into the same total as line quantities: a line of 2 plus a
     * supplement of 1 gives quantity 3.
     */
    public void addSupplement(int quantity, Supplement supplement) {
        if(this.supplements == null) {
            this.supplements = new ArrayList<>();
        }
        this.supplements.add(supplement);
        this.quantity += quantity;
    }

}
