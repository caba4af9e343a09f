/*
 * Reads and updates Item rows by line, order, item id and screen with HQL. Unlike the inherited
 * methods, each method takes the factory's current session, runs one transaction and closes that
 * session itself. If sessionFactory is null nothing runs, and the reading methods return an empty
 * list. Every exception is logged, rolled back and swallowed, so callers see an empty list, false,
 * or no effect instead of an error. Item reads join the item's screen links so the screen fragment
 * from Utils can narrow the results.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.utils.DateUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.hibernate.type.IntegerType;

/**
 *
 * Item Dao gives access to item public interface
 */
public class ItemDao extends AbstractDao<Item> {

    /**
     * Reopens the inherited shared session if needed; the methods below use the factory's current
     * session instead, while inherited ones such as find and save use this one.
     */
    public ItemDao() {
        if (s == null || !s.isOpen()) {
            super.openSession();
        }
    }

    @Override
    protected Class<Item> classType() {
        return Item.class;
    }

    /**
     * Sets every item of the given line to 'finished' in one bulk update; being a bulk HQL update,
     * it does not refresh Item objects already loaded in memory.
     */
    public void validItems(int idLine) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                // The current session is closed on both the success and the failure path, so no
                // call leaves one open behind it.
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update Item I "
                        + "set I.status = :newStatus "
                        + "where I.idLine = :idLine";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setString("newStatus", "finished")
                        .setInteger("idLine", idLine)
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
     * Returns the distinct items of one line that are linked to at least one screen kept by the
     * screen fragment; the result is empty on error or without a factory.
     */
    public List<Item> getItems(int idLine) {
        List<Item> list = new ArrayList<>();
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);

