/*
 * Builds what a kitchen screen shows for an order: the rows for its lines and items, row and
 * product counts, a padded order number, a type label, a colour and an icon, elapsed-time text,
 * and grouped cookable supplements. getOrderLines, getNumOrderLines, getNumOrderProducts and
 * getNumPreparedProducts share one rule. A line gets its own row when it has no items, or when it
 * is routed to this screen and all its items come from options. Each filtered item then adds a
 * row. changeLineStatus works out a status, reports it through a callback, then saves it through
 * LineService on a background executor.
 */
package fr.brivevio.kitchen.components.OrdersView;

import fr.brivevio.kitchen.components.order_info.BackgroundThreadsExecutor;
import fr.brivevio.kitchen.components.order_info.SupplementData;
import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;

/**
 * Every member is static, so no instance state is ever involved.
 */
public abstract class OrderInfoHelper {


    /**
     * Row icons for each order type, loaded once when the class initialises; a missing resource
     * makes getResource return null, so toExternalForm throws and class initialisation fails.
     */
    private static final Image imgOnTheSpot =  new Image( OrderInfoHelper.class.getResource("/images/SurPlace_line.png").toExternalForm());
    private static final Image imgTakeAway =  new Image( OrderInfoHelper.class.getResource("/images/Emporter_line.png").toExternalForm());
    private static final Image imgDelivery =  new Image( OrderInfoHelper.class.getResource("/images/Livraison_line.png").toExternalForm());
    private static final Image imgUberEats =  new Image( OrderInfoHelper.class.getResource("/images/UberEats_line.png").toExternalForm());
    private static final Image imgDeliveroo =  new Image( OrderInfoHelper.class.getResource("/images/Deliveroo_line.png").toExternalForm());

    /**
     * Icons used by getOrderTypeImage_Output; the Uber Eats entry loads the same file as the row
     * icon.
     */
    private static final Image imgOnTheSpot_Output =  new Image( OrderInfoHelper.class.getResource("/images/at_spot_output.png").toExternalForm());
    private static final Image imgTakeAway_Output =  new Image( OrderInfoHelper.class.getResource("/images/take_away_output.png").toExternalForm());
    private static final Image imgDelivery_Output =  new Image( OrderInfoHelper.class.getResource("/images/delivery_output.png").toExternalForm());
    private static final Image imgUberEats_Output =  new Image( OrderInfoHelper.class.getResource("/images/UberEats_line.png").toExternalForm());
    private static final Image imgDeliveroo_Output =  new Image( OrderInfoHelper.class.getResource("/images/deliveroo_output.png").toExternalForm());

    /**
     * Runs the status changes queued by changeLineStatus.
     */
    private static final ExecutorService bgExecutor = BackgroundThreadsExecutor.getExecutor();
    private static final LineService lineService = LineService.getInstance();

    /**
     * Returns true for an empty collection, because allMatch holds vacuously.
     */
    public static boolean isAllItemsFromOptions(Collection<Item> items){
        return items.stream().allMatch( Item::isFromOption );
    }


    /**
     * Only screen links whose source is exactly "line" are considered; a null source never
     * matches, and the line qualifies if any such link's screen number is in Utils.screens_set.
     */
    public static boolean isLineForThisScreen(LineOrder lineOrder){
        return lineOrder.getScreenLineCollection().stream().filter(
                screenLine -> "line".equals(screenLine.getSource())
        ).anyMatch(screenLine -> Utils.screens_set.contains(screenLine.getIdScreen().getNumber()));
    }

    /**
     * For each filtered line, the optional line row comes first and its filtered items follow. The
     * test checks the unfiltered items, while the rows come from the filtered ones. For example, a
     * line with no items yields one row, and a line with three items of which one is filtered in
     * yields one row, plus a line row only if it is for this screen and all three come from
     * options.
     */
    public static List<OrderLine> getOrderLines(OrderInfo order){
        List<OrderLine> orderLines = new ArrayList<>();
        order.getFilteredLineOrderCollection().forEach( lineOrder -> {
            Collection<Item> items = lineOrder.getItemCollection();
            if(items.isEmpty() || ( isLineForThisScreen(lineOrder) && isAllItemsFromOptions(items) )){
                orderLines.add( new OrderLine(lineOrder) );
            }
            lineOrder.getFilteredItemCollection().forEach(item ->{
                orderLines.add( new OrderLine(lineOrder, item) );
            });
        });
        return orderLines;
    }

