/*
 * Applies one status to a batch of order lines or items through LineService. An entry with an item
 * updates that item, then promotes its line only when every item in the line's filtered collection
 * is prepared or finished in the cached order data. An entry without an item updates the line
 * directly. The cache entry is taken from the first entry's order, so the list must be non-empty
 * and all entries should share that order.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.services.LineService;

import java.util.Collection;
import java.util.List;

public class MultiStatusUpdateJob extends Job{

    private final List<OrderLine> orderLines;
    private final String newStatus;

    public MultiStatusUpdateJob(List<OrderLine> orderLines, String newStatus){
        this.orderLines = orderLines;
        this.newStatus = newStatus;
    }

    @Override
    public boolean execute() {
        final LineService lineService = LineService.getInstance();

        OrderCacheData orderCachedData = FabricationBlockV5Controller.ordersCache.get(orderLines.get(0).line.getIdOrder().getId());

        orderLines.forEach(
                orderLine -> {
                    LineOrder line = orderLine.line;
                    Item item = orderLine.item;

                    Collection<Item> allItems = line.getItemCollection();

                    if (item != null) {
                        lineService.changeStatusItem(item, newStatus);
                        Collection<Item> itemsForThisScreen = line.getFilteredItemCollection();


                        boolean allItemsPrepared = itemsForThisScreen.stream().allMatch(
                                _item -> {
                                    // Statuses are read from the cache, and the comparison ignores
                                    // case, so PREPARED counts as well.
                                    String itemStatus = orderCachedData.itemsCache.getStatus(_item);
                                    return "prepared".equalsIgnoreCase(itemStatus) || "finished".equalsIgnoreCase(itemStatus);
                                }
                        );

                        if (allItemsPrepared) {
                            boolean isAllItemsFromOptions = OrderInfoHelper.isAllItemsFromOptions(allItems);
                            String lineStatus = orderCachedData.linesCache.getStatus(line);

                            // Example: a line whose items all come from options is promoted only
                            // while its cached status is init, and any other line is promoted as
                            // soon as its items pass.
                            if (
                                !isAllItemsFromOptions ||
                                "init".equalsIgnoreCase(lineStatus)
                            ) {
                                lineService.changeStatusLinev4(line, newStatus, null, true);
                            }
                        }
                    } else {
                        lineService.changeStatusLine(line, newStatus, null, true);
                    }
                }
        );

        // Always true, so JobManager retries this job only when it throws.
        return true;
    }
}
