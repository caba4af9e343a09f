/*
 * Reads and deletes Suiviproduit rows, each method in its own transaction on the inherited
 * sessionFactory's current session, which it closes after commit. Lookups return the first row
 * matching a line id or an item id. Removals delete by one of two distinct properties, productID
 * or idProduct, and getAllProducts lists the rows of one order. With no sessionFactory every
 * method does nothing and lookups return null. Failures are logged, rolled back and swallowed, so
 * callers get null or nothing deleted rather than an exception.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.Suiviproduit;
import fr.brivevio.sentry.LogToFile;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Dao manager {@link Suiviproduit}.
 */
public class SuiviProduitDao extends AbstractDao<Suiviproduit>{

	@Override
	protected Class<Suiviproduit> classType() {
		// Entity class that the generic base uses for its own operations.
		return Suiviproduit.class;
	}

	public Suiviproduit getLineByID(int id_line) {
		Suiviproduit mSuiviproduit = null;
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {

				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();

				String sql2 = "select L from Suiviproduit L where "
						+ " L.id_line = :id_line ";
				Query query = session.createQuery(sql2);
				query.setInteger("id_line", id_line);
				List<Suiviproduit> result = query.list();
				// The result list is kept and checked once: an id_line with no row gives null, and
				// with several rows the first one listed is returned.
				mSuiviproduit = result != null && !result.isEmpty() ? result.get(0) :null;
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
		return mSuiviproduit;
	}
	
	public Suiviproduit getitembyId(int id_item) {
		Suiviproduit mSuiviproduit = null;
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {

				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();

				String sql2 = "select L from Suiviproduit L where "
						+ " L.id_item = :id_item ";
				Query query = session.createQuery(sql2);
				query.setInteger("id_item", id_item);
				// Matches on id_item instead of id_line, and returns null both when nothing
				// matches and when the query fails.
				mSuiviproduit = (query.list() != null && !query.list().isEmpty() ? (Suiviproduit) query.getResultList().get(0) : null);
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
		return mSuiviproduit;
	}

	
	/**
	 * Delete row product from
	 * @param productID the productID
	 */
	public void removeRowProduct(int productID) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				// Filters on productID, a different property from the idProduct used by
				// removeRowProductById; every matching row goes in a single bulk delete.
				String hqlUpdate = "delete from Suiviproduit I WHERE I.productID = :productID";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setParameter("productID", productID)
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
	 * Deletes the row with this idProduct only.
	 */
	public void removeRowProductById(int idProduct) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				// Bulk delete keyed on idProduct; a value that matches no row deletes nothing and
				// raises no error.
				String hqlUpdate = "delete from Suiviproduit I WHERE I.idProduct = :idProduct";
				tx = session.beginTransaction();
				session.createQuery(hqlUpdate).setParameter("idProduct", idProduct)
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
	 * Gets all products of an order.
	 * @return the products of the order.
	 */
	public List<Suiviproduit> getAllProducts(String id_order) {
		List<Suiviproduit> list = null;
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String sql2 = "SELECT I FROM Suiviproduit I where "
						+ " I.id_order =:id_order";
				tx = session.beginTransaction();
				Query query = session.createQuery(sql2);
				// id_order is bound as a string here; an order with no rows yields an empty list,
				// while a failure or a missing factory yields null, so callers must check for
				// both.
				query.setString("id_order", id_order);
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
