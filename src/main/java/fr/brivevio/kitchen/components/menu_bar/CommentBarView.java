/*
 * Builds the order detail side bar: a red panel with rounded top corners that holds the order
 * number and a close button, the order type, a white customer card and the comment, with a white
 * elapsed-time strip below it. The nodes that change from order to order are kept in protected
 * fields. The CommentBarViewController created at the end of the constructor reads those fields
 * and fills them from an OrderInfo. Clicking the close image posts a CloseCommentBar event on the
 * shared event bus instead of hiding the bar directly.
 */
package fr.brivevio.kitchen.components.menu_bar;

import fr.brivevio.kitchen.components.OrdersView.CloseCommentBar;
import fr.brivevio.kitchen.utils.Utils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class CommentBarView extends VBox {
    /**
     * These fields are protected so the controller in the same package can copy the references;
     * only the nodes that vary per order are kept.
     */
    protected final TextFlow tfNumOrder;
    protected final Text txtNumOrder;

    protected final HBox hbOrderType;
    protected final ImageView imgOrderType;
    protected final Text txtOrderType;

    protected final VBox vbCustomer;
    protected final Label lblCustomerName;
    protected final Label lblCustomerAddress;
    protected final Label lblCustomerPhone;

    protected final VBox vbComment;
    protected final Label lblComment;

    protected final HBox hbElapsedTime;
    protected final Label lblElapsedTime;
    private final CommentBarViewController controller;

    public CommentBarView() {
        setPadding(Insets.EMPTY);
        //
        // Comment panel
        //
        final VBox vbData = new VBox();
        vbData.setAlignment(Pos.CENTER);
        vbData.setPadding(new Insets(10, 10, 10, 10));
        vbData.setSpacing(10);
        vbData.setBackground(new Background(new BackgroundFill(Color.web("#EB5757"), new CornerRadii(16, 16, 0, 0, false), null)));

        // Order number
        final AnchorPane topAnchor = new AnchorPane();
        tfNumOrder = new TextFlow();
        tfNumOrder.setTextAlignment(TextAlignment.CENTER);
        final Text lblNumOrder = new Text("N°");
        lblNumOrder.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        lblNumOrder.setFill(Color.WHITE);
        txtNumOrder = new Text("1024");
        txtNumOrder.setFont(Font.font("Verdana", FontWeight.BOLD, 19));
        txtNumOrder.setFill(Color.WHITE);
        tfNumOrder.getChildren().addAll(lblNumOrder, txtNumOrder);
        // The number is anchored on all four sides, so it spans the full width and its centred
        // text sits in the middle of the bar.
        AnchorPane.setTopAnchor(tfNumOrder, 0.0);
        AnchorPane.setRightAnchor(tfNumOrder, 0.0);
        AnchorPane.setBottomAnchor(tfNumOrder, 0.0);
        AnchorPane.setLeftAnchor(tfNumOrder, 0.0);

        final ImageView btnClose = new ImageView(new Image(getClass().getResource("/images/close.png").toExternalForm()));
        btnClose.setFitHeight(30);
        btnClose.setFitWidth(30);
        // Closing is delegated: whichever code handles CloseCommentBar on Utils.eventBus decides
        // what to hide.
        btnClose.setOnMouseClicked(event -> Utils.eventBus.post(new CloseCommentBar()));
        // Small offsets move the icon up and to the left from the top-right corner it is anchored
        // to.
        btnClose.setTranslateX(-2);
        btnClose.setTranslateY(-6);

        // There is no left anchor, so the icon keeps its 30 pixel width at the right edge and
        // overlaps the number's area.
        AnchorPane.setTopAnchor(btnClose, 0.0);
        AnchorPane.setRightAnchor(btnClose, 0.0);
        AnchorPane.setBottomAnchor(btnClose, 0.0);

        // The icon is added after the number, so it is drawn on top and receives mouse clicks
        // where the two overlap.
        topAnchor.getChildren().addAll(tfNumOrder, btnClose);

        // Order type
        hbOrderType = new HBox();
        hbOrderType.setAlignment(Pos.CENTER);
        hbOrderType.setSpacing(6);
        // This is the initial icon and text; the controller replaces both for each order in
        // updateContent.
        imgOrderType = new ImageView(new Image(getClass().getResource("/images/SurPlace_line.png").toExternalForm()));
        imgOrderType.setFitWidth(24);
        imgOrderType.setFitHeight(24);
        txtOrderType = new Text("A Emporter");
        txtOrderType.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        txtOrderType.setFill(Color.WHITE);
        hbOrderType.getChildren().addAll(imgOrderType, txtOrderType);

        // Customer panel
        vbCustomer = new VBox();
        vbCustomer.setPadding(new Insets(10, 5, 10, 5));
        vbCustomer.setAlignment(Pos.CENTER);
        vbCustomer.setSpacing(10);
        // Only the bottom corners are rounded, so the card is square at the top and rounded at the
        // bottom inside the red panel.
        vbCustomer.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(0, 0, 16, 16, false), null)));
        lblCustomerName = new Label();
        lblCustomerName.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        lblCustomerAddress = new Label();
        lblCustomerAddress.setFont(Font.font("Verdana", FontWeight.NORMAL, 16));
        // Long addresses wrap onto several centred lines when the label's width is limited.
        lblCustomerAddress.setWrapText(true);
        lblCustomerAddress.setTextAlignment(TextAlignment.CENTER);
        lblCustomerPhone = new Label();
        lblCustomerPhone.setFont(Font.font("Verdana", FontWeight.NORMAL, 16));
        lblCustomerPhone.setTextFill(Color.web("#4D5364"));
        vbCustomer.getChildren().addAll(lblCustomerName, lblCustomerAddress, lblCustomerPhone);

        // Comment
        vbComment = new VBox();
        vbComment.setAlignment(Pos.CENTER);
        vbComment.setSpacing(6);
        final Label lblLabelComment = new Label("COMMENTAIRE");
        lblLabelComment.setFont(Font.font("Verdana", FontWeight.BOLD, 16));
        lblLabelComment.setTextFill(Color.WHITE);

        lblComment = new Label();
        lblComment.setFont(Font.font("Verdana", FontWeight.NORMAL, 16));
        lblComment.setTextFill(Color.WHITE);
        lblComment.setWrapText(true);
        lblComment.setTextAlignment(TextAlignment.CENTER);
        vbComment.getChildren().addAll(lblLabelComment, lblComment);
        // The comment block takes any spare height in the red panel, and the panel takes spare
        // height in the bar, which keeps the elapsed-time strip at the bottom.
        VBox.setVgrow(vbComment, Priority.ALWAYS);

        // Add data panels to bar
        vbData.getChildren().addAll(topAnchor, hbOrderType, vbCustomer, vbComment);
        VBox.setVgrow(vbData, Priority.ALWAYS);

        // Elapsed time
        hbElapsedTime = new HBox();
        hbElapsedTime.setPadding(new Insets(5, 5, 5, 5));
        hbElapsedTime.setSpacing(5);
        hbElapsedTime.setAlignment(Pos.CENTER);
        // The 26 pixel left and right fill insets paint the white strip narrower than the bar,
        // with rounded bottom corners under the red panel.
        hbElapsedTime.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(0, 0, 12, 12, false), new Insets(0, 26, 0, 26))));
        final ImageView imgTimer = new ImageView(new Image(getClass().getResource("/images/timer_red.png").toExternalForm()));
        imgTimer.setFitHeight(32);
        imgTimer.setFitWidth(32);
        lblElapsedTime = new Label();
        lblElapsedTime.setFont(Font.font("Verdana", FontWeight.BOLD, 18));
        hbElapsedTime.getChildren().addAll(imgTimer, lblElapsedTime);
        lblElapsedTime.setTextFill(Color.web("#EB5757"));

        // Set comment bar
        getChildren().addAll(vbData, hbElapsedTime);
        // The controller is created last because its constructor copies the node fields; created
        // any earlier, it would hold nulls.
        controller = new CommentBarViewController(this);
    }

    public CommentBarViewController getController() {
        return controller;
    }
}
