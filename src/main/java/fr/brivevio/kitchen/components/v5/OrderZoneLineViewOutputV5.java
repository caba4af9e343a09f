/*
 * Builds one output-screen row for an order line inside a zone, and lets staff toggle the row
 * between prepared and not prepared. The constructor reads the order's shared validation cache and
 * derives the prepared state from it. When supplement display is on, it fills the comment and
 * supplement panes in the second column and colours them. When current orders are shown, a click
 * flips every line and supplement in the row, queues a LineValidUpdateJob, recomputes the state,
 * recolours the row and posts a LineStatusChangedEvent. The colouring methods read back the nodes
 * that drawSupplements and addComment created, so they must run after them.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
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

public class OrderZoneLineViewOutputV5 extends OrderZoneLineView {

    private final VBox supplementsPane;
    private final VBox commentPane;
    /**
     * Validation state for the whole order, shared by every row of the same order id, so a click
     * on one row changes what the other rows read.
     */
    private final OrderCacheData orderCachedData;

    public OrderZoneLineViewOutputV5(OrderInfo order, OrderLineOutputV5 orderLine, Color zoneColor) {
        super(order, orderLine, zoneColor);
        List<OrderLine> lines = orderLine.lines;
        List<Supplement> supplements = orderLine.supplements;

        // Fetched by order id from the static cache, so a row rebuilt for the same order keeps its
        // earlier validation marks.
        this.orderCachedData = FabricationBlockV5Controller.ordersCache.get(order.getId());

        // Both panes exist only under the same condition that later guards drawing and
        // recolouring, so those paths never touch a null pane.
        if (lines != null && ConfigurationManager.INSTANCE.appConfig.getOutputScreenDisplaySupplements()) {
            commentPane = new VBox();
            commentPane.setAlignment(Pos.CENTER);
            // The comment pane is added before the supplements pane, so comments sit above the
            // supplements.
            secondColumn.getChildren().add(commentPane);

            supplementsPane = new VBox();
            supplementsPane.setAlignment(Pos.CENTER);
            secondColumn.getChildren().add(supplementsPane);
        }
        else {
            commentPane = null;
            supplementsPane = null;
        }
        
        // Prepared state is set before drawing, so the first colouring already reflects cached
        // marks.
        setPrepared(allValidated(lines, supplements));
        System.out.println("check supplement");
        if (ConfigurationManager.INSTANCE.appConfig.getOutputScreenDisplaySupplements()) {
            System.out.println("check supplement true");

            if (lines != null) {
                // Only the first line's supplements and comments are drawn. Its item, when
                // present, supplies both the supplement list and an extra item comment.
                OrderLine firstOrderLine = lines.get(0);
                LineOrder line = firstOrderLine.line;
                Item item = firstOrderLine.item;

                System.out.println("line.getComment() : " + line.getComment());
                if (item != null) {
                    System.out.println("line.getComment() 2 : " + line.getComment());

                    drawSupplements((List) item.getSupplementCollection(), item.getComment(), line.getComment(), ingredientsIncluded);
                } else {

                    System.out.println("line.getComment() : " + line.getComment());

                    drawSupplements(line.getSupplementCollection(), null, line.getComment(), ingredientsIncluded);
                }

                setSupplementsColor();
                setCommentColor();
            }
        }

        if (FabricationBlockV5Controller.IS_SHOWING_CURRENT_ORDERS) {
            this.setOnMouseClicked(event -> {
                // Runs on the FX thread, which restyles the row and alone reads and writes its
                // prepared state.
                Platform.runLater(() -> {
                    // Every entry is set to the negation of the current row state rather than
                    // toggled one by one. For example, with one of three lines valid the row is
                    // not prepared, so a click marks all three valid and the row becomes prepared.
                    boolean newValid = !this.isPrepared;

                    if (lines != null) {
                        lines.forEach(line-> {
                            if (line.item != null) {
                                orderCachedData.itemsCache.setValid(line.item, newValid);
                            }
                            else {
                                orderCachedData.linesCache.setValid(line.line, newValid);
                            }
                        });
                    }
                    if (supplements != null) {
                        supplements.forEach(supplement -> orderCachedData.supplementsCache.setValid(supplement, newValid));
                    }

                    // The new state is queued through the job manager after the local cache is
                    // updated, so the display does not wait on that job.
                    FabricationBlockV5Controller.jobManager.submitJob(new LineValidUpdateJob(lines, supplements, newValid));

                    setPrepared(allValidated(lines, supplements));
                    if (lines != null && ConfigurationManager.INSTANCE.appConfig.getOutputScreenDisplaySupplements()) {
                        setCommentColor();
                        setSupplementsColor();
                    }
                    // Posts the row's recomputed state, so listeners receive the order and whether
                    // this row is now prepared.
                    Utils.eventBus.post(new LineStatusChangedEvent(order, isPrepared));
                });
            });
        }
    }

    /**
     * ANDs the cached validity of every line and then every supplement. A line uses the item cache
     * when it has an item and the line cache otherwise. The method stops at the first invalid
     * entry. A null list counts as validated, so both null gives true.
     */
    private boolean allValidated(List<OrderLine> lines, List<Supplement> supplements) {
        boolean allValidated = true;
        if (lines != null) {
            for (OrderLine line : lines) {
                allValidated &= line.item != null ? orderCachedData.itemsCache.isValid(line.item) : orderCachedData.linesCache.isValid(line.line);
                if (!allValidated) {
                    break;
                }
            }
        }
        if (allValidated && supplements != null) {
            for (Supplement supplement : supplements) {
                allValidated &= orderCachedData.supplementsCache.isValid(supplement);
                if (!allValidated) {
                    break;
                }
            }
        }
        return allValidated;
    }

    /**
     * Draw supplements.
     *
     * @param supplements      supplements sets by user
     * @param itemComment      line item comment
     * @param lineComment      line comment
     * @param ingredientsIncluded ingredients included
     */
    private void drawSupplements(List<Supplement> supplements, String itemComment, String lineComment, boolean ingredientsIncluded) {
        var tfSupplements = new TextFlow();
        tfSupplements.setLineSpacing(2.0);
        tfSupplements.setTextAlignment(TextAlignment.CENTER);

        if (itemComment != null && !itemComment.isBlank()) {
            addComment("\"" + itemComment + "\"");
        }
        if (lineComment != null && !lineComment.isBlank()) {
            addComment("\"" + lineComment + "\"");
        }

        // Keeps supplements shown in the kitchen that are not tracked ones. An ingredient marked
        // as already included appears only when ingredientsIncluded is true.
        var filteredSupplements = supplements.stream()
                .filter(supplement -> supplement.getDisplayInKitchen() &&
                        !supplement.getSupplementSuivi() &&
                        (!supplement.getIsIngredient() || !supplement.getIngredientIncluded() || ingredientsIncluded))
                .collect(Collectors.toList());
        for (var i = 0; i < filteredSupplements.size(); i++) {
            var supplement = filteredSupplements.get(i);
            var alias = supplement.getAlias();
            // The alias wins unless it is null, blank, or exactly "Sans " or "Sans null", in which
            // case the plain name is used.
            var supplementName = (alias != null && !alias.isBlank() && !alias.equals("Sans ") && !alias.equals("Sans null")) ? alias : supplement.getName();

            var nameSupplementBuilder = new StringBuilder();
            // A quantity above one is prefixed to the name through Utils.printIntValue followed by
            // a space. A quantity of one or less shows the name alone.
            if (supplement.getQuantity() > 1) {
                nameSupplementBuilder.append(Utils.printIntValue(supplement.getQuantity())).append(" ");
            }
            nameSupplementBuilder.append(supplementName);

            addSupplement(tfSupplements, nameSupplementBuilder.toString(), supplement);

            // In own-line mode a newline Text separates supplements but is not added after the
            // last one. Otherwise addSupplement inserts a spacer instead.
            if (ConfigurationManager.INSTANCE.appConfig.getDisplaySupplementsOnOwnLines() && i < filteredSupplements.size() - 1) {
                tfSupplements.getChildren().add(new Text("\n"));
            }
        }

        // The pane is cleared first so it holds exactly one TextFlow, which setSupplementsColor
        // expects at index 0.
        supplementsPane.getChildren().clear();
        supplementsPane.getChildren().add(tfSupplements);
    }

    /**
     * Add supplement to text flow
     *
     * @param tfSupplements text flow
     * @param supplementName supplement name
     * @param supplement supplement to add
     */
    private void addSupplement(TextFlow tfSupplements, String supplementName, Supplement supplement) {
        var lblSupplement = new Label(supplementName);
        // Text is black on a white zone and white on any other zone colour.
        lblSupplement.setTextFill(zoneColor == Color.WHITE ? Color.BLACK : Color.WHITE);
        lblSupplement.setFont(Font.font("Arial", FontWeight.NORMAL, 17));

        var stackPane = new StackPane(lblSupplement);
        stackPane.setPadding(new Insets(2, 4, 2, 4));
        // Stores the supplement on the node so setSupplementsColor can choose its colour later.
        stackPane.getProperties().put("supplement", supplement);

        tfSupplements.getChildren().add(stackPane);
        // In inline mode a 6-pixel-wide empty HBox follows each supplement to space the chips
        // apart.
        if (!ConfigurationManager.INSTANCE.appConfig.getDisplaySupplementsOnOwnLines()) {
            var emptySpace = new HBox();
            emptySpace.setMinWidth(6);
            tfSupplements.getChildren().add(emptySpace);
        }
    }

    /**
     * Set valid / invalid / current order color to supplements.
     */
    private void setSupplementsColor() {
        Node node = this.supplementsPane.getChildren().get(0);
        if (node instanceof TextFlow) {
            var supplements = (TextFlow) node;
            for (Node subNode : supplements.getChildren()) {
                // Only StackPanes are coloured, which skips the newline Text nodes and spacer
                // HBoxes.
                if (subNode instanceof StackPane) {
                    var pane = (StackPane) subNode;
                    var supplement = (Supplement) subNode.getProperties().get("supplement");
                    Color color;
                    // Colour priority: the fixed prepared colour first, then the zone colour for
                    // nodes without a supplement, then red for names starting "Sans ", then the
                    // supplement's own colour.
                    if (isPrepared) {
                        color = Color.web("#03C167");
                    } else if (supplement == null) {
                        color = zoneColor;
                    } else {
                        if (supplement.getName().startsWith("Sans ")) {
                            color = Color.RED;
                        } else {
                            String colorSupplement = supplement.getColorSupplement();
                            if (colorSupplement != null && !colorSupplement.isEmpty()) {
                                try {
                                    // Color.web throws on a string it cannot parse, and that falls
                                    // back to the zone colour, as an empty or missing value does.
                                    color = Color.web(colorSupplement);
                                } catch (Exception e) {
                                    color = zoneColor;
                                }
                            } else {
                                color = zoneColor;
                            }
                        }
                    }
                    pane.setBackground(new Background(new BackgroundFill(color, new CornerRadii(5), Insets.EMPTY)));
                }
            }
        }
    }

    /**
     * Add comment
     *
     * @param comment comment to add
     */
    private void addComment(String comment) {
        // Each comment adds a bordered StackPane followed by a 6-pixel-high spacer, item comment
        // first, then line comment.
        var text = new Text(comment);
        text.setFont(Font.font("Arial", FontWeight.BOLD, 17));
        text.setFill(zoneColor == Color.WHITE ? Color.BLACK : Color.WHITE);

        var textFlow = new TextFlow(text);
        textFlow.setTextAlignment(TextAlignment.CENTER);

        var label = new Label();
        // The Text is wrapped in a TextFlow used as the label's graphic so that long comments wrap
        // and stay centred.
        label.setGraphic(textFlow);
        label.setWrapText(true);

        var stackPane = new StackPane(label);
        stackPane.setPadding(new Insets(2, 4, 2, 4));

        var emptySpace = new VBox();
        emptySpace.setMinHeight(6);

        commentPane.getChildren().addAll(stackPane, emptySpace);
    }

    /**
     * Set valid / invalid / current order color to comment.
     */
    private void setCommentColor() {
        if (commentPane != null && !commentPane.getChildren().isEmpty()) {
            // Only the StackPane at index 0 is coloured.
            var pane = (StackPane) commentPane.getChildren().get(0);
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
