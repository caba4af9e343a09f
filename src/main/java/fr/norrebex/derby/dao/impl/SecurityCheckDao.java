/*
 * Reads and writes SecurityCheck rows on the Derby session factory from HibernateDerbyTools. The
 * newest row by id counts as current: addSecurityCheck inserts a new one, updateSecurityCheck
 * rewrites a whole row, and setVerificationInfos rewrites only the temporary-code columns of one
 * row. Each method runs one operation in its own transaction on the current session and then
 * closes the session. On error it logs, rolls back and closes, and with no factory it does
 * nothing.
 */
package fr.norrebex.derby.dao.impl;

import fr.norrebex.derby.dao.entities.SecurityCheck;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.sentry.LogToFile;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * Stores the licence check dates through Hibernate. Each method opens its own transaction, logs
 * any failure, and returns a neutral value instead of throwing.
 */
public class SecurityCheckDao {

    /**
     * Static and shared; every constructor call resets it from HibernateDerbyTools.
     */
    protected static SessionFactory sessionFactory;

    public SecurityCheckDao() {
        sessionFactory = HibernateDerbyTools.sessionFactory;
    }

    /**
     * The most recent row, or null when there is none or the read failed.
     */
    public SecurityCheck getLastSecurityCheck() {

        SecurityCheck securityCheck = null;
        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();

                // Descending id with at most one result yields the highest id: with rows 1, 2 and
                // 3 stored, row 3 is returned.
                String sql = "select S from SecurityCheck S order by S.id desc ";
                Query query = session.createQuery(sql);
                query.setMaxResults(1);

                List<SecurityCheck> result = query.list();
                // An empty table gives an empty list and so null.
                securityCheck = result != null && !result.isEmpty() ? result.get(0) : null;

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
        return securityCheck;
    }

    public void addSecurityCheck(SecurityCheck securityCheck) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                // Adds a row rather than replacing one; having the highest id, it becomes what
                // getLastSecurityCheck returns next.
                session.save(securityCheck);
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

    public void updateSecurityCheck(SecurityCheck securityCheck) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                tx = session.beginTransaction();
                // Writes every mapped field of the object to the row with its id, including both
                // encrypted dates.
                session.update(securityCheck);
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
     * Writes only the temporary code fields: the flag, the encrypted date and the unlock period.
     */
    public void setVerificationInfos(SecurityCheck securityCheck) {

        Session session = null;
        Transaction tx = null;

        if (sessionFactory != null) {
            try {
                session = sessionFactory.getCurrentSession();
                // The validation date and temporaryUsePeriod stay as stored; only the three named
                // columns change, and only for the row whose id matches.
                String hqlUpdate = "update SecurityCheck S set S.isTemporaryPasswordUsed = :used, "
                        + "S.lastVerificationCodeDateCrypted = :dateCrypted, S.unlock_period = :unlockPeriod where S.id = :id ";

                tx = session.beginTransaction();
                // All values come from the passed object, so it must carry the row's id and every
                // field to keep; for example, a null verification date clears the stored one.
                session.createQuery(hqlUpdate)
                        .setParameter("used", securityCheck.getIsTemporaryPasswordUsed())
                        .setParameter("dateCrypted", securityCheck.getLastVerificationCodeDateCrypted())
                        .setParameter("unlockPeriod", securityCheck.getUnlock_period())
                        .setParameter("id", securityCheck.getId())
                        .executeUpdate();
                // An id matching no row changes zero rows, and the transaction still commits.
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
}
