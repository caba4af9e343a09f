/*
 * Splits a list of orders into pages and shows one page at a time as blocks in a FlowPane, driven
 * by calls from outside and by events on the shared event bus. paginateOrders keeps the full list,
 * cuts it into pages sized by getPageSize and posts the order and page counts. changePage and
 * redrawPage then build one block view per order of the current page and swap them into the pane
 * on the FX thread. Clicking an order, or showing the right-bar time, widens the right padding,
 * repaginates the same list and redraws; hiding the bar restores the padding. Those handlers reuse
 * the stored list, so paginateOrders has to run first.
 */
package fr.brivevio.kitchen.components.AlternateView;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.OrdersView.OrderInfoHelper;
import fr.brivevio.kitchen.components.ordersviews.OrdersController;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;

/**
 * Shows orders as fixed-width blocks in a FlowPane, split into pages. Opening the right bar adds
 * 260 px of right padding, which cuts each row from 4 blocks to 3 and forces repagination.
 */
public class AlternateOrdersViewController implements OrdersController {


    private final Pane pNoOrders;
    private final FlowPane pOrders;
    /**
     * Padding captured at construction. getPageSize compares against it by reference and the click
     * handlers by right value, to tell whether the right bar is open.
     */
    private final Insets pOrdersPadding;
    /**
     * The full list from the last paginateOrders call. The pages are subList views of it, cut
     * after any history sort.
     */
    private List<OrderInfo> orders;

    /**
     * Null until the first pagination; getNumPages counts null as zero pages.
     */
    private List<List<OrderInfo>> paginatedOrders;
    /**
     * Index into paginatedOrders. paginateOrders and the hide handler keep it as it is, so after
     * repagination it may point past the last page.
     */
    private int currPage;
    public AlternateOrdersViewController(AlternateOrdersView alternateOrdersView) {
        this.pNoOrders = alternateOrdersView.vbNoOrders;
        this.pOrders = alternateOrdersView.fpOrders;
        this.pOrdersPadding = pOrders.getPadding();
        Utils.eventBus.register(this);


    }

    @Override
    public int getNumPages(){
        System.out.println("getNumPages"+(paginatedOrders!=null ? paginatedOrders.size():0));
        return paginatedOrders!=null ? paginatedOrders.size():0;
    };

    @Override
    public void showLoadingDataIndicator(){
        System.out.println("showLoadingDataIndicator");
    };

    @Override
    public void hideLoadingDataIndicator(){
        System.out.println("hideLoadingDataIndicator");
    };

    /**
     * When set, paginateOrders sorts newest delivery first, and each block view is told it is in
     * history.
     */
    private boolean inHistoryTab=false;
    /**
     * Zero means not yet measured. The width is computed once, from the padding at the first
     * getPageSize call; the height is fixed at 250.
     */
    private double blockWidth;
    private double blockHeight;
    /**
     * While set, the next paginateOrders posts HideRightBarEvent(true).
     */
    private boolean rightBarTimeIsShown;
    /**
     * One-shot flag. The next redrawPage carries the selected order over from the old blocks to
     * the new ones, then clears it.
     */
    private boolean withSelected;

    /**
     * Only the exact tab name "History" counts. The padding is reset without repaginating, so the
     * next paginateOrders gets 4 blocks per row again.
     */
    @Subscribe
    public void onEvent( ChangeTabEvent event) {
        this.inHistoryTab=("History".equals(event.tab));
        pOrders.setPadding(pOrdersPadding);
        rightBarTimeIsShown=false;
    }


