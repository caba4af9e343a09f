package fr.brivevio.kitchen.controllers;

import static fr.brivevio.kitchen.ScreenTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The production screen in blocks as ControllerFactory builds it for PRODUCTION, reached here as the
 * fallback of a mode.screen no label matches, opened behind the licence check, with orders in the
 * test database and the label printer of stubs/kds_stubs.py.
 */
class FabricationControllerTest {

    /**
     * Shared by every test; open() reads the screen type from it, so a setting changed in one test
     * stays for the next unless that test restores it.
     */
    private static AppConfig appConfig;
    /**
     * Replaced by each open(); the helpers and assertions read the fields of whichever screen was
     * opened last.
     */
    private static FabricationController screen;

    @BeforeAll
    static void setUp() throws Exception {
        StandIns.start();
        appConfig = TestSupport.init();
        // a mode.screen no label matches falls back to the blocks screen
        appConfig.setScreenMode("Ecran inconnu");
        // Only screen 1 is enabled here; the third test adds a screen 2 row to check that closing
        // on this screen leaves that row alone.
        appConfig.setScreen_1(true);
        appConfig.setScreen_2(false);
        appConfig.setPrinterIpAdress(StandIns.HOST);
        appConfig.setPrinterModel("EPL2");
        // Kept false here; the last test checks that, with no printer address, a click leaves the
        // screen line in 'start' and only sets PRINT_WARNING.
        appConfig.setValidWithoutPrint(false);
        appConfig.setShowBipperEasel(true);
        appConfig.setShowNameCustomer(true);
        appConfig.setShowUberEat(false);
    }

    @BeforeEach
    void emptyDatabase() throws Exception {
        // Every test starts from empty tables, so each COUNT(*) below counts only that test's own
        // rows.
        TestSupport.clearTables();
    }

    @Test
    void clickingABlockStartsItsLinesAndPrintsTheirLabelsClosingItFinishesThem() throws Exception {
        int id = order("Sur Place", 0, "Kebab Bloc");
        // Gives the block a bipper, a customer name and a comment; the assertion below expects the
        // bipper drawn as "BIP 12".
        TestSupport.update("UPDATE ORDERS SET BIPPER = 12, NAME_CUSTOMER = 'Alice', COMMENT = 'Sans sel' WHERE ID = ?", id);
        // not for this screen: another screen's order, a type not shown, a line its tag finished
        TestSupport.insertOrder("Sur Place", "pending", new Date(), 2, null);
        TestSupport.insertOrder("Uber Eats", "pending", new Date(), 1, null);
        TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, 2);
        // These three updates touch every row, the decoy orders included, so the decoys start like
        // the real order and are left out only by their screen, type or finished tag.
        TestSupport.update("UPDATE TAG_LINE SET STATUS = 'finished'");
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET STATUS = 'start'");
        TestSupport.update("UPDATE LINES_ORDER SET STATUS = 'start'");
        open();
        await(() -> blocks().size() == 1);
        // Product names are drawn upper-cased, so "Kebab Bloc" is checked as "KEBAB BLOC".
        assertTrue(texts().containsAll(List.of("BIP 12", "KEBAB BLOC", "->FRITES")), texts().toString());

