package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.LivreurInfo;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * The Class LivreurDao.
 */
public class LivreurDao extends AbstractDao<LivreurInfo> {

	/**
	 * Opens a session through the superclass only when the inherited session is absent or already
	 * closed, so an open one is reused.
	 */
	public LivreurDao() {
		if (s == null || !s.isOpen()) {
			super.openSession();
		}
	}

	@Override
	protected Class<LivreurInfo> classType() {
		return LivreurInfo.class;
	}

	/**
	 * Gets the livreur info.
	 *
	 * @param code_livreur the code livreur
	 * @return the livreur info
	 */
	public LivreurInfo getLivreurInfo(String code_livreur) {
		// Reopen when needed, because this method closes the session after every lookup and the
		// next call would otherwise find it closed.
		if (!s.isOpen()) {
			openSession();
		}
		LivreurInfo livreur;
		try {
			Query query = s
					.createQuery("select l from LivreurInfo l where l.code_livreur = :code_livreur");
			query.setString("code_livreur", code_livreur);
			// First match, or null when no livreur has this code.
			livreur = (LivreurInfo) query.getResultList().stream().findFirst().orElse(null);
		} finally {
			s.close();
		}
		return livreur;
	}

	/**
	 * Delete livreur.
	 *
	 * @param id the id
	 */
	public void deleteLivreur(int id) {
		Session session;
		if (sessionFactory != null) {
			// Nothing is deleted when no session factory is set. Exceptions roll back the
			// transaction and reach the caller.
			session = sessionFactory.getCurrentSession();
			String hqlUpdate = "delete from LivreurInfo l where l.id = :idlivreur";
			Transaction tx = session.beginTransaction();
			try {
				session.createQuery(hqlUpdate).setParameter("idlivreur", id).executeUpdate();
				tx.commit();
			} catch (RuntimeException e) {
				tx.rollback();
				throw e;
			} finally {
				session.close();
			}
		}
	}

}
