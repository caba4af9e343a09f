/*
 * Holds the kitchen display application's settings as one mutable bean. It covers database
 * connection values, screen identity and mode, printer and recap-printer addresses, SMS gateway
 * keys and templates, order-type filters, display timings, and numbered screen and tag flags.
 * Callers fill it through setters, or directly through the package-access fields, and read it back
 * through getters; no method here reads or writes a file. Two validators check required text
 * values for null or empty and record messages that the matching getters render as one bracketed
 * string, so a check has to run before its messages mean anything. Two derived getters turn
 * screenMode into an enum value and split the call-screen addresses into a list.
 */
package fr.brivevio.kitchen.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain holder with the default no-argument constructor, so every field starts at its Java
 * default (null, false or 0) until a caller sets it; the validators rely on that null to spot
 * database and screen values that were never set.
 */
public class AppConfig {
	/**
	 * The fields from dbVendor through showImages have package access. Other classes in
	 * fr.brivevio.kitchen.utils can read and write them without going through the accessors.
	 */
	String dbVendor;
	String dbHostName;
	/**
	 * Kept as text, so checkDbSetting tests only for null or empty and a value such as "abc"
	 * passes.
	 */
	String dbPort;
	String dbName;
	String dbUsernName;
	String dbPassword;
	String screenMode;
	String screenName;
	String printerIpAdress;
	String printerModel;
	String screenTitle;
	String bipperPort;
	String screenCallId;
	/**
	 * May hold one address or several joined by commas; getListScreenCallIp splits it, so "a,b"
	 * becomes two entries.
	 */
	String screenCallIp;
	String screenCallPort;   
	/**
	 * Package-access booleans default to false when never set, the same as the private flags
	 * below.
	 */
	boolean ingredientIncluded;
	boolean stats_online;
	boolean showAlias;
	boolean showImages;
	/**
	 * From here on fields are private and reached only through the accessors below; numeric
	 * settings read 0 until a setter runs.
	 */
	private int numberColumn;
	private int delayOrder;
	private int urgentTime;
	private boolean addHourToNumberOrder;
	private boolean assembleOtpions;
	private String addressIpCaisse;
	/** Base address of the licence server (licence.server.url). */
	private String licenceServerUrl;
	private boolean validWithoutPrint;
	private boolean showImageIngredient;
	private boolean showAtSpot;
	private boolean showTakeAway;
	private boolean showDelivery;
	private boolean showUberEat;
	private boolean showDelivero;
	private boolean showJustEat;
	private boolean filterByValid;
	private int maxProduct;
	private String colorValidProduct;
	private int preparationTime;
	private String tokenString;
	private boolean showDrive;
	private boolean sendSms;
	private String smsApiKey;
	/**
	 * Kept as a plain String and handed back unchanged by its getter, like dbPassword.
	 */
	private String smsApiSecret;
	/**
	 * Addresses of the outside services (scheme and host, no trailing slash), read from
	 * kitchen.properties with the coded hosts as defaults so that a run can point them elsewhere.
	 */
	private String trackingApiUrl;
	private String kioskApiUrl;
	private String smsmodeApiUrl;
	private String nexmoApiUrl;
	private String networkProbeHost;
	/**
	 * An int, unlike dbPort and screenCallPort, which are kept as text.
	 */
	private int networkProbePort;
	private String restaurantName;
	private boolean showSmood;
	/**
	 * Optional extra call-screen address that getListScreenCallIp appends after the pieces split
	 * from screenCallIp.
	 */
	private String screenCallIp2;
	/**
	 * Eight independent screen flags, continued by screen_9 to screen_16 further down, each with
	 * its own accessor pair; no method here combines or counts them.
	 */
	private boolean screen_1;
	private boolean screen_2;
	private boolean screen_3;
	private boolean screen_4;
	private boolean screen_5;
	private boolean screen_6;
	private boolean screen_7;
	private boolean screen_8;
	
	/**
	 * Both lists are final and created with the object, so the validators can append without a
	 * null check; each list is filled by one validator and read by its matching getter.
	 */
	private final List<String> dbSettingErrorMessage = new ArrayList<>();
	private final List<String> screenErrorMessages = new ArrayList<>();

	/**
	 * Recap-printer settings, kept apart from printerIpAdress and printerModel; the width is
	 * stored as text, not as a number.
	 */
	private boolean  print_recap;
	private String printer_recap_type;
	private String address_ip_recap;
	private String  printer_recap_name;
	private String printer_recap_width;
	
