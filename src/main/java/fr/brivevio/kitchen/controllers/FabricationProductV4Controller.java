/*
 * Runs a JavaFX kitchen production screen that shows ordered products as colored blocks, one color
 * per order, with header and footer strips of per-product totals. init sets up images,
 * configuration and a repeating timer, then loadOrders fetches products and hands them to
 * buildPanes. buildPanes creates the blocks, merges the products into groupProduct for the header
 * and footer, and calls addPaneOrder to split the blocks into pages, which next and previous
 * browse. In clickable mode, mEventHandlerProduct moves a product from start or pending to in
 * preparation, then to finished, and updates the shared lists, total and pages. It also queues
 * saves and label printing on one background thread.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelImage;
import fr.brivevio.kitchen.components.PaneProductByOrderv4;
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

public class FabricationProductV4Controller extends AbstractController {
	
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
	private int number_click= 0;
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
	GridPane topProductPane;
	@FXML
	Label name_app;
	
	public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");
	
	
	/**
	 * Blocks from the current load, excluding the top product, in the order the service returned
	 * them; addPaneOrder lays them out in this order.
	 */
	private List<GridPane> bloc_orders;
	/**
	 * One GridPane per page; page indexes into it and is pulled back to 0 by addPaneOrder when the
	 * page count shrinks.
	 */
	private List<GridPane> paneOrders;
	private List<Product> bestseller;
	private int page=0;
	private GridPane[] ordersPanes;
	private int number_column;
	private int number_row;
	private List<Product> products;
	/**
	 * One entry per distinct product id, with summed quantity and merged ingredients, sorted by
	 * descending quantity; it feeds buildFirstPane and buildFooterPane.
	 */
	private List<Product> groupProduct;
	private double height_element = 45 ;
	private double height_element_item = 35 ;
	private double height_bloc_order;
	private int max_length_product = 30;
	private int max_length_supplement = 30;
	private boolean open_popUp= false;
	private HashMap<Integer, Double> list_width_panes;
	private Image image_star;
	
	/**
	 * The state values the click handler compares against Product.getState: start or pending lead
	 * to in preparation, and in preparation leads to finished.
	 */
	private String IN_PREPARATION = "in preparation";
	private String PENDING = "pending";
	private String FINISHED = "finished";
	private String START = "start";
	
	private Image image_ingredient_selected;
	private boolean printer_valid;
	KitchenConstants.SCREEN_TYPE screenMode;
	
	private double height_screen = Utils.getSize().getHeight();
	private double width_screen = Utils.getSize().getWidth();
	
	/**
	 * Block of the first product flagged as top product, drawn large on the first page; null when
	 * no product carries the flag or after it is finished.
	 */
	private GridPane topProduct;
	private boolean first_load = true;
	private Timer m_timer;
	/**
	 * A single worker thread, so saves and prints run one at a time in the order they were queued,
	 * off the FX thread.
	 */
	private final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Palette cycled once per new order id in buildPanes; its size sets when colors wrap around.
	 */
	private List<String> colors;
	private int total;
	
	private int max_products = 40;
	
	@Override
	public void init() {
		// Any exception during setup is logged and skips every later step, so a missing image
		// resource also leaves the timer and order loading undone.
		try {
		Utils.loadLanguages();
		name_app.setText("NORREBEX");
		name_app.setPrefWidth(Utils.getSize().getHeight() * 0.8 * 0.20);
		colors = new ArrayList<String>();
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
		items = new ArrayList<>();
		bloc_orders= new ArrayList<>();
		paneOrders = new ArrayList<>();
		bestseller = new ArrayList<>();
		linesOrder = new ArrayList<>();
		groupProduct = new ArrayList<>();
		items = new ArrayList<>();
		// Shared with every block and with image loading in the header and footer builders.
		refProducts = new HashMap<>();
		refOptions = new HashMap<>();
		image_star = new Image(this.getClass().getResource("/images/image_star.png").toExternalForm());
		String screenTitle = appConfig.getScreenTitle();
		orderService = OrderService.getInstance();
		lineService = new LineService();
		getScreen();
		type_orders = "pending";
		dateCurrent = new Date();
		Image image_exit = new Image(this.getClass().getResource("/images/btn_off.png").toExternalForm());
		btn_exit.setGraphic(new ImageView(image_exit));
		Image image_setting = new Image(this.getClass().getResource("/images/setting.png").toExternalForm());
		btn_setting.setGraphic(new ImageView(image_setting));
		Image imageNext = new Image(this.getClass().getResource("/images/1rightarrow.png").toExternalForm());
		Image imagePrevious = new Image(this.getClass().getResource("/images/1leftarrow.png").toExternalForm());
		image_ingredient_selected = new Image(this.getClass().getResource("/images/ingredient_selected.png").toExternalForm());
		btn_previous.setGraphic(new ImageView(imagePrevious));
		btn_next.setGraphic(new ImageView(imageNext));
		// Printer reachability is checked only here; the finish handler prints only if it was
		// reachable at this moment.
		printer_valid = Utils.isPrinterConnected(appConfig.getPrinterIpAdress());
		screenMode = appConfig.getScreenType();
		m_timer= new Timer();
		// The Timer thread only posts work to the FX thread; the first run happens at once (delay
		// 0), and the period is Utils.TIME_RELOAD*60*10 milliseconds.
		m_timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Platform.runLater(new Runnable() {
					public void run() {
						Date now = new Date();
						System.out.println("+++++++++ now : " + now);
						System.out.println("++++++++++ garbage collector 1");
						forceGarbageCollector();
					}
				});
			}
		}, 0, Utils.TIME_RELOAD* 60* 10);
		// Rows and columns must be set before loadOrders, because getHeightBloc, getWidthBloc and
		// addPaneOrder divide by or loop over them.
		number_column = appConfig.getNumberColumnProductionScreen();
		number_row = appConfig.getNumberRowProductionScreen();
		System.out.println("number_column : "+ number_column);
		System.out.println("number_row : "+number_row);
		// types_order is passed to the service in loadOrders, so the order types are loaded first.
		loadTypesOrder();
		loadOrders();
		initTimerOrders();
		} catch (Exception ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}
	
	@Override
	public void loadOrders() {
		// The new thread immediately posts to the FX thread, so the service call and all layout
		// work run on the FX thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						Date nLastUpdate = orderService.lastUpdateAt();
						lastUpdated = nLastUpdate;
						currentLine = null;
						// Only valid products are requested when the configuration asks for it or
						// when the screen is the non-clickable V4 mode.
						products = orderService.getAllProductsOrders(type_orders, dateCurrent, appConfig.isIngredientIncluded(), true, appConfig.isFilterByValid() || screenMode == KitchenConstants.SCREEN_TYPE.NO_CLICKABLE_PRODUCTION_V4, appConfig.getMaxProduct(), appConfig.isAddHourToNumberOrder(), types_order, appConfig.isShow_ready_orders(),max_products);
						buildPanes();
						System.out.println("+++ date 3 : " + new Date());
						// This runs after buildPanes, so it trims only the products list that the
						// click handler later removes from, not the blocks or total just built.
						products.removeIf(product -> "prepared".equals(product.getState()));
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
	 * The bound keeps page within 0 to size-1, and the whole page replaces the current content.
	 */
	public void next() {
		if(page< paneOrders.size() -1) {
			page ++;
			orders_pane.getChildren().clear();
			orders_pane.add(paneOrders.get(page), 0, 0);
		}
	}

	public void previous() {
		if(page> 0) {
			page --;
			orders_pane.getChildren().clear();
			orders_pane.add(paneOrders.get(page), 0, 0);
		}
	}



	private void buildPanes() {
		topProduct = null ;
		bloc_orders.clear();
		// previous_order starts at 0, and first_iteration keeps the first order change from moving
		// the color off index 0.
		int previous_order = 0;
		int index_color = 0;
		boolean first_iteration = true;
		groupProduct.clear();
		if (products != null) {
			total = 0;
			// First pass merges products by hasSameId. For example, A(2), B(1), A(3) give group
			// entries A(5) and B(1) and a total of 6. The group entry is a clone of the first
			// occurrence, and later occurrences add to that clone.
			for (Product product : products) {
				Product oldProduct = getProduct(product);
				if (oldProduct != null) {
	                oldProduct.setQuantity(oldProduct.getQuantity() + product.getQuantity());	
	                // The merged list holds the new product's ingredients first, then the existing
	                // ones; duplicates are kept.
	                List<Supplement> ingredients = new ArrayList<Supplement>(); 
	                if(product.getIngredients()!=null) {
	                	ingredients.addAll(product.getIngredients());
	                }
					if(oldProduct.getIngredients()!=null) {
						ingredients.addAll(oldProduct.getIngredients());
					}
					oldProduct.setIngredients(ingredients);
				}else {
					groupProduct.add((Product)product.clone());
				}
				total = total + (int)product.getQuantity();
			}
			// Sorts by descending quantity, e.g. 5 and 3 give 3-5=-2, so 5 comes first. The int
			// cast makes quantities that differ by less than 1 compare as equal.
			Collections.sort(groupProduct, new Comparator<Product>() {
				@Override
				public int compare(Product p1, Product p2) {
					return (int)(p2.getQuantity() - p1.getQuantity());
				}
			});
			name_app.setText("Total: "+total);
			name_app.setPrefWidth(Utils.getSize().getHeight() * 0.8 * 0.15);
			name_app.setStyle("-fx-border-color: white;" + "-fx-font-size: 22pt;");
			buildFirstPane();
			buildFooterPane();
			// Second pass picks colors by changes of consecutive order ids. Ids 7,7,9,12 get
			// palette indexes 0,0,1,2, and ids 7,9,7 get 0,1,2. The eleventh change wraps back to
			// 0.
			for (Product product : products) {
				if (product.getIdOrder() != previous_order) {
					if (first_iteration) {
						first_iteration = false;
					} else {
						if (index_color < colors.size() - 1) {
							index_color++;
						} else {
							index_color = 0;
						}
					}
					previous_order = product.getIdOrder();
				}
				// Only the first top-flagged product, seen while topProduct is still null, gets
				// the large size: 90% of the screen height and half its width. The order type is
				// looked up per product through orderService.getOrder.
				PaneProductByOrderv4 paneProduct = new PaneProductByOrderv4().product(product)
						.height(getHeightBloc(product.isTop_product() && topProduct == null)).width(getWidthBloc(product.isTop_product() && topProduct == null)).appConfig(appConfig)
						.top_product(product.isTop_product() && topProduct == null)
						.refProducts(refProducts).refOptions(refOptions).image_star(image_star)
						.color(colors.get(index_color)).num_order(product.getNum_order()).type_order(orderService.getOrder(product.getIdOrder()).getType()).build();
					height_bloc_order = height_bloc_order + paneProduct.getPrefHeight();
					if(product.isTop_product() && topProduct==null) {
						topProduct = paneProduct;
					}else {
						bloc_orders.add(paneProduct);
					}
					// Blocks react to clicks only in the clickable V4 mode; in other modes the
					// screen is display only.
					if(screenMode == KitchenConstants.SCREEN_TYPE.CLICKABLE_PRODUCTION_V4) {
				paneProduct.setOnMouseClicked(mEventHandlerProduct);
		}
	}}
		System.out.println("bloc_orders size : " + bloc_orders.size());
		addPaneOrder();
	}
	
	private EventHandler< MouseEvent> mEventHandlerProduct = new EventHandler<MouseEvent>() {
	    @Override
	    public void handle( MouseEvent event ) {
	    	 PaneProductByOrderv4 paneSource = (PaneProductByOrderv4) event.getSource();
	    	 if (paneSource!=null) {
	    		 // One timestamp serves as the product's updatedAt and as the time passed to every
	    		 // save from this click.
	    		 Date updateAt = new Date();
	    		 Product product = paneSource.getProduct();
	    		 product.setUpdatedAt(updateAt);
	    		// JavaFX reports a double click as an event with click count 1 followed by one
	    		// with count 2. So a double click on a pending product first moves it to in
	    		// preparation, and the second event then finishes it.
	    		if(event.getClickCount()==1 && product.getState()!=null && (product.getState().equals(START) || product.getState().equals(PENDING))) {
	    			paneSource.getStyleClass().add("bg_yellow");
	    			product.setState(IN_PREPARATION);
	    				// The task reads product.getState() when it runs, not when it is queued.
	    				saveExecutor.execute(new Runnable() {
	    					@Override
	    					public void run() {
	    						try {
	    								lineService.validProducts(product.getLines(), product.getItems(),product.getState(), updateAt);
	    						} catch (Exception ex) {
	    							LogToFile.log("severe", ex.getMessage(), ex);
	    						}
	    					}
	    				});
	    		}
	    		if(event.getClickCount()==2 && product.getState()!=null && product.getState().equals(IN_PREPARATION)) {
	    			// Remaining blocks with the same product id receive the finished quantity
	    			// before this block leaves the list.
	    			updateNumberOrders(bloc_orders, product);
	    			products.remove(product);
	    			// Clearing topProduct keeps addPaneOrder from placing the finished block on
	    			// the first page again.
	    			if(paneSource == topProduct) {
	    				topProduct = null;
	    			}
	    			bloc_orders.remove(paneSource);
					// Takes the finished quantity off the group entry and drops the entry only at
					// exactly 0. For example, group A at 5 minus a finished A of 2 leaves 3 shown.
					Product oldProduct = getProduct(product);
					if (oldProduct != null) {
		                oldProduct.setQuantity(oldProduct.getQuantity() - product.getQuantity());	
		                if (oldProduct.getQuantity()==0) {
							groupProduct.remove(oldProduct);
		                }
					}else {
						groupProduct.add((Product)product.clone());

					}
					Collections.sort(groupProduct, new Comparator<Product>() {
						@Override
						public int compare(Product p1, Product p2) {
							return (int)(p2.getQuantity() - p1.getQuantity());
						}
					});
					buildFirstPane();
					buildFooterPane();
	    			total = total - (int)product.getQuantity();
	    			name_app.setText("Total: "+total);
	    			// The state is set before the save is queued, so the save writes finished.
	    			product.setState(FINISHED);
	    			addPaneOrder();
	    			saveExecutor.execute(new Runnable() {
	    					@Override
	    					public void run() {
	    						try {
	    								lineService.validProducts(product.getLines(), product.getItems(),product.getState(), updateAt);
	    								// One label is printed per line that has an order, and one
	    								// per item whose line and order are both known.
	    								if(printer_valid) {
	    									for (LineOrder line : product.getLines()) {
			    									OrderInfo order = line.getIdOrder();
			    									if(order!=null) {
			    										printLabel(line, order.getBipper() ,order.getType(), order.getNumOrder(appConfig.isAddHourToNumberOrder()));
			    									}}
	    									for (Item item : product.getItems()) {
			    									if(item.getIdLine()!=null && item.getIdLine().getIdOrder()!= null) {
			    										 OrderInfo order = item.getIdLine().getIdOrder();
			    										printLabel(item, order.getBipper(), order.getType(),order.getNumOrder(appConfig.isAddHourToNumberOrder()));
			    								}
	    									}
	    								}
	    						} catch (Exception ex) {
	    							LogToFile.log("severe", ex.getMessage(), ex);
	    						}
	    					}
	    				});
	    		}	    		
				}
			}
	};
	
	/**
	 * Builds one page per loop pass. On the first page, topProduct sits in column 0 spanning all
	 * rows, and the row panes are half the screen wide. Later pages use rows of full width minus
	 * 10.
	 */
	private void addPaneOrder() {
		paneOrders.clear();
		btns_pane.getChildren().clear();
		int init_size_panes  = 0;
		boolean add_top_product = false;
		// With no blocks and no top product, no page is built, orders_pane ends up empty and the
		// navigation buttons stay removed.
		if(!bloc_orders.isEmpty() || topProduct!=null) {
			do {
				int h=0;
			GridPane griPaneOrder= new GridPane();
			griPaneOrder.setVgap(5);
			griPaneOrder.setHgap(5);
			GridPane[] ordersPanes =new GridPane[number_row];
			// Tracks the used width of each row for the current page only.
			list_width_panes = new HashMap<Integer, Double>(); 
			height_element = 40;
			int column_ordersPanes= 0;
			if(!add_top_product && topProduct!=null) {
				griPaneOrder.add(topProduct, 0, column_ordersPanes ++, 1, number_row);
			}
			for (int j = 0; j < number_row; j++) {
				ordersPanes[j] = new GridPane();
				ordersPanes[j].setAlignment(Pos.CENTER_LEFT);
				ordersPanes[j].setPrefHeight(getHeightBloc(false));
				ordersPanes[j].setPrefWidth(!add_top_product && topProduct!= null ? width_screen * 0.5 : width_screen - 10);
				list_width_panes.put(j, 0.0);
				griPaneOrder.add(ordersPanes[j], column_ordersPanes, j, 1, 1);
				ordersPanes[j].setVgap(3);
				ordersPanes[j].setHgap(3);
			}
			add_top_product= true;
			int i= init_size_panes;
			h = 0;
			// Fills rows greedily: a block is always added first, and the row changes when the
			// next block is wider than the space left. For example, a 950-wide row with 300-wide
			// blocks takes three, leaving 50. Once h reaches number_row, the page is full and the
			// next pass starts at index i.
			for (; i<bloc_orders.size() && h < number_row  ; i++) {
				int number_node = ordersPanes[h].getChildren().size();
				ordersPanes[h].add(bloc_orders.get(i), number_node, 0);
				list_width_panes.replace(h, list_width_panes.get(h) + bloc_orders.get(i).getPrefWidth());
				if(i < bloc_orders.size() -1) {	
					double width_test = (ordersPanes[h].getPrefWidth() - list_width_panes.get(h));
					if(bloc_orders.get(i+1).getPrefWidth() > width_test) {
						h++;
					}
				}
			}
			// Because each pass adds at least one block, the loop moves forward even when a block
			// is wider than a row.
			init_size_panes = i;	
			paneOrders.add(griPaneOrder);
			}while(init_size_panes<bloc_orders.size());
			}
			orders_pane.getChildren().clear();
			if(paneOrders.size()>0) {
				// Finishing products can shrink the page count, so an out-of-range page falls back
				// to the first one.
				if(this.page>= paneOrders.size()) {
					page = 0;
				}
				orders_pane.add(paneOrders.get(page), 0,0);
				// Navigation buttons appear only when there is more than one page.
				if(paneOrders.size()>1) {
					btns_pane.add(btn_previous, 0,0);
					btns_pane.add(btn_next, 1,0);
				}
			}
	}
	
	/**
	 * Splits 90% of the screen height across the rows. For example, height 1080 with 3 rows gives
	 * 324 per row and 972 for the top product.
	 */
	private double getHeightBloc(boolean is_top_product) {
			double percent_height = 1.0/ number_row;
			double height = is_top_product ? (height_screen* 0.90) : (height_screen* 0.90 * percent_height); 
		return height;
	}
	
	/**
	 * Splits the screen width minus 19 across the columns. For example, width 1920 with 4 columns
	 * gives 1901/4=475.25, and the top product gets 950.5.
	 */
	private double getWidthBloc(boolean is_top_product) {
			double percent_width = 1.0/ number_column;
			double width =  is_top_product ? (width_screen - 19) * 0.5 : (width_screen - 19) * percent_width;
		return width;
	}
	
	/**
	 * IOException from the printer is caught and logged here, so one failed label does not stop
	 * the handler's print loops.
	 */
	private void printLabel(LineOrder line, int bipper, String typeOrder, String num_order) throws IOException{
		PrinterUtils pinter= new PrinterUtils();
		try {
			pinter.printLabelKitchen(line , bipper, typeOrder, num_order);
		} catch (IOException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}
	
	private void printLabel(Item item, int bipper, String typeOrder, String num_order) throws IOException{
		PrinterUtils pinter= new PrinterUtils();
		try {
			pinter.printLabelKitchen(item , bipper, typeOrder, num_order);
		} catch (IOException ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Matches by hasSameId and passes the finished product's quantity to each matching block still
	 * in the list.
	 */
	private void  updateNumberOrders(List<GridPane> bloc_orders, Product product) {
		for (GridPane bloc_order : bloc_orders) {
			PaneProductByOrderv4 paneProduct = (PaneProductByOrderv4) bloc_order;
			if(product.hasSameId(paneProduct.getProduct())) {
				paneProduct.updateNumberOrders(product.getQuantity());
			}
		}
	}
	
	/**
	 * Linear search returning the first group entry with the same id; null means the product is
	 * not grouped yet.
	 */
	private Product getProduct(Product product) {
		for (Product oldProduct : groupProduct) {
			if (oldProduct.hasSameId(product)) {
				return oldProduct;
			}
		}
		return null;
	}
	
	/**
	 * Shows at most the first five group entries, with the loop breaking right after adding index
	 * 4. The count gets a trailing * when the entry has ingredients, and the name uses the alias
	 * setting.
	 */
	public  void buildFirstPane() {
		topProductPane.getChildren().clear();
		topProductPane.setHgap(5);
		topProductPane.setPadding(new Insets(0, 0, 0, 5));
		int index_product = 0;
		for (Product bestproduct : groupProduct) {
			List<Supplement> ingredients = bestproduct.getIngredients();
			GridPane productOrderCount = new GridPane();
			productOrderCount.setHgap(7);
			productOrderCount.setPrefHeight(Utils.getSize().getHeight() * 0.05);
			productOrderCount.setPrefWidth(Utils.getSize().getWidth()* 0.8 * 0.85 * 0.23);
			double height_image = productOrderCount.getPrefHeight();
			double width_image = productOrderCount.getPrefWidth() * 0.7;
			Image image = appConfig.isShowImages() ? ImagesUtils.getImage(bestproduct.getImage_path(), refProducts, "products", appConfig.getAddressIpCaisse(),true) : null;
			LabelImage product_image = new LabelImage(image, null, bestproduct.getName(), width_image, height_image,
					false, true);
			Label LabelNumberOrder = new Label();
			// The ingredients list is dereferenced here, so group entries are expected to carry a
			// non-null list.
			if (!ingredients.isEmpty()) {
				LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()) + "*");
			} else {
				LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()));
			}

			Label nameProductLabel = new Label(bestproduct.printName(appConfig.isShowAlias()));
			nameProductLabel.setAlignment(Pos.CENTER_RIGHT);
			nameProductLabel.setPrefWidth(productOrderCount.getPrefWidth() * 0.8);
			nameProductLabel.setStyle("-fx-text-fill: white;" + "-fx-font-size: 22pt;");
			nameProductLabel.getStyleClass().add("big-noodle-titling-font");
			LabelNumberOrder.setStyle("-fx-text-fill: white;" + "-fx-font-size: 22pt;");
			LabelNumberOrder.getStyleClass().add("lucida-Sans-Unicode-font");
			LabelNumberOrder.getStyleClass().add("font_bold");
			LabelNumberOrder.setPrefHeight(productOrderCount.getPrefHeight());
			LabelNumberOrder.setPrefWidth(productOrderCount.getPrefWidth() * 0.2);
			productOrderCount.getChildren().clear();
			productOrderCount.add(nameProductLabel, 0, 0);
			productOrderCount.add(LabelNumberOrder, 1, 0);
			topProductPane.setAlignment(Pos.CENTER);
			topProductPane.add(productOrderCount,index_product , 0);
			if(index_product == 4) {
				break;
			}
			index_product++;
		}
	}
	
	/**
	 * Continues where the header stops, starting at group index 5. With exactly five entries,
	 * subList(5,5) is empty and the footer stays blank.
	 */
	public  void buildFooterPane() {
		topProductFooter.getChildren().clear();
		topProductFooter.setHgap(5);
		topProductFooter.setPadding(new Insets(0, 0, 0, 0));
		int index_product = 0;
		if(groupProduct.size() > 4) {
		// Shows up to six entries, the sixth through eleventh, since the loop breaks after adding
		// index 5. Names here ignore the alias setting.
		for (Product bestproduct : groupProduct.subList(5, groupProduct.size())) {
			List<Supplement> ingredients = bestproduct.getIngredients();
			GridPane productOrderCount = new GridPane();
			productOrderCount.setHgap(7);
			productOrderCount.setPrefHeight(Utils.getSize().getHeight() * 0.05);
			productOrderCount.setPrefWidth(Utils.getSize().getWidth()* 0.8 * 0.85 * 0.23);
			double height_image = productOrderCount.getPrefHeight();
			double width_image = productOrderCount.getPrefWidth() * 0.7;
			Image image = appConfig.isShowImages() ? ImagesUtils.getImage(bestproduct.getImage_path(), refProducts, "products", appConfig.getAddressIpCaisse(),true) : null;
			LabelImage product_image = new LabelImage(image, null, bestproduct.getName(), width_image, height_image,
					false, true);
			Label LabelNumberOrder = new Label();
			if (!ingredients.isEmpty()) {
				LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()) + "*");
			} else {
				LabelNumberOrder.setText(Utils.printIntValue(bestproduct.getQuantity()));
			}

			Label nameProductLabel = new Label(bestproduct.getName());
			nameProductLabel.setAlignment(Pos.CENTER_RIGHT);
			nameProductLabel.setPrefWidth(productOrderCount.getPrefWidth() * 0.8);
			nameProductLabel.setStyle("-fx-text-fill: white;" + "-fx-font-size: 22pt;");
			nameProductLabel.getStyleClass().add("big-noodle-titling-font");
			LabelNumberOrder.setStyle("-fx-text-fill: white;" + "-fx-font-size: 22pt;");
			LabelNumberOrder.getStyleClass().add("lucida-Sans-Unicode-font");
			LabelNumberOrder.setPrefHeight(productOrderCount.getPrefHeight());
			LabelNumberOrder.setPrefWidth(productOrderCount.getPrefWidth() * 0.2);
			LabelNumberOrder.getStyleClass().add("font_bold");
			productOrderCount.getChildren().clear();
			productOrderCount.add(nameProductLabel, 0, 0);
			productOrderCount.add(LabelNumberOrder, 1, 0);
			topProductFooter.setAlignment(Pos.CENTER);
			topProductFooter.add(productOrderCount,index_product , 0);
			if(index_product == 5) {
				break;
			}
			index_product++;
		}
	}
	}
}
