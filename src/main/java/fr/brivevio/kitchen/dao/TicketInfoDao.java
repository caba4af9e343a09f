package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.TicketInfo;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The Class TicketInfoDao.
 */
public class TicketInfoDao extends AbstractDao<TicketInfo> {

	/**
	 * Instantiates a new ticket info dao.
	 */
	public TicketInfoDao() {
		// Opens a session through the superclass only when the inherited one is absent or closed.
		if (s == null || !s.isOpen()) {
			super.openSession();
		}
	}

	@Override
	protected Class<TicketInfo> classType() {
		return TicketInfo.class;
	}

	/**
	 * Update code livreur ticket.
	 *
	 * @param sourceOrder the source order
	 * @param code_livreur the code livreur
	 */
	public void updateCodeLivreurTicket(String sourceOrder, String code_livreur) {
		Session session;
		if (sessionFactory != null) {
			// Nothing happens when no session factory is set. Exceptions roll back the transaction
			// and reach the caller.
			session = sessionFactory.getCurrentSession();
			// Every ticket whose id_ticket_source equals sourceOrder gets the new code.
			String hqlUpdate = "update TicketInfo T set T.code_livreur = :code_livreur where T.id_ticket_source = :sourceOrder ";
			Transaction tx = session.beginTransaction();
			try {
				session.createQuery(hqlUpdate).setString("code_livreur", code_livreur)
				.setString("sourceOrder", sourceOrder).executeUpdate();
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
