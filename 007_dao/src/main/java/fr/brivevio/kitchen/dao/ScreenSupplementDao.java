/*
 * Reads and deletes ScreenSupplement rows with HQL: a lookup by supplement id and screen name, a
 * delete of every row, and deletes that reach the order through Supplement and its line, matched
 * either by the order's creation date or by the order id. Each method calls openSession first when
 * needed and closes the session before returning.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.ScreenSupplement;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class ScreenSupplementDao extends AbstractDao<ScreenSupplement> {

	/**
	 * Gives the generic AbstractDao base its concrete entity class.
	 */
	@Override
	protected Class<ScreenSupplement> classType() {
		return ScreenSupplement.class;
	}
	
	public List<ScreenSupplement> getScreensSupplement(int idSupplement, String screenName) {
		if (!s.isOpen())
			openSession();

		Query query = s.createQuery(
				"select S from ScreenSupplement S JOIN S.idScreen SC where SC.name = :source and S.idSupplement = :idSupplement ");
		query.setString("source", screenName);
		query.setInteger("idSupplement", idSupplement);
		// The join on the screen can repeat a root row, so duplicate ScreenSupplement instances
		// are collapsed.
		query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<ScreenSupplement> list = query.list();
		s.close();
		return list;
	}
	
	public void deleteAllScreenSupplement() {
		if (!s.isOpen())
			openSession();

		String hqlUpdate = "delete from ScreenSupplement";

		// The bulk delete runs inside its own transaction, which is committed before the session
		// closes.
		Transaction tx = s.beginTransaction();
		s.createQuery(hqlUpdate).executeUpdate();
		tx.commit();
		s.close();
	}
	
	public void deleteOldScreenSupplement(Date date) {
    	// The subquery keeps supplements whose order was created strictly before the given date.
    	String hqlUpdate = "delete from ScreenSupplement SC WHERE SC.idSupplement IN (select S from Supplement S JOIN S.idLine L JOIN L.idOrder O where O.created < :date)";
    	if (!s.isOpen())
			openSession();
    	Transaction tx = s.beginTransaction();
		s.createQuery( hqlUpdate ).setParameter("date", date).executeUpdate();
		tx.commit();
    	s.close();
    }
	
	public void deleteScreenSupplement(int idOrder) {
    	// Same join path as the date-based delete, but it matches a single order id.
    	String hqlUpdate = "delete from ScreenSupplement SC WHERE SC.idSupplement IN (select S from Supplement S JOIN S.idLine L JOIN L.idOrder O where O.id = :idOrder)";
    	if (!s.isOpen())
			openSession();
    	Transaction tx = s.beginTransaction();
		s.createQuery( hqlUpdate ).setParameter("idOrder", idOrder).executeUpdate();
		tx.commit();
    	s.close();
    }

}
