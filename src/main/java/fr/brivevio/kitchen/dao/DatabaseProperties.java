package fr.brivevio.kitchen.dao;

import java.util.Properties;

/**
 * The Hibernate connection settings DBPropertyFactory derives from the AppConfig.
 */
public class DatabaseProperties extends Properties {
}
