/*
 * Keeps one attempt counter per order in LogOrder rows through Hibernate, keyed by the order id
 * rather than the row id. insertLog is the entry point: it looks the order up, then either saves a
 * new row or raises the count through update. Each method opens the current session, runs one
 * transaction and closes the session. Failures are logged, rolled back and swallowed. While the
 * shared session factory is null, every method does nothing or returns null.
 */
package fr.norrebex.derby.dao.impl;

import fr.norrebex.derby.dao.entities.LogOrder;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.sentry.LogToFile;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class LogOrderDao {

    /**
     * Static and shared by all instances; every constructor reassigns it from HibernateDerbyTools.
     */
    protected static SessionFactory sessionFactory;

    public LogOrderDao() {
        sessionFactory = HibernateDerbyTools.sessionFactory;
    }

    public LogOrder insertLog(int idOrder, String status) {

        LogOrder logOrder = getLogOrderById(idOrder);
        // A null also comes back when the lookup itself fails, and in that case a new row is
        // saved.
        if(logOrder == null) {
            logOrder = new LogOrder();
            logOrder.setId_order(idOrder);
            // Example: the first call for order 42 stores attempts 1 with the given status, and a
            // second call loads that row and writes attempts 2. The status argument is used only
            // when the row is created, since update does not write it.
            logOrder.setAttempts_number(1);
            logOrder.setStatus(status);
            addLogOrder(logOrder);
        }else {
            logOrder.setAttempts_number(logOrder.getAttempts_number() + 1);
            update(logOrder);
        }

        // The returned object carries the new count even if the save or update failed, because
        // both swallow their errors.
        return logOrder;
    }

    public void addLogOrder(LogOrder logOrder) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null ) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                session.save(logOrder);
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

    public LogOrder getLogOrderById(int idOrder) {

        LogOrder logOrder = null;
        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                // Matches on id_order, not the row id; if several rows share an order id, only the
                // first one returned is used.
                String sql = "select L from LogOrder L where  L.id_order = :id_order ";
                Query query = session.createQuery(sql);
                query.setInteger("id_order", idOrder);

                List<LogOrder> result = query.list();
                logOrder = result != null && !result.isEmpty() ? result.get(0) : null;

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
        return logOrder;
    }

    public void deleteLogorder(int idOrder) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null ) {
            try {

                session = sessionFactory.getCurrentSession();
                // Removes every row for this order id, and an order with no row removes nothing.
                // Unlike JobDao.deleteJob, an id of 0 is not skipped.
                String hqlUpdate = "delete from LogOrder L where L.id_order = :id_order ";

                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setParameter("id_order", idOrder)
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

    public void update(LogOrder logOrder) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null ) {
            try {

                session = sessionFactory.getCurrentSession();
                // Only attempts_number and updatedAt are written, with updatedAt set to the
                // current time. Other fields changed on the entity are ignored, and every row with
                // this id_order is updated.
                String hqlUpdate = "update LogOrder L set L.attempts_number = :attempts_number, L.updatedAt = :updatedAt where L.id_order = :id_order ";

                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setParameter("attempts_number", logOrder.getAttempts_number())
                        .setParameter("updatedAt", new Date())
                        .setParameter("id_order", logOrder.getId_order())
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

    public List<LogOrder> getLogs() {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null ) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String sql = "select L from LogOrder L ";
                Query query = session.createQuery(sql);

                List<LogOrder> result = query.list();

                tx.commit();
                session.close();

                // The list is returned after the session is closed. Null means failure or no
                // session factory, while an empty list means there are no rows.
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
}
