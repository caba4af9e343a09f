/*
 * Reads Screens rows by name on top of AbstractDao, using its session factory and handing it the
 * entity class through classType(). getScreenName takes the current session, runs one HQL query
 * inside its own transaction, then commits and closes. On failure it logs the error, rolls back
 * and closes instead.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.entities.Screens;
import fr.brivevio.sentry.LogToFile;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * DAO for Screens (entity name ScreenNew in HQL).
 */
public class ScreenDao extends AbstractDao<Screens> {

    @Override
    protected Class<Screens> classType() {
        return Screens.class;
    }

    /**
     * The first screen with this name, or null when there is none, on error or without a session
     * factory.
     */
    public Screens getScreenName(String name) {
        Session session = null;
        Transaction tx = null;
        Screens screen = null;
        // No session factory means no query at all and a null result.
        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                Query<Screens> query = session.createQuery("select S from ScreenNew S where S.name = :name order by S.id", Screens.class);
                query.setParameter("name", name);
                // When several screens share the name, ordering by id and keeping one row returns
                // the one with the lowest id.
                query.setMaxResults(1);
                List<Screens> list = query.list();
                if (!list.isEmpty()) {
                    screen = list.get(0);
                }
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
        return screen;
    }
}
