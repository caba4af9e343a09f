/*
 * Starts the JavaFX kitchen application by reading the saved configuration and setting the shared
 * token in Utils, reusing the stored token or generating one and saving it. It then tries to
 * initialise Hibernate, and switches to the settings screen when the database settings fail their
 * check or the connection fails. It builds a controller for the chosen screen type and calls
 * setAppConfig, deleteOldOrders, init and show on it in that order.
 */
package fr.brivevio.kitchen;

import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.controllers.IController;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateTools;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.StringUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import javafx.application.Application;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

/**
 * JavaFX App
 */
public class MainApp extends Application {

    private AppConfig appConfig;
    /**
     * Controller for the first screen only; other screens, such as the one opened by
     * displaySetting, get their own controllers.
     */
    private IController mainController;

    @Override
    public void start(Stage stage) throws Exception {

        // read the setting configuration file
        ConfigurationManager manager = ConfigurationManager.INSTANCE;

        // The configuration comes from the ConfigurationManager singleton, and the save below
        // writes back through that same instance.
        appConfig = manager.getAppConfig();

        if (appConfig.getTokenString() != null && !appConfig.getTokenString().isEmpty()) {
            // A stored non-empty token is reused, so the same value keeps going into the
            // notification URL built in AbstractController.
            Utils.token = appConfig.getTokenString();
        } else {
            System.out.println("+++++++++++ ConfigurationManager save++++++++++++++++++++++= ");

            Utils.token = StringUtils.getToken();

            // The new token is saved only when a database host is set; without a host it lasts for
            // this run only and a new one is made at the next start.
            if (appConfig.getDbHostName() != null && !appConfig.getDbHostName().isEmpty()) {
                appConfig.setTokenString(Utils.token);
                ConfigurationManager.INSTANCE.save(appConfig);
            }
        }

        // Starts from the configured screen type; both error branches below replace it with
        // SETTINGS so the user can correct the database settings.
        KitchenConstants.SCREEN_TYPE screenMode = appConfig.getScreenType();

        //check if setting database are corrects
        if (appConfig.checkDbSetting()) {
            try {
                //initialize hibernate
                HibernateTools.init(appConfig);
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                JOptionPane.showMessageDialog(null, "Erreur de connexion à la base des données ", "", JOptionPane.ERROR_MESSAGE);
                // The controller chain after this still runs in settings mode, including
                // deleteOldOrders.
                screenMode = KitchenConstants.SCREEN_TYPE.SETTINGS;
            }
        } else {
            String error = appConfig.getDbSettingErrorMessage();
            JOptionPane.showMessageDialog(null, error, "", JOptionPane.ERROR_MESSAGE);
            screenMode = KitchenConstants.SCREEN_TYPE.SETTINGS;
        }

        // create the appropriate  controller
        mainController = ControllerFactory.create(stage, screenMode);

        //set the appConfig
        mainController.setAppConfig(appConfig);

        //delete old orders in the database
        mainController.deleteOldOrders();

        //initialize the screen
        mainController.init();

        //show the screen
        mainController.show();
    }

    public static void main(String[] args) {
        launch(args);
    }

}
