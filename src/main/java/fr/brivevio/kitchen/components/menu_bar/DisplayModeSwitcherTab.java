/*
 * Offers three display-mode buttons under a "Mode" title: "Par ligne" across the first grid row,
 * then "Supp" and "Supp global" side by side. Clicking a button turns its label red, turns the
 * previous selection's label black, and passes the button's mode number (1, 2 or 3) to
 * OnChangeMode. The constructor highlights the button that matches the starting displayMode
 * without calling the callback.
 */
package fr.brivevio.kitchen.components.menu_bar;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class DisplayModeSwitcherTab extends VBox implements BaseTab {
    private final VBox btnModeItems;
    private final VBox btnModeSupplements;
    private final VBox btnModeGlobalSupplements;
    /**
     * This is the button whose label is currently red; it stays null until a mode is selected.
     */
    private VBox currentSelection;

    public DisplayModeSwitcherTab(int displayMode, OnChangeMode onChangeMode) {
        setPadding(new Insets(10));
        setAlignment(Pos.CENTER);
        setSpacing(10);
        final Label lblMode = new Label("Mode");
        lblMode.setFont(Font.font("Verdana", 16));
        lblMode.setTextFill(Color.WHITE);

        // Grid pane
        final GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);

        final ColumnConstraints col1 = new ColumnConstraints();
        // Two columns of half the width each; the first button spans both.
        col1.setPercentWidth(50);
        final ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(50);
        grid.getColumnConstraints().addAll(col1, col2);

        final RowConstraints row1 = new RowConstraints();
        // Each button row is kept at least 40 pixels tall.
        row1.setMinHeight(40);
        final RowConstraints row2 = new RowConstraints();
        row2.setMinHeight(40);
        grid.getRowConstraints().addAll(row1, row2);

        // Display mode buttons
        btnModeItems = createModeSwitchingButton("Par ligne", 1, onChangeMode);
        btnModeSupplements = createModeSwitchingButton("Supp", 2, onChangeMode);
        btnModeGlobalSupplements = createModeSwitchingButton("Supp\nglobal", 3, onChangeMode);

        grid.add(btnModeItems, 0, 0, 2, 1);
        grid.add(btnModeSupplements, 0, 1);
        grid.add(btnModeGlobalSupplements, 1, 1);

        getChildren().addAll(lblMode, grid);

        // Set mode
        switch (displayMode) {
            case 0, 1 ->
                selectMode(btnModeItems);
            case 2 ->
                selectMode(btnModeSupplements);
            case 3 ->
                selectMode(btnModeGlobalSupplements);
            default -> {
            }
        }
    }

    private VBox createModeSwitchingButton(String text, int mode, OnChangeMode onChangeMode) {
        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);
        button.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(10), null)));
        button.setAlignment(Pos.CENTER);

        Label lblText = new Label(text);
        lblText.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        lblText.setWrapText(true);
        lblText.setTextAlignment(TextAlignment.CENTER);
        button.getChildren().addAll(lblText);

        // The highlight changes before the callback runs, and clicking the button that is already
        // selected reports its mode again.
        button.setOnMouseClicked(event -> {
            // Update current mode
            selectMode(button);
            onChangeMode.onChangeMode(mode);
        });

        return button;
    }

    /**
     * This relies on each button's first child being its Label, as createModeSwitchingButton
     * builds it; the cast fails for any other layout.
     */
    private void selectMode(VBox button) {
        if (currentSelection != null) {
            ((Label) currentSelection.getChildren().get(0)).setTextFill(Color.BLACK);
        }
        currentSelection = button;
        ((Label) currentSelection.getChildren().get(0)).setTextFill(Color.RED);
    }
}
