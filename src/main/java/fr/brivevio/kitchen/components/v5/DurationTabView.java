/*
 * Draws a fixed 300-wide pill filled with a green-orange-red horizontal gradient, with a column
 * holding a white rounded label above a small triangle stacked over it. setDuration turns a minute
 * count into a fraction of maxDuration, capped at 1.0. It colours the triangle with the gradient
 * colour at that fraction through GradientColorHelper, then slides the label-and-triangle column
 * along the bar with a TranslateTransition. The same gradientStops array feeds both the pill fill
 * and the helper, so the marker colour matches the bar at its position. The constructor starts the
 * marker mid-bar in the mid-gradient colour.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.menu_bar.GradientColorHelper;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Duration;

/**
 * Green-to-red bar with a label and triangle marker whose position shows a duration against
 * maxDuration.
 */
public final class DurationTabView extends StackPane {

    /**
     * Built from the pill's own stops, so getColorAt(fraction) gives the bar colour at that
     * relative x position.
     */
    private final GradientColorHelper gradientColorHelper;

    private final Label durationLabel;
    private final Polygon triangle;
    /**
     * Moved as one unit by setTranslateX, so the label and the triangle always keep the same
     * horizontal offset from each other.
     */
    private final VBox durationIndicator;
    private final Rectangle pill;


    /**
     * Kept as a double so that setDuration divides fractionally, though every setter takes whole
     * minutes as an int.
     */
    private double maxDuration;
    /**
     * Fixed per instance; every setDuration animation runs for this length.
     */
    private final Duration animationSpeed;

    /**
     * Uses an 800 ms animation.
     */
    public DurationTabView(int maxDuration){this(maxDuration, 800.0);}

    public DurationTabView(int maxDuration, double animationSpeed) {
        // The 300 width matches the pill width that the position formulas assume.
        setMinWidth(300);
        setMaxWidth(300);
        setPrefWidth(300);
        setMinHeight(20);
        setMaxHeight(60);

        this.maxDuration = maxDuration;
        this.animationSpeed = Duration.millis(animationSpeed);


        this.pill = new Rectangle();
        pill.setWidth(300);
        pill.setHeight(25);
        pill.arcWidthProperty().set(20.0);
        pill.arcHeightProperty().set(20.0);

        Stop[] gradientStops = new Stop[]{
                new Stop(0.0, Color.web("#51AF4E")), //green
                new Stop(0.5, Color.web("#F4A725")), // orange
                new Stop(1.0, Color.web("#F00900"))  // red
        };
        // Coordinates 0,0 to 1,0 with proportional set to true run the gradient horizontally
        // across the pill's own width.
        LinearGradient gradient = new LinearGradient(
                0, 0, 1, 0, true, null,
                gradientStops
        );
        pill.setFill(gradient);

        this.durationLabel = new Label("...");
        durationLabel.setTextFill(Color.BLACK);
        durationLabel.setAlignment(Pos.CENTER);
        durationLabel.setFont(Font.font("Arial", FontWeight.BOLD, 10));

        durationIndicator = new VBox();
        durationIndicator.setTranslateY(21.5);


        this.triangle = new Polygon();
        // Upward-pointing triangle, 12 wide and 10 high, with its apex at x = 10.
        triangle.getPoints().addAll(4.0, 10.0, 16.0, 10.0, 10.0, 0.0);
        // With this shift the apex lands at x 35 inside the column, under the 60-wide label.
        triangle.setTranslateX(25.0);


        durationIndicator.setSpacing(6);
        durationIndicator.getChildren().addAll(durationLabel, triangle);
        durationLabel.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(15), null)));
        durationLabel.setPadding(new Insets(3, 6, 3,6));
        // This fixed 60 width is the value subtracted in the centring formula, and it is part of
        // the 64 used in setDuration.
        durationLabel.setMinWidth(60);
        durationLabel.setMaxWidth(60);


        this.gradientColorHelper = new GradientColorHelper(
                gradientStops
        );

        // Removes itself after one call, so only the first width change recentres the marker. For
        // width 300: 0.5 * (300 - 60) + 15 = 135.
        pill.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue) {
                double centerX = 0.5 * (newValue.doubleValue() - 60.0) + 15.0;

                // 0.5 is the orange stop, the colour of the bar's midpoint.
                triangle.setFill(gradientColorHelper.getColorAt(0.5));
                durationIndicator.setTranslateX(centerX);
                pill.widthProperty().removeListener(this);
            }
        });
        // Sets the starting state directly, because the listener only runs on a later width
        // change; the pill is already 300 wide here, so translateX becomes 135.
        triangle.setFill(gradientColorHelper.getColorAt(0.5));
        durationIndicator.setTranslateX(0.5 * (pill.getWidth() - 60.0) + 15.0);


        getChildren().addAll(pill, durationIndicator);
    }

    /**
     * A duration of 0 gives fraction 0.0 and the far-left position, while a negative duration also
     * takes the first branch and gives a negative fraction.
     */
    public void setDuration(int duration){
        final double percent;
        if(duration <= maxDuration){
            // maxDuration is a double, so this division is fractional, for example 15 / 30 = 0.5.
            // Values above the max clamp to 1.0 with the label ">30 min".
            percent = duration / maxDuration;
            durationLabel.setText(duration + " min");
        }else{
            percent = 1.0;
            // The cast drops the fraction, which is always zero because maxDuration only ever
            // comes from an int.
            durationLabel.setText(">" + (int)maxDuration + " min");
        }

        triangle.setFill(gradientColorHelper.getColorAt(percent));

        // For width 300, 0.0 maps to 2 and 1.0 maps to 0.5 * 0 + 236 + 2 = 238.
        final double xTranslation = percent * (pill.getWidth() - 64) + 2;
        // Each update animates from the left edge, not from the previous position.
        durationIndicator.setTranslateX(2.0);

        // Each call builds a new transition with no fromX, so it starts from the 2.0 just set.
        TranslateTransition transition = new TranslateTransition(animationSpeed, durationIndicator);
        transition.setToX(xTranslation);
        transition.setInterpolator(Interpolator.EASE_BOTH);
        transition.play();
    }

    public void setMaxDuration(int maxDuration) {
        // Only later setDuration calls use the new value; the current label and marker stay as
        // they are until then.
        this.maxDuration = maxDuration;
    }
}
