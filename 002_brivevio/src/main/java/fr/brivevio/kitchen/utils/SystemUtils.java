/*
 * Holds shared constants and resolves the local host name. The user home is read once from the
 * system property when the class loads. A failed host name lookup is logged as severe and replaced
 * by a fixed label.
 */
package fr.brivevio.kitchen.utils;

import fr.brivevio.sentry.LogToFile;

import java.net.InetAddress;

public class SystemUtils {
	private static final String UNKNOWN_SYSTEM = "Unknown Operating System";
	private static final String SYS_PROPERTY_USER_HOME = "user.home";
	private static final String SYS_PROPERTY_DIR_PATH ="dirname.path";
	public static final String APP_VERSION = "1.37";
	public static String SYS_USER_HOME = System.getProperty(SYS_PROPERTY_USER_HOME);
	
	public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();

        } catch (Exception ex) {
        	LogToFile.log(LogToFile.LEVEL_SEVERE, ex.getMessage(), ex);
            return UNKNOWN_SYSTEM;
        }
    }
    
}
