/*
 * Default tab behaviour that does nothing: no name, not selectable, and colour, selection and
 * click hooks with empty bodies unless overridden.
 */
package fr.brivevio.kitchen.components.menu_bar;

import javafx.scene.paint.Color;

/**
 * Interface that provide basic features for tabs
 *
 */
public interface BaseTab {
    default String getTabName() {
        return null;
    }
    default void setTabColors(Color selectedColor) {}
    default void setTabSelected(boolean isSelected) {}
    default void onTabClicked() { }
    default boolean isSelectable() {
        return false;
    }
}