	/**
	 * Eight independent tag flags with their own accessors; nothing in this class links them to
	 * the screen flags.
	 */
	private boolean tag_1;
	private boolean tag_2;
	private boolean tag_3;
	private boolean tag_4;
	private boolean tag_5;
	private boolean tag_6;
	private boolean tag_7;
	private boolean tag_8;
	private boolean screen_9;
	private boolean screen_10;
	private boolean screen_11;
	private boolean screen_12;
	private boolean screen_13;
	private boolean screen_14;
	private boolean screen_15;
	private boolean screen_16;
	private String smsPrefix;
	private boolean show_ready_orders;
	private boolean print_entire_order;
	private boolean showDishopOrder;
	private String restaurantPhone;
	private boolean show_address_customer;
	private String modelSMS;
	/**
	 * The three SMS texts are stored exactly as given; this class does no placeholder substitution
	 * or length check.
	 */
	private String message_sms_after_order;
	private String message_sms_after_order_takeaway;
	private String message_sms_after_order_takeaway_phone;
	private boolean synchro_images;
	/**
	 * The comma that getListScreenCallIp splits screenCallIp on; String.split treats it as a
	 * regular expression, which matches a plain comma.
	 */
	private final String SEPARATOR = ",";
	private int numberOrdersByPage;
	private boolean app_language;
	private String main_langue;
	private boolean add_typeOrder;
	private int numberColumnProductionScreen;
	private int numberRowProductionScreen;
	private int numberMinutes_preparation;
	private boolean alertOnNewOrders;
	/**
	 * Stored as a bare int; this class gives its values no meaning and checks no range.
	 */
	private int displayMode;
	private int mediumPreparationTime;
	private int fastPreparationTime;
	private int orangeAlertTime;
	private int redAlertTime;
	private boolean displayPartialOrders;
	private boolean reorderPreparedItems;
	private boolean filterBySupplementSuivi;
	private boolean showDisplayModes;
	private boolean outputScreenDisplayAllOrders;
	private boolean outputScreenDisplaySupplements;
	private boolean deleteOldOrdersOnStartup;
	private boolean show_phone_customer;
	private boolean Hide_NonSwiviOpitons;
	private boolean showBipperEasel;
	private boolean showNameCustomer;
	private boolean printInfosOrderInFooter;
	private boolean preventClosingOrderUntilComplete;
	private boolean displaySupplementsOnOwnLine;
	private boolean printTotalTtcOnTicketRecap;
	
	
	public boolean isShow_NonSwiviOpitons() {
		return Hide_NonSwiviOpitons;
	}

	public void SetShow_NonSwiviOpitons(boolean setHide_NonSwiviOpitons) {
		this.Hide_NonSwiviOpitons = setHide_NonSwiviOpitons;
	}

	public boolean isAdd_typeOrder() {
		return add_typeOrder;
	}

	public void setAdd_typeOrder(boolean add_typeOrder) {
		this.add_typeOrder = add_typeOrder;
	}

	public String getDbVendor() {
		return dbVendor;
	}

	public void setDbVendor(String dbVendor) {
		this.dbVendor = dbVendor;
	}

	public String getDbHostName() {
		return dbHostName;
	}

	public void setDbHostName(String dbHostName) {
		this.dbHostName = dbHostName;
	}

	public String getDbPort() {
		return dbPort;
	}

	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbUsernName() {
		return dbUsernName;
	}

	public void setDbUsernName(String dbUsernName) {
		this.dbUsernName = dbUsernName;
	}

	/**
	 * checkDbSetting does not examine the vendor or the password, so either may still be null
	 * after a passing check.
	 */
	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getScreenMode() {
		
		System.out.println("in getScreenMode: B" + screenMode);
		return screenMode;
	}
	
