/*
 * Runs a kitchen-display settings window that sits behind a numeric keypad login. init shows a top
 * bar and the keypad. loginUser checks the typed code, and on success loadSetting fills every
 * control from the inherited appConfig through loadSettingPane and swaps in the settings panes.
 * While the window is open, action handlers rebuild the peripheral, recap-printer and SMS
 * sub-panes as checkboxes and combo boxes change. valid reads every control back into a new
 * AppConfig, applies defaults and checks, and saves it through ConfigurationManager before closing
 * the stage; deleteOrders and cancelOrders act on all orders through OrderService after a
 * confirmation dialog.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.entities.TagInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.services.TagInfoService;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.notify.NotifyPopUp;
import fr.brivevio.sentry.LogToFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class StartController extends AbstractController {

    @FXML
    TextField port;
    @FXML
    ComboBox types;
    @FXML
    PasswordField password;
    @FXML
    ComboBox bipperPort;

    /**
     * Assigned from OrderService.getInstance() each time deleteOrders or cancelOrders runs, and
     * null before the first of those calls.
     */
    private OrderService orderService;
    public static String HOST_ADDRESS = "address.host";
    public static String DB_NAME = "db.name";
    public static String PORT = "port";
    public static String DB_USER_NAME = "db_username";
    public static String DB_PASSWORD = "db.password";
    public static String MODE_SCREEN = "mode.screen";
    public static String NAME_SCREEN = "name.screen";
    public static String ADDRESS_PRINTER = "address.printer";
    public static String MODEL_PRINTER = "model.printer";
    /**
     * Assigned from TagInfoService.getInstance() inside loadInfosTags.
     */
    private TagInfoService mTagInfoService;
    /**
     * Maps tag numbers 1 to 8 to the tag_1..tag_8 checkboxes. It is rebuilt on each loadInfosTags
     * call, so a lookup by a TagInfo number finds the matching box.
     */
    private HashMap<Integer, CheckBox> checkBoxTags;

    @FXML
    TextField dbHostIpAddress;
    @FXML
    TextField dbName;
    @FXML
    TextField screenName;
    @FXML
    Button buttonExit;
    @FXML
    TextField dbUserName;
    @FXML
    GridPane technicalSettingsPane;
    @FXML
    GridPane techSetMainPane;
    @FXML
    TabPane tabberPane;
    @FXML
    TextField ipPrinterAddress;
    @FXML
    ComboBox printerModel;
    @FXML
    Label label_name_screen;
    @FXML
    TextField screenFabricationName;
    @FXML
    CheckBox ingredient_included;
    @FXML
    ComboBox bddVendors;

    @FXML
    TextField screen_call_port;

    @FXML
    TextField screen_call_id;
    
    @FXML
    CheckBox stats_online;
    @FXML
    CheckBox show_alias;
    @FXML
    CheckBox show_images;
    
    @FXML
    TextField number_column;
    
    @FXML
    CheckBox add_hour_to_number_order;
    
    @FXML
    CheckBox assembleOptions;
    
    @FXML
    TextField adresse_ip_master;
    
    @FXML
    CheckBox validWithoutPrint;
    
    @FXML
    CheckBox show_image_ingredient;
    
    @FXML
    CheckBox at_spot;
    
    @FXML
    CheckBox take_away;
    
    @FXML
    CheckBox delivery;
    
    @FXML
    CheckBox uber_eat;
    
    @FXML
    CheckBox delivero;
    @FXML
    CheckBox just_eat;
    
    @FXML
    CheckBox filter_by_valid;
    
    @FXML
    TextField max_product;
    
    @FXML
    ColorPicker color_valid_product;
    
    @FXML
    TextField preparation_time;
    
    @FXML
    CheckBox drive;
    
    @FXML
    CheckBox send_sms;
    
    @FXML
    GridPane pane_send_sms;
    
    @FXML
    GridPane pane_printer;
    
    @FXML
    GridPane pane_bipper;
    @FXML
    GridPane pane_sreen_call;
    
    @FXML
    TextField sms_api_key;
    
    @FXML
    TextField sms_api_secret;
    
    
    @FXML
    TextField restaurant_name;
    
    
    @FXML
    TextField minutes_preparation;
    
    
    @FXML
    GridPane pane_peripheral;
    @FXML
    CheckBox smood;
    @FXML
    CheckBox dishop_order;

    @FXML
    CheckBox screen_1;
    @FXML
    CheckBox screen_2;
    @FXML
    CheckBox screen_3;
    @FXML
    CheckBox screen_4;
    @FXML
    CheckBox screen_5;
    @FXML
    CheckBox screen_6;
    @FXML
    CheckBox screen_7;
    @FXML
    CheckBox screen_8;
    @FXML
    CheckBox screen_9;
    @FXML
    CheckBox screen_10;
    @FXML
    CheckBox screen_11;
    @FXML
    CheckBox screen_12;
    @FXML
    CheckBox screen_13;
    @FXML
    CheckBox screen_14;
    @FXML
    CheckBox screen_15;
    @FXML
    CheckBox screen_16;

    @FXML
    TextField address_ip_recap;
    @FXML
    ComboBox printer_recap_name;

    @FXML
    TextField printer_recap_width;

    @FXML
    ComboBox printer_recap_type;

    @FXML
    GridPane pane_name_ip;
    @FXML
    Label label_address_ip_recap;
    @FXML
    Label label_printer_recap_name;

    @FXML
    GridPane pane_printer_recap;
    @FXML
    CheckBox print_recap;
//numbers_tags
    @FXML
    GridPane pane_number_tags;
    @FXML
    CheckBox tag_1;

    @FXML
    CheckBox tag_2;

    @FXML
    CheckBox tag_3;

    @FXML
    CheckBox tag_4;

    @FXML
    CheckBox tag_5;

    @FXML
    CheckBox tag_6;

    @FXML
    CheckBox tag_7;
    @FXML
    CheckBox tag_8;

    @FXML
    TextField sms_prefix;
    @FXML
    CheckBox show_ready_orders;
    @FXML
    CheckBox print_entire_order;
    @FXML
    TextField restaurant_phone;
    @FXML
    CheckBox show_address_customer;
    @FXML
    GridPane sms_pane;
    @FXML
    GridPane model_sms_pane;
    @FXML
    GridPane nexmo_sms_pane;
    @FXML
    GridPane smsmode_pane;
    @FXML
    GridPane common_sms_infos;

    @FXML
    ComboBox listSmsModel;
    
    @FXML
    TextArea message_sms_after_order_delivery;
    @FXML
    TextArea message_sms_after_order_takeway;
    @FXML
    TextArea message_sms_after_order_takeway_phone;
    @FXML
    
    CheckBox synchro_images;
    
