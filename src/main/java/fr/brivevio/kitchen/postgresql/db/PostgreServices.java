/*
 * Sends kitchen order tracking data to a remote HTTP tracking API, and stores it locally through
 * SuiviCommandeService and SuiviProduitService when the API refuses an order. SaveOrder is the
 * main entry point. It computes a product count and two durations, probes the network, posts the
 * order with uploadOrder, and only on a 201 reply posts each line and its items. Otherwise it
 * stores a Suivicommande plus Suiviproduit rows for lines and items not yet recorded. Every upload
 * method builds its JSON through the shared PostgreObject, posts it with a fresh OkHttpClient, and
 * treats only status 201 as success.
 */
package fr.brivevio.kitchen.postgresql.db;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.kitchen.entities.Suiviproduit;
import fr.brivevio.kitchen.services.SuiviCommandeService;
import fr.brivevio.kitchen.services.SuiviProduitService;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.NetworkUtils;
import fr.brivevio.sentry.LogToFile;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Reached through getInstance or by direct construction; each construction creates its own JSON
 * builder and its own pair of tracking services.
 */
public class PostgreServices {

    /**
     * Turns orders, lines, items and stored tracking records into the JSON bodies that every
     * upload method posts.
     */
    private PostgreObject mPostgreObject;

    /**
     * Read from configuration when the instance is created; the upload methods build their full
     * endpoint URLs from the same configured base.
     */
    private final String URL_ADDING_DATA_POSTGRE_API = ConfigurationManager.INSTANCE.appConfig.getTrackingApiUrl() + "/api/v1/SuivicommandeProduct";

    private static PostgreServices m_instance = null;

    protected SuiviCommandeService suivicommandeService;
    protected SuiviProduitService suiviproduitService;

    public PostgreServices() {
        mPostgreObject = new PostgreObject();
        suivicommandeService = new SuiviCommandeService();
        suiviproduitService = new SuiviProduitService();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static PostgreServices getInstance() {
        if (m_instance == null) {
            m_instance = new PostgreServices();
        }
        return m_instance;
    }

    /**
     * Returns true only when the server answers 201, and false for any other status; connection or
     * timeout failures propagate as IOException. SaveOrder relies on this result to choose between
     * uploading the products and saving everything locally.
     */
    public boolean uploadOrder(OrderInfo order)
            throws IOException {

        JSONObject jsonorder = null;
        boolean is_uploaded = false;
        jsonorder = mPostgreObject.getOrderDetailsJson(order);

        // A new client is built for each call, with write and read timeouts of one minute each.
        final OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        //with this URL refers to the post.
        final String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getTrackingApiUrl() + "/api/v1/SuivicommandeProduct/NewSuiviCommandeObjet";

        // The body is the JSON text sent with a UTF-8 JSON content type.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonorder.toString());

        final Request request = new Request.Builder()
                .url(resourceUrl)
                .post(requestBody)
                .build();
        // execute blocks the calling thread until the reply arrives or a timeout fires.
        final Response response = client.newCall(request).execute();
        final String responseData = response.body().string();

        // Only 201 Created counts as success, so a 200 reply still leaves is_uploaded false.
        if (response.code() == 201) {
            System.out.println("Commande  remont\u00e9e : " + order.getIdTicket());
            is_uploaded = true;

        }
        // Closing the response releases its connection before returning.
        response.close();
        return is_uploaded;
    }

    /**
     * Posts one order line to the product endpoint. A status other than 201 is only absent from
     * the log, and the caller gets no result.
     */
    public void uploadProduct(LineOrder line, OrderInfo order, boolean isSubproduct)
            throws IOException {

        JSONObject jsonProduct = null;
        jsonProduct = mPostgreObject.getProductDetailsJson(line, order, isSubproduct);

        final OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        //with this URL refers to the post.
        final String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getTrackingApiUrl() + "/api/v1/SuivicommandeProduct/NewSuiviProductsObjet";

        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonProduct.toString());

        final Request request = new Request.Builder()
                .url(resourceUrl)
                .post(requestBody)
                .build();
        final Response response = client.newCall(request).execute();
        final String responseData = response.body().string();

        if (response.code() == 201) {
            System.out.println("Produit  remont\u00e9e : " + line.getName());

        }
        response.close();

    }

