package fr.brivevio.kitchen.components.menu_bar;

/**
 * Represents a listener for mode change events in the menu bar controller.
 */
public interface OnChangeMode {
    /**
     * No range for mode is set here; its meaning is left to the caller.
     */
    void onChangeMode(int mode);
}
