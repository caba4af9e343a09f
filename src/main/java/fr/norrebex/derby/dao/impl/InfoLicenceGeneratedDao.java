/*
 * Reads and writes InfoLicenceGenerated rows on the Derby session factory taken from
 * HibernateDerbyTools. list loads all rows by ascending id, and updateInfoLicenceGenerated writes
 * one object back. Each call begins a transaction on the current session, then commits and closes
 * the session. On error it logs, rolls back and closes instead. With no factory both calls do
 * nothing.
 */
package fr.norrebex.derby.dao.impl;

import fr.norrebex.derby.dao.entities.InfoLicenceGenerated;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.sentry.LogToFile;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Reads and updates the generated licence ids through Hibernate. Each method opens its own
 * transaction, logs any failure, and returns a neutral value instead of throwing.
 */
public class InfoLicenceGeneratedDao {

    /**
     * Static, so every instance shares it; each new instance overwrites it with whatever
     * HibernateDerbyTools holds at that moment.
     */
    protected static SessionFactory sessionFactory;

    /**
     * If HibernateDerbyTools has no factory yet, this stores null, and all instances stay idle
     * until one is constructed after the factory is set.
     */
    public InfoLicenceGeneratedDao() {
        sessionFactory = HibernateDerbyTools.sessionFactory;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Returns null, not an empty list, when the factory is missing or the query fails.
     */
    public List<InfoLicenceGenerated> list() {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String sql = "select I from InfoLicenceGenerated I order by I.id ";
                Query query = session.createQuery(sql);

                // query.list runs the query at once and returns a filled list, which stays
                // readable after the session closes.
                List<InfoLicenceGenerated> result = query.list();

                tx.commit();
                session.close();

                return result;

            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) {
                    session.close();
                }
                return null;
            }
        }
        return null;
    }

    public void updateInfoLicenceGenerated(InfoLicenceGenerated infoLicenceGenerated) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                session.update(infoLicenceGenerated);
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
