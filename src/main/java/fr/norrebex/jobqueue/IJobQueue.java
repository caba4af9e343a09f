package fr.norrebex.jobqueue;

import java.util.Collection;
import java.util.Map;

/**
 * Jobs keyed by their execution time in epoch milliseconds.
 */
public interface IJobQueue {
    public void addJob(long key, Job job);
    public boolean isEmpty();
    /** The job with the earliest execution time, or null when the queue is empty. */
    public Map.Entry<Long, Job> getFirstEntry();
    public void removeJob(long key);
    public Collection<Job> getJobs();
}