                // The joins give one row per screen link, so an item shown on two screens appears
                // twice before the distinct transformer below.
                org.hibernate.query.Query query = session.createQuery("select I from Item I "
                        + "JOIN I.screenItemCollection SI "
                        + " JOIN SI.idScreen SC "
                        + "where I.idLine = :idLine " + request_screens_numbers);
                query.setInteger("idLine", idLine);
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);//To avoid duplicated items in the query results;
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
     * Works like getItems(int) for several lines, binding the ids as one list parameter.
     */
    public List<Item> getItemsV4(List<Integer> idsLines, String status) {
        List<Item> list = new ArrayList<>();
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);

                org.hibernate.query.Query query = session.createQuery("select I from Item I "
                        + "JOIN I.screenItemCollection SI "
                        + "JOIN SI.idScreen SC "
                        + "where I.idLine IN (:idsLines) " + request_screens_numbers);
                // IntegerType makes Hibernate bind each element of the IN list as an integer.
                query.setParameterList("idsLines", idsLines, IntegerType.INSTANCE);
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);//To avoid duplicated items in the query results;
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
     * Deletes all Item rows in one bulk statement, whatever their line or order.
     */
    public void deleteAllItem() {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from Item";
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
     * Deletes the items of lines whose order was created strictly before date; the subquery
     * selects LineOrder entities and compares them with I.idLine.
     */
    public void deleteOldItems(Date date) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from Item I WHERE I.idLine IN "
                        + "(select L from LineOrder L JOIN L.idOrder O where O.created < :date)";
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
     * Deletes the items of every line that belongs to the order with id idOrder.
     */
    public void deleteItems(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from Item I WHERE I.idLine IN "
                        + "(select L from LineOrder L JOIN L.idOrder O where O.id = :idOrder)";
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
     * Sets the status and updatedAt of one item by id; setTimestamp keeps both the date and the
     * time of updatedAt.
     */
    public void changeStateItem(int idItem, String state, Date updatedAt) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update Item I "
                        + "set I.status = :newStatus, I.updatedAt = :updatedAt where I.id = :idItem";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setString("newStatus", state)
                        .setTimestamp("updatedAt", updatedAt)
                        .setInteger("idItem", idItem)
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
     * Sets the valid flag of one item and returns true once the commit succeeds. It returns false
     * on any error or when there is no session factory. An id that matches no row still gives
     * true, because the count from executeUpdate is not checked.
     */
    public boolean validItem(int idItem, boolean valid) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update Item I "
                        + "set I.valid = :valid where I.id = :idItem";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setBoolean("valid", valid)
                        .setInteger("idItem", idItem)
                        .executeUpdate();
                tx.commit();
                session.close();
                return true;
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) {
                    session.close();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Lists items still to prepare: status neither 'finished' nor 'prepared', with no delivery
     * date or one not after DateUtils.getDatePreparation(). The screen filter always applies, and
     * the order types filter applies when the list is given. With filter_request_by_state the
     * query also adds the order status check from Utils, a non-deleted order, valid = 0 and no
     * finished TagLine for the line.
     */
    public List<Item> getNoFinishedItems(boolean filter_request_by_state, List<String> types_order, boolean show_ready_orders, int max_result) {
        Session session = null;
        Transaction tx = null;
        List<Item> list = new ArrayList<>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                // The fragment ends in ' and ' so the delivery-date condition can follow it; when
                // filtering is off it is empty and the where clause starts with that condition.
                String request_valid = filter_request_by_state ? (Utils.checkStatusOrders(show_ready_orders, "I.idLine.idOrder") + " and I.idLine.idOrder.deleted = 0 and I.valid = 0 " + requestTags() + " and ") : "";

                String request_type_order = getRequestTypeOrder(types_order);
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                String request_delivery_date = " (I.idLine.idOrder.delivery_date  is null or I.idLine.idOrder.delivery_date <= :date) and ";
                // The order of the fragments matters: both leading fragments end in 'and' and must
                // come before the status condition, and the screen and type fragments follow it.
                Query query = session.createQuery("select I from Item I "
                        + "JOIN I.screenItemCollection SI "
                        + " JOIN SI.idScreen SC "
                        + "where " + request_valid + request_delivery_date + " I.status NOT IN ('finished', 'prepared') " + request_screens_numbers + request_type_order);
                query.setParameter("date", DateUtils.getDatePreparation());

                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);//To avoid duplicated items in a query's results;
                // Zero means no limit. With the distinct transformer the limit counts joined rows,
                // so fewer than max_result distinct items may come back.
                if (max_result != 0) {
                    query.setMaxResults(max_result);
                }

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
     * Stores the validation color string of one item by id; errors are only logged.
     */
    public void setValidationColor(int idItem, String validationColor) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {

            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update Item I "
                        + "set I.validationColor = :validationColor where I.id = :idItem";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setString("validationColor", validationColor)
                        .setInteger("idItem", idItem)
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
     * Builds " and I.idLine.idOrder.type in (...) " from the list, or "" when the list is null or
     * empty. For example, [eat, take'out] gives " and I.idLine.idOrder.type in ('eat','take''out')
     * ". A null element becomes the literal 'null' through String.valueOf.
     */
    private String getRequestTypeOrder(List<String> types_order) {
        String request_type_order = (types_order != null && !types_order.isEmpty()) ? " and I.idLine.idOrder.type in ("
                : "";
        if (types_order != null && !types_order.isEmpty()) {
            String[] tab_type_order = new String[types_order.size()];
            int i = 0;
            for (String type_order : types_order) {
                // quotes are doubled so a value cannot break out of the HQL literal
                tab_type_order[i] = "'" + String.valueOf(type_order).replace("'", "''") + "'";
                i++;
            }
            String text_type_order = String.join(",", tab_type_order);
            request_type_order += text_type_order + ") ";
        }
        // Prints the built fragment to standard output on every call.
        System.out.println("+ request_type_order" + request_type_order);
        return request_type_order;
    }

    /**
     * Excludes items whose line has any TagLine with status 'finished'; the leading ' and ' lets
     * it be joined after valid = 0.
     */
    private String requestTags() {
        return " and I.idLine not in (select TL.idLine from TagLine TL where TL.status = 'finished')";
    }

    /**
     * Works like getItems(int) for several lines. Utils.getRequestIds turns the id list into HQL
     * text that is concatenated right after 'in', so no parameter is bound.
     */
    public List<Item> getItems(List<Integer> idLines) {
        List<Item> list = new ArrayList<>();
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                // This runs before a session is taken, so a failure here reaches the catch with
                // session and tx still null and nothing to roll back or close.
                String requestIdLines = Utils.getRequestIds(idLines);
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                org.hibernate.query.Query query = session.createQuery("select I from Item I "
                        + "JOIN I.screenItemCollection SI "
                        + " JOIN SI.idScreen SC "
                        + "where I.idLine in " + requestIdLines + " " + request_screens_numbers);
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);//To avoid duplicated items in the query results;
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
