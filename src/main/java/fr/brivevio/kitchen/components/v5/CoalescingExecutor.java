package fr.brivevio.kitchen.components.v5;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collapses a burst of trigger() calls into one run of the action after the delay.
 */
public class CoalescingExecutor {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final AtomicBoolean isScheduled = new AtomicBoolean(false);
    private final Runnable action;
    private final long delay;
    private final TimeUnit timeUnit;

    public CoalescingExecutor(Runnable action, long delay, TimeUnit timeUnit) {
        this.action = action;
        this.delay = delay;
        this.timeUnit = timeUnit;
    }

    public void trigger() {
        // Only the first call while a run is pending schedules one; later calls are dropped, since
        // that run will happen anyway.
        if (isScheduled.compareAndSet(false, true)) {
            scheduler.schedule(() -> {
                // Cleared before the run, so a trigger during the run schedules a new one and a
                // throwing action does not block future triggers.
                isScheduled.set(false);
                action.run();
            }, delay, timeUnit);
        }
    }

    public void shutdown() {
        scheduler.shutdown();
    }
}
