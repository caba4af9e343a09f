/*
 * Drives the kitchen screen's top bar. It takes the bar's button nodes, wires their click
 * handlers, and keeps the pager and the three order tabs in step. Tab clicks restyle the buttons,
 * reset the page, select a menu-bar tab and post events on the shared Utils.eventBus, while the
 * pager buttons post ChangePageEvent. The controller registers itself on that bus to receive
 * TopBarUpdateEvent, which sets the page count, and ReloadOrdersEvent, which reselects the active
 * tab. Both setters must run before any tab click, settings click or reload event, because those
 * paths dereference the fields they set.
 */
package fr.brivevio.kitchen.components.AlternateView;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.components.menu_bar.MenuBarController;
import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.utils.Utils;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class TopBarController {
    private final VBox btnPrev;
    private final VBox btnNext;
    private final VBox btnCurrentOrders;
    private final VBox btnPlannedOrders;
    private final VBox btnHistoryOrders;
    private final DateSwitcher dateSwitcher;
    private final VBox btnSettings;
    private final VBox btnShutdown;
    private AbstractController abstractController;
    private MenuBarController menuBarController;
    /**
     * Zero-based index of the shown page. It is reset to 0 on each tab switch and date change, and
     * clamped by onEvent(TopBarUpdateEvent).
     */
    private int currPage;
    /**
     * Page count from the last TopBarUpdateEvent. It stays 0 until the first one arrives, so both
     * pager buttons start dimmed.
     */
    private int numPages;
    /**
     * Active tab name: Current, Planned or History. onEvent(ReloadOrdersEvent) maps it back to a
     * menu-bar tab, so these strings must match the ones set in the click handlers.
     */
    private String selectedTab = "Current";

    /**
     * Icons are loaded once at class initialization and shared by every instance. If a resource is
     * missing, getResource returns null and the toExternalForm call throws during initialization.
     */
    private static final Image imgCurrentWhite = new Image(
            TopBarController.class.getResource("/images/current_white.png").toExternalForm());

    private static final Image imgCurrentBlack =
            new Image(TopBarController.class.getResource("/images/current_black.png").toExternalForm());

    private static final Image imgHistoryWhite =
            new Image(TopBarController.class.getResource("/images/history_white.png").toExternalForm());

    private static final Image imgHistoryBlack =
            new Image(TopBarController.class.getResource("/images/history_black.png").toExternalForm());

    /**
     * Takes the nodes straight from the TopBar. Each tab button must hold an ImageView at child 0
     * and a Label at child 1, as the casts below assume.
     */
    public TopBarController(TopBar topBar) {
        this.btnPrev = topBar.btnPrev;
        this.btnNext = topBar.btnNext;
        this.btnCurrentOrders = topBar.btnCurrentOrders;
        this.btnPlannedOrders = topBar.btnPlannedOrders;
        this.btnHistoryOrders = topBar.btnHistoryOrders;
        this.dateSwitcher = topBar.dateSwitcher;
        this.btnSettings = topBar.btnSettings;
        this.btnShutdown = topBar.btnShutdown;

        // Opacity doubles as the enabled flag: 0.5 means disabled. The pager click handlers ignore
        // a click unless the opacity is exactly 1.
        this.btnPrev.setOpacity(0.5);
        this.btnPrev.setOnMouseClicked((ev) -> {
            if (this.btnPrev.getOpacity() != 1) {
                return;
            }
            // Decrements first, then posts the new index. For example, from page 1 of 3 this posts
            // page 0, dims Prev, and re-enables Next because 0 < 3.
            this.currPage--;
            Utils.eventBus.post(new ChangePageEvent(this.currPage));
            if (this.currPage == 0) {
                this.btnPrev.setOpacity(0.5);
            }
            if (currPage < this.numPages) {
                btnNext.setOpacity(1);
            }
        });

        // Initial styling matches the Current tab, which is the default value of selectedTab.
        this.btnCurrentOrders
                .setBackground(new Background(new BackgroundFill(Color.web("#F7F8FC"), null, null)));
        ((ImageView) this.btnCurrentOrders.getChildren().get(0)).setImage(imgCurrentBlack);
        ((Label) this.btnCurrentOrders.getChildren().get(1))
                .setTextFill(Color.web("#1F1D2B"));

        this.btnHistoryOrders.setBackground(null);
        ((ImageView) this.btnHistoryOrders.getChildren().get(0)).setImage(imgHistoryWhite);
        ((Label) this.btnHistoryOrders.getChildren().get(1)).setTextFill(Color.WHITE);

        this.btnCurrentOrders.setOnMouseClicked((x) -> {
            selectedTab = "Current";
            // The reload shows the first page.
            currPage = 0;
            // Only History shows the date switcher. setManaged(false) also takes it out of layout,
            // so it occupies no space.
            dateSwitcher.setVisible(false);
            dateSwitcher.setManaged(false);
            this.btnCurrentOrders
                    .setBackground(new Background(new BackgroundFill(Color.web("#F7F8FC"), null, null)));
            ((ImageView) this.btnCurrentOrders.getChildren().get(0)).setImage(imgCurrentBlack);
            ((Label) this.btnCurrentOrders.getChildren().get(1))
                    .setTextFill(Color.web("#1F1D2B"));

            this.btnPlannedOrders
                    .setBackground(null);
            ((ImageView) this.btnPlannedOrders.getChildren().get(0)).setImage(imgCurrentWhite);
            ((Label) this.btnPlannedOrders.getChildren().get(1)).setTextFill(Color.WHITE);

            this.btnHistoryOrders
                    .setBackground(null);
            ((ImageView) this.btnHistoryOrders.getChildren().get(0)).setImage(imgHistoryWhite);
            ((Label) this.btnHistoryOrders.getChildren().get(1)).setTextFill(Color.WHITE);

            // The two hide events are posted before the menu bar is switched, and ChangeTabEvent
            // is posted last.
            Utils.eventBus.post(new HideRightBarEvent(true));
            Utils.eventBus.post(new HideRightBarTimeEvent());
            // Current maps to menu-bar tab 3, Planned to 4 and History to 5.
            // onEvent(ReloadOrdersEvent) repeats this mapping, so change both together.
            this.menuBarController.selectTab(3);
            Utils.eventBus.post(new ChangeTabEvent("Current"));
        });

        this.btnPlannedOrders.setOnMouseClicked((x) -> {
            selectedTab = "Planned";
            currPage = 0;
            dateSwitcher.setVisible(false);
            dateSwitcher.setManaged(false);
            this.btnPlannedOrders
                    .setBackground(new Background(new BackgroundFill(Color.web("#F7F8FC"), null, null)));
            ((ImageView) this.btnPlannedOrders.getChildren().get(0)).setImage(imgCurrentBlack);
            ((Label) this.btnPlannedOrders.getChildren().get(1))
                    .setTextFill(Color.web("#1F1D2B"));

            this.btnCurrentOrders
                    .setBackground(null);
            ((ImageView) this.btnCurrentOrders.getChildren().get(0)).setImage(imgCurrentWhite);
            ((Label) this.btnCurrentOrders.getChildren().get(1)).setTextFill(Color.WHITE);

            this.btnHistoryOrders
                    .setBackground(null);
            ((ImageView) this.btnHistoryOrders.getChildren().get(0)).setImage(imgHistoryWhite);
            ((Label) this.btnHistoryOrders.getChildren().get(1)).setTextFill(Color.WHITE);

            Utils.eventBus.post(new HideRightBarEvent(true));
            Utils.eventBus.post(new HideRightBarTimeEvent());
            this.menuBarController.selectTab(4);
            Utils.eventBus.post(new ChangeTabEvent("Planned"));
        });

        this.btnHistoryOrders.setOnMouseClicked((x) -> {
            selectedTab = "History";
            currPage = 0;
            dateSwitcher.setVisible(true);
            dateSwitcher.setManaged(true);
            this.btnHistoryOrders
                    .setBackground(new Background(new BackgroundFill(Color.web("#F7F8FC"), null, null)));
            ((ImageView) this.btnHistoryOrders.getChildren().get(0)).setImage(imgHistoryBlack);
            ((Label) this.btnHistoryOrders.getChildren().get(1))
                    .setTextFill(Color.web("#1F1D2B"));

            this.btnCurrentOrders
                    .setBackground(null);
            ((ImageView) this.btnCurrentOrders.getChildren().get(0)).setImage(imgCurrentWhite);
            ((Label) this.btnCurrentOrders.getChildren().get(1)).setTextFill(Color.WHITE);

            this.btnPlannedOrders
                    .setBackground(null);
            ((ImageView) this.btnPlannedOrders.getChildren().get(0)).setImage(imgCurrentWhite);
            ((Label) this.btnPlannedOrders.getChildren().get(1)).setTextFill(Color.WHITE);

            Utils.eventBus.post(new HideRightBarEvent(true));
            Utils.eventBus.post(new HideRightBarTimeEvent());
            // The switcher is reset before ChangeTabEvent is posted, so the History tab always
            // starts from the switcher's reset state.
            dateSwitcher.reset();
            this.menuBarController.selectTab(5);
            System.out.println("sending event ChangeTabEvent");
            Utils.eventBus.post(new ChangeTabEvent("History"));
        });

        // A new date restarts paging at 0 and forwards the date as a DateChangedEvent.
        dateSwitcher.setOnDateChanged((d) -> {
            System.out.println("Date changed:" + d);
            currPage = 0;
            Utils.eventBus.post(new DateChangedEvent(d));
        });
        // Hidden at start because the initial tab is Current.
        dateSwitcher.setVisible(false);
        dateSwitcher.setManaged(false);

        this.btnNext.setOpacity(0.5);
        this.btnNext.setOnMouseClicked((ev) -> {
            if (this.btnNext.getOpacity() != 1) {
                return;
            }
            // Moving forward always enables Prev. Next is dimmed on reaching the last index; for
            // example, with numPages 2 it dims when currPage becomes 1.
            this.currPage++;
            Utils.eventBus.post(new ChangePageEvent(this.currPage));
            btnPrev.setOpacity(1);

            if (this.currPage == this.numPages - 1) {
                btnNext.setOpacity(0.5);
            }
        });

        this.btnSettings.setOnMouseClicked((ev) -> {
            abstractController.displaySetting();
        });

        this.btnShutdown.setOnMouseClicked((ev) -> {
            // Ends the JVM directly with status 0.
            System.exit(0);
        });
        // Registration comes last, after every field and handler is set, so Guava can then deliver
        // the @Subscribe methods below.
        Utils.eventBus.register(this);
    }

    public void setAbstractController(AbstractController abstractController) {
        this.abstractController = abstractController;
    }

    public void setMenuBarController(MenuBarController menuBarController) {
        this.menuBarController = menuBarController;
    }

    /**
     * Stores the new page count. If currPage is now out of range, it pulls currPage back to the
     * last page and announces it, then recomputes the pager opacity. For example, currPage 3 with
     * numPages 2 becomes 1 and posts ChangePageEvent(1); Prev then goes to 1 and Next to 0.5. With
     * numPages 0 or 1, both buttons stay dimmed, and a currPage of 0 is never reposted.
     */
    @Subscribe
    public void onEvent(TopBarUpdateEvent data) {
        this.numPages = data.numPages;
        System.out.println("TopBarUpdateEvent :" + this.numPages);

        if (this.currPage >= this.numPages && this.currPage > 0) {
            this.currPage = Math.max(this.numPages - 1, 0);
            Utils.eventBus.post(new ChangePageEvent(this.currPage));
        }

        if (this.numPages > 1) {
            this.btnPrev.setOpacity(this.currPage > 0 ? 1 : 0.5);
            this.btnNext.setOpacity(currPage < this.numPages - 1 ? 1 : 0.5);
        } else {
            this.btnPrev.setOpacity(0.5);
            this.btnNext.setOpacity(0.5);
        }
    }

    /**
     * Reselects the menu-bar tab matching selectedTab, using the click handlers' index mapping but
     * without restyling or resetting the page. A null or unmatched value changes nothing.
     */
    @Subscribe
    public void onEvent(ReloadOrdersEvent data) {
        System.out.println("inCurrentOrders?" + this.selectedTab);
        if (null != this.selectedTab)
            switch (this.selectedTab) {
                case "Current":
                    this.menuBarController.selectTab(3);
                    break;
                case "Planned":
                    this.menuBarController.selectTab(4);
                    break;
                case "History":
                    this.menuBarController.selectTab(5);
                    break;
                default:
                    break;
            }

    }
}
