/*
 * Provides generic Hibernate persistence for one entity type, which each subclass picks through
 * classType(). All instances and subclasses share one static session. It is opened when the class
 * loads and reopened by openSession when it is null or closed. list reads every row of the entity
 * and then closes that shared session, while find, save, update and remove leave it open.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.utils.HibernateTools;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public abstract class AbstractDao<T> {
    protected static Session s = HibernateTools.openSession();
    public static SessionFactory sessionFactory = HibernateTools.sessionFactory;

    /**
     * Subclasses return the mapped entity class, whose fully qualified name goes straight into the
     * HQL built by list.
     */
    protected abstract Class<T> classType();

    protected void openSession() {
        if (s == null || (s != null && !s.isOpen()))
            s = HibernateTools.openSession();
    }

    /**
     * Closes the static session, which affects every DAO instance until something reopens it.
     */
    public void close() {
        if (s != null)
            s.close();
    }
    
    public List<T> list() {
        if(!s.isOpen()){
            openSession();
        }
        // Clears the first-level cache so the read reflects database state rather than entities
        // already held by the session.
        s.clear();
        Query query = s.createQuery("from " + classType().getName());
        List<T> result = query.list();
        // The shared session is closed after each listing, so the next call reopens it through
        // openSession.
        if(s!=null && s.isOpen()){
            s.close();
        }
        return result;
    }
    
    public T find(Object _id) {
        if(s==null ||!s.isOpen()){
            openSession();
        }        
        // Looks up by primary key in the shared session, giving null when no row matches.
        return s.find(classType(), _id);
    } 
    
    public void save(Object o) {
        if(s==null ||!s.isOpen()){
            openSession();
        }
        if (o != null) {
            try {
                // Each call commits its own transaction. A null o is skipped. On error the
                // transaction is rolled back and the exception is passed on to the caller.
                Transaction tx = s.beginTransaction();
                s.save(o);
                tx.commit();
            } catch (Exception e) {
                if (s.getTransaction().isActive())
                    s.getTransaction().rollback();
                throw e;
            }
        }
    }
    
    /**
     * Uses the same one-transaction-per-call pattern as save, for an entity that already exists.
     */
    public void update(Object o) {
        if(s==null ||!s.isOpen()){
            openSession();
        }
        if (o != null) {
            try {
                Transaction tx = s.beginTransaction();
                s.update(o);
                tx.commit();
            } catch (Exception e) {
                if (s.getTransaction().isActive())
                    s.getTransaction().rollback();
                throw e;
            }
        }
    }
    
    public void remove(Object o) {
        if(s==null ||!s.isOpen()){
            openSession();
        }
        if (o != null) {
            try {
                Transaction tx = s.beginTransaction();
                s.remove(o);
                tx.commit();
            } catch (Exception e) {
                if (s.getTransaction().isActive())
                    s.getTransaction().rollback();
                throw e;
            }
        }
    }
}
