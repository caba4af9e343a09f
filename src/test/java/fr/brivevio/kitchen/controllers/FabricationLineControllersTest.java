package fr.brivevio.kitchen.controllers;

import static fr.brivevio.kitchen.ScreenTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants.SCREEN_TYPE;
import fr.brivevio.kitchen.utils.LineView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The production-by-line screens as ControllerFactory builds them for PRODUCTION_LINE_V3,
 * PRODUCTION_LINE_V2 (both FabricationLineV3Controller) and PRODUCTION_LINE (FabricationController2),
 * behind the licence check, with orders in the test database and the printers and SMS service of
 * stubs/kds_stubs.py.
 */
class FabricationLineControllersTest {

    /**
     * Shared by all tests; open() rewrites its screen mode before every screen it opens.
     */
    private static AppConfig appConfig;

    @BeforeAll
    static void setUp() throws Exception {
        StandIns.start();
        appConfig = TestSupport.init();
        appConfig.setScreen_1(true);
        appConfig.setScreen_2(false);
        appConfig.setPrinterIpAdress(StandIns.HOST);
        appConfig.setPrinterModel("EPL2");
        // The recap printer is on the same host as the label printer, so labels and recaps are
        // both awaited under "printer-" + StandIns.HOST.
        appConfig.setAddress_ip_recap(StandIns.HOST);
        appConfig.setPrinter_recap_type("Réseau");
        appConfig.setPrint_recap(true);
        appConfig.setSendSms(true);
        appConfig.setModelSMS("SMSMODE");
        appConfig.setSmsApiKey("key");
        appConfig.setSmsmodeApiUrl(StandIns.WEB_URL);
        appConfig.setMessage_sms_after_order_delivery("Commande prete");
        // Two orders a page: in the history test each order shows two rows, so three orders give 4
        // rows on page one and 2 on page two.
        appConfig.setNumberOrdersByPage(2);
    }

    @BeforeEach
    void emptyDatabase() throws Exception {
        TestSupport.clearTables();
    }

    @Test
    void v3RowsPerLineAndItemMarkedDoneTheOrderLeavesWithItsRecapAndSms() throws Exception {
        // Each seeded order shows its named line followed by a FRITES row, as the awaited name
        // lists show.
        int id = order("A Emporter", "Wrap Maison");
        // A take-away ordered by phone is written in purple, and it is the order that gets an SMS
        // once it leaves.
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = '0612345678', TAKE_AWAY_PHONE = 1 WHERE ID = ?", id);
        FabricationLineV3Controller v3 = (FabricationLineV3Controller) open(SCREEN_TYPE.PRODUCTION_LINE_V3);
        await(() -> names(v3).equals(List.of("WRAP MAISON", "FRITES")));
        // a take-away ordered by phone is written in purple
        await(() -> fx(() -> find(table(v3), Text.class).stream().anyMatch(t -> "VAETEL".equals(t.getText()) && Color.web("5f27cd").equals(t.getFill()))));

        // Validating the FRITES row finishes one ITEMS row and prints its label, while the order's
        // line stays on screen.
        validate(v3, "FRITES");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS WHERE STATUS = 'finished'") == 1);
        StandIns.awaitRecord("printer-" + StandIns.HOST, "FRITES");
        validate(v3, "WRAP MAISON");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'") == 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE STATUS = 'finished'"));
        // Once the named line is validated too, its screen line and order line are finished and
        // the table empties.
        assertTrue(rows(v3).isEmpty());
        // the recap of the whole order, and the SMS of a take-away ordered by phone
        StandIns.awaitRecord("printer-" + StandIns.HOST, "Wrap Maison");
        StandIns.awaitRecord("sms", "33612345678");
    }

    @Test
    void v3LineWithItemsIsPreparedUntilItsItemsAreDoneAndTheKeypadMarksTheSelectedRow() throws Exception {
        order("Sur Place", "Menu Clavier");
        FabricationLineV3Controller v3 = (FabricationLineV3Controller) open(SCREEN_TYPE.PRODUCTION_LINE_V3);
        await(() -> names(v3).equals(List.of("MENU CLAVIER", "FRITES")));

        // The line still has an unfinished item, so validating it only moves its screen line to
        // 'prepared', and both rows stay shown.
        validate(v3, "MENU CLAVIER");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'prepared'") == 1);
        assertEquals(2, rows(v3).size());

        // NUMPAD2 moves down to the item, ENTER marks it: the line is done with its last item
        fx(() -> {
            TableView<?> table = table(v3);
            table.getSelectionModel().select(0);
            table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.NUMPAD2, false, false, false, false));
            table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'") == 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS WHERE STATUS = 'finished'"));
        assertTrue(rows(v3).isEmpty());
    }

