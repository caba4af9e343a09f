/*
 * Drives the production-by-line V4 kitchen screen end to end. A static setup starts a local TCP
 * listener that records each raw print job and a local HTTP endpoint that records each SMS request
 * body. It points the shared AppConfig at both, resets the event bus and two lazily built statics,
 * then opens the screen once for every test. Each test inserts orders through TestSupport, fires
 * synthetic mouse events on the JavaFX thread and polls with await until the database, the scene
 * graph, the captured jobs and SMS bodies, or the saved kitchen.properties reach the expected
 * state.
 */
package fr.brivevio.kitchen.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;
import com.sun.net.httpserver.HttpServer;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.components.OrdersView.NewOrdersView;
import fr.brivevio.kitchen.components.menu_bar.CommentBarView;
import fr.brivevio.kitchen.components.menu_bar.DateSwitcherTab;
import fr.brivevio.kitchen.components.menu_bar.OrderTab;
import fr.brivevio.kitchen.components.menu_bar.SoundSwitcherTab;
import fr.brivevio.kitchen.components.order_info.HistoryOrderInfoView;
import fr.brivevio.kitchen.components.order_info.OrderBlockView;
import fr.brivevio.kitchen.components.order_info.OrderBlockViewController;
import fr.brivevio.kitchen.components.order_info.OrderInfoView;
import fr.brivevio.kitchen.components.order_info.OrderLineView;
import fr.brivevio.kitchen.components.order_info.OrderSupplementView;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The production-by-line V4 screen as ControllerFactory builds it, opened once behind the licence
 * check, with orders in kitchen_test, a raw TCP printer on 127.0.0.12:9100 (labels and recaps)
 * and an SMS endpoint, both opened here.
 */
class FabricationLineV4ControllerTest {

    /**
     * Written by the printer listener thread and read by the test thread, hence the synchronized
     * wrapper; one entry per accepted connection, decoded as ISO-8859-1 so every byte maps to
     * exactly one char.
     */
    private static final List<String> printJobs = Collections.synchronizedList(new ArrayList<>());
    /**
     * One request body per HTTP exchange, added from the HTTP server's handler thread.
     */
    private static final List<String> smsBodies = Collections.synchronizedList(new ArrayList<>());
    /**
     * The single screen opened in openScreen and shared by every test; both find helpers walk its
     * stage's scene root.
     */
    private static AbstractController screen;

