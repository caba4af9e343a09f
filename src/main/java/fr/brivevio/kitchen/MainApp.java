/*
 * Boots the kitchen display as a JavaFX application. It creates a shared event bus and loads and
 * patches the configuration (token and language). It then starts the embedded database and asks
 * the licence manager which screen to open, initializing the remote database only when a licence
 * is active. For output-type screens it starts a job queue manager before the controller factory
 * builds the main controller, which is then set up and shown in a fixed order, and image
 * synchronisation starts last on a background thread. Static Swing helpers build an error window
 * whose buttons restart the application or the machine through external commands.
 */
package fr.brivevio.kitchen;

import com.norrebex.licensesecurity.services.LicenceManager;
import com.google.common.eventbus.EventBus;

import fr.norrebex.derby.dao.impl.JobDao;
import fr.norrebex.jobqueue.IJobQueue;
import fr.norrebex.jobqueue.ManagerJobQueue;
import fr.norrebex.jobqueue.SortedJobQueue;
import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.controllers.IController;
import fr.brivevio.kitchen.services.SynchronisationService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.HibernateTools;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.StringUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.stage.Stage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MainApp extends Application {

    public AppConfig appConfig;

    private IController mainController;
   
    private SynchronisationService mSynchronisationService;
    private  LicenceManager mLicenceManager;

    @Override
    public void start(Stage stage) throws Exception {
        stage.setTitle("NORREBEX KDS");
       
        // Initialiser l'Event Bus
        Utils.eventBus = new EventBus();
        //Load app config
        ConfigurationManager manager = ConfigurationManager.INSTANCE;
        // Loaded first because every later step reads appConfig.
        appConfig = manager.loadAppConfig();
        // Get Default Printer
        manager.getPrinter(appConfig);

        // A stored token is reused; otherwise StringUtils.getToken makes a new one, which is
        // written back to the config only when a database host name is set.
        if (appConfig.getTokenString() != null && !appConfig.getTokenString().isEmpty()) {
            Utils.token = appConfig.getTokenString();
        } else {          
             System.out.println("+++++++++++ ConfigurationManager save++++++++++++++++++++++= ");
            Utils.token = StringUtils.getToken();

                    if(appConfig.getDbHostName() != null && !appConfig.getDbHostName().isEmpty()){
                     
                        appConfig.setTokenString(Utils.token);
                        ConfigurationManager.INSTANCE.save(appConfig);
                        
                    }
        }

        // get app language
        if (!appConfig.isApp_language()) {
           
            // With no language flag set, French is saved and the config reloaded;
            // Utils.APP_LANGUAGE is set only if save and refresh both succeed, and a failure is
            // logged without stopping startup.
            appConfig.setMain_langue("french");
       try {
                manager.save(appConfig);
                manager.refresh();
                 Utils.APP_LANGUAGE = "french";
            } catch (Exception ex) {
               LogToFile.log("severe", ex.getMessage(), ex);
            }

        }
        //Init embaded database
        HibernateDerbyTools.init();
        
        //check Database Service and validate the license  
        mLicenceManager= LicenceManager.getInstance();
        // The screen chosen here may be null, which the check before the job queue setup
        // tolerates; Utils.licenceActivated is read right after this call.
        KitchenConstants.SCREEN_TYPE screenMode=mLicenceManager.loadFirstView();
                
        System.out.println("+++++++++++++++++Utils.licenceActivated :"+Utils.licenceActivated);
        // Only when licensed is the remote database checked; invalid settings or an exception from
        // HibernateTools.init both show an error dialog and force the SETTINGS screen.
        if (Utils.licenceActivated) {
           // Check db connection 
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
            // Set whenever the screen ends as SETTINGS while licensed, whether loadFirstView chose
            // it or a database failure forced it.
            if (screenMode == KitchenConstants.SCREEN_TYPE.SETTINGS) {
                Utils.CLOSE_APP = true;
            }
        }
        
        // The null check guards the equals calls; five output modes need the job queue, and it is
        // placed in Utils before the controller is created.
        if (screenMode != null && (screenMode.equals(KitchenConstants.SCREEN_TYPE.OUTPUT) ||
                screenMode.equals( KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT)||
                screenMode.equals( KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME)||
                screenMode.equals(KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY) ||
                screenMode.equals(KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT_MENU) )
                ) {
            // Jobs are held in a sorted queue backed by JobDao, and handleJobs is called as soon
            // as the manager exists.
            IJobQueue jobOqueue = new SortedJobQueue();
            JobDao jobDao=new JobDao();           
            Utils.managerJobQueue = new ManagerJobQueue(jobOqueue,jobDao);
          
            Utils.managerJobQueue.handleJobs();
        }
        //Init main view
        mainController = ControllerFactory.create(stage, screenMode);
        // The config is set before the controller connects to the notification server, deletes old
        // orders, loads tags and runs init, and show comes only after init.
        mainController.setAppConfig(appConfig);        
        // Connection au serveur de notification.
        mainController.connectToNotificationServer();        
        // Supprimer les anciennes commandes.
        if(appConfig.getDeleteOldOrdersOnStartup()){
            mainController.deleteOldOrders();
        }        
        // Récuperatin des étiquettes (Tags)
        mainController.getTags();
        mainController.init();      
        // showing main view
        mainController.show();
        // Data recovery from postgre server 
        if(appConfig.isStats_online()){               
                // Recovery errors are logged rather than thrown, so they cannot abort startup
                // after the view is already shown.
                try {
                    mainController.postgreDataRecovery();
                } catch (Exception e) {
                      Logger.getLogger(MainApp.class.getName()).log(Level.SEVERE, null, e);
                 }   
        }
        // Called last so image synchronisation starts only after the main view is on screen.
        SynchronizeImages();
    }

    /**
     * launch builds the JavaFX application and calls start on the FX application thread.
     */
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Synchroniser les images
     *
     */
    private void SynchronizeImages() {
        System.out.println("+++++++++++++++++++++++SynchronizeImages++++++++++++");
       // Runs on its own thread so start returns. Exceptions inside the thread are logged, and
       // the outer catch covers only creating and starting it.
       if(appConfig.isSynchro_images()){
            try {
                     new Thread(() -> {
                            try {
                                // The service is fetched and stored in the field from the
                                // background thread, not the FX thread.
                                mSynchronisationService = SynchronisationService.getInstance();
                                mSynchronisationService.synchronizeImages(appConfig);
                            } catch (Exception e) {
                                Logger.getLogger(MainApp.class.getName()).log(Level.SEVERE, null, e);
                            }
                        }).start(); 
           } catch (Exception ex) {
                  Logger.getLogger(MainApp.class.getName()).log(Level.SEVERE, null, ex);
              }
       }
             
    }

    // Show Database Error Dialog
    private static void showDBErrorDialog() {
        // EXIT_ON_CLOSE makes closing this window end the whole JVM, not just the dialog.
        JFrame frame = new JFrame("Database Error");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 150);
        frame.setLayout(new BorderLayout());

        JLabel label = new JLabel("There is a problem with the database connection.", SwingConstants.CENTER);
        frame.add(label, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton restartAppButton = new JButton("Restart Application");
        // Listeners run on the Swing event thread: restartApplication moves its work to a new
        // thread, while restartWindows runs its command and waits on the event thread.
        restartAppButton.addActionListener(e -> restartApplication());
        buttonPanel.add(restartAppButton);

        JButton restartWindowsButton = new JButton("Restart Windows");
        restartWindowsButton.addActionListener(e -> restartWindows());
        buttonPanel.add(restartWindowsButton);

        frame.add(buttonPanel, BorderLayout.SOUTH);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    // to execute restart commande
    private static void executeCommand(String cmd) {
        try {
            // exec splits the string on whitespace and waitFor blocks until the process ends;
            // errors are printed and swallowed, so the caller never learns of a failure.
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
        } catch (IOException | InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /// restart Application 
    private static void restartApplication() {

        // System.exit runs on this thread once the restart command has ended.
        new Thread(() -> {
            try {

                // The outer PowerShell starts a second, hidden, elevated PowerShell that runs the
                // restart script; Start-Process returns once the script is launched, so waitFor
                // does not wait for the script to finish.
                String cmd = "powershell.exe -Command \"Start-Process powershell -ArgumentList '-ExecutionPolicy Bypass -File \\\"C:\\\\Program Files\\\\Procaisse-kitchen\\\\restart.ps1\\\"' -WindowStyle Hidden -Verb RunAs\"";
                Process process = Runtime.getRuntime().exec(cmd);
                process.waitFor();

            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            // Runs even when the command failed, so this instance always exits.
            System.exit(0);
        }).start();
    }

    /// Restart Windows 
    private static void restartWindows() {
        // Reboots the machine with a zero-second delay.
        executeCommand("shutdown -r -t 0");
    }
}
