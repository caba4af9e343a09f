/*
 * Builds a fixed-width statistics panel: an order icon, the number of current orders with its
 * caption, and a bordered speed card. The card holds a speed image, a speed verdict, an
 * average-time line and a fixed description. The image, verdict and average start empty and are
 * exposed as protected fields. A RightBarTimeController is created last with this instance; it
 * fills them and shows or hides the panel.
 */
package fr.brivevio.kitchen.components.AlternateView;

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
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class RightBarTime extends VBox {

    
    private final RightBarTimeController controller;
    protected final Label lblNumOrders;
    /**
     * Has no image here. The controller sets either the tiger or the turtle picture after it
     * computes an average.
     */
    protected final ImageView imgSpeed;
    protected final Label lblSpeed;
    protected final Label lblAverageValidationTime;

    public RightBarTime() {
        super();

        // Takes the same fixed width as RightBar through the shared constant, so the two panels
        // line up.
        setMinWidth(RightBar.RIGHT_BAR_WIDTH);
        setMaxWidth(RightBar.RIGHT_BAR_WIDTH);
        setPrefWidth(RightBar.RIGHT_BAR_WIDTH);

        setAlignment(Pos.CENTER);
        setSpacing(10);

        // icone white order

        ImageView imgOrder = new ImageView(new Image(getClass().getResource("/images/order_white.png").toExternalForm()));
        imgOrder.setFitHeight(64);
        imgOrder.setFitWidth(64);
        
        // number of current orders

        lblNumOrders = new Label();
        lblNumOrders.setTextFill(Color.WHITE);
        lblNumOrders.setFont(Font.font("Verdana", FontWeight.BOLD, 24));
        
        Label lblStuff = new Label("Commandes\nen cours");
        lblStuff.setTextAlignment(TextAlignment.CENTER);
        lblStuff.setTextFill(Color.WHITE);
        lblStuff.setFont(Font.font("Verdana", FontWeight.BOLD, 24));

        // The icon and the two labels are direct children of this VBox, centred with 10 px
        // spacing. The speed card comes after them.
        getChildren().addAll(imgOrder, lblNumOrders, lblStuff);

        // speed

        VBox vbSpeed = new VBox();
        vbSpeed.setAlignment(Pos.CENTER);
        vbSpeed.setSpacing(10);
        vbSpeed.setPadding(new Insets(10));

        // The translucent white fill lets the background colour that the controller sets on the
        // whole panel show through the card.
        vbSpeed.setBackground(new Background(new BackgroundFill(Color.web("#FFFFFF22"), new CornerRadii(10), null)));
        BorderStroke borderStroke = new BorderStroke(Color.WHITE, BorderStrokeStyle.SOLID, new CornerRadii(10, 10, 10, 10, false), new BorderWidths(2));
        vbSpeed.setBorder(new Border(borderStroke));

        VBox.setMargin(vbSpeed, new Insets(10, 25, 0, 25));

        imgSpeed = new ImageView();
        imgSpeed.setFitHeight(128);
        imgSpeed.setFitWidth(128);
        VBox.setMargin(imgSpeed, new Insets(0, 0, 15, 0));

        lblSpeed = new Label();
        lblSpeed.setTextAlignment(TextAlignment.CENTER);
        lblSpeed.setFont(Font.font("Arial", FontWeight.BOLD, 28));
        lblSpeed.setTextFill(Color.WHITE);

        // No text colour is set here. The controller makes it green or red depending on whether
        // the average counts as fast.
        lblAverageValidationTime = new Label();
        lblAverageValidationTime.setFont(Font.font("Arial",FontWeight.BOLD, 24));
        lblAverageValidationTime.setWrapText(true);
        lblAverageValidationTime.setTextAlignment(TextAlignment.CENTER);

        Label lblDescription = new Label("Temps moyen de commande\nsur la dernière demi-heure");
        lblDescription.setFont(Font.font("Arial",13));
        lblDescription.setWrapText(true);
        lblDescription.setTextAlignment(TextAlignment.CENTER);
        lblDescription.setTextFill(Color.WHITE);

        vbSpeed.getChildren().addAll(imgSpeed, lblSpeed, lblAverageValidationTime, lblDescription);

        getChildren().addAll(vbSpeed);

        // Built last so that the controller can copy the final label and image fields, which are
        // all assigned by this point.
        controller = new RightBarTimeController(this);
    }

   
    public RightBarTimeController getController(){
        return controller;
    }
}
