/*
 * Reports the local host name and the application's base directory, the latter read from a JVM
 * system property once when the class initializes.
 */
package fr.brivevio.kitchen.utils;

import fr.brivevio.sentry.LogToFile;

import java.net.InetAddress;

public class SystemUtils {
    private static final String UNKNOWN_SYSTEM = "Unknown Operating System";

    private static final String SYS_PROPERTY_USER_HOME = "user.home";
    /**
     * A custom property, not a JVM default; when it is not set with -D, SYS_DIR_PATH is null.
     */
    private static final String SYS_PROPERTY_DIR_PATH = "dirname.path";

    /**
     * Copied once at class initialization, so later changes to the non-final Utils field are not
     * seen here.
     */
    public static final String APP_VERSION = Utils.APP_VERSION;

    public static String SYS_USER_HOME =  System.getProperty(SYS_PROPERTY_USER_HOME);

    public static String SYS_DIR_PATH =  System.getProperty(SYS_PROPERTY_DIR_PATH);

    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            // Any lookup failure is logged and turned into the fixed fallback text instead of
            // being thrown.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        return UNKNOWN_SYSTEM;
    }
    public static String getCurrentSystemPath(){
        String dirname = SYS_DIR_PATH;
        // Falls back to the working directory "./" when dirname.path was not set.
        return dirname == null ? "./" : dirname;
    }
}
