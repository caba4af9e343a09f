/*
 * Reads and changes kitchen orders (OrderInfo rows) and a few related rows through Hibernate HQL,
 * with one query per method call run in its own transaction on the factory's current session. Each
 * database method returns a default (false, 0, an empty list or null) when there is no session
 * factory. Otherwise it begins a transaction, builds and runs its query, then commits and closes,
 * and on a failure it logs at severe level, rolls back, closes and returns the default. Filter
 * fragments from private helpers and from Utils (order types, delivery-date window, screen
 * numbers, tag numbers, finished tags) are pasted into the HQL text. The named parameters those
 * fragments contain, such as :date and :status, must therefore be bound by the method that uses
 * them. The V4 and V5 listings assemble their HQL in static generator methods, and the matching
 * count methods reuse the same generator with the count flag set.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.hibernate.type.IntegerType;

/**
 * The type argument fixes the base DAO to OrderInfo, while the HQL below also names the LineOrder,
 * TagLine, ScreenItemNew and Item entities directly.
 */
public class OrderDao extends AbstractDao<OrderInfo> {

    public OrderDao() {
        // openSession from the base class runs only when the inherited field tested here is null
        // or reports it is not open. The query methods below do not use that field; they take
        // sessionFactory.getCurrentSession each time.
        if (s == null || !s.isOpen()) {
            super.openSession();
        }
    }

    /**
     * Supplies the entity class to the inherited base and must stay in step with the type argument
     * on the class declaration.
     */
    @Override
    protected Class<OrderInfo> classType() {
        return OrderInfo.class;
    }

    /**
     * Bulk HQL update of one order's status, done without loading the entity. It returns true once
     * the commit succeeds even when no row has that id, because the executeUpdate row count is
     * discarded. The status is free text; the queries in this class test the values 'pending',
     * 'ready', 'closed', 'finished', 'finished_later', 'closed_later' and 'send_bipper'.
     */
    public boolean changeStatusOrder(int idOrder, String status) {
        Session session = null;
        Transaction tx = null;
        // With no session factory nothing is attempted and the caller gets false, the same answer
        // as a failed update.
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update OrderInfo O set O.status = :newStatus where O.id = :idOrder ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setString("newStatus", status)
                        .setInteger("idOrder", idOrder)
                        .executeUpdate();
                // The session is closed right after the commit here, and again in the catch, so
                // neither path leaves it open.
                tx.commit();
                session.close();
                return true;
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Marks one order 'ready' and stamps readyAt in the same statement, so the two fields cannot
     * drift apart on a partial write. It returns true after the commit even if the id matched
     * nothing.
     */
    public boolean readyOrder(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update OrderInfo O set O.status = :newStatus, O.readyAt = :readyAt where O.id = :idOrder ";
                tx = session.beginTransaction();
                Query q = session.createQuery(hqlUpdate);
                q.setParameter("newStatus", "ready");
                q.setParameter("idOrder", idOrder);
                // readyAt takes the application's clock at the moment of the call, not a
                // database-side time.
                q.setParameter("readyAt", new Date());
                q.executeUpdate();
                tx.commit();
                session.close();
                return true;
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Writes the passed entity's numTimesCalled to its row, so the caller must set the new counter
     * on the object before calling. For example, with the object's counter raised from 2 to 3, the
     * row gets 3. A null order throws inside the try, is logged, and false is returned.
     */
    public boolean setNumTimesCalled(OrderInfo order) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "UPDATE OrderInfo O SET O.numTimesCalled = :numTimesCalled WHERE O.id = :idOrder ";
                tx = session.beginTransaction();
                Query q = session.createQuery(hqlUpdate);
                // The value and id are read from the object, so only this one column is
                // overwritten and other unsaved changes on the object are not written.
                q.setParameter("numTimesCalled", order.getNumTimesCalled());
                q.setParameter("idOrder", order.getId());
                q.executeUpdate();
                tx.commit();
                session.close();
                return true;
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Sets status 'closed' and closedAt together. getOrderByIdOrder, getClosedOrdersByDate and the
     * Sortie generators also treat a 'ready' order with a non-null closedAt as closed, so either
     * shape counts as closed there.
     */
    public boolean closeOrder(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update OrderInfo O set O.status = :newStatus, O.closedAt = :closedAt where O.id = :idOrder ";
                tx = session.beginTransaction();
                Query q = session.createQuery(hqlUpdate);
                q.setParameter("newStatus", "closed");
                q.setParameter("idOrder", idOrder);
                // closedAt is the application clock at call time.
                q.setParameter("closedAt", new Date());
                q.executeUpdate();
                tx.commit();
                session.close();
                return true;
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
                return false;
            }
        }
        return false;
    }

