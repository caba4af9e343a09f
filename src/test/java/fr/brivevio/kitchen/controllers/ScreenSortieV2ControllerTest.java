/*
 * Drives the V2 output screen through its tabs, order blocks and right bar, checking the database
 * and the records that StandIns keeps. A single screen is opened for the whole class, so every
 * test clears the tables, inserts its own orders and clicks the "En cours" tab to reload before it
 * acts. Clicks are fired on the FX thread at the nearest node that has a click handler. Results
 * are awaited by polling: the scene is read on the FX thread for up to 15 s, and the database for
 * up to 10 s.
 */
package fr.brivevio.kitchen.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.components.AlternateView.AlternateOrderBlockView;
import fr.brivevio.kitchen.components.AlternateView.RightBar;
import fr.brivevio.kitchen.components.AlternateView.TopBar;
import fr.brivevio.kitchen.components.order_info.OrderPreparedEvent;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The output screen V2 (OUTPUT_SCREEN_V2) as ControllerFactory builds it, with orders in
 * kitchen_test and the stand-ins of stubs/ for the call screen, till, SMS and recap printer.
 */
class ScreenSortieV2ControllerTest {

    /**
     * Opened once in openScreen and shared by every test, so each test must bring the screen to
     * the tab it needs.
     */
    private static AbstractController screen;

    @BeforeAll
    static void openScreen() throws Exception {
        // Started first because the call screen, till, SMS and recap settings below point at
        // StandIns.HOST and StandIns.WEB_URL.
        StandIns.start();
        AppConfig appConfig = TestSupport.init();
        appConfig.setScreenCallIp(StandIns.HOST);
        appConfig.setScreenCallPort("9098");
        appConfig.setStats_online(true);
        appConfig.setAddressIpCaisse(StandIns.HOST);
        appConfig.setSendSms(true);
        appConfig.setModelSMS("SMSMODE");
        appConfig.setSmsApiKey("test-key");
        appConfig.setSmsPrefix("33");
        appConfig.setSmsmodeApiUrl(StandIns.WEB_URL);
        appConfig.setMessage_sms_after_order_takeaway("V2 commande prete");
        appConfig.setAddress_ip_recap(StandIns.HOST);
        appConfig.setPrinter_recap_width("48");
        appConfig.setPrinter_recap_type("R\u00e9seau");
        // Called only after the recap address, width and type above are set.
        ConfigurationManager.INSTANCE.getPrinter(appConfig);
        // The SMS service keeps the model of its first use; this screen builds it again with SMSMODE.
        Field instance = SmsService.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // Clearing the private static field means the next getInstance builds a new service from
        // the current config.
        instance.set(null, null);
        ScreenTestSupport.startFx();
        // Replaced before the screen opens, since preparedOrderEventPrintsTheRecapAndSendsTheSms
        // posts on Utils.eventBus and expects this screen to react.
        Utils.eventBus = new EventBus();
        // The screen starts empty, so no order from an earlier test class appears on its first
        // load.
        TestSupport.clearTables();
        screen = (AbstractController) ScreenTestSupport.open(KitchenConstants.SCREEN_TYPE.OUTPUT_SCREEN_V2);
    }

    /**
     * Tab labels are matched by prefix, so "Planifi" finds the planned tab whatever its full text
     * is.
     */
    @Test
    void tabsShowCurrentPlannedAndHistoryBlocksWithPagesAndDate() throws Exception {
        TestSupport.clearTables();
        Set<Integer> current = new HashSet<>();
        // Thirteen current orders, numbered 100 to 112 and due one minute ago, so more than one
        // page is expected.
        for (int number = 100; number < 113; number++) {
            order("Sur Place", "pending", new Date(System.currentTimeMillis() - 60000), number);
            current.add(number);
        }
        // Due 7,200,000 ms, two hours, ahead, so order 300 is expected only on the planned tab.
        order("Sur Place", "pending", new Date(System.currentTimeMillis() + 7200000), 300);
        order("Sur Place", "closed", new Date(), 400);
        // Closed yesterday at noon, so order 500 is expected only after "J - 1".
        order("Sur Place", "closed", Date.from(LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()), 500);
        // Copies each closed order's due date into CLOSED_AT, so 400 closes today and 500 closes
        // yesterday.
        TestSupport.update("UPDATE ORDERS SET CLOSED_AT = DELIVERY_DATE WHERE STATUS = 'closed'");

        topBarClick("En cours");
        await(() -> shown().contains(100));
        List<Integer> firstPage = shownNumbers();
        topBarClick("Suivant");
        // The second page must differ from the first; the two pages may share blocks, so only
        // their union is checked below.
        await(() -> !shown().isEmpty() && !shown().equals(firstPage));
        Set<Integer> bothPages = new HashSet<>(firstPage);
        bothPages.addAll(shownNumbers());
        assertTrue(bothPages.containsAll(current), bothPages.toString());

        topBarClick("Planifi");
        await(() -> shown().equals(List.of(300)));

        topBarClick("Historique");
        await(() -> shown().equals(List.of(400)));
        // A block in the history tab carries a "Rappeler commande" label.
        assertEquals(1, ScreenTestSupport.fx(() -> labels(block(400), "Rappeler commande").size()));
        topBarClick("J - 1");
        await(() -> shown().equals(List.of(500)));
    }