	/**
	 * Stores the text without trimming or checking it; checkScreenSetting and getScreenType read
	 * it later, and the value is also written to standard output.
	 */
	public void setScreenMode(String screenMode) {
		System.out.println("in setScreenMode: B" + screenMode);
		this.screenMode = screenMode;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getPrinterIpAdress() {
		return printerIpAdress;
	}

	public void setPrinterIpAdress(String printerIpAdress) {
		this.printerIpAdress = printerIpAdress;
	}

	public String getPrinterModel() {
		return printerModel;
	}

	public void setPrinterModel(String printerModel) {
		this.printerModel = printerModel;
	}

	public String getBipperPort() {
		return bipperPort;
	}

	public void setBipperPort(String bipperPort) {
		this.bipperPort = bipperPort;
	}
	
	/**
	 * Renders the collected messages in the Arrays.toString format. For example, two messages give
	 * "[dbname is null, port number is null]", and none gives "[]". It shows only what
	 * checkDbSetting has appended so far.
	 */
	public String getDbSettingErrorMessage(){
		return Arrays.toString(dbSettingErrorMessage.toArray(new String[dbSettingErrorMessage.size()]));
	}
	
	/**
	 * Checks name, port, username and host in that order, adding one message for each value that
	 * is null or empty, then returns true only when the list is empty. Each call appends to the
	 * same field list, which nothing in this class clears, so the result stays true only while no
	 * call so far has found a problem. Example: a null name and an empty port give two messages
	 * and false.
	 */
	public boolean checkDbSetting() {
		if (getDbName() == null) {
			dbSettingErrorMessage.add("dbname is null");
		}
		else {
			if(getDbName().isEmpty()) {
				dbSettingErrorMessage.add("dbname an empty string");
			}
		}
		if (getDbPort() == null) {
			dbSettingErrorMessage.add("port number is null");
		}
		else {
			if(getDbPort().isEmpty()) {
				dbSettingErrorMessage.add("port number is empty");
			}
		}
		if (getDbUsernName() == null) {
			dbSettingErrorMessage.add("db username is null");
		}
		else {
			if(getDbUsernName().isEmpty()) {
				dbSettingErrorMessage.add("db username is empty");
			}
		}
		if (getDbHostName() == null) {
			dbSettingErrorMessage.add("db hostname is null");
		}
		else {
			if(getDbHostName().isEmpty()) {
				dbSettingErrorMessage.add("db hostname is null");
			}
		}
		
		return dbSettingErrorMessage.isEmpty();
	}
	
	/**
	 * The mapping itself, including what null or unknown text yields, lives in
	 * KitchenConstants.SCREEN_TYPE.getScreenType; this method passes the raw screenMode text and
	 * returns that result.
	 */
	public KitchenConstants.SCREEN_TYPE getScreenType() {
		System.out.println("getScreenType A:" + screenMode);
		System.out.println("getScreenType B:" + KitchenConstants.SCREEN_TYPE.getScreenType(screenMode));
		return KitchenConstants.SCREEN_TYPE.getScreenType(screenMode);
	}
	
	/**
	 * Same format as getDbSettingErrorMessage, but drawn from screenErrorMessages, so the screen
	 * check can be reported apart from the database check.
	 */
	public String getScreenErrorMessage() {
		return Arrays.toString(screenErrorMessages.toArray(new String[screenErrorMessages.size()]));
	}
	
	/**
	 * Uses two independent ifs per value instead of an else; the null test in the second if keeps
	 * isEmpty from running on null. Messages accumulate in screenErrorMessages, and the result is
	 * true only while that list is empty. Each getScreenMode call here also writes to standard
	 * output.
	 */
	public boolean checkScreenSetting() {
		if(getScreenName() == null) {
			screenErrorMessages.add("screen name is null");
		}
		if(getScreenName() != null && getScreenName().isEmpty()) {
			screenErrorMessages.add("screen name is null");
		}
		if(getScreenMode() == null) {
			screenErrorMessages.add("screen type is null");
		}
		if(getScreenMode() != null && getScreenMode().isEmpty()) {
			screenErrorMessages.add("screen name is null");
		}
		return screenErrorMessages.isEmpty();
	}

	public String getScreenTitle() {
		return screenTitle;
	}

	public void setScreenTitle(String screenTitle) {
		this.screenTitle = screenTitle;
	}

	public boolean isIngredientIncluded() {
		return ingredientIncluded;
	}

	public void setIngredientIncluded(boolean ingredientIncluded) {
		this.ingredientIncluded = ingredientIncluded;
	}

	public String getScreenCallId() {
		return screenCallId;
	}

	public void setScreenCallId(String screenCallId) {
		this.screenCallId = screenCallId;
	}

	public String getScreenCallIp() {
		return screenCallIp;
	}

	public void setScreenCallIp(String screenCallIp) {
		this.screenCallIp = screenCallIp;
	}

	public String getScreenCallPort() {
		return screenCallPort;
	}

	public void setScreenCallPort(String screenCallPort) {
		this.screenCallPort = screenCallPort;
	}

	public boolean isStats_online() {
		return stats_online;
	}

	public void setStats_online(boolean stats_online) {
		this.stats_online = stats_online;
	}

	public boolean isShowAlias() {
		return showAlias;
	}

	public void setShowAlias(boolean showAlias) {
		this.showAlias = showAlias;
	}

	public boolean isShowImages() {
		return showImages;
	}

	public void setShowImages(boolean showImages) {
		this.showImages = showImages;
	}

	public int getNumberColumn() {
		return numberColumn;
	}

	/**
	 * No range check: zero or a negative value is stored as given, so any guard against a zero
	 * column count has to sit where the value is used; the same holds for every int setter in this
	 * class.
	 */
	public void setNumberColumn(int numberColumn) {
		this.numberColumn = numberColumn;
	}

	public int getDelayOrder() {
		return delayOrder;
	}

	public void setDelayOrder(int delayOrder) {
		this.delayOrder = delayOrder;
	}

	public int getUrgentTime() {
		return urgentTime;
	}

	public void setUrgentTime(int urgentTime) {
		this.urgentTime = urgentTime;
	}

	public boolean isAddHourToNumberOrder() {
		return addHourToNumberOrder;
	}

	public void setAddHourToNumberOrder(boolean addHourToNumberOrder) {
		this.addHourToNumberOrder = addHourToNumberOrder;
	}

	public boolean isAssembleOtpions() {
		return assembleOtpions;
	}

	public void setAssembleOtpions(boolean assembleOtpions) {
		this.assembleOtpions = assembleOtpions;
	}

	public String getAddressIpCaisse() {
		return addressIpCaisse;
	}

	public void setAddressIpCaisse(String addressIpCaisse) {
		this.addressIpCaisse = addressIpCaisse;
	}

	public String getLicenceServerUrl() {
		return licenceServerUrl;
	}

	public void setLicenceServerUrl(String licenceServerUrl) {
		this.licenceServerUrl = licenceServerUrl;
	}

	public boolean isValidWithoutPrint() {
		return validWithoutPrint;
	}

	public void setValidWithoutPrint(boolean validWithoutPrint) {
		this.validWithoutPrint = validWithoutPrint;
	}

	public boolean isShowImageIngredient() {
		return showImageIngredient;
	}

	public void setShowImageIngredient(boolean showImageIngredient) {
		this.showImageIngredient = showImageIngredient;
	}

	public boolean isShowAtSpot() {
		return showAtSpot;
	}

	public void setShowAtSpot(boolean showAtSpot) {
		this.showAtSpot = showAtSpot;
	}

	public boolean isShowTakeAway() {
		return showTakeAway;
	}

	public void setShowTakeAway(boolean showTakeAway) {
		this.showTakeAway = showTakeAway;
	}

	public boolean isShowDelivery() {
		return showDelivery;
	}

	public void setShowDelivery(boolean showDelivery) {
		this.showDelivery = showDelivery;
	}

	public boolean isShowUberEat() {
		return showUberEat;
	}

	public void setShowUberEat(boolean showUberEat) {
		this.showUberEat = showUberEat;
	}

	public boolean isShowDelivero() {
		return showDelivero;
	}

	public void setShowDelivero(boolean showDelivero) {
		this.showDelivero = showDelivero;
	}

	public boolean isShowJustEat() {
		return showJustEat;
	}

	public void setShowJustEat(boolean showJustEat) {
		this.showJustEat = showJustEat;
	}

	public boolean isFilterByValid() {
		return filterByValid;
	}

	public void setFilterByValid(boolean filterByValid) {
		this.filterByValid = filterByValid;
	}

	public int getMaxProduct() {
		return maxProduct;
	}

	public void setMaxProduct(int maxProduct) {
		this.maxProduct = maxProduct;
	}

	public String getColorValidProduct() {
		return colorValidProduct;
	}

	public void setColorValidProduct(String colorValidProduct) {
		this.colorValidProduct = colorValidProduct;
	}

	public int getPreparationTime() {
		return preparationTime;
	}

	public void setPreparationTime(int preparationTime) {
		this.preparationTime = preparationTime;
	}

	public String getTokenString() {
		return tokenString;
	}

	public void setTokenString(String tokenString) {
		this.tokenString = tokenString;
	}

	public boolean isShowDrive() {
		return showDrive;
	}

	public void setShowDrive(boolean showDrive) {
		this.showDrive = showDrive;
	}

	public boolean isSendSms() {
		return sendSms;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

	public String getSmsApiKey() {
		return smsApiKey;
	}

	public void setSmsApiKey(String smsApiKey) {
		this.smsApiKey = smsApiKey;
	}

	public String getSmsApiSecret() {
		return smsApiSecret;
	}

	public void setSmsApiSecret(String smsApiSecret) {
		this.smsApiSecret = smsApiSecret;
	}

	public String getTrackingApiUrl() {
		return trackingApiUrl;
	}

	public void setTrackingApiUrl(String trackingApiUrl) {
		this.trackingApiUrl = trackingApiUrl;
	}

	public String getKioskApiUrl() {
		return kioskApiUrl;
	}

	public void setKioskApiUrl(String kioskApiUrl) {
		this.kioskApiUrl = kioskApiUrl;
	}

	public String getSmsmodeApiUrl() {
		return smsmodeApiUrl;
	}

	public void setSmsmodeApiUrl(String smsmodeApiUrl) {
		this.smsmodeApiUrl = smsmodeApiUrl;
	}

	public String getNexmoApiUrl() {
		return nexmoApiUrl;
	}

	public void setNexmoApiUrl(String nexmoApiUrl) {
		this.nexmoApiUrl = nexmoApiUrl;
	}

	public String getNetworkProbeHost() {
		return networkProbeHost;
	}

	public void setNetworkProbeHost(String networkProbeHost) {
		this.networkProbeHost = networkProbeHost;
	}

	public int getNetworkProbePort() {
		return networkProbePort;
	}

	public void setNetworkProbePort(int networkProbePort) {
		this.networkProbePort = networkProbePort;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public boolean isShowSmood() {
		return showSmood;
	}

	public void setShowSmood(boolean showSmood) {
		this.showSmood = showSmood;
	}

	public String getScreenCallIp2() {
		return screenCallIp2;
	}

	public void setScreenCallIp2(String screenCallIp2) {
		this.screenCallIp2 = screenCallIp2;
	}

	public boolean isScreen_1() {
		return screen_1;
	}

	public void setScreen_1(boolean screen_1) {
		this.screen_1 = screen_1;
	}

	public boolean isScreen_2() {
		return screen_2;
	}

	public void setScreen_2(boolean screen_2) {
		this.screen_2 = screen_2;
	}

	public boolean isScreen_3() {
		return screen_3;
	}

	public void setScreen_3(boolean screen_3) {
		this.screen_3 = screen_3;
	}

	public boolean isScreen_4() {
		return screen_4;
	}

	public void setScreen_4(boolean screen_4) {
		this.screen_4 = screen_4;
	}

	public boolean isScreen_5() {
		return screen_5;
	}

	public void setScreen_5(boolean screen_5) {
		this.screen_5 = screen_5;
	}

	public boolean isScreen_6() {
		return screen_6;
	}

	public void setScreen_6(boolean screen_6) {
		this.screen_6 = screen_6;
	}

	public boolean isScreen_7() {
		return screen_7;
	}

	public void setScreen_7(boolean screen_7) {
		this.screen_7 = screen_7;
	}

	public boolean isScreen_8() {
		return screen_8;
	}

	public void setScreen_8(boolean screen_8) {
		this.screen_8 = screen_8;
	}
	
	public String getPrinter_recap_type() {
		return printer_recap_type;
	}

	public void setPrinter_recap_type(String printer_recap_type) {
		this.printer_recap_type = printer_recap_type;
	}

	public String getAddress_ip_recap() {
		return address_ip_recap;
	}

	public void setAddress_ip_recap(String address_ip_recap) {
		this.address_ip_recap = address_ip_recap;
	}

	public String getPrinter_recap_name() {
		return printer_recap_name;
	}

	public void setPrinter_recap_name(String printer_recap_name) {
		this.printer_recap_name = printer_recap_name;
	}

	public String getPrinter_recap_width() {
		return printer_recap_width;
	}

	public void setPrinter_recap_width(String printer_recap_width) {
		this.printer_recap_width = printer_recap_width;
	}

	public boolean isPrint_recap() {
		return print_recap;
	}

	public void setPrint_recap(boolean print_recap) {
		this.print_recap = print_recap;
	}

	public boolean isTag_1() {
		return tag_1;
	}

	public void setTag_1(boolean tag_1) {
		this.tag_1 = tag_1;
	}

	public boolean isTag_2() {
		return tag_2;
	}

	public void setTag_2(boolean tag_2) {
		this.tag_2 = tag_2;
	}

	public boolean isTag_3() {
		return tag_3;
	}

	public void setTag_3(boolean tag_3) {
		this.tag_3 = tag_3;
	}

	public boolean isTag_4() {
		return tag_4;
	}

	public void setTag_4(boolean tag_4) {
		this.tag_4 = tag_4;
	}

	public boolean isTag_5() {
		return tag_5;
	}

	public void setTag_5(boolean tag_5) {
		this.tag_5 = tag_5;
	}

	public boolean isTag_6() {
		return tag_6;
	}

	public void setTag_6(boolean tag_6) {
		this.tag_6 = tag_6;
	}

	public boolean isTag_7() {
		return tag_7;
	}

	public void setTag_7(boolean tag_7) {
		this.tag_7 = tag_7;
	}

	public boolean isTag_8() {
		return tag_8;
	}

	public void setTag_8(boolean tag_8) {
		this.tag_8 = tag_8;
	}

	public boolean isScreen_9() {
		return screen_9;
	}

	public void setScreen_9(boolean screen_9) {
		this.screen_9 = screen_9;
	}

	public boolean isScreen_10() {
		return screen_10;
	}

	public void setScreen_10(boolean screen_10) {
		this.screen_10 = screen_10;
	}

	public boolean isScreen_11() {
		return screen_11;
	}

	public void setScreen_11(boolean screen_11) {
		this.screen_11 = screen_11;
	}

	public boolean isScreen_12() {
		return screen_12;
	}

	public void setScreen_12(boolean screen_12) {
		this.screen_12 = screen_12;
	}

	public boolean isScreen_13() {
		return screen_13;
	}

	public void setScreen_13(boolean screen_13) {
		this.screen_13 = screen_13;
	}

	public boolean isScreen_14() {
		return screen_14;
	}

	public void setScreen_14(boolean screen_14) {
		this.screen_14 = screen_14;
	}

	public boolean isScreen_15() {
		return screen_15;
	}

	public void setScreen_15(boolean screen_15) {
		this.screen_15 = screen_15;
	}

	public boolean isScreen_16() {
		return screen_16;
	}

	public void setScreen_16(boolean screen_16) {
		this.screen_16 = screen_16;
	}

	public String getSmsPrefix() {
		return smsPrefix;
	}

	public void setSmsPrefix(String smsPrefix) {
		this.smsPrefix = smsPrefix;
	}

	public boolean isShow_ready_orders() {
		return show_ready_orders;
	}

	public void setShow_ready_orders(boolean show_ready_orders) {
		this.show_ready_orders = show_ready_orders;
	}

	public boolean isPrint_entire_order() {
		return print_entire_order;
	}

	public void setPrint_entire_order(boolean print_entire_order) {
		this.print_entire_order = print_entire_order;
	}

	public boolean isShowDishopOrder() {
		return showDishopOrder;
	}

	public void setShowDishopOrder(boolean showDishopOrder) {
		this.showDishopOrder = showDishopOrder;
	}

	public String getRestaurantPhone() {
		return restaurantPhone;
	}

	public void setRestaurantPhone(String restaurantPhone) {
		this.restaurantPhone = restaurantPhone;
	}

	public boolean isShow_address_customer() {
		return show_address_customer;
	}

	public void setShow_address_customer(boolean show_address_customer) {
		this.show_address_customer = show_address_customer;
	}

	public String getModelSMS() {
		return modelSMS;
	}

	public void setModelSMS(String modelSMS) {
		this.modelSMS = modelSMS;
	}

	/**
	 * The public name ends in _delivery, while the field is message_sms_after_order; both names
	 * refer to the same value.
	 */
	public String getMessage_sms_after_order_delivery() {
		return message_sms_after_order;
	}

	public void setMessage_sms_after_order_delivery(String message) {
		this.message_sms_after_order = message;
	}
	
	public String getMessage_sms_after_order_takeaway() {
		return message_sms_after_order_takeaway;
	}

	public void setMessage_sms_after_order_takeaway(String message) {
		this.message_sms_after_order_takeaway = message;
	}
	
	public String getMessage_sms_after_order_takeaway_phone() {
		return message_sms_after_order_takeaway_phone;
	}

	public void setMessage_sms_after_order_takeaway_phone(String message) {
		this.message_sms_after_order_takeaway_phone = message;
	}

	public boolean isSynchro_images() {
		return synchro_images;
	}

	public void setSynchro_images(boolean synchro_images) {
		this.synchro_images = synchro_images;
	}
	
	/**
	 * Returns null, not an empty list, when screenCallIp is null or empty, so callers must check
	 * for null before iterating. Otherwise the result holds each comma-separated piece in order,
	 * then screenCallIp2 if that is non-empty. For example, screenCallIp "a,b" with screenCallIp2
	 * "c" gives [a, b, c]. Pieces are not trimmed, so "a, b" yields "a" and " b".
	 */
	public List<String> getListScreenCallIp(){
		if(this.getScreenCallIp() == null || this.getScreenCallIp().isEmpty()) {
			return null;
		}
		// A new ArrayList is built because Arrays.asList returns a fixed-size list, and the second
		// address may still need to be appended.
		List<String> listScreenCallIp = new ArrayList<String>();
		String[] screenCallIpArray = getListScreenCallIp(this.getScreenCallIp());
		
		System.out.println("screenCallIpArray : " + screenCallIpArray);
		System.out.println("screenCallIpArray size: " + screenCallIpArray.length);
		
		listScreenCallIp.addAll(Arrays.asList(screenCallIpArray));
		// The second address counts only when screenCallIp itself is non-empty; with screenCallIp
		// empty the method has already returned null, even if screenCallIp2 is set.
		if(this.getScreenCallIp2() != null && !this.getScreenCallIp2().isEmpty()) {
			listScreenCallIp.add(this.getScreenCallIp2());
		}
		System.out.println("listScreenCallIp size appConfig: " +  listScreenCallIp.size());
		return listScreenCallIp;
	}
	
	/**
	 * Only splits. String.split drops trailing empty pieces but keeps leading ones, so "a,," gives
	 * one element while ",a" gives an empty string followed by "a".
	 */
	private String[] getListScreenCallIp(String  screenCallIp) {
		String[] screenCallIpArray = screenCallIp.split(SEPARATOR);
		return screenCallIpArray;
	}

	public int getNumberOrdersByPage() {
		return numberOrdersByPage;
	}

	public void setNumberOrdersByPage(int numberOrdersByPage) {
		this.numberOrdersByPage = numberOrdersByPage;
	}

	public boolean isApp_language() {
		return app_language;
	}

	public void setApp_language(boolean app_language) {
		this.app_language = app_language;
	}

	public String getMain_langue() {
		return main_langue;
	}

	public void setMain_langue(String main_langue) {
		this.main_langue = main_langue;
	}

	public int getNumberColumnProductionScreen() {
		return numberColumnProductionScreen;
	}

	public void setNumberColumnProductionScreen(int numberColumnProductionScreen) {
		this.numberColumnProductionScreen = numberColumnProductionScreen;
	}

	public int getNumberRowProductionScreen() {
		return numberRowProductionScreen;
	}

	public void setNumberRowProductionScreen(int numberRowProductionScreen) {
		this.numberRowProductionScreen = numberRowProductionScreen;
	}

	public int getNumberMinutes_preparation() {
		return numberMinutes_preparation;
	}

	public void setNumberMinutes_preparation(int numberMinutes_preparation) {
		this.numberMinutes_preparation = numberMinutes_preparation;
	}

	/**
	 * Uses a get prefix instead of is; several later boolean accessors do the same, so search for
	 * both prefixes when looking for a flag's getter.
	 */
	public boolean getAlertOnNewOrders() {
		return alertOnNewOrders;
	}

	public void setAlertOnNewOrders(boolean alertOnNewOrders) {
		this.alertOnNewOrders = alertOnNewOrders;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public int getMediumPreparationTime() {
		return mediumPreparationTime;
	}

	public void setMediumPreparationTime(int mediumPreparationTime) {
		this.mediumPreparationTime = mediumPreparationTime;
	}

	public int getFastPreparationTime() {
		return fastPreparationTime;
	}

	public void setFastPreparationTime(int fastPreparationTime) {
		this.fastPreparationTime = fastPreparationTime;
	}

	public int getOrangeAlertTime() {
		return orangeAlertTime;
	}

	/**
	 * The orange and red alert times are stored independently; nothing here requires one to be
	 * smaller than the other.
	 */
	public void setOrangeAlertTime(int orangeAlertTime) {
		this.orangeAlertTime = orangeAlertTime;
	}

	public int getRedAlertTime() {
		return redAlertTime;
	}

	public void setRedAlertTime(int redAlertTime) {
		this.redAlertTime = redAlertTime;
	}

	public boolean getDisplayPartialOrders() {
		return displayPartialOrders;
	}

	public void setDisplayPartialOrders(boolean displayPartialOrders) {
		this.displayPartialOrders = displayPartialOrders;
	}

	public boolean getReorderPreparedItems() {
		return reorderPreparedItems;
	}

	public void setReorderPreparedItems(boolean reorderPreparedItems) {
		this.reorderPreparedItems = reorderPreparedItems;
	}

	public boolean getFilterBySupplementSuivi() {
		return filterBySupplementSuivi;
	}

	public void setFilterBySupplementSuivi(boolean filterBySupplementSuivi) {
		this.filterBySupplementSuivi = filterBySupplementSuivi;
	}

	public boolean getShowDisplayModes() {
		return showDisplayModes;
	}

	public void setShowDisplayModes(boolean showDisplayModes) {
		this.showDisplayModes = showDisplayModes;
	}

	public boolean getOutputScreenDisplayAllOrders() {
		return outputScreenDisplayAllOrders;
	}

	public void setOutputScreenDisplayAllOrders(boolean outputScreenDisplayAllOrders) {
		this.outputScreenDisplayAllOrders = outputScreenDisplayAllOrders;
	}

	public boolean getOutputScreenDisplaySupplements() {
		return outputScreenDisplaySupplements;
	}

	public void setOutputScreenDisplaySupplements(boolean outputScreenDisplaySupplements) {
		this.outputScreenDisplaySupplements = outputScreenDisplaySupplements;
	}

	public boolean getDeleteOldOrdersOnStartup() {
		return deleteOldOrdersOnStartup;
	}

	public void setDeleteOldOrdersOnStartup(boolean deleteOldOrdersOnStartup) {
		this.deleteOldOrdersOnStartup = deleteOldOrdersOnStartup;
	}

	public boolean isShow_phone_customer() {
		return show_phone_customer;
	}

	public void setShow_phone_customer(boolean show_phone_customer) {
		this.show_phone_customer = show_phone_customer;
	}

	public boolean isShowBipperEasel() {
		return showBipperEasel;
	}

	public void setShowBipperEasel(boolean showBipperEasel) {
		this.showBipperEasel = showBipperEasel;
	}

	public boolean isShowNameCustomer() {
		return showNameCustomer;
	}

	public void setShowNameCustomer(boolean showNameCustomer) {
		this.showNameCustomer = showNameCustomer;
	}

	public boolean isPrintInfosOrderInFooter() {
		return printInfosOrderInFooter;
	}

	public void setPrintInfosOrderInFooter(boolean printInfosOrderInFooter) {
		this.printInfosOrderInFooter = printInfosOrderInFooter;
	}

	public boolean getPreventClosingOrderUntilComplete() {
		return preventClosingOrderUntilComplete;
	}

	public void setPreventClosingOrderUntilComplete(boolean preventClosingOrderUntilComplete) {
		this.preventClosingOrderUntilComplete = preventClosingOrderUntilComplete;
	}

	/**
	 * The getter name ends in Lines, while the field and setter end in Line; search for both
	 * spellings when renaming or locating callers.
	 */
	public boolean getDisplaySupplementsOnOwnLines() {
		return displaySupplementsOnOwnLine;
	}

	public void setDisplaySupplementsOnOwnLine(boolean displaySupplementsOnOwnLine) {
		this.displaySupplementsOnOwnLine = displaySupplementsOnOwnLine;
	}

	/**
	 * Last accessor pair. Like every accessor in the class it only reads or writes its field, with
	 * no validation, so the two check methods are the only places values are tested.
	 */
	public boolean getPrintTotalTtcOnTicketRecap() {
		return printTotalTtcOnTicketRecap;
	}

	public void setPrintTotalTtcOnTicketRecap(boolean printTotalTtcOnTicketRecap) {
		this.printTotalTtcOnTicketRecap = printTotalTtcOnTicketRecap;
	}

}
