/*
 * Groups one order with its zone data and its line counts, the total fixed and the prepared count
 * updatable.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;

import java.util.List;

public class OrderData {

    public final OrderInfo orderInfo;
    public final List<ZoneData> orderZones;
    public final int numTotalLines;

    /**
     * The only mutable field, so progress can be updated while numTotalLines stays as given.
     */
    public int numPreparedLines;

    public OrderData(OrderInfo orderInfo, List<ZoneData> orderZones, int numTotalLines, int numPreparedLines) {

        this.orderInfo = orderInfo;
        this.orderZones = orderZones;
        this.numTotalLines = numTotalLines;
        this.numPreparedLines = numPreparedLines;
    }

}
