/*
 * Declares the methods a controller implements so that one caller can drive any screen: it passes
 * in the stage, scene and configuration, runs the startup steps, shows the screen and exits it.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.utils.AppConfig;

import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * MainApp calls setAppConfig, deleteOldOrders, init, then show, in that order.
 */
public interface IController {

    void init();
    void exit();
    void setFirstView(boolean fv);
    void show();
    void setStage(Stage stage);
    void setScene(Scene scene);
    void setAppConfig(AppConfig appConfig);
    void deleteOldOrders();
    void connectToNotificationServer();
    void getTags();
    void postgreDataRecovery();
    void setSceneStage();
}
