/*
 * Lazily created singleton that wraps a Sentry client built from a fixed DSN. log(Throwable) first
 * probes the Sentry host on port 80 with a 5000 timeout. Only when the host is reachable does it
 * tag the client context, set the release and send the exception.
 */
package fr.brivevio.sentry;

import fr.brivevio.kitchen.utils.NetworkUtils;
import fr.brivevio.kitchen.utils.SystemUtils;

import io.sentry.SentryClient;
import io.sentry.SentryClientFactory;
import io.sentry.context.Context;

import java.util.Map;

public class SentryLogger {

	private final String SENTRY_HOST = "sentry.example";
	private final String SENTRY_DSN = "http://YOUR_SENTRY_KEY@sentry.example/2";
	
	
	private SentryClient sentry = null;
	
	private InfoUserLog mInfoUserLog = null;
	
	private static SentryLogger mInstance = null;
	
	private SentryLogger() {
		
		sentry = SentryClientFactory.sentryClient(SENTRY_DSN);
    }
	public static SentryLogger getInstance() {
		if(mInstance == null) {
			mInstance = new SentryLogger();
		}
		return mInstance;
	}
	
    private boolean isNetworkConnected() {
    	return NetworkUtils.isNetworkConnected(SENTRY_HOST, 80, 5000);
    

    }
    /**
     * Reuses one InfoUserLog instance and overwrites its two version fields on every call before
     * returning its map form.
     */
    private Map<String, Object> fillInfosExtra() {
        if (mInfoUserLog == null) {
            mInfoUserLog = new InfoUserLog();
        }
        mInfoUserLog.setDatabaseVersion("1.0");
        mInfoUserLog.setSoftwareVersion(SystemUtils.APP_VERSION);

       return mInfoUserLog.asMap();
    }
    /**
     * Tags and extras are added to the client's shared context, so they remain for later events.
     * The returned context is not used by log.
     */
    private Context getContextAndFillExtra() {
    	  Context context = sentry.getContext();
	      Map<String, Object> data = fillInfosExtra();
	      // le TeamviwerId n'est recherché qu'au moment de l'envoi
	      context.addTag("Teamviwer_id", LogToFile.getTeamViewerId());
	      for (Map.Entry<String, Object> entry : data.entrySet()) {
	    	    String key = entry.getKey();
	    	    Object value = entry.getValue();
	    	    context.addExtra(key, value);
	      }
	      return context;
       
    }
    public void log(Throwable e) {
    	// When the host is unreachable, the exception is not sent to Sentry; LogToFile has already
    	// written it to the file.
    	if(isNetworkConnected()) {
    	System.out.println("++++ send exception to sentry");
    	getContextAndFillExtra();
    	sentry.setRelease(SystemUtils.APP_VERSION);
        sentry.sendException(e);
    	}
    }

}
