/*
 * Builds the card that shows one order: a two-row header with the order-type icon, order number,
 * type label and an elapsed-time box, then a comment area, a column for the operating zones and a
 * bottom action bar. The header and the comment, zone and action containers are created in the
 * constructor and exposed as protected fields. An OrderBlockViewController is created last and
 * given this view. ConfigV5.IS_OUTPUT_SCREEN picks which bottom bar is built. Off the output
 * screen, the bar is a "Terminer" close row. On the output screen, it holds call-client and
 * "Fermer" areas, plus a print button in the header when the configuration enables it. Fields that
 * belong to the bar not chosen are left null.
 */
package fr.brivevio.kitchen.components.v5;

import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

public class OrderBlockView extends VBox {

  /**
   * Created only at the very end of the constructor, so the controller receives a view whose
   * fields are all assigned.
   */
  private final OrderBlockViewController controller;


  // Affichage des infos de la commande (avec zone opé).
  protected final GridPane gpOrderInfo;
  protected final Label lblOrderNumber;
  protected final Label lblOrderType;
  protected final StackPane spElapsedTimeWrapper;
  protected final Label lblElapsedTime;

  // Affichage des zones opé
  protected final VBox vbOrderZones;

  // Affichage des boutons fermer la commande + les appels
  protected final TextFlow tfCloseOrder;
  /**
   * Non-null only when ConfigV5.IS_OUTPUT_SCREEN is false; it wraps the close row that holds
   * tfCloseOrder and the "Terminer" label.
   */
  protected final StackPane spLblCloseOrderWrapper;
  
  /**
   * tfCallClient, hbCallClient, lblNumCalls and spCloseOrder are built only when
   * ConfigV5.IS_OUTPUT_SCREEN is true and are null otherwise, so code using them must check the
   * mode or check for null.
   */
  protected final TextFlow tfCallClient;
  protected final HBox hbCallClient;
  protected final Label lblNumCalls;
  protected final StackPane spCloseOrder;

  protected final VBox vbOrderComment;
  
  /**
   * Not final because it is assigned only on the output screen and only when the print_recap
   * setting is on; in every other case it stays null.
   */
  protected Button btnPrintRecap;

  // Contenu du block commande
  protected final ImageView imgOrderType;
  protected final GridPane gpOrderNumber;

  /**
   * Used as both the minimum and preferred header height. It also sets the printer button's
   * preferred width and height, which makes that button a 60 by 60 square.
   */
  public static final double ORDER_BLOCK_INFO_HEIGHT = 60;
  /**
   * Static and non-final, so the value is shared by every block and can be changed at run time.
   */
  public static double ORDER_COMMENT_HEIGHT = 100;

  /**
   * Loaded once when the class is initialised and shared by all blocks; if the resource is
   * missing, getResource returns null and toExternalForm throws, so the class cannot initialise.
   */
  private static final Image imgBell = new Image(OrderBlockView.class.getResource("/images/bell.png").toExternalForm());

  private ScrollBar vBar;


