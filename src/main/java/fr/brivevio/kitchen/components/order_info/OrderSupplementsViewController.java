/*
 * Fills an OrderSupplementsView from an order. Supplements come grouped from
 * OrderInfoHelper.extractSupplements, and groups whose supplements are all "prepared" are skipped.
 * Each remaining group becomes one OrderSupplementView placed in row-major order, five per row,
 * with a row constraint added for each row needed. An empty map shows a label instead of tiles.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.entities.OrderInfo;

import java.util.Map;

import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class OrderSupplementsViewController {
    private final OrderSupplementsView orderSupplementsView;

    OrderSupplementsViewController(OrderSupplementsView orderSupplementsView) {
        this.orderSupplementsView = orderSupplementsView;
    }

    public void updateContent(OrderInfo order) {
        Map<Integer, SupplementData> supplements = OrderInfoHelper.extractSupplements(order);

        int numPreparedSupplements = 0;

        for (SupplementData supplementData : supplements.values()) {
            boolean allPrepared = supplementData.supplements.stream().allMatch(supplement -> "prepared".equalsIgnoreCase(supplement.getStatus()));

            if (allPrepared) {
                numPreparedSupplements++;
            }
        }

        // Number of tiles to place; e.g. 7 groups with 2 fully prepared gives 5, so ceil(5 / 5.0)
        // is 1 row, while 6 tiles give 2. Dividing by 5.0 keeps the fraction so a partial row
        // still counts.
        int numSupplementsToPrepare = supplements.size() - numPreparedSupplements;
        System.out.println("AA numSupplementsToPrepare:" + numSupplementsToPrepare);
        int numRows = (int) Math.ceil(numSupplementsToPrepare / 5.0);
        System.out.println("AA numRows:" + numRows);

        for (int i = 0; i < numRows; i++) {
            RowConstraints row = new RowConstraints();
            row.setMinHeight(100);

            orderSupplementsView.getRowConstraints().add(row);
        }

        int row = 0;
        int col = 0;

        // When groups exist but all are prepared, neither tiles nor the label are added.
        if (!supplements.isEmpty()) {
            for (SupplementData supplementData : supplements.values()) {
                boolean allPrepared = supplementData.supplements.stream()
                        .allMatch(supplement -> "prepared".equalsIgnoreCase(supplement.getStatus()));

                if (allPrepared) {
                    // no need to add supplements that are already prepared
                    continue;
                }

                // Each tile's controller gets the same order, so its click events can report that
                // order back on the event bus.
                OrderSupplementView orderSupplementView = new OrderSupplementView();
                orderSupplementView.getController().updateContent(order, supplementData);

                orderSupplementsView.add(orderSupplementView, col, row);

                col++;
                // After the fifth tile in a row, placement wraps to column 0 of the next row.
                if (col % 5 == 0) {
                    row++;
                    col = 0;
                }

            }
        } else {
            Label lblNoSupplements = new Label("Aucun supplément");
            lblNoSupplements.setFont(Font.font("Verdana", FontWeight.BOLD, 14));

            orderSupplementsView.add(lblNoSupplements, 0, 0);
            // The label spans two of the five columns, centered.
            GridPane.setColumnSpan(lblNoSupplements, 2);
            GridPane.setHalignment(lblNoSupplements, HPos.CENTER);
        }

        // Only the single-row case sets a minimum height on the whole grid.
        if (numRows == 1) {
            System.out.println("num rows are 1!");
            orderSupplementsView.setMinHeight(110);
        }
    }
}
