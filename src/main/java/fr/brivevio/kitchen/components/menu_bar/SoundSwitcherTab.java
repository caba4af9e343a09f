/*
 * A fixed-height menu-bar tile that switches alerts on and off, showing a bell, a switch graphic
 * and a caption in green when on and orange when off. The constructor draws the initial state from
 * its flag, and each click calls toggle() to flip the flag and repaint every piece before running
 * the caller's callback. The flag in isOn is the only state, and isOn() reads it back.
 */
package fr.brivevio.kitchen.components.menu_bar;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class SoundSwitcherTab extends AnchorPane {

    /**
     * Current alert state, flipped only by toggle(); the images, caption and background are always
     * repainted to match it.
     */
    private boolean isOn;
    private final Image bellOn;
    private final Image bellOff;
    private final ImageView imgBell;

    private final Image switchOn;
    private final Image switchOff;
    private final ImageView imgSwitch;

    private final Label label;

    public SoundSwitcherTab(boolean isOn, Runnable onToggled) {
        // Pref, min and max are all 70, so the parent layout can neither stretch nor shrink the
        // tile.
        setPrefHeight(70);
        setMinHeight(70);
        setMaxHeight(70);

        System.out.println("isOn?"+isOn);
        this.isOn = isOn;
        // These two colours and the corner radii are repeated in toggle(), so a change here must
        // be made there as well.
        this.setBackground(new Background(new BackgroundFill(
                Color.web(isOn ? "#23C359" : "#F99F2D"),
                new CornerRadii(10, 10, 10, 10, false),
                null
        )));

        // Bell
        bellOn = new Image(getClass().getResource("/images/bell_on.png").toExternalForm());
        bellOff = new Image(getClass().getResource("/images/bell_off.png").toExternalForm());
        imgBell = new ImageView(isOn ? bellOn : bellOff);
        imgBell.setFitHeight(48);
        imgBell.setFitWidth(48);
        AnchorPane.setTopAnchor(imgBell, 0.0);
        AnchorPane.setLeftAnchor(imgBell,5.0);

        // Switch
        switchOn = new Image(getClass().getResource("/images/switch_on.png").toExternalForm());
        switchOff = new Image(getClass().getResource("/images/switch_off.png").toExternalForm());
        imgSwitch = new ImageView(isOn ? switchOn : switchOff);
        imgSwitch.setFitHeight(60);
        imgSwitch.setFitWidth(64);
        // Translating by -8 moves the switch up on screen without changing its layout bounds, so
        // the top anchor still counts as 0.
        imgSwitch.setTranslateY(-8);
        AnchorPane.setTopAnchor(imgSwitch, 0.0);
        AnchorPane.setRightAnchor(imgSwitch,0.0);

        // Text Label
        StackPane labelWrapper = new StackPane();
        labelWrapper.setAlignment(Pos.CENTER);
        label = new Label(isOn ? "Alertes activées" : "Alertes désactivées");
        label.setTextFill(Color.WHITE);
        label.setFont(Font.font("Verdana",FontWeight.NORMAL,14));
        labelWrapper.getChildren().add(label);
        AnchorPane.setBottomAnchor(labelWrapper,5.0);
        AnchorPane.setLeftAnchor(labelWrapper,0.0);
        AnchorPane.setRightAnchor(labelWrapper,0.0);

        this.getChildren().addAll(imgBell, imgSwitch,labelWrapper);

        // toggle() runs before the callback, so a callback that reads isOn() sees the new state.
        setOnMouseClicked(event -> {
            toggle();
            onToggled.run();
        });
    }

    /**
     * Repaints all three children and the background from the new flag, but does not run the
     * onToggled callback; calling it from code does not notify the caller.
     */
    public void toggle() {
        this.isOn = !isOn;
        if (isOn) {
            this.imgBell.setImage(bellOn);
            this.imgSwitch.setImage(switchOn);
            this.label.setText("Alertes activées");
            this.setBackground(new Background(new BackgroundFill(
                    Color.web("#23C359"),
                    new CornerRadii(10, 10, 10, 10, false),
                    null
            )));
        } else {
            this.imgBell.setImage(bellOff);
            this.imgSwitch.setImage(switchOff);
            this.label.setText("Alertes désactivées");
            this.setBackground(new Background(new BackgroundFill(
                    Color.web("#F99F2D"),
                    new CornerRadii(10, 10, 10, 10, false),
                    null
            )));
        }
    }

    public boolean isOn() {
        return isOn;
    }
}
