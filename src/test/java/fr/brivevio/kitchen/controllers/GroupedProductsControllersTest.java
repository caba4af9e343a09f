/*
 * Opens each grouped products screen mode through ScreenTestSupport after setting that mode on the
 * shared AppConfig, with one-line orders inserted directly into the test database. Parameterised
 * tests check that in the clickable modes a click starts a product, a double-click finishes it,
 * prints its label and updates the header totals. They also cover paging and the top-product pane,
 * and check that clicks in the non-clickable modes change nothing. Helpers find tiles by
 * class-name prefix, fire synthetic clicks, read labels on the FX thread and poll conditions for
 * up to 15 s.
 */
package fr.brivevio.kitchen.controllers;

import static fr.brivevio.kitchen.ScreenTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants.SCREEN_TYPE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The grouped products screens (fabrication_grouped, V3 and V4) as ControllerFactory builds them,
 * opened behind the licence check, with orders in the test database and the label printer of
 * stubs/kds_stubs.py.
 */
class GroupedProductsControllersTest {

    /**
     * Set up once in settings; open changes its screen mode before each screen is built.
     */
    private static AppConfig appConfig;

    @BeforeAll
    static void settings() throws Exception {
        StandIns.start();
        appConfig = TestSupport.init();
        appConfig.setScreen_1(true);
        // Only screen 1 is enabled.
        appConfig.setScreen_2(false);
        // The label printer is pointed at StandIns.HOST, whose received jobs awaitRecord can wait
        // for.
        appConfig.setPrinterIpAdress(StandIns.HOST);
        appConfig.setPrinterModel("EPL2");
    }

    @BeforeEach
    void emptyDatabase() throws Exception {
        TestSupport.clearTables();
    }

    @ParameterizedTest
    @EnumSource(names = {"CLICKABLE_PRODUCTION", "CLICKABLE_PRODUCTION_V3", "CLICKABLE_PRODUCTION_V4"})
    void aClickStartsAProductADoubleClickFinishesItPrintsItsLabelsAndTheTotalsFollow(SCREEN_TYPE mode) throws Exception {
        // Appending the mode's ordinal gives each parameterised run its own product name, so a
        // label printed in an earlier run cannot satisfy this run's awaitRecord.
        String name = "Wrap " + mode.ordinal();
        // Two orders of the same product, id 7, so the grouped header can sum them.
        order(name, 7);
        order(name, 7);
        AbstractController screen = open(mode);
        // At least one tile per order must appear before checking.
        await(() -> tiles(screen).size() >= 2);
        // V3 and V4 group the products of both orders in the header, with the total quantity
        boolean totals = mode != SCREEN_TYPE.CLICKABLE_PRODUCTION;
        if (totals) {
            // Finishing one tile lowers these figures by one, from 4 to 3 and from 2 to 1, as
            // checked at the end.
            assertEquals("Total: 4", text(screen, "#name_app"));
            assertTrue(texts(screen, "#topProductPane").containsAll(List.of(name, "2")), texts(screen, "#topProductPane").toString());
        }
        GridPane tile = tiles(screen).stream().filter(t -> texts(t).contains(name)).findFirst().get();

        // A single click moves the product into preparation and paints its tile yellow.
        click(tile, 1);
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'in preparation'") > 0);
        assertEquals(Color.YELLOW, fill(tile));

        // The double-click finishes the line, prints a label with the name in capitals and removes
        // the tile.
        click(tile, 2);
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE STATUS = 'finished'") > 0);
        StandIns.awaitRecord("printer-" + StandIns.HOST, name.toUpperCase());
        assertTrue(!tiles(screen).contains(tile));
        if (totals) {
            assertEquals("Total: 3", text(screen, "#name_app"));
            assertTrue(texts(screen, "#topProductPane").containsAll(List.of(name, "1")), texts(screen, "#topProductPane").toString());
        }
    }

    @ParameterizedTest
    @EnumSource(names = {"CLICKABLE_PRODUCTION", "CLICKABLE_PRODUCTION_V3", "CLICKABLE_PRODUCTION_V4"})
    void theTopProductTakesHalfTheFirstPageAndTheOthersGoOnPages(SCREEN_TYPE mode) throws Exception {
        for (int i = 1; i <= 5; i++) {
            order("Plat " + i, i);
        }
        // Marks Plat 3 as the top product, which gets the large pane.
        TestSupport.update("UPDATE LINES_ORDER SET TOP_PRODUCT = 1 WHERE NAME = 'Plat 3'");
        AbstractController screen = open(mode);
        // The tiles list holds only the current page: the top product plus 8 other tiles, and 1
        // after Next.
        await(() -> tiles(screen).size() == 9);
        // the top product and 8 tiles on the first page, 1 on the second
        GridPane top = tiles(screen).stream().filter(t -> texts(t).contains("Plat 3")).findFirst().get();
        // The top pane is expected to be close to two normal tiles wide.
        assertTrue(top.getPrefWidth() > 1.9 * tiles(screen).get(1).getPrefWidth());
        fx(() -> {
            ((Button) screen.getStage().getScene().lookup("#btn_next")).fire();
            return null;
        });
        await(() -> tiles(screen).size() == 1);
        fx(() -> {
            ((Button) screen.getStage().getScene().lookup("#btn_previous")).fire();
            return null;
        });
        await(() -> tiles(screen).size() == 9);
    }

