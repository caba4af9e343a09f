/*
 * Keeps the kitchen screen's settings in a properties file under the user's home directory and
 * converts them to and from an AppConfig. The single instance is built eagerly: the constructor
 * makes sure the directory and file exist, then reads the file once into a Properties table that
 * lives as long as the object. loadAppConfig copies that table into the shared AppConfig, applying
 * defaults and renaming legacy screen modes, and mirrors a few values into static fields of Utils.
 * save writes an AppConfig back into the same table, rewrites the whole file, then refreshes the
 * recap printer statics. Flags are stored as "yes"/"no" text and numbers as decimal text.
 */
package fr.brivevio.kitchen.utils;

import fr.brivevio.printer.PrinterInfo;
import fr.brivevio.sentry.LogToFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ConfigurationManager {

    /**
     * properties file.
     */
    private File configfile;
    /**
     * config properties.
     */
    private final Properties props;

    /**
     * Created when the class is initialised. I/O errors while creating or reading the file are
     * logged, not thrown, so the table can start empty and every getter then falls back on its
     * default.
     */
    public static ConfigurationManager INSTANCE = new ConfigurationManager();

    /**
     * The one AppConfig that loadAppConfig fills and returns on every call, so a caller holding it
     * sees later reloads; save instead takes whatever AppConfig it is given.
     */
    public final AppConfig appConfig;

    /**
     * init must run before load, because load opens configfile, which only init assigns.
     */
    private ConfigurationManager() {
        props = new Properties();
        appConfig = new AppConfig();
        init();
        load();
    }

    private void init() {
        try {
            //if properties directory not exist, create it.
            File dir = new File(new File(System.getProperty("user.home")), "procaisse-properties");
            // forceMkdir also creates missing parent directories and does nothing when the
            // directory already exists; it throws an IOException if it cannot create it.
            FileUtils.forceMkdir(dir);

            //if properties file not exist, create it.
            configfile = new File(dir, "kitchen.properties");
            // A newly created file is empty, so load then yields an empty table and loadAppConfig
            // supplies every default.
            if (!configfile.exists()) {
                // createNewFile returns false if the file appeared between the exists check and
                // this call; that case is only logged and the method goes on.
                boolean newFile = configfile.createNewFile();
                if (!newFile) {
                    Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, "AN error occurs when trying to create file");
                }
            }

        } catch (IOException ex) {
            // Logged and swallowed, so construction continues with whatever state init reached.
            LogToFile.log("severe", ex.getMessage(),ex);
        }
    }

    /*
     * Load Properties from file
     */
    private void load() {
        //read the file
        InputStream in = null;
        try {
            in = new FileInputStream(configfile);
            // Properties.load reads the stream as ISO 8859-1 with escapes; when a key repeats, the
            // later line wins.
            props.load(in);

            in.close();

        } catch (IOException ex) {
            LogToFile.log("severe", ex.getMessage(),ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                LogToFile.log("severe", ex.getMessage(),ex);
            }
        }
    }

    /**
     * Only the keys set below are overwritten; keys read at load but never set here, such as
     * licence.server.url or the API URLs, stay in the table and are written back unchanged by
     * store. Throws an IOException when the file cannot be written.
     */
    public void save(final AppConfig appConfig) throws IOException {

        // Properties rejects null values with a NullPointerException, so a value whose key may be
        // absent from the file (its getter then returns null) is stored as "".
        props.setProperty(KitchenConstants.DB_HOST, appConfig.getDbHostName() != null ? appConfig.getDbHostName() : "");
        props.setProperty(KitchenConstants.DB_PORT, appConfig.getDbPort() != null ? appConfig.getDbPort() : "");
        props.setProperty(KitchenConstants.DB_NAME, appConfig.getDbName() != null ? appConfig.getDbName() : "");
        props.setProperty(KitchenConstants.DB_USERNAME, appConfig.getDbUsernName() != null ? appConfig.getDbUsernName() : "");
        // Unlike the guarded values around it, getDbVendor must return non-null here; a config
        // from loadAppConfig always holds a non-empty vendor.
        props.setProperty("db.vendor", appConfig.getDbVendor());
        String password = appConfig.getDbPassword() == null ? "" : appConfig.getDbPassword();
        props.setProperty(KitchenConstants.DB_PASSWORD, password);

        // Screen mode and name are also written unguarded; loadAppConfig always sets both to
        // non-null values.
        props.setProperty(KitchenConstants.SCREEN_MODE, appConfig.getScreenMode());
        props.setProperty(KitchenConstants.SCREEN_NAME, appConfig.getScreenName());
        props.setProperty(KitchenConstants.PRINTER_MODEL, appConfig.getPrinterModel() != null ? appConfig.getPrinterModel() : "");
        String printerIpAddress = appConfig.getPrinterIpAdress() == null ? "" : appConfig.getPrinterIpAdress();
        props.setProperty(KitchenConstants.PRINTER_IP_ADDRESS, printerIpAddress);

        props.setProperty("title.screen", appConfig.getScreenTitle() != null ? appConfig.getScreenTitle() : "");
        props.setProperty("bipper.port", appConfig.getBipperPort() != null ? appConfig.getBipperPort() : "");
        // Flags become "yes" or "no", the only forms the boolean readers below interpret; for
        // example getBooleanProperty turns "yes" into true and anything else into false.
        props.setProperty("ingredient.included", appConfig.isIngredientIncluded() ? "yes" : "no");
        props.setProperty("screen.call.ip", appConfig.getScreenCallIp() != null ? appConfig.getScreenCallIp() : "");
        props.setProperty("screen.call.port", appConfig.getScreenCallPort() != null ? appConfig.getScreenCallPort() : "");
        props.setProperty("screen.call.id", appConfig.getScreenCallId() != null ? appConfig.getScreenCallId() : "");

        props.setProperty("stats.online", appConfig.isStats_online() ? "yes" : "no");
        props.setProperty("show.alias", appConfig.isShowAlias() ? "yes" : "no");
        props.setProperty("show.images", appConfig.isShowImages() ? "yes" : "no");
        // Numbers are written as plain decimal text so getIntegerProperty can parse them back; for
        // example 3 becomes "3".
        props.setProperty("number.columns", String.valueOf(appConfig.getNumberColumn()));
        props.setProperty("delay.order", String.valueOf(appConfig.getDelayOrder()));
        props.setProperty("urgent.time", String.valueOf(appConfig.getUrgentTime()));
        props.setProperty("add.hour.to.number.order", appConfig.isAddHourToNumberOrder() ? "yes" : "no");
        props.setProperty("assemble.options", appConfig.isAssembleOtpions() ? "yes" : "no");
        props.setProperty("valid.without.print", appConfig.isValidWithoutPrint() ? "yes" : "no");
        props.setProperty("addresse.ip.master", appConfig.getAddressIpCaisse() != null ? appConfig.getAddressIpCaisse() : "");
        props.setProperty("show.image.ingredient", appConfig.isShowImageIngredient() ? "yes" : "no");
        props.setProperty("show.at.spot", appConfig.isShowAtSpot() ? "yes" : "no");
        props.setProperty("show.take.away", appConfig.isShowTakeAway() ? "yes" : "no");
        props.setProperty("show.delivery", appConfig.isShowDelivery() ? "yes" : "no");
        props.setProperty("show.uber.eat", appConfig.isShowUberEat() ? "yes" : "no");
        props.setProperty("show.delivero", appConfig.isShowDelivero() ? "yes" : "no");
        props.setProperty("show.just.eat", appConfig.isShowJustEat() ? "yes" : "no");
        props.setProperty("filer.by.valid", appConfig.isFilterByValid() ? "yes" : "no");
        props.setProperty("max_product", String.valueOf(appConfig.getMaxProduct()));
        props.setProperty("color.valid.product", String.valueOf(appConfig.getColorValidProduct()));
        props.setProperty("preparation.time", String.valueOf(appConfig.getPreparationTime()));

        // Utils.token is written without a null check, so it must be non-null whenever save runs.
        props.setProperty("token.screen", Utils.token);
        props.setProperty("show.drive", appConfig.isShowDrive() ? "yes" : "no");

        props.setProperty("send.sms", appConfig.isSendSms() ? "yes" : "no");
        props.setProperty("sms.api.key", appConfig.getSmsApiKey() != null ? appConfig.getSmsApiKey() : "");
        props.setProperty("sms.api.secret", appConfig.getSmsApiSecret() != null ? appConfig.getSmsApiSecret() : "");
        props.setProperty("restaurant.name", appConfig.getRestaurantName() != null ? appConfig.getRestaurantName() : "");
        props.setProperty("show.smood", appConfig.isShowSmood() ? "yes" : "no");
        
        props.setProperty("screen.call.ip.2", appConfig.getScreenCallIp2() != null ? appConfig.getScreenCallIp2() : "");
        
        props.setProperty("screen.1", appConfig.isScreen_1() ? "yes" : "no");
        props.setProperty("screen.2", appConfig.isScreen_2() ? "yes" : "no");
        props.setProperty("screen.3", appConfig.isScreen_3() ? "yes" : "no");
        props.setProperty("screen.4", appConfig.isScreen_4() ? "yes" : "no");
        props.setProperty("screen.5", appConfig.isScreen_5() ? "yes" : "no");
        props.setProperty("screen.6", appConfig.isScreen_6() ? "yes" : "no");
        props.setProperty("screen.7", appConfig.isScreen_7() ? "yes" : "no");
        props.setProperty("screen.8", appConfig.isScreen_8() ? "yes" : "no");
        props.setProperty("screen.9", appConfig.isScreen_9() ? "yes" : "no");
        props.setProperty("screen.10", appConfig.isScreen_10() ? "yes" : "no");
        props.setProperty("screen.11", appConfig.isScreen_11() ? "yes" : "no");
        props.setProperty("screen.12", appConfig.isScreen_12() ? "yes" : "no");
        props.setProperty("screen.13", appConfig.isScreen_13() ? "yes" : "no");
        props.setProperty("screen.14", appConfig.isScreen_14() ? "yes" : "no");
        props.setProperty("screen.15", appConfig.isScreen_15() ? "yes" : "no");
        props.setProperty("screen.16", appConfig.isScreen_16() ? "yes" : "no");

        props.setProperty("address.ip.recap", appConfig.getAddress_ip_recap() != null ? appConfig.getAddress_ip_recap() : "");
        props.setProperty("printer.recap.name", appConfig.getPrinter_recap_name() != null ? appConfig.getPrinter_recap_name() : "");
        props.setProperty("printer.recap.width", appConfig.getPrinter_recap_width() != null ? appConfig.getPrinter_recap_width() : "");
        props.setProperty("printer.recap.type", appConfig.getPrinter_recap_type() != null ? appConfig.getPrinter_recap_type() : "");
        props.setProperty("print.recap", appConfig.isPrint_recap() ? "yes" : "no");

        props.setProperty("tag.1", appConfig.isTag_1() ? "yes" : "no");
        props.setProperty("tag.2", appConfig.isTag_2() ? "yes" : "no");
        props.setProperty("tag.3", appConfig.isTag_3() ? "yes" : "no");
        props.setProperty("tag.4", appConfig.isTag_4() ? "yes" : "no");
        props.setProperty("tag.5", appConfig.isTag_5() ? "yes" : "no");
        props.setProperty("tag.6", appConfig.isTag_6() ? "yes" : "no");
        props.setProperty("tag.7", appConfig.isTag_7() ? "yes" : "no");
        props.setProperty("tag.8", appConfig.isTag_8() ? "yes" : "no");

        // "33" is the same fallback that loadAppConfig uses, so an unset prefix reads back as it
        // was.
        props.setProperty("sms.prefix", appConfig.getSmsPrefix() != null ? appConfig.getSmsPrefix() : "33");
        props.setProperty("show.ready.orders", appConfig.isShow_ready_orders() ? "yes" : "no");
        props.setProperty("print.entire.order", appConfig.isPrint_entire_order() ? "yes" : "no");
        props.setProperty("show.dishop.order", appConfig.isShowDishopOrder() ? "yes" : "no");
        props.setProperty("restaurant.phone", appConfig.getRestaurantPhone() != null ? appConfig.getRestaurantPhone() : "");
        props.setProperty("show.address.customer", appConfig.isShow_address_customer() ? "yes" : "no");
        // The default model name depends on the send.sms flag, by the same rule loadAppConfig
        // applies, so a null model saves and reloads to the same choice.
        String modelSmsByDefault = appConfig.isSendSms() ? "NEXMO" : "SMSMODE";
        props.setProperty("model.sms", appConfig.getModelSMS() != null ? appConfig.getModelSMS() : modelSmsByDefault);

        props.setProperty("message.sms_after_order", appConfig.getMessage_sms_after_order_delivery() != null ? appConfig.getMessage_sms_after_order_delivery() : "");
        props.setProperty("message.sms_after_order_takeaway", appConfig.getMessage_sms_after_order_takeaway() != null ? appConfig.getMessage_sms_after_order_takeaway() : "");
        props.setProperty("message.sms_after_order_takeaway_phone", appConfig.getMessage_sms_after_order_takeaway_phone() != null ? appConfig.getMessage_sms_after_order_takeaway_phone() : "");

        props.setProperty("synchro.images", appConfig.isSynchro_images() ? "yes" : "no");
        props.setProperty("number.orders.per.page", String.valueOf(appConfig.getNumberOrdersByPage()));
        
        props.setProperty("multi.language", appConfig.isApp_language() ? "yes" : "no");
        // "french" matches the load default, so a null language round-trips unchanged.
        props.setProperty("app.language", appConfig.getMain_langue() != null ? appConfig.getMain_langue() : "french");
         props.setProperty("add.typeOrder", appConfig.isAdd_typeOrder() ? "yes" : "no");

        props.setProperty("number.column.production.screen", String.valueOf(appConfig.getNumberColumnProductionScreen()));
        props.setProperty("number.row.production.screen", String.valueOf(appConfig.getNumberRowProductionScreen()));
        props.setProperty("number.minute.max.preparation", String.valueOf(appConfig.getNumberMinutes_preparation()));
        // alert.on.new.orders is read back with getBooleanAndDefaultProperty, so only a stored
        // "no" (or other non-yes text) turns it off.
        props.setProperty("alert.on.new.orders", appConfig.getAlertOnNewOrders() ? "yes" : "no");
        
        props.setProperty("display.mode", String.valueOf(appConfig.getDisplayMode()));
        props.setProperty("medium.preparation.time", String.valueOf(appConfig.getMediumPreparationTime()));
        props.setProperty("fast.preparation.time", String.valueOf(appConfig.getFastPreparationTime()));
        props.setProperty("orange.alert.time", String.valueOf(appConfig.getOrangeAlertTime()));
        props.setProperty("red.alert.time", String.valueOf(appConfig.getRedAlertTime()));
        // These flags use the same "yes"/"no" text; the String.valueOf wrapper does not change the
        // value.
        props.setProperty("display.partial.orders", String.valueOf(appConfig.getDisplayPartialOrders() ? "yes" : "no"));
        props.setProperty("reorder.prepared.items", String.valueOf(appConfig.getReorderPreparedItems() ? "yes" : "no"));
        props.setProperty("filter.by.supplement.suivi", String.valueOf(appConfig.getFilterBySupplementSuivi() ? "yes" : "no"));
        props.setProperty("show.display.modes", String.valueOf(appConfig.getShowDisplayModes() ? "yes" : "no"));
        props.setProperty("output.screen.display.all.orders", String.valueOf(appConfig.getOutputScreenDisplayAllOrders() ? "yes" : "no"));
        props.setProperty("output.screen.display.supplements", String.valueOf(appConfig.getOutputScreenDisplaySupplements() ? "yes" : "no"));
        props.setProperty("delete.old.orders.on.startup", String.valueOf(appConfig.getDeleteOldOrdersOnStartup() ? "yes" : "no"));
        props.setProperty("prevent.closing.order.until.complete", String.valueOf(appConfig.getPreventClosingOrderUntilComplete() ? "yes" : "no"));
        props.setProperty("display.supplements.on.own.line", String.valueOf(appConfig.getDisplaySupplementsOnOwnLines() ? "yes" : "no"));
        props.setProperty("print.total.ttc.on.ticket.recap", String.valueOf(appConfig.getPrintTotalTtcOnTicketRecap() ? "yes" : "no"));

        props.setProperty("show.phone.customer.on.header.order", appConfig.isShow_phone_customer() ? "yes" : "no");
        
        props.setProperty("show.options.output.only", appConfig.isShow_NonSwiviOpitons() ? "yes" : "no");
        props.setProperty("show.bipper.easel", appConfig.isShowBipperEasel() ? "yes" : "no");
        props.setProperty("show.name.customer", appConfig.isShowNameCustomer() ? "yes" : "no");
        props.setProperty("print.infos.order.in.footer", appConfig.isPrintInfosOrderInFooter() ? "yes" : "no");
        
        //write the file
        OutputStream out = new FileOutputStream(configfile);
        props.store(out, "Kitchen. Configuration file.");
        out.close();
        
        // Runs after the file is written, so a recap width that is not decimal text makes
        // getPrinter throw only after the new settings are already on disk.
        getPrinter(appConfig);
    }
    
    /**
     * Reads the in-memory table, not the disk: the file is read only in the constructor, while
     * save updates the table, so a call after save sees the saved values.
     */
    public AppConfig loadAppConfig() {
        // getOrDefault replaces only a missing key, not an empty one; this value is overwritten at
        // the later db.vendor read in any case.
        String property = (String) props.getOrDefault("db.vendor", "mysql");
        appConfig.setDbVendor(property);
        // Database fields stay null when their keys are missing; save turns them back into "".
        appConfig.setDbHostName(props.getProperty(KitchenConstants.DB_HOST));
        appConfig.setDbName(props.getProperty(KitchenConstants.DB_NAME));
        appConfig.setDbUsernName(props.getProperty(KitchenConstants.DB_USERNAME));
        appConfig.setDbPassword(props.getProperty(KitchenConstants.DB_PASSWORD));
        appConfig.setDbPort(props.getProperty(KitchenConstants.DB_PORT));

        appConfig.setPrinterIpAdress(props.getProperty(KitchenConstants.PRINTER_IP_ADDRESS));
        appConfig.setPrinterModel(props.getProperty(KitchenConstants.PRINTER_MODEL));
        
        appConfig.setBipperPort(props.getProperty("bipper.port"));

        // The cast holds because Properties.load stores only Strings. A stored empty name is kept
        // as "", since only a missing key gets "???".
        property = (String) props.getOrDefault(KitchenConstants.SCREEN_NAME, "???");
        appConfig.setScreenName(property);
        property = (String) props.getOrDefault(KitchenConstants.SCREEN_MODE, KitchenConstants.SCREEN_TYPE.PRODUCTION.getName());
        // Legacy mode names are renamed before use; the next save writes the new name into the
        // file.
        property = changeModeScreenIfNotExist(property);
        appConfig.setScreenMode(property);
        appConfig.setScreenTitle(props.getProperty("title.screen"));
        appConfig.setIngredientIncluded(getBooleanProperty("ingredient.included"));
        // This second read wins: a missing or empty vendor becomes "MySQL", whereas the first read
        // would have kept "" for an empty value.
        appConfig.setDbVendor(getStringPropertyWithDefaultValue("db.vendor", "MySQL"));
        appConfig.setScreenCallIp(props.getProperty("screen.call.ip"));
        appConfig.setScreenCallPort(props.getProperty("screen.call.port"));
        appConfig.setScreenCallId(props.getProperty("screen.call.id"));
        // getBooleanAndDefaultProperty yields true for a missing or empty key, so online stats are
        // on by default. The result is then mirrored into a static field of Utils.
        appConfig.setStats_online(getBooleanAndDefaultProperty("stats.online"));
        Utils.STATS_ONLINE = appConfig.isStats_online();
        appConfig.setShowAlias(getBooleanProperty("show.alias"));
        appConfig.setShowImages(getBooleanProperty("show.images"));
        // A missing, empty or unparsable value such as "two" gives 2 columns.
        appConfig.setNumberColumn(getIntegerProperty("number.columns", 2));
        appConfig.setDelayOrder(getIntegerProperty("delay.order", 10));
        appConfig.setUrgentTime(getIntegerProperty("urgent.time", 8));
        appConfig.setAddHourToNumberOrder(getBooleanProperty("add.hour.to.number.order"));
        appConfig.setAssembleOtpions(getBooleanProperty("assemble.options"));
        // Falls back on the database host, so it must stay after the line that sets that host;
        // when both keys are absent the result is null.
        appConfig.setAddressIpCaisse(getStringPropertyWithDefaultValue("addresse.ip.master", appConfig.getDbHostName()));
        // Never written by save, so it keeps its stored value or this default across saves.
        appConfig.setLicenceServerUrl(getStringPropertyWithDefaultValue("licence.server.url", "https://json.vendor.example"));
        appConfig.setValidWithoutPrint(getBooleanProperty("valid.without.print"));
        appConfig.setShowImageIngredient(getBooleanAndDefaultProperty("show.image.ingredient"));
        appConfig.setShowAtSpot(getBooleanAndDefaultProperty("show.at.spot"));
        appConfig.setShowTakeAway(getBooleanAndDefaultProperty("show.take.away"));
        appConfig.setShowDelivery(getBooleanAndDefaultProperty("show.delivery"));
        appConfig.setShowUberEat(getBooleanAndDefaultProperty("show.uber.eat"));
        appConfig.setShowDelivero(getBooleanAndDefaultProperty("show.delivero"));
        appConfig.setShowJustEat(getBooleanAndDefaultProperty("show.just.eat"));
        appConfig.setFilterByValid(getBooleanProperty("filer.by.valid"));
        appConfig.setMaxProduct(getIntegerProperty("max_product", 12));
        appConfig.setColorValidProduct(getStringPropertyWithDefaultValue("color.valid.product", "#b3b3b3"));
        appConfig.setPreparationTime(getIntegerProperty("preparation.time", 15));
        // Mirrored into Utils so that code without an AppConfig can read the preparation time.
        Utils.PREPARATION_TIME = appConfig.getPreparationTime();
        appConfig.setShowDrive(getBooleanAndDefaultProperty("show.drive"));
        
        appConfig.setTokenString(props.getProperty("token.screen"));
        // Read before the SMS model line below, whose default depends on this flag.
        appConfig.setSendSms(getBooleanProperty("send.sms"));
        appConfig.setSmsApiKey(props.getProperty("sms.api.key"));
        appConfig.setSmsApiSecret(props.getProperty("sms.api.secret"));
        appConfig.setTrackingApiUrl(getStringPropertyWithDefaultValue("tracking.api.url", "https://json.tracking-api.example"));
        appConfig.setKioskApiUrl(getStringPropertyWithDefaultValue("kiosk.api.url", "https://json.kiosk-api.example"));
        appConfig.setSmsmodeApiUrl(getStringPropertyWithDefaultValue("smsmode.api.url", "https://rest.smsmode.com"));
        appConfig.setNexmoApiUrl(getStringPropertyWithDefaultValue("nexmo.api.url", "https://rest.nexmo.com"));
        appConfig.setNetworkProbeHost(getStringPropertyWithDefaultValue("network.probe.host", "www.google.com"));
        appConfig.setNetworkProbePort(getIntegerProperty("network.probe.port", 80));
        appConfig.setRestaurantName(props.getProperty("restaurant.name"));
        appConfig.setShowSmood(getBooleanAndDefaultProperty("show.smood"));
        appConfig.setScreenCallIp2(props.getProperty("screen.call.ip.2"));
        
        appConfig.setScreen_1(getBooleanProperty("screen.1"));
        appConfig.setScreen_2(getBooleanProperty("screen.2"));
        appConfig.setScreen_3(getBooleanProperty("screen.3"));
        appConfig.setScreen_4(getBooleanProperty("screen.4"));
        appConfig.setScreen_5(getBooleanProperty("screen.5"));
        appConfig.setScreen_6(getBooleanProperty("screen.6"));
        appConfig.setScreen_7(getBooleanProperty("screen.7"));
        appConfig.setScreen_8(getBooleanProperty("screen.8"));
        appConfig.setScreen_9(getBooleanProperty("screen.9"));
        appConfig.setScreen_10(getBooleanProperty("screen.10"));
        appConfig.setScreen_11(getBooleanProperty("screen.11"));
        appConfig.setScreen_12(getBooleanProperty("screen.12"));
        appConfig.setScreen_13(getBooleanProperty("screen.13"));
        appConfig.setScreen_14(getBooleanProperty("screen.14"));
        appConfig.setScreen_15(getBooleanProperty("screen.15"));
        appConfig.setScreen_16(getBooleanProperty("screen.16"));

        appConfig.setAddress_ip_recap(props.getProperty("address.ip.recap"));
        appConfig.setPrinter_recap_name(props.getProperty("printer.recap.name"));
        // The "48" default applies only when the key is absent, so an empty stored width stays "";
        // getPrinter also maps "" to 48.
        appConfig.setPrinter_recap_width(props.getProperty("printer.recap.width", "48"));
        appConfig.setPrinter_recap_type(props.getProperty("printer.recap.type"));
        appConfig.setPrint_recap(getBooleanProperty("print.recap"));
        
        appConfig.setTag_1(getBooleanProperty("tag.1"));
        appConfig.setTag_2(getBooleanProperty("tag.2"));
        appConfig.setTag_3(getBooleanProperty("tag.3"));
        appConfig.setTag_4(getBooleanProperty("tag.4"));
        appConfig.setTag_5(getBooleanProperty("tag.5"));
        appConfig.setTag_6(getBooleanProperty("tag.6"));
        appConfig.setTag_7(getBooleanProperty("tag.7"));
        appConfig.setTag_8(getBooleanProperty("tag.8"));

        // As with the width, "33" applies only when the key is absent; an empty stored prefix
        // stays "".
        appConfig.setSmsPrefix(props.getProperty("sms.prefix", "33"));
        appConfig.setShow_ready_orders(getBooleanProperty("show.ready.orders"));
        appConfig.setPrint_entire_order(getBooleanProperty("print.entire.order"));
        appConfig.setShowDishopOrder(getBooleanProperty("show.dishop.order"));
        appConfig.setRestaurantPhone(props.getProperty("restaurant.phone"));
        appConfig.setShow_address_customer(getBooleanProperty("show.address.customer"));
        // The same default rule as in save, so a missing model.sms reloads as it would be saved.
        String modelSmsByDefault = appConfig.isSendSms() ? "NEXMO" : "SMSMODE";
        appConfig.setModelSMS(getStringPropertyWithDefaultValue("model.sms", modelSmsByDefault));
        appConfig.setMessage_sms_after_order_delivery(props.getProperty("message.sms_after_order"));
        appConfig.setMessage_sms_after_order_takeaway(props.getProperty("message.sms_after_order_takeaway"));
        appConfig.setMessage_sms_after_order_takeaway_phone(props.getProperty("message.sms_after_order_takeaway_phone"));
        // synchro.images defaults to true, unlike show.images earlier, which defaults to false
        // through getBooleanProperty.
        appConfig.setSynchro_images(getBooleanAndDefaultProperty("synchro.images"));
        appConfig.setNumberOrdersByPage(getIntegerProperty("number.orders.per.page", 5));
        appConfig.setMain_langue(getStringPropertyWithDefaultValue("app.language", "french"));
        appConfig.setApp_language(getBooleanAndDefaultProperty("multi.language"));
        // The database host is also mirrored into Utils, where it may be null when the key is
        // absent.
        Utils.SERVER_HOST_NAME = appConfig.getDbHostName();
         appConfig.setAdd_typeOrder(getBooleanAndDefaultProperty("add.typeOrder"));
        appConfig.setNumberColumnProductionScreen(getIntegerProperty("number.column.production.screen", 4));
        appConfig.setNumberRowProductionScreen(getIntegerProperty("number.row.production.screen", 4));
        appConfig.setNumberMinutes_preparation(getIntegerProperty("number.minute.max.preparation", 15));
        appConfig.setAlertOnNewOrders(getBooleanAndDefaultProperty("alert.on.new.orders"));
        
        // display.mode is kept as a number with default 1; only getIntegerProperty interprets it
        // here.
        appConfig.setDisplayMode(getIntegerProperty("display.mode", 1));
        
        appConfig.setMediumPreparationTime(getIntegerProperty("medium.preparation.time", 10));

        appConfig.setFastPreparationTime(getIntegerProperty("fast.preparation.time", 5));

        // With no keys stored, the orange alert comes at 7 and the red alert at 10.
        appConfig.setOrangeAlertTime(getIntegerProperty("orange.alert.time", 7));
        appConfig.setRedAlertTime(getIntegerProperty("red.alert.time", 10));
        appConfig.setDisplayPartialOrders(getBooleanAndDefaultProperty("display.partial.orders"));
        appConfig.setReorderPreparedItems(getBooleanAndDefaultProperty("reorder.prepared.items"));
        appConfig.setFilterBySupplementSuivi(getBooleanAndDefaultProperty("filter.by.supplement.suivi"));
        appConfig.setShowDisplayModes(getBooleanProperty("show.display.modes"));
        appConfig.setOutputScreenDisplayAllOrders(getBooleanProperty("output.screen.display.all.orders"));
        appConfig.setOutputScreenDisplaySupplements(getBooleanProperty("output.screen.display.supplements"));
        appConfig.setDeleteOldOrdersOnStartup(getBooleanAndDefaultProperty("delete.old.orders.on.startup"));

        appConfig.setShow_phone_customer(getBooleanAndDefaultProperty("show.phone.customer.on.header.order"));
        
        appConfig.SetShow_NonSwiviOpitons(getBooleanAndDefaultProperty("show.options.output.only"));
        appConfig.setShowBipperEasel(getBooleanProperty("show.bipper.easel"));
        appConfig.setShowNameCustomer(getBooleanProperty("show.name.customer"));
        appConfig.setPrintInfosOrderInFooter(getBooleanProperty("print.infos.order.in.footer"));
        // These flags default to false, yet save writes them with the same "yes"/"no" text as the
        // true-by-default ones.
        appConfig.setPreventClosingOrderUntilComplete(getBooleanProperty("prevent.closing.order.until.complete"));
        appConfig.setDisplaySupplementsOnOwnLine(getBooleanProperty("display.supplements.on.own.line"));
        appConfig.setPrintTotalTtcOnTicketRecap(getBooleanProperty("print.total.ttc.on.ticket.recap"));
        
        // getPrinter is not called here, so Utils.printer and Utils.PRINT_RECAP change only
        // through save or a direct call to getPrinter.
        return appConfig;
    }

    /**
     * Has no effect; the table is not re-read from disk.
     */
    public void refresh() {
    }

    /**
     * Case-sensitive: only the exact text "yes" gives true, so "Yes", "true", "" or a missing key
     * all give false.
     */
    private boolean getBooleanProperty(String property) {
        String value_property = props.getProperty(property);
        return (value_property != null) && (value_property.equals("yes")) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * A null or empty value falls back to the default; for example a stored "" for
     * color.valid.product gives "#b3b3b3".
     */
    public String getStringPropertyWithDefaultValue(String key, String defaultValue) {
        String value = props.getProperty(key);
        return ((value != null) && !value.isEmpty()) ? value : defaultValue;
    }

    /**
     * parseInt accepts an optional sign, so "-3" gives -3. It does not trim, so a value with a
     * trailing space such as "12 " falls back to the default. A value too large for an int, such
     * as "99999999999", also falls back.
     */
    private int getIntegerProperty(String property, int default_value) {
        String value_property = props.getProperty(property);
        try {
            return ((value_property != null) && !value_property.isEmpty()) ? Integer.parseInt(value_property) : default_value;
        } catch (NumberFormatException numberFormatException) {
            return default_value;
        }

    }

    /**
     * True unless the value is present, non-empty and not "yes" in any case: "YES", "" or a
     * missing key give true, while "no" or "maybe" give false.
     */
    public Boolean getBooleanAndDefaultProperty(String key) {
        String value = props.getProperty(key);
        return ((value != null) && !value.isEmpty() && !value.equalsIgnoreCase("yes")) ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * The opposite default: false unless the value is present, non-empty and not "no" in any case.
     * A missing key gives false and "maybe" gives true.
     */
    public Boolean getBooleanAndDefaultPropertyReversed(String key) {
        String value = props.getProperty(key);
        return ((value != null) && !value.isEmpty() && !value.equalsIgnoreCase("no")) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * The map is rebuilt on every call. Names that are not keys, including every current name, are
     * returned unchanged. The lookup is applied once, with no chaining: "Fabrication" becomes
     * "Ecran fabrication en bloc", which is not itself a key.
     */
    private String changeModeScreenIfNotExist(String property) {
        HashMap<String, String> oldModesScreen = new HashMap<>();
        oldModesScreen.put("Fabrication", "Ecran fabrication en bloc");
        oldModesScreen.put("Fabrication 2", "Ecran fabrication par ligne");
        oldModesScreen.put("Fabrication 3", "Ecran fabrication sous produit cliquable");
        oldModesScreen.put("Ecran cuisine", "Ecran fabrication en bloc");
        oldModesScreen.put("Ecran cuisine par ligne", "Ecran fabrication par ligne");
        oldModesScreen.put("Ecran cuisine sous produit", "Ecran fabrication sous produit cliquable");
        oldModesScreen.put("Ecran cuisine sous produit 2", "Ecran fabrication sous produit non cliquable");
        oldModesScreen.put("Suivi cuisine", "Ecran sortie");
        oldModesScreen.put("Ecran Sortie Special", "Ecran Sortie Special regroupé");
        oldModesScreen.put("Ecran Sortie Bin", "Ecran Sortie Special regroupé avec nom");
        if (oldModesScreen.get(property) != null) {
            property = oldModesScreen.get(property);
        }
        return property;
    }
    /**
     * Sets Utils.PRINT_RECAP every time, but replaces Utils.printer only when at least one recap
     * field is non-null. A null or empty width falls back to 48, the load default; any other width
     * is passed through Integer.parseInt, so it must be decimal text whenever this branch runs, or
     * a NumberFormatException propagates to the caller. For a config
     * built by loadAppConfig the width is never null, so the branch is always taken.
     */
    public  void getPrinter(AppConfig appConfig) {
        Utils.PRINT_RECAP = appConfig.isPrint_recap();
        if (appConfig.getAddress_ip_recap() != null || appConfig.getPrinter_recap_name() != null || appConfig.getPrinter_recap_width() != null) {
            String width = appConfig.getPrinter_recap_width();
            int recapWidth = (width != null && !width.isEmpty()) ? Integer.parseInt(width) : 48;
            // The address, name and type are passed on as they are and may be null; only the width
            // gets a fallback.
            Utils.printer = new PrinterInfo(appConfig.getAddress_ip_recap(), appConfig.getPrinter_recap_name(), recapWidth, appConfig.getPrinter_recap_type());
        }

    } 
}
