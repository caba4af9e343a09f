/*
 * Pushes an order's closing status to the order service and, when that request succeeds, saves
 * statistics and posts a notification. run picks the service call from the order's status and
 * returns a JobResult for ManagerJobQueue: success, or failure with a retry and a growing delay.
 * toJson stores only the order id, and fromJson rebuilds a job by loading that order again.
 */
package fr.norrebex.jobqueue;

import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.postgresql.db.PostgreServices;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.NotificationEvent;
import fr.brivevio.kitchen.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

public class MysqlJob implements Job {

    private OrderInfo order;
    private int idOrder;
    private int numRetry;
    private long executionTime;
    private OrderService orderService;
    private PostgreServices mPostgreServices;
    private String postAction;
    private int idJob;

    public MysqlJob(OrderInfo order, String postAction) {
        // An id of -1 marks a job that is not yet stored; ManagerJobQueue.addJob persists such
        // jobs and sets the real id.
        this(-1, order, postAction);
    }

    public MysqlJob(int idJob, OrderInfo order, String postAction) {
        this.order = order;
        this.numRetry = 0;
        this.executionTime = new Date().getTime();
        this.orderService = OrderService.getInstance();
        this.mPostgreServices = PostgreServices.getInstance();
        this.postAction = postAction;
        this.idJob = idJob;
        // A null order leaves idOrder at 0, but run and toJson both read the order directly and
        // would throw.
        this.idOrder = order != null ? order.getId().intValue() : 0;
    }

    @Override
    public JobResult run() {
        boolean success = false;
        boolean retry = false;
        int delay = 0;
        boolean result_request = false;
        boolean close_order = true;

        switch(order.getStatus()) {
            case "pending":
               // closeOrder returns an array in which index 1 becomes result_request and index 0
               // becomes close_order.
               Object result_close_order[] = orderService.closeOrder(order, true);
               result_request = (boolean) result_close_order[1];
               close_order = (boolean) result_close_order[0];
                break;

            case "ready":
            case "finished":
                result_request = orderService.changeStatusOrder(order, "closed");
                break;

            case "finished_later":
                result_request = orderService.changeStatusOrder(order, "closed_later");
                break;

            default: // any other status: nothing to do, the job is done
                // Any other status returns success with no retry, so the queue deletes the stored
                // job.
                return new JobResult(true, false, 0);
        }

        System.out.println("+++++++ result_request : " + result_request + " date : " + new Date());

        if(result_request) {
            // Statistics are saved only when close_order is true and STATS_ONLINE is set; lines
            // are filled in first only when tag numbers exist. For ready and finished orders,
            // close_order stays true.
            if(close_order && Utils.STATS_ONLINE) {
                if(Utils.tags_numbers != null && ! Utils.tags_numbers.isEmpty()) {
                    orderService.setAllLines(order);
                }
                mPostgreServices.SaveOrder(order);
            }
            Utils.eventBus.post(new NotificationEvent(postAction));
            success = true;

        }else{

            // numRetry lives on this object, so it survives re-queueing in memory. Trace: failures
            // one to three give delays of 5 s, 30 s and 120 s with retry set, and a fourth failure
            // leaves retry false and delay 0, so the queue posts event_no_retry.
            if(this.numRetry < 3) {
                this.numRetry++;
                switch(this.numRetry) {
                    case 1:
                        delay = 5 * 1000;
                        break;

                    case 2:
                        delay = 30 * 1000;
                        break;

                    case 3:
                        delay = 120 * 1000;
                        break;

                }
                retry = true;
            }
        }

        JobResult jobResult = new JobResult(success, retry, delay);

        return jobResult;
    }

    public int getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();

        // Only the order id is stored. numRetry and postAction are not, so a job rebuilt by
        // fromJson restarts its retries at 0 and uses load_orders_without_check.
        jsonData.put("id_order", order.getId());

        // id_job is written here, but JobDao.addJob reads only job_type and data.
        json.put("id_job", idJob);
        json.put("job_type","job_type_mysql");
        json.put("data", jsonData);

        return json;
    }

    @Override
    public int getIdJob() {
        return idJob;
    }

    @Override
    public void setIdJob(int idJob) {
        this.idJob = idJob;
    }

    public static MysqlJob fromJson(JSONObject jsonObject, OrderService orderService) {

        JSONObject data = jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data");
        // A missing data object or id_order gives 0, which is still passed to getOrder.
        int idOrder = data == null || data.isNull("id_order") ? 0 : data.getInt("id_order");
        System.out.println("idOrder : " + idOrder);

        OrderInfo order = orderService.getOrder(idOrder);
        System.out.println("order : " + order);

        // The rebuilt job starts with id -1 because the stored id_job is not read here; a null
        // return means the order could not be loaded.
        if(order != null) {
            MysqlJob job = new MysqlJob(order, "load_orders_without_check");
            return job;
        }

        return null;
    }
}