    /**
     * Only builds pages; the blocks change later, through changePage or redrawPage. The count is
     * posted before the sort, which reorders the caller's list in place, latest delivery_date
     * first.
     */
    @Override
    public void paginateOrders(List<OrderInfo> orders){
        System.out.println("paginateOrders, orders"+orders.size());
        Utils.eventBus.post(new NumCurrentOrdersEvent(orders.size()));
        this.orders=orders;

        if(inHistoryTab) {
            System.out.println("In history!");
            orders.sort(Comparator.comparing(OrderInfo::getDelivery_date).reversed());
        }
        // Because fromMenuBar is true, this class's handler for the event only clears the flag and
        // leaves the current padding alone.
        if(rightBarTimeIsShown){
            Utils.eventBus.post(new HideRightBarEvent(true));
        }

            System.out.println("PORDERS SET ORIGINGAL PADDING");

        // For example, 30 orders with a page size of 12 give pages 0-11, 12-23 and 24-29, so 3
        // pages, the last holding 6. An empty list gives no pages.
        paginatedOrders = new ArrayList<>();
        System.out.println("paginateOrders getPageSize");
        int pageSize = getPageSize();
        for (int i = 0; i < orders.size(); i += pageSize) {
            int end = Math.min(i + pageSize, orders.size());
            List<OrderInfo> page = orders.subList(i, end);
            paginatedOrders.add(page);
        }

        // The top bar gets the page count, not the order count.
        Utils.eventBus.post(new TopBarUpdateEvent(paginatedOrders.size()));


        System.out.println("paginateOrders "+orders.size());
        // Visibility is set on the FX thread, after any redraw of the old list queued before: an
        // empty list has no page to redraw, so this is what hides the old blocks.
        Platform.runLater(() -> {
        if (!orders.isEmpty()) {
            System.out.println("! emptyAA!");

            pOrders.setVisible(true);
            pNoOrders.setVisible(false);
        }
        else {
            System.out.println("emppmpmpemptyBB!");
            pOrders.setVisible(false);
            pNoOrders.setVisible(true);
        }
        });

    }

    /**
     * Page size is blocks per row times whole rows that fit. With a 1080 px screen, the 60 px top
     * bar and 10 px top and bottom padding, 1000/(250+10) gives 3 rows: 12 blocks with the original
     * padding, 9 with the right bar open.
     */
    private int getPageSize() {
        // Obtenir la largeur et la hauteur de l'écran principal
        double screenWidth = Screen.getPrimary().getBounds().getWidth();
        double screenHeight = Screen.getPrimary().getBounds().getHeight();

        // Obtenir les marges du conteneur pOrders
        Insets pOrdersPadding = pOrders.getPadding();
        // Measured with 4 blocks across. A later change of padding does not alter it.
        if (blockWidth == 0) { // Déterminer la largeur et la hauteur d'un bloc de commande
            double totalWidth = screenWidth - pOrdersPadding.getLeft() - pOrdersPadding.getRight() - 3 * pOrders.getHgap();
            // For example, a 1920 px screen with 10 px side padding and a 10 px hgap gives (1920 -
            // 20 - 30) / 4 - 1 = 466.5 px.
            blockWidth = totalWidth / 4 - 1;
            blockHeight = 250; // ajuster en conséquence
        }
        // Uses the current padding, unlike the cached width. The orders sit below the 60 px top bar.
        double availableHeight = screenHeight - 60 - pOrdersPadding.getTop() - pOrdersPadding.getBottom();

        // Calculer le nombre de blocs par ligne et par colonne
        int blocksPerRow = pOrdersPadding == this.pOrdersPadding ? 4 : 3;
        // blocksPerRow is 4 only while the padding is the instance captured at construction. Rows
        // (with their gap) are truncated, never rounded up.
        int blocksPerColumn = (int) (availableHeight / (blockHeight + pOrders.getVgap()));

        // Retourner la taille de la page, c'est-à-dire le nombre total de blocs que nous pouvons afficher
        int pageSize = blocksPerRow * blocksPerColumn;
        System.out.println("ZZZ pageSize:"+pageSize);
        return pageSize;
    }



    @Override
    public boolean changePage(int numPage){
        System.out.println("changePage "+numPage);
        // An out-of-range index leaves currPage and the pane as they are and returns false.
        if (numPage < 0 || numPage >= getNumPages())
            return false;

        currPage = numPage;

        redrawPage();
        return true;
    }

    @Subscribe()
    public void onEvent(ChangePageEvent event) {
        System.out.println("ChangePageEvent!"+event.page);
        // The boolean result is dropped, so an invalid page from the bus is simply ignored.
        changePage(event.page);
    }



