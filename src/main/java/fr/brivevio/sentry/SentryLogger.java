/*
 * Sends exceptions to Sentry through a single lazily created SentryClient, whose DSN host is read
 * from configuration. log first checks that the host answers on port 80. It then tags the client's
 * context with LogToFile.getTeamViewerId, adds InfoUserLog fields as extras, sets the release to
 * the app version and sends the exception. Nothing is sent when the check fails.
 */
package fr.brivevio.sentry;

import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.NetworkUtils;
import fr.brivevio.kitchen.utils.SystemUtils;

import io.sentry.SentryClient;
import io.sentry.SentryClientFactory;
import io.sentry.context.Context;

import java.util.Map;

public class SentryLogger {

  // Read from kitchen.properties ("sentry.host") when the logger is first built.
  private final String SENTRY_HOST = ConfigurationManager.INSTANCE.getStringPropertyWithDefaultValue("sentry.host", "sentry.vendor.example");
  /**
   * Field initializers run in order, so SENTRY_HOST is already set when this DSN is built.
   */
  private final String SENTRY_DSN = "http://SENTRY_PUBLIC_KEY@" + SENTRY_HOST + "/2";
  private SentryClient sentry = null;
  private InfoUserLog mInfoUserLog = null;

  private static SentryLogger mInstance = null;

  private SentryLogger() {
    sentry = SentryClientFactory.sentryClient(SENTRY_DSN);
  }

  public static SentryLogger getInstance() {
    if (mInstance == null) {
      mInstance = new SentryLogger();
    }
    return mInstance;
  }

  private boolean isNetworkConnected() {
    return NetworkUtils.isNetworkConnected(SENTRY_HOST, 80, 5000);
  }

  /**
   * Reuses one InfoUserLog and overwrites its version fields on every call before exporting them
   * as a map.
   */
  private Map<String, Object> fillInfosExtra() {
    if (mInfoUserLog == null) {
      mInfoUserLog = new InfoUserLog();
    }

    mInfoUserLog.setDatabaseVersion("1.0");
    mInfoUserLog.setSoftwareVersion(SystemUtils.APP_VERSION);

    // recuperer la map contenant les informations (Extra)
    return mInfoUserLog.asMap();
  }

  /**
   * Works on the client's own context, so its tag and extras are added again before each send. log
   * calls this only for that side effect.
   */
  private Context getContextAndFillExtra() {
    Context context = sentry.getContext();
    // recuperer les infos extra
    Map<String, Object> data = fillInfosExtra();
    // ajoute le teamviwer_id
    context.addTag("Teamviwer_id", LogToFile.getTeamViewerId());
    // ajouter les infos extra au context
    for (final Map.Entry<String, Object> entry : data.entrySet()) {
      final String key = entry.getKey();
      final Object value = entry.getValue();
      context.addExtra(key, value);
    }
    return context;
  }

  public void log(Throwable e) {
    if (isNetworkConnected()) {
      System.out.println("++++ send exception to sentry");
      // ajout infos extra
      getContextAndFillExtra();
      sentry.setRelease(SystemUtils.APP_VERSION);
      sentry.sendException(e);
    }
  }
}
