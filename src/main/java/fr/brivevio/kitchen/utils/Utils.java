/*
 * Holds the kitchen display's process-wide state in public static fields (language, screen and tag
 * filters, printer, socket, licence flags) alongside stateless helpers. The helpers build query
 * WHERE fragments from lists of screen, tag and order numbers, convert between "r,g,b" strings and
 * colors, measure elapsed and remaining time, and hash passwords. Localized text flows through
 * loadLanguages, which picks the resource implementation from the configured main language. It
 * must run before getIntString returns anything but an empty string. getLocal maps the same
 * setting to a Locale.
 */
package fr.brivevio.kitchen.utils;

import com.google.common.eventbus.EventBus;

import fr.norrebex.jobqueue.ManagerJobQueue;
import fr.norrebex.kitchen.beans.IlocalResources;
import fr.norrebex.kitchen.beans.LocalResourcesByProp;
import fr.norrebex.kitchen.beans.LocaleResources;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Screens;
import fr.brivevio.printer.PrinterInfo;

import io.socket.client.Socket;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javafx.scene.paint.Color;

public class Utils {

	public static String APP_VERSION="2.5.0";
	public static String TEAMVIEWER_ID; 
	public static int  TIME_RELOAD = 1000;
	public static String token;
	public static String  SERVER_HOST_NAME;
	public static Socket socket;
	public static String  EVENT_NOTIFICATION_UPDATE = "notification_order_update";
	public static String  EVENT_NOTIFICATION ="notification_order";
	public static int PREPARATION_TIME =0;
	
	public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

	
	public static Date TIME_NOTIFICATION_ORDERS;
	public static boolean  CLOSE_APP = false;

	
	public static List<Integer> screens_numbers;
	public static Set<Integer> screens_set;
	
	public static String SIZE_IMAGE_256 ="_256px";
	
	/**
	 * This screen's row, found or added by name (FabricationController2.getScreen).
	 */
	public static Screens screen;
	public static PrinterInfo printer;
    public static boolean PRINT_RECAP;
	public static List<Integer> tags_numbers;
	public static boolean STATS_ONLINE;
	
	public static EventBus eventBus;
	public static ManagerJobQueue managerJobQueue;

	/**
	 * Like the other URL_* constants, this begins with a port and a path, so it forms a full
	 * address only once a host is put in front.
	 */
	public static final String URL_GET_LIVREURS =":9097/newItems/livreurs";
	
	public static long LICENCE_ID_GENERATED;
	public static long ACTIVATION_ID_GENERATED;
	
	public static final String  STR_KEY = "user_keen_id";
	public static final String STR_ACTIVE = "active";
	public static final String STR_ADDRESS_MAC = "adresseMac";
	public static final String STR_BLOCKED = "blocked";
	public static final  String MESSAGE_ERROR_BLOCKED_EQUIPEMENT = "Équipement bloqué";
	public static final  String MESSAGE_ERROR_NOT_ACTIVATED = "Équipement non-activé";
	public static final  String MESSAGE_ERROR_ALREADY_ACTIVATED = "Équipement déja activé";
	public static final  String MESSAGE_ERROR_ADDRESS_MAC = "Licence activé sur un autre équipement";

	public static final  String MESSAGE_ERROR_INCORRECT_INPUT_DATA = "Informations saisies incorrectes";
	public static final String  MESSAGE_ERROR_NETWORK_ERROR = "Erreur réseau";

	public static final String STR_TYPE_DISPLAY_APP= "typedisplay";
	public static final String STR_TYPE_POS= "type";
	/**
	 * Starts true, so the equipment counts as licensed until something sets it false.
	 */
	public static Boolean licenceActivated = true;
	public static final String SIRET = "siret";
	public static final String VERSION = "version";
	public static final String PATH_ICON_POS="/images/pos_capture.png";
	public static final String FX_STYLESHEET_DEFAULT = "/styles/Styles.css";
	  public static String errorMsg;
	  public static  boolean blocked_screen ;
	public static  boolean isTemporaryPasswordUsed = false;


	public static final String URL_WEB_SYNC_DOWNLOAD_PRODUCT = ":9097/newItems/downloadProducts";
	public static final String URL_WEB_SYNC_EXIST_PRODUCT = ":9097/newItems/existProducts";

