/*
 * Drives the licence activation screen: it checks an entered key and SIRET against a licence
 * service, stores the result locally, then hands over to the kitchen screen. init must run first,
 * because it loads appConfig and the stored brand record that every later step reads or writes.
 * init picks one of two layouts: a read-only details view if record 1 exists, or a mode choice
 * with a sub-form otherwise. save makes one licence lookup and then either shows an error or runs,
 * on the JavaFX thread, a fixed chain of updates. That chain ends in loadScreenAfterCheck, which
 * builds and shows the main controller two seconds later.
 */
package com.norrebex.licensesecurity.controllers;

import fr.norrebex.derby.dao.entities.LicenceInfo;
import fr.norrebex.derby.dao.entities.MarqueNF;
import fr.norrebex.derby.dao.impl.JobDao;
import fr.norrebex.derby.dao.impl.SecurityCheckDao;
import fr.norrebex.derby.services.MarqueNFService;
import fr.norrebex.derby.services.SecurityCheckService;
import fr.norrebex.jobqueue.IJobQueue;
import fr.norrebex.jobqueue.ManagerJobQueue;
import fr.norrebex.jobqueue.SortedJobQueue;
import fr.brivevio.kitchen.controllers.AbstractController;
import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.controllers.IController;
import fr.brivevio.kitchen.services.InfoLicenceGeneratedService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateTools;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.notify.NPosition;
import fr.brivevio.notify.NotifyType;
import fr.brivevio.notify.NotifyWindow;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenceKeyController extends AbstractController {

    /**
     * Brand record with id 1, loaded in init; whether it is null decides which layout init builds.
     */
    private MarqueNF marqueNF;
    /**
     * When non-null at init time, its value prefills the key field.
     */
    private String keenio;
    /**
     * Returned by getResult; exit sets it to false just before ending the process.
     */
    private boolean closed;
    @FXML
    TextField siret;
    @FXML
    TextField id_franchise;
    @FXML
    TextField key;
    @FXML
    TextField ipmaitre;
    @FXML
    GridPane main_pane, pane_title, pane_parent, pane_form, valid_pane, pane_key, pane_siret, pane_name_restaurant, pane_address, pane_zip_code, pane_city, pane_email, pane_phone;
    @FXML
    Label name_restaurant, address, zipCode, city, email, phone, message_error;
    @FXML
    GridPane pane_message_error;
    @FXML
    Label your, title_line1, title_line2;
    @FXML
    Button btn_save, btn_exit;
    @FXML
    GridPane paneMode, Pane_franchiseId, pane_ipAdress;
    @FXML
    RadioButton check_franchise, checkresto;
    @FXML
    Label labelidfranchise, key_label, siret_label;
    /**
     * Holds the rows of the sub-form below the mode choice; displayFranchiseForm and
     * displayRestoForm clear it and refill it each time.
     */
    GridPane Container = new GridPane();

    private SecurityCheckDao mSecurityCheckDao;
    private MarqueNFService mMarqueNFService;
    private IController mainController;
    /**
     * Loaded in init and then changed and saved by setScreenType and
     * configureDefaultImageSyncAndMysql; loadScreenAfterCheck and initDb read it afterwards.
     */
    public AppConfig appConfig;

    private SecurityCheckService securityCheckService;

    @Override
    public void init() {
        securityCheckService = SecurityCheckService.getInstance();
        mMarqueNFService = MarqueNFService.getInstance();

        // Only record 1 is consulted, both here and in updateLocalInfoLicence.
        marqueNF = mMarqueNFService.getMarqueNFById(1);
        ConfigurationManager manager = ConfigurationManager.INSTANCE;
        appConfig = manager.loadAppConfig();

        ipmaitre.setPromptText("192.xxx.xxx.xxx");
        key.setPromptText("xxxx-xxxx-xxxx-xxxx");
        siret.setPromptText("0000000000");
        // Every preferred height in this controller is a fraction of this screen height; the
        // listeners below capture it, so later re-layouts use the same base.
        double height = Utils.getSize().getHeight();

        labelidfranchise.setWrapText(true);
        Font.loadFont(getClass().getResourceAsStream("/fonts/MonumentExtended.ttf"), 24);
        Font.loadFont(getClass().getResourceAsStream("/fonts/SF-Pro-Text-BoldItalic.ttf"), 24);
        changeButtonStyle(btn_save);
        changeButtonStyle(btn_exit);
        // This is called before key and siret are filled below, so the listeners it adds already
        // react to those values and can enable the button.
        setActiveBtnAction(btn_save); // desable btn et enable
        pane_title.setPrefHeight(height * 0.1);
        if (keenio != null) {
            key.setText(keenio);
        }
        if (check_franchise.isSelected()) {
            displayFranchiseForm(height);
        }

        if (checkresto.isSelected()) {
            displayRestoForm(height);
        }

        // Keeps the two radio buttons exclusive. Selecting "resto" sets franchise to false, which
        // fires this listener and calls displayFranchiseForm; control then returns to the resto
        // listener, which calls displayRestoForm last. The resto layout wins because each display
        // method clears Container first.
        check_franchise.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                checkresto.setSelected(!newValue);
                pane_message_error.setVisible(false);
                displayFranchiseForm(height);
            }
        });

        checkresto.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                pane_message_error.setVisible(false);
                check_franchise.setSelected(!newValue);
                displayRestoForm(height);
            }
        });
        // A stored record means the details view: the mode choice and Container are left out of
        // main_pane, and the labels are filled from the record.
        if (marqueNF != null) {
            main_pane.getChildren().clear();
            main_pane.setVgap(5);
            key_label.getStyleClass().add("text-orange");
            siret_label.getStyleClass().add("text-orange");
            main_pane.setPrefHeight(height * 0.7);
            pane_key.setPrefHeight(main_pane.getPrefHeight() * 0.1);
            pane_siret.setPrefHeight(main_pane.getPrefHeight() * 0.1);
            siret.setText(marqueNF.getSiret());
            name_restaurant.setText(marqueNF.getCompany());
            address.setText(marqueNF.getAddress1());
            zipCode.setText(marqueNF.getZipcode());
            city.setText(marqueNF.getCity());
            email.setText(marqueNF.getMail());
            phone.setText(marqueNF.getMail());
            main_pane.add(pane_key, 0, 0);
            main_pane.add(pane_siret, 0, 1);
            main_pane.add(pane_name_restaurant, 0, 2);
            main_pane.add(pane_address, 0, 3);
            main_pane.add(pane_city, 0, 4);
            main_pane.add(pane_email, 0, 5);
            main_pane.add(pane_phone, 0, 6);

        } else {
            // No stored record: main_pane shows only the mode choice and Container, and Container
            // has zero height until a display method sizes it.
            main_pane.getChildren().clear();
            main_pane.setPrefHeight(height * 0.4);
            your.setAlignment(Pos.CENTER);
            paneMode.setHgap(40);
            paneMode.setVgap(40);
            paneMode.setPrefHeight(main_pane.getPrefHeight() * 0.3);
            main_pane.setAlignment(Pos.CENTER);
            Container.setPrefHeight(0);
            Container.setPrefWidth(main_pane.getPrefWidth());
            main_pane.add(paneMode, 0, 0);
            main_pane.add(Container, 0, 1);
        }
        pane_message_error.setVisible(false);
        // Rebuilds the outer layout, with the form in column 0 and the rounded device image in
        // column 1.
        pane_parent.getChildren().clear();
        GridPane rightPane = setPaneImagePos();
        pane_parent.add(pane_form, 0, 0);
        pane_parent.add(rightPane, 1, 0);
    }

    /**
     * Only sets the text and the red rounded background; each caller makes the pane visible
     * itself.
     */
    private void setMessageError(String message_error_value) {

        message_error.setText(message_error_value);
        pane_message_error.setStyle("-fx-background-color: #fb3e3e; -fx-background-radius: 1em;");
    }

   /**
    * Does nothing unless both key and SIRET are non-empty. A null licence is reported as a network
    * error, and a blocked licence is checked before an inactive one. Each of these cases only
    * shows a message and leaves the form open for another try.
    */
   public void save() throws Exception {
        System.out.println("+++++++++++++++++++save +++++++++++++");
        try {
            String key_value = key.getText();
            String siret_value = siret.getText();
            String franchise_id = id_franchise.getText();

            if (!key_value.isEmpty() && !siret_value.isEmpty()) {
                InfoLicenceGeneratedService infoLicenceGeneratedService = InfoLicenceGeneratedService.getInstance();
                // The licence service call made on the save path.
                LicenceInfo licence = infoLicenceGeneratedService.getInfoLicence(key_value, siret_value, true);
                if (licence != null) {
                    if (licence.isBlocked()) { // if blocked
                        setMessageError(licence.getErrorMsg());
                        pane_message_error.setVisible(true); // application bloquée

                    } else { // not blocked
                        if (!licence.isActive()) { // no active
                            setMessageError(licence.getErrorMsg());
                            pane_message_error.setVisible(true);
                        } else {
                            setTextStart(); // lancmment en cours...
                            // The new thread only posts work to Platform.runLater, so every step
                            // below runs on the JavaFX thread. If any step throws, the remaining
                            // steps are skipped and the error is only logged.
                            new Thread(() -> {

                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            //Update local info license
                                            updateLocalInfoLicence(licence);
                                            // Set after updateLocalInfoLicence, so this overrides
                                            // the not-blocked value that method assigns.
                                            Utils.licenceActivated = true;
                                            // ---------------- update daily_date and period if temporary user ------ //
                                            securityCheckService.setDateValidation(licence.getDaily_date(), licence.getTemporary_use_period());
                                            infoLicenceGeneratedService.updateUserKeenIo(key_value, siret_value, franchise_id);
                                            // ------------ write screen type in app config --------- //
                                            setScreenType(licence.getTypeDisplay());
                                            // ---------- set mysql config -------- //
                                            configureDefaultImageSyncAndMysql(licence.getIpMysql(), licence.getPort_mysql());
                                            // wait 2 sec and then load screen
                                            loadScreenAfterCheck();
                                        } catch (Exception ex) {
                                            LogToFile.log("severe", null, ex);
                                        }
                                    }
                                });
                            }).start();
                        }
                    }

                } else {
                    // Used when the service returns no licence at all.
                    String erreurMsg = "Erreur réseau"; // Network error
                    setMessageError(erreurMsg);
                    pane_message_error.setVisible(true);

                }

            }

        } catch (Exception ex) {
           LogToFile.log("severe", null, ex);
        }
    }

    /**
     * closed is set first, but System.exit ends the process, so callers waiting on getResult will
     * not run afterwards.
     */
    @Override
    public void exit()
    {
        closed = false;
        System.exit(0);
    }

    public boolean getResult() {
        return closed;
    }

    public void setLocalInfos(String ipMaitre) {
    }

    /**
     * The activated flag follows only the blocked state, so an inactive but unblocked licence
     * still sets it to true. The blocked and active flags are saved on record 1 only when that
     * record exists. Failures are logged and not rethrown.
     */
    public void updateLocalInfoLicence(LicenceInfo licence) {
        if (licence != null) {

            mMarqueNFService = MarqueNFService.getInstance();
            try {
                boolean blocked = licence.isBlocked();
                boolean active = licence.isActive();
                Utils.licenceActivated = !blocked;

                MarqueNF marque = mMarqueNFService.getMarqueNFById(1);
                if (marque != null) {
                    marque.setBlocked(blocked);
                    marque.setActivated(active);
                    mMarqueNFService.updateStatus(marque);
                }
            } catch (Exception ex) {
                Logger.getLogger(LicenceKeyController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Removes every child of the error pane and its red style, then puts message_error back alone
     * with green text classes. This reuses the error area as a status line.
     */
    public void setTextStart() {
        this.pane_message_error.getChildren().clear();
        this.pane_message_error.setStyle("");
        this.message_error.getStyleClass().clear();
        this.message_error.setText("Lancement de l\'application en cours ..."); // App is launching
        this.message_error.getStyleClass().addAll("text_green","text-size-20");
        this.pane_message_error.add(message_error, 0, 0);
        this.pane_message_error.setVisible(true);
    }

    /**
     * Worked sizing for a 1600x1000 screen: the pane is 800 high and 740 wide (720 + 20), the
     * image height is 560, and the image width is 720 × 0.9 × 0.9 = 583.2. Any failure, such as a
     * missing image resource, is logged, and the grid is still returned, possibly empty.
     */
    public GridPane setPaneImagePos() {
        GridPane gridPanePosImage = new GridPane();
        try {
            double heigtPane = Utils.getSize().getHeight() * 0.8;
            double heightImg = heigtPane * 0.7;
            double width = Utils.getSize().getWidth() * 0.45;
            double widthImg = width * 0.9;
            gridPanePosImage.setAlignment(Pos.CENTER);
            gridPanePosImage.setPrefHeight(heigtPane);
            gridPanePosImage.setPrefWidth(width + 20);
            Image img = new Image(getClass().getResourceAsStream("/images/pos_capture.png"));
            ImageView imgView = new ImageView(img);
            imgView.setFitWidth(widthImg * 0.9);
            imgView.setFitHeight(heightImg);
            // Create a Rectangle for clipping
            Rectangle clip = new Rectangle(imgView.getFitWidth(), imgView.getFitHeight());
            clip.setArcWidth(20); // Rayon des coins
            clip.setArcHeight(20);
            // Clip the ImageView with the Rectangle
            imgView.setClip(clip);

            // Deferred to a later pulse of the JavaFX thread. The snapshot bakes the rounded clip
            // into a new image; the clip is then removed so it does not also cut off the drop
            // shadow added after it.
            Platform.runLater(() -> {
                // Snapshot the image to create a rounded image
                SnapshotParameters parameters = new SnapshotParameters();
                parameters.setFill(Color.TRANSPARENT); // Ensure transparency is preserved
                WritableImage roundedImage = imgView.snapshot(parameters, null);

                // Remove the clip to prevent double clipping
                imgView.setClip(null);

                // Optionally, add a DropShadow effect
                DropShadow dropShadow = new DropShadow(25, Color.ORANGERED); // Create drop shadow effect
                imgView.setEffect(dropShadow); // Apply the effect to the ImageView

                imgView.setImage(roundedImage);
            });
            StackPane root = new StackPane(imgView);

            gridPanePosImage.add(root, 0, 0);
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
        return gridPanePosImage;
    }

    /**
     * setStyle replaces the whole inline style, so hovering swaps between two complete styles.
     * They differ only in border colour, text colour and background.
     */
    public void changeButtonStyle(Button btn) {
        String IDLE_BUTTON_STYLE_KEY = "-fx-font-family: 'SF Pro Display';"
                + "-fx-font-weight: normal;"
                + "-fx-font-size: 20pt;"
                + "-fx-padding: 1px 0px 1px 0px;"
                + "-fx-background-radius: 14px;"
                + "-fx-border-radius: 14px;"
                + "-fx-border-width: 1px;"
                + "-fx-border-color: #7680AC;"
                + "-fx-spacing: 10px;"
                + "-fx-text-fill: black;"
                + "-fx-background-color: white;";
        String HOVERED_BUTTON_STYLE = "-fx-font-family: 'SF Pro Display';"
                + "-fx-font-weight: normal;"
                + "-fx-font-size: 20pt;"
                + "-fx-padding: 1px 0px 1px 0px;"
                + "-fx-background-radius: 14px;"
                + "-fx-border-radius: 14px;"
                + "-fx-border-width: 1px;"
                + "-fx-border-color: #FF7039;"
                + "-fx-spacing: 10px;"
                + "-fx-text-fill: white;"
                + "-fx-background-color: #FF7039;";

        btn.setStyle(IDLE_BUTTON_STYLE_KEY);
        btn.setOnMouseEntered(e -> btn.setStyle(HOVERED_BUTTON_STYLE));
        btn.setOnMouseExited(e -> btn.setStyle(IDLE_BUTTON_STYLE_KEY));

    }

    /**
     * Example with height 1000: main_pane gets 400, paneMode 120 and Container 200, and each of
     * the three rows gets 60. Clearing Container first stops rows from being added twice when the
     * mode is toggled again.
     */
    public void displayFranchiseForm(double height) {
        main_pane.setPrefHeight(height * 0.4);
        Container.getChildren().clear();
        Container.setVgap(15);
        paneMode.setPrefHeight(main_pane.getPrefHeight() * 0.3);
        Container.setPrefHeight(main_pane.getPrefHeight() * 0.5);
        Container.setPrefWidth(paneMode.getPrefWidth());
        pane_key.setPrefHeight(Container.getPrefHeight() * 0.3);
        pane_siret.setPrefHeight(Container.getPrefHeight() * 0.3);
        Pane_franchiseId.setPrefHeight(Container.getPrefHeight() * 0.3);
        Container.add(pane_siret, 0, 0);
        Container.add(Pane_franchiseId, 0, 1);
        Container.add(pane_key, 0, 2);

    }

    /**
     * Same sizing as the franchise form, but only the SIRET and key rows are added. The
     * franchise-id row is still resized but not shown.
     */
    public void displayRestoForm(double height) {
        main_pane.setPrefHeight(height * 0.4);
        Container.getChildren().clear();
        Container.setVgap(15);
        paneMode.setPrefHeight(main_pane.getPrefHeight() * 0.3);
        Container.setPrefHeight(main_pane.getPrefHeight() * 0.5);
        Container.setPrefWidth(paneMode.getPrefWidth());
        pane_key.setPrefHeight(Container.getPrefHeight() * 0.3);
        pane_siret.setPrefHeight(Container.getPrefHeight() * 0.3);
        Pane_franchiseId.setPrefHeight(Container.getPrefHeight() * 0.3);
        Container.add(pane_siret, 0, 0);
        Container.add(pane_key, 0, 1);

    }

    /**
     * The parameter has the same name as the field. Both listeners apply the same rule: the button
     * is enabled only while key and SIRET are both non-empty, so editing either field keeps it in
     * step.
     */
    public void setActiveBtnAction(Button btn_save) {
        // Set initial state of the disable property
        btn_save.setDisable(true);

        // Add the key listener
        key.textProperty().addListener((observable, oldValue, newValue) -> {
            if (key.getText().isEmpty() || siret.getText().isEmpty()) {
                btn_save.setDisable(true);
            } else {
                btn_save.setDisable(false);
            }
        });

        // Add the siret listener
        siret.textProperty().addListener((observable, oldValue, newValue) -> {
            if (key.getText().isEmpty() || siret.getText().isEmpty()) {
                btn_save.setDisable(true);
            } else {
                btn_save.setDisable(false);
            }
        });

    }

    /**
     * Each call creates its own single-thread scheduler, and the task runs once after two seconds.
     * Its try only guards the posting to Platform.runLater; exceptions thrown inside the posted
     * block are not caught there.
     */
    public void loadScreenAfterCheck() {
        System.out.println("+++++++++++++++++ ************ loadScreenAfterCheck ************ +++++++++++++++++");

        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.schedule(() -> {
            try {
                // After 2 seconds, run the following code on the JavaFX Application Thread
                Platform.runLater(() -> {

                    // Code to execute after the delay
                    this.setTextStart(); // started application if not start
                    KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();

                    try {
                        // A failure here is only logged, and the calls below then use whatever
                        // mainController holds.
                        mainController = ControllerFactory.create(stage, screenMode);
                    } catch (Exception ex1) {
                        Logger.getLogger(LicenceKeyController.class.getName()).log(Level.SEVERE, null, ex1);
                    }

                    // A job queue is created and started only for the five output-type screen
                    // modes listed.
                    if (screenMode != null
                            && (screenMode.equals(KitchenConstants.SCREEN_TYPE.OUTPUT)
                            || screenMode.equals(KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT) || screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME) || screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)
                            || screenMode.equals(KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT_MENU))) {
                        IJobQueue jobOqueue = new SortedJobQueue();
                        JobDao jobDao = new JobDao();
                        Utils.managerJobQueue = new ManagerJobQueue(jobOqueue, jobDao);
                        Utils.managerJobQueue.handleJobs();
                    }
                    // The database is initialised before the main controller connects, reads
                    // orders and tags, and is shown. The calls after setAppConfig keep this order.
                    initDb(appConfig, screenMode);
                    mainController.setAppConfig(appConfig);
                    mainController.connectToNotificationServer();
                    mainController.deleteOldOrders();
                    mainController.getTags();
                    mainController.init();
                    mainController.setSceneStage();
                    mainController.show();
                });
            } catch (Exception ex) {
                Logger.getLogger(LicenceKeyController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Maps codes "1" to "15" to screen mode labels, and any other code falls back to the label
     * used for "1". The label is then saved and the configuration is reloaded. A null code makes
     * the switch throw, so the catch builds an error notification, nothing is saved, and null is
     * printed.
     */
    public void setScreenType(String type_digit) {
        String type_Screen = null;

        try {
            switch (type_digit) {
                case "1":
                    type_Screen = "Ecran fabrication en bloc";
                    break;
                case "2":
                    type_Screen = "Dressage";
                    break;
                case "3":
                    type_Screen = "Ecran sortie";
                    break;
                case "4":
                    type_Screen = "Ecran fabrication par ligne";
                    break;
                case "5":
                    type_Screen = "Ecran fabrication sous produit cliquable";
                    break;
                case "6":
                    type_Screen = "Ecran Sortie Special regroupé";
                    break;
                case "7":
                    type_Screen = "Ecran Sortie Special regroupé avec nom";
                    break;
                case "8":
                    type_Screen = "Ecran Sortie Special regroupé avec nom X Livreur";
                    break;
                case "9":
                    type_Screen = "Ecran fabrication sous produit non cliquable";
                    break;
                case "10":
                    type_Screen = "Ecran fabrication par ligne V2";
                    break;
                case "11":
                    type_Screen = "Ecran fabrication V3 cliquable";
                    break;
                case "12":
                    type_Screen = "Ecran fabrication V3 non cliquable";
                    break;
                case "13":
                    type_Screen = "Ecran fabrication V4 cliquable";
                    break;
                case "14":
                    type_Screen = "Ecran fabrication V4 non cliquable";
                    break;
                case "15":
                    type_Screen = "Ecran fabrication par ligne V3";
                    break;

                default:
                    type_Screen = "Ecran fabrication en bloc";
                    break;
            }
            appConfig.setScreenMode(type_Screen);
            ConfigurationManager.INSTANCE.save(appConfig);
            ConfigurationManager.INSTANCE.refresh();
        } catch (Exception e) {
            NotifyWindow notifyWindow1 = new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Unknown screen type: ", 2500, NPosition.TOP_CENTER_FULL);
        }
        System.out.println("Screen type set to: " + type_Screen);
    }

    /**
     * A null or empty host or port leaves the current value in place. Image sync is turned on and
     * the configuration is saved in every case.
     */
    public void configureDefaultImageSyncAndMysql(String ipMysql, String port_mysql) throws IOException {

        if (ipMysql != null && !ipMysql.isEmpty()) {
            appConfig.setDbHostName(ipMysql);
        }
        if (port_mysql != null && !port_mysql.isEmpty()) {
            appConfig.setDbPort(port_mysql);
        }
        appConfig.setSynchro_images(true);
        ConfigurationManager.INSTANCE.save(appConfig);
    }

    /**
     * screenMode is a local copy, so setting it to SETTINGS only affects the check at the end of
     * this method. CLOSE_APP is set when the database settings are invalid, when Hibernate init
     * fails, or when the caller already passed SETTINGS.
     */
    public static void initDb(AppConfig appConfig, KitchenConstants.SCREEN_TYPE screenMode) {
        if (appConfig.checkDbSetting()) {
            try {
                HibernateTools.init(appConfig);
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                JOptionPane.showMessageDialog(null, Utils.getIntString("Text.error.database"), "", JOptionPane.ERROR_MESSAGE);
                screenMode = KitchenConstants.SCREEN_TYPE.SETTINGS;
            }
        } else {
            String error = appConfig.getDbSettingErrorMessage();
            JOptionPane.showMessageDialog(null, error, "", JOptionPane.ERROR_MESSAGE);
            screenMode = KitchenConstants.SCREEN_TYPE.SETTINGS;
        }

        if (screenMode == KitchenConstants.SCREEN_TYPE.SETTINGS)
        {
            Utils.CLOSE_APP = true;
        }
    }

}
