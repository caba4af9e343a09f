package fr.brivevio.kitchen.components.menu_bar;

import javafx.scene.paint.Color;
import javafx.scene.paint.Stop;

/**
 * Class to help calculate the color at specific percentage along the gradient.
 */
public class GradientColorHelper {

    // region Private Fields

    /**
     * The gradient stops to calculate the color from.
     */
    private final Stop[] gradientStops;

    // endregion

    // region Public Constructors

    /**
     * Constructor to initialize the GradientColorHelper with gradient stops.
     *
     * @param gradientStops The gradient stops to calculate the color from.
     */
    public GradientColorHelper(Stop[] gradientStops) {
        // Stops must be non-empty and ordered by increasing offset; getColorAt reads index 0 and
        // the last index directly.
        this.gradientStops = gradientStops;
    }

    // endregion

    // region Public methods

    /**
     * Get the color at a specific percentage along the gradient.
     *
     * @param percentage The percentage along the gradient (0.0 to 1.0).
     * @return The color at the specified percentage.
     */
    public Color getColorAt(double percentage) {
        // Values outside 0–1 clamp to the end colours. NaN passes neither test nor the loop and
        // ends as black.
        if (percentage <= 0) {
            return gradientStops[0].getColor();
        } else if (percentage >= 1.0) {
            return gradientStops[gradientStops.length - 1].getColor();
        } else {
            // Find the two surrounding color stops
            for (int i = 0; i < gradientStops.length - 1; i++) {
                double startPercentage = gradientStops[i].getOffset();
                double endPercentage = gradientStops[i + 1].getOffset();

                // At a shared offset the earlier segment wins, at its end colour. E.g. with stops
                // 0, 0.5, 1, the value 0.75 falls in the second segment at 0.5 of its length.
                if (percentage >= startPercentage && percentage <= endPercentage) {
                    double segmentPercentage = (percentage - startPercentage) / (endPercentage - startPercentage);
                    return interpolate(gradientStops[i].getColor(), gradientStops[i + 1].getColor(), segmentPercentage);
                }
            }
        }

        // Default to black if percentage is not within bounds
        return Color.BLACK;
    }

    // endregion

    // region Private methods

    /**
     * Interpolate between two colors based on the given percentage.
     *
     * @param startColor The starting color.
     * @param endColor The ending color.
     * @param percentage The percentage between the two colors (0.0 to 1.0).
     * @return The interpolated color.
     */
    private Color interpolate(Color startColor, Color endColor, double percentage) {
        // Channels are 0–1 doubles scaled to 0–255 and truncated. Opacity is not interpolated;
        // Color.rgb returns an opaque colour.
        int interpolatedRed = (int) ((startColor.getRed() + percentage * (endColor.getRed() - startColor.getRed())) * 255);
        int interpolatedGreen = (int) ((startColor.getGreen() + percentage * (endColor.getGreen() - startColor.getGreen())) * 255);
        int interpolatedBlue = (int) ((startColor.getBlue() + percentage * (endColor.getBlue() - startColor.getBlue())) * 255);

        return Color.rgb(interpolatedRed, interpolatedGreen, interpolatedBlue);
    }

    // endregion
}
