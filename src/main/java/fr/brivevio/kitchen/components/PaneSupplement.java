package fr.brivevio.kitchen.components;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

/**
 * One row of supplements (a FlowPane of LabelSupplement joined by "+"), indented and sized to
 * width x height so callers can add its height to their block.
 */
public class PaneSupplement extends GridPane {

    public PaneSupplement(FlowPane supplements, double width, double height) {
        this.setPrefWidth(width);
        this.setPrefHeight(height);
        this.setAlignment(Pos.CENTER_LEFT);
        this.setPadding(new Insets(0, 0, 0, 10));

        supplements.setPrefWrapLength(width);
        this.add(supplements, 0, 0);
    }
}
