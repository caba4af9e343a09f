/*
 * Drives the right-hand detail panel of the kitchen order screen, reacting to events on the shared
 * event bus. A clicked order fills the header labels, then either an elapsed-time bar or the start
 * and end times, the comment box, and a list of what to prepare. "Sur Place" orders are listed
 * line by line with their sub-items and tracked supplements, split into pages by an estimated
 * height and browsed with the prev and next arrows. Any other order type is grouped into hot, cold
 * and other bags, and tiles with the same displayed name are merged. Clicking a row or tile
 * toggles its validation, saves it through LineService, adjusts the shared numValidated counter
 * and posts a RefreshOrderEvent, unless the history tab was active when the row was built.
 */
package fr.brivevio.kitchen.components.AlternateView;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * Takes node references from the RightBar view once, in the constructor. It keeps per-order state
 * (the current order, the counters and the pages) between setOrder calls and the click handlers
 * that setOrder builds.
 */
public class RightBarController {
    private final RightBar rightBar;

    private final Label lblOrderType;
    private final Label lblNumValidated;
    private final Label lblOrderNumber;

    private final StackPane elapsedTimeBar;
    private final StackPane progressBar;
    private final Label lblElapsedTime;

    private final VBox vbOrderTime;
    private final Label lblOrderDeliveryDate;
    private final Label lblOrderClosedDate;

    private final VBox vbComment;
    private final Label lblComment;

    private final VBox vbItems;

    /**
     * The switch and placeholder images are loaded from the classpath once, when the class loads,
     * and every instance shares them. noImage replaces a sub-tile image that is absent or failed
     * to load.
     */
    private final static Image imgSwitchOff = new Image(RightBarController.class.getResource("/images/switch_off_1.png").toExternalForm());
    private final static Image imgSwitchOn = new Image(RightBarController.class.getResource("/images/switch_on_1.png").toExternalForm());
    private final static Image noImage = new Image(RightBarController.class.getResource("/images/no_image.png").toExternalForm());

    /**
     * Both are set from OrderInfoHelper in setOrder. After that, only the click handlers change
     * numValidated, raising or lowering it in place, and every change is redrawn as
     * "numValidated/numTotal".
     */
    private int numValidated;
    private int numTotal;

    private final VBox vbPrev;
    private final Label lblPageInfo;
    private final VBox vbNext;

    /**
     * Vertical gradient background used only for "Sur Place" orders; the bag layout uses plain
     * white instead.
     */
    private final LinearGradient gradient;

    private final static LineService lineService = LineService.getInstance();

    /**
     * Computed only while itemWidth is still 0, on the first setOrder. Later resizes of the bar
     * are not picked up. subItemWidth is a third of itemWidth, so a flow pane fits three tiles per
     * row, which is the figure paginateItems divides by.
     */
    private double itemWidth;
    private double subItemWidth;

    /**
     * The last order given to setOrder. paginateItems reads its lines, and every click handler
     * posts a RefreshOrderEvent carrying it.
     */
    private OrderInfo order;

    /**
     * Built by paginateItems for "Sur Place" orders only. The pager handlers index into it by
     * currPage, and they stay inert in the bag layout because numPages is 1 there.
     */
    private List<List<LineOrder>> paginatedItems;

    /**
     * Looks up the page switcher children by position, so gpPageSwitcher must hold a VBox, then a
     * StackPane whose first child is a Label, then a VBox; any other order makes these casts
     * throw. Registration on the event bus comes last, so events only arrive once every field is
     * set.
     */
    public RightBarController(RightBar rightBar) {
        this.rightBar = rightBar;

        lblOrderType = rightBar.lblOrderType;
        lblNumValidated = rightBar.lblNumValidated;
        lblOrderNumber = rightBar.lblOrderNumber;

        elapsedTimeBar = rightBar.elapsedTimeBar;
        progressBar = rightBar.progressBar;
        lblElapsedTime = rightBar.lblElapsedTime;

        vbOrderTime = rightBar.vbOrderTime;
        lblOrderDeliveryDate = rightBar.lblOrderDeliveryDate;
        lblOrderClosedDate = rightBar.lblOrderClosedDate;

        vbComment = rightBar.vbComment;
        lblComment = rightBar.lblComment;

        vbItems = rightBar.vbItems;

        GridPane gpPageSwitcher = rightBar.gpPageSwitcher;
        vbPrev = (VBox) gpPageSwitcher.getChildren().get(0);
        StackPane spPageInfo = (StackPane) gpPageSwitcher.getChildren().get(1);
        lblPageInfo = (Label) spPageInfo.getChildren().get(0);
        vbNext = (VBox) gpPageSwitcher.getChildren().get(2);

        // Opacity 0.5 marks an arrow as unavailable and 1 as available, and each arrow VBox is
        // expected to have at least two children. The checks test the page being left. Example
        // with numPages 3: leaving page index 2 re-enables next, and leaving index 1 dims prev.
        vbPrev.setOnMouseClicked(e -> {
            if (currPage > 0) {
                if (currPage == numPages - 1) {
                    ((Node) vbNext.getChildren().get(0)).setOpacity(1);
                    ((Node) vbNext.getChildren().get(1)).setOpacity(1);
                }
                if (currPage == 1) {
                    ((Node) vbPrev.getChildren().get(0)).setOpacity(0.5);
                    ((Node) vbPrev.getChildren().get(1)).setOpacity(0.5);
                }

                // The decrement comes after the opacity checks because they compare against the
                // old page. The visible label is one-based.
                currPage--;
                lblPageInfo.setText((currPage + 1) + " / " + numPages);

                // The page contents are rebuilt from scratch out of paginatedItems for the new
                // index.
                vbItems.getChildren().clear();
                for (LineOrder lineOrder : paginatedItems.get(currPage))
                    addLine(lineOrder);
            }
        });
        // Mirrors the prev handler. Example with numPages 2: at page index 0 both conditions hold,
        // so prev is re-enabled, next is dimmed, and the view moves to index 1.
        vbNext.setOnMouseClicked(e -> {
            if (currPage < numPages - 1) {
                if (currPage == 0) {
                    ((Node) vbPrev.getChildren().get(0)).setOpacity(1);
                    ((Node) vbPrev.getChildren().get(1)).setOpacity(1);
                }
                if (currPage == numPages - 2) {
                    ((Node) vbNext.getChildren().get(0)).setOpacity(0.5);
                    ((Node) vbNext.getChildren().get(1)).setOpacity(0.5);
                }

                currPage++;
                lblPageInfo.setText((currPage + 1) + " / " + numPages);

                vbItems.getChildren().clear();
                for (LineOrder lineOrder : paginatedItems.get(currPage))
                    addLine(lineOrder);
            }
        });

        // The first half of the gradient is one solid colour and the second half blends into the
        // other. The proportional coordinates (0,0)→(0,1) run it from top to bottom.
        Stop[] gradientStops = new Stop[]{
                new Stop(0, Color.web("#FF6252")),
                new Stop(0.5, Color.web("#FF6252")),
                new Stop(1, Color.web("#FF4AAC"))
        };
        gradient = new LinearGradient(0, 0, 0,1, true , null, gradientStops);

        // appConfig is a static field, but every construction assigns it again from
        // ConfigurationManager.
        appConfig = ConfigurationManager.INSTANCE.appConfig;

        Utils.eventBus.register(this);
    }

