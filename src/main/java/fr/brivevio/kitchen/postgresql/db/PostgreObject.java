/*
 * Builds flat org.json JSONObject records describing an order, its lines and the items inside
 * them, either from live OrderInfo, LineOrder and Item entities or from stored Suivicommande and
 * Suiviproduit tracking records. For lines and items, the builders first ask SuiviProduitService
 * for an existing tracking record; when one exists, its stored preparation time replaces the one
 * derived from the order's timestamps. Product and item records share one set of 19 lowercase
 * keys, and getSuiviProduitDetailsJson emits that same set. The order records from
 * getOrderDetailsJson and getSuiviCMDDetailsJson share a second set that uses mixed-case keys such
 * as OrderNumber and typeOrder.
 */
package fr.brivevio.kitchen.postgresql.db;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.kitchen.entities.Suiviproduit;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.services.SuiviCommandeService;
import fr.brivevio.kitchen.services.SuiviProduitService;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state beyond the two services, so the JSON depends only on the arguments and on what
 * the product tracking service returns.
 */
public class PostgreObject {

    /**
     * Queried by the line and item builders to find an existing tracking record. Each instance
     * creates its own service in the constructor, and the field is protected so subclasses can
     * reach or replace it.
     */
    protected SuiviProduitService suiviproduitService;
    /**
     * Created in the constructor but never read by the methods shown here.
     */
    protected SuiviCommandeService suivicommandeService;

    public PostgreObject() {
        this.suivicommandeService=new SuiviCommandeService();
        this.suiviproduitService=new SuiviProduitService();
    }
    /**
     * Describes one whole order line, not a sub-item, so id_item is written as 0. The order must
     * have non-null created and closedAt values. readyAt may be null, but then updatedAt must be
     * present for closing_time. The line's excluded-ingredient list must be non-null, because
     * isEmpty is called on it.
     */
    public JSONObject getProductDetailsJson(LineOrder line, OrderInfo order, boolean isSubproduct) {
        JSONObject jsonProduct = new JSONObject();

        // LOOK UP TRACKING OF THE PRODUCT LINE BY ITS ID
        Suiviproduit suiviLine = this.suiviproduitService.getlinebyId(line.getId());

        // GET EXCLUDED INGREDIENTS
        List<Supplement> ingredients = line.getExcludedIngredients();
        // Any excluded ingredient at all marks the line as special; the list's contents are not
        // inspected further.
        boolean isSpecialLine = !ingredients.isEmpty();

        // CALCULATE TIME FIELDS
        Long dateReady = order.getClosedAt().getTime(); // Reference date
        Long date_start = order.getCreated().getTime();
        // Time from creation to ready, or to close when no ready time exists. Example: created
        // 1000 and readyAt 4000 give 3000; with readyAt null and closedAt 6500, the result is
        // 5500.
        Long preparation_time = (order.getReadyAt() != null) 
            ? (order.getReadyAt().getTime() - order.getCreated().getTime()) 
            : (order.getClosedAt().getTime() - order.getCreated().getTime());

        // EXTRACT PRODUCT DATA
        int productID = line.getId_product();
        int idcategorie = line.getId_category();
        Long date_end = order.getClosedAt().getTime();
        // Time between ready (or last update when not ready) and close. Example: closedAt 6500 and
        // readyAt 4000 give 2500; with readyAt null and updatedAt 6000, the result is 500.
        Long closing_time = dateReady - ((order.getReadyAt() != null) ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());

        // EXTRACT ORDER DATA
        String OrderNumber = order.getNumOrder(true, true);
        String Sent_from = order.getSent_from();
        String keenio = order.getKenio();
        String Siret = order.getSiret();
        String type = order.getType();
        String categoryName = line.getCategoryName();
        String nameProduct = line.getName();
        String OrderId = order.getIdTicket();
        int id_line = line.getId();
        // Zero tells consumers this record is a line, whereas getItemDetailsJson writes the item's
        // real id here.
        int id_item = 0;
        boolean isSpecial = isSpecialLine;
        String franchise_id = order.getFranchise_id();

        // BUILD JSON
        if (suiviLine == null) {
            // No tracking record, so both durations come from the order timestamps computed above.
            // Both branches write the same 19 keys and differ only in preparation_time and
            // closing_time.
            jsonProduct.put("date_start", date_start);
            jsonProduct.put("preparation_time", preparation_time);
            jsonProduct.put("productid", productID);
            jsonProduct.put("idcategorie", idcategorie);
            jsonProduct.put("date_end", date_end);
            jsonProduct.put("closing_time", closing_time);
            jsonProduct.put("ordernumber", OrderNumber);
            jsonProduct.put("sent_from", Sent_from);
            jsonProduct.put("keenio", keenio);
            jsonProduct.put("siret", Siret);
            jsonProduct.put("type", type);
            jsonProduct.put("categoryname", categoryName);
            jsonProduct.put("nameproduct", nameProduct);
            jsonProduct.put("orderid", OrderId);
            jsonProduct.put("issubproduct", isSubproduct);

            jsonProduct.put("id_line", id_line);
            jsonProduct.put("id_item", id_item);
            jsonProduct.put("isspecial", isSpecial);
            jsonProduct.put("franchise_id", franchise_id);
        } else {
            // Already tracked: use the stored preparation time
            closing_time = order.getClosedAt().getTime() - (order.getCreated().getTime() + Long.parseLong(suiviLine.getPreparation_time()));

            // In this branch the stored preparation time, parsed as a long, replaces the
            // preparation_time value and sets the ready time used by closing_time. Example: created
            // 1000, closedAt 6500 and stored "3000" give a closing_time of 2500. A stored value that
            // is null or not numeric makes parseLong throw NumberFormatException.
            jsonProduct.put("date_start", date_start);
            // Written as a Long so the JSON type matches the untracked branch, which also stores a
            // number.
            jsonProduct.put("preparation_time", Long.parseLong(suiviLine.getPreparation_time()));
            jsonProduct.put("productid", productID);
            jsonProduct.put("idcategorie", idcategorie);
            jsonProduct.put("date_end", date_end);
            jsonProduct.put("closing_time", closing_time);
            jsonProduct.put("ordernumber", OrderNumber);
            jsonProduct.put("sent_from", Sent_from);
            jsonProduct.put("keenio", keenio);
            jsonProduct.put("siret", Siret);
            jsonProduct.put("type", type);
            jsonProduct.put("categoryname", categoryName);
            jsonProduct.put("nameproduct", nameProduct);
            jsonProduct.put("orderid", OrderId);
            jsonProduct.put("issubproduct", isSubproduct);

            jsonProduct.put("id_line", id_line);
            jsonProduct.put("id_item", id_item);
            jsonProduct.put("isspecial", isSpecial);
            jsonProduct.put("franchise_id", franchise_id);
        }

        return jsonProduct;
    }