    /**
     * Posts one item to the same product endpoint as uploadProduct; the JSON comes from
     * getItemDetailsJson, which also receives the parent line and order.
     */
    public void uploadItem(Item item, LineOrder line, OrderInfo order, boolean isSubproduct)
            throws IOException {

        JSONObject jsonItem = null;
        jsonItem = mPostgreObject.getItemDetailsJson(line, item, order, isSubproduct);

        final OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        //with this URL refers to the post.
        final String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getTrackingApiUrl() + "/api/v1/SuivicommandeProduct/NewSuiviProductsObjet";

        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonItem.toString());

        final Request request = new Request.Builder()
                .url(resourceUrl)
                .post(requestBody)
                .build();
        final Response response = client.newCall(request).execute();
        final String responseData = response.body().string();

        if (response.code() == 201) {
            System.out.println("Item  remont\u00e9e : " + item.getName());

        }
        response.close();

    }


    /**
     * Probes the host and port taken from configuration, passing 5000 as the timeout argument to
     * NetworkUtils.
     */
    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected(ConfigurationManager.INSTANCE.appConfig.getNetworkProbeHost(), ConfigurationManager.INSTANCE.appConfig.getNetworkProbePort(), 5000);
    }

    /**
     * Posts the line as a main product (flag false), then each of its items flagged as
     * subproducts. An IOException from any post stops the remaining items and propagates to the
     * caller.
     */
    public void sendCloseOrderPostgre_Product(LineOrder line, OrderInfo order) throws IOException {
        uploadProduct(line, order, false);
        for (Item item : line.getItemCollection()) {
            uploadItem(item, line, order, true);
        }
    }

    /**
     * Builds the order summary, then either uploads the order with its lines and items, or, if the
     * API refuses the order, saves the same data through the local services.
     */
    public void SaveOrder(OrderInfo order) {
        System.out.println("++++++++++++++++++++++++++++ SaveOrder");
        // Counts units, not lines: lines with quantities 2 and 3 give 5, and a null line
        // collection leaves 0.
        int number_products = 0;
        if (order.getLineOrderCollection() != null) {
            for (LineOrder line : order.getLineOrderCollection()) {
                number_products += line.getQuantity();
            }
        }
        // Preparation time is readyAt minus created when the order has a ready time, otherwise
        // closedAt minus created. For example, created at 1,000 and ready at 61,000 gives 60,000
        // ms.
        Long preparation_time = (order.getReadyAt() != null) ? (order.getReadyAt().getTime() - order.getCreated().getTime()) : (order.getClosedAt().getTime() - order.getCreated().getTime());
        // Closing time is closedAt minus readyAt, falling back to updatedAt. Continuing the
        // example, closed at 91,000 with ready at 61,000 gives 30,000 ms.
        Long closing_time = order.getClosedAt().getTime() - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
        System.out.println("+++++++++++++++++++++ Network Is Connected" + isNetworkConnected());
        // The probe runs a second time here; when it reports no connection, the method returns
        // without sending or storing anything.
        if (isNetworkConnected()) {
            try {
                // Lines and items are posted only after the order itself was accepted with 201.
                if (uploadOrder(order)) {
                    for (LineOrder line : order.getLineOrderCollection()) {
                        sendCloseOrderPostgre_Product(line, order);
                    }
                } else {
                    // Upload refused: keep the order and its products locally
                    final Suivicommande suivi = new Suivicommande();
                    // Durations and timestamps are stored as decimal strings of milliseconds.
                    suivi.setPreparation_time(String.valueOf(preparation_time));
                    suivi.setNumberProducts(number_products);
                    suivi.setClosingTime(String.valueOf(closing_time));
                    suivi.setOrder_id(order.getIdTicket());
                    suivi.setdate_end(String.valueOf(order.getClosedAt().getTime()));
                    suivi.setdate_Start(String.valueOf(order.getCreated().getTime()));
                    suivi.setOrderNumber(order.getNumberOrder());
                    System.out.println("++++++++++++ suivi" + suivi.getSent_from());
                    suivi.setIs_synchronizing(false);
                    suivi.setKenio(order.getKenio());
                    suivi.setSent_from(order.getSent_from());
                    suivi.setSiret(order.getSiret());
                    suivi.setTypeOrder(order.getType());
                    // The order summary is saved before its products, so the order row exists
                    // whatever happens to the line loop.
                    suivicommandeService.saveCommande(suivi);

                    for (LineOrder line : order.getLineOrderCollection()) {
                        System.out.println("++++++++++++++++ product exist " + (suiviproduitService.getlinebyId(line.getId().intValue()) == null));
                        // A line is saved only when no record with its id exists yet, so calling
                        // this again for the same order does not duplicate line rows.
                        if (suiviproduitService.getlinebyId(line.getId()) == null) {
                            SaveSelectedProduct(line, order, false);
                            System.out.println("++++++++++++++++++++++++++++++++++++++++ product is Saved in dbmysql");

                        }

                        // Items are checked by their own id, independently of whether their parent
                        // line was just saved or already existed.
                        for (Item item : line.getItemCollection()) {
                            if (suiviproduitService.getItembyId(item.getId()) == null) {
                                SaveSelectedItem(item, line, order, true);
                                System.out.println("++++++++++++++++++++++++++++++++++++++++ Item is Saved in dbmysql");

                            }
                        }

                    }
                }

            } catch (IOException ex) {
                // An IOException from any upload ends the whole attempt. If uploadOrder itself
                // threw, nothing is stored locally, and if a product post threw, the remaining
                // lines are skipped.
                LogToFile.log("severe", ex.getMessage(), ex);

            }


        }


    }

    /**
     * Timings are measured against the current time, not the order's closedAt. With created at
     * 1,000, readyAt at 61,000 and now at 100,000, preparation is 99,000 ms and closing is 39,000
     * ms.
     */
    public void SaveSelectedProduct(LineOrder line, OrderInfo order, boolean isSubproduct) {
        System.out.println("++++++++++++++++++++++++++++ SaveSelectedProduct");
        final Suiviproduit suivi = new Suiviproduit();
        final Date dateReady = new Date();
        final Long closing_time = dateReady.getTime() - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
        suivi.setPreparation_time(String.valueOf(dateReady.getTime() - order.getCreated().getTime()));
        suivi.setProductID(line.getId_product());
        suivi.setClosing_time(String.valueOf(closing_time));
        suivi.setIdcategorie(line.getId_category());
        suivi.setTypeOrder(line.getTypeOrder());
        suivi.setCategoryName(line.getCategoryName());
        suivi.setDate_end(String.valueOf(dateReady.getTime()));
        suivi.setid_line(line.getId());
        suivi.SetisSubProduct(isSubproduct);
        suivi.SetNameProduct(line.getName());
        suivi.setKeenio(line.getKenio());
        suivi.setSiret(line.getSiret());
        suivi.setOrderNumber(String.valueOf(order.getNumberOrder()));
        suivi.setId_order(order.getIdTicket());
        suivi.setSent_from(order.getSent_from());

        System.out.println("suivi.getNameProduct" + suivi.getNameProduct());
        // Persisting is left to SuiviProduitService; no duplicate check is made here, as SaveOrder
        // does that before calling.
        suiviproduitService.saveProduit(suivi);
    }

    /**
     * Same record as SaveSelectedProduct, but named after the item and carrying its id.
     */
    public void SaveSelectedItem(Item item, LineOrder line, OrderInfo order, boolean isSubproduct) {
        final Suiviproduit suivi = new Suiviproduit();
        final Date dateReady = new Date();
        final Long closing_time = dateReady.getTime() - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
        suivi.setPreparation_time(String.valueOf(dateReady.getTime() - order.getCreated().getTime()));
        suivi.setProductID(line.getId_product());
        suivi.setClosing_time(String.valueOf(closing_time));
        suivi.setIdcategorie(line.getId_category());
        suivi.setTypeOrder(line.getTypeOrder());
        suivi.setCategoryName(line.getCategoryName());
        suivi.setDate_end(String.valueOf(dateReady.getTime()));
        suivi.setid_line(line.getId());
        // Besides the parent line id, the record carries the item id, which SaveOrder later looks
        // up with getItembyId.
        suivi.setid_item(item.getId());
        suivi.SetisSubProduct(isSubproduct);
        suivi.SetNameProduct(item.getName());
        suivi.setKeenio(line.getKenio());
        suivi.setSiret(line.getSiret());
        suivi.setOrderNumber(String.valueOf(order.getNumberOrder()));
        suivi.setId_order(order.getIdTicket());
        suivi.setSent_from(order.getSent_from());
        System.out.println("suivi.getNameProduct" + suivi.getNameProduct());
        suiviproduitService.saveProduit(suivi);

    }

    /**
     * Saves each line through SaveSelectedProduct, then saves every entry of items once per line,
     * because items are not matched to their lines. Two lines and three items give two line
     * records and six item records.
     */
    public void SaveSelectedProducts(List<LineOrder> lines, List<Item> items, OrderInfo order) {
        System.out.println("+++++++++++++++ detais Order" + order);
        for (LineOrder line : lines) {
            SaveSelectedProduct(line, order, false);
            for (Item item : items) {
                System.out.println("here Items");
                final Suiviproduit suivi = new Suiviproduit();
                final Long dateReady = new Date().getTime();
                // Closing time is now minus readyAt, falling back to updatedAt, exactly as in
                // SaveSelectedProduct.
                final String closing_time = String.valueOf(dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime()));
                suivi.setClosing_time(closing_time);
                System.out.println(" closing time");
                // Preparation time here starts from the item's own creation time rather than the
                // order's.
                suivi.setPreparation_time(String.valueOf(dateReady - item.getCreated().getTime()));
                suivi.setProductID(item.getId_product());
                // Category id is fixed at 0. Unlike SaveSelectedItem, this record gets no line id,
                // Keenio, Siret or order number.
                suivi.setIdcategorie(0);
                suivi.setTypeOrder(line.getTypeOrder());
                suivi.setCategoryName(line.getCategoryName());
                // The end date is the order's closedAt, while the durations above use the current
                // time.
                suivi.setDate_end(String.valueOf(order.getClosedAt().getTime()));
                suivi.setid_item(item.getId());
                suivi.SetisSubProduct(true);
                suivi.SetNameProduct(item.getName());
                suivi.setId_order(order.getIdTicket());
                suivi.setSent_from(order.getSent_from());
                suiviproduitService.saveProduit(suivi);
            }

        }

    }

    /**
     * Posts an already stored order summary to the same endpoint as uploadOrder. Success shows
     * only in the log, since nothing is returned.
     */
    public void uploadSuiviCommande(Suivicommande suiviCMD)
            throws IOException {

        JSONObject jsonorder = null;

        jsonorder = mPostgreObject.getSuiviCMDDetailsJson(suiviCMD);

        final OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        //with this URL refers to the post.
        final String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getTrackingApiUrl() + "/api/v1/SuivicommandeProduct/NewSuiviCommandeObjet";

        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonorder.toString());

        final Request request = new Request.Builder()
                .url(resourceUrl)
                .post(requestBody)
                .build();
        final Response response = client.newCall(request).execute();
        final String responseData = response.body().string();

        if (response.code() == 201) {
            System.out.println("SuiviCommande  remont\u00e9e : " + suiviCMD.getOrder_id());

        }
        response.close();

    }

    /**
     * Posts a stored product record to the product endpoint; date_start and order_id are handed to
     * the JSON builder alongside the record.
     */
    public void uploadSuiviProduct(Suiviproduit suiviproduit, Long date_start, String order_id)
            throws IOException {

        JSONObject jsonsuiviProduct = null;

        jsonsuiviProduct = mPostgreObject.getSuiviProduitDetailsJson(suiviproduit, date_start, order_id);

        final OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        //with this URL refers to the post.
        final String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getTrackingApiUrl() + "/api/v1/SuivicommandeProduct/NewSuiviProductsObjet";

        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonsuiviProduct.toString());

        final Request request = new Request.Builder()
                .url(resourceUrl)
                .post(requestBody)
                .build();
        final Response response = client.newCall(request).execute();
        final String responseData = response.body().string();

        // As in the other uploads, a 201 reply is only logged and other statuses pass silently.
        if (response.code() == 201) {
            System.out.println("SuiviProduit  remont\u00e9e : " + suiviproduit.getNameProduct());

        }
        response.close();

    }

}
