/*
 * Drives the V5 kitchen and output block screens end to end. Each test seeds orders in the test
 * database through order and TestSupport, opens a screen with open, fires mouse events on its
 * JavaFX nodes, then polls the ORDERS flags, the visible node tree or StandIns records until the
 * expected state shows. setUp runs before each test and resets the static state a screen reads
 * (event bus, OrdersCache, label printer probe, SMS instance), so every screen starts as on a new
 * program start. closeScreen hides the windows afterwards. Node reads and clicks run through fx,
 * and waits through await, which gives up after about 10 s.
 */
package fr.brivevio.kitchen.components.v5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The block screens V5, kitchen (PRODUCTION_BLOCK_SCREEN_V5) and output (OUTPUT_BLOCK_SCREEN_V5),
 * as ControllerFactory builds them behind the licence check, with orders in kitchen_test on screen 1
 * and the stand-ins of stubs/ (label and recap printer, SMS, call screen, till) on StandIns.HOST.
 */
class FabricationBlockV5ControllerTest {

    /**
     * Five space-separated fields: status, SCREEN1_FINISHED, NUM_TIMES_CALLED, then 1 or 0 for
     * READY_AT set and CLOSED_AT set; for example "ready 1 2 1 0" is a ready order finished on
     * screen 1, called twice, with a ready time and no close time.
     */
    private static final String ORDER_FLAGS = "SELECT CONCAT(STATUS, ' ', SCREEN1_FINISHED, ' ', NUM_TIMES_CALLED, ' ', READY_AT IS NOT NULL, ' ', CLOSED_AT IS NOT NULL) FROM ORDERS WHERE ID = ?";

    /**
     * Set by open; stays null in tests that never open a screen, and closeScreen checks for that
     * before hiding windows.
     */
    private AbstractController screen;

    @BeforeEach
    void setUp() throws Exception {
        StandIns.start();
        // init configures only on its first call in the JVM and then returns the same AppConfig,
        // so the setters below change that shared object again before every test.
        AppConfig appConfig = TestSupport.init();
        // Truncation restarts ids at 1, and order copies the id into NUMBER_ORDER, so the first
        // order of a test is shown as "1", the second as "2".
        TestSupport.clearTables();
        appConfig.setScreen_1(true);
        appConfig.setPrinterIpAdress(StandIns.HOST);
        appConfig.setPrinterModel("EPL");
        appConfig.setPrint_recap(true);
        appConfig.setAddress_ip_recap(StandIns.HOST);
        // Recap printing goes to StandIns.HOST; the close and print tests wait for a "printer"
        // record holding "Client : " and the customer name.
        appConfig.setPrinter_recap_type("Réseau");
        appConfig.setPrinter_recap_width("48");
        appConfig.setSendSms(true);
        appConfig.setModelSMS("SMSMODE");
        appConfig.setSmsApiKey("test-key");
        // With prefix 33 the SMS for phone 0611111103 is expected under 33611111103, the leading 0
        // being replaced by the prefix.
        appConfig.setSmsPrefix("33");
        appConfig.setSmsmodeApiUrl(StandIns.WEB_URL);
        appConfig.setMessage_sms_after_order_takeaway("Votre commande est prête");
        appConfig.setScreenCallIp(StandIns.HOST);
        // The call test waits for a "call-screen" record from this host and port.
        appConfig.setScreenCallPort("9098");
        appConfig.setScreenCallId("7");
        appConfig.setStats_online(true);
        // The call test also waits for a "till" record carrying the order's ID_TICKET.
        appConfig.setAddressIpCaisse(StandIns.HOST);
        // A new start of the program: its own event bus, order cache, label printer probe and SMS
        // service.
        Utils.eventBus = new EventBus();
        // The cache is static, so a new one keeps orders loaded under an earlier test from
        // showing.
        FabricationBlockV5Controller.ordersCache = new OrdersCache();
        // Back to null so the probe result of an earlier test is not reused.
        OrderBlockViewController.isLabelPrinterConnected = null;
        // Sets SmsService's private static m_instance to null, so an instance made under an
        // earlier test's settings is not kept.
        Field sms = SmsService.class.getDeclaredField("m_instance");
        sms.setAccessible(true);
        sms.set(null, null);
    }

    @AfterEach
    void closeScreen() throws Exception {
        // The screen's controllers stay registered on the bus; later screens get another one.
        Utils.eventBus = new EventBus();
        // The windows are copied first because hiding a window removes it from the live
        // Window.getWindows() list being iterated.
        if (screen != null) {
            ScreenTestSupport.fx(() -> {
                new ArrayList<>(Window.getWindows()).forEach(Window::hide);
                return null;
            });
        }
    }

