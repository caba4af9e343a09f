/*
 * Extends the two-column row for the V5 kitchen screen by adding comments and filtered supplements
 * under the label. The row reads its initial prepared state from
 * FabricationBlockV5Controller.ordersCache. When current orders are shown, a click does several
 * things in turn: it toggles the state, writes the new status into that cache for every grouped
 * entry, and submits a MultiStatusUpdateJob. It then recolours the row, posts a
 * LineStatusChangedEvent and, if a label printer is connected, prints labels on the background
 * executor. The comment pane is added before the supplement pane, so comments appear above
 * supplements. Supplements must be drawn before setSupplementsColor runs, because it reads the
 * supplement pane's first child.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class OrderZoneLineViewKitchenV5 extends OrderZoneLineView {

	private final VBox supplementsPane;
	private final VBox commentPane = new VBox();
	private final OrderCacheData orderCachedData;

	public OrderZoneLineViewKitchenV5(OrderInfo order, OrderLineKitchenV5 orderLine, Color zoneColor) {
		super(order, orderLine, zoneColor);

		commentPane.setAlignment(Pos.CENTER);
		// Added after the label so the label stays child 0 of the column, as setPrepared requires.
		secondColumn.getChildren().add(commentPane);

		supplementsPane = new VBox();
		supplementsPane.setAlignment(Pos.CENTER);
		secondColumn.getChildren().add(supplementsPane);

		// Cached statuses for this order, looked up by its id; allPrepared and the click handler
		// both read and write through it.
		this.orderCachedData = FabricationBlockV5Controller.ordersCache.get(order.getId());

		List<OrderLine> lines = orderLine.lines;

		// Precondition: lines holds at least one entry, since the next steps read lines.get(0).
		setPrepared(allPrepared(lines));

		// Only the first entry's supplements and comments are drawn, for the whole group.
		OrderLine firstOrderLine = lines.get(0);
		LineOrder line = firstOrderLine.line;
		Item item = firstOrderLine.item;

		if (item != null) {
			// An item row shows the item comment and the line comment; a line without an item
			// shows only the line comment.
			drawSupplements((List) item.getSupplementCollection(), item.getComment(), line.getComment(), ingredientsIncluded);
		} else {
			drawSupplements(line.getSupplementCollection(), null, line.getComment(), ingredientsIncluded);
		}
		setCommentColor();
		setSupplementsColor();

		// Rows can only be toggled by click on the current-orders screen; elsewhere they are
		// display-only.
		if (FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS) {
			setOnMouseClicked(event -> {
				isPrepared = !isPrepared;
				Collection<Item> allItems = line.getItemCollection();

				final String newStatus;
				// For a whole line that has sub-items, marking it prepared gives "prepared" only
				// if every item's cached status is prepared or finished, otherwise "init". For
				// example, items in prepared and pending states give "init". Unmarking gives
				// "pending".
				if (item == null && !allItems.isEmpty()) {
					if (isPrepared) {
						boolean allItemsPrepared = allItems.stream().allMatch(_item -> {
							final String itemStatus = this.orderCachedData.itemsCache.getStatus(_item);
							return "prepared".equalsIgnoreCase(itemStatus) || "finished".equalsIgnoreCase(itemStatus);
						});
						newStatus = allItemsPrepared ? "prepared" : "init";
					} else {
						newStatus = "pending";
					}
				} else {
					newStatus = isPrepared ? "prepared" : "pending";
				}

				// The cache is updated locally before the job is submitted, so the next
				// allPrepared check sees the new status at once.
				lines.forEach(lineEntry -> {
					if (lineEntry.item != null) {
						this.orderCachedData.itemsCache.setStatus(lineEntry.item, newStatus);
					} else {
						this.orderCachedData.linesCache.setStatus(lineEntry.line, newStatus);
					}
				});

				FabricationBlockV5Controller.jobManager.submitJob(new MultiStatusUpdateJob(lines, newStatus));

				// The row looks prepared even when the status chosen is "init", matching
				// allPrepared, which counts "init" as prepared.
				setPrepared(isPrepared);
				setCommentColor();
				setSupplementsColor();
				Utils.eventBus.post(new LineStatusChangedEvent(order, isPrepared));

				// Print labels for the prepared lines in the background
				if (OrderBlockViewController.isLabelPrinterConnected && isPrepared) {
					bgExecutor.execute(() -> {
						// The total counts item quantity where an item exists and line quantity
						// otherwise. For entry quantities 2 and 3, numProducts is 5 and printLabel
						// receives start offsets 0 and then 2.
						int numProducts = lines.stream().mapToInt(currentLine -> (int) (currentLine.item != null ? currentLine.item.getQuantity() : currentLine.line.getQuantity())).sum();
						AtomicInteger start = new AtomicInteger();
						lines.forEach(currentLine -> {
							OrderBlockViewController.printLabel(order, currentLine.item, currentLine.line, numProducts, start.get());
							start.addAndGet((int) (currentLine.item != null ? currentLine.item.getQuantity() : currentLine.line.getQuantity()));
						});
					});
				}
			});
		}
	}

	/**
	 * Returns true when every status is init, prepared or finished, compared case-insensitively,
	 * and stops at the first other status. A null status counts as not prepared, and an empty list
	 * gives true.
	 */
	private boolean allPrepared(List<OrderLine> lines) {
		boolean allPrepared = true;
		for (OrderLine line : lines) {
			String status = line.item != null
					? this.orderCachedData.itemsCache.getStatus(line.item)
					: this.orderCachedData.linesCache.getStatus(line.line);
			allPrepared &= "init".equalsIgnoreCase(status) ||
					"prepared".equalsIgnoreCase(status)
					|| "finished".equalsIgnoreCase(status);
			if (!allPrepared)
				break;
		}
		return allPrepared;
	}

	private void drawSupplements(List<Supplement> supplements, String itemComment, String lineComment, boolean ingredientsIncluded) {
		TextFlow tfSupplements = new TextFlow();
		tfSupplements.setLineSpacing(2);
		tfSupplements.setTextAlignment(TextAlignment.CENTER);

		if (itemComment != null && !itemComment.isBlank()) {
			addComment("\"" + itemComment + "\"");
		}
		if (lineComment != null && !lineComment.isBlank()) {
			addComment("\"" + lineComment + "\"");
		}

		// Keeps supplements marked for kitchen display that are not supplementSuivi. Ingredients
		// flagged as included are kept only when the ingredientsIncluded setting is on.
		List<Supplement> filteredSupplements = supplements.stream()
				.filter(supplement -> supplement.getDisplayInKitchen() &&
						!supplement.getSupplementSuivi() &&
						(!supplement.getIsIngredient() || !supplement.getIngredientIncluded() || ingredientsIncluded))
				.collect(Collectors.toList());

		for (int i = 0; i < filteredSupplements.size(); i++) {
			Supplement supplement = filteredSupplements.get(i);
			String alias = supplement.getAlias();
			// The alias is used unless it is blank, "Sans " or "Sans null"; in those cases the
			// supplement name is shown.
			String supplementName = (alias != null && !alias.isBlank() && !alias.equals("Sans ") && !alias.equals("Sans null")) ? alias : supplement.getName();
			StringBuilder nameSupplementBuilder = new StringBuilder();

			// A count prefix, formatted by Utils.printIntValue, is added only for quantities above
			// 1.
			if (supplement.getQuantity() > 1) {
				nameSupplementBuilder.append(Utils.printIntValue(supplement.getQuantity())).append(" ");
			}
			nameSupplementBuilder.append(supplementName);

			addSupplement(tfSupplements, nameSupplementBuilder.toString(), supplement);

			// With one-per-line display, a newline goes between supplements but not after the last
			// one.
			if (ConfigurationManager.INSTANCE.appConfig.getDisplaySupplementsOnOwnLines() && i < filteredSupplements.size() - 1) {
				tfSupplements.getChildren().add(new Text("\n"));
			}
		}

		// Clearing first keeps the TextFlow as the only child, which setSupplementsColor reads at
		// index 0.
		supplementsPane.getChildren().clear();
		supplementsPane.getChildren().add(tfSupplements);
	}

	private void addSupplement(TextFlow tfSupplements, String supplementName, Supplement supplement) {
		Label lblSupplement = new Label(supplementName);
		// Text is black only when zoneColor is the Color.WHITE constant itself; otherwise it is
		// white.
		lblSupplement.setTextFill(zoneColor == Color.WHITE ? Color.BLACK : Color.WHITE);
		lblSupplement.setFont(Font.font("Arial", FontWeight.NORMAL, 17));

		StackPane stackPane = new StackPane(lblSupplement);
		stackPane.setPadding(new Insets(2, 4, 2, 4));
		// The supplement is stored on the node so setSupplementsColor can later pick its colour
		// without a separate lookup.
		stackPane.getProperties().put("supplement", supplement);
		tfSupplements.getChildren().add(stackPane);

		if (!ConfigurationManager.INSTANCE.appConfig.getDisplaySupplementsOnOwnLines()) {
			HBox emptySpace = new HBox();
			emptySpace.setMinWidth(6);
			tfSupplements.getChildren().add(emptySpace);
		}
	}

	/**
	 * Only StackPane children are recoloured, so spacers and newline Text nodes are skipped.
	 * Prepared rows use green first, and a supplement whose name starts with "Sans " is red.
	 * Otherwise the supplement's own colour is used, with a fallback to the zone colour when it is
	 * missing or Color.web rejects it.
	 */
	private void setSupplementsColor() {
		Node node = supplementsPane.getChildren().get(0);
		if (node instanceof TextFlow) {
			TextFlow supplements = (TextFlow) node;
			for (Node subNode : supplements.getChildren()) {
				if (subNode instanceof StackPane) {
					StackPane pane = (StackPane) subNode;
					Supplement supplement = (Supplement) subNode.getProperties().get("supplement");
					Color color;
					if (isPrepared) {
						color = Color.web("#03C167");
					} else if (supplement == null) {
						color = zoneColor;
					} else if (supplement.getName().startsWith("Sans ")) {
						color = Color.RED;
					} else {
						String colorSupplement = supplement.getColorSupplement();
						if (colorSupplement != null && !colorSupplement.isEmpty()) {
							try {
								color = Color.web(colorSupplement);
							} catch (Exception e) {
								color = zoneColor;
							}
						} else {
							color = zoneColor;
						}
					}
					pane.setBackground(new Background(new BackgroundFill(color, new CornerRadii(5), Insets.EMPTY)));
				}
			}
		}
	}

	/**
	 * Each comment adds a padded box followed by a 6-pixel spacer, so comment boxes sit at even
	 * child indexes.
	 */
	private void addComment(String comment) {
		Text text = new Text(comment);
		text.setFont(Font.font("Arial", FontWeight.BOLD, 17));
		text.setFill(zoneColor == Color.WHITE ? Color.BLACK : Color.WHITE);

		TextFlow textFlow = new TextFlow(text);
		textFlow.setTextAlignment(TextAlignment.CENTER);

		Label label = new Label();
		label.setGraphic(textFlow);
		label.setWrapText(true);

		StackPane stackPane = new StackPane(label);
		stackPane.setPadding(new Insets(2, 4, 2, 4));

		VBox emptySpace = new VBox();
		emptySpace.setMinHeight(6);

		commentPane.getChildren().addAll(stackPane, emptySpace);
	}

	/**
	 * Recolours only child 0 of the comment pane, the first comment box, using green when prepared
	 * and the zone colour otherwise.
	 */
	private void setCommentColor() {
		if (commentPane != null && !commentPane.getChildren().isEmpty()) {
			StackPane pane = (StackPane) commentPane.getChildren().get(0);

			Color color;
			if (isPrepared) {
				color = Color.web("#03C167");
			} else {
				color = zoneColor;
			}

			pane.setBackground(new Background(new BackgroundFill(color, new CornerRadii(5), Insets.EMPTY)));
			((Label) pane.getChildren().get(0)).setTextFill(zoneColor == Color.WHITE ? Color.BLACK : Color.WHITE);
		}
	}
}
