/*
 * Builds a fixed-width side panel that shows one order's details. From top to bottom it holds the
 * order type and validated count, the order number, an elapsed-time bar with a progress overlay,
 * the delivery and closed dates, a comment card, an item list that takes the spare height, a
 * previous/page/next switcher and a close button. The labels and containers start empty and are
 * kept in protected fields. A RightBarController is created last with this instance and fills
 * them. The close button posts a HideRightBarEvent on the shared Utils event bus.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.components.order_info.ShadowedVBox;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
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
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class RightBar extends ShadowedVBox {

    /**
     * Created at the end of the constructor, after every protected field below is assigned, so the
     * controller never sees a null widget.
     */
    private final RightBarController controller;
    protected Label lblOrderType;
    protected Label lblNumValidated;
    protected Label lblOrderNumber;
    protected StackPane elapsedTimeBar;
    protected StackPane progressBar;
    protected Label lblElapsedTime;
    protected VBox vbOrderTime;
    protected Label lblOrderDeliveryDate;
    protected Label lblOrderClosedDate;
    protected VBox vbComment;
    protected Label lblComment;
    protected VBox vbItems;
    protected GridPane gpPageSwitcher;
    /**
     * Shared with RightBarTime so that both side panels take the same width.
     */
    public static final int RIGHT_BAR_WIDTH = 260;

    public RightBar() {
        super();

        // Setting min, max and pref to the same value keeps the parent layout from stretching or
        // shrinking the bar.
        setMinWidth(RIGHT_BAR_WIDTH);
        setMaxWidth(RIGHT_BAR_WIDTH);
        setPrefWidth(RIGHT_BAR_WIDTH);

        // Both helpers assign protected label fields as a side effect. They must run before the
        // controller is created.
        Node orderInfo = createOrderInfo();
        Node orderNumber = createOrderNumber();

        // 1e barre de progres elapsed time 

        elapsedTimeBar = new StackPane();
        // The 3 px padding leaves a thin border of the pane visible around the progress fill.
        elapsedTimeBar.setPadding(new Insets(3));

        AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;

        lblElapsedTime = new Label();
        lblElapsedTime.setTextFill(Color.WHITE);
        lblElapsedTime.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        VBox.setMargin(elapsedTimeBar, new Insets(10, 5, 0, 5));
        StackPane.setAlignment(lblElapsedTime, Pos.CENTER);
        StackPane.setMargin(lblElapsedTime, new Insets(10, 0, 10, 0));
        // Left with no size or fill here, so the bar shows nothing until its width or background
        // is set elsewhere.
        progressBar = new StackPane();

        // A progress pane narrower than the bar stays against the left edge, so its width reads as
        // a fill from left to right.
        StackPane.setAlignment(progressBar, Pos.CENTER_LEFT);
        // A StackPane paints later children over earlier ones. The progress pane comes first so
        // the time label stays readable on top of it.
        elapsedTimeBar.getChildren().addAll(progressBar, lblElapsedTime);


        // 2 vertical box : commplande a lheure

        vbOrderTime = new VBox();
        vbOrderTime.setAlignment(Pos.CENTER);
        lblOrderDeliveryDate = new Label();
        lblOrderDeliveryDate.setTextFill(Color.WHITE);
        lblOrderDeliveryDate.setFont(Font.font("Arial", 14));
        lblOrderClosedDate = new Label();
        lblOrderClosedDate.setFont(Font.font("Arial", 14));
        lblOrderClosedDate.setTextFill(Color.WHITE);
        vbOrderTime.getChildren().addAll(lblOrderDeliveryDate, lblOrderClosedDate);
        VBox.setMargin(vbOrderTime, new Insets(10, 0, 10, 0));

        // 3 vertical box : commentaire

        vbComment = new VBox();
        // The corner radii on the fill and on the border are both 10, so the white 2 px stroke
        // follows the rounded background.
        vbComment.setBackground(new Background(new BackgroundFill(Color.web("#3D3535"), new CornerRadii(10), null)));
        BorderStroke borderStroke = new BorderStroke(Color.WHITE, BorderStrokeStyle.SOLID, new CornerRadii(10, 10, 10, 10, false), new BorderWidths(2));
        vbComment.setBorder(new Border(borderStroke));
        vbComment.setPadding(new Insets(15, 20, 15, 20));
        vbComment.setSpacing(6);
        // Min, max and pref are all 180, so the card keeps the same height whether the comment is
        // empty or long. Wrapped text has to fit inside the padded space.
        vbComment.setMinHeight(180);
        vbComment.setMaxHeight(180);
        vbComment.setPrefHeight(180);
        vbComment.setAlignment(Pos.CENTER);

        // getResource returns null when the image is not on the classpath, and toExternalForm then
        // throws, which stops the whole panel from being built.
        ImageView imgComment = new ImageView(new Image(getClass().getResource("/images/warning_1.png").toExternalForm()));
        imgComment.setFitWidth(42);
        imgComment.setFitHeight(42);

        Label lblCommentTitle = new Label("Commentaire :");
        VBox.setMargin(lblCommentTitle, new Insets(4, 0, 0, 0));
        lblCommentTitle.setFont(Font.font("Verdana", 14));
        lblCommentTitle.setTextFill(Color.WHITE);

        lblComment = new Label();
        lblComment.setFont(Font.font("Verdana", 14));
        lblComment.setTextFill(Color.WHITE);
        lblComment.setTextAlignment(TextAlignment.CENTER);
        // Wrapping inside the 260 px bar, minus the margins and padding, lets a long comment use
        // several centred lines instead of being cut off.
        lblComment.setWrapText(true);

        vbComment.getChildren().addAll(imgComment, lblCommentTitle, lblComment);
        VBox.setMargin(vbComment, new Insets(10, 10, 0, 10));

        // 4 liste des items de la commande
        vbItems = new VBox();
        vbItems.setSpacing(6);
        vbItems.setPadding(new Insets(5, 5, 5, 5));
        // Vgrow ALWAYS gives the item list all leftover height, which pushes the page switcher and
        // close button to the bottom of the bar.
        VBox.setVgrow(vbItems, Priority.ALWAYS);
        VBox.setMargin(vbItems, new Insets(5, 0, 0, 0));

        // 7 page switcher
        gpPageSwitcher = new GridPane();

        // Define constraints for three equal-width columns
        ColumnConstraints col1 = new ColumnConstraints();
        // Three columns at 33.33% each split the switcher width evenly, e.g. about 81 px each for
        // the 244 px left after the 8 px side margins.
        col1.setPercentWidth(33.33);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(33.33);
        ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(33.33);
        gpPageSwitcher.getColumnConstraints().addAll(col1, col2, col3);


        VBox vbPrev = new VBox();
        vbPrev.setAlignment(Pos.CENTER);
        vbPrev.setPadding(new Insets(8, 0, 8, 0));
        // Only the left corners are rounded here and only the right corners on the next cell, so
        // the three cells read as one segmented strip.
        vbPrev.setBackground(new Background(new BackgroundFill(Color.web("#FFFFFF49"), new CornerRadii(8, 0, 0, 8, false), null)));
        Label lblLeftArrow = new Label("<");
        lblLeftArrow.setTextFill(Color.WHITE);
        lblLeftArrow.setFont(Font.font("Arial", 14));
        Label lblPrev = new Label("Précédent");
        lblPrev.setFont(Font.font("Arial", 14));
        lblPrev.setTextFill(Color.WHITE);
        vbPrev.getChildren().addAll(lblLeftArrow, lblPrev);
        // Created with no text. The page number is expected to be filled in from outside this
        // constructor.
        Label lblPageInfo = new Label();
        lblPageInfo.setFont(Font.font("Arial", 18));
        lblPageInfo.setTextFill(Color.WHITE);
        StackPane spPageInfo = new StackPane(lblPageInfo);
        spPageInfo.setPadding(new Insets(8, 0, 8, 0));
        spPageInfo.setBackground(new Background(new BackgroundFill(Color.web("#FFFFFF28"), null, null)));
        spPageInfo.setAlignment(Pos.CENTER);

        VBox vbNext = new VBox();
        vbNext.setAlignment(Pos.CENTER);
        vbNext.setPadding(new Insets(8, 0, 8, 0));
        vbNext.setBackground(new Background(new BackgroundFill(Color.web("#FFFFFF49"), new CornerRadii(0, 8, 8, 0, false), null)));
        Label lblRightArrow = new Label(">");
        lblRightArrow.setFont(Font.font("Arial", 14));
        lblRightArrow.setTextFill(Color.WHITE);

        Label lblNext = new Label("Suivant");
        lblNext.setFont(Font.font("Arial", 14));
        lblNext.setTextFill(Color.WHITE);


        vbNext.getChildren().addAll(lblRightArrow, spPageInfo, lblNext);

        // Column indexes 0, 1 and 2 match the three column constraints, with one row.
        gpPageSwitcher.add(vbPrev, 0, 0);
        gpPageSwitcher.add(spPageInfo, 1, 0);
        gpPageSwitcher.add(vbNext, 2, 0);
        VBox.setMargin(gpPageSwitcher, new Insets(10, 8, 0, 8));

        // 8 close button
        Label lblClose = new Label("Fermer");
        lblClose.setTextFill(Color.web("#EB5757"));
        lblClose.setFont(Font.font("Arial", 16));
        StackPane spClose = new StackPane(lblClose);
        spClose.setPadding(new Insets(10));
        spClose.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(8), null)));
        // The click only posts an event. Whatever hides the panel reacts to HideRightBarEvent on
        // the bus, not to this handler.
        spClose.setOnMouseClicked(event -> Utils.eventBus.post(new HideRightBarEvent(false)));
        VBox.setMargin(spClose, new Insets(10, 8, 10, 8));


        // The order of this list sets the top-to-bottom order of the sections in the bar.
        getChildren().addAll(orderInfo, orderNumber, elapsedTimeBar,
                vbOrderTime, vbComment, vbItems, gpPageSwitcher,
                spClose);

        controller = new RightBarController(this);
    }

    /**
     * Both labels share one StackPane row, one aligned left and one aligned right, so type and
     * count sit on the same line at opposite edges.
     */
    private Node createOrderInfo() {
        StackPane spOrderInfo = new StackPane();
        spOrderInfo.setPadding(new Insets(10));

        lblOrderType = new Label();
        lblOrderType.setFont(Font.font("verdana", 22));
        StackPane.setAlignment(lblOrderType, Pos.CENTER_LEFT);

        lblNumValidated = new Label();
        lblNumValidated.setFont(Font.font("verdana", FontWeight.BOLD, 24));
        StackPane.setAlignment(lblNumValidated, Pos.CENTER_RIGHT);

        spOrderInfo.getChildren().addAll(lblOrderType, lblNumValidated);
        return spOrderInfo;
    }

    private Node createOrderNumber() {
        StackPane spOrderNumber = new StackPane();
        spOrderNumber.setAlignment(Pos.CENTER);

        lblOrderNumber = new Label();
        lblOrderNumber.setFont(Font.font("verdana", FontWeight.BOLD, 28));

        spOrderNumber.getChildren().add(lblOrderNumber);
        return spOrderNumber;
    }

    /**
     * Lets the owner of the view reach the controller that was bound to this instance during
     * construction.
     */
    public RightBarController getController() {
        return controller;
    }
}
