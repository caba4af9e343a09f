/*
 * Mutable quantity paired with a fixed display label.
 */
package fr.brivevio.kitchen.components.v5;

public class OrderLineV5 {

    public int quantity;
    public final String label;

    public OrderLineV5(int quantity, String label) {
        this.quantity = quantity;
        this.label = label;
    }

}
