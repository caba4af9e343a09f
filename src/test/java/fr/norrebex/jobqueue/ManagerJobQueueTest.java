package fr.norrebex.jobqueue;

import com.google.common.eventbus.EventBus;

import fr.norrebex.derby.dao.impl.JobDao;
import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.HibernateDerbyTools;
import fr.brivevio.kitchen.utils.Utils;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The job queue as MainApp starts it and the output screens feed it: a close is kept in Derby
 * until it has run against the till's database.
 */
class ManagerJobQueueTest {

    @Test
    void closeJobIsStoredInDerbyAndRemovedOnceRun() throws Exception {
        TestSupport.init();
        Utils.STATS_ONLINE = false; // no upload to the tracking server
        Utils.eventBus = new EventBus();
        assertTrue(HibernateDerbyTools.init());
        TestSupport.update("INSERT INTO ORDERS (STATUS, TYPE, NUMBER_ORDER, CREATED, UPDATED_AT, DELIVERY_DATE) VALUES ('ready', 'Sur Place', 1, NOW(), NOW(), NOW())");
        int idOrder = (int) TestSupport.queryLong("SELECT MAX(ID) FROM ORDERS");
        OrderInfo order = OrderService.getInstance().getOrder(idOrder);

        JobDao jobDao = new JobDao();
        ManagerJobQueue manager = new ManagerJobQueue(new SortedJobQueue(), jobDao);
        MysqlJob job = new MysqlJob(order, "load_orders_with_check");
        manager.addJob(job);
        // an earlier job that throws (an order without status) does not hold up the queue
        OrderInfo broken = new OrderInfo();
        broken.setId(0);
        manager.addJob(new MysqlJob(-2, broken, "load_orders_with_check"), 0);
        assertEquals(idOrder, new JSONObject(jobDao.getJobById(job.getIdJob()).getData()).getInt("id_order"));

        manager.handleJobs();
        for (int i = 0; i < 100 && jobDao.getJobById(job.getIdJob()) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(jobDao.getJobById(job.getIdJob()));
        assertEquals(1, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS WHERE ID = ? AND STATUS = 'closed'", idOrder));
    }
}
