/*
 * One fixed pool of six threads, created once and shared by every caller of getExecutor().
 */
package fr.brivevio.kitchen.components.order_info;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundThreadsExecutor {
    private static final ExecutorService executor = Executors.newFixedThreadPool(6);

    public static ExecutorService getExecutor() {
        return executor;
    }
}
