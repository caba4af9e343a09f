/*
 * Holds the kitchen program's shared string constants. Most of them are dotted keys for settings
 * read from a properties file. Others are French labels shown to users, order status words, event
 * and job identifiers, pieces of an embedded-database URL, and keys that look up translated
 * "Text." strings. The nested SCREEN_TYPE enum turns a screen label into an enum value and back.
 * The STATUS_ORDER enum nested inside it does the same for order status words. Each lookup
 * compares text without regard to case and returns a fixed default when nothing matches. The only
 * mutable state is a group of non-final database key fields.
 */
package fr.brivevio.kitchen.utils;

/**
 * Has only static members and no instance state, so nothing here needs to be created or set up
 * before use.
 */
public class KitchenConstants {
    /**
     * French labels kept as literal text; the two values differ in case from the upper-case labels
     * further down, such as AT_SPOT.
     */
    public final static String SEND_TO_CLIENT_ROOM = "Envoyer en Salle";
    public final static String TAKE_ON_SITE = "Sur Place";
    /**
     * STATUS_ORDER is built from STATUS_FINISHED, STATUS_PENDING and STATUS_CLOSED;
     * STATUS_DRESSING_FINISHED has no enum value, so passing "dressing_finished" to getStatusOrder
     * gives CLOSED.
     */
    public final static String STATUS_FINISHED = "finished";
    public final static String STATUS_DRESSING_FINISHED = "dressing_finished";
    public final static String STATUS_CLOSED = "closed";
    public final static String STATUS_PENDING = "pending";
    /**
     * PROPERTY_FILE_NAME and child are plain names; HOME_VAR_DIR is not a path but the standard
     * Java system property key whose value is the current user's home directory.
     */
    public final static String PROPERTY_FILE_NAME = "kitchen.properties";
    public final static String HOME_VAR_DIR="user.home";
    public final static String child="procaisse-properties";
    public final static String MYSQL="mysql";
    /**
     * These private labels are reachable from outside only through SCREEN_TYPE's getName and
     * toString, and getScreenType matches input against the same strings, so editing one changes
     * both what is displayed and what text parses to that screen.
     */
    private final static String STR_PRODUCTION_SCREEN="Ecran fabrication en bloc";
    private final static String STR_PRODUCTION_LINE_SCREEN="Ecran fabrication par ligne";
    private final static String STR_OUTPUT_SCREEN="Ecran sortie";
    private final static String DRESSAGE_STRING="Dressage";
    private final static String SETTINGS_STRING="Settings";
    private final static String STR_GROUPED_SPECAIL_OUTPUT_SCREEN="Ecran Sortie Special regroupé";
    private final static String STR_CLICKABLE_PRODUCTION_SCREEN="Ecran fabrication sous produit cliquable";
    private final static String STR_SPECIAL_OUTPUT_SCREEN_GROUPED_BY_NAME="Ecran Sortie Special regroupé avec nom";
    private final static String STR_SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY="Ecran Sortie Special regroupé avec nom X Livreur";
    private final static String STR_NO_CLICKABLE_PRODUCTION_SCREEN="Ecran fabrication sous produit non cliquable";
    private final static String STR_PRODUCTION_LINE_SCREEN_V2="Ecran fabrication par ligne V2";
    private final static String STR_PRODUCTION_SCREEN_V3_CLICKABLE="Ecran fabrication V3 cliquable";
    private final static String STR_PRODUCTION_SCREEN_V3_NO_CLICKABLE="Ecran fabrication V3 non cliquable";
    public final static String MESSAGE_CHECK_PROPERTIES="Merci de remplir les champs nécessaires";
    private final static String STR_PRODUCTION_SCREEN_V4_CLICKABLE="Ecran fabrication V4 cliquable";
    private final static String STR_PRODUCTION_SCREEN_V4_NO_CLICKABLE="Ecran fabrication V4 non cliquable";
    private final static String STR_PRODUCTION_LINE_SCREEN_V3="Ecran fabrication par ligne V3";
    private final static String STR_PRODUCTION_LINE_SCREEN_V4="Ecran fabrication par ligne V4";
    private final static String STR_PRODUCTION_BLOCK_SCREEN_V5="Ecran fabrication en bloc V5";
    private final static String STR_OUTPUT_BLOCK_SCREEN_V5="Ecran sortie en bloc V5";
    private final static String STR_OUTPUT_SCREEN_V2="Ecran Sortie V2";
    /**
     * Unlike the French labels above, these two values simply repeat their own constant names.
     */
    private final static String STR_LICENCE_SCREEN_ACTIVAION="STR_LICENCE_SCREEN_ACTIVAION";
    private final static String STR_OFFLINE_SCREEN_LICENSE="STR_OFFLINE_SCREEN_LICENSE";
    private final static String STR_GROUPED_SPECIAL_OUTPUT_MENU="Ecran Sortie Special regroupé Menu";
    /**
     * Each constant carries one of the private labels above as its display text, so the label and
     * the Java identifier are two separate names for the same screen.
     */
    public static enum SCREEN_TYPE {