	public static final String URL_WEB_SYNC_DOWNLOAD_OPTIONS = ":9097/newItems/downloadOptions";
	public static final String URL_WEB_SYNC_EXIST_OPTIONS = ":9097/newItems/existOptions";

	public static final String URL_WEB_SYNC_DOWNLOAD_SUPPLEMENTS = ":9097/newItems/downloadSupplements";
	public static final String URL_WEB_SYNC_EXIST_SUPPLEMNTS = ":9097/newItems/existSupplements";
	public static final String URL_WEB_REMOTE_SYNC_IMAGES = ":9097/newItems/remoteSyncImages";

	public static final String URL_WEB_SYNC_DOWNLOAD_INGREDIENTS = ":9097/newItems/downloadIngredients";
	public static final String URL_WEB_SYNC_EXIST_INGREDIENTS = ":9097/newItems/existIngredients";
	public static final String URL_LOGIN_BACKGROUND = "/images/login_background.png";
    public static final String DEFUALT_PASSWORD_USER_MAINTAIN = "<DEFAULT_MAINTENANCE_PASSWORD>";
    public static final String FRENCH_CANADA = "french_canada";


	public static final String SPANISH="spanish";
	public static final String FRENCH="french";
	public static final String ENGLISH="english";
	public static final String ARABIC="arabic";

