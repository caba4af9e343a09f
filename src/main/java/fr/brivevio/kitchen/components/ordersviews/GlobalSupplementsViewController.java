/*
 * Turns a list of orders into pages of at most 40 supplements that are not yet fully prepared,
 * then draws the current page into the view's grid. It works on the same nodes as
 * GlobalSupplementsView. The expected order of calls is showLoadingDataIndicator, then
 * paginateOrders, then changePage or redrawPage, because the page list is null until
 * paginateOrders runs. Every change to the UI goes through Platform.runLater, so the data methods
 * can be called from a thread other than the FX thread.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.components.LoadingDataIndicator;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.order_info.OrderSupplementView;
import fr.brivevio.kitchen.components.order_info.SupplementData;
import fr.brivevio.kitchen.entities.OrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;

public class GlobalSupplementsViewController implements OrdersController
{

    private final LoadingDataIndicator loadingDataIndicator;
    private final Node                 noSupplementsToShow;
    private final Label                lblNumOrders;
    private final GridPane             gridSupplements;

    /**
     * Each inner list is a subList view over the filtered list built in paginateOrders and holds
     * 40 entries or fewer.
     */
    private List<List<SupplementData>> paginatedSupplements;

    private double height;

    public GlobalSupplementsViewController(GlobalSupplementsView globalSupplementsView)
    {
        this.loadingDataIndicator = globalSupplementsView.loadingDataIndicator;
        this.noSupplementsToShow = globalSupplementsView.noSupplementsToShow;
        this.lblNumOrders = globalSupplementsView.lblNumOrders;
        this.gridSupplements = globalSupplementsView.gridSupplements;

        this.height = Screen.getPrimary().getBounds().getHeight();
    }

    @Override
    public void showLoadingDataIndicator()
    {
        this.loadingDataIndicator.setVisible(true);
        this.noSupplementsToShow.setVisible(false);

        this.gridSupplements.setVisible(false);
        // Removes the cells of the last page drawn, so that old content does not reappear when the
        // grid is shown again.
        this.gridSupplements.getChildren().clear();
    }

    @Override
    public void hideLoadingDataIndicator()
    {
        this.loadingDataIndicator.setVisible(false);
    }

    @Override
    public void paginateOrders(List<OrderInfo> orders)
    {
        // Counts every order passed in, including those whose supplements are all prepared.
        Platform.runLater(() -> this.lblNumOrders.setText(orders.size() + " commandes"));

        /**
         * Get all the ingredients
         */
        Map<Integer, SupplementData> supplements = OrderInfoHelper.extractSupplements(orders);
        List<SupplementData> allSupplementsToPrepare = new ArrayList();

        for (SupplementData supplement : supplements.values())
        {
            // A supplement group is kept if any of its elements has a status other than
            // "prepared", compared without regard to case. An empty group passes allMatch and is
            // therefore dropped.
            boolean allPrepared = supplement.supplements.stream().allMatch(element -> "prepared".equalsIgnoreCase(element.getStatus()));
            if (!allPrepared)
            {
                allSupplementsToPrepare.add(supplement);
            }
        }

        /**
         * Divide all the supplements, one page for each 40 supplements
         */
        int numPages = (int) Math.ceil(allSupplementsToPrepare.size() / 40d);
        this.paginatedSupplements = new ArrayList(numPages);

        for (int i = 0; i < numPages; i++)
        {
            int start = i * 40;
            int end = Math.min(start + 40, allSupplementsToPrepare.size());

            List<SupplementData> page = allSupplementsToPrepare.subList(start, end);

            this.paginatedSupplements.add(page);
        }

        // Only chooses which layer to show and draws no cells, so the caller must still call
        // changePage or redrawPage.
        Platform.runLater(() ->
        {
            // Tests the filtered list. If supplements exist but all are prepared, the message is
            // shown instead of the grid.
            if (allSupplementsToPrepare.isEmpty())
            {
                this.noSupplementsToShow.setVisible(true);
            }
            else
            {
                this.gridSupplements.setVisible(true);
            }

        });
    }

    /**
     * Index into paginatedSupplements, read by redrawPage.
     */
    private int numPage = 0;

    @Override
    public boolean changePage(int numPage)
    {
        // An out-of-range index is rejected and leaves the current page unchanged. With zero
        // pages, every index is rejected.
        if (numPage >= 0 && numPage < this.getNumPages())
        {
            this.numPage = numPage;
            this.redrawPage();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void redrawPage()
    {
        /**
         * Displaying all the supplements in the UI
         */
        Platform.runLater(() ->
        {
            this.gridSupplements.getChildren().clear();

            int row = 0, col = 0;
            for (SupplementData supplementData : this.paginatedSupplements.get(this.numPage))
            {
                /**
                 * Displaying the supplement
                 */
                OrderSupplementView orderSupplementView = new OrderSupplementView();
                orderSupplementView.getController().switchToAltMode();
                orderSupplementView.getController().updateContent(null, supplementData);
                this.gridSupplements.add(orderSupplementView, col, row);

                col++;
                // Wraps after five cells, so index 6 goes to col 1, row 1, and a full page of 40
                // fills rows 0 to 7.
                if (col % 5 == 0)
                {
                    row++;
                    col = 0;
                }
            }

        });
    }

    @Override
    public int getNumPages()
    {
        // Throws a NullPointerException if called before paginateOrders has set the list.
        return this.paginatedSupplements.size();
    }

}
