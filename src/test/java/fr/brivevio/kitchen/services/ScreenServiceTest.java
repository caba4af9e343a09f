package fr.brivevio.kitchen.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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

    @Test
    void aFailedSaveIsRolledBackSoTheNextScreenIsStillAdded() throws Exception {
        TestSupport.init();
        TestSupport.clearTables();
        ScreenService service = new ScreenService();

        // Longer than SCREENS.NAME: the insert fails and the caller is told.
        assertThrows(Exception.class, () -> service.addScreen(new Screens("G".repeat(300))));
        service.addScreen(new Screens("Grill"));
        assertNotNull(service.getScreenName("Grill"));
    }
}
