/*
 * Records kitchen progress on order lines, items and supplements through the line, item,
 * supplement and order DAOs, and in most paths then stamps the parent order's update date and
 * broadcasts a socket notification so other clients reload. setOrderUpdateDate is the shared tail:
 * it writes through OrderDao and then calls NotificationClientService.sendNotificationMysql.
 * Methods that take entities also update the in-memory status, so the caller's object matches the
 * stored row. The notifier is fetched with a null config, so NotificationClientService.getInstance
 * must already have been called with a real AppConfig before this service is first built, or no
 * notification is ever sent.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.dao.ItemDao;
import fr.brivevio.kitchen.dao.LineOrderDao;
import fr.brivevio.kitchen.dao.OrderDao;
import fr.brivevio.kitchen.dao.SupplementDao;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;

import java.util.Date;
import java.util.List;

public class LineService {

    /**
     * Builds one shared instance on the first call and returns it afterwards; the public
     * constructor can still create separate instances that bypass it.
     */
    public static LineService getInstance() {
        if (null == m_instance) {
            m_instance = new LineService();
        }
        return m_instance;
    }

    private LineOrderDao lineOrderDao;
    private SupplementDao supplementDao;
    private ItemDao itemDao;
    private OrderDao orderDao;
    private OrderService mOrderService;
    private NotificationClientService mNotificationClientService;
    private static LineService m_instance;

    public LineService() {
        this.lineOrderDao = new LineOrderDao();
        this.supplementDao = new SupplementDao();
        this.itemDao = new ItemDao();
        this.orderDao = new OrderDao();
        this.mOrderService = OrderService.getInstance();
        // A null config only reuses an existing notifier; if none exists yet, one is created
        // without a socket and stays in use, so sendNotificationMysql does nothing for this
        // service.
        this.mNotificationClientService = NotificationClientService.getInstance(null);
    }

    /**
     * Marks the line "finished" in both its status and its screen status with one timestamp,
     * validates its supplements and items by line id, updates its print count, then touches the
     * order and notifies.
     */
    public void validLine(LineOrder line) {
        System.out.println("valid line");
        Date updatedAt = new Date();
        lineOrderDao.changeStatusLine(line.getId(), "finished", updatedAt);
        lineOrderDao.changeStatusScreenLine(line.getId(), "finished");
        supplementDao.validSupplement(line.getId());
        itemDao.validItems(line.getId());
        setNbPrint(line.getId());
        setOrderUpdateDate(line.getIdOrder().getId());
    }

    /**
     * Records a print failure for the line and still touches the order, so other clients reload
     * and can show the warning.
     */
    public void setPrintWarning(LineOrder line) {
        System.out.println("error print line id : " + line.getId());
        lineOrderDao.setPrintWarning(line.getId());
        setOrderUpdateDate(line.getIdOrder().getId());
    }

    /**
     * Every notifying path ends here: the order row is updated first, then the socket event goes
     * out, so clients that reload find the new date.
     */
    public void setOrderUpdateDate(Integer id) {
        orderDao.setOrderUpdateDate(id);
        mNotificationClientService.sendNotificationMysql();
    }

    public void setNbPrint(int idLine) {
        lineOrderDao.setNbPrint(idLine);
    }

    /**
     * Marks the print valid, sets the status in memory and in the database, and updates the
     * per-screen status through changeStatusScreenLineByScreen. A null validationColor leaves the
     * stored colour as it is, and setUpdateDate false lets a batch caller send one notification
     * for the whole order instead of one per line.
     */
    public void changeStatusLine(LineOrder line, String state, String validationColor, boolean setUpdateDate) {
        Date updatedAt = new Date();
        System.out.println("change status line id :" + line.getId());
        lineOrderDao.setPrintValid(
                line.getId());
        line.setStatus(state);
        lineOrderDao.changeStatusLine(
                line.getId(), state, updatedAt);
        lineOrderDao.changeStatusScreenLineByScreen(
                line.getId(), state);
        setNbPrint(
                line.getId());
        if (validationColor != null) {
            lineOrderDao.setValidationColor(
                    line.getId(), validationColor);
        }
        if (setUpdateDate) {
            setOrderUpdateDate(
                    line.getIdOrder().getId());
        }
    }

    /**
     * Takes the same steps as changeStatusLine, except that the screen status goes through
     * changeStatusScreenLine instead of changeStatusScreenLineByScreen.
     */
    public void changeStatusLinev4(LineOrder line, String state, String validationColor, boolean setUpdateDate) {
        Date updatedAt = new Date();
        System.out.println("change status line id :" + line.getId());
        lineOrderDao.setPrintValid(line.getId());
        line.setStatus(state);
        lineOrderDao.changeStatusLine(line.getId(), state, updatedAt);
        lineOrderDao.changeStatusScreenLine(line.getId(), state);
        setNbPrint(line.getId());
        if (validationColor != null) {
            lineOrderDao.setValidationColor(line.getId(), validationColor);
        }
        if (setUpdateDate) {
            setOrderUpdateDate(line.getIdOrder().getId());
        }
    }

    /**
     * Always notifies, so item.getIdLine().getIdOrder() must be non-null here.
     */
    public void changeStatusItem(Item item, String status) {
        Date updatedAt = new Date();
        item.setStatus(status);
        itemDao.changeStateItem(
                item.getId(), status, updatedAt);
        setOrderUpdateDate(
                item.getIdLine().getIdOrder().getId());
    }

    /**
     * Passes straight to the DAO, with no order update or notification.
     */
    public void validOrderLines(int idOrder, String timeServed) {
        lineOrderDao.validOrderLines(
                idOrder, timeServed);
    }

    public void changeStatusSupplement(Supplement supplement, boolean valid, int idOrder) {
        supplementDao.changeStatusSupplement(
                supplement.getId(), valid);
        setOrderUpdateDate(idOrder);
    }

    /**
     * Works on ids only, so there is no entity to update in memory; the order id is needed just
     * for the optional notification.
     */
    public void validItem(int idItem, int idOrder, String status, String validationColor, boolean setUpdateDate) {
        Date updatedAt = new Date();
        System.out.println("valid item");
        itemDao.changeStateItem(
                idItem, status, updatedAt);
        if (validationColor != null) {
            itemDao.setValidationColor(
                    idItem, validationColor);
        }
        if (setUpdateDate) {
            setOrderUpdateDate(idOrder);
        }
    }

    /**
     * Every item and line gets the same timestamp, which is filled in here when the caller passes
     * null. Items are written before lines. No order date is set and nothing is sent, so the
     * caller must call setOrderUpdateDate afterwards.
     */
    public void validProducts(List<LineOrder> lines, List<Item> items, String state, Date updatedAt) {
        if (updatedAt == null) {
            updatedAt = new Date();
        }
        // Items
        for (Item item : items) {
            item.setStatus(state);
            itemDao.changeStateItem(
                    item.getId(), state, updatedAt);
        }
        // Lines
        for (LineOrder line : lines) {
            line.setStatus(state);
            lineOrderDao.changeStatusLine(
                    line.getId(), state, updatedAt);
            lineOrderDao.changeStatusScreenLineByScreen(
                    line.getId(), state);
        }
    }

    /**
     * Applies the same valid flag to each supplement and sends no notification.
     */
    public void validSupplements(List<Supplement> supplements, OrderInfo order, boolean valid) {
        for (Supplement supplement : supplements) {
            supplementDao.changeStatusSupplement(
                    supplement.getId(), valid);
        }
    }

    /**
     * Null arguments are skipped. If valid_hidden_lines is set, the order's hidden lines that have
     * items and are not yet valid are validated first; for example, in an order with three lines
     * where only one is hidden, unvalidated and has items, only that line is changed. Then each
     * given item and each given line is updated, and one notification is sent for the order.
     */
    public void validProducts(List<LineOrder> lines, List<Item> items, OrderInfo order, boolean valid, boolean valid_hidden_lines) {
        if (order != null) {
            for (LineOrder line : order.getLineOrderCollection()) {
                if (!line.getItemCollection().isEmpty() && !line.isValid() && line.getHidden() && valid_hidden_lines) {
                    lineOrderDao.validLine(
                            line.getId(), valid);
                }
            }
        }
        if (items != null) {
            for (Item item : items) {
                itemDao.validItem(
                        item.getId(), valid);
            }
        }
        if (lines != null) {
            for (LineOrder line : lines) {
                lineOrderDao.validLine(
                        line.getId(), valid);
            }
        }
        if (order != null) {
            setOrderUpdateDate(order.getId());
        }
    }

    // Line
    public boolean validLine(LineOrder line, boolean valid) {
        // Notifies only when the DAO reports success and the line belongs to an order; either way
        // the DAO result is returned to the caller.
        boolean success = lineOrderDao.validLine(line.getId(), valid);
        if (success && line.getIdOrder() != null) {
            setOrderUpdateDate(line.getIdOrder().getId());
        }
        return success;
    }

    // Item
    public boolean validItem(Item item, boolean valid) {
        boolean success = itemDao.validItem(item.getId(), valid);
        // item.getIdLine() is dereferenced without a check, so the item must carry its line.
        if (success && item.getIdLine().getIdOrder() != null) {
            setOrderUpdateDate(item.getIdLine().getIdOrder().getId());
        }
        return success;
    }

    // Supplement
    public boolean validSupplement(Supplement supplement, boolean valid) {
        // The supplement must carry its line; the notification follows the same success rule as
        // validLine.
        boolean success = supplementDao.changeStatusSupplement(supplement.getId(), valid);
        if (success && supplement.getIdLine().getIdOrder() != null) {
            setOrderUpdateDate(supplement.getIdLine().getIdOrder().getId());
        }
        return success;
    }
}
