/*
 * Saves, reads, updates and deletes MarqueNF rows on the Derby session factory taken from
 * HibernateDerbyTools. Each method gets the current session, begins a transaction, does one
 * operation, then commits and closes the session. On any exception it logs at severe level, rolls
 * back if a transaction began and closes the session, so no exception reaches the caller and the
 * void methods report nothing back. With no factory every method does nothing.
 */
package fr.norrebex.derby.dao.impl;

import fr.norrebex.derby.dao.entities.MarqueNF;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.sentry.LogToFile;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Stores the registered restaurant through Hibernate. Each method opens its own transaction, logs
 * any failure, and returns a neutral value instead of throwing.
 */
public class MarqueNFImpl {

    /**
     * Static and shared by every instance; each constructor call replaces it with
     * HibernateDerbyTools.sessionFactory as it is at that moment.
     */
    protected static SessionFactory sessionFactory;

    public MarqueNFImpl() {
        sessionFactory = HibernateDerbyTools.sessionFactory;
    }

    public void addMarqueNF(MarqueNF marqueNF) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                // save inserts a new row and writes the identity key back into the passed object,
                // so its getId is set after commit.
                session.save(marqueNF);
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

    /**
     * Returns null when there is no such row or the read failed.
     */
    public MarqueNF getMarqueNFById(int id) {

        MarqueNF marqueNF = null;
        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                // get returns the loaded row, or null when no row has this id, without throwing.
                marqueNF = session.get(MarqueNF.class, id);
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
        return marqueNF;
    }

    public void updateMarqueNF(MarqueNF marqueNF) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                // update attaches the given object to this session; at commit all its mapped
                // fields are written to the row with its id.
                session.update(marqueNF);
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

    public void deleteMarqueNF(int id) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                // Bulk HQL delete runs straight against the table; an id with no row deletes
                // nothing and raises no error.
                String hqlDelete = "delete from MarqueNF M where M.id = :id ";

                tx = session.beginTransaction();
                session.createQuery(hqlDelete)
                        .setParameter("id", id)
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

    /**
     * Writes only the blocked status of the row with this id.
     */
    public void updateStatusBlocked(MarqueNF marqueNF) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                // Only the blocked column changes; every other field of the passed object is
                // ignored, so unsaved edits to them are not written.
                String hqlUpdate = "update MarqueNF M set M.blocked = :blocked where M.id = :id ";

                tx = session.beginTransaction();
                // Named parameters are bound from the object: for example, blocked true with id 1
                // sets blocked on row 1 only.
                session.createQuery(hqlUpdate)
                        .setParameter("blocked", marqueNF.isBlocked())
                        .setParameter("id", marqueNF.getId())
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