    @Test
    void v3LineShownByItsItemsIsFinishedWithItsLastItem() throws Exception {
        int id = order("Sur Place", "Menu Items");
        // Marks every screen line as shown by its items; a Coca item is then added with a pending
        // screen item on screen id 1.
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET SOURCE = 'item'");
        TestSupport.update("INSERT INTO ITEMS (ID_LINE, NAME, STATUS, QUANTITY) SELECT ID, 'Coca', 'pending', 1 FROM LINES_ORDER WHERE ID_ORDER = ?", id);
        // MAX(ID) picks the item just inserted, since it is the newest row in ITEMS.
        TestSupport.update("INSERT INTO SCREEN_ITEM_NEW (ID_ITEM, ID_SCREEN, STATUS) SELECT MAX(ID), 1, 'pending' FROM ITEMS");
        FabricationLineV3Controller v3 = (FabricationLineV3Controller) open(SCREEN_TYPE.PRODUCTION_LINE_V3);
        // With items as the source, the line row comes first and its new item row follows.
        await(() -> names(v3).equals(List.of("FRITES", "COCA")));

        validate(v3, "COCA");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS WHERE STATUS = 'finished'") == 1);
        // Finishing the item alone leaves the line's screen line 'pending'.
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'pending'"));
        validate(v3, "FRITES");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'") == 1);
        assertTrue(rows(v3).isEmpty());
    }

    @Test
    void v3HistoryOfADayInPages() throws Exception {
        for (int i = 0; i < 3; i++) {
            order("Sur Place", "Fini " + i);
        }
        // All three orders are finished, so only the history tab lists them.
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET STATUS = 'finished'");
        FabricationLineV3Controller v3 = (FabricationLineV3Controller) open(SCREEN_TYPE.PRODUCTION_LINE_V3);
        fx(() -> {
            v3.btn_hitorique.fire();
            return null;
        });
        // two orders a page (number.orders.per.page)
        await(() -> names(v3).size() == 4);
        List<String> firstPage = names(v3);
        fx(() -> {
            v3.btn_next.fire();
            return null;
        });
        // Page two shows the third order alone: 2 rows, whose first name is not on page one.
        await(() -> names(v3).size() == 2 && !firstPage.contains(names(v3).get(0)));
        fx(() -> {
            v3.btn_previous.fire();
            return null;
        });
        await(() -> names(v3).equals(firstPage));
        fx(() -> {
            v3.btn_next.fire();
            return null;
        });
        await(() -> names(v3).size() == 2);
        // the day before, from the second page: nothing that day, on any page
        fx(() -> {
            // Steps to the day before while the second page is shown; no order was finished that
            // day, so the table empties.
            v3.decrease();
            return null;
        });
        await(() -> rows(v3).isEmpty());
        fx(() -> {
            v3.btn_previous.fire();
            return null;
        });
        // The absence of rows cannot be awaited, so a fixed pause comes before the check.
        Thread.sleep(500);
        assertTrue(rows(v3).isEmpty());
        fx(() -> {
            v3.increase();
            return null;
        });
        // Back on today after paging on an empty day, the first page is shown again.
        await(() -> names(v3).equals(firstPage));
    }

    @Test
    void v2ScreenShowsAndMarksRowsLikeV3() throws Exception {
        order("En Livraison", "Salade V2");
        FabricationLineV3Controller v2 = (FabricationLineV3Controller) open(SCREEN_TYPE.PRODUCTION_LINE_V2);
        await(() -> names(v2).equals(List.of("SALADE V2", "FRITES")));
        validate(v2, "FRITES");
        validate(v2, "SALADE V2");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'") == 1);
    }

