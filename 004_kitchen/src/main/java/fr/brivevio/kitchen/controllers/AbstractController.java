/*
 * Base class for the kitchen screens: it holds the stage, scene and config, turns a product's
 * supplements into rows of labels, and turns config flags into the list of enabled screen numbers
 * and order types. It also refreshes the elapsed-time labels and reloads orders when a
 * notification arrives (sometimes after a delay) or when the polling timer sees a newer update
 * time. Finally, it copies the local tracking rows to PostgreSQL. Subclasses supply loadOrders.
 * The setters must run before show. The orderService field is only assigned in deleteOldOrders, so
 * that call must come before initTimerOrders, which uses it.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelSupplement;
import fr.brivevio.kitchen.components.OrderPopUp;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.kitchen.entities.Suiviproduit;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.postgresql.db.PostgreManager;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.NotificationClientService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.services.SuiviCommandeService;
import fr.brivevio.kitchen.services.SuiviProduitService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.SupplementLabel;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.notify.NotifyPopUp;
import fr.brivevio.sentry.LogToFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.FlowPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * The class implements PropertyChangeListener so that connectToNotificationServer can register it
 * with the notification service, whose events arrive in propertyChange.
 */
public abstract class AbstractController implements IController,PropertyChangeListener {


	protected Stage stage;
	protected AppConfig appConfig;
	protected boolean firstView;
	protected Scene scene;
    private OrderService orderService;
    /**
     * This map is passed to ImagesUtils.getImage for supplement images, and refProducts is passed
     * for product images; neither is created in this class.
     */
    protected HashMap<String, SoftReference> refOptions;
	protected HashMap<String, SoftReference> refProducts;
	/**
	 * These labels are the values that loadTypesOrder puts into types_order, each one only when
	 * its matching config flag is on.
	 */
	protected final String AT_SPOT="Sur Place";
	protected final String TAKE_AWAY="A Emporter";
	protected final String DELIVERY="En Livraison";
	protected final String UBER_EAT="Uber Eats";
	protected final String DELIVERO="Delivero";
	protected final String JUST_EAT="Just Eat";
	protected final String DRIVE="Drive";
	protected final String SMOOD="Smood";
	protected List<String> types_order;
	protected double width_node;
		// popup order
	protected OrderPopUp mOrderPopUp;
	protected double height_bloc_orders;
	protected boolean click_valid_product;
	protected HashMap<Integer,Button> buttonsReady;
	protected final  String READY="ready";
	protected LineService lineService;
	protected boolean show_hidden_lines;
    protected NotificationClientService mNotificationClientService;
	protected Timer m_timer_orders;
	/**
	 * This is the baseline that the polling timer compares against orderService.lastUpdateAt();
	 * this class sets it only once, in initTimerOrders.
	 */
	protected  Date lastUpdated = null;
	// Config BDD postgreSQL
	protected PostgreManager postmanager = PostgreManager.getInstance();

	protected SuiviCommandeService suivicommandeService = new SuiviCommandeService();

	protected SuiviProduitService suiviproduitService = new SuiviProduitService();

	@Override
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	public void displaySetting(){
		try {

			// The settings screen reuses this stage and config and is marked as not the first
			// view. Any failure while building or showing it is logged and reported in a popup
			// rather than thrown.
			IController controller = ControllerFactory.create(stage, KitchenConstants.SCREEN_TYPE.SETTINGS);
			controller.setFirstView(false);
			controller.setAppConfig(appConfig);
			controller.init();
			controller.show();

		} catch (Exception ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
			NotifyPopUp.showPopupMessage("Erreur technique : " + ex.getMessage(), stage, "#f39c12");
		}
	}
	@Override
	public void deleteOldOrders() {
		try {
			// Besides deleting old orders, this line is where the private orderService field gets
			// assigned; initTimerOrders relies on it afterwards.
			orderService= OrderService.getInstance();
			orderService.deleteOldOrders();
		} catch (Exception ex) {
			LogToFile.log("severe", ex.getMessage(), ex);
			NotifyPopUp.showPopupMessage("Une erreur est servenu", stage, "#c0392b");
		}
	}
	@Override
	public void exit() {
	  // If the service was never connected, it is fetched here so that close is still called
	  // before the JVM exits.
	  if (mNotificationClientService==null) {
			mNotificationClientService=NotificationClientService.getInstance(appConfig);
		}
		if (mNotificationClientService!=null) {
			mNotificationClientService.close();
		}
		System.exit(0);
	}
	@Override
	public void setFirstView(boolean fv) {
		firstView = fv;
	}
	@Override
	public void show() {
		// The scene must be set before showing, and full screen is applied after the stage is
		// visible.
		stage.setScene(scene);
		stage.show();
		stage.setFullScreen(true);

	}

