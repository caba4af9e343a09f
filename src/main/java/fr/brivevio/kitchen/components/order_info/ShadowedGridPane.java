/*
 * GridPane drawn as a white card with rounded corners and a light drop shadow. The white
 * background is applied lazily during layout, and only when no background is set, so a color given
 * through setBackgroundColor or set earlier is kept.
 */
package fr.brivevio.kitchen.components.order_info;

import javafx.geometry.Insets;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class ShadowedGridPane extends GridPane {
    private final DropShadow shadow = new DropShadow();

    public ShadowedGridPane() {
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        // Shadow is offset 2 px right and down, black at 20% opacity.
        shadow.setColor(Color.rgb(0, 0, 0, 0.2));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // Checked on every layout pass, but it applies the default only once, because afterwards
        // the background is no longer null.
        if (getBackground() == null) {
            setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(10), Insets.EMPTY)));
            setEffect(shadow);
        }
    }

    public void setBackgroundColor(Color color) {
        setBackground(new Background(new BackgroundFill(color, new CornerRadii(10), Insets.EMPTY)));
        setEffect(shadow);
    }
}
