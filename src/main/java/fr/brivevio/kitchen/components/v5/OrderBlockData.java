/*
 * Holds an order with its zones, start and end flags and line counts; every field is public and
 * final except numPreparedLines.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;

import java.util.Collection;

public class OrderBlockData {
    public final OrderInfo orderInfo;
    public final Collection<ZoneData> orderBlockZones;
    public final boolean isStart;
    public final boolean isEnd;
    public final int numTotalLines;
    /**
     * The only mutable field, so the prepared count can change after construction without
     * rebuilding the object.
     */
    public int numPreparedLines;

    public OrderBlockData(
            OrderInfo orderInfo,
            Collection<ZoneData> orderBlockZones,
            boolean isStart,
            boolean isEnd,
            int numTotalLines,
            int numPreparedLines
    ){
        this.orderInfo = orderInfo;
        this.orderBlockZones = orderBlockZones;
        this.isStart = isStart;
        this.isEnd = isEnd;
        this.numTotalLines = numTotalLines;
        this.numPreparedLines = numPreparedLines;
    }
}
