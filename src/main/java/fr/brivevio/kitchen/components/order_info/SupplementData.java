/*
 * Groups supplements shown on one tile; counter sums the quantities passed to add, so two entries
 * with quantity 2 give a counter of 4.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.Supplement;

import java.util.ArrayList;
import java.util.List;

public class SupplementData {
    public final List<Supplement> supplements = new ArrayList<>();
    public int counter;


    public void add(Supplement supplement, int quantity) {
        supplements.add(supplement);
        counter += quantity;
    }
}