        SETTINGS(SETTINGS_STRING),
        PRODUCTION(STR_PRODUCTION_SCREEN),
        OUTPUT(STR_OUTPUT_SCREEN),
        DRESSAGE(DRESSAGE_STRING),
        PRODUCTION_LINE(STR_PRODUCTION_LINE_SCREEN),
        GROUPED_SPECIAL_OUTPUT(STR_GROUPED_SPECAIL_OUTPUT_SCREEN),
        CLICKABLE_PRODUCTION(STR_CLICKABLE_PRODUCTION_SCREEN),
        SPECIAL_OUTPUT_GROUPED_BY_NAME(STR_SPECIAL_OUTPUT_SCREEN_GROUPED_BY_NAME),
        NO_CLICKABLE_PRODUCTION(STR_NO_CLICKABLE_PRODUCTION_SCREEN),
        PRODUCTION_LINE_V2(STR_PRODUCTION_LINE_SCREEN_V2),
        CLICKABLE_PRODUCTION_V3(STR_PRODUCTION_SCREEN_V3_CLICKABLE),
        NO_CLICKABLE_PRODUCTION_V3(STR_PRODUCTION_SCREEN_V3_NO_CLICKABLE),
        CLICKABLE_PRODUCTION_V4(STR_PRODUCTION_SCREEN_V4_CLICKABLE),
        NO_CLICKABLE_PRODUCTION_V4(STR_PRODUCTION_SCREEN_V4_NO_CLICKABLE),
        PRODUCTION_LINE_V3(STR_PRODUCTION_LINE_SCREEN_V3),
        SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY(STR_SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY),
        PRODUCTION_LINE_SCREEN_V4(STR_PRODUCTION_LINE_SCREEN_V4),
        PRODUCTION_BLOCK_SCREEN_V5(STR_PRODUCTION_BLOCK_SCREEN_V5),
        OUTPUT_BLOCK_SCREEN_V5(STR_OUTPUT_BLOCK_SCREEN_V5),
        OUTPUT_SCREEN_V2(STR_OUTPUT_SCREEN_V2),
        LICENCE_SCREEN_ACTIVAION(STR_LICENCE_SCREEN_ACTIVAION),
        OFFLINE_SCREEN_LICENSE(STR_OFFLINE_SCREEN_LICENSE),
        GROUPED_SPECIAL_OUTPUT_MENU(STR_GROUPED_SPECIAL_OUTPUT_MENU);
        /**
         * This private field does not replace Enum.name(): for the constant OUTPUT, name() still
         * returns "OUTPUT", while getName() and toString() return "Ecran sortie". It is assigned
         * only in the constructor.
         */
        private String name;

        SCREEN_TYPE(String n){
            this.name=n;
        }

        public String getName(){
            return this.name;
        }

