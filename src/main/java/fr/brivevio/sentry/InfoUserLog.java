/*
 * Holds the database and software version strings and hands them out as a map of extra fields.
 */
package fr.brivevio.sentry;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra information sent with each Sentry event.
 */
public class InfoUserLog {

    private String databaseVersion;
    private String softwareVersion;

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * Builds a new map on each call; a version never set appears as its key with a null value.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("database_version", databaseVersion);
        map.put("software_version", softwareVersion);
        return map;
    }
}
