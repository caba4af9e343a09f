/*
 * Checks the start-up licence decision on a new Derby database under a temporary home folder, with
 * a local Python licence server launched for the run. setUp points the home at a fresh temporary
 * folder before Derby opens, starts the server on a free port, waits for it to accept connections,
 * then points the application config's licence URL at it. The tests share static state (the
 * database, Utils flags, service singletons), so the order annotations fix their sequence and
 * later tests build on what earlier ones leave behind.
 */
package com.norrebex.licensesecurity.services;

import fr.norrebex.derby.dao.entities.LicenceInfo;
import fr.norrebex.derby.services.MarqueNFService;
import fr.norrebex.derby.services.SecurityCheckService;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.services.InfoLicenceGeneratedService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.KitchenConstants.SCREEN_TYPE;
import fr.brivevio.kitchen.utils.SystemUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The licence check as MainApp and the licence controllers run it, on a new Derby database and
 * against the refusing licence server stand-in (stubs/licence-server). The tests run in order:
 * the station is registered in the third.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenceManagerTest {

    private static final String KEY = "AB12-CD34-EF56-GH78";
    private static final String SIRET = "12345678900011";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; the long literal keeps the arithmetic in long.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final long MINUTE = 60 * 1000;

    private static Process licenceServer;
    private static AppConfig appConfig;

    @BeforeAll
    static void setUp() throws Exception {
        // Set before HibernateDerbyTools.init, so the database opens under a folder that did not
        // exist before.
        SystemUtils.SYS_USER_HOME = Files.createTempDirectory("derby").toString();
        assertTrue(HibernateDerbyTools.init());
        int port = freePort();
        licenceServer = new ProcessBuilder("python3", "stubs/licence-server/licence_server.py", String.valueOf(port))
                .inheritIO().start();
        // Polls at most 50 times at 100 ms (about 5 s) and stops as soon as a connection succeeds.
        for (int i = 0; i < 50 && !accepts(port); i++) {
            Thread.sleep(100);
        }
        appConfig = TestSupport.init();
        appConfig.setLicenceServerUrl("http://127.0.0.1:" + port);
    }

    @AfterAll
    static void tearDown() {
        licenceServer.destroy();
    }

    @Test
    @Order(1)
    void emptyDatabaseOpensActivationScreen() {
        assertEquals(SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION, LicenceManager.getInstance().loadFirstView());
        assertFalse(Utils.licenceActivated);
    }

    @Test
    @Order(2)
    void keyEnteredIsRefused() {
        LicenceInfo licence = InfoLicenceGeneratedService.getInstance().getInfoLicence(KEY, SIRET, true);
        assertFalse(licence.isActive());
        assertEquals("Informations saisies incorrectes", licence.getErrorMsg());
    }

    @Test
    @Order(3)
    void registeredRestaurantRefusedByServerOpensActivationScreen() throws Exception {
        // Stores the key and SIRET locally; the next line checks they landed in the MarqueNF row
        // with id 1.
        InfoLicenceGeneratedService.getInstance().updateUserKeenIo(KEY, SIRET, null);
        assertEquals(SIRET, MarqueNFService.getInstance().getMarqueNFById(1).getSiret());
        // Without this the service keeps what it read before the registration, and the check would
        // not see the new restaurant.
        restart();

        assertEquals(SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION, LicenceManager.getInstance().loadFirstView());
        assertFalse(Utils.licenceActivated);
    }

    /** Server unreachable: the dates SecurityCheckService stored (encrypted) decide. */
    @Test
    @Order(4)
    void offlineTheStoredDatesDecide() throws Exception {
        // A port just released by freePort has no listener, so the licence request cannot connect
        // and only the stored dates remain to decide.
        appConfig.setLicenceServerUrl("http://127.0.0.1:" + freePort());
        SecurityCheckService securityCheckService = SecurityCheckService.getInstance();

        // With window 2, a validation date of now minus 172,800,000 ms plus 60,000 ms is one
        // minute inside the window, so the configured screen opens.
        securityCheckService.setDateValidation(new Date(System.currentTimeMillis() - 2 * DAY + MINUTE), 2);
        assertEquals(appConfig.getScreenType(), LicenceManager.getInstance().loadFirstView());
        assertTrue(Utils.licenceActivated);

        // One minute past the same window: the offline licence screen opens instead.
        securityCheckService.setDateValidation(new Date(System.currentTimeMillis() - 2 * DAY - MINUTE), 2);
        assertEquals(SCREEN_TYPE.OFFLINE_SCREEN_LICENSE, LicenceManager.getInstance().loadFirstView());
        assertFalse(Utils.licenceActivated);
        assertFalse(Utils.isTemporaryPasswordUsed);

        // a temporary code entered on the offline screen (ConnectAppController) opens one day
        securityCheckService.setDateVerification(1);
        assertEquals(appConfig.getScreenType(), LicenceManager.getInstance().loadFirstView());
        assertTrue(Utils.licenceActivated);
    }

    /** The licence service reads the registered restaurant once, when a run first uses it. */
    private static void restart() throws Exception {
        // Nulling the private static field makes the next getInstance build a new service.
        Field instance = InfoLicenceGeneratedService.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system choose an unused port; the socket closes on return, so the port
        // is free to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean accepts(int port) {
        // Any connection failure, such as a refusal, counts as not accepting.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
