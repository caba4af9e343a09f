/*
 * Reads and changes kitchen order rows through Hibernate HQL, and each public method runs as its
 * own unit of work. A method that finds the inherited sessionFactory set takes the current
 * session, begins a transaction, runs one query, commits and closes the session. On an exception
 * it logs, rolls back if a transaction was begun, closes the session and returns a default value.
 * The list queries are built from fixed text plus fragments from the private helpers and from
 * static Utils state (screen numbers, tag numbers, token, preparation time), so the same call can
 * return different rows when that shared state changes. Every query that names :date binds it to
 * getDatePreparation, which is now plus the preparation time.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Gives OrderInfo as its entity type through classType and adds order-specific HQL queries on top
 * of the session handling it inherits.
 */
public class OrderDao extends AbstractDao<OrderInfo> {

	/**
	 * Runs the parent constructor first, then calls the inherited openSession only when the
	 * condition below holds; that condition is true exactly when s is null or not open, because
	 * its second part repeats the null check.
	 */
	public OrderDao() {
		super();
		if(s == null || (s != null && !s.isOpen()))
		super.openSession();
	}

	/**
	 * Supplies the entity class that this DAO is bound to.
	 */
	@Override
	protected Class<OrderInfo> classType() {
		return OrderInfo.class;
	}

