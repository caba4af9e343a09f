/*
 * Drives a kitchen production screen that fetches ordered products, groups them by product id into
 * a ranked summary header and footer, and shows one colored tile per ordered product across pages.
 * loadOrders runs the query on the JavaFX thread and calls buildPanes, which fills groupProduct,
 * the total, the tile list and topProduct; addPaneOrder then splits the tiles into pages that next
 * and previous step through. In the clickable mode, clicks on a tile move its product from pending
 * to in preparation and then to finished. Finishing updates the shared lists, the total and the
 * pages, and can print labels on a separate thread. init must run first, since it creates the
 * collections, images, services and the periodic timer that everything else uses.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelImage;
import fr.brivevio.kitchen.components.PaneProductByOrder;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.LineView;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class FabricationProductV3Controller extends AbstractController {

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

    /**
     * Status passed to the order query; init sets it to pending and nothing here changes it.
     */
    private String type_orders;
    private Date time_refresh_time_order;

    @FXML
    GridPane second_pane;

    private boolean preloading = true;

    /**
     * Day passed to the order query; set once in init to the moment of initialization.
     */
    private Date dateCurrent;

    @FXML
    Label label_date;

    @FXML
    GridPane pane_date;
    
    @FXML
    GridPane topProductPane;

    @FXML
    Label name_app;

    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Tiles laid out on the pages in query order, excluding the one held in topProduct; each is a
     * PaneProductByOrder, which updateNumberOrders relies on when it casts.
     */
    private List<GridPane> bloc_orders;
    
    /**
     * Pages built by addPaneOrder; page indexes into this list and is reset to 0 when a rebuild
     * leaves fewer pages.
     */
    private List<GridPane> paneOrders;


    private List<Product> bestseller;

    
    private int page = 0;

    private GridPane[]  ordersPanes;

    private int number_column = 4;
    /**
     * Rows per page; addPaneOrder fills a four-slot array per page, so this must stay at most 4.
     */
    private int number_row = 4;
    
    /**
     * Ordered products from the last query, one entry per product of an order; finished products
     * are removed from it on double click.
     */
    private List<Product> products;
    /**
     * One entry per product id, with quantities summed over orders and sorted by descending
     * quantity; entries with id 0 are never merged. Feeds the header and footer.
     */
    private List<Product> groupProduct;

    private double height_element = 45;
    private double height_element_item = 35;

    private double height_bloc_order;

    private int max_length_product = 30;

    private int max_length_supplement = 30;

    private boolean open_popUp = false;
    private HashMap<Integer, Double> list_width_panes;

    private Image image_star;

    /**
     * State values compared with product.getState() and sent to lineService; a product moves from
     * pending to in preparation to finished.
     */
    private String IN_PREPARATION = "in preparation";

    private String PENDING = "pending";

    private String FINISHED = "finished";

    private Image image_ingredient_selected;

    /**
     * Printer reachability, checked once in init; later clicks rely on this cached value.
     */
    private boolean printer_valid;

    KitchenConstants.SCREEN_TYPE screenMode;

    private double height_screen = Utils.getSize().getHeight();
    private double width_screen = Utils.getSize().getWidth();

    /**
     * Tile of the first product flagged top product, shown double size in the left column of the
     * first page; null when there is none or after it is finished.
     */
    private GridPane topProduct;

	private boolean first_load = true;

	private Timer m_timer;

	/**
	 * Background colors cycled per order so that tiles of the same order share a color.
	 */
	private List<String> colors;

	/**
	 * Sum of product quantities, each truncated to int, shown in name_app.
	 */
	private int total;

    /**
     * Creates every collection, image and service before loadOrders runs, since buildPanes and the
     * click handler use them without null checks; any exception is logged and skips the rest of
     * the setup.
     */
    @Override
    public void init() {
        try {
            name_app.setText("NORREBEX");
            name_app.setPrefWidth(Utils.getSize().getHeight() * 0.8 * 0.2);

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
            list_width_panes = new HashMap<>();
            items = new ArrayList<Item>();
            bloc_orders = new ArrayList<GridPane>();
            paneOrders = new ArrayList<>();
            bestseller = new ArrayList<>();
            linesOrder = new ArrayList<>();
            groupProduct = new ArrayList<Product>();
            items = new ArrayList<Item>();

            refProducts = new HashMap<>();
            refOptions = new HashMap<>();
            image_star = new Image(getClass().getResource("/images/image_star.png").toExternalForm());
            String screenTitle = appConfig.getScreenTitle();
            orderService = OrderService.getInstance();
            lineService = new LineService();

            getScreen();
            
            type_orders = "pending";
            dateCurrent = new Date();
            // load images
            Image image_exit = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());
            btn_exit.setGraphic(new ImageView(image_exit));

            Image image_setting = new Image(getClass().getResource("/images/setting.png").toExternalForm());
            btn_setting.setGraphic(new ImageView(image_setting));
            Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());
            Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());
            image_ingredient_selected = new Image(getClass().getResource("/images/ingredient_selected.png").toExternalForm());
            btn_previous.setGraphic(new ImageView(imagePrevious));

            btn_next.setGraphic(new ImageView(imageNext));
            printer_valid = Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
            screenMode = appConfig.getScreenType();
            // The timer thread only posts the work to the JavaFX thread; it starts at once and
            // repeats every Utils.TIME_RELOAD * 600 milliseconds.
            m_timer = new Timer();
            m_timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            Date now = new Date();
                            System.out.println("+++++++++ now : " + now);
                            System.out.println("++++++++++ garbage collector 1");
                            forceGarbageCollector();
                        }
                    });
                }
            }, 0, (Utils.TIME_RELOAD * 60 * 10));
            // Orders load after the settings above, since the query reads screenMode.
            loadOrders();
            initTimerOrders();

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }


    /**
     * The new thread only hands the job to Platform.runLater, so both the query and the rebuild
     * run on the JavaFX application thread. lastUpdated records the service's update time, read
     * just before the fetch.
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
                        lastUpdated = nLastUpdate;
                        currentLine = null;
                        // Filtering by validity is forced on in the non-clickable mode, where
                        // tiles get no click handler.
                        products = orderService.getProductsOrders(type_orders, dateCurrent,
                                appConfig.isIngredientIncluded(), true, appConfig.isFilterByValid()
                                        || screenMode == KitchenConstants.SCREEN_TYPE.NO_CLICKABLE_PRODUCTION_V3,
                                appConfig.getMaxProduct(), appConfig.isAddHourToNumberOrder(), true, types_order, appConfig.isShow_ready_orders());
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
     * Shows the following page if there is one; the orders pane holds only the current page.
     */
    public void next() {
        if (page < paneOrders.size() - 1) {
            page++;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0);
        }
    }

    /**
     * Shows the preceding page; does nothing on the first page.
     */
    public void previous() {
        if (page > 0) {
            page--;
            orders_pane.getChildren().clear();
            orders_pane.add(paneOrders.get(page), 0, 0); 
        }
    }

    /**
     * Rebuilds all display state from products: it merges them into groupProduct, recomputes the
     * total, rebuilds the header and footer, creates one tile per product and lays the tiles into
     * pages. A null products list leaves an empty orders area, while the header, footer and total
     * keep their previous contents.
     */
    private void buildPanes() {
        topProduct = null;
        bloc_orders.clear();
        int previous_order = 0;
        int index_color = 0;
        boolean first_iteration = true;
        groupProduct.clear();
        if(products!=null) {
        	total= 0;
            for (Product product : products) {
            	int idproduct = product.getId_product();
            	// Merging by id: the first product of an id enters as a clone, and later ones add
            	// their quantity and ingredients to it. Example: two orders with 2 and 3 of id 12
            	// give one entry of 5 carrying both ingredient lists.
            	Product oldProduct = getProduct(idproduct);
            	if(oldProduct !=null) {
            		oldProduct.setQuantity(oldProduct.getQuantity()+product.getQuantity());
            		List<Supplement> ingredients = new ArrayList<>();
            		if (product.getIngredients() != null) {
            			ingredients.addAll(product.getIngredients());
            		}
            		if (oldProduct.getIngredients() != null) {
            			ingredients.addAll(oldProduct.getIngredients());
            		}
            		oldProduct.setIngredients(ingredients);
            	}else {
            		groupProduct.add((Product) product.clone());
            	}
            	total += (int)product.getQuantity();
            }
        	

            // Descending by quantity; the difference is truncated to int, so quantities less than
            // 1 apart compare as equal, for example 2.0 against 2.5 gives (int)(0.5) = 0.
            Collections.sort(groupProduct, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    return (int) (p2.getQuantity() - p1.getQuantity());

                }
            });
            // Replaces the app name set in init with the running total.
            name_app.setText("Total: " + total);
            name_app.setPrefWidth(Utils.getSize().getHeight() * 0.8 * 0.15);
            name_app.setStyle("-fx-border-color: white;-fx-font-size: 22pt;");
            buildFirstPane();
            buildFooterPane();
            // This second pass builds the tiles in query order. The color index moves on each time
            // the order id changes, except on the first order, and wraps after the tenth color.
            // Example: order ids 7, 7, 9, 12 get colors 0, 0, 1, 2.
            for (Product product : products) {
                if (product.getIdOrder() != previous_order) {
                    if (first_iteration) {
                        first_iteration = false;
                    } else if (index_color < colors.size() - 1) {
                        index_color++;
                    } else {
                        index_color = 0;
                    }
                    previous_order = product.getIdOrder();
                }
                // Only the first product flagged top product gets the large size and the top flag;
                // later flagged products are built as normal tiles, because topProduct is no
                // longer null.
                PaneProductByOrder paneProduct = new PaneProductByOrder().product(product)
                        .height(getHeightBloc(product.isTop_product() && topProduct == null))
                        .width(getWidthBloc(product.isTop_product() && topProduct == null)).appConfig(appConfig)
                        .top_product(product.isTop_product() && topProduct == null).refProducts(refProducts)
                        .refOptions(refOptions).image_star(image_star)
                        .image_ingredient_selected(image_ingredient_selected).color(colors.get(index_color))
                        .num_order(product.getNum_order()).build();
                height_bloc_order += paneProduct.getPrefHeight();
                if (product.isTop_product() && topProduct == null) {
            		topProduct = paneProduct;
            	}else {
            		bloc_orders.add(paneProduct);
            	}
                // Tiles react to clicks only in the clickable mode; in other modes they are
                // display only.
                if (screenMode == KitchenConstants.SCREEN_TYPE.CLICKABLE_PRODUCTION_V3) {
                    paneProduct.setOnMouseClicked(mEventHandlerProduct);
                }

            }
        }
        addPaneOrder();
    }

    /**
     * Advances a product's state on clicks. JavaFX reports a double click as a click with count 1
     * followed by one with count 2, so double clicking a pending tile first moves it to in
     * preparation and then finishes it. Any other click count or state only refreshes updatedAt.
     */
    private EventHandler mEventHandlerProduct = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            PaneProductByOrder paneSource = (PaneProductByOrder) event.getSource();
            if (paneSource != null) {
                Date updateAt = new Date();
                Product product = paneSource.getProduct();
                product.setUpdatedAt(updateAt);
                if (event.getClickCount() == 1 && product.getState() != null && product.getState().equals(PENDING)) {
                    paneSource.getStyleClass().add("bg_yellow");
                    product.setState(IN_PREPARATION);
                    // passer les produits en IN_PREPARATION
                    lineService.validProducts(product.getLines(), product.getItems(), IN_PREPARATION, updateAt);

                }
                if (event.getClickCount() == 2 && product.getState() != null && product.getState().equals(IN_PREPARATION)) {
                    // passer les produits en FINISHED
                    lineService.validProducts(product.getLines(), product.getItems(), FINISHED, updateAt);
                    // Runs before the tile leaves bloc_orders, so every tile with the same product
                    // id, this one included, receives the finished quantity.
                    updateNumberOrders(bloc_orders, product);
                    products.remove(product);
                    // Clearing topProduct lets addPaneOrder lay out the first page without the big
                    // column.
                    if(paneSource == topProduct) {
                    	topProduct = null;
                    }
                    bloc_orders.remove(paneSource);
                	int idproduct = product.getId_product();
                	// Header bookkeeping subtracts the finished quantity from the grouped entry
                	// and drops the entry at exactly zero; an entry of 5 minus a finished 2 leaves
                	// 3. Products with id 0 never group, so their entry is found by name and
                	// quantity instead.
                	Product oldProduct = FabricationProductV3Controller.this.getProduct(idproduct);
                	
                	if(oldProduct !=null) {
                		oldProduct.setQuantity(oldProduct.getQuantity()-product.getQuantity());
                		if(oldProduct.getQuantity()==0) {
                			groupProduct.remove(oldProduct);
                		}
                	

                	}else if (idproduct == 0) {
                		removeGroupedProduct(product);
                	}else {
                		groupProduct.add((Product) product.clone());
                		
                	}
                	Collections.sort(groupProduct, new Comparator<Product>() {
                        @Override
                        public int compare(Product p1, Product p2) {
                            return (int) (p2.getQuantity() - p1.getQuantity());

                        }
                    });
                	buildFirstPane();
                	buildFooterPane();
                	// Uses the same int truncation as buildPanes, so the total stays consistent
                	// with what was added.
                	total=total-(int) product.getQuantity();
                	name_app.setText("Total: " +total);
                	product.setState(FINISHED);
                    // Lays out the remaining tiles again; the current page is kept while it still
                    // exists.
                    addPaneOrder();
                    if (printer_valid) {

                        // Printing runs on its own single thread so the JavaFX thread does not
                        // wait for the printer; shutdown lets the submitted job finish and then
                        // ends that thread.
                        ExecutorService exec = Executors.newSingleThreadExecutor();
                        exec.execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // One label per order line and per item whose line has an
                                    // order; entries without an order are skipped.
                                    for (LineOrder line : product.getLines()) {
                                        OrderInfo order = line.getIdOrder();
                                        if (order != null) {
                                            printLabel(line, order.getBipper(), order.getType(), order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                                        }
                                    }
                                    for (Item item : product.getItems()) {
                                        if (item.getIdLine() != null && item.getIdLine().getIdOrder() != null) {
                                            OrderInfo order = item.getIdLine().getIdOrder();
                                            printLabel(item, order.getBipper(), order.getType(), order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                                        }
                                    }

                                } catch (IOException ex) {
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
     * Splits bloc_orders into pages. Each page is a grid of number_row row panes: tiles are
     * appended to the current row until the next tile would not fit in the width left, then
     * filling moves to the next row, and a full page starts a new one. Example for a 1920 pixel
     * screen: tiles are 475.25 wide and rows 1910, so after four tiles 9 is left and the fifth
     * goes to the next row, giving 16 tiles per page.
     */
    private void addPaneOrder() {
        paneOrders.clear();
        btns_pane.getChildren().clear();
        int init_size_panes = 0;
        boolean add_top_product = false;
        System.out.println("+++++++++++ topProduct : " + topProduct);
        // With no tiles and no top product, no page is built and the orders area is only cleared.
        if (bloc_orders.size() > 0 || topProduct != null) {
            do {
                int h = 0;
                GridPane griPaneOrder = new GridPane();
                griPaneOrder.setVgap(5);
                griPaneOrder.setHgap(5);
                GridPane[] ordersPanes = new GridPane[4];
                list_width_panes = new HashMap<>();
                height_element = 40;
                int column_ordersPanes = 0;
                // Only the first page carries the top product, spanning all rows of column 0 and
                // pushing the rows to column 1; those rows are half the screen wide, so they hold
                // two normal tiles each.
                if (!add_top_product && topProduct != null) {
                    System.out.println("+++++++++ topProduct width : " + topProduct.getPrefWidth());
                    System.out.println("+++++++ topProduct height :  " + topProduct.getPrefHeight());
                    System.out.println("++++++++++++++++ add_top_product : ");
                    griPaneOrder.add(topProduct, 0, column_ordersPanes++, 1, number_row);
                }
                System.out.println("++++++++ column_ordersPanes : " + column_ordersPanes);
                for (int j = 0; j < number_row; j++) {
                    ordersPanes[j] = new GridPane();
                    ordersPanes[j].setAlignment(Pos.CENTER_LEFT);
                    ordersPanes[j].setPrefHeight(getHeightBloc(false));
                    ordersPanes[j].setPrefWidth(!add_top_product && topProduct != null ? width_screen * 0.5 : width_screen - 10);
                    System.out.println("+++++++++ ordersPanes[j] width : " + ordersPanes[j].getPrefWidth());
                    System.out.println("+++++++ ordersPanes[j] height :  " + ordersPanes[j].getPrefHeight());

                    list_width_panes.put(j, 0.0);
                    griPaneOrder.add(ordersPanes[j], column_ordersPanes, j, 1, 1);
                    ordersPanes[j].setVgap(3);
                    ordersPanes[j].setHgap(3);
                }
                add_top_product = true;
                int i;
                // Each pass places at least one tile, since a tile is added before its fit is
                // checked, so the outer loop always advances, even for a tile wider than a row.
                for (i = init_size_panes, h = 0; i < bloc_orders.size() && h < number_row; i++) {
                    int number_node = ordersPanes[h].getChildren().size();
                    ordersPanes[h].add(bloc_orders.get(i), number_node, 0);
                    list_width_panes.replace(h,
                            (list_width_panes.get(h) + bloc_orders.get(i).getPrefWidth()));
                    if (i < bloc_orders.size() - 1) {
                        // Width left in the current row, compared with the next tile; the guard
                        // above keeps this from reading past the last tile.
                        double width_test = ordersPanes[h].getPrefWidth() - list_width_panes.get(h);
                        if (bloc_orders.get(i + 1).getPrefWidth() > width_test) {
                            h++;
                        }
                    }

                }
                // The next page resumes at the first tile not yet placed.
                init_size_panes = i;
                paneOrders.add(griPaneOrder);

            } while (init_size_panes < bloc_orders.size());
        }
        orders_pane.getChildren().clear();
        if (paneOrders.size() > 0) {
            // Keeps the shown page across rebuilds unless it no longer exists; page 2 after the
            // tiles drop to two pages goes back to page 0.
            if (page >= paneOrders.size()) {
                page = 0;
            }
            orders_pane.add(paneOrders.get(page), 0, 0);
            // Navigation buttons appear only when there is more than one page.
            if (paneOrders.size() > 1) {
                btns_pane.add(btn_previous, 0, 0);
                btns_pane.add(btn_next, 1, 0);
            }

        }
    }

    /**
     * Example for a 1080 pixel high screen: a top tile is 972 high and a normal tile 243, a
     * quarter of that, so four rows fit.
     */
    private double getHeightBloc(boolean is_top_product) {
        return is_top_product ? height_screen * 0.9 : height_screen * 0.9 * 0.25;
    }

    /**
     * Example for a 1920 pixel wide screen: 1920 - 19 = 1901 gives 950.5 for a top tile and 475.25
     * for a normal one.
     */
    private double getWidthBloc(boolean is_top_product) {
        return is_top_product ? (width_screen - 19) * 0.5 : (width_screen - 19) * 0.25;
    }

    /**
     * Failures are logged here and not rethrown, so the printing loop goes on with the next label.
     */
    private void printLabel(LineOrder line, int bipper, String typeOrder, String num_order) throws IOException {
        PrinterUtils pinter = new PrinterUtils();
        try {
            pinter.printLabelKitchen(line, bipper, typeOrder, num_order);
        } catch (IOException ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Same as the line version, for a single item.
     */
    private void printLabel(Item item, int bipper, String typeOrder, String num_order) throws IOException {
        PrinterUtils pinter = new PrinterUtils();
        try {
            pinter.printLabelKitchen(item, bipper, typeOrder, num_order);
        } catch (IOException ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Matches by product id alone, so for id 0 every id-0 tile is updated; every element must be a
     * PaneProductByOrder for the cast to succeed.
     */
    private void updateNumberOrders(List<GridPane> bloc_orders, Product product) {
        for (GridPane bloc_order : bloc_orders) {
            PaneProductByOrder paneProduct = (PaneProductByOrder) bloc_order;
            if (paneProduct.getProduct().getId_product() == product.getId_product()) {
                paneProduct.updateNumberOrders((product.getQuantity()));
            }
        }
    }
    
    /**
     * Returns the first grouped entry with this id; id 0 never matches, so such products are kept
     * as separate entries.
     */
    private Product getProduct(int id_product) {
    	for (Product oldProduct : groupProduct) {
    		if(oldProduct.getId_product()!=0 && oldProduct.getId_product() == id_product ) {
    			return oldProduct;
    		}
    	}
    	return null;
    }

    /**
     * Removes one grouped entry with id 0 that shows the same name and quantity as this product.
     */
    private void removeGroupedProduct(Product product) {
    	// Returning right after the removal ends the iteration before the modified list is read
    	// again.
    	for (Product oldProduct : groupProduct) {
    		if (oldProduct.getId_product() == 0 && Objects.equals(oldProduct.getName(), product.getName())
    				&& oldProduct.getQuantity() == product.getQuantity()) {
    			groupProduct.remove(oldProduct);
    			return;
    		}
    	}
    }
    
    /**
     * Fills the header with at most five grouped entries, highest quantities first, each as name
     * and quantity, where a trailing * marks an entry with ingredients. The loop breaks after
     * adding the entry at index 4, which is why the footer starts at index 5.
     */
    public void buildFirstPane() {
    	topProductPane.getChildren().clear();
    	topProductPane.setHgap(5);
		topProductPane.setPadding(new Insets(0,0,0,5));
    	int index_product = 0;
    	for (Product bestproduct : groupProduct) {
    		System.out.println("le produit"+ bestproduct.getName()+"a des ingredient" + bestproduct.getIngredients()+"nameorder"+bestproduct.getNum_order());
        	List<Supplement>ingredients =  bestproduct.getIngredients();	
        	GridPane productOrderCount = new GridPane();
        	productOrderCount.setHgap(7);
        	productOrderCount.setPrefHeight(Utils.getSize().getHeight() * 0.05);
            productOrderCount.setPrefWidth(Utils.getSize().getWidth() * 0.8 * 0.85 * 0.23);
            double height_image = productOrderCount.getPrefHeight();
            double width_image = productOrderCount.getPrefWidth() * 0.7;
            Image image = appConfig.isShowImages() ? ImagesUtils.getImage(bestproduct.getImage_path(), refProducts,
                    "products", appConfig.getAddressIpCaisse()) : null;
            LabelImage photo_product = new LabelImage(image, null,
                    bestproduct.getName(), width_image, height_image, false, true);
            Label LabelNumberOrder = new Label();
              if( ! ingredients.isEmpty()) {          	  
            	  LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()) + "*");
              } else {
            	  LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()));
              }
            Label nameProductLabel = new Label(bestproduct.getName());
            nameProductLabel.setAlignment(Pos.CENTER_RIGHT);
            nameProductLabel.setPrefWidth(productOrderCount.getPrefWidth() * 0.8 );
            nameProductLabel.setStyle("-fx-text-fill: white;-fx-font-size: 22pt;");
            nameProductLabel.getStyleClass().add("big-noodle-titling-font");
            LabelNumberOrder.setStyle("-fx-text-fill: white;-fx-font-size: 22pt;");
            LabelNumberOrder.getStyleClass().add("lucida-Sans-Unicode-font");
            LabelNumberOrder.getStyleClass().add("font_bold");
            LabelNumberOrder.setPrefHeight(productOrderCount.getPrefHeight());
            LabelNumberOrder.setPrefWidth(productOrderCount.getPrefWidth() * 0.2);
            productOrderCount.getChildren().clear();
            productOrderCount.add(nameProductLabel, 0, 0);
            productOrderCount.add(LabelNumberOrder,1,0);
            topProductPane.setAlignment(Pos.CENTER);
            topProductPane.add(productOrderCount,index_product,0);
            if(index_product== 4) {
    			break;
    		}
            index_product++;
        }

    }
    
    /**
     * Fills the footer with grouped entries from index 5 on, at most six, breaking after position
     * 5 of the sublist. Example: with 14 entries it shows entries 5 to 10; with exactly 5 entries
     * the sublist is empty.
     */
    public void buildFooterPane() {
    	topProductFooter.getChildren().clear();
    	topProductFooter.setHgap(5);
		topProductFooter.setPadding(new Insets(0,0,0,0));
    	int index_product = 0;
    	if (groupProduct.size()>4) {
        	for (Product bestproduct : groupProduct.subList(5, groupProduct.size())) {
        		List<Supplement>ingredients =  bestproduct.getIngredients();	
        		System.out.println("le produit"+ bestproduct.getName()+"a des ingredient" + bestproduct.getIngredients()+"nameorder"+bestproduct.getNum_order());
        		GridPane productOrderCount = new GridPane();
        		productOrderCount.setHgap(7);
        		productOrderCount.setPrefHeight(Utils.getSize().getHeight() * 0.05);
        		productOrderCount.setPrefWidth(Utils.getSize().getWidth() * 0.8 * 0.85 * 0.23);
        		double height_image = productOrderCount.getPrefHeight();
        		double width_image = productOrderCount.getPrefWidth() * 0.7;
        		Image image = appConfig.isShowImages() ? ImagesUtils.getImage(bestproduct.getImage_path(), refProducts,"products", appConfig.getAddressIpCaisse()) : null;
        		LabelImage photo_product = new LabelImage(image, null,
        				bestproduct.getName(), width_image, height_image, false, true);
        		Label LabelNumberOrder = new Label();
                  if( ! ingredients.isEmpty()) {          	  
                	  LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()) + "*");
                  } else {
                	  LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()));
                  }
        		Label nameProductLabel = new Label(bestproduct.getName());
        		nameProductLabel.setAlignment(Pos.CENTER_RIGHT);
        		nameProductLabel.setPrefWidth(productOrderCount.getPrefWidth() * 0.8 );
        		nameProductLabel.setStyle("-fx-text-fill: white;-fx-font-size: 22pt;");
        		nameProductLabel.getStyleClass().add("big-noodle-titling-font");
        		LabelNumberOrder.setStyle("-fx-text-fill: white;-fx-font-size: 22pt;");
        		LabelNumberOrder.getStyleClass().add("lucida-Sans-Unicode-font");
        		LabelNumberOrder.setPrefHeight(productOrderCount.getPrefHeight());
        		LabelNumberOrder.setPrefWidth(productOrderCount.getPrefWidth() * 0.2);
        		LabelNumberOrder.getStyleClass().add("font_bold");
        		productOrderCount.getChildren().clear();
        		productOrderCount.add(nameProductLabel, 0, 0);
        		productOrderCount.add(LabelNumberOrder,1,0);
        		topProductFooter.setAlignment(Pos.CENTER);
        		topProductFooter.add(productOrderCount,index_product,0);
        		if(index_product== 5) {
        			break;
        		}
        		index_product++;
        	}
    	};

    }






}
