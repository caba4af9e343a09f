package fr.brivevio.kitchen.components.menu_bar;

import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;

/**
 * This class will represent the menu bar
 * It will contain the tabs
 */
public class MenuBarView extends VBox {

    // region Private Fields

    private final double width;
    /**
     * Primary screen height, not the bar's laid-out height. All height percentages are taken from
     * it.
     */
    private final double height;

    /**
     * A controller for the menu bar, responsible for managing its behavior and interactions.
     */
    private final MenuBarController controller;

    /**
     * The color used to highlight the selected tab.
     */
    private Color selectedColor = Color.GREEN;

    // endregion

    // region Public Constructors

    /**
     * Constructs a new MenuBarView instance with specified width.
     *
     * @param width The width of the menu bar.
     */
    public MenuBarView(double width) {
        // Calculate the height of the menu bar
        Rectangle2D screenDimensions = Screen.getPrimary().getBounds();

        // Initialize fields
        this.width = width;
        // E.g. on a 1080 px screen, 0.1 gives a 108 px tab.
        this.height = screenDimensions.getHeight();

        // Set padding and spacing for the menu bar
        this.setSpacing(10);
        this.setPadding(new Insets(10, 0, 20, 0));

        // Set the width of the menu bar
        this.setPrefWidth(width);
        // Min, pref and max are equal, so the width is fixed.
        this.setMaxWidth(width);
        this.setMinWidth(width);

        // Set the height and create the controller
        this.setPrefHeight(height);
        // The controller constructor only stores this reference.
        controller = new MenuBarController(this);
    }

    // endregion

    // region Public methods

    /**
     * Sets the background color of the menu bar.
     *
     * @param backgroundColor The color to set as the background.
     */
    public void setBackgroundColor(Color backgroundColor) {
        // Replaces any existing background with a square-cornered fill.
        this.setBackground(new Background(new BackgroundFill(backgroundColor, null, null)));
    }

    /**
     * Sets the color used to highlight the selected tab.
     *
     * @param selectedColor The color to set for the selected tab.
     */
    public void setColors(Color selectedColor) {
        // Read only when a tab is added through addTab(tab, percent); tabs already added keep
        // their colour.
        this.selectedColor = selectedColor;
    }

    /**
     * Add a tab to the menu bar.
     * This method will also automatically calculate the height of the tab based on the percentage of the menu bar height.
     *
     * @param tab The tab to add to the menu bar.
     * @param barHeightPercent The height of the tab as a percentage of the menu bar height; e.g. 0.1 for 10%.
     */
    public void addTab(BaseTab tab, double barHeightPercent) {
        tab.setTabColors(selectedColor);

        // Set the height of the tab
        Region tabNode = (Region) tab;
        // Equal min, pref and max keep the VBox from growing or shrinking the tab.
        tabNode.setPrefHeight(barHeightPercent * height);
        tabNode.setMinHeight(barHeightPercent * height);
        tabNode.setMaxHeight(barHeightPercent * height);

        // Add the tab to the menu bar
        this.add(tabNode);
    }

    /**
     * Add a node to the menu bar.
     * To use for all nodes that are not tabs and don't need to have a specific height.
     *
     * @param node The node to add to the menu bar.
     */
    public void add(Node node) {
        this.getChildren().add(node);
    }

    /**
     * Add a region to the menu bar.
     *
     * @param node The region to add to the menu bar.
     * @param barWidthPercent The width of the region as a percentage of the menu bar width; e.g. 0.1 for 10%.
     * @param barHeightPercent The height of the region as a percentage of the menu bar height; e.g. 0.1 for 10%.
     */
    public void add(Region node, double barWidthPercent, double barHeightPercent) {
        // Set the height and width of the region
        node.setMinWidth(barWidthPercent * width);
        // Only min and max are set. With them equal, the region is fixed at that size whatever its
        // preferred size.
        node.setMaxWidth(barWidthPercent * width);

        node.setMinHeight(barHeightPercent * height);
        node.setMaxHeight(barHeightPercent * height);

        // Add the region to the menu bar
        this.getChildren().add(node);
    }

    /**
     * Get the controller of the menu bar.
     *
     * @return The controller of the menu bar.
     */
    public MenuBarController getController() {
        return controller;
    }

    // endregion
}
