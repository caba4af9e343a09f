/*
 * Builds a fixed-width card for one order and leaves it empty until its controller fills it. The
 * card stacks three parts: a "call client" button, a central wrapper, and a close button. The
 * wrapper holds a top row with an elapsed-time badge and a validated-products badge, then the
 * order-type image, the order number and the order-type label. The widget fields are protected so
 * that AlternateOrderBlockViewController, in the same package, can read them directly. The
 * controller is built at the end of the constructor and fills the widgets later through its
 * setOrder.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.components.order_info.ShadowedVBox;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class AlternateOrderBlockView extends ShadowedVBox {

	/**
	 * Kept as fields, not locals, because the controller copies each of these references in its
	 * own constructor to restyle and fill them.
	 */
	protected final VBox vbWrapper;
	protected final StackPane spOrderTime;
	protected final Label lblOrderTime;
	protected final StackPane spValidatedProducts;
	protected final Label lblValidatedProducts;
	protected final ImageView imgOrderType;
	protected final Label lblNumOrder;
	protected final Label lblOrderType;
	protected final StackPane spCallClient;
	protected final Label lblCallClient;
	protected final StackPane spCloseOrder;

	private final AlternateOrderBlockViewController alternateOrderBlockViewController;

	/**
	 * Set once at construction and copied by the controller, where it picks between closing an
	 * order and returning it to pending on double-click.
	 */
	protected final boolean inHistoryTab;

	public AlternateOrderBlockView(double width, boolean inHistoryTab) {
		this.inHistoryTab = inHistoryTab;

		// Min, max and preferred widths are set to the same value so the parent layout can neither
		// stretch nor shrink the card.
		setMinWidth(width);
		setMaxWidth(width);
		setPrefWidth(width);
		setPadding(new Insets(10));
		setSpacing(6);
		setAlignment(Pos.CENTER);

		vbWrapper = new VBox();
		vbWrapper.setAlignment(Pos.CENTER);
		vbWrapper.setSpacing(6);

		HBox hbOrderInfo = new HBox();

		lblOrderTime = new Label();
		lblOrderTime.setFont(Font.font("Arial", 18));

		spOrderTime = new StackPane(lblOrderTime);
		spOrderTime.setPadding(new Insets(6, 10, 6, 10));
		spOrderTime.setAlignment(Pos.CENTER);

		// The spacer takes all spare width in the row, which pushes the time badge to the left
		// edge and the products badge to the right edge.
		Pane emptySpace = new Pane();
		HBox.setHgrow(emptySpace, Priority.ALWAYS);

		lblValidatedProducts = new Label();
		lblValidatedProducts.setFont(Font.font("Arial", 18));

		spValidatedProducts = new StackPane(lblValidatedProducts);
		spValidatedProducts.setPadding(new Insets(6, 10, 6, 10));
		spValidatedProducts.setAlignment(Pos.CENTER);

		hbOrderInfo.getChildren().addAll(spOrderTime, emptySpace, spValidatedProducts);

		imgOrderType = new ImageView();
		imgOrderType.setFitWidth(64);
		imgOrderType.setFitHeight(64);

		lblNumOrder = new Label();
		lblNumOrder.setFont(Font.font("Arial", FontWeight.BOLD, 24));

		lblOrderType = new Label();
		lblOrderType.setFont(Font.font("Arial", 18));

		vbWrapper.getChildren().addAll(hbOrderInfo, imgOrderType, lblNumOrder, lblOrderType);

		lblCallClient = new Label("Appeler client");
		lblCallClient.setFont(Font.font("Arial", FontWeight.BOLD, 18));

		spCallClient = new StackPane(lblCallClient);
		spCallClient.setPadding(new Insets(8));
		// The 10-pixel top margin adds a gap between the call button and the parent VBox's
		// padding.
		VBox.setMargin(spCallClient, new Insets(10, 0, 0, 0));

		// The text is fixed here from inHistoryTab and is not changed afterwards, so one card
		// cannot switch between tabs.
		Label lblCloseOrder = new Label((inHistoryTab ? "Rappeler commande" : "Fermer commande"));
		lblCloseOrder.setFont(Font.font("Arial", 18));
		lblCloseOrder.setTextFill(Color.WHITE);

		spCloseOrder = new StackPane(lblCloseOrder);
		spCloseOrder.setPadding(new Insets(8));

		// Child order sets the vertical order: call button on top, order details in the middle,
		// close button at the bottom.
		getChildren().addAll(spCallClient, vbWrapper, spCloseOrder);

		// Built last because the controller reads every widget field at once; a field assigned
		// after this line would still be null when the controller copies it.
		alternateOrderBlockViewController = new AlternateOrderBlockViewController(this);
	}

	public AlternateOrderBlockViewController getController() {
		return alternateOrderBlockViewController;
	}
}