        /**
         * Matching ignores case but not spaces, so "ECRAN SORTIE" gives OUTPUT while " Ecran
         * sortie" gives PRODUCTION. No branch exists for SETTINGS, LICENCE_SCREEN_ACTIVAION or
         * OFFLINE_SCREEN_LICENSE, so their own labels also give PRODUCTION. The labels are all
         * different even when case is ignored, so the order of the branches does not change any
         * result.
         */
        public static SCREEN_TYPE getScreenType(String n){
            // The constant is the receiver, so a null n makes every equalsIgnoreCase return false
            // and ends in the PRODUCTION default rather than throwing.
            if(STR_OUTPUT_SCREEN.equalsIgnoreCase(n))
                return OUTPUT;
            else if(DRESSAGE_STRING.equalsIgnoreCase(n))
                return DRESSAGE;
            else if(STR_PRODUCTION_SCREEN.equalsIgnoreCase(n))
                return PRODUCTION;
            else if(STR_PRODUCTION_LINE_SCREEN.equalsIgnoreCase(n))
                return PRODUCTION_LINE;
            else if(STR_GROUPED_SPECAIL_OUTPUT_SCREEN.equalsIgnoreCase(n))
                return GROUPED_SPECIAL_OUTPUT;
            else if(STR_CLICKABLE_PRODUCTION_SCREEN.equalsIgnoreCase(n))
                return CLICKABLE_PRODUCTION;
            else if(STR_SPECIAL_OUTPUT_SCREEN_GROUPED_BY_NAME.equalsIgnoreCase(n))
                return SPECIAL_OUTPUT_GROUPED_BY_NAME;
            else if(STR_NO_CLICKABLE_PRODUCTION_SCREEN.equalsIgnoreCase(n))
                return NO_CLICKABLE_PRODUCTION;
            else if(STR_PRODUCTION_LINE_SCREEN_V2.equalsIgnoreCase(n))
                return PRODUCTION_LINE_V2;
            else if(STR_PRODUCTION_SCREEN_V3_NO_CLICKABLE.equalsIgnoreCase(n))
                return NO_CLICKABLE_PRODUCTION_V3;
            else if(STR_PRODUCTION_SCREEN_V3_CLICKABLE.equalsIgnoreCase(n))
                return CLICKABLE_PRODUCTION_V3;
            else if(STR_PRODUCTION_SCREEN_V4_CLICKABLE.equalsIgnoreCase(n))
                return CLICKABLE_PRODUCTION_V4;
            else if(STR_PRODUCTION_SCREEN_V4_NO_CLICKABLE.equalsIgnoreCase(n))
                return NO_CLICKABLE_PRODUCTION_V4;
            else if(STR_PRODUCTION_LINE_SCREEN_V3.equalsIgnoreCase(n))
                return PRODUCTION_LINE_V3;
            else if(STR_SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY.equalsIgnoreCase(n))
                return SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY;
            else if(STR_PRODUCTION_LINE_SCREEN_V4.equalsIgnoreCase(n))
                return PRODUCTION_LINE_SCREEN_V4;
            else if(STR_PRODUCTION_BLOCK_SCREEN_V5.equalsIgnoreCase(n))
                return PRODUCTION_BLOCK_SCREEN_V5;
            else if(STR_OUTPUT_BLOCK_SCREEN_V5.equalsIgnoreCase(n))
                return OUTPUT_BLOCK_SCREEN_V5;
            else if(STR_OUTPUT_SCREEN_V2.equalsIgnoreCase(n))
                return OUTPUT_SCREEN_V2;
            else if(STR_GROUPED_SPECIAL_OUTPUT_MENU.equalsIgnoreCase(n))
                return GROUPED_SPECIAL_OUTPUT_MENU;
            else
                return PRODUCTION;
        }

        /**
         * Because toString gives the label, SCREEN_TYPE.valueOf(type.toString()) throws
         * IllegalArgumentException; to go from the label back to the enum value, call
         * getScreenType.
         */
        @Override
        public String toString(){
            return this.name;
        }

        /**
         * Because it is declared inside SCREEN_TYPE, callers refer to it as
         * KitchenConstants.SCREEN_TYPE.STATUS_ORDER. As a nested enum it is implicitly static, so
         * it needs no SCREEN_TYPE value.
         */
        public static enum STATUS_ORDER {
            FINISHED(STATUS_FINISHED),
            PENDING(STATUS_PENDING),
            CLOSED(STATUS_CLOSED);

