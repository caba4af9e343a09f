package fr.brivevio.kitchen.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.Screens;

import org.junit.jupiter.api.Test;

/**
 * A fabrication screen finds its SCREENS row by its configured name, and registers it when none
 * exists (FabricationController2.getScreen).
 */
class ScreenServiceTest {

    @Test
    void findsTheScreenByNameAndAddsItWhenMissing() throws Exception {
        TestSupport.init();
        TestSupport.clearTables();
        ScreenService service = new ScreenService();

        assertNull(service.getScreenName("Grill"));
        Screens added = service.addScreen(new Screens("Grill"));
        assertNotNull(added.getId());
        assertEquals(added.getId(), service.getScreenName("Grill").getId());
    }
}
