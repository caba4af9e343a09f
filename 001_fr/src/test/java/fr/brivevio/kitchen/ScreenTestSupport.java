package fr.brivevio.kitchen;

import com.google.common.eventbus.EventBus;
import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.controllers.IController;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Opens a screen as MainApp does once the licence check has let it through: ControllerFactory.create,
 * setAppConfig, getTags, init and show, on the JavaFX thread (under xvfb-run).
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Starts the JavaFX toolkit once per JVM. */
    public static synchronized void startFx() {
        try {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
        } catch (IllegalStateException alreadyStarted) {
            // toolkit already running
        }
        if (Utils.eventBus == null) {
            Utils.eventBus = new EventBus();
        }
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        startFx();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Opens the screen of the given type, with the database of TestSupport, behind the licence check. */
    public static IController open(KitchenConstants.SCREEN_TYPE type, String... extraKeyValues) throws Exception {
        AppConfig appConfig = TestSupport.init(extraKeyValues);
        // MainApp sets the recap printer before the licence check.
        ConfigurationManager.INSTANCE.getPrinter(appConfig);
        return fx(() -> {
            IController controller = ControllerFactory.create(new Stage(), type);
            controller.setAppConfig(appConfig);
            controller.getTags();
            controller.init();
            controller.show();
            return controller;
        });
    }

    /** Lets pending JavaFX work (runLater, timers at zero delay) run. */
    public static void settle() throws Exception {
        Thread.sleep(300);
        fx(() -> null);
    }
}