  public OrderBlockView()
  {
    this.setPadding(new Insets(10, 0, 0, 0));

    gpOrderInfo = new GridPane();
    // Setting the minimum equal to the preferred height stops the parent VBox from shrinking the
    // header below 60.
    gpOrderInfo.setMinHeight(ORDER_BLOCK_INFO_HEIGHT);
    gpOrderInfo.setPrefHeight(ORDER_BLOCK_INFO_HEIGHT);
    gpOrderInfo.setPadding(new Insets(0,10,10,10));
    gpOrderInfo.setHgap(5);

    // Colonne pour l'icône du type de commande et le numéro de commande
    ColumnConstraints columnInfosOrder = new ColumnConstraints();
    // Header columns are 50, 20 and 30 percent wide: order info on the left, the optional print
    // button in the middle, elapsed time on the right.
    columnInfosOrder.setPercentWidth(50);
    gpOrderInfo.getColumnConstraints().add(columnInfosOrder);

    ColumnConstraints columnPrintRecapOrder = new ColumnConstraints();
    columnPrintRecapOrder.setPercentWidth(20);
    columnPrintRecapOrder.getPrefWidth();
    gpOrderInfo.getColumnConstraints().add(columnPrintRecapOrder);

    // Colonne pour le temps écoulé depuis la commande
    ColumnConstraints columnElapsedTimeOrder = new ColumnConstraints();
    columnElapsedTimeOrder.setPercentWidth(30);
    gpOrderInfo.getColumnConstraints().add(columnElapsedTimeOrder);

    RowConstraints row1 = new RowConstraints();
    // Both rows may grow, so the header height is shared between the number row and the type-label
    // row.
    row1.setVgrow(Priority.ALWAYS);
    RowConstraints row2 = new RowConstraints();
    row2.setVgrow(Priority.ALWAYS);
    gpOrderInfo.getRowConstraints().addAll(row1, row2);

    // Affichage du type de commande + le numéro de commande
    gpOrderNumber = new GridPane();
    ColumnConstraints columnOrderTypeIcon = new ColumnConstraints();
    columnOrderTypeIcon.setPercentWidth(30);
    gpOrderNumber.getColumnConstraints().add(columnOrderTypeIcon);
    ColumnConstraints columnOrderNumber = new ColumnConstraints();
    columnOrderNumber.setPercentWidth(80);
    gpOrderNumber.getColumnConstraints().add(columnOrderNumber);
    imgOrderType = new ImageView();
    imgOrderType.setPreserveRatio(true);
    // With preserve ratio on, only the height is fixed at 20 and the icon's width scales with its
    // aspect ratio.
    imgOrderType.setFitHeight(20);
    gpOrderNumber.add(imgOrderType, 0, 0);
    lblOrderNumber = new Label();
    lblOrderNumber.setFont(Font.font("Arial", FontWeight.BOLD, 16));
    gpOrderNumber.add(lblOrderNumber, 1, 0);

    gpOrderInfo.add(gpOrderNumber, 0, 0);
    // Affichage type de commande
    lblOrderType = new Label();
    lblOrderType.setFont(Font.font("Arial", 14));
    gpOrderInfo.add(lblOrderType, 0, 1);
    // Affichage du temps écoulé depuis la réception de la commande
    lblElapsedTime = new Label();
    lblElapsedTime.setFont(Font.font("Arial", FontWeight.BOLD, 16));
    lblElapsedTime.setTextAlignment(TextAlignment.CENTER);
    spElapsedTimeWrapper = new StackPane(lblElapsedTime);
    spElapsedTimeWrapper.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(5), null)));


    // Spans column 2 and both rows, so the white elapsed-time box fills the full header height
    // next to the two text rows.
    gpOrderInfo.add(spElapsedTimeWrapper, 2, 0, 1,2);

    vbOrderZones = new VBox();
    vbOrderZones.setPadding(new Insets(0,5,0,5));

    // Bouton fermer commande (Terminer)
    VBox spEnd = new VBox();
    spEnd.setPadding(new Insets(6, 6, 6, 6));
    spEnd.setAlignment(Pos.CENTER);
    spEnd.setSpacing(10);

    // Each branch must assign every final field exactly once, so the branch that does not use a
    // field sets it to null.
    if (!ConfigV5.IS_OUTPUT_SCREEN) {
      tfCloseOrder = new TextFlow();
      VBox vbCloseOrder = new VBox(tfCloseOrder);
      vbCloseOrder.setAlignment(Pos.CENTER);
      Label lblCloseOrder = new Label("Terminer");
      lblCloseOrder.setFont(Font.font("Arial", 14));
      lblCloseOrder.setTextFill(Color.BLACK);
      // The spacer takes all free width, pushing tfCloseOrder to the left and the "Terminer" label
      // to the right.
      Region spacer = new Region();
      HBox.setHgrow(spacer, Priority.ALWAYS);
      HBox hbCloseOrder = new HBox();
      hbCloseOrder.getChildren().addAll(vbCloseOrder, spacer, lblCloseOrder);
      hbCloseOrder.setAlignment(Pos.CENTER);
      spLblCloseOrderWrapper = new StackPane(hbCloseOrder);
      spLblCloseOrderWrapper.setPadding(new Insets(0,10,0,10));
      spLblCloseOrderWrapper.setAlignment(Pos.CENTER);
      spLblCloseOrderWrapper.setMinHeight(40);
      spLblCloseOrderWrapper.setPrefHeight(40);
      spEnd.getChildren().addAll(spLblCloseOrderWrapper);
      this.tfCallClient = null;
      this.hbCallClient = null;
      this.lblNumCalls = null;
      this.spCloseOrder = null;
    } else {
      this.tfCloseOrder = null;
      this.spLblCloseOrderWrapper = null;

      // Fixed at 40, the same height as the close row used off the output screen.
      HBox hbButtons = new HBox();
      hbButtons.setSpacing(8);
      hbButtons.setMinHeight(40);
      hbButtons.setPrefHeight(40);

      // Boutons appeler client
      this.tfCallClient = new TextFlow();
      VBox vbCallClient = new VBox(this.tfCallClient);
      vbCallClient.setAlignment(Pos.CENTER);
      ImageView imgBellView = new ImageView(imgBell);
      imgBellView.setFitHeight(24);
      imgBellView.setFitWidth(24);
      this.lblNumCalls = new Label();
      this.lblNumCalls.setFont(Font.font("Arial", 16));
      this.lblNumCalls.setTextFill(Color.WHITE);
      this.hbCallClient = new HBox(
          vbCallClient,
          imgBellView,
          this.lblNumCalls
      );
      this.hbCallClient.setSpacing(6);
      this.hbCallClient.setAlignment(Pos.CENTER);
      this.hbCallClient.setPadding(new Insets(0, 10, 0, 10));
      // Both hbCallClient and spCloseOrder are set to grow, so they share the free width of
      // hbButtons.
      HBox.setHgrow(this.hbCallClient, Priority.ALWAYS);

      // Bouton fermer la commande
      Label lblCloseOrder = new Label("Fermer");
      lblCloseOrder.setFont(Font.font("Arial", 16));
      lblCloseOrder.setTextFill(Color.BLACK);
      this.spCloseOrder = new StackPane(lblCloseOrder);
      this.spCloseOrder.setPadding(new Insets(0,10,0,10));
      HBox.setHgrow(this.spCloseOrder, Priority.ALWAYS);

      hbButtons.getChildren().addAll(
        this.hbCallClient,
        this.spCloseOrder
      );
      spEnd.getChildren().addAll(hbButtons);
      AppConfig appConfig = ConfigurationManager.INSTANCE.appConfig;
      // The configuration is read once, at construction; a block built before the setting changes
      // keeps its old layout.
      if(appConfig.isPrint_recap()){
        	Image image_printer = new Image(getClass().getResource("/images/printer_V5.png").toExternalForm());	
        	btnPrintRecap = new Button();
    		// Sized from the header's preferred height (60), not from the column width, and placed
    		// in column 1 across both rows.
    		btnPrintRecap.setPrefWidth(gpOrderInfo.getPrefHeight());
    		btnPrintRecap.setPrefHeight(gpOrderInfo.getPrefHeight());
    		btnPrintRecap.setAlignment(Pos.CENTER);
    		btnPrintRecap.setBackground(new Background(new BackgroundFill(Color.WHITE, new CornerRadii(5), null)));
    		gpOrderInfo.add(btnPrintRecap, 1, 0,1,2);
    		ImageView imagePrinter = new ImageView(image_printer);
    		imagePrinter.setFitHeight(30);
    		imagePrinter.setFitWidth(30);
    		// With preserve ratio off, the printer image is stretched to exactly 30 by 30.
    		imagePrinter.setPreserveRatio(false);
    		btnPrintRecap.setGraphic(imagePrinter);
      }
    }
    
    vbOrderComment = new VBox();
    vbOrderComment.setPadding(new Insets(6, 6, 6, 6));
    vbOrderComment.setAlignment(Pos.CENTER);
    vbOrderComment.setSpacing(10);


    // Children are stacked top to bottom in this order: header, comment, zones, then the action
    // bar.
    this.getChildren().addAll(
            this.gpOrderInfo,
            this.vbOrderComment,
            this.vbOrderZones,
            spEnd
    );

    // Runs after every field, including the null ones, is assigned, because the controller
    // receives this view.
    this.controller = new OrderBlockViewController( this);
  }

  public OrderBlockViewController getController() {
    return this.controller;
  }



}
