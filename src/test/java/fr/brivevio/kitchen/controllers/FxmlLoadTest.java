package fr.brivevio.kitchen.controllers;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import fr.brivevio.kitchen.TestSupport;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Loads every FXML file the way ControllerFactory.loadController does. FXMLLoader.load throws when
 * the file or its controller is missing, when an fx:id does not fit its field type, or when a
 * #handler has no method. The controllers' DAOs need the database open, as MainApp opens it
 * before the first screen.
 */
class FxmlLoadTest {

    @BeforeAll
    static void startToolkit() throws Exception {
        TestSupport.init();
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already initialized by another test.
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"start", "fabrication", "fabrication_line", "fabrication_line_v2", "fabrication_line_V3",
            "dressage", "sortie", "fabrication_grouped", "fabrication_groupedV3", "fabrication_groupedV4",
            "popUp_licence", "popUp_ConnectApp", "detail"})
    void loadsWithItsController(String name) throws Exception {
        FutureTask<Object> load = new FutureTask<>(() -> {
            FXMLLoader loader = new FXMLLoader(ControllerFactory.class.getResource("/fxml/" + name + ".fxml"));
            loader.load();
            return loader.getController();
        });
        Platform.runLater(load);
        assertNotNull(load.get(30, TimeUnit.SECONDS), name);
    }
}