            private final String name;

            STATUS_ORDER(String name){
                this.name=name;
            }

            /**
             * Case-insensitive lookup: "PENDING" and "pending" both give PENDING, and "Finished"
             * gives FINISHED.
             */
            public static STATUS_ORDER getStatusOrder(String n){
                if(STATUS_PENDING.equalsIgnoreCase(n)){
                    return STATUS_ORDER.PENDING;
                }else if(STATUS_CLOSED.equalsIgnoreCase(n)){
                    return STATUS_ORDER.CLOSED;
                }
                else if(STATUS_FINISHED.equalsIgnoreCase(n)){
                    return STATUS_ORDER.FINISHED;
                }else {
                    // Null, empty, unknown or "dressing_finished" input all end here, so any text
                    // the method does not recognise is treated as a closed order.
                    return STATUS_ORDER.CLOSED;
                }

            }

            @Override
            public String toString() {
                // Returns the lower-case status word, for example "pending", which getStatusOrder
                // maps back to the same value.
                return name;
            }
        }
    }

    /**
     * These are keys into the settings file, not the settings' values. DB_VENDOR is final; the
     * keys after it up to PRINTER_MODEL are not.
     */
    public static final String DB_VENDOR = "db.vendor";
    /**
     * This field and the key fields after it up to PRINTER_MODEL are public static but not final,
     * so any class can reassign them at run time, and every reader then sees the new key.
     */
    public static String DB_HOST = "db.hostname";
    public static String DB_NAME = "db.name";
    public static String DB_PORT = "db.port";
    public static String DB_USERNAME = "db.username";
    public static String DB_PASSWORD = "db.password";
    public static String SCREEN_MODE = "mode.screen";
    public static String SCREEN_NAME = "name.screen";
    public static String PRINTER_IP_ADDRESS = "address.printer";
    public static String PRINTER_MODEL = "model.printer";
    /**
     * From here on the setting keys are final, and most use dot-separated lower-case words.
     */
    public final static String COLOR_ONSITE ="color.onsite";
    public final static String COLOR_TAKEAWAY ="color.takeaway";
    public final static String LABEL_LATER ="label.later";
    public final static String SCREEN_TITLE ="title.screen";

    public final static String BIPPER_PORT ="bipper.port";
    public final static String INGREDIENT_INCLUDED ="ingredient.included";

    /**
     * Lower-case "yes" and "no" text, compared as strings rather than parsed as booleans.
     */
    public final static String STR_YES ="yes";
    public final static String STR_NO ="no";
    public final static String SCREEN_CALL_IP ="screen.call.ip";
    public final static String SCREEN_CALL_PORT ="screen.call.port";
    public final static String SCREEN_CALL_ID ="screen.call.id";
    public final static String STATS_ONLINE ="stats.online";
    public final static String SHOW_ALIAS ="show.alias";

