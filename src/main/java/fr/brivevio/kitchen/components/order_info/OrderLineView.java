/*
 * Builds one kitchen order row: a quantity cell, a name cell with an optional menu-name strip, a
 * size cell, a flow of supplement and comment tags, a status image, and a separator underneath.
 * updateContent fills these from an OrderLine. The row shows either the whole line or one item
 * inside it, and isPrepared comes from the status string. Every cell then switches between a
 * coloured "to prepare" look and a plain "prepared" look. A parent calls setColor and updateView
 * to give the accent colour and round the corners by position. Once setOnOrderLineClicked attaches
 * a listener, a click flips isPrepared, restyles the row, and blocks further clicks until the
 * listener runs the callback it receives.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.components.OrdersView.StringFormatter;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.ConfigurationManager;

import java.util.List;
import java.util.stream.Stream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class OrderLineView extends VBox {
    /**
     * Loaded from ConfigurationManager on the first construction only, with a null boxed Boolean
     * meaning "not loaded yet", and then shared by every instance; ingredientsIncluded is handed
     * to drawSupplements to decide whether included ingredients are listed.
     */
    private static Boolean ingredientsIncluded;
    private static boolean filterBySupplementSuivi;
    /**
     * True when the row shows the prepared look; set from the status in updateContent and flipped
     * by each accepted click.
     */
    public boolean isPrepared;
    /**
     * Both are set by updateContent; item is null when the row stands for the whole line rather
     * than one of its items.
     */
    public LineOrder line;
    public Item item;
    /**
     * Accent colour from setColor, used for the quantity cell while unprepared and for the
     * menu-name strip; null until setColor is called.
     */
    private Color color;
    private final StackPane numberPane;
    private final AnchorPane namePane;
    private final VBox sizePane;
    private final VBox supplementsPane;
    private final ImageView imgStatus;
    private final Region separator;
    /**
     * Built in updateView with corners matching the row's position; both stay null until then, so
     * restyling done earlier leaves the row with no background.
     */
    private Background selectedBackground;
    private Background unselectedBackground;
    private OnOrderLineClicked onOrderLineClicked;
    private final HBox hbox;
    private final HBox hbMenuName;
    /**
     * Loaded once per class from the classpath; the status image switches between these two
     * according to isPrepared.
     */
    private static final Image imgLineToPrepare = new Image(OrderLineView.class.getResource("/images/image_select.png").toExternalForm());
    private static final Image imgLinePrepared = new Image(OrderLineView.class.getResource("/images/image_waitt.png").toExternalForm());
    private static final Color SEPARATOR_COLOR = Color.web("#dedfe1");
    private static final Color SELECTED_COLOR = Color.web("#ffe7a5");
    /**
     * Clicks are ignored while this is false. It starts false, becomes true when a listener is
     * attached, is cleared at each accepted click and restored only by the callback handed to the
     * listener, so the handler never runs without a listener.
     */
    private boolean clickable = false;

    public OrderLineView(OrderLine orderLine) {

        // The static settings are read on the first row built; later rows skip the configuration
        // lookup.
        if (ingredientsIncluded == null) {
            ingredientsIncluded = ConfigurationManager.INSTANCE.appConfig.isIngredientIncluded();
            filterBySupplementSuivi = ConfigurationManager.INSTANCE.appConfig.getFilterBySupplementSuivi();
        }

        hbox = new HBox();
        VBox.setVgrow(hbox, Priority.ALWAYS);
        hbox.setAlignment(Pos.CENTER);

        // Number view
        numberPane = new StackPane();
        numberPane.setMinWidth(50);
        numberPane.setPrefWidth(50);
        numberPane.setAlignment(Pos.CENTER);
        Label number = new Label();
        number.setFont(Font.font("Arial", FontWeight.BOLD, 18));
        // The number label must stay child 0: updateContent, updateView and the click handler
        // fetch it with get(0) and a Label cast.
        numberPane.getChildren().add(number);
        Region line = new Region();
        line.setBackground(new Background(new BackgroundFill(Color.web("#dedfe1"), CornerRadii.EMPTY, Insets.EMPTY)));
        line.setPrefWidth(1);
        line.setMinWidth(1);

        // Name view
        namePane = new AnchorPane();
        namePane.setMinWidth(250);
        namePane.setPrefWidth(250);
        namePane.setPadding(new Insets(0, 4, 0, 4));
        Label name = new Label();
        name.setFont(Font.font("Arial", FontWeight.BOLD, 18));
        hbMenuName = new HBox();
        hbMenuName.setAlignment(Pos.CENTER);
        hbMenuName.setPadding(new Insets(2, 0, 2, 0));
        Label label = new Label();
        label.setTextFill(Color.WHITE);
        hbMenuName.getChildren().add(label);
        // The name label stretches over the whole pane, while the menu strip, anchored left, right
        // and bottom but not top, sits as a band along the bottom edge over it.
        AnchorPane.setTopAnchor(name, 0.0);
        AnchorPane.setRightAnchor(name, 0.0);
        AnchorPane.setBottomAnchor(name, 0.0);
        AnchorPane.setLeftAnchor(name, 0.0);
        AnchorPane.setRightAnchor(hbMenuName, 0.0);
        AnchorPane.setBottomAnchor(hbMenuName, 0.0);
        AnchorPane.setLeftAnchor(hbMenuName, 0.0);
        // Order matters: name is child 0, which the later get(0) casts expect.
        namePane.getChildren().addAll(name, hbMenuName);

        Region line2 = new Region();
        line2.setBackground(new Background(new BackgroundFill(Color.web("#dedfe1"), CornerRadii.EMPTY, Insets.EMPTY)));
        line2.setPrefWidth(1);
        line2.setMinWidth(1);

        // Size view
        sizePane = new VBox();
        sizePane.setAlignment(Pos.CENTER);
        sizePane.setMinWidth(100);
        sizePane.setPrefWidth(100);
        sizePane.setPadding(new Insets(5, 6, 5, 5));
        // This StackPane is sizePane's first child; updateContent hides, shows and restyles it,
        // and both it and its label are reached through get(0).
        StackPane sizeStack = new StackPane();
        sizeStack.setPadding(new Insets(8, 2, 8, 2));
        Label size = new Label();
        size.setFont(Font.font("Arial", FontWeight.NORMAL, 16));
        size.setWrapText(true);
        size.setTextAlignment(TextAlignment.CENTER);
        sizeStack.getChildren().add(size);
        sizePane.getChildren().add(sizeStack);

        Region line3 = new Region();
        line3.setBackground(new Background(new BackgroundFill(Color.web("#dedfe1"), CornerRadii.EMPTY, Insets.EMPTY)));
        line3.setPrefWidth(1);
        line3.setMinWidth(1);

        // Supplements view
        supplementsPane = new VBox();
        supplementsPane.setPadding(new Insets(4, 10, 4, 10));
        supplementsPane.setAlignment(Pos.CENTER_LEFT);
        // The supplements column takes all spare width, so the fixed-width cells to its left keep
        // their size.
        HBox.setHgrow(supplementsPane, Priority.ALWAYS);

        // Status image view
        imgStatus = new ImageView();
        hbox.setPadding(new Insets(1, 10, 1, 0));

        // This order lays the row out left to right, with the 1px regions acting as vertical
        // dividers between cells.
        hbox.getChildren().addAll(numberPane, line, namePane, line2, sizePane, line3, supplementsPane, imgStatus);

        separator = new Region();
        separator.setBackground(new Background(new BackgroundFill(SEPARATOR_COLOR, null, null)));
        separator.setPrefHeight(1);
        separator.setMinHeight(1);

        // The horizontal separator under the row is hidden by updateView when the row is the last
        // one.
        getChildren().addAll(hbox, separator);
        setOnMouseClicked(event -> {
            if (!clickable) {
                return;
            }
            // Disabled before anything else so a second click during handling returns early.
            clickable = false;
            // The flag is flipped first, and every style choice below reads the new value.
            isPrepared = !isPrepared;
            CornerRadii radii;
            // Reuses the corner radii of the current quantity fill so the rounding from updateView
            // survives; with no background, as in the prepared look, the new fill gets null radii
            // and no rounding.
            if (numberPane.getBackground() != null) {
                radii = numberPane.getBackground().getFills().get(0).getRadii();
            } else {
                radii = null;
            }
            numberPane.setBackground(isPrepared ?
                    null :
                    new Background(new BackgroundFill(color, radii, Insets.EMPTY)));
            hbox.setBackground(isPrepared ? selectedBackground : unselectedBackground);
            imgStatus.setImage(isPrepared ? imgLinePrepared : imgLineToPrepare);
            ((Label) numberPane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : Color.WHITE);
            namePane.setBackground(isPrepared ?
                    null :
                    new Background(new BackgroundFill(Color.web("#1A1D26"), null, null)));
            ((Label) namePane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : Color.WHITE);
            sizePane.setBackground(isPrepared ?
                    null :
                    new Background(new BackgroundFill(Color.web("#1A1D26"), null, null)));
            ((StackPane) sizePane.getChildren().get(0)).setBackground(isPrepared ?
                    null :
                    new Background(new BackgroundFill(Color.WHITE, new CornerRadii(4), null)));
            ((Label) ((StackPane) sizePane.getChildren().get(0)).getChildren().get(0))
                    .setTextFill(isPrepared ? Color.BLACK : Color.web("#1A1D26"));
            // drawSupplements leaves exactly one TextFlow here, so this type check passes once
            // content has been drawn.
            Node node = supplementsPane.getChildren().get(0);
            if (node instanceof TextFlow) {
                TextFlow supplements = (TextFlow) node;
                for (Node subNode : supplements.getChildren()) {
                    if (subNode instanceof StackPane) {
                        StackPane pane = (StackPane) subNode;
                        // addSupplement stores the entity under this key; comment tags store null
                        // and are coloured black.
                        Supplement supplement = (Supplement) subNode.getProperties().get("supplement");
                        Color color;
                        if (supplement == null) {
                            color = Color.BLACK;
                        } else if (supplement.getName().startsWith("Sans ")) {
                            color = Color.RED;
                        } else {
                            String colorSupplement = supplement.getColorSupplement();
                            // Color.web throws on a malformed string, so a bad stored colour falls
                            // back to black instead of aborting the restyle.
                            try {
                                if (colorSupplement != null && !colorSupplement.isEmpty()) {
                                    color = Color.web(colorSupplement);
                                } else {
                                    color = Color.BLACK;
                                }
                            } catch (Exception e) {
                                color = Color.BLACK;
                            }
                        }
                        pane.setBackground(isPrepared ?
                                null :
                                new Background(new BackgroundFill(color, new CornerRadii(5), Insets.EMPTY)));
                        ((Label) pane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : Color.WHITE);
                    }
                }
            }

            // Keep this line disabled until the click has been handled, to prevent successive clicks
            onOrderLineClicked.onOrderLineClicked(this, () -> clickable = true);
        });


        // Called last because it reads, by position, the labels and panes created above.
        updateContent(orderLine);
    }

    /**
     * Equal min and pref heights keep the row from shrinking below the requested height.
     */
    public void setLineHeight(double height) {
        setMinHeight(height);
        setPrefHeight(height);
    }

    public void setColor(Color color) {
        this.color = color;
        // Only the top corners are rounded (6) and the fill is inset 16px left and right, so the
        // strip is a tab narrower than the name cell.
        hbMenuName.setBackground(new Background(new BackgroundFill(color, new CornerRadii(6d, 6d, 0d, 0d, false), new Insets(0, 16, 0, 16))));
    }

    /**
     * CornerRadii takes top-left, top-right, bottom-right, bottom-left: a first row rounds its
     * top-left by 10, a last row its bottom-left, and a single row, being both, rounds both. The
     * same shape is reused for the hbox backgrounds so the highlight matches. The number text is
     * white only when unprepared and a listener is set. Run after setColor, since the fill uses
     * color.
     */
    public void updateView(boolean isFirst, boolean isLast) {
        numberPane.setBackground(isPrepared ?
                null :
                new Background(new BackgroundFill(color, new CornerRadii(isFirst ? 10d : 0d, 0d, 0d, isLast ? 10d : 0d, false), Insets.EMPTY)));
        ((Label) numberPane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : onOrderLineClicked != null ? Color.WHITE : Color.BLACK);
        separator.setVisible(!isLast);
        selectedBackground = new Background(new BackgroundFill(SELECTED_COLOR, new CornerRadii(isFirst ? 10d : 0d, 0d, 0d, isLast ? 10d : 0d, false), Insets.EMPTY));
        unselectedBackground = new Background(new BackgroundFill(Color.TRANSPARENT, new CornerRadii(isFirst ? 10d : 0d, 0d, 0d, isLast ? 10d : 0d, false), Insets.EMPTY));
        hbox.setBackground(isPrepared ? selectedBackground : unselectedBackground);
    }

    /**
     * Attaching a listener is what enables clicks; until this runs the click handler returns
     * immediately.
     */
    public void setOnOrderLineClicked(OnOrderLineClicked onOrderLineClicked) {
        clickable = true;
        this.onOrderLineClicked = onOrderLineClicked;
    }

    /**
     * Final because the constructor calls it, so no subclass override can run on a half-built
     * view. It can be called again to refresh the row: the supplements cell is rebuilt each time,
     * while the other labels are overwritten.
     */
    public final void updateContent(OrderLine orderLine) {
        line = orderLine.line;
        item = orderLine.item;
        Label lblNumber = ((Label) numberPane.getChildren().get(0));
        Label lblName = ((Label) namePane.getChildren().get(0));
        Label lblSize = (Label) ((StackPane) sizePane.getChildren().get(0)).getChildren().get(0);
        // A null item means the row stands for the whole line; otherwise it shows one item of that
        // line, under a strip carrying the line's name.
        if (item == null) {
            // It is a lineOrder
            lblNumber.setText("x" + ((int) line.getQuantity()));
            String alias = line.getAlias();
            // A blank alias counts as missing, so the line's own name is used.
            String itemName = alias == null || alias.isBlank() ? line.getName() : alias;
            lblName.setText(itemName.toUpperCase());
            String size = line.getSizeProduct();
            // A blank size hides the white size box but keeps the fixed-width cell, so the columns
            // stay aligned.
            if (size == null || size.isBlank()) {
                ((Node) sizePane.getChildren().get(0)).setVisible(false);
            } else {
                lblSize.setText(StringFormatter.capitalizeFirstLetters(size));
                ((Node) sizePane.getChildren().get(0)).setVisible(true);
            }
            // When this is true, drawSupplements keeps only supplements whose idItem is null.
            boolean isVirtualLine = OrderInfoHelper.isAllItemsFromOptions(line.getFilteredItemCollection());
            drawSupplements(line.getSupplementCollection(), null, line.getComment(), ingredientsIncluded, isVirtualLine);
            // For a whole line, "init" also counts as prepared, all compared case-insensitively;
            // an item uses only "prepared" and "finished". Any other or null status gives the
            // to-prepare look.
            isPrepared = "init".equalsIgnoreCase(line.getStatus()) ||
                    "prepared".equalsIgnoreCase(line.getStatus()) ||
                    "finished".equalsIgnoreCase(line.getStatus());
            lblName.setWrapText(true);
            hbMenuName.setVisible(false);
        } else {
            // It is an item
            lblNumber.setText("x" + ((int) (item.getQuantity() * line.getQuantity())));
            String alias = item.getAlias();
            String itemName = alias == null || alias.isBlank() ? item.getName() : alias;
            lblName.setText(itemName.toUpperCase());
            String size = item.getSizeProduct();
            if (size == null || size.isBlank()) {
                ((Node) sizePane.getChildren().get(0)).setVisible(false);
            } else {
                lblSize.setText(StringFormatter.capitalizeFirstLetters(item.getSizeProduct()));
                ((Node) sizePane.getChildren().get(0)).setVisible(true);
            }
            // Items pass their own comment as well as the line's, and never filter by idItem.
            drawSupplements((List<Supplement>) item.getSupplementCollection(), item.getComment(), line.getComment(),
                            ingredientsIncluded, false);
            isPrepared = "prepared".equalsIgnoreCase(item.getStatus()) ||
                    "finished".equalsIgnoreCase(item.getStatus());
            lblName.setWrapText(false);
            // Menu name bar
            hbMenuName.setVisible(true);
            ((Label) hbMenuName.getChildren().get(0)).setText(line.getName());
        }
        // From here the styling repeats the click handler's, so a refreshed row looks the same as
        // a clicked one; the two blocks have to change together.
        hbox.setBackground(isPrepared ? selectedBackground : unselectedBackground);
        imgStatus.setImage(isPrepared ? imgLinePrepared : imgLineToPrepare);
        ((Label) numberPane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : Color.WHITE);
        CornerRadii radii;
        if (numberPane.getBackground() != null) {
            radii = numberPane.getBackground().getFills().get(0).getRadii();
        } else {
            radii = null;
        }
        numberPane.setBackground(isPrepared ?
                null :
                new Background(new BackgroundFill(color, radii, Insets.EMPTY)));
        namePane.setBackground(isPrepared ?
                null :
                new Background(new BackgroundFill(Color.web("#1A1D26"), null, null)));
        ((Label) namePane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : Color.WHITE);
        sizePane.setBackground(isPrepared ?
                null :
                new Background(new BackgroundFill(Color.web("#1A1D26"), null, null)));
        ((StackPane) sizePane.getChildren().get(0)).setBackground(isPrepared ?
                null :
                new Background(new BackgroundFill(Color.WHITE, new CornerRadii(4), null)));
        ((Label) ((StackPane) sizePane.getChildren().get(0)).getChildren().get(0))
                .setTextFill(isPrepared ? Color.BLACK : Color.web("#1A1D26"));

        Node node = supplementsPane.getChildren().get(0);
        if (node instanceof TextFlow) {
            TextFlow supplements = (TextFlow) node;
            for (Node subNode : supplements.getChildren()) {
                if (subNode instanceof StackPane) {
                    StackPane pane = (StackPane) subNode;
                    Supplement supplement = (Supplement) subNode.getProperties().get("supplement");
                    Color color;
                    if (supplement == null) {
                        color = Color.BLACK;
                    } else if (supplement.getName().startsWith("Sans ")) {
                        color = Color.RED;
                    } else {
                        String colorSupplement = supplement.getColorSupplement();
                        try {
                            if (colorSupplement != null && !colorSupplement.isEmpty()) {
                                color = Color.web(colorSupplement);
                            } else {
                                color = Color.BLACK;
                            }
                        } catch (Exception e) {
                            color = Color.BLACK;
                        }
                    }
                    pane.setBackground(isPrepared ?
                            null :
                            new Background(new BackgroundFill(color, new CornerRadii(5), Insets.EMPTY)));
                    ((Label) pane.getChildren().get(0)).setTextFill(isPrepared ? Color.BLACK : Color.WHITE);
                }
            }
        }
    }

    /**
     * Rebuilds the supplements cell from scratch: the item comment, then the line comment, each in
     * quotes, then the supplements that pass the filters, in list order.
     */
    private void drawSupplements(List<Supplement> supplements, String itemComment, String lineComment,
                                 boolean ingredientsIncluded, boolean notLinkedToItem) {
        TextFlow tfSupplements = new TextFlow();
        tfSupplements.setLineSpacing(3);
        if (itemComment != null && !itemComment.isBlank()) {
            addSupplement(tfSupplements, '"' + itemComment + '"', null);
        }
        //print line comment if exists.
        if (lineComment != null && !lineComment.isBlank()) {
            addSupplement(tfSupplements, '"' + lineComment + '"', null);
        }

        // filter by displayInKitchen
        Stream<Supplement> supplementsStream = supplements.stream()
                .filter(supplement -> supplement.getDisplayInKitchen() &&
                        (
                            !supplement.getIsIngredient() ||
                            !supplement.getIngredientIncluded() ||
                            ingredientsIncluded
                        ));

        if (notLinkedToItem) {
            supplementsStream = supplementsStream.filter(s -> s.getIdItem() == null);
        }

        supplementsStream
                .forEach(supplement -> {
                    String alias = supplement.getAlias();
                    // An alias that is blank, or exactly "Sans " or "Sans null", is ignored and
                    // the supplement's name is used instead.
                    String supplementName = ((alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null"))
                            ? supplement.getName()
                            : alias);
                    addSupplement(tfSupplements, supplementName, supplement);
                });

        // With nothing to show, a plain Text placeholder is added; it is not a StackPane, so the
        // colouring loops leave it alone.
        if (tfSupplements.getChildren().isEmpty()) {
            Text nothing = new Text("- - -");
            nothing.setFill(Color.web("#373123"));
            nothing.setFont(Font.font("Arial", FontWeight.NORMAL, 18));
            tfSupplements.getChildren().add(nothing);
        }
        // Clearing first keeps the TextFlow as the pane's only child, which the get(0) lookups
        // rely on.
        supplementsPane.getChildren().clear();
        supplementsPane.getChildren().add(tfSupplements);
    }

    /**
     * Each tag is a padded StackPane around a label, tagged with its supplement, or null for
     * comments, so the styling code can pick its colour later.
     */
    private void addSupplement(TextFlow tfSupplements, String supplementName, Supplement supplement) {
        Label lblSupplement = new Label(supplementName);
        lblSupplement.setFont(Font.font("Arial", FontWeight.NORMAL, 18));
        StackPane stackPane = new StackPane(lblSupplement);
        stackPane.setPadding(new Insets(3, 5, 3, 5));
        stackPane.getProperties().put("supplement", supplement);
        HBox emptySpace = new HBox(stackPane);
        emptySpace.setMinWidth(10);
        // A JavaFX node has only one parent, so adding stackPane to the TextFlow moves it out of
        // emptySpace; emptySpace is left as an empty box of min width 10 that spaces the tags
        // apart.
        tfSupplements.getChildren().addAll(stackPane, emptySpace);
    }
}
