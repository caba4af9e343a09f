/*
 * Exercises the output screen in several sortie modes against the test database, the Derby-backed
 * job queue and the records that StandIns keeps. Each test clears the tables, inserts orders with
 * order() and opens a fresh screen with open(), which sets the screen mode on the shared appConfig
 * and waits until an order node is shown. Closes travel as MysqlJob "load_orders_with_check" jobs
 * through Utils.managerJobQueue and are stored in jobDao until they succeed, so tests poll both
 * the database and jobDao. The scene helpers read text and nodes through find, which also visits
 * Labeled graphics and invisible nodes, and every scene action goes through the FX thread.
 */
package fr.brivevio.kitchen.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.components.ButtonOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.NotificationClientService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.sms.SmsService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.KitchenConstants.SCREEN_TYPE;
import fr.brivevio.kitchen.utils.NotificationEvent;
import fr.brivevio.kitchen.utils.Utils;
import fr.norrebex.derby.dao.impl.JobDao;
import fr.norrebex.jobqueue.JobResult;
import fr.norrebex.jobqueue.ManagerJobQueue;
import fr.norrebex.jobqueue.MysqlJob;
import fr.norrebex.jobqueue.SortedJobQueue;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The output (pass) screen sortie.fxml as ControllerFactory builds it in its sortie modes, with
 * orders in kitchen_test, the job queue MainApp starts for these modes (Derby) and the stand-ins
 * of stubs/ for the call screen, till, SMS, printer, drivers and restaurant coordinates.
 */
class SortieControllerTest {

    /**
     * Shared by every test and changed in place by some, for example the assemble-options flag or
     * the screen mode, so a test sets what it depends on before it opens a screen.
     */
    private static AppConfig appConfig;
    /**
     * The same store the queue uses, so tests can count, add and delete stored jobs directly.
     */
    private static JobDao jobDao;

    @BeforeAll
    static void setUp() throws Exception {
        StandIns.start();
        appConfig = TestSupport.init();
        // Three columns per page shape the paging checked in
        // historyByDayLaterRecallCancelledDeleteAndPages.
        appConfig.setNumberColumn(3);
        appConfig.setScreenCallIp(StandIns.HOST);
        appConfig.setScreenCallPort("9098");
        appConfig.setScreenCallId("7");
        appConfig.setStats_online(true);
        appConfig.setAddressIpCaisse(StandIns.HOST);
        appConfig.setKioskApiUrl(StandIns.WEB_URL);
        appConfig.setSendSms(true);
        appConfig.setModelSMS("SMSMODE");
        appConfig.setSmsApiKey("test-key");
        appConfig.setSmsPrefix("33");
        appConfig.setSmsmodeApiUrl(StandIns.WEB_URL);
        // The delivery message is the SMS text for deliveryDriverIsAssignedByCode.
        appConfig.setMessage_sms_after_order_delivery("Votre livreur arrive");
        appConfig.setPrint_recap(true);
        appConfig.setAddress_ip_recap(StandIns.HOST);
        appConfig.setPrinter_recap_width("48");
        appConfig.setPrinter_recap_type("R\u00e9seau");
        ConfigurationManager.INSTANCE.getPrinter(appConfig);
        // The SMS service keeps the config of its first use; these screens build it again.
        Field instance = SmsService.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenTestSupport.startFx();
        Utils.eventBus = new EventBus();
        Utils.STATS_ONLINE = false; // no stats upload after a close
        // As MainApp does for the sortie modes.
        assertTrue(HibernateDerbyTools.init());
        jobDao = new JobDao();
        Utils.managerJobQueue = new ManagerJobQueue(new SortedJobQueue(), jobDao);
        // From here queued jobs are carried out in the background, which
        // closeRemovesTheCardAtOnceAndTheQueuedJobClosesTheOrder awaits by watching jobDao empty.
        Utils.managerJobQueue.handleJobs();
    }

    // ---- jobs, through the screen ----