    public final static String SHOW_IMAGES ="show.images";
    public final static String NUMBER_COLUMNS ="number.columns";
    public final static String DELAY_ORDER ="delay.order";
    public final static String URGENT_TIME ="urgent.time";
    public final static String ADD_HOUR_TO_NUMBER_ORDER ="add.hour.to.number.order";
    public final static String ASSEMEBLE_OPTIONS ="assemble.options";
    public final static String ADDRESS_IP_MASTER ="addresse.ip.master";
    public final static String VALID_WITHOUT_PRINT ="valid.without.print";
    public final static String SHOW_IMAGE_INGREDIENT ="show.image.ingredient";
    public final static String SHOW_AT_SPOT ="show.at.spot";
    public final static String SHOW_TAKE_AWAY ="show.take.away";
    public final static String SHOW_DELIVERY ="show.delivery";
    public final static String SHOW_UBER_EAT ="show.uber.eat";
    public final static String SHOW_DELIVERO ="show.delivero";
    public final static String SHOW_JUST_EAT ="show.just.eat";
    /**
     * The key text spells "filer" and must stay exactly as written, because the settings are
     * stored under these exact strings.
     */
    public final static String FILTER_BY_VALID ="filer.by.valid";
    /**
     * This key and STR_DIFF_TIME_IN_SECOND use underscores rather than the dotted form of their
     * neighbours.
     */
    public final static String MAX_PRODUCT ="max_product";
    public final static String COLOR_VALID_PRODUCT ="color.valid.product";
    public final static String TOKEN_SCREEN ="token.screen";
    public final static String SEND_SMS ="send.sms";
    public final static String SMS_API_KEY ="sms.api.key";
    public final static String SMS_API_SECRET ="sms.api.secret";
    public final static String RESTAURANT_NAME ="restaurant.name";
    public final static String SHOW_DRIVE ="show.drive";
    public final static String SHOW_SMOOD ="show.smood";
    public final static String SHOW_DISHOP_ORDER ="show.dishop.order";
    /**
     * A message meant to be read by people, not a settings key.
     */
    public final static String ERROR_DB_SETTINGS ="No settings found for Kitechn Databse";
    public final static String PREPARATION_TIME ="preparation.time";
    public final static String STR_DIFF_TIME_IN_SECOND ="diff_time_in_second";
    /**
     * Plain phrases that contain spaces; ADD_NEW_ITEMS below has the same form.
     */
    public final static String NEW_ORDER ="new order";
    public final static String ORDER_UPDATED ="order updated";
    /**
     * A second call-screen address key, separate from SCREEN_CALL_IP.
     */
    public final static String SCREEN_CALL_IP_2 ="screen.call.ip.2";
    /**
     * Sixteen keys numbered screen.1 to screen.16; a seventeenth screen would need a new constant,
     * since no key is built from a number here.
     */
    public final static String SCREEN_1 ="screen.1";
    public final static String SCREEN_2 ="screen.2";
    public final static String SCREEN_3 ="screen.3";
    public final static String SCREEN_4 ="screen.4";
    public final static String SCREEN_5 ="screen.5";
    public final static String SCREEN_6 ="screen.6";
    public final static String SCREEN_7 ="screen.7";
    public final static String SCREEN_8 ="screen.8";
    public final static String SCREEN_9 ="screen.9";
    public final static String SCREEN_10 ="screen.10";
    public final static String SCREEN_11 ="screen.11";
    public final static String SCREEN_12 ="screen.12";
    public final static String SCREEN_13 ="screen.13";
    public final static String SCREEN_14 ="screen.14";
    public final static String SCREEN_15 ="screen.15";
    public final static String SCREEN_16 ="screen.16";

    /**
     * Keys for the recap printer: address, name, width, type, and whether to print a recap at all.
     */
    public final static String STR_ADDRESS_IP_RECAP ="address.ip.recap";
    public final static String STR_PRINTER_RECAP_NAME ="printer.recap.name";
    public final static String STR_PRINTER_RECAP_WIDTH ="printer.recap.width";
    public final static String STR_PRINTER_RECAP_TYPE ="printer.recap.type";
    public final static String STR_PRINT_RECAP ="print.recap";

    /**
     * Eight tag keys numbered tag.1 to tag.8, in the same numbered style as the screen keys.
     */
    public final static String TAG_1 ="tag.1";
    public final static String TAG_2 ="tag.2";
    public final static String TAG_3 ="tag.3";
    public final static String TAG_4 ="tag.4";
    public final static String TAG_5 ="tag.5";
    public final static String TAG_6 ="tag.6";
    public final static String TAG_7 ="tag.7";
    public final static String TAG_8 ="tag.8";

    public final static String STR_SMS_PREFIX ="sms.prefix";
    public final static String STR_SHOW_READY_ORDERS ="show.ready.orders";

