/*
 * Prints a kitchen label for the first line of a stored order to the printer at StandIns.HOST,
 * using the EPL2 model. It then waits for a printer record containing "BURGER" and checks that the
 * bipper value passed in appears as "BIP 7".
 */
package fr.brivevio.kitchen.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.services.OrderService;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** A kitchen label sent to the label printer stand-in (stubs/kds_stubs.py, started here). */
class PrinterUtilsTest {

    @Test
    void labelOfALineReachesThePrinterWithTheLineName() throws Exception {
        StandIns.start();
        AppConfig appConfig = TestSupport.init();
        TestSupport.clearTables();
        appConfig.setPrinterIpAdress(StandIns.HOST);
        appConfig.setPrinterModel("EPL2");
        int id = TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, null);
        LineOrder line = OrderService.getInstance().getOrder(id).getLineOrderCollection().iterator().next();

        // The 7 passed here is the value the job must show as "BIP 7".
        new PrinterUtils().printLabelKitchen(line, 1, 7, "Sur Place", "12");

        String job = StandIns.awaitRecord("printer-", "BURGER");
        assertTrue(job.contains("BIP 7"), job);
    }
}
