/*
 * Fetches ScreenSupplement rows for one supplement id whose joined screen has the given name,
 * through the Hibernate session s inherited from AbstractDao.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.ScreenSupplement;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.query.Query;

public class ScreenSupplementDao  extends AbstractDao<ScreenSupplement>{
	
	@Override
	protected Class<ScreenSupplement> classType() {
		return ScreenSupplement.class;
	}

	public List<ScreenSupplement> getScreensSupplement(int idSupplement, String screen_name) {
		
		
		// The session is closed at the end of each call, so a later call reopens it here before
		// querying.
		if (!s.isOpen()) {
			super.openSession();
		}
		Query query = s.createQuery(
				"select S from ScreenSupplement S JOIN S.idScreen SC where SC.name = :source and S.idSupplement = :idSupplement ");
		query.setString("source", screen_name);
		query.setInteger("idSupplement", idSupplement);
		// Collapses duplicate root entities the join can return into one each.
		query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<ScreenSupplement> list = query.list();
		s.close();
		return list;
	}

}
