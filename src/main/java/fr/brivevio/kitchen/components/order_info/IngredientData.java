/*
 * Pairs a supplement with a mutable int counter that starts at zero; both fields are
 * package-private.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.Supplement;

public class IngredientData {
    final Supplement supplement;
    int counter;

    public IngredientData(Supplement supplement) {
        this.supplement = supplement;
    }
}
