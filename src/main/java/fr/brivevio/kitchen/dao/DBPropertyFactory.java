/*
 * Builds Hibernate connection settings from the application configuration and returns them as a
 * DatabaseProperties object. getVendorName turns the configured vendor label into the lowercase
 * name used in the JDBC URL, and DB_VENDOR holds the name and label pairs it compares against.
 */
package fr.brivevio.kitchen.dao;

import fr.brivevio.kitchen.utils.AppConfig;

public class DBPropertyFactory {

    private static final String VENDOR_DERBY = "derby";
    private static final String VENDOR_MYSQL = "mysql";

    /**
     * Each constant pairs the name used in JDBC URLs with the label matched against configuration.
     */
    public enum DB_VENDOR {
        DERBY(VENDOR_DERBY, "Derby"),
        MYSQL(VENDOR_MYSQL, "MySQL"),
        OTHER("other", "Autre");

        private final String name;
        private final String label;

        DB_VENDOR(String name, String labek) {
            this.name = name;
            this.label = labek;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }
    }

    public static DatabaseProperties create(AppConfig appConfig) {
        DatabaseProperties databaseProperties = new DatabaseProperties();

        // The URL is written only when host, name and port are all present.
        if (appConfig.getDbHostName() != null && appConfig.getDbName() != null && appConfig.getDbPort() != null) {
            String vendorName = getVendorName(appConfig.getDbVendor());
            String url = "jdbc:" + vendorName + "://" +
                    appConfig.getDbHostName() + ":" + appConfig.getDbPort() + "/" +
                    appConfig.getDbName();
            if (VENDOR_MYSQL.equalsIgnoreCase(vendorName)) {
                url += "?serverTimezone=UTC&allowPublicKeyRetrieval=true&useSSL=false";
            }
            databaseProperties.setProperty("hibernate.connection.url", url);
        }

        // The raw vendor value is lowercased directly, so it must be non-null here; "MySQL"
        // becomes "mysql" and matches.
        switch (appConfig.getDbVendor().toLowerCase()) {
            case VENDOR_MYSQL: {
                databaseProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL8Dialect");
                break;
            }
            case VENDOR_DERBY: {
                databaseProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
                break;
            }
            // Any other vendor gets the generic base dialect class.
            default:
                databaseProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.Dialect");
                break;
        }

        if (appConfig.getDbUsernName() != null) {
            databaseProperties.setProperty("hibernate.connection.username", appConfig.getDbUsernName());
        }

        if (appConfig.getDbPassword() != null) {
            databaseProperties.setProperty("hibernate.connection.password", appConfig.getDbPassword());
        }

        return databaseProperties;
    }

    /**
     * Labels are compared ignoring case, so "DERBY" maps to "derby"; null or any unmatched value
     * yields "other".
     */
    public static String getVendorName(String property) {
        if (DB_VENDOR.DERBY.label.equalsIgnoreCase(property)) {
            return DB_VENDOR.DERBY.name;
        } else if (DB_VENDOR.MYSQL.label.equalsIgnoreCase(property)) {
            return DB_VENDOR.MYSQL.name;
        } else
            return DB_VENDOR.OTHER.name;
    }
}
