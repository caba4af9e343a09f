/*
 * Lazily created singleton that forwards supplement status strings to SupplementDao, with no order
 * update or notification.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.dao.SupplementDao;
import fr.brivevio.kitchen.entities.Supplement;

public class SupplementService {

    private final SupplementDao supplementDao;
    private static SupplementService m_instance;

    private SupplementService() {
        this.supplementDao = new SupplementDao();
    }

    public static SupplementService getInstance() {
        if (m_instance == null) {
            m_instance = new SupplementService();
        }
        return m_instance;
    }

    /**
     * Uses the DAO overload that takes a status string rather than a boolean.
     */
    public void changeStatusSupplement(Supplement supplement, String status) {
        this.supplementDao.changeStatusSupplement(supplement.getId(), status);
    }
}