	@Override
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	@Override
	public void setScene(Scene scene) {
		this.scene = scene;
	}

	/*
	 *************************************************
	 * SUPPLEMENT
	 **************************************************
	 */

	/**
	 * methode de recuperation de la liste des labels à afficher pour les
	 * supplements à partir de la liste des supplements associés à un produit
	 */
	protected List<FlowPane> getListTextSupplements(List<Supplement> list_supplements, int max_length_supplement) {
		// With no order and no line, the recall-bipper and "later" flags are both false for every
		// label.
		return getListTextSupplements(null, null, list_supplements, max_length_supplement);
	}

	/**
	 * Packs the supplements greedily into FlowPanes under a character budget. For example, with a
	 * budget of 20, "Cheese" (6) plus "Bacon" with a weight (5+4=9) gives 15 and both fit.
	 * "Onions" (6) would make 21, so the first pane is closed and Onions starts a new one. A
	 * supplement longer than the whole budget still gets its own pane.
	 */
	protected List<FlowPane> getListTextSupplements(OrderInfo order, LineOrder line,
			List<Supplement> list_supplements, int max_length_supplement) {
		List<SupplementLabel> node_supplement = new ArrayList<>();
		List<FlowPane> final_supplement = new ArrayList<>();

		// These two flags are passed to every supplement label; "later" is true only when the
		// line's timeServed is exactly "later".
		boolean recallBipper = (order != null) ? order.getRecallBipper() : false;
		boolean later = (line != null && line.getTimeServed() != null) ? line.getTimeServed().equals("later") : false;

		int length_all_supplement = 0;

		for (Supplement supplement : list_supplements) {
			// A flamed supplement counts 4 characters per flame, so 2 flames count 8, and its name
			// length is ignored. An unflamed supplement counts its printed name length.
			int lenght_supplement = (supplement.getNumberFlame() > 0) ? supplement.getNumberFlame() * 4
					: supplement.printName().length();
			if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
				lenght_supplement += 4;// 4 caractères pour le + entre le
										// supplement et son poids
			}

			if (length_all_supplement + lenght_supplement <= max_length_supplement) {// si
																						// ajout
																						// d'un
																						// nouveau
																						// supplement
																						// est
																						// possible
				length_all_supplement += lenght_supplement;
				// The weight label goes just before its supplement and is flagged as a weight so
				// that no "+" is placed after it, which keeps the two adjacent.
				if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
					Label label_weight = new LabelSupplement(supplement, false, false, true);
					node_supplement.add(new SupplementLabel(label_weight, true));
				}

				Label text = new LabelSupplement(supplement, recallBipper, later, false);

				node_supplement.add(new SupplementLabel(text, false));
			} else {// si on ne peut plus ajouter le supplement on sauvegarde la
					// liste courante dans le flowpane et on créé un nouveau
					// flowpane
				FlowPane paneSupplement = new FlowPane();
				int i = 0;
				for (SupplementLabel label : node_supplement) {
					paneSupplement.getChildren().add(label.getLabelSupplement());
					// A "+" separates labels, but none follows the last label or a weight label.
					if (i < node_supplement.size() - 1 && !label.isWeight()) {
						paneSupplement.getChildren().add(new Text("+"));
					}
					i++;
				}
				final_supplement.add(paneSupplement);

				// The buffer and the running length are reset so that the current supplement opens
				// the next pane with its own length.
				node_supplement.clear();

				length_all_supplement = 0;
				// on ajoute le nouveau supplement
				length_all_supplement += lenght_supplement;
				if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
					Label label_weight = new LabelSupplement(supplement, false, false, true);
					node_supplement.add(new SupplementLabel(label_weight, true));
				}
				Label text = new LabelSupplement(supplement, recallBipper, later, false);