    /**
     * 24-hour hours and minutes, used for the start and end times of closed orders.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * currPage is the zero-based index of the shown page and numPages the page count; the label
     * shows currPage + 1.
     */
    private int currPage;
    private int numPages;
    /**
     * The usable height of vbItems, its height minus top and bottom padding. It is measured once,
     * on the first pagination, and reused for every later order.
     */
    double vbItemsHeight;

    /**
     * Fills the header, time area and comment straight away, then defers the item list to
     * Platform.runLater. The list is therefore built after this method returns, on the FX thread,
     * after vbItems has been cleared. That deferred block resets currPage, sets numPages and
     * resets the page label for the new order.
     */
    public void setOrder(OrderInfo order) {
        this.order = order;

        // An exact, case-sensitive match. It picks white header text, the gradient background and
        // the paginated line view; every other type gets black text and the bag view.
        boolean onTheSpot = "Sur Place".equals(order.getType());

        if (itemWidth == 0) {
            itemWidth = rightBar.getWidth() - 42;
            subItemWidth = itemWidth / 3;
        }

        lblOrderType.setText(OrderInfoHelper.getOrderType(order));
        lblOrderType.setTextFill(onTheSpot ? Color.WHITE : Color.BLACK);

        // Validated and total product counts are taken from the helper here. From then on the
        // click handlers keep numValidated up to date without recounting.
        numValidated = OrderInfoHelper.getNumValidatedProducts(order);
        numTotal = OrderInfoHelper.getNumTotalProducts(order);
        lblNumValidated.setText(numValidated + "/" + numTotal);
        lblNumValidated.setTextFill(onTheSpot ? Color.WHITE : Color.BLACK);

        lblOrderNumber.setText("N° " + OrderInfoHelper.getOrderNumber(order));
        lblOrderNumber.setTextFill(onTheSpot ? Color.WHITE : Color.BLACK);

        // handle elapsed time
        int mediumPreparationTime = appConfig.getMediumPreparationTime();
        // Elapsed time is measured from the delivery date, and a delivery date in the future
        // counts as 0. Example with mediumPreparationTime 15: 7 min 30 s gives 450 s, 7 min and "7
        // min / 15 min". 20 minutes gives ">15 min / 15 min".
        long now = System.currentTimeMillis();
        long deliveryTime = order.getDelivery_date().getTime();
        long elapsedTimeInSeconds = deliveryTime <= now ? TimeUnit.MILLISECONDS.toSeconds(now - deliveryTime) : 0L;
        // The cast applies to the seconds before the division, and integer division drops the
        // remainder, so 450 s gives 7.
        int elapsedTimeInMinutes = (int) elapsedTimeInSeconds / 60;
        if (elapsedTimeInMinutes <= mediumPreparationTime) {
            lblElapsedTime.setText(elapsedTimeInMinutes + " min / " + appConfig.getMediumPreparationTime() + " min");
        } else {
            lblElapsedTime.setText(">" + mediumPreparationTime + " min / " + mediumPreparationTime + " min");
            // Clamps the seconds to the full preparation time, so the bar ratio below comes out as
            // exactly 1 and the bar is drawn full with all corners rounded.
            elapsedTimeInSeconds = mediumPreparationTime * 60;
        }

        System.out.println("order.getClosedAt()" + order.getClosedAt());
        System.out.println("order.getStatus()" + order.getStatus());
        // Both conditions must hold: a non-null closedAt and a status of "closed" in any letter
        // case. Otherwise the progress bar is shown, even if closedAt is set. setManaged(false)
        // takes the hidden box out of the layout so it leaves no gap.
        if (order.getClosedAt() != null && "closed".equalsIgnoreCase(order.getStatus())) {
            elapsedTimeBar.setVisible(false);
            elapsedTimeBar.setManaged(false);
            vbOrderTime.setVisible(true);
            vbOrderTime.setManaged(true);

            lblOrderDeliveryDate.setText("Heure début: " + timeFormat.format(order.getDelivery_date()));
            lblOrderClosedDate.setText("Heure fin: " + timeFormat.format(order.getClosedAt()));
        } else {
            elapsedTimeBar.setVisible(true);
            elapsedTimeBar.setManaged(true);
            vbOrderTime.setVisible(false);
            vbOrderTime.setManaged(false);

            // The ratio is capped at 1 and scales the bar's inner width, its width minus 11.
            // Example: a bar 311 wide at ratio 0.5 gives 300 × 0.5 = 150. Setting min, max and
            // pref together pins the width against the parent's layout.
            double widthPercentage = Math.min(1d, elapsedTimeInSeconds / (mediumPreparationTime * 60d));
            double width = (elapsedTimeBar.getWidth() - 11) * widthPercentage;
            progressBar.setMinWidth(width);
            progressBar.setMaxWidth(width);
            progressBar.setPrefWidth(width);
            // A full bar rounds all four corners. A partial bar rounds only its left corners
            // (top-left and bottom-left get 8, the right ones 0), so its right edge ends square.
            if (widthPercentage == 1d) {
                progressBar.setBackground(new Background(new BackgroundFill(Color.ORANGE, new CornerRadii(8), null)));
            } else {
                progressBar.setBackground(new Background(new BackgroundFill(Color.ORANGE, new CornerRadii(8, 0, 0, 8, false), null)));
            }
        }

        // The border colour follows the order type: white on the gradient, dark grey on the white
        // background.
        BorderStroke borderStroke = new BorderStroke(
                onTheSpot ? Color.WHITE : Color.web("#333333"),
                BorderStrokeStyle.SOLID,
                new CornerRadii(10, 10, 10, 10, false),
                new BorderWidths(2)
        );
        elapsedTimeBar.setBorder(new Border(borderStroke));

        // A null or whitespace-only comment hides the box entirely rather than showing an empty
        // one.
        String comment = order.getComment();
        if (comment == null || comment.isBlank()) {
            vbComment.setVisible(false);
            vbComment.setManaged(false);
        } else {
            vbComment.setVisible(true);
            vbComment.setManaged(true);
            lblComment.setText(comment);
        }

        System.out.println("vbitems height before clear: " + vbItems.getHeight());
        // The old rows are removed right away, before the deferred rebuild below runs.
        vbItems.getChildren().clear();

        Platform.runLater(() -> {
            System.out.println("vbitems height after clear: " + vbItems.getHeight());

            // Every newly selected order starts on its first page.
            currPage = 0;
            if (onTheSpot) {
                paginateItems();

                rightBar.setBackground(new Background(new BackgroundFill(gradient, new CornerRadii(10), null)));

                // Index 0 always exists, because paginateItems adds the first page before its
                // loop; an order with no lines gives an empty first page.
                for (LineOrder lineOrder : paginatedItems.get(0)) {
                    addLine(lineOrder);
                }
            } else {
                // The bag view always fits on a single page, so both pager handlers do nothing
                // while it is shown.
                numPages = 1;
                // null, "hot" and "cold" are seeded up front, and HashMap accepts the null key.
                // HashMap gives no fixed order, so bags and tiles are not shown in insertion
                // order.
                Map<String, Map<String, BagItem>> bags = new HashMap<>();
                bags.put(null, new HashMap<>());
                bags.put("hot", new HashMap<>());
                bags.put("cold", new HashMap<>());

                order.getFilteredLineOrderCollection().forEach(lineOrder -> {
                    lineOrder.getItemCollection();
                    addLineToBag(bags, lineOrder);
                });

                for (Map.Entry<String, Map<String, BagItem>> bag : bags.entrySet()) {
                    Map<String, BagItem> bagItems = bag.getValue();
                    // Seeded bags that received no tile draw nothing.
                    if (bagItems.isEmpty()) continue;

                    String bagType = bag.getKey();

                    VBox vbBag = new VBox();

                    // lines without a bag type get no title
                    Color color = bagType == null ? null : switch (bagType) {
                        case "hot" -> Color.web("#FB5B4D");
                        case "cold" -> Color.web("#0C67BA");
                        default -> null;
                    };
                    // A title strip is drawn only for a known colour, so the cases of the colour
                    // and title switches must stay in step. A case added to one but not the other
                    // would give a title of null.
                    if (color != null) {
                        String bagTitle = switch (bagType) {
                            case "hot" -> "Sac Chaud";
                            case "cold" -> "Sac Froid";
                            default -> null;
                        };

                        Label lblBagTitle = new Label(bagTitle);
                        lblBagTitle.setTextFill(Color.WHITE);
                        lblBagTitle.setFont(Font.font("Arial", 16));

                        StackPane spBagTitle = new StackPane(lblBagTitle);
                        spBagTitle.setPadding(new Insets(5));
                        spBagTitle.setBackground(new Background(new BackgroundFill(color, new CornerRadii(10, 10, 0, 0, false), null)));
                        vbBag.getChildren().add(spBagTitle);
                    }

                    FlowPane fpBag = new FlowPane();
                    // With a title strip only the bottom corners are rounded, so the pane joins
                    // the strip. Untitled bags are rounded on every corner.
                    fpBag.setBackground(new Background(new BackgroundFill(Color.web("#F8F9FD"), color == null ? new CornerRadii(5) : new CornerRadii(0, 0, 5, 5, false), null)));
                    fpBag.setHgap(4);
                    fpBag.setVgap(4);
                    fpBag.setPadding(new Insets(6, 2, 6, 2));

                    // A tile counts as validated only if every merged line, item and supplement is
                    // valid, and each loop stops at the first invalid entry. Example: a tile
                    // merging two lines where one is invalid stays white.
                    for (BagItem bagItem : bagItems.values()) {
                        boolean isValidated = true;
                        for (LineOrder line : bagItem.lines) {
                            if (!line.isValid()) {
                                isValidated = false;
                                break;
                            }
                        }
                        if (isValidated) {
                            for (Item item : bagItem.items) {
                                if (!item.isValid()) {
                                    isValidated = false;
                                    break;
                                }
                            }
                        }
                        if (isValidated) {
                            for (Supplement supplement : bagItem.supplements) {
                                if (!supplement.isValid()) {
                                    isValidated = false;
                                    break;
                                }
                            }
                        }
                        // The stored flag sets the tile colour in addBagItem and is the state its
                        // click handler toggles.
                        bagItem.isValidated = isValidated;

                        addBagItem(fpBag, bagItem);
                    }
                    vbBag.getChildren().add(fpBag);

                    BorderStroke borderStroke1 = new BorderStroke(
                            Color.web("#CFCFCF"),
                            BorderStrokeStyle.SOLID,
                            new CornerRadii(10, 10, 10, 10, false),
                            new BorderWidths(.5)
                    );
                    vbBag.setBorder(new Border(borderStroke1));

                    vbItems.getChildren().add(vbBag);
                }

                // The white background replaces the gradient a previous "Sur Place" order may have
                // left.
                rightBar.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(10), null)));
            }

