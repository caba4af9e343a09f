/*
 * Drives the settings window through its real controls on the JavaFX thread. Each test opens a
 * fresh StartController through open, or through unlocked, which also types the daily code. It
 * then acts on the window inside fx calls and checks the controls, the notices seen and the
 * properties file on disk. Notices are caught by a window listener registered once in setUp, which
 * copies the label texts of each new Popup into the shared notices list. notice reads and clears
 * that list, so each check covers only what happened since the previous check or open.
 */
package fr.brivevio.kitchen.controllers;

import static fr.brivevio.kitchen.ScreenTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.ScreenTestSupport;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings window as a screen's settings button opens it (AbstractController.displaySetting),
 * with the keypad, the controls filled from kitchen.properties, Save, the dependent fields and the
 * order buttons, on kitchen_test.
 */
class StartControllerTest {

    /**
     * Config loaded by TestSupport.init; every test opens the window from it, and restoreSettings
     * writes it back over whatever the tests saved.
     */
    private static AppConfig appConfig;
    /**
     * Token as found before the suite, null included, so restoreSettings can put it back
     * unchanged.
     */
    private static String token;
    /** The texts of the notices (NotifyPopUp) shown. */
    private static final List<String> notices = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        appConfig = TestSupport.init();
        token = Utils.token;
        if (token == null) {
            // MainApp sets the token before any screen; save writes it back.
            Utils.token = "test-token";
        }
        // The listener is added on the FX thread, where Window.getWindows changes. It records text
        // when a Popup is added, so a notice hidden later still counts. Only Labels that are
        // direct children of the popup content are read.
        fx(() -> {
            Window.getWindows().addListener((ListChangeListener<Window>) change -> {
                while (change.next()) {
                    change.getAddedSubList().stream().filter(Popup.class::isInstance)
                            .flatMap(popup -> ((Popup) popup).getContent().stream()).filter(Label.class::isInstance)
                            .forEach(label -> notices.add(((Label) label).getText()));
                }
            });
            return null;
        });
    }

    /** Puts back in kitchen.properties the settings the other tests run with. */
    @AfterAll
    static void restoreSettings() throws Exception {
        // Runs after every test, including the one that saves new values, so the file ends with
        // the settings the suite started from.
        ConfigurationManager.INSTANCE.save(appConfig);
        Utils.token = token;
    }

    @Test
    void wrongCodeKeepsSettingsLocked() throws Exception {
        // A wrong code and an empty code must each leave the login pane in place and raise their
        // own notice.
        StartController settings = open(appConfig);
        fx(() -> type(settings, "1234"));
        assertTrue(locked(settings));
        assertTrue(notice("Mot de passe incorrect. Veuillez vérifier votre saisie et réessayer"));
        fx(() -> {
            // Four deletes clear the four digits typed before, so OK is then pressed on an empty
            // entry.
            for (int i = 0; i < 4; i++) {
                settings.btn_delete.fire();
            }
            return type(settings, "");
        });
        assertTrue(locked(settings));
        assertTrue(notice("Veuillez saisir votre mot de passe pour continuer"));
    }

    @Test
    void dailyCodeOpensSettingsFilledFromKitchenProperties() throws Exception {
        StartController settings = open(appConfig);
        // a digit too many, taken back with the delete key
        fx(() -> {
            press(settings, Utils.generatorDailyCode() + "7");
            settings.btn_delete.fire();
            return null;
        });
        // type with an empty string only presses OK, so the entry checked is the daily code left
        // after the delete.
        fx(() -> type(settings, ""));
        assertFalse(locked(settings));
        // Each control must show the value of the config passed to open.
        assertEquals(appConfig.getDbName(), settings.dbName.getText());
        assertEquals(appConfig.getScreenMode(), settings.types.getValue());
        assertEquals(appConfig.isShowAtSpot(), settings.at_spot.isSelected());
        assertEquals(String.valueOf(appConfig.getPreparationTime()), settings.preparation_time.getText());
    }

    @Test
    void saveWritesTheControlsAndARestartReadsThemBack() throws Exception {
        // Read before any save, so the last check can show that the rewrite keeps a key with no
        // control.
        String licenceServer = saved().getProperty("licence.server.url");
        StartController settings = unlocked(appConfig);
        fx(() -> {
            // An empty database name must block the save: the stage stays shown and the file keeps
            // the old db.name.
            settings.dbName.setText("");
            save(settings).fire();
            return null;
        });
        assertTrue(notice("[dbname an empty string]"));
        assertTrue(settings.stage.isShowing());
        assertEquals(appConfig.getDbName(), saved().getProperty("db.name"));
        // no screen mode chosen, then a letter in a numeric field: a notice each, nothing saved
        fx(() -> {
            settings.dbName.setText(appConfig.getDbName());
            settings.types.getSelectionModel().clearSelection();
            save(settings).fire();
            return null;
        });
        assertTrue(notice("Merci de choisir le mode de l'ecran"));
        fx(() -> {
            settings.types.getSelectionModel().select("Ecran sortie");
            settings.number_column.setText("trois");
            save(settings).fire();
            return null;
        });
        assertTrue(notice("Merci de saisir une valeur numérique valide"));
        assertTrue(settings.stage.isShowing());

        // Each control is set to a value that maps to its own key. Booleans are written as yes or
        // no, so uber_eat off and screen_3 on show up as no and yes in the file.
        fx(() -> {
            settings.dbName.setText(appConfig.getDbName());
            settings.types.getSelectionModel().select("Ecran sortie");
            settings.screenName.setText("Passe");
            settings.number_column.setText("3");
            settings.uber_eat.setSelected(false);
            settings.screen_3.setSelected(true);
            settings.printerModel.getSelectionModel().select("EPL");
            settings.bipperPort.getSelectionModel().select("COM3");
            ((TextField) settings.screen_call_ip_pane.getChildren().get(0)).setText("127.0.0.5");
            settings.btn_screen_call_ip.fire();
            ((TextField) settings.screen_call_ip_pane.getChildren().get(1)).setText("127.0.0.6");
            save(settings).fire();
            return null;
        });
        // Only a save that passes every check closes the window.
        assertFalse(settings.stage.isShowing());
        Properties file = saved();
        assertEquals("Ecran sortie", file.getProperty("mode.screen"));
        assertEquals("Passe", file.getProperty("title.screen"));
        assertEquals("3", file.getProperty("number.columns"));
        assertEquals("no", file.getProperty("show.uber.eat"));
        assertEquals("yes", file.getProperty("screen.3"));
        assertEquals("EPL", file.getProperty("model.printer"));
        assertEquals("COM3", file.getProperty("bipper.port"));
        assertEquals("127.0.0.5,127.0.0.6", file.getProperty("screen.call.ip"));
        // a setting the window does not show is kept
        assertEquals(licenceServer, file.getProperty("licence.server.url"));

        // A new ConfigurationManager, built through its no-argument constructor opened with
        // setAccessible, reads the file again in place of an app restart rather than reusing
        // INSTANCE.
        Constructor<ConfigurationManager> restart = ConfigurationManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        StartController reopened = unlocked(restart.newInstance().loadAppConfig());
        assertEquals("Ecran sortie", reopened.types.getValue());
        assertEquals("Passe", reopened.screenName.getText());
        assertEquals("3", reopened.number_column.getText());
        assertFalse(reopened.uber_eat.isSelected());
        assertTrue(reopened.screen_3.isSelected());
        assertEquals("EPL", reopened.printerModel.getValue());
        assertEquals("COM3", reopened.bipperPort.getValue());
        // Index 1 holds the second address, so the reopened window must rebuild one field per
        // saved address.
        assertEquals("127.0.0.6", ((TextField) reopened.screen_call_ip_pane.getChildren().get(1)).getText());
    }

    @Test
    void dependentFieldsFollowScreenTypeSmsRecapPrinterAndLanguage() throws Exception {
        StartController s = unlocked(appConfig);
        // ComboBox actions come from its skin, so each choice is made on a shown tab, as a user makes it
        showTab(s, "Ecran");
        fx(() -> {
            s.types.getSelectionModel().select("Ecran sortie");
            assertFalse(s.screenFabricationName.isVisible());
            s.types.getSelectionModel().select("Ecran fabrication par ligne");
            assertTrue(s.screenFabricationName.isVisible());
            return null;
        });

        showTab(s, "Périphériques");
        fx(() -> {
            // setSelected(false) followed by fire toggles each checkbox to selected, as a click
            // does, and runs its action handler.
            s.send_sms.setSelected(false);
            s.send_sms.fire();
            s.print_recap.setSelected(false);
            s.print_recap.fire();
            return null;
        });
        ScreenTestSupport.settle();
        fx(() -> {
            assertTrue(s.pane_peripheral.getChildren().containsAll(List.of(s.model_sms_pane, s.pane_printer_recap)));
            // Each SMS model choice puts its own pane into model_sms_pane, so choosing the second
            // takes the first one out.
            s.listSmsModel.getSelectionModel().select("NEXMO");
            assertTrue(s.model_sms_pane.getChildren().contains(s.nexmo_sms_pane));
            s.listSmsModel.getSelectionModel().select("SMSMODE");
            assertTrue(s.model_sms_pane.getChildren().contains(s.smsmode_pane));
            assertFalse(s.model_sms_pane.getChildren().contains(s.nexmo_sms_pane));
            // The network type shows the IP field and USB shows the printer name field.
            s.printer_recap_type.getSelectionModel().select("Réseau");
            assertTrue(s.pane_name_ip.getChildren().contains(s.address_ip_recap));
            s.printer_recap_type.getSelectionModel().select("USB");
            assertTrue(s.pane_name_ip.getChildren().contains(s.printer_recap_name));
            // Firing both again toggles them off, which must take their panes out of
            // pane_peripheral.
            s.send_sms.fire();
            s.print_recap.fire();
            assertFalse(s.pane_peripheral.getChildren().contains(s.model_sms_pane));
            assertFalse(s.pane_peripheral.getChildren().contains(s.pane_printer_recap));

            // Each press of the add button appends exactly one field to the IP pane.
            int fields = s.screen_call_ip_pane.getChildren().size();
            s.btn_screen_call_ip.fire();
            assertEquals(fields + 1, s.screen_call_ip_pane.getChildren().size());

            // Selected and then fired turns app_language off, which hides langVendors; firing
            // again turns it back on.
            s.app_language.setSelected(true);
            s.app_language.fire();
            assertFalse(s.langVendors.isVisible());
            s.app_language.fire();
            assertTrue(s.langVendors.isVisible());
            return null;
        });
    }

    @Test
    void cancelAndDeleteAllOrdersAfterConfirmation() throws Exception {
        // Starts from empty tables with two orders, one pending and one finished, so the counts
        // below are exactly those two.
        TestSupport.clearTables();
        TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, 1);
        TestSupport.insertOrder("A Emporter", "finished", new Date(), 1, null);
        StartController settings = unlocked(appConfig);

        // Answering Cancel to the dialog must leave every order uncancelled.
        fx(() -> confirm(button(settings, "Annuler toutes les commandes"), ButtonType.CANCEL));
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE CANCELED = 1"));
        fx(() -> confirm(button(settings, "Annuler toutes les commandes"), ButtonType.OK));
        // Both orders, whatever their status, must be marked cancelled with the screen as the
        // source.
        assertEquals(2, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE CANCELED = 1 AND SOURCE_CANCEL = 'screen'"));

        // Deleting all orders must also empty the line, tag and screen line tables.
        fx(() -> confirm(button(settings, "Supprimer toutes les commandes"), ButtonType.OK));
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS"));
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM LINES_ORDER"));
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM TAG_LINE"));
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM SCREEN_LINE_NEW"));
    }

    @Test
    void cancelClosesWithoutSaving() throws Exception {
        StartController settings = unlocked(appConfig);
        fx(() -> {
            // A title no earlier save used, so finding it in the file would mean the window saved
            // on Annuler.
            settings.screenName.setText("Jamais enregistré");
            button(settings, "Annuler").fire();
            return null;
        });
        assertFalse(settings.stage.isShowing());
        assertFalse("Jamais enregistré".equals(saved().getProperty("title.screen")));
    }

    /** As AbstractController.displaySetting opens it. */
    private static StartController open(AppConfig config) throws Exception {
        // Cleared so a notice from an earlier test cannot satisfy this test's checks.
        notices.clear();
        StartController settings = fx(() -> {
            // Each call builds a new Stage, so the windows of earlier tests stay separate.
            StartController controller = (StartController) ControllerFactory.create(new Stage(), KitchenConstants.SCREEN_TYPE.SETTINGS);
            controller.setFirstView(false);
            // setAppConfig comes before init, so the controls can be filled from this config.
            controller.setAppConfig(config);
            controller.init();
            controller.show();
            return controller;
        });
        // lets the new window take the focus, which would hide a notice shown before
        ScreenTestSupport.settle();
        return settings;
    }

    private static void showTab(StartController settings, String title) throws Exception {
        fx(() -> {
            // Selecting the tab by its title shows it, so the ComboBoxes on it get their skins. An
            // unknown title selects nothing, and the checks that follow fail.
            settings.tabberPane.getTabs().stream().filter(tab -> title.equals(tab.getText()))
                    .forEach(settings.tabberPane.getSelectionModel()::select);
            return null;
        });
        ScreenTestSupport.settle();
    }

    private static StartController unlocked(AppConfig config) throws Exception {
        StartController settings = open(config);
        // Unlocks with today's code and fails the test at once if the login pane remains.
        fx(() -> type(settings, Utils.generatorDailyCode()));
        assertFalse(locked(settings));
        return settings;
    }

    /** Presses the digit keys, then OK. */
    private static Void type(StartController settings, String digits) {
        press(settings, digits);
        settings.btn_ok.fire();
        return null;
    }

    private static void press(StartController settings, String digits) {
        Button[] keys = {settings.btn0, settings.btn1, settings.btn2, settings.btn3, settings.btn4,
            settings.btn5, settings.btn6, settings.btn7, settings.btn8, settings.btn9};
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps the characters '0' to '9' onto indexes 0 to 9; for example '7'
            // fires btn7.
            keys[digit - '0'].fire();
        }
    }

    private static boolean locked(StartController settings) {
        // Both conditions together mean the login pane is shown in place of the main pane, not
        // beside it.
        return settings.parentPane.getChildren().contains(settings.login_pane)
                && !settings.parentPane.getChildren().contains(settings.midleMainPane);
    }

    private static Button save(StartController settings) {
        return button(settings, "Enregistrer");
    }

    /** The button of the top bar or of the first tab with this text. */
    private static Button button(StartController settings, String text) {
        // Searches the top bar first, then techSetMainPane, depth first. It throws
        // NoSuchElementException if no button has exactly this text.
        return Stream.of(settings.topMainPane, settings.techSetMainPane)
                .flatMap(StartControllerTest::nodes)
                .filter(node -> node instanceof Button && text.equals(((Button) node).getText()))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    private static Stream<Node> nodes(Parent parent) {
        // Yields the parent itself, followed by each descendant in depth-first order.
        return Stream.concat(Stream.of(parent), parent.getChildrenUnmodifiable().stream()
                .flatMap(node -> node instanceof Parent ? nodes((Parent) node) : Stream.of(node)));
    }

    /** Fires the button and answers its confirmation dialog. */
    private static Void confirm(Button button, ButtonType answer) {
        // Queued before firing: a dialog that waits for its answer holds fire until it closes, and
        // the queued task runs during that wait, finding each DialogPane window and pressing the
        // button for the answer.
        Platform.runLater(() -> {
            // A copy is iterated because pressing the answer closes the dialog window, which
            // changes Window.getWindows.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                    ((Button) ((DialogPane) window.getScene().getRoot()).lookupButton(answer)).fire();
                }
            }
        });
        button.fire();
        return null;
    }

    /** Whether a notice with this text was shown (it may have been hidden since) and forgets the notices. */
    private static boolean notice(String text) {
        boolean shown = notices.contains(text);
        notices.clear();
        return shown;
    }

    private static Properties saved() throws Exception {
        Properties properties = new Properties();
        // The kitchen.properties file under the user's home that the settings save writes; reading
        // it directly shows what was really saved.
        File file = new File(System.getProperty("user.home"), "procaisse-properties/kitchen.properties");
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