				node_supplement.add(new SupplementLabel(text, false));
			}

		}
		//on ajoute la derniere liste
		if (node_supplement.size() > 0) {
			FlowPane paneSupplement = new FlowPane();
			int i = 0;
			for (SupplementLabel label : node_supplement) {
				paneSupplement.getChildren().add(label.getLabelSupplement());
				if (i < node_supplement.size() - 1 && !label.isWeight()) {
					paneSupplement.getChildren().add(new Text("+"));
				}
				i++;
			}
			final_supplement.add(paneSupplement);
		}
		return final_supplement;
	}

	/**
	 * retourne l'image d'un supplement
	 */
	public Image getImageSupplement(String path) {
		// Images are looked up in the "supplements" folder at the configured cash-register
		// address, with the final argument set to true.
		return ImagesUtils.getImage(path, refOptions,
				"supplements",appConfig.getAddressIpCaisse(),true);

	}

	/**
	 * retourne l'image d'un produit
	 */
	public Image getImageProducts(String path) {
		return ImagesUtils.getImage(path, this.refProducts, "products",appConfig.getAddressIpCaisse(),true);
	}

	public void getScreen(){
		// Rebuilds the static Utils.screens_numbers from scratch, holding the enabled screens 1 to
		// 8 in ascending order; when no screen is enabled, the list is empty.
		Utils.screens_numbers = new ArrayList<>();

		if (appConfig.isScreen_1()) {
			Utils.screens_numbers.add(1);
		}
		if (appConfig.isScreen_2()) {
			Utils.screens_numbers.add(2);
		}
		if (appConfig.isScreen_3()) {
			Utils.screens_numbers.add(3);
		}
		if (appConfig.isScreen_4()) {
			Utils.screens_numbers.add(4);
		}
		if (appConfig.isScreen_5()) {
			Utils.screens_numbers.add(5);
		}
		if (appConfig.isScreen_6()) {
			Utils.screens_numbers.add(6);
		}
		if (appConfig.isScreen_7()) {
			Utils.screens_numbers.add(7);
		}
		if (appConfig.isScreen_8()) {
			Utils.screens_numbers.add(8);
		}
	}

	/**
	 * stockage des modes de commandes à afficher
	 */
	protected void loadTypesOrder() {

		// A new list is built on every call, in a fixed order, so toggled flags take effect on
		// reload.
		types_order = new ArrayList<>();

		if (appConfig.isShowAtSpot()) {
			types_order.add(AT_SPOT);
		}
		if (appConfig.isShowTakeAway()) {
			types_order.add(TAKE_AWAY);
		}
		if (appConfig.isShowDelivery()) {
			types_order.add(DELIVERY);
		}
		if (appConfig.isShowUberEat()) {
			types_order.add(UBER_EAT);
		}
		if (appConfig.isShowDelivero()) {
			types_order.add(DELIVERO);
		}
		if (appConfig.isShowJustEat()) {
			types_order.add(JUST_EAT);
		}
		if (appConfig.isShowDrive()) {
			types_order.add(DRIVE);
		}
		if (appConfig.isShowSmood()) {
			types_order.add(SMOOD);
		}

	}
	
	public Stage getStage(){
		return stage;
	}
	/**
	 * The default does nothing; it is the hook that both the notification handler and the polling
	 * timer call to refresh orders.
	 */
	public void loadOrders(){};
	
	// notification service
	@Override
	public void connectToNotificationServer() {
		// This object is registered as a listener before connecting, so events that arrive right
		// after the connection still reach propertyChange.
		mNotificationClientService = NotificationClientService.getInstance(appConfig);
		mNotificationClientService.addPropertyChangeListener(this);
		mNotificationClientService.connect();
	}
	 //reload elapased times for each order
	protected void reloadTimes(List<OrderInfo> orders,LinkedHashMap<Integer,Label> nodesTime, boolean change_color){
		// Only orders that have a label keyed by their id are updated. A closed order with a
		// closedAt date is measured up to that date, so its time stops growing.
		if(orders!=null){
			for (OrderInfo order : orders) {
				if (nodesTime !=null && nodesTime.get(order.getId()) != null) {
					Label label_time_order = nodesTime.get(order.getId());
					if (label_time_order != null) {

						// time present
						long time_order = order.getCreated().getTime();
						Date date_now = null;
						if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
							date_now = order.getClosedAt();
						} else {
							date_now = new Date();
						}
						int time_elapsed = Utils.getTimeElapsed(time_order, date_now);

						label_time_order.setText(time_elapsed + "min");
						// The four band classes are removed first so that only one remains. The
						// bands are under 8, 8 to 11, 12 to 29 and 30 or more minutes; for
						// example, 10 minutes gets bg_f9ca24.
						if (change_color) {
							label_time_order.getStyleClass().remove("bg_6ab04c");
							label_time_order.getStyleClass().remove("bg_f9ca24");
							label_time_order.getStyleClass().remove("bg_f0932b");
							label_time_order.getStyleClass().remove("bg_eb4d4b");

							if (time_elapsed < 8) {
								label_time_order.getStyleClass().add("bg_6ab04c");
							}
							if (time_elapsed >= 8 && time_elapsed < 12) {
								label_time_order.getStyleClass().add("bg_f9ca24");
							}
							if (time_elapsed >= 12 && time_elapsed < 30) {
								label_time_order.getStyleClass().add("bg_f0932b");
							}
							if (time_elapsed >= 30) {
								label_time_order.getStyleClass().add("bg_eb4d4b");
							}

						}
					}

				}
			}
		}
	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// The event value is an array holding the time difference in seconds (an Integer) and the
		// order state (a String); the state may be null.
		Object[] result = (Object[]) evt.getNewValue();
		int delay = 0;
		String state_order = (String) result[1];
		int diff_time = (Integer) result[0];
		System.out.println("++++++++++ state_order : " + state_order);
		System.out.println("+++++++++++ diff_time : " + diff_time);
		System.out.println("+++++++++ diff_time min : " + diff_time / 60);
		// if new order
		if (state_order == null || state_order.equals("new order")) {
			// For a new order, the delay is the excess over the preparation time plus 10 seconds.
			// For example, 5 minutes is 300 s; with diff_time 420 the delay is 120+10 = 130 s. If
			// diff_time is not above the preparation time, orders reload at once.
			int time_preparation = appConfig.getPreparationTime() * 60;
			if (diff_time > time_preparation) {
				delay = diff_time - time_preparation;
			}
		}
		if (delay != 0) {
			delay += 10;
			System.out.println("++++++++ delay min : " + delay / 60 + " date : " + new Date());
			// Each delayed event gets its own single-thread scheduler, which is shut down after
			// its one run. The reload runs on that scheduler thread, not through
			// Platform.runLater.
			ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

			scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					System.out.println("+++++++++++ load orders scheduler ++++++++++" + new Date());
					Utils.TIME_NOTIFICATION_ORDERS = new Date();
					AbstractController.this.loadOrders();
					scheduler.shutdown();
				}
			}, delay, TimeUnit.SECONDS);
		} else {
			// Stamping the notification time pushes back the polling timer's 15-second fallback.
			Utils.TIME_NOTIFICATION_ORDERS = new Date();
			loadOrders();
		}
	}

	// methode d'initialisation du timer permettant de verifier si
	// il faut charger les commmandes
	protected void initTimerOrders() {
		Utils.TIME_NOTIFICATION_ORDERS = new Date();
		// The current database update time becomes the baseline, so the first poll reloads only if
		// something changes after this point.
		Date nLastUpdate=orderService.lastUpdateAt();
		lastUpdated=nLastUpdate;
		// timer for reload orders after 15 seconds without notify
		m_timer_orders = new Timer();
		// The timer starts at once and repeats every Utils.TIME_RELOAD milliseconds, and each tick
		// moves its work to the JavaFX thread through Platform.runLater.
		m_timer_orders.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						boolean refresh_time_order = false;

						// The timer acts only when 15 seconds or more have passed since the last
						// notification or check, and it then resets the stamp itself.
						if ((Utils.TIME_NOTIFICATION_ORDERS == null) || (Utils.getTimeElapsedSec(
								Utils.TIME_NOTIFICATION_ORDERS.getTime(), new Date()) >= 15)) {
							Utils.TIME_NOTIFICATION_ORDERS = new Date();
							refresh_time_order = true;
						}
						if (refresh_time_order) {
							// verification si nouveau commande
							System.out.println("++++++++++++++++++++++ refresh time : " + new Date());

							Date nLastUpdate = orderService.lastUpdateAt();
							System.out.println("++++++++++++++++++++++ nLastUpdate time : " + nLastUpdate);
							System.out.println("++++++++++++++ lastUpdated : " + lastUpdated);
							// Orders are reloaded only when the database reports an update time
							// later than lastUpdated; a null update time never triggers a reload.
							if (nLastUpdate != null
									&& (lastUpdated == null || nLastUpdate.after(lastUpdated))) {
								System.out.println("++++++++++++++++++++++ load orders time : " + new Date());
								AbstractController.this.loadOrders();
							}

						}
					}
				});
			}
		}, 0, Utils.TIME_RELOAD);
	}

	public void forceGarbageCollector() {
		// This asks the JVM to collect garbage and run pending finalizers; it releases any softly
		// held cached images that are no longer referenced elsewhere.
		System.gc();
		System.runFinalization();
	}
	
	@Override
	public void postgreDataRecovery() {
		// Nothing is migrated unless the PostgreSQL manager reports a network connection.
		if (postmanager.isNetworkConnected()){
			List<Suivicommande> listCommandes = suivicommandeService.getAllOrders();
			for(Suivicommande suiviCMD: listCommandes ){
				// Only orders not flagged as synchronizing are copied. For each one, its product
				// rows go first, then the order row itself.
				if (!suiviCMD.isIs_synchronizing()){

					/********************** MIGRATION DE SUIVI_PRODUIT  ***********************/
					List<Suiviproduit> listproduits = suivicommandeService.getAllProducts(suiviCMD.getOrder_id());
					for(Suiviproduit suiviProd: listproduits ){
						// Each product row is inserted into "suivi_product" with the order's start
						// date, and then the local product row is removed by product id.
						postmanager. insert_rowProduct("suivi_product", suiviCMD.getdate_Start(), suiviProd.getPreparation_time(), suiviProd.getProductID(), 
								suiviProd.getIdcategorie(), suiviProd.getDate_end(), suiviProd.getClosing_time(), 
								suiviProd.getOrderNumber(), suiviProd.getSent_from(),suiviProd.getKeenio(), 
								suiviProd.getSiret(), suiviProd.getTypeOrder(), suiviProd.getCategoryName(), suiviProd.getNameProduct(), 
								suiviProd.getId_order(), suiviProd.getIsSubProduct(), suiviProd.getId_line(), suiviProd.getId_item());

						// ajout des Logs
						System.out.println("suiviCMD.getdate_Start(++++++++++++++++++++++++)"+suiviCMD.getdate_Start());
						System.out.println("suiviProd.getPreparation_time()(++++++++++++++++++++++++)"+suiviProd.getPreparation_time());
						System.out.println("suiviProd.getProductID()(++++++++++++++++++++++++)"+suiviProd.getProductID());
						System.out.println("suiviProd.getIdcategorie()(++++++++++++++++++++++++)"+suiviProd.getIdcategorie());
						System.out.println("suiviProd.getDate_end()(++++++++++++++++++++++++)"+suiviProd.getDate_end());
						System.out.println("suiviProd.getClosing_time()(++++++++++++++++++++++++)"+suiviProd.getClosing_time());
						System.out.println("suiviProd.getSent_from()(++++++++++++++++++++++++)"+suiviProd.getSent_from());
						System.out.println("suiviProd.getOrderNumber()(++++++++++++++++++++++++)"+suiviProd.getOrderNumber());



						//Suppression des Rows Produits
						suiviproduitService.removeRowProduct(suiviProd.getProductID());
						System.out.println("+++++++++++++++++++++++ Product Removed ++++++++++++++"+suiviProd);
					}

					/********************** MIGRATION DE SUIVI_COMMANDE  ***********************/
					postmanager. insert_rowCommande("suivi_commande", suiviCMD.getdate_Start(), suiviCMD.getPreparation_time(), 
							suiviCMD.getNumberProducts(), suiviCMD.getOrder_id(), suiviCMD.getdate_end(), 
							suiviCMD.getClosingTime(), String.valueOf(suiviCMD.getOrderNumber()), suiviCMD.getSent_from(),suiviCMD.getKenio(), suiviCMD.getSiret(), suiviCMD.getTypeOrder());

					//Suppression des Rows Commandes

					suivicommandeService.removeRowCmd(suiviCMD.getOrder_id());
				}



			}



		}

	}
}