	/**
	 * Patterns handed to Formats by loadLanguages; they must be assigned before that call to take
	 * effect.
	 */
	public static String FORMAT_INTEGER;
	public static String FORMAT_CURRENCY;
	public static String APP_LANGUAGE;
	//Chargement des resources texts
	private static IlocalResources M_RESOURCES  ;
	/**
	 * Re-reads the main language on every call. "french_canada" selects the property-based
	 * resources, while any other value or null selects locale bundles named "texts". It then
	 * pushes the current format patterns into Formats, so later formatting uses whatever
	 * FORMAT_INTEGER and FORMAT_CURRENCY held at this moment.
	 */
	public static void loadLanguages(){
	    APP_LANGUAGE = ConfigurationManager.INSTANCE.appConfig.getMain_langue();
		if (APP_LANGUAGE!=null && APP_LANGUAGE.equals(FRENCH_CANADA)){
			M_RESOURCES = new LocalResourcesByProp();
		}else{
			M_RESOURCES = new LocaleResources();
			M_RESOURCES.addBundleName("texts");
		}
		Formats.setIntegerPattern(FORMAT_INTEGER);
		Formats.setCurrencyPattern(FORMAT_CURRENCY);
	}
	/**
	 * With two or more screen devices, returns the bounds of the device at index 1, the second
	 * one. With a single device it falls back to the toolkit's primary screen size.
	 */
	public static Dimension getSize(){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		int width=0;
		int height=0;
		int screen = 1;
		if (gd.length > 1) {
			width = gd[screen].getDefaultConfiguration().getBounds().width;
			height = gd[screen].getDefaultConfiguration().getBounds().height;
			return new Dimension(width,height);
		}else{
			return Toolkit.getDefaultToolkit().getScreenSize();
		}
	}
	/**
	 * Builds a numeric code from today: the day of the month plus 48, followed by the zero-based
	 * month plus 13. On the 5th of the third month that gives 53 and 15, so "5315".
	 */
	public static String generatorDailyCode(){
		// FORMAT DAY/MONTH
		Date currentDate = new Date();
		String code = (currentDate.getDate() + 48 )+""+(currentDate.getMonth() + 13);
		return code;
	}
	/**
	 * Resolves the address and waits up to 1000 ms for isReachable. Null or empty input, an
	 * unknown host or any other exception all give false.
	 */
	public static  boolean isPrinterConnected(String ip_address){
		try {
			if (ip_address == null || ip_address.isEmpty()){
				return false;
			}
			InetAddress host = InetAddress.getByName(ip_address);
			boolean test = host.isReachable(1000);
			return test;
		} catch (Exception e) {
			return false;
		}
	}
	public static int getTimeElapsed(long timeOrder){
		return getTimeElapsed(timeOrder, null);
	}
	/**
	 * Whole minutes between timeOrder (epoch milliseconds) and date_now, or now when date_now is
	 * null. Truncation means 119 seconds count as 1, and a timeOrder in the future gives a
	 * negative value.
	 */
	public static int getTimeElapsed(long timeOrder, Date date_now){
		if (date_now == null){
			date_now = new Date();
		}


		long diff = date_now.getTime() - timeOrder;

		long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
		return (int) (minutes);
	}
	/**
	 * Same as getTimeElapsed but in whole seconds; the int cast holds differences of up to about
	 * 68 years.
	 */
	public static int getTimeElapsedSec(long timeOrder, Date date_now){
		if (date_now == null){
			date_now = new Date();
		}


		long diff = date_now.getTime() - timeOrder;

		long secondes = TimeUnit.MILLISECONDS.toSeconds(diff);

		return (int) (secondes);
	}
	/**
	 * Parses "r,g,b" into an opaque JavaFX color, for example "255,128,0". Null or empty input
	 * gives null. Fewer than three parts or non-numeric text throws, and values outside 0–255 make
	 * Color.rgb throw.
	 */
	public static Color parseColorString(String colorString){
		if (colorString!= null && !colorString.isEmpty()){
			String[] split = colorString.split(",");
			Integer red = Integer.parseInt(split[0]);
			Integer green = Integer.parseInt(split[1]);
			Integer blue = Integer.parseInt(split[2]);
			Color color = Color.rgb(red,green, blue);
			return  color;
		}
		return  null;

	}
	/**
	 * Reverse of parseColorString: each component in the range 0..1 is scaled by 255 and
	 * truncated, so 0.5 becomes 127, and opacity is dropped.
	 */
	public static String parseStringColor(Color color){
		if (color!= null ){
			return (int) (color.getRed() * 255) +","+ (int) (color.getGreen() * 255)+","+ (int)(color.getBlue() * 255) ;
		}
		return  null;

	}
	/**
	 * Uses the integer format when the value has no fractional part, so 3.0 prints as an integer
	 * and 3.5 as a decimal.
	 */
	public static String printIntValue(double value){
		if (value == Math.round(value)){
			return Formats.formatValueInt(value);
		}
		return Formats.formatValueDouble(value);
	}
	/**
	 * Converts "r,g,b" to "#rrggbb". Masking with 0xffffff drops the alpha byte, and the loop
	 * left-pads with zeros, so "0,0,255" gives "ff" and then "#0000ff". Unlike the static helpers,
	 * this one needs an instance.
	 */
	public String getColor(String color_option){
		String[] tabColor = color_option.split(",");
		java.awt.Color color = new java.awt.Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
		String hex = Integer.toHexString(color.getRGB() & 0xffffff);
		if (hex.length() < 6) {
            int length = 6 - hex.length();
            for (int h = 0; h < length; h++) {
                hex = "0" + hex;
            }
        }
		hex = '#' + hex;
		return hex;
	}

	/**
	 * For [1,2] with the default prefix, returns " and SC.number in (1,2) "; for a null or empty
	 * list it returns an empty string, which appends nothing to a query. The prefix sits directly
	 * before "SC.", so it must carry its own trailing space, as "and " does.
	 */
	public static String getRequestNumberScreen(List<Integer> numbers, String prefix_request){
		String request_screens_numbers = numbers != null && !numbers.isEmpty() ? " "+prefix_request+"SC.number in (" : "";
		if(numbers != null && !numbers.isEmpty()){
			String[] tab_numbers = new String[numbers.size()];
		    int i = 0;
			for (Integer number_screen : numbers) {
				tab_numbers[i] = String.valueOf(number_screen);
				i++;
			}
			String text_numbers = String.join(",", tab_numbers);
			request_screens_numbers += text_numbers + ") ";
		}
		return request_screens_numbers;
	}
	public static String getRequestNumberScreen(List<Integer> numbers){
		return getRequestNumberScreen(numbers,  "and ");
	}

