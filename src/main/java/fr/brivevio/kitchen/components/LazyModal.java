package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.controllers.IController;

import java.awt.Dimension;

import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Modal window over a parent scene, built from its FXML on the first load() only. Hiding it calls
 * the EventHiddenModal with the loader, so the caller can read the controller's result.
 */
public class LazyModal {

    private Modality modality;
    private Scene parentScene;
    private String fxml;
    private Dimension size;
    private Stage modalStage;
    private AppLoaderBuilder builder;
    private EventHiddenModal eventHiddenModal;

    public LazyModal(Modality modality, Scene parentScene, String fxml, Dimension size) {
        this.modality = modality;
        this.parentScene = parentScene;
        this.fxml = fxml;
        this.size = size;
    }

    public void setEventHiddenModal(EventHiddenModal eventHiddenModal) {
        this.eventHiddenModal = eventHiddenModal;
    }

    /**
     * The params are kept as the user data of the FXML root.
     */
    public void load(Object... params) throws Exception {
        if (modalStage == null) {
            builder = new AppLoaderBuilder(fxml);
            Scene scene = new Scene(builder.getRoot(), size.getWidth(), size.getHeight());
            scene.getStylesheets().add("/styles/Styles.css");

            modalStage = new Stage();
            modalStage.setScene(scene);
            modalStage.initOwner(parentScene.getWindow());
            modalStage.initModality(modality);

            if (builder.getController() instanceof IController) {
                IController controller = (IController) builder.getController();
                controller.setStage(modalStage);
                controller.setScene(scene);
                controller.init();
            }
        }
        builder.getRoot().setUserData(params);
        modalStage.setOnHidden(e -> {
            if (eventHiddenModal != null) {
                eventHiddenModal.onHidden(builder);
            }
        });
        modalStage.show();
    }

    public void destroyEvents() {
        if (modalStage != null) {
            modalStage.setOnHidden(null);
        }
        eventHiddenModal = null;
    }
}