    @ParameterizedTest
    @EnumSource(names = {"CLICKABLE_PRODUCTION", "CLICKABLE_PRODUCTION_V3", "CLICKABLE_PRODUCTION_V4"})
    void finishingASecondFlaggedProductKeepsTheTopProduct(SCREEN_TYPE mode) throws Exception {
        order("Plat 1", 1);
        order("Plat 2", 2);
        // Both lines are flagged to check which one gets the large pane.
        TestSupport.update("UPDATE LINES_ORDER SET TOP_PRODUCT = 1");
        AbstractController screen = open(mode);
        await(() -> tiles(screen).size() == 4);
        // only the first flagged product gets the large pane; the second is a normal tile
        GridPane second = tiles(screen).stream().filter(t -> texts(t).contains("Plat 2")).findFirst().get();
        // Finishes Plat 2, a normal tile, to show that it leaves while the top product Plat 1
        // stays.
        click(second, 1);
        click(second, 2);
        assertTrue(tiles(screen).stream().anyMatch(t -> texts(t).contains("Plat 1")));
        assertTrue(tiles(screen).stream().noneMatch(t -> texts(t).contains("Plat 2")));
    }

    @ParameterizedTest
    @EnumSource(names = {"NO_CLICKABLE_PRODUCTION", "NO_CLICKABLE_PRODUCTION_V3", "NO_CLICKABLE_PRODUCTION_V4"})
    void aNonClickableModeOnlyShows(SCREEN_TYPE mode) throws Exception {
        order("Falafel", 9);
        AbstractController screen = open(mode);
        await(() -> tiles(screen).size() >= 2);
        // Every tile gets both a click and a double-click, then a one-second wait lets any update
        // reach the database.
        for (GridPane tile : tiles(screen)) {
            click(tile, 1);
            click(tile, 2);
        }
        Thread.sleep(1000);
        // The sum over all three tables must be 0, so any row that left pending fails the test.
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS <> 'pending'")
                + TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE STATUS <> 'pending'")
                + TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS WHERE STATUS <> 'pending'"));
    }

    // ---- helpers ----

    private static AbstractController open(SCREEN_TYPE mode) throws Exception {
        // The screen reads its mode from the config, so the mode is set before the screen is
        // opened.
        appConfig.setScreenMode(mode.getName());
        return (AbstractController) ScreenTestSupport.open(mode);
    }

    /** An order of one line of the product (id idProduct) with its item, every row pending. */
    private static int order(String product, int idProduct) throws Exception {
        // The due date is cut to whole seconds: 12,345,678 ms becomes 12,345,000.
        int id = TestSupport.insertOrder("Sur Place", "pending", new Date(System.currentTimeMillis() / 1000 * 1000), 1, null);
        TestSupport.update("UPDATE LINES_ORDER SET NAME = ?, id_product = ? WHERE ID_ORDER = ?", product, idProduct, id);
        // The items get the line's product id plus 100, so product 7 gives item product 107.
        TestSupport.update("UPDATE ITEMS SET ID_PRODUCT = ? WHERE ID_LINE IN (SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?)", idProduct + 100, id);
        return id;
    }

    private static void click(Node node, int count) throws Exception {
        fx(() -> {
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** The product tiles shown (PaneProduct, PaneProductByOrder, PaneProductByOrderv4). */
    private static List<GridPane> tiles(AbstractController screen) throws Exception {
        // Matching on the simple-name prefix picks up all three tile classes and skips other
        // GridPanes.
        return fx(() -> find((Parent) screen.getStage().getScene().getRoot(), GridPane.class).stream()
                .filter(p -> p.getClass().getSimpleName().startsWith("PaneProduct")).collect(Collectors.toList()));
    }

    /** The background colour shown, once the stylesheet is applied. */
    static Paint fill(Region region) throws Exception {
        return fx(() -> {
            // applyCss applies the stylesheet first, so the first background fill reflects the
            // tile's current state.
            region.applyCss();
            return region.getBackground().getFills().get(0).getFill();
        });
    }

    private static String text(AbstractController screen, String selector) throws Exception {
        // Looks up the node by CSS id and reads it as a Label.
        return fx(() -> ((Label) screen.getStage().getScene().lookup(selector)).getText());
    }

    private static List<String> texts(AbstractController screen, String selector) throws Exception {
        return fx(() -> texts((Parent) screen.getStage().getScene().lookup(selector)));
    }

    private static List<String> texts(Parent parent) {
        return find(parent, Labeled.class).stream().map(Labeled::getText).collect(Collectors.toList());
    }

    /**
     * Same depth-first walk as in the line V4 test: every descendant of the parent, but not the
     * parent itself.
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
        // Polls every 200 ms and fails once 15 seconds have passed without the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
            Thread.sleep(200);
        }
    }
}
