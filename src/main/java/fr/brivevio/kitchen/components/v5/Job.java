/*
 * Base for retryable work: execute reports success, and a per-job counter tracks retries.
 */
package fr.brivevio.kitchen.components.v5;

public abstract class Job {

    private int numRetries;

    public abstract boolean execute();

    public int getNumRetries() {
        return numRetries;
    }

    public void incNumRetries() {
        ++numRetries;
    }
}