    @Override
    public void redrawPage(){

        // An out-of-range page (e.g. no orders at all) is drawn as an empty page
        List<OrderInfo> orders = currPage >= 0 && currPage < paginatedOrders.size()
                ? paginatedOrders.get(currPage) : new ArrayList<>();
        System.out.println("redrawPage, orders"+orders.size());
        List<AlternateOrderBlockView> ordersBlock=new ArrayList<>();
        double screenWidth = Screen.getPrimary().getBounds().getWidth();
        // Always uses the original padding, so blocks keep their 4-per-row width. With the extra
        // 260 px of right padding, only three of them fit in a row.
        double totalWidth = screenWidth - pOrdersPadding.getLeft() - pOrdersPadding.getRight() - 3 * pOrders.getHgap();
        double width = totalWidth / 4 - 1;

        // -1 stands for no selection.
        int selectedOrderId=-1;

        // The old children must be read here, before the queued clear removes them. Each child is
        // cast to AlternateOrderBlockView, and if several are selected the last one wins.
        if(withSelected){
        for(Node n : pOrders.getChildren()) {
            AlternateOrderBlockViewController alternateOrderBlockViewController = ((AlternateOrderBlockView) n).getController();

            if (alternateOrderBlockViewController.isSelected()) {
                selectedOrderId = alternateOrderBlockViewController.getOrder().getId();
                System.out.println("found the selected!:"+selectedOrderId);
            }
        }
        withSelected=false;
        }
        for (OrderInfo order : orders) {

            // Blocks are built at once but attached only inside runLater, so the pane's child list
            // is changed on the FX application thread.
            AlternateOrderBlockView orderBlockView = new AlternateOrderBlockView(width,inHistoryTab);
            AlternateOrderBlockViewController orderBlockViewController = orderBlockView.getController();
            orderBlockViewController.setOrder(order);
            if(order.getId()==selectedOrderId){
                orderBlockViewController.setSelected(true);
            }
            ordersBlock.add(orderBlockView);
        }

        Platform.runLater(() -> {
            pOrders.getChildren().clear();
            if (!ordersBlock.isEmpty()) {
                pOrders.getChildren().addAll(ordersBlock);
                pOrders.setVisible(true);
                pNoOrders.setVisible(false);
            }
            else {
                pOrders.setVisible(false);
                pNoOrders.setVisible(true);
            }
        });
    }

    @Override
    public void updateOrdersElapsedTime() {
        // One timestamp for all blocks, so every elapsed time is measured from the same instant;
        // blocks without an order are skipped.
        final long now = System.currentTimeMillis();
        pOrders.getChildren().forEach(orderBlockNode -> {
            AlternateOrderBlockView orderBlockView = (AlternateOrderBlockView)orderBlockNode;
            AlternateOrderBlockViewController orderBlockViewController = orderBlockView.getController();
            OrderInfo order = orderBlockViewController.getOrder();
            if (order != null) {
                String elapsedTime = OrderInfoHelper.getOrderElapsedTime(now, order);
                orderBlockViewController.setElapsedTime(elapsedTime);
            }
        });
    }


