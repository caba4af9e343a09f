/*
 * Base for the kitchen display screen controllers. It holds the stage, scene and AppConfig that
 * each screen receives, plus shared helpers that subclasses call while drawing orders. Order
 * refreshes reach the overridable loadOrders() hook from two places: a push from the notification
 * server through propertyChange, and a periodic poll started by initTimerOrders. Both use the
 * static Utils.TIME_NOTIFICATION_ORDERS stamp, so a recent push holds back the poll. Other helpers
 * copy AppConfig flags into shared lists, wrap supplement labels into rows, recolor elapsed-time
 * labels and push local tracking rows to PostgreSQL. setAppConfig and setStage must run before any
 * method that reads appConfig or stage.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelSupplement;
import fr.brivevio.kitchen.components.OrderPopUp;
import fr.brivevio.kitchen.dao.SuiviCommandeDao;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.kitchen.entities.Suiviproduit;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.entities.TagInfo;
import fr.brivevio.kitchen.postgresql.db.PostgreServices;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.NotificationClientService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.services.SuiviCommandeService;
import fr.brivevio.kitchen.services.SuiviProduitService;
import fr.brivevio.kitchen.services.TagInfoService;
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
import java.util.HashSet;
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
import javafx.stage.StageStyle;

public abstract class AbstractController implements IController, PropertyChangeListener {

    protected Stage stage;

    protected AppConfig appConfig;

    protected boolean firstView;

    protected Scene scene;

    /**
     * Resolved lazily from OrderService.getInstance() by deleteOldOrders and initTimerOrders; the
     * timer task reads it after initTimerOrders has set it.
     */
    private OrderService orderService;

    /**
     * Soft-reference caches handed to ImagesUtils.getImage, one map for supplement images and one
     * for product images.
     */
    protected HashMap<String, SoftReference> refOptions;
    protected HashMap<String, SoftReference> refProducts;

    protected final String AT_SPOT = "Sur Place";
    protected final String TAKE_AWAY = "A Emporter";
    protected final String DELIVERY = "En Livraison";
    protected final String UBER_EAT = "Uber Eats";
    protected final String DELIVERO = "Delivero";
    protected final String JUST_EAT = "Just Eat";
    protected final String DRIVE = "Drive";
    protected final String SMOOD = "Smood";
    protected final String ONLINE_ORDER = "Commande en ligne";
    protected final String DISHOP = "Dishop";
    /**
     * Filled by loadTypesOrder with the order-type labels that AppConfig enables, in a fixed
     * order; null until that method runs.
     */
    protected List<String> types_order;

    protected double width_node;
    protected OrderPopUp mOrderPopUp;
    protected double height_bloc_orders;
    protected boolean click_valid_product;

    protected HashMap<Integer, Button> buttonsReady;

    protected final String READY = "ready";

    protected LineService lineService;

    protected boolean show_hidden_lines;

    protected NotificationClientService mNotificationClientService;

    protected Timer m_timer_orders;
    /**
     * Last update date seen from OrderService; the periodic poll only reloads when the service
     * reports a later date than this.
     */
    protected Date lastUpdated = null;

    protected SuiviCommandeService suivicommandeService = new SuiviCommandeService();
    protected SuiviProduitService suiviproduitService = new SuiviProduitService();

    protected PostgreServices mPostgreServices = PostgreServices.getInstance();

    protected SuiviCommandeDao mCommandeDao = new SuiviCommandeDao();
    protected TagInfoService mTagInfoService;
    protected List<TagInfo> tags;

    protected final String DELIVEROO = "Deliveroo";

    protected boolean click_show_detail_order;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Opens the settings screen.
     */
    public void displaySetting() {
        // The factory puts the settings screen on its own child stage owned by this stage, so the
        // current screen's stage is left untouched.
        IController controller;
        try {
            controller = ControllerFactory.create(stage, KitchenConstants.SCREEN_TYPE.SETTINGS);
            controller.setFirstView(false);
            // appConfig is handed over before init() so the settings controller can read it while
            // initializing.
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
            System.out.println("delete old orders!");
            // The singleton is kept in the field so initTimerOrders can reuse it without fetching
            // it again.
            orderService = OrderService.getInstance();
            orderService.deleteOldOrders();
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
            NotifyPopUp.showPopupMessage("Une erreur est servenu", stage, "#c0392b");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exit() {
        // If connectToNotificationServer never ran, the service instance is fetched here so
        // close() can still be attempted before the JVM stops.
        if (mNotificationClientService == null) {
            mNotificationClientService = NotificationClientService.getInstance(appConfig);
        }
        if (mNotificationClientService != null) {
            mNotificationClientService.close();
        }
        // Ends the whole process with status 0; nothing after this call runs.
        System.exit(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFirstView(boolean fv) {
        this.firstView = fv;
    }

    @Override
    public void show() {
        stage.setScene(scene);
        // JavaFX only allows initStyle before a stage is first shown, so show() suits a stage that
        // has not been displayed yet; setSceneStage swaps the scene on a stage already on screen.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setMaximized(true);
        stage.show();
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    protected List<FlowPane> getListTextSupplements(List<Supplement> list_supplements, int max_length_supplement) {
        // Overload without an order or line: recall-bipper and "later" styling are both off for
        // every label.
        return getListTextSupplements(null, null, list_supplements, max_length_supplement);
    }

    /**
     * Packs supplement labels into FlowPane rows. A length budget is kept per row, and the current
     * row is closed once adding the next supplement would exceed max_length_supplement. Example
     * with max 20: "Cheese" (6) and "Bacon" (5) bring the total to 11; a weighted "Onion" costs
     * 5+4=9 and reaches exactly 20, so it still fits; a 3-flame supplement costs 12, and 32 > 20
     * closes the row and starts a new one holding only that supplement.
     */
    protected List<FlowPane> getListTextSupplements(OrderInfo order, LineOrder line, List<Supplement> list_supplements, int max_length_supplement) {
        List<SupplementLabel> node_supplement = new ArrayList<>();
        List<FlowPane> final_supplement = new ArrayList<>();
        // With no order, or no line, the matching style flag stays false; only a line whose served
        // time equals "later" is drawn as late.
        boolean recallBipper = order != null ? order.getRecallBipper() : false;
        boolean late = line != null && line.getTimeServed() != null ? line.getTimeServed().equals("later") : false;
        int length_all_supplement = 0;
        for (Supplement supplement : list_supplements) {
            // Flame supplements are measured as 4 per flame instead of by printed name length,
            // e.g. 3 flames count as 12.
            int lenght_supplement = supplement.getNumberFlame() > 0 ? supplement.getNumberFlame() * 4 : supplement.printName().length();
            // A weighted, flameless supplement gets an extra weight label, which costs 4 more
            // units of the budget.
            if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
                lenght_supplement = lenght_supplement + 4;
            }
            if (length_all_supplement + lenght_supplement <= max_length_supplement) {
                length_all_supplement += lenght_supplement;
                if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
                    Label label_weight = new LabelSupplement(supplement, false, false, true);
                    node_supplement.add(new SupplementLabel(label_weight, true));
                }
                Label text = new LabelSupplement(supplement, recallBipper, late, false);
                node_supplement.add(new SupplementLabel(text, false));
            } else {
                FlowPane paneSupplement = new FlowPane();
                int i = 0;
                for (SupplementLabel label : node_supplement) {
                    paneSupplement.getChildren().add(label.getLabelSupplement());
                    // A "+" separates labels, but none follows the last label, and none follows a
                    // weight label, so the weight stays attached to its supplement name.
                    if (i < node_supplement.size() - 1 && !label.isWeight()) {
                        paneSupplement.getChildren().add(new Text("+"));
                    }
                    i++;
                }
                // An overflow on the very first supplement leaves nothing to flush, so no empty
                // row is added.
                if (!node_supplement.isEmpty()) {
                    final_supplement.add(paneSupplement);
                }
                node_supplement.clear();
                length_all_supplement = 0;
                length_all_supplement += lenght_supplement;
                if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
                    Label label_weight = new LabelSupplement(supplement, false, false, true);
                    node_supplement.add(new SupplementLabel(label_weight, true));
                }
                Label text = new LabelSupplement(supplement, recallBipper, late, false);
                node_supplement.add(new SupplementLabel(text, false));
            }
        }
        // Emits the last, still open row; an empty supplement list gives an empty result.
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

    public Image getImageSupplement(String path) {
        // The supplement cache, the "supplements" folder name and the address from
        // appConfig.getAddressIpCaisse() are passed to ImagesUtils, which resolves the image.
        return ImagesUtils.getImage(path, refOptions, "supplements", appConfig.getAddressIpCaisse(), true);
    }

    public Image getImageProducts(String path) {
        return ImagesUtils.getImage(path, refProducts, "products", appConfig.getAddressIpCaisse(), true);
    }

    /**
     * Adds screen number to Utils.screens_numbers according to appConfig's
     * screen variables
     */
    public void getScreen() {
        // Replaces the shared static list each call, so screen numbers enabled in AppConfig end up
        // in ascending order from 1 to 16 with no leftovers from an earlier call.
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

        if (appConfig.isScreen_9()) {
            Utils.screens_numbers.add(9);
        }

        if (appConfig.isScreen_10()) {
            Utils.screens_numbers.add(10);
        }

        if (appConfig.isScreen_11()) {
            Utils.screens_numbers.add(11);
        }

        if (appConfig.isScreen_12()) {
            Utils.screens_numbers.add(12);
        }

        if (appConfig.isScreen_13()) {
            Utils.screens_numbers.add(13);
        }

	    if (appConfig.isScreen_14()) {
		    Utils.screens_numbers.add(14);
        }

	    if (appConfig.isScreen_15()) {
		    Utils.screens_numbers.add(15);
        }

	    if (appConfig.isScreen_16()) {
		    Utils.screens_numbers.add(16);
        }

        // Set copy of the same numbers for membership tests; both static fields are rebuilt
        // together.
        Utils.screens_set = new HashSet<>(Utils.screens_numbers);
    }

    /**
     * Load orders types
     */
    protected void loadTypesOrder() {
        // Rebuilt on each call; a type appears only when its AppConfig show flag is true.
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
	    // The isShowDelivero flag adds both the DELIVERO and DELIVEROO labels.
	    if (appConfig.isShowDelivero()) {
		    types_order.add(DELIVEROO);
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
        // One flag enables two labels, ONLINE_ORDER and DISHOP.
        if (appConfig.isShowDishopOrder()) {
            types_order.add(ONLINE_ORDER);
            types_order.add(DISHOP);
        }
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * Empty hook that screens override to redraw their orders; propertyChange and the
     * initTimerOrders poll both end up here.
     */
    public void loadOrders() {
    }

    @Override
    public void connectToNotificationServer() {
        mNotificationClientService = NotificationClientService.getInstance(appConfig);
        // This controller is registered as a listener before connect() runs, so propertyChange is
        // wired before the connection opens.
        mNotificationClientService.addPropertyChangeListener(this);
        mNotificationClientService.connect();
    }

    /**
     * Updates each order's elapsed-time label from nodesTime, matched by order id; orders without
     * a label are skipped. A closed order with a closing date counts up to that date, so its time
     * stops growing. Any other order counts up to now.
     */
    protected void reloadTimes(List<OrderInfo> orders, LinkedHashMap<Integer, Label> nodesTime, boolean change_color) {
        if (orders != null) {
            for (OrderInfo order : orders) {
                if (nodesTime != null && nodesTime.get(order.getId()) != null) {
                    Label label_time_order = nodesTime.get(order.getId());
                    if (label_time_order != null) {
                        long time_order = order.getCreated().getTime();
                        Date date_now = null;
                        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
                            date_now = order.getClosedAt();
                        } else {
                            date_now = new Date();
                        }
                        int time_elapsed = Utils.getTimeElapsed(time_order, date_now);
                        label_time_order.setText(time_elapsed + "min");
                        if (change_color) {
                            // All four color classes are removed first, so exactly one remains
                            // after the thresholds below.
                            label_time_order.getStyleClass().remove("bg_6ab04c");
                            label_time_order.getStyleClass().remove("bg_f9ca24");
                            label_time_order.getStyleClass().remove("bg_f0932b");
                            label_time_order.getStyleClass().remove("bg_eb4d4b");
                            // The thresholds split the value shown as minutes into four bands:
                            // under 8, 8 to 11, 12 to 29, and 30 or more. For example, 13 lands in
                            // bg_f0932b.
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
        System.out.println("propertyChange:" + evt);
        // The event value is read as an array whose first element is a time difference and whose
        // second is an order state.
        Object[] result = (Object[]) evt.getNewValue();
        int delay = 0;
        String state_order = (String) result[1];
        int diff_time = (int) result[0];
        // A new order, or one with no state, is delayed only by the part of the difference that
        // exceeds the preparation time. With a preparation time of 10 minutes (600 s) and a
        // difference of 700, the delay is 100 + 10 = 110 seconds. In all other cases the reload
        // runs at once.
        if (state_order == null || state_order.equals("new order")) {
            int time_preparation = appConfig.getPreparationTime() * 60;
            if (diff_time > time_preparation) {
                delay = diff_time - time_preparation;
            }
        }
        if (delay != 0) {
            delay = delay + 10;
            // Each delayed reload gets a one-shot single-thread scheduler that shuts itself down
            // after running, so no thread lingers.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Stamping the notification time here also makes the periodic poll in
                    // initTimerOrders skip its check for the next 15 seconds.
                    Utils.TIME_NOTIFICATION_ORDERS = new Date();
                    System.out.println("loadOrders 1");
                    loadOrders();
                    scheduler.shutdown();
                }
            }, delay, TimeUnit.SECONDS);
        } else {
            Utils.TIME_NOTIFICATION_ORDERS = new Date();
            System.out.println("loadOrders 2");
            loadOrders();
        }
    }

    /**
     * Starts a java.util.Timer that fires every Utils.TIME_RELOAD milliseconds, beginning
     * immediately. Each tick is moved onto the JavaFX thread with Platform.runLater, so loadOrders
     * can touch the scene graph.
     */
    protected void initTimerOrders() {
        Utils.TIME_NOTIFICATION_ORDERS = new Date();
        if (orderService == null) {
            orderService = OrderService.getInstance();
        }
        Date nLastUpdate = orderService.lastUpdateAt();
        // The baseline comes from the service when the timer starts, so only changes made after
        // this point trigger a reload.
        lastUpdated = nLastUpdate;

        m_timer_orders = new Timer();
        m_timer_orders.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        boolean refresh_time_order = false;
                        // The poll runs only when at least 15 seconds have passed since the last
                        // stamp, set either here or by a server notification; the stamp is then
                        // renewed.
                        if (Utils.TIME_NOTIFICATION_ORDERS == null || Utils.getTimeElapsedSec(Utils.TIME_NOTIFICATION_ORDERS.getTime(), new Date()) >= 15) {
                            Utils.TIME_NOTIFICATION_ORDERS = new Date();
                            refresh_time_order = true;
                        }
                        if (refresh_time_order) {
                            Date nLastUpdate = orderService.lastUpdateAt();
                            // Reloads only when the service reports an update date later than
                            // lastUpdated; a null date from the service never triggers a reload.
                            if (nLastUpdate != null && (lastUpdated == null || nLastUpdate.after(lastUpdated))) {
                                System.out.println("+++++++++++++ initTimerOrders loadOrder *****************");
                                loadOrders();
                            }
                        }
                    }
                });
            }
        }, 0, Utils.TIME_RELOAD);
    }

    public void forceGarbageCollector() {
        // System.gc() is only a request to the JVM; collection is not guaranteed.
        System.gc();
        System.runFinalization();
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void postgreDataRecovery() {
        // Runs only with network access; otherwise the local rows stay in place for a later call.
        if (mPostgreServices.isNetworkConnected()) {
            try {
                List<Suivicommande> listCommandes = suivicommandeService.getAllOrders();
                if (listCommandes != null) {
                    // Products of a command are uploaded, each row then deleted by its own id, before the
                    // command itself. A command flagged as synchronizing skips its products, but
                    // the command is still uploaded and removed.
                    for (Suivicommande suiviCMD : listCommandes) {
                        if (!suiviCMD.isIs_synchronizing()) {
                            List<Suiviproduit> listproduits = suivicommandeService.getAllProducts(suiviCMD.getOrder_id());
                            if (listproduits != null) {
                                for (Suiviproduit suiviProd : listproduits) {
                                    // The command's start date is stored as text and parsed as a
                                    // long for each product row; a value that does not parse
                                    // throws, and the catch below stops the remaining uploads.
                                    Long date_start = Long.parseLong(suiviCMD.getdate_Start());
                                    mPostgreServices.uploadSuiviProduct(suiviProd, date_start, suiviCMD.getOrder_id());
                                    // The local row is removed only after its upload call returns,
                                    // so an upload that throws leaves that row for the next
                                    // recovery.
                                    suiviproduitService.removeRowProductById(suiviProd.getidProduct());
                                }
                            }
                        }
                        mPostgreServices.uploadSuiviCommande(suiviCMD);
                        suivicommandeService.removeRowCmd(suiviCMD.getOrder_id());
                    }
                }
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                NotifyPopUp.showPopupMessage("Une erreur est servenu", stage, "#c0392b");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getTags() {
        // Loads tags only when the shared number list or this controller's tag list is missing;
        // later calls reuse them.
        if (Utils.tags_numbers == null || tags == null) {
            Utils.tags_numbers = new ArrayList<>();
            mTagInfoService = TagInfoService.getInstance();
            if (mTagInfoService != null) {
                try {
                    tags = mTagInfoService.getTags();
                    if (tags != null) {
                        for (TagInfo tag : tags) {
                            // Only tags whose number is enabled in AppConfig are kept in the
                            // shared Utils.tags_numbers list.
                            if (isCheckTag(tag.getNumber())) {
                                Utils.tags_numbers.add(tag.getNumber());
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Failures are only logged; tags_numbers keeps whatever numbers were added
                    // before the failure.
                    LogToFile.log("severe", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Tells whether the tag with the given number is enabled in appConfig.
     *
     * @param number
     * @return boolean
     */
    private boolean isCheckTag(Integer number) {
        // Numbers 1 to 8 map to the AppConfig tag flags and any other number returns false. A null
        // number fails unboxing in the switch; getTags catches and logs that exception.
        boolean isCheck = false;
        switch (number) {
            case 1:
                isCheck = appConfig.isTag_1();
                break;
            case 2:
                isCheck = appConfig.isTag_2();
                break;
            case 3:
                isCheck = appConfig.isTag_3();
                break;
            case 4:
                isCheck = appConfig.isTag_4();
                break;
            case 5:
                isCheck = appConfig.isTag_5();
                break;
            case 6:
                isCheck = appConfig.isTag_6();
                break;
            case 7:
                isCheck = appConfig.isTag_7();
                break;
            case 8:
                isCheck = appConfig.isTag_8();
                break;
        }
        return isCheck;
    }

    @Override
    public void setSceneStage() {
        // Unlike show(), this neither sets the stage style nor maximizes, so it can be used on a
        // stage already on screen.
        stage.setScene(scene);
    }

}
