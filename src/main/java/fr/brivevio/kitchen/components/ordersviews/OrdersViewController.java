/*
 * Displays kitchen orders in two list designs (current and planned), which stack order blocks
 * vertically, and a prepared design, which shows a grid of history cards beside a paged panel of
 * one order's lines. The design is set with switchDesign, because paginateOrders picks its paging
 * mode from it and stores the pages in paginatedOrders. changePage and redrawPage then build the
 * nodes for one page and swap them in through Platform.runLater. A block's hidden-products notice
 * opens a full-order overlay that the prev, next and close callbacks page and dismiss. Clicking a
 * line in the overlay changes its status, adjusts the prepared counter and redraws the overlay.
 */
package fr.brivevio.kitchen.components.ordersviews;

import fr.brivevio.kitchen.components.LoadingDataIndicator;
import fr.brivevio.kitchen.components.OrdersView.OnOrderInfoActions;
import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.OrdersView.OrderLine;
import fr.brivevio.kitchen.components.OrdersView.OrderViewData;
import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.components.order_info.FullOrderInfoView;
import fr.brivevio.kitchen.components.order_info.HistoryOrderInfoView;
import fr.brivevio.kitchen.components.order_info.OnOrderLineClicked;
import fr.brivevio.kitchen.components.order_info.OrderBlockView;
import fr.brivevio.kitchen.components.order_info.OrderBlockViewController;
import fr.brivevio.kitchen.components.order_info.OrderLineView;
import fr.brivevio.kitchen.components.order_info.OrderLinesView;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.ConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;
import javafx.stage.Window;

/**
 * Serves as the pager for the order screen, the handler for the overlay's prev, next and close
 * buttons, and the listener for clicks on order lines.
 */
public class OrdersViewController implements OrdersController, OnOrderInfoActions, OnOrderLineClicked {
    private final LoadingDataIndicator loadingDataIndicator;
    private final VBox currentOrdersListView;
    /**
     * Container for the prepared design. Its child 1 is the side panel, whose child 0 holds the
     * lines and whose child 1 holds the left and right paging buttons.
     */
    private final HBox preparedOrdersListView;
    private final Node noOrdersToShow;
    private final FullOrderInfoView fullOrderInfo;
    private final OrderLinesView fullOrderLines;
    /**
     * Points at whichever container the active design uses; switchDesign reassigns it, and every
     * refresh and redraw method acts on it.
     */
    private Pane currentOrdersView;
    /**
     * One list per page. A null entry in a list-design page marks the "more orders" notice. Grid
     * mode always produces a single page. The field stays null until paginateOrders runs, so
     * getNumPages and redrawPage need a pagination first.
     */
    private List<List<OrderViewData>> paginatedOrders;

    /**
     * Primary screen height in pixels, read once at construction; list pagination uses it as the
     * height budget of each page.
     */
    private final double height;

    /**
     * Design identifiers, compared with == against currentDesign.
     */
    public static int CURRENT_ORDERS_DESIGN = 0;
    public static int PLANNED_ORDERS_DESIGN = 1;
    public static int PREPARED_ORDERS_DESIGN = 2;

    private int currentDesign = CURRENT_ORDERS_DESIGN;
    private final boolean ingredientsIncluded;

    /**
     * Index into paginatedOrders; changePage keeps it within range.
     */
    private int numPage = 0;
    /**
     * Card currently highlighted in the prepared design. A second click on the same card opens its
     * dialog instead of reselecting it.
     */
    private HistoryOrderInfoView selectedHistoryOrderInfoView;
    /**
     * Index of the first line shown in the prepared design's side panel. Each card click resets it
     * to 0, and the arrows move it by MAX_LINES_TO_DISPLAY_BY_PAGE.
     */
    private int startingIndex = 0;
    private static final int MAX_LINES_TO_DISPLAY_BY_PAGE = 14;

