/*
 * Shows the current time as HH:mm:ss in a bold label on a rounded white box and refreshes it once
 * a second. A single daemon scheduler thread reads the clock, then hands the formatting and the
 * label update to the JavaFX application thread, so the formatter and the label are only touched
 * there.
 */
package fr.brivevio.kitchen.components.menu_bar;

import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ClockTab extends HBox implements BaseTab {

    /**
     * The thread is a daemon, so the ticking clock does not keep the JVM alive once the other
     * threads end.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, runnable -> {
        final Thread thread = new Thread(runnable, "clock-tab");
        thread.setDaemon(true);
        return thread;
    });
    private final Label lblClock;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public ClockTab() {
        setAlignment(Pos.CENTER);
        setPadding(new Insets(8));
        setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(8), null)));
        lblClock = new Label();
        lblClock.setTextFill(Color.BLACK);
        lblClock.setFont(Font.font("Arial", FontWeight.BOLD, 30));
        getChildren().add(lblClock);
        // The first tick runs at once and then every second; updateClock is already set here
        // because field initializers run before the constructor body, even when they are written
        // after it.
        executor.scheduleAtFixedRate(updateClock, 0, 1, TimeUnit.SECONDS);
    }

    private final Runnable updateClock = new Runnable() {
        @Override
        public void run() {
            final long currentTimeMillis = System.currentTimeMillis();
            Platform.runLater(() -> {
                final String formattedTime = timeFormat.format(currentTimeMillis);
                lblClock.setText(formattedTime);
            });
        }
    };
}
