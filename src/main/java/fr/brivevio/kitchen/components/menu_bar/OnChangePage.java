package fr.brivevio.kitchen.components.menu_bar;

/**
 * Represents a listener for page change events in the menu bar controller.
 */
public interface OnChangePage {
    /**
     * This method is called when a page change event occurs in the menu bar controller.
     *
     * @param buttonText The text of the button clicked.
     */
    void onChangePage(String buttonText);
}