    /**
     * Puts an order back to 'pending' and returns nothing, so a failure shows only in the log.
     * readyAt and closedAt keep their old values, and because the status is now 'pending' the
     * Sortie active filter still picks the order up even when closedAt is set.
     */
    public void recallOrder(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                // Same statement as changeStatusOrder with the status fixed to 'pending'.
                String hqlUpdate = "update OrderInfo O set O.status = :newStatus where O.id = :idOrder ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setString("newStatus", "pending")
                        .setInteger("idOrder", idOrder)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Lists deferred orders: not deleted, recallBipper 0, and with at least one line either marked
     * timeServed 'later' or belonging to an order whose delivery_date is after now plus the
     * preparation time. Only screen lines not yet 'finished' on the configured screens count,
     * lines having a finished tag are left out, and types_order narrows the order types when it is
     * non-empty.
     */
    public List<OrderInfo> getOrdersLaters_Pending(List<String> types_order) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(types_order);
                String request_later_orders = getRequestLaterOrdersByLines();
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                // The three joins give one result row per order, line and screen line, so one
                // order can appear many times before the distinct transform is applied.
                String sql = "select O from OrderInfo O JOIN O.lineOrderCollection L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC where O.recallBipper = 0 and O.deleted = 0 ";
                sql += request_later_orders;
                sql += " and SL.status <> 'finished' ";
                sql += request_screens_numbers + request_type_order;
                // requestTags refers to the alias L, which this query defines through its first
                // join.
                sql += requestTags();
                Query query = session.createQuery(sql);
                // :date appears in the later-orders fragment. It is now plus
                // Utils.PREPARATION_TIME minutes, so with 15 minutes at 12:00 an order due at
                // 12:30 is listed as later and one due at 12:10 is not.
                query.setTimestamp("date", getDatePreparation());
                // Collapses the join duplicates to one OrderInfo per order in memory after the
                // rows are read.
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Lists 'pending' or 'ready' orders with at least one unfinished screen line on the configured
     * screens and no finished tag on that line. The orders must be due by now plus the preparation
     * time or have no delivery date, and they come oldest id first.
     */
    public List<OrderInfo> getOrdersByLine(List<String> types_order, boolean show_ready_orders) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(types_order);
                String request_delivery_date = getRequestDeliveryDate();
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                // SL.status <> 'finished' excludes screen lines whose status is null as well,
                // because SQL comparisons with null are never true.
                String sql = "select O from OrderInfo O JOIN O.lineOrderCollection L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC where O.status in('pending', 'ready') and O.deleted = 0 and SL.status <> 'finished' ";
                sql += request_screens_numbers + request_delivery_date + request_type_order;
                sql += requestTags();
                // The ORDER BY is applied before the distinct transform, and that transform keeps
                // the first occurrence of each order, so ascending id order survives
                // deduplication.
                sql += " Order by O.id asc ";
                Query query = session.createQuery(sql);
                query.setTimestamp("date", getDatePreparation());
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * History of orders created on the calendar day of myDate, newest first. An order is included
     * when at least one of its lines is finished on a configured screen or carries a finished tag,
     * and the screen condition lives inside the subquery next to that line test.
     */
    public List<OrderInfo> getOrdersHistoryByDate(Date myDate, List<String> types_order, int first_result, int max_result) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        System.out.println("first_result : " + first_result);
        System.out.println("max_result : " + max_result);
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(myDate);
                String request_type_order = getRequestTypeOrder(types_order);
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                // year, month and day of created are compared separately, so the match is by
                // calendar day whatever the time of day.
                String sql = "select O from OrderInfo O where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day ";
                // The line test runs in a subquery on order ids, so each order matches at most
                // once no matter how many of its lines are finished.
                sql += request_type_order + " and O.id in (select L.idOrder from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC where  (SL.status = 'finished' or (L.id in (select TL.idLine from TagLine TL where TL.status = 'finished')))" + request_screens_numbers + " ) order by O.created desc";
                System.out.println("sql : " + sql);
                Query query = session.createQuery(sql);
                query.setInteger("year", cal.get(java.util.Calendar.YEAR));
                // Calendar.MONTH counts from 0 while HQL month() counts from 1. For 3 March, MONTH
                // gives 2 and 3 is bound.
                query.setInteger("month", cal.get(java.util.Calendar.MONTH) + 1);
                query.setInteger("day", cal.get(java.util.Calendar.DAY_OF_MONTH));
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                // A max_result of 0 turns paging off and returns every match; first_result is then
                // ignored.
                if (max_result != 0) {
                    query.setFirstResult(first_result);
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
                if (session != null) session.close();
            }
        }
        System.out.println("list size : " + list.size());
        return list;
    }

    /**
     * Counts the orders that getOrdersHistoryByDate would list for the same day, types and
     * screens, so callers can size pages. It returns 0 when there is no factory or the query
     * fails.
     */
    public int countOrdersByDate(Date myDate, List<String> types_order, int first_result, int max_result) {
        Session session = null;
        Transaction tx = null;
        System.out.println("first_result : " + first_result);
        System.out.println("max_result : " + max_result);
        int numOrders = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(myDate);
                String request_type_order = getRequestTypeOrder(types_order);
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                // COUNT(O) over a WHERE on the order with the lines in a subquery counts each
                // order once.
                String sql = "select COUNT(O) from OrderInfo O where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day ";
                sql += request_type_order + " and O.id in (select L.idOrder from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC where  (SL.status = 'finished' or (L.id in (select TL.idLine from TagLine TL where TL.status = 'finished')))" + request_screens_numbers + " ) order by O.created desc";
                System.out.println("sql : " + sql);
                Query query = session.createQuery(sql);
                query.setInteger("year", cal.get(java.util.Calendar.YEAR));
                query.setInteger("month", cal.get(java.util.Calendar.MONTH) + 1);
                query.setInteger("day", cal.get(java.util.Calendar.DAY_OF_MONTH));
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                List<Long> list = query.list();
                // The count comes back as a Long; intValue would wrap above Integer.MAX_VALUE.
                numOrders = list.get(0).intValue();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        System.out.println("numOrders : " + numOrders);
        return numOrders;
    }

    /**
     * Lists orders marked 'finished_later', or whose delivery_date lies after now plus the
     * preparation time, that have at least one line with lineSuivi 0. When tag numbers are
     * configured, the tag condition from Utils is applied to the joined tag lines.
     */
    public List<OrderInfo> getLaterOrders() {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_later_orders = getRequestLaterOrders();
                String request = "select O from OrderInfo O JOIN O.lineOrderCollection L ";
                // The TL join and the tag condition are added under the same test, so any use of
                // TL in that condition has its join.
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += "JOIN L.tagLineCollection TL ";
                }
                // getRequestLaterOrders contributes both :status and :date, which are bound just
                // below.
                request += "where O.deleted = 0 " + request_later_orders + " and L.lineSuivi = 0";
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    String request_tag_numbers = Utils.getRequestNumberTagDressing(Utils.tags_numbers);
                    request += request_tag_numbers;
                }
                Query query = session.createQuery(request);
                // The later-orders fragment reads :status, so here it selects 'finished_later'
                // orders.
                query.setString("status", "finished_later");
                query.setTimestamp("date", getDatePreparation());
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Lists not-deleted 'pending' orders due by now plus the preparation time, or with no delivery
     * date, having at least one line with lineSuivi 0. The tag join and condition are added only
     * when tag numbers are configured.
     */
    public List<OrderInfo> getPendingOrders() {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_delivery_date = getRequestDeliveryDate();
                String request = "select O from OrderInfo O JOIN O.lineOrderCollection L ";
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += "JOIN L.tagLineCollection TL ";
                }
                // :status and :date are both placeholders here and both must be bound before the
                // query runs.
                request += "where O.deleted = 0 and O.status = :status and L.lineSuivi = 0 " + request_delivery_date;
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    String request_tag_numbers = Utils.getRequestNumberTagDressing(Utils.tags_numbers);
                    request += request_tag_numbers;
                }
                Query query = session.createQuery(request);
                query.setString("status", "pending");
                query.setTimestamp("date", getDatePreparation());
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Lists up to 20 orders that are still open for output: 'pending' or not yet closed (closedAt
     * null), due by now plus the preparation time or with no delivery date, of the given types,
     * and not in excludedOrders. Callers can pass the ids they already hold in excludedOrders to
     * receive different orders.
     */
    public List<OrderInfo> getFinishedOrders(List<String> typesOrder, List<Integer> excludedOrders) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(typesOrder);
                String request_delivery_date = getRequestDeliveryDate();
                String request_excludedOrders = getRequestExcludedOrders(excludedOrders);
                // The closedAt test lets a 'ready' order stay listed until closeOrder stamps it.
                String request = "select O from OrderInfo O where O.deleted = 0 and ( O.status = 'pending' or  O.closedAt is null ) ";
                request = request + request_type_order + request_delivery_date + request_excludedOrders;
                // With tag numbers configured, an order must also own a line whose tag lines meet
                // the Utils condition built for the 'finished' status.
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += " and O.id in (select L.idOrder from LineOrder L JOIN L.tagLineCollection TL where";

                    String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, false, "", "finished");
                    request += request_tag_numbers;
                    request += ")";
                }
                Query query = session.createQuery(request);
                query.setParameter("date", getDatePreparation());
                // At most 20 orders are returned per call.
                query.setMaxResults(20);
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Every not-deleted order whose status is one of the five finished or closed values, with no
     * date limit and no ordering.
     */
    public List<OrderInfo> getOldOrders() {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select O from OrderInfo O where O.deleted = 0 and  O.status in ('finished_later', 'closed_later', 'finished', 'closed', 'send_bipper')");
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Finished or closed orders created on myDate's calendar day with at least one line having
     * lineSuivi 0, newest first. The tag join and condition are added when tag numbers are
     * configured.
     */
    public List<OrderInfo> getOldOrdersByDate(Date myDate) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(myDate);
                String request = "select O from OrderInfo O JOIN O.lineOrderCollection L ";
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += "JOIN L.tagLineCollection TL ";
                }
                // Month is bound below with the +1 shift for Calendar's zero-based months.
                request = request + "where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day and O.status in ('finished_later', 'closed_later', 'finished', 'closed', 'send_bipper') and L.lineSuivi = 0";
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    String request_tag_numbers = Utils.getRequestNumberTagDressing(Utils.tags_numbers);
                    request += request_tag_numbers;
                }
                // Sorting is by creation time descending, so the most recently created order on
                // that day comes first.
                request += " order by O.created desc";
                System.out.println("request : " + request);
                Query query = session.createQuery(request);
                query.setInteger("year", cal.get(java.util.Calendar.YEAR));
                query.setInteger("month", cal.get(java.util.Calendar.MONTH) + 1);
                query.setInteger("day", cal.get(java.util.Calendar.DAY_OF_MONTH));
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Orders 'closed_later', or with a delivery_date after now plus the preparation time, of the
     * given types. Unlike most list methods here the result starts as null rather than an empty
     * list.
     */
    public List<OrderInfo> getClosedLaterOrders(List<String> types_order) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(types_order);
                String request_later_orders = getRequestLaterOrders();
                // Plain select on OrderInfo with no joins, so no distinct transform is needed.
                Query query = session.createQuery("select O from OrderInfo O where O.deleted = 0 " + request_later_orders + request_type_order);
                query.setString("status", "closed_later");
                query.setTimestamp("date", getDatePreparation());
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Every not-deleted order with status 'closed', with no date, type or tag filter.
     */
    public List<OrderInfo> getClosedOrders() {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select O from OrderInfo O where O.deleted = 0 and O.status = :status");
                query.setString("status", "closed");
                list = query.list();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return list;
    }

    /**
     * Paged closed orders for myDate's day, built from a ten-column projection into new, detached
     * OrderInfo objects. Fields outside those ten keep the object's defaults, and no collections
     * are loaded.
     */
    public List<OrderInfo> getClosedOrdersByDate(Date myDate, List<String> types_order, int first_result, int max_result) {
        Session session = null;
        Transaction tx = null;
        List<OrderInfo> listOrders = new ArrayList<OrderInfo>();
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(types_order);

                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(myDate);
                // Column positions here must match the indexes read at object[0] to object[9];
                // inserting a column shifts every later index.
                String request = "select O.numberOrder , O.bipper ,O.closedAt , O.created , O.id ,O.status ,O.type, O.numOrderKitchen, O.numero_online_order, O.number_order_with_hour  ";
                request += "from OrderInfo O where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day ";
                request += request_type_order;
                // With tag numbers configured, "closed" is decided by the orders' tag lines
                // through the Utils condition instead of by order status.
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += " and O.id in (select L.idOrder from LineOrder L JOIN L.tagLineCollection TL where";
                    String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, true, "", "finished");
                    request += request_tag_numbers;
                    request += ")";
                } else {
                    request += " and (O.status = 'closed' or (O.status = 'ready' and O.closedAt is not null)) ";
                }
                request += " order by O.created desc";
                Query query = session.createQuery(request);
                query.setInteger("year", cal.get(java.util.Calendar.YEAR));
                query.setInteger("month", cal.get(java.util.Calendar.MONTH) + 1);
                query.setInteger("day", cal.get(java.util.Calendar.DAY_OF_MONTH));
                // Paging is applied on every call here, unlike getOrdersHistoryByDate, where 0
                // turns paging off.
                query.setFirstResult(first_result);
                query.setMaxResults(max_result);

                List<Object[]> list = query.list();
                if (!list.isEmpty()) {

                    for (Object[] object : list) {

                        // A cast that does not fit the mapped type throws inside the try; the
                        // orders already added stay in listOrders and that partial list is
                        // returned.
                        OrderInfo order = new OrderInfo();
                        order.setNumberOrder((Integer) object[0]);
                        order.setBipper((Integer) object[1]);
                        order.setClosedAt((Date) object[2]);
                        order.setCreated((Date) object[3]);
                        order.setId((Integer) object[4]);
                        order.setStatus((String) object[5]);
                        order.setType((String) object[6]);
                        order.setNumOrderKitchen((Integer) object[7]);
                        order.setNumero_online_order((String) object[8]);
                        order.setNumber_order_with_hour((String) object[9]);
                        System.out.println("+++order" + order.toString());
                        listOrders.add(order);
                    }
                }
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return listOrders;
    }

    /**
     * Removes every OrderInfo row in one bulk HQL delete. Bulk HQL statements skip entity cascades
     * and lifecycle callbacks, so rows that refer to orders depend on the database's own
     * constraints.
     */
    public void deleteAllOrders() {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from OrderInfo";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Flags every not yet canceled order as canceled with sourceCancel 'screen'. Rows already
     * canceled keep their earlier source because of the canceled = 0 filter.
     */
    public void cancelAllOrders() {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update OrderInfo O set O.canceled = 1, O.sourceCancel = 'screen' where O.canceled = 0 ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Stamps updatedAt with the current time and tokenScreen with this instance's Utils.token.
     * getLastUpdatedOrderDate then skips rows carrying this token, so an instance does not react
     * to its own updates.
     */
    public void setOrderUpdateDate(Integer idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query q = session.createQuery("UPDATE OrderInfo o SET o.updatedAt = :updatedAt, o.tokenScreen = :tokenScreen WHERE o.id = :id");
                q.setParameter("id", idOrder);
                Date today = new Date();
                q.setParameter("updatedAt", today);
                // The token written here is the one getLastUpdatedOrderDate later excludes.
                q.setParameter("tokenScreen", Utils.token);
                q.executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Latest updatedAt among orders last touched by another token or by none, or null when no row
     * qualifies or the query fails. Comparing it with a remembered date tells whether another
     * instance changed something.
     */
    public Date getLastUpdatedOrderDate() {
        Session session = null;
        Transaction tx = null;
        Date date = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                // If Utils.token is null the <> test is never true in SQL, and only rows with a
                // null tokenScreen are considered.
                Query q = session.createQuery("SELECT MAX(o.updatedAt) as lastUpdatedAt FROM OrderInfo o where o.tokenScreen is null or o.tokenScreen <> :tokenScreen");
                q.setParameter("tokenScreen", Utils.token);

                // MAX always yields a single row, holding null when no row matched.
                Object o = q.getSingleResult();
                tx.commit();
                session.close();
                // The cast is done after the session is closed; the value is a plain date, so
                // nothing is loaded lazily.
                if (o != null) {
                    date = (Date) o;
                }
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return date;
    }

    /**
     * Deletes orders created strictly before date in one bulk statement. deleteOldScreenItem with
     * the same date must run first, because its subquery finds items by joining to these orders.
     */
    public void deleteOldOrders(Date date) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from OrderInfo O where O.created < :date ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setParameter("date", date)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Bulk delete of one order by id. deleteScreenItem for the same id must run first, for the
     * same reason as with deleteOldOrders.
     */
    public void deleteOrder(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from OrderInfo O where O.id = :idOrder ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setParameter("idOrder", idOrder)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Sets dressageCooking to 1 for one order; no method here sets it back.
     */
    public void changeStatusDressage(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update OrderInfo O set O.dressageCooking = 1 where O.id = :idOrder ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .setInteger("idOrder", idOrder)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Clears every ScreenItemNew row in one bulk delete, whatever order the rows belong to.
     */
    public void deleteAllScreenItem() {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from ScreenItemNew";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate)
                        .executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Deletes screen items whose item belongs, through its line, to an order created before date.
     * The order rows must still exist when this runs, or the join finds nothing to delete.
     */
    public void deleteOldScreenItem(Date date) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from ScreenItemNew SC WHERE SC.idItem IN (select I from Item I JOIN I.idLine L JOIN L.idOrder O where O.created < :date)";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate).setParameter("date", date).executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Deletes the screen items of one order's items, found through item, then line, then order, so
     * it must run while the order row still exists.
     */
    public void deleteScreenItem(int idOrder) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "delete from ScreenItemNew SC WHERE SC.idItem IN (select I from Item I JOIN I.idLine L JOIN L.idOrder O where O.id = :idOrder)";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate).setParameter("idOrder", idOrder).executeUpdate();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
    }

    /**
     * Turns a list of order types into an HQL filter on O.type, or an empty string when the list
     * is null or empty. For example, ["dine", "o'clock"] gives " and O.type in ('dine','o''clock')
     * ". A null element becomes the literal 'null'.
     */
    public static String getRequestTypeOrder(List<String> types_order) {
        String request_type_order = (types_order != null && !types_order.isEmpty()) ? " and O.type in (" : "";

        if (types_order != null && !types_order.isEmpty()) {
            // The array holds exactly one slot per element, and i fills them in list order.
            String[] tab_type_order = new String[types_order.size()];
            int i = 0;
            for (String type_order : types_order) {
                // single quotes are doubled so a value cannot close the HQL literal
                tab_type_order[i] = "'" + String.valueOf(type_order).replace("'", "''") + "'";
                i++;
            }
            String text_type_order = String.join(",", tab_type_order);
            request_type_order += text_type_order + ") ";
        }
        return request_type_order;
    }

    /**
     * Keeps orders that have no delivery date or are due at or before :date; every caller binds
     * :date to getDatePreparation.
     */
    private String getRequestDeliveryDate() {
        String request_delivery_date = " and (O.delivery_date  is null or O.delivery_date <= :date) ";
        return request_delivery_date;
    }

    /**
     * Now plus Utils.PREPARATION_TIME minutes on the local clock. With 20 at 11:50 the cut-off is
     * 12:10, and a negative value moves the cut-off into the past.
     */
    private Date getDatePreparation() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls the hour and the day over, so 23:50 plus 20 minutes gives 00:10 on
        // the next day.
        calendar.add(Calendar.MINUTE, Utils.PREPARATION_TIME);
        Date date = calendar.getTime();

        return date;
    }

    /**
     * Needs both :status and :date bound. An order matches by status, or by a delivery date after
     * the cut-off even when its status differs.
     */
    private String getRequestLaterOrders() {
        String request_later_orders = " and ( O.status = :status or (O.delivery_date  is not null and O.delivery_date > :date)) ";
        return request_later_orders;
    }

    /**
     * Line-level variant: a line marked timeServed 'later' or an order due after :date. Only :date
     * has to be bound, and the query must define the alias L.
     */
    private String getRequestLaterOrdersByLines() {
        String request_later_orders = " and ( L.timeServed = 'later' or (O.delivery_date  is not null and O.delivery_date > :date)) ";
        return request_later_orders;
    }

    /**
     * Same as getLastUpdatedOrderDate but over every order whatever its token, so this instance's
     * own updates count as well.
     */
    public Date getLastUpdatedOrderDateWithoutFilter() {
        Session session = null;
        Transaction tx = null;
        Date date = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query q = session.createQuery("SELECT MAX(o.updatedAt) as lastUpdatedAt FROM OrderInfo o");

                Object o = q.getSingleResult();
                tx.commit();
                session.close();
                if (o != null) {
                    date = (Date) o;
                }
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return date;
    }

    /**
     * Counts closed orders created on myDate's day for the given types. With tag numbers
     * configured it joins lines and tag lines and uses the four-argument Utils tag condition in
     * place of the 'closed' status test.
     */
    public long getNumberClosedOrdersByDate(Date myDate, List<String> types_order) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(types_order);
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(myDate);
                String request = "select count(O) from OrderInfo O ";
                // The joins are added only with tags, so the tag condition has the L and TL
                // aliases it is written against.
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += "JOIN O.lineOrderCollection L JOIN L.tagLineCollection TL ";
                }
                request += "where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day " + request_type_order;

                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, true, "and");
                    request += request_tag_numbers;
                } else {
                    request += " and O.status = 'closed' ";
                }

                Query query = session.createQuery(request);
                query.setInteger("year", cal.get(java.util.Calendar.YEAR));
                query.setInteger("month", cal.get(java.util.Calendar.MONTH) + 1);
                query.setInteger("day", cal.get(java.util.Calendar.DAY_OF_MONTH));

                // count returns a Long, which the cast unboxes; a failure leaves result at 0.
                result = (long) query.uniqueResult();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return result;
    }

    /**
     * Number of tag lines on the order's lines whose status is not 'finished'. A 0 means every tag
     * line is finished, the order has none, or the query failed. Rows with a null status are not
     * counted, because <> never matches null.
     */
    public long getNumberTagNotFinished(int idOrder) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select count(TL) from TagLine TL where TL.idLine.idOrder = :idOrder and TL.status <> 'finished' ");
                query.setInteger("idOrder", idOrder);
                result = (long) query.uniqueResult();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return result;
    }

    /**
     * Fragment that excludes any line with at least one 'finished' tag line; it assumes the
     * surrounding query names its line alias L.
     */
    public static String requestTags() {
        String requestTags;
        requestTags = " and L.id not in (select TL.idLine from TagLine TL where TL.status = 'finished')";
        return requestTags;
    }

    /**
     * Number of the order's tag lines with ready = 0. A 0 also comes back when the order has no
     * tag lines or the query fails.
     */
    public long getNumberTagNotReady(int idOrder) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select count(TL) from TagLine TL where TL.idLine.idOrder = :idOrder and TL.ready = 0 ");
                query.setInteger("idOrder", idOrder);
                result = (long) query.uniqueResult();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return result;
    }

    /**
     * Counts, on lines with lineSuivi 0 only, the tag lines of the order that are neither
     * 'finished' nor 'dressing_finished'.
     */
    public long getNumberTagNotDressingFinished(int idOrder) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select count(TL) from TagLine TL where TL.idLine.lineSuivi = 0 and TL.idLine.idOrder = :idOrder and TL.status not in ('finished', 'dressing_finished') ");
                query.setInteger("idOrder", idOrder);
                result = (long) query.uniqueResult();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return result;
    }

    /**
     * Count of not-deleted orders not yet 'closed' or 'closed_later', of the given types, due by
     * now plus the preparation time or with no delivery date. With tag numbers configured, an
     * order also needs a line meeting the Utils tag condition.
     */
    public long getNumberOrders(List<String> typesOrder) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(typesOrder);
                String request_delivery_date = getRequestDeliveryDate();
                // 'closed' and 'closed_later' are the only statuses excluded here; 'finished' and
                // 'ready' orders are counted.
                String request = "select count(O) from OrderInfo O where O.deleted = 0 and O.status not in ('closed', 'closed_later') ";
                request = request + request_type_order + request_delivery_date;
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    request += " and O.id in (select L.idOrder from LineOrder L JOIN L.tagLineCollection TL where";
                    String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, false, "", "finished");
                    request += request_tag_numbers;
                    request += ")";
                }
                Query query = session.createQuery(request);
                query.setParameter("date", getDatePreparation());

                result = (long) query.uniqueResult();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return result;
    }

    /**
     * Count of not-deleted orders with exactly the given status, for the given types, due by the
     * preparation cut-off or with no delivery date.
     */
    public long getNumberOrdersByStatus(String status, List<String> typesOrder) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                String request_type_order = getRequestTypeOrder(typesOrder);
                String request_delivery_date = getRequestDeliveryDate();
                Utils.getRequestNumberScreen(Utils.screens_numbers);
                String request = "select count(O) from OrderInfo O where O.deleted = 0 and O.status = :status ";
                request = request + request_type_order + request_delivery_date;
                Query query = session.createQuery(request);
                query.setParameter("date", getDatePreparation());
                query.setParameter("status", status);
                result = (long) query.uniqueResult();

                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return result;
    }

    /**
     * Returns the order only if it is not deleted and counts as closed, that is 'closed' or
     * 'ready' with closedAt set. Otherwise it returns null, as it does for an unknown id or a
     * failure.
     */
    public OrderInfo getOrderByIdOrder(int idOrder) {
        Session session = null;
        Transaction tx = null;
        OrderInfo order = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select O from OrderInfo O where O.deleted = 0 and (O.status = 'closed' or (O.status = 'ready' and O.closedAt is not null)) and O.id = :idOrder");
                query.setInteger("idOrder", idOrder);
                order = (OrderInfo) query.uniqueResult();
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return order;
    }

    /**
     * Loads one not-deleted order by id whatever its status; null when none matches or the query
     * fails.
     */
    public OrderInfo getOrder(int idOrder) {
        Session session = null;
        Transaction tx = null;
        OrderInfo order = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query query = session.createQuery("select O from OrderInfo O where O.deleted = 0 and  O.id = :idOrder");
                query.setInteger("idOrder", idOrder);
                order = (OrderInfo) query.uniqueResult();
                System.out.println("order getOrder : " + order);
                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }
        return order;
    }

    /**
     * Turns ids into " and O.id not in (4,9) " for [4, 9], or an empty string for null or empty
     * input. The ids are written as numbers, so no quoting is needed.
     */
    private String getRequestExcludedOrders(List<Integer> idOrders) {
        String request_ids_orders = (idOrders != null && !idOrders.isEmpty()) ? " and O.id not in (" : "";

        if (idOrders != null && !idOrders.isEmpty()) {
            String[] tab_ids_orders = new String[idOrders.size()];
            int i = 0;
            for (Integer idOrder : idOrders) {
                tab_ids_orders[i] = String.valueOf(idOrder);
                i++;
            }
            String text_ids_orders = String.join(",", tab_ids_orders);
            request_ids_orders += text_ids_orders + ") ";
        }
        return request_ids_orders;
    }

    /**
     * Writes the order's code_livreur to its row by id. The object must carry the id and the code,
     * and a null order fails inside the try and is only logged.
     */
    public void setCodeDelivery(OrderInfo order) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                String hqlUpdate = "update OrderInfo O set O.code_livreur = :code_livreur where O.id = :idOrder ";
                tx = session.beginTransaction();
                session.createQuery(hqlUpdate).setString("code_livreur", order.getCode_livreur())
                        .setInteger("idOrder", order.getId())
                        .executeUpdate();
                tx.commit();
                session.close();

            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }

        }
    }

    /**
     * Counts distinct order ids created on myDate's day that have a line finished on a configured
     * screen or a line with a finished tag, for the given types.
     */
    public long getNumberHistoryOrdersByDate(Date myDate, List<String> types_order) {
        Session session = null;
        Transaction tx = null;
        long result = 0;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(myDate);
                String request_type_order = getRequestTypeOrder(types_order);
                String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
                // count(distinct O.id) keeps the line and screen-line joins from counting one
                // order several times.
                String sql = "select count(distinct O.id) from OrderInfo O JOIN O.lineOrderCollection L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day ";
                sql += "and (SL.status = 'finished' or (L.id in (select TL.idLine from TagLine TL where TL.status = 'finished')))";
                sql += request_screens_numbers;
                sql += request_type_order;

                sql += " order by O.created desc";

                Query query = session.createQuery(sql);
                query.setInteger("year", cal.get(java.util.Calendar.YEAR));
                query.setInteger("month", cal.get(java.util.Calendar.MONTH) + 1);
                query.setInteger("day", cal.get(java.util.Calendar.DAY_OF_MONTH));

                result
                        = (long) query.uniqueResult();

                tx.commit();
                session.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
                if (tx != null) {
                    tx.rollback();
                }
                if (session != null) session.close();
            }
        }

        return result;
    }

    /**
     * Builds the V4 HQL, either the order list or its count. Active orders are 'pending' or
     * 'ready' and need a line whose state is not 'prepared' or 'finished'. Inactive orders need a
     * line on the configured screens, and must also be 'closed' or have no such unfinished line.
     * With byLine the line's screen-line status is tested; without it, the supplement status is
     * tested.
     */
    private static String generateHQLv4(boolean count,
            boolean byLine,
            List<String> types_order,
            boolean activeOrders,
            boolean withEndDate,
            List<Integer> excludedOrdersIds) {
        // COUNT(DISTINCT O) and DISTINCT(O) both count or return each order once even though the
        // subqueries may match many lines.
        StringBuilder hql = new StringBuilder("SELECT ").append(count ? "COUNT(DISTINCT O) " : "DISTINCT(O) ").append("FROM OrderInfo O ").append("WHERE O.deleted = 0 ").append(getRequestTypeOrder(types_order));

        if (activeOrders) {
            hql.append("AND O.status IN ('pending', 'ready') ");
        }

        // Every V4 query has :startDate, and rows with a null delivery_date never satisfy >=, so
        // they are never listed here.
        hql.append("AND O.delivery_date >= :startDate ");

        if (withEndDate) {
            hql.append("AND O.delivery_date <= :endDate ");
        }

        // The NOT IN clause appears only for a non-empty list, and callers bind :excludedOrdersIds
        // under the same test; the two checks must change together.
        if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
            hql.append("AND O.id NOT IN :excludedOrdersIds ");
        }

        String screensCondition = Utils.getRequestNumberScreen(Utils.screens_numbers);
        String tagsCondition = requestTags();

        // Only inactive orders need at least one line on the configured screens without a finished
        // tag. Active orders get an equivalent, stricter EXISTS just below.
        if (!activeOrders) {
            hql.append("AND EXISTS ").append("(SELECT 1 FROM LineOrder L ").append("JOIN L.screenLineCollection SL ").append(!byLine ? "JOIN L.supplementCollection SUP " : "").append("JOIN SL.idScreen SC ").append("WHERE L.idOrder = O.id ").append(screensCondition).append(tagsCondition).append(")");
        }

        String unactiveStatuses = "('prepared', 'finished')";
        // For active orders this is EXISTS on an unfinished line. For inactive orders it becomes
        // (closed OR NOT EXISTS unfinished line), and the trailing ")" closes that group.
        hql.append(activeOrders ? "AND EXISTS " : "AND (O.status = 'closed' or NOT EXISTS ").append("(SELECT 1 ").append("FROM LineOrder L ").append("JOIN L.screenLineCollection SL ").append(!byLine ? "JOIN L.supplementCollection SUP " : "").append("JOIN SL.idScreen SC ").append("WHERE L.idOrder = O.id ").append(byLine ? "AND SL.status NOT IN " + unactiveStatuses : "AND SUP.status NOT IN " + unactiveStatuses).append(screensCondition).append(tagsCondition).append(")").append(activeOrders ? "" : ")");
        if (!count) {
            hql.append("ORDER BY O.id ASC");
        }
        return hql.toString();
    }

    /**
     * Pages V4 orders. "CURRENT" and "PLANNED" are active, and any other status, including null,
     * lists inactive orders. With a date, the window is that calendar day. Without one, "CURRENT"
     * starts 24 hours ago with no end, and other statuses start at now plus the configured
     * preparation time.
     */
    public List<OrderInfo> getOrdersV4(boolean byLine, List<String> types_order, String status, LocalDate date, int start, int numOrders, List<Integer> excludedOrdersIds) {
        List<OrderInfo> orders = new ArrayList<>();
        // equals on the literal keeps a null status from throwing and treats it as inactive.
        boolean activeOrders = "CURRENT".equals(status) || "PLANNED".equals(status);

        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                boolean withEndDate = date != null;
                String hql = generateHQLv4(false, byLine, types_order, activeOrders, withEndDate, excludedOrdersIds);

                Query<OrderInfo> query = session.createQuery(hql, OrderInfo.class);

                // withEndDate follows the same date != null test, so :endDate is bound exactly
                // when the generator emitted it.
                if (date != null) {
                    LocalDateTime startDate = date.atStartOfDay();
                    // The end is 23:59:59 of the given day; for 5 June the window is 5 June
                    // 00:00:00 to 23:59:59.
                    LocalDateTime endDate = date.plusDays(1).atStartOfDay().minusSeconds(1);

                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                    query.setParameter("endDate", Timestamp.valueOf(endDate));
                } else {
                    LocalDateTime startDate;
                    // The preparation time here comes from ConfigurationManager, not from
                    // Utils.PREPARATION_TIME as in getDatePreparation.
                    if ("CURRENT".equals(status)) {
                        startDate = LocalDateTime.now().minusDays(1);
                    } else {
                        startDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());
                    }
                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                }

                if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
                    // IntegerType matches the list to the integer id column.
                    query.setParameterList("excludedOrdersIds", excludedOrdersIds, IntegerType.INSTANCE);
                }
                // The HQL already selects distinct orders; the transformer also removes duplicates
                // in memory, which happens after paging.
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                query.setFirstResult(start);
                query.setMaxResults(numOrders);
                orders = query.list();

                tx.commit();
            } catch (Exception ex) {
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        return orders;
    }

    /**
     * Counts V4 orders for the status. "CURRENT" covers 24 hours ago up to now plus the
     * preparation time, "PLANNED" covers from that cut-off with no end, and "PREPARED" covers the
     * whole given day, which requires a non-null date. No ids are excluded.
     */
    public long countOrdersV4(boolean byLine, List<String> types_order, String status, LocalDate date) {
        long count = 0;

        boolean activeOrders = "CURRENT".equals(status) || "PLANNED".equals(status);

        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                // Only "PLANNED" omits :endDate; the switch below binds :endDate for the two other
                // statuses that need it.
                boolean withEndDate = !status.equals("PLANNED");
                String hql = generateHQLv4(true, byLine, types_order, activeOrders, withEndDate, null);

                Query<Long> query = session.createQuery(hql, Long.class);
                // Each case binds exactly the parameters that withEndDate made the generator emit.
                switch (status) {
                    case "CURRENT":
                        LocalDateTime startDate = LocalDateTime.now().minusDays(1);
                        LocalDateTime endDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());

                        query.setParameter("startDate", Timestamp.valueOf(startDate));
                        query.setParameter("endDate", Timestamp.valueOf(endDate));
                        break;
                    case "PLANNED":
                        startDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());
                        query.setParameter("startDate", Timestamp.valueOf(startDate));
                        break;
                    case "PREPARED":
                        LocalDateTime startOfDay = date.atStartOfDay();
                        LocalDateTime endOfDay = date.plusDays(1).atStartOfDay().minusSeconds(1);

                        query.setParameter("startDate", Timestamp.valueOf(startOfDay));
                        query.setParameter("endDate", Timestamp.valueOf(endOfDay));
                        break;
                }

                count = query.getSingleResult();

                tx.commit();
            } catch (NoResultException e) {
                count = 0;
            } catch (Exception ex) {
                System.out.println("exexex:" + ex);
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        return count;
    }

    /**
     * Builds the V4 output-screen list HQL. Active means 'pending' or not yet closed, and inactive
     * means 'closed' or 'ready' with closedAt set. The delivery window, excluded ids and, when tag
     * numbers are configured, a tag subquery follow, ordered by ascending id.
     */
    private static String generateHQLSortiev4(
            List<String> types_order,
            boolean activeOrders,
            boolean withEndDate,
            List<Integer> excludedOrdersIds) {
        StringBuilder hql = new StringBuilder("SELECT ").append("DISTINCT(O) ").append("FROM OrderInfo O ").append("WHERE O.deleted = 0 ").append(getRequestTypeOrder(types_order));

        // A 'pending' order is active even with closedAt set, so one recalled after closing shows
        // again.
        if (activeOrders) {
            hql.append("AND (O.status = 'pending' OR O.closedAt IS null) ");
        } else {
            hql.append("AND (O.status = 'closed' OR (O.status = 'ready' AND O.closedAt IS NOT null))");
        }

        hql.append("AND O.delivery_date >= :startDate ");

        if (withEndDate) {
            hql.append("AND O.delivery_date <= :endDate ");
        }

        if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
            hql.append("AND O.id NOT IN :excludedOrdersIds ");
        }

        // An order passes only when one of its lines has tag lines meeting the Utils condition for
        // 'finished'.
        if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
            String requestTagNumbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, false, "", "finished");
            hql.append(" AND O.id IN (SELECT L.idOrder from LineOrder L JOIN L.tagLineCollection TL WHERE").append(requestTagNumbers).append(")");
        }

        hql.append("ORDER BY O.id ASC");

        return hql.toString();
    }

    /**
     * Pages the V4 output-screen orders, with the status and date handled as in getOrdersV4 but
     * with the Sortie filters.
     */
    public List<OrderInfo> getOrdersSortieV4(List<String> types_order, String status, LocalDate date, int start, int numOrders, List<Integer> excludedOrdersIds) {
        List<OrderInfo> orders = new ArrayList<>();
        boolean activeOrders = "CURRENT".equals(status) || "PLANNED".equals(status);
        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                boolean withEndDate = date != null;
                String hql = generateHQLSortiev4(types_order, activeOrders, withEndDate, excludedOrdersIds);

                Query<OrderInfo> query = session.createQuery(hql, OrderInfo.class);

                if (date != null) {
                    LocalDateTime startDate = date.atStartOfDay();
                    LocalDateTime endDate = date.plusDays(1).atStartOfDay().minusSeconds(1);

                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                    query.setParameter("endDate", Timestamp.valueOf(endDate));
                } else {
                    LocalDateTime startDate;
                    if ("CURRENT".equals(status)) {
                        startDate = LocalDateTime.now().minusDays(1);
                    } else {
                        startDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());
                    }
                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                }

                if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
                    query.setParameterList("excludedOrdersIds", excludedOrdersIds, IntegerType.INSTANCE);
                }
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                query.setFirstResult(start);
                query.setMaxResults(numOrders);
                orders = query.list();

                tx.commit();
            } catch (Exception ex) {
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        return orders;
    }

    /**
     * Stores finishedAt, the current updatedAt, and the screenNFinished flag for each listed
     * screen. For screens [1, 3] with screen1 true and screen3 false, the SET part becomes
     * "O.finishedAt = :finishedAt, O.updatedAt = :updatedAt , O.screen1Finished = true,
     * O.screen3Finished = false".
     */
    public boolean setScreensFinished(OrderInfo order, List<Integer> screens) {
        Session session = null;
        Transaction tx = null;
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();

                // finishedAt is taken from the order as given, so a null there is written as null.
                StringBuilder hqlUpdate = new StringBuilder("UPDATE OrderInfo O " + "SET O.finishedAt = :finishedAt, O.updatedAt = :updatedAt ");

                // The flag values are written into the HQL text rather than bound. A screen number
                // listed twice repeats its assignment, and an empty list updates only the two
                // dates.
                for (int i : screens) {
                    hqlUpdate.append(", O.screen").append(i).append("Finished = ").append(switch (i) {
                        case 1 ->
                            order.getScreen1Finished();
                        case 2 ->
                            order.getScreen2Finished();
                        case 3 ->
                            order.getScreen3Finished();
                        case 4 ->
                            order.getScreen4Finished();
                        case 5 ->
                            order.getScreen5Finished();
                        case 6 ->
                            order.getScreen6Finished();
                        case 7 ->
                            order.getScreen7Finished();
                        case 8 ->
                            order.getScreen8Finished();
                        default ->
                            false;
                    });
                }

                // The WHERE is added after every SET item, so the id filter applies to the whole
                // assignment list.
                hqlUpdate.append(" WHERE O.id = :idOrder");
                System.out.println("hqlUpdate: " + hqlUpdate.toString());

                tx = session.beginTransaction();
                Query query = session.createQuery(hqlUpdate.toString());

                // The order must be non-null; otherwise the getters fail inside the try and false
                // is returned.
                query.setParameter("finishedAt", order.getFinishedAt());
                query.setParameter("updatedAt", new Date());
                query.setParameter("idOrder", order.getId());
                System.out.println("order: " + order.getId());

                query.executeUpdate();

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
     * Builds the V5 HQL. Orders must have a line on the configured screens without a finished tag.
     * Then, for each configured screen, screenNFinished must be false for active ("EN COURS")
     * orders and true for history. With screens [2, 5] and active it adds "AND O.screen2Finished =
     * false AND O.screen5Finished = false ".
     */
    private static String generateHQLv5(boolean count,
            List<String> types_order,
            boolean activeOrders,
            boolean withEndDate,
            List<Integer> excludedOrdersIds) {
        StringBuilder hql = new StringBuilder("SELECT ")
                .append(count ? "COUNT(DISTINCT O) " : "DISTINCT(O) ")
                .append("FROM OrderInfo O ")
                .append("WHERE O.deleted = 0 ")
                .append(getRequestTypeOrder(types_order));
        System.out.println("generateHQLv5, activeOrders?" + activeOrders);
        // Only active V5 orders are limited to 'pending' or 'ready'; history is decided by the
        // per-screen flags alone.
        if (activeOrders) {
            hql.append("AND O.status IN ('pending', 'ready') ");
        }
        hql.append("AND O.delivery_date >= :startDate ");
        if (withEndDate) {
            hql.append("AND O.delivery_date <= :endDate ");
        }
        if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
            hql.append("AND O.id NOT IN :excludedOrdersIds ");
        }

        String screensCondition = Utils.getRequestNumberScreen(Utils.screens_numbers);
        String tagsCondition = requestTags();

        // Unlike V4, this EXISTS is added for active and history queries alike.
        hql.append("AND EXISTS ")
                .append("(SELECT 1 FROM LineOrder L ")
                .append("JOIN L.screenLineCollection SL ")
                .append("JOIN SL.idScreen SC ")
                .append("WHERE L.idOrder = O.id ")
                .append(screensCondition)
                .append(tagsCondition)
                .append(") ");

        // Every configured screen must match, so a history order needs all of them finished and an
        // active order needs none finished.
        for (int i : Utils.screens_numbers) {
            hql.append("AND O.screen").append(i).append("Finished = ").append(activeOrders ? "false " : "true ");
        }
        // Active orders come oldest id first; history comes newest id first.
        if (!count) {
            if (activeOrders) {
                hql.append("ORDER BY O.id ASC");
            } else {
                hql.append("ORDER BY O.id DESC");
            }
        }
        System.out.println("hql.toString()" + hql.toString());
        return hql.toString();
    }

    /**
     * Pages V5 orders. Only "EN COURS" is active, and any other status lists history. The date
     * handling matches getOrdersV4: a given day, otherwise 24 hours ago for "EN COURS" or the
     * preparation cut-off for the rest.
     */
    public List<OrderInfo> getOrdersV5(List<String> types_order, String status, LocalDate date, int start, int numOrders, List<Integer> excludedOrdersIds) {
        List<OrderInfo> orders = new ArrayList<>();
        // "EN COURS" is the only active value here, unlike V4, which uses "CURRENT" and "PLANNED".
        boolean activeOrders = "EN COURS".equals(status);
        System.out.println("getOrdersV5, status?" + status);
        System.out.println("getOrdersV5, activeOrders?" + activeOrders);
        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                boolean withEndDate = date != null;
                String hql = generateHQLv5(false, types_order, activeOrders, withEndDate, excludedOrdersIds);

                Query<OrderInfo> query = session.createQuery(hql, OrderInfo.class);

                if (date != null) {
                    LocalDateTime startDate = date.atStartOfDay();
                    LocalDateTime endDate = date.plusDays(1).atStartOfDay().minusSeconds(1);

                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                    query.setParameter("endDate", Timestamp.valueOf(endDate));
                } else {
                    LocalDateTime startDate;
                    if ("EN COURS".equals(status)) {
                        startDate = LocalDateTime.now().minusDays(1);
                    } else {
                        startDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());
                    }
                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                }

                if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
                    query.setParameterList("excludedOrdersIds", excludedOrdersIds, IntegerType.INSTANCE);
                }
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                System.out.println("start:" + start);
                System.out.println("numOrders:" + numOrders);
                query.setFirstResult(start);
                query.setMaxResults(numOrders);
                orders = query.list();

                tx.commit();
            } catch (Exception ex) {
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        System.out.println("orders?" + orders.size());
        return orders;
    }

    /**
     * Counts V5 orders. "EN COURS" covers 24 hours ago up to now plus the preparation time, and
     * "HISTORIQUE" covers the whole given day, which must then be non-null. Both bind :startDate
     * and :endDate.
     */
    public long countOrdersV5(List<String> types_order, String status, LocalDate date) {
        long count = 0;
        boolean activeOrders = "EN COURS".equals(status);
        LocalDateTime startDate;
        LocalDateTime endDate;
        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                // The count query always includes :endDate, so every status handled in the switch
                // must bind both dates.
                boolean withEndDate = true;
                String hql = generateHQLv5(true, types_order, activeOrders, withEndDate, null);

                Query<Long> query = session.createQuery(hql, Long.class);

                // The switch uses the exact status text, and only these two values bind
                // parameters.
                switch (status) {
                    case "EN COURS":
                        startDate = LocalDateTime.now().minusDays(1);
                        endDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());

                        query.setParameter("startDate", Timestamp.valueOf(startDate));
                        query.setParameter("endDate", Timestamp.valueOf(endDate));
                        break;
                    case "HISTORIQUE":
                        LocalDateTime startOfDay = date.atStartOfDay();
                        LocalDateTime endOfDay = date.plusDays(1).atStartOfDay().minusSeconds(1);

                        query.setParameter("startDate", Timestamp.valueOf(startOfDay));
                        query.setParameter("endDate", Timestamp.valueOf(endOfDay));
                        break;
                }

                count = query.getSingleResult();

                tx.commit();
            } catch (NoResultException e) {
                count = 0;
            } catch (Exception ex) {
                System.out.println("exexex:" + ex);
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        return count;
    }

    /**
     * Builds the V5 output-screen HQL, list or count. It uses the V4 Sortie active and closed
     * tests, the delivery window, excluded ids and the tag subquery. Unless the configuration says
     * to display all orders, an order must also be finished on at least one screen or have no
     * screen lines at all.
     */
    private static String generateHQLSortieV5(
            boolean count,
            List<String> types_order,
            boolean activeOrders,
            boolean withEndDate,
            List<Integer> excludedOrdersIds) {
        StringBuilder hql = new StringBuilder("SELECT ")
                .append(count ? "COUNT(DISTINCT O) " : "DISTINCT(O) ")
                .append("FROM OrderInfo O ")
                .append("WHERE O.deleted = 0 ")
                .append(getRequestTypeOrder(types_order));
        // The same status split as generateHQLSortiev4, so a recalled 'pending' order counts as
        // active.
        if (activeOrders) {
            hql.append("AND (O.status = 'pending' OR O.closedAt IS null) ");
        } else {
            hql.append("AND (O.status = 'closed' OR (O.status = 'ready' AND O.closedAt IS NOT null))");
        }

        hql.append("AND O.delivery_date >= :startDate ");

        if (withEndDate) {
            hql.append("AND O.delivery_date <= :endDate ");
        }

        if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
            hql.append("AND O.id NOT IN :excludedOrdersIds ");
        }

        if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
            String requestTagNumbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, false, "", "finished");
            hql.append(" AND O.id IN (SELECT L.idOrder from LineOrder L JOIN L.tagLineCollection TL WHERE").append(requestTagNumbers).append(")");
        }

        // With the option off this appends "AND ((O.screen1Finished = true OR ... OR
        // O.screen8Finished = true ) OR NOT EXISTS (...))". Orders without screen lines pass
        // without any screen flag.
        if (!ConfigurationManager.INSTANCE.appConfig.getOutputScreenDisplayAllOrders()) {
            hql.append("AND ((");

            boolean first = true;
            // Screens 1 to 8 are always tested, whatever Utils.screens_numbers holds, matching the
            // eight flags that setScreensFinished can set.
            for (int i = 1; i < 9; i++) {
                if (first) {
                    first = false;
                } else {
                    hql.append("OR ");
                }
                hql.append("O.screen").append(i).append("Finished = true ");
            }

            hql.append(") OR ")
                    .append("NOT EXISTS ")
                    .append("(SELECT 1 ")
                    .append("FROM LineOrder L ")
                    .append("JOIN L.screenLineCollection SL ")
                    .append("WHERE L.idOrder = O.id ")
                    .append(")")
                    .append(")");
        }

        if (!count) {
            if (activeOrders) {
                // Active orders sort by finish time, and orders without one sort by creation time;
                // for example an order finished at 12:05 comes before one created at 12:10 and not
                // finished.
                hql.append("ORDER BY COALESCE(O.finishedAt, O.created) ASC");
            } else {
                hql.append("ORDER BY O.id DESC");
            }
        }
        System.out.println("hql:" + hql.toString());
        return hql.toString();
    }

    /**
     * Pages the V5 output-screen orders, with the same date and status rules as getOrdersV5 but
     * the Sortie filters and ordering.
     */
    public List<OrderInfo> getOrdersSortieV5(List<String> types_order, String status, LocalDate date, int start, int numOrders, List<Integer> excludedOrdersIds) {
        List<OrderInfo> orders = new ArrayList<>();
        boolean activeOrders = "EN COURS".equals(status);
        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                boolean withEndDate = date != null;
                String hql = generateHQLSortieV5(false, types_order, activeOrders, withEndDate, excludedOrdersIds);

                Query<OrderInfo> query = session.createQuery(hql, OrderInfo.class);

                // endDate is set on both branches, to null when there is no date, only so it can
                // be printed below.
                LocalDateTime startDate, endDate;
                if (date != null) {
                    startDate = date.atStartOfDay();
                    endDate = date.plusDays(1).atStartOfDay().minusSeconds(1);

                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                    query.setParameter("endDate", Timestamp.valueOf(endDate));
                } else {
                    if ("EN COURS".equals(status)) {
                        startDate = LocalDateTime.now().minusDays(1);
                    } else {
                        startDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());
                    }
                    endDate = null;
                    query.setParameter("startDate", Timestamp.valueOf(startDate));
                }

                if (excludedOrdersIds != null && !excludedOrdersIds.isEmpty()) {
                    query.setParameterList("excludedOrdersIds", excludedOrdersIds, IntegerType.INSTANCE);
                }
                query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                System.out.println("ZZZ hql" + hql);
                System.out.println("ZZZ startDate" + startDate);
                System.out.println("ZZZ endDate" + endDate);
                query.setFirstResult(start);
                query.setMaxResults(numOrders);
                orders = query.list();

                tx.commit();
            } catch (Exception ex) {
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        return orders;
    }

    /**
     * Counts V5 output-screen orders. "EN COURS" covers 24 hours ago up to the preparation
     * cut-off, and "HISTORIQUE" covers the given day. No ids are excluded.
     */
    public long countOrdersSortieV5(List<String> types_order, String status, LocalDate date) {
        long count = 0;
        boolean activeOrders = "EN COURS".equals(status);
        LocalDateTime startDate;
        LocalDateTime endDate;
        if (sessionFactory != null) {
            Session session = null;
            Transaction tx = null;

            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                // As in countOrdersV5, the count text always contains :endDate, so both handled
                // statuses bind it.
                boolean withEndDate = true;
                String hql = generateHQLSortieV5(true, types_order, activeOrders, withEndDate, null);

                Query<Long> query = session.createQuery(hql, Long.class);

                switch (status) {
                    case "EN COURS":
                        startDate = LocalDateTime.now().minusDays(1);
                        endDate = LocalDateTime.now().plusMinutes(ConfigurationManager.INSTANCE.appConfig.getPreparationTime());

                        query.setParameter("startDate", Timestamp.valueOf(startDate));
                        query.setParameter("endDate", Timestamp.valueOf(endDate));
                        break;
                    case "HISTORIQUE":
                        LocalDateTime startOfDay = date.atStartOfDay();
                        LocalDateTime endOfDay = date.plusDays(1).atStartOfDay().minusSeconds(1);

                        query.setParameter("startDate", Timestamp.valueOf(startOfDay));
                        query.setParameter("endDate", Timestamp.valueOf(endOfDay));
                        break;
                }

                count = query.getSingleResult();

                tx.commit();
            } catch (NoResultException e) {
                count = 0;
            } catch (Exception ex) {
                System.out.println("exexex:" + ex);
                if (tx != null) {
                    tx.rollback();
                }
                LogToFile.log("severe", ex.getMessage(), ex);
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        return count;
    }
}
