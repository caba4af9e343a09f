/*
 * Drives the DRESSAGE screen end to end. openScreen opens one controller for the whole class;
 * before each test emptyDatabase truncates the tables, reloads the screen and waits until no block
 * is left. Each test inserts orders with order, calls reload, which runs loadOrderPending on the
 * FX thread, then clicks or fires buttons and polls ORDERS, LINES_ORDER and the printer files in
 * the StandIns.start directory with await. The order blocks are the buttons whose graphic is a
 * GridPane, found with find, which also walks label graphics.
 */
package fr.brivevio.kitchen.controllers;

import static fr.brivevio.kitchen.ScreenTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.KitchenConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The dressing screen as ControllerFactory builds it for DRESSAGE, opened behind the licence check,
 * with orders in the test database, the label printer of stubs/kds_stubs.py and the bipper port of
 * stubs/bipper.sh.
 */
class DressageControllerTest {

    /**
     * Static and shared by every test, since the screen is opened only once, in openScreen.
     */
    private static DressageController screen;

    @BeforeAll
    static void openScreen() throws Exception {
        AppConfig appConfig = TestSupport.init();
        appConfig.setScreenMode(KitchenConstants.SCREEN_TYPE.DRESSAGE.getName());
        appConfig.setPrinterIpAdress(StandIns.HOST);
        appConfig.setPrinterModel("EPL2");
        // The bipper port comes from StandIns.startBipper.
        appConfig.setBipperPort(StandIns.startBipper());
        appConfig.setShowBipperEasel(true);
        // Emptied before opening so the screen's first load finds no orders.
        TestSupport.clearTables();
        screen = (DressageController) ScreenTestSupport.open(KitchenConstants.SCREEN_TYPE.DRESSAGE);
    }

    @BeforeEach
    void emptyDatabase() throws Exception {
        TestSupport.clearTables();
        // The screen keeps the previous test's blocks until it reloads.
        reload();
        await(() -> blocks().isEmpty());
    }

    @Test
    void aFirstClickMarksTheOrderInDressingASecondClickSendsIt() throws Exception {
        // Bipper 42, so the block shows "BIP 42"; the product name shows in upper case and the
        // item as "->1 X FRITES".
        int id = order("Tartare", 0, 42);
        reload();
        await(() -> blocks().size() == 1);
        assertTrue(texts().containsAll(List.of("BIP 42", "TARTARE", "->1 X FRITES")), texts().toString());

        click(blocks().get(0));
        // The first click sets DRESSAGE_COOKING to 1 and turns the block to the #ffbe76 fill.
        await(() -> TestSupport.queryLong("SELECT DRESSAGE_COOKING FROM ORDERS WHERE ID = ?", id) == 1);
        assertEquals(Color.web("#ffbe76"), GroupedProductsControllersTest.fill(blocks().get(0)));

        // The bipper is then called on the stubs/bipper.sh port. Its frame is not checked: on a
        // pseudo-terminal, jSerialComm's closePort flush often drops it before the stand-in reads it.
        click(blocks().get(0));
        // The second click removes the block and finishes the order.
        await(() -> blocks().isEmpty());
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE STATUS = 'finished'") == 1);
    }

    @Test
    void theSendToTheRoomButtonSendsTheOrderOneWithALineForLaterGoesToTheLaterList() throws Exception {
        order("Carpaccio", 0, 7);
        int later = order("Tiramisu", 0, 8);
        // The second order gets a line to be served later.
        TestSupport.update("UPDATE LINES_ORDER SET TIME_SERVED = 'later' WHERE ID_ORDER = ?", later);
        reload();
        await(() -> blocks().size() == 2);
        for (int i = 0; i < 2; i++) {
            fx(() -> {
                // Always the first block: once one order is sent its block goes and the other
                // becomes first.
                find(blocks().get(0), Button.class).stream().filter(b -> "Envoyer en salle".equals(b.getText())).findFirst().get().fire();
                return null;
            });
        }
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE STATUS = 'finished'") == 1);
        // The order with a later line ends as finished_later and moves to the later list opened by
        // btn_later.
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE STATUS = 'finished_later' AND ID = ?", later) == 1);
        assertTrue(blocks().isEmpty());
        fx(() -> {
            screen.btn_later.fire();
            return null;
        });
        await(() -> blocks().size() == 1 && texts().contains("TIRAMISU"));
    }

