/*
 * Turns a screen mode into a ready controller bound to a stage and a full-screen-sized scene. Most
 * modes load an FXML file through FXMLLoader, which supplies the controller, and several modes
 * share the same file. The V2, V4 and V5 screen modes instead build an empty StackPane and
 * instantiate their controller directly. Callers still set the AppConfig and call init() and
 * show(), in that order.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.v5.FabricationBlockV5Controller;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.awt.Dimension;
import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * Creates controllers.
 */
public class ControllerFactory {
    
    /**
     * Creates a controller according to the screen mode.
     *
     * @param stage
     * @param screenMode
     * @return IController
     */
    public static IController create(Stage stage, KitchenConstants.SCREEN_TYPE screenMode) throws Exception {
        
        System.out.println("OYYdsfsY" + screenMode);
        // The mode itself is not passed on, so modes that share an FXML file get the same layout
        // and controller class from this method.
        switch (screenMode) {
            case SETTINGS:
                return loadController(stage, "/fxml/start.fxml");
            case PRODUCTION:
                return loadController(stage, "/fxml/fabrication.fxml");
            case PRODUCTION_LINE:
                return loadController(stage, "/fxml/fabrication_line.fxml");
            case DRESSAGE:
                return loadController(stage, "/fxml/dressage.fxml");
            case OUTPUT:
                return loadController(stage, "/fxml/sortie.fxml");
            case GROUPED_SPECIAL_OUTPUT:
                return loadController(stage, "/fxml/sortie.fxml");
            case SPECIAL_OUTPUT_GROUPED_BY_NAME:
                return loadController(stage, "/fxml/sortie.fxml");
            case GROUPED_SPECIAL_OUTPUT_MENU:
                return loadController(stage, "/fxml/sortie.fxml");
            case CLICKABLE_PRODUCTION:
                return loadController(stage, "/fxml/fabrication_grouped.fxml");
            case NO_CLICKABLE_PRODUCTION:
                return loadController(stage, "/fxml/fabrication_grouped.fxml");
            case PRODUCTION_LINE_V2:
                return loadController(stage, "/fxml/fabrication_line_v2.fxml");
	        case CLICKABLE_PRODUCTION_V3:
		        return loadController(stage, "/fxml/fabrication_groupedV3.fxml");
	        case NO_CLICKABLE_PRODUCTION_V3:
		        return loadController(stage, "/fxml/fabrication_groupedV3.fxml");
	        case CLICKABLE_PRODUCTION_V4:
		        return loadController(stage, "/fxml/fabrication_groupedV4.fxml");
	        case NO_CLICKABLE_PRODUCTION_V4:
		        return loadController(stage, "/fxml/fabrication_groupedV4.fxml");
	        case PRODUCTION_LINE_V3:
		        return loadController(stage, "/fxml/fabrication_line_V3.fxml");
	        case SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY:
		        return loadController(stage, "/fxml/sortie.fxml");
	        case PRODUCTION_LINE_SCREEN_V4:
		        return loadController(stage, new StackPane(), new FabricationLineV4Controller());
	        case PRODUCTION_BLOCK_SCREEN_V5:
		        // Both V5 block modes use the same controller class; the boolean argument is what
		        // separates the output block screen from the production block screen.
		        return loadController(stage, new StackPane(), new FabricationBlockV5Controller(false));
	        case OUTPUT_BLOCK_SCREEN_V5:
		        return loadController(stage, new StackPane(), new FabricationBlockV5Controller(true));
	        case OUTPUT_SCREEN_V2:
		        return loadController(stage, new StackPane(), new ScreenSortieV2Controller());
            case LICENCE_SCREEN_ACTIVAION:
                return loadController(stage, "/fxml/popUp_licence.fxml");
            case OFFLINE_SCREEN_LICENSE:
                return loadController(stage, "/fxml/popUp_ConnectApp.fxml");
            default:
                // Any mode without its own case falls back to the plain production layout.
                return loadController(stage, "/fxml/fabrication.fxml");
        }
    }
    
    /**
     * Loads a fxml controller and the corresponding scene.
     *
     * @param stage
     * @param name
     * @return IController
     * @throws IOException
     */
    private static IController loadController(Stage stage, String name) throws IOException {
        
        // The path is resolved from the classpath root relative to this class; loading the FXML
        // also creates the controller declared in it.
        FXMLLoader loader = new FXMLLoader(ControllerFactory.class.getResource(name));
        
        Parent rootNode = loader.load();
        // The scene is sized to the screen dimensions that Utils.getSize() reports.
        Scene mainScene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());

        // Loading the fonts registers their families so the stylesheet can use them; the size
        // argument only affects the returned Font object.
        Font.loadFont(ControllerFactory.class.getResourceAsStream("/fonts/big_noodle_titling.ttf"), 20);
        Font.loadFont(ControllerFactory.class.getResourceAsStream("/fonts/Bukhari Script.ttf"), 20);

        mainScene.getStylesheets().add("/styles/Styles.css");
        IController controller = loader.getController();
        
        // Among the paths used above, only the settings layout contains "start", so only the
        // settings screen gets a separate stage owned by the caller's stage.
        if (name.contains("start")) {
            Stage settingStage = new Stage();
            settingStage.initOwner(stage);
            controller.setStage(settingStage);
        } else {
            controller.setStage(stage);
        }
        controller.setScene(mainScene);
        return controller;
    }

    /**
     * Builds a scene around the given root node and attaches it to the
     * controller and the stage.
     *
     * @param stage
     * @param rootNode
     * @param controller
     * @return IController
     * @throws IOException
     */
    private static IController loadController(Stage stage, Parent rootNode, IController controller) throws IOException {
        // Code-built screens get no stylesheet or fonts here. The scene is also put on the stage
        // at once, whereas the FXML path leaves that to show().
        Dimension screen = Utils.getSize();
        Scene mainScene = new Scene(rootNode, screen.getWidth(), screen.getHeight());
        controller.setStage(stage);
        stage.setScene(mainScene);
        controller.setScene(mainScene);
        return controller;
    }
    
}