    /**
     * Mirrors getProductDetailsJson for a single item inside a line. Tracking is looked up by the
     * item's id, and the product id, name and excluded ingredients come from the item. The
     * category, category name and id_line still come from the parent line, so the line must be the
     * one that contains the item.
     */
    public JSONObject getItemDetailsJson(LineOrder line, Item item, OrderInfo order, boolean isSubproduct) {
        JSONObject jsonItem = new JSONObject();

        // LOOK UP TRACKING OF THE ITEM BY ITS ID
        Suiviproduit suiviItem = this.suiviproduitService.getItembyId(item.getId());

        // GET EXCLUDED INGREDIENTS
        List<Supplement> ingredients = item.getExcludedIngredients();
        // Checks the item's own excluded ingredients, not the parent line's, so an item can be
        // special while its line is not.
        boolean isSpecialLine = !ingredients.isEmpty();

        // CALCULATE TIME FIELDS
        Long dateReady = order.getClosedAt().getTime();
        Long date_start = order.getCreated().getTime();
        Long preparation_time = (order.getReadyAt() != null) 
            ? (order.getReadyAt().getTime() - order.getCreated().getTime()) 
            : (order.getClosedAt().getTime() - order.getCreated().getTime());

        // EXTRACT ITEM DATA
        int productID = item.getId_product();
        // Items carry no category of their own here, so they take their parent line's category.
        int idcategorie = line.getId_category();
        Long date_end = order.getClosedAt().getTime();
        // Same closing_time rule as the line builder: closedAt minus readyAt, falling back to
        // updatedAt when readyAt is null.
        Long closing_time = dateReady - ((order.getReadyAt() != null) ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());

        // EXTRACT ORDER DATA
        String OrderNumber = order.getNumOrder(true, true);
        String Sent_from = order.getSent_from();
        String keenio = order.getKenio();
        String Siret = order.getSiret();
        String type = order.getType();
        String categoryName = line.getCategoryName();
        String nameProduct = item.getName();
        String OrderId = order.getIdTicket();
        int id_line = line.getId();
        int id_item = item.getId();
        boolean isSpecial = isSpecialLine;
        String franchise_id = order.getFranchise_id();

        // BUILD JSON
        if (suiviItem == null) {
            // Untracked item: same keys and time logic as the untracked line branch, but id_item
            // holds the item's id.
            jsonItem.put("date_start", date_start);
            jsonItem.put("preparation_time", preparation_time);
            jsonItem.put("productid", productID);
            jsonItem.put("idcategorie", idcategorie);
            jsonItem.put("date_end", date_end);
            jsonItem.put("closing_time", closing_time);
            jsonItem.put("ordernumber", OrderNumber);
            jsonItem.put("sent_from", Sent_from);
            jsonItem.put("keenio", keenio);
            jsonItem.put("siret", Siret);
            jsonItem.put("type", type);
            jsonItem.put("categoryname", categoryName);
            jsonItem.put("nameproduct", nameProduct);
            jsonItem.put("orderid", OrderId);
            jsonItem.put("issubproduct", isSubproduct);

            jsonItem.put("id_line", id_line);
            jsonItem.put("id_item", id_item);
            jsonItem.put("isspecial", isSpecial);
            jsonItem.put("franchise_id", franchise_id);
        } else {
            // Same as the line branch: the stored preparation time drives closing_time. Example:
            // created 1000, closedAt 6500 and stored "3000" give 2500. A null or non-numeric stored
            // value throws NumberFormatException.
            closing_time = order.getClosedAt().getTime() - (order.getCreated().getTime() + Long.parseLong(suiviItem.getPreparation_time()));

            jsonItem.put("date_start", date_start);
            jsonItem.put("preparation_time", Long.parseLong(suiviItem.getPreparation_time()));
            jsonItem.put("productid", productID);
            jsonItem.put("idcategorie", idcategorie);
            jsonItem.put("date_end", date_end);
            jsonItem.put("closing_time", closing_time);
            jsonItem.put("ordernumber", OrderNumber);
            jsonItem.put("sent_from", Sent_from);
            jsonItem.put("keenio", keenio);
            jsonItem.put("siret", Siret);
            jsonItem.put("type", type);
            jsonItem.put("categoryname", categoryName);
            jsonItem.put("nameproduct", nameProduct);
            jsonItem.put("orderid", OrderId);
            jsonItem.put("issubproduct", isSubproduct);

            jsonItem.put("id_line", id_line);
            jsonItem.put("id_item", id_item);
            jsonItem.put("isspecial", isSpecial);
            jsonItem.put("franchise_id", franchise_id);
        }

        return jsonItem;
    }