            // Any newly shown order is on page 1, so the prev arrow is dimmed. The next arrow's
            // state for "Sur Place" orders is set in paginateItems.
            lblPageInfo.setText("1" + " / " + numPages);
            ((Node) vbPrev.getChildren().get(0)).setOpacity(0.5);
            ((Node) vbPrev.getChildren().get(1)).setOpacity(0.5);
        });
    }

    /**
     * Greedily packs lines into pages by an estimated height: 50 for the header row plus 90 per
     * row of three sub-tiles. Example with 600 available: a line with 4 items and 1 tracked
     * supplement has 5 tiles, so ceil(5/3) = 2 rows and 230. Two such lines leave 140, so a third
     * starts a new page with 600 − 230 = 370 left.
     */
    private void paginateItems() {
        System.out.println("paginateItems");
        paginatedItems = new ArrayList<>();
        // A local page list, separate from the currPage index field.
        ArrayList<LineOrder> currPage = new ArrayList<>();
        paginatedItems.add(currPage);

        // Measured only while still 0, so the height vbItems has at the first pagination is reused
        // from then on.
        if (vbItemsHeight == 0)
            vbItemsHeight = vbItems.getHeight() - vbItems.getPadding().getTop() - vbItems.getPadding().getBottom();

        double availableHeight = vbItemsHeight;
        System.out.println("availableHeight:" + availableHeight);

        for (LineOrder lineOrder : order.getFilteredLineOrderCollection()) {
            Collection<Item> items = lineOrder.getItemCollection();

            // 90 matches the fixed 90-pixel height that addSubItem gives item tiles.
            int height = 50;
            // Only supplements whose getSupplementSuivi() is true count toward the tiles, the same
            // filter addLine uses when it draws them.
            long numSubItemsToDisplay = items.size()
                    + lineOrder.getSupplementCollection().stream().filter(supplement -> supplement.getSupplementSuivi()).count();
            int numSubItemsRows = (int) Math.ceil(numSubItemsToDisplay / 3d);
            System.out.println("numSubItemsRows " + numSubItemsRows);
            height += numSubItemsRows * 90;
            System.out.println("height:" + height);

            // A line that doesn't fit in what remains starts a new page, whatever the current page
            // holds. A line taller than vbItemsHeight still gets a page, which leaves
            // availableHeight negative, so the next line opens another page.
            if (availableHeight >= height) {
                System.out.println("add to curr page");
                availableHeight -= height;
                System.out.println("availableHeight after:" + availableHeight);
                currPage.add(lineOrder);
            } else {
                System.out.println("new page");

                currPage = new ArrayList<>();
                paginatedItems.add(currPage);

                availableHeight = vbItemsHeight - height;
                System.out.println("availableHeight after:" + availableHeight);
                currPage.add(lineOrder);
            }
        }
        numPages = paginatedItems.size();

        // The next arrow is enabled only when a second page exists.
        if (numPages > 1) {
            ((Node) vbNext.getChildren().get(0)).setOpacity(1);
            ((Node) vbNext.getChildren().get(1)).setOpacity(1);
        } else {
            ((Node) vbNext.getChildren().get(0)).setOpacity(0.5);
            ((Node) vbNext.getChildren().get(1)).setOpacity(0.5);
        }

    }

    /**
     * Builds one card per line: a header row, then, if there is anything to show, a flow pane of
     * item and supplement tiles. getItemCollection is cast to List, so it must return a List or
     * the cast throws.
     */
    private void addLine(LineOrder line) {
        VBox block = createBlock();

        List<Item> items = (List<Item>) line.getItemCollection();
        List<Supplement> supplements = line.getSupplementCollection().stream().filter(supplement -> supplement.getSupplementSuivi()).collect(Collectors.toList());

        // inHistoryTab is read when the row is built, so rows already on screen keep or lack the
        // switch they were built with.
        addItem(block, line, !inHistoryTab);

        if (!items.isEmpty() || !supplements.isEmpty()) {
            FlowPane fpSubItems = new FlowPane();
            fpSubItems.setHgap(4);
            fpSubItems.setVgap(4);
            fpSubItems.setPadding(new Insets(6, 0, 0, 0));
            block.getChildren().add(fpSubItems);

            // The line quantity is passed down so that each sub-tile click can scale the counter
            // by it.
            items.forEach(item -> addSubItem(fpSubItems, item, (int) line.getQuantity()));
            supplements.forEach(supplement -> addSupplement(fpSubItems, supplement, (int) line.getQuantity()));
        }

        vbItems.getChildren().add(block);
    }

    /**
     * A rounded card with white at 0.6 opacity, so the gradient behind shows through.
     */
    private VBox createBlock() {
        VBox block = new VBox();
        block.setBackground(new Background(new BackgroundFill(Color.web("#FFFFFF",0.6), new CornerRadii(10), null)));
        block.setPadding(new Insets(6));
        BorderStroke borderStroke = new BorderStroke(
                Color.WHITE,
                BorderStrokeStyle.SOLID,
                new CornerRadii(10, 10, 10, 10, false),
                new BorderWidths(.5)
        );
        block.setBorder(new Border(borderStroke));

        return block;
    }

    /**
     * Column widths: a 3-pixel accent stripe, a 40-pixel quantity badge, the name filling the
     * remaining space, a 48-pixel image, and an optional 48-pixel switch. The column added at 4
     * exists only when withSwitch is true.
     */
    private void addItem(VBox block, LineOrder line, boolean withSwitch) {
        System.out.println("withSwitch?" + withSwitch);
        GridPane gpItem = new GridPane();
        gpItem.setMinHeight(48);
        gpItem.setMaxHeight(48);
        gpItem.setPrefHeight(48);

        ColumnConstraints cc1 = new ColumnConstraints();
        cc1.setMinWidth(3);
        cc1.setMaxWidth(3);
        cc1.setPrefWidth(3);
        gpItem.getColumnConstraints().add(cc1);

        ColumnConstraints cc2 = new ColumnConstraints();
        cc2.setMinWidth(40);
        cc2.setMaxWidth(40);
        cc2.setPrefWidth(40);
        gpItem.getColumnConstraints().add(cc2);

        ColumnConstraints cc3 = new ColumnConstraints();
        cc3.setHgrow(Priority.ALWAYS);
        gpItem.getColumnConstraints().add(cc3);

        ColumnConstraints cc4 = new ColumnConstraints();
        cc4.setMinWidth(48);
        cc4.setMaxWidth(48);
        cc4.setPrefWidth(48);
        gpItem.getColumnConstraints().add(cc4);

        if (withSwitch) {
            ColumnConstraints cc5 = new ColumnConstraints();
            cc5.setMinWidth(48);
            cc5.setMaxWidth(48);
            cc5.setPrefWidth(48);
            gpItem.getColumnConstraints().add(cc5);
        }

        // A green background marks a validated line and white an open one, the same colour code as
        // the tiles.
        if (line.isValid()) {
            gpItem.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), null, null)));
        } else {
            gpItem.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
        }

        Pane verticalPane = new Pane();
        verticalPane.setBackground(new Background(new BackgroundFill(Color.web("#F4A024"), null, null)));

        Label lblQuantity = new Label((int) line.getQuantity() + "x");
        lblQuantity.setFont(Font.font("Arial", 16));

        StackPane spQuantity = new StackPane(lblQuantity);
        spQuantity.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(360), null)));

        DropShadow shadow = new DropShadow();
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        shadow.setColor(Color.rgb(0, 0, 0, 0.2));
        spQuantity.setEffect(shadow);

        spQuantity.setMinHeight(32);
        spQuantity.setMaxHeight(32);
        spQuantity.setPrefHeight(32);
        GridPane.setMargin(spQuantity, new Insets(0,5, 0, 5));

        String alias =  line.getAlias();
        // A non-blank alias takes the place of the line name.
        String itemName = alias != null && !alias.isBlank() ? alias : line.getName();
        Label lblItemName = new Label(itemName);
        lblItemName.setWrapText(true);
        lblItemName.setFont(Font.font("Arial", FontWeight.BOLD, 12));

        ImageView imgItem = new ImageView();
        // Images are fetched only when the configuration enables them, with refProducts passed to
        // ImagesUtils as its cache map. Unlike the tiles, this row has no placeholder, so a null
        // image leaves the view empty.
        Image image = appConfig.isShowImages() ? ImagesUtils.getImage(line.getImage_path(), refProducts, "products",
                appConfig.getAddressIpCaisse(), false) : null;
        if (image != null)
            imgItem.setImage(image);
        imgItem.setFitHeight(48);
        imgItem.setFitWidth(48);

        gpItem.add(verticalPane, 0, 0);
        gpItem.add(spQuantity, 1, 0);
        gpItem.add(lblItemName, 2, 0);
        gpItem.add(imgItem, 3, 0);

        if (withSwitch) {
            ImageView imgSwitch = new ImageView();
            imgSwitch.setFitHeight(32);
            imgSwitch.setFitWidth(48);
            setSwitchImage(imgSwitch, line);

            // The handler flips the line's own state, saves it through lineService and moves the
            // counter by the line quantity. Example with quantity 2: 3/10 becomes 5/10. Its items
            // and supplements keep their own states.
            gpItem.setOnMouseClicked(event -> {
                gpItem.setDisable(true);

                boolean isValidated = !line.isValid();
                line.setValid(isValidated);
                lineService.validLine(line, isValidated);
                if (isValidated) {
                    numValidated += line.getQuantity();
                    gpItem.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), null, null)));
                } else {
                    numValidated -= line.getQuantity();
                    gpItem.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
                }

                lblNumValidated.setText(numValidated + "/" + numTotal);
                // The event carries the current order so that other views can refresh it.
                Utils.eventBus.post(new RefreshOrderEvent(order));

                setSwitchImage(imgSwitch, line);

                gpItem.setDisable(false);
            });

            gpItem.add(imgSwitch, 4, 0);
        }

        block.getChildren().add(gpItem);
    }

    private void setSwitchImage(ImageView imgSwitch, LineOrder line) {
        if (line.isValid()) {
            imgSwitch.setImage(imgSwitchOn);
        } else {
            imgSwitch.setImage(imgSwitchOff);
        }
    }

    /**
     * Item tiles have a fixed height of 90, the figure paginateItems relies on. The badge shows
     * the item quantity per line, not multiplied by the line quantity.
     */
    private void addSubItem(FlowPane fpSubItems, Item subItem, int lineQuantity) {
        StackPane spSubItem = new StackPane();
        spSubItem.setMinHeight(90);
        spSubItem.setMaxHeight(90);
        spSubItem.setPrefHeight(90);
        spSubItem.setAlignment(Pos.CENTER);
        spSubItem.setMinWidth(subItemWidth);
        spSubItem.setMaxWidth(subItemWidth);
        spSubItem.setPrefWidth(subItemWidth);
        spSubItem.setPadding(new Insets(8, 2, 8, 2));
        if (subItem.isValid()) {
            spSubItem.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), new CornerRadii(12), null)));
        } else {
            spSubItem.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(12), null)));
        }

        VBox vbSubItem = new VBox();
        vbSubItem.setAlignment(Pos.CENTER);

        ImageView imgSubItem = new ImageView();
        Image image = appConfig.isShowImages() ? ImagesUtils.getImage(subItem.getImage_path(), refProducts, "products",
                appConfig.getAddressIpCaisse(), false) : null;
        if (image == null || image.isError())
            image = noImage;
        imgSubItem.setImage(image);
        imgSubItem.setFitWidth(42);
        imgSubItem.setFitHeight(42);

        String alias =  subItem.getAlias();
        String subItemName = alias != null && !alias.isBlank() ? alias : subItem.getName();
        Label lblSubItem = new Label(subItemName);
        lblSubItem.setWrapText(true);
        lblSubItem.setTextAlignment(TextAlignment.CENTER);
        lblSubItem.setFont(Font.font("Arial", 14));

        vbSubItem.getChildren().addAll(imgSubItem, lblSubItem);

        Label lblQuantity = new Label(String.valueOf((int) subItem.getQuantity()));
        lblQuantity.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        StackPane spQuantity = new StackPane(lblQuantity);
        spQuantity.setAlignment(Pos.CENTER);
        spQuantity.setPadding(new Insets(4));

        double circleDiameter = 24;
        spQuantity.setMinSize(circleDiameter, circleDiameter);
        spQuantity.setMaxSize(circleDiameter, circleDiameter);
        spQuantity.setPrefSize(circleDiameter, circleDiameter);
        spQuantity.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(360), null)));

        DropShadow shadow = new DropShadow();
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        shadow.setColor(Color.rgb(0, 0, 0, 0.2));
        spQuantity.setEffect(shadow);

        // Moves the badge up by its own diameter and 20 to the left, which places it near the
        // tile's top corner instead of its centre.
        spQuantity.setTranslateY(-circleDiameter);
        spQuantity.setTranslateX(-20);
        spQuantity.setPrefHeight(32);

        spSubItem.getChildren().addAll(vbSubItem, spQuantity);

        fpSubItems.getChildren().add(spSubItem);

        // The handler is attached only if the history tab was not active when this tile was built.
        if (!inHistoryTab)
            spSubItem.setOnMouseClicked(event -> {
                boolean isValidated = !subItem.isValid();
                subItem.setValid(isValidated);
                lineService.validItem(subItem, isValidated);
                if (isValidated) {
                    // The counter moves by the item quantity times the line quantity. Example:
                    // item 2 on a line of 3 gives ±6.
                    numValidated += subItem.getQuantity() * lineQuantity;
                    spSubItem.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), new CornerRadii(12), null)));
                } else {
                    numValidated -= subItem.getQuantity() * lineQuantity;
                    spSubItem.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(12), null)));
                }

                lblNumValidated.setText(numValidated + "/" + numTotal);
                Utils.eventBus.post(new RefreshOrderEvent(order));
            });
    }

    /**
     * Static, so every instance shares the configuration and the image cache map passed to
     * ImagesUtils.getImage.
     */
    private static AppConfig appConfig;
    private static final HashMap<String, SoftReference> refProducts = new HashMap<>();
    /**
     * Set by ChangeTabEvent. It is read only while rows are being built, so changing tabs does not
     * alter rows already on screen.
     */
    private boolean inHistoryTab = false;

    /**
     * Shows the bar before filling it, because setOrder reads the bar's width on its first call.
     */
    @Subscribe
    public void onEvent(OrderClickedEvent event) {
        rightBar.setVisible(true);
        setOrder(event.order);
    }

    @Subscribe
    public void onEvent(HideRightBarEvent event) {
        rightBar.setVisible(false);
    }

    /**
     * One merged tile within a bag, keyed by displayed name. itemLineQuantities lines up index by
     * index with items, and supplementLineQuantities with supplements. The click handler relies on
     * that pairing to scale each entry.
     */
    private class BagItem {
        public final String name;
        public final String imagePath;
        public final List<LineOrder> lines = new ArrayList<>();
        public final List<Item> items = new ArrayList<>();
        public final List<Supplement> supplements = new ArrayList<>();
        public final List<Integer> itemLineQuantities = new ArrayList<>();
        public final List<Integer> supplementLineQuantities = new ArrayList<>();
        /**
         * The summed quantity shown in the badge; each merged entry adds its quantity times the
         * quantity of its line.
         */
        public int quantity;
        private boolean isValidated;

        public BagItem(String name, String image) {
            this.name = name;
            this.imagePath = image;
        }
    }

    /**
     * A line, its filtered items and its tracked supplements each go into the bag named by their
     * own bag type, so one line can feed several bags. Example: "Burger" ×1 and ×2 in hot merge
     * into one tile of 3, and an item "Frites" ×1 in cold on each gives 1·1 + 2·1 = 3.
     */
    private void addLineToBag(Map<String, Map<String, BagItem>> bags, LineOrder line) {
        List<Item> items = line.getFilteredItemCollection();

        // Any other bag type (e.g. the column default "default") gets its own untitled bag.
        Map<String, BagItem> bag = bags.computeIfAbsent(line.getBagType(), k -> new HashMap<>());
        String alias =  line.getAlias();
        String itemName = alias != null && !alias.isBlank() ? alias : line.getName();
        // Merging is by displayed name within one bag, so different products sharing an alias
        // become one tile.
        BagItem bagItem = bag.get(itemName);
        if (bagItem == null) {
            bagItem = new BagItem(itemName, line.getImage_path());
            bag.put(itemName, bagItem);
        }
        bagItem.quantity += line.getQuantity();
        System.out.println("bagItem.quantity + " + line.getQuantity());
        bagItem.lines.add(line);

        if (!items.isEmpty())
            for (Item item : items) {
                bag = bags.computeIfAbsent(item.getBagType(), k -> new HashMap<>());
                alias =  item.getAlias();
                itemName = alias != null && !alias.isBlank() ? alias : item.getName();
                bagItem = bag.get(itemName);
                if (bagItem == null) {
                    bagItem = new BagItem(itemName, item.getImage_path());
                    bag.put(itemName, bagItem);
                }
                bagItem.quantity += line.getQuantity() * item.getQuantity();
                System.out.println("bagItem.quantity + " + line.getQuantity() * item.getQuantity());
                bagItem.items.add(item);
                // The line quantity is stored alongside each item so the tile's click handler can
                // scale that item's share.
                bagItem.itemLineQuantities.add((int) line.getQuantity());
            }

        List<Supplement> supplements = line.getSupplementCollection();
        if (!supplements.isEmpty()) {
            System.out.println("");
            for (Supplement supplement : supplements)
                if (supplement.getSupplementSuivi()) {
                    bag = bags.computeIfAbsent(supplement.getBagType(), k -> new HashMap<>());
                    alias =  supplement.getAlias();
                    itemName = alias != null && !alias.isBlank() ? alias : supplement.getName();
                    bagItem = bag.get(itemName);
                    if (bagItem == null) {
                        bagItem = new BagItem(itemName, supplement.getImage_path());
                        bag.put(itemName, bagItem);
                    }
                    bagItem.quantity += line.getQuantity() * supplement.getQuantity();
                    System.out.println("bagItem.quantity + " + line.getQuantity() * supplement.getQuantity());
                    bagItem.supplements.add(supplement);
                    bagItem.supplementLineQuantities.add((int) line.getQuantity());
                }
        }
    }

    /**
     * Draws a merged tile like addSubItem, but with no fixed height. The badge shows the summed
     * quantity and the colour comes from the precomputed isValidated flag.
     */
    private void addBagItem(FlowPane fpSubItems, BagItem bagItem) {
        StackPane spSubItem = new StackPane();
        spSubItem.setAlignment(Pos.CENTER);
        spSubItem.setMinWidth(subItemWidth);
        spSubItem.setMaxWidth(subItemWidth);
        spSubItem.setPrefWidth(subItemWidth);
        spSubItem.setPadding(new Insets(8, 2, 8, 2));
        if (bagItem.isValidated) {
            spSubItem.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), new CornerRadii(12), null)));
        } else {
            spSubItem.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(12), null)));
        }

        VBox vbSubItem = new VBox();
        vbSubItem.setAlignment(Pos.CENTER);

        ImageView imgSubItem = new ImageView();
        Image image = appConfig.isShowImages() ? ImagesUtils.getImage(bagItem.imagePath, refProducts, "products",
                appConfig.getAddressIpCaisse(), false) : null;
        if (image == null || image.isError())
            image = noImage;
        imgSubItem.setImage(image);
        imgSubItem.setFitWidth(42);
        imgSubItem.setFitHeight(42);

        Label lblSubItem = new Label(bagItem.name);
        lblSubItem.setWrapText(true);
        lblSubItem.setTextAlignment(TextAlignment.CENTER);
        lblSubItem.setFont(Font.font("Arial", 14));

        vbSubItem.getChildren().addAll(imgSubItem, lblSubItem);

        Label lblQuantity = new Label(String.valueOf(bagItem.quantity));
        lblQuantity.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        StackPane spQuantity = new StackPane(lblQuantity);
        spQuantity.setAlignment(Pos.CENTER);
        spQuantity.setPadding(new Insets(4));

        double circleDiameter = 24;
        spQuantity.setMinSize(circleDiameter, circleDiameter);
        spQuantity.setMaxSize(circleDiameter, circleDiameter);
        spQuantity.setPrefSize(circleDiameter, circleDiameter);
        spQuantity.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(360), null)));

        DropShadow shadow = new DropShadow();
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        shadow.setColor(Color.rgb(0, 0, 0, 0.2));
        spQuantity.setEffect(shadow);

        spQuantity.setTranslateY(-circleDiameter);
        spQuantity.setTranslateX(-circleDiameter);
        spQuantity.setPrefHeight(32);

        spSubItem.getChildren().addAll(vbSubItem, spQuantity);

        fpSubItems.getChildren().add(spSubItem);

        if (!inHistoryTab)
            spSubItem.setOnMouseClicked(event -> {
                // The tile state flips as a whole. The counter is adjusted before the entries are
                // overwritten below, because it compares against their old states. Example: a
                // valid line of quantity 2 with an invalid item ×1 adds only 1 × 2 = 2 when
                // validated.
                boolean isValidated = !bagItem.isValidated;
                bagItem.isValidated = isValidated;
                if (isValidated) {
                    // Only entries whose state changes move the counter. Lines move it by their
                    // quantity; items and supplements by their own quantity times the line quantity.
                    for (LineOrder line : bagItem.lines) {
                        if (!line.isValid())
                            numValidated += line.getQuantity();
                    }
                    for (int i = 0; i < bagItem.items.size(); i++) {
                        if (!bagItem.items.get(i).isValid())
                            numValidated += bagItem.items.get(i).getQuantity() * bagItem.itemLineQuantities.get(i);
                    }
                    for (int i = 0; i < bagItem.supplements.size(); i++) {
                        if (!bagItem.supplements.get(i).isValid())
                            numValidated += bagItem.supplements.get(i).getQuantity() * bagItem.supplementLineQuantities.get(i);
                    }
                    spSubItem.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), new CornerRadii(12), null)));
                } else {
                    for (LineOrder line : bagItem.lines) {
                        if (line.isValid())
                            numValidated -= line.getQuantity();
                    }
                    for (int i = 0; i < bagItem.items.size(); i++) {
                        if (bagItem.items.get(i).isValid())
                            numValidated -= bagItem.items.get(i).getQuantity() * bagItem.itemLineQuantities.get(i);
                    }
                    for (int i = 0; i < bagItem.supplements.size(); i++) {
                        if (bagItem.supplements.get(i).isValid())
                            numValidated -= bagItem.supplements.get(i).getQuantity() * bagItem.supplementLineQuantities.get(i);
                    }
                    spSubItem.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(12), null)));
                }
                // Every merged entry is then forced to the tile's new state, and each one is saved
                // with its own LineService call.
                for (LineOrder line : bagItem.lines) {
                    line.setValid(isValidated);
                    lineService.validLine(line, isValidated);
                }
                for (Item item : bagItem.items) {
                    item.setValid(isValidated);
                    lineService.validItem(item, isValidated);
                }
                for (Supplement supplement : bagItem.supplements) {
                    supplement.setValid(isValidated);
                    lineService.validSupplement(supplement, isValidated);
                }

                lblNumValidated.setText(numValidated + "/" + numTotal);
                Utils.eventBus.post(new RefreshOrderEvent(order));
            });
    }

    /**
     * Draws a supplement tile like an item tile, but with no fixed height. The badge shows the
     * supplement quantity per line.
     */
    private void addSupplement(FlowPane fpSubItems, Supplement supplement, int lineQuantity) {
        StackPane spSupplement = new StackPane();
        spSupplement.setAlignment(Pos.CENTER);
        spSupplement.setMinWidth(subItemWidth);
        spSupplement.setMaxWidth(subItemWidth);
        spSupplement.setPrefWidth(subItemWidth);
        spSupplement.setPadding(new Insets(8, 2, 8, 2));
        if (supplement.isValid()) {
            spSupplement.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), new CornerRadii(12), null)));
        } else {
            spSupplement.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(12), null)));
        }

        VBox vbSupplement = new VBox();
        vbSupplement.setAlignment(Pos.CENTER);

        ImageView imgSupplement = new ImageView();
        Image image = appConfig.isShowImages() ? ImagesUtils.getImage(supplement.getImage_path(), refProducts, "products",
                appConfig.getAddressIpCaisse(), false) : null;
        if (image == null || image.isError())
            image = noImage;
        imgSupplement.setImage(image);
        imgSupplement.setFitWidth(42);
        imgSupplement.setFitHeight(42);

        String alias =  supplement.getAlias();
        String subItemName = alias != null && !alias.isBlank() ? alias : supplement.getName();
        Label lblSubItem = new Label(subItemName);
        lblSubItem.setWrapText(true);
        lblSubItem.setTextAlignment(TextAlignment.CENTER);
        lblSubItem.setFont(Font.font("Arial", 14));

        vbSupplement.getChildren().addAll(imgSupplement, lblSubItem);

        Label lblQuantity = new Label(String.valueOf((int) supplement.getQuantity()));
        lblQuantity.setFont(Font.font("Arial", FontWeight.BOLD, 14));

        StackPane spQuantity = new StackPane(lblQuantity);
        spQuantity.setAlignment(Pos.CENTER);
        spQuantity.setPadding(new Insets(4));

        double circleDiameter = 24;
        spQuantity.setMinSize(circleDiameter, circleDiameter);
        spQuantity.setMaxSize(circleDiameter, circleDiameter);
        spQuantity.setPrefSize(circleDiameter, circleDiameter);
        spQuantity.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(360), null)));

        DropShadow shadow = new DropShadow();
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        shadow.setColor(Color.rgb(0, 0, 0, 0.2));
        spQuantity.setEffect(shadow);

        spQuantity.setTranslateY(-circleDiameter);
        spQuantity.setTranslateX(-circleDiameter);
        spQuantity.setPrefHeight(32);

        spSupplement.getChildren().addAll(vbSupplement, spQuantity);

        fpSubItems.getChildren().add(spSupplement);

        if (!inHistoryTab)
            spSupplement.setOnMouseClicked(event -> {
                boolean isValidated = !supplement.isValid();
                supplement.setValid(isValidated);
                lineService.validSupplement(supplement, isValidated);
                if (isValidated) {
                    // The counter moves by the supplement quantity times the line quantity,
                    // matching how addLineToBag and addSubItem weigh entries.
                    numValidated += supplement.getQuantity() * lineQuantity;
                    spSupplement.setBackground(new Background(new BackgroundFill(Color.web("#39AE57"), new CornerRadii(12), null)));
                } else {
                    numValidated -= supplement.getQuantity() * lineQuantity;
                    spSupplement.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(12), null)));
                }

                lblNumValidated.setText(numValidated + "/" + numTotal);
                Utils.eventBus.post(new RefreshOrderEvent(order));
            });
    }

    /**
     * Only an exact "History" tab name counts as the history tab; any other name re-enables
     * toggling for rows built afterwards.
     */
    @Subscribe
    public void onEvent(ChangeTabEvent event) {
        inHistoryTab = "History".equals(event.tab);

        System.out.println("event.tab:" + event.tab);
        System.out.println("inHistoryTab:" + inHistoryTab);
    }
}
