/*
 * Loads an FXML file once, in the constructor, from a path resolved against this class's
 * resources. It keeps the resulting root and controller so that callers such as LazyModal can read
 * both later.
 */
package fr.brivevio.kitchen.components;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * Loads an FXML file and keeps its root and controller.
 */
public class AppLoaderBuilder {

    private Parent root;
    private Object controller;

    public AppLoaderBuilder(String fxml) throws Exception {
        FXMLLoader loader = new FXMLLoader(AppLoaderBuilder.class.getResource(fxml));
        root = loader.load();
        controller = loader.getController();
    }

    public Parent getRoot() {
        return root;
    }

    public Object getController() {
        return controller;
    }
}
