/*
 * Runs a JavaFX kitchen screen that shows ordered products as panes, packed into pages of four
 * rows, with at most one product flagged as top shown as a large pane on the left of the first
 * page. init prepares images, services and a timer, then loadOrders fetches products from
 * OrderService, buildPanes turns them into PaneProduct nodes, and addPaneOrder packs those nodes
 * into pages shown one at a time in orders_pane. In clickable mode a click moves a product from
 * pending to in preparation, and a double click finishes it through LineService, drops it from the
 * shared lists, repacks the pages and prints labels on a background thread. The fields products,
 * bloc_orders, topProduct, paneOrders and page are shared by loading, clicking and paging.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.PaneProduct;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.LineView;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class Fabrication3Controller extends AbstractController {

    @FXML
    Button btn_exit;

    @FXML
    Button btn_setting;

    @FXML
    GridPane orders_pane;

    @FXML
    GridPane first_pane;

    @FXML
    Button btn_previous;

    @FXML
    Button btn_next;

    @FXML
    GridPane btns_pane;
    
    @FXML
    GridPane topProductFooter;

    private OrderService orderService;

    private LineService lineService;

    private List<LineView> lines;

    private LineView currentLine;

    private List<LineOrder> linesOrder;

    private List<Item> items;

    private Scene scene;

    private int number_click = 0;

    private int INDEX_SELECTED = -1;

    private String type_orders;

    private Date time_refresh_time_order;

    @FXML
    GridPane second_pane;

    private boolean preloading = true;

    private Date dateCurrent;
    
    @FXML
    Label label_date;

    @FXML
    GridPane pane_date;
    
    @FXML
    Label name_app;
    
    
    public final static SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");
    
    /**
     * Non-top product panes in display order; addPaneOrder reads them by index to fill rows, so
     * removing one shifts every later pane forward.
     */
    private List<GridPane> bloc_orders;
    
    /**
     * One GridPane per page, rebuilt from scratch on each addPaneOrder call; page indexes into it.
     */
    private List<GridPane> paneOrders;
    private List<Product> bestseller;
    
    private int page = 0;  
    
    private GridPane[] ordersPanes;
    
    private int number_column = 4;
    
    /**
     * Rows per page; addPaneOrder creates this many row panes and lets the top pane span all of
     * them.
     */
    private int  number_row = 4;

    private List<Product> products;
    
    private List<Product> groupProduct;
        
    private double height_element = 45;

    private double height_element_item = 35;

    private double height_bloc_order;
    
    private int max_length_product = 30;
    
    private int max_length_supplement = 30; 
    
    private boolean open_popUp = false;
    
    /**
     * Maps a row index to the summed preferred width of the panes already placed in that row,
     * reset for every page.
     */
    private HashMap<Integer, Double> list_width_panes;
    
    private Image image_star;    
    
    /**
     * State values compared with product.getState() using equals, so a state with any other text
     * or case matches neither click transition.
     */
    private String IN_PREPARATION = "in preparation";

    private String PENDING = "pending";

    private String FINISHED = "finished";
    
    private Image image_ingredient_selected;
    
    /**
     * Checked once in init, so a printer connected later is not used until the controller is
     * initialised again.
     */
    private boolean printer_valid ;
    
    KitchenConstants.SCREEN_TYPE  screenMode;
    
    
    /**
     * Screen size is read once when the controller is created; every block and row size below is
     * derived from it.
     */
    private double height_screen = Utils.getSize().getHeight();

    private double width_screen = Utils.getSize().getWidth();
    
    /**
     * The single large pane; buildPanes resets it to null before rebuilding, and the click handler
     * clears it when that product is finished.
     */
    private GridPane topProduct;
    
    private boolean first_load = true;
    
    private Timer m_timer;
    
    private List<String> colors;

    private int total;
                    
    /**
     * Sets up the lists, services, button images and timers, then loads orders; the lists,
     * type_orders and dateCurrent must be set before loadOrders, which reads them.
     */
    @Override
    public void init() {
        try {         
            name_app.setText("NORREBEX");
            colors = new ArrayList<>();
            colors.add("#0AF982");
            colors.add("#0953b5");
            colors.add("#bdaae7");       
            colors.add("#42b526");
            colors.add("#5a1e2b");
            colors.add("#8b148a");
            colors.add("#89cc99");
            colors.add("#D4AF37");
            colors.add("#4C8577");
            colors.add("#CE6C47");                  
            // These collections must exist before loadOrders runs, since buildPanes and
            // addPaneOrder clear and fill them without null checks.
            list_width_panes = new HashMap<>();
            items = new ArrayList<>();
            bloc_orders = new ArrayList<>();
            paneOrders  = new ArrayList<>();
            bestseller = new ArrayList<>();
            linesOrder = new ArrayList<>();
            groupProduct = new ArrayList<>();
            items = new ArrayList<>();
            refProducts = new HashMap<>();
            refOptions = new HashMap<>();
            // If a resource is missing, getResource returns null and toExternalForm throws; the
            // catch below then logs it and skips the remaining setup, including the first load.
            image_star = new Image(getClass().getResource("/images/image_star.png").toExternalForm());
            appConfig.getScreenTitle(); 
            orderService = OrderService.getInstance();
            lineService = new LineService();
            getScreen();
            type_orders = PENDING;
            dateCurrent = new Date();
            final Image image_exit = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());
            btn_exit.setGraphic(new ImageView(image_exit));     
            final Image image_setting = new Image(getClass().getResource("/images/setting.png").toExternalForm());
            btn_setting.setGraphic(new ImageView(image_setting));  
            final Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());
            final Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());        
            image_ingredient_selected = new Image(getClass().getResource("/images/ingredient_selected.png").toExternalForm());
            btn_previous.setGraphic(new ImageView(imagePrevious));
            btn_next.setGraphic(new ImageView(imageNext));    
            // Printer reachability decides later whether finishing a product prints labels.
            printer_valid =  Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
            screenMode =  appConfig.getScreenType();


            // Fires immediately, then at the period from Utils.TIME_RELOAD, and hops onto the
            // JavaFX thread through runLater before calling forceGarbageCollector.
            m_timer = new Timer();
            m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
                public void run() {
                    Platform.runLater(new Runnable() {                                                
                        @Override
                        public void run() {
                          Date now = new Date();
                          System.out.println("+++++++++ now : "+now);
                          System.out.println("++++++++++ garbage collector 1");
                          forceGarbageCollector() ; 
                        }
                    });
                }
            }, 0, Utils.TIME_RELOAD * 60*10);
            // Orders are loaded once here; initTimerOrders is called right after the first load is
            // queued.
            loadOrders();
            initTimerOrders();   
        } catch (Exception ex) {
          LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * The worker thread only posts a Runnable, so the fetch and the pane rebuild both run on the
     * JavaFX application thread.
     */
    @Override
    public void loadOrders() {
    		new Thread(new Runnable() {
				@Override
				public void run() {
				    Platform.runLater(new Runnable() {
					  @Override
					   public void run() {
						Date nLastUpdate = orderService.lastUpdateAt();
						lastUpdated =  nLastUpdate;
						// Cleared so no line selection survives a reload.
						currentLine = null;
						// The validity filter is on when the configuration asks for it or when the
						// screen is in non-clickable production mode.
						products = orderService.getProductsOrders(type_orders, dateCurrent,appConfig.isIngredientIncluded(), true,appConfig.isFilterByValid() || screenMode == KitchenConstants.SCREEN_TYPE.NO_CLICKABLE_PRODUCTION,appConfig.getMaxProduct(),appConfig.isAddHourToNumberOrder(),false, types_order, appConfig.isShow_ready_orders());
						buildPanes();
				      }					
				    });
				}
    		}).start();

    }

    @Override
    public void exit() {
        System.exit(0);
    }

    /**
     * Keeps page within 0 to paneOrders.size() - 1 and swaps the shown page; previous mirrors this
     * at the lower bound.
     */
    public void next() {
        if(page < paneOrders.size()-1){
            page++;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    public void previous() {
        if(page > 0){
            page--;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }
    
    /**
     * Builds one PaneProduct per product; only the first product flagged as top becomes
     * topProduct, and later flagged ones are sized and placed as ordinary blocks because
     * topProduct is no longer null.
     */
    private void buildPanes(){     
        topProduct = null;
        bloc_orders.clear(); 
        if(products != null){
            for (Product product : products) {
                // The same condition sizes the pane and marks it as top, so its size always
                // matches its role.
                final PaneProduct paneProduct = new PaneProduct().product(product).
                        height(getHeightBloc(product.isTop_product() && topProduct == null)).
                        width(getWidthBloc(product.isTop_product() && topProduct == null)).appConfig(appConfig).
                        top_product(product.isTop_product() && topProduct == null).
                        refProducts(refProducts).
                        refOptions(refOptions).
                        image_star(image_star).
                        image_ingredient_selected(image_ingredient_selected).
                        build();
                height_bloc_order += paneProduct.getPrefHeight();
                if(product.isTop_product() && topProduct == null){
                    topProduct = paneProduct;
                }    else{
                  bloc_orders.add(paneProduct);    
                }
               // Click handling is attached only in clickable production mode; in other modes the
               // panes are display only.
               if(screenMode == KitchenConstants.SCREEN_TYPE.CLICKABLE_PRODUCTION){
                    paneProduct.setOnMouseClicked(mEventHandlerProduct);
                }                 
            }
        }
        addPaneOrder();
    }

    /**
     * With a 1080 pixel screen height, a top pane gets 972 and an ordinary block 243, a quarter of
     * the same 90 percent, so four rows fill the space the top pane spans.
     */
    private double getHeightBloc(boolean is_top_product){
        return is_top_product ? height_screen * 0.9 : height_screen * 0.9  * 0.25;
    }

    /**
     * With a 1920 pixel screen width, (1920 - 19) = 1901, so a top pane is 950.5 wide and an
     * ordinary block 475.25, letting four blocks share a full row.
     */
    private double getWidthBloc(boolean is_top_product){
        return is_top_product ? ((width_screen - 19) * 0.5) : ((width_screen - 19) * 0.25);
    }

    
    /**
     * The two checks are separate ifs; a double click on a pending pane first delivers a count-1
     * event, which moves it to in preparation, and then a count-2 event, which finishes it.
     */
    private EventHandler mEventHandlerProduct = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            final PaneProduct paneSource = (PaneProduct)event.getSource();
            if(paneSource != null){
                final Date updateAt =  new Date();
                final Product product = paneSource.getProduct();  
                product.setUpdatedAt(updateAt);
                // single click: pending -> in preparation
                if(event.getClickCount() == 1 && product.getState() != null && product.getState().equals(PENDING)){                   
                    // Marks the pane visually and persists the new state for the product's lines
                    // and items with the same timestamp.
                    paneSource.getStyleClass().add("bg_yellow");
                    product.setState(IN_PREPARATION);
                    lineService.validProducts(product.getLines(),product.getItems(),IN_PREPARATION,updateAt);                    
                }

                // double click: in preparation -> finished, then print labels
                if(event.getClickCount() == 2 && product.getState() != null && product.getState().equals(IN_PREPARATION)){
                    lineService.validProducts(product.getLines(),product.getItems(),FINISHED,updateAt);
                    // The product is removed from both lists before repacking, so addPaneOrder no
                    // longer places its pane and the other panes move up.
                    products.remove(product);
                    // If the finished pane was the top pane, the next repack lays out the first
                    // page without it, using full-width rows.
                    if(paneSource == topProduct){
                      topProduct = null;    
                    }
                    bloc_orders.remove(paneSource);
                    product.setState(FINISHED);
                    addPaneOrder();
                    if(printer_valid){
                        // Printing runs on its own single thread so label I/O does not block the
                        // screen; shutdown lets the queued task finish and then ends the thread.
                        ExecutorService exec = Executors.newSingleThreadExecutor();
                        exec.execute(new Runnable() {  
                            @Override
                            public void run() {
                              try{
                                // A label is printed for each line that has an order, then for
                                // each item whose line and order are both present; printLabel logs
                                // its own I/O errors, so one failed label does not stop the
                                // others.
                                for(LineOrder line: product.getLines()){
                                  OrderInfo order = line.getIdOrder();
                                  if(order !=null){                               
                                       printLabel(line, order.getBipper(), order.getType(),order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                                  }
                                }
                                for(Item item: product.getItems()){
                                     if(item.getIdLine() != null && item.getIdLine().getIdOrder() != null){
                                        OrderInfo order = item.getIdLine().getIdOrder();                        
                                        printLabel(item, order.getBipper(), order.getType(),order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                                    }
                                }      
                              }catch(IOException ex){
                                  LogToFile.log("severe", ex.getMessage(), ex);
                              }                                
                            }
                        });        
                        exec.shutdown();
                    }
                }
            }
        }
    };

    /**
     * Packs bloc_orders into pages: each do iteration builds one page of number_row rows, fills a
     * row left to right until the next pane would not fit its remaining width, then moves down,
     * and starts a new page when the rows run out.
     */
    private void addPaneOrder(){
        paneOrders.clear();
        btns_pane.getChildren().clear();
        int init_size_panes = 0;
        boolean add_top_product = false;
        System.out.println("+++++++++++ topProduct : "+topProduct);
        // With no panes and no top product, no page is built and orders_pane is simply cleared.
        if(bloc_orders.size() > 0 || topProduct != null){
            // one page per iteration: rows are filled until their width is exhausted
            do {
                int h = 0;
                final GridPane griPaneOrder = new GridPane();
                griPaneOrder.setVgap(5);
                griPaneOrder.setHgap(5);                
                GridPane[] ordersPanes = new GridPane[4];
                list_width_panes = new HashMap<Integer, Double>();
                height_element = 40;
                int column_ordersPanes = 0;
                // The top pane goes only on the first page, in column 0 spanning all rows, which
                // moves the row panes to column 1.
                if(!add_top_product && topProduct !=null){
                    System.out.println("+++++++++ topProduct width : "+topProduct.getPrefWidth());
                    System.out.println("+++++++ topProduct height :  "+topProduct.getPrefHeight());
                    System.out.println("++++++++++++++++ add_top_product : ");
                    griPaneOrder.add(topProduct,0, column_ordersPanes++,1,number_row);
                }
                System.out.println("++++++++ column_ordersPanes : "+column_ordersPanes);
                for (int j = 0; j < number_row; j++) {
                    ordersPanes[j] = new GridPane();
                    ordersPanes[j].setAlignment(Pos.CENTER_LEFT);
                    ordersPanes[j].setPrefHeight(getHeightBloc(false));
                    // Rows next to the top pane are half the screen wide: at 1920 that is 960,
                    // room for two 475.25 blocks, so the first page holds 8 blocks; other pages
                    // use 1910-wide rows holding four blocks each, 16 per page.
                    ordersPanes[j].setPrefWidth(!add_top_product && topProduct !=null ? width_screen * 0.5 : (width_screen - 10));
                    System.out.println("+++++++++ ordersPanes[j] width : "+ordersPanes[j].getPrefWidth());
                    System.out.println("+++++++ ordersPanes[j] height :  "+ordersPanes[j].getPrefHeight());
                    list_width_panes.put(j, 0.0);
                    griPaneOrder.add(ordersPanes[j], column_ordersPanes, j, 1, 1);
                    ordersPanes[j].setVgap(3);
                    ordersPanes[j].setHgap(3);
                }
                add_top_product = true;
              
                int i = init_size_panes;
                h = 0;
                // Starts where the previous page stopped; every page takes at least one pane while
                // any remain, since h starts at 0, so the do loop always ends.
                for (; i < bloc_orders.size()  && h < number_row; i++) {
                        int number_node = ordersPanes[h].getChildren().size();
                        ordersPanes[h].add(bloc_orders.get(i), number_node , 0);  
                        list_width_panes.replace(h, list_width_panes.get(h) + bloc_orders.get(i).getPrefWidth());    
                        // The fit check needs a following pane; after the last pane nothing is
                        // checked and the loop stops on the size bound.
                        if(i < bloc_orders.size() -1){
                            double width_test = ordersPanes[h].getPrefWidth() -  list_width_panes.get(h);
                            // Example: a 1910 row holding four 475.25 blocks has 9 left, less than
                            // the next block's width, so h moves to the next row.
                            if(bloc_orders.get(i + 1).getPrefWidth() > width_test){
                                h++;
                            }    
                        }                        
                }
                // The stopping index becomes the next page's start; the outer loop ends once every
                // pane is placed.
                init_size_panes = i;
                paneOrders.add(griPaneOrder);
            } while (init_size_panes < bloc_orders.size());
        }
        orders_pane.getChildren().clear(); 
        if(paneOrders.size() > 0){
            // If repacking produced fewer pages, for example after a product was finished, the
            // view falls back to the first page instead of an index that no longer exists.
            if(page >= paneOrders.size()){
                page = 0;
            }
            orders_pane.add(paneOrders.get(page), 0, 0);
            // The previous and next buttons are shown only when there is more than one page.
            if(paneOrders.size() > 1){
             btns_pane.add(btn_previous, 0, 0);
             btns_pane.add(btn_next, 1, 0);
            }     
        }
       
    }
    
    /**
     * Sends one kitchen label for an order line and logs any IOException here, so the caller's
     * loop carries on.
     */
    private void printLabel(LineOrder line,int bipper,String typeOrder,String num_order) throws IOException{
        PrinterUtils pinter = new PrinterUtils();
        try {
            pinter.printLabelKitchen(line,bipper,typeOrder,num_order);
        } catch (IOException ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }
    
        /**
         * Same as the line overload but for a single item, with the bipper, type and number taken
         * from the item's line's order.
         */
        private void printLabel(Item item,int bipper,String typeOrder,String num_order) throws IOException{
        PrinterUtils pinter = new PrinterUtils();
        try {
            pinter.printLabelKitchen(item,bipper,typeOrder,num_order);
        } catch (IOException ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }   
}
   
}