    /**
     * Rows whose status is "prepared" or "init" get key 1 and move to the end; Stream.sorted is
     * stable on this ordered list, so rows keep their original order within each group. An item
     * row uses the item's status, and a line row uses the line's status. For example, prepared,
     * pending, init, pending becomes pending, pending, prepared, init.
     */
    public static List<OrderLine> getSortedOrderLines(OrderInfo order){
        List<OrderLine> orderLines = getOrderLines(order);
        return orderLines.stream().sorted(
                Comparator.comparingInt(orderLine -> {
                    String status = orderLine.item != null ? orderLine.item.getStatus() : orderLine.line.getStatus();
                    return "prepared".equalsIgnoreCase(status) ||  "init".equalsIgnoreCase(status)  ? 1 : 0;
                })
        ).collect(Collectors.toList());
    }

    /**
     * Applies the same rule as getOrderLines, so the result equals getOrderLines(order).size()
     * without building the rows.
     */
    public static int getNumOrderLines(OrderInfo order){
        int numLines = 0;
        for (LineOrder lineOrder : order.getFilteredLineOrderCollection()) {
            Collection<Item> items = lineOrder.getItemCollection();
            if(items.isEmpty() || ( isLineForThisScreen(lineOrder) && isAllItemsFromOptions(items)) ){
                numLines++;
            }
            numLines += lineOrder.getFilteredItemCollection().size();
        }
        return numLines;
    }

    /**
     * Quantities are cast to int, dropping any fraction. A line row adds the line quantity, and
     * each filtered item adds its quantity times the line quantity. For example, with line
     * quantity 2 and items of quantity 1 and 3, the total is 2 + 6 = 8, plus 2 if the line has its
     * own row.
     */
    public static int getNumOrderProducts(OrderInfo order){
        int numProducts = 0;
        for (LineOrder lineOrder : order.getFilteredLineOrderCollection()) {
            int lineQuantity =  (int)lineOrder.getQuantity();
            Collection<Item> items = lineOrder.getItemCollection();
            if(items.isEmpty() || (isLineForThisScreen(lineOrder) && isAllItemsFromOptions(items)) ){
                numProducts += lineQuantity;
            }
            numProducts += lineOrder.getFilteredItemCollection().stream().mapToInt(
                    item -> (int)item.getQuantity() * lineQuantity
            ).sum() ;
        }
        return numProducts;
    }

    /**
     * A line row counts when the line is "prepared" or "init", but an item counts only when it is
     * "prepared", not "init". The counts are weighted the same way as in getNumOrderProducts.
     */
    public static int getNumPreparedProducts(OrderInfo order){
        int numPreparedProducts = 0;
        for (LineOrder lineOrder : order.getFilteredLineOrderCollection()) {
            int lineQuantity =  (int)lineOrder.getQuantity();
            Collection<Item> items = lineOrder.getItemCollection();
            if(items.isEmpty() || ( isLineForThisScreen(lineOrder) && isAllItemsFromOptions(items) )){
                if("prepared".equalsIgnoreCase(lineOrder.getStatus()) ||  "init".equalsIgnoreCase(lineOrder.getStatus())){
                    numPreparedProducts += lineQuantity;
                }
            }
            numPreparedProducts += lineOrder.getFilteredItemCollection().stream().filter(
                    item -> "prepared".equalsIgnoreCase(item.getStatus())
            ).mapToInt(
                    item -> (int)item.getQuantity() * lineQuantity
            ).sum() ;
        }
        return numPreparedProducts;
    }

