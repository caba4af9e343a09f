/*
 * Loads kitchen orders with their lines, sub-items, per-screen states and supplements through the
 * DAO objects, turns them into display rows (LineView) or aggregated product counts (Product), and
 * changes order and line statuses. Most read methods follow one pattern: fetch orders or lines
 * from a DAO, clear the collections the entities already carry, reload screens, items and
 * supplements with further DAO calls, and attach the fresh lists. Most write methods call a DAO
 * and then setOrderUpdateDate, which stamps the order and sends a notification through
 * NotificationClientService. Several methods read shared static state in Utils (tags_numbers,
 * screens_set, screens_numbers) to pick tag-based or per-screen behaviour. Order events are also
 * sent over HTTP to call screens and to other endpoints.
 */
package fr.brivevio.kitchen.services;

import fr.brivevio.kitchen.components.PaneSupplementLine;
import fr.brivevio.kitchen.dao.ItemDao;
import fr.brivevio.kitchen.dao.LineOrderDao;
import fr.brivevio.kitchen.dao.OrderDao;
import fr.brivevio.kitchen.dao.ScreenLineDao;
import fr.brivevio.kitchen.dao.SupplementDao;
import fr.brivevio.kitchen.dao.TagLineDao;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Product;
import fr.brivevio.kitchen.entities.ScreenItemNew;
import fr.brivevio.kitchen.entities.ScreenLineNew;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.LineView;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.image.Image;
import javafx.scene.text.Text;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderService {


    /**
     * Content type given to the JSON POST bodies built in sendCallClient and sendCloseOrder.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    private OrderDao orderDao;
    private LineOrderDao lineOrderDao;
    private SupplementDao supplementDao;
    private ItemDao itemDao;
    private ScreenLineDao screenLineDao;
    /**
     * Width passed to every PaneSupplementLine built here: 56 percent of the width from
     * Utils.getSize(), read once when the instance is created; a width of 1920 gives 1075.2.
     */
    private double WIDTH_SUPPLEMENT = Utils.getSize().getWidth() * 0.56d;
    /**
     * Shared instance handed out by getInstance; the constructor is public, so other instances can
     * still be made directly.
     */
    private static OrderService m_instance;
    private NotificationClientService mNotificationClientService;
    private TagLineDao mTagLineDao;
    /**
     * Compared with a line's status in the kds_v3 branch of getOrdersPending, together with
     * ADD_NEW_ITEMS, which is compared with the order's update reason.
     */
    private final String FINISHED = "finished";
    private final String ADD_NEW_ITEMS = "add new items";

    public static OrderService getInstance() {
        // The instance is built on the first call and the same object is returned on every later
        // call.
        if (m_instance == null) {
            m_instance = new OrderService();
        }
        return m_instance;
    }

    public OrderService() {
        orderDao = new OrderDao();
        lineOrderDao = new LineOrderDao();
        supplementDao = new SupplementDao();
        itemDao = new ItemDao();
        screenLineDao = new ScreenLineDao();
        // The notification service is fetched with a null argument; setOrderUpdateDate and
        // setScreensFinished send their notifications through it.
        mNotificationClientService = NotificationClientService.getInstance(null);
        mTagLineDao = new TagLineDao();
    }

    /**
     * Lines are kept as the DAO returned them; only lines that already carry at least one
     * supplement get their supplements reloaded, and setSupplements multiplies each quantity by
     * the line's quantity. Returns null when the DAO returns null.
     */
    public List<OrderInfo> getOldOrders(boolean ingredient_included) {
        List<OrderInfo> orders = orderDao.getOldOrders();
        if (orders != null) {
            for (OrderInfo order : orders) {
                for (LineOrder line : order.getLineOrderCollection()) {
                    if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                        // The list is emptied before the reload; if the supplement DAO then
                        // returns null, setSupplements leaves the line with this empty list.
                        line.getSupplementCollection().clear();
                        setSupplements(line, ingredient_included);
                    }
                }
            }
        }
        return orders;
    }

    /**
     * Unlike getOldOrders, each order's lines are thrown away and reloaded with getLinesByOrder
     * before their supplements are refreshed.
     */
    public List<OrderInfo> getOldOrdersByDate(Date myDate, boolean ingredient_included) {
        List<OrderInfo> orders = orderDao.getOldOrdersByDate(myDate);
        if (orders != null) {
            for (OrderInfo order : orders) {
                // Cleared before the reload, so if getLinesByOrder returns null the order keeps an
                // empty line list rather than its original lines.
                order.getLineOrderCollection().clear();
                List<LineOrder> lines = lineOrderDao.getLinesByOrder(order.getId());
                if (lines != null) {
                    order.setLineOrderCollection(lines);
                    for (LineOrder line : order.getLineOrderCollection()) {
                        if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                            line.getSupplementCollection().clear();
                            setSupplements(line, ingredient_included);
                        }
                    }
                }
            }
        }
        return orders;
    }

    /**
     * The order's lines are reloaded through getLines only when tag numbers are configured in
     * Utils.tags_numbers; otherwise the lines from the finished-order query are kept. Supplements
     * come from the tracking query through setSupplementsSui.
     */
    public List<OrderInfo> getFinishedOrders(boolean ingredient_included, List<String> typesOrder, List<Integer> excludedOrders) {
        List<OrderInfo> orders = orderDao.getFinishedOrders(typesOrder, excludedOrders);
        if (orders != null) {
            for (OrderInfo order : orders) {
                if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                    order.getLineOrderCollection().clear();
                    List<LineOrder> lines = lineOrderDao.getLines(order.getId());
                    if (lines != null) {
                        System.out.println("+++++ lines getFinishedOrders : " + lines.size());
                        order.setLineOrderCollection(lines);
                    }
                }
                // Runs in both cases: on the reloaded lines when tags are configured, on the
                // original ones otherwise.
                for (LineOrder line : order.getLineOrderCollection()) {
                    if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                        line.getSupplementCollection().clear();
                        setSupplementsSui(line, ingredient_included);
                    }
                }
            }
        }

        return orders;
    }

    /**
     * Same reload pattern as getOldOrdersByDate, applied to later orders: lines by
     * getLinesByOrder, supplements scaled by setSupplements.
     */
    public List<OrderInfo> getLaterOrders(boolean ingredient_included) {
        List<OrderInfo> orders = orderDao.getLaterOrders();
        if (orders != null) {
            for (OrderInfo order : orders) {
                order.getLineOrderCollection().clear();
                List<LineOrder> lines = lineOrderDao.getLinesByOrder(order.getId());
                if (lines != null) {
                    order.setLineOrderCollection(lines);
                    for (LineOrder line : order.getLineOrderCollection()) {
                        if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                            line.getSupplementCollection().clear();
                            setSupplements(line, ingredient_included);
                        }
                    }
                }
            }
        }

        return orders;
    }

    /**
     * Same reload pattern as getLaterOrders, applied to pending orders.
     */
    public List<OrderInfo> getPendingOrders(boolean ingredient_included) {
        List<OrderInfo> orders = orderDao.getPendingOrders();

        if (orders != null) {
            for (OrderInfo order : orders) {
                order.getLineOrderCollection().clear();
                List<LineOrder> lines = lineOrderDao.getLinesByOrder(order.getId());
                if (lines != null) {
                    order.setLineOrderCollection(lines);
                    for (LineOrder line : order.getLineOrderCollection()) {
                        if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                            line.getSupplementCollection().clear();
                            setSupplements(line, ingredient_included);
                        }
                    }
                }
            }
        }
        return orders;
    }


    /**
     * Returns the DAO's closed orders as they are, with no reload of lines or supplements.
     */
    public List<OrderInfo> getClosedOrders() {
        List<OrderInfo> orders = orderDao.getClosedOrders();

        return orders;
    }

    /**
     * Passes the date, the type filter and the paging window (first_result, max_result) straight
     * to the DAO; lines are not reloaded.
     */
    public List<OrderInfo> getClosedOrdersByDate(Date myDate, boolean ingredient_included, List<String> types_order, int first_result, int max_result) {
        System.out.println("++++++++++++++++++++++++++++++getClosedOrdersByDate ");
        List<OrderInfo> orders = orderDao.getClosedOrdersByDate(myDate, types_order, first_result, max_result);

        return orders;
    }

    /**
     * Lines are reloaded with getLinesLater and their supplements from the tracking query via
     * setSupplementsSui, each scaled by the line quantity.
     */
    public List<OrderInfo> getClosedLaterOrders(boolean ingredient_included, List<String> types_order) {
        List<OrderInfo> orders = orderDao.getClosedLaterOrders(types_order);
        if (orders != null) {
            for (OrderInfo order : orders) {
                order.getLineOrderCollection().clear();
                List<LineOrder> lines = lineOrderDao.getLinesLater(order.getId());
                if (lines != null) {
                    order.setLineOrderCollection(lines);
                    for (LineOrder line : order.getLineOrderCollection()) {
                        if (line.getSupplementCollection() != null && line.getSupplementCollection().size() > 0) {
                            line.getSupplementCollection().clear();
                            setSupplementsSui(line, ingredient_included);
                        }
                    }
                }
            }
        }
        return orders;
    }


    /**
     * Per-line variant of the history load: for every finished line it issues separate DAO queries
     * for screens, items and supplements, so queries grow with the number of lines;
     * getOrdersHistory does the same work with bulk queries. Supplement quantities are kept as
     * stored here.
     */
    public List<OrderInfo> getOrdersHistoryT(Date myDate, boolean ingredient_included, boolean load_supplement_items, List<String> types_order, int first_result, int max_result) {
        System.out.println("start date : " + new Date());

        List<OrderInfo> orders = orderDao.getOrdersHistoryByDate(myDate, types_order, first_result, max_result);
        System.out.println("end date : " + new Date());

        if (orders != null) {
            for (OrderInfo order : orders) {
                order.getLineOrderCollection().clear();
                List<LineOrder> lines = lineOrderDao.getLinesFinished(order.getId());
                if (lines != null) {
                    for (LineOrder line : lines) {
                        // Each collection is emptied before the reload so stale entries from the
                        // first fetch cannot mix with the new ones; a null DAO result leaves it
                        // empty.
                        if (line.getScreenLineCollection() != null)
                            line.getScreenLineCollection().clear();
                        if (line.getSupplementCollection() != null)
                            line.getSupplementCollection().clear();
                        if (line.getItemCollection() != null && line.getItemCollection().size() > 0)
                            line.getItemCollection().clear();
                        List<ScreenLineNew> screensLine = screenLineDao.getScreensLine(line.getId());
                        if (screensLine != null)
                            line.setScreenLineCollection(screensLine);
                        List<Item> items = itemDao.getItems(line.getId());
                        if (items != null) {
                            // With load_supplement_items false, each item's own supplement list is
                            // emptied and only the line-level supplement list survives.
                            if (!load_supplement_items) {
                                for (Item item : items)
                                    item.getSupplementCollection().clear();
                            }
                            line.setItemCollection(items);
                        }
                        List<Supplement> supplements = supplementDao.getSupplements(line.getId(), ingredient_included);
                        if (supplements != null)
                            line.setSupplementCollection(supplements);
                    }
                    // Lines are attached only after all of them have been filled; when
                    // getLinesFinished returns null the order keeps the empty list from the clear
                    // above.
                    order.setLineOrderCollection(lines);
                }
            }
        }
        return orders;
    }

    /**
     * Loads one page of history orders, snapshots each order's lines into allLines, then fetches
     * all finished lines of the page in one query and their screens, items and supplements in
     * three more. The bulk results are dispatched to each order and line by id through the private
     * getLines, getScreens, getItems and getSupplements helpers. With setQuantitySupplement, each
     * supplement quantity is multiplied by its line's quantity.
     */
    public List<OrderInfo> getOrdersHistory(Date myDate, boolean ingredient_included, boolean load_supplement_items, List<String> types_order, int first_result, int max_result, boolean setQuantitySupplement) {
        System.out.println("start date : " + new Date());
        List<OrderInfo> orders = orderDao.getOrdersHistoryByDate(myDate, types_order, first_result, max_result);
        System.out.println("end date : " + new Date());
        List<Integer> idsOrder = new ArrayList<>();
        for (OrderInfo order : orders) {
            if (order.getLineOrderCollection() != null) {
                for (LineOrder line : order.getLineOrderCollection()) {
                    if (order.getAllLines() == null)
                        order.setAllLines(new ArrayList<>());
                    // Clones are taken before the line collection is cleared below, so allLines
                    // keeps the lines that came with the order from the history query.
                    order.getAllLines().add((LineOrder) line.clone());
                }
            }
            idsOrder.add(order.getId());
        }
        if (orders != null && !orders.isEmpty()) {
            // Load lines, screens, items and supplements in bulk, then dispatch them per order
            List<LineOrder> linesDB = lineOrderDao.getLinesFinished(idsOrder);
            // Ids of every finished line in the page; they drive the three bulk queries that
            // follow.
            List<Integer> idLines = new ArrayList<>();
            for (LineOrder line : linesDB)
                idLines.add(line.getId());

            List<ScreenLineNew> screensLineDB = screenLineDao.getScreensLine(idLines);

            List<Item> itemsDB = itemDao.getItems(idLines);

            List<Supplement> supplementsDB = supplementDao.getSupplements(idLines, ingredient_included);

            if (orders != null) {
                for (OrderInfo order : orders) {
                    order.getLineOrderCollection().clear();
                    // The helper scans the whole page's lines and returns a new list, empty rather
                    // than null when the order has no finished line.
                    List<LineOrder> lines = getLines(order.getId(), linesDB);
                    if (lines != null) {
                        for (LineOrder line : lines) {
                            if (line.getScreenLineCollection() != null)
                                line.getScreenLineCollection().clear();
                            if (line.getSupplementCollection() != null)
                                line.getSupplementCollection().clear();
                            if (line.getItemCollection() != null && line.getItemCollection().size() > 0)
                                line.getItemCollection().clear();
                            // Screens, items and supplements are matched to this line by its id
                            // from the bulk lists.
                            List<ScreenLineNew> screensLine = getScreens(line.getId(), screensLineDB);
                            if (screensLine != null)
                                line.setScreenLineCollection(screensLine);
                            List<Item> items = getItems(line.getId(), itemsDB);
                            if (items != null) {
                                if (!load_supplement_items) {
                                    for (Item item : items)
                                        item.getSupplementCollection().clear();
                                }
                                line.setItemCollection(items);
                            }
                            // Scaling is done inside the helper, so each supplement is multiplied
                            // once, by the quantity of the only line whose id it matches.
                            List<Supplement> supplements = getSupplements(line, supplementsDB, setQuantitySupplement);
                            if (supplements != null)
                                line.setSupplementCollection(supplements);
                        }
                        order.setLineOrderCollection(lines);
                    }
                }
            }
        }


        System.out.println("end date service: " + new Date());

        return orders;
    }

    /**
     * Linear filter of the bulk line list by the owning order's id; cost is the number of orders
     * times the number of lines in the page.
     */
    private List<LineOrder> getLines(int idOrder, List<LineOrder> allLines) {
        List<LineOrder> lines = new ArrayList<>();

        for (LineOrder line : allLines) {
            if (line.getIdOrder().getId() == idOrder)
                lines.add(line);
        }

        return lines;
    }

    /**
     * Linear filter of the bulk screen-line list by line id; returns a new list, empty when
     * nothing matches.
     */
    private List<ScreenLineNew> getScreens(int idLine, List<ScreenLineNew> allScreens) {
        List<ScreenLineNew> screens = new ArrayList<>();
        for (ScreenLineNew screen : allScreens) {
            if (screen.getIdLine().getId() == idLine)
                screens.add(screen);
        }
        return screens;
    }

    /**
     * Linear filter of the bulk item list by parent line id; returns a new list, empty when
     * nothing matches.
     */
    private List<Item> getItems(int idLine, List<Item> allItems) {
        List<Item> items = new ArrayList<>();
        for (Item item : allItems) {
            if (item.getIdLine().getId() == idLine)
                items.add(item);
        }
        return items;
    }

    /**
     * Filters the bulk supplement list by line id with Objects.equals; with setQuantitySupplement
     * the matched Supplement object itself is changed, e.g. quantity 2 on a line of quantity 3
     * becomes 6.
     */
    private List<Supplement> getSupplements(LineOrder line, List<Supplement> allSupplements, boolean setQuantitySupplement) {
        List<Supplement> supplements = new ArrayList<>();
        for (Supplement supplement : allSupplements) {
            if (Objects.equals(supplement.getIdLine().getId(), line.getId())) {
                if (setQuantitySupplement)
                    supplement.setQuantity(supplement.getQuantity() * line.getQuantity());
                supplements.add(supplement);
            }
        }
        return supplements;
    }

    /**
     * Picks the order query from type_orders: "orders_later" loads later pending orders, anything
     * else, null included, loads orders by line with show_ready_orders. Each order's original
     * lines are cloned into allLines, then replaced by the lines the private getLines chooses and
     * fills. In kds_v3 mode the result is further trimmed by line status and order update reason.
     */
    public List<OrderInfo> getOrdersPending(String type_orders, boolean ingredient_included, boolean load_supplement_items, boolean test_state, List<String> types_order, boolean kds_v3, boolean setQuantitySupplement, boolean show_ready_orders) {
        List<OrderInfo> orders = new ArrayList<>();
        if (type_orders != null && type_orders.equals("orders_later"))
            orders = orderDao.getOrdersLaters_Pending(types_order);
        else {
            orders = orderDao.getOrdersByLine(types_order, show_ready_orders);
        }
        if (orders != null) {
            for (OrderInfo order : orders) {
                if (order.getLineOrderCollection() != null) {
                    for (LineOrder line : order.getLineOrderCollection()) {
                        if (order.getAllLines() == null)
                            order.setAllLines(new ArrayList<>());
                        // The snapshot in allLines is what getLinesOrders uses to count products
                        // and to print the entire order.
                        order.getAllLines().add((LineOrder) line.clone());
                    }
                }
                System.out.println("+++++++ order id : " + order.getId());
                order.getLineOrderCollection().clear();
                // Chooses later-served or not-later lines from the order's recall-bipper flag and
                // reloads their screens, items and supplements.
                List<LineOrder> lines = getLines(order.getId(), type_orders, order.getRecallBipper(), load_supplement_items, ingredient_included, test_state, setQuantitySupplement);

                if (kds_v3) {
                    // Finished lines are hidden when the order was updated with new items
                    List<LineOrder> linesOrder = new ArrayList<>();
                    for (LineOrder line : lines) {
                        // Both conditions must hold; a finished line on an order whose update
                        // reason is null or anything other than ADD_NEW_ITEMS stays visible.
                        if (line.getStatus() != null && line.getStatus().equals(FINISHED) &&
                                order.getUpdate_reason() != null && order.getUpdate_reason().equals(ADD_NEW_ITEMS))
                            continue;
                        linesOrder.add(line);
                    }
                    if (linesOrder != null)
                        order.setLineOrderCollection(linesOrder);
                } else {
                    // Outside kds_v3 a null result from getLines leaves the order with the empty
                    // list from the clear above.
                    if (lines != null)
                        order.setLineOrderCollection(lines);
                }
            }
        }
        return orders;
    }

    public List<OrderInfo> getOrders(String type_orders, Date myDate, boolean ingredient_included, boolean load_supplement_items, boolean test_state, List<String> types_order, boolean kds_v3, int first_result, int max_result, boolean setQuantitySupplement, boolean show_ready_orders) {
        List<OrderInfo> orders;
        // Switching on a null string throws NullPointerException, so type_orders must be non-null
        // here. "pending" and "orders_later" go to getOrdersPending, "orders_finished" to the
        // paged history load, and any other value is treated as "pending".
        switch (type_orders) {
            case "pending":
                orders = getOrdersPending(type_orders, ingredient_included, load_supplement_items, test_state, types_order, kds_v3, setQuantitySupplement, show_ready_orders);
                break;
            case "orders_later":
                orders = getOrdersPending(type_orders, ingredient_included, load_supplement_items, test_state, types_order, kds_v3, setQuantitySupplement, show_ready_orders);
                break;
            case "orders_finished":
                orders = getOrdersHistory(myDate, ingredient_included, load_supplement_items, types_order, first_result, max_result, setQuantitySupplement);
                break;
            default:
                orders = getOrdersPending("pending", ingredient_included, load_supplement_items, test_state, types_order, kds_v3, setQuantitySupplement, show_ready_orders);
        }
        return orders;
    }

    /**
     * Builds the flat row list for the order display: result[0] holds the number of orders and
     * result[1] the List<LineView>. Each order's lines are sorted eat-in first; each line yields
     * one row (in kds_v3 only when its first screen line's source is null or "line") and each of
     * its items yields another row beneath it. Orders are loaded without item supplements and
     * without supplement scaling.
     */
    public Object[] getLinesOrders(String type_orders, Date myDate, boolean ingredient_included, HashMap<String, SoftReference> refOptions, AppConfig appConfig, Image image_ingredient_selected, List<String> types_order, boolean test_state, boolean kds_v3, int first_result, int max_result, boolean show_order_ready) {
        Object[] result = new Object[2];
        System.out.println("date start : " + new Date());
        List<OrderInfo> orders = getOrders(type_orders, myDate, ingredient_included, false, test_state, types_order, kds_v3, first_result, max_result, false, show_order_ready);
        System.out.println("date 1 : " + new Date());
        // Count of orders, 0 when the load returned null.
        result[0] = orders != null ? orders.size() : 0;
        List<LineView> lines = new ArrayList<>();
        List<Item> items_line = new ArrayList<>();
        for (OrderInfo order : orders) {
            String type_line_test = "";
            boolean add_num_order = true;
            // sortLines also fills a missing line type with the order's type, which the rows below
            // rely on for their type label.
            List<LineOrder> lines_after_sort = sortLines(order);
            List<LineOrder> all_lines = order.getAllLines();
            order.setLineOrderCollection(lines_after_sort);
            // number_products sums quantities over allLines, the snapshot taken before any
            // filtering, so it reflects the whole order; lines of 2 and 3 give 5.
            int number_products = 0;
            if (all_lines != null) {
                for (LineOrder line : all_lines) {
                    number_products += line.getQuantity();
                }
            }

            // One clone shared by every row of this order; with print_entire_order it carries
            // every original line instead of only the displayed ones.
            OrderInfo orderToprint = (OrderInfo) order.clone();
            if (appConfig.isPrint_entire_order())
                orderToprint.setLineOrderCollection(all_lines);
            for (LineOrder line : order.getLineOrderCollection()) {
                String status_line = "", source = null;
                // Status and source come from the first screen line only; with none, status stays
                // empty and source null, which counts as a line source in kds_v3.
                if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {
                    ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
                    screensLine = line.getScreenLineCollection().toArray(screensLine);
                    status_line = screensLine[0].getStatus();
                    source = screensLine[0].getSource();
                }
                line.setSource(source);
                List<Supplement> supplement_line = new ArrayList<>();
                List<String> supplement_line_names = new ArrayList<>();
                for (Supplement supplement : line.getSupplementCollection()) {
                    // A supplement without an item id belongs to the line itself; supplements with
                    // an item id are handed to the matching item row further down.
                    if (supplement.getIdItem() == null) {
                        supplement_line.add((Supplement) supplement.clone());
                        supplement_line_names.add(supplement.printName());
                    }
                }
                String numero_order = "";
                String type_line = line.getTypeOrder();
                type_line_test = line.getTypeOrder();

                // Only the first displayed row of an order carries its number
                if (add_num_order)
                    numero_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());

                // The print-warning flag is appended as one character, so a first row whose order
                // number is "A12" gets "A121" when a warning is set, and later rows of the order
                // get just "1" or "0".
                String numero_order_print = line.getPrintWarning() ? "1" : "0";
                numero_order += numero_order_print;
                // Outside kds_v3 every line gets a row; the item rows below are produced whether
                // or not this row was added.
                if (!kds_v3 || source == null || source.equals("line")) {
                    String[] tabSupplement_line = new String[supplement_line_names.size()];
                    tabSupplement_line = supplement_line_names.toArray(tabSupplement_line);
                    // Line supplement names are joined with "+", e.g. "Cheese+Bacon", then the
                    // line comment and the order comment are appended with the localized comment
                    // label.
                    String text_supplement = String.join("+", tabSupplement_line);
                    String comment = "";
                    if (line.getComment() != null && !line.getComment().isEmpty()) {
                        text_supplement += " " + Utils.getIntString("Text.label.comment") + " : " + line.getComment() + " ";
                        // The separate comment field holds only the comments; the line comment
                        // ends with a newline so the global comment starts on the next line.
                        comment += " " + Utils.getIntString("Text.label.comment") + " : " + line.getComment() + "\n";
                    }
                    if (order.getComment() != null && !order.getComment().isEmpty()) {
                        text_supplement += " " + Utils.getIntString("Text.label.comment") + " global: " + order.getComment() + " ";
                        comment += " " + Utils.getIntString("Text.label.comment") + " global: " + order.getComment() + " ";
                    }
                    // kds_v3 uses the three-flag printName variant for the product name.
                    String name_product = kds_v3 ? line.printName(true, true, true) : line.printName();
                    LineView newLine = new LineView(line.getId(), name_product, line.printQuantity(), order.getId(),
                            type_line, status_line,
                            order.getNumberOrder(), order.getSource(), text_supplement, order.getCreated(), order.getBipper(), -1, order.getCanceled(), line.getTimeServed(), number_products, comment);
                    PaneSupplementLine paneSupplement = new PaneSupplementLine()
                            .supplement_line(supplement_line)
                            .refOptions(refOptions)
                            .appConfig(appConfig)
                            .image_ingredient_selected(image_ingredient_selected)
                            .width(WIDTH_SUPPLEMENT)
                            .numberItemByLine(6)
                            .build();
                    newLine.setTextFlowSupplements(paneSupplement);
                    newLine.setColor_line(line.getColor());
                    newLine.setNum_order_source(numero_order);
                    newLine.setType_label(line.getTypeOrder());
                    newLine.setNum_label(order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                    newLine.setRecall_bipper(order.getRecallBipper());
                    newLine.setOrder(orderToprint);
                    newLine.setLine(line);
                    newLine.setName_customer(order.getName_customer());
                    newLine.setPhone_customer(order.getPhone_customer());
                    lines.add(newLine);
                    // Once a row has been added, later rows of the same order carry no order
                    // number.
                    add_num_order = false;
                }

                // Item rows are created with an empty type; the line's type goes to them through
                // setType_order instead.
                type_line = "";

                for (Item item : line.getItemCollection()) {
                    // In kds_v3 each item has its own status; otherwise it inherits the status of
                    // its line's first screen line.
                    String status_item = kds_v3 ? item.getStatus() : status_line;
                    List<String> supplement_items = new ArrayList<>();
                    List<Supplement> supplements_item = new ArrayList<>();
                    List mTextItems = new ArrayList<>();
                    int j = 0;
                    for (Supplement supplement : line.getSupplementCollection()) {
                        // A supplement belongs to this item when its item reference has the same
                        // id as the item.
                        if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                            supplement_items.add(supplement.printName());
                            supplements_item.add((Supplement) supplement.clone());
                        }
                    }

                    for (Supplement supplement : supplements_item) {
                        String string = supplement.printName();
                        if (j < supplements_item.size() - 1)
                            string += "+";
                        Text mText = new Text(string);
                        if (supplement.getBold())
                            mText.setStyle("-fx-font-weight: bold; -fx-text-fill: red !important");
                        mTextItems.add(mText);
                        j++;
                    }

                    numero_order = "";
                    // The item's own supplement list is replaced by the clones matched above, so
                    // the loaded Item is changed in place.
                    item.setSupplementCollection(supplements_item);
                    if (add_num_order)
                        numero_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());
                    numero_order += (line.getPrintWarning() ? "1" : "0");
                    String[] tabSupplement_item = new String[supplement_items.size()];
                    tabSupplement_item = supplement_items.toArray(tabSupplement_item);
                    String text_supplement_item = String.join("+", tabSupplement_item);
                    // The item comment wins over the line comment; only one of them is appended,
                    // while the order comment is appended whenever present.
                    if (item.getComment() != null && !item.getComment().isEmpty()) {
                        text_supplement_item += Utils.getIntString("Text.label.comment") + " : " + item.getComment() + " ";
                    }else if(line.getComment() != null && !line.getComment().isEmpty()) {
                        text_supplement_item += Utils.getIntString("Text.label.comment") + " : " +  line.getComment() + " ";
                    }
                    if (order.getComment() != null && !order.getComment().isEmpty()) {
                        text_supplement_item += Utils.getIntString("Text.label.comment") + " global: " + order.getComment() + " ";
                    }
                    String name_item = kds_v3 ? item.printName(true, true, true) : item.getName();
                    // Item quantity per line unit times the line quantity: 1.5 per unit on a line
                    // of 2 gives 3.0, shown as "3" by printQuantity.
                    double quantity_item = line.getQuantity() * item.getQuantity();
                    // Item rows pass the item id where line rows pass -1, and pass null for the
                    // separate comment field.
                    LineView line_item = new LineView(line.getId(), name_item, printQuantity(quantity_item),
                            order.getId(), type_line, status_item,
                            order.getNumberOrder(), order.getSource(), text_supplement_item, order.getCreated(), order.getBipper(), item.getId(), order.getCanceled(), line.getTimeServed(), number_products, null);
                    line_item.setColor_line(line.getColor());
                    line_item.setNum_order_source(numero_order);
                    line_item.setRecall_bipper(order.getRecallBipper());
                    line_item.setItem(item);
                    line_item.setType_order(line.getTypeOrder());
                    line_item.setSource(source);
                    line_item.setName_customer(order.getName_customer());
                    line_item.setPhone_customer(order.getPhone_customer());
                    line_item.setOrder(orderToprint);
                    PaneSupplementLine paneSupplementItem = new PaneSupplementLine()
                            .supplement_line(supplements_item)
                            .refOptions(refOptions)
                            .appConfig(appConfig)
                            .image_ingredient_selected(image_ingredient_selected)
                            .width(WIDTH_SUPPLEMENT)
                            .numberItemByLine(6)
                            .build();
                    line_item.setTextFlowSupplements(paneSupplementItem);
                    lines.add(line_item);
                    add_num_order = false;
                }
            }
        }
        System.out.println("date end : " + new Date());
        result[1] = lines;
        return result;
    }

    /**
     * When any line is served "later" and the order is not a recall, the order only moves to
     * "finished_later". Otherwise, with tags configured, every line is marked "dressing_finished"
     * by tag and the order becomes "finished" only when no tag line remains unfinished for
     * dressing; without tags it becomes "finished" directly. The update stamp and notification are
     * sent in every case, even when no status changed.
     */
    public void validOrder(OrderInfo order) {
        int nb_laters = 0;
        for (LineOrder lineOrder : order.getLineOrderCollection()) {
            if (lineOrder.getTimeServed() != null && lineOrder.getTimeServed().equals("later"))
                nb_laters++;
        }
        if ((nb_laters > 0) && !order.getRecallBipper())
            orderDao.changeStatusOrder(order.getId(), "finished_later");
        else {
            boolean finished = true;
            if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                for (LineOrder line : order.getLineOrderCollection()) {
                    lineOrderDao.changeStatusByTags(line.getId(), "dressing_finished");
                }
                long tagLineNotFinished = orderDao.getNumberTagNotDressingFinished(order.getId());
                System.out.println("++++++++ tagLineNotFinished : " + tagLineNotFinished);
                if (tagLineNotFinished > 0)
                    finished = false;
            }
            if (finished)
                orderDao.changeStatusOrder(order.getId(), "finished");
        }
        setOrderUpdateDate(order.getId());
    }

    /**
     * result[0] tells whether the order was closed and result[1] whether the request succeeded.
     * Lines served "later" on a non-recall order move it to "closed_later" with result[0] left
     * true. With tags configured and tag lines still unfinished, result[0] is false but result[1]
     * is true, so the update stamp is still written for the tag changes.
     */
    public Object[] closeOrder(OrderInfo order, boolean valid_lines) {
        Object[] result = new Object[2];
        boolean close_order = true, result_request = false;
        int nb_laters = 0;

        for (LineOrder lineOrder : order.getLineOrderCollection()) {
            if (lineOrder.getTimeServed() != null && lineOrder.getTimeServed().equals("later"))
                nb_laters++;
        }
        if ((nb_laters > 0) && !order.getRecallBipper())
            result_request = orderDao.changeStatusOrder(order.getId(), "closed_later");
        else {
            if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
                for (LineOrder line : order.getLineOrderCollection()) {
                    lineOrderDao.changeStatusByTags(line.getId());
                }
                long tagLineNotFinished = orderDao.getNumberTagNotFinished(order.getId());
                System.out.println("++++++++ tagLineNotFinished : " + tagLineNotFinished);
                if (tagLineNotFinished > 0) {
                    close_order = false;
                    result_request = true;
                }
            }

            if (close_order) {
                // closedAt is set on the in-memory order before the DAO call, which receives only
                // the id; sendCloseOrder reads this value.
                order.setClosedAt(new Date());
                result_request = orderDao.closeOrder(order.getId());
            }
        }

        if (result_request)
            setOrderUpdateDate(order.getId());

        result[0] = close_order;
        result[1] = result_request;
        return result;
    }

    public void recallOrder(OrderInfo order) {
        orderDao.recallOrder(order.getId());

        setOrderUpdateDate(order.getId());
    }

    /**
     * A status of "closed" goes through the close query and sets closedAt; any other status is
     * written as given. With tags configured, nothing is written while tag lines remain unfinished
     * and the method returns false.
     */
    public boolean changeStatusOrder(OrderInfo order, String status) {
        boolean result_request = false;
        boolean close = true;
        if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
            for (LineOrder line : order.getLineOrderCollection()) {
                lineOrderDao.changeStatusByTags(line.getId());
            }
            long tagLineNotFinished = orderDao.getNumberTagNotFinished(order.getId());
            System.out.println("++++++++ tagLineNotFinished : " + tagLineNotFinished);
            if (tagLineNotFinished > 0)
                close = false;
        }
        if (close) {
            if (status.equals("closed")) {
                order.setClosedAt(new Date());
                result_request = orderDao.closeOrder(order.getId());
            } else result_request = orderDao.changeStatusOrder(order.getId(), status);
            if (result_request)
                setOrderUpdateDate(order.getId());
        }


        return result_request;
    }

    /**
     * Stable partition: lines whose type equals "Sur Place" ignoring case come first, all others
     * after, each group keeping its original order; [Emporter A, Sur Place B, Emporter C] becomes
     * [B, A, C]. Lines with no type are given the order's type first, which changes them in place.
     */
    private List<LineOrder> sortLines(OrderInfo order) {
        List<LineOrder> lines = new ArrayList<>();
        List<LineOrder> lines_sp = new ArrayList<>();
        List<LineOrder> lines_emp = new ArrayList<>();
        for (LineOrder line : order.getLineOrderCollection()) {
            if (line.getTypeOrder() == null)
                line.setTypeOrder(order.getType());
            if (line.getTypeOrder() != null && line.getTypeOrder().equalsIgnoreCase("Sur Place"))
                lines_sp.add(line);
            else lines_emp.add(line);
        }

        lines.addAll(lines_sp);
        lines.addAll(lines_emp);

        return lines;
    }

    public void cancelAllOrders() {
        orderDao.cancelAllOrders();
    }

    /**
     * Deletes screen lines, tag lines, screen items, supplements and items before lines, and lines
     * before orders, so records that point to a line or an order are removed ahead of it.
     */
    public void deleteAllOrders() {
        screenLineDao.deleteAllScreenLine();
        mTagLineDao.deleteAllTagLine();
        orderDao.deleteAllScreenItem();
        supplementDao.deleteAllSupplement();
        itemDao.deleteAllItem();
        lineOrderDao.deleteAllLine();
        orderDao.deleteAllOrders();
    }

    public Date lastUpdateAt() {
        return orderDao.getLastUpdatedOrderDate();
    }

    /**
     * Most write methods end here: the order's update date is stamped, then a notification is sent
     * through the notification service.
     */
    public void setOrderUpdateDate(Integer id) {
        orderDao.setOrderUpdateDate(id);
        mNotificationClientService.sendNotificationMysql();
    }

    /**
     * Cutoff is now minus one calendar day at the same time of day; the tables are cleared in the
     * same sequence as deleteAllOrders, ending with the orders.
     */
    public void deleteOldOrders() {
        System.out.println("deleteOldOrders?");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        // cal is not changed between calls, so every delete uses the same cutoff instant.
        screenLineDao.deleteOldIScreenLine(cal.getTime());
        mTagLineDao.deleteOldITagLine(cal.getTime());
        orderDao.deleteOldScreenItem(cal.getTime());
        supplementDao.deleteOldSupplement(cal.getTime());
        itemDao.deleteOldItems(cal.getTime());
        lineOrderDao.deleteOldLines(cal.getTime());
        orderDao.deleteOldOrders(cal.getTime());
    }

    /**
     * Same delete sequence as deleteAllOrders, scoped to one order's id.
     */
    public void deletOrder(OrderInfo order) {
        screenLineDao.deleteScreenLine(order.getId());
        mTagLineDao.deleteTagLine(order.getId());
        orderDao.deleteScreenItem(order.getId());
        supplementDao.deleteSupplement(order.getId());
        itemDao.deleteItems(order.getId());
        lineOrderDao.deleteLines(order.getId());
        orderDao.deleteOrder(order.getId());
    }

    public void changeStatusDressage(OrderInfo order) {
        orderDao.changeStatusDressage(order.getId());
        setOrderUpdateDate(order.getId());
    }

    /**
     * Calls the per-screen overload once for each configured call-screen address, passing port,
     * add-hour flag and screen id; does nothing when the list is null or empty.
     */
    public void callServiceSendOrder(OrderInfo order, AppConfig appConfig) {
        if (appConfig.getListScreenCallIp() != null && !appConfig.getListScreenCallIp().isEmpty()) {
            for (String screen_call_ip : appConfig.getListScreenCallIp()) {
                System.out.println("screen_call_ip : " + screen_call_ip);
                callServiceSendOrder(order, screen_call_ip, appConfig.getScreenCallPort(), appConfig.isAddHourToNumberOrder(), appConfig.getScreenCallId());
            }
        }
    }

    /**
     * Maps the order type to the call-screen code by exact, case-sensitive match: "Uber Eats"
     * gives "1", "Delivero" "2", "Just Eat" "3"; every other value, null included, gives "0".
     */
    private String getKeyTypeOrder(OrderInfo order) {
        String type = "0";
        if (order.getType() != null)
            switch (order.getType()) {
                case "Sur Place":
                    type = "0";
                    break;
                case "A Emporter":
                    type = "0";
                    break;
                case "Uber Eats":
                    type = "1";
                    break;
                case "Delivero":
                    type = "2";
                    break;
                case "En Livraison":
                    type = "0";
                    break;
                case "Just Eat":
                    type = "3";
                    break;
                default:
            }
        return type;
    }

    /**
     * Posts the order to port 9097 at the given host when the order is ready: date_start is the
     * creation time in milliseconds, date_end and closing_time are 0, and preparation_time is
     * readyAt minus created; ready 8 minutes 30 seconds after creation gives 510000. created and
     * readyAt must be set. Network errors surface as IOException, and org.json's getString throws
     * if the response has no "error" key.
     */
    public void sendCallClient(OrderInfo order, String ip_address) throws IOException {
        if (ip_address != null) {
            JSONObject jsonOrder = new JSONObject();
            jsonOrder.put("order_id", order.getIdTicket());
            jsonOrder.put("date_start", order.getCreated().getTime());
            jsonOrder.put("date_end", 0);
            jsonOrder.put("closing_time", 0);
            jsonOrder.put("preparation_time", order.getReadyAt().getTime() - order.getCreated().getTime());

            int number_products = 0;
            if (order.getLineOrderCollection() != null) {
                for (LineOrder line : order.getLineOrderCollection()) {
                    // number_products sums the quantities of the order's current lines; lines of 1
                    // and 2 give 3.
                    number_products += line.getQuantity();
                }
            }
            jsonOrder.put("number_products", number_products);
            String url = "http://" + ip_address + ":9097/newItems/suiviOrderKitchen";
            // A new OkHttpClient is built for every call.
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, jsonOrder.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();

            String reponse = response.body().string();
            JSONObject jsonResponse = new JSONObject(reponse);
            System.out.println("jsonResponse.getString(\"error\") : " + jsonResponse.getString("error"));
        }
    }

    /**
     * Posts the closed order to the same host and port: closing_time is now minus readyAt, or
     * minus updatedAt when readyAt is null, and preparation_time is closedAt minus created.
     * closedAt must already be set, for example by closeOrder or changeStatusOrder with "closed".
     */
    public void sendCloseOrder(OrderInfo order, String ip_address) throws IOException {
        if (ip_address != null) {
            Long closing_time = new Date().getTime() - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
            JSONObject jsonOrder = new JSONObject();
            jsonOrder.put("order_id", order.getIdTicket());

            jsonOrder.put("date_end", order.getClosedAt().getTime());
            jsonOrder.put("closing_time", closing_time);
            jsonOrder.put("date_start", order.getCreated().getTime());
            jsonOrder.put("preparation_time", order.getClosedAt().getTime() - order.getCreated().getTime());

            int number_products = 0;
            if (order.getLineOrderCollection() != null) {
                for (LineOrder line : order.getLineOrderCollection()) {
                    number_products += line.getQuantity();
                }
            }
            jsonOrder.put("number_products", number_products);
            String url = "http://" + ip_address + ":9097/newItems/closeOrderKitchen";
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, jsonOrder.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();

            String reponse = response.body().string();
            JSONObject jsonResponse = new JSONObject(reponse);
            System.out.println("jsonResponse.getString(\"error\") : " + jsonResponse.getString("error"));
        }
    }

    /**
     * With tags configured, every line is marked ready by tag and the order is marked ready only
     * when no tag line remains not ready. readyAt is set in memory before the DAO call, and the
     * update stamp is written only when that call succeeds.
     */
    public void readyOrder(OrderInfo order) {
        boolean ready = true;
        if (Utils.tags_numbers != null && !Utils.tags_numbers.isEmpty()) {
            for (LineOrder line : order.getLineOrderCollection()) {
                lineOrderDao.setReadyByTag(line.getId());
            }
            long tagLineNotReady = orderDao.getNumberTagNotReady(order.getId());
            System.out.println("++++++++ tagLineNotFinished : " + tagLineNotReady);
            if (tagLineNotReady > 0)
                ready = false;
        }
        if (ready) {
            order.setReadyAt(new Date());
            boolean result_request = orderDao.readyOrder(order.getId());
            if (result_request)
                setOrderUpdateDate(order.getId());
        }
    }

    public void updateNumTimesCalled(OrderInfo order) {
        orderDao.setNumTimesCalled(order);
    }

    /**
     * Replaces the line's supplements with those from the DAO, multiplying each quantity by the
     * line's quantity: 2 per unit on a line of 3 gives 6. A null DAO result leaves the line
     * untouched.
     */
    public void setSupplements(LineOrder line, boolean ingredient_included) {
        List<Supplement> supplementCollection = supplementDao.getSupplements(line.getId(), ingredient_included);
        if (supplementCollection != null) {
            for (Supplement supplement : supplementCollection) {
                supplement.setQuantity(supplement.getQuantity() * line.getQuantity());
            }
            line.setSupplementCollection(supplementCollection);
        }
    }

    /**
     * Same as setSupplements but reads from the tracking supplement query.
     */
    public void setSupplementsSui(LineOrder line, boolean ingredient_included) {
        List<Supplement> supplementCollection = supplementDao.getSupplementsSuivi(line.getId(), ingredient_included);
        if (supplementCollection != null) {
            for (Supplement supplement : supplementCollection) {
                supplement.setQuantity(supplement.getQuantity() * line.getQuantity());
            }
            line.setSupplementCollection(supplementCollection);
        }
    }

    /**
     * Marks the line and its screen lines "finished", validates its supplements and items, updates
     * its print count, then stamps the parent order; one timestamp is shared by the line update.
     */
    public void validLine(LineOrder line) {
        System.out.println("valid line");
        Date updatedAt = new Date();
        lineOrderDao.changeStatusLine(line.getId(), "finished", updatedAt);
        lineOrderDao.changeStatusScreenLine(line.getId(), "finished");
        supplementDao.validSupplement(line.getId());
        itemDao.validItems(line.getId());
        lineOrderDao.setNbPrint(line.getId());
        setOrderUpdateDate(line.getIdOrder().getId());
    }

    /**
     * Aggregates unfinished lines and items into Product entries: an entry that getProduct accepts
     * and that has no excluded ingredients adds its quantity to the matching product, otherwise it
     * starts a new product. Each product then gets number_products, the total over all products
     * with the same product id, and the list is sorted by order id. With group_by_order false, the
     * same product from different orders can merge.
     */
    public List<Product> getProductsOrders(String type_orders, Date myDate, boolean ingredient_included, boolean filter_by_valid, boolean filter_request_by_state, int max_product, boolean addHourToNumber, boolean group_by_order, List<String> types_order, boolean show_ready_orders) {
        // 0 is passed where getAllProductsOrders passes its max_result.
        List<LineOrder> lines = lineOrderDao.getNotFinishedLines(filter_request_by_state, types_order, show_ready_orders, 0);
        System.out.println("++++++++ lines : " + lines);
        if (lines != null) {
            for (LineOrder line : lines) {
                if (line.getScreenLineCollection() != null)
                    line.getScreenLineCollection().clear();
                if (line.getSupplementCollection() != null)
                    line.getSupplementCollection().clear();
                if (line.getItemCollection() != null && line.getItemCollection().size() > 0)
                    line.getItemCollection().clear();
                List<ScreenLineNew> screensLine = screenLineDao.getScreensLine(line.getId());
                if (screensLine != null)
                    line.setScreenLineCollection(screensLine);
                List<Supplement> supplements = supplementDao.getSupplements(line.getId(), ingredient_included);
                if (supplements != null)
                    line.setSupplementCollection(supplements);
            }
        }
        List<Item> items = itemDao.getNoFinishedItems(filter_request_by_state, types_order, show_ready_orders, 0);
        System.out.println("++++++++++++++++ items : " + items);
        List<Product> products = new ArrayList<>();
        int id_product = 0;
        if (lines != null) {
            for (LineOrder line : lines) {

                int idOrder = line.getIdOrder().getId();
                String num_order = "";
                String status_line = "";
                num_order = line.getIdOrder().getNumOrder(addHourToNumber);
                // Only the first screen line's status is used; without screen lines the status is
                // empty.
                if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {
                    ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
                    screensLine = line.getScreenLineCollection().toArray(screensLine);
                    status_line = screensLine[0].getStatus();
                }
                // Lines without excluded ingredients are merged into a matching product
                Product oldProduct = getProduct(line.getId_product(), idOrder, status_line, products, line.getUpdatedAt(), filter_by_valid, line.getSizeProduct(), max_product, group_by_order, line.getId_global_product());
                // The incoming line must itself have no excluded ingredients; getProduct only
                // checks the existing product's flag.
                if (oldProduct != null && line.getExcludedIngredients().isEmpty()) {
                    oldProduct.setQuantity(oldProduct.getQuantity()
                            + line.getQuantity());
                    oldProduct.getLines().add(line);
                } else {
                    // Products get sequential ids 0, 1, 2 from id_product; a product created with
                    // excluded ingredients is flagged so getProduct never merges anything into it.
                    products.add(new Product(id_product++, line, null, line.getName(), line.getQuantity(), line.getImage_path(),
                            line.getId_product(), !line.getExcludedIngredients().isEmpty(),
                            line.getExcludedIngredients(), status_line, line.getSizeProduct(), line.getAlias(), line.isTop_product(), idOrder, num_order, line.getId_global_product()));
                }
            }
        }

        if (items != null) {
            for (Item item : items) {
                int idOrder = item.getIdLine().getIdOrder().getId();
                String num_order = "";
                num_order = item.getIdLine().getIdOrder().getNumOrder(addHourToNumber);
                Product oldProduct = getProduct(item.getId_product(), idOrder, item.getStatus(), products, item.getUpdatedAt(), filter_by_valid, null, max_product, group_by_order, item.getId_global_product());
                if (oldProduct != null && item.getExcludedIngredients().isEmpty()) {
                    // Item quantity is scaled by its parent line's quantity: 2 per menu on a line
                    // of 3 menus adds 6.
                    oldProduct.setQuantity(oldProduct.getQuantity()
                            + item.getQuantity() * item.getIdLine().getQuantity());
                    oldProduct.getItems().add(item);
                } else {
                    Product product = new Product(id_product++, null, item, item.getName(), item.getQuantity() * item.getIdLine().getQuantity(), item.getImage_path(),
                            item.getId_product(), !item.getExcludedIngredients().isEmpty(),
                            item.getExcludedIngredients(), item.getStatus(), null, item.getAlias(), item.isTop_product(), idOrder, num_order, item.getId_global_product());
                    products.add(product);
                }
            }
        }

        for (Product product : products) {
            // Each call scans the whole list, so this step is quadratic in the number of products.
            product.setNumber_products(getNumberProducts(product.getId_product(), products));
        }

        // Collections.sort is stable, so products of the same order keep their creation order,
        // line-based products before item-based ones.
        Collections.sort(products, new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {

                // for ascending order
                return p1.getIdOrder() - p2.getIdOrder();
            }
        });

        return products;
    }

    /**
     * Returns the first product that has the same id (by product id or global id through
     * hasSameId) and belongs to the same order, unless group_by_order is false. With
     * filter_by_valid it must also share the state and the update time, both null or equal in
     * milliseconds. Sizes must match ignoring case, null and empty being treated alike. The
     * product must have no excluded ingredients and a quantity below max_product unless it is a
     * top product; with max_product 5, a product holding 5 no longer matches and the next unit
     * starts a new product.
     */
    private Product getProduct(int id_product, int idOrder, String state, List<Product> products, Date updateAt, boolean filter_by_valid,
                               String size_product, int max_product, boolean group_by_order, String id_global_product) {
        for (Product oldProduct : products) {
            if (oldProduct.hasSameId(id_product, id_global_product) && (oldProduct.getIdOrder() == idOrder || !group_by_order) &&
                    (!filter_by_valid || ((oldProduct.getState().equals(state)
                            && ((updateAt == null && oldProduct.getUpdatedAt() == null) || (updateAt != null && oldProduct.getUpdatedAt() != null && oldProduct.getUpdatedAt().getTime() == updateAt.getTime()))))) &&
                    (((size_product == null || size_product.isEmpty()) && (oldProduct.getSize_product() == null || oldProduct.getSize_product().isEmpty())) ||
                            (size_product != null && oldProduct.getSize_product() != null && size_product.equalsIgnoreCase(oldProduct.getSize_product())))
                    && !oldProduct.isHas_different_ingredient() && (oldProduct.getQuantity() < max_product || oldProduct.isTop_product())) {
                return oldProduct;
            }
        }
        return null;
    }

    /**
     * "orders_later" or a recalled order loads later-served lines for the screen; otherwise
     * not-later lines are loaded with the test_state flag. Every returned line is then given
     * number_products, the sum of all returned line quantities, and its screens, items and
     * supplements are reloaded.
     */
    private List<LineOrder> getLines(int id_order, String type_orders, boolean recall_bipper, boolean load_supplement_items, boolean ingredient_included, boolean test_state, boolean setQuantitySupplement) {
        List<LineOrder> lines = null;
        if (type_orders != null && type_orders.equals("orders_later"))
            lines = lineOrderDao.getLinesLaterByScreen(id_order);
        else {
            if (recall_bipper) {
                lines = lineOrderDao.getLinesLaterByScreen(id_order);
            } else {
                lines = lineOrderDao.getLinesNolater(id_order, test_state);
            }
        }
        if (lines != null) {
            int number_products = 0;
            for (LineOrder line : lines) {
                // Quantities 1, 2 and 2 give number_products 5 on each of the three lines.
                number_products += line.getQuantity();
            }
            for (LineOrder line : lines) {
                line.setNumber_products(number_products);
                if (line.getScreenLineCollection() != null)
                    line.getScreenLineCollection().clear();
                if (line.getSupplementCollection() != null)
                    line.getSupplementCollection().clear();
                if (line.getItemCollection() != null && line.getItemCollection().size() > 0)
                    line.getItemCollection().clear();
                List<ScreenLineNew> screensLine = screenLineDao.getScreensLine(line.getId());
                if (screensLine != null)
                    line.setScreenLineCollection(screensLine);

                List<Item> items = itemDao.getItems(line.getId());
                if (items != null) {
                    // With load_supplement_items false, item supplement lists are emptied and only
                    // the line-level supplements remain.
                    if (!load_supplement_items) {
                        for (Item item : items)
                            item.getSupplementCollection().clear();
                    }
                    line.setItemCollection(items);
                }
                List<Supplement> supplements = supplementDao.getSupplements(line.getId(), ingredient_included);
                // With setQuantitySupplement each supplement quantity is multiplied by the line's
                // quantity, as in setSupplements.
                if (setQuantitySupplement) {
                    for (Supplement supplement : supplements)
                        supplement.setQuantity(supplement.getQuantity() * line.getQuantity());
                }

                if (supplements != null)
                    line.setSupplementCollection(supplements);
            }
        }

        return lines;
    }

    /**
     * Loads orders in non-kds mode with no paging window (0, 0), test_state false and item
     * supplements left out, then prepares them for display. Lines are sorted eat-in first, the
     * order's number_products is summed from the allLines snapshot, and each line gets a
     * back-reference to its order, the order's creation date and the status of its first screen
     * line ("" when none). Items also take the order's creation date.
     */
    public List<OrderInfo> getOrders(String type_orders, Date myDate, boolean ingredient_included, HashMap<String, SoftReference> refOptions, AppConfig appConfig, Image image_ingredient_selected, List<String> types_order, boolean setQuantitySupplement, boolean show_ready_orders) {
        List<OrderInfo> orders = getOrders(type_orders, myDate, ingredient_included, false, false, types_order, false, 0, 0, setQuantitySupplement, show_ready_orders);

        for (OrderInfo order : orders) {
            List<LineOrder> lines_after_sort = sortLines(order);
            List<LineOrder> all_lines = order.getAllLines();
            order.setLineOrderCollection(lines_after_sort);
            int number_products = 0;
            if (all_lines != null) {
                for (LineOrder line : all_lines) {
                    number_products += line.getQuantity();
                }

            }
            order.setNumber_products(number_products);
            for (LineOrder line : order.getLineOrderCollection()) {
                line.setIdOrder(order);
                line.setCreated(order.getCreated());
                System.out.println("++++++++++++++ line created : " + line.getCreated());
                String status_line = "";
                if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {
                    ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
                    screensLine = line.getScreenLineCollection().toArray(screensLine);
                    status_line = screensLine[0].getStatus();
                }
                line.setStatus(status_line);
                for (Item item : line.getItemCollection()) {
                    item.setCreated(order.getCreated());
                }
            }
        }

        return orders;
    }

    public void changeStatusLinesByOrder(OrderInfo order, String state) {
        lineOrderDao.changeStatusLinesByOrder(order.getId(), state);
        lineOrderDao.changeStatusScreenLinesByOrder(order.getId(), state);
        setOrderUpdateDate(order.getId());
    }

    public Date lastUpdateAtWithoutFilter() {
        return orderDao.getLastUpdatedOrderDateWithoutFilter();
    }

    /**
     * Same query choice as getOrdersPending, but returns the orders without cloning, reloading or
     * filtering their lines.
     */
    public List<OrderInfo> getOrderPending(String type_orders, List<String> type_order, boolean show_ready_orders) {
        if (type_orders != null && type_orders.equals("orders_later"))
            return orderDao.getOrdersLaters_Pending(type_order);
        else return orderDao.getOrdersByLine(type_order, show_ready_orders);
    }

    public long getNumberClosedOrdersByDate(Date myDate, List<String> types_order) {
        long number_order = orderDao.getNumberClosedOrdersByDate(myDate, types_order);
        return number_order;
    }

    /**
     * Failures are logged and not rethrown, so one unreachable screen does not stop the loop over
     * the other screens. A null screen id is sent as an empty string; the customer's name is
     * URL-encoded.
     */
    public void callServiceSendOrder(OrderInfo order, String screen_call_ip, String screen_call_port, boolean add_hour, String screen_call_id) {
        try {
            // Only the customer name is URL-encoded; the order number and type code are placed in
            // the query string as they are.
            String num_order = order.getNumOrder(add_hour);
            String name_customer = order.getName_customer() == null ? "" : URLEncoder.encode(order.getName_customer(), StandardCharsets.UTF_8);
            String keySecurity = screen_call_id == null ? "" : screen_call_id;
            String type = getKeyTypeOrder(order);
            String url_base = "http://" + screen_call_ip + ":" + screen_call_port + "/new_order?number=" + num_order + "&type=" + type + "&client=" + name_customer + "&id=" + keySecurity;
            System.out.println("+++++++++++ url_base : " + url_base);
            URL url = new URL(url_base);

            URLConnection urlConn = url.openConnection();

            // The whole response is read and parsed as JSON; a body that is not JSON throws and
            // ends up in the catch below like a network failure.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();

            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            JSONObject data = new JSONObject(s.toString());
            System.out.println("+++++++++++++ data : " + data);
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Sums the quantities of every product sharing the product id, across all orders: two products
     * of id 7 with quantities 2 and 3 give 5 to both.
     */
    private int getNumberProducts(int id_product, List<Product> products) {
        int number_products = 0;
        for (Product product : products) {
            if (id_product == product.getId_product()) {
                number_products += product.getQuantity();
            }
        }
        return number_products;
    }

    /**
     * Replaces the order's lines with every line from getAllLines; a null result leaves the order
     * with an empty list.
     */
    public void setAllLines(OrderInfo order) {
        order.getLineOrderCollection().clear();
        List<LineOrder> lines = lineOrderDao.getAllLines(order.getId());
        if (lines != null)
            order.setLineOrderCollection(lines);
    }

    /**
     * Variant of getProductsOrders that always groups per order, passes max_result to both the
     * line and the item query, and builds line products with the line's supplements. Its
     * nine-argument getProduct also refuses to merge into a product that carries supplements.
     */
    public List<Product> getAllProductsOrders(String type_orders, Date myDate, boolean ingredient_included, boolean filter_by_valid,
                                              boolean filter_request_by_state, int max_product, boolean addHourToNumber, List<String> types_order, boolean show_ready_orders, int max_result) {
        List<LineOrder> lines = lineOrderDao.getNotFinishedLines(filter_request_by_state, types_order, show_ready_orders, max_result);
        if (lines != null) {
            for (LineOrder line : lines) {
                if (line.getScreenLineCollection() != null)
                    line.getScreenLineCollection().clear();

                if (line.getSupplementCollection() != null)
                    line.getSupplementCollection().clear();
                if (line.getItemCollection() != null && line.getItemCollection().size() > 0)
                    line.getItemCollection().clear();
                List<ScreenLineNew> screensLine = screenLineDao.getScreensLine(line.getId());
                if (screensLine != null)
                    line.setScreenLineCollection(screensLine);
                List<Supplement> supplements = supplementDao.getSupplements(line.getId(), ingredient_included);
                if (supplements != null)
                    line.setSupplementCollection(supplements);
            }
        }

        List<Item> items = itemDao.getNoFinishedItems(filter_request_by_state, types_order, show_ready_orders, max_result);
        System.out.println("++++++++++++++++ items : " + items);
        List<Product> products = new ArrayList<>();
        int id_product = 0;
        if (lines != null) {
            for (LineOrder line : lines) {
                String status_line = "";
                if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {
                    ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
                    screensLine = line.getScreenLineCollection().toArray(screensLine);
                    status_line = screensLine[0].getStatus();
                }

                int idOrder = line.getIdOrder().getId();
                String num_order = "";
                num_order = line.getIdOrder().getNumOrder(addHourToNumber);

                // The nine-argument getProduct is used, so products only merge within the same
                // order.
                Product oldProduct = getProduct(line.getId_product(), idOrder, status_line, products, line.getUpdatedAt(), filter_by_valid, line.getSizeProduct(), max_product, line.getId_global_product());
                if (oldProduct != null && line.getExcludedIngredients().isEmpty()) {
                    oldProduct.setQuantity(oldProduct.getQuantity()
                            + line.getQuantity());
                    oldProduct.getLines().add(line);
                } else {
                    products.add(new Product(id_product++, line, null, line.getName(), line.getQuantity(), line.getImage_path(),
                            line.getId_product(), !line.getExcludedIngredients().isEmpty(),
                            line.getExcludedIngredients(), status_line, line.getSizeProduct(), line.getAlias(), line.isTop_product(), idOrder, num_order, line.getSupplements(), line.getId_global_product()));
                }
            }
        }

        if (items != null) {
            for (Item item : items) {
                int idOrder = item.getIdLine().getIdOrder().getId();
                String num_order = "";
                num_order = item.getIdLine().getIdOrder().getNumOrder(addHourToNumber);
                Product oldProduct = getProduct(item.getId_product(), idOrder, item.getStatus(), products, item.getUpdatedAt(), filter_by_valid, null, max_product, item.getId_global_product());
                if (oldProduct != null && item.getExcludedIngredients().isEmpty()) {
                    oldProduct.setQuantity(oldProduct.getQuantity()
                            + item.getQuantity() * item.getIdLine().getQuantity());
                    oldProduct.getItems().add(item);
                } else {
                    Product product = new Product(id_product++, null, item, item.getName(), item.getQuantity() * item.getIdLine().getQuantity(), item.getImage_path(),
                            item.getId_product(), !item.getExcludedIngredients().isEmpty(),
                            item.getExcludedIngredients(), item.getStatus(), null, item.getAlias(), item.isTop_product(), idOrder, num_order, item.getId_global_product());
                    products.add(product);
                }
            }
        }

        for (Product product : products) {
            product.setNumber_products(getNumberProducts(product.getId_product(), products));
        }

        Collections.sort(products, new Comparator<Product>() {
            @Override
            public int compare(Product p1, Product p2) {
                return p1.getIdOrder() - p2.getIdOrder();
            }
        });

        return products;
    }

    /**
     * Same tests as the ten-argument getProduct, except that the order id must always match and a
     * product flagged as having supplements never matches.
     */
    private Product getProduct(int id_product, int idOrder, String state, List<Product> products, Date updateAt, boolean filter_by_valid,
                               String size_product, int max_product, String id_global_product) {
        for (Product oldProduct : products) {
            if (oldProduct.hasSameId(id_product, id_global_product) && oldProduct.getIdOrder() == idOrder &&
                    (!filter_by_valid || ((oldProduct.getState().equals(state)
                            && ((updateAt == null && oldProduct.getUpdatedAt() == null) || (updateAt != null && oldProduct.getUpdatedAt() != null && oldProduct.getUpdatedAt().getTime() == updateAt.getTime()))))) &&
                    (((size_product == null || size_product.isEmpty()) && (oldProduct.getSize_product() == null || oldProduct.getSize_product().isEmpty())) ||
                            (size_product != null && oldProduct.getSize_product() != null && size_product.equalsIgnoreCase(oldProduct.getSize_product())))
                    && !oldProduct.isHas_different_ingredient() && (oldProduct.getQuantity() < max_product || oldProduct.isTop_product())
                    && !oldProduct.isExist_supplement()) {
                return oldProduct;
            }
        }
        return null;
    }

    public long getNumberOrders(List<String> typesOrder) {
        long number_order = orderDao.getNumberOrders(typesOrder);
        return number_order;
    }

    /**
     * Builds one display row per aggregated product, using filter_by_valid true and group_by_order
     * true with the remaining filters from appConfig. A product built from lines takes its row
     * from its first line; otherwise the row comes from its first item, and products with neither
     * produce no row.
     */
    public List<LineView> getProductsOrders(String type_orders, Date myDate, boolean ingredient_included, HashMap<String, SoftReference> refOptions, AppConfig appConfig, Image image_ingredient_selected, List<String> types_order, boolean test_state) {
        List<LineView> lines = new ArrayList<>();
        List<Product> products = getProductsOrders(type_orders, myDate, appConfig.isIngredientIncluded(), true, appConfig.isFilterByValid(), appConfig.getMaxProduct(), appConfig.isAddHourToNumberOrder(), true, types_order, appConfig.isShow_ready_orders());

        for (Product product : products) {
            LineOrder line = product.getLines() != null && !product.getLines().isEmpty() && product.getLines().get(0) != null
                    ? (LineOrder) product.getLines().get(0) : null;
            if (line != null) {
                OrderInfo order = line.getIdOrder();

                String status_line = "";
                if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {
                    ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
                    screensLine = line.getScreenLineCollection().toArray(screensLine);
                    status_line = screensLine[0].getStatus();
                }

                List<Supplement> supplement_line = new ArrayList<>();
                for (Supplement supplement : line.getSupplementCollection()) {
                    // Only line-level supplements, those with no item id, go into the pane.
                    if (supplement.getIdItem() == null)
                        supplement_line.add(supplement);
                }
                String numero_order = "";
                String type_line = line.getTypeOrder();
                numero_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());

                String numero_order_print = line.getPrintWarning() ? "1" : "0";
                numero_order += numero_order_print;
                // The text stays empty here; supplements are shown only through the pane built
                // below.
                String text_supplement = "";
                List mTextLines = new ArrayList();
                int i = 0;
                for (Supplement supplement : supplement_line) {
                    String string = supplement.printName();
                    if (i < supplement_line.size() - 1)
                        string += "+";
                    Text mText = new Text(string);
                    if (supplement.getBold())
                        mText.setStyle("-fx-font-weight: bold; -fx-text-fill: red !important");
                    mTextLines.add(mText);
                    i++;
                }
                // number_products is passed as 0 and the comment as null for product rows.
                LineView newLine = new LineView(line.getId(), line.printName(), line.printQuantity(), order.getId(), type_line, status_line,
                        order.getNumberOrder(), order.getSource(), text_supplement, order.getCreated(), order.getBipper(), -1, order.getCanceled(), line.getTimeServed(), 0, null);
                PaneSupplementLine paneSupplement = new PaneSupplementLine()
                        .supplement_line(supplement_line)
                        .refOptions(refOptions)
                        .appConfig(appConfig)
                        .image_ingredient_selected(image_ingredient_selected)
                        .width(WIDTH_SUPPLEMENT)
                        .numberItemByLine(6)
                        .build();
                newLine.setTextFlowSupplements(paneSupplement);
                newLine.setColor_line(line.getColor());
                newLine.setNum_order_source(numero_order);
                newLine.setType_label(line.getTypeOrder());
                newLine.setNum_label(order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                newLine.setRecall_bipper(order.getRecallBipper());
                newLine.setLine(line);
                lines.add(newLine);
            } else {
                Item item = product.getItems() != null && !product.getItems().isEmpty() && product.getItems().get(0) != null
                        ? (Item) product.getItems().get(0) : null;
                if (item != null) {
                    OrderInfo order = item.getIdLine().getIdOrder();
                    String status_item = item.getStatus();
                    List<String> supplement_items = new ArrayList<>();
                    List<Supplement> supplements_item = new ArrayList<>();
                    List mTextItems = new ArrayList<>();
                    int j = 0;
                    // The item's own supplement list is filtered again to those whose item id
                    // matches this item.
                    for (Supplement supplement : item.getSupplementCollection()) {
                        if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                            supplement_items.add(supplement.printName());
                            supplements_item.add((Supplement) supplement.clone());
                        }
                    }

                    for (Supplement supplement : supplements_item) {
                        String string = supplement.printName();
                        if (j < supplements_item.size() - 1)
                            string += "+";
                        Text mText = new Text(string);
                        if (supplement.getBold())
                            mText.setStyle("-fx-font-weight: bold; -fx-text-fill: red !important");
                        mTextItems.add(mText);
                        j++;
                    }

                    item.setSupplementCollection(supplements_item);
                    String numero_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());

                    String[] tabSupplement_item = new String[supplement_items.size()];
                    tabSupplement_item = supplement_items.toArray(tabSupplement_item);
                    String text_supplement_item = String.join("+", tabSupplement_item);
                    // Item rows here use the item's own printQuantity and the order's type, and
                    // take time served from the item's parent line.
                    LineView line_item = new LineView(item.getIdLine().getId(), item.getName(), item.printQuantity(),
                            order.getId(), order.getType(), status_item,
                            order.getNumberOrder(), order.getSource(), text_supplement_item, order.getCreated(), order.getBipper(), item.getId(), order.getCanceled(), item.getIdLine().getTimeServed(), 0, null);
                    line_item.setColor_line(item.getIdLine().getColor());
                    line_item.setNum_order_source(numero_order);
                    line_item.setRecall_bipper(order.getRecallBipper());
                    line_item.setItem(item);
                    line_item.setType_order(item.getIdLine().getTypeOrder());

                    PaneSupplementLine paneSupplementItem = new PaneSupplementLine()
                            .supplement_line(supplements_item)
                            .refOptions(refOptions)
                            .appConfig(appConfig)
                            .image_ingredient_selected(image_ingredient_selected)
                            .width(WIDTH_SUPPLEMENT)
                            .numberItemByLine(6)
                            .build();
                    line_item.setTextFlowSupplements(paneSupplementItem);
                    lines.add(line_item);
                }
            }
        }

        return lines;
    }

    /**
     * Whole values drop the decimal part: 3.0 gives "3", while 2.5 stays "2.5".
     */
    public String printQuantity(double quantity) {
        if (quantity == Math.round(quantity))
            return String.valueOf((int) quantity);
        else return String.valueOf(quantity);
    }

    public OrderInfo getOrder(int idOrder) {
        return orderDao.getOrder(idOrder);
    }

    /**
     * Delegates with max_result 0.
     */
    public List<Product> getAllProductsOrders(String type_orders, Date myDate, boolean ingredient_included, boolean filter_by_valid, boolean filter_request_by_state, int max_product, boolean addHourToNumber, List<String> types_order, boolean show_ready_orders) {
        return getAllProductsOrders(type_orders, myDate, ingredient_included, filter_by_valid, filter_request_by_state, max_product, addHourToNumber, types_order, show_ready_orders, 0);
    }

    /**
     * Sends a GET for the restaurant identified by Siret to the kiosk API and reads "lat" and
     * "lng" as strings parsed to Double. A non-200 status or empty body gives 0.0 for both, a null
     * Siret gives an empty map, and any exception is logged and the map returned as filled so far.
     */
    public HashMap<String, Double> getSpatialCoordinates(String Siret) {
        HashMap<String, Double> restoCoordinates = new HashMap<>();
        String url = ConfigurationManager.INSTANCE.appConfig.getKioskApiUrl() + "/api/v1/restos/findOneRestaurantCheckCaisse/" + Siret;
        try {
            Double latitude;
            Double longitude;
            String response_body;
            if (Siret != null) {
                System.out.println("++++++++++++Siret: " + Siret);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                Request request = new Request.Builder().
                        url(url).
                        method("GET", null).
                        build();
                Response response = client.newCall(request).execute();
                response_body = response.body().string();
                System.out.println("++++++++++++++++ responseCode  GET STATUS CLICKCOLLECT " + response.code());
                if (response.code() == 200 && response_body != null && !response_body.trim().isEmpty()) {
                    JSONObject jsonResponse = new JSONObject(response_body);
                    latitude = Double.valueOf(jsonResponse.getString("lat"));
                    longitude = Double.valueOf(jsonResponse.getString("lng"));
                    restoCoordinates.put("latitude", latitude);
                    restoCoordinates.put("longitude", longitude);
                } else {
                    restoCoordinates.put("latitude", 0.0d);
                    restoCoordinates.put("longitude", 0.0d);
                }
            }
        } catch (Exception e) {
            LogToFile.log("severe", e.getMessage(), e);
        }
        return restoCoordinates;
    }

    public void setCodeDelivery(OrderInfo order) {
        orderDao.setCodeDelivery(order);
        setOrderUpdateDate(order.getId());
    }

    public long getNumberHistoryOrdersByDate(Date myDate, List<String> types_order) {
        long number_order = orderDao.getNumberHistoryOrdersByDate(myDate, types_order);
        return number_order;
    }

    /**
     * Same row building as getLinesOrders, with two differences: all_lines is reloaded from the
     * database for each order instead of taken from the allLines snapshot, and comment labels are
     * fixed text rather than looked up with Utils.getIntString.
     */
    public Object[] getLinesOrdersT(String type_orders, Date myDate, boolean ingredient_included, HashMap<String, SoftReference> refOptions, AppConfig appConfig, Image image_ingredient_selected, List<String> types_order, boolean test_state, boolean kds_v3, int first_result, int max_result, boolean show_ready_orders) {
        Object[] result = new Object[2];
        System.out.println("date start : " + new Date());
        List<OrderInfo> orders = getOrders(type_orders, myDate, ingredient_included, false, test_state, types_order, kds_v3, first_result, max_result, false, show_ready_orders);

        System.out.println("date 1 : " + new Date());
        result[0] = orders != null ? orders.size() : 0;
        List<LineView> lines = new ArrayList<>();
        List<Item> items_line = new ArrayList<>();
        for (OrderInfo order : orders) {
            String type_line_test = "";
            boolean add_num_order = true;
            List<LineOrder> lines_after_sort = sortLines(order);
            // One extra query per order; number_products and the printable clone are based on this
            // fresh list.
            List<LineOrder> all_lines = lineOrderDao.getAllLines(order.getId());
            order.setLineOrderCollection(lines_after_sort);
            int number_products = 0;
            if (all_lines != null) {
                for (LineOrder line : all_lines) {
                    number_products += line.getQuantity();
                }
            }

            OrderInfo orderToprint = (OrderInfo) order.clone();
            if (appConfig.isPrint_entire_order())
                orderToprint.setLineOrderCollection(all_lines);
            for (LineOrder line : order.getLineOrderCollection()) {
                String status_line = "";
                String source = null;
                if (line.getScreenLineCollection() != null && !line.getScreenLineCollection().isEmpty()) {
                    ScreenLineNew[] screensLine = new ScreenLineNew[line.getScreenLineCollection().size()];
                    screensLine = line.getScreenLineCollection().toArray(screensLine);
                    status_line = screensLine[0].getStatus();
                    source = screensLine[0].getSource();
                }
                line.setSource(source);
                List<Supplement> supplement_line = new ArrayList<>();
                List<String> supplement_line_names = new ArrayList<>();
                for (Supplement supplement : line.getSupplementCollection()) {
                    if (supplement.getIdItem() == null) {
                        supplement_line.add((Supplement) supplement.clone());
                        supplement_line_names.add(supplement.printName());
                    }
                }
                String numero_order = "";
                String type_line = line.getTypeOrder();
                type_line_test = line.getTypeOrder();

                if (add_num_order)
                    numero_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());

                String numero_order_print = line.getPrintWarning() ? "1" : "0";
                numero_order += numero_order_print;
                if (!kds_v3 || source == null || source.equals("line")) {
                    String[] tabSupplement_line = new String[supplement_line_names.size()];
                    tabSupplement_line = supplement_line_names.toArray(tabSupplement_line);
                    String text_supplement = String.join("+", tabSupplement_line);
                    String comment = "";
                    if (line.getComment() != null && !line.getComment().isEmpty()) {
                        text_supplement += " commentaire : " + line.getComment() + " ";
                        comment += " commentaire : " + line.getComment() + "\n";
                    }
                    if (order.getComment() != null && !order.getComment().isEmpty()) {
                        text_supplement += " commentaire global: " + order.getComment() + " ";
                        comment += " commentaire global: " + order.getComment() + " ";
                    }
                    String name_product = kds_v3 ? line.printName(true, true, true) : line.printName();
                    LineView newLine = new LineView(line.getId(), name_product, line.printQuantity(), order.getId(),
                            type_line, status_line,
                            order.getNumberOrder(), order.getSource(), text_supplement, order.getCreated(), order.getBipper(), -1, order.getCanceled(), line.getTimeServed(), number_products, comment);
                    PaneSupplementLine paneSupplement = new PaneSupplementLine()
                            .supplement_line(supplement_line)
                            .refOptions(refOptions)
                            .appConfig(appConfig)
                            .image_ingredient_selected(image_ingredient_selected)
                            .width(WIDTH_SUPPLEMENT)
                            .numberItemByLine(6)
                            .build();
                    newLine.setTextFlowSupplements(paneSupplement);
                    newLine.setColor_line(line.getColor());
                    newLine.setNum_order_source(numero_order);
                    newLine.setType_label(line.getTypeOrder());
                    newLine.setNum_label(order.getNumOrder(appConfig.isAddHourToNumberOrder()));
                    newLine.setRecall_bipper(order.getRecallBipper());
                    newLine.setOrder(orderToprint);
                    newLine.setLine(line);
                    newLine.setName_customer(order.getName_customer());
                    newLine.setPhone_customer(order.getPhone_customer());
                    lines.add(newLine);
                    add_num_order = false;
                }

                type_line = "";

                for (Item item : line.getItemCollection()) {
                    String status_item = kds_v3 ? item.getStatus() : status_line;
                    List<String> supplement_items = new ArrayList<>();
                    List<Supplement> supplements_item = new ArrayList<>();
                    List mTextItems = new ArrayList<>();
                    int j = 0;
                    for (Supplement supplement : line.getSupplementCollection()) {
                        if (supplement.getIdItem() != null && Objects.equals(supplement.getIdItem().getId(), item.getId())) {
                            supplement_items.add(supplement.printName());
                            supplements_item.add((Supplement) supplement.clone());
                        }
                    }

                    for (Supplement supplement : supplements_item) {
                        String string = supplement.printName();
                        if (j < supplements_item.size() - 1)
                            string += "+";
                        Text mText = new Text(string);
                        if (supplement.getBold())
                            mText.setStyle("-fx-font-weight: bold; -fx-text-fill: red !important");
                        mTextItems.add(mText);
                        j++;
                    }

                    numero_order = "";
                    item.setSupplementCollection(supplements_item);
                    if (add_num_order)
                        numero_order = order.getNumOrder(appConfig.isAddHourToNumberOrder());
                    numero_order += (line.getPrintWarning() ? "1" : "0");
                    String[] tabSupplement_item = new String[supplement_items.size()];
                    tabSupplement_item = supplement_items.toArray(tabSupplement_item);
                    String text_supplement_item = String.join("+", tabSupplement_item);
                    if (item.getComment() != null && !item.getComment().isEmpty()) {
                        text_supplement_item += " commentaire : " + item.getComment() + " ";
                    }else if(line.getComment() != null && !line.getComment().isEmpty()) {
                        text_supplement_item += " commentaire : " +  line.getComment() + " ";
                    }
                    if (order.getComment() != null && !order.getComment().isEmpty()) {
                        text_supplement_item += " commentaire global: " + order.getComment() + " ";
                    }
                    String name_item = kds_v3 ? item.printName(true, true, true) : item.getName();
                    double quantity_item = line.getQuantity() * item.getQuantity();
                    LineView line_item = new LineView(line.getId(), name_item, printQuantity(quantity_item),
                            order.getId(), type_line, status_item,
                            order.getNumberOrder(), order.getSource(), text_supplement_item, order.getCreated(), order.getBipper(), item.getId(), order.getCanceled(), line.getTimeServed(), number_products, null);
                    line_item.setColor_line(line.getColor());
                    line_item.setNum_order_source(numero_order);
                    line_item.setRecall_bipper(order.getRecallBipper());
                    line_item.setItem(item);
                    line_item.setType_order(line.getTypeOrder());
                    line_item.setSource(source);
                    line_item.setName_customer(order.getName_customer());
                    line_item.setPhone_customer(order.getPhone_customer());
                    line_item.setOrder(orderToprint);
                    PaneSupplementLine paneSupplementItem = new PaneSupplementLine()
                            .supplement_line(supplements_item)
                            .refOptions(refOptions)
                            .appConfig(appConfig)
                            .image_ingredient_selected(image_ingredient_selected)
                            .width(WIDTH_SUPPLEMENT)
                            .numberItemByLine(6)
                            .build();
                    line_item.setTextFlowSupplements(paneSupplementItem);
                    lines.add(line_item);
                    add_num_order = false;
                }
            }
        }
        System.out.println("date end : " + new Date());
        result[1] = lines;
        return result;
    }

    /**
     * True when at least one screen line targets a screen number held in Utils.screens_set; an
     * empty collection gives false.
     */
    private static boolean isLineOrSubitemForThisScreen(Collection<ScreenLineNew> screenLines) {
        return screenLines.stream()
                .anyMatch(screenLine -> Utils.screens_set.contains(screenLine.getIdScreen().getNumber()));
    }

    /**
     * Returns a new list of the order's lines routed to one of this station's screens; the order's
     * own collection is not changed.
     */
    private static List<LineOrder> filterLineOrderCollection(OrderInfo order) {
        return order.getLineOrderCollection().stream()
                .filter(lineOrder -> isLineOrSubitemForThisScreen(lineOrder.getScreenLineCollection()))
                .collect(Collectors.toList());
    }

    /**
     * True when at least one screen item targets a screen number held in Utils.screens_set; an
     * empty collection gives false.
     */
    private static boolean isItemForThisScreen(Collection<ScreenItemNew> screenLines) {
        return screenLines.stream()
                .anyMatch(item -> Utils.screens_set.contains(item.getIdScreen().getNumber()));
    }

    /**
     * Returns a new list of the line's items routed to one of this station's screens.
     */
    private static List<Item> filterItemCollection(LineOrder lineOrder) {
        return lineOrder.getItemCollection().stream()
                .filter(item -> isItemForThisScreen(item.getScreenItemCollection()))
                .collect(Collectors.toList());
    }

    /**
     * A null status counts as unprepared, since "prepared".equalsIgnoreCase(null) is false; with
     * no filtered lines the result is false.
     */
    private static boolean hasUnpreparedLine(OrderInfo order) {
        return order.getFilteredLineOrderCollection().stream()
                .anyMatch(lineOrder -> !"prepared".equalsIgnoreCase(lineOrder.getStatus()));
    }

    /**
     * With no filtered lines allMatch returns true, so an order with nothing for this screen
     * counts as fully prepared.
     */
    private static boolean allLinesPrepared(OrderInfo order) {
        return order.getFilteredLineOrderCollection().stream()
                .allMatch(lineOrder -> "prepared".equalsIgnoreCase(lineOrder.getStatus()));
    }

    /**
     * In the normal mode it runs the V4 query, attaches to each order and line the lines and items
     * routed to this screen, then filters on status. "CURRENT" and "PLANNED" keep orders with at
     * least one unprepared filtered line; any other status keeps closed orders and orders whose
     * filtered lines are all prepared. Without byLine, only orders with a filtered line carrying
     * supplements are kept. The alternate mode uses the exit query and attaches the unfiltered
     * collections.
     */
    public List<OrderInfo> getOrdersV4(boolean byLine, String status, LocalDate date, List<String> typesOrder, boolean includeIngredients, int start, int end, List<Integer> excludedOrdersIds, boolean alternateMode) {
        boolean activeOrders = "CURRENT".equals(status) || "PLANNED".equals(status);
        if (!alternateMode) {
            // peek runs its side effects as collect pulls each order, so the filtered collections
            // are in place before the filters below read them.
            Stream<OrderInfo> stream = orderDao.getOrdersV4(byLine, typesOrder, status, date,start, end, excludedOrdersIds).stream()
                    .peek(order -> {
                        List<LineOrder> filteredLineOrderCollection = filterLineOrderCollection(order);
                        order.setFilteredLineOrderCollection(filteredLineOrderCollection);
                        filteredLineOrderCollection.forEach(lineOrder -> {
                            List<Item> filteredItemCollection = filterItemCollection(lineOrder);
                            lineOrder.setFilteredItemCollection(filteredItemCollection);
                        });
                    })
                    .filter(order ->
                            activeOrders
                                    ? hasUnpreparedLine(order)
                                    : "closed".equals(order.getStatus()) || allLinesPrepared(order)
                    );

            if (!byLine) {
                stream = stream.filter(order ->
                        order.getFilteredLineOrderCollection().stream()
                                .anyMatch(line -> !line.getSupplementCollection().isEmpty())
                );
            }


            return stream.collect(Collectors.toList());
        } else {
            return orderDao.getOrdersSortieV4(typesOrder, status, date, start, end, excludedOrdersIds).stream()
                    .peek(order -> {
                        // The casts require the DAO to return List instances; any other Collection
                        // type throws ClassCastException.
                        List<LineOrder> filteredLineOrderCollection = (List<LineOrder>) order.getLineOrderCollection();
                        order.setFilteredLineOrderCollection(filteredLineOrderCollection);
                        filteredLineOrderCollection.forEach(lineOrder -> {
                            List<Item> filteredItemCollection = (List<Item>) lineOrder.getItemCollection();
                            lineOrder.setFilteredItemCollection(filteredItemCollection);
                        });
                    })
                    .collect(Collectors.toList());
        }

    }

    public int countOrdersV4(boolean byLine, String status, LocalDate date, List<String> types_order) {
        // The DAO's long count is narrowed to int.
        return (int) orderDao.countOrdersV4(byLine, types_order, status, date);
    }

    public boolean setScreensFinished(OrderInfo order) {
        // Marks the order finished for the screens in Utils.screens_numbers; only a successful
        // update sends a notification, and the order's update date is not stamped here.
        boolean success = orderDao.setScreensFinished(order, Utils.screens_numbers);
        if (success)
            mNotificationClientService.sendNotificationMysql();
        return success;
    }

    public List<OrderInfo> getOrdersV5(String status, LocalDate date, List<String> typesOrder, boolean includeIngredients, int start, int end, List<Integer> excludedOrdersIds) {
        System.out.println("Allo?");
        System.out.println("getOrdersV5 in service, " +status);

        // Same screen filtering as getOrdersV4's normal mode, but no status filter is applied
        // afterwards.
        Stream<OrderInfo> stream = orderDao.getOrdersV5(typesOrder, status, date,start, end, excludedOrdersIds).stream()
                .peek(order -> {
                    List<LineOrder> filteredLineOrderCollection = filterLineOrderCollection(order);
                    order.setFilteredLineOrderCollection(filteredLineOrderCollection);
                    filteredLineOrderCollection.forEach(lineOrder -> {
                        List<Item> filteredItemCollection = filterItemCollection(lineOrder);
                        lineOrder.setFilteredItemCollection(filteredItemCollection);
                    });
                });

        return stream.collect(Collectors.toList());

    }

    public int countOrdersV5(String status, LocalDate date, List<String> types_order) {
        return (int) orderDao.countOrdersV5(types_order, status, date);
    }


    public List<OrderInfo> getOrdersSortieV5(String status, LocalDate date, List<String> typesOrder, boolean includeIngredients, int start, int end, List<Integer> excludedOrdersIds){

        // Exit variant: the full line and item collections are attached as the filtered ones, with
        // no screen filtering.
        return orderDao.getOrdersSortieV5(typesOrder, status, date, start, end, excludedOrdersIds).stream()
                .peek(order -> {
                    List<LineOrder> lineOrderCollection = (List<LineOrder>) order.getLineOrderCollection();
                    order.setFilteredLineOrderCollection(lineOrderCollection);
                    lineOrderCollection.forEach(lineOrder -> {
                        List<Item> items = (List<Item>) lineOrder.getItemCollection();
                        lineOrder.setFilteredItemCollection(items);
                    });
                })
                .collect(Collectors.toList());

    }


    public int countOrdersSortieV5(String status, LocalDate date, List<String> types_order) {
        return (int) orderDao.countOrdersSortieV5(types_order, status, date);
    }
}