    public OrdersViewController(OrdersView ordersView, boolean ingredientsIncluded) {
        this.loadingDataIndicator = ordersView.loadingDataIndicator;
        this.currentOrdersListView = ordersView.ordersListView;
        this.preparedOrdersListView = ordersView.ordersListView2;
        this.noOrdersToShow = ordersView.noOrdersToShow;
        this.fullOrderInfo = ordersView.fullOrderInfo;
        this.fullOrderLines = ordersView.fullOrderLines;

        // Starts on the list container, matching the default CURRENT_ORDERS_DESIGN.
        this.currentOrdersView = currentOrdersListView;
        this.ingredientsIncluded = ingredientsIncluded;
        this.height = Screen.getPrimary().getBounds().getHeight();
    }

    @Override
    public void updateOrdersElapsedTime() {
        // Captured once, so every block's elapsed time is measured from the same instant.
        long now = System.currentTimeMillis();
        currentOrdersView.getChildren().forEach(orderBlockNode -> {
            // The instanceof check skips children that are not order blocks, such as the "more
            // orders" notice box.
            if (orderBlockNode instanceof OrderBlockView) {
                OrderBlockView orderBlockView = (OrderBlockView) orderBlockNode;
                OrderBlockViewController orderBlockViewController = orderBlockView.getController();

                OrderInfo order = orderBlockViewController.getOrder();
                if (order != null) {
                    String elapsedTime = OrderInfoHelper.getOrderElapsedTime(now, order);
                    orderBlockViewController.setElapsedTime(elapsedTime);
                }
            }
        });
    }

    @Override
    public void blinkOverTimeOrders(boolean blinkToBlack) {
        long now = System.currentTimeMillis();
        currentOrdersView.getChildren().forEach(orderBlockNode -> {
            if (orderBlockNode instanceof OrderBlockView) {
                OrderBlockView orderBlockView = (OrderBlockView) orderBlockNode;
                OrderBlockViewController orderBlockViewController = orderBlockView.getController();
                // The over-time flag is cached in the node's properties. Once true it is never
                // recomputed; while false or absent it is rechecked on every call. The cache lasts
                // only as long as the node, so a redraw starts fresh.
                Boolean overTime = (Boolean) orderBlockView.getProperties().get("overTime");
                if (!Boolean.TRUE.equals(overTime)) {
                    OrderInfo order = orderBlockViewController.getOrder();
                    if (order != null) {
                        // diff is negative while the delivery date is still in the future.
                        // toMinutes truncates toward zero, so 90 s gives 1 minute and -30 s gives
                        // 0. Example: with delivery at 10:00 and 15 configured minutes, the order
                        // becomes over time from 10:15:00.
                        long diff = now - order.getDelivery_date().getTime();
                        long elapsedTimeInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        overTime = elapsedTimeInMinutes >= ConfigurationManager.INSTANCE.appConfig
                                .getNumberMinutes_preparation();
                        orderBlockView.getProperties().put("overTime", overTime);
                    }
                }
                // Only over-time blocks receive the blink call; the others are left as they are.
                if (Boolean.TRUE.equals(overTime)) {
                    orderBlockViewController.blink(blinkToBlack);
                }
            }
        });
    }

    @Override
    public void paginateOrders(List<OrderInfo> orders) {
        // Both list designs share the height-based paging; the prepared design uses a single grid
        // page.
        if (currentDesign == CURRENT_ORDERS_DESIGN || currentDesign == PLANNED_ORDERS_DESIGN) {
            paginateOrdersListMode(orders);
        } else {
            paginateOrdersGridMode(orders);
        }
    }