    @Subscribe
    public void onEvent(OrderClickedEvent event) {
        System.out.println("OrderClickedEvent");
        System.out.println("OrderClickedEvent: pOrders.getPadding().getRight()"+pOrders.getPadding().getRight());
        System.out.println("OrderClickedEvent: pOrdersPadding.getRight()"+pOrdersPadding.getRight());
        // Acts only while the right padding is the original one, that is while the bar is closed;
        // a click with the bar open changes nothing here.
        if(pOrders.getPadding().getRight()==pOrdersPadding.getRight()) {
            // Insets take top, right, bottom, left. The new instance is not the captured one, so
            // getPageSize now returns 3 per row.
            Insets padding = new Insets(pOrdersPadding.getTop(), pOrdersPadding.getRight()+260, pOrdersPadding.getBottom(), pOrdersPadding.getLeft());
            System.out.println("PORDERS SET RIGHT PADDING");
            pOrders.setPadding(padding);


            paginatedOrders = new ArrayList<>();
            System.out.println("OrderClickedEvent getPageSize");
            int pageSize = getPageSize();
            for (int i = 0; i < orders.size(); i += pageSize) {
                int end = Math.min(i + pageSize, orders.size());
                List<OrderInfo> page = orders.subList(i, end);
                paginatedOrders.add(page);
            }
            int changePageTo=-1;
            // Finds the page holding the clicked order by id. For example, with 9 per page the
            // order at index 13 lands on page 1. If no page holds it, the value stays at -1 and
            // redrawPage draws an empty page.
            for (int p=0; p < paginatedOrders.size(); p++) {
                for (OrderInfo o:paginatedOrders.get(p)) {
                       if(Objects.equals(o.getId(), event.order.getId())) {
                        changePageTo = p;
                        break;
                       }
                }
                if(changePageTo != -1 ) break;
            }

            Utils.eventBus.post(new TopBarUpdateEvent(paginatedOrders.size()));

            System.out.println("currPage before:"+ currPage);
            currPage =changePageTo;
            System.out.println("currPage after:"+ currPage);
            // Makes the redraw carry over whichever block is currently marked selected.
            withSelected=true;
            redrawPage();

        }
    }

    @Subscribe
    public void onEvent(ShowRightBarTimeEvent event) {
        // The flag is set even if the padding is already widened, in which case nothing is
        // repaginated.
        this.rightBarTimeIsShown=true;
        System.out.println("rightBarTimeIsShown, true");
        System.out.println("rightBarTimeIsShown: pOrders.getPadding().getRight()"+pOrders.getPadding().getRight());
        System.out.println("rightBarTimeIsShown: pOrdersPadding.getRight()"+pOrdersPadding.getRight());

        if(pOrders.getPadding().getRight()==pOrdersPadding.getRight()) {
            System.out.println("rightBarTimeIsShown, true");
            Insets padding = new Insets(pOrdersPadding.getTop(), pOrdersPadding.getRight()+260, pOrdersPadding.getBottom(), pOrdersPadding.getLeft());
            System.out.println("PORDERS SET RIGHT PADDING");
            pOrders.setPadding(padding);

            paginatedOrders = new ArrayList<>();
            System.out.println("ShowRightBarTimeEvent getPageSize");
            int pageSize = getPageSize();
            for (int i = 0; i < orders.size(); i += pageSize) {
                int end = Math.min(i + pageSize, orders.size());
                List<OrderInfo> page = orders.subList(i, end);
                paginatedOrders.add(page);
            }
            // Unlike a click, this keeps currPage and drops any selection.
            withSelected=false;
            redrawPage();

        }
    }

    /**
     * Restores 4 per row and keeps currPage. For example, 30 orders go from 4 pages of 9 to 3
     * pages of 12, so page 3 is then drawn empty.
     */
    @Subscribe
    public void onEvent(HideRightBarEvent event) {
        this.rightBarTimeIsShown=false;
        // When fromMenuBar is true, only the flag is cleared: no padding change and no redraw.
        if(event.fromMenuBar) return;

        System.out.println("PORDERS SET ORIGINGAL PADDING");
        pOrders.setPadding(pOrdersPadding);

        paginatedOrders = new ArrayList<>();
        System.out.println("HideRightBarEvent getPageSize");
        int pageSize = getPageSize();
        for (int i = 0; i < orders.size(); i += pageSize) {
            int end = Math.min(i + pageSize, orders.size());
            List<OrderInfo> page = orders.subList(i, end);
            paginatedOrders.add(page);
        }
        withSelected=false;
        redrawPage();
    }

    @Subscribe
    public void onEvent(RepaginateOrdersEvent event) {
        System.out.println("RepaginateOrdersEvent!");
        // This class repaginates only when paginateOrders is called again.
        Utils.eventBus.post(new ReloadOrdersEvent());
    }

    public void onEvent( HideRightBarTimeEvent event) {
        // Restores the padding and the flag but does not repaginate or redraw.
        this.rightBarTimeIsShown=false;
        pOrders.setPadding(pOrdersPadding);
    }



}
