/*
 * Exercises the licence screens against a real Derby database and a local Python licence server,
 * in the order @Order fixes, because each test builds on the last. Test 1 leaves the database
 * without a restaurant. Test 2 stores one with an expired validation date and opens the offline
 * screen that test 3 then uses. setUp swaps the user home for a temporary directory before Derby
 * starts and launches the server on a free port; tearDown stops it and restores the home. Screens
 * are opened through ControllerFactory and found through the static stage and scene fields.
 */
package com.norrebex.licensesecurity.controllers;

import static fr.brivevio.kitchen.ScreenTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrebex.licensesecurity.services.LicenceManager;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.services.InfoLicenceGeneratedService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.HibernateTools;
import fr.brivevio.kitchen.utils.KitchenConstants.SCREEN_TYPE;
import fr.brivevio.kitchen.utils.SystemUtils;
import fr.brivevio.kitchen.utils.Utils;

import fr.norrebex.derby.services.MarqueNFService;
import fr.norrebex.derby.services.SecurityCheckService;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Date;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The activation screen (no restaurant registered) and the offline screen (a registered restaurant
 * whose stored dates have run out), opened as MainApp opens the screen the licence check returns,
 * on a new Derby database, with the refusing licence server stand-in (stubs/licence-server).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenceScreensTest {

    /**
     * Fixed key and SIRET, typed into the form in test 1 and stored directly in test 2.
     */
    private static final String KEY = "AB12-CD34-EF56-GH78";
    private static final String SIRET = "12345678900011";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms in one day.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static Process licenceServer;
    private static String licenceServerUrl;
    private static String userHome;
    private static AppConfig appConfig;
    /** The window of the screen last opened, and its scene. */
    private static Stage stage;
    private static Scene scene;

    @BeforeAll
    static void setUp() throws Exception {
        appConfig = TestSupport.init();
        ScreenTestSupport.startFx();
        userHome = SystemUtils.SYS_USER_HOME;
        // Set before HibernateDerbyTools.init so init sees this new temporary directory; the old
        // value is kept for tearDown.
        SystemUtils.SYS_USER_HOME = Files.createTempDirectory("derby").toString();
        assertTrue(HibernateDerbyTools.init());
        forgetLicenceServices();
        int port = freePort();
        licenceServer = new ProcessBuilder("python3", "stubs/licence-server/licence_server.py", String.valueOf(port))
                .inheritIO().start();
        // Polls up to 50 times, every 100 ms (about 5 s in all), until the server accepts a
        // connection; if it never does, the loop just ends.
        for (int i = 0; i < 50 && !accepts(port); i++) {
            Thread.sleep(100);
        }
        licenceServerUrl = "http://127.0.0.1:" + port;
    }

    @AfterAll
    static void tearDown() throws Exception {
        licenceServer.destroy();
        SystemUtils.SYS_USER_HOME = userHome;
        // Clears the service singletons again so none keeps a reference to this test's Derby
        // database.
        forgetLicenceServices();
    }

    @Test
    @Order(1)
    void activationFormAndSaveRefusedByTheLicenceServer() throws Exception {
        // With no restaurant stored, the licence check picks the activation screen.
        assertEquals(SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION, LicenceManager.getInstance().loadFirstView());
        LicenceKeyController screen = (LicenceKeyController) open(SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION);
        // LicenceKeyController.init reloads kitchen.properties; the stand-in answers the save
        ConfigurationManager.INSTANCE.appConfig.setLicenceServerUrl(licenceServerUrl);

        fx(() -> {
            // The franchise pane starts out of the scene graph. Firing check_franchise adds it and
            // leaves checkresto unselected; firing checkresto removes it again.
            assertNull(screen.Pane_franchiseId.getParent());
            screen.check_franchise.fire();
            assertFalse(screen.checkresto.isSelected());
            assertNotNull(screen.Pane_franchiseId.getParent());
            screen.checkresto.fire();
            assertNull(screen.Pane_franchiseId.getParent());

            screen.siret.setText(SIRET);
            // Save stays disabled with only the SIRET filled and becomes enabled once the key is
            // also typed.
            assertTrue(screen.btn_save.isDisable());
            screen.key.setText(KEY);
            assertFalse(screen.btn_save.isDisable());
            screen.btn_save.fire();
            return null;
        });
        // The server's refusal leaves the error pane showing, the licence not activated, no
        // restaurant row 1, and the window on the same scene.
        assertTrue(screen.pane_message_error.isVisible());
        assertEquals("Informations saisies incorrectes", screen.message_error.getText());
        assertFalse(Utils.licenceActivated);
        assertNull(MarqueNFService.getInstance().getMarqueNFById(1));
        assertSame(scene, stage.getScene());
    }

    @Test
    @Order(2)
    void offlineScreenRefusesWrongCodesAndStaysLockedAfterReconnecting() throws Exception {
        InfoLicenceGeneratedService.getInstance().updateUserKeenIo(KEY, SIRET, null);
        // Validated three days ago for a 2-day period, so expired by one day: 3 × 86,400,000 ms
        // back is more than 2 days.
        SecurityCheckService.getInstance().setDateValidation(new Date(System.currentTimeMillis() - 3 * DAY), 2);
        // the station starts again, two days of offline use later
        forgetLicenceServices();
        // the licence server cannot be reached
        ConfigurationManager.INSTANCE.appConfig.setLicenceServerUrl("http://127.0.0.1:" + freePort());
        // An expired date plus an unreachable server, at a port nothing listens on, yields the
        // offline screen.
        assertEquals(SCREEN_TYPE.OFFLINE_SCREEN_LICENSE, LicenceManager.getInstance().loadFirstView());
        ConnectAppController screen = (ConnectAppController) open(SCREEN_TYPE.OFFLINE_SCREEN_LICENSE);
        assertNotNull(Utils.errorMsg);
        assertEquals(Utils.errorMsg, screen.error_message.getText());

        // Each code must be refused with the same message; the code itself is the assertion
        // message, naming which one failed.
        for (String code : new String[] {"", "1", "12abcdef001"}) {
            String shown = fx(() -> {
                TextField field = node(TextField.class);
                // the message shows above the field
                Label error = (Label) field.getParent().getChildrenUnmodifiable().get(0);
                // Cleared first so the check reads only what this click wrote.
                error.setText("");
                field.setText(code);
                button("JE SAISIS LE CODE").fire();
                return error.getText();
            });
            assertEquals("Veuillez saisir un code valide", shown, code);
        }

        // Reset so the next assertNotNull proves the reconnect click set it again.
        Utils.errorMsg = null;
        fx(() -> {
            screen.error_message.setText("");
            button("J'AI CONNECTÉ L'APPAREIL").fire();
            return null;
        });
        assertNotNull(Utils.errorMsg);
        // the reason the new check gives shows again
        assertEquals(Utils.errorMsg, screen.error_message.getText());
        assertFalse(Utils.licenceActivated);
        // Still the first scene: the refused check did not switch screens.
        assertSame(scene, stage.getScene());
    }

    @Test
    @Order(3)
    void reconnectedToTheRefusingServerOpensTheActivationForm() throws Exception {
        // The server is reachable again, so the next check gets its refusal.
        ConfigurationManager.INSTANCE.appConfig.setLicenceServerUrl(licenceServerUrl);
        fx(() -> {
            button("J'AI CONNECTÉ L'APPAREIL").fire();
            return null;
        });
        // A node with id btn_save in the new scene identifies the activation form.
        assertNotNull(awaitNewScene().lookup("#btn_save"));
        assertFalse(Utils.licenceActivated);
    }

    @Test
    @Order(4)
    void screenUnlockedByATemporaryCodeReadsTheConfiguredDatabase() throws Exception {
        // on the offline path MainApp opens no remote database
        HibernateTools.sessionFactory = null;
        // Opens a fresh offline screen, since test 3 replaced the previous scene.
        ConnectAppController screen = (ConnectAppController) open(SCREEN_TYPE.OFFLINE_SCREEN_LICENSE);
        fx(() -> {
            // Skips the licence check and asks directly for the DRESSAGE screen.
            screen.loadScreenAfterCheck(SCREEN_TYPE.DRESSAGE);
            return null;
        });
        awaitNewScene();
        // A factory exists again, so the screen opened one, and its URL holds TestSupport.DB_NAME
        // between a slash and the query string.
        assertTrue(HibernateTools.sessionFactory.getProperties().get(HibernateTools.PROPERTY_HC_URL).toString()
                .contains("/" + TestSupport.DB_NAME + "?"));
    }

    /** The scene the offline screen puts on its window after the 2 s it waits. */
    private static Scene awaitNewScene() throws Exception {
        for (int i = 0; i < 50 && stage.getScene() == scene; i++) {
            Thread.sleep(100);
        }
        ScreenTestSupport.settle();
        // Fails when the scene is still the one open recorded.
        assertNotSame(scene, stage.getScene());
        return stage.getScene();
    }

    /** As MainApp opens the screen the licence check returned. */
    private static AbstractController open(SCREEN_TYPE type) throws Exception {
        // A new Stage per call, so each screen's first scene is compared on its own window.
        stage = fx(Stage::new);
        AbstractController screen = fx(() -> {
            AbstractController controller = (AbstractController) ControllerFactory.create(stage, type);
            // The app config is set before init, and init runs before show.
            controller.setAppConfig(appConfig);
            controller.init();
            controller.show();
            return controller;
        });
        // Recorded as the baseline for awaitNewScene and as the root for button and node lookups.
        scene = stage.getScene();
        ScreenTestSupport.settle();
        return screen;
    }

    private static Button button(String text) {
        // Returns the first button whose text matches exactly, searching parents before children;
        // orElseThrow fails the test when none matches.
        return nodes(scene.getRoot()).filter(node -> node instanceof Button && text.equals(((Button) node).getText()))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    private static <T extends Node> T node(Class<T> type) {
        return nodes(scene.getRoot()).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static Stream<Node> nodes(Parent parent) {
        // Yields the parent, then every descendant depth first, following getChildrenUnmodifiable
        // only.
        return Stream.concat(Stream.of(parent), parent.getChildrenUnmodifiable().stream()
                .flatMap(node -> node instanceof Parent ? nodes((Parent) node) : Stream.of(node)));
    }

    /** The licence services keep the Derby database and the restaurant they first read. */
    private static void forgetLicenceServices() throws Exception {
        for (Class<?> service : new Class<?>[] {InfoLicenceGeneratedService.class, MarqueNFService.class, SecurityCheckService.class}) {
            for (Field field : service.getDeclaredFields()) {
                // Picks only fields typed as the service class itself, the cached instance.
                // set(null, null) clears it as a static field, so the next access finds no cached
                // instance.
                if (field.getType() == service) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket closes on return, leaving that
        // port unbound.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean accepts(int port) {
        // Connecting succeeds only when something listens; any exception means not yet.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
