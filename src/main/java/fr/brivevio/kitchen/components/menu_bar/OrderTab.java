package fr.brivevio.kitchen.components.menu_bar;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * A Tab that displays finished orders for a specific order type (e.g., delivery, take-away, eat-in).
 * The right half of the tab displays the count of finished orders for the configured order type.
 * The text of the tab is the order type.
 * The left of the tab provides an indication of what tab is selected or not.
 */
public class OrderTab extends AnchorPane implements BaseTab {

    // region Private Fields

    /**
     * A Line indicating whether the tab is selected or not.
     */
    private final Line indicatorBar;

    /**
     * A Label displaying the type of orders this tab represents.
     */
    private final Label typeOrders;

    /**
     * A Label displaying the count of finished orders for this order type.
     */
    private final Label numOrders;

    /**
     * The colors to use when styling the tab.
     */
    private Color selectedColor = Color.GREEN;

    // endregion

    // region Public Constructors

    /**
     * Constructs an OrderTab instance with specified type.
     *
     * @param type The type of orders this tab represents (delivery, take-away, eat-in).
     */
    public OrderTab(String type) {
        // Setup the indicatorBar
        indicatorBar = new Line();
        indicatorBar.setStartY(0);
        // A Line is not resized by anchors, so the bar stays 55 px tall whatever the tab height.
        indicatorBar.setEndY(55);
        indicatorBar.setStrokeWidth(3);
        // Transparent rather than hidden when unselected, so the bar keeps its space and the
        // layout does not shift.
        indicatorBar.setStroke(Color.TRANSPARENT);

        // Initialize labels and styling
        typeOrders = new Label(type);
        typeOrders.setTextFill(Color.WHITE);
        typeOrders.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        // Empty until setNumberOrders is called.
        numOrders = new Label();
        numOrders.setTextFill(Color.BLACK);
        numOrders.setFont(Font.font("Arial", FontWeight.BOLD, 18));

        // Fixed 40 × 20 box on the right, with the count centred in it.
        VBox numOrdersWrapper = new VBox();
        numOrdersWrapper.setAlignment(Pos.CENTER);
        numOrdersWrapper.setMinHeight(20);
        numOrdersWrapper.setMaxHeight(20);
        numOrdersWrapper.setPrefHeight(20);
        numOrdersWrapper.setMinWidth(40);
        numOrdersWrapper.setMaxWidth(40);
        numOrdersWrapper.setPrefWidth(40);
        StackPane numOrdersPane = new StackPane();
        numOrdersPane.setAlignment(Pos.CENTER);
        numOrdersPane.getChildren().add(numOrders);
        numOrdersPane.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(2,2,2,2,false), Insets.EMPTY)));
        numOrdersPane.setPadding(new Insets(8, 5, 8, 5));
        numOrdersWrapper.getChildren().add(numOrdersPane);


        // Create the layout using AnchorPane
        getChildren().addAll(indicatorBar, typeOrders, numOrdersWrapper);
        // For the bar, the anchors only set its place at the left edge.
        setTopAnchor(indicatorBar, 0.0);
        setBottomAnchor(indicatorBar, 0.0);
        setLeftAnchor(indicatorBar, 0.0);

        setTopAnchor(typeOrders, 0.0);
        setBottomAnchor(typeOrders, 0.0);
        // The 16 px offset clears the 3 px indicator bar.
        setLeftAnchor(typeOrders, 16.0);

        setTopAnchor(numOrdersWrapper, 0.0);
        setBottomAnchor(numOrdersWrapper, 0.0);
        setRightAnchor(numOrdersWrapper, 8.0);
    }

    // endregion

    // region Public methods

    /**
     * Set whether this tab is the currently selected tab or not.
     *
     * @param isSelected True if the tab is selected, false otherwise.
     */
    @Override
    public void setTabSelected(boolean isSelected) {
        // Update the indicator bar
        indicatorBar.setStroke(isSelected ? selectedColor : Color.TRANSPARENT);

        // Update the text color of the type order and number order
        typeOrders.setTextFill(isSelected ? selectedColor : Color.WHITE);
        numOrders.setTextFill(isSelected ? selectedColor : Color.BLACK);
    }

    /**
     * Set the colors to use when styling the tab.
     *
     * @param selectedColor The colors to use when the tab is selected.
     */
    @Override
    public void setTabColors(Color selectedColor) {
        // Not applied to the current look; the colour shows from the next setTabSelected call.
        this.selectedColor = selectedColor;
    }

    /**
     * Get the type of orders this tab represents.
     *
     * @return A String representing the order type (delivery, take-away, eat-in).
     */
    @Override
    public String getTabName() {
        // The name is the label text, so it equals the type given to the constructor. The
        // controller passes it to its click listener.
        return typeOrders.getText();
    }

    /**
     * Set the number of orders to display in the tab.
     *
     * @param numberOrders The number of finished orders for this order type.
     */
    public void setNumberOrders(int numberOrders) {
        numOrders.setText(String.valueOf(numberOrders));
    }

    @Override
    public boolean isSelectable() {
        // Always true, so clicking this tab takes the selection from any other tab.
        return true;
    }

    // endregion
}
