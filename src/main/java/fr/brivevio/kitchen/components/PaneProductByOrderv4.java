/*
 * Builds a JavaFX grid tile for one product of a kitchen order, showing its name, a coloured
 * order-number banner, and either a grid of ingredient and supplement tiles or a quantity area
 * beside the product image. The fluent setters only store values and return the same instance.
 * build() reads all of them and adds the child nodes, so every setter it relies on (product,
 * width, height, appConfig, num_order, color) must run first. Sizes are fixed fractions of the
 * preferred width and height. After build, updateNumberOrders lowers the product count and
 * refreshes the quantity label when one was created.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

public class PaneProductByOrderv4 extends GridPane {


    private Product product;

    private double height;

    private double width;

    private AppConfig appConfig;


    /**
     * Image cache map handed to ImagesUtils.getImage for the product picture; it is supplied by
     * the caller, so several tiles can share it.
     */
    private HashMap<String,SoftReference> refProducts;

    /**
     * Same kind of cache map, used when fetching supplement images under the "supplements" folder.
     */
    private HashMap<String,SoftReference> refOptions;

    private int ROW_INGREDIENTS;

    private int COLUMN_INGREDIENT;
    /**
     * Assigned in build as the supplement width divided by the supplement image width.
     */
    private int COLUMN_SUPPLEMENT;
    private Image image_star;
    /**
     * When true, build skips the state background, and the quantity area shows valid and not-valid
     * counts with a button instead of one bold quantity.
     */
    private boolean screen_bine;
    /**
     * Selects the larger text sizes for the product name (when there are no ingredients) and for
     * the quantity.
     */
    private boolean top_product;
    /**
     * CSS colour inserted as-is into the banner's inline style, so it must be a valid CSS colour
     * such as the output of getRandomColorInString.
     */
    private  String color;
    /**
     * Label that updateNumberOrders refreshes; it stays null until build runs, and also when the
     * no-option layout is built with screen_bine set.
     */
    private Label quantityProduct;
    private Label numberOrder;
    private String num_order;
    private String type_order;

    private OrderService orderService = OrderService.getInstance();
    /**
     * Set by build and read by paneImageIngredients as the base image height, so it is 0 before
     * build.
     */
    private double height_image_ingredient;
    boolean is_splited =false;



    /**
     * Setters take effect only if called before build; changing a value afterwards does not re-lay
     * out the tile.
     */
    public PaneProductByOrderv4 width(double width) {
            this.width=width;
        return this;
    }

    public PaneProductByOrderv4 height(double height) {
            this.height=height;
        return this;
    }

    public PaneProductByOrderv4 product(Product product) {
            this.product = product;

        return this;
    }

    public PaneProductByOrderv4 appConfig(AppConfig appConfig) {
            this.appConfig= appConfig;
        return this;
    }


    public PaneProductByOrderv4 refProducts(HashMap<String, SoftReference> refProducts){
        this.refProducts=refProducts;
        return this;
    }

    public PaneProductByOrderv4 refOptions(HashMap<String, SoftReference> refOptions){
        this.refOptions=refOptions;
        return this;
    }

    public PaneProductByOrderv4 image_star(Image image_star) {
            this.image_star=image_star;
        return this;
    }

    public PaneProductByOrderv4 screen_bine(boolean screen_bine) {
            this.screen_bine= screen_bine;
        return this;
    }

    public PaneProductByOrderv4 top_product(boolean top_product) {
    this.top_product=top_product;
    return this;
    }

    public PaneProductByOrderv4 color(String color) {
        this.color=color;
        return this;
    }


    public PaneProductByOrderv4 num_order(String num_order) {
            this.num_order=num_order;
        return this;
    }

    public PaneProductByOrderv4 type_order(String type_order) {
        this.type_order = type_order;
        return this;
    }


    /**
     * Each call adds a fresh set of children and style classes, so calling it twice stacks a
     * second layout on the same pane. product and appConfig must be non-null, and
     * product.getIngredients() must be non-null because isEmpty is called on it before any null
     * check.
     */
    public  PaneProductByOrderv4 build(){

        List<Supplement> ingredients =product.getIngredients();
        List<Supplement> supplements =product.getSupplements();
        this.setPrefWidth(width);
        this.setPrefHeight(height);
        // Maps the order state to a background class; an unrecognised state adds none, and a null
        // state makes the String switch throw NullPointerException.
        if(!this.screen_bine){
            switch (product.getState()){
                case "pending":this.getStyleClass().add("bg_white");break;
                case "in preparation":this.getStyleClass().add("bg_yellow");break;
                case "finished":this.getStyleClass().add("bg_green");break;
            }
        }
        // The image is fetched only when images are enabled; otherwise LabelImage gets null.
        Image image = ( appConfig.isShowImages())?ImagesUtils.getImage(product.getImage_path(),refProducts,"products",appConfig.getAddressIpCaisse(),true):null;

        // With width 400 and height 300, a product without ingredients gets a 240 by 165 image,
        // and one with ingredients gets 120 by 69.
        double width_image   =(ingredients.isEmpty())?this.getPrefWidth()*0.6 :this.getPrefWidth()*0.3;
        double height_image  =(ingredients.isEmpty())?this.getPrefHeight()*0.55:this.getPrefHeight()*0.23;
        double width_name_product  =(ingredients.isEmpty())?this.getPrefWidth():this.getPrefWidth();
        double height_name_product =(ingredients.isEmpty())? this.getPrefHeight()*0.25:this.getPrefHeight()*0.25;


        double width_number_order   = this.getPrefWidth();
        // Banner height: 300 gives 60 without ingredients and 54 with them; the 54 plus the 75
        // name height and the 171 options area add up to exactly 300.
        double height_number_order = (ingredients.isEmpty())? this.getPrefHeight()*0.2:this.getPrefHeight()*0.18;


        // Text size 40 applies only to a top product without ingredients; every other case uses
        // 36.
        String size_text_name_product =(ingredients.isEmpty())? ( top_product)?"text_size_40" :"text_size_36":"text_size_36";
        String size_text_number_order="text_size_20";

        String size_text_quantity=(top_product)?"text_size_50":"text_size_36";







        LabelImage labelImage   = new LabelImage(image,null,product.getName(),width_image,height_image,false,true);
        Label nameProduct       =  new Label(product.printName(appConfig.isShowAlias()));
        // The type suffix appears only when type_order is non-null, for example "Numéro 12 - sur
        // place"; a null num_order is printed as "null".
        numberOrder = new Label("Num\u00e9ro " + num_order + (type_order != null ? " - " + type_order : ""));

        numberOrder.setPrefWidth(width_number_order);
        numberOrder.setPrefHeight(height_number_order);
        numberOrder.setWrapText(true);
        numberOrder.setAlignment(Pos.CENTER);
        numberOrder.getStyleClass().add(size_text_number_order);
        numberOrder.getStyleClass().add("big-noodle-titling-font");
        numberOrder.setStyle("-fx-background-color:"+ color+ ";-fx-text-fill: white;");




      // && binds tighter than ||, so this means ingredients non-empty, or supplements non-null and
      // non-empty; no ingredients with null supplements falls to the else layout.
      if( ingredients.isEmpty() ==false || supplements != null && supplements.isEmpty() ==false ){


          // The quantity is prefixed to the name here, because this layout has no separate
          // quantity area.
          nameProduct.setText( Utils.printIntValue(product.getQuantity()) + " " +product.printName(appConfig.isShowAlias()));
          nameProduct.setPrefWidth(width_name_product);
          nameProduct.setPrefHeight(height_name_product);
          nameProduct.setWrapText(true);
          nameProduct.setAlignment(Pos.CENTER);
          nameProduct.getStyleClass().add(size_text_name_product);
          nameProduct.getStyleClass().add("big-noodle-titling-font");

          // Both widths are a quarter of the tile width, e.g. 400 gives 100.
          double width_ingredient=getexactWith(4);
          double width_supplement=getexactWith(4);





          // 57% of the height goes to the options grid, which with the 25% name and 18% banner
          // fills the tile.
          double height_pane_ingredients =this.getPrefHeight()*0.57;


          GridPane pane_ingredients_supplements=new GridPane();
          GridPane pane_supplements=new GridPane();


          pane_ingredients_supplements.setAlignment(Pos.CENTER);
          pane_ingredients_supplements.setPrefHeight(height_pane_ingredients);
          pane_ingredients_supplements.setPrefWidth(this.getPrefWidth());



          pane_supplements.setAlignment(Pos.CENTER);
          pane_supplements.setPrefHeight(height_pane_ingredients);
          pane_supplements.setPrefWidth(width_supplement);


          double width_name_ingredient   = width_ingredient;
          // pane_supplements has the same preferred height as the options area, so with height 300
          // this is 0.4 × 171 = 68.4.
          double height_name_ingredient  = pane_supplements.getPrefHeight()*0.4;

          double width_image_ingredient  = width_ingredient*0.5;

          double width_name_supplement  = width_supplement*0.6;
          double height_name_supplement = pane_supplements.getPrefHeight()*0.4;

          double width_image_supplement  = width_supplement*0.4;
          // Stored on the instance so paneImageIngredients can size images from it later.
          this.height_image_ingredient   = pane_supplements.getPrefHeight()*0.4;



          quantityProduct= new Label(Utils.printIntValue(product.getQuantity()));
           // Because the image width is 0.4 of the supplement width, this gives (int) 2.5 = 2 for
           // any positive width; a zero width gives 0/0 = NaN, which casts to 0.
           COLUMN_SUPPLEMENT=   (int) (width_supplement/width_image_supplement);
          int column=0;
          int row=0;
          List<GridPane> options =new ArrayList<>();
          if(ingredients != null){
              // Each ingredient becomes a red-orange tile holding only its name; ingredients are
              // queued before supplements, so they fill the grid first.
              for (Supplement ingredient:ingredients){
                  GridPane pane_ingredient=new GridPane();

                  pane_ingredient.setPrefWidth(width_image_ingredient);
                  pane_ingredient.setPrefHeight(pane_supplements.getPrefHeight()*0.33);
                  pane_ingredient.setAlignment(Pos.CENTER);

                  Label name_ingredient=new Label(ingredient.getName());

                  System.out.println("++++++++++++is_splited"+this.is_splited);
                  // Counts every option so that ingredient and supplement tiles use the same
                  // sizing rule.
                  int size= (supplements != null)?ingredients.size()+supplements.size():ingredients.size();

                  // With three or fewer options, tiles are taller (60% of the area) and text is 18
                  // and unwrapped. One option takes 60% of the width; otherwise each takes an
                  // equal share minus 15 for gaps, e.g. 400/3 − 15 ≈ 118.3.
                  if(size <=3) {
                      pane_ingredient.setPrefHeight(height_pane_ingredients * 0.6);
                      name_ingredient.setWrapText(false);
                      name_ingredient.getStyleClass().add("text_size_18");
                      if(size == 1){
                          name_ingredient.setPrefWidth(this.getPrefWidth()*0.6);
                      }else{
                          name_ingredient.setPrefWidth(this.getPrefWidth() * 1d / size - 15);
                      }

                  }else{
                      // Beyond three options, text shrinks to 15 and wraps within a quarter-width
                      // label.
                      name_ingredient.setWrapText(true);
                      name_ingredient.getStyleClass().add("text_size_15");
                      name_ingredient.setPrefWidth(width_ingredient);
                  }
                  name_ingredient.getStyleClass().add("big-noodle-titling-font");
                  name_ingredient.getStyleClass().add("font_bold");
                  name_ingredient.getStyleClass().add("text_white");
                  name_ingredient.setAlignment(Pos.CENTER);
                  name_ingredient.setTextAlignment(TextAlignment.CENTER);
                  name_ingredient.setPrefHeight(height_name_ingredient);


                  pane_ingredient.add(name_ingredient, 0,0);

                  pane_ingredient.getStyleClass().add("bg_red_orange");
                  options.add(pane_ingredient);

              }

          }



          if(supplements != null){
              // Supplements become green tiles queued after the ingredients.
              for(Supplement supplement:supplements){
                  GridPane pane_supplement=new GridPane();
                  pane_supplement.setPrefWidth(width_supplement);
                  pane_supplement.setPrefHeight(pane_supplements.getPrefHeight()*0.33);

                  Label name_supplement=new Label(supplement.getName());
                  name_supplement.getStyleClass().add("big-noodle-titling-font");
                  name_supplement.getStyleClass().add("font_bold");
                  name_supplement.getStyleClass().add("text_white");


                  pane_supplement.getStyleClass().add("bg_green");


                  pane_supplement.setAlignment(Pos.CENTER);

                  // Same total as for ingredients, so both tile kinds are sized alike.
                  int size= (ingredients != null)?ingredients.size()+supplements.size():supplements.size();

                  if(size <=3) {
                      pane_supplement.setPrefHeight(height_pane_ingredients * 0.6);
                      name_supplement.setWrapText(false);
                      name_supplement.getStyleClass().add("text_size_18");
                      if(size == 1){
                          name_supplement.setPrefWidth(this.getPrefWidth()*0.6);
                      }else{
                          name_supplement.setPrefWidth(this.getPrefWidth() * 1d /  size - 15);
                      }

                  }else{
                      name_supplement.setWrapText(true);
                      name_supplement.getStyleClass().add("text_size_15");
                      name_supplement.setPrefWidth(width_supplement);
                  }
                  name_supplement.setAlignment(Pos.CENTER);
                  name_supplement.setTextAlignment(TextAlignment.CENTER);
                  name_supplement.setPrefHeight(height_name_supplement);
                  Image imageSupplement = ( appConfig.isShowImages())?ImagesUtils.getImage(supplement.getImage_path(),refOptions,"supplements",appConfig.getAddressIpCaisse(),true):null;


                  pane_supplement.add(name_supplement, 0,0);


                  options.add(pane_supplement);

              }
          }


          // Options are laid out four per row, on at most two rows
          for(GridPane option:options){

              // Traced: options 1–4 land at columns 0–3 of row 0; the fourth moves row to 1 and
              // resets the column; options 5–8 fill row 1; the eighth hits the break, so a ninth
              // or later option is never added.
              pane_ingredients_supplements.add(option,column,row);
              // The width set here overrides the tile width chosen earlier; with more than three
              // options each gets 23%, e.g. 400 gives 92, and four tiles plus three 5-pixel gaps
              // make 383.
              if (column < 3) {
                  column++;
                  if(options.size() <=3){
                      if(options.size() == 1){
                          option.setPrefWidth(this.getPrefWidth()*0.6);
                      }else{
                          option.setPrefWidth(this.getPrefWidth() * 1d / options.size() - 15);
                      }

                      pane_ingredients_supplements.setHgap(5);
                  }
                  else {

                      option.setPrefWidth(this.getPrefWidth() * 0.23);
                      pane_ingredients_supplements.setHgap(5);
                  }
              } else {
                  if (row < 1) {
                      row++;
                      column = 0;

                      option.setPrefWidth(this.getPrefWidth() * 0.23);
                      pane_ingredients_supplements.setHgap(5);
                      pane_ingredients_supplements.setVgap(2);
                  }
                  else
                      break;
              }
          }


          this.setHgap(5);






          // Stacks the name, the options grid and the banner in rows 0, 1 and 2 of a single
          // column.
          this.add(nameProduct,0,0);
            this.add(pane_ingredients_supplements,0,1);

          this.add(numberOrder, 0, 2);

      } else
      {


          // Layout for a product with no options: the name and banner span two columns, with the
          // quantity on the left and the image on the right of the middle row.
          nameProduct.setPrefWidth(width_name_product);
          nameProduct.setPrefHeight(height_name_product);
          nameProduct.setWrapText(true);
          nameProduct.setAlignment(Pos.CENTER);
          nameProduct.getStyleClass().add(size_text_name_product);
          nameProduct.getStyleClass().add("big-noodle-titling-font");
          nameProduct.getStyleClass().add("text_black");

          GridPane paneQuantity = new GridPane();
          paneQuantity.setPrefHeight(this.getPrefHeight()*0.55);
          paneQuantity.setPrefWidth(this.getPrefWidth()*0.4);



          if(!this.screen_bine){
              // Only this path adds quantityProduct to the tile, so updateNumberOrders visibly
              // changes it only here.
              quantityProduct= new Label(Utils.printIntValue(product.getQuantity()));

              quantityProduct.setPrefWidth(paneQuantity.getPrefWidth());
              quantityProduct.setPrefHeight(paneQuantity.getPrefHeight());
              quantityProduct.setAlignment(Pos.CENTER);
              quantityProduct.getStyleClass().add(size_text_quantity);
              quantityProduct.getStyleClass().add("lucida-Sans-Unicode-font");
              quantityProduct.getStyleClass().add("text_black");
              quantityProduct.getStyleClass().add("font_bold");

              paneQuantity.add(quantityProduct, 0, 0);

          }

          else
          {
              // The top half shows the valid quantity; the bottom half is a button labelled with
              // the not-valid quantity.
              Label quantityValidProduct=new Label(Utils.printIntValue(product.getQuantityValid()));
              quantityValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
              quantityValidProduct.setPrefHeight(paneQuantity.getPrefHeight()*0.5);
              quantityValidProduct.setAlignment(Pos.CENTER);
              quantityValidProduct.getStyleClass().add("text_size_32");
              quantityValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");

              Button buttonValidProduct=new Button(Utils.printIntValue(product.getQuantityNoValid()));
              buttonValidProduct.setPrefWidth(paneQuantity.getPrefWidth());
              buttonValidProduct.setPrefHeight(paneQuantity.getPrefHeight()*0.5);
              buttonValidProduct.setAlignment(Pos.CENTER);
              buttonValidProduct.getStyleClass().add("text_size_32");
              buttonValidProduct.getStyleClass().add("lucida-Sans-Unicode-font");


              paneQuantity.add(quantityValidProduct, 0, 0);
              paneQuantity.add(buttonValidProduct, 0, 1);

              // These property keys let code holding the tile reach the button, and code holding
              // the button reach the label it updates.
              buttonValidProduct.getProperties().put("quantityValidProduct",quantityValidProduct);
              this.getProperties().put("buttonValidProduct", buttonValidProduct);
              quantityValidProduct.getStyleClass().add("bg_yellow");
            // The tile gets a white background here because the state switch was skipped in this
            // mode.
            this.getStyleClass().add("bg_white");
              buttonValidProduct.getStyleClass().add("bg_transparent");
          }


          this.add(nameProduct,0,0,2,1);
          this.add(paneQuantity,0,1,1,1);
          this.add(labelImage,1,1,1,1);
          // The banner sits on row 2 and spans two columns and two rows.
          this.add(numberOrder, 0, 2,2,2);

      }
        return this;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Subtracts quantity from number_products and truncates to int, e.g. 5 − 1.5 = 3.5 gives 3,
     * then shows product.getQuantity(); the null check skips the refresh when no quantity label
     * exists.
     */
    public void updateNumberOrders(double quantity) {
        product.setNumber_products((int)(product.getNumber_products()  - quantity ));
        if(quantityProduct != null){
            quantityProduct.setText(Utils.printIntValue(product.getQuantity()));
        }
    }

    /**
     * Returns "#RRGGBB" with each channel drawn from 0–255, e.g. 255, 0, 16 gives "#FF0010"; a new
     * Random is made on each call.
     */
    public static String getRandomColorInString() {
        Random numGen = new Random();
        return String.format("#%02X%02X%02X", numGen.nextInt(256), numGen.nextInt(256), numGen.nextInt(256));
    }

    /**
     * Overlays paneItem with a top-centred ImageView in a same-size layer. The view's fit height
     * is height_image_ingredient times the factor, so it is 0 unless build has run, and no image
     * is set on it here.
     */
    private StackPane paneImageIngredients(GridPane paneItem,double height){
        StackPane stack_pane=new StackPane();
        GridPane paneImage =new GridPane();
        stack_pane.setPrefWidth(paneItem.getPrefWidth());
        paneImage.setPrefWidth(paneItem.getPrefWidth());

        stack_pane.setPrefHeight(paneItem.getPrefHeight());
        paneImage.setPrefHeight(paneItem.getPrefHeight());

        ImageView image_select_ingredient =new ImageView();
        image_select_ingredient.setFitHeight(this.height_image_ingredient*height);
        image_select_ingredient.setPreserveRatio(true);
        image_select_ingredient.setSmooth(true);
        image_select_ingredient.setCache(true);
        paneImage.setAlignment(Pos.TOP_CENTER);
        paneImage.add(image_select_ingredient,0,0);

        stack_pane.getChildren().add(paneItem);
        stack_pane.getChildren().add(paneImage);
        return stack_pane;
    }

    /**
     * Splits the preferred width into sizeListe equal parts, e.g. 400/4 = 100. A count of zero or
     * less returns 0 instead of the Infinity or NaN that double division would give.
     */
    private double getexactWith(int sizeListe){
        double size=0d;
        if(sizeListe > 0){

            size= this.getPrefWidth() / sizeListe;
        }
        return size;
    }

}
