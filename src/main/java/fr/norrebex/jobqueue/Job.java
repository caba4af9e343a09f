/*
 * Contract for queued work: run it, serialise it, and carry its stored id.
 */
package fr.norrebex.jobqueue;

import org.json.JSONObject;

public interface Job {
    public JobResult run();
    public JSONObject toJson();
    public int getIdJob();
    public void setIdJob(int idJob);
}
