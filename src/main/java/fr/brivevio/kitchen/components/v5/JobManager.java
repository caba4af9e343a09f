/*
 * Runs Job objects in the background with retries. submitJob puts a job on an unbounded queue, and
 * one dispatcher thread, started by the constructor, takes each job and hands it to a three-thread
 * pool. A job that returns false or throws is resubmitted through the scheduler after a growing
 * delay, up to three retries. shutdown stops all three executors, and the dispatcher calls it
 * itself when it is interrupted.
 */
package fr.brivevio.kitchen.components.v5;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JobManager {

    private final BlockingQueue<Job> jobQueue = new LinkedBlockingQueue<>();
    private final ExecutorService jobExecutor = Executors.newFixedThreadPool(3);
    private final ScheduledExecutorService retryScheduler = Executors.newScheduledThreadPool(1);
    private final ExecutorService queueProcessor = Executors.newSingleThreadExecutor();

    public JobManager(){
        queueProcessor.submit(this::processQueue);
    }

    private void processQueue(){
        try{
            while(!Thread.currentThread().isInterrupted()){
                final Job job = jobQueue.take();
                // Handing jobs off keeps the take loop free, so up to three jobs run at once and
                // slow ones do not hold up dispatch.
                jobExecutor.execute(() -> executeJob(job));
            }
        }catch(InterruptedException e){
            // Restores the interrupt flag that the interrupted take cleared.
            Thread.currentThread().interrupt();
        }finally {
            shutdown();
        }
    }

    private void executeJob(Job job){
        boolean success;

        try {
            success = job.execute();
        } catch (Exception e){
            success = false;
            e.printStackTrace();
        }

        // Example: the first failure sets retries to 1 and waits 1000 ms, the next failures wait
        // 2000 and then 3000 ms, and a fourth failure is dropped, so a job runs at most four
        // times.
        if (!success && job.getNumRetries() < 3) {
            job.incNumRetries();
            int delay = 1000 * job.getNumRetries();

            retryScheduler.schedule(() -> {
                submitJob(job);
            }, delay, TimeUnit.MILLISECONDS);
        }

    }

    public void submitJob(Job job){
        try{
            jobQueue.put(job);
        }catch(InterruptedException e){
            Thread.currentThread().interrupt();
        }
    }

    public void shutdown(){
        queueProcessor.shutdownNow();
        jobExecutor.shutdownNow();
        retryScheduler.shutdownNow();

        try{
            if (!queueProcessor.awaitTermination(5, TimeUnit.SECONDS)) {
                System.err.println("QueueProcessor did not terminate in time.");
            }
            if (!jobExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                System.err.println("JobExecutor did not terminate in time.");
            }
            if (!retryScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                System.err.println("RetryScheduler did not terminate in time.");
            }
        }catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
