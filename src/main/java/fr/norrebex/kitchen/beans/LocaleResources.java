package fr.norrebex.kitchen.beans;

import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Looks up strings in classpath resource bundles, in the locale given by Utils.getLocal(). The
 * base bundle (no suffix) is French; no fallback to the JVM's own locale is made.
 */
public class LocaleResources implements IlocalResources {

    private final List<ResourceBundle> bundles = new ArrayList<>();

    @Override
    public String getString(String key) {
        // Bundles are searched in the order added; null when none holds the key.
        for (ResourceBundle bundle : bundles) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return null;
    }

    @Override
    public void addBundleName(String bundlename) {
        bundles.add(ResourceBundle.getBundle(bundlename, Utils.getLocal(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)));
    }
}
