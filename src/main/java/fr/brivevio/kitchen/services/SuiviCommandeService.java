/*
 * Passes order-tracking calls straight to data-access objects: saving, listing and removing order
 * rows go to SuiviCommandeDao, while listing the product rows of one order goes to
 * SuiviProduitDao.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.dao.SuiviCommandeDao;
import fr.brivevio.kitchen.dao.SuiviProduitDao;
import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.kitchen.entities.Suiviproduit;

import java.util.List;

public class SuiviCommandeService {
    
    /**
     * Each service instance creates its own pair of DAOs, so none are shared between instances.
     */
    private SuiviCommandeDao  suiviCommandeDao = new SuiviCommandeDao();
    private SuiviProduitDao suiviProduitDao = new SuiviProduitDao();

    public SuiviCommandeService() {
        
    }

    public void saveCommande(Suivicommande suivi) {
        suiviCommandeDao.save(suivi);
    }
    
    public List<Suivicommande> getAllOrders() {
        return suiviCommandeDao.getAllOrders();
    }


    public void removeRowCmd(String idOrder) {
        suiviCommandeDao.removeRowCommande(idOrder);
    }

    public List<Suiviproduit> getAllProducts(String id_order) {
        return suiviProduitDao.getAllProducts(id_order);
    }

}