    @Test
    void currentOrdersShowAsCardsWithLinesAndActions() throws Exception {
        TestSupport.clearTables();
        int first = order("Sur Place", "pending", 101);
        // The finished take-away order 102 is expected on the current screen next to the pending
        // order 101.
        order("A Emporter", "finished", 102);
        // a customer address of a single line
        TestSupport.update("UPDATE ORDERS SET ADDRESS_CUSTOMER = '3 rue de la Paix' WHERE ID = ?", first);
        appConfig.setShow_address_customer(true);
        // As at start-up, when no screen has loaded the texts yet.
        Field texts = Utils.class.getDeclaredField("M_RESOURCES");
        texts.setAccessible(true);
        texts.set(null, null);
        SortieController screen = open(SCREEN_TYPE.OUTPUT);

        String text = texts(screen);
        // The expected texts come from order(): "BIP 12" from BIPPER 12, "5min" from a due time
        // five minutes ago and "Commentaire :sans sel" from COMMENT; the type labels come from
        // "Sur Place" and "A Emporter".
        for (String shown : new String[] {"BIP 12", "#101", "#102", "Sur place", "\u00c0 emporter", "5min",
                "Commentaire :sans sel", "3 rue de la Paix", "1 X BURGER", "->FRITES", "SAUCE", "Cl\u00f4turer la commande", "Appeler le client"}) {
            assertTrue(text.contains(shown), shown + " missing in " + text);
        }
        // The menu mode shows the menu line and its item as product tiles.
        text = texts(open(SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT_MENU));
        assertTrue(text.contains("1 BURGER") && text.contains("1 FRITES"), text);
    }

    @Test
    void pushFromTheNotificationServerReloadsTheCards() throws Exception {
        TestSupport.clearTables();
        order("Sur Place", "pending", 105);
        // The server listens on the database host, which the till socket below also uses.
        StandIns.startNotificationServer(appConfig.getDbHostName());
        // As MainApp does, the screen connects with its config before anything else uses the client.
        Field client = NotificationClientService.class.getDeclaredField("m_instance");
        client.setAccessible(true);
        client.set(null, null);
        NotificationClientService.getInstance(appConfig);
        SortieController screen = open(SCREEN_TYPE.OUTPUT);
        // Connects on the FX thread after the screen has loaded its first cards.
        run(() -> screen.connectToNotificationServer());
        // A socket.io client that joins as userId "till" and sends the update a till would send.
        Socket till = IO.socket("http://" + appConfig.getDbHostName() + ":6677?userId=till");
        try {
            till.connect();
            // Gives both clients 1.5 s to connect before the event is sent.
            Thread.sleep(1500);
            // Order 106 exists in the database before the event, so a reload triggered by the push
            // can show it.
            order("Sur Place", "pending", 106);
            till.emit("notification_order_update", "{\"state_order\":\"new order\"}");
            // Sooner than the 15 s poll of the timer.
            for (int i = 0; i < 50 && !texts(screen).contains("#106"); i++) {
                Thread.sleep(100);
            }
            assertTrue(texts(screen).contains("#106"));
        } finally {
            // Closed even on failure so no socket outlives the test.
            till.close();
        }
    }

