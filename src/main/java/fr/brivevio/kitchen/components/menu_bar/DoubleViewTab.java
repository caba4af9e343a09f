package fr.brivevio.kitchen.components.menu_bar;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * This is a tab that contains two views.
 * Only one of the two views is visible at a time.
 */
public class DoubleViewTab extends StackPane implements BaseTab {

    public final Node view1;
    public final Node view2;

    // region Public Constructors

    public DoubleViewTab(Node view1, Node view2) {
        // Add the views
        this.view1 = view1;
        this.view2 = view2;

        // Both views stay children and stay managed, so the pane sizes to fit the larger one even
        // while it is hidden.
        getChildren().addAll(view1, view2);

        // Show the first view by default
        showView(1);
    }

    // endregion

    // region Public methods

    /**
     * Show the view with the specified number.
     *
     * @param numView 1 or 2
     */
    public final void showView(int numView) {
        // Any number other than 2, including 0 or a negative, shows the first view.
        view1.setVisible(numView != 2);
        view2.setVisible(numView == 2);
    }

    // endregion
}
