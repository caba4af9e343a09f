/*
 * Renders one supplement tile of an order and turns clicks on it into status changes.
 * updateContent fills the tile from a SupplementData group: the image, the counter, the name, and
 * a background chosen by whether every supplement in the group is "preparing". A single click
 * waits 150 ms, then on the background executor toggles the group's non-prepared supplements
 * between "pending" and "preparing". A double click, when all are preparing, marks them
 * "prepared", removes the tile from its parent GridPane, moves later tiles back one cell and posts
 * events so the page redraws or updates its counter. Both click paths lock the controller and
 * return to the JavaFX thread through Platform.runLater for UI changes.
 */
package fr.brivevio.kitchen.components.order_info;

import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.SupplementService;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class OrderSupplementViewController {
    private final StackPane spCounter;
    private final HBox hbSupplement;
    private final Label lblCounter;
    private final Label lblSupplement;
    /**
     * Cached "all preparing" state: set by updateContent, recomputed on a double click and flipped
     * by a single click; it picks the next single-click status and the background colors.
     */
    private boolean allSupplementsPreparing;
    /**
     * Passed to ImagesUtils.getImage as its cache map; being static, every tile instance shares
     * the same map.
     */
    private static final HashMap<String, SoftReference> refOptions = new HashMap<>();

    private OrderInfo order;

    private List<Supplement> supplements;

    private final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();
    private final SupplementService supplementService = SupplementService.getInstance();

    private static final Color COUNTER_COLOR = Color.web("#FF8484");
    private static final Color SUPPLEMENT_COLOR = Color.web("#ffe7a5");

    /**
     * Set by a double click and read by the delayed single-click task, so that task skips its
     * toggle when a second click arrived during the 150 ms pause; the task clears it again.
     */
    private volatile boolean doubleClickDetected = false;

    /**
     * Sum of quantities from SupplementData.counter, used as the right-hand number of the counter
     * label.
     */
    private int totalSupplements;


    public OrderSupplementViewController(OrderSupplementView orderSupplementView) {
        this.spCounter = orderSupplementView.spCounter;
        this.hbSupplement = orderSupplementView.hbSupplement;
        this.lblSupplement = orderSupplementView.lblSupplement;
        this.lblCounter = orderSupplementView.lblCounter;

        // The handler body runs on bgExecutor, so status changes sent to the service run off the
        // JavaFX thread; `this` inside the lambdas is the controller, whose monitor guards both
        // click paths.
        orderSupplementView.setOnMouseClicked(event -> bgExecutor.execute(() -> {
            // JavaFX delivers a click with count 1 before the one with count 2, so a double click
            // also schedules the single-click task; the flag set here makes that task skip.
            if (event.getClickCount() == 2) {
                synchronized (this) {
                    doubleClickDetected = true;
                    System.out.println("TWO CLICKS");

                    // Recomputed from the current statuses, since the single-click path flips the
                    // cached flag instead of recomputing it.
                    this.allSupplementsPreparing = supplements.stream()
                            .allMatch(supplement -> "preparing".equals(supplement.getStatus()));

                    System.out.println("allSupplementsPreparing?" + this.allSupplementsPreparing + "|" + supplements.size());

                    // If any supplement is not "preparing", the double click changes nothing; only
                    // the flag stays set until the delayed single-click task clears it.
                    if (this.allSupplementsPreparing) {
                        String newStatus = "prepared";

                        // Supplements already "prepared" are left alone; each other one is updated
                        // locally and sent to the service.
                        supplements.stream().filter(supplement -> !newStatus.equals(supplement.getStatus()))
                                .forEach(supplement -> {
                                    supplement.setStatus(newStatus);
                                    supplementService.changeStatusSupplement(supplement, newStatus);
                                });

                        Platform.runLater(() -> {
                            // remove current (order supplement view) component from parent,
                            // and check if there are other components

                            GridPane orderSupplementsView = ((GridPane) orderSupplementView.getParent());

                            // Taken before removal so it can be compared with the count after
                            // tiles shift and empty rows are dropped.
                            int prevNumRows = orderSupplementsView.getRowCount();
                            removeElementAndShift(orderSupplementsView, orderSupplementView);

                            // An empty grid means this was the order's last unprepared tile, so
                            // the order is reported prepared and the page redrawn.
                            if (orderSupplementsView.getChildren().isEmpty()) {
                                Utils.eventBus.post(new OrderPreparedEvent(order));
                                Utils.eventBus.post(new RedrawPageEvent());
                            } else {
                                // there are other supplements for the order:
                                // redraw the page if the number of rows changed,
                                // otherwise only update the counter
                                int currNumRows = orderSupplementsView.getRowCount();

                                System.out.println("prevNumRows:" + prevNumRows + ", currNumRows:" + currNumRows);

                                // For example, with five columns and six tiles, removing one pulls
                                // the sixth into the first row and empties row two, so the row
                                // count drops from 2 to 1 and the page redraws.
                                if (currNumRows != prevNumRows) {
                                    Utils.eventBus.post(new RedrawPageEvent());
                                } else {
                                    // update counter preparation status
                                    Utils.eventBus.post(new UpdatePreparedCounterEvent(order));
                                }
                            }
                        });
                    }
                }
            } else {
                // The PauseTransition is created and played on the JavaFX thread; when it
                // finishes, the status work goes back to bgExecutor.
                Platform.runLater(() -> {
                    PauseTransition wait = new PauseTransition(Duration.millis(150));
                    wait.setOnFinished((e) -> bgExecutor.execute(() -> {
                        synchronized (this) {
                            System.out.println("ONE CLICK:, doubleClickDetected" + doubleClickDetected);
                            // user clicked once, we change status from pending to preparing (and vice-versa)
                            if (!doubleClickDetected) {
                                // Toggle: from all preparing back to "pending", otherwise to
                                // "preparing". Example: one pending and one preparing gives flag
                                // false, so both become "preparing" and the flag then turns true.
                                String newStatus = allSupplementsPreparing ? "pending" : "preparing";

                                System.out.println("newStatus:" + newStatus);

                                // Supplements already "prepared", compared case-insensitively,
                                // keep their status.
                                supplements.stream().filter(supplement -> !"prepared".equalsIgnoreCase(supplement.getStatus()))
                                        .forEach(supplement -> {
                                            supplement.setStatus(newStatus);
                                            supplementService.changeStatusSupplement(supplement, newStatus);
                                        });

                                // update the counter of supplements in preparation
                                Utils.eventBus.post(new UpdatePreparedCounterEvent(order));

                                // Flipped to match the status just applied rather than recomputed
                                // from the list.
                                this.allSupplementsPreparing = !this.allSupplementsPreparing;

                                Platform.runLater(() -> {
                                    updateCounter();
                                    setBackground();
                                });
                            }

                            // Cleared on both paths so the next click pair starts without a stale
                            // double-click mark.
                            this.doubleClickDetected = false;
                        }
                    }));
                    wait.play();
                });
            }
        }));
    }

    /**
     * Requires at least one supplement, since the first one supplies the image and the name for
     * the whole group. Each call appends another ImageView to hbSupplement when the image loads
     * without error.
     */
    public void updateContent(OrderInfo order, SupplementData supplementData) {
        this.order = order;
        this.supplements = supplementData.supplements;

        Supplement supplement = supplements.get(0);

        Image image = ImagesUtils.getImage(supplement.getImage_path(), refOptions,
                "supplements", ConfigurationManager.INSTANCE.appConfig.getAddressIpCaisse(), true);

        if (image != null && !image.isError()) {
            ImageView imgSupplement = new ImageView(image);
            imgSupplement.setFitHeight(64);
            imgSupplement.setFitWidth(82);

            hbSupplement.getChildren().add(imgSupplement);
        }

        this.totalSupplements = supplementData.counter;
        updateCounter();

        String alias = supplement.getAlias();

        // Falls back to the supplement's name when the alias is null, blank or equal to one of the
        // two literal values checked here.
        String supplementName = (alias == null || alias.isBlank() || alias.equals("Sans ") || alias.equals("Sans null")) ? supplement.getName() : alias;

        lblSupplement.setText(supplementName);

        // True only when every supplement's status equals "preparing" exactly (case-sensitive); it
        // drives the initial background.
        this.allSupplementsPreparing = this.supplements.stream()
                .allMatch(supplement_ -> "preparing".equals(supplement_.getStatus()));

        setBackground();
    }

    /**
     * Mode 0 shows the total, e.g. "x3". Mode 1 sums the quantities of supplements whose status is
     * "preparing", ignoring case, over the total: a preparing supplement with quantity 2 in a
     * group totaling 3 shows "2/3".
     */
    private void updateCounter() {
        // if mode 1, we update the supplement counter for preparation (e.g. 3/3)
        if (mode == 0)
            lblCounter.setText("x" + this.totalSupplements);
        else {
            int numPreparing = this.supplements.stream()
                    .filter(supplement -> "preparing".equalsIgnoreCase(supplement.getStatus()))
                    .mapToInt(value -> (int) value.getQuantity())
                    .sum();

            lblCounter.setText(numPreparing + "/" + this.totalSupplements);
        }
    }

    /**
     * Keeps the tiles packed in reading order: every node after the removed cell moves back one
     * cell. The first loop chooses nodes by their positions before any move. With five columns,
     * removing the tile at column 1, row 0 moves column 0 of row 1 to column 4 of row 0.
     */
    private static void removeElementAndShift(GridPane gridPane, Node nodeToRemove) {
        int removeColumn = GridPane.getColumnIndex(nodeToRemove);
        int removeRow = GridPane.getRowIndex(nodeToRemove);

        // Remove the node
        gridPane.getChildren().remove(nodeToRemove);

        // Collect nodes to be shifted
        List<Node> nodesToShift = new ArrayList<>();
        for (Node node : gridPane.getChildren()) {
            int nodeCol = GridPane.getColumnIndex(node);
            int nodeRow = GridPane.getRowIndex(node);
            if (nodeRow > removeRow || (nodeRow == removeRow && nodeCol > removeColumn)) {
                nodesToShift.add(node);
            }
        }

        // Shift the collected nodes
        for (Node node : nodesToShift) {
            int nodeCol = GridPane.getColumnIndex(node);
            int nodeRow = GridPane.getRowIndex(node);

            if (nodeCol == 0) {
                // Move to the last column of the previous row
                GridPane.setColumnIndex(node, gridPane.getColumnCount() - 1);
                GridPane.setRowIndex(node, nodeRow - 1);
            } else {
                // Move to the previous column in the same row
                GridPane.setColumnIndex(node, nodeCol - 1);
            }
        }

        // Remove any rows that are now empty
        removeEmptyRows(gridPane);
    }

    /**
     * Drops unoccupied rows, renumbering the nodes below each one and removing its row constraint.
     * Scanning from the bottom up means each removal renumbers only rows already visited, so the
     * lower indices still match the occupied set built beforehand.
     */
    private static void removeEmptyRows(GridPane gridPane) {
        Set<Integer> rowsWithNodes = new HashSet<>();
        for (Node node : gridPane.getChildren()) {
            rowsWithNodes.add(GridPane.getRowIndex(node));
        }

        for (int row = gridPane.getRowCount() - 1; row >= 0; row--) {
            if (!rowsWithNodes.contains(row)) {
                for (Node node : gridPane.getChildren()) {
                    int nodeRow = GridPane.getRowIndex(node);
                    if (nodeRow > row) {
                        GridPane.setRowIndex(node, nodeRow - 1);
                    }
                }
                gridPane.getRowConstraints().remove(row);
            }
        }
    }

    /**
     * The counter area rounds only its top corners and the supplement area only its bottom
     * corners, so together they form one rounded card; the colors change when every supplement is
     * preparing.
     */
    private void setBackground() {
        if (allSupplementsPreparing) {
            spCounter.setBackground(new Background(new BackgroundFill(COUNTER_COLOR, new CornerRadii(10, 10, 0, 0, false), null)));
            hbSupplement.setBackground(new Background(new BackgroundFill(SUPPLEMENT_COLOR, new CornerRadii(0, 0, 10, 10, false), null)));
        } else {
            spCounter.setBackground(new Background(new BackgroundFill(Color.BLACK, new CornerRadii(10, 10, 0, 0, false), null)));
            hbSupplement.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(0, 0, 10, 10, false), null)));
        }
    }

    /**
     * 0 by default; after switchToAltMode the next updateCounter call shows the "preparing/total"
     * format.
     */
    private int mode = 0;

    public void switchToAltMode() {
        this.mode = 1;
    }
}
