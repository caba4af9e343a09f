package fr.brivevio.kitchen.components.menu_bar;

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
 * A Tab that shows a colored Pill the programmer can set its duration. <br/>
 * The pill wlll set the color from GREEN, ORANGE, RED based on Set durations
 * from 0 to maxDuration.
 */
public final class DurationTab extends VBox implements BaseTab {

	// region Private Fields

	/**
	 * The maximum duration of the pill. <br>
	 * Used to calculate the position of the indicator along the pill.
	 */
	private double maxDuration;

	/**
	 * The duration of the indicator's move animation.
	 */
	private final Duration animationSpeed;

	/**
	 * The pill. <br>
	 * Is an stylized rect, with rounded arcs to keep it smooth in the corners.
	 */
	private final Rectangle pill;

	/**
	 * The VBox that displays the duration of the pill. <br>
	 * Displays a Rounded Label that displays a white background with the duration
	 * in minutes. <br>
	 * This will also get a triangle that is colored by the duration.
	 */
	private final VBox durationIndicator;
	/**
	 * The triangle that gets colored by the duration. <br>
	 * Will change the color to GradientColorHelper.getColorAt(percentage), passing
	 * a value to positive Infinity, will bind it to the end of the gradient, and
	 * display a solid red triangle.
	 */
	private final Polygon triangle;
	/**
	 * The label that displays the duration in minutes.
	 */
	private final Label durationLabel;

	/**
	 * A color helper, responsible for calculating the color for the triangle.
	 */
	private final GradientColorHelper gradientColorHelper;

	/**
	 * The percentage of the last set duration, 0.5 until a duration is set.
	 */
	private double currentPercent = 0.5;

	/**
	 * The last started move animation of the indicator.
	 */
	private TranslateTransition indicatorTransition;

	// endregion

	/**
	 * Creates a new DurationTab with a default animation speed. <br>
	 * 
	 * @param maxDuration the maximum duration of the pill.
	 */
	// region Public Constructors
	public DurationTab(int maxDuration) {
		this(maxDuration, 800);
	}

	/**
	 * Creates a new Duration Tab.
	 *
	 * @param maxDuration    the maximum duration of the pill.
	 * @param animationSpeed the duration of the move animation, in milliseconds.
	 */
	public DurationTab(int maxDuration, double animationSpeed) {
		// Set some styling defaults
		this.setMinHeight(20);
		// Height is kept between 20 and 60 px.
		this.setMaxHeight(60);
		this.setAlignment(Pos.CENTER);

		this.maxDuration = maxDuration;
		this.animationSpeed = Duration.millis(animationSpeed);

		// Setup the pill
		pill = new Rectangle();
		// The pill tracks the tab width less 20 px, so it resizes with the menu bar.
		pill.widthProperty().bind(this.widthProperty().subtract(20));

		pill.setHeight(20);
		pill.arcWidthProperty().set(10);
		pill.arcHeightProperty().set(10);

		// Set the gradient
		Stop[] gradientStops = new Stop[] { new Stop(0, Color.web("#51AF4E")), new Stop(0.5, Color.web("#F4A725")),
				new Stop(1f, Color.web("#F00900")) };

		// Proportional left-to-right gradient: stop offsets map to fractions of the pill width.
		LinearGradient gradient = new LinearGradient(0, 0, 1, 0, true, null, gradientStops);
		pill.setFill(gradient);

		durationLabel = new Label("...");
		durationLabel.setTextFill(Color.BLACK);
		durationLabel.setAlignment(Pos.CENTER);
		durationLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));

		durationIndicator = new VBox();

		// setup the triangle
		triangle = new Polygon();
		triangle.getPoints().addAll(Double.valueOf(4), Double.valueOf(10), Double.valueOf(16), Double.valueOf(10),
				Double.valueOf(10), Double.valueOf(20));

		// Move it to put it under the middle of the label.
		triangle.setTranslateX(30);

		// Add the spacing and the childs
		durationIndicator.setSpacing(6);
		durationIndicator.getChildren().addAll(durationLabel, triangle);

		// Setup the label
		durationLabel.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(15), null)));
		durationLabel.setPadding(new Insets(5, 8, 5, 8));
		// Fixed 70 px width. The 70 subtracted in both indicator position formulas relies on it,
		// so change them together.
		durationLabel.setMinWidth(70);
		durationLabel.setMaxWidth(70);

		// Built from the same stops as the pill, so the triangle colour matches the pill under the
		// indicator.
		gradientColorHelper = new GradientColorHelper(gradientStops);

		// place the indicator at the current percentage of the pill once its width is known
		pill.widthProperty().addListener(new ChangeListener<Number>() {
			// One-shot listener that removes itself after the first width change, so later resizes
			// do not recentre the indicator.
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Same formula as setDuration, at the last set percentage (50% until one is set).
				// E.g. a 270 px pill at 50% gives 0.5 × 200 + 15 = 115.
				double centerX = currentPercent * (newValue.doubleValue() - 70) + 15;
				triangle.setFill(gradientColorHelper.getColorAt(currentPercent));
				if (indicatorTransition != null) {
					indicatorTransition.stop();
				}
				durationIndicator.setTranslateX(centerX);
				pill.widthProperty().removeListener(this);
			};
		});

		// Spacing
		this.setSpacing(6);
		this.getChildren().addAll(durationIndicator, pill);
	}

	// endregion

	// region Public methods

	/**
	 * Sets the duration of the pill.
	 *
	 * @param duration the duration in minutes.
	 */
	public void setDuration(int duration) {
		double percent;
		if (duration <= maxDuration) {
			// An int divided by the double field gives a fractional result, e.g. 15 of 30 gives
			// 0.5. A negative duration gives a negative percent and the first stop's colour.
			percent = duration / maxDuration;
			durationLabel.setText(duration + " min");
		} else {
			// Above the maximum, the indicator is clamped to the right end and the label reads
			// e.g. ">30 min".
			percent = 1D;
			durationLabel.setText(">" + (int) maxDuration + " min");
		}

		triangle.setFill(gradientColorHelper.getColorAt(percent));
		currentPercent = percent;

		// move the indicator
		double xTranslation = (percent * (pill.getWidth() - 70) + 15);
		// Set the transitions
		TranslateTransition transition = new TranslateTransition(animationSpeed, durationIndicator);
		transition.setToX(xTranslation);
		transition.setInterpolator(Interpolator.EASE_BOTH);
		transition.play();
		indicatorTransition = transition;
	}

	/**
	 * Set max duration.
	 *
	 * @param maxDuration the maximum duration of the pill.
	 */
	public void setMaxDuration(int maxDuration) {
		// Does not move the indicator or change the label; the new maximum applies from the next
		// setDuration call.
		this.maxDuration = maxDuration;
	}

	// endregion
}