    @Test
    void selectedOrderListsItsLinesAndClicksValidateThemAndUndo() throws Exception {
        TestSupport.clearTables();
        int onSite = order("Sur Place", "pending", new Date(), 610);
        int takeAway = order("A Emporter", "pending", new Date(), 620);
        // Every supplement is followed, so the sauce appears in the right bar and counts toward
        // the "3/3" label.
        TestSupport.update("UPDATE SUPPLEMENTS SET SUPPLEMENT_SUIVI = 1");
        topBarClick("En cours");
        await(() -> shown().containsAll(List.of(610, 620)));

        select(610);
        // Each right-bar label validates a different table: Burger the line, Frites its item and
        // Sauce its supplement, as the three queries show.
        rightBarClick("Burger");
        awaitDb("SELECT VALID FROM LINES_ORDER WHERE ID_ORDER = ?", onSite, 1);
        rightBarClick("Frites");
        awaitDb("SELECT I.VALID FROM ITEMS I JOIN LINES_ORDER L ON I.ID_LINE = L.ID WHERE L.ID_ORDER = ?", onSite, 1);
        rightBarClick("Sauce");
        awaitDb("SELECT S.VALID FROM SUPPLEMENTS S JOIN LINES_ORDER L ON S.ID_LINE = L.ID WHERE L.ID_ORDER = ?", onSite, 1);
        // Three validated parts of three give the block a label starting with "3/3".
        assertEquals(1, ScreenTestSupport.fx(() -> labels(block(610), "3/3").size()));
        // A second click on the same line takes its validation back.
        rightBarClick("Burger");
        awaitDb("SELECT VALID FROM LINES_ORDER WHERE ID_ORDER = ?", onSite, 0);

        // Other order types group the lines into bag tiles (here the line's default bag type).
        select(620);
        // On the take-away order a click on Burger still validates the line.
        rightBarClick("Burger");
        awaitDb("SELECT VALID FROM LINES_ORDER WHERE ID_ORDER = ?", takeAway, 1);
    }

