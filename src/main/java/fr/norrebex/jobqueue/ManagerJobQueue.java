package fr.norrebex.jobqueue;

import fr.norrebex.derby.dao.impl.JobDao;
import fr.brivevio.kitchen.utils.NotificationEvent;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs jobs keyed by their execution time in epoch milliseconds. Storage is used only when a
 * JobDao is given.
 */
public class ManagerJobQueue {

    private IJobQueue jobQueue;
    private JobDao jobDao;

    public ManagerJobQueue(IJobQueue jobQueue) {
        this.jobQueue = jobQueue;
        this.jobDao = null;
    }

    public ManagerJobQueue(IJobQueue jobQueue, JobDao jobDao) {
        this.jobQueue = jobQueue;
        this.jobDao = jobDao;
    }

    public void addJob(Job job) {
        // Keyed by the current time, so the job is due on the next poll.
        long key = new Date().getTime();
        addJob(job, key);
    }

    public void addJob(Job job, long key) {
        // Only jobs with id -1 are persisted. Jobs that already carry a stored id are not written
        // again, and the new id replaces -1. This happens before the job is queued, so the queue's
        // thread never runs it (and deletes its row) under id -1.
        if(jobDao != null && job.getIdJob() == -1) {
            JSONObject jobObject = job.toJson();
            int idJob = jobDao.addJob(jobObject);
            job.setIdJob(idJob);
        }
        jobQueue.addJob(key, job);
    }

    public JSONArray getJobs() {
        return jobDao.getJobs();
    }

    public void deleteJob(int idJob) {
        if(jobDao != null) {
            jobDao.deleteJob(idJob);
        }
    }

    public IJobQueue getJobQueue() {
        return jobQueue;
    }

    /**
     * Starts one background thread that polls forever. Each call starts another executor and
     * thread.
     */
    public void handleJobs() {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(new Runnable() {

            @Override
            public void run() {

                while(true) {
                    try {

                        if(! jobQueue.isEmpty()) {
                            long nowTime = new Date().getTime();

                            Map.Entry<Long, Job> firstEntry = jobQueue.getFirstEntry();
                            long jobExecutionTime = firstEntry.getKey();
                            Job job = firstEntry.getValue();

                            // Only the earliest entry is examined, and it runs once its time has
                            // come.
                            if(job != null && nowTime >= jobExecutionTime) {

                                // The job is removed under its old key before it runs, so a job
                                // that throws does not block the queue, and before it may be
                                // re-added under a new one.
                                jobQueue.removeJob(jobExecutionTime);
                                JobResult jobResult = job.run();
                                System.out.println("jobResult : " + jobResult);

                                if(jobResult.isSuccess()){

                                    if(jobDao != null) {
                                        // The stored row is deleted only on success. A job that
                                        // fails without retry keeps its row.
                                        jobDao.deleteJob(job.getIdJob());
                                    }

                                }else {

                                    if(! jobResult.shouldRetry()) {
                                        Utils.eventBus.post(new NotificationEvent("event_no_retry"));

                                    }else{

                                        // The retry time counts from the start of this poll, for
                                        // example now + 5000 ms on a first failure.
                                        long executionTime = nowTime + jobResult.getDelay();
                                        jobQueue.addJob(executionTime, job);
                                    }
                                }
                            }
                        }

                    } catch(Exception ex) {
                        // Any exception is logged and polling continues.
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                    try {
                        // One-second pause between polls, so actual start times can lag their keys
                        // by up to about a second.
                        Thread.sleep(1000);
                    } catch(InterruptedException ex) {
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                }
            }
        });
    }
}
