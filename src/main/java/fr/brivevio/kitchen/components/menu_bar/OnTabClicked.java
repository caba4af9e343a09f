package fr.brivevio.kitchen.components.menu_bar;

/**
 * Represents a listener for click events on a tab in the menu bar controller.
 */
public interface OnTabClicked {
    /**
     * Receives the tab name, never null, and fires again when a tab is re-clicked.
     */
    void onTabClicked(String tabName);
}