    @BeforeAll
    static void openScreen() throws Exception {
        // The backlog of 50 queued connections is ample for the few jobs a test sends; if the bind
        // fails, openScreen throws and no test in the class runs.
        ServerSocket printer = new ServerSocket(9100, 50, InetAddress.getByName("127.0.0.12"));
        Thread printerThread = new Thread(() -> {
            try {
                // readAllBytes blocks until the sender closes its socket, so a job appears in
                // printJobs only once the whole payload has been sent.
                while (true) {
                    try (Socket s = printer.accept()) {
                        printJobs.add(new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
                    }
                }
            } catch (Exception closed) {
                // test JVM ends
            }
        });
        // The accept loop never ends on its own, so it must be a daemon or it would keep the JVM
        // alive.
        printerThread.setDaemon(true);
        printerThread.start();
        // Port 0 lets the OS choose a free port, which is read back from getAddress when the API
        // URL is built.
        HttpServer sms = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sms.createContext("/", exchange -> {
            smsBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length 2 matches the two bytes of the empty JSON object written on the next
            // line.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        sms.start();
        // Set on the shared AppConfig, as the settings window would, so it holds whichever test
        // read kitchen.properties first.
        AppConfig config = TestSupport.init();
        config.setScreenMode(KitchenConstants.SCREEN_TYPE.PRODUCTION_LINE_SCREEN_V4.getName());
        config.setScreen_1(true);
        config.setShowAtSpot(true);
        config.setShowTakeAway(true);
        config.setShowDelivery(true);
        // With 15 minutes, the first test expects orders due at -20 and +5 minutes under EN COURS
        // and the one due at +60 under PLANIFIE.
        config.setPreparationTime(15);
        config.setNumberMinutes_preparation(15);
        config.setShowDisplayModes(true);
        // The tests treat display.mode 1 as the line view that "Par ligne" saves; the "Supp" label
        // saves 2 and "Supp\nglobal" saves 3.
        config.setDisplayMode(1);
        config.setAlertOnNewOrders(true);
        // Labels and recaps both go to the local listener, so both kinds of job end up in the one
        // printJobs list.
        config.setPrinterIpAdress("127.0.0.12");
        config.setPrinterModel("EPL2");
        config.setAddress_ip_recap("127.0.0.12");
        config.setPrinter_recap_type("Réseau");
        config.setPrint_recap(true);
        config.setSendSms(true);
        config.setModelSMS("SMSMODE");
        config.setSmsApiKey("key");
        // Uses the port the OS picked when the SMS server was created.
        config.setSmsmodeApiUrl("http://127.0.0.1:" + sms.getAddress().getPort());
        config.setMessage_sms_after_order_delivery("Livreur en route");
        config.setMessage_sms_after_order_takeaway("Commande prete");
        config.setMessage_sms_after_order_takeaway_phone("Commande telephone prete");
        ConfigurationManager.INSTANCE.getPrinter(config);
        // A program start: a new event bus, and the SMS provider and label printer check made from
        // this configuration (screens other tests left open in this JVM keep theirs).
        ScreenTestSupport.startFx();
        Utils.eventBus = new EventBus();
        for (Field once : new Field[] {SmsService.class.getDeclaredField("m_instance"),
            OrderBlockViewController.class.getDeclaredField("isLabelPrinterConnected")}) {
            once.setAccessible(true);
            // For a static field, set ignores its first argument; the second null clears the
            // cached value so it is rebuilt on next use.
            once.set(null, null);
        }
        // Emptied before the screen opens, so its first load finds no orders.
        TestSupport.clearTables();
        screen = (AbstractController) ScreenTestSupport.open(KitchenConstants.SCREEN_TYPE.PRODUCTION_LINE_SCREEN_V4);
    }

    @AfterAll
    static void hideScreen() throws Exception {
        // Stage methods must run on the JavaFX application thread, so hide goes through fx.
        fx(() -> {
            screen.getStage().hide();
            return null;
        });
    }

    @BeforeEach
    void emptyDatabase() throws Exception {
        TestSupport.clearTables();
        // Going back to the line view and the current tab undoes any mode or tab a previous test
        // left selected.
        clickLabel("Par ligne");
        clickTab("EN COURS");
        // The capture lists are cleared only after the screen shows no orders, so late jobs or SMS
        // from the previous test are less likely to be counted here.
        await(() -> find(OrderBlockView.class).isEmpty());
        printJobs.clear();
        smsBodies.clear();
    }

    @Test
    void currentTabShowsOrdersDueWithinPreparationTimeAndPlannedTabTheLaterOnes() throws Exception {
        // The offset is in minutes from now, negative for overdue: -20 is due twenty minutes ago.
        int late = order("Sur Place", -20);
        int soon = order("A Emporter", 5);
        int later = order("En Livraison", 60);
        clickTab("EN COURS");
        // Set equality fails on a missing order and on an extra one.
        await(() -> shownOrders().equals(Set.of(late, soon)));
        assertEquals("2", tabCount("EN COURS"));
        assertEquals("1", tabCount("PLANIFIE"));
        // the order 20 minutes late (over number.minute.max.preparation) blinks
        await(() -> find(OrderBlockView.class).stream().anyMatch(b -> Boolean.TRUE.equals(b.getProperties().get("overTime"))));

        clickTab("PLANIFIE");
        await(() -> shownOrders().equals(Set.of(later)));
    }

    @Test
    void tappingALinePreparesItAndPrintsItsLabelTappingAgainUndoes() throws Exception {
        int id = order("Sur Place", 0);
        // Adds a second pending item, Coca, to the order's line so the test can check that tapping
        // one item leaves the other alone.
        TestSupport.update("INSERT INTO ITEMS (ID_LINE, NAME, STATUS, QUANTITY) SELECT ID, 'Coca', 'pending', 1 FROM LINES_ORDER WHERE ID_ORDER = ?", id);
        // MAX(I.ID) selects the Coca row just inserted and links it to screen 1.
        TestSupport.update("INSERT INTO SCREEN_ITEM_NEW (ID_ITEM, ID_SCREEN, STATUS) SELECT MAX(I.ID), 1, 'pending' FROM ITEMS I");
        clickTab("EN COURS");
        // Two line views: the order's own item and the added Coca.
        await(() -> find(OrderLineView.class).size() == 2);

        tapLine("Frites");
        await(() -> "prepared".equals(itemStatus("Frites")));
        // The label payload carries the item name in capitals.
        await(() -> printJobs.stream().anyMatch(job -> job.contains("FRITES")));
        assertEquals("pending", itemStatus("Coca"));

        tapLine("Frites");
        await(() -> "pending".equals(itemStatus("Frites")));
        // Undoing the item leaves the order shown under EN COURS.
        assertEquals(Set.of(id), shownOrders());
    }

    @Test
    void preparedOrderLeavesPrintsItsRecapAndSendsTheSmsOfItsType() throws Exception {
        order("En Livraison", 0);
        int phoneTakeAway = order("A Emporter", 0);
        order("Sur Place", 0);
        // Every order gets a phone number, so only the order type and the phone flag decide which
        // SMS text is sent.
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = '0612345678'");
        // Only this take-away order is flagged, so it should get the phone take-away text.
        TestSupport.update("UPDATE ORDERS SET TAKE_AWAY_PHONE = 1 WHERE ID = ?", phoneTakeAway);
        clickTab("EN COURS");
        await(() -> shownOrders().size() == 3);

        for (int i = 0; i < 3; i++) {
            // Each order has one line, so tapping the first line view finishes a whole order and
            // the shown count falls from 3 to 2, 1 and 0.
            fx(() -> click(find(OrderLineView.class).get(0), 1));
            // Copied into an effectively final local so the lambda below can capture it.
            int left = 2 - i;
            await(() -> shownOrders().size() == left);
        }
        // a label per tapped item and a recap per order; no SMS for the order eaten on the spot
        await(() -> printJobs.size() == 6 && smsBodies.size() == 2);
        // With three orders, the three FRITES labels plus the three recaps containing Burger make
        // up the six jobs awaited above.
        assertEquals(3, printJobs.stream().filter(job -> job.contains("FRITES")).count());
        assertEquals(3, printJobs.stream().filter(job -> job.contains("Burger")).count());
        assertTrue(smsBodies.stream().anyMatch(body -> body.contains("Livreur en route") && body.contains("33612345678")));
        // The phone-flagged take-away order gets the phone text rather than the plain take-away
        // text.
        assertTrue(smsBodies.stream().anyMatch(body -> body.contains("Commande telephone prete")));
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'prepared'") == 3);
        // All three prepared orders move to HISTORIQUE, leaving EN COURS at zero.
        await(() -> "3".equals(tabCount("HISTORIQUE")) && "0".equals(tabCount("EN COURS")));
    }

    @Test
    void supplementModesClickStartsAndDoubleClickFinishesASupplement() throws Exception {
        order("Sur Place", 0);
        // Cookable and shown in the kitchen, with a real quantity of 1, the order's supplement is
        // listed in the supplement views.
        TestSupport.update("UPDATE SUPPLEMENTS SET COOKABLE = 1, DISPLAY_IN_KITCHEN = 1");
        TestSupport.update("UPDATE LINES_ORDER SET REAL_QUANTITY = 1");
        clickLabel("Supp");
        await(() -> "2".equals(savedProperty("display.mode")) && find(OrderSupplementView.class).size() == 1);

        // A first single click starts the supplement.
        fx(() -> click(find(OrderSupplementView.class).get(0), 1));
        await(() -> "preparing".equals(supplementStatus()));
        // A real double-click sends a count-1 click and then a count-2 click, so the test fires
        // both in that order.
        fx(() -> click(find(OrderSupplementView.class).get(0), 1));
        fx(() -> click(find(OrderSupplementView.class).get(0), 2));
        await(() -> "prepared".equals(supplementStatus()));
        // The finished supplement leaves the view and prints one job.
        await(() -> find(OrderSupplementView.class).isEmpty() && printJobs.size() == 1);

        order("A Emporter", 0);
        // Limited to pending rows, so the first order's supplement, already prepared, keeps its
        // values.
        TestSupport.update("UPDATE SUPPLEMENTS SET COOKABLE = 1, DISPLAY_IN_KITCHEN = 1 WHERE STATUS = 'pending'");
        TestSupport.update("UPDATE LINES_ORDER SET REAL_QUANTITY = 1");
        clickLabel("Supp\nglobal");
        await(() -> "3".equals(savedProperty("display.mode")) && find(OrderSupplementView.class).size() == 1);
        fx(() -> click(find(OrderSupplementView.class).get(0), 1));
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SUPPLEMENTS WHERE STATUS = 'preparing'") == 1);
        fx(() -> click(find(OrderSupplementView.class).get(0), 1));
        fx(() -> click(find(OrderSupplementView.class).get(0), 2));
        // Counts both orders' supplements, so the first one's prepared status is included in the
        // 2.
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SUPPLEMENTS WHERE STATUS = 'prepared'") == 2);
        await(() -> find(OrderSupplementView.class).isEmpty());

        clickLabel("Par ligne");
        await(() -> "1".equals(savedProperty("display.mode")));
    }

    @Test
    void theGlobalSupplementViewCountsTheSameSupplementTwiceInAnOrderOnce() throws Exception {
        order("Sur Place", 0);
        // a second portion of the same supplement on the order's line
        TestSupport.update("INSERT INTO SUPPLEMENTS (ID_LINE, ID_ITEM, NAME, SOURCE, STATUS, QUANTITY) SELECT ID_LINE, ID_ITEM, NAME, SOURCE, STATUS, QUANTITY FROM SUPPLEMENTS");
        // MAX(S.ID) selects the copy just inserted and links it to screen 1.
        TestSupport.update("INSERT INTO SCREEN_SUPPLEMENT (ID_SUPPLEMENT, ID_SCREEN, STATUS) SELECT MAX(S.ID), 1, 'pending' FROM SUPPLEMENTS S");
        TestSupport.update("UPDATE SUPPLEMENTS SET COOKABLE = 1, DISPLAY_IN_KITCHEN = 1");
        TestSupport.update("UPDATE LINES_ORDER SET REAL_QUANTITY = 1");
        clickLabel("Supp\nglobal");
        await(() -> "3".equals(savedProperty("display.mode")) && find(OrderSupplementView.class).size() == 1);
        // Both copies are merged into one view whose label reads 0/2.
        assertTrue(fx(() -> find(find(OrderSupplementView.class).get(0), Labeled.class).stream().anyMatch(l -> "0/2".equals(l.getText()))));
        clickLabel("Par ligne");
        await(() -> "1".equals(savedProperty("display.mode")));
    }

    @Test
    void menuBarPagesSoundCommentBarAndHistoryReprint() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve orders due 0 to -11 minutes from now, more than one page holds.
            order("Sur Place", -i);
        }
        TestSupport.update("UPDATE ORDERS SET COMMENT = 'Sans sel' WHERE ID = 1");
        clickTab("EN COURS");
        // Order 1 on screen and order 12 absent shows the list is split across pages.
        await(() -> shownOrders().contains(1) && !shownOrders().contains(12));
        // lets a reload the polling timer may have started on the new rows finish first
        Thread.sleep(1500);
        // Taken after the sleep, so a late reload does not change the page being compared.
        Set<Integer> firstPage = shownOrders();
        clickLabel("Suivant");
        await(() -> !shownOrders().isEmpty() && Collections.disjoint(shownOrders(), firstPage));
        clickLabel("Précédent");
        await(() -> shownOrders().equals(firstPage));

        // the comment bar opens on the header of an order with a comment, and closes
        fx(() -> click(find(OrderInfoView.class).stream().filter(v -> v.getOnMouseClicked() != null).findFirst().get(), 1));
        await(() -> find(CommentBarView.class).get(0).isVisible() && hasText("Sans sel"));
        // The close icon is the ImageView in the comment bar that has a click handler.
        fx(() -> click(find(find(CommentBarView.class).get(0), ImageView.class).stream()
                .filter(v -> v.getOnMouseClicked() != null).findFirst().get(), 1));
        await(() -> !find(CommentBarView.class).get(0).isVisible());

        // Each click toggles the new-order sound, and the choice is written to kitchen.properties
        // as no, then yes.
        fx(() -> click(find(SoundSwitcherTab.class).get(0), 1));
        await(() -> "no".equals(savedProperty("alert.on.new.orders")));
        fx(() -> click(find(SoundSwitcherTab.class).get(0), 1));
        await(() -> "yes".equals(savedProperty("alert.on.new.orders")));

        // history: the prepared order is listed today, not yesterday; a second click reprints it
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET STATUS = 'prepared' WHERE ID_LINE = 1");
        TestSupport.update("UPDATE LINES_ORDER SET STATUS = 'prepared' WHERE ID = 1");
        clickTab("HISTORIQUE");
        await(() -> find(DateSwitcherTab.class).get(0).isVisible() && find(HistoryOrderInfoView.class).size() == 1);
        HistoryOrderInfoView done = find(HistoryOrderInfoView.class).get(0);
        // the dialog waits for an answer, so the click is not awaited
        Platform.runLater(() -> click(done, 1));
        // The dialog opens on the JavaFX thread some time after the click, so its window is polled
        // for.
        await(() -> reprintButton() != null);
        Button reprint = reprintButton();
        fx(() -> {
            reprint.fire();
            return null;
        });
        // The capture list was emptied in emptyDatabase and the status changes above were made in
        // SQL, so the single job is the reprint.
        await(() -> printJobs.size() == 1);
        // Switching to the previous day shows nothing, since order 1 was prepared today.
        clickLabel("J - 1");
        await(() -> find(HistoryOrderInfoView.class).isEmpty());
    }

    @Test
    void newCurrentOrderShowsTheAlertUntilTapped() throws Exception {
        order("Sur Place", 0);
        clickTab("EN COURS");
        await(() -> shownOrders().size() == 1);
        // Leaves a gap between the first load and the second insert before the timer's next check.
        Thread.sleep(1500);
        order("A Emporter", 0);
        // the polling timer sees the newer update date (within 15 s) and reloads
        await(() -> shownOrders().size() == 2 && find(NewOrdersView.class).get(0).isVisible(), 30000);
        // The new-orders badge counts the one order added after the first load.
        assertEquals("1", fx(() -> find(find(NewOrdersView.class).get(0), Labeled.class).get(0).getText()));
        fx(() -> click(find(NewOrdersView.class).get(0), 1));
        await(() -> !find(NewOrdersView.class).get(0).isVisible());
    }

    // ---- helpers ----

    private static int order(String type, int dueInMinutes) throws Exception {
        // The long literal makes the product a long: -20 minutes gives now minus 1,200,000 ms.
        return TestSupport.insertOrder(type, "pending", new Date(System.currentTimeMillis() + dueInMinutes * 60000L), 1, null);
    }

    private static String itemStatus(String name) throws Exception {
        // Exactly one prepared row counts as prepared; zero or two give "pending".
        return TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS WHERE NAME = ? AND STATUS = 'prepared'", name) == 1 ? "prepared" : "pending";
    }

    private static String supplementStatus() throws Exception {
        // Checks prepared before preparing and returns the first status held by exactly one
        // supplement, otherwise pending.
        for (String status : new String[] {"prepared", "preparing"}) {
            if (TestSupport.queryLong("SELECT COUNT(*) FROM SUPPLEMENTS WHERE STATUS = ?", status) == 1) {
                return status;
            }
        }
        return "pending";
    }

    private static String savedProperty(String key) throws Exception {
        Properties props = new Properties();
        // Read from disk on every call so it shows what the screen last saved, not a cached copy.
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), "procaisse-properties/kitchen.properties"))) {
            props.load(in);
        }
        return props.getProperty(key);
    }

    private static <T> List<T> find(Class<T> type) throws Exception {
        // Inside an fx lambda, as in the badge check, the code is already on the FX thread and
        // walks the tree directly instead of scheduling another call.
        if (Platform.isFxApplicationThread()) {
            return find(screen.getStage().getScene().getRoot(), type);
        }
        return fx(() -> find(screen.getStage().getScene().getRoot(), type));
    }

    private static <T> List<T> find(Parent parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first through every level of descendants; the parent itself is not tested against
        // the type.
        for (Node node : parent.getChildrenUnmodifiable()) {
            if (type.isInstance(node)) {
                found.add(type.cast(node));
            }
            if (node instanceof Parent) {
                found.addAll(find((Parent) node, type));
            }
        }
        return found;
    }

    private static Set<Integer> shownOrders() throws Exception {
        // Hidden blocks can stay in the scene, so only visible ones count as shown.
        return find(OrderBlockView.class).stream().filter(Node::isVisible)
                .map(block -> block.getController().getOrder().getId()).collect(Collectors.toSet());
    }

    private static boolean hasText(String text) throws Exception {
        return find(Labeled.class).stream().anyMatch(l -> text.equals(l.getText()) && l.isVisible());
    }

    private static String tabCount(String tabName) throws Exception {
        OrderTab tab = find(OrderTab.class).stream().filter(t -> tabName.equals(t.getTabName())).findFirst().get();
        // The tab's second Labeled is read as its count.
        return fx(() -> find(tab, Labeled.class).get(1).getText());
    }

    private static void clickTab(String tabName) throws Exception {
        fx(() -> click(find(OrderTab.class).stream().filter(t -> tabName.equals(t.getTabName())).findFirst().get(), 1));
    }

    private static void clickLabel(String text) throws Exception {
        // Trim lets labels with surrounding spaces match, while inner newlines such as
        // "Supp\nglobal" must match exactly; get throws if no label matches.
        fx(() -> click(find(Labeled.class).stream().filter(l -> text.equals(l.getText().trim())).findFirst().get(), 1));
    }

    private static void tapLine(String name) throws Exception {
        fx(() -> click(find(OrderLineView.class).stream()
                .filter(l -> l.item != null && name.equals(l.item.getName())).findFirst().get(), 1));
    }

    private static Button reprintButton() throws Exception {
        return fx(() -> {
            for (Window window : Window.getWindows()) {
                // The dialog is found by its title and its first Button is taken as the reprint
                // button.
                if (window instanceof Stage && "Réimpression de commande".equals(((Stage) window).getTitle())) {
                    return find(window.getScene().getRoot(), Button.class).get(0);
                }
            }
            return null;
        });
    }

    private static Object click(Node node, int clickCount) {
        // fireEvent sends the event straight to the node's handlers without hit-testing, so zero
        // coordinates are fine; the primary button is marked down, the event is synthesized and
        // there is no pick result.
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clickCount,
                false, false, false, false, true, false, false, true, false, false, null));
        // Returns null so a click can be the body of an fx Callable.
        return null;
    }

    private static <T> T fx(Callable<T> call) throws Exception {
        return ScreenTestSupport.fx(call);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The 15-second default covers most UI updates; the new-order alert passes 30 s instead.
        await(condition, 15000);
    }

    private static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition runs on the calling thread, which is why the helpers go through fx; with
        // 15000 ms it is checked about 75 times before the assertion fails.
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
            Thread.sleep(200);
        }
    }
}