    @Test
    void closeRemovesTheCardAtOnceAndTheQueuedJobClosesTheOrder() throws Exception {
        TestSupport.clearTables();
        int id = order("Sur Place", "pending", 111);
        SortieController screen = open(SCREEN_TYPE.OUTPUT);

        // The card must be gone right after the click, before the queued job has written anything.
        run(() -> button(screen, id, "Cl\u00f4turer la commande").fire());
        assertTrue(ScreenTestSupport.fx(() -> buttons(screen, id).isEmpty()));
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed' AND CLOSED_AT IS NOT NULL", id, 1);
        // The job leaves the store only after it succeeds.
        await(() -> jobDao.getJobs().length() == 0);
        // A reload after the close must not bring the card back.
        run(() -> screen.loadOrdersFinished());
        Thread.sleep(1500);
        assertTrue(ScreenTestSupport.fx(() -> buttons(screen, id).isEmpty()));

        // A close still stored when the program stopped is carried out at the next start, and
        // its order is not shown meanwhile.
        int stored = order("Sur Place", "pending", 112);
        order("Sur Place", "pending", 113);
        // Stored straight into jobDao without the queue, as a job left stored by an earlier run
        // would be.
        jobDao.addJob(new MysqlJob(OrderService.getInstance().getOrder(stored), "load_orders_with_check").toJson());
        SortieController restarted = open(SCREEN_TYPE.OUTPUT);
        // The new screen hides order 112 while its stored close is still pending, then the job
        // closes it and leaves the store.
        assertTrue(ScreenTestSupport.fx(() -> buttons(restarted, stored).isEmpty()));
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed'", stored, 1);
        await(() -> jobDao.getJobs().length() == 0);
    }

    @Test
    void readyButtonMarksReadyAndCallsScreenTillAndSms() throws Exception {
        TestSupport.clearTables();
        int id = order("A Emporter", "pending", 121);
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = '0600000121', ID_TICKET = 'T121' WHERE ID = ?", id);
        SortieController screen = open(SCREEN_TYPE.OUTPUT);

        Button ready = ScreenTestSupport.fx(() -> button(screen, id, "Appeler le client"));
        // The button is fetched first so its style can be read after the click.
        run(() -> ready.fire());
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'ready' AND READY_AT IS NOT NULL", id, 1);
        // A ready order's call button gets the bg_yellow style class.
        assertTrue(ready.getStyleClass().contains("bg_yellow"));
        StandIns.awaitRecord("call-screen", "\"number\": \"121\"");
        StandIns.awaitRecord("till", "\"order_id\": \"T121\"");
        StandIns.awaitRecord("sms", "\"to\": \"33600000121\"");
    }

    @Test
    void linesOptionsAndProductTilesAreValidatedAndUnvalidated() throws Exception {
        TestSupport.clearTables();
        int id = order("Sur Place", "pending", 131);
        String supplementValid = "SELECT S.VALID FROM SUPPLEMENTS S JOIN LINES_ORDER L ON S.ID_LINE = L.ID WHERE L.ID_ORDER = ?";
        // Followed supplements give the option buttons marked by the "idOrder" property.
        TestSupport.update("UPDATE SUPPLEMENTS SET SUPPLEMENT_SUIVI = 1");
        appConfig.setAssembleOtpions(false);
        SortieController screen = open(SCREEN_TYPE.OUTPUT);
        // A click on a line or a tracked option validates it, the next click takes it back.
        for (String[] clickable : new String[][] {{"line", "SELECT VALID FROM LINES_ORDER WHERE ID_ORDER = ?"}, {"idOrder", supplementValid}}) {
            Button button = ScreenTestSupport.fx(() -> (Button) find(root(screen), n -> n.getProperties().get(clickable[0]) != null).get(0));
            run(() -> button.fire());
            awaitDb(clickable[1], id, 1);
            run(() -> button.fire());
            awaitDb(clickable[1], id, 0);
        }
        // Followed supplements are reset so the grouped screen below shows a single item tile for
        // the order.
        TestSupport.update("UPDATE SUPPLEMENTS SET SUPPLEMENT_SUIVI = 0");

        // Grouped mode: the item is a tile; a click validates it, and as it was the order's last
        // product the order turns ready; a double click takes the validation back.
        SortieController grouped = open(SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT);
        // A product tile carries both a "product" and an "order" property.
        Node tile = ScreenTestSupport.fx(() -> find(root(grouped), n -> n.getProperties().get("product") != null
                && n.getProperties().get("order") != null).get(0));
        run(() -> click(tile, 1));
        String itemValid = "SELECT I.VALID FROM ITEMS I JOIN LINES_ORDER L ON I.ID_LINE = L.ID WHERE L.ID_ORDER = ?";
        awaitDb(itemValid, id, 1);
        // With its only item validated, order 131 turns ready and the call screen receives its
        // number.
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'ready'", id, 1);
        StandIns.awaitRecord("call-screen", "\"number\": \"131\"");
        // A click count of 2 takes the item validation back.
        run(() -> click(tile, 2));
        awaitDb(itemValid, id, 0);
    }