    /**
     * Upper-case French order-type labels. A case-sensitive equals between AT_SPOT "SUR PLACE" and
     * TAKE_ON_SITE "Sur Place" is false, while equalsIgnoreCase between them is true.
     */
    public final static String TAKE_AWAY="A EMPORTER";
    public final static String DELIVERY="EN LIVRAISON";
    public final static String AT_SPOT="SUR PLACE";
    public final static String TAKE_AWAY_PHONE="VAETEL";
    public final static String STR_PRINT_ENTIRE_ORDER="print.entire.order";
    /**
     * Paid and unpaid labels in French, kept with their accents.
     */
    public final static String STR_ORDER_PAID="Payée";
    public final static String STR_ORDER_NO_PAID="Impayée";
    public final static String RESTAURANT_PHONE="restaurant.phone";
    public final static String ADD_NEW_ITEMS="add new items";
    public final static String STR_SHOW_ADDRESS_CUSTOMER = "show.address.customer";

    /**
     * Joined as STR_DB_DERBY_URL_BEGIN + DB_DERBY_NAME + STR_DB_URL_END, these give
     * "jdbc:derby:procaisse-kitchen-database;create=true". With the create=true attribute, Apache
     * Derby creates the database when it does not exist yet.
     */
    public final static String DB_DERBY_NAME="procaisse-kitchen-database";
    public final static String STR_DB_URL_END= ";create=true";
    public final static String STR_DB_DERBY_URL_BEGIN="jdbc:derby:";
    /**
     * Identifiers in snake_case, kept apart in form from the dotted settings keys.
     */
    public final static String EVENT_SUCCESS="event_success";
    public final static String EVENT_NO_RETRY="event_no_retry";
    public final static String LOAD_ORDERS="load_orders";
    public final static String LOAD_ORDERS_WITH_CHECK="load_orders_with_check";
    public final static String LOAD_ORDERS_WITHOUT_CHECK="load_orders_without_check";
    public final static String STR_ID_JOB="id_job";
    public final static String STR_DATA="data";
    public final static String STR_ID_ORDER="id_order";
    public final static String STR_JOB_TYPE="job_type";
    public final static String STR_JOB_TYPE_MYSQL="job_type_mysql";
    public final static String EVENT_CLOSE_POP_UP="event_close_pop_up_order";
    public final static String NEXMO="NEXMO";
    public final static String SMSMODE="SMSMODE";
    /**
     * Keys for the SMS model setting and for the SMS text sent after delivery, takeaway and phone
     * takeaway orders.
     */
    public static final String STR_MODEL_SMS = "model.sms";
    public static final String STR_MESSAGE_SMS_AFTER_ORDER_DELIVERY = "message.sms_after_order";
    public static final String STR_MESSAGE_SMS_AFTER_ORDER_TAKEAWAY = "message.sms_after_order_takeaway";
    public static final String STR_MESSAGE_SMS_AFTER_ORDER_TAKEAWAY_PHONE = "message.sms_after_order_takeaway_phone";
    /**
     * Settings keys for image sync, paging and language choice, which sit between the SMS keys and
     * the translated-text keys.
     */
    public final static String SYNCHRO_IMAGES="synchro.images";
    public final static String NUMBER_ORDERS_PER_PAGE="number.orders.per.page";
    public final static String MULTI_LANGUE="multi.language";
    public final static String APP_LANGUAGE="app.language";
    /**
     * Keys that begin with "Text." are lookup keys for translated user-facing text, not the text
     * itself; the language used comes from the APP_LANGUAGE key above.
     */
    public static final String TEXT_BUTTON_ORDER="Text.btn_orders";
    public static final String TEXT_BUTTON_HISTORIQUE="Text.btn_hitorique";
    public static final String TEXT_BUTTON_CLOSE_ORDER="Text.btn_close_order";
    public static final String TEXT_BUTTON_CALL_CLIENT="Text.btn_call_client";
    public static final String TEXT_BUTTON_INFORM_CLIENT="Text.btn_inform_client";
    public static final String TEXT_BUTTON_INFORM_DELIVERY_MAN="Text.btn_inform_delivery_man";
    /**
     * These three keys have no "Text." prefix. TEXT_AT_SPOT "at.spot" and TEXT_AT_SPOT_TYPE
     * "Text.at.spot" are therefore two different keys, even though their names look alike.
     */
    public static final String TEXT_AT_SPOT="at.spot";
    public static final String TEXT_TAKE_AWAY= "take.away";
    public static final String TEXT_DELIVERY="delivery";
    public static final String TEXT_YOUR_ORDER="Text.your.order";
    public static final String TEXT_CHARGED_BY_DELIVERY="Text.order.ready";
    public static final String TEXT_ORDER_READY="Text.charged.by.delivery";
    public static final String TEXT_ADD_CODE_LIVREUR= "Text.add.code.delivery";
    public static final String TEXT_SCANA_CODE_QR="Text.scan.qr.code";
    public static final String TEXT_DELETE_ORDER="Text.delete.order";
    public static final String TEXT_REALOAD_ORDER="Text.reload.order";
    public static final String TEXT_ORDER_NOT_PAID="Text.order.not.paid";
    public static final String TEXT_ORDER_PAID="Text.status.order.paid";
    public static final String TEXT_MESSAGE_THANK_YOU_DELIVERY="Text.thank.you.delivery";
    public static final String TEXT_ADD_VALID_CODE="Text.add.valid.code";
    public static final String TEXT_RECAP_DELIVERY_ORDER="Text.recap.delivery.order";
    public static final String TEXT_ROUTE="Text.route";
    public static final String TEXT_PLUS_TARD="Text.plus.tard";
    public static final String TEXT_SUPPORT_HELP= "Text.support.help";
    public static final String TEXT_YES="Text.yes";
    public static final String TEXT_NO="Text.no";
    public static final String TEXT_QUESTION_CONFIRMATION="Text.question.confirmation";
    /**
     * The constant name and its key text differ: TEXT_AT_SIGNAL looks up "Text.signal.later".
     */
    public static final String TEXT_AT_SIGNAL = "Text.signal.later";