    /**
     * Uses the unfiltered line, item and supplement collections, so lines and items meant for
     * other screens count too. Supplements count only when getSupplementSuivi is true and they are
     * valid. The item and supplement sums are doubles; the compound += casts each total back to
     * int, dropping any fraction.
     */
    public static int getNumValidatedProducts(OrderInfo order){
        int numValidatedProducts = 0;
        for (LineOrder lineOrder : order.getLineOrderCollection()) {
            int lineQuantity =  (int)lineOrder.getQuantity();

            if(lineOrder.isValid()){
                numValidatedProducts += lineQuantity ;
            }

            numValidatedProducts += lineOrder.getItemCollection().stream()
                    .filter( item -> item.isValid())
                    .mapToDouble(item -> item.getQuantity() * lineQuantity).sum();

            numValidatedProducts += lineOrder.getSupplementCollection().stream()
                    .filter( supplement -> true == supplement.getSupplementSuivi() && supplement.isValid())
                    .mapToDouble(supplement -> supplement.getQuantity() * lineQuantity).sum();
        }
        return numValidatedProducts;
    }

    /**
     * The same sum as getNumValidatedProducts without the validity checks: every line's quantity,
     * every item, and every supplement whose getSupplementSuivi is true. Each term is printed to
     * standard output.
     */
    public static int getNumTotalProducts(OrderInfo order){
        int numTotalProducts = 0;
        System.out.println("getNumTotalProducts");
        for (LineOrder lineOrder : order.getLineOrderCollection()) {
            int lineQuantity =  (int)lineOrder.getQuantity();

            numTotalProducts += lineQuantity;
            System.out.println("lineQuantity:"+lineQuantity);

            numTotalProducts += lineOrder.getItemCollection().stream()
                    .peek( item -> {
                        System.out.println("item.getQuantity() * lineQuantity:"+item.getName()+"=> "+item.getQuantity() * lineQuantity);

                    })
                    .mapToDouble(item -> item.getQuantity() * lineQuantity)
                    .sum();

            numTotalProducts += lineOrder.getSupplementCollection().stream()
                    .filter( supplement -> true == supplement.getSupplementSuivi())
                    .peek( supplement -> {
                        System.out.println("supplement.getQuantity() * lineQuantity:"+supplement.getName()+"=> "+supplement.getQuantity() * lineQuantity);
                    })
                    .mapToDouble(supplement ->  supplement.getQuantity() * lineQuantity)
                    .sum();
        }
        System.out.println("order:"+order.getNumOrder(false));
        System.out.println("numTotalProducts:"+numTotalProducts);
        return  numTotalProducts;
    }

    /**
     * Pads to at least three digits: 7 gives "007", 42 gives "042", and 1234 stays "1234".
     * parseInt throws NumberFormatException if getNumOrder returns anything other than an integer.
     */
    public static String getOrderNumber( OrderInfo order){
        boolean addHourToNumber = ConfigurationManager.INSTANCE.appConfig.isAddHourToNumberOrder();
        int numOrder = Integer.parseInt(order.getNumOrder(addHourToNumber));
        if( numOrder < 10 ){
            return "00"+numOrder;
        }else if( numOrder < 100 ){
            return "0"+numOrder;
        }

        return String.valueOf(numOrder);
    }

    /**
     * Only the spelling "Delivero" is rewritten; every other type, including null, is returned as
     * it is.
     */
    public static String getOrderType(OrderInfo order){
        String orderType = order.getType();
        return "Delivero".equals( orderType ) ? "Deliveroo" : orderType;
    }

    public static Color getOrderColor(OrderInfo order){
        String hexColor;
        // default shares the "Sur Place" branch, so an unknown type gets that colour; a null type
        // throws NullPointerException, as any String switch does.
        switch (order.getType()){
            default:
            case "Sur Place":
                hexColor = "#FF6346";
                break;
            case "A Emporter":
                hexColor = "#00AFD5";
                break;
            case "En Livraison":
                hexColor = "#EC7FF5";
                break;
            case "Uber Eats":
                hexColor = "#06C167";
                break;
            case "Delivero":
            case "Deliveroo":
                hexColor = "#00CCC0";
                break;
        }
        return Color.web(hexColor);
    }

