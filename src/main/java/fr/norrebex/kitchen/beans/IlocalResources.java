/*
 * Looks up localized text by key and accepts extra bundle names.
 */
package fr.norrebex.kitchen.beans;

public interface IlocalResources {

   public String getString(String key);
   public void addBundleName(String bundlename);

}
