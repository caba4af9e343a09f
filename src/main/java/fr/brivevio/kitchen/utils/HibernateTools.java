package fr.brivevio.kitchen.utils;

import fr.brivevio.kitchen.dao.AbstractDao;
import fr.brivevio.kitchen.dao.DBPropertyFactory;

import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
* Configure Hibernate parameters such as DB host, vendor and db credentials
*/
public class HibernateTools {

    /**
     * Shared by all callers and replaced on each successful init.
     */
    public static SessionFactory sessionFactory = null;
    public static final String PROPERTY_HC_URL = "hibernate.connection.url";
    public static final String PROPERTY_HC_DB_USER = "hibernate.connection.username";
    public static final String PROPERTY_HC_DB_PASSWORD = "hibernate.connection.password";

    /**
     * Fallback for openSession when init never ran; it uses hibernate.cfg.xml alone. A failure
     * reaches the caller as a HibernateException carrying the original cause.
     */
    private static void load() {
        try {

            Configuration config = new Configuration();
            sessionFactory = config.configure().buildSessionFactory();
        } catch (Exception hibernateException) {
            throw new HibernateException("Could not build the default session factory", hibernateException);
        }

    }

    /**
     * Starts from hibernate.cfg.xml and overrides it with the keys DBPropertyFactory derives from
     * appConfig. Unlike load, build failures reach the caller.
     */
    public static void init(AppConfig appConfig) throws Exception {

        Properties properties = getDataBaseProperties(appConfig);
        Configuration config = new Configuration();
        config = config.configure();
        // Each key and value is cast to String, so a non-String entry throws ClassCastException.
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            config.setProperty(key, value);

        }
        try {
            sessionFactory = config.buildSessionFactory();
            // The DAOs keep their own copy of the factory.
            AbstractDao.sessionFactory = sessionFactory;
        } catch (HibernateException hibernateException) {
            throw hibernateException;
        }
    }

    public static Session openSession() {
        if (sessionFactory == null) {
            load();
        }
        return sessionFactory.openSession();
    }

    private static Properties getDataBaseProperties(AppConfig appConfig) throws Exception {

        return DBPropertyFactory.create(appConfig);

    }

}
