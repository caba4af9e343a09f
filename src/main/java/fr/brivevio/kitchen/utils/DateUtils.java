/*
 * Computes when an order should be ready: the current time plus Utils.PREPARATION_TIME minutes, in
 * the default time zone. It also shares a timestamp format with milliseconds and a literal Z.
 */
package fr.brivevio.kitchen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final SimpleDateFormat FORMATTER_DATE_TIME_ZONE_SSS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static Date getDatePreparation() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, Utils.PREPARATION_TIME);
        Date date = calendar.getTime();
        System.out.println("++++++++++ date : " + date);
        return date;
    }

}
