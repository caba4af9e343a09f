/*
 * Checks that an order closed through OrderService reaches a second NotificationClientService
 * instance but not the first. The test resets the singleton behind getInstance, connects it, and
 * builds and connects a separate instance through the non-public constructor. Both instances use
 * the notification server started on the database host. It waits for both sockets, closes one
 * order, and then reads the events each listener queued. Both instances are closed and the
 * singleton is reset again at the end.
 */
package fr.brivevio.kitchen.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Two screens connected to the notification server (stubs/notification-server, started here on the
 * database host): closing an order on the first makes the second reload.
 */
class NotificationClientServiceTest {

    @Test
    void orderClosedOnOneScreenNotifiesTheOtherScreen() throws Exception {
        AppConfig appConfig = TestSupport.init();
        TestSupport.clearTables();
        Utils.tags_numbers = Collections.emptyList();
        StandIns.startNotificationServer(appConfig.getDbHostName());

        // This screen: the instance its services share, connected as AbstractController does.
        Field instance = NotificationClientService.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // Clearing the static m_instance makes getInstance build a fresh instance with this
        // appConfig instead of reusing one left by an earlier test in the same JVM.
        instance.set(null, null);
        NotificationClientService thisScreen = NotificationClientService.getInstance(appConfig);
        BlockingQueue<Object> ownEvents = new LinkedBlockingQueue<>();
        // Every property change this instance fires lands here, so an empty queue at the end means
        // it heard nothing.
        thisScreen.addPropertyChangeListener(e -> ownEvents.add(e.getNewValue()));
        thisScreen.connect();
        // Another screen: a second program's instance.
        Constructor<NotificationClientService> constructor = NotificationClientService.class.getDeclaredConstructor(AppConfig.class);
        constructor.setAccessible(true);
        // This instance is never stored in m_instance, so it stays apart from the shared one.
        NotificationClientService otherScreen = constructor.newInstance(appConfig);
        BlockingQueue<Object[]> otherEvents = new LinkedBlockingQueue<>();
        otherScreen.addPropertyChangeListener(e -> otherEvents.add((Object[]) e.getNewValue()));
        otherScreen.connect();
        // Polls up to 100 times at 100 ms, about 10 s, and stops early once both sockets report
        // connected. If they never connect, the loop ends without failing and the later poll does.
        for (int i = 0; i < 100 && !(thisScreen.socket.connected() && otherScreen.socket.connected()); i++) {
            Thread.sleep(100);
        }

        int id = TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, null);
        OrderService orderService = new OrderService();
        // Closing the order is the only change made after both instances connect, so any event
        // queued afterwards comes from it.
        orderService.closeOrder(orderService.getOrder(id), true);

        // poll returns null after 10 s, which assertNotNull reports. The payload is an array whose
        // second element carries the message.
        Object[] event = otherEvents.poll(10, TimeUnit.SECONDS);
        assertNotNull(event, "the other screen got no notification_order");
        assertEquals("order updated", event[1]);
        // Absence can only be checked by waiting, so this waits a short 500 ms rather than the
        // full 10 s.
        assertNull(ownEvents.poll(500, TimeUnit.MILLISECONDS), "the closing screen must not be notified of its own change");
        thisScreen.close();
        otherScreen.close();
        // Reset again so a later test does not get this closed instance back from getInstance.
        instance.set(null, null);
    }
}