    @Test
    void clickingALineValidatesAndPrintsItThePrinterButtonPrintsItAgain() throws Exception {
        // Bipper 0, so no bipper is called.
        int id = order("Risotto", 0, 0);
        reload();
        await(() -> blocks().size() == 1);
        click(lineButton("RISOTTO"));
        // Clicking a line finishes it and prints its label, raising NB_PRINT; its screen link,
        // item and supplement are finished with it.
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE STATUS = 'finished' AND NB_PRINT > 0") == 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW WHERE STATUS = 'finished'"));
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ITEMS WHERE STATUS = 'finished'"));
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM SUPPLEMENTS WHERE STATUS = 'finished'"));
        await(() -> labels("RISOTTO") == 1);
        // the click on the line is not taken as a click on its order
        assertEquals(0, TestSupport.queryLong("SELECT DRESSAGE_COOKING FROM ORDERS WHERE ID = ?", id));

        reload();
        // After the reload the validated line has a button with an image graphic; firing it prints
        // the label again.
        await(() -> fx(() -> find(blocks().get(0), Button.class).stream().anyMatch(b -> b.getGraphic() instanceof ImageView)));
        fx(() -> {
            find(blocks().get(0), Button.class).stream().filter(b -> b.getGraphic() instanceof ImageView).findFirst().get().fire();
            return null;
        });
        await(() -> labels("RISOTTO") == 2);
    }

    @Test
    void aBlockClickAfterALineClickOfAnotherOrderStillMarksItInDressing() throws Exception {
        order("Gnocchi", 0, 0);
        int other = order("Ceviche", 0, 0);
        reload();
        await(() -> blocks().size() == 2);
        // A line click on one order must not keep the next block click, on another order, from
        // marking that order in dressing.
        click(lineButton("GNOCCHI"));
        await(() -> TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE STATUS = 'finished'") == 1);
        click(fx(() -> blocks().stream().filter(b -> find(b, Labeled.class).stream().anyMatch(l -> "CEVICHE".equals(l.getText()))).findFirst().get()));
        await(() -> TestSupport.queryLong("SELECT DRESSAGE_COOKING FROM ORDERS WHERE ID = ?", other) == 1);
    }

    @Test
    void pendingLaterAndHistoryListsDaysAndPages() throws Exception {
        for (int i = 0; i < 18; i++) {
            // Eighteen orders due now, more than one page holds.
            order("Plat " + i, 0, 0);
        }
        // Due in 180 minutes, so it is listed under later, not pending.
        order("Plat Plus Tard", 180, 0);
        // Already finished, so it shows only in today's history.
        TestSupport.update("UPDATE ORDERS SET STATUS = 'finished' WHERE ID = ?", order("Plat Servi", 0, 0));
        reload();
        // Waits for the next button to be in btns_pane, which shows a second page exists.
        await(() -> blocks().size() > 1 && fx(() -> screen.btns_pane.getChildren().contains(screen.btn_next)));
        List<String> firstPage = dishes();
        assertTrue(firstPage.size() < 18);
        fx(() -> {
            screen.btn_next.fire();
            return null;
        });
        // The second page shares no dish with the first.
        await(() -> !dishes().isEmpty() && dishes().stream().noneMatch(firstPage::contains));
        fx(() -> {
            screen.btn_previous.fire();
            return null;
        });
        await(() -> dishes().equals(firstPage));

        fx(() -> {
            screen.btn_later.fire();
            return null;
        });
        await(() -> blocks().size() == 1 && texts().contains("PLAT PLUS TARD"));
        // only the pending view has the send button
        assertTrue(fx(() -> find(blocks().get(0), Button.class).stream().noneMatch(b -> "Envoyer en salle".equals(b.getText()))));

        fx(() -> {
            screen.btn_hitorique.fire();
            return null;
        });
        await(() -> blocks().size() == 1 && texts().contains("PLAT SERVI") && screen.pane_date.isVisible());
        fx(() -> {
            screen.button_date_previous.fire();
            return null;
        });
        // The day before has no order.
        await(() -> blocks().isEmpty());
        fx(() -> {
            screen.button_date_next.fire();
            return null;
        });
        await(() -> blocks().size() == 1);
        fx(() -> {
            screen.btn_orders.fire();
            return null;
        });
        // The test ends back on the pending list with the date pane hidden.
        await(() -> dishes().equals(firstPage) && !screen.pane_date.isVisible());
    }

    // ---- helpers ----

    /** An order of one line (with its item and supplement) due in dueInMinutes, every row pending. */
    private static int order(String product, int dueInMinutes, int bipper) throws Exception {
        // Due dueInMinutes from now; 0 means due now.
        int id = TestSupport.insertOrder("Sur Place", "pending", new Date(System.currentTimeMillis() + dueInMinutes * 60000L), 1, null);
        // CREATED is set to now because insertOrder sets it to the due time.
        TestSupport.update("UPDATE ORDERS SET BIPPER = ?, CREATED = NOW() WHERE ID = ?", bipper, id);
        TestSupport.update("UPDATE LINES_ORDER SET NAME = ?, LINE_SUIVI = 0 WHERE ID_ORDER = ?", product, id);
        return id;
    }

    private static void reload() throws Exception {
        fx(() -> {
            screen.loadOrderPending();
            return null;
        });
    }

    private static void click(Node node) throws Exception {
        fx(() -> {
            // Only MOUSE_CLICKED is fired; no press or release.
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    /** The order blocks on the page shown: the buttons whose graphic is the order's pane. */
    private static List<Button> blocks() throws Exception {
        Callable<List<Button>> blocks = () -> find(screen.orders_pane, Button.class).stream()
                .filter(b -> b.getGraphic() instanceof GridPane).collect(Collectors.toList());
        // Runs directly when already on the FX thread, as inside other fx callbacks, without
        // handing the work to fx again.
        return Platform.isFxApplicationThread() ? blocks.call() : fx(blocks);
    }

    /** The button of the line whose name is shown as text. */
    private static Button lineButton(String text) throws Exception {
        // get throws when no line button shows that text.
        return fx(() -> find(screen.orders_pane, Button.class).stream()
                .filter(b -> b.getGraphic() instanceof Label && text.equals(((Label) b.getGraphic()).getText())).findFirst().get());
    }

    /** The dishes "PLAT n" shown on the page. */
    private static List<String> dishes() throws Exception {
        // Keeps only numbered dishes, so "PLAT PLUS TARD" and "PLAT SERVI" are left out.
        return texts().stream().filter(text -> text.matches("PLAT \\d+")).collect(Collectors.toList());
    }

    private static List<String> texts() throws Exception {
        return fx(() -> find(screen.orders_pane, Labeled.class).stream().map(Labeled::getText).collect(Collectors.toList()));
    }

    /** The number of labels the printer stand-in received for this product. */
    private static long labels(String product) throws Exception {
        long count = 0;
        // Counts files, not occurrences: a file naming the product twice still counts once.
        for (File file : StandIns.start().listFiles((d, name) -> name.startsWith("printer-" + StandIns.HOST))) {
            if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"" + product + "\"")) {
                count++;
            }
        }
        return count;
    }

    private static <T> List<T> find(Parent parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        List<Node> children = new ArrayList<>(parent.getChildrenUnmodifiable());
        // a graphic not yet skinned is not among the children
        if (parent instanceof Labeled && ((Labeled) parent).getGraphic() != null && !children.contains(((Labeled) parent).getGraphic())) {
            children.add(((Labeled) parent).getGraphic());
        }
        for (Node node : children) {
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
        // Polls every 200 ms for up to 15 s; an exception from the condition ends the wait at
        // once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
            Thread.sleep(200);
        }
    }
}
