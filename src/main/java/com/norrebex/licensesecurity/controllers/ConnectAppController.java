/*
 * Shows a licence warning screen, optionally with a form to enter an unlock code, then hands off
 * to the next kitchen screen. init reads the siret and key of record 1 and uses the shared Utils
 * flags to build one of two popups inside main_pane. The buttons either ask LicenceManager for the
 * first view, or check a typed code against one built from an MD5 digest of the siret, the key's
 * digits and today's date. A matching code stores its unlock period through SecurityCheckService.
 * Both paths end in loadScreenAfterCheck, which shows the chosen screen's controller on the FX
 * thread after a two-second delay.
 */
package com.norrebex.licensesecurity.controllers;

import com.norrebex.licensesecurity.services.LicenceManager;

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
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class ConnectAppController extends AbstractController {

    @FXML
    GridPane main_pane;

    @FXML
    Label error_message;

    private SecurityCheckDao mSecurityCheckDao;
    private MarqueNFService mMarqueNFService;
    /**
     * Both values are filled by init from record 1 and read later by the code-entry handler to
     * rebuild the expected code.
     */
    String siret;
    String Key;

    private IController mainController;
    private LicenceManager mLicenceManager;

    /**
     * Created by loadPopUpAddCode; the verification handler reads it, and that handler is attached
     * only in the same popup.
     */
    private TextField textCode;
    private Label error_text_code;

    private SecurityCheckService securityCheckService;

    /**
     * Can run more than once: loadView calls it again when the licence check still reports
     * offline, and each run rebuilds main_pane from scratch.
     */
    @Override
    public void init() {
        try {

            mMarqueNFService = MarqueNFService.getInstance();
            siret = mMarqueNFService.getMarqueNFById(1).getSiret();
            Key = mMarqueNFService.getMarqueNFById(1).getKeenio();

            // A null key becomes "-". That passes the non-empty test in generateUnlockCode and
            // adds no digits to the hashed input.
            if (Key == null) {
                Key = "-";
            }
            if (Utils.blocked_screen) {
                loadPopUpConnectApp(Utils.errorMsg, Utils.blocked_screen);
            } else if (Utils.isTemporaryPasswordUsed) {
                loadPopUpConnectApp(Utils.errorMsg, Utils.blocked_screen);
            } else {
                loadPopUpAddCode(Utils.errorMsg);
            }
            // Assigned after the popup is built. The button handlers read it only when clicked, so
            // it is set by then as long as init did not throw first.
            mLicenceManager = LicenceManager.getInstance();

        } catch (Exception ex) {
            LogToFile.log("severe", null, ex);
        }
    }

    /**
     * Fills main_pane with three rows: warning text at 60% of its height, the code field with its
     * status label at 20%, and the two buttons at 25%.
     */
    public void loadPopUpAddCode(String message_error_value) {

        // global 
        GridPane connectAppPane = new GridPane();
        connectAppPane.setPrefWidth(main_pane.getPrefWidth());
        connectAppPane.setPrefHeight(main_pane.getPrefHeight() * 0.6);
        connectAppPane.setHgap(10);
        connectAppPane.setVgap(10);
        connectAppPane.setAlignment(Pos.CENTER);

        //alert label and error message
        Label alertLabel = new Label("Attention !!");
        alertLabel.getStyleClass().addAll("text_red_fb3e3e", "text-size-80");
        alertLabel.setAlignment(Pos.CENTER);
        alertLabel.setPrefHeight(connectAppPane.getPrefHeight() * 0.3);
        alertLabel.setPrefWidth(connectAppPane.getPrefWidth());
        // error_message is the FXML label. It is re-parented into the new pane, which is why the
        // pane reuses it rather than creating a new label.
        error_message.setText(message_error_value);
        error_message.setPrefHeight(connectAppPane.getPrefHeight() * 0.7);
        error_message.setWrapText(true);

        //code 
        GridPane codePane = new GridPane();
        textCode = new TextField();
        codePane.setAlignment(Pos.CENTER);
        textCode.setPromptText("Insérez votre code temporaire ici");
        textCode.getStyleClass().add("text-size-20");

        codePane.setPrefWidth(main_pane.getPrefWidth());
        codePane.setPrefHeight(main_pane.getPrefHeight() * 0.2);
        codePane.setHgap(10);
        codePane.setVgap(10);

        error_text_code = new Label("");
        error_text_code.setPrefWidth(codePane.getPrefWidth() * 0.5);
        error_text_code.setPrefHeight(codePane.getPrefHeight() * 0.4);
        error_text_code.setAlignment(Pos.CENTER);
        error_text_code.getStyleClass().addAll("text_size_15");
        textCode.setPrefWidth(codePane.getPrefWidth() * 0.5);
        textCode.setPrefHeight(codePane.getPrefHeight() * 0.4);
        textCode.setAlignment(Pos.CENTER);

        codePane.add(error_text_code, 0, 0);
        codePane.add(textCode, 0, 1);

        connectAppPane.add(alertLabel, 0, 0);
        connectAppPane.add(error_message, 0, 1);

        // btn
        GridPane PanebtnConnect = new GridPane();
        PanebtnConnect.setPrefHeight(main_pane.getPrefHeight() * 0.25);
        PanebtnConnect.setPrefWidth(main_pane.getPrefWidth());
        PanebtnConnect.setAlignment(Pos.CENTER);
        PanebtnConnect.setHgap(20);

        //J'ai connecté
        Button btnConnect = new Button("J'AI CONNECTÉ L'APPAREIL");
        btnConnect.getStyleClass().addAll("bg_caribbean_green", "text-size-20", "bg_radius_1");
        btnConnect.setPrefWidth(PanebtnConnect.getPrefWidth() * 0.3);
        btnConnect.setPrefHeight(PanebtnConnect.getPrefHeight() * 0.3);
        // Re-queries the licence state. An offline result re-runs init, and anything else opens
        // that screen.
        btnConnect.setOnAction((event -> {
            loadView(mLicenceManager.loadFirstView());
        }));

        //Je saisis le code
        Button btnAddCode = new Button("JE SAISIS LE CODE");
        btnAddCode.getStyleClass().addAll("bg_orange", "text-size-20", "bg_radius_1");
        btnAddCode.setPrefWidth(PanebtnConnect.getPrefWidth() * 0.3);
        btnAddCode.setPrefHeight(PanebtnConnect.getPrefHeight() * 0.3);
        btnAddCode.setOnAction(mEventHandlerAddverificationCodeyAction);

        PanebtnConnect.add(btnConnect, 0, 0);
        PanebtnConnect.add(btnAddCode, 1, 0);

        // Clearing first lets a repeated init replace the previous popup instead of stacking a new
        // one under it.
        main_pane.getChildren().clear();
        main_pane.add(connectAppPane, 0, 0);
        main_pane.add(codePane, 0, 1);
        main_pane.add(PanebtnConnect, 0, 2);

    }
    /**
     * Validates the typed code. It rebuilds today's expected code, splits the input into period
     * digits and code body, and on a match records the unlock period and opens the configured
     * screen. Empty input, a malformed input or a mismatch only sets the status label.
     */
    private EventHandler mEventHandlerAddverificationCodeyAction = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            int unlockPeriod;
            String dailyCode;
            String codeVerification;

            String codeVerificationAndUnlockPeriod = textCode.getText();
            if (codeVerificationAndUnlockPeriod != null && !codeVerificationAndUnlockPeriod.isEmpty()) {
                // Uses the current date, so a code generated on another day gives a different
                // digest and is rejected.
                dailyCode = generateUnlockCode(siret, Key, new Date());

                // code layout: two digits (doubled period), daily code, last period digit
                try {
                    // Input shorter than three characters, or leading characters that are not
                    // digits, raises one of the caught exceptions and shows the invalid-code
                    // message.
                    unlockPeriod = getUnlockPeriod(codeVerificationAndUnlockPeriod);
                    codeVerification = codeVerificationAndUnlockPeriod.substring(2, codeVerificationAndUnlockPeriod.length() - 1);
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    error_text_code.setText("Veuillez saisir un code valide");
                    return;
                }
                // generateUnlockCode returns null when siret or key is missing. equals(null) is
                // false, so that case falls to the invalid-code branch.
                if (codeVerification.equals(dailyCode) && dailyCode != null) {
                    try {
                        error_text_code.setText("Chargement en cours ...");
                        error_text_code.getStyleClass().add("text_green1");
                        securityCheckService = SecurityCheckService.getInstance();

                        // The period decoded from the outer digits is handed over here. The
                        // configured screen then loads through the same delayed path as the
                        // connect button.
                        securityCheckService.setDateVerification(unlockPeriod);
                        loadScreenAfterCheck(appConfig.getScreenType());

                    } catch (Exception ex) {
                        Logger.getLogger(ConnectAppController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    error_text_code.setText("Veuillez saisir un code valide");
                }
            } else {
                error_text_code.setText("Veuillez saisir un code valide");
            }

        }
    };

    /**
     * Rebuilds the unlock period from the outer characters of the input. Example: "14" + eight
     * code characters + "3" gives r = 14, halved to 7, then the last digit is appended for "73",
     * which parses as 73. Integer division makes "15" also yield 7.
     */
    private int getUnlockPeriod(String codeVerificationAndUnlockPeriod) {
        String firstpart;
        String secondpart;
        int r;
        firstpart = codeVerificationAndUnlockPeriod.substring(0,2 );
        secondpart = codeVerificationAndUnlockPeriod.substring(codeVerificationAndUnlockPeriod.length()-1, codeVerificationAndUnlockPeriod.length());
        r = Integer.parseInt(firstpart);
        StringBuilder newFirstpart = new StringBuilder();
        newFirstpart.append(String.valueOf(r/2));
        newFirstpart.append(secondpart);
        return Integer.parseInt(newFirstpart.toString());
    }

    /**
     * Builds the warning-only layout: text at 70% of the height and, unless blocked, one row
     * holding the "connected" button.
     */
    public void loadPopUpConnectApp(String message_error_value, boolean blocked) {

        // global 
        GridPane connectAppPane = new GridPane();
        connectAppPane.setPrefWidth(main_pane.getPrefWidth());
        connectAppPane.setPrefHeight(main_pane.getPrefHeight() * 0.7);
        connectAppPane.setHgap(10);
        connectAppPane.setVgap(10);
        connectAppPane.setAlignment(Pos.CENTER);

        //alert label
        Label alertLabel = new Label("Attention !!");
        alertLabel.getStyleClass().addAll("text_red_fb3e3e", "text-size-80");
        alertLabel.setAlignment(Pos.CENTER);
        alertLabel.setPrefHeight(connectAppPane.getPrefHeight() * 0.5);
        alertLabel.setPrefWidth(connectAppPane.getPrefWidth());
        error_message.setText(message_error_value);
        error_message.setPrefHeight(connectAppPane.getPrefHeight() * 0.5);
        error_message.setWrapText(true);

        connectAppPane.add(alertLabel, 0, 0);
        connectAppPane.add(error_message, 0, 1);

        main_pane.getChildren().clear();
        main_pane.add(connectAppPane, 0, 0);

        // When blocked, only the message is shown and this screen offers no control that leaves
        // it.
        if (!blocked) {
            // btn
            GridPane PanebtnConnect = new GridPane();
            PanebtnConnect.setPrefHeight(main_pane.getPrefHeight() * 0.3);
            PanebtnConnect.setPrefWidth(main_pane.getPrefWidth());
            PanebtnConnect.setAlignment(Pos.CENTER);

            //J'ai connecté
            Button btnConnect = new Button("J'AI CONNECTÉ L'APPAREIL");
            btnConnect.getStyleClass().addAll("bg_caribbean_green", "text-size-20", "bg_radius_1");
            btnConnect.setPrefWidth(PanebtnConnect.getPrefWidth() * 0.4);
            btnConnect.setPrefHeight(PanebtnConnect.getPrefHeight() * 0.3);
            btnConnect.setOnAction((event -> {
                loadView(mLicenceManager.loadFirstView());
            }));
            PanebtnConnect.add(btnConnect, 0, 0);
            main_pane.add(PanebtnConnect, 0, 1);

        }

    }

    /**
     * Returns eight lowercase hex characters, or null when either input is null or empty or MD5 is
     * unavailable.
     */
    public String generateUnlockCode(String Siret, String KeenIo, Date date) {
        try {
            if (Siret != null && KeenIo != null && !Siret.isEmpty() && !KeenIo.isEmpty()) {
                // Keeps only the key's digits. For example, a key of "ab12c3" contributes "123" to
                // the hashed string.
                String cleanedKeenIo = KeenIo.replaceAll("[^0-9]", "");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String formattedDate = dateFormat.format(date).replaceAll("-", "");
                System.out.println("+++++++++++++++++++++++++formattedDate" + formattedDate);
                // The hashed text is the siret, then the key digits, then the date as yyyyMMdd,
                // encoded as UTF-8.
                String inputString = Siret + cleanedKeenIo + formattedDate;
                MessageDigest md5 = MessageDigest.getInstance("MD5");

                byte[] hashBytes = md5.digest(inputString.getBytes(StandardCharsets.UTF_8));
                // The MD5 hex string is 32 characters long; the code joins its first four and its
                // last four.
                String code = bytesToHex(hashBytes).substring(0, 4) + bytesToHex(hashBytes).substring(bytesToHex(hashBytes).length() - 4);
                return code;
            } else {
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts each byte to two lowercase hex digits, so the result is twice the array length.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0–255, so -1 becomes "ff" instead of a
            // sign-extended value.
            String hex = Integer.toHexString(0xff & b);
            // Values below 16 give a single digit, so 10 becomes "a" and is padded to "0a" to keep
            // every byte two characters wide.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /** Offline again: the reason is shown anew; otherwise the screen the check names opens. */
    private void loadView(KitchenConstants.SCREEN_TYPE screenMode) {
        if (screenMode == KitchenConstants.SCREEN_TYPE.OFFLINE_SCREEN_LICENSE) {
            init();
        } else {
            loadScreenAfterCheck(screenMode);
        }
    }

    /**
     * Opens the given screen after a delay. Output-type screens first get a new job queue manager,
     * then the controller is created, configured and shown.
     */
    public void loadScreenAfterCheck(KitchenConstants.SCREEN_TYPE screenMode) {
        // A new single-thread scheduler is created on each call; the task runs once, two seconds
        // later.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.schedule(() -> {
            try {
                // Building and showing scenes must happen on the JavaFX application thread, so the
                // work is posted there from the scheduler thread.
                Platform.runLater((() -> {
                    if (screenMode != null) {
                        if (screenMode.equals(KitchenConstants.SCREEN_TYPE.OUTPUT)
                                || screenMode.equals(KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT)
                                || screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME)
                                || screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY)
                                || screenMode.equals(KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT_MENU)) {
                            IJobQueue jobOqueue = new SortedJobQueue();
                            JobDao jobDao = new JobDao();
                            // Stored in the shared Utils field so other code can reach the running
                            // queue. handleJobs starts processing jobs for these output screens.
                            Utils.managerJobQueue = new ManagerJobQueue(jobOqueue, jobDao);
                            Utils.managerJobQueue.handleJobs();

                        }
                    }
                    try {
                        mainController = ControllerFactory.create(stage, screenMode);
                    } catch (Exception ex) {
                        Logger.getLogger(LicenceKeyController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // The activation screen skips database setup; every other screen initialises
                    // the database for the chosen mode before the controller starts.
                    if (screenMode != KitchenConstants.SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION) {
                        LicenceKeyController.initDb(appConfig, screenMode);
                    }
                    // The new controller needs the config before it connects to the notification
                    // server, clears old orders, loads tags and initialises itself, and it is
                    // shown only after that sequence.
                    mainController.setAppConfig(appConfig);
                    mainController.connectToNotificationServer();
                    mainController.deleteOldOrders();
                    mainController.getTags();
                    mainController.init();
                    mainController.setSceneStage();
                    mainController.show();

                }));

            } catch (Exception ex) {
                Logger.getLogger(LicenceKeyController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }, 2, TimeUnit.SECONDS);

    }

}
