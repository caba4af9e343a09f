/*
 * Loads every TagInfo row with one HQL query inside its own transaction on the current session. It
 * returns an empty list when sessionFactory is null, or when the query fails after the error is
 * logged and the transaction rolled back.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.TagInfo;
import fr.brivevio.sentry.LogToFile;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class TagInfoDao extends AbstractDao<TagInfo> {

	@Override
	protected Class<TagInfo> classType() {
		return TagInfo.class;
	}
	
	public List<TagInfo> getTags()
	{
		List<TagInfo> list = new ArrayList<TagInfo>();
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				Query query = session.createQuery("select T from TagInfo T ");
				// Removes repeated TagInfo instances so that each entity appears once in the
				// returned list.
				query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
				list = query.list();
				tx.commit();
				session.close();
			}
			catch(Exception ex)
			{
				LogToFile.log("severe", ex.getMessage(), ex);
				if (tx != null){
					tx.rollback();
				}
				if (session != null){
					session.close();
				}
			}
		}
		return list;
	}

}