    /**
     * Builds the order-level summary straight from the entity, with no tracking lookup. Its keys
     * differ from the product records (order_id, OrderNumber, Sent_from, Siret, typeOrder), and
     * consumers must use this casing. The same null rules apply: created and closedAt are
     * required, and updatedAt is required when readyAt is null.
     */
    public JSONObject getOrderDetailsJson(OrderInfo order) {
        JSONObject rootOrder = new JSONObject();

        // EXTRACT MAIN ORDER DATA
        Long date_start = order.getCreated().getTime();
        // Same derivation as for lines. Example: created 1000 and readyAt 4000 give 3000.
        Long preparation_time = (order.getReadyAt() != null)
            ? (order.getReadyAt().getTime() - order.getCreated().getTime())
            : (order.getClosedAt().getTime() - order.getCreated().getTime());

        // CALCULATE NUMBER OF PRODUCTS
        int number_products = 0;
        // Counts units, not lines. Example: two lines with quantities 2 and 3 give 5. A null
        // collection leaves the count at 0 instead of failing.
        if (order.getLineOrderCollection() != null) {
            for (LineOrder line : order.getLineOrderCollection()) {
                number_products += line.getQuantity();
            }
        }

        String order_id = order.getIdTicket();
        Long date_end = order.getClosedAt().getTime();
        // Example: closedAt 6500 and readyAt 4000 give 2500.
        Long closing_time = order.getClosedAt().getTime() - ((order.getReadyAt() != null) ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
        String OrderNumber = order.getNumOrder(true, true);
        String Sent_from = order.getSent_from();
        String keenio = order.getKenio();
        String Siret = order.getSiret();
        String typeOrder = order.getType();
        String franchise_id = order.getFranchise_id();

        // BUILD RESPONSE JSON
        rootOrder.put("date_start", date_start);
        rootOrder.put("preparation_time", preparation_time);
        rootOrder.put("number_products", number_products);
        rootOrder.put("order_id", order_id);
        rootOrder.put("date_end", date_end);
        rootOrder.put("closing_time", closing_time);
        rootOrder.put("OrderNumber", OrderNumber);
        rootOrder.put("Sent_from", Sent_from);
        rootOrder.put("keenio", keenio);
        rootOrder.put("Siret", Siret);
        rootOrder.put("typeOrder", typeOrder);
        rootOrder.put("franchise_id", franchise_id);

        return rootOrder;
    }

    /**
     * Rebuilds the same key set as getOrderDetailsJson from a stored order tracking record, so
     * stored and live orders serialize alike. The record keeps its timestamps and durations as
     * strings, and each is parsed here. Any null or non-numeric value makes Long.parseLong throw
     * NumberFormatException, and no JSON is returned.
     */
    public JSONObject getSuiviCMDDetailsJson(Suivicommande suiviCmd) {
        JSONObject rootOrder = new JSONObject();

        // EXTRACT MAIN ORDER DATA FROM TRACKING RECORD
        Long date_start = Long.parseLong(suiviCmd.getdate_Start());
        Long preparation_time = Long.parseLong(suiviCmd.getPreparation_time());
        int number_products = suiviCmd.getNumberProducts();
        String order_id = suiviCmd.getOrder_id();
        Long date_end = Long.parseLong(suiviCmd.getdate_end());
        Long closing_time = Long.parseLong(suiviCmd.getClosingTime());
        // Converted to a String so OrderNumber has the same JSON type as the live builder, which
        // stores the string from getNumOrder.
        String OrderNumber = String.valueOf(suiviCmd.getOrderNumber());
        String Sent_from = suiviCmd.getSent_from();
        String keenio = suiviCmd.getKenio();
        String Siret = suiviCmd.getSiret();
        String typeOrder = suiviCmd.getTypeOrder();
        String franchise_id = suiviCmd.getFranchise_id();

        // BUILD RESPONSE JSON
        rootOrder.put("date_start", date_start);
        rootOrder.put("preparation_time", preparation_time);
        rootOrder.put("number_products", number_products);
        rootOrder.put("order_id", order_id);
        rootOrder.put("date_end", date_end);
        rootOrder.put("closing_time", closing_time);
        rootOrder.put("OrderNumber", OrderNumber);
        rootOrder.put("Sent_from", Sent_from);
        rootOrder.put("keenio", keenio);
        rootOrder.put("Siret", Siret);
        rootOrder.put("typeOrder", typeOrder);
        rootOrder.put("franchise_id", franchise_id);

        return rootOrder;
    }

    /**
     * Rebuilds a product or item record from a stored tracking row, using the same 19 keys as the
     * live builders. date_start and order_id come from the caller instead of the row, so callers
     * must pass values from the owning order.
     */
    public JSONObject getSuiviProduitDetailsJson(Suiviproduit suiviproduit,Long date_start,String order_id) {
        JSONObject rootProduct = new JSONObject();

        // EXTRACT MAIN PRODUCT DATA FROM TRACKING RECORD
        Long date_end = Long.parseLong(suiviproduit.getDate_end());
        Long closing_time = Long.parseLong(suiviproduit.getClosing_time());
        // Kept as a string to match the ordernumber type written by the live builders.
        String OrderNumber = String.valueOf(suiviproduit.getOrderNumber());
        Long preparation_time = Long.parseLong(suiviproduit.getPreparation_time());

        // BUILD RESPONSE JSON
        rootProduct.put("sent_from", suiviproduit.getSent_from());
        rootProduct.put("productid", suiviproduit.getProductID());
        rootProduct.put("siret", suiviproduit.getSiret());
        rootProduct.put("id_item", suiviproduit.getId_item());
        rootProduct.put("date_end", date_end);
        rootProduct.put("ordernumber", OrderNumber);
        rootProduct.put("type", suiviproduit.getTypeOrder());
        rootProduct.put("orderid", order_id);
        rootProduct.put("categoryname", suiviproduit.getCategoryName());
        rootProduct.put("idcategorie", suiviproduit.getIdcategorie());
        rootProduct.put("issubproduct", suiviproduit.getIsSubProduct());
        rootProduct.put("date_start", date_start);
        rootProduct.put("isspecial", suiviproduit.getIsSpecial());
        rootProduct.put("franchise_id", suiviproduit.getFranchise_id());
        rootProduct.put("closing_time", closing_time);
        rootProduct.put("id_line", suiviproduit.getId_line());
        rootProduct.put("preparation_time", preparation_time);
        rootProduct.put("keenio", suiviproduit.getKeenio());
        rootProduct.put("nameproduct", suiviproduit.getNameProduct());
        return rootProduct;
    }
   
}
