package fr.brivevio.kitchen;

import com.google.common.eventbus.EventBus;
import fr.brivevio.kitchen.controllers.ControllerFactory;
import fr.brivevio.kitchen.controllers.IController;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;
import fr.norrebex.derby.dao.impl.JobDao;
import fr.norrebex.jobqueue.ManagerJobQueue;
import fr.norrebex.jobqueue.SortedJobQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Opens a screen as MainApp does once the licence check has let it through: ControllerFactory.create,
 * setAppConfig, getTags, init and show, on the JavaFX thread (under xvfb-run).
 */
public final class ScreenTestSupport {

    private static IController opened;

    private ScreenTestSupport() {
    }

    /** Starts the JavaFX toolkit once per JVM. */
    public static synchronized void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // toolkit already running (maybe started by a test without this helper)
        }
        // Also when another test started the toolkit: open() hides all windows of the screen before.
        Platform.setImplicitExit(false);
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

    /**
     * Opens the screen of the given type, with the database of TestSupport, behind the licence
     * check; the screen opened before ends first.
     */
    public static IController open(KitchenConstants.SCREEN_TYPE type, String... extraKeyValues) throws Exception {
        AppConfig appConfig = TestSupport.init(extraKeyValues);
        // MainApp sets the recap printer before the licence check.
        ConfigurationManager.INSTANCE.getPrinter(appConfig);
        // MainApp opens the embedded Derby database (licence data, jobs) before the licence check,
        // and starts the job queue for the sortie.fxml modes after it.
        if (HibernateDerbyTools.sessionFactory == null) {
            HibernateDerbyTools.init();
        }
        if (Utils.managerJobQueue == null && EnumSet.of(KitchenConstants.SCREEN_TYPE.OUTPUT, KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT,
                KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME, KitchenConstants.SCREEN_TYPE.SPECIAL_OUTPUT_GROUPED_BY_NAME_DELIVERY,
                KitchenConstants.SCREEN_TYPE.GROUPED_SPECIAL_OUTPUT_MENU).contains(type)) {
            Utils.managerJobQueue = new ManagerJobQueue(new SortedJobQueue(), new JobDao());
            Utils.managerJobQueue.handleJobs();
        }
        if (opened != null) {
            end(opened);
        }
        return opened = fx(() -> {
            IController controller = ControllerFactory.create(new Stage(), type);
            controller.setAppConfig(appConfig);
            controller.getTags();
            controller.init();
            controller.show();
            return controller;
        });
    }

    /**
     * The program runs one screen: the one opened before ends as a run's end ends it (System.exit,
     * the shutdown hooks of the V4/V5/V2 screens): its timers stop and its windows close. Else the
     * V5 screens, which share a static kitchen/output flag, would fail on the blocks of each other.
     */
    private static void end(IController screen) throws Exception {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && (field.getType() == Timer.class || field.getType() == ScheduledExecutorService.class)) {
                    field.setAccessible(true);
                    Object timer = field.get(screen);
                    if (timer instanceof Timer) {
                        ((Timer) timer).cancel();
                    } else if (timer != null) {
                        ((ScheduledExecutorService) timer).shutdownNow();
                    }
                }
            }
        }
        fx(() -> {
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
    }

    /** Lets pending JavaFX work (runLater, timers at zero delay) run. */
    public static void settle() throws Exception {
        Thread.sleep(300);
        fx(() -> null);
    }
}
