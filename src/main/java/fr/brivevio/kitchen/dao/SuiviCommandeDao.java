/*
 * Reads and deletes Suivicommande rows through the inherited sessionFactory, with one short
 * transaction per call. Each method takes the factory's current session, begins a transaction,
 * runs one HQL query, commits and closes the session. When sessionFactory is null nothing runs:
 * lookups return null and the delete does nothing. Any exception is logged as severe, the
 * transaction is rolled back if it was begun and the session is closed, so the caller never sees
 * an exception, only a null result or rows left in place.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.sentry.LogToFile;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Dao manager {@link Suivicommande}.
 */
public class SuiviCommandeDao extends AbstractDao<Suivicommande> {

	@Override
	protected Class<Suivicommande> classType() {
		// Supplies the entity class that the generic AbstractDao base works with.
		return Suivicommande.class;
	}

	public Suivicommande getCommandeByID(int idOrder) {
		Suivicommande mSuivicommande = null;
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			session = sessionFactory.getCurrentSession();
			try {
				tx = session.beginTransaction();

				String sql2 = "select O from Suivicommande O where "
						+ " O.idOrder = :idOrder ";
				Query query = session.createQuery(sql2);
				query.setInteger("idOrder", idOrder);
				// Returns the first matching row, or null when idOrder matches no row; several
				// matches are not an error, and the first one listed is returned.
				mSuivicommande = (query.list() != null && !query.list().isEmpty() ? (Suivicommande) query.getResultList().get(0) : null);
				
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
		return mSuivicommande;
	}

	/**
	 * Gets all registered orders.
	 *
	 * @return all orders.
	 */
	public List<Suivicommande> getAllOrders() {
		List<Suivicommande> list = null;
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String sql2 = "SELECT o FROM Suivicommande o";
				tx = session.beginTransaction();
				Query query = session.createQuery(sql2);
				// The list is null only when the factory is missing or the query fails; an empty
				// table gives an empty list.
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
	 * Delete the order rows with the given order id.
	 *
	 * @param idOrder
	 *            the order id
	 */
	public void removeRowCommande(String idOrder) {
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "delete from Suivicommande I WHERE I.order_id = :order_id";
				tx = session.beginTransaction();
				// idOrder is bound to the order_id property, so every row sharing that order id is
				// removed by this single bulk statement, not just one row.
				session.createQuery(hqlUpdate).setParameter("order_id", idOrder).executeUpdate();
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

	public Suivicommande getCommandeByOrder_ID(String order_id) {
		Suivicommande mSuivicommande = null;
		Session session = null;
		Transaction tx = null;
		if (sessionFactory != null) {
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();

				String sql2 = "select O from Suivicommande O where "
						+ " O.order_id = :order_id ";
				Query query = session.createQuery(sql2);
				query.setString("order_id", order_id);
				// Same first-match-or-null rule as getCommandeByID, but keyed on the string
				// order_id rather than the numeric idOrder.
				mSuivicommande = (query.list() != null && !query.list().isEmpty() ? (Suivicommande) query.getResultList().get(0) : null);
				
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
		return mSuivicommande;
	}

}
