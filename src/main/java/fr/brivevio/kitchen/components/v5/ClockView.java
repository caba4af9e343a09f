/*
 * Shows the current time as HH:mm:ss in bold black on a white rounded box 50 pixels high. A
 * single-thread scheduler runs updateClock once a second from construction. It reads the time on
 * that thread and hands the formatting and the label update to the FX thread with
 * Platform.runLater.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.menu_bar.BaseTab;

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

public class ClockView extends HBox implements BaseTab  {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private final Label lblClock;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public ClockView() {

        setMinHeight(50);
        setMaxHeight(50);
        setPrefHeight(50);
        setTranslateY(5);
        setAlignment(Pos.CENTER);
        setPadding(new Insets(8));

        setBackground(new Background(
                new BackgroundFill(Color.WHITE, new CornerRadii(8), null)));

        lblClock = new Label();
        lblClock.setTextFill(Color.BLACK);
        lblClock.setFont(Font.font("Arial", FontWeight.BOLD, 30));

        getChildren().add(lblClock);

        // 1 seconde
        executor.scheduleAtFixedRate(updateClock, 0, 1, TimeUnit.SECONDS);
    }

    private final Runnable updateClock = new Runnable() {
        @Override
        public void run() {
            final long currentTimeMillis = System.currentTimeMillis();
            // Label changes must happen on the FX thread; because the time was read before the
            // hand-off, a late run still shows the moment it was read.
            Platform.runLater(() -> {
                String formattedTime = timeFormat.format(currentTimeMillis);
                lblClock.setText(formattedTime);
            });

        }
    };
}
