/*
 * Loads one properties file from the class's package at construction and answers every getString
 * lookup from it; addBundleName does nothing.
 */
package fr.norrebex.kitchen.beans;

import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LocalResourcesByProp implements IlocalResources {

    private InputStream languageFile;

    private final Properties props = new Properties();

    public LocalResourcesByProp() {

        try {

            // The relative name is resolved against this class's package.
            this.languageFile = getClass().getResourceAsStream("texts_fr_ca.properties");

            try {
                props.load(this.languageFile);
            } finally {
                // The stream is closed even when load fails; an IOException is logged and leaves
                // props empty or partly filled.
                this.languageFile.close();
            }
        } catch (IOException ex) {

      LogToFile.log("severe", ex.getMessage(), ex);
  

        }

    }

    @Override
    public String getString(String key) {

        // getProperty returns null for a key that is missing or was never loaded.
        return props.getProperty(key);

    }

    @Override
    public void addBundleName(String bundlename) {

    }

}
