/*
 * Writes log records to an XML file under the user's home through a java.util.logging logger, and
 * forwards severe exceptions to SentryLogger. log lazily attaches one FileHandler on its first
 * call and maps a string level constant to a logger level. getTeamViewerId reads a client id from
 * the Windows registry, converts it from hex and caches it in Utils.TEAMVIEWER_ID; SentryLogger
 * adds that id as a tag.
 */
package fr.brivevio.sentry;

import fr.brivevio.kitchen.utils.SystemUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogToFile {

	protected static final Logger logger = Logger.getLogger(("PROCAISSE_LOG : " + SystemUtils.APP_VERSION));
	public static String logFile = SystemUtils.SYS_USER_HOME + File.separator + "procaisse-properties" + File.separator + "procaisse_log_kitchen.xml";
	public static final String LEVEL_SEVERE = "severe";
	private static SentryLogger mSentryLogger = SentryLogger.getInstance();
	public static final String LEVEL_WARNING = "LEVEL_WARNING";
	public static final String LEVEL_INFO = "LEVEL_INFO";
	public static final String LEVEL_CONFIG = "config";
	public static final String LEVEL_FINE = "fine";
	public static final String LEVEL_FINER = "finer";
	public static final String LEVEL_FINEST = "finest";
	// single file handler shared by all calls, attached to the logger once
	private static FileHandler fh = null;

	/**
	 * The level must equal a constant exactly, case included. The severe branch reads
	 * ex.getMessage(), so ex must be non-null there; every other level is written at Level.OFF.
	 */
	public static void log(String level, String msg, Exception ex) {
		try {
			if (fh == null) {
				// Append mode keeps earlier records across restarts. If this throws, fh stays null
				// and the next call tries again.
				fh = new FileHandler(logFile, true);
				logger.addHandler(fh);
			}
			switch (level) {
				case LEVEL_SEVERE:
					logger.log(Level.SEVERE, ex.getMessage(), ex);
					mSentryLogger.log(ex);
					break;
				case LEVEL_WARNING:
					logger.log(Level.WARNING, msg, ex);
					break;
				case LEVEL_INFO:
				case LEVEL_CONFIG:
					logger.log(Level.OFF, msg, ex);
					break;
				case LEVEL_FINE:
				case LEVEL_FINER:
				case LEVEL_FINEST:
					logger.log(Level.OFF, msg, ex);
					break;
				default:
					logger.log(Level.OFF, msg, ex);
					break;
			}

		} catch (SecurityException ex1) {
			logger.log(Level.SEVERE, msg, ex1);
		} catch (IOException ex1) {
			Logger.getLogger(LogToFile.class.getName()).log(Level.SEVERE, null, ex1);
			logger.log(Level.SEVERE, msg, ex);
			if (LEVEL_SEVERE.equals(level)) {
				mSentryLogger.log(ex);
			}
		}

	}

	/**
	 * Runs the query only while the cached id is null, so a failed lookup is retried on the next
	 * call. Returns null when the query fails or the value is absent.
	 */
	public static String getTeamViewerId() {
		if (Utils.TEAMVIEWER_ID == null) {
			try {
				String clientId = null;
				Process process = Runtime.getRuntime().exec(
								"reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\TeamViewer\" /v ClientID");
				BufferedReader reader = new BufferedReader(
								new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.contains("ClientID")) {
						continue;
					}
					// For a line such as "ClientID REG_DWORD 0x1a2b", the split gives three tokens
					// and the last, "0x1a2b", is kept.
					String[] parts = line.trim().split("\\s+");
					if (parts.length > 2) {
						clientId = parts[parts.length - 1];
					}
					break;

				}
				process.waitFor();
				reader.close();
				if (clientId != null && clientId.startsWith("0x")) {
					// "0x1a" becomes "26". Values above 0x7fffffff make parseInt throw; the catch
					// below logs that and leaves the id null.
					Utils.TEAMVIEWER_ID = String.valueOf(Integer.parseInt(clientId.substring(2), 16));
				}
			} catch (Exception ex) {
				Logger.getLogger(LogToFile.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		System.out.println("Utils.TEAMVIEWER_ID:" + Utils.TEAMVIEWER_ID);
		return Utils.TEAMVIEWER_ID;
	}
}
