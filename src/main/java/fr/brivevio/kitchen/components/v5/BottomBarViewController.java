/*
 * Tracks a zero-based current page and a page count for the bottom bar, and turns clicks into
 * ChangePageEvent posts on Utils.eventBus. Clicks do nothing until enable() is called. Each
 * handler moves the page by one and sets button opacity to 1.0 when that direction is available
 * and 0.5 when it is not. It also rewrites the 1-based "Page n / " text. setCurrPage and
 * setNumPages recompute both opacities and the text from scratch, without clamping the page.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.utils.Utils;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class BottomBarViewController {

    private final VBox btnPrev;
    private final VBox btnNext;
    private final TextFlow lblPageInfo;

    private int currPage;
    private int numPages;

    private boolean enabled = false;

    public BottomBarViewController(BottomBarView bottomBarView)  {

        btnPrev = bottomBarView.btnPrev;
        btnNext = bottomBarView.btnNext;
        lblPageInfo = bottomBarView.lblPageInfo;

        // Dimmed at start because currPage starts at 0.
        btnPrev.setOpacity(0.5);
        btnPrev.setOnMouseClicked(event -> {
            if (!enabled) {
                return;
            }
            System.out.println("btnPrev:" + currPage + "/" + numPages);
            if (currPage == 0) {
                System.out.println("currPage was 0, don't do anything");
                // déjà sur la première page
                return;
            }
            currPage--;
            System.out.println("currPage is now " + currPage);
            if (currPage == 0) {
                btnPrev.setOpacity(0.5);
                System.out.println("currPage is now 0 , change btnPrev opacity to 1");

            }
            // After moving back, next is available unless the bar is still on the last page; with
            // 3 pages, going from 2 to 1 brightens it.
            if ( currPage < numPages - 1) {
                btnNext.setOpacity(1.0);
                System.out.println("currPage is < numPages, change btnNext opacity to 1");
            }

            ((Text) lblPageInfo.getChildren().get(0)).setText("Page " + (currPage + 1) +" / ");
            // The event carries the new zero-based page and true for the previous direction.
            Utils.eventBus.post(new ChangePageEvent(currPage, true));
        });

        btnNext.setOpacity(0.5);
        btnNext.setOnMouseClicked(event -> {
            if (!enabled) {
                return;
            }
            System.out.println("btnNext:" + currPage + "/" + numPages);
            // Also true when there are no pages or only one page, since numPages - 1 is then -1 or
            // 0.
            if (currPage >= numPages - 1) {
                // déjà sur la dernière page
                System.out.println("currPage was max, don't do anything");
                return;
            }
            currPage++;
            System.out.println("currPage is now " + currPage);
            // Leaving page 0 is the only move that makes previous available.
            if (currPage == 1) {
                btnPrev.setOpacity(1.0);
                System.out.println("currPage is now 1 , change btnPrev opacity to 1");
            }
            if ( currPage == numPages - 1) {
                btnNext.setOpacity(0.5);
                System.out.println("currPage is == numPages (max), change btnNext opacity to 0.5");
            }

            ((Text) lblPageInfo.getChildren().get(0)).setText("Page " + (currPage + 1) +" / ");
            Utils.eventBus.post(new ChangePageEvent(currPage, false));
        });
    }

    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;

        btnPrev.setOpacity( currPage > 0 ? 1.0 : 0.5);
        // With 3 pages on page 2, next is dimmed; with 0 pages the text reads "Page 0 / ".
        btnNext.setOpacity( currPage < numPages - 1 ? 1.0 : 0.5);
        ((Text) lblPageInfo.getChildren().get(0)).setText("Page " + (numPages == 0 ? 0 : currPage + 1) + " / ");
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;

        btnPrev.setOpacity( currPage > 0 ? 1.0 : 0.5);
        btnNext.setOpacity( currPage < numPages - 1 ? 1.0 : 0.5);
        System.out.println("setNumPages : " + numPages);

        ((Text) lblPageInfo.getChildren().get(0)).setText("Page " + (numPages == 0 ? 0 : currPage + 1) +" / ");
        ((Label)lblPageInfo.getChildren().get(1)).setText(String.valueOf(numPages));
    }

    public void enable() {

        enabled = true;
    }

    public void disable() {

        enabled = false;
    }
}
