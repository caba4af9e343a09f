/*
 * Reads and bulk-updates kitchen order lines through Hibernate HQL on LineOrder, ScreenLineNew and
 * TagLine. Most public methods get sessionFactory.getCurrentSession(), begin their own
 * transaction, run one query, commit and close the session. On any exception they log through
 * LogToFile, roll back, close, and return an empty list, false or nothing instead of throwing.
 * Queries are narrowed by the static Utils.screens_numbers and Utils.tags_numbers through string
 * fragments from Utils, and by the private helpers getRequestLaterLines, getRequestTypeOrder and
 * requestTags. The reads that use the later-line or delivery-date clauses bind :date to
 * DateUtils.getDatePreparation().
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.LineOrder;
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
 * Methods that return a list start from an empty ArrayList, so a null sessionFactory or a failed
 * query yields an empty list; if only the commit fails, the rows already read are still returned.
 */
public class LineOrderDao extends AbstractDao<LineOrder> {

	/**
	 * Tells AbstractDao which entity class this DAO handles.
	 */
	@Override
	protected Class<LineOrder> classType() {
		return LineOrder.class;
	}

	/**
	 * Writes the new status and updatedAt of a single line by id in one bulk update, without
	 * loading the entity; setTimestamp keeps the time of day of updatedAt, not just the date.
	 */
	public void changeStatusLine(int idLine, String status, Date updatedAt) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		// With no sessionFactory the call is a silent no-op, as in the other writers below.
		if (sessionFactory == null) {
			return;
		}
		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "update LineOrder L set L.status = :newStatus,  L.updatedAt = :updatedAt where L.id = :idLine ";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setString("newStatus", status).setTimestamp("updatedAt", updatedAt)
					.setInteger("idLine", idLine).executeUpdate();

			tx.commit();
			// The session is closed here on success and in the catch on failure, so both paths
			// release it.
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

	/**
	 * Returns the lines of several orders that have a screen line, filtered by the configured
	 * screens. It has no sessionFactory check, so a null factory throws inside the try, lands in
	 * the catch and the empty list is returned. It does not apply requestTags, so lines finished
	 * by tag are kept.
	 */
	public List<LineOrder> getLinesV4(List<Integer> idsOrders, String lineStatus) {

		List<LineOrder> lineOrderList = new ArrayList<LineOrder>();

		Session session = null;
		org.hibernate.Transaction tx = null;
		try {

			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();

			String sql = "SELECT L FROM LineOrder L JOIN L.screenLineCollection SL JOIN SL.idScreen SC WHERE L.idOrder IN (:idsOrders) ";
			// The Utils fragment for Utils.screens_numbers is concatenated into the HQL, so the
			// query follows that static setting at each call.
			sql += Utils.getRequestNumberScreen(Utils.screens_numbers);
			Query<LineOrder> query = session.createQuery(sql, LineOrder.class);
			// IntegerType binds each id in the IN list as an integer.
			query.setParameterList("idsOrders", idsOrders, IntegerType.INSTANCE);

			// The joins yield one row per matching screen line; DISTINCT_ROOT_ENTITY folds them
			// back, so a line with three matching screen lines appears once.
			query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			lineOrderList = query.list();
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			LogToFile.log("severe", ex.getMessage(), ex);
			return lineOrderList;
		} finally {
			// Closing in finally covers the return inside the catch as well as the normal path.
			if (session != null) {
				session.close();
			}
		}
		
		return lineOrderList;
	}

	/**
	 * Returns the lines of one order that are finished either on a screen line or through any
	 * TagLine with status 'finished', within the screen filter. The tag test is a subquery, but a
	 * line still needs at least one screen line to be found, because the joins are inner joins.
	 */
	public List<LineOrder> getLinesFinished(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
			String sql2 = "select L from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC  where  L.idOrder = :idOrder "
					+ " and (SL.status = 'finished' or (L.id in (select TL.idLine from TagLine TL where TL.status = 'finished'))) " + request_screens_numbers;
			
			Query query = session.createQuery(sql2);
			query.setInteger("idOrder", idOrder);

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
		return list;
	}

