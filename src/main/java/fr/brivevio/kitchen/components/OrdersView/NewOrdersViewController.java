/*
 * Shows the new-orders panel with a looping sound and blinking labels, and hides it on a click.
 * show may be called repeatedly: it always updates the count and caption, but starts the sound and
 * animations only on the first call since the last dismissal, as tracked by firstShow.
 */
package fr.brivevio.kitchen.components.OrdersView;

import fr.brivevio.kitchen.utils.AudioPlayer;

import javafx.animation.FadeTransition;
import javafx.scene.control.Label;
import javafx.util.Duration;

public class NewOrdersViewController {
    protected final NewOrdersView newOrdersView;
    private final AudioPlayer audioPlayer = new AudioPlayer("/sounds/ding.wav");
    private final FadeTransition lblNumNewOrdersFadeTransition;
    private final FadeTransition lblNewOrdersFadeTransition;
    protected final Label lblNumNewOrders;
    protected final Label lblNewOrders;
    private Runnable onDismissed;
    private boolean firstShow = true;

    public NewOrdersViewController(NewOrdersView newOrdersView) {
        this.newOrdersView = newOrdersView;
        this.lblNumNewOrders = newOrdersView.lblNumNewOrders;
        this.lblNewOrders = newOrdersView.lblNewOrders;

        // Each fade runs for 1 s from opaque to clear, then reverses, and repeats forever, so the
        // label blinks with a 2 s period until stopped.
        this.lblNumNewOrdersFadeTransition = new FadeTransition(Duration.millis(1000), this.lblNumNewOrders);
        this.lblNumNewOrdersFadeTransition.setFromValue(1.0);
        this.lblNumNewOrdersFadeTransition.setToValue(0.0);
        this.lblNumNewOrdersFadeTransition.setAutoReverse(true);
        this.lblNumNewOrdersFadeTransition.setCycleCount(FadeTransition.INDEFINITE);

        this.lblNewOrdersFadeTransition = new FadeTransition(Duration.millis(1000), this.lblNewOrders);
        this.lblNewOrdersFadeTransition.setFromValue(1.0);
        this.lblNewOrdersFadeTransition.setToValue(0.0);
        this.lblNewOrdersFadeTransition.setAutoReverse(true);
        this.lblNewOrdersFadeTransition.setCycleCount(FadeTransition.INDEFINITE);

        // A click anywhere on the panel stops both fades and the sound, hides the panel, runs the
        // optional callback, and rearms firstShow so the next show starts everything again.
        this.newOrdersView.setOnMouseClicked((evt) -> {
            this.lblNumNewOrdersFadeTransition.stop();
            this.lblNewOrdersFadeTransition.stop();
            this.newOrdersView.setVisible(false);
            this.audioPlayer.stop();
            if (onDismissed != null) {
                onDismissed.run();
            }
            this.firstShow = true;
        });
    }

    public void show(int numNewOrders) {
        this.lblNumNewOrders.setText(String.valueOf(numNewOrders));
        // Counts of 1 or below, including 0, get the singular caption.
        this.lblNewOrders.setText(numNewOrders > 1 ? "Nouvelles commandes" : "Nouvelle commande");
        if (this.firstShow) {
            this.newOrdersView.setVisible(true);
            this.audioPlayer.playContinuously();
            this.lblNumNewOrdersFadeTransition.play();
            this.lblNewOrdersFadeTransition.play();
            this.firstShow = false;
        }
    }

    public void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }
}
