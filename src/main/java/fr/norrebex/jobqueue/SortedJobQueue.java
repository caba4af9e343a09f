package fr.norrebex.jobqueue;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Jobs kept in order of their execution time. A concurrent map, since jobs are added from the UI
 * thread while the queue's thread reads and removes them. Two jobs due in the same millisecond
 * would share a key, so the later one moves to the next free millisecond.
 */
public class SortedJobQueue implements IJobQueue {

    private final ConcurrentSkipListMap<Long, Job> jobs = new ConcurrentSkipListMap<>();

    @Override
    public void addJob(long key, Job job) {
        while (jobs.putIfAbsent(key, job) != null) {
            key++;
        }
    }

    @Override
    public boolean isEmpty() {
        return jobs.isEmpty();
    }

    @Override
    public Map.Entry<Long, Job> getFirstEntry() {
        return jobs.firstEntry();
    }

    @Override
    public void removeJob(long key) {
        jobs.remove(key);
    }

    @Override
    public Collection<Job> getJobs() {
        return jobs.values();
    }
}
