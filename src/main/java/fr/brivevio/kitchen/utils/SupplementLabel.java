package fr.brivevio.kitchen.utils;

import javafx.scene.control.Label;

/**
 * A supplement label and whether it is the weight label set before its supplement.
 */
public class SupplementLabel {

    private final Label labelSupplement;
    private final boolean weight;

    public SupplementLabel(Label labelSupplement, boolean weight) {
        this.labelSupplement = labelSupplement;
        this.weight = weight;
    }

    public Label getLabelSupplement() {
        return labelSupplement;
    }

    public boolean isWeight() {
        return weight;
    }
}
