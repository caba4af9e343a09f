/*
 * Fills one history row from an OrderInfo and offers a modal dialog for reprinting an order. The
 * constructor copies the row's label and image references from the HistoryOrderInfoView.
 * updateContent stores the order first, because getPreparationTime reads it from the field, then
 * writes the number, type, time and counts. A reprint runs on the shared background pool through
 * one static PrinterHelper, which the first controller creates.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.printer.PrinterHelper;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class HistoryOrderInfoViewController {
    private final Label lblNumOrder;
    private final ImageView imgOrderType;
    private final Label lblOrderType;
    private final Label lblPreparationTime;
    private final Label lblNumPreparedProducts;
    private final Label lblArticle;

    /**
     * Set by updateContent. It is null until the first call, and getPreparationTime dereferences
     * it.
     */
    public OrderInfo order;
    private final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();
    /**
     * Shared by all controllers; the first constructor creates it and later ones reuse it.
     */
    private static PrinterHelper printerHelper;

    public HistoryOrderInfoViewController(HistoryOrderInfoView historyOrderInfoView) {
        lblNumOrder = historyOrderInfoView.lblNumOrder;
        imgOrderType = historyOrderInfoView.imgOrderType;
        lblOrderType = historyOrderInfoView.lblOrderType;
        lblPreparationTime = historyOrderInfoView.lblPreparationTime;
        lblNumPreparedProducts = historyOrderInfoView.lblNumPreparedProducts;
        lblArticle = historyOrderInfoView.lblArticle;

        if (printerHelper == null) {
            printerHelper = new PrinterHelper();
        }
    }

    public void updateContent(OrderInfo order) {
        this.order = order;

        String orderType = OrderInfoHelper.getOrderType(order);
        Color orderTypeColor = OrderInfoHelper.getOrderColor(order);
        String numOrder = OrderInfoHelper.getOrderNumber(order);
        Image orderTypeImage = OrderInfoHelper.getOrderTypeImage(order);

        lblNumOrder.setText(numOrder);
        imgOrderType.setImage(orderTypeImage);
        lblOrderType.setText(orderType);
        lblOrderType.setTextFill(orderTypeColor);

        lblPreparationTime.setText(getPreparationTime());

        int numPreparedProducts = OrderInfoHelper.getNumPreparedProducts(order);
        int numTotalProducts = OrderInfoHelper.getNumOrderProducts(order);
        // Displays, for example, 2 prepared of 3 total as "2/3".
        lblNumPreparedProducts.setText(numPreparedProducts + "/" + numTotalProducts);

        // The plural comes only from the total, so totals of 0 and 1 both show "Article", and 3
        // shows "Articles".
        lblArticle.setText("Article" + (numTotalProducts > 1 ? "s" : ""));
    }

    /**
     * Lines with no update time are ignored. For example, a delivery at 12:00:00 and a latest
     * update at 12:07:30 give 450 s, which is formatted by formatElapsedTime. A latest update
     * before the delivery date is clamped to 0, and 3600 s or more gives "> 1h". An order with no
     * updated line shows "00:00".
     */
    private String getPreparationTime() {
        // Time from the delivery date to the most recently updated line, capped at one hour
        LineOrder latestPreparedLine = order.getFilteredLineOrderCollection()
                .stream().filter(lineOrder -> lineOrder.getUpdatedAt() != null)
                .max(Comparator.comparing(LineOrder::getUpdatedAt))
                .orElse(null);

        String preparationTime;

        if (latestPreparedLine != null) {
            long diff = latestPreparedLine.getUpdatedAt().getTime() -  order.getDelivery_date().getTime();
            long preparationTimeInSeconds =  TimeUnit.MILLISECONDS.toSeconds(diff);
            if (preparationTimeInSeconds < 0) {
                preparationTimeInSeconds = 0;
            }
            if (preparationTimeInSeconds < 3600) {
                preparationTime = OrderInfoHelper.formatElapsedTime(preparationTimeInSeconds);
            } else {
                preparationTime = "> 1h";
            }
        } else {
            preparationTime = "00:00";
        }

        return preparationTime;
    }

    public OrderInfo getOrder() {
        return order;
    }

    /**
     * showAndWait blocks the caller until the dialog closes, and the application-modal setting
     * blocks input to every other window meanwhile. The order printed is the parameter, not the
     * stored field.
     */
    public void openDialog(Window owner, OrderInfo order) {
        Stage dialog = new Stage();
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initOwner(owner);

        dialog.setTitle("Réimpression de commande");

        Label message = new Label("Souhaitez-vous réimprimer la commande?");

        Button printButton = new Button("Réimprimer");
        Button closeButton = new Button("Fermer");

        printButton.setOnAction(e -> {
            // Printing runs on the background pool so the FX thread does not wait on the printer,
            // and the dialog closes at once without waiting for the print result.
            bgExecutor.execute(() -> printerHelper.printRecap(order, ConfigurationManager.INSTANCE.appConfig));
            dialog.close();
        });

        closeButton.setOnAction(e -> dialog.close());

        HBox.setHgrow(printButton, Priority.ALWAYS);
        HBox.setHgrow(closeButton, Priority.ALWAYS);
        printButton.setMaxWidth(Double.MAX_VALUE);
        closeButton.setMaxWidth(Double.MAX_VALUE);
        HBox buttonBox = new HBox(10, printButton, closeButton);
        buttonBox.setPadding(new Insets(10, 0, 0, 0));
        buttonBox.setSpacing(10);

        VBox dialogLayout = new VBox(20, message, buttonBox);
        dialogLayout.setStyle("-fx-padding: 10; -fx-alignment: center;");

        // The scene is fixed at 350×200, and the VBox style centres the message and buttons inside
        // it.
        Scene dialogScene = new Scene(dialogLayout, 350, 200);
        dialog.setScene(dialogScene);

        dialog.showAndWait();
    }
}
