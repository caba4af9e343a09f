/*
 * Wires the top bar's controls. Tab clicks switch the selected tab, show or hide the date switcher
 * and post ChangeTabEvent on the shared Guava event bus. The controller also subscribes to
 * OrdersLoadedEvent to refresh the counters. The settings button calls an AbstractController that
 * must be supplied through setAbstractController before it is clicked, and disable and enable gate
 * only the two tab clicks.
 */
package fr.brivevio.kitchen.components.v5;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.utils.Utils;

import javafx.scene.layout.VBox;

public class TopBarViewController {

    private final VBox btnShutdown;
    private final NumProductsTabView numProductsTabView;
    private final OrderTabView btnCurrentOrders;
    private final OrderTabView btnHistoryOrders;
    private final DateSwitcher dateSwitcher;
    private final VBox btnSettings;
    private AbstractController abstractController;
    /**
     * Starts as current orders, matching the date switcher hidden in the constructor; only the tab
     * click handlers change it.
     */
    private String selectedTab = "EN COURS";
    private boolean isEnabled = true;


    public TopBarViewController(TopBarView topBarView) {
        this.btnShutdown = topBarView.btnShutdown;
        this.numProductsTabView = topBarView.numProductsTabView;
        this.btnCurrentOrders = topBarView.btnCurrentOrders;
        this.btnHistoryOrders = topBarView.btnHistoryOrders ;
        this.dateSwitcher = topBarView.dateSwitcher ;
        this.btnSettings = topBarView.btnSettings;

        this.btnCurrentOrders.setOnMouseClicked(
            event -> {
                if(!isEnabled) return;
                selectedTab = "EN COURS";
                this.dateSwitcher.setVisible(false);
                // Hiding and unmanaging together make the HBox give the switcher no space.
                this.dateSwitcher.setManaged(false);
                this.btnCurrentOrders.setTabSelected(true);
                this.btnHistoryOrders.setTabSelected(false);
                Utils.eventBus.post(new ChangeTabEvent("EN COURS"));
            }
        );

        this.btnHistoryOrders.setOnMouseClicked(
            event -> {
                if(!isEnabled) return;
                selectedTab = "HISTORIQUE";
                this.dateSwitcher.setVisible(true);
                this.dateSwitcher.setManaged(true);
                this.btnCurrentOrders.setTabSelected(false);
                this.btnHistoryOrders.setTabSelected(true);
                // The switcher is reset before its date is read, so opening the history tab posts
                // the date as it stands after the reset.
                this.dateSwitcher.reset();

                System.out.println("sending event ChangeTabEvent");
                Utils.eventBus.post(new ChangeTabEvent("HISTORIQUE",dateSwitcher.getDate()));
            }
        );

        // Date changes post a history event even while the bar is disabled, because isEnabled is
        // not checked here.
        this.dateSwitcher.setOnDateChanged(date -> {
            System.out.println("Date changed:"+date);
            Utils.eventBus.post(new ChangeTabEvent("HISTORIQUE",date));
        });

        this.dateSwitcher.setVisible(false);
        this.dateSwitcher.setManaged(false);

        // Throws if setAbstractController has not been called.
        this.btnSettings.setOnMouseClicked(
            event -> abstractController.displaySetting()
        );

        // Ends the JVM at once with status 0.
        this.btnShutdown.setOnMouseClicked(
            event -> System.exit(0)
        );

        // Registering in the constructor lets the Guava bus deliver OrdersLoadedEvent to onEvent
        // from the first post on.
        Utils.eventBus.register(this);
    }

    public void setAbstractController(AbstractController abstractController) {
        this.abstractController = abstractController;
    }

    /**
     * Changes only the look of the tabs, not selectedTab or the date switcher; unknown names are
     * ignored.
     */
    public void selectTab(String tab) {
        switch (tab) {
            case "EN COURS" -> {
                this.btnCurrentOrders.setTabSelected(true);
                this.btnHistoryOrders.setTabSelected(false);
            }
            case "HISTORIQUE" -> {
                this.btnCurrentOrders.setTabSelected(false);
                this.btnHistoryOrders.setTabSelected(true);
            }
        }
    }

    public String getSelectedTabName(){
        return this.selectedTab;
    }


    /**
     * The product counter and the current tab both show the current order count, and the history
     * tab shows the prepared count.
     */
    @Subscribe
    public void onEvent(OrdersLoadedEvent event) {
        numProductsTabView.setNumProducts(event.numCurrentOrders);
        btnCurrentOrders.setNumberOrders(event.numCurrentOrders);
        btnHistoryOrders.setNumberOrders(event.numPreparedOrders);
    }

    public void enable(){
        this.isEnabled = true;
    }
    public void disable(){
        this.isEnabled = false;
    }
}
