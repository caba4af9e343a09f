/*
 * Reads, updates and deletes Supplement rows through Hibernate HQL. Each method opens its own
 * transaction on the factory's current session, commits, then closes the session. Reads select by
 * order line, can drop rows flagged ingredientIncluded, and sort by isIngredient. Updates set
 * status or validity for one line or one supplement, and deletes remove every supplement, the
 * supplements of one order, or those of orders created before a date. Every method does nothing
 * when sessionFactory is null, and on an exception it logs at severe level, rolls back and closes
 * the session instead of rethrowing.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.Supplement;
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

public class SupplementDao extends AbstractDao<Supplement>
{

	@Override
	protected Class<Supplement> classType()
	{
		return Supplement.class;
	}
	
	/**
	 * Returns the supplements of one order line whose supplementSuivi is 0. When the factory is
	 * null or the query throws, the caller gets an empty list, not null.
	 */
	public List<Supplement> getSupplements(int idLine, boolean ingredient_included)
	{
		List<Supplement> list = new ArrayList<Supplement>();
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				// An empty string adds no condition, so true keeps every row. False appends a
				// clause that keeps only rows whose ingredientIncluded is 0.
				String request_ingredient_included = (ingredient_included)?"":" and S.ingredientIncluded = 0";
				// The sort is descending on isIngredient, so a row with 1 is listed before a row
				// with 0.
				Query query = session.createQuery("select S from Supplement S where S.idLine = :idLine and S.supplementSuivi = 0"
						+ request_ingredient_included
						+ "order by S.isIngredient desc");
				query.setInteger("idLine", idLine);
				// Collapses repeated Supplement instances in the result so that each entity
				// appears once.
				query.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
				list = query.list();
				tx.commit();
				session.close();
			}
			catch(Exception ex)
			{
				// The list is reassigned only after query.list() succeeds. If the query fails, the
				// result stays empty; if commit or close fails afterwards, the rows already
				// fetched are still returned.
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
	
	/**
	 * Same filter as getSupplements, applied to several order lines at once through a bound IN
	 * parameter.
	 */
	public List<Supplement> getSupplementsV4(List<Integer> idsLines, boolean includeIngredients)
	{
		List<Supplement> list = new ArrayList<Supplement>();
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				String request_ingredient_included = (includeIngredients)?"":" and S.ingredientIncluded = 0";
				Query query = session.createQuery("select S from Supplement S where S.idLine IN (:idsLines) and S.supplementSuivi = 0"
						+ request_ingredient_included
						+ "order by S.isIngredient desc");
				// Each id is bound as an Integer. For example, [3, 7] expands the IN clause to two
				// values.
				query.setParameterList("idsLines", idsLines, IntegerType.INSTANCE);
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
	
	/**
	 * Unlike getSupplements, this has no supplementSuivi condition, so it returns followed and
	 * unfollowed supplements of the line alike.
	 */
	public List<Supplement> getSupplementsSuivi(int idLine, boolean ingredient_included)
	{
		List<Supplement> list = new ArrayList<Supplement>();
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				String request_ingredient_included = (ingredient_included)?"":" and S.ingredientIncluded = 0";
				Query query = session.createQuery("select S from Supplement S where S.idLine = :idLine"  
						+ request_ingredient_included
						+ " order by S.isIngredient desc");
				query.setInteger("idLine", idLine);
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
	
	/**
	 * Marks every supplement of the line as "finished" in one bulk update. A line with no
	 * supplements simply changes nothing.
	 */
	public void validSupplement(int idLine)
	{
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update Supplement S set S.status = :newStatus where S.idLine = :idLine";
				tx = session.beginTransaction();
				// Bulk HQL updates go straight to the database and do not refresh Supplement
				// objects already loaded in a session.
				session.createQuery( hqlUpdate )
				        .setString( "newStatus", "finished" )
				        .setInteger("idLine", idLine)
				        .executeUpdate();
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
	}
	
	//Méthode qui supprime tous les suppléments dans la base de données
	public void deleteAllSupplement()
	{
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				// Has no WHERE clause, so every Supplement row is removed.
				String hqlUpdate = "delete from Supplement";
				tx = session.beginTransaction();
				session.createQuery( hqlUpdate)
				        .executeUpdate();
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
	}
	
	//Méthode qui supprime les suppléments des commandes créées avant une date donnée
	public void deleteOldSupplement(Date date)
	{
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				// The subquery picks the LineOrder entities whose order was created strictly
				// before the date. A supplement created exactly at that instant is kept.
				String hqlUpdate = "delete from Supplement S WHERE S.idLine IN (select L from LineOrder L JOIN L.idOrder O where O.created < :date)";
				tx = session.beginTransaction();
				session.createQuery( hqlUpdate)
						.setParameter("date", date)
				        .executeUpdate();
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
	}
	
	//Méthode qui supprime les suppléments d'une commande
	public void deleteSupplement(int idOrder)
	{
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				// Same subquery shape as deleteOldSupplement, matching a single order id instead
				// of a date.
				String hqlUpdate = "delete from Supplement S WHERE S.idLine IN (select L from LineOrder L JOIN L.idOrder O where O.id = :idOrder)";
				tx = session.beginTransaction();
				session.createQuery( hqlUpdate)
						.setParameter("idOrder", idOrder)
				        .executeUpdate();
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
	}
	
	/**
	 * Returns true once the update commits, even if no supplement has that id, because the count
	 * from executeUpdate is ignored. Returns false if the factory is null or anything throws.
	 */
	public boolean changeStatusSupplement(int idSupplement, boolean valid){
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update Supplement S set S.valid = :valid where S.id = :idSupplement";
				tx = session.beginTransaction();
				session.createQuery( hqlUpdate )
				        .setBoolean( "valid", valid )
				        .setInteger( "idSupplement", idSupplement )
				        .executeUpdate();
				tx.commit();
				session.close();
				return true;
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
				return false;
			}
		}
		return false;
	}
	
/**
 * Writes the given status string to one supplement. The caller learns nothing about success, since
 * failures are only logged.
 */
public void changeStatusSupplement(int idSupplement, String status){
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
				session = sessionFactory.getCurrentSession();
				String hqlUpdate = "update Supplement S set S.status = :newStatus where S.id = :idSupplement";
				tx = session.beginTransaction();
				session.createQuery( hqlUpdate )
				        .setString( "newStatus", status)
				        .setInteger( "idSupplement", idSupplement)
				        .executeUpdate();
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
	}
	
	/**
	 * Unlike getSupplementsV4, the ids are written into the HQL text instead of being bound.
	 */
	public List<Supplement> getSupplements(List<Integer> idLines, boolean ingredient_included)
	{
		List<Supplement> list = new ArrayList<Supplement>();
		Session session = null;
		Transaction tx = null;
		if(sessionFactory != null)
		{
			try {
		    	// Utils.getRequestIds turns the id list into text placed right after "in", so the
		    	// query is only as valid as the text that helper returns. Its failure falls into
		    	// the same catch and yields an empty list.
		    	String requestIdLines = Utils.getRequestIds(idLines);
				session = sessionFactory.getCurrentSession();
				tx = session.beginTransaction();
				String request_ingredient_included = (ingredient_included)?"":" and S.ingredientIncluded = 0";
				Query query = session.createQuery("select S from Supplement S where S.idLine in "+requestIdLines+" and S.supplementSuivi = 0"
						+ request_ingredient_included 
						+ "order by S.isIngredient desc");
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
