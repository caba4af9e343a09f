package fr.brivevio.kitchen;

import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.HibernateTools;
import fr.brivevio.kitchen.utils.StringUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

/**
 * Shared test set-up for the remote (MariaDB) database kitchen_test, whose tables come from
 * src/main/resources/schema.sql.
 */
public final class TestSupport {

    /** The test database; another one (with the same schema) can be named with -Dkitchen.test.db. */
    public static final String DB_NAME = System.getProperty("kitchen.test.db", "kitchen_test");
    public static final String JDBC_URL = "jdbc:mysql://127.0.0.1:3306/" + DB_NAME + "?serverTimezone=UTC&allowPublicKeyRetrieval=true&useSSL=false";

    private static final String[] TABLES = {"SCREEN_SUPPLEMENT", "SCREEN_ITEM_NEW", "SCREEN_LINE_NEW", "TAG_LINE",
        "SUPPLEMENTS", "ITEMS", "LINES_ORDER", "ORDERS", "SCREENS", "TAGS", "tickets", "LIVREUR",
        "SUIVI_COMMANDE", "suivi_produit"};

    private static AppConfig appConfig;

    private TestSupport() {
    }

    /**
     * Writes the database keys, local hosts for error reports and network probes, and the given
     * extra key/value pairs (key1, value1, key2, value2...) into
     * user.home/procaisse-properties/kitchen.properties, keeping the keys already there, loads the
     * AppConfig as MainApp does and runs HibernateTools.init on kitchen_test. Only the first call
     * in a JVM does this; ConfigurationManager reads the file once, when first used.
     */
    public static synchronized AppConfig init(String... extraKeyValues) throws Exception {
        if (appConfig != null) {
            return appConfig;
        }
        File dir = new File(System.getProperty("user.home"), "procaisse-properties");
        dir.mkdirs();
        File file = new File(dir, "kitchen.properties");
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        props.setProperty("db.vendor", "MySQL");
        props.setProperty("db.hostname", "127.0.0.1");
        props.setProperty("db.port", "3306");
        props.setProperty("db.name", DB_NAME);
        props.setProperty("db.username", "root");
        props.setProperty("db.password", "");
        // Error reports and network probes stay on this machine.
        props.setProperty("sentry.host", "127.0.0.1");
        props.setProperty("network.probe.host", "127.0.0.1");
        for (int i = 0; i + 1 < extraKeyValues.length; i += 2) {
            props.setProperty(extraKeyValues[i], extraKeyValues[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        AppConfig config = ConfigurationManager.INSTANCE.loadAppConfig();
        // As MainApp does: sets Utils.printer and Utils.PRINT_RECAP from the recap printer keys.
        ConfigurationManager.INSTANCE.getPrinter(config);
        // As MainApp does: the screen's token, the stored one or a new one (saved with the settings).
        Utils.token = config.getTokenString() != null && !config.getTokenString().isEmpty() ? config.getTokenString() : StringUtils.getToken();
        // In case ConfigurationManager had read the file before this call.
        config.setDbVendor("MySQL");
        config.setDbHostName("127.0.0.1");
        config.setDbPort("3306");
        config.setDbName(DB_NAME);
        config.setDbUsernName("root");
        config.setDbPassword("");
        HibernateTools.init(config);
        appConfig = config;
        return appConfig;
    }

    /** Empties every table of the remote schema; ids start again at 1. */
    public static void clearTables() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("SET FOREIGN_KEY_CHECKS = 0");
            for (String table : TABLES) {
                st.executeUpdate("TRUNCATE TABLE " + table);
            }
            st.execute("SET FOREIGN_KEY_CHECKS = 1");
        }
    }

    /**
     * Inserts an order of the given type and status (created and due at {@code created}) with one
     * line; the line has one item and one supplement of that item. The line, item and supplement
     * are linked to screen {@code screenNumber} (its SCREENS row, named "Ecran N", is created
     * when missing), and the line to tag {@code tagNumber} when it is not null. Every row gets the
     * same status. Returns the order id.
     */
    public static int insertOrder(String type, String status, Date created, int screenNumber, Integer tagNumber) throws Exception {
        Timestamp at = new Timestamp(created.getTime());
        try (Connection c = connect()) {
            int order = insert(c, "INSERT INTO ORDERS (STATUS, TYPE, NUMBER_ORDER, CREATED, UPDATED_AT, DELIVERY_DATE) VALUES (?, ?, ?, ?, ?, ?)",
                    status, type, 1, at, at, at);
            int line = insert(c, "INSERT INTO LINES_ORDER (ID_ORDER, NAME, STATUS, QUANTITY, SIZE_PRODUCT, NUM_LINE, LINE_SUIVI, UPDATED_AT) VALUES (?, 'Burger', ?, 1, '', 1, 1, ?)",
                    order, status, at);
            int item = insert(c, "INSERT INTO ITEMS (ID_LINE, NAME, STATUS, QUANTITY, UPDATED_AT) VALUES (?, 'Frites', ?, 1, ?)",
                    line, status, at);
            int supplement = insert(c, "INSERT INTO SUPPLEMENTS (ID_LINE, ID_ITEM, NAME, SOURCE, STATUS, QUANTITY) VALUES (?, ?, 'Sauce', 'item', ?, 1)",
                    line, item, status);
            int screen = idOf(c, "SCREENS", "NUMBER", screenNumber, "INSERT INTO SCREENS (NUMBER, NAME) VALUES (?, ?)", screenNumber, "Ecran " + screenNumber);
            insert(c, "INSERT INTO SCREEN_LINE_NEW (ID_LINE, ID_SCREEN, STATUS) VALUES (?, ?, ?)", line, screen, status);
            insert(c, "INSERT INTO SCREEN_ITEM_NEW (ID_ITEM, ID_SCREEN, STATUS) VALUES (?, ?, ?)", item, screen, status);
            insert(c, "INSERT INTO SCREEN_SUPPLEMENT (ID_SUPPLEMENT, ID_SCREEN, STATUS) VALUES (?, ?, ?)", supplement, screen, status);
            if (tagNumber != null) {
                idOf(c, "TAGS", "NUMBER", tagNumber, "INSERT INTO TAGS (NUMBER, NAME) VALUES (?, ?)", tagNumber, "Tag " + tagNumber);
                insert(c, "INSERT INTO TAG_LINE (ID_LINE, NUMBER, STATUS, READY) VALUES (?, ?, ?, 0)", line, tagNumber, status);
            }
            return order;
        }
    }

    /** Runs an UPDATE/DELETE/INSERT with parameters and returns the number of rows changed. */
    public static int update(String sql, Object... params) throws Exception {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** Runs a query whose first column of the first row is a number (e.g. a count). */
    public static long queryLong(String sql, Object... params) throws Exception {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection(JDBC_URL, "root", "");
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private static int insert(Connection c, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepare(c, sql, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    /** Id of the row of table whose column holds value, inserted with insertSql when missing. */
    private static int idOf(Connection c, String table, String column, Object value, String insertSql, Object... params) throws Exception {
        try (PreparedStatement ps = prepare(c, "SELECT ID FROM " + table + " WHERE " + column + " = ?", value); ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        }
        return insert(c, insertSql, params);
    }
}