	/**
	 * Sets the status of the order with this id. It returns true once the commit succeeds, even
	 * when no row had that id, because the count from executeUpdate is ignored. It returns false
	 * when there is no factory or when any step throws.
	 */
	public boolean changeStatusOrder(int idOrder, String status) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				// Named parameters carry both values, so the status text is bound as data and
				// never spliced into the HQL.
				String hqlUpdate = "update OrderInfo O set O.status = :newStatus where O.id = :idOrder ";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setString("newStatus", status).setInteger("idOrder", idOrder)
						.executeUpdate();
				tx.commit();
				// The session is closed here on success and again in the catch block on failure,
				// so it is released on both paths.
				session.close();
				return true;
			} catch (Exception ex) {
				LogToFile.log("severe", ex.getMessage(), ex);
				// tx stays null if getCurrentSession or beginTransaction threw, and in that case
				// there is nothing to roll back.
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
	 * Marks the order closed and stamps closedAt with the JVM clock at the moment of the call.
	 * Return values follow the same rules as changeStatusOrder.
	 */
	public boolean closeOrder(int idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update OrderInfo O set O.status = :newStatus, O.closedAt = :closedAt where O.id = :idOrder ";
				tx = session.beginTransaction();
				// setParameter lets Hibernate infer each type; the Date binds as a timestamp-like
				// value and the id binds as an integer.
				Query q = session.createQuery(hqlUpdate);
				q.setParameter("newStatus", "closed");
				q.setParameter("idOrder", idOrder);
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
				if (session != null) {
					session.close();
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Puts the order back to pending and sets recallBipper to 1 in one statement. The method
	 * returns void, so a failure is only logged and the caller cannot detect it.
	 */
	public void recallOrder(int idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update OrderInfo O set O.status = :newStatus, O.recallBipper = 1 where O.id = :idOrder ";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setString("newStatus", "pending").setInteger("idOrder", idOrder)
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
	 * Returns orders with recallBipper 0 that are not deleted and that have a line served later or
	 * a delivery date past the preparation cutoff. They must also have a screen line that is not
	 * finished and match the configured screens and the given types. Lines whose tag is finished
	 * are excluded. The result is an empty list when there is no factory or on failure.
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
				// The three joins produce one row per order, line and screen line. The later-lines
				// fragment and requestTags both use the aliases L and SL, so they only work after
				// these joins.
				String sql = "select O from OrderInfo O JOIN O.lineOrderCollection L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC " +
						"where O.recallBipper = 0 and O.deleted = 0 "+request_later_orders+" and SL.status <> 'finished' "+request_screens_numbers+request_type_order;
						sql = sql +requestTags() ;
				Query query = session.createQuery(sql);
				// The later-lines fragment contains :date. If it were left unbound, list() would
				// throw and the method would return an empty list.
				query.setTimestamp("date", getDatePreparation());
				// DISTINCT_ROOT_ENTITY merges the duplicate rows in memory. For example, an order
				// with 2 lines, each shown on 2 screens, comes back as 4 rows and is reduced to 1
				// OrderInfo.
				query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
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
	 * Returns pending or ready orders that are due (no delivery date, or one at or before the
	 * cutoff) and still have an unfinished screen line on the configured screens. Type and tag
	 * filters apply, and the result is sorted by id ascending.
	 */
	public List<OrderInfo> getOrdersByLine(List<String> types_order) {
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
				String sql = "select O from OrderInfo O JOIN O.lineOrderCollection L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC " +
						"where O.status in('pending', 'ready') and O.deleted = 0 and SL.status <> 'finished' "+request_screens_numbers+request_delivery_date+request_type_order;
				sql = sql +requestTags();
				
				// The ORDER BY has to be appended after every WHERE fragment, so it comes last in
				// the string.
				sql = sql +" Order by O.id asc ";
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
				if (session != null) {
					session.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns orders created on the calendar day of myDate that have at least one line finished on
	 * a screen or through a finished tag, newest first. A null myDate makes Calendar.setTime
	 * throw, which gives an empty list.
	 */
	public List<OrderInfo> getOrdersHistoryByDate(Date myDate, List<String> types_order) {
		Session session = null;
		Transaction tx = null;
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				// The day is split using the JVM default time zone, so orders created near
				// midnight fall on whichever day that zone gives.
				Calendar cal = Calendar.getInstance();
				cal.setTime(myDate);
				String request_type_order = getRequestTypeOrder(types_order);
				String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
				String sql = "select O from OrderInfo O JOIN O.lineOrderCollection L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC " +
							 "where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day "+
							 "and (SL.status = 'finished' or (L.id in (select TL.idLine from TagLine TL where TL.status = 'finished')))"+request_screens_numbers+request_type_order+
							 " order by O.created desc";
				
				Query query = session.createQuery(sql);
				query.setInteger("year", cal.get(Calendar.YEAR));
				// Calendar.MONTH counts from 0 while HQL month() counts from 1. For example, a
				// March date reads as 2 and is bound as 3.
				query.setInteger("month", cal.get(Calendar.MONTH) + 1);
				query.setInteger("day", cal.get(Calendar.DAY_OF_MONTH));
				query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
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
	 * Returns non-deleted orders that have a line with lineSuivi 0 and that are either
	 * finished_later or have a delivery date after the preparation cutoff. When tag numbers are
	 * configured, they are also filtered through the line tags.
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
				// The TagLine join and the tag fragment are guarded by the same condition, so the
				// alias TL exists exactly when the fragment refers to it.
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty())
				request += "JOIN L.tagLineCollection TL ";
				request += "where O.deleted = 0 "+request_later_orders+" and L.lineSuivi = 0";
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
				String request_tag_numbers = Utils.getRequestNumberTagDressing(Utils.tags_numbers);
				request += request_tag_numbers;
				}
				Query query = session.createQuery(request);
				// :status belongs to the later-orders fragment; here it selects finished_later.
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
				if (session != null) {
					session.close();
				}
			}
		}
		return list;
	}

	/**
	 * Returns non-deleted pending orders that are due by the preparation cutoff and have a line
	 * with lineSuivi 0, optionally narrowed to the configured tags.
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
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty())
				request += "JOIN L.tagLineCollection TL ";
				request += "where O.deleted = 0 and O.status = :status and L.lineSuivi = 0 " + request_delivery_date ;
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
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
				if (session != null) {
					session.close();
				}
			}
		}
		return list;
	}

	/**
	 * Returns up to 20 non-deleted orders that are pending or have no closedAt, are due, match the
	 * given types, and are not in excludedOrders. When tags are configured, only orders with a
	 * matching tag line are kept. There is no join in the outer query, so each order appears at
	 * most once and no distinct step is needed.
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
				
				String request = "select O from OrderInfo O where O.deleted = 0 and ( O.status = 'pending' or  O.closedAt is null ) " + request_type_order + request_delivery_date + request_excludedOrders;
						if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
							// The tag condition sits in an IN subquery over LineOrder, which keeps
							// one outer row per order however many tag lines match.
							request  += " and O.id in (select L.idOrder from LineOrder L JOIN L.tagLineCollection TL where";
							String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, false, "", "finished");
							request  += request_tag_numbers;
							request  += ")";
							}
						Query query = session.createQuery(request);
						query.setParameter("date", getDatePreparation());
						// The limit of 20 is applied in SQL. Since there is no ORDER BY, which 20
						// rows come back is left to the database.
						query.setMaxResults(20);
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
	 * Returns every non-deleted order whose status is one of the five listed values, with no date,
	 * type, screen or tag filter.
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
				if (session != null) {
					session.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * Same status set as getOldOrders, but limited to orders created on myDate's calendar day that
	 * have a line with lineSuivi 0. It is optionally tag-filtered and sorted newest first.
	 */
	public List<OrderInfo> getOldOrdersByDate(Date myDate) {
		Session session = null;
		Transaction tx = null;
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				Calendar cal = Calendar.getInstance();
				cal.setTime(myDate);
				String request = "select O from OrderInfo O JOIN O.lineOrderCollection L ";
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty())
				request += "JOIN L.tagLineCollection TL ";
				request += "where O.deleted = 0 and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day "+
				"and O.status in ('finished_later', 'closed_later', 'finished', 'closed', 'send_bipper') and L.lineSuivi = 0";
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
				String request_tag_numbers = Utils.getRequestNumberTagDressing(Utils.tags_numbers);
				request += request_tag_numbers;
				}
				request += " order by O.created desc";
				Query query = session.createQuery(request);
				query.setInteger("year", cal.get(Calendar.YEAR));
				query.setInteger("month", cal.get(Calendar.MONTH) + 1);
				query.setInteger("day", cal.get(Calendar.DAY_OF_MONTH));
				// The line and tag joins can return one order several times, and this transformer
				// reduces them to one instance each.
				query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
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
	 * Returns non-deleted orders that are closed_later or have a delivery date after the cutoff,
	 * filtered by type. list starts as null, so unlike most list readers here it returns null when
	 * there is no factory or when the query fails.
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
				Query query = session.createQuery("select O from OrderInfo O where O.deleted = 0 "+
						 request_later_orders+request_type_order);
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
				if (session != null) {
					session.close();
				}
			}
		}
		return list;
	}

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
				if (session != null) {
					session.close();
				}
			}
		}
		return list;
	}

	/**
	 * Returns one page of orders created on myDate's day, filtered by type. When tags are
	 * configured, an order is kept if a line tag matches; otherwise only closed orders, or ready
	 * orders that have a closedAt, are kept. Rows come from a column projection, so each OrderInfo
	 * built here carries only the ten selected fields.
	 */
	@SuppressWarnings("unchecked")
	public List<OrderInfo> getClosedOrdersByDate(Date myDate, List<String> types_order, int first_result, int max_result) {
		   
		Session session = null;
		Transaction tx = null;
		List<OrderInfo> listOrders = new ArrayList<>();
		if (sessionFactory != null) {
			try { 
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				String request_type_order = getRequestTypeOrder(types_order);
				Calendar cal = Calendar.getInstance();
				cal.setTime(myDate);
				// The position of each selected column must match the index read back below.
				// Inserting a column here shifts every later index in the copy loop.
				String request = "select O.numberOrder , O.bipper ,O.closedAt , O.created , O.id ,O.status ,O.type, O.numOrderKitchen, O.numero_online_order, O.number_order_with_hour "
						+ " from OrderInfo O where O.deleted = 0 "
						+ "and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day " + request_type_order;
				if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
					request  += " and O.id in (select L.idOrder from LineOrder L JOIN L.tagLineCollection TL where";
					String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, true, "", "finished");
					request  += request_tag_numbers;
					request  += ")";
				} else
					request += " and (O.status = 'closed' or (O.status = 'ready' and O.closedAt is not null)) ";
				request += " order by O.created desc";

				Query query = session.createQuery(request);
				query.setInteger("year", cal.get(Calendar.YEAR));
				query.setInteger("month", cal.get(Calendar.MONTH) + 1);
				query.setInteger("day", cal.get(Calendar.DAY_OF_MONTH));
				// first_result is a zero-based offset into the newest-first list. For example, 20
				// and 10 return the 21st to the 30th orders.
				query.setFirstResult(first_result);
				query.setMaxResults(max_result);
				
				List<Object[]> list = query.list();
				
				if(!list.isEmpty())
					for (Object[] object : list) {
						OrderInfo order = new OrderInfo();
						// Each cast assumes the mapped Java type of its column. If one throws, the
						// catch block runs and the orders already added stay in the returned list.
						order.setNumberOrder((Integer)(object[0]));
						order.setBipper((Integer)(object[1]));
						order.setClosedAt((Date)(object[2]));
						order.setCreated((Date)(object[3]));
						order.setId((Integer)(object[4]));
						order.setStatus((String)(object[5]));
						order.setType((String)(object[6]));
						order.setNumOrderKitchen((Integer)(object[7]));
						order.setNumero_online_order((String)(object[8]));
						order.setNumber_order_with_hour((String)(object[9]));
						// Every order built is also printed to standard output.
						System.out.println("+++order" + order.toString());
						listOrders.add(order);
					}
				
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
		return listOrders;
	}

	/**
	 * Removes every OrderInfo row with one HQL bulk delete. Bulk statements go straight to the
	 * database without entity cascades, so rows linked to orders depend on database constraints.
	 */
	public void deleteAllOrders() {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "delete from OrderInfo";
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
	 * Sets canceled to 1 and sourceCancel to screen on every order not yet canceled. Orders that
	 * were already canceled keep their existing sourceCancel.
	 */
	public void cancelAllOrders() {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update OrderInfo O set O.canceled = 1, O.sourceCancel = 'screen' where O.canceled = 0 ";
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
	 * Stamps updatedAt with the current time and tokenScreen with Utils.token.
	 * getLastUpdatedOrderDate skips rows carrying this token, so changes written by this instance
	 * are not reported back to it as outside updates.
	 */
	public void setOrderUpdateDate(Integer idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				Date currentDate = new Date();
				Query q = session.createQuery("UPDATE OrderInfo o SET o.updatedAt = :updatedAt, o.tokenScreen = :tokenScreen WHERE o.id = :id");
				q.setParameter("id", idOrder);
				currentDate = new Date();
				// A fresh Date is bound here; the currentDate variable is not passed to the query.
				q.setParameter("updatedAt", new Date());
				q.setParameter("tokenScreen", Utils.token);
				q.executeUpdate();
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
	 * Returns the latest updatedAt among orders last stamped by a different token or by none. It
	 * returns null when no row qualifies, when there is no factory, or on failure. A caller can
	 * compare successive results to notice outside changes.
	 */
	public Date getLastUpdatedOrderDate() {
		Session session = null;
		Transaction tx = null;
		Date date = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				// An SQL comparison with null is never true, so rows with a null tokenScreen need
				// their own IS NULL branch. If Utils.token is null, only those rows qualify.
				Query q = session.createQuery("SELECT MAX(o.updatedAt) as lastUpdatedAt FROM OrderInfo o where o.tokenScreen is null or o.tokenScreen <> :tokenScreen");
				q.setParameter("tokenScreen", Utils.token);
				// An aggregate always yields one row, and MAX over no rows yields null, which the
				// check below leaves as a null date.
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
				if (session != null) {
					session.close();
				}
			}
		}
		return date;
	}
	
	/**
	 * Deletes orders created strictly before date, as a bulk statement with the same cascade
	 * caveat as deleteAllOrders.
	 */
	public void deleteOldOrders(Date date) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "delete from OrderInfo O where O.created < :date ";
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
	 * Deletes the single order with this id; failures are only logged.
	 */
	public void deleteOrder(int idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "delete from OrderInfo O where O.id = :idOrder ";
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
	 * Sets dressageCooking to 1 on the order with this id.
	 */
	public void changeStatusDressage(int idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update OrderInfo O set O.dressageCooking = 1 where O.id = :idOrder ";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setInteger("idOrder", idOrder).executeUpdate();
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
	 * Removes every ScreenItemNew row in one bulk delete.
	 */
	public void deleteAllScreenItem() {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "delete from ScreenItemNew";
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
	 * Deletes screen items whose item belongs to a line of an order created before date. The
	 * subquery reaches them through Item, line and order, so it only finds them while those orders
	 * still exist; if deleteOldOrders has already removed the orders, these items are no longer
	 * selected.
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
				if (session != null) {
					session.close();
				}
			}
		}
	}
	
	/**
	 * Deletes the screen items reached through the lines of one order, found through the same
	 * Item, line and order path.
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
				if (session != null) {
					session.close();
				}
			}
		}
	}

	/**
	 * Builds a type filter fragment, or an empty string when the list is null or empty, which
	 * means no type filter at all. For example, dine and take'out become " and O.type in
	 * ('dine','take''out') ". A null element turns into the literal 'null' through String.valueOf.
	 */
	private String getRequestTypeOrder(List<String> types_order) {
		String request_type_order = (types_order != null && !types_order.isEmpty()) ? " and O.type in (" : "";
		if (types_order != null && !types_order.isEmpty()) {
			String[] tab_type_order = new String[types_order.size()];
			int i = 0;
			for (String type_order : types_order) {
				// quotes are doubled so a type value cannot break out of the HQL literal
				tab_type_order[i] = "'" + String.valueOf(type_order).replace("'", "''") + "'";
				i++;
			}

			String text_type_order = String.join(",", tab_type_order);
			request_type_order = request_type_order + text_type_order + ") ";
		}
		return request_type_order;
	}
	 
	/**
	 * The fragment keeps orders with no delivery date or one at or before :date, and every caller
	 * must bind :date.
	 */
	private String getRequestDeliveryDate() {
		String request_delivery_date = " and (O.delivery_date  is null or O.delivery_date <= :date) ";
		return request_delivery_date;
	}

	/**
	 * The fragment needs both :status and :date bound by the caller; it matches either the given
	 * status or a delivery date still after the cutoff.
	 */
	private String getRequestLaterOrders() {
		String request_later_orders = " and ( O.status = :status or (O.delivery_date  is not null and O.delivery_date > :date)) ";
		return request_later_orders;
	}
	
	/**
	 * It refers to the alias L, so it is only valid in queries that join lineOrderCollection as L;
	 * only :date needs binding.
	 */
	private String getRequestLaterOrdersByLines() {
		String request_later_orders = " and ( L.timeServed = 'later' or (O.delivery_date  is not null and O.delivery_date > :date)) ";
		return request_later_orders;
	}

	// Now plus the configured preparation time in minutes
	private Date getDatePreparation() {
		Calendar calendar = Calendar.getInstance();
		// For example, with PREPARATION_TIME set to 15 at 12:00, the cutoff is 12:15, so an order
		// due at 12:10 counts as due and one due at 12:20 counts as later.
		calendar.add(Calendar.MINUTE, Utils.PREPARATION_TIME);
		Date date = calendar.getTime();
		return date;
	}

	/**
	 * Same MAX(updatedAt) as getLastUpdatedOrderDate but over all orders, including those stamped
	 * with this instance's token; it returns null on an empty table or on failure.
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
				if (session != null) {
					session.close();
				}
			}
		}
		return date;
	}
	
	/**
	 * Counts orders created on myDate's day that match the given types. With tags configured it
	 * joins lines and tag lines and adds the tag fragment; without them it counts only orders
	 * whose status is closed. It returns 0 when there is no factory or on failure.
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
				Calendar cal = Calendar.getInstance();
				cal.setTime(myDate);
				String request = "select count(O) from OrderInfo O ";
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty())
				request += "JOIN O.lineOrderCollection L JOIN L.tagLineCollection TL ";
				request += "where O.deleted = 0 "+
				"and year(O.created) = :year and month(O.created) = :month and DAY(O.created) = :day " + request_type_order;
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
					String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, true, "and");
					request += request_tag_numbers;
					}else
					request += " and O.status = 'closed' ";
				Query query = session.createQuery(request);
				query.setInteger("year", cal.get(Calendar.YEAR));
				query.setInteger("month", cal.get(Calendar.MONTH) + 1);
				query.setInteger("day", cal.get(Calendar.DAY_OF_MONTH));
				// count() comes back as a Long, and the cast unboxes it into the primitive result.
				result = (long) query.uniqueResult();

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
		return result;
	}
	
	/**
	 * Counts the order's tag lines whose status is not finished; rows with a null status are not
	 * counted because the SQL comparison is not true for null. A result of 0 also comes back on
	 * failure.
	 */
	public long getNumberTagNotFinished(int idOrder) {
		Session session = null;
		Transaction tx = null;
		long result = 0;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				Query query = session
						.createQuery("select count(TL) from TagLine TL where TL.idLine.idOrder = :idOrder and TL.status <> 'finished' ");
				query.setInteger("idOrder", idOrder);
				result = (long) query.uniqueResult();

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
		return result;
	}
	
	// Excludes lines whose tag is already finished
	private String requestTags() {
		
		// It uses the alias L, so it is only appended to queries that join lines as L.
		return " and L.id not in (select TL.idLine from TagLine TL where TL.status = 'finished')";
	}
	
	/**
	 * Counts the order's tag lines with ready equal to 0; failures also give 0.
	 */
	public long getNumberTagNotReady(int idOrder) {
		Session session = null;
		Transaction tx = null;
		long result = 0;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				Query query = session
						.createQuery("select count(TL) from TagLine TL where TL.idLine.idOrder = :idOrder and TL.ready = 0 ");
				query.setInteger("idOrder", idOrder);
				result = (long) query.uniqueResult();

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
		return result;
	}
	
	/**
	 * Counts tag lines on the order's lines with lineSuivi 0 whose status is neither finished nor
	 * dressing_finished; failures also give 0.
	 */
	public long getNumberTagNotDressingFinished(int idOrder) {
		Session session = null;
		Transaction tx = null;
		long result = 0;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				Query query = session
						.createQuery("select count(TL) from TagLine TL where TL.idLine.lineSuivi = 0 and TL.idLine.idOrder = :idOrder and TL.status not in ('finished', 'dressing_finished') ");
				query.setInteger("idOrder", idOrder);
				result = (long) query.uniqueResult();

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
		return result;
	}
	
	/**
	 * Counts non-deleted orders that are not closed or closed_later, match the given types and are
	 * due by the cutoff. When tags are configured it narrows them through an IN subquery, so each
	 * order is counted at most once.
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
				String request = "select count(O) from OrderInfo O where O.deleted = 0 and O.status not in ('closed', 'closed_later') "+request_type_order+ request_delivery_date;
				if(Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
					
					request  += " and O.id in (select L.idOrder from LineOrder L JOIN L.tagLineCollection TL where";
					String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, true, false, "", "finished");
					request  += request_tag_numbers;
					request  += ")";
					}
				Query query = session.createQuery(request);
				query.setParameter("date", getDatePreparation());
				result = (long)query.uniqueResult();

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
		return result;
	}
	
	/**
	 * Returns the order only when it is not deleted and is either closed or ready with a closedAt;
	 * any other state, a missing id or a failure gives null.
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
				if (session != null) {
					session.close();
				}
			}
		}
		return order;
	}
	
	/**
	 * Returns the non-deleted order with this id whatever its status, or null. The factory and the
	 * result are printed to standard output.
	 */
	public OrderInfo getOrder(int idOrder) {
		Session session = null;
		Transaction tx = null;
		OrderInfo order = null;
System.out.println("sessionFactory : " + sessionFactory);
		if (sessionFactory != null) {		
			System.out.println("getOrder : ");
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
				if (session != null) {
					session.close();
				}
			}
		}
		return order;
	}
	
	/**
	 * Builds an exclusion fragment such as " and O.id not in (3,7) ", or an empty string for a
	 * null or empty list. The values are integers, so no quoting is needed; a null element would
	 * be written as null.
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
			request_ids_orders = request_ids_orders + text_ids_orders + ") ";
		}
		return request_ids_orders;
	}

	/**
	 * Writes code_livreur for the order. Unlike the other writers it has no try or catch, so any
	 * exception reaches the caller, and the session is closed here only after a successful commit.
	 */
	public void updateCodeLivreurOrder(int idOrder, String code_livreur) {
		if (sessionFactory != null) {
			Session session = sessionFactory.getCurrentSession();
			String hqlUpdate = "update OrderInfo O set O.code_livreur = :code_livreur where O.id = :idOrder ";
			Transaction tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setString("code_livreur", code_livreur).setInteger("idOrder", idOrder)
					.executeUpdate();
			tx.commit();
			session.close();
		}
	}

}
