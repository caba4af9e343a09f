package fr.brivevio.kitchen.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.brivevio.kitchen.StandIns;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.SystemUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The image sync MainApp starts, against the till stand-in (stubs/kds_stubs.py, started here),
 * which serves the images of its folder.
 */
class SynchronisationServiceTest {

    @Test
    void imageSyncFillsTheImagesFolderFromTheTill() throws Exception {
        File served = new File(StandIns.start(), "images");
        String name = "burger-" + System.nanoTime() + ".png";
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        new File(served, "products").mkdirs();
        Files.write(new File(served, "products/" + name).toPath(), image);
        AppConfig appConfig = new AppConfig();
        appConfig.setAddressIpCaisse(StandIns.HOST);

        SynchronisationService.getInstance().synchronizeImages(appConfig);

        File images = new File(SystemUtils.SYS_USER_HOME, "images");
        assertArrayEquals(image, Files.readAllBytes(new File(images, "products/" + name).toPath()));
        // The till has no option images: nothing is downloaded for them.
        assertFalse(new File(images, "options.zip").exists());
    }
}