    @Test
    void kitchenShowsEachOrderAsABlockOfZonesAndLines() throws Exception {
        order("Sur Place", "K1a", null);
        int id = order("A Emporter", "K1b", null);
        long line = TestSupport.queryLong("SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?", id);
        // The first order's line gets a second item: its existing item moves to zone Froid at
        // position 1 and a Steak item goes to zone Grill at position 2.
        TestSupport.update("UPDATE ITEMS SET ZONE_NAME = 'Froid', ZONE_POSITION = 1 WHERE ID_LINE = ?", line);
        TestSupport.update("INSERT INTO ITEMS (ID_LINE, NAME, STATUS, QUANTITY, ZONE_NAME, ZONE_POSITION) VALUES (?, 'Steak', 'pending', 2, 'Grill', 2)", line);
        // Links the newest item, the Steak, to screen id 1, the only SCREENS row after truncation.
        TestSupport.update("INSERT INTO SCREEN_ITEM_NEW (ID_ITEM, ID_SCREEN, STATUS) SELECT MAX(ID), 1, 'pending' FROM ITEMS");
        open(false);

        List<OrderBlockView> blocks = nodes(OrderBlockView.class);
        assertEquals(2, blocks.size());
        // Times as hh:mm and " Now" are stripped so the text does not depend on the clock; an item
        // without a zone is listed under "Zone par défaut".
        assertEquals("1 Sur Place | K1a Zone par défaut 1 Frites Terminer", text(blocks.get(0)).replaceAll(" \\d\\d:\\d\\d| Now", ""));
        assertEquals("2 A Emporter | K1b Grill 2 Steak Froid 1 Frites Terminer", text(blocks.get(1)).replaceAll(" \\d\\d:\\d\\d| Now", ""));
    }

    @Test
    void kitchenTapOnALineMarksItPreparedWithALabelThenPending() throws Exception {
        int id = order("Sur Place", "K2", null);
        // Only one order exists, so every item is renamed; the label is then looked for in upper
        // case as "FRITES K2".
        TestSupport.update("UPDATE ITEMS SET NAME = 'Frites K2'");
        open(false);

        // First tap: item and line become prepared and a label is printed; the second tap below
        // puts the item back to pending.
        click(nodes(OrderZoneLineViewKitchenV5.class).get(0));
        await(() -> "prepared".equals(status("ITEMS", id)) && "prepared".equals(status("LINES_ORDER", id)));
        StandIns.awaitRecord("printer", "FRITES K2");

        click(nodes(OrderZoneLineViewKitchenV5.class).get(0));
        await(() -> "pending".equals(status("ITEMS", id)));
    }

    @Test
    void kitchenCloseFinishesTheOrderForThisScreenWithRecapAndSms() throws Exception {
        // A takeaway order with a phone, so closing it sends the SMS checked at the end.
        int id = order("A Emporter", "K3", "0611111103");
        open(false);

        click(nodes(OrderBlockView.class).get(0).spLblCloseOrderWrapper);
        // On the kitchen screen closing sets SCREEN1_FINISHED to 1 while the status stays pending.
        await(() -> flags(id).startsWith("pending 1"));
        await(() -> nodes(OrderBlockView.class).isEmpty());
        StandIns.awaitRecord("printer", "Client : K3");
        assertTrue(StandIns.awaitRecord("sms", "33611111103").contains("Votre commande est prête"));
    }

    @Test
    void kitchenHistoryReopensAnOrder() throws Exception {
        int id = order("Sur Place", "K4", null);
        // Finished on screen 1 before the screen opens, so the current list is empty and the order
        // is only in the history.
        TestSupport.update("UPDATE ORDERS SET SCREEN1_FINISHED = 1");
        open(false);
        assertTrue(nodes(OrderBlockView.class).isEmpty());

        click(topBar().btnHistoryOrders);
        await(() -> nodes(OrderBlockView.class).size() == 1);
        OrderBlockView block = nodes(OrderBlockView.class).get(0);
        assertTrue(text(block).contains("Rappeler commande"), text(block));
        // In the history the close button reads "Rappeler commande" and sets SCREEN1_FINISHED back
        // to 0, which brings the order back to the current list.
        click(block.spLblCloseOrderWrapper);
        await(() -> flags(id).startsWith("pending 0"));

        click(topBar().btnCurrentOrders);
        await(() -> nodes(OrderBlockView.class).size() == 1);
    }

