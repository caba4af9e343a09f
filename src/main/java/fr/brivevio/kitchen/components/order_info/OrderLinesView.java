/*
 * Stacks OrderLineView rows in a shadowed column that shares one accent colour. addLine gives each
 * new row that colour and recomputes the first/last corner rounding of the rows around it. A
 * separator or a clickable footer counting further products can be appended after the rows.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class OrderLinesView extends ShadowedVBox {
    private Color color;

    public OrderLinesView() {
        setMaxHeight(0);
    }

    public OrderLinesView(Color color) {
        setMaxHeight(0);
        setMinWidth(800);
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Adding a third row: rows 0 and 1 exist, so row 0 is redrawn as first-not-last, row 1 as a
     * middle row, and the new row as last. setColor runs before updateView because updateView
     * fills with that colour.
     */
    public void addLine(OrderLineView orderLine) {
        int numCurrentLines = getChildren().size();
        if (numCurrentLines > 0) ((OrderLineView) getChildren().get(0)).updateView(true, false);
        if (numCurrentLines > 1)
            ((OrderLineView) getChildren().get(numCurrentLines - 1)).updateView(false, false);
        orderLine.setColor(color);
        getChildren().add(orderLine);
        orderLine.updateView(numCurrentLines == 0, true);
    }

    public void addSeparator() {
        Region separator = new Region();
        separator.setBackground(new Background(new BackgroundFill(Color.web("#dedfe1"), CornerRadii.EMPTY, Insets.EMPTY)));
        separator.setPrefHeight(1);
        getChildren().add(separator);
    }

    void showHasMoreLines(int numMoreProducts, OnShowAllProducts onShowAllProducts) {
        Node showMoreProductsView = new MoreProductsView(color, numMoreProducts);
        showMoreProductsView.setOnMouseClicked(event -> {
            onShowAllProducts.onShowAllProducts();
        });
        getChildren().add(showMoreProductsView);
    }
}
