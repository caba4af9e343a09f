/*
 * Shows an order's comment as a label whose graphic is a TextFlow: an underlined bold "Commentaire
 * : " followed by the comment text in normal weight, on a half-transparent purple background.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.entities.OrderInfo;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class OrderCommentView extends Label {

  public static final double ORDER_COMMENT_HEIGHT = 100;

  protected final OrderInfo order;
  private Text textComment;
  private Text textContentComment;


  protected OrderCommentView(OrderInfo order)
  {
    this.order = order;


    // The alpha of 0.5 lets whatever lies behind the label show through the purple.
    Color color = Color.rgb(215,130,255,0.5);
    Background bgPurple = new Background(new BackgroundFill(color,null,null));
    this.setBackground(bgPurple);
    this.setAlignment(Pos.CENTER_LEFT);
    this.setTextAlignment(TextAlignment.LEFT);
    textComment = new Text("Commentaire : ");
    textComment.setFont(Font.font("Arial", FontWeight.BOLD, 18));
    textComment.setFill(Color.BLACK);
    textComment.setUnderline(true);
    // The comment string is read once, at construction, so a later change to the order's comment
    // is not shown.
    textContentComment = new Text(order.getComment());
    textContentComment.setFont(Font.font("Arial", FontWeight.NORMAL, 18));
    textContentComment.setFill(Color.BLACK);
    TextFlow textFlow = new TextFlow(textComment,textContentComment );
    textFlow.setTextAlignment(TextAlignment.LEFT);
    

    // The text is set as the graphic because a TextFlow can mix the bold prefix and the normal
    // comment in one wrapped block.
    this.setGraphic(textFlow);
    this.setWrapText(true);

  }

  /**
   * Always returns the fixed 100, whatever the length of the comment.
   */
  public double getCommentHeight() {
    return ORDER_COMMENT_HEIGHT;
  }



}