        fx(() -> {
            blocks().get(0).fire();
            return null;
        });
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'pending'") == 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE STATUS = 'pending'"));
        StandIns.awaitRecord("printer-" + StandIns.HOST, "KEBAB BLOC");
        // a started block is light orange once the screen reloads
        fx(() -> {
            // Called directly so that the restyled block is drawn without waiting for the screen's
            // own reload.
            screen.loadOrderPending();
            return null;
        });
        await(() -> blocks().stream().findFirst().filter(block -> block.getStyleClass().contains("bg_orange_light")).isPresent());

        fx(() -> {
            closeButton(blocks().get(0)).fire();
            return null;
        });
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'") == 1);
        assertTrue(blocks().isEmpty());
    }

    @Test
    void laterAndHistoryTabsWithTheirCountsDaysAndPages() throws Exception {
        // Due in 60 minutes, so it is counted under btn_later, while the 14 burgers due now fill
        // the orders tab.
        int later = order("A Emporter", 60, "Pizza Plus Tard");
        for (int i = 0; i < 14; i++) {
            order("Sur Place", 0, "Burger " + i);
        }
        open();
        await(() -> blocks().size() > 1 && count(screen.btn_orders).equals("(14)") && count(screen.btn_later).equals("(1)"));
        // btn_next sits in btns_pane only when the blocks need more than one page.
        assertTrue(fx(() -> screen.btns_pane.getChildren().contains(screen.btn_next)), "14 blocks take more than one page");
        List<String> firstPage = burgers();
        fx(() -> {
            screen.btn_next.fire();
            return null;
        });
        // The second page holds the rest: a first page of n burgers leaves 14 - n for the second,
        // none of them repeated.
        await(() -> burgers().size() == 14 - firstPage.size() && burgers().stream().noneMatch(firstPage::contains));
        fx(() -> {
            screen.btn_previous.fire();
            return null;
        });
        // equals also checks the order, so previous must redraw the first page exactly as it was.
        await(() -> burgers().equals(firstPage));

        fx(() -> {
            screen.btn_later.fire();
            return null;
        });
        await(() -> texts().contains("PIZZA PLUS TARD") && blocks().size() == 1);

        // the history of a day lists the orders this screen finished that day
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET STATUS = 'finished' WHERE ID_LINE IN (SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?)", later);
        fx(() -> {
            screen.btn_hitorique.fire();
            return null;
        });
        // The history tab shows pane_date with today selected, so the order finished just above is
        // listed.
        await(() -> screen.pane_date.isVisible() && texts().contains("PIZZA PLUS TARD") && blocks().size() == 1);
        fx(() -> {
            screen.button_date_previous.fire();
            return null;
        });
        // The day before has no finished orders, and going back to the next day lists the order
        // again.
        await(() -> blocks().isEmpty());
        fx(() -> {
            screen.button_date_next.fire();
            return null;
        });
        await(() -> blocks().size() == 1);
    }

    @Test
    void closingOnThisScreenFinishesOnlyItsOwnScreenLines() throws Exception {
        int id = order("Sur Place", 0, "Plat Partage");
        TestSupport.update("INSERT INTO SCREENS (NUMBER, NAME) VALUES (2, 'Ecran 2')");
        // Adds a 'start' screen line on screen 2 for the same order line, so one order line is
        // shown on two screens.
        TestSupport.update("INSERT INTO SCREEN_LINE_NEW (ID_LINE, ID_SCREEN, STATUS) SELECT L.ID, S.ID, 'start' FROM LINES_ORDER L, SCREENS S WHERE L.ID_ORDER = ? AND S.NUMBER = 2", id);
        open();
        await(() -> blocks().size() == 1);
        fx(() -> {
            closeButton(blocks().get(0)).fire();
            return null;
        });
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW SL JOIN SCREENS S ON S.ID = SL.ID_SCREEN WHERE S.NUMBER = 1 AND SL.STATUS = 'finished'") == 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW SL JOIN SCREENS S ON S.ID = SL.ID_SCREEN WHERE S.NUMBER = 2 AND SL.STATUS = 'start'"));
        // still to prepare on screen 2, no longer on this one
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE STATUS = 'pending'"));
        fx(() -> {
            screen.loadOrderPending();
            return null;
        });
        // blocks() may already be empty from the close, so this fixed pause lets the reload redraw
        // before await checks, instead of passing at once.
        Thread.sleep(1000);
        await(() -> blocks().isEmpty());
    }

    @Test
    void withoutALabelPrinterAClickOnlySetsThePrintWarningAndSettingsOpen() throws Exception {
        order("Sur Place", 0, "Sans Imprimante");
        // The address is blank only around open() and is restored at once, because appConfig is
        // shared by the whole class.
        appConfig.setPrinterIpAdress("");
        open();
        appConfig.setPrinterIpAdress(StandIns.HOST);
        await(() -> blocks().size() == 1);
        fx(() -> {
            blocks().get(0).fire();
            return null;
        });
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE PRINT_WARNING = 1") == 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'start'"));

        fx(() -> {
            screen.btn_setting.fire();
            return null;
        });
        // The settings window is found as a showing Stage owned by this screen's stage; the window
        // list is read on the FX thread.
        await(() -> fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w instanceof Stage
                && ((Stage) w).getOwner() == screen.getStage())));
    }

    // ---- helpers ----

    private static void open() throws Exception {
        // The cast holds because the unmatched screen mode set in setUp opens the blocks screen.
        screen = (FabricationController) ScreenTestSupport.open(appConfig.getScreenType());
    }

    private static int order(String type, int dueInMinutes, String product) throws Exception {
        // 60000L keeps the product in long: 60 minutes gives 3,600,000 ms after now.
        int id = TestSupport.insertOrder(type, "pending", new Date(System.currentTimeMillis() + dueInMinutes * 60000L), 1, null);
        // Names the lines and puts both the lines and their screen lines in 'start', the state a
        // block waits in before it is clicked.
        TestSupport.update("UPDATE LINES_ORDER SET NAME = ?, STATUS = 'start' WHERE ID_ORDER = ?", product, id);
        TestSupport.update("UPDATE SCREEN_LINE_NEW SET STATUS = 'start' WHERE ID_LINE IN (SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?)", id);
        return id;
    }

    /** The order blocks on the page shown, once drawn (a user sees and clicks only those). */
    private static List<Button> blocks() throws Exception {
        // Keeps only buttons that carry a number_click property and whose graphic is attached to
        // them, which leaves out the close buttons inside a block.
        Callable<List<Button>> blocks = () -> find(screen.orders_pane, Button.class).stream()
                .filter(b -> b.getProperties().containsKey("number_click") && b.getGraphic().getParent() == b).collect(Collectors.toList());
        // Called both from the test thread and from inside fx(...) lambdas, so the lookup runs
        // directly when already on the FX thread.
        return Platform.isFxApplicationThread() ? blocks.call() : fx(blocks);
    }

    private static Button closeButton(Button block) {
        // The close button is the one carrying an OrderInfo under "order"; get() throws
        // NoSuchElementException if the block has none.
        return find(block, Button.class).stream()
                .filter(b -> b.getProperties().get("order") instanceof OrderInfo).findFirst().get();
    }

    /** The count a tab button shows, e.g. "(2)". */
    private static String count(Button tab) throws Exception {
        // The count is the second Labeled in the tab's graphic; get(1) throws if it has fewer than
        // two.
        return fx(() -> find((Parent) tab.getGraphic(), Labeled.class).get(1).getText());
    }

    private static List<String> burgers() throws Exception {
        // The trailing space in "BURGER " leaves out any text that only starts with the word.
        return texts().stream().filter(text -> text.startsWith("BURGER ")).collect(Collectors.toList());
    }

    private static List<String> texts() throws Exception {
        return fx(() -> find(screen.orders_pane, Labeled.class).stream().map(Labeled::getText).collect(Collectors.toList()));
    }

    /**
     * Walks depth-first in child order and returns matching descendants only, never parent itself.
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
        // Polls every 200 ms for up to 15 s; a condition already true on the first call returns at
        // once, and a timeout fails the test through assertTrue.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
            Thread.sleep(200);
        }
    }
}