    @Test
    void byNameModeMakesATwoLineOrderReadyOnceAfterItsLastTile() throws Exception {
        TestSupport.clearTables();
        int id = order("A Emporter", "pending", 201);
        int other = order("A Emporter", "pending", 202);
        // Moves the lines of order 202 under order 201 and deletes 202, which leaves one order
        // with two lines.
        TestSupport.update("UPDATE LINES_ORDER SET ID_ORDER = ? WHERE ID_ORDER = ?", id, other);
        TestSupport.update("DELETE FROM ORDERS WHERE ID = ?", other);
        TestSupport.update("UPDATE SUPPLEMENTS SET SUPPLEMENT_SUIVI = 1");
        appConfig.setAssembleOtpions(false);
        SortieController screen = open(SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME);
        // Item and supplement tiles of the first line, then of the second.
        List<Node> tiles = ScreenTestSupport.fx(() -> find(root(screen), n -> n.getProperties().get("paneBackGround") == n
                && n.getProperties().get("order") != null));
        assertEquals(4, tiles.size());
        String ready = "SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'ready'";
        run(() -> click(tiles.get(0), 1));
        run(() -> click(tiles.get(1), 1));
        // After the first line's two tiles one supplement is validated, yet the order must still
        // not be ready 500 ms later.
        awaitDb("SELECT COUNT(*) FROM SUPPLEMENTS S JOIN LINES_ORDER L ON S.ID_LINE = L.ID WHERE L.ID_ORDER = ? AND S.VALID = 1", id, 1);
        Thread.sleep(500);
        assertEquals(0, TestSupport.queryLong(ready, id));
        run(() -> click(tiles.get(2), 1));
        run(() -> click(tiles.get(3), 1));
        // The last two tiles complete the second line, and the order turns ready.
        awaitDb(ready, id, 1);
        StandIns.awaitRecord("call-screen", "\"number\": \"201\"");
        Thread.sleep(500);
        // The directory that StandIns.start() returns holds call-screen.jsonl; after another 500
        // ms exactly one line for order 201 proves the screen was called once.
        assertEquals(1, Files.readAllLines(new File(StandIns.start(), "call-screen.jsonl").toPath()).stream()
                .filter(l -> l.contains("\"number\": \"201\"")).count());
    }

