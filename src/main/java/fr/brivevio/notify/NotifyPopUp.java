/*
 * Builds JavaFX popups that show a message on a colored label and keep them over a stage for three
 * seconds. createPopup and createLoginPopup build the popup and differ only in label width (360
 * against 750). showPopupMessage and showPopupLoginMessage show the popup, either centered on the
 * stage or near its top, and then start a pause that hides it when it ends. The color argument
 * goes straight into the label's -fx-background-color style, so callers pass a CSS color such as
 * the constants below.
 */
package fr.brivevio.notify;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.text.TextAlignment;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class NotifyPopUp {

    /**
     * CSS hex colors meant for the color argument of the methods below; each one becomes the label
     * background.
     */
    public static final String DEFAULT_NOTIFICATION = "#7f8c8d";
    public static final String SUCCESS_NOTIFICATION = "#2ecc71";
    public static final String ERROR_NOTIFICATION = "#c0392b";
    public static final String WARNING_NOTIFICATION = "#f39c12";

    public static Popup createPopup(final String message, String color) {
        final Popup popup = new Popup();
        // Auto-fix keeps the popup on screen, while auto-hide and Escape let the user close it
        // before the timer ends.
        popup.setAutoFix(true);
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);

        Label label = new Label(message);
        label.setPrefWidth(360);
        label.setPrefHeight(80);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        // The stylesheet supplies the text_size_13 and text_white classes added below; the inline
        // style only sets the background.
        label.getStylesheets().add("/styles/Styles.css");
        label.setStyle("-fx-background-color: " + color + ";");
        label.getStyleClass().add("text_size_13");
        label.getStyleClass().add("text_white");

        popup.getContent().add(label);
        return popup;

    }

    public static void showPopupMessage(
            final String message,
            final Stage stage, String color
    ) {
        final Popup popup = createPopup(message, color);

        // The position is set in the shown handler because the popup's own width and height are
        // known only then. Example: stage x 100, width 800 and popup width 360 give x = 100 + 400
        // - 180 = 320.
        popup.setOnShown(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                popup.setX(stage.getX() + stage.getWidth() / 2 - popup.getWidth() / 2);
                popup.setY(stage.getY() + stage.getHeight() / 2 - popup.getHeight() / 2);
            }
        });

        // The timer is started after show, so the three seconds count from when the popup appears.
        PauseTransition delay = new PauseTransition(Duration.seconds(3));
        delay.setOnFinished(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                popup.hide();
            }
        });

        popup.show(stage);
        delay.play();

    }

    /**
     * Same popup as createPopup but with a 750-wide label, used by the message placed near the top
     * of the stage.
     */
    public static Popup createLoginPopup(final String message, String color) {
        final Popup popup = new Popup();
        popup.setAutoFix(true);
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);

        Label label = new Label(message);
        label.setPrefWidth(750);
        label.setPrefHeight(80);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        label.getStylesheets().add("/styles/Styles.css");
        label.setStyle("-fx-background-color: " + color + ";");
        label.getStyleClass().add("text_size_13");
        label.getStyleClass().add("text_white");

        popup.getContent().add(label);
        return popup;

    }

    public static void showPopupLoginMessage(
            final String message,
            final Stage stage,
            String color
    ) {
        final Popup popup = createLoginPopup(message, color);

        // Only the horizontal position is centered; the vertical one is pinned near the stage top.
        popup.setOnShown(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                popup.setX(stage.getX() + stage.getWidth() / 2 - popup.getWidth() / 2);
                // Stage y 50 gives y = 50 + 20 = 70, near the top of the stage. Auto-fix moves the
                // popup back onto the screen when it falls outside.
                popup.setY(stage.getY() + 20);
            }
        });

        PauseTransition delay = new PauseTransition(Duration.seconds(3));
        delay.setOnFinished(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                popup.hide();
            }
        });

        popup.show(stage);
        delay.play();
    }

}
