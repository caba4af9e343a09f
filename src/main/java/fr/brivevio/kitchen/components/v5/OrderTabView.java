/*
 * Tab header for one category of orders. A thin indicator bar sits above a row that holds the
 * category name and a white badge with the order count. The three nodes start unselected: a
 * transparent bar, a white name and a black count. setTabSelected switches all three to the
 * selected red together or restores those starting colours. The tab's name is the text passed to
 * the constructor, and the count shows whatever number was last given to setNumberOrders.
 */
package fr.brivevio.kitchen.components.v5;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class OrderTabView extends VBox {

    /**
     * Width is bound to the tab's width, so the bar always spans the whole tab; only its fill
     * changes.
     */
    private final Rectangle indicatorBar;
    /**
     * The one colour shared by the bar, the name and the count when selected.
     */
    private final Color selectedColor = Color.web("#FB5B4D");

    private final Label typeOrders;
    private final Label numOrders;

    public OrderTabView(String type) {
        super();
        this.setAlignment(Pos.TOP_CENTER);
        this.setSpacing(5);

        indicatorBar = new Rectangle();
        indicatorBar.setHeight(3);
        indicatorBar.setFill(Color.TRANSPARENT);
        // Binding rather than setting once keeps the bar matched to the tab when the layout
        // resizes it.
        indicatorBar.widthProperty().bind(this.widthProperty());

        typeOrders = new Label(type);
        typeOrders.setTextFill(Color.WHITE);
        typeOrders.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        numOrders = new Label();
        numOrders.setTextFill(Color.BLACK);
        numOrders.setFont(Font.font("Arial", FontWeight.BOLD, 18));

        StackPane numOrdersPane = new StackPane();
        numOrdersPane.setAlignment(Pos.CENTER);
        numOrdersPane.getChildren().add(numOrders);
        // A white badge with slightly rounded corners; the padding keeps a one-digit count from
        // touching the badge edges.
        numOrdersPane.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(2), Insets.EMPTY)));
        numOrdersPane.setPadding(new Insets(8,5,8,5));

        HBox content = new HBox();
        content.setAlignment(Pos.CENTER);
        content.setSpacing(10);
        content.setPadding(new Insets(0, 10, 0, 10));
        content.getChildren().addAll(typeOrders, numOrdersPane);

        // The margin puts 5 pixels between the indicator bar and the content row, on top of the
        // VBox spacing of 5.
        VBox.setMargin(content, new Insets(5, 0, 0, 0));
        getChildren().addAll(indicatorBar, content);
    }

    /**
     * When not selected, each node goes back to the colour set in the constructor, so the tab can
     * be toggled any number of times.
     */
    public void setTabSelected(boolean isSelected) {
        indicatorBar.setFill(isSelected ? selectedColor : Color.TRANSPARENT);
        typeOrders.setTextFill(isSelected ? selectedColor : Color.WHITE);
        numOrders.setTextFill(isSelected ? selectedColor : Color.BLACK);
    }

    /**
     * Returns the type text given at construction, which identifies the tab.
     */
    public String getTabName() {
        return typeOrders.getText();
    }
    /**
     * Shows the plain decimal value; a negative number would display with its minus sign.
     */
    public void setNumberOrders(int numberOrders) {
        numOrders.setText(String.valueOf(numberOrders));
    }
}
