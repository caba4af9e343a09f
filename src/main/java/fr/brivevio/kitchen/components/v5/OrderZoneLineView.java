/*
 * Draws one kitchen order row as two coloured columns: a fixed-width quantity cell and a
 * stretching label cell, both tinted with the zone colour. Subclasses add more content under the
 * label and call setPrepared to switch the row between its normal look and its prepared look. The
 * prepared look is a green background, grey text and strikethrough. setPrepared relies on the
 * Label > TextFlow > Text nesting that createColumn builds, and on that Label staying the first
 * child of each column.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.ConfigurationManager;

import java.util.concurrent.ExecutorService;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class OrderZoneLineView extends HBox {

	/**
	 * Executor shared by every row view, for work that must not block the UI thread.
	 */
	protected static final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();

	/**
	 * Boxed so that null can mean "not loaded yet"; the first constructor call fills both flags
	 * from the app config, and every later instance reuses them.
	 */
	public static Boolean ingredientsIncluded;
	public static boolean filterBySupplementSuivi;

	/**
	 * Current state of the row, kept in step with the colour fields by setPrepared; subclasses may
	 * also flip it directly before calling setPrepared.
	 */
	protected boolean isPrepared;

	protected Color firstColumnBGColor;
	protected Color secondColumnBGColor;
	protected Color textColor;
	protected boolean strikeThrough;
	protected Color zoneColor;

	protected VBox firstColumn;
	protected VBox secondColumn;

	protected final OrderInfo order;

	protected OrderZoneLineView(OrderInfo order, OrderLineV5 orderLine, Color zoneColor) {
		this.order = order;
		this.zoneColor = zoneColor;

		// Both flags are loaded together, so filterBySupplementSuivi only holds its configured
		// value once the first row has been built.
		if (ingredientsIncluded == null) {
			ingredientsIncluded = ConfigurationManager.INSTANCE.appConfig.isIngredientIncluded();
			filterBySupplementSuivi = ConfigurationManager.INSTANCE.appConfig.getFilterBySupplementSuivi();
		}

		this.setBackground(
				new Background(new BackgroundFill(Color.WHITE, null, null)));
		this.setMinHeight(50);
		System.out.println("orderLine.quantity : " + orderLine.quantity);

		// Setting min, max and pref width all to 40 pins the quantity cell so it neither stretches
		// nor shrinks with the row.
		firstColumn = createColumn(zoneColor, String.valueOf(orderLine.quantity));
		firstColumn.setMinWidth(40);
		firstColumn.setMaxWidth(40);
		firstColumn.setPrefWidth(40);
		// deriveColor(0, 1, 1, 0.1) keeps hue, saturation and brightness and multiplies opacity by
		// 0.1, so an opaque zone colour becomes a 10% tint.
		secondColumn = createColumn(zoneColor.deriveColor(0, 1, 1, 0.1), orderLine.label);
		secondColumn.setPadding(new Insets(0, 5, 0, 5));
		// The label column takes all width left over after the 40-pixel quantity cell.
		HBox.setHgrow(secondColumn, Priority.ALWAYS);

		this.getChildren().addAll(firstColumn, secondColumn);

	}

	/**
	 * Builds VBox > Label > TextFlow > Text; the Label must remain child 0 because setPrepared
	 * reaches the Text through that exact path.
	 */
	private VBox createColumn(Color bgColor, String labelText) {
		System.out.println("labelText : " + labelText);
		VBox pane = new VBox();
		pane.setAlignment(Pos.CENTER);
		pane.setBackground(new Background(new BackgroundFill(bgColor, CornerRadii.EMPTY, Insets.EMPTY)));
		Text text = new Text(labelText);
		text.setFont(Font.font("Arial", FontWeight.BOLD, 18));
		text.setFill(Color.BLACK);

		TextFlow textFlow = new TextFlow(text);
		textFlow.setTextAlignment(TextAlignment.CENTER);

		Label label = new Label();
		label.setGraphic(textFlow);
		label.setWrapText(true);

		pane.getChildren().add(label);
		GridPane.setVgrow(pane, Priority.ALWAYS);
		return pane;
	}

	protected void setPrepared(boolean isPrepared) {
		this.isPrepared = isPrepared;

		firstColumnBGColor = isPrepared ? Color.web("#06C167") : zoneColor;
		// Same green as the quantity cell but with an alpha byte, so the label cell is a lighter
		// version of it.
		secondColumnBGColor = isPrepared ? Color.web("#06C16780") : zoneColor.deriveColor(0, 1, 1, 0.1);
		textColor = isPrepared ? Color.web("#5E5D5D") : Color.BLACK;
		strikeThrough = isPrepared;

		// The Label's text fill does not reach the Text used as its graphic, so fill and
		// strikethrough are also set on the Text itself.
		firstColumn.setBackground(
				new Background(new BackgroundFill(firstColumnBGColor, null, null)));
		((Label) firstColumn.getChildren().get(0)).setTextFill(textColor);
		((Text) ((TextFlow) ((Label) firstColumn.getChildren().get(0)).getGraphic()).getChildren().get(0))
				.setFill(textColor);
		((Text) ((TextFlow) ((Label) firstColumn.getChildren().get(0)).getGraphic()).getChildren().get(0))
				.setStrikethrough(strikeThrough);

		secondColumn.setBackground(
				new Background(new BackgroundFill(secondColumnBGColor, null, null)));
		((Label) secondColumn.getChildren().get(0)).setTextFill(textColor);
		((Text) ((TextFlow) ((Label) secondColumn.getChildren().get(0)).getGraphic()).getChildren().get(0))
				.setFill(textColor);
		((Text) ((TextFlow) ((Label) secondColumn.getChildren().get(0)).getGraphic()).getChildren().get(0))
				.setStrikethrough(strikeThrough);
	}

}
