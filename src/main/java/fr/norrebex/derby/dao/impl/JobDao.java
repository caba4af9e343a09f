/*
 * Stores, reads and deletes queued job records through Hibernate. Each call opens the current
 * session, runs one transaction and closes the session itself. addJob(JSONObject) turns a job's
 * JSON into a JobInfo row and returns its id, and getJobs turns every row back into JSON with
 * id_job, job_type and data keys. Failures are logged, rolled back and swallowed, so callers see
 * only a null, an empty result or an unchanged entity. Nothing runs while the shared session
 * factory is null.
 */
package fr.norrebex.derby.dao.impl;

import fr.norrebex.derby.dao.entities.JobInfo;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.sentry.LogToFile;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobDao {

    /**
     * Static, so every instance shares one factory; each constructor reassigns it from
     * HibernateDerbyTools, and a null there turns every method into a no-op.
     */
    protected static SessionFactory sessionFactory;

    public JobDao() {
        sessionFactory = HibernateDerbyTools.sessionFactory;
    }

    public int addJob(JSONObject jsonJob) {
        JobInfo jobInfoDb = new JobInfo();

        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // stores an empty string instead of throwing.
        String job_type = jsonJob.isNull("job_type") ? "" : jsonJob.getString("job_type");
        jobInfoDb.setJob_type(job_type);

        // The data object is stored as its JSON text; a non-object value under data makes
        // getJSONObject throw, and that exception is not caught in this method.
        String data = jsonJob.isNull("data") ? "" : jsonJob.getJSONObject("data").toString();
        jobInfoDb.setData(data);

        addJob(jobInfoDb);
        // The id is read from the entity after the save; if the save failed or the factory is
        // null, it is whatever id the new entity held before saving.
        int idJob = jobInfoDb.getId();

        return idJob;
    }

    public void addJob(JobInfo jobInfo) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null ) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                session.save(jobInfo);
                tx.commit();
                session.close();
            } catch (Exception ex) {
                // The exception is logged and swallowed, so the caller gets no signal that the row
                // was not written.
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) {
                    session.close();
                }
            }
        }
    }

    public JobInfo getJobById(int idJob) {

        JobInfo jobInfo = null;
        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String sql = "select J from JobInfo J where  J.id = :id ";
                Query query = session.createQuery(sql);
                query.setInteger("id", idJob);

                List<JobInfo> result = query.list();
                // Only the first match is used; no match, a failed query or a null factory all
                // give null.
                jobInfo = result != null && !result.isEmpty() ? result.get(0) : null;

                tx.commit();
                session.close();

            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) {
                    session.close();
                }
            }
        }
        return jobInfo;
    }

    public void deleteJob(int idJob) {

        // An id of 0 is treated as no job, so nothing is deleted.
        if (idJob != 0) {
            Session session = null;
            Transaction tx = null;

            if (sessionFactory != null ) {
                try {

                    session = sessionFactory.getCurrentSession();
                    String hqlUpdate = "delete from JobInfo J where J.id = :id ";

                    tx = session.beginTransaction();
                    // This is a bulk HQL delete, so no entity is loaded first; an unknown id
                    // simply removes zero rows.
                    session.createQuery(hqlUpdate)
                            .setParameter("id", idJob)
                            .executeUpdate();
                    tx.commit();
                    session.close();

                } catch (Exception ex) {

                    LogToFile.log("severe", ex.getMessage(), ex);
                    if (tx != null) {
                        tx.rollback();
                    }
                    if (session != null) {
                        session.close();
                    }
                }
            }
        }
    }

    public JSONArray getJobs() {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null ) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String sql = "select J from JobInfo J ";
                Query query = session.createQuery(sql);

                List<JobInfo> result = query.list();

                // The transaction is committed and the session closed before the rows are
                // converted to JSON.
                tx.commit();
                session.close();

                JSONArray arrayResult = new JSONArray();
                for (JobInfo jobInfo : result ) {
                    //Build json response
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id_job", jobInfo.getId());
                        jsonObject.put("job_type", jobInfo.getJob_type());
                        String data = jobInfo.getData();
                        // A null or empty data string becomes an empty object, matching what
                        // addJob stores when data is missing.
                        jsonObject.put("data", data == null || data.isEmpty() ? new JSONObject() : new JSONObject(data));
                        arrayResult.put(jsonObject);
                    } catch (Exception ex) {
                        LogToFile.log("severe", ex.getMessage(), ex);
                    }
                }
                return arrayResult;

            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) {
                    session.close();
                }
                // Null here means the query failed, while an empty table gives an empty array.
                return null;
            }
        }
        return null;
    }
}
