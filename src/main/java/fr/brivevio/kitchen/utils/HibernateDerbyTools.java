/*
 * Sets up the shared Hibernate SessionFactory for an embedded Derby database kept in a folder
 * under SystemUtils.SYS_USER_HOME. init must run first. It registers the embedded driver and
 * builds a jdbc:derby URL with create=true, so the database is created on first use. It then calls
 * configureDataSource, which loads hibernate-derby.cfg.xml and overrides the URL, driver, dialect
 * and credentials. getSession opens a new Session per call and returns null until a factory
 * exists. init reports failures by logging and returning false.
 */
package fr.brivevio.kitchen.utils;

import fr.brivevio.sentry.LogToFile;

import java.io.File;
import java.sql.DriverManager;

import org.apache.derby.jdbc.EmbeddedDriver;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateDerbyTools {


    /**
     * Written only by a successful configureDataSource. A failed build leaves the previous value,
     * null at first, in place.
     */
    public static SessionFactory sessionFactory;
    private static final String DB_URL_PROPERTY = "hibernate.connection.url";
    private static final String DB_DRIVER_CLASS_NAME = "hibernate.connection.driver_class";
    public static final String DERBY_DRIVER_EMBEDDED = "org.apache.derby.jdbc.EmbeddedDriver";
    public static final String DERBY_DRIVER_NETWORK = "org.apache.derby.jdbc.ClientDriver";
    public static final String PROPERTY_HC_DIALECT = "hibernate.dialect";
    public static final String PROPERTY_HC_DB_USER = "hibernate.connection.username";
    public static final String PROPERTY_HC_DB_PASSWORD = "hibernate.connection.password";
    public static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";
    public static final String USER = "APP";
    public static final String DB_DEFAULT_DERBY_LIBRAY = "lib/derby.jar";

    public static boolean init() {
        try {
            System.out.println("DB INIt start");
            // The return value is discarded. Only the call's side effects matter here.
            SystemUtils.getCurrentSystemPath();
            DriverManager.registerDriver(new EmbeddedDriver());
            File dbDirectory = new File(SystemUtils.SYS_USER_HOME);
            File dbFile = new File(dbDirectory, "procaisse-kitchen-database");
            // create=true makes Derby create the database folder on first connect instead of
            // failing when it is absent.
            String url = "jdbc:derby:" + (dbFile.getAbsolutePath() + ";create=true");
            System.out.println("DB INIt mid");
            boolean success = configureDataSource(url, DERBY_DRIVER_EMBEDDED);
            System.out.println("DB INIt end");
            return success;

        } catch (Exception ex) {

            LogToFile.log("severe", ex.getMessage(), ex);

            System.out.println("DB INIt exception");

            return false;
        }
    }

    private static boolean configureDataSource(String dbUrl, String clazz) {
        System.out.println("DB configureDataSource start");

        Configuration config = new Configuration();
        config = config.configure("hibernate-derby.cfg.xml");
        System.out.println("DB configureDataSource mid A");

        // With a null or empty URL, only the values from the XML file are used.
        if (dbUrl != null && !dbUrl.isEmpty()) {

            config.setProperty(HibernateDerbyTools.DB_URL_PROPERTY, dbUrl);
            config.setProperty(HibernateDerbyTools.DB_DRIVER_CLASS_NAME, clazz);

            config.setProperty(HibernateDerbyTools.PROPERTY_HC_DIALECT, "org.hibernate.dialect.DerbyDialect");
            config.setProperty(HibernateDerbyTools.PROPERTY_HC_DB_USER, USER);
            config.setProperty(HibernateDerbyTools.PROPERTY_HC_DB_PASSWORD, PASSWORD);
        }
        System.out.println("DB configureDataSource mid B");
        try {

            sessionFactory = config.buildSessionFactory();

            System.out.println("DB configureDataSource mid C");

            return true;


        } catch (Throwable ex) {

            System.out.println("DB configureDataSource mid D");
            ExceptionInInitializerError mError = new ExceptionInInitializerError(ex);

            // LogToFile takes an Exception, so an Error caught here is wrapped in a new Exception
            // before logging.
            LogToFile.log("severe", mError.getMessage(), ex instanceof Exception ? (Exception) ex : new Exception(ex));

            System.out.println("DB configureDataSource mid E");

        }

        return false;
    }

    public static Session getSession()
            throws HibernateException {

        if (sessionFactory != null) {
            // Each call opens a new Session, and the caller must close it.
            return sessionFactory.openSession();
        }

        return null;


    }


}
