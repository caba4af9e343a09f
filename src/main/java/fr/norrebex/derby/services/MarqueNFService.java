/*
 * A lazily created singleton that forwards create, read, update, delete and blocked-status
 * operations on MarqueNF to a single MarqueNFImpl made once in the private constructor.
 */
package fr.norrebex.derby.services;

import fr.norrebex.derby.dao.entities.MarqueNF;
import fr.norrebex.derby.dao.impl.MarqueNFImpl;

public class MarqueNFService {

    private MarqueNFImpl marqueNFDao;
    private static MarqueNFService instance;
    private MarqueNFService() {
        System.out.println("constructeur MarqueNFService ");
        marqueNFDao = new MarqueNFImpl();
    }
    public static MarqueNFService getInstance() {
        System.out.println("instance MarqueNFService : "+instance);
        // Created on the first call with no locking.
        if (instance == null) {
            instance = new MarqueNFService();
        }
        return instance;
    }

    public void addMarqueNF(MarqueNF marqueNF) {
        marqueNFDao.addMarqueNF(marqueNF);
    }

    public MarqueNF getMarqueNFById(int id) {
        return marqueNFDao.getMarqueNFById(id);
    }



    public void updateMarqueNF(MarqueNF marqueNF) {
        marqueNFDao.updateMarqueNF(marqueNF);
    }

    public void deleteMarqueNF(int id) {
        marqueNFDao.deleteMarqueNF(id);
    }
    /**
     * Delegates to updateStatusBlocked, which handles the blocked state.
     */
    public void updateStatus(MarqueNF marque){

        marqueNFDao.updateStatusBlocked(marque);
    }

}
