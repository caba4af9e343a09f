/*
 * Stacks a TopBar above an AlternateOrdersView in a vertical box. Both given controllers are
 * passed to the top bar's controller, and the orders view takes all the extra height.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.components.menu_bar.MenuBarController;
import fr.brivevio.kitchen.controllers.AbstractController;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AlternateView extends VBox {
    public final TopBar topBar;
    public final AlternateOrdersView alternateOrdersView;

    public AlternateView(AbstractController abstractController, MenuBarController menuBarController) {
        topBar = new TopBar();
        topBar.getController().setAbstractController(abstractController);
        topBar.getController().setMenuBarController(menuBarController);
        alternateOrdersView = new AlternateOrdersView();
        VBox.setVgrow(alternateOrdersView, Priority.ALWAYS);
        getChildren().addAll(topBar, alternateOrdersView);
    }
}