    public static Image getOrderTypeImage_Output(OrderInfo order ){
        Image image;

        // Same type mapping and fallback as getOrderColor, using the output icons.
        switch( order.getType() ){
            default:
            case "Sur Place":
                image = imgOnTheSpot_Output;
                break;
            case "A Emporter":
                image = imgTakeAway_Output;
                break;
            case "En Livraison":
                image = imgDelivery_Output;
                break;
            case "Uber Eats":
                image = imgUberEats_Output;
                break;
            case "Delivero":
            case "Deliveroo":
                image = imgDeliveroo_Output;
                break;
        }

        return image;
    }



    public static Image getOrderTypeImage(OrderInfo order ){
        Image image;

        // Same mapping as getOrderTypeImage_Output, using the row icons.
        switch( order.getType() ){
            default:
            case "Sur Place":
                image = imgOnTheSpot;
                break;
            case "A Emporter":
                image = imgTakeAway;
                break;
            case "En Livraison":
                image = imgDelivery;
                break;
            case "Uber Eats":
                image = imgUberEats;
                break;
            case "Delivero":
            case "Deliveroo":
                image = imgDeliveroo;
                break;
        }

        return image;
    }

    public static String getOrderElapsedTime(OrderInfo order) {
        long now = System.currentTimeMillis();
        return getOrderElapsedTime( now, order );
    }

    /**
     * When the delivery time has passed or equals dateEnd, the text depends on the seconds
     * elapsed. Under 30 gives "Maintenant", under 3600 gives mm:ss, and anything longer gives ">
     * 1h". For example, 125 000 ms gives 125 s and "02:05". A future delivery time instead gives
     * "Prévue à" and the formatted time on a new line.
     */
    public static String getOrderElapsedTime( long dateEnd, OrderInfo order) {
        String elapsedTime;
        long deliveryTime = order.getDelivery_date().getTime();
        long diff = 0;

        if(deliveryTime <= dateEnd){
            diff = dateEnd - deliveryTime;
            long elapsedTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            if(elapsedTimeInSeconds < 30) {
                elapsedTime = "Maintenant";
            }else if( elapsedTimeInSeconds < 3600) { // Less than one hour
                elapsedTime = OrderInfoHelper.formatElapsedTime(elapsedTimeInSeconds);
            }else{
                elapsedTime =  "> 1h";
            }
        }else{
            diff = deliveryTime - dateEnd;
            long elapsedTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            elapsedTime = "Prévue à \n " + Utils.timeFormatter.format(order.getDelivery_date());
        }

        return elapsedTime;
    }

    /**
     * Minutes are not capped, so 3599 gives "59:59". For a negative input such as -5, integer
     * division gives 0 minutes and the remainder -5 is clamped to 0, giving "00:00".
     */
    public static String formatElapsedTime(long totalSeconds) {
        long minutes = totalSeconds / 60 ;
        long seconds = totalSeconds % 60;

        if( seconds < 0) seconds = 0;

        return String.format("%02d:%02d" , minutes , seconds );
    }


    /**
     * Groups by supplement id: the first supplement with a given id creates the SupplementData,
     * and later ones with that id are added to the same entry.
     */
    private static void checkAndAddSupplement( Map<Integer, SupplementData> supplements, Supplement supplement, int quantity){
        SupplementData supplementData = supplements.get( supplement.getId_supplement());

        System.out.println("Looking for :"+supplement.getId_supplement());

        if( null == supplementData) {
            supplementData = new SupplementData();
            supplements.put( supplement.getId_supplement(), supplementData);
            System.out.println("Not found, creating it");
        }
        System.out.println("Adding quantity:"+quantity+" to supplement"+ supplement.getName());
        supplementData.add( supplement, quantity);
    }

    /**
     * Only cookable supplements of filtered lines are grouped. The quantity is the supplement
     * quantity times the line's getRealQuantity, not getQuantity, truncated by the int cast; for
     * example, 1.5 × 3 = 4.5 gives 4.
     */
    public static Map<Integer, SupplementData> extractSupplements(OrderInfo order){
        Map<Integer, SupplementData> supplements = new HashMap<>();
        order.getFilteredLineOrderCollection().forEach(lineOrder -> {
            System.out.println("lineOrder !!"+lineOrder.getId());

            lineOrder.getSupplementCollection().stream()
                    .filter(supplement -> supplement.getCookable())
                    .forEach(supplement -> {
                        OrderInfoHelper.checkAndAddSupplement( supplements, supplement, (int)(supplement.getQuantity() * lineOrder.getRealQuantity()));
            });
        });
        return supplements;
    }

