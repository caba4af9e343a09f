/*
 * Singleton in front of one LogOrderDao that passes logging of order attempts, listing and
 * deletion straight through to it.
 */
package fr.norrebex.derby.services;

import fr.norrebex.derby.dao.entities.LogOrder;
import fr.norrebex.derby.dao.impl.LogOrderDao;

import java.util.List;

public class LogOrderService {

    private static LogOrderService m_instance = null;
    private LogOrderDao logOrderDao;

    private LogOrderService() {
        logOrderDao = new LogOrderDao();
    }

    public static LogOrderService getInstance() {
        // The instance, and with it its DAO, is created on the first call and reused afterwards.
        if (m_instance == null)
            m_instance = new LogOrderService();
        return m_instance;
    }

    public LogOrder insertLog(int idOrder, String status) {
        return logOrderDao.insertLog(idOrder, status);
    }

    public List<LogOrder> getLogs() {
        return logOrderDao.getLogs();
    }

    public void deleteLogorderIfExist(int idOrder) {
        System.out.println("++++++++idOrder : " + idOrder);
        // Deleting an order that has no log row removes nothing, so no existence check is needed
        // first.
        logOrderDao.deleteLogorder(idOrder);
    }
}