    /**
     * Fills pages greedily against a pixel budget. A one-line order takes 110 px, an n-line order
     * takes 70n px, and each block also uses a 10 px gap. The first page's budget is the screen
     * height minus 20; later pages get the full height.
     */
    public void paginateOrdersListMode(List<OrderInfo> orders) {
        paginatedOrders = new ArrayList<>();
        List<OrderViewData> currentPage = new ArrayList<>();

        paginatedOrders.add(currentPage);

        double availableHeight = height - 20;

        // Converts the configured minutes to milliseconds. Only the current design drops orders
        // due later than now plus this time; the planned design keeps them all.
        int preparationTime = ConfigurationManager.INSTANCE.appConfig.getPreparationTime() * 60 * 1000;
        long maxDeliveryTime = System.currentTimeMillis() + preparationTime;

        for (OrderInfo order : orders) {

            if (currentDesign == CURRENT_ORDERS_DESIGN && order.getDelivery_date().getTime() > maxDeliveryTime)
                continue;

            List<OrderLine> orderLines = OrderInfoHelper.getOrderLines(order);
            int numLines = orderLines.size();
            // Example: 3 lines need 210 px and 1 line needs 110 px.
            double orderBlockHeight = numLines == 1 ? 110 : numLines * 70;

            if (availableHeight >= orderBlockHeight) {
                currentPage.add(new OrderViewData(order, numLines));
                availableHeight -= orderBlockHeight + 10;
            } else if (availableHeight >= 110 && (ConfigurationManager.INSTANCE.appConfig.getDisplayPartialOrders()
                    || paginatedOrders.size() == 1)) {
                // Partial placement reserves 40 px for the hidden-products footnote and fits whole
                // 70 px lines in the rest. It is allowed when partial orders are enabled, or while
                // still on the first page. Example: 300 px left gives (300-40)/70 = 3 lines,
                // consumes 3*70+50 = 260 px and leaves 40.
                int numLinesThatCanBeDisplayed = (int) ((availableHeight - 40) / 70);
                availableHeight -= numLinesThatCanBeDisplayed * 70 + 40 + 10;

                currentPage.add(new OrderViewData(order, numLinesThatCanBeDisplayed));
            } else {
                // A null entry marks the "more orders on next pages" notice
                if (availableHeight >= 110) {
                    // The notice marker is added only when at least 110 px remain for it; either
                    // way a new page with the full screen height begins.
                    currentPage.add(null);
                }
                currentPage = new ArrayList<>();
                paginatedOrders.add(currentPage);
                availableHeight = height;
                // On the fresh page the order is placed whole if it fits. Otherwise it is
                // truncated whenever 110 px are available, without checking the partial-orders
                // setting.
                if (availableHeight >= orderBlockHeight) {
                    currentPage.add(new OrderViewData(order, numLines));
                    availableHeight -= orderBlockHeight + 10;
                } else if (availableHeight >= 110) {
                    int numLinesThatCanBeDisplayed = (int) ((availableHeight - 40) / 70);
                    availableHeight -= numLinesThatCanBeDisplayed * 70 + 40 + 10;

                    currentPage.add(new OrderViewData(order, numLinesThatCanBeDisplayed));
                }
            }
        }
    }

    /**
     * Puts every order on one page. The line count of 0 is not read by the grid branch of
     * redrawPage, which uses only the order.
     */
    public void paginateOrdersGridMode(List<OrderInfo> orders) {
        paginatedOrders = new ArrayList<>();
        List<OrderViewData> currentPage = new ArrayList<>();

        paginatedOrders.add(currentPage);

        // currentPage is never reassigned here, which lets the lambda capture it.
        orders.forEach(order -> currentPage.add(new OrderViewData(order, 0)));
    }

    @Override
    public void showLoadingDataIndicator() {
        // Hides the active container while loading. In the prepared design it also hides the side
        // panel (child 1 of the HBox), which only hideLoadingDataIndicator shows again. The
        // container itself becomes visible again in redrawPage when the page has content.
        loadingDataIndicator.setVisible(true);
        noOrdersToShow.setVisible(false);
        currentOrdersView.setVisible(false);
        if (currentDesign == PREPARED_ORDERS_DESIGN) {
            preparedOrdersListView.getChildren().get(1).setVisible(false);
        }
    }

