/*
 * Passes product-tracking saves, lookups and deletions to a SuiviProduitDao that each instance
 * creates for itself; only the line lookup handles errors itself.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.dao.SuiviProduitDao;
import fr.brivevio.kitchen.entities.Suiviproduit;
import fr.brivevio.sentry.LogToFile;

public class SuiviProduitService {

    private SuiviProduitDao  suiviProduitDao = new SuiviProduitDao();

    public SuiviProduitService() {
        
    }

    public void saveProduit(Suiviproduit suivi) {
        suiviProduitDao.save(suivi);
    }

    public Suiviproduit getlinebyId(int id_line) {
        try {
            Suiviproduit suiviproduit = null;
            suiviproduit =  suiviProduitDao.getLineByID(id_line);

            return suiviproduit;
            
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
            return null;
        }
    }

    public Suiviproduit getItembyId(int iditem) {
        return suiviProduitDao.getitembyId(iditem);
    }

    public void removeRowProduct(int productID) {
        suiviProduitDao.removeRowProduct(productID);
    }

    public void removeRowProductById(int idProduct) {
        suiviProduitDao.removeRowProductById(idProduct);
    }

}
