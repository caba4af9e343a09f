package fr.brivevio.kitchen.components.menu_bar;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

/**
 * This class represents a page switcher tab in a menu bar.
 * It contains two buttons for switching between pages (previous and next), and a text flow for displaying the current page information.
 */
public class PageSwitcherTab extends VBox implements BaseTab {

    // region Private Fields

    /**
     * VBox representing the "Previous" button in the menu bar.
     */
    private final VBox btnPrev;

    /**
     * VBox representing the "Next" button in the menu bar.
     */
    private final VBox btnNext;

    /**
     * TextFlow representing the label indicating the current page information.
     */
    private final TextFlow lblPageInfo;

    // endregion

    // region Public Constructors

    /**
     * Constructor for creating a new PageSwitcherTab.
     *
     * @param onChangePage An event handler for page change actions.
     */
    public PageSwitcherTab(OnChangePage onChangePage) {
        HBox buttons = new HBox();
        // After trimming, the button texts are the values passed to onChangePage, so renaming a
        // label changes what listeners receive.
        btnPrev = createPageSwitchingButton("‹", "Précédent", onChangePage);
        HBox.setHgrow(btnPrev, Priority.ALWAYS);
        // The spaces only pad the label; the listener receives "Suivant".
        btnNext = createPageSwitchingButton("›", " Suivant ", onChangePage);
        HBox.setHgrow(btnNext, Priority.ALWAYS);

        buttons.getChildren().addAll(btnPrev, btnNext);
        buttons.setAlignment(Pos.CENTER);

        lblPageInfo = createPageInfoLabel();

        getChildren().addAll(buttons, lblPageInfo);
        this.setAlignment(Pos.CENTER);
    }

    // endregion

    // region Private methods

    /**
     * Helper method to create a page-switching button (either for "Previous" or "Next").
     *
     * @param arrow        The arrow character (either "‹" or "›").
     * @param text         The text label for the button (either "Précédent" or " Suivant ").
     * @param onChangePage The event handler for page change actions.
     * @return The created button (a VBox).
     */
    private VBox createPageSwitchingButton(String arrow, String text, OnChangePage onChangePage){
        VBox button = new VBox();
        // Dimmed until setPageInfo allows a move. Opacity is visual only, so dimmed buttons still
        // fire their click handler.
        button.setOpacity(0.5f);
        button.setAlignment(Pos.CENTER);

        Label lblArrow = new Label(arrow);
        lblArrow.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 40));
        lblArrow.setTextFill(Color.WHITE);

        Label lblText = new Label(text);
        lblText.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 14));
        lblText.setTextFill(Color.WHITE);

        button.getChildren().addAll(lblArrow, lblText);
        String trimmedText = text.trim();
        button.setOnMouseClicked(event -> {
            onChangePage.onChangePage(trimmedText);
        });

        return button;
    }

    /**
     * Helper method to create a TextFlow label for displaying page information.
     *
     * @return The created TextFlow label.
     */
    private TextFlow createPageInfoLabel() {
        TextFlow txtFlow = new TextFlow();
        txtFlow.setTextAlignment(TextAlignment.CENTER);

        // Shown as is until the first setPageInfo call.
        Text label1 = new Text("Page 1 / ");
        label1.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 14));
        label1.setFill(Color.WHITE);

        Label label2 = new Label();
        label2.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 16));
        label2.setTextFill(Color.WHITE);
        label2.setBackground(new Background(new BackgroundFill(Color.web("#FB5B4D"), new CornerRadii(3), Insets.EMPTY)));
        label2.setPadding(new Insets(4, 8, 4, 8));
        // Hidden until there is more than one page.
        label2.setVisible(false);

        // setPageInfo finds these by index, so child 0 must stay the Text and child 1 the Label.
        txtFlow.getChildren().addAll(label1, label2);
        VBox.setMargin(txtFlow, new Insets(20, 0, 0, 0));
        return txtFlow;
    }

    // endregion

    // region Public methods

    /**
     * Set the page information based on the given current page and total pages.
     *
     * @param currPage  The current page number.
     * @param totalPage The total number of pages.
     */
    public void setPageInfo(int currPage, int totalPage) {
        if (totalPage == 0) {
            // Zero pages is shown as one page.
            totalPage = 1;
        }

        // currPage is one-based here. E.g. page 2 of 3 enables both buttons, while page 1 of 1
        // dims both.
        btnPrev.setOpacity(currPage > 1 ? 1 : 0.5);
        btnNext.setOpacity(currPage < totalPage ? 1 : 0.5);

        // With one page, the total is part of the text. Otherwise it appears in the badge, e.g.
        // "Page 2 / " followed by a badge reading "4".
        if(totalPage == 1){
            ((Text)lblPageInfo.getChildren().get(0)).setText("Page " + currPage + " / " + totalPage);
            lblPageInfo.getChildren().get(1).setVisible(false);
        }
        else{
            ((Text)lblPageInfo.getChildren().get(0)).setText("Page " + currPage + " / ");
            lblPageInfo.getChildren().get(1).setVisible(true);
            ((Label)lblPageInfo.getChildren().get(1)).setText(String.valueOf(totalPage));
        }
    }

    // endregion
}