    /**
     * Translated-text keys for order types and error messages, each with the "Text." prefix.
     */
    public static final String TEXT_AT_SPOT_TYPE = "Text.at.spot";
    public static final String TEXT_TAKE_AWAY_TYPE="Text.take_away";
    public static final String TEXT_DELIVERY_TYPE="Text.delivery";
    public static final String TEXT_ERROR_MESSAGE="Text.error.message";
    public static final String TEXT_CONTENT_ERROR="Text.content.message.error";
    public static final String TEXT_SEND_SALLE="Text.send.salle";
    public static final String TEXT_DRESSAGE_SCREEN="Text.title.dressage";
    public static final String TEXT_LABEL_PRODUCT="Text.label.product";
    public static final String TEXT_LABEL_QUANTITY="Text.label.quantity";
    public static final String TEXT_LABEL_SUPPLEMENTS="Text.label.supplements";
    public static final String TEXT_LABEL_TYPE_ORDER="Text.label.type.order";
    public static final String TEXT_LABEL_SANS_INGREDIENT="Text.label.Sans.Ingredient";
    public static final String TEXT_LABEL_ORDER="Text.label.order";
    public static final String TEXT_VALIDATE_ORDER="Text.validate.order";
    public static final String TEXT_QUESTION_VALIDATE_ORDER="Text.question.validate.order";
    public static final String TEXT_LABELED_CONFIRM_ORDER="Text.labeled.confirm.order";
    public static final String TEXT_LABELED_CANCEL_ORDER="Text.labeled.cancel.order";
    public static final String TEXT_LABEL_NAME_PHONE="Text.label.name.phone";
    public static final String TEXT_LABEL_HOUR="Text.label.hour";
    public static final String TEXT_LABEL_TYPE="Text.label.type";
    public static final String TEXT_BTN_SETTINGS="Text.btn.settings";
    public static final String TEXT_BTN_VALIDATE="Text.btn.validate";
    public static final String TEXT_LABEL_NO_ORDER="Text.label.no.order";