    @Test
    void outputTapValidatesLinesAndSupplements() throws Exception {
        int id = order("Sur Place", "O1", null);
        // The output screen shows orders already finished on screen 1.
        TestSupport.update("UPDATE ORDERS SET SCREEN1_FINISHED = 1");
        TestSupport.update("UPDATE SUPPLEMENTS SET SUPPLEMENT_SUIVI = 1");
        open(true);

        List<OrderZoneLineViewOutputV5> lines = nodes(OrderZoneLineViewOutputV5.class);
        // With SUPPLEMENT_SUIVI set the test expects two lines, and tapping both validates one
        // item and one supplement.
        assertEquals(2, lines.size());
        for (OrderZoneLineViewOutputV5 line : lines) {
            click(line);
        }
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS I JOIN LINES_ORDER L ON L.ID = I.ID_LINE WHERE I.VALID = 1 AND L.ID_ORDER = ?", id) == 1
                && TestSupport.queryLong("SELECT COUNT(*) FROM SUPPLEMENTS WHERE VALID = 1") == 1);
    }

    @Test
    void outputCallMarksTheOrderReadyOnceAndCountsTheCalls() throws Exception {
        // The name holds a space and an ampersand; the call-screen record must carry it unchanged
        // as the "client" value.
        int id = order("A Emporter", "O 2&B", "0611111102");
        TestSupport.update("UPDATE ORDERS SET SCREEN1_FINISHED = 1, ID_TICKET = 502");
        open(true);

        OrderBlockView block = nodes(OrderBlockView.class).get(0);
        click(block.hbCallClient);
        // First call: status ready, one call, READY_AT set, not closed.
        await(() -> flags(id).equals("ready 1 1 1 0"));
        String readyAt = queryString("SELECT READY_AT FROM ORDERS WHERE ID = ?", id);
        click(block.hbCallClient);
        await(() -> flags(id).equals("ready 1 2 1 0"));
        // The second call only raises NUM_TIMES_CALLED to 2; READY_AT keeps the value of the first
        // call, and the block shows "x2".
        assertEquals(readyAt, queryString("SELECT READY_AT FROM ORDERS WHERE ID = ?", id));
        assertEquals("x2", fx(() -> block.lblNumCalls.getText()));

        StandIns.awaitRecord("call-screen", "\"client\": \"O 2&B\"");
        StandIns.awaitRecord("till", "\"order_id\": \"502\"");
        assertTrue(StandIns.awaitRecord("sms", "33611111102").contains("Votre commande"));
    }

    @Test
    void outputCloseClosesTheOrderAndPrintsTheRecap() throws Exception {
        int id = order("Sur Place", "O3", null);
        TestSupport.update("UPDATE ORDERS SET SCREEN1_FINISHED = 1");
        open(true);

        click(nodes(OrderBlockView.class).get(0).spCloseOrder);
        // On the output screen closing sets the status to closed and CLOSED_AT, with no call
        // counted.
        await(() -> flags(id).equals("closed 1 0 0 1"));
        await(() -> nodes(OrderBlockView.class).isEmpty());
        StandIns.awaitRecord("printer", "Client : O3");
    }

    @Test
    void outputPrinterButtonPrintsTheRecap() throws Exception {
        order("Sur Place", "O4", null);
        TestSupport.update("UPDATE ORDERS SET SCREEN1_FINISHED = 1");
        open(true);

        click(nodes(OrderBlockView.class).get(0).btnPrintRecap);
        StandIns.awaitRecord("printer", "Client : O4");
    }

    /**
     * The job manager tries a refused write again after 1, 2 and 3 s (at 1, 3 and 6 s), then gives
     * up. The database refuses to close orders of customers named "refused..." until renamed.
     */
    @Test
    void jobManagerRetriesAFailingWriteThreeTimes() throws Exception {
        // Three orders whose close is refused by the trigger below while their customer names
        // start with "refused".
        int[] ids = {order("Sur Place", "refused-1", null), order("Sur Place", "refused-2", null), order("Sur Place", "refused-3", null)};
        TestSupport.update("UPDATE ORDERS SET SCREEN1_FINISHED = 1");
        TestSupport.update("DROP TRIGGER IF EXISTS REFUSE_CLOSE");
        // SIGNAL SQLSTATE '45000' makes the UPDATE that sets a refused order to closed fail, so
        // the job manager sees a failed write.
        TestSupport.update("CREATE TRIGGER REFUSE_CLOSE BEFORE UPDATE ON ORDERS FOR EACH ROW "
                + "IF NEW.NAME_CUSTOMER LIKE 'refused%' AND NEW.STATUS = 'closed' THEN SIGNAL SQLSTATE '45000'; END IF");
        // The trigger outlives TRUNCATE, so the finally block drops it even when an assertion
        // fails; otherwise later tests could not close such orders.
        try {
            open(true);
            List<OrderBlockView> blocks = nodes(OrderBlockView.class);
            long start = System.currentTimeMillis();
            for (OrderBlockView block : blocks) {
                click(block.spCloseOrder);
            }
            // Accepted after the first try, between the second and third retries, after the last.
            long[] acceptedAt = {500, 4500, 7500};
            for (int i = 0; i < 3; i++) {
                // Sleeps until start plus the offset, or not at all when that moment has passed.
                Thread.sleep(Math.max(0, start + acceptedAt[i] - System.currentTimeMillis()));
                assertTrue(flags(ids[i]).startsWith("pending"), flags(ids[i]));
                TestSupport.update("UPDATE ORDERS SET NAME_CUSTOMER = 'accepted' WHERE ID = ?", ids[i]);
            }
            // Waits to about 10.5 s, after every retry, before reading the final statuses.
            Thread.sleep(3000);
            assertEquals("closed closed pending", flags(ids[0]).split(" ")[0] + " " + flags(ids[1]).split(" ")[0] + " " + flags(ids[2]).split(" ")[0]);
        } finally {
            TestSupport.update("DROP TRIGGER IF EXISTS REFUSE_CLOSE");
        }
    }

    /** A reload asked for while the orders reload runs is not dropped: one more reload follows. */
    @Test
    void reloadAskedDuringAReloadRunsOnceMore() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // An array holder, because the lambda refers to the executor it is passed to, and a local
        // variable cannot be used in its own initializer.
        CoalescingExecutor[] reload = new CoalescingExecutor[1];
        reload[0] = new CoalescingExecutor(() -> {
            // The first run triggers again while it is running; a second run proves that trigger
            // was kept.
            if (runs.incrementAndGet() == 1) {
                reload[0].trigger();
            }
        }, 10, TimeUnit.MILLISECONDS);
        reload[0].trigger();
        await(() -> runs.get() == 2);
        // Stops the executor so its thread does not outlive the test.
        reload[0].shutdown();
    }

    /** Counters, tabs, page switcher, date switcher, clock and settings, on both screens. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void barsCountTheOrdersAndSwitchTabsPagesAndDays(boolean output) throws Exception {
        for (int i = 0; i < 8; i++) {
            order("Sur Place", "B" + i, null);
        }
        // Besides 8 current orders: one for today's history and one moved to the previous day.
        int history = order("Sur Place", "B-history", null);
        int yesterday = order("Sur Place", "B-yesterday", null);
        Date dayBefore = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        TestSupport.update("UPDATE ORDERS SET DELIVERY_DATE = ?, CREATED = ? WHERE ID = ?", dayBefore, dayBefore, yesterday);
        // On the output screen every order is finished on screen 1 and the two extra ones are
        // closed; on the kitchen screen only those two are finished on screen 1. Either way 8 are
        // current and 1 is in today's history.
        TestSupport.update(output ? "UPDATE ORDERS SET SCREEN1_FINISHED = 1, STATUS = IF(ID IN (?, ?), 'closed', 'pending'), CLOSED_AT = NOW()"
                : "UPDATE ORDERS SET SCREEN1_FINISHED = ID IN (?, ?)", history, yesterday);
        open(output);
        TopBarView top = topBar();
        BottomBarView bottom = nodes(BottomBarView.class).get(0);

        assertEquals("8 Commandes En cours 8 Historique 1", text(top.numProductsTabView) + " " + text(top.btnCurrentOrders) + " " + text(top.btnHistoryOrders));
        // Six blocks per page, so 8 orders give pages of 6 and 2.
        assertEquals(6, nodes(OrderBlockView.class).size());
        click(bottom.btnNext);
        await(() -> nodes(OrderBlockView.class).size() == 2);
        click(bottom.btnPrev);
        await(() -> nodes(OrderBlockView.class).size() == 6);

        click(top.btnHistoryOrders);
        await(() -> nodes(OrderBlockView.class).size() == 1 && text(nodes(OrderBlockView.class).get(0)).contains("B-history"));
        assertTrue(text(top.dateSwitcher).contains("AUJOURD'HUI"));
        // The first child of the date switcher goes back one day, where only the moved order is
        // listed.
        click(top.dateSwitcher.getChildren().get(0));
        await(() -> nodes(OrderBlockView.class).size() == 1 && text(nodes(OrderBlockView.class).get(0)).contains("B-yesterday"));
        assertTrue(text(top.dateSwitcher).contains("HIER"));

        String time = text(top.clockView);
        assertTrue(time.matches("\\d\\d:\\d\\d:\\d\\d"), time);
        // Waits for the clock to change, which shows it is running.
        await(() -> !text(top.clockView).equals(time));

        int windows = fx(() -> Window.getWindows().size());
        click(top.btnSettings);
        // Settings opens exactly one more window.
        await(() -> Window.getWindows().size() == windows + 1);
    }

    // ---------------------------------------------------------------------------------------------

    /** One order of the given type, due now, on screen 1, whose customer is name (and phone). */
    private static int order(String type, String name, String phone) throws Exception {
        // Status pending, due now, on screen 1, with no tag.
        int id = TestSupport.insertOrder(type, "pending", new Date(), 1, null);
        // NUMBER_ORDER is set to the id so the number shown equals the id.
        TestSupport.update("UPDATE ORDERS SET NAME_CUSTOMER = ?, PHONE_CUSTOMER = ?, NUMBER_ORDER = ? WHERE ID = ?", name, phone, id, id);
        return id;
    }

    private void open(boolean output) throws Exception {
        screen = (AbstractController) ScreenTestSupport.open(output ? KitchenConstants.SCREEN_TYPE.OUTPUT_BLOCK_SCREEN_V5
                : KitchenConstants.SCREEN_TYPE.PRODUCTION_BLOCK_SCREEN_V5);
        // Waits until blocks appear or the empty-list message shows, then lets the screen settle
        // before the test reads it.
        await(() -> !nodes(OrderBlockView.class).isEmpty() || nodes(CentralView.class).get(0).noOrdersToShow.isVisible());
        ScreenTestSupport.settle();
    }

    private static String flags(int id) throws Exception {
        return queryString(ORDER_FLAGS, id);
    }

    private static String queryString(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(TestSupport.JDBC_URL, "root", "");
                PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Null when the query returns no row.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String status(String table, int id) throws Exception {
        String line = "(SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?)";
        // ITEMS is matched on ID_LINE and LINES_ORDER on ID; the subquery has to return one row,
        // which holds because every order from order has one line.
        return queryString("SELECT STATUS FROM " + table + " WHERE " + (table.equals("ITEMS") ? "ID_LINE = " : "ID = ") + line, id);
    }

    private TopBarView topBar() throws Exception {
        return nodes(TopBarView.class).get(0);
    }

    /**
     * Only visible nodes count, because collect skips hidden subtrees.
     */
    private <T> List<T> nodes(Class<T> type) throws Exception {
        return fx(() -> {
            List<T> found = new ArrayList<>();
            collect(screen.getStage().getScene().getRoot(), type, found);
            return found;
        });
    }

    private static <T> void collect(Node node, Class<T> type, List<T> found) {
        // A hidden node is skipped together with everything under it.
        if (!node.isVisible()) {
            return;
        }
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(child -> collect(child, type, found));
        }
    }

    /** The visible texts (labels and texts) under node, joined by spaces. */
    private static String text(Node node) throws Exception {
        return fx(() -> {
            List<Node> nodes = new ArrayList<>();
            collect(node, Node.class, nodes);
            // A Text whose parent is a Labeled is skipped, because the label's skin draws its text
            // as that Text and it would be counted twice.
            return nodes.stream().filter(n -> n instanceof Labeled || n instanceof Text && !(n.getParent() instanceof Labeled))
                    .map(n -> n instanceof Labeled ? ((Labeled) n).getText() : ((Text) n).getText())
                    .filter(t -> t != null && !t.isBlank()).collect(Collectors.joining(" "));
        });
    }

    private static void click(Node node) throws Exception {
        fx(() -> {
            // Fires pressed, released and clicked in that order with the primary button and a
            // click count of 1, for handlers on any of the three events.
            for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                Event.fireEvent(node, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, false, null));
            }
            return null;
        });
    }

    private static <T> T fx(Callable<T> call) throws Exception {
        return ScreenTestSupport.fx(call);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 polls 100 ms apart; the last check reports the failure with a message.
        for (int i = 0; i < 100; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue(condition.call(), "condition not met in 10 s");
    }
}