    /**
     * Each order is grouped on its own first, then its groups are merged by supplement id into one
     * map across all orders. A group whose supplements are all prepared or finished adds nothing.
     */
    public static Map<Integer, SupplementData> extractSupplements(List<OrderInfo> orders){
        Map<Integer, SupplementData> supplements = new HashMap<>();

        orders.forEach( order -> {
            Map<Integer, SupplementData> orderSupplements = extractSupplements( order );
            orderSupplements.values().forEach( supplementData -> {
                // A one-element array lets the lambda update the flag, because a local captured by
                // a lambda must be effectively final; it resets for each group.
                final boolean[] counted = { false };
                supplementData.supplements.forEach( supplement -> {
                    // Supplements already prepared or finished are skipped. The first one kept adds
                    // its group's counter from the per-order result; later ones add none.
                    if( !"prepared".equalsIgnoreCase(supplement.getStatus()) && !"finished".equalsIgnoreCase(supplement.getStatus()) ){
                        OrderInfoHelper.checkAndAddSupplement( supplements, supplement, counted[0] ? 0 : supplementData.counter );
                        counted[0] = true;
                    }
                });
            });
        });

        return supplements;
    }

    public static void changeLineStatus(boolean isPrepared, LineOrder line, Item item, OnStatusChanged onStatusChanged) {
        // The whole body runs on bgExecutor, so onStatusChanged is called on that thread, not the
        // caller's, and before anything is saved.
        bgExecutor.execute( () -> {


            Collection<Item> itemsForThisScreen = line.getFilteredItemCollection();
            Collection<Item> allItems = line.getItemCollection();
            String newStatus;
            // A whole-line action on a line that has items becomes "prepared" only when every
            // item, across all screens, is prepared or finished, and "init" otherwise. An item
            // action, or a line without items, maps straight to "prepared" or "pending".
            if( item == null && !allItems.isEmpty()){

                if( isPrepared ){
                    boolean allItemsPrepared = allItems.stream().allMatch(subItem -> {
                        System.out.println("item status"+subItem.getStatus());
                        return "prepared".equalsIgnoreCase(subItem.getStatus()) || "finished".equalsIgnoreCase(subItem.getStatus());
                    });
                    newStatus = allItemsPrepared ? "prepared" : "init";
                    System.out.println("allItemsPrepared:"+allItemsPrepared);
                }else{
                    newStatus = "pending";
                }
            }else {
                newStatus = isPrepared ? "prepared" : "pending";
            }
            System.out.println("line:"+line.getId());
            System.out.println("newStatus:"+newStatus);
            onStatusChanged.onStatusChanged( newStatus );

            // An item change saves the item first. Then, if every item for this screen is prepared
            // or finished (true when there are none), it also saves the line. This is skipped when
            // all the line's items come from options and the line is not at "init".
            if( null != item ){

                lineService.changeStatusItem(item,  newStatus);

                boolean allItemsPrepared = itemsForThisScreen.stream().allMatch(subItem -> "prepared".equalsIgnoreCase(subItem.getStatus()) || "finished".equalsIgnoreCase(subItem.getStatus()) );

                if( allItemsPrepared ){
                    boolean isAllItemsFromOptions = OrderInfoHelper.isAllItemsFromOptions(allItems);

                    if( !isAllItemsFromOptions || "init".equalsIgnoreCase(line.getStatus()) ){
                        lineService.changeStatusLinev4(line, newStatus, null, true);
                    }
                }

            }else{
                lineService.changeStatusLine( line, newStatus, null,true );
            }
        });
    }

    /**
     * Receives the computed status: "prepared", "init" or "pending".
     */
    public interface OnStatusChanged{
        void onStatusChanged(String newStatus);
    }
}