	/**
	 * Same reachability probe as isPrinterConnected, with the same 1000 ms timeout and false on
	 * any failure.
	 */
	public static  boolean isPrinterRecapConnected(String ip_address){
		try {
			if (ip_address == null || ip_address.isEmpty()){
				return  false;
			}
			InetAddress host = InetAddress.getByName(ip_address);
			boolean test = host.isReachable(1000);
			return test;
		} catch (Exception e) {
			return false;
		}
	}
	public static String getRequestNumberTag(List<Integer> numbers, boolean checkStatus){
		return getRequestNumberTag(numbers, checkStatus,false,  "and", "finished");
	}
	public static String getRequestNumberTag(List<Integer> numbers){
		return getRequestNumberTag(numbers, true,false,  "and", "finished");
	}
	public static String getRequestNumberTag(List<Integer> numbers, boolean checkStatus, boolean finished, String prefix){
		return getRequestNumberTag(numbers, checkStatus,finished,  prefix, "finished");
	}
	public static String getRequestNumberTagDressing(List<Integer> numbers){
		return getRequestNumberTag(numbers, true,false,  "and", "dressing_finished");
	}
	/**
	 * For [3,5] with prefix "and", checkStatus true and finished false, this yields " and
	 * TL.number in (3,5)  and TL.status <> 'finished' ". With finished true, the clause instead
	 * accepts tags with the given status or lines whose order is closed. A null or empty list
	 * yields an empty string and skips the status clause too. Unlike the screen version, a space
	 * is inserted after the prefix.
	 */
	public static String getRequestNumberTag(List<Integer> numbers, boolean checkStatus, boolean finished, String prefix,String status){
		String request_tags_numbers = numbers != null && !numbers.isEmpty() ? " "+prefix+" TL.number in (" : "" ;
		if(numbers != null && !numbers.isEmpty()){
			String[] tab_numbers = new String[numbers.size()];
		    int i = 0;
			for (Integer number_tag : numbers) {
				tab_numbers[i] = String.valueOf(number_tag);
				i++;
			}
			String text_numbers = String.join(",", tab_numbers);
			request_tags_numbers += text_numbers + ") ";
			if (checkStatus){
				if (finished){
					request_tags_numbers +=" and (TL.status = '"+status+"' or L.idOrder.status = 'closed') ";
				}else{
					request_tags_numbers +=" and TL.status <> '"+status+"' ";
				}
			}
		}
		return request_tags_numbers;
	}
	/**
	 * With show_ready_orders false and order "O", returns "O.status = 'pending' ". With true, the
	 * test is widened and parenthesized to "(O.status = 'pending'  or O.closedAt is null )".
	 */
	public static String checkStatusOrders(boolean show_ready_orders, String order){
		StringBuilder request = new StringBuilder();
		if (show_ready_orders){
			request.append("(");
		}
		request.append(order+".status = 'pending' ");
		if (show_ready_orders){
			request.append(" or "+order+".closedAt is null )");
		}

		return request.toString();
	}

