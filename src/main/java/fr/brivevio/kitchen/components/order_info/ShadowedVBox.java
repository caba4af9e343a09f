/*
 * VBox drawn as a white card with rounded corners and a light drop shadow, applied during the
 * first layout pass and only when no background has been set, so a background set earlier is kept.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Insets;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class ShadowedVBox extends VBox {

    private final DropShadow shadow = new DropShadow();

    public ShadowedVBox() {
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        // Same shadow as ShadowedGridPane: 2 px offset and black at 20% opacity.
        shadow.setColor(Color.rgb(0, 0, 0, 0.2));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Apply the background and effects if necessary
        if (getBackground() == null) {
            setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(10), Insets.EMPTY)));
            setEffect(shadow);
        }
    }
}
