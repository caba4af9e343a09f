/*
 * Tests OrderService's queries, a line status change made through LineService, and the purge of
 * old orders. Each test starts from emptied tables, with screen 1 and tag 1 selected in Utils'
 * static lists. It inserts orders through TestSupport.insertOrder and reads them back through the
 * OrderService singleton. Results are always re-read from the database, so the asserts see stored
 * rows rather than in-memory objects.
 */
package fr.brivevio.kitchen.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The order queries of the pass and production screens, finishing a line and the purge, on the
 * MariaDB test database.
 */
class OrderServiceTest {

    /**
     * Order-type filter passed to the queries: only "Sur Place" orders match.
     */
    private static final List<String> AT_SPOT = Collections.singletonList("Sur Place");
    /**
     * The purge test expects exactly one row left in each of these tables, so each inserted order
     * must fill one row per table.
     */
    private static final String[] TABLES = {"ORDERS", "LINES_ORDER", "ITEMS", "SUPPLEMENTS", "SCREEN_LINE_NEW",
        "SCREEN_ITEM_NEW", "SCREEN_SUPPLEMENT", "TAG_LINE"};

    @BeforeAll
    static void init() throws Exception {
        // Runs once for the class, before any test reads the database.
        TestSupport.init();
    }

    @BeforeEach
    void clear() throws Exception {
        TestSupport.clearTables();
        // These static lists are shared across the JVM and other tests change them (one sets
        // tags_numbers empty), so they are set again before each test.
        Utils.screens_numbers = Collections.singletonList(1);
        Utils.tags_numbers = Collections.singletonList(1);
    }

    @Test
    void passAndProductionScreensReadOnlyTheirOrders() throws Exception {
        Date now = new Date();
        // Only this order passes every filter. The second differs only by type, the third only by
        // its last two arguments, so each filter is checked on its own.
        int kept = TestSupport.insertOrder("Sur Place", "pending", now, 1, 1);
        TestSupport.insertOrder("En Livraison", "pending", now, 1, 1);
        TestSupport.insertOrder("Sur Place", "pending", now, 2, 2);

        List<OrderInfo> pass = OrderService.getInstance().getFinishedOrders(false, AT_SPOT, new ArrayList<>());
        List<OrderInfo> production = OrderService.getInstance().getOrdersPending("pending", false, true, false, AT_SPOT, false, false, false);

        assertEquals(Collections.singletonList(kept), ids(pass));
        assertEquals(Collections.singletonList(kept), ids(production));
        // The line's item, supplement, screen and tag rows must all come back with it.
        LineOrder line = production.get(0).getLineOrderCollection().iterator().next();
        assertEquals("Frites", line.getItemCollection().iterator().next().getName());
        assertEquals("Sauce", line.getSupplementCollection().get(0).getName());
        assertEquals(1, line.getScreenLineCollection().iterator().next().getIdScreen().getNumber());
        assertEquals(1, line.getTagLineCollection().size());
    }

    @Test
    void lineFinishedThroughLineServiceIsSeenFinished() throws Exception {
        int id = TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, 1);
        OrderInfo order = OrderService.getInstance().getOrder(id);

        // Re-reading the order by id below shows the change was written to the database, not only
        // to this object.
        LineService.getInstance().changeStatusLine(order.getLineOrderCollection().iterator().next(), "finished", null, true);

        LineOrder line = OrderService.getInstance().getOrder(id).getLineOrderCollection().iterator().next();
        assertEquals("finished", line.getStatus());
        assertEquals("finished", line.getScreenLineCollection().iterator().next().getStatus());
        // With its only line finished, the order drops out of the pending list.
        assertEquals(0, OrderService.getInstance().getOrdersPending("pending", false, true, false, AT_SPOT, false, false, false).size());
    }

    @Test
    void purgeRemovesEveryRowOfOldOrders() throws Exception {
        // Closed and two days old: 2 × 86,400,000 ms is 172,800,000 ms before now. The pending
        // order is dated now and must survive.
        TestSupport.insertOrder("Sur Place", "closed", new Date(System.currentTimeMillis() - 2 * 86400000L), 1, 1);
        TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, 1);

        OrderService.getInstance().deleteOldOrders();

        for (String table : TABLES) {
            // The table name is the failure message, so a failed count names its table.
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM " + table), table);
        }
    }

    /**
     * Keeps the order of the list the query returned, so the comparison also checks that order.
     */
    private static List<Integer> ids(List<OrderInfo> orders) {
        return orders.stream().map(OrderInfo::getId).collect(Collectors.toList());
    }
}
