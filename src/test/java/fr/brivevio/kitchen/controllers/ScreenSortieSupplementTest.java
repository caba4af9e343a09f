/*
 * Builds the output screen from a real database read and checks that each followed supplement of
 * an order line becomes its own clickable tile. The test seeds one line with followed supplements,
 * reads the finished orders through OrderService and builds ScreenSortie on the FX thread, handing
 * the tiles back through a CompletableFuture. It then fires a click on one tile and polls the
 * database until that supplement's VALID flag is 1, and checks that no other supplement was
 * validated.
 */
package fr.brivevio.kitchen.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.SupplementInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.Utils;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The output screen lays an order's followed supplements out as tiles (PaneSupplementLine); a
 * click on a tile validates that supplement in the database.
 */
class ScreenSortieSupplementTest {

    /**
     * Platform.startup throws IllegalStateException when the toolkit is already running, for
     * example when another test class in the same JVM started it, so that case is swallowed; the
     * shared bus is replaced before any screen is built here.
     */
    @BeforeAll
    static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException e) {
            // Toolkit already initialized
        }
        Utils.eventBus = new EventBus();
    }

    @Test
    void oneTilePerSupplementAndClickValidatesIt() throws Exception {
        AppConfig appConfig = TestSupport.init();
        TestSupport.clearTables();
        int orderId = TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, null);
        long lineId = TestSupport.queryLong("SELECT ID FROM LINES_ORDER WHERE ID_ORDER = ?", orderId);
        // Marks the supplements that insertOrder gave the line as followed, with ID_SUPPLEMENT 10.
        TestSupport.update("UPDATE SUPPLEMENTS SET SUPPLEMENT_SUIVI = 1, ID_SUPPLEMENT = 10 WHERE ID_LINE = ?", lineId);
        // Each new supplement gets its name length as ID_SUPPLEMENT, so Ketchup gets 7 and Mayo
        // gets 4, both distinct from the 10 set above.
        for (String name : new String[] {"Ketchup", "Mayo"}) {
            TestSupport.update("INSERT INTO SUPPLEMENTS (ID_LINE, NAME, SOURCE, QUANTITY, SUPPLEMENT_SUIVI, ID_SUPPLEMENT) VALUES (?, ?, 'line', 1, 1, ?)",
                    lineId, name, name.length());
        }
        appConfig.setAssembleOtpions(true);
        // The orders are read with the flag above already set, and the screen below gets the same
        // appConfig.
        List<OrderInfo> orders = OrderService.getInstance().getFinishedOrders(appConfig.isIngredientIncluded(), Arrays.asList("Sur Place"), null);

        CompletableFuture<List<GridPane>> built = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // ScreenSortie creates JavaFX nodes, so it is built inside runLater; any throwable
                // completes the future exceptionally, so get() fails at once instead of waiting
                // out the timeout.
                ScreenSortie screen = new ScreenSortie(appConfig, orders, null, "finished", true);
                // The first element of buildPane() is cast unchecked to a map of panes, and each
                // pane's subtree is searched for tiles.
                LinkedHashMap<String, GridPane> panes = (LinkedHashMap<String, GridPane>) screen.buildPane()[0];
                List<GridPane> tiles = new ArrayList<>();
                panes.values().forEach(pane -> collectTiles(pane, tiles));
                built.complete(tiles);
            } catch (Throwable t) {
                built.completeExceptionally(t);
            }
        });
        // Waits at most 30 s; a failure on the FX thread arrives here wrapped in an
        // ExecutionException.
        List<GridPane> tiles = built.get(30, TimeUnit.SECONDS);
        // Ketchup, Mayo and the line's own supplement give three tiles, which assumes insertOrder
        // gave the line exactly one supplement.
        assertEquals(3, tiles.size());

        GridPane ketchup = tiles.stream()
                .filter(t -> ((SupplementInfo) t.getProperties().get("supplement")).getName().equals("Ketchup"))
                .findFirst().get();
        // The click is fired on the FX thread as a primary-button event with click count 1, marked
        // as synthesized.
        Platform.runLater(() -> Event.fireEvent(ketchup, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));

        String validSql = "SELECT VALID FROM SUPPLEMENTS WHERE NAME = ?";
        // Up to 100 checks 100 ms apart, about 10 s, for the validation that the click handler
        // writes.
        for (int i = 0; i < 100 && TestSupport.queryLong(validSql, "Ketchup") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, TestSupport.queryLong(validSql, "Ketchup"));
        // The click must validate only its own tile's supplement.
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM SUPPLEMENTS WHERE VALID = 1 AND NAME <> ?", "Ketchup"));
    }

    /**
     * Depth-first walk that includes the node itself; any node carrying a "supplement" property is
     * cast to GridPane, so another node type with that property would throw ClassCastException.
     */
    private static void collectTiles(Node node, List<GridPane> tiles) {
        if (node.getProperties().get("supplement") != null) {
            tiles.add((GridPane) node);
        }
        if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(child -> collectTiles(child, tiles));
        }
    }
}