    @Override
    public void hideLoadingDataIndicator() {
        loadingDataIndicator.setVisible(false);
        if (currentDesign == PREPARED_ORDERS_DESIGN) {
            preparedOrdersListView.getChildren().get(1).setVisible(true);
        }
    }

    @Override
    public int getNumPages() {
        // Both pagination methods add an initial page before filling it, so after any pagination
        // this returns at least 1, even for an empty order list.
        return paginatedOrders.size();
    }

    @Override
    public void redrawPage() {
        // Nodes are built into local lists first. The scene graph is changed only inside
        // Platform.runLater, which runs on the JavaFX application thread.
        if (currentDesign == CURRENT_ORDERS_DESIGN || currentDesign == PLANNED_ORDERS_DESIGN) {
            List<OrderViewData> ordersData = paginatedOrders.get(numPage);
            List<HBox> ordersBlock = new ArrayList<>();
            for (OrderViewData orderData : ordersData) {
                if (orderData != null) {
                    OrderInfo order = orderData.order;

                    OrderBlockView orderBlockView = new OrderBlockView(order, 250,
                            currentDesign == CURRENT_ORDERS_DESIGN || currentDesign == PLANNED_ORDERS_DESIGN);
                    OrderBlockViewController orderBlockViewController = orderBlockView.getController();
                    orderBlockViewController.setWithPreparedCounter(
                            currentDesign == CURRENT_ORDERS_DESIGN || currentDesign == PLANNED_ORDERS_DESIGN);
                    orderBlockViewController.setDisplayMode(1);
                    orderBlockViewController.setOrder(order);

                    // True when pagination gave the order fewer lines than it has, that is, when
                    // the block was truncated.
                    boolean hasMoreProducts = orderData.numLinesToDisplay < OrderInfoHelper.getNumOrderLines(order);

                    List<OrderLine> orderLines;
                    // For a truncated order with reordering enabled, the sorted sequence decides
                    // which lines make the cut.
                    if (hasMoreProducts && ConfigurationManager.INSTANCE.appConfig.getReorderPreparedItems()) {
                        orderLines = OrderInfoHelper.getSortedOrderLines(order);
                    } else {
                        orderLines = OrderInfoHelper.getOrderLines(order);
                    }

                    int numOrderLines = orderLines.size();
                    double heightMultiplier;
                    switch (numOrderLines) {
                        // Orders with one line are a little bit bigger
                        case 1:
                            // 110/70 ≈ 1.571, so a single line scaled from the 70 px base fills
                            // the 110 px the paginator reserved for one-line orders.
                            heightMultiplier = (double) 110 / 70;
                            break;
                        default:
                            heightMultiplier = 1;
                            break;
                    }

                    double heightToRemove = 0;

                    if (hasMoreProducts) {
                        // The 40 px footnote height is taken evenly from the visible lines.
                        // Example: 3 visible lines each become 70 - 40/3 ≈ 56.67 px. With a single
                        // visible line nothing is removed.
                        if (orderData.numLinesToDisplay > 1) {
                            // 40 is the height of the hidden-products footnote
                            heightToRemove = (double) 40 / orderData.numLinesToDisplay;
                        }
                    }

                    int numLinesDisplayed = 0;

                    for (OrderLine orderLine : orderLines) {
                        OrderLineView line = new OrderLineView(orderLine);
                        double lineHeight = 70 * heightMultiplier - heightToRemove;
                        line.setMinHeight(lineHeight);
                        line.setMaxHeight(lineHeight);
                        line.setPrefHeight(lineHeight);
                        orderBlockViewController.addLine(line, currentDesign == CURRENT_ORDERS_DESIGN);

                        // Stops after numLinesToDisplay lines. For an untruncated order that count
                        // equals the list size, so the loop simply runs to the end.
                        if (++numLinesDisplayed == orderData.numLinesToDisplay) {
                            break;
                        }
                    }
                    if (hasMoreProducts) {
                        // The hidden count is the order's total lines minus those drawn. The
                        // callback opens the full-order overlay for this block.
                        orderBlockViewController.hasMoreProductsHidden(numOrderLines - numLinesDisplayed,
                                () -> showFullOrder(orderBlockView));
                    }

                    ordersBlock.add(orderBlockView);
                } else {
                    // The null marker becomes a bold notice that grows to fill the leftover
                    // height. break ends the page there, since the marker is the last entry the
                    // paginator writes.
                    Label lblMoreOrders = new Label("Plus de commandes sur les pages suivantes =>");
                    lblMoreOrders.setTextAlignment(TextAlignment.RIGHT);
                    lblMoreOrders.setFont(Font.font("Arial", FontWeight.BOLD, 24));
                    HBox hbMoreOrders = new HBox(lblMoreOrders);
                    hbMoreOrders.setAlignment(Pos.CENTER);
                    VBox.setVgrow(hbMoreOrders, Priority.ALWAYS);
                    ordersBlock.add(hbMoreOrders);
                    break;
                }
            }

            Platform.runLater(() -> {
                currentOrdersView.getChildren().clear();
                if (!ordersBlock.isEmpty()) {
                    noOrdersToShow.setVisible(false);
                    currentOrdersView.setVisible(true);
                    currentOrdersView.getChildren().addAll(ordersBlock);
                } else {
                    // An empty page hides the list container and shows the no-orders node.
                    currentOrdersListView.setVisible(false);
                    noOrdersToShow.setVisible(true);
                }
                // Called after the new blocks are attached, so they show an elapsed time at once
                // instead of waiting for the next refresh.
                updateOrdersElapsedTime();
            });
        } else {
            // Grid branch: each order becomes a history card of fixed 360 px width.
            List<OrderViewData> ordersData = paginatedOrders.get(numPage);
            List<HistoryOrderInfoView> ordersBlock = new ArrayList<>();
            for (OrderViewData orderData : ordersData) {
                OrderInfo order = orderData.order;

                HistoryOrderInfoView infoView = new HistoryOrderInfoView();
                infoView.setPrefWidth(360);
                infoView.setMinWidth(360);
                infoView.setMaxWidth(360);
                infoView.getController().updateContent(order);

                // The first click on a card highlights it and fills the side panel with its lines;
                // clicking the highlighted card again opens its dialog. Selecting a new card
                // resets the previous one to white.
                infoView.setOnMouseClicked(event -> {
                    System.out.println("HOLALALA: " + infoView + "|" + selectedHistoryOrderInfoView);
                    // Each selection starts the side panel at the top of the order's lines.
                    startingIndex = 0;
                    if (selectedHistoryOrderInfoView != null) {
                        if (selectedHistoryOrderInfoView == infoView) {
                            Window owner = infoView.getScene().getWindow();
                            infoView.getController().openDialog(owner, order);
                            return;
                        } else {
                            selectedHistoryOrderInfoView.setBackgroundColor(Color.WHITE);
                        }
                    }

                    infoView.setBackgroundColor(Color.web("#ffe7a5"));
                    selectedHistoryOrderInfoView = infoView;

                    // Reaches the lines view inside the side panel (HBox child 1, then its child
                    // 0) and clears it before refilling.
                    OrderLinesView lines = (OrderLinesView) ((Pane) preparedOrdersListView.getChildren().get(1))
                            .getChildren().get(0);
                    lines.getChildren().clear();
                    Collection<OrderLine> orderLines1 = OrderInfoHelper.getOrderLines(order);
                    int numOrderLines1 = orderLines1.size();
                    int i = 0;
                    int numLinesDisplayed1 = 0;
                    for (OrderLine orderLine1 : orderLines1) {
                        if (i < startingIndex) {
                            i++;
                            continue;
                        }

                        OrderLineView line1 = new OrderLineView(orderLine1);
                        line1.setMinHeight(70);
                        line1.setMaxHeight(70);
                        line1.setPrefHeight(70);
                        if (currentDesign == CURRENT_ORDERS_DESIGN) {
                            line1.setOnOrderLineClicked(this);
                        }
                        lines.addLine(line1);

                        // Shows at most MAX_LINES_TO_DISPLAY_BY_PAGE lines, starting at
                        // startingIndex.
                        if (++numLinesDisplayed1 == MAX_LINES_TO_DISPLAY_BY_PAGE && i < numOrderLines1) {
                            break;
                        }
                    }

                    Pane linesSwitchingButtons = (Pane) ((Pane) preparedOrdersListView.getChildren().get(1))
                            .getChildren().get(1);
                    // The paging buttons appear only when the order has more lines than were
                    // shown. Example: with 20 lines, 14 are shown, the left button is dimmed to
                    // 0.5 and the right one is at 1.
                    linesSwitchingButtons.setVisible(numLinesDisplayed1 < numOrderLines1);

                    if (numLinesDisplayed1 < numOrderLines1) {
                        Pane btnLeft = (Pane) linesSwitchingButtons.getChildren().get(0);
                        btnLeft.setOpacity(0.5);
                        btnLeft.setOnMouseClicked(event2 -> {
                            // Opacity doubles as the enabled state: a button reacts only when its
                            // opacity is exactly 1.
                            if (btnLeft.getOpacity() != 1) {
                                System.out.println("blub2");
                                return;
                            }

                            Pane btnRight1 = (Pane) ((Pane) ((Pane) preparedOrdersListView.getChildren().get(1))
                                    .getChildren().get(1)).getChildren().get(1);
                            btnRight1.setOpacity(1);
                            // Steps back one panel page and redraws from the new startingIndex.
                            // The left button dims again once the index is back at 0 or below.
                            startingIndex -= MAX_LINES_TO_DISPLAY_BY_PAGE;
                            System.out.println("coucou2:" + startingIndex);
                            lines.getChildren().clear();
                            int i2 = 0;
                            int numLinesDisplayed2 = 0;
                            for (OrderLine orderLine2 : orderLines1) {
                                if (i2 < startingIndex) {
                                    i2++;
                                    continue;
                                }

                                OrderLineView line2 = new OrderLineView(orderLine2);
                                line2.setMinHeight(70);
                                line2.setMaxHeight(70);
                                line2.setPrefHeight(70);
                                lines.addLine(line2);

                                if (++numLinesDisplayed2 == MAX_LINES_TO_DISPLAY_BY_PAGE && i2 < numOrderLines1) {
                                    break;
                                }
                            }
                            if (startingIndex <= 0) {
                                btnLeft.setOpacity(0.5);
                            }
                        });
                        Pane btnRight = (Pane) linesSwitchingButtons.getChildren().get(1);
                        btnRight.setVisible(true);
                        btnRight.setOpacity(1);
                        btnRight.setOnMouseClicked(event2 -> {
                            if (btnRight.getOpacity() != 1) {
                                return;
                            }

                            btnLeft.setOpacity(1);
                            // Advances one panel page and redraws. The right button dims when
                            // startingIndex plus the lines drawn reaches the total. Example: with
                            // 20 lines, startingIndex 14 shows 6 lines, 14 + 6 ≥ 20, so it dims.
                            startingIndex += MAX_LINES_TO_DISPLAY_BY_PAGE;
                            lines.getChildren().clear();
                            int i2 = 0;
                            int numLinesDisplayed2 = 0;
                            for (OrderLine orderLine2 : orderLines1) {
                                if (i2 < startingIndex) {
                                    i2++;
                                    continue;
                                }

                                OrderLineView line2 = new OrderLineView(orderLine2);
                                line2.setMinHeight(70);
                                line2.setMaxHeight(70);
                                line2.setPrefHeight(70);
                                lines.addLine(line2);

                                if (++numLinesDisplayed2 == MAX_LINES_TO_DISPLAY_BY_PAGE) {
                                    break;
                                }
                            }
                            if (startingIndex + numLinesDisplayed2 >= numOrderLines1) {
                                btnRight.setOpacity(0.5);
                            }
                        });
                    } else {
                        linesSwitchingButtons.getChildren().get(1).setVisible(false);
                    }
                });

                ordersBlock.add(infoView);
            }

            // In the prepared design currentOrdersView is the HBox; its child 0 is the VBox that
            // holds the cards.
            Platform.runLater(() -> {
                ((VBox) currentOrdersView.getChildren().get(0)).getChildren().clear();

                if (!ordersBlock.isEmpty()) {
                    noOrdersToShow.setVisible(false);
                    currentOrdersView.setVisible(true);
                    ((VBox) currentOrdersView.getChildren().get(0)).getChildren().addAll(ordersBlock);
                } else {
                    currentOrdersView.setVisible(false);
                    noOrdersToShow.setVisible(true);
                }

                javafx.scene.Node infoViewToSelect = ordersBlock.isEmpty() ? null : ordersBlock.get(0);
                if (infoViewToSelect != null) {
                    // A synthetic primary click selects the first card so its lines fill the side
                    // panel. The cards are newly built, so this card is never the previous
                    // selection, and the click selects it rather than opening the dialog.
                    MouseEvent me = new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                            true, true, true, true, true, true, true, true, true, true, null);
                    infoViewToSelect.fireEvent(me);
                }
            });
        }
    }

    @Override
    public boolean changePage(int numPage) {
        // An out-of-range request returns false and leaves the page and the display untouched.
        if (numPage < 0 || numPage >= getNumPages())
            return false;

        this.numPage = numPage;

        redrawPage();

        return true;
    }

    /**
     * Overlay state, set by showFullOrder and read by drawFullBlock and onOrderLineClicked.
     */
    private OrderInfo orderToShowInFull;
    private int fullBlockPage;
    private int totalLines;
    private List<OrderLine> sortedLines;
    private int maxLinesToDisplay;

    /**
     * Overlays the full order. The header, prepared counter included, is copied from the clicked
     * block, and the lines panel sits 30 pixels right of the block's info view.
     */
    private void showFullOrder(OrderBlockView orderBlock) {
        orderToShowInFull = orderBlock.getController().getOrder();
        fullOrderInfo.getController().copy(orderBlock.orderInfoView.getController(), true);
        fullOrderInfo.setVisible(true);

        AnchorPane.setLeftAnchor(fullOrderLines, orderBlock.orderInfoView.getWidth() + 30);
        fullOrderLines.setColor(orderBlock.getController().color);
        fullOrderLines.setVisible(true);

        if (ConfigurationManager.INSTANCE.appConfig.getReorderPreparedItems()) {
            sortedLines = OrderInfoHelper.getSortedOrderLines(orderToShowInFull);
        } else {
            sortedLines = OrderInfoHelper.getOrderLines(orderToShowInFull);
        }
        // The number of 70 px lines that fit the list container's current height. Example: 1000 px
        // gives 14 lines.
        maxLinesToDisplay = (int) (currentOrdersListView.getHeight() / 70);
        totalLines = sortedLines.size();

        // The overlay always opens on its first page of lines.
        fullBlockPage = 0;

        drawFullBlock();
    }

    private void drawFullBlock() {
        fullOrderLines.getChildren().clear();

        // Slices the lines for the current overlay page. Example: 14 per page, 20 lines and page 1
        // give indices 14 to 20, which is 6 lines.
        int startIndex = fullBlockPage * maxLinesToDisplay;
        int endIndex = Math.min(startIndex + maxLinesToDisplay, totalLines);

        List<OrderLine> linesToDisplay = sortedLines.subList(startIndex, endIndex);
        for (OrderLine orderLine : linesToDisplay) {
            OrderLineView orderLineView = new OrderLineView(orderLine);
            orderLineView.setMinHeight(70);
            orderLineView.setMaxHeight(70);
            orderLineView.setPrefHeight(70);
            orderLineView.setOnOrderLineClicked(this);
            fullOrderLines.addLine(orderLineView);
        }
        fullOrderLines.addSeparator();

        // Dims the prev button on the first page and the next button once the last line is
        // reached, down to 0.4.
        fullOrderInfo.getController().btnPrev.setOpacity(fullBlockPage > 0 ? 1 : 0.4);
        fullOrderInfo.getController().btnNext.setOpacity(endIndex == totalLines ? 0.4 : 1);
    }

    private void hideFullOrder() {
        fullOrderInfo.setVisible(false);
        fullOrderLines.setVisible(false);
        fullOrderLines.getChildren().clear();
    }

    @Override
    public void onShowPrevLines() {
        // drawFullBlock recomputes the slice from the new page number.
        fullBlockPage--;
        drawFullBlock();
    }

    @Override
    public void onShowNextLines() {
        fullBlockPage++;
        drawFullBlock();
    }

    @Override
    public void onCloseFullOrder() {
        hideFullOrder();
        // Redraws the current list page after the overlay closes, so the blocks reflect status
        // changes made in it.
        changePage(numPage);
    }

    private final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();

    @Override
    public void onOrderLineClicked(OrderLineView orderLineView, Runnable onFinished) {
        OrderInfoHelper.changeLineStatus(orderLineView.isPrepared, orderLineView.line, orderLineView.item,
                newStatus -> {
                    bgExecutor.execute(() -> {
                        if (currentDesign == CURRENT_ORDERS_DESIGN || currentDesign == PLANNED_ORDERS_DESIGN) {
                            int currentPreparedProducts;
                            // Reads the counter from the overlay label; if the label is empty it
                            // starts from the overlay order's total product count.
                            if (!fullOrderInfo.getController().lblNumPrepared.getText().isEmpty()) {
                                currentPreparedProducts = Integer
                                        .parseInt(fullOrderInfo.getController().lblNumPrepared.getText());
                            } else {
                                currentPreparedProducts = OrderInfoHelper.getNumOrderProducts(orderToShowInFull);
                            }

                            // The product count is the line quantity, multiplied by the item
                            // quantity when the click is on an item. Example: 2 × 3 = 6.
                            int qtyProducts = (int) orderLineView.line.getQuantity();

                            if (orderLineView.item != null) {
                                qtyProducts *= (int) orderLineView.item.getQuantity();
                            }

                            // Adds the count when the view's isPrepared is true and subtracts it
                            // otherwise. Example: a counter of 4 with 6 products and isPrepared
                            // true gives 10.
                            int offsetPreparedProducts = qtyProducts
                                    * (orderLineView.isPrepared ? 1 : -1);
                            int numPreparedProducts = currentPreparedProducts + offsetPreparedProducts;
                            // Re-sorts after the status change so the redrawn overlay follows the
                            // new line order.
                            if (ConfigurationManager.INSTANCE.appConfig.getReorderPreparedItems()) {
                                sortedLines = OrderInfoHelper.getSortedOrderLines(orderToShowInFull);
                            }

                            Platform.runLater(() -> {
                                fullOrderInfo.getController().lblNumPrepared.setText(String.valueOf(numPreparedProducts));
                                drawFullBlock();
                            });
                        }
                        // Runs in every design, including when no counter was updated.
                        onFinished.run();
                    });
                });
    }

    /**
     * Changes only the design, the container visibility and the current container. The caller must
     * paginate and redraw again, because existing pages were built for the previous design.
     */
    public void switchDesign(int design) {
        currentDesign = design;

        currentOrdersListView.setVisible(design == CURRENT_ORDERS_DESIGN || design == PLANNED_ORDERS_DESIGN);
        preparedOrdersListView.setVisible(design == PREPARED_ORDERS_DESIGN);
        currentOrdersView = design == CURRENT_ORDERS_DESIGN || design == PLANNED_ORDERS_DESIGN ? currentOrdersListView
                : preparedOrdersListView;
    }
}