    @Test
    void orderAndProductDetailPopupsAndRecapPrint() throws Exception {
        TestSupport.clearTables();
        int closed = order("Sur Place", "closed", 141);
        int open = order("A Emporter", "pending", 142);
        // Only the closed order gets a CLOSED_AT, so it is the one the history shows.
        TestSupport.update("UPDATE ORDERS SET CLOSED_AT = NOW() WHERE ID = ?", closed);
        // An excluded ingredient gives the product a star that opens its detail.
        TestSupport.update("UPDATE SUPPLEMENTS S JOIN LINES_ORDER L ON S.ID_LINE = L.ID SET S.IS_INGREDIENT = 1, S.NAME = 'Sans oignon' WHERE L.ID_ORDER = ?", open);
        SortieController screen = open(SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME);

        // The order's button with the bg_biege style class is fired, and a printer record
        // containing 142 is expected.
        run(() -> buttons(screen, open).stream().filter(b -> b.getStyleClass().contains("bg_biege")).findFirst().get().fire());
        StandIns.awaitRecord("printer-", "142");

        // Product detail: the popup lists the product and its ingredient; its ready button validates it.
        String detail = ScreenTestSupport.fx(() -> {
            click(find(root(screen), n -> n.getProperties().get("paneItem") != null).get(0), 1);
            Parent popup = popup(screen);
            String popupText = texts(popup);
            click(find(popup, n -> n.getProperties().get("product") != null && n.getOnMouseClicked() != null).get(0), 1);
            return popupText;
        });
        // The popup shows product and ingredient names in upper case.
        assertTrue(detail.contains("FRITES") && detail.contains("SANS OIGNON"), detail);
        awaitDb("SELECT I.VALID FROM ITEMS I JOIN LINES_ORDER L ON I.ID_LINE = L.ID WHERE L.ID_ORDER = ?", open, 1);

        // Order detail: a closed order's card in the history opens the whole order.
        run(() -> screen.loadClosedOrder());
        await(() -> texts(screen).contains("#141"));
        String order = ScreenTestSupport.fx(() -> {
            // A history card carries "order" and "height_bloc_orders" but no "product", which
            // tells it apart from a product tile.
            click(find(root(screen), n -> n.getProperties().get("order") != null && n.getProperties().get("height_bloc_orders") != null
                    && n.getProperties().get("product") == null).get(0), 1);
            return texts(popup(screen));
        });
        // The order popup lists the order number, its line and a "Rappeler la commande" action.
        assertTrue(order.contains("#141") && order.contains("1 FRITES") && order.contains("Rappeler la commande"), order);
    }

    @Test
    void historyByDayLaterRecallCancelledDeleteAndPages() throws Exception {
        TestSupport.clearTables();
        int closed = order("Sur Place", "closed", 151);
        int later = order("Sur Place", "closed_later", 152);
        int cancelled = order("Sur Place", "pending", 153);
        // Both closed orders get a CLOSED_AT now, so the history shows 151 today.
        TestSupport.update("UPDATE ORDERS SET CLOSED_AT = NOW() WHERE ID IN (?, ?)", closed, later);
        // A line served later gives order 152 its place in the later view.
        TestSupport.update("UPDATE LINES_ORDER SET TIME_SERVED = 'later', STATUS = 'later' WHERE ID_ORDER = ?", later);
        TestSupport.update("UPDATE ORDERS SET CANCELED = 1 WHERE ID = ?", cancelled);
        SortieController screen = open(SCREEN_TYPE.OUTPUT);

        // Deleting a cancelled order removes its row, its lines and its card.
        run(() -> button(screen, cancelled, "Supprimer la commande").fire());
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ?", cancelled, 0);
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER WHERE ID_ORDER = ?", cancelled));
        assertTrue(ScreenTestSupport.fx(() -> buttons(screen, cancelled).isEmpty()));

        run(() -> screen.loadClosedOrder());
        await(() -> texts(screen).contains("#151"));
        // decrease leaves the view that shows #151 and increase returns to it.
        run(() -> screen.decrease());
        await(() -> !texts(screen).contains("#151"));
        run(() -> screen.increase());
        await(() -> texts(screen).contains("#151"));

        run(() -> screen.loadLaterOrder());
        await(() -> texts(screen).contains("#152"));
        // Recalling a later order removes its card at once and sets it back to pending.
        run(() -> button(screen, later, "Rappeler la commande").fire());
        assertTrue(ScreenTestSupport.fx(() -> buttons(screen, later).isEmpty()));
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'pending'", later, 1);

        // Twelve more current orders, numbered 160 to 171, are too many for one page, so #160 is
        // on the first page and #171 on the second.
        for (int number = 160; number < 172; number++) {
            order("Sur Place", "pending", number);
        }
        run(() -> screen.loadOrdersFinished());
        await(() -> texts(screen).contains("#160"));
        String first = texts(screen);
        run(() -> screen.next());
        String second = texts(screen);
        assertTrue(second.contains("#171") && !first.contains("#171") && !second.contains("#160"), first + " / " + second);
        run(() -> screen.previous());
        // previous must restore the first page text exactly.
        assertEquals(first, texts(screen));
    }