//Login Settings
    @FXML
    GridPane parentPane;
    @FXML
    StackPane login_pane;
    @FXML
    Label codeLoginLabel;
    @FXML
    Label labelPassword;
    @FXML
    Button btn0;
    @FXML
    Button btn1;
    @FXML
    Button btn2;
    @FXML
    Button btn3;
    @FXML
    Button btn4;
    @FXML
    Button btn5;
    @FXML
    Button btn6;
    @FXML
    Button btn7;
    @FXML
    Button btn8;
    @FXML
    Button btn9;
    @FXML
    Button btn_ok;
    @FXML
    Button btn_delete;

    @FXML
    GridPane topMainPane;
    @FXML
    GridPane midleMainPane;
    @FXML
    FlowPane screen_call_ip_pane;
    @FXML
    Button btn_screen_call_ip;


    @FXML
    TextField number_orders_per_page;
    @FXML
    CheckBox app_language;
    @FXML
    ComboBox langVendors;
    /**
     * Holds the digits typed on the keypad, in order. labelPassword shows one asterisk per digit,
     * so writeNumber and deleteNumber keep both strings the same length.
     */
    private String password_text = "";

    /**
     * Holds one text field per screen-call address. It is created in init, appended to by
     * setScreenCallIps and addNewScreenCallIp, and joined by getScreenCallIps when valid saves.
     */
    private List<TextField> screen_call_ips;
    @FXML
    CheckBox add_typeOrder;
    @FXML
    TextField number_column_production_screen;
    @FXML
    TextField number_row_production_screen;

    @FXML
    TextField medium_preparation_time;

    @FXML
    TextField fast_preparation_time;

    @FXML
    TextField orange_alert_time;

    @FXML
    TextField red_alert_time;


    @FXML
    TextField over_time;

    @FXML
    CheckBox display_partial_orders;

    @FXML
    CheckBox reorder_prepared_items;

    @FXML
    CheckBox filter_by_supplement_suivi;

    @FXML
    CheckBox show_display_mode_switcher;

    @FXML
    CheckBox output_screen_display_all_orders;

    @FXML
    CheckBox output_screen_display_supplements;

    @FXML
    CheckBox delete_old_orders_on_startup;
    
    @FXML
    CheckBox show_phone_customer;
    @FXML
    CheckBox hide_NonSwiviOpitons;
    @FXML
    CheckBox  show_bipper_easel;
    @FXML
    CheckBox show_name_customer;

    @FXML
    CheckBox print_infos_order_in_footer;

    @FXML
    CheckBox prevent_closing_order_until_complete;

    @FXML
    CheckBox display_supplements_on_own_line;

    @FXML
    CheckBox print_total_ttc_on_ticket_recap;



    @Override
    public void init() {
        // The keypad is styled before the login view is put on screen.
        initStyleCss();
        // Clears whatever the FXML placed in parentPane, so only the login bar and keypad show
        // until loginUser succeeds; loadSetting clears it again to swap in the settings panes.
        parentPane.getChildren().clear();
        // The login view is one pixel narrower than the width reported by Utils.getSize();
        // loadSetting later uses the full width.
        double width = Utils.getSize().getWidth() - 1;
        parentPane.setPrefWidth(width);
        login_pane.setPrefWidth(width);
        // The keypad pane takes 92% of screen height, and top_Pane_Login sizes the bar at 8%, so
        // the two rows together fill the height.
        login_pane.setPrefHeight(Utils.getSize().getHeight() * 0.92);
        parentPane.add(top_Pane_Login(), 0, 0);
        parentPane.add(login_pane, 0, 1);
        // The list must exist before loadSetting reaches setScreenCallIps, which appends to it
        // rather than creating it.
        screen_call_ips = new ArrayList<>();
        Utils.loadLanguages();
        // The language combo is visible only while app_language is ticked. loadSettingPane sets
        // the same visibility once from the stored flag, and this handler keeps it in step with
        // later clicks.
        this.app_language.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                langVendors.setVisible(app_language.isSelected());
            }
        });
    }

    /**
     * Builds a fresh AppConfig from the controls and saves it only if every check passes. Any
     * early return leaves the stored configuration untouched and the window open with an orange
     * pop-up. The checks run in this order: screen mode chosen, database settings through
     * checkDbSetting, a screen name for modes starting with "R", then the numeric fields.
     */
    public void valid() {
        AppConfig config = new AppConfig();
        // An unselected combo box is stored as an empty string rather than null; the other combo
        // boxes below follow the same pattern.
        config.setPrinterModel(printerModel.getSelectionModel().getSelectedItem() == null ? "" : printerModel.getSelectionModel().getSelectedItem().toString());
        config.setPrinterIpAdress(ipPrinterAddress.getText());
        config.setDbHostName(dbHostIpAddress.getText());
        config.setDbName(dbName.getText());
        config.setDbUsernName(dbUserName.getText());
        config.setDbPassword(password.getText());
        config.setDbPort(port.getText());
        config.setScreenName(screenFabricationName.getText());
        // The screen mode is mandatory. Without it the method stops before the database settings
        // are even checked.
        if (types.getSelectionModel().getSelectedItem() == null) {
            NotifyPopUp.showPopupMessage("Merci de choisir le mode de l'ecran", stage, "#f39c12");
            return;
        }
        config.setScreenMode(types.getSelectionModel().getSelectedItem().toString());
        config.setScreenTitle(screenName.getText()==null ? "" : screenName.getText());
        config.setBipperPort(bipperPort.getSelectionModel().getSelectedItem() == null ? "" : bipperPort.getSelectionModel().getSelectedItem().toString());
        System.out.println("isApp_language() 1 :  " + app_language.isSelected());
        System.out.println("langVendors 1 : " + langVendors.getSelectionModel().getSelectedItem());

        config.setDbVendor(bddVendors.getSelectionModel().getSelectedItem() == null ? "" : bddVendors.getSelectionModel().getSelectedItem().toString());
        // With no language selected, the main language falls back to "french".
        config.setMain_langue(langVendors.getSelectionModel().getSelectedItem() == null ? "french" : langVendors.getSelectionModel().getSelectedItem().toString());
        config.setApp_language(app_language.isSelected());

        config.setScreenCallId(screen_call_id.getText() == null ? "" : screen_call_id.getText());
        config.setScreenCallPort(screen_call_port.getText() == null ? "" : screen_call_port.getText());

        // checkDbSetting decides the database rules and supplies its own message, which is shown
        // as it is.
        if (!config.checkDbSetting()) {
            NotifyPopUp.showPopupMessage(config.getDbSettingErrorMessage(), stage, "#f39c12");
            return;
        }

        // Only screen modes whose value begins with "R" require a screen name. The name checked is
        // the one from screenFabricationName (setScreenName above), not screenName, which went to
        // setScreenTitle.
        if (config.getScreenMode().startsWith("R") && (null == config.getScreenName() || config.getScreenName().isEmpty())) {
            NotifyPopUp.showPopupMessage("Merci de saisir le nom de l'ecran", stage, "#f39c12");
            return;
        }
        config.setIngredientIncluded(ingredient_included.isSelected());

        config.setStats_online(stats_online.isSelected());
        config.setShowAlias(show_alias.isSelected());
        config.setShowImages(show_images.isSelected());

        // Every Integer.parseInt in this block shares one catch. A blank field takes the default
        // written beside it, while any non-numeric text aborts the whole save. For example,
        // max_product "" becomes 12, but "12a" shows the numeric-value warning and nothing is
        // saved.
        try {
        config.setNumberColumn(Integer.parseInt(number_column.getText().isEmpty() ? "2" : number_column.getText()));
        // Delay and urgent time are fixed at 10 and 8 here; no control supplies them.
        config.setDelayOrder(10);
        config.setUrgentTime(8);
        config.setAddHourToNumberOrder(add_hour_to_number_order.isSelected());
        config.setAssembleOtpions(assembleOptions.isSelected());
        config.setAddressIpCaisse(adresse_ip_master.getText() == null ? "" : adresse_ip_master.getText());
        config.setValidWithoutPrint(validWithoutPrint.isSelected());
        
        config.setShowImageIngredient(show_image_ingredient.isSelected());
        
        config.setShowAtSpot(at_spot.isSelected());
        config.setShowTakeAway(take_away.isSelected());
        config.setShowDelivery(delivery.isSelected());
        
        config.setShowUberEat(uber_eat.isSelected());
        config.setShowDelivero(delivero.isSelected());
        config.setShowJustEat(just_eat.isSelected());
                
        config.setFilterByValid(filter_by_valid.isSelected());
        config.setMaxProduct(Integer.parseInt((max_product.getText() == null || max_product.getText().isEmpty()) ? "12":max_product.getText()));
        
        // JavaFX Color.toString() returns "0x" followed by eight hex digits for red, green, blue
        // and opacity, and characters 2 to 7 keep the RGB part. For example, pure red gives
        // "0xff0000ff", which is stored as "#ff0000". loadSettingPane reads it back with
        // Color.web.
        config.setColorValidProduct("#" + color_valid_product.getValue().toString().substring(2, 8));
        
        // A null or blank preparation time defaults to 15.
        config.setPreparationTime(Integer.parseInt((preparation_time.getText() != null && !preparation_time.getText().isEmpty()) ? preparation_time.getText() : "15"));
        
        config.setShowDrive(drive.isSelected());
        
        config.setSendSms(send_sms.isSelected());
        config.setSmsApiKey(sms_api_key.getText());
        config.setSmsApiSecret(sms_api_secret.getText());
        config.setRestaurantName(restaurant_name.getText());
        config.setShowSmood(smood.isSelected());
        
        // The second screen-call address is always stored empty. The addresses themselves go
        // through setScreenCallIp, at the getScreenCallIps call further down.
        config.setScreenCallIp2("");
        config.setScreen_1(screen_1.isSelected());
        config.setScreen_2(screen_2.isSelected());
        config.setScreen_3(screen_3.isSelected());
        config.setScreen_4(screen_4.isSelected());
        config.setScreen_5(screen_5.isSelected());
        config.setScreen_6(screen_6.isSelected());
        config.setScreen_7(screen_7.isSelected());
        config.setScreen_8(screen_8.isSelected());
        config.setScreen_9(screen_9.isSelected());
        config.setScreen_10(screen_10.isSelected());
        config.setScreen_11(screen_11.isSelected());
        config.setScreen_12(screen_12.isSelected());
        config.setScreen_13(screen_13.isSelected());
        config.setScreen_14(screen_14.isSelected());
        config.setScreen_15(screen_15.isSelected());
        config.setScreen_16(screen_16.isSelected());

        config.setAddress_ip_recap(address_ip_recap.getText() == null ? "" : address_ip_recap.getText());
        config.setPrinter_recap_name(printer_recap_name.getSelectionModel().getSelectedItem() == null ? "" : printer_recap_name.getSelectionModel().getSelectedItem().toString());
        // The recap printer width is kept as text. Only null maps to "48"; an empty field is saved
        // as "".
        config.setPrinter_recap_width(printer_recap_width.getText()==null? "48" : printer_recap_width.getText());
        config.setPrinter_recap_type(printer_recap_type.getSelectionModel().getSelectedItem() == null ? "" : printer_recap_type.getSelectionModel().getSelectedItem().toString());

        config.setPrint_recap(print_recap.isSelected());

        config.setTag_1(tag_1.isSelected());
        config.setTag_2(tag_2.isSelected());
        config.setTag_3(tag_3.isSelected());
        config.setTag_4(tag_4.isSelected());
        config.setTag_5(tag_5.isSelected());
        config.setTag_6(tag_6.isSelected());
        config.setTag_7(tag_7.isSelected());
        config.setTag_8(tag_8.isSelected());

        // Only a null prefix becomes "33"; an empty field is saved empty.
        config.setSmsPrefix(sms_prefix.getText()==null?"33":sms_prefix.getText());

        config.setShow_ready_orders(show_ready_orders.isSelected());

        config.setPrint_entire_order(print_entire_order.isSelected());

        config.setShowDishopOrder(dishop_order.isSelected());

        config.setRestaurantPhone(restaurant_phone.getText() == null ? "" : restaurant_phone.getText());

        config.setShow_address_customer(show_address_customer.isSelected());

        config.setModelSMS(listSmsModel.getSelectionModel().getSelectedItem() == null ? "" : listSmsModel.getSelectionModel().getSelectedItem().toString());

        config.setMessage_sms_after_order_delivery(message_sms_after_order_delivery.getText() == null ? "" : message_sms_after_order_delivery.getText());
        config.setMessage_sms_after_order_takeaway(message_sms_after_order_takeway.getText() == null ? "" : message_sms_after_order_takeway.getText());
        config.setMessage_sms_after_order_takeaway_phone(message_sms_after_order_takeway_phone.getText() == null ? "" : message_sms_after_order_takeway_phone.getText());
        
        config.setSynchro_images(synchro_images.isSelected());

        config.setApp_language(app_language.isSelected());

        // All screen-call address fields are joined into one comma-separated string; see
        // getScreenCallIps.
        config.setScreenCallIp(getScreenCallIps());

        // The same blank-means-default rule covers the layout and timing fields: orders per page
        // 5, production columns 2, rows 2, preparation minutes 15, medium 10, fast 5, orange alert
        // 7, red alert 10.
        config.setNumberOrdersByPage(Integer.parseInt(number_orders_per_page.getText().isEmpty() ? "5": number_orders_per_page.getText()));
        
        config.setAdd_typeOrder(add_typeOrder.isSelected());
        
        config.setNumberColumnProductionScreen(Integer.parseInt(number_column_production_screen.getText().isEmpty() ? "2": number_column_production_screen.getText()));
        config.setNumberRowProductionScreen(Integer.parseInt(number_row_production_screen.getText().isEmpty() ? "2": number_row_production_screen.getText()));
        config.setNumberMinutes_preparation(Integer.parseInt(minutes_preparation.getText().isEmpty() ? "15": minutes_preparation.getText()));
        config.setMediumPreparationTime(Integer.parseInt(medium_preparation_time.getText().isEmpty() ? "10": medium_preparation_time.getText()));
        config.setFastPreparationTime(Integer.parseInt(fast_preparation_time.getText().isEmpty() ? "5": fast_preparation_time.getText()));
        config.setOrangeAlertTime(Integer.parseInt(orange_alert_time.getText().isEmpty() ? "7": orange_alert_time.getText()));
        config.setRedAlertTime(Integer.parseInt(red_alert_time.getText().isEmpty() ? "10": red_alert_time.getText()));
        } catch (NumberFormatException ex) {
            NotifyPopUp.showPopupMessage("Merci de saisir une valeur numérique valide", stage, "#f39c12");
            return;
        }

        // These checkbox flags come after the numeric block, so they are read only when every
        // number parsed.
        config.setDisplayPartialOrders(display_partial_orders.isSelected());
        config.setReorderPreparedItems(reorder_prepared_items.isSelected());
        config.setFilterBySupplementSuivi(filter_by_supplement_suivi.isSelected());
        config.setShowDisplayModes(show_display_mode_switcher.isSelected());
        config.setOutputScreenDisplayAllOrders(output_screen_display_all_orders.isSelected());
        config.setOutputScreenDisplaySupplements(output_screen_display_supplements.isSelected());
        config.setDeleteOldOrdersOnStartup(delete_old_orders_on_startup.isSelected());
        config.setPreventClosingOrderUntilComplete(prevent_closing_order_until_complete.isSelected());
        config.setDisplaySupplementsOnOwnLine(display_supplements_on_own_line.isSelected());
        config.setPrintTotalTtcOnTicketRecap(print_total_ttc_on_ticket_recap.isSelected());
        config.setShow_phone_customer(show_phone_customer.isSelected());
        config.SetShow_NonSwiviOpitons(hide_NonSwiviOpitons.isSelected());
        config.setShowBipperEasel(show_bipper_easel.isSelected());
        config.setShowNameCustomer(show_name_customer.isSelected());
        config.setPrintInfosOrderInFooter(print_infos_order_in_footer.isSelected());

        try {
            // save is followed by refresh so the running application picks up what was written.
            // The stage closes only after both succeed.
            ConfigurationManager.INSTANCE.save(config);
            ConfigurationManager.INSTANCE.refresh();
            stage.close();

            // When Utils.CLOSE_APP is set, a successful save also ends the application through
            // exit().
            if (Utils.CLOSE_APP) {
                exit();
            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
            NotifyPopUp.showPopupMessage("Erreur de connection due à l'erreur générique suivante : '" + ex.getMessage() + "'", stage, "#c0392b");
        }
    }

    /**
     * Asks for confirmation, then removes every order through OrderService.deleteAllOrders. A
     * green pop-up reports success; an exception is logged and reported in red.
     */
    public void deleteOrders() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Supprimer toute les commandes");
        alert.setContentText("êtes-vous sûr?");
        Optional<ButtonType> result = alert.showAndWait();
        // showAndWait returns the pressed button, and only OK leads to the deletion.
        if (result.get() == ButtonType.OK) {
            try {
                orderService = OrderService.getInstance();
                orderService.deleteAllOrders();
                NotifyPopUp.showPopupMessage("Toutes les commandes sont supprimé", stage, "#2ecc71");
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                NotifyPopUp.showPopupMessage("Une erreur est servenu", stage, "#c0392b");
            }

        }

    }

    /**
     * Follows the same flow as deleteOrders but calls cancelAllOrders, so orders are cancelled
     * rather than removed.
     */
    public void cancelOrders() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Annuler toute les commandes");
        alert.setContentText("êtes-vous sûr?");
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            try {
                orderService = OrderService.getInstance();
                orderService.cancelAllOrders();
                NotifyPopUp.showPopupMessage("Toutes les commandes sont annulé", stage, "#2ecc71");
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                NotifyPopUp.showPopupMessage("Une erreur est servenu", stage, "#c0392b");
            }

        }

    }

    /**
     * Closes the window without saving; nothing read from the controls is kept.
     */
    public void cancel(ActionEvent actionEvent) {
        stage.close();
    }

    /**
     * Shows the fabrication-screen name label and field only when the chosen mode starts with
     * "Ecran fabrication". A null selection hides them.
     */
    public void testType() {
        String type = (String) types.getSelectionModel().getSelectedItem();
        if (type != null && type.startsWith("Ecran fabrication")) {
            label_name_screen.setVisible(true);
            screenFabricationName.setVisible(true);
        } else {
            label_name_screen.setVisible(false);
            screenFabricationName.setVisible(false);
        }
    }

    /**
     * Rebuilds the peripheral pane when the send-SMS checkbox is clicked, so the SMS model pane
     * appears or disappears.
     */
    private EventHandler sendSmsHandle = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            if (event.getSource() instanceof CheckBox) {
                loadNodesPeripheral();
            }
        }
    };

    /**
     * Redraws the SMS provider panes when a model is picked in listSmsModel.
     */
    private EventHandler chooseSMSmodeHandle = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            if (event.getSource() instanceof ComboBox) {
                selectModeSMS();
            }
        }
    };

    /**
     * Rebuilds pane_peripheral from scratch in a fixed order: printer, bipper, screen call, recap
     * checkbox, optional recap printer pane, SMS pane, then the optional SMS model pane. Clearing
     * first lets the same nodes be added again on every call. With print_recap ticked the SMS pane
     * lands on row 5, otherwise on row 4.
     */
    private void loadNodesPeripheral() {

        int row = 0;
        pane_peripheral.getChildren().clear();
        pane_peripheral.add(pane_printer, 0, row++);
        pane_peripheral.add(pane_bipper, 0, row++);
        pane_peripheral.add(pane_sreen_call, 0, row++);

        pane_peripheral.add(print_recap, 0, row++);

        if (print_recap.isSelected()) {
            pane_peripheral.add(pane_printer_recap, 0, row++);
        }

        pane_peripheral.add(sms_pane, 0, row++);

        if (send_sms.isSelected()) {
            listSmsModel.setVisible(true);
            // The model pane takes the next row without incrementing the counter, since nothing
            // follows it.
            pane_peripheral.add(model_sms_pane, 0, row);
            // Fills the model pane for whatever provider is currently selected.
            selectModeSMS();
        } else {
            // Emptying the model pane as well as hiding the list leaves no provider fields on
            // screen when SMS is turned off.
            model_sms_pane.getChildren().clear();
            listSmsModel.setVisible(false);
        }
    }

    /**
     * Swaps the single row of pane_name_ip between the USB printer-name combo and the network
     * address field. Only the exact value "USB" shows the name combo; any other type, such as
     * "Réseau", shows the address field. It expects a type to be selected: printerTypeHandle
     * checks for null first, and loadSettingPane selects one from the config with "USB" as
     * fallback.
     */
    private void loadViewPrinter() {
        if (printer_recap_type.getSelectionModel().getSelectedItem().toString().equals("USB")) {
            pane_name_ip.getChildren().clear();
            pane_name_ip.add(label_printer_recap_name, 0, 0);
            pane_name_ip.add(printer_recap_name, 1, 0);
        } else {
            pane_name_ip.getChildren().clear();
            pane_name_ip.add(label_address_ip_recap, 0, 0);
            pane_name_ip.add(address_ip_recap, 1, 0);
        }
    }
    /**
     * Fires when the recap printer type changes, and skips null selections before calling
     * loadViewPrinter.
     */
    private EventHandler printerTypeHandle = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            if (printer_recap_type.getSelectionModel().getSelectedItem() != null) {
                loadViewPrinter();
            }
        }
    };

    /**
     * Adds or removes the recap printer pane by rebuilding the peripheral layout when print_recap
     * is toggled.
     */
    private EventHandler printRecapHandle = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            if (event.getSource() instanceof CheckBox) {
                loadNodesPeripheral();
            }
        }
    };

    /**
     * Shows only the tag checkboxes whose number has a stored TagInfo, relabelled with that tag's
     * name. The pane is cleared first, so boxes with no matching tag stay out of view, while valid
     * still reads and saves their selected state.
     */
    private void loadInfosTags() {
        pane_number_tags.getChildren().clear();
        checkBoxTags = new HashMap<>();
        checkBoxTags.put(1, tag_1);

        checkBoxTags.put(2, tag_2);

        checkBoxTags.put(3, tag_3);

        checkBoxTags.put(4, tag_4);

        checkBoxTags.put(5, tag_5);

        checkBoxTags.put(6, tag_6);

        checkBoxTags.put(7, tag_7);

        checkBoxTags.put(8, tag_8);

        mTagInfoService = TagInfoService.getInstance();
        try {
            List<TagInfo> tags = mTagInfoService.getTags();
            int column = 0;
            int row = 0;
            // Tags that are null, or whose number is outside 1 to 8, have no checkbox and are
            // skipped. Placement runs left to right on row 0, and when the column counter reaches
            // 8 it wraps to column 0 of row 1.
            for (TagInfo tag : tags) {
                if (tag != null && checkBoxTags.get(tag.getNumber()) != null) {
                    if (column == 8) {
                        column = 0;
                        row = 1;
                    }
                    checkBoxTags.get(tag.getNumber()).setText(tag.getName());
                    pane_number_tags.add(checkBoxTags.get(tag.getNumber()), column++, row);

                }
            }
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Fills model_sms_pane for the chosen provider. The common SMS fields always go on row 0, and
     * each of the two recognised provider values adds its own pane on row 1. Any other value shows
     * only the common fields, and no selection leaves the pane empty.
     */
    public void selectModeSMS() {
        Object smsMode = listSmsModel.getSelectionModel().getSelectedItem();
        model_sms_pane.getChildren().clear();
        if (smsMode != null) {
            model_sms_pane.add(common_sms_infos, 0, 0);
            System.out.println("++++++++++ smsMode.toString() : " + smsMode.toString());

            switch (smsMode.toString()) {
                case "NEXMO":
                    model_sms_pane.add(nexmo_sms_pane, 0, 1);
                    break;
                case "SMSMODE":
                    model_sms_pane.add(smsmode_pane, 0, 1);
                    break;
                default:
                    break;
            }
        }

    }
    
    
    /**
     * Prepares every settings control, copies the current appConfig into them, then attaches the
     * layout handlers. loadSetting runs it on each successful login.
     */
    public void loadSettingPane() {
        // Tag labels and placement come from the stored tags; their selected state is set further
        // down from appConfig.
        loadInfosTags();
        Image image = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());
        buttonExit.setGraphic(new ImageView(image));

        // A fixed list of 18 port names is offered for the bipper: eight COM, four LPT and six
        // /dev/ttys entries.
        List<String> ports = new ArrayList<>();
        ports.add("COM1");
        ports.add("COM2");
        ports.add("COM3");
        ports.add("COM4");
        ports.add("COM5");
        ports.add("COM6");
        ports.add("COM7");
        ports.add("COM8");

        ports.add("LPT1");
        ports.add("LPT2");
        ports.add("LPT3");
        ports.add("LPT4");


        ports.add("/dev/ttys0");
        ports.add("/dev/ttys1");
        ports.add("/dev/ttys2");
        ports.add("/dev/ttys3");
        ports.add("/dev/ttys4");
        ports.add("/dev/ttys5");

        ObservableList<String> data = FXCollections.observableArrayList(ports);
        bipperPort.setItems(data);
        List<String> printers_name = new ArrayList<>();
        // With null flavor and attributes, javax.print returns every print service the system
        // knows. Their names feed the recap-printer combo.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printerWindows : printServices) {
            printers_name.add(printerWindows.getName());
        }
        ObservableList<String> data_printer = FXCollections.observableArrayList(printers_name);
        printer_recap_name.setItems(data_printer);
        // These are the two recap printer types; "USB" is the exact value loadViewPrinter tests
        // for.
        printer_recap_type.getItems().add("USB");
        printer_recap_type.getItems().add("Réseau");
        // Emptied here; loadViewPrinter below adds the row that matches the selected type.
        pane_name_ip.getChildren().clear();
        // When no configuration is loaded, the controls keep their FXML defaults and only the
        // lists above are filled.
        if (appConfig != null) {
            dbHostIpAddress.setText(appConfig.getDbHostName());
            dbName.setText(appConfig.getDbName());
            port.setText(appConfig.getDbPort());
            dbUserName.setText(appConfig.getDbUsernName());
            password.setText(appConfig.getDbPassword());
            types.getSelectionModel().select(appConfig.getScreenMode());
            screenName.setText(appConfig.getScreenTitle());
            printerModel.getSelectionModel().select(appConfig.getPrinterModel());
            ipPrinterAddress.setText(appConfig.getPrinterIpAdress());
            screenFabricationName.setText(appConfig.getScreenName());
            bipperPort.getSelectionModel().select(appConfig.getBipperPort());
            ingredient_included.setSelected(appConfig.isIngredientIncluded());

            bddVendors.getSelectionModel().select(appConfig.getDbVendor());
            System.out.println("isApp_language() " + appConfig.isApp_language());
            System.out.println("langVendors " + appConfig.getMain_langue());
            app_language.setSelected(appConfig.isApp_language());
            langVendors.getSelectionModel().select(appConfig.getMain_langue());
            screen_call_port.setText(appConfig.getScreenCallPort());

            screen_call_id.setText(appConfig.getScreenCallId());

            
            stats_online.setSelected(appConfig.isStats_online());
            show_alias.setSelected(appConfig.isShowAlias());
            show_images.setSelected(appConfig.isShowImages());

            number_column.setText(String.valueOf(appConfig.getNumberColumn()));
            
            add_hour_to_number_order.setSelected(appConfig.isAddHourToNumberOrder());
            
            assembleOptions.setSelected(appConfig.isAssembleOtpions());
            
            adresse_ip_master.setText(appConfig.getAddressIpCaisse());
            
            validWithoutPrint.setSelected(appConfig.isValidWithoutPrint());
            
            show_image_ingredient.setSelected(appConfig.isShowImageIngredient());
            
            at_spot.setSelected(appConfig.isShowAtSpot());
            take_away.setSelected(appConfig.isShowTakeAway());
            delivery.setSelected(appConfig.isShowDelivery());
            uber_eat.setSelected(appConfig.isShowUberEat());
            delivero.setSelected(appConfig.isShowDelivero());
            just_eat.setSelected(appConfig.isShowJustEat());
            
            filter_by_valid.setSelected(appConfig.isFilterByValid());
            
            max_product.setText(String.valueOf(appConfig.getMaxProduct()));
            
            // Color.web parses the "#rrggbb" string that valid stores.
            Color color = Color.web(appConfig.getColorValidProduct());
            color_valid_product.setValue(color);
            
            preparation_time.setText(String.valueOf(appConfig.getPreparationTime()));
            
            drive.setSelected(appConfig.isShowDrive());
            
            send_sms.setSelected(appConfig.isSendSms());
            sms_api_key.setText(appConfig.getSmsApiKey());
            sms_api_secret.setText(appConfig.getSmsApiSecret());
            
            restaurant_name.setText(appConfig.getRestaurantName());
            
            smood.setSelected(appConfig.isShowSmood());
                                               
            screen_1.setSelected(appConfig.isScreen_1());
            screen_2.setSelected(appConfig.isScreen_2());
            screen_3.setSelected(appConfig.isScreen_3());
            screen_4.setSelected(appConfig.isScreen_4());
            screen_5.setSelected(appConfig.isScreen_5());
            screen_6.setSelected(appConfig.isScreen_6());
            screen_7.setSelected(appConfig.isScreen_7());
            screen_8.setSelected(appConfig.isScreen_8());
            screen_9.setSelected(appConfig.isScreen_9());
            screen_10.setSelected(appConfig.isScreen_10());
            screen_11.setSelected(appConfig.isScreen_11());
            screen_12.setSelected(appConfig.isScreen_12());
            screen_13.setSelected(appConfig.isScreen_13());
            screen_14.setSelected(appConfig.isScreen_14());
            screen_15.setSelected(appConfig.isScreen_15());
            screen_16.setSelected(appConfig.isScreen_16());

            
            
            print_recap.setSelected(appConfig.isPrint_recap());
            address_ip_recap.setText(appConfig.getAddress_ip_recap());
            printer_recap_name.getSelectionModel().select(appConfig.getPrinter_recap_name());
            
            printer_recap_width.setText(appConfig.getPrinter_recap_width());
            
            // A missing or empty stored type falls back to "USB", so loadViewPrinter below has a
            // selection in this branch.
            printer_recap_type.getSelectionModel().select(appConfig.getPrinter_recap_type() != null && !appConfig.getPrinter_recap_type().isEmpty() ? appConfig.getPrinter_recap_type() : "USB");

            tag_1.setSelected(appConfig.isTag_1());

            tag_2.setSelected(appConfig.isTag_2());

            tag_3.setSelected(appConfig.isTag_3());

            tag_4.setSelected(appConfig.isTag_4());

            tag_5.setSelected(appConfig.isTag_5());

            tag_6.setSelected(appConfig.isTag_6());

            tag_7.setSelected(appConfig.isTag_7());

            tag_8.setSelected(appConfig.isTag_8());
            
            sms_prefix.setText(appConfig.getSmsPrefix());
            
            dishop_order.setSelected(appConfig.isShowDishopOrder());
            
            restaurant_phone.setText(appConfig.getRestaurantPhone());
            show_ready_orders.setSelected(appConfig.isShow_ready_orders());
            print_entire_order.setSelected(appConfig.isPrint_entire_order());
            show_address_customer.setSelected(appConfig.isShow_address_customer());
            listSmsModel.getSelectionModel().select(appConfig.getModelSMS());
            message_sms_after_order_delivery.setText(appConfig.getMessage_sms_after_order_delivery());
            message_sms_after_order_takeway.setText(appConfig.getMessage_sms_after_order_takeaway());
            message_sms_after_order_takeway_phone.setText(appConfig.getMessage_sms_after_order_takeaway_phone());
            synchro_images.setSelected(appConfig.isSynchro_images());
            // Builds one field per stored screen-call address, or a single blank field.
            setScreenCallIps();
            number_orders_per_page.setText(String.valueOf(appConfig.getNumberOrdersByPage()));
            // The language combo's visibility follows the stored flag, matching the app_language
            // handler set in init.
            langVendors.setVisible(app_language.isSelected());
            add_typeOrder.setSelected(appConfig.isAdd_typeOrder());

            number_column_production_screen.setText(String.valueOf(appConfig.getNumberColumnProductionScreen()));
            number_row_production_screen.setText(String.valueOf(appConfig.getNumberRowProductionScreen()));
            minutes_preparation.setText(String.valueOf(appConfig.getNumberMinutes_preparation()));
            medium_preparation_time.setText(String.valueOf(appConfig.getMediumPreparationTime()));
            fast_preparation_time.setText(String.valueOf(appConfig.getFastPreparationTime()));
            orange_alert_time.setText(String.valueOf(appConfig.getOrangeAlertTime()));
            red_alert_time.setText(String.valueOf(appConfig.getRedAlertTime()));

            display_partial_orders.setSelected(appConfig.getDisplayPartialOrders());
            reorder_prepared_items.setSelected(appConfig.getReorderPreparedItems());
            filter_by_supplement_suivi.setSelected(appConfig.getFilterBySupplementSuivi());
            show_display_mode_switcher.setSelected(appConfig.getShowDisplayModes());
            output_screen_display_all_orders.setSelected(appConfig.getOutputScreenDisplayAllOrders());
            output_screen_display_supplements.setSelected(appConfig.getOutputScreenDisplaySupplements());
            delete_old_orders_on_startup.setSelected(appConfig.getDeleteOldOrdersOnStartup());
            show_phone_customer.setSelected(appConfig.isShow_phone_customer());
            hide_NonSwiviOpitons.setSelected(appConfig.isShow_NonSwiviOpitons());
            show_bipper_easel.setSelected(appConfig.isShowBipperEasel());
            show_name_customer.setSelected(appConfig.isShowNameCustomer());
            print_infos_order_in_footer.setSelected(appConfig.isPrintInfosOrderInFooter());
            prevent_closing_order_until_complete.setSelected(appConfig.getPreventClosingOrderUntilComplete());
            display_supplements_on_own_line.setSelected(appConfig.getDisplaySupplementsOnOwnLines());
            print_total_ttc_on_ticket_recap.setSelected(appConfig.getPrintTotalTtcOnTicketRecap());

        }
        // Explicit calls lay out the printer and peripheral panes for the loaded values, since the
        // handlers are attached only after this point.
        loadViewPrinter();
        // :::: set the On Action Handlers ::::::::::
        printer_recap_type.setOnAction(printerTypeHandle);

        send_sms.setOnAction(sendSmsHandle);

        print_recap.setOnAction(printRecapHandle);

        loadNodesPeripheral();
        // A ComboBox fires its action whenever its value changes, even from code. Attaching this
        // handler after the values were selected keeps the loading from triggering selectModeSMS,
        // which loadNodesPeripheral already called when SMS is on.
        listSmsModel.setOnAction(chooseSMSmodeHandle);
    }

    
        /**
         * Applies inline styles to the keypad. The code label gets the pink text colour, the digit
         * and delete buttons go through changeButtonStyle, and the OK button goes through
         * changeButtonStyleConnect, all with the same colour.
         */
        public void initStyleCss() {
            Image img = new Image(getClass().getResource("/images/login_background.png").toExternalForm());
            BackgroundImage bImg = new BackgroundImage(img, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.DEFAULT,BackgroundSize.DEFAULT);
            Background back = new Background(bImg);

            String styleCaisse = " -fx-background-color: #FFC0CB ;";
             codeLoginLabel.setStyle("-fx-font-family: Poppins, Helvetica, Arial, sans-serif;"
                    + "-fx-font-size: 27px;"
                    + "-fx-text-fill: #FFC0CB;"
                    + "-fx-font-weight: bold; "
                    + "-fx-font-style: normal;");
            
            changeButtonStyle(btn0, "#FFC0CB");
            changeButtonStyle(btn1, "#FFC0CB");
            changeButtonStyle(btn2, "#FFC0CB");
            changeButtonStyle(btn3, "#FFC0CB");
            changeButtonStyle(btn4, "#FFC0CB");
            changeButtonStyle(btn5, "#FFC0CB");
            changeButtonStyle(btn6, "#FFC0CB");
            changeButtonStyle(btn7, "#FFC0CB");
            changeButtonStyle(btn8, "#FFC0CB");
            changeButtonStyle(btn9, "#FFC0CB");
         
            changeButtonStyle(btn_delete, "#FFC0CB");
            changeButtonStyleConnect(btn_ok, "#FFC0CB");
            
            labelPassword.setStyle(" -fx-text-fill: #FFC0CB;"
                    + "    -fx-background-color :#FFFFFF;"
                    + "    -fx-font-weight: bold;"
                    + "    -fx-font-size: 25px;"
                    + "   -fx-background-radius: 50px;"
                    + "   -fx-border-radius: 50px;"
                    + "   -fx-hgap: 20px;"
                    + "   -fx-padding: 15px;"
                    + "   -fx-font-style: italic;"
                    + "    -fx-effect: dropshadow(three-pass-box, #CCCCCD, 10, 0, 0, 0);");
        }

            /**
             * Gives a keypad button a white background with coloured border and text, and inverts
             * it to a coloured background with white text while hovered. Setting the mouse
             * handlers replaces any earlier ones on the button.
             */
            public void changeButtonStyle(Button btn, String color) {
                String IDLE_BUTTON_STYLE_KEY = " -fx-font-family: Poppins, Helvetica, Arial, sans-serif;"
                        + "    -fx-font-weight:bold;"
                        + "    -fx-font-size: 26px;"
                        + "    -fx-hgap: 20px;"
                        + "    -fx-background-radius: 16px;"
                        + "    -fx-border-radius: 16px;"
                        + "    -fx-border-width: 2px;"
                        + "    -fx-border-color:" + color + ";"
                        + "    -fx-text-fill:" + color + ";"
                        + "    -fx-background-color:  #FFFFFF;"
                        + "    -fx-pref-height: 70px;"
                        + "    -fx-pref-width: 70px;";

                String HOVERED_BUTTON_STYLE = " -fx-font-family: Poppins, Helvetica, Arial, sans-serif;"
                        + "    -fx-font-weight: bold;"
                        + "    -fx-font-size: 26px;"
                        + "    -fx-hgap: 20px;"
                        + "    -fx-background-radius: 16px;"
                        + "    -fx-border-radius: 16px;"
                        + "    -fx-border-width: 2px;"
                        + "    -fx-text-fill: #FFFFFF;"
                        + "    -fx-pref-height: 70px;"
                        + "    -fx-pref-width: 70px;"
                        + "    -fx-background-color:  " + color + ";"
                        + "    -fx-border-color: " + color + ";";


                btn.setStyle(IDLE_BUTTON_STYLE_KEY);
                btn.setOnMouseEntered(e -> btn.setStyle(HOVERED_BUTTON_STYLE));
                btn.setOnMouseExited(e -> btn.setStyle(IDLE_BUTTON_STYLE_KEY));

            }


            /**
             * Does the same idle and hover swap as changeButtonStyle, with smaller text, a thicker
             * border and no fixed size, for the confirm button.
             */
            public void changeButtonStyleConnect(Button btn, String color) {
                String IDLE_BUTTON_STYLE = " -fx-font-family: Poppins, Helvetica, Arial, sans-serif;"
                        + "    -fx-font-weight: bold;"
                        + "    -fx-font-size: 24px;"
                        + "    -fx-hgap: 20px;"
                        + "    -fx-background-color: #FFFFFF;"
                        + "    -fx-background-radius: 16px;"
                        + "    -fx-border-radius: 16px;"
                        + "    -fx-border-width: 3px;"
                        + "    -fx-border-color: " + color + ";"
                        + "    -fx-text-fill:" + color + ";";

                String HOVERED_BUTTON_STYLE = " -fx-font-family: Poppins, Helvetica, Arial, sans-serif;"
                        + "    -fx-font-weight: bold;"
                        + "    -fx-font-size: 24px;"
                        + "    -fx-hgap: 20px;"
                        + "    -fx-background-color:  " + color + ";"
                        + "    -fx-background-radius: 16px;"
                        + "    -fx-border-radius: 16px;"
                        + "    -fx-border-width: 3px;"
                        + "    -fx-border-color: " + color + ";"
                        + "    -fx-text-fill: #FFFFFF;";


                btn.setStyle(IDLE_BUTTON_STYLE);
                btn.setOnMouseEntered(e -> btn.setStyle(HOVERED_BUTTON_STYLE));

                btn.setOnMouseExited(e -> btn.setStyle(IDLE_BUTTON_STYLE));
            }

    /**
     * Builds the login top bar. The left half holds a back button that closes the stage, the right
     * half an exit button that calls exit(), each 20% of its half's width, and the bar is 8% of
     * screen height. The local topMainPane is a new pane, separate from the FXML field of the same
     * name that loadSetting shows after login.
     */
    private GridPane top_Pane_Login() {
        GridPane topMainPane = new GridPane();
        topMainPane.setPrefHeight(Utils.getSize().getHeight() * 0.08);
        topMainPane.setPrefWidth(Utils.getSize().getWidth());

        GridPane leftPane = new GridPane();
        leftPane.setPrefHeight(topMainPane.getPrefHeight());
        leftPane.setPrefWidth(topMainPane.getPrefWidth() * 0.5);
        leftPane.setAlignment(Pos.CENTER_LEFT);
        leftPane.setPadding(new Insets(3, 0, 0, 3));
        Button btn_back = new Button("");

        btn_back.setPrefWidth(leftPane.getPrefWidth() * 0.20);
        btn_back.setPrefHeight(leftPane.getPrefHeight());
        leftPane.add(btn_back, 0, 0);
        Image image_hack = new Image(getClass().getResource("/images/back-arrow.png").toExternalForm());
        btn_back.setGraphic(new ImageView(image_hack));
        btn_back.getStyleClass().add("btn_exit");
        btn_back.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                stage.close();
            }
        });

        GridPane rightPane = new GridPane();
        rightPane.setPrefHeight(topMainPane.getPrefHeight());
        rightPane.setPrefWidth(topMainPane.getPrefWidth() * 0.5);
        Button button_Exit = new Button("");
        button_Exit.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {

                exit();
            }
        });
        Image image = new Image(getClass().getResource("/images/btn_off.png").toExternalForm());
        button_Exit.setGraphic(new ImageView(image));

        button_Exit.setPrefWidth(rightPane.getPrefWidth() * 0.20);
        button_Exit.setPrefHeight(rightPane.getPrefHeight());
        button_Exit.getStyleClass().add("btn_exit");

        rightPane.add(button_Exit, 0, 0);
        rightPane.setAlignment(Pos.CENTER_RIGHT);

        topMainPane.add(leftPane, 0, 0);
        topMainPane.add(rightPane, 1, 0);

        return topMainPane;
    }

    @FXML
    private void writeNumber(ActionEvent actionEvent) {
        // Accepts at most seven digits: once password_text has seven characters, further presses
        // are ignored. For example, after "1234567" an eighth press changes neither the label nor
        // the code.
        if (password_text.length() < 7) {
            labelPassword.setText(labelPassword.getText() + "*");
            // The digit is taken from the pressed button's own text, so every keypad button
            // sharing this handler adds its label.
            password_text += ((Button) actionEvent.getSource()).getText();
        }

    }

    @FXML
    private void deleteNumber(ActionEvent actionEvent) {
        // The guard is on the label, which writeNumber keeps the same length as password_text, so
        // an empty entry does nothing.
        if (labelPassword.getText().length() > 0) {
            labelPassword.setText(labelPassword.getText().substring(0, labelPassword.getText().length() - 1));
            password_text = password_text.substring(0, password_text.length() - 1);
        }
    }

    @FXML
    private void loginUser() {
        // Accepts either the fixed literal or the code returned by Utils.generatorDailyCode(), and
        // success replaces the keypad with the settings view. The typed digits are not cleared on
        // a failed attempt.
        if (password_text.equals("CHANGE_ME") || Utils.generatorDailyCode().equals(password_text)) {
            loadSetting();
        } else {
            // An empty entry gets a prompt to type the code instead of the wrong-code message.
            if (password_text.equals("")) {
                NotifyPopUp.showPopupLoginMessage("Veuillez saisir votre mot de passe pour continuer", stage, "#f39c12");
            } else {
                NotifyPopUp.showPopupLoginMessage("Mot de passe incorrect. Veuillez vérifier votre saisie et réessayer", stage, "#f39c12");

            }

        }
    }

    /**
     * Fills the controls first, then replaces the login nodes in parentPane with the FXML top and
     * middle panes at full screen width.
     */
    public void loadSetting() {
        loadSettingPane();

        parentPane.getChildren().clear();
        double width = Utils.getSize().getWidth();
        parentPane.setPrefWidth(width);
        parentPane.add(topMainPane, 0, 0);
        parentPane.add(midleMainPane, 0, 1);

    }

    /**
     * Turns the stored screen-call address list into text fields 200 wide and 7% of screen height.
     * The fields are appended to screen_call_ips, and a blank one is added when the list ends up
     * empty, so there is always a field to type into.
     */
    private void setScreenCallIps() {

        double height = Utils.getSize().getHeight() * 0.07;
        double width = 200;
        TextField screenField;
        List<String> listScreenCallIp = appConfig.getListScreenCallIp();
        System.out.println("listScreenCallIp : " + listScreenCallIp);
        if (listScreenCallIp != null) {
            System.out.println("listScreenCallIp size : " + listScreenCallIp.size());
            for (String screen_call_ip : listScreenCallIp) {
                screenField = new TextField();
                screenField.setText(screen_call_ip);
                screenField.setPrefHeight(height);
                screenField.setPrefWidth(width);
                screen_call_ips.add(screenField);
            }
        }

         // The test is on the field list, not on the stored list, so a null or empty stored list
         // both lead to one blank field.
         if (screen_call_ips.isEmpty()) {
            screenField = new TextField();
            screenField.setPrefHeight(height);
            screenField.setPrefWidth(width);
            screen_call_ips.add(screenField);
        }
        setNodesScreenCall();
    }

    /**
     * Adds one blank address field of the same size and redraws the row.
     */
    public void addNewScreenCallIp() {
        double height = Utils.getSize().getHeight() * 0.07;
        double width = 200;
        TextField screenField;
        screenField = new TextField();
        screenField.setPrefHeight(height);
        screenField.setPrefWidth(width);
        screen_call_ips.add(screenField);
        setNodesScreenCall();
    }

    /**
     * Clears and refills the flow pane so the fields appear in list order, with btn_screen_call_ip
     * always last.
     */
    private void setNodesScreenCall(){
        screen_call_ip_pane.getChildren().clear();
        for (TextField screen_call_ip : screen_call_ips) {
            screen_call_ip_pane.getChildren().add(screen_call_ip);
        }
        screen_call_ip_pane.getChildren().add(btn_screen_call_ip);
    }

    /**
     * Joins the non-empty address fields with commas, in list order, and drops blank fields
     * without leaving empty entries. For example, fields "a", "", "b" give "a,b", and all blank
     * fields give "".
     */
    private String getScreenCallIps(){
        StringBuilder screenCallIpBuilder = new StringBuilder();
        boolean firstText = true;
        for (TextField screen_call_ip : screen_call_ips) {
           if(screen_call_ip != null && (!screen_call_ip.getText().isEmpty())){
                if(firstText){
                  firstText = false;
                }else{
                    screenCallIpBuilder.append(",");
                }
                screenCallIpBuilder.append(screen_call_ip.getText());
           }
        }
        return screenCallIpBuilder.toString();
    }

}
