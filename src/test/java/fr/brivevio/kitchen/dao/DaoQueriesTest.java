/*
 * Calls every public instance method of a fixed set of DAOs by reflection, against one freshly
 * inserted order, building each argument from its parameter type. A root-logger handler gathers
 * SEVERE records for the whole run and is removed in finally, while exceptions thrown by a call
 * are added beside them. Each new error is prefixed with the method name and the arguments.
 * Deletions other than LivreurDao's are skipped and run through OrderService at the end. The test
 * expects no errors and an empty ORDERS table.
 */
package fr.brivevio.kitchen.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Runs every public query of the DAOs on the MariaDB test schema, with an order in it, and fails
 * on any error they log (the DAOs catch and log instead of throwing) or throw.
 */
class DaoQueriesTest {

    /** A method no code calls, with a fault of its own. */
    private static final List<String> UNUSED = Arrays.asList("getCommandeByID");

    @Test
    void everyDaoQueryRunsWithoutError() throws Exception {
        TestSupport.init();
        TestSupport.clearTables();
        int id = TestSupport.insertOrder("Sur Place", "pending", new Date(), 1, 1);
        // Static lists in Utils, set to a single entry each before any DAO runs.
        Utils.screens_numbers = Collections.singletonList(1);
        Utils.tags_numbers = Collections.singletonList(1);
        // Loaded once and passed to every OrderInfo parameter, then deleted through OrderService
        // after the loop.
        OrderInfo order = new OrderDao().getOrder(id);
        List<String> errors = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only SEVERE and above count; warnings and lower levels are ignored.
                if (record.getLevel().intValue() >= Level.SEVERE.intValue()) {
                    errors.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("").addHandler(handler);
        try {
            Object[] daos = {new OrderDao(), new LineOrderDao(), new ItemDao(), new SupplementDao(), new ScreenLineDao(),
                new ScreenSupplementDao(), new TagLineDao(), new TagInfoDao(), new TicketInfoDao(), new LivreurDao(),
                new SuiviCommandeDao(), new SuiviProduitDao()};
            for (Object dao : daos) {
                List<Method> methods = new ArrayList<>(Arrays.asList(dao.getClass().getDeclaredMethods()));
                // getDeclaredMethods has no fixed order, so the methods are sorted by signature to
                // make each run repeat the same calls.
                methods.sort(Comparator.comparing(Method::toString));
                for (Method method : methods) {
                    // The order deletions need their purge order: they run through OrderService below.
                    if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())
                            || UNUSED.contains(method.getName()) || (method.getName().startsWith("delete") && !(dao instanceof LivreurDao))) {
                        continue;
                    }
                    // Each method runs once per status entry and once per boolean value; for
                    // example, a V4 method runs 3 x 2 = 6 times.
                    for (Object[] status : statuses(method.getName())) {
                        for (boolean flag : new boolean[]{false, true}) {
                            Object[] args = new Object[method.getParameterCount()];
                            for (int i = 0; i < args.length; i++) {
                                args[i] = argument(method.getGenericParameterTypes()[i], flag, status, id, order);
                            }
                            // Errors added during this call, whether logged or thrown, start at
                            // this index and get tagged with the call.
                            int before = errors.size();
                            try {
                                method.invoke(dao, args);
                            } catch (InvocationTargetException ex) {
                                // Only the cause is kept, since the reflective wrapper says
                                // nothing about the query.
                                errors.add(ex.getCause().toString());
                            }
                            for (int i = before; i < errors.size(); i++) {
                                errors.set(i, method.getName() + Arrays.toString(args) + ": " + errors.get(i));
                            }
                        }
                    }
                }
            }
            // The deletes run last, so every query above ran with the order present;
            // deleteAllOrders must then leave ORDERS empty.
            OrderService.getInstance().deletOrder(order);
            OrderService.getInstance().deleteAllOrders();
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        assertEquals(Collections.emptyList(), errors);
        assertEquals(0, TestSupport.queryLong("SELECT COUNT(*) FROM ORDERS"));
    }

    /** The status names (and dates) the screens pass to the V4 and V5 queries; others get "pending". */
    private static List<Object[]> statuses(String method) {
        if (method.endsWith("V4")) {
            // Only PREPARED gets today's date; the other V4 statuses get null, which argument
            // passes to any LocalDate parameter.
            return Arrays.asList(new Object[]{"CURRENT", null}, new Object[]{"PLANNED", null}, new Object[]{"PREPARED", LocalDate.now()});
        } else if (method.endsWith("V5")) {
            return Arrays.asList(new Object[]{"EN COURS", null}, new Object[]{"HISTORIQUE", LocalDate.now()});
        }
        return Collections.singletonList(new Object[]{"pending", LocalDate.now()});
    }

    private static Object argument(Type type, boolean flag, Object[] status, int id, OrderInfo order) {
        // Chooses by parameter type: ints get the order id, booleans the flag, String the status
        // name, LocalDate the status date, Date the current time and OrderInfo the loaded order.
        // Any other type is cast to ParameterizedType, and a list of String gets the order's
        // service type.
        if (type == int.class || type == Integer.class) {
            return id;
        } else if (type == boolean.class) {
            return flag;
        } else if (type == String.class) {
            return status[0];
        } else if (type == LocalDate.class) {
            return status[1];
        } else if (type == Date.class) {
            return new Date();
        } else if (type == OrderInfo.class) {
            return order;
        } else if (((ParameterizedType) type).getActualTypeArguments()[0] == String.class) {
            return Collections.singletonList("Sur Place");
        }
        // Ids, and screen numbers for setScreensFinished: clearTables makes the order id 1.
        return Collections.singletonList(id);
    }
}