	/**
	 * Returns an empty string for null or empty input. Otherwise it returns "sha1:" followed by
	 * the digest bytes passed through StringUtils.byte2hex, or "plain:" plus the input if SHA-1 or
	 * UTF-8 is unavailable.
	 */
	public static String hashString(String sPassword) {
		String ret = "";
		if ((sPassword != null) && (!sPassword.equals("")))
			try {
				MessageDigest md = MessageDigest
						.getInstance("SHA-1");
				md.update(sPassword.getBytes("UTF-8"));
				byte[] res = md.digest();
				ret = "sha1:" + StringUtils.byte2hex(res);
			} catch (NoSuchAlgorithmException ex) {
				ret = "plain:" + sPassword;
			} catch (UnsupportedEncodingException ex) {
				ret = "plain:" + sPassword;
			}
			return ret;
	}
	/**
	 * Formats the elapsed time as HH:mm by treating it as a UTC instant after the epoch. Seconds
	 * are dropped, and 24 hours or more wrap, so 25 h 10 min prints "01:10".
	 */
	public static String getTimeElapsedinString(long timeOrder, Date date_now){
		if (date_now == null){
			date_now = new Date();
		}

		long diff = date_now.getTime() - timeOrder;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm");
		durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = durationFormat.format(new Date(seconds * 1000));
		return date;
	}
	/**
	 * Subtracts the time since orderInfo's last update from the parsed duration. "1 hour 30 mins"
	 * is 5,400,000 ms, and 20 minutes elapsed leave 4,200,000 ms, printed as "1 Heure 10 minutes
	 * ". Under one hour only minutes are shown, and once the duration is exceeded the parts turn
	 * negative, such as "-1 minutes ".
	 */
	public static String TimeRemainingCalculator(OrderInfo  orderInfo, String durationString){
		long datenow = System.currentTimeMillis();
		long lastupdate = orderInfo.getUpdatedAt().getTime();
		String remainingTimeString=null;
		// Calcule la différence entre maintenant et le dernier update en millisecondes
		long timeDifference = datenow - lastupdate;

		// Convertir la durée en millisecondes
		long durationInMilliseconds = parseDuration(durationString);

		// Calculer le temps restant en soustrayant le temps écoulé de la durée totale
		long remainingTime = durationInMilliseconds - timeDifference;

		// Convertir le temps restant en format lisible
		long remainingHours = remainingTime / (60 * 60 * 1000);
		long remainingMinutes = (remainingTime % (60 * 60 * 1000)) / (60 * 1000);
		long remainingSeconds = (remainingTime % (60 * 1000)) / 1000;
		if (remainingHours==0){
			remainingTimeString = String.valueOf(remainingMinutes)  + " minutes ";
		}else{
			remainingTimeString = String.valueOf(remainingHours) + " Heure "+String.valueOf(remainingMinutes)  + " minutes ";
		}

		return remainingTimeString;
	}
	 // Méthode pour convertir la durée en millisecondes
	public static long parseDuration(String durationString) {
		// Reads value-unit pairs: "2 hours 15 min" gives 7,200,000 + 900,000 = 8,100,000 ms. Units
		// other than hour(s) and min(s) add nothing, and an odd token count throws on the missing
		// unit. The products are computed as int before widening, so hour values above 596
		// overflow.
		long durationMilliseconds = 0;
		String[] parts = durationString.split(" ");

		for (int i = 0; i < parts.length; i += 2) {
			int value = Integer.parseInt(parts[i]);
			String unit = parts[i + 1];
			if (unit.equalsIgnoreCase("hours") || unit.equalsIgnoreCase("hour") ) {
				durationMilliseconds += value * 60 * 60 * 1000;
			} else if (unit.equalsIgnoreCase("mins")|| unit.equalsIgnoreCase("min") ) {
				durationMilliseconds += value * 60 * 1000;
			}
		}

		return durationMilliseconds;
	}
	/**
	 * Joins the ids into "(1,2,3) "; a null or empty list returns only the opening "(".
	 */
	public static String getRequestIds(List<Integer> ids){
		String request_ids = "(";
		if(ids != null && !ids.isEmpty()){
			String[] tab_ids = new String[ids.size()];
		    int i = 0;
			for (Integer id : ids) {
				tab_ids[i] = String.valueOf(id);
				i++;
			}
			String text_ids = String.join(",", tab_ids);
			request_ids += text_ids + ") ";
		}
		return request_ids;
	}
	
	/**
	 * Maps the configured main language to a Locale; null or any unmatched value, "french_canada"
	 * included, falls back to fr_FR.
	 */
	public static Locale getLocal(){
        APP_LANGUAGE = ConfigurationManager.INSTANCE.appConfig.getMain_langue();
        Locale local = null;
        System.out.println("+++++++++++++++++ APP_LANGUAGE appLocal "+APP_LANGUAGE+"        date "+new Date());
        if (APP_LANGUAGE!=null){
            switch (APP_LANGUAGE) {
            case FRENCH:
                local = new  Locale("fr","FR");
                break;
            case SPANISH:
                local = new  Locale("es","ES");
                break;
            case ENGLISH:
                local = new  Locale("en","EN");
                break;
            case ARABIC:
                local = new  Locale("ar");
                break;
		  	default:
			  	local = new  Locale("fr","FR");
			  break;
            }
        }else {
            local = new  Locale("fr","FR");
        }
		return local;
  }
	/**
	 * Looks up sKey in the resources chosen by loadLanguages; before the first loadLanguages call
	 * it returns an empty string instead of failing.
	 */
	public static String getIntString(String sKey){
		return M_RESOURCES != null ? M_RESOURCES.getString(sKey) : "";
	}
}