    @Test
    void v1DoubleClickStartsThenFinishesARowAndTabsListLaterAndFinishedLines() throws Exception {
        int id = order("Sur Place", "Panini V1");
        // Puts the first order's screen line in 'start' before the second order exists, so the
        // second order keeps its inserted status.
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET STATUS = 'start'");
        int later = order("A Emporter", "Tarte Plus Tard");
        // One hour ahead (3,600,000 ms), so this order is listed only under btn_later.
        TestSupport.update("UPDATE ORDERS SET DELIVERY_DATE = ? WHERE ID = ?", new Date(System.currentTimeMillis() + 3600000L), later);
        FabricationController2 v1 = (FabricationController2) open(SCREEN_TYPE.PRODUCTION_LINE);
        await(() -> names(v1).equals(List.of("PANINI V1", "FRITES")));

        // The first double-click moves the screen line from 'start' to 'pending' and prints the
        // label; the second one finishes it.
        doubleClick(v1, "PANINI V1");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'pending' AND ID_LINE IN (SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?)", id) == 1);
        StandIns.awaitRecord("printer-" + StandIns.HOST, "PANINI V1");
        await(() -> rows(v1).stream().anyMatch(r -> r.getName().equals("PANINI V1") && r.getStatus().equals("pending")));
        doubleClick(v1, "PANINI V1");
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'") == 1);

        fx(() -> {
            v1.btn_later.fire();
            return null;
        });
        await(() -> names(v1).equals(List.of("TARTE PLUS TARD", "FRITES")));
        fx(() -> {
            v1.btn_hitorique.fire();
            return null;
        });
        // The finished Panini line is listed in history with its FRITES row.
        await(() -> names(v1).equals(List.of("PANINI V1", "FRITES")));
    }

    // ---- helpers ----

    private static int order(String type, String product) throws Exception {
        int id = TestSupport.insertOrder(type, "pending", new Date(), 1, null);
        TestSupport.update("UPDATE LINES_ORDER SET NAME = ? WHERE ID_ORDER = ?", product, id);
        return id;
    }

    private static IController open(SCREEN_TYPE type) throws Exception {
        // The mode name is set before opening, so the config matches the screen being built.
        appConfig.setScreenMode(type.getName());
        return ScreenTestSupport.open(type);
    }

    /** The table, also while the loading text stands in its place. */
    private static TableView<LineView> table(AbstractController screen) throws Exception {
        // getDeclaredField looks only at the runtime class, so tableOrders must be declared on it
        // and not inherited; it works even while the loading text is shown.
        Field table = screen.getClass().getDeclaredField("tableOrders");
        table.setAccessible(true);
        return (TableView<LineView>) table.get(screen);
    }

    private static List<LineView> rows(AbstractController screen) throws Exception {
        // Copies the items so the caller gets a list that does not change while the screen
        // reloads.
        Callable<List<LineView>> rows = () -> new ArrayList<>(table(screen).getItems());
        return Platform.isFxApplicationThread() ? rows.call() : fx(rows);
    }

    private static List<String> names(AbstractController screen) throws Exception {
        return rows(screen).stream().map(LineView::getName).collect(Collectors.toList());
    }

    /** Presses the "valid" button of the row of that name. */
    private static void validate(AbstractController screen, String name) throws Exception {
        // Matches the button whose "line" property is a LineView of that name; the lookup itself
        // runs on the FX thread through fx.
        Callable<Optional<Button>> button = () -> fx(() -> find(table(screen), Button.class).stream()
                .filter(b -> b.getProperties().get("line") instanceof LineView && ((LineView) b.getProperties().get("line")).getName().equals(name))
                .findFirst());
        // The row may not be drawn yet, so the lookup is retried until its button exists, then run
        // once more to fetch it.
        await(() -> button.call().isPresent());
        Button valid = button.call().get();
        fx(() -> {
            valid.fire();
            return null;
        });
    }

    private static void doubleClick(AbstractController screen, String name) throws Exception {
        fx(() -> {
            // Throws NoSuchElementException if no drawn row holds a LineView of that name.
            TableRow<?> row = find(table(screen), TableRow.class).stream()
                    .filter(r -> r.getItem() instanceof LineView && ((LineView) r.getItem()).getName().equals(name)).findFirst().get();
            // A synthesized primary-button click with clickCount 2, which the screen takes as a
            // double-click.
            row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /**
     * Same depth-first walk as in FabricationControllerTest; it returns descendants only.
     */
    private static <T> List<T> find(Parent parent, Class<T> type) {
        List<T> found = new ArrayList<>();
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

    private static void await(Callable<Boolean> condition) throws Exception {
        // Same 15 s deadline and 200 ms polling as in FabricationControllerTest.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
            Thread.sleep(200);
        }
    }
}
