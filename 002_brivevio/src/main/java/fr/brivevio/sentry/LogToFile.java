/*
 * Writes log records through one shared java.util.logging logger into an XML file under the user's
 * home directory. Severe records are also forwarded to the SentryLogger singleton. The class also
 * looks up the TeamViewer client ID from the Windows registry through PowerShell and caches it,
 * and SentryLogger attaches that ID as a tag. Each log call opens its own append-mode file
 * handler, attaches it, logs at a level mapped from the string constant, then detaches and closes
 * the handler.
 */
package fr.brivevio.sentry;

import com.profesorfalken.jpowershell.PowerShell;
import com.profesorfalken.jpowershell.PowerShellResponse;

import fr.brivevio.kitchen.utils.StringUtils;
import fr.brivevio.kitchen.utils.SystemUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogToFile {
    protected final static Logger logger = Logger.getLogger("PROCAISSE_LOG : " + SystemUtils.APP_VERSION);

    /**
     * Appended to on every call, because the FileHandler is opened with append set to true; an
     * IOException from opening it is caught inside log rather than thrown to the caller.
     */
    public static String logFile = SystemUtils.SYS_USER_HOME + File.separator + "procaisse-properties" + File.separator + "procaisse_log_kitchen" + ".xml";
    public static final String LEVEL_SEVERE = "severe";
    /**
     * Initialised when the class loads, so the first use of LogToFile also builds the Sentry
     * client.
     */
    private static SentryLogger mSentryLogger = SentryLogger.getInstance();

	public static final String LEVEL_WARNING = "LEVEL_WARNING";
	public static final String LEVEL_INFO = "LEVEL_INFO";
	public static final String LEVEL_CONFIG = "config";
	public static final String LEVEL_FINE = "fine";
	public static final String LEVEL_FINER = "finer";
	public static final String LEVEL_FINEST = "finest";

	

    /**
     * For LEVEL_SEVERE, ex must be non-null: msg is ignored, ex's own message is logged, and ex is
     * sent to Sentry. Other levels pass msg and ex, which may be null, straight to the logger.
     */
    public static void log(String level, String msg, Exception ex) {

        FileHandler fh = null;
        try {
            /* File handler, XML formatted by default */
            if (fh == null) {
                fh = new FileHandler(logFile, true);
            }
            logger.addHandler(fh);

            // A null level throws here because this is a switch on a String; any unrecognised
            // string falls to the default branch and is logged at FINE.
            switch (level) {
                case LEVEL_SEVERE:
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                    mSentryLogger.log( ex);
                    
                    break;
                case LEVEL_WARNING:
                    logger.log(Level.WARNING, msg, ex);
                    break;
                case LEVEL_INFO:
                // Config records are written at INFO rather than at CONFIG.
                case LEVEL_CONFIG:
                    logger.log(Level.INFO, msg, ex);
                    break;

                case LEVEL_FINE:
                case LEVEL_FINER:
                case LEVEL_FINEST:
                default:
                    logger.log(Level.FINE, msg, ex);
                    break;
            }
        } catch (SecurityException ex1) {
            logger.log(Level.SEVERE, ex1.getMessage(), ex1);
        } catch (IOException ex1) {
            Logger.getLogger(LogToFile.class.getName()).log(Level.SEVERE, null, ex1);
        } finally {
            if (fh != null) {
                logger.removeHandler(fh);
                fh.close();
            }
        }

    }
    /**
     * The result is cached in Utils.TEAMVIEWER_ID, so PowerShell runs at most once while that
     * value stays non-null. A "NON DEFINI" result is cached too and is never retried.
     */
    public static String getTeamViewerId() {
    	
    	if(Utils.TEAMVIEWER_ID == null) {
    		//on n'a pas encore recupère leTeamviwer_id on lance la recherch dans le registre
    		PowerShellResponse response = PowerShell.executeSingleCommand("if(Test-Path -Path HKLM:\\SOFTWARE\\TeamViewer) {(Get-ItemProperty -Path HKLM:\\SOFTWARE\\TeamViewer).ClientID} " +
                            "if(Test-Path -Path HKLM:\\SOFTWARE\\Wow6432Node\\TeamViewer){(Get-ItemProperty -Path HKLM:\\SOFTWARE\\Wow6432Node\\TeamViewer).ClientID}");

            if ((response == null) ||
                    (response.getCommandOutput() == null) ||
                    (response.getCommandOutput().isEmpty())) {

                Utils.TEAMVIEWER_ID = "NON DEFINI";
            } else {
                System.out.println("++++++++++++ response.getCommandOutput() : " + response.getCommandOutput());
                String temviewer_id = response.getCommandOutput();
                // Splits before every non-digit, so the leading digit run becomes result[0]; for
                // example "123456789\r\n" gives "123456789". If both registry keys answer, only
                // the first ID is kept.
                String[] result = temviewer_id.split("(?=\\D)");

                // The ID is accepted only when the trimmed first piece passes
                // StringUtils.isNumber; otherwise "NON DEFINI" is stored.
                if (result.length > 0 && StringUtils.isNumber(result[0].trim())) {
                    Utils.TEAMVIEWER_ID = result[0].trim();

                } else {
                    Utils.TEAMVIEWER_ID = "NON DEFINI";
                }
            }
    	}
        return Utils.TEAMVIEWER_ID;
    }
  
}
