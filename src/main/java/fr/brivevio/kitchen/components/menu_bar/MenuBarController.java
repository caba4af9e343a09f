package fr.brivevio.kitchen.components.menu_bar;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * This class will take the {@link MenuBarView} and manipulate it.
 * It will add tabs to the menu bar and handle the tab selection.
 */
public class MenuBarController {

    // region Private Fields

    /**
     * The MenuBarView instance, which will be used to display the menu bar and its
     * tabs.
     */
    private final MenuBarView menuBar;

    /**
     * A list of BaseTab instances, representing the tabs added to the menu bar.
     */
    private final List<BaseTab> tabs = new ArrayList<>();

    /**
     * The currently selected tab.
     */
    private BaseTab selectedTab;

    /**
     * The OnTabClicked event handler to be called when a tab is clicked.
     */
    private OnTabClicked onTabClicked;

    /**
     * currPage is zero-based; the page info tab shows it one-based.
     */
    private PageSwitcherTab pageInfoTab;
    private int currPage = 0;
    private int numPages = 0;

    // endregion

    // region Public Constructors
    /**
     * Constructor for the MenuBarController class.
     *
     * @param menuBar The MenuBarView instance used to manipulate the menu bar.
     */
    public MenuBarController(MenuBarView menuBar) {
        this.menuBar = menuBar;
    }

    // endregion

    // region Public methods
    /**
     * Add a tab to the menu bar (with the specified height).
     *
     * @param tab          The tab to add.
     * @param barHeightPercent The height of the tab as a percentage of the screen height.
     */
    public void addTab(BaseTab tab, double barHeightPercent) {
        // The list keeps addition order, and selectTab(int) indexes it. Filler spaces are not in
        // the list.
        tabs.add(tab);

        menuBar.addTab(tab, barHeightPercent);

        // Add event handler
        Region tabNode = (Region) tab;
        // Tabs must be Region subclasses or this cast throws. The handler replaces any click
        // handler already set on the node.
        tabNode.setOnMouseClicked(event -> handleTabClicked(tab));
    }

    /**
     * Add a tab to the menu bar (with the default height).
     *
     * @param tab The tab to add.
     */
    public void addTab(BaseTab tab) {
        tabs.add(tab);
        // Unlike the sized overload, this does not apply the bar's selected colour to the tab.
        menuBar.add((Node) tab);

        // Add event handler
        Region tabNode = (Region) tab;
        tabNode.setOnMouseClicked(event -> handleTabClicked(tab));
    }

    /**
     * Grows vertically to take the leftover height, pushing later children to the bottom of the
     * bar.
     */
    public void addFillerSpace() {
        Pane fillerSpace = new Pane();
        VBox.setVgrow(fillerSpace, Priority.ALWAYS);
        menuBar.add(fillerSpace);
    }

    // endregion

    // region Private methods

    /**
     * Handle the click event on a tab.
     *
     * Update the selected tab/state of the menu bar.
     * Also update the color of the selected tab.
     *
     * @param tab The tab that was clicked.
     */
    private void handleTabClicked(BaseTab tab) {
        // Update the selected tab
        if (tab != selectedTab && tab.isSelectable()) {
            // Selection only moves to a different, selectable tab. The previous tab is cleared
            // first, so only one tab shows as selected.
            if (selectedTab != null) {
                selectedTab.setTabSelected(false);
            }

            tab.setTabSelected(true);
            selectedTab = tab;
        }

        // Handle the click event
        tab.onTabClicked();

        // The tab's own handler and this listener run on every click, including a re-click of the
        // selected tab or a click on a non-selectable tab. The listener is skipped when the tab
        // has no name.
        if (onTabClicked != null) {
            // Get the tab name
            String tabName = tab.getTabName();

            if (tabName != null) {
                onTabClicked.onTabClicked(tabName);
            }
        }
    }

    // endregion

    // region Getters/Setters

    /**
     * The name of the selected tab.
     *
     * @return The name of the selected tab.
     */
    public String getSelectedTabName() {
        return selectedTab != null ? selectedTab.getTabName() : null;
    }

    public void selectTab(int index) {
        // Out-of-range indices are ignored. A valid index goes through the click path, so
        // callbacks fire as for a real click.
        if (index >= 0 && index < tabs.size()) {
            BaseTab tab = tabs.get(index);
            handleTabClicked(tab);
        }
    }

    public void selectTab(BaseTab tab) {
        if (tab != null) {
            handleTabClicked(tab);
        }
    }

    /**
     * Set the OnTabClicked event handler.
     *
     * @param onTabClicked The OnTabClicked event handler.
     */
    public void setOnTabClicked(OnTabClicked onTabClicked) {
        this.onTabClicked = onTabClicked;
    }

    /**
     * Get the current page.
     *
     * @return Current page.
     */
    public int getCurrPage() {
        return currPage;
    }

    /**
     * Set the page info tab.
     * Used for updating the page number and number of pages.
     *
     * @param tab The PageSwitcherTab to set.
     */
    public void setPageInfoTab(PageSwitcherTab tab) {
        this.pageInfoTab = tab;
    }

    /**
     * Set current page.
     *
     * @param currPage Current page
     */
    public void updateCurrPage(int currPage) {
       // setPageInfoTab must be called first, because pageInfoTab is used without a check. E.g.
       // currPage 0 displays as page 1.
       this.currPage = currPage;

       // Update the page info tab
       pageInfoTab.setPageInfo(currPage + 1, numPages);
    }

    /**
     * Set the number of pages.
     *
     * @param numPages Number of pages
     */
    public void updateNumPages(int numPages) {
        this.numPages = numPages;

        // Update the page info tab
        pageInfoTab.setPageInfo(currPage + 1, numPages);
    }

    /**
     * Update the page info.
     *
     * @param currPage The current page.
     * @param numPages The number of pages.
     */
    public void updatePageInfo(int currPage, int numPages) {
        this.currPage = currPage;
        this.numPages = numPages;

        // Update the page info tab
        pageInfoTab.setPageInfo(currPage + 1, numPages);
    }

    /**
     * Hide the menu bar.
     */
    public void hide() {
        // Also unmanaged, so the parent stops reserving space for the hidden bar.
        menuBar.setVisible(false);
        menuBar.setManaged(false);
    }

    // endregion
}