    public static final String TEXT_LABEL_NAME_CUSTOMER="Text.label.name.customer";
    public static final String TEXT_LABEL_PHONE_CUSTOMER="Text.label.phone.customer";
    public static final String TEXT_LABEL_COMMENT="Text.label.comment";
    public static final String TEXT_LABEL_ORDER_NUMBER="Text.label.order.number";
    public static final String TEXT_LABEL_ECHEC_PRINTER="Text.label.echec.printer";
    public static final String TEXT_LABEL_SIZE="Text.label.size";
    public static final String TEXT_LABEL_RECAP="Text.label.recap";
    public static final String TEXT_BUTTON_LIVREUR="Text.label.livreur";

    public static final String TEXT_DATA_LOADING_LABEL="Text.label.load.infos";
    public static final String TEXT_ALERT_DATABASE_ERROR="Text.error.database";

    /**
     * A settings key in camelCase, unlike the dotted lower-case keys around it.
     */
    public static final String ADD_TYPE_ORDER_V4="add.typeOrder";
    public static final String TEXT_LABEL_PRET="Text.label.pret";

    /**
     * Settings for the production screen grid and timing: the number of columns and rows, the
     * maximum preparation minutes, and the medium and fast preparation thresholds.
     */
    public static final String NUMBER_COLUMN_PRODUCTION_SCREEN = "number.column.production.screen";
    public static final String NUMBER_ROW_PRODUCTION_SCREEN = "number.row.production.screen";
    public static final String MAX_MINUTES_PRODUCTION_SCREEN = "number.minute.max.preparation";
    public static final String MEDIUM_PREPARATION_TIME = "medium.preparation.time";
    public static final String FAST_PREPARATION_TIME = "fast.preparation.time";
    /**
     * Keys for the two alert thresholds, orange and red, stored as separate settings.
     */
    public static final String ORANGE_ALERT_TIME = "orange.alert.time";

    public static final String RED_ALERT_TIME = "red.alert.time";
    /**
     * Keys for display and behaviour options on the production and output screens.
     */
    public static final String DISPLAY_PARTIAL_ORDERS = "display.partial.orders";
    public static final String REORDER_PREPARED_ITEMS = "reorder.prepared.items";
    public static final String FILTER_BY_SUPPLEMENT_SUIVI = "filter.by.supplement.suivi";
    public static final String SHOW_DISPLAY_MODES = "show.display.modes";
    public static final String OUTPUT_SCREEN_DISPLAY_ALL_ORDERS = "output.screen.display.all.orders";

    public static final String OUTPUT_SCREEN_DISPLAY_SUPPLEMENTS = "output.screen.display.supplements";
    /**
     * Keys for startup cleanup, the rule that an order cannot be closed until it is complete,
     * multi-block layout and recap printing options.
     */
    public static final String DELETE_OLD_ORDERS_ON_STARTUP = "delete.old.orders.on.startup";
    public static final String PREVENT_CLOSING_ORDER_UNTIL_COMPLETE = "prevent.closing.order.until.complete";
    public static final String DISPLAY_ORDERS_ON_MUTI_BLOCKS = "display.orders.on.multi.blocks";
    public static final String DISPLAY_SUPPLEMENTS_ON_OWN_LINE = "display.supplements.on.own.line";
    public static final String PRINT_TOTAL_TTC_ON_TICKET_RECAP = "print.total.ttc.on.ticket.recap";
    public static final String ALERT_ON_NEW_ORDERS = "alert.on.new.orders";
    public static final String DISPLAY_MODE = "display.mode";

    /**
     * Keys for what the order header and the output screen show.
     */
    public static final String STR_SHOW_PHONE_CUSTOMER_ON_HEADER_ORDER = "show.phone.customer.on.header.order";
    public static final String STR_SHOW_OPTIONS_OUTPUT_ONLY = "show.options.output.only";
    public static final String STR_SHOW_BIPPER_EASEL = "show.bipper.easel";
    public static final String STR_SHOW_NAME_CUSTOMER = "show.name.customer";

    /**
     * Settings key that controls whether order information is printed in the footer.
     */
    public static final String STR_PRINT_INFOS_ORDER_IN_FOOTER = "print.infos.order.in.footer";
}