    @Test
    void deliveryDriverIsAssignedByCode() throws Exception {
        TestSupport.clearTables();
        int id = order("En Livraison", "pending", 181);
        // Siret and coordinates are set on this delivery order, and a ticket row with the same
        // ID_TICKET_SOURCE is inserted below; the screen's driver assignment writes to both.
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = '0600000181', ID_TICKET = 'T181', Siret = '12345678900011', "
                + "latitude = 48.9, longitude = 2.4 WHERE ID = ?", id);
        TestSupport.update("INSERT INTO tickets (CREATED, ID_TICKET_SOURCE) VALUES (NOW(), 'T181')");
        SortieController screen = open(SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY);
        Button driver = ScreenTestSupport.fx(() -> button(screen, id, "Livreur"));

        // A wrong code shows "Code incorrect" in the popup and leaves code_livreur null.
        String wrong = typeCode(screen, driver, "9999");
        assertTrue(wrong.contains("Code incorrect"), wrong);
        assertNull(OrderService.getInstance().getOrder(id).getCode_livreur());

        typeCode(screen, driver, "1234"); // the stand-in's driver "Livreur 1" (stubs/data/drivers.json)
        // The code is stored hashed with Utils.hashString in both the order and its ticket.
        String code = Utils.hashString("1234");
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND code_livreur = '" + code + "'", id, 1);
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM tickets WHERE ID_TICKET_SOURCE = 'T181' AND code_livreur = ?", code));
        // Once assigned, the card shows the driver name followed by "Trajet : ".
        await(() -> texts(screen).contains("Livreur 1   |   Trajet : "));
        StandIns.awaitRecord("sms", "\"to\": \"33600000181\"");
    }

    // ---- rules the jobs rest on ----

    @Test
    void closeJobSetsTheStatusFollowingTheStartingStatus() throws Exception {
        TestSupport.clearTables();
        // Each pair is a starting status and the status a close job leaves: pending, ready and
        // finished become closed, finished_later becomes closed_later, and send_bipper stays as it
        // is.
        String[][] cases = {{"pending", "closed"}, {"ready", "closed"}, {"finished", "closed"},
            {"finished_later", "closed_later"}, {"send_bipper", "send_bipper"}};
        for (String[] c : cases) {
            // Every case reuses number 190 but gets its own row id, and each job runs directly,
            // without the queue.
            int id = order("Sur Place", c[0], 190);
            assertTrue(new MysqlJob(OrderService.getInstance().getOrder(id), "load_orders_with_check").run().isSuccess());
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = ?", id, c[1]), c[0]);
        }
        // A pending order with a line served later closes "later", unless its bipper was recalled.
        int later = order("Sur Place", "pending", 191);
        int recalled = order("Sur Place", "pending", 192);
        TestSupport.update("UPDATE LINES_ORDER SET TIME_SERVED = 'later' WHERE ID_ORDER IN (?, ?)", later, recalled);
        TestSupport.update("UPDATE ORDERS SET RECALL_BIPPER = 1 WHERE ID = ?", recalled);
        for (int id : new int[] {later, recalled}) {
            // The outcome of these runs is checked only by the statuses below.
            new MysqlJob(OrderService.getInstance().getOrder(id), "load_orders_with_check").run();
        }
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed_later'", later));
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed'", recalled));
    }

    @Test
    void failedCloseIsRetriedAndTheNetworkAlertShowsWhenRetriesRunOut() throws Exception {
        TestSupport.clearTables();
        int id = order("Sur Place", "pending", 195);
        OrderInfo order = OrderService.getInstance().getOrder(id);
        // The till's database refuses the write to this order.
        TestSupport.update("CREATE TRIGGER sortie_test_refuse BEFORE UPDATE ON ORDERS FOR EACH ROW BEGIN "
                + "IF OLD.ID = " + id + " THEN SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'refused'; END IF; END");
        // A job out of retries keeps its stored row; it is removed at the end.
        MysqlJob last = new MysqlJob(order, "load_orders_with_check");
        try {
            MysqlJob job = new MysqlJob(order, "load_orders_with_check");
            List<String> results = new ArrayList<>();
            // One job run four times gives the retry plan: delays of 5000, 30000 and 120000 ms,
            // then no further retry with delay 0.
            for (int i = 0; i < 4; i++) {
                JobResult result = job.run();
                results.add(result.isSuccess() + "/" + result.shouldRetry() + "/" + result.getDelay());
            }
            assertEquals(List.of("false/true/5000", "false/true/30000", "false/true/120000", "false/false/0"), results);

            // A screen must be open to show the network alert.
            open(SCREEN_TYPE.OUTPUT);
            List<String> events = new ArrayList<>();
            // Collects the names of the NotificationEvents posted on the bus, so the alert event
            // can be awaited.
            Object listener = new Object() {
                @Subscribe
                public void on(NotificationEvent event) {
                    events.add(event.getEvent());
                }
            };
            Utils.eventBus.register(listener);
            // Through the queue: the first run fails and the job waits 5 s for its next run.
            MysqlJob queued = new MysqlJob(order, "load_orders_with_check");
            Utils.managerJobQueue.addJob(queued);
            // 2.5 s is less than the 5 s delay, so the job is still stored and the order still
            // pending.
            Thread.sleep(2500);
            assertTrue(jobDao.getJobById(queued.getIdJob()) != null);
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'pending'", id));

            // A job out of retries posts the network alert, which the screen shows.
            last.setNumRetry(3);
            Utils.managerJobQueue.addJob(last);
            await(() -> events.contains("event_no_retry"));
            await(() -> ScreenTestSupport.fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene() != null
                    && texts(w.getScene().getRoot()).contains("probl\u00e8me r\u00e9seau"))));
            // Hidden without a choice, so the application is not closed.
            ScreenTestSupport.fx(() -> {
                // Iterates over a copy, since hiding a window changes the list Window.getWindows()
                // returns.
                new ArrayList<>(Window.getWindows()).stream().filter(w -> w.getScene() != null
                        && texts(w.getScene().getRoot()).contains("probl\u00e8me r\u00e9seau")).forEach(Window::hide);
                return null;
            });
            Utils.eventBus.unregister(listener);
        } finally {
            // Dropped in finally so later tests can update ORDERS, and the exhausted job's stored
            // row is deleted.
            TestSupport.update("DROP TRIGGER IF EXISTS sortie_test_refuse");
            jobDao.deleteJob(last.getIdJob());
        }
        // The retried job then goes through.
        awaitDb("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed'", id, 1);
    }

    // ---- helpers ----

    private static int order(String type, String status, int number) throws Exception {
        // Due five minutes ago, with bipper 12, comment "sans sel" and paid set;
        // currentOrdersShowAsCardsWithLinesAndActions checks these texts.
        int id = TestSupport.insertOrder(type, status, new Date(System.currentTimeMillis() - 5 * 60000), 1, null);
        TestSupport.update("UPDATE ORDERS SET NUMBER_ORDER = ?, BIPPER = 12, COMMENT = 'sans sel', PAID = 1 WHERE ID = ?", number, id);
        return id;
    }

    private static SortieController open(SCREEN_TYPE type) throws Exception {
        // The mode is set on the shared config before the screen is built.
        appConfig.setScreenMode(type.getName());
        SortieController screen = (SortieController) ScreenTestSupport.open(type);
        // Ready once a ButtonOrder or a node with an "order" property is shown, so a screen
        // without orders fails this wait.
        await(() -> ScreenTestSupport.fx(() -> !find(root(screen), n -> n instanceof ButtonOrder || n.getProperties().get("order") != null).isEmpty()));
        return screen;
    }

    private static Parent root(SortieController screen) {
        return screen.stage.getScene().getRoot();
    }

    /** The popup the screen shows over its stage, taken at once since Xvfb takes focus away from it. */
    private static Parent popup(SortieController screen) {
        // Takes the first showing PopupWindow owned by the screen's stage; get() throws when none
        // is showing.
        return Window.getWindows().stream().filter(w -> w instanceof PopupWindow && w.isShowing()
                && ((PopupWindow) w).getOwnerWindow() == screen.stage).findFirst().get().getScene().getRoot();
    }

    private static String typeCode(SortieController screen, Button driver, String code) throws Exception {
        // The popup is opened, the digits are pressed one button each, OK is pressed and the popup
        // text is read, all in one FX call.
        return ScreenTestSupport.fx(() -> {
            driver.fire();
            Parent popup = popup(screen);
            for (char digit : code.toCharArray()) {
                ((Button) find(popup, n -> n instanceof Button && String.valueOf(digit).equals(((Button) n).getText())).get(0)).fire();
            }
            ((Button) find(popup, n -> n instanceof Button && "OK".equals(((Button) n).getText())).get(0)).fire();
            return texts(popup);
        });
    }

    private static List<ButtonOrder> buttons(SortieController screen, int id) {
        List<ButtonOrder> buttons = new ArrayList<>();
        find(root(screen), n -> n instanceof ButtonOrder && ((ButtonOrder) n).getOrder().getId() == id)
                .forEach(n -> buttons.add((ButtonOrder) n));
        return buttons;
    }

    /**
     * Matches on the text of the whole ButtonOrder subtree and throws NoSuchElementException when
     * no button matches.
     */
    private static ButtonOrder button(SortieController screen, int id, String text) {
        return buttons(screen, id).stream().filter(b -> texts(b).contains(text)).findFirst().get();
    }

    /**
     * Runs the action on the FX thread and waits for it to finish.
     */
    private static void run(Runnable action) throws Exception {
        ScreenTestSupport.fx(() -> {
            action.run();
            return null;
        });
    }

    private static void click(Node node, int clicks) {
        // Fires one event straight at the node with the given click count, without looking for a
        // handler on its parents.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clicks,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    private static String texts(SortieController screen) throws Exception {
        return ScreenTestSupport.fx(() -> texts(root(screen)));
    }

    /**
     * Joins every Labeled and Text text in traversal order, with line breaks turned into spaces
     * and " | " after each, so order 101's card gives text such as "#101 | ".
     */
    private static String texts(Node node) {
        StringBuilder text = new StringBuilder();
        for (Node n : find(node, n -> n instanceof Labeled || n instanceof Text)) {
            String value = n instanceof Labeled ? ((Labeled) n).getText() : ((Text) n).getText();
            if (value != null) {
                text.append(value.replace('\n', ' ')).append(" | ");
            }
        }
        return text.toString();
    }

    /**
     * Unlike a visibility filter, this walk includes hidden nodes; it also visits a Labeled's
     * graphic when that graphic is not among its children, so the graphic is found without being
     * counted twice.
     */
    private static List<Node> find(Node node, Predicate<Node> test) {
        List<Node> found = new ArrayList<>();
        if (test.test(node)) {
            found.add(node);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                found.addAll(find(child, test));
            }
        }
        if (node instanceof Labeled && ((Labeled) node).getGraphic() != null && !(node instanceof Parent
                && ((Parent) node).getChildrenUnmodifiable().contains(((Labeled) node).getGraphic()))) {
            found.addAll(find(((Labeled) node).getGraphic(), test));
        }
        return found;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 tries 100 ms apart, about 10 s; the condition runs on the calling thread, so
        // scene checks must wrap themselves in ScreenTestSupport.fx.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    private static void awaitDb(String sql, int param, long expected) throws Exception {
        // Up to 100 tries 100 ms apart, about 10 s, then a final assertion that shows the SQL on
        // failure.
        for (int i = 0; i < 100 && TestSupport.queryLong(sql, param) != expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, TestSupport.queryLong(sql, param), sql);
    }
}
