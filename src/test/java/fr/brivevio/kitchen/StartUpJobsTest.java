package fr.brivevio.kitchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.norrebex.derby.dao.impl.JobDao;
import fr.norrebex.jobqueue.ManagerJobQueue;
import fr.norrebex.jobqueue.MysqlJob;
import fr.norrebex.jobqueue.SortedJobQueue;
import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.controllers.IController;
import fr.brivevio.kitchen.postgresql.db.PostgreServices;
import fr.brivevio.kitchen.services.NotificationClientService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.KitchenConstants.SCREEN_TYPE;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs MainApp runs around the screens, each through MainApp's own calls: a real start of the
 * program for the token and language, and for the others the calls MainApp makes once the licence
 * check has let it through (see {@link #start}). The image sync and the notification server's relay
 * are covered by SynchronisationServiceTest and NotificationClientServiceTest.
 */
class StartUpJobsTest {

    private static final long DAY = 24L * 3600 * 1000;

    private static AppConfig appConfig;

    @BeforeAll
    static void init() throws Exception {
        appConfig = TestSupport.init();
        ScreenTestSupport.startFx();
    }

    /** A new user's first start, in its own program run: token and language are saved. */
    @Test
    void firstStartSavesTokenAndLanguage() throws Exception {
        File home = Files.createTempDirectory("first-start").toFile();
        File file = new File(home, "procaisse-properties/kitchen.properties");
        file.getParentFile().mkdirs();
        // A new file with the database host; nothing here reaches the test database or an outside host.
        Files.write(file.toPath(), ("db.hostname=127.0.0.1\nmulti.language=no\ndelete.old.orders.on.startup=no\n"
                + "stats.online=no\nsynchro.images=no\nsentry.host=127.0.0.1\nnetwork.probe.host=127.0.0.1\n"
                + "licence.server.url=http://127.0.0.1:" + freePort() + "\n")
                .getBytes(StandardCharsets.UTF_8));
        Process program = new ProcessBuilder(javaCommand(home)).redirectErrorStream(true)
                .redirectOutput(new File(home, "program.log")).start();
        try {
            Properties saved = new Properties();
            for (int i = 0; i < 300 && saved.getProperty("token.screen") == null && program.isAlive(); i++) {
                Thread.sleep(100);
                try (InputStream in = new FileInputStream(file)) {
                    saved.load(in);
                }
            }
            Thread.sleep(2000);
            assertTrue(program.isAlive(), "the program stopped, see " + home + "/program.log");
            assertTrue(saved.getProperty("token.screen").length() >= 32);
            assertEquals("french", saved.getProperty("app.language"));
        } finally {
            program.destroy();
        }
    }

    /** Purge of old orders and tags, both done before the screen's init. */
    @Test
    void startPurgesOldOrdersAndKeepsTheTagsItsSettingsSelect() throws Exception {
        TestSupport.clearTables();
        TestSupport.insertOrder("Sur Place", "closed", new Date(System.currentTimeMillis() - DAY - 60000), 1, 1);
        int recent = TestSupport.insertOrder("Sur Place", "pending", new Date(System.currentTimeMillis() - DAY + 60000), 1, 2);
        appConfig.setDeleteOldOrdersOnStartup(true);
        appConfig.setTag_1(false);
        appConfig.setTag_2(true);
        try {
            close(start(SCREEN_TYPE.PRODUCTION));
        } finally {
            appConfig.setTag_2(false);
        }
        assertEquals(recent, TestSupport.queryLong("SELECT MAX(ID) FROM ORDERS"));
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS"));
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER"));
        assertEquals(Collections.singletonList(2), Utils.tags_numbers);
    }

    /** An order added by another screen shows here, told by the notification server, then by the timer's check. */
    @Test
    void changeOnAnotherScreenReloadsThisOne() throws Exception {
        TestSupport.clearTables();
        appConfig.setScreen_1(true);
        StandIns.startNotificationServer(appConfig.getDbHostName());
        Field instance = NotificationClientService.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Constructor<NotificationClientService> constructor = NotificationClientService.class.getDeclaredConstructor(AppConfig.class);
        constructor.setAccessible(true);
        NotificationClientService otherScreen = constructor.newInstance(appConfig);
        otherScreen.connect();
        IController screen = start(SCREEN_TYPE.PRODUCTION);
        NotificationClientService thisScreen = (NotificationClientService) instance.get(null);
        try {
            for (int i = 0; i < 100 && !(thisScreen.socket.connected() && otherScreen.socket.connected()); i++) {
                Thread.sleep(100);
            }
            assertEquals(0, await(screen, 0));

            // Pushed: the timer's check waits 15 s after the start.
            TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, null);
            otherScreen.sendNotificationMysql();
            assertEquals(1, await(screen, 1));

            // Not pushed: the timer finds the newer update once 15 s have passed since the last load.
            TestSupport.insertOrder("Sur Place", "pending", new Date(System.currentTimeMillis() + 2000), 1, null);
            int count = 1;
            for (int i = 0; i < 100 && count != 2; i++) {
                // Other screens open in this JVM run the same check on the shared clock.
                Utils.TIME_NOTIFICATION_ORDERS = new Date(System.currentTimeMillis() - 15000);
                count = await(screen, 2, 1);
            }
            assertEquals(2, count);
        } finally {
            close(screen);
            otherScreen.close();
            thisScreen.close();
            instance.set(null, null);
            appConfig.setScreen_1(false);
        }
    }

    /**
     * A closed order's records go to the stats stand-in; while it refuses them they stay in the
     * till's database, and the next start sends and clears them, each product record with its own
     * sent_from and siret, also where two orders hold the same product.
     */
    @Test
    void statsOfClosedOrdersReachTheStandInNowOrAtTheNextStart() throws Exception {
        TestSupport.clearTables();
        StandIns.start();
        Utils.tags_numbers = Collections.emptyList();
        Utils.STATS_ONLINE = true;
        appConfig.setStats_online(true);
        String probeHost = appConfig.getNetworkProbeHost();
        int probePort = appConfig.getNetworkProbePort();
        appConfig.setNetworkProbeHost(StandIns.HOST);
        appConfig.setNetworkProbePort(9099);
        try {
            String sent = closeReadyOrder(StandIns.WEB_URL);
            StandIns.awaitRecord("tracking", sent);
            assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM SUIVI_COMMANDE"));

            // Where the stand-in answers 404: the upload is refused.
            String kept = closeReadyOrder(StandIns.WEB_URL + "/down");
            String kept2 = closeReadyOrder(StandIns.WEB_URL + "/down");
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM SUIVI_COMMANDE WHERE order_id = ?", kept));
            // its line and its item, not stored again when the same order is refused once more
            PostgreServices.getInstance().SaveOrder(OrderService.getInstance().getOrder((int) TestSupport.queryLong("SELECT ID FROM ORDERS WHERE ID_TICKET = ?", kept)));
            assertEquals(2, TestSupport.queryLong("SELECT COUNT(*) FROM suivi_produit WHERE id_order = ?", kept));
            // a record of the same product that the start does not send
            TestSupport.update("INSERT INTO suivi_produit (productID, id_order) VALUES (7, 'not sent')");

            appConfig.setTrackingApiUrl(StandIns.WEB_URL);
            close(start(SCREEN_TYPE.PRODUCTION));
            for (String ticket : Arrays.asList(kept, kept2)) {
                assertEquals(2, Arrays.stream(StandIns.awaitRecord("tracking", ticket).split("\n"))
                        .map(line -> new JSONObject(line).getJSONObject("data"))
                        .filter(data -> ticket.equals(data.optString("orderid")) && ("web " + ticket).equals(data.optString("sent_from"))
                                && ("siret " + ticket).equals(data.optString("siret"))).count());
            }
            assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM SUIVI_COMMANDE"));
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM suivi_produit"));
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM suivi_produit WHERE id_order = 'not sent'"));
        } finally {
            appConfig.setNetworkProbeHost(probeHost);
            appConfig.setNetworkProbePort(probePort);
        }
    }

    /** A close left in Derby by the previous run is carried out when an output screen starts. */
    @Test
    void jobLeftInDerbyIsCarriedOutAtTheStartOfAnOutputScreen() throws Exception {
        TestSupport.clearTables();
        Utils.tags_numbers = Collections.emptyList();
        Utils.STATS_ONLINE = false;
        appConfig.setStats_online(false);
        assertTrue(HibernateDerbyTools.init());
        JobDao jobDao = new JobDao();
        int order = TestSupport.insertOrder("Sur Place", "ready", new Date(), 1, null);
        int job = jobDao.addJob(new JSONObject().put("job_type", "job_type_mysql").put("data", new JSONObject().put("id_order", order)));

        Utils.managerJobQueue = new ManagerJobQueue(new SortedJobQueue(), new JobDao());
        Utils.managerJobQueue.handleJobs();
        IController screen = start(SCREEN_TYPE.OUTPUT);
        try {
            for (int i = 0; i < 100 && jobDao.getJobById(job) != null; i++) {
                Thread.sleep(100);
            }
            assertNull(jobDao.getJobById(job));
            assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed'", order));
        } finally {
            close(screen);
            Utils.STATS_ONLINE = true;
            appConfig.setStats_online(true);
        }
    }

    /** A failure the program catches is written to the log file. */
    @Test
    void caughtErrorGoesToTheLogFile() throws Exception {
        new File(LogToFile.logFile).getParentFile().mkdirs();
        String message = "start-up failure " + System.nanoTime();
        LogToFile.log("severe", message, new IllegalStateException(message));
        String log = new String(Files.readAllBytes(new File(LogToFile.logFile).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("<level>SEVERE</level>") && log.contains(message));
    }

    /**
     * What MainApp does once the licence check has let it through, on the JavaFX thread:
     * ControllerFactory.create, setAppConfig, connectToNotificationServer, deleteOldOrders (when
     * set), getTags, init, show, then postgreDataRecovery (when stats are online).
     */
    private static IController start(SCREEN_TYPE type) throws Exception {
        return ScreenTestSupport.fx(() -> {
            IController controller = ControllerFactory.create(new Stage(), type);
            controller.setAppConfig(appConfig);
            controller.connectToNotificationServer();
            if (appConfig.getDeleteOldOrdersOnStartup()) {
                controller.deleteOldOrders();
            }
            controller.getTags();
            controller.init();
            controller.show();
            if (appConfig.isStats_online()) {
                controller.postgreDataRecovery();
            }
            return controller;
        });
    }

    /** Closes the screen and stops its last-update check, as leaving the program does. */
    private static void close(IController controller) throws Exception {
        Field timer = AbstractController.class.getDeclaredField("m_timer_orders");
        timer.setAccessible(true);
        if (timer.get(controller) != null) {
            ((Timer) timer.get(controller)).cancel();
        }
        ScreenTestSupport.fx(() -> {
            ((AbstractController) controller).getStage().close();
            return null;
        });
    }

    /**
     * Closes a ready order (sent_from "web TICKET", its line product 7 with Siret "siret TICKET") as
     * the output screens' job queue does; returns its ticket id TICKET.
     */
    private static String closeReadyOrder(String trackingUrl) throws Exception {
        appConfig.setTrackingApiUrl(trackingUrl);
        int id = TestSupport.insertOrder("Sur Place", "ready", new Date(System.currentTimeMillis() - 600000), 1, null);
        String ticket = "T-" + id + "-" + System.nanoTime();
        TestSupport.update("UPDATE ORDERS SET ID_TICKET = ?, sent_from = ? WHERE ID = ?", ticket, "web " + ticket, id);
        TestSupport.update("UPDATE LINES_ORDER SET Siret = ?, id_product = 7 WHERE ID_ORDER = ?", "siret " + ticket, id);
        assertTrue(new MysqlJob(OrderService.getInstance().getOrder(id), "load_orders_with_check").run().isSuccess());
        return ticket;
    }

    /** Waits up to 10 s for the production screen's pending count to reach expected; returns it. */
    private static int await(IController screen, int expected) throws Exception {
        return await(screen, expected, 100);
    }

    private static int await(IController screen, int expected, int tries) throws Exception {
        int count = -1;
        for (int i = 0; i < tries && count != expected; i++) {
            Thread.sleep(100);
            count = ScreenTestSupport.fx(() -> {
                Button button = (Button) ((AbstractController) screen).getStage().getScene().lookup("#btn_orders");
                for (Node node : ((Parent) button.getGraphic()).getChildrenUnmodifiable()) {
                    if (node instanceof Label && ((Label) node).getText().matches("\\(\\d+\\)")) {
                        return Integer.parseInt(((Label) node).getText().replaceAll("\\D", ""));
                    }
                }
                return -1;
            });
        }
        return count;
    }

    /** The program started as a user starts it, with user.home set to home. */
    private static List<String> javaCommand(File home) throws Exception {
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        ClassLoader loader = StartUpJobsTest.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                classPath.append(File.pathSeparator).append(new File(url.toURI()).getPath());
            }
        }
        return Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
                "-cp", classPath.toString(), Launcher.class.getName());
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts MainApp from the class path (the java launcher wants JavaFX as modules for an Application main class). */
    public static class Launcher {
        public static void main(String[] args) {
            Application.launch(fr.brivevio.kitchen.MainApp.class, args);
        }
    }
}