	/**
	 * Returns the lines of one order that are not served 'later', within the screen filter and
	 * without lines finished by tag, sorted by id; a null timeServed counts as not later.
	 */
	public List<LineOrder> getLinesNolater(int idOrder, boolean finished) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			// With finished true only lines having a screen line whose status is not 'finished'
			// remain; with false no screen status is checked. Example: a line with screen lines
			// 'finished' and 'new' is kept in both cases, while one with only 'finished' screen
			// lines is kept only when finished is false.
			String request_state = finished ? " and SL.status <> 'finished' " : "";
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
			String sql2 = "select L from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC  where  L.idOrder = :idOrder "
					+ "and (L.timeServed is null or L.timeServed <> 'later') " + request_state + request_screens_numbers + requestTags()+" order by L.id";
			Query query = session.createQuery(sql2);
			query.setInteger("idOrder", idOrder);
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
		return list;
	}

	/**
	 * Returns the later lines of one order, as defined by getRequestLaterLines, that still have an
	 * unfinished screen line on the configured screens and are not finished by tag.
	 */
	public List<LineOrder> getLinesLaterByScreen(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			String request_later_lines = getRequestLaterLines();
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
			String sql2 = "select L from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC  where  L.idOrder = :idOrder " + request_later_lines
					+ " and SL.status <> 'finished' " + request_screens_numbers;

			sql2 += requestTags();
			Query query = session.createQuery(sql2);
			query.setInteger("idOrder", idOrder);
			// :date sits inside the later-line clause; leaving this binding out would make the
			// query throw and the method return an empty list.
			query.setParameter("date", DateUtils.getDatePreparation());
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
		return list;
	}

	/**
	 * Same later-line test as getLinesLaterByScreen but with no screen join, screen filter, screen
	 * status or tag check, so it covers every later line of the order.
	 */
	public List<LineOrder> getLinesLater(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}

		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();

			String request_later_orders = getRequestLaterLines();
			String sql2 = "select L from LineOrder L where  L.idOrder = :idOrder " + request_later_orders;
			Query query = session.createQuery(sql2);
			query.setInteger("idOrder", idOrder);
			query.setParameter("date", DateUtils.getDatePreparation());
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

		return list;
	}

	/**
	 * Sets the status of the screen lines of one line, only on the configured screens when
	 * Utils.screens_numbers is non-empty; otherwise every screen line of the line is updated.
	 */
	public void changeStatusScreenLineByScreen(int idLine, String status) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			// This form of the Utils call is placed right after the subquery's where, so there it
			// serves as the whole condition; it is built even when the list is empty but only used
			// inside the if.
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers, "");
			String hqlUpdate = "update ScreenLineNew SL set SL.status = :status where  SL.idLine= :idLine ";
			if(Utils.screens_numbers != null && !Utils.screens_numbers.isEmpty()) {
				hqlUpdate += " and SL.idScreen in (select SC.id from ScreenNew SC where " + request_screens_numbers + " )";
			}
			
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate)
					.setString("status", status)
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

	/**
	 * Sets the status of every screen line of one line whatever its screen, unlike
	 * changeStatusScreenLineByScreen, which can limit this to the configured screens.
	 */
	public void changeStatusScreenLine(int idLine, String status) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "update ScreenLineNew SL set SL.status = :status where  SL.idLine= :idLine";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate)
					.setString("status", status)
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

	/**
	 * Clears the print warning of one line by writing 0; setPrintWarning below writes 1.
	 */
	public void setPrintValid(int idLine) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "update LineOrder L set L.printWarning = 0 where L.id = :idLine ";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setInteger("idLine", idLine).executeUpdate();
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

	public void setPrintWarning(int idLine) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "update LineOrder L set L.printWarning = 1 where L.id = :idLine ";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setInteger("idLine", idLine).executeUpdate();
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

	/**
	 * Adds one to the line's print count inside the update statement itself, so the database does
	 * the increment without the value being read into Java first.
	 */
	public void setNbPrint(int idLine) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();

			tx = session.beginTransaction();
			Query query = session.createQuery("update LineOrder L set L.nbPrint = L.nbPrint + 1 where L.id = :id");
			query.setParameter("id", idLine);

			query.executeUpdate();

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

	/**
	 * Marks as 'finished' each line of the order whose timeServed equals the given value, leaving
	 * its screen lines and tag lines untouched.
	 */
	public void validOrderLines(int idOrder, String timeServed) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {

			session = sessionFactory.getCurrentSession();

			String hqlUpdate = "update LineOrder L set L.status = :newStatus where L.idOrder = :idOrder and L.timeServed = :timeServed ";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setString("newStatus", "finished").setInteger("idOrder", idOrder)
					.setString("timeServed", timeServed)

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

	/**
	 * Returns the lines of one order whose lineSuivi is 0, with an optional tag filter.
	 */
	public List<LineOrder> getLinesByOrder(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			String request = "select L from LineOrder L ";
			// The tag join and the tag fragment are added under the same test, so the fragment
			// never appears without the TL join; with no tags configured, lines that have no tag
			// line are returned too, while with tags the inner join drops them.
			if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
				request += "JOIN L.tagLineCollection TL ";
			}

			request += "where  L.idOrder = :idOrder and L.lineSuivi = 0";
			if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
				String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, false);
				request += request_tag_numbers;
			}
			Query query = session.createQuery(request);
			query.setInteger("idOrder", idOrder);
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
		return list;
	}

	/**
	 * Deletes every LineOrder row; as a bulk HQL delete it does not cascade to related entities or
	 * update entities already loaded in a session.
	 */
	public void deleteAllLine() {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "delete from LineOrder";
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

	/**
	 * Deletes the lines of orders created before the given date; the subquery selects OrderInfo
	 * entities, which are compared with the line's idOrder association.
	 */
	public void deleteOldLines(Date date) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "delete from LineOrder L WHERE L.idOrder IN (select O from OrderInfo O where O.created < :date)";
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

	/**
	 * Deletes the lines of the order whose id is idOrder through the same subquery form; an
	 * unknown id deletes nothing and is not an error.
	 */
	public void deleteLines(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "delete from LineOrder L WHERE L.idOrder IN (select O from OrderInfo O where O.id = :idOrder)";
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

	/**
	 * Returns every line of one order without screen or tag filtering.
	 */
	public List<LineOrder> getAllLines(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			String sql2 = "select L from LineOrder L where L.idOrder = :idOrder ";
			Query query = session.createQuery(sql2);
			query.setInteger("idOrder", idOrder);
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

		return list;
	}

	/**
	 * Sets the valid flag of a line and returns true if the update ran without exception, whether
	 * or not a row matched; false means no sessionFactory or a failed update.
	 */
	public boolean validLine(int idLine, boolean valid) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return false;
		}
		try {

			session = sessionFactory.getCurrentSession();

			String hqlUpdate = "update LineOrder L set L.valid = :valid where L.id = :idLine ";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setBoolean("valid", valid).setInteger("idLine", idLine).executeUpdate();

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
			return false;
		}
		return true;

	}

	/**
	 * Returns lines that are not hidden, that have a screen line not 'finished' or 'prepared'
	 * whose source is 'line' or null, whose order has no delivery date or one due by the
	 * preparation date, within the screen filter, of the given order types and not finished by
	 * tag.
	 */
	public List<LineOrder> getNotFinishedLines(boolean filter_by_valid, List<String> types_order, boolean show_ready_orders, int max_result) {
		Session session = null;
		org.hibernate.Transaction tx = null;

		List<LineOrder> list = new ArrayList<LineOrder>();
		if (sessionFactory == null) {
			return list;
		}

		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();

			String request_type_order = getRequestTypeOrder(types_order);

			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);

			String request_delivery_date = " (L.idOrder.delivery_date  is null or L.idOrder.delivery_date <= :date) and ";

			// Each optional prefix ends with 'and' so the next condition joins; with
			// filter_by_valid false the clause starts at the delivery-date test, with true the
			// Utils order-status condition, deleted = 0 and valid = 0 come first.
			String request_valid = filter_by_valid ? Utils.checkStatusOrders(show_ready_orders, "L.idOrder") + " and L.idOrder.deleted = 0 and L.valid = 0 and" : "";
			String sql2 = "select distinct L from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC  where " + request_valid + request_delivery_date
					+ " L.hidden = 0 and SL.status NOT IN ('finished', 'prepared') and (SL.source = 'line' or SL.source  is null ) " + request_screens_numbers + request_type_order;

			sql2 += requestTags();
			System.out.println("sql2 : " + sql2);
			Query query = session.createQuery(sql2);
			query.setParameter("date", DateUtils.getDatePreparation());

			query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			// A max_result of 0 means no limit; any other value caps the number of rows the query
			// returns.
			if (max_result != 0)
				query.setMaxResults(max_result);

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
		return list;
	}

	/**
	 * Sets the status of the lines of one order; with screens configured, only lines that have a
	 * screen line on one of those screens are changed.
	 */
	public void changeStatusLinesByOrder(int idOrder, String status) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}
		try {
			session = sessionFactory.getCurrentSession();
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers, "");
			String hqlUpdate = "update LineOrder L set L.status = :status where L.idOrder = :idOrder ";
			if(Utils.screens_numbers != null && !Utils.screens_numbers.isEmpty()) {
				hqlUpdate += " and L.id in (select SL.idLine from ScreenLineNew SL JOIN SL.idScreen SC where " + request_screens_numbers + ")";
			}
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate)
					.setString("status", status)
					.setInteger("idOrder",idOrder)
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
	/**
	 * Sets the status of the screen lines belonging to the lines of one order, limited to the
	 * configured screens when there are any.
	 */
	public void changeStatusScreenLinesByOrder(int idOrder, String status) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}
		try {
			session = sessionFactory.getCurrentSession();
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers, "");
			String hqlUpdate = "update ScreenLineNew SL set SL.status = :status where ";
			if(Utils.screens_numbers != null && !Utils.screens_numbers.isEmpty()) {
				// The screen condition ends in 'and' so the line condition appended next completes
				// the where; without screens the where goes straight to the line condition.
				hqlUpdate += " SL.idScreen in (select SC.id from ScreenNew SC where " + request_screens_numbers +" ) and ";
			}
			hqlUpdate += " SL.idLine in (select L.id from LineOrder L where L.idOrder = :idOrder) ";
				
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate)
					.setString("status", status)
					.setInteger("idOrder",idOrder)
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

	/**
	 * Stores the given validation color on one line as is.
	 */
	public void setValidationColor(int idLine, String validationColor) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {

			session = sessionFactory.getCurrentSession();

			String hqlUpdate = "update LineOrder L set L.validationColor = :validationColor where L.id = :idLine ";
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setString("validationColor", validationColor).setInteger("idLine", idLine).executeUpdate();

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

	// Lines served later or whose order is due after the :date parameter
	private String getRequestLaterLines() {
		// The leading 'and' lets callers append it after their idOrder condition; each caller
		// binds :date itself.
		String request_later_orders = " and (L.timeServed = 'later' or (L.idOrder.delivery_date  is not null and L.idOrder.delivery_date > :date))";
		return request_later_orders;
	}

	/**
	 * Builds an IN filter on the order type from the list, or an empty string when the list is
	 * null or empty. Example: ['dine', "o'k"] gives " and L.idOrder.type in ('dine','o''k') ".
	 */
	private String getRequestTypeOrder(List<String> types_order) {
		String request_type_order = types_order != null && !types_order.isEmpty() ? " and L.idOrder.type in (" : "";
		if (types_order != null && !types_order.isEmpty()) {
			String[] tab_type_order = new String[types_order.size()];
			int i = 0;

			// A null element is concatenated as the text null, giving the literal 'null' in the
			// list.
			for (String type_order : types_order) {
				// quotes are doubled to keep the value inside the HQL literal
				tab_type_order[i] = "'" + (type_order == null ? null : type_order.replace("'", "''")) + "'";
				i++;
			}
			String text_type_order = String.join(",", tab_type_order);
			request_type_order += (text_type_order + ") ");
		}
		System.out.println("+ request_type_order" + request_type_order);
		return request_type_order;
	}

	/**
	 * Returns the lines of one order joined to their tag lines and filtered by the fragment for
	 * Utils.tags_numbers; unlike getLinesByOrder the join is unconditional, so lines with no tag
	 * line are never returned.
	 */
	public List<LineOrder> getLines(int idOrder) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			String request_tag_numbers = Utils.getRequestNumberTag(Utils.tags_numbers, false);
			String request = "select L from LineOrder L JOIN L.tagLineCollection TL where  L.idOrder = :idOrder " + request_tag_numbers;

			System.out.println("+++++++ request getLines : " + request);
			Query query = session.createQuery(request);
			query.setInteger("idOrder", idOrder);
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
		return list;
	}

	/**
	 * Sets the status of the tag lines of one line, restricted by the one-argument Utils tag
	 * fragment; writing 'finished' here is what requestTags and the tag branch of getLinesFinished
	 * detect.
	 */
	public void changeStatusByTags(Integer idLine, String status) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}

		try {
			session = sessionFactory.getCurrentSession();

			String request_tags_numbers = Utils.getRequestNumberTag(Utils.tags_numbers);

			String hqlUpdate = "update TagLine TL set TL.status = :status where  TL.idLine= :idLine " + request_tags_numbers;

			tx = session.beginTransaction();
			session.createQuery(hqlUpdate).setString("status", status).setInteger("idLine", idLine).executeUpdate();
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

	// Excludes lines already finished through one of their tags
	private String requestTags() {
		// One finished tag line is enough to exclude the line, whatever the tag.
		return " and L.id not in (select TL.idLine from TagLine TL where TL.status = 'finished')";
	}

	/**
	 * Sets ready to 1 on the tag lines of one line, with the same tag restriction as
	 * changeStatusByTags.
	 */
	public void setReadyByTag(Integer idLine) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return;
		}
		try {
			session = sessionFactory.getCurrentSession();
			String request_tags_numbers = Utils.getRequestNumberTag(Utils.tags_numbers);
			String hqlUpdate = "update TagLine TL set TL.ready = 1 where  TL.idLine= :idLine " + request_tags_numbers;
			tx = session.beginTransaction();
			session.createQuery(hqlUpdate)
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

	/**
	 * Marks the line's tag lines 'finished'.
	 */
	public void changeStatusByTags(Integer idLine) {
		changeStatusByTags(idLine, "finished");
	}

	/**
	 * Multi-order form of getLinesFinished: the ids are turned into an inline HQL list by
	 * Utils.getRequestIds rather than bound, so no parameter is set on the query.
	 */
	public List<LineOrder> getLinesFinished(List<Integer> ids) {
		Session session = null;
		org.hibernate.Transaction tx = null;
		if (sessionFactory == null) {
			return new ArrayList<LineOrder>();
		}
		List<LineOrder> list = new ArrayList<LineOrder>();
		try {
			// Built before the session is opened, so if it throws, session and tx are still null
			// and the catch only logs.
			String requestOrders = Utils.getRequestIds(ids);
			session = sessionFactory.getCurrentSession();
			tx = session.beginTransaction();
			String request_screens_numbers = Utils.getRequestNumberScreen(Utils.screens_numbers);
			String sql2 = "select L from LineOrder L JOIN L.screenLineCollection SL  JOIN SL.idScreen SC  where  L.idOrder in " + requestOrders
					+ " and (SL.status = 'finished' or (L.id in (select TL.idLine from TagLine TL where TL.status = 'finished'))) " + request_screens_numbers;
			Query query = session.createQuery(sql2);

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
		return list;
	}

}
