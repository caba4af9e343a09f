/*
 * Reads and deletes ScreenLineNew rows, each tying a line (idLine) to a screen (idScreen), through
 * HQL. Each method takes the factory's current session, commits one transaction and closes that
 * session. Failures are logged and rolled back, and the reading methods then return an empty list,
 * as they also do when sessionFactory is null. Reads join the screen and append the screen
 * fragment from Utils. The deletes cover all rows, the rows of old orders, or the rows of one
 * order, in parallel with the Item deletes in ItemDao.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.ScreenLineNew;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * This class declares no constructor, so the inherited static session is opened only at class load
 * or by the inherited methods.
 */
public class ScreenLineDao extends AbstractDao<ScreenLineNew> {

    @Override
    protected Class<ScreenLineNew> classType() {
        return ScreenLineNew.class;
    }
    
   
    
    /**
     * Returns the screen links of one line that the appended screen fragment keeps; the distinct
     * transformer removes any repeated rows the join produces.
     */
    public List<ScreenLineNew> getScreensLine(int idLine) {
        Session session = null;
        Transaction tx = null;
        List<ScreenLineNew> list = new ArrayList<>();
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);

                org.hibernate.query.Query query = session.createQuery("select S from ScreenLineNew S JOIN S.idScreen SC where  S.idLine = :idLine " + request_screens_numbers);
                query.setInteger("idLine", idLine);
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);//To avoid duplicated screen lines in the query results;
                list = query.list();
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
        return list;
    }
    
   /**
    * Removes every ScreenLineNew row in one bulk statement, as ItemDao.deleteAllItem does for
    * items.
    */
   public void deleteAllScreenLine() {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from ScreenLineNew";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate).executeUpdate();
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
    * Deletes the screen links of lines whose order was created strictly before date; the subquery
    * returns LineOrder entities that are compared with S1.idLine.
    */
   public void deleteOldIScreenLine(Date date) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from ScreenLineNew S1 WHERE S1.idLine IN "
                        + "(select L from LineOrder  L JOIN L.idOrder O where O.created < :date)";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate).setParameter("date", date).executeUpdate();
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
     * Deletes the screen links of every line of the order with id idOrder; on error the delete is
     * rolled back and only logged.
     */
    public void deleteScreenLine(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from ScreenLineNew S1 WHERE S1.idLine IN "
                        + "(select L from LineOrder  L JOIN L.idOrder O where O.id = :idOrder)";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate).setParameter("idOrder", idOrder).executeUpdate();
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
     * Works like getScreensLine(int) for several lines. Utils.getRequestIds turns the id list into
     * HQL text placed directly after 'in', so no parameter is bound.
     */
    public List<ScreenLineNew> getScreensLine(List<Integer> idLines) {
        Session session = null;
        Transaction tx = null;
        List<ScreenLineNew> list = new ArrayList<>();
        if (sessionFactory != null) {
            try {
                // This is computed before a session exists, so a failure here reaches the catch
                // with nothing to roll back or close.
                String requestIdLines = Utils.getRequestIds(idLines);
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                org.hibernate.query.Query query = session.createQuery("select S from ScreenLineNew S JOIN S.idScreen SC where  S.idLine in " + requestIdLines + " " + request_screens_numbers);
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);//To avoid duplicated screen lines in the query results;
                list = query.list();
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
        return list;
    }
}
