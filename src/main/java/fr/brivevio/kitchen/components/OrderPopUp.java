/*
 * Holds one JavaFX Popup that is filled with a GridPane and then shown on a Stage. A create method
 * must run before a show method, since the show methods only display whatever content is set.
 * createPopup also makes a click on the pane hide the popup. createSimplePopUp leaves closing to
 * auto-hide and Escape.
 */
package fr.brivevio.kitchen.components;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Popup;
import javafx.stage.Stage;

public class OrderPopUp {

    private Popup mPopup;

    public OrderPopUp() {
        mPopup = new Popup();
        // Auto-fix keeps the popup on screen; auto-hide and Escape close it on focus loss or
        // keypress.
        mPopup.setAutoFix(true);
        mPopup.setAutoHide(true);
        mPopup.setHideOnEscape(true);


    }

    public void createPopup(GridPane paneMain) {
        System.out.println("+++++++++++ here we are 1++++++++++++");

        // Clearing first leaves only the latest pane in the popup.
        mPopup.getContent().clear();
        mPopup.getContent().add(paneMain);

        if (paneMain != null) {
            paneMain.getStyleClass().add("border_89d3d6");
        }

        paneMain.setOnMouseClicked(mEventHandlerExit);

    }

    private EventHandler mEventHandlerExit = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {

            mPopup.hide();
        }
    };

    public void showPopupMessage(Stage stage, double x_modal, double y_modal) {
        System.out.println("+++++++++++ here we are 2++++++++++++");
        System.out.println("++++++++ stage : " + stage);
        mPopup.setX(x_modal);
        mPopup.setY(y_modal);
        mPopup.show(stage);
    }

    public void showPopupLivreur(Stage stage) {
        mPopup.show(stage);
    }

    public void showPopupMessageCentre(Stage stage) {
        mPopup.show(stage);
    }

    public void hide() {
        mPopup.hide();
    }

    public void createSimplePopUp(GridPane paneMain) {
        mPopup.getContent().clear();
        mPopup.getContent().add(paneMain);

        if (paneMain != null) {
            paneMain.getStyleClass().add("border_89d3d6");
        }

    }

    public void showKey(Stage stage) {
        mPopup.show(stage);
    }
}
