package fr.norrebex.jobqueue;

/**
 * Outcome of one run of a job: whether it succeeded and, if not, whether and after how many
 * milliseconds it should run again.
 */
public class JobResult {

    private final boolean success;
    private final boolean retry;
    private final int delay;

    public JobResult(boolean success, boolean retry, int delay) {
        this.success = success;
        this.retry = retry;
        this.delay = delay;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean shouldRetry() {
        return retry;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public String toString() {
        return "JobResult{success=" + success + ", retry=" + retry + ", delay=" + delay + "}";
    }
}
