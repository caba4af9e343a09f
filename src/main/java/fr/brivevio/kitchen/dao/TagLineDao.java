/*
 * Deletes TagLine rows in bulk: all of them, those tied to orders created before a date, or those
 * tied to one order. Each method runs a single HQL delete in its own transaction on the inherited
 * sessionFactory's current session and then closes it. Without a factory nothing is deleted, and
 * failures are logged and rolled back without reaching the caller.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.TagLine;
import fr.brivevio.sentry.LogToFile;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The Class TagLineDao.
 */
public class TagLineDao extends AbstractDao<TagLine> {

	@Override
	protected Class<TagLine> classType() {
		return TagLine.class;
	}

	/**
	 * Delete all tag line.
	 */
	public void deleteAllTagLine() {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "delete from TagLine";
				tx = session.beginTransaction();
				// Unfiltered delete that empties the whole TagLine table in one statement.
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
	 * Delete old i tag line.
	 *
	 * @param date the date
	 */
	public void deleteOldITagLine(Date date) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				// The subquery goes from TagLine.idLine to its LineOrder and on to that line's
				// order; only orders whose created value is strictly earlier than date lose their
				// tag lines.
				String hqlUpdate = "delete from TagLine TL WHERE TL.idLine IN (select L from LineOrder  L JOIN L.idOrder O where O.created < :date)";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setParameter("date", date)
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
	 * Delete tag line.
	 *
	 * @param idOrder the id order
	 */
	public void deleteTagLine(int idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				// Same join as deleteOldITagLine, but matched on the order's id, so the tag lines
				// of every line in that order are deleted.
				String hqlUpdate = "delete from TagLine TL WHERE TL.idLine IN (select L from LineOrder  L JOIN L.idOrder O where O.id = :idOrder)";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setParameter("idOrder", idOrder)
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