    @Test
    void callingTheCustomerMarksReadyCallsScreenTillAndSmsAndCounts() throws Exception {
        TestSupport.clearTables();
        int id = order("A Emporter", "pending", new Date(), 731);
        // The phone number is expected to reach the SMS record with its leading 0 replaced by the
        // prefix 33, giving 33611110731, and the ticket id T731 is expected in the till record.
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = '0611110731', ID_TICKET = 'T731' WHERE ID = ?", id);
        topBarClick("En cours");
        await(() -> shown().contains(731));

        // One click sets the order to ready with READY_AT and counts one call, then notifies the
        // call screen, the till and the SMS service.
        click(731, "Appeler client", 1);
        awaitDb("SELECT NUM_TIMES_CALLED FROM ORDERS WHERE ID = ?", id, 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'ready' AND READY_AT IS NOT NULL", id));
        StandIns.awaitRecord("call-screen", "\"number\": \"731\"");
        StandIns.awaitRecord("till", "\"order_id\": \"T731\"");
        StandIns.awaitRecord("sms", "\"to\": \"33611110731\"");
        click(731, "Appeler client", 1);
        awaitDb("SELECT NUM_TIMES_CALLED FROM ORDERS WHERE ID = ?", id, 2);
        // After two calls the block label is expected to start with "Appeler client (3x)".
        assertEquals(1, ScreenTestSupport.fx(() -> labels(block(731), "Appeler client (3x)").size()));
    }

    @Test
    void doubleClickClosesTheOrderAndReopensItFromHistory() throws Exception {
        TestSupport.clearTables();
        int id = order("Sur Place", "pending", new Date(), 840);
        topBarClick("En cours");
        await(() -> shown().contains(840));

        // A single click must not close the order; the 500 ms pause gives a wrongly queued close
        // time to show up.
        click(840, "Fermer commande", 1);
        Thread.sleep(500);
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE STATUS = 'closed'"));
        // Fires click counts 1 and 2, so the handler sees a double click.
        click(840, "Fermer commande", 2);
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed' AND CLOSED_AT IS NOT NULL", id, 1);
        // A closed order leaves the current tab.
        await(() -> shown().isEmpty());

        topBarClick("Historique");
        await(() -> shown().contains(840) && !labels(block(840), "Rappeler commande").isEmpty());
        // A double click on the history block's recall label sets the order back to pending and
        // removes it from history.
        click(840, "Rappeler commande", 2);
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'pending'", id, 1);
        await(() -> shown().isEmpty());
    }

    @Test
    void preparedOrderEventPrintsTheRecapAndSendsTheSms() throws Exception {
        TestSupport.clearTables();
        int id = order("A Emporter", "pending", new Date(), 957);
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = '0611110957' WHERE ID = ?", id);
        topBarClick("En cours");
        await(() -> shown().contains(957));

        ScreenTestSupport.fx(() -> {
            // Posted on the FX thread with the order taken from the block itself, as the screen
            // would receive it.
            Utils.eventBus.post(new OrderPreparedEvent(block(957).getController().getOrder()));
            return null;
        });
        // The recap printer record is expected to contain the order number, and the SMS to carry
        // the takeaway message configured above.
        StandIns.awaitRecord("printer-", "957");
        String sms = StandIns.awaitRecord("sms", "\"to\": \"33611110957\"");
        assertTrue(sms.contains("V2 commande prete"), sms);
        await(() -> shown().isEmpty());
    }

    /** Inserts an order (see TestSupport.insertOrder) with the given number; returns its id. */
    private static int order(String type, String status, Date due, int number) throws Exception {
        // The order is created with a count of 1; CREATED is set to the due time so the tabs sort
        // and split it by that time.
        int id = TestSupport.insertOrder(type, status, due, 1, null);
        TestSupport.update("UPDATE ORDERS SET NUMBER_ORDER = ?, CREATED = ? WHERE ID = ?", number, new Timestamp(due.getTime()), id);
        return id;
    }

    private static void select(int number) throws Exception {
        // The "# " label of the block selects the order; the right bar is ready once it shows
        // exactly one "N° number" label and at least one Burger label.
        click(number, "# ", 1);
        await(() -> {
            List<RightBar> bar = find(root(), RightBar.class);
            return !bar.isEmpty() && labels(bar.get(0), "N\u00b0 " + number).size() == 1 && !labels(bar.get(0), "Burger").isEmpty();
        });
    }

    private static void topBarClick(String text) throws Exception {
        ScreenTestSupport.fx(() -> {
            fire(labels(find(root(), TopBar.class).get(0), text).get(0), 1);
            return null;
        });
    }

    private static void rightBarClick(String text) throws Exception {
        ScreenTestSupport.fx(() -> {
            fire(labels(find(root(), RightBar.class).get(0), text).get(0), 1);
            return null;
        });
    }

    private static void click(int number, String text, int clicks) throws Exception {
        ScreenTestSupport.fx(() -> {
            fire(labels(block(number), text).get(0), clicks);
            return null;
        });
    }

    /** Fires the clicks at the nearest node (the label or a parent) that handles them. */
    private static void fire(Node node, int clicks) {
        while (node.getOnMouseClicked() == null) {
            node = node.getParent();
        }
        for (int i = 1; i <= clicks; i++) {
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, i,
                    false, false, false, false, true, false, false, true, false, false, null));
        }
    }

    private static Parent root() {
        return screen.getStage().getScene().getRoot();
    }

    /**
     * Same as shown, but run on the FX thread for callers outside it.
     */
    private static List<Integer> shownNumbers() throws Exception {
        return ScreenTestSupport.fx(ScreenSortieV2ControllerTest::shown);
    }

    /** Numbers of the orders whose blocks are on screen (on the FX thread). */
    private static List<Integer> shown() {
        List<Integer> numbers = new ArrayList<>();
        find(root(), AlternateOrderBlockView.class).forEach(b -> numbers.add(b.getController().getOrder().getNumberOrder()));
        return numbers;
    }

    /**
     * Throws NoSuchElementException when no visible block has that number.
     */
    private static AlternateOrderBlockView block(int number) {
        return find(root(), AlternateOrderBlockView.class).stream()
                .filter(b -> b.getController().getOrder().getNumberOrder() == number).findFirst().get();
    }

    /**
     * Prefix match, with null texts skipped, so "Appeler client" also finds "Appeler client (3x)".
     */
    private static List<Label> labels(Node node, String prefix) {
        List<Label> found = new ArrayList<>();
        find(node, Label.class).stream().filter(l -> l.getText() != null && l.getText().startsWith(prefix)).forEach(found::add);
        return found;
    }

    /** The visible nodes of the given class under node. */
    private static <T> List<T> find(Node node, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (node.isVisible()) {
            if (type.isInstance(node)) {
                found.add(type.cast(node));
            }
            if (node instanceof Parent) {
                ((Parent) node).getChildrenUnmodifiable().forEach(child -> found.addAll(find(child, type)));
            }
        }
        return found;
    }

    /**
     * Up to 150 tries 100 ms apart, about 15 s, each evaluated on the FX thread.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (ScreenTestSupport.fx(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("screen did not reach the expected state");
    }

    /**
     * Up to 100 tries 100 ms apart, about 10 s, then a final assertion that shows the SQL on
     * failure.
     */
    private static void awaitDb(String sql, int param, long expected) throws Exception {
        for (int i = 0; i < 100 && TestSupport.queryLong(sql, param) != expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, TestSupport.queryLong(sql, param), sql);
    }
}
