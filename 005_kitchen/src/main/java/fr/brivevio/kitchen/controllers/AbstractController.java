/*
 * Shared base for the screen controllers, holding the stage, scene and AppConfig, and giving every
 * screen the same actions: open settings, delete old orders, exit, and show the scene full screen.
 * It packs supplement labels into FlowPane rows limited by a character budget. It loads product
 * and supplement images through ImagesUtils with soft-reference caches, builds the list of enabled
 * order types, and finds or creates the Screens record. It opens a socket.io client to the
 * database host so each notification event calls loadOrders, and it refreshes elapsed-time labels
 * with a style class for each time band. The stage and scene must be set before show is called.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.components.LabelSupplement;
import fr.brivevio.kitchen.components.OrderPopUp;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Screens;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.services.ScreenService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ImagesUtils;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.SupplementLabel;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.notify.NotifyPopUp;
import fr.brivevio.sentry.LogToFile;

import io.socket.client.IO;
import io.socket.emitter.Emitter;

import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.FlowPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public abstract class AbstractController implements IController {

    protected Stage stage;
    protected AppConfig appConfig;
    /**
     * Set through setFirstView; displaySetting sets it to false on the settings controller it
     * creates.
     */
    protected boolean firstView;
    protected Scene scene;

    /**
     * Assigned only when deleteOldOrders runs.
     */
    private OrderService orderService;

    // hashMap can contain the path & the binary associated to this path
    // these references will be used by the Garbage Collector when needed to free memory
    protected HashMap<String, SoftReference> refOptions;
    /**
     * Image cache for products passed to ImagesUtils, kept apart from refOptions, which
     * getImageSupplement uses.
     */
    protected HashMap<String, SoftReference> refProducts;
    /**
     * getScreen dereferences this service, so it must be assigned before that call.
     */
    protected ScreenService screenService;

    /**
     * Display labels for order types; loadTypesOrder adds the enabled ones to types_order in this
     * declared order.
     */
    protected final String AT_SPOT = "Sur Place";
    protected final String TAKE_AWAY = "A Emporter";
    protected final String DELIVERY = "En Livraison";
    protected final String UBER_EAT = "Uber Eats";
    protected final String DELIVERO = "Delivero";
    protected final String JUST_EAT = "Just Eat";
    protected final String DRIVE = "Drive";
    protected final String SMOOD = "Smood";

    protected List<String> types_order;
    
    protected double width_node;
    
    protected OrderPopUp mOrderPopUp;

    protected double height_bloc_orders;

    protected boolean click_valid_product;

    protected HashMap<Integer, Button> buttonsReady;
    protected final String READY = "ready";

    protected LineService lineService;
    
    protected boolean show_hidden_lines;

    @Override
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    //launch the settings view
    public void displaySetting() {
        // Builds a new SETTINGS controller on the same stage that shares this appConfig; any
        // failure is logged and shown as a popup instead of being thrown.
        try {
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
            // Errors from getting the service or from deleting are caught here, so startup
            // continues and a popup is shown.
            orderService = OrderService.getInstance();
            orderService.deleteOldOrders();
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
            NotifyPopUp.showPopupMessage("Une erreur est servenu", stage, "#c0392b");
        }
    }

    @Override
    public void exit() {
        // Closes the shared socket only if connectToNotificationServer opened one, then ends the
        // JVM with status 0.
        if (Utils.socket != null) {
            Utils.socket.close();
        }
        System.exit(0);
    }

    @Override
    public void setFirstView(boolean fv) {
        this.firstView = fv;
    }

    @Override
    public void show() {
        //set the scene to the stage
        this.stage.setScene(scene);
        this.stage.show();
        // Full screen is set after show, on the stage that is already visible.
        this.stage.setFullScreen(true);
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Overload with no order or line, so the recall-bipper and later flags both pass as false.
     */
    protected List<FlowPane> getListTextSupplements(List<Supplement> list_supplements, int max_length_supplement) {
        return getListTextSupplements(null, null, list_supplements, max_length_supplement);
    }

    //return the list of supplements Label
    protected List<FlowPane> getListTextSupplements(OrderInfo order, LineOrder line, List<Supplement> list_supplements, int max_length_supplement) {
        // Packs supplements into rows greedily: node_supplement holds the open row's labels and
        // final_supplement collects finished rows. Example with a budget of 20: Cheese counts 6,
        // so the total is 6. Bacon with a weight counts 5+4=9, total 15. Three flames count 12,
        // and 27 is over 20, so Cheese, weight and Bacon become row one and the flames start row
        // two, which is flushed at the end.
        List<SupplementLabel> node_supplement = new ArrayList<>();
        List<FlowPane> final_supplement = new ArrayList<>();

        boolean recallBipper = (order != null) ? order.getRecallBipper() : false;
        // When a line is given, its time-served value must not be null, because equals is called
        // on it.
        boolean later = (line != null) ? line.getTimeServed().equals("later") : false;
        int length_all_supplement = 0;
        for (Supplement supplement : list_supplements) {

            // Flame supplements cost 4 per flame and the others cost their printed name length; a
            // weight adds 4 more, and that weight label is placed just before the supplement.
            int lenght_supplement = (supplement.getNumberFlame() > 0) ? (supplement.getNumberFlame() * 4) : supplement.printName().length();

            if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
                lenght_supplement += 4;
            }

            // The check uses <=, so a supplement that exactly fills the budget stays in the
            // current row.
            if ((length_all_supplement + lenght_supplement) <= max_length_supplement) {
                length_all_supplement += lenght_supplement;

                if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
                    Label label_weight = new LabelSupplement(supplement, false, false, true);
                    node_supplement.add(new SupplementLabel(label_weight, true));
                }

                Label text = new LabelSupplement(supplement, recallBipper, later, false);
                node_supplement.add(new SupplementLabel(text, false));

            } else {
                //create a row
                FlowPane paneSupplement = new FlowPane();
                //add nodes to the pane
                int i = 0;
                // A "+" goes after every label except the last in the row and except weight
                // labels, so a weight label joins its supplement directly.
                for (SupplementLabel label : node_supplement) {
                    paneSupplement.getChildren().add(label.getLabelSupplement());

                    if (i < node_supplement.size() - 1) {
                        if (!label.isWeight()) {
                            paneSupplement.getChildren().add(new Text("+"));
                        }
                    }
                    i++;
                }

                //add the pane to the final pane
                if (!node_supplement.isEmpty()) {
                    final_supplement.add(paneSupplement);
                }

                //clear nodes of supplements
                node_supplement.clear();

                //reinitialize the length
                length_all_supplement = 0;

                //then add the length of this supplement and her text
                length_all_supplement += lenght_supplement;

                // The overflowing supplement opens the next row even if its own length is over the
                // budget, so no supplement is dropped.
                if (supplement.getNumberFlame() == 0 && supplement.getWeight() != null) {
                    Label label_weight = new LabelSupplement(supplement, false, false, true);
                    node_supplement.add(new SupplementLabel(label_weight, true));
                }

                Label text = new LabelSupplement(supplement, recallBipper, later, false);
                node_supplement.add(new SupplementLabel(text, false));

            }
        }

        // Flushes the last open row, which the loop never closes; an empty input list gives an
        // empty result.
        if (node_supplement.size() > 0) {
            //create a row
            FlowPane paneSupplement = new FlowPane();
            //add nodes to the pane
            int i = 0;
            for (SupplementLabel label : node_supplement) {
                paneSupplement.getChildren().add(label.getLabelSupplement());

                if (i < node_supplement.size() - 1) {
                    if (!label.isWeight()) {
                        paneSupplement.getChildren().add(new Text("+"));
                    }
                }
                i++;
            }

            //add the pane to the final pane
            final_supplement.add(paneSupplement);
        }

        return final_supplement;
    }


    public Image getImageSupplement(String path) {
        // Passes the refOptions cache, the "supplements" category and the configured caisse
        // address to ImagesUtils.
        return ImagesUtils.getImage(path, refOptions, "supplements", appConfig.getAddressIpCaisse());
    }

    public Image getImageProducts(String path) {
        return ImagesUtils.getImage(path, refProducts, "products", appConfig.getAddressIpCaisse());
    }

    /**
     * Acts only when the screen setting is valid: it looks up the screen by name, creates it if
     * none is found, and stores the result in Utils.screen. Otherwise Utils.screen is left as it
     * was.
     */
    public void getScreen() {
        //check if the screen setting is valid, then load or create the screen
        if (appConfig.checkScreenSetting()) {
            System.out.println("+++++++++++++++ appConfig.getScreenName()");
            Utils.screen = screenService.getScreenName(appConfig.getScreenName());
            if (Utils.screen == null) {
                Utils.screen = screenService.addScreen(new Screens(appConfig.getScreenName()));
            }
        }
    }

    protected void loadTypesOrder() {
        // Rebuilds the list on each call, so the order is fixed by the sequence below and not by
        // the config; with no flags set the list is empty.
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

    public Stage getStage() {
        return stage;
    }

    
    /**
     * The body is empty here; the notification listener calls this method, so an override in a
     * subclass runs on each notification.
     */
    public void loadOrders() {
        
    }
    
    public void connectToNotificationServer() throws URISyntaxException {
        // Plain HTTP to the database host on port 6677 with the token as userId, so Utils.token
        // must be set before this call, as MainApp does.
        String url_socket = "http://" + appConfig.getDbHostName() + ":6677?userId=" + Utils.token;
        Utils.socket = IO.socket(url_socket);
        Utils.socket.on("CONNECTION", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                System.out.println("+++++++++++ server connect+++++++++++++++++++++++++");
                // The first argument is cast to String, so a CONNECTION event without a string
                // first argument fails here.
                String message = (String) args[0];
                System.out.println(message);
            }
        });

        Utils.socket.on(Utils.EVENT_NOTIFICATION, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                System.out.println("+++++++++++ args : " + args[0]);
                loadOrders();
            }
        });

        // Both listeners are registered before connect, so the first events are not missed.
        Utils.socket.connect();
    }
    
    /**
     * For each order with a label in nodesTime, writes the elapsed minutes; for closed orders that
     * have a closing time, the count stops at closedAt.
     */
    protected void reloadTimes(List<OrderInfo> orders, LinkedHashMap<Integer, Label> nodesTime, boolean change_color) {
        if (orders != null) {
            for (OrderInfo order : orders) {
                // A null map or an order with no label is skipped.
                if (nodesTime != null && nodesTime.get(order.getId()) != null) {
                    Label label_time_order = nodesTime.get(order.getId());
                    if (label_time_order != null) {
                        // The creation date must not be null.
                        long time_order = order.getCreated().getTime();

                        Date date_now = null;
                        //if the order is closed, measure up to its closing time
                        if (order.getStatus().equals("closed") && order.getClosedAt() != null) {
                            date_now = order.getClosedAt();
                        } else {
                            date_now = new Date();
                        }

                        //compute the time elapsed
                        int time_elapsed = Utils.getTimeElapsed(time_order, date_now);
                        label_time_order.setText(time_elapsed + "min");

                        if (change_color) {
                            //change style according to spent time
                            label_time_order.getStyleClass().remove("bg_6ab04c");
                            label_time_order.getStyleClass().remove("bg_f9ca24");
                            label_time_order.getStyleClass().remove("bg_f0932b");
                            label_time_order.getStyleClass().remove("bg_eb4d4b");

                            // Bands: under 8, 8 to 11, 12 to 29 and 30 or more minutes; for
                            // example, 10 minutes gets bg_f9ca24.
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
}
