/*
 * Sends the SMS for a called order through SMSMODE and checks the number and text that arrive. It
 * starts StandIns, sets the SMS model, key, prefix "33" and API URL on the shared config, and
 * stores an order with a customer phone. It resets the SmsService singleton so getInstance picks
 * up that config, sends the message, and waits for the matching record.
 */
package fr.brivevio.kitchen.sms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.AppConfig;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The SMS of a called order, through SMSMODE, to the SMS stand-in (stubs/kds_stubs.py, started here). */
class SmsServiceTest {

    @Test
    void smsOfACalledOrderReachesTheCustomerNumberWithThePrefix() throws Exception {
        StandIns.start();
        AppConfig appConfig = TestSupport.init();
        TestSupport.clearTables();
        appConfig.setModelSMS("SMSMODE");
        appConfig.setSmsApiKey("test-key");
        appConfig.setSmsPrefix("33");
        appConfig.setSmsmodeApiUrl(StandIns.WEB_URL);
        int id = TestSupport.insertOrder("Sur Place", "ready", new Date(), 1, null);
        TestSupport.update("UPDATE ORDERS SET PHONE_CUSTOMER = ? WHERE ID = ?", "0612345678", id);
        OrderInfo order = OrderService.getInstance().getOrder(id);
        Field instance = SmsService.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // Cleared so getInstance builds with the settings above, not ones from an earlier call.
        instance.set(null, null);

        SmsService.getInstance(appConfig).sendSMS(order.getPhone_customer(), "Votre commande 12 est prête");

        // The number expected is the prefix plus the phone without its leading 0: 0612345678
        // becomes 612345678, then 33612345678.
        String sms = StandIns.awaitRecord("sms", "\"to\": \"33612345678\"");
        assertTrue(sms.contains("Votre commande 12 est prête"), sms);
        // Reset again so later tests build their own instance.
        instance.set(null, null);
    }
}
