/*
 * Records how long kitchen orders take, either as rows in PostgreSQL tables or, when the database
 * connection or network check fails, as local tracking records handed to the two services.
 * SaveOrder is the main entry: it totals line quantities and derives a closing time, then either
 * inserts one order row followed by one row per line and per item through
 * sendCloseOrderPostgre_Product, or builds Suivicommande and Suiviproduit objects for the
 * services. A single shared instance holds one connection opened at construction, and every bound
 * value passes through prepare. All times are Date.getTime values in milliseconds, and durations
 * are differences of them. The remaining helpers take a table name and print results or errors
 * instead of returning them.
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
import fr.brivevio.kitchen.utils.NetworkUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * Holds the database connection and the two tracking services; getInstance hands out the shared
 * instance that keeps them.
 */
public class PostgreManager {

    /**
     * Field initializers run in textual order, so this must stay above conn, whose initializer
     * calls it.
     */
    private DbConnection dbConnection = new DbConnection();
    /**
     * Used to look up and store local order records when the remote path is not taken.
     */
    protected SuiviCommandeService suivicommandeService = new SuiviCommandeService();
    /**
     * Used both to look up existing local line and item rows by id and to store new ones.
     */
    protected SuiviProduitService suiviproduitService = new SuiviProduitService();

    /**
     * Stays null until the first getInstance call.
     */
    private static PostgreManager m_instance = null;

    /**
     * Opened once per instance and used by the insert, read and SaveOrder paths; the methods that
     * take a Connection argument use that argument instead of this field.
     */
    private Connection conn = dbConnection.connect_to_db("procaisse","procaisse","DB_PASSWORD_PLACEHOLDER");

    /*In order to create singleton instance*/
    public static PostgreManager getInstance(){
        // The first call creates the instance and opens its connection; later calls return the
        // same object.
        if(m_instance ==null){
            m_instance= new PostgreManager();
        }
        return m_instance;
    }

    //bind values as untyped parameters so the server infers each column type
    private static PreparedStatement prepare(Connection conn, String query, Object... values) throws SQLException{
        // Parameters are numbered from 1, so values[i] fills placeholder i+1, and values must be
        // passed in the query's placeholder order.
        PreparedStatement statement = conn.prepareStatement(query);
        for (int i = 0; i < values.length; i++) {
            // Each non-null value is sent as its text form, for example a Long 1500 becomes "1500"
            // and a boolean true becomes "true", while a null stays a SQL null.
            statement.setObject(i + 1, values[i] == null ? null : String.valueOf(values[i]), Types.OTHER);
        }
        return statement;
    }


    //create table in database
    public void createTable(Connection conn,String table_name ){

        try {

            // The table name cannot be a bound parameter, so it is concatenated into the statement
            // text; order_id is the primary key, so two rows with the same order id cannot exist.
            String query="create table "+table_name+"(order_id varchar(200), date_start bigint,date_end bigint, preparation_time bigint,number_products smallint,primary key(order_id));";
            // Runs on the Connection argument, not the shared field. Any SQL error, such as an
            // existing table, is only printed.
            try (Statement statement=conn.createStatement()) {

                //execute query
                statement.executeUpdate(query);
            }

            System.out.println("Table Created");

        }catch(SQLException sQLException){

            System.out.println(sQLException);

        }

    }

    public void insert_rowCommande(String table_name,Long date_start,Long preparation_time,int number_products,String order_id,Long date_end,Long closing_time,String OrderNumber,String Sent_from,String keenio,String Siret,String typeOrder,String franchise_id){
        System.out.println("+++++++++++++++++++++++++++++++++++++++ insert_rowCommande()");

        try{
            // The twelve values passed to prepare on the next line follow this column list one for
            // one; reordering either side shifts values into the wrong columns.
            String query= String.format("insert into %s(date_start,preparation_time,number_products,order_id,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,typeOrder,franchise_id) values(?,?,?,?,?,?,?,?,?,?,?,?);",table_name);
            try (PreparedStatement statement=prepare(conn,query, date_start,preparation_time,number_products,order_id,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,typeOrder,franchise_id)) {
                statement.executeUpdate();
            }


            System.out.println("Row Inserted");

        }catch(SQLException e){

            // A failed insert, such as a duplicate order_id, is printed and rethrown, so the
            // caller does not go on as if it succeeded.
            System.out.println(e);
            throw new RuntimeException(e);
        }


    }

    //fill row into table

    public void insert_rowProduct(String table_name,Long date_start,Long preparation_time,int productID,int idcategorie,Long date_end,Long closing_time,String OrderNumber,String Sent_from,String keenio,String Siret,String type,String categoryName,String nameProduct,String OrderId,boolean isSubProduct,int id_line,int id_item,boolean isSpecial,String franchise_id){

        try{




            // In this column list idcategorie comes before productID, unlike the method's
            // parameter order, and the prepare call below follows the query order, so keep the two
            // lists aligned when adding columns.
            String query= String.format("insert into %s(date_start,preparation_time,idcategorie,productID,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,type,categoryName,nameProduct,OrderId,isSubProduct,id_line,id_item,isSpecial,franchise_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",table_name);
            try (PreparedStatement statement=prepare(conn,query,date_start,preparation_time,idcategorie,productID,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,type,categoryName,nameProduct,OrderId,isSubProduct,id_line,id_item,isSpecial,franchise_id)) {
                statement.executeUpdate();
            }


            System.out.println("Row Inserted");

        }catch(SQLException e){

            System.out.println(e);
            // Like insert_rowCommande, a failure is printed and then rethrown unchecked, which
            // stops the caller's loop over the remaining lines and items.
            throw new RuntimeException(e);
        }


    }

    public void read_data(String table_name){

        ResultSet rs =null;

        try{

            // Reads every row of the table with no filter.
            String query=String.format("select * from %s",table_name);
            try (Statement statement =conn.createStatement()) {
                // The result set is closed together with its statement when the try block ends.
                rs=statement.executeQuery(query);
                while(rs.next()){
                    // The first three fields print on one line and number_products ends it;
                    // date_end and closing_time then each print on their own line.
                    System.out.print(rs.getString("order_id")+" ");

                    System.out.print(rs.getString("date_start")+" ");

                    System.out.print(rs.getString("preparation_time")+" ");

                    System.out.println(rs.getString("number_products")+" ");

                    System.out.println(rs.getString("date_end")+" ");

                    System.out.println(rs.getString("closing_time")+" ");
                }
            }
        }catch (Exception e){

            // Errors, including a column name the table lacks, are printed and swallowed, so
            // callers get no signal of failure.
            System.out.println(e);
        }
    }



    public void update_closing_time(Connection conn,String table_name,String old_closing_time,String new_closing_time){

        try {

            // Every row whose closing_time equals the old value is changed, not just one; both
            // values are bound as text through prepare.
            String query=String.format("update %s set closing_time=? where closing_time=?",table_name);
            // Uses the Connection argument rather than the shared field.
            try (PreparedStatement statement=prepare(conn,query,new_closing_time,old_closing_time)) {

                statement.executeUpdate();
            }

            System.out.println("Data Updated");


        } catch (Exception e) {

            System.out.println(e);
        }





    }

    public void search_by_orderId(Connection conn,String table_name,String order_id){

        //search database based on order ID
        ResultSet rs=null;

        try{

            // All matching rows are printed in the same layout as read_data; no match prints
            // nothing.
            String query=String.format("select * from %s where order_id= ?",table_name);

            try (PreparedStatement statement = prepare(conn,query,order_id)) {
                rs = statement.executeQuery();

                while(rs.next()){

                    System.out.print(rs.getString("order_id")+" ");

                    System.out.print(rs.getString("date_start")+" ");

                    System.out.print(rs.getString("preparation_time")+" ");

                    System.out.println(rs.getString("number_products")+" ");

                    System.out.println(rs.getString("date_end")+" ");

                    System.out.println(rs.getString("closing_time")+" ");

                }
            }

        }catch (Exception e){

            System.out.println(e);
        }

    }

    //delete row from table

    public void delete_row_by_orderID(Connection conn,String table_name,String order_id){

        try{

            // Removes every row with this order id; a missing id deletes nothing and is not
            // reported as an error.
            String query=String.format("delete from %s where order_id=?",table_name);
            try (PreparedStatement statement=prepare(conn,query,order_id)) {
                statement.executeUpdate();
            }


            System.out.println("Data Deleted");
        }catch (Exception e){


            System.out.println(e);
        }



    }

    //delete entire table

    public void delete_table(Connection conn,String table_name)  {

        try{

            // Fails if the table does not exist; that error is only printed.
            String query=String.format("drop table %s",table_name);
            try (Statement statement=conn.createStatement()) {
                //execute query
                statement.executeUpdate(query);
            }

            System.out.println("Table Deleted");


        }catch (Exception e){

            System.out.println(e);

        }

    }



    public void sendCloseOrderPostgre_Product(LineOrder line, OrderInfo order) {
        System.out.println("++++++++++++++++++ sendCloseOrderPostgre_Product");

        // A non-null result means the line was stored locally earlier, which changes how its times
        // are derived below.
        Suiviproduit suiviLine = this.suiviproduitService.getlinebyId(line.getId());
        List<Supplement> ingredients= line.getExcludedIngredients();
        // The line is flagged special when it has at least one excluded ingredient; the list
        // itself must not be null.
        boolean isSpecialLine= !ingredients.isEmpty();
        if(suiviLine ==null){

            Long dateReady = order.getClosedAt().getTime();
            // Example: created 1000, readyAt 4000, closedAt 6000 gives closing_time 2000,
            // preparation_time 5000 and date_end 6000; updatedAt replaces readyAt when readyAt is
            // null.
            Long closing_time = dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
            // A line row has isSubProduct false and id_item 0, and in this branch sent_from,
            // keenio and siret come from the order.
            insert_rowProduct("suivi_product",order.getCreated().getTime(), order.getClosedAt().getTime() - order.getCreated().getTime()
                    ,line.getId_product(),line.getId_category(),order.getClosedAt().getTime(),closing_time,order.getNumOrder(true, true),order.getSent_from()
                    ,order.getKenio(),order.getSiret(),order.getType(),line.getCategoryName(),line.getName(),order.getIdTicket(),false,line.getId(),0,isSpecialLine,order.getFranchise_id());

        }else{

            // When a local tracking row exists, the ready instant is rebuilt from its stored
            // closing_time instead of the order's closedAt.
            Long closing_time=Long.parseLong(suiviLine.getClosing_time());
            // Example: a stored closing_time "2500" with readyAt 4000 gives dateReady 6500, so
            // preparation_time is 5500 for created 1000, while date_end for the line still uses
            // closedAt. A non-numeric stored value makes parseLong throw.
            Long dateReady= closing_time+(order.getReadyAt()!=null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
            // In this branch sent_from, keenio and siret are taken from the line rather than the
            // order.
            insert_rowProduct("suivi_product",order.getCreated().getTime(),dateReady-order.getCreated().getTime()
                    ,line.getId_product(),line.getId_category(),order.getClosedAt().getTime(),closing_time,order.getNumOrder(true, true),line.getSent_from(),line.getKenio(),line.getSiret(),order.getType(),
                    line.getCategoryName(),line.getName(),order.getIdTicket(),false,line.getId(),0,isSpecialLine,order.getFranchise_id());

        }

        // Each item of the line gets its own row with isSubProduct true, the parent line id and
        // its own item id; its category comes from the line.
        for(Item item :line.getItemCollection()){
            Suiviproduit suiviItem=this.suiviproduitService.getItembyId(item.getId());
            List<Supplement> ingredients_item= item.getExcludedIngredients();
            // The special flag is computed per item from the item's own excluded ingredients.
            boolean isSpecial=!ingredients_item.isEmpty();

            if(suiviItem==null) {

                // Same derivation as the line without a local row: the ready instant is closedAt.
                Long dateReady = order.getClosedAt().getTime();
                Long closing_time = dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
                insert_rowProduct("suivi_product", order.getCreated().getTime(), dateReady - order.getCreated().getTime()
                        , item.getId_product(), line.getId_category(), dateReady, closing_time, order.getNumOrder(true, true), line.getSent_from()
                        , line.getKenio(), line.getSiret(), order.getType(), line.getCategoryName(),item.getName(), order.getIdTicket(),true,line.getId(),item.getId(),isSpecial,order.getFranchise_id());


            }else{

                // For an item with a local row, the ready instant is rebuilt from the stored
                // closing_time and is also written as date_end.
                Long closing_time=Long.parseLong(suiviItem.getClosing_time());
                Long dateReady= closing_time+(order.getReadyAt()!=null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());

                insert_rowProduct("suivi_product",order.getCreated().getTime(),dateReady-order.getCreated().getTime()
                        ,item.getId_product(),line.getId_category(),dateReady,closing_time,order.getNumOrder(true, true),line.getSent_from(),line.getKenio(),line.getSiret(),order.getType(),
                        line.getCategoryName(),item.getName(),order.getIdTicket(),true,line.getId(),item.getId(),isSpecial,order.getFranchise_id());
            }


        }
    }

    public void SaveOrder(OrderInfo order){

        System.out.println("++++++++++++++++++++++++++++ SaveOrder(OrderInfo order,Connection conn)");
        // The running total is cast back to int after each addition; a null line collection leaves
        // it at 0.
        int number_products = 0;
        if (order.getLineOrderCollection() != null) {
            for (LineOrder line : order.getLineOrderCollection()) {
                number_products = (int) (number_products + line.getQuantity());
            }
        }
        // This closing time is measured from the moment of saving; the remote order row uses it,
        // while the product rows recompute their own in sendCloseOrderPostgre_Product.
        Long dateReady = new Date().getTime();
        String closing_time = String.valueOf(dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime()));
        // Each isNetworkConnected call runs its own check, so this printed result and the test
        // below can disagree.
        System.out.println("+++++++++++++++++++++ Network Is Connected"+isNetworkConnected());
        // If conn is null, the order is stored locally instead.
        if (conn != null && isNetworkConnected()) {
            if (conn != null) {
                // The order row goes in first; if it throws, for example on a duplicate order id,
                // no product rows are sent and the exception reaches the caller.
                insert_rowCommande(("suivi_commande"), order.getCreated().getTime(), order.getClosedAt().getTime() - order.getCreated().getTime(),
                        number_products, order.getIdTicket(), order.getClosedAt().getTime(), Long.parseLong(closing_time), order.getNumOrder(true, true), order.getSent_from(),
                        order.getKenio(), order.getSiret(), order.getType(),order.getFranchise_id());
                // The line collection is null-checked here, as in the product count above.
                if (order.getLineOrderCollection() != null)
                for (LineOrder line : order.getLineOrderCollection()) {
                    // Called once per line, and each call also writes that line's items.
                    sendCloseOrderPostgre_Product(line, order);

                }

            }
        }else{
            // Local fallback: times are stored as strings; preparation_time is closedAt minus
            // created and date_end is closedAt.
            Suivicommande suivi = new Suivicommande();
            suivi.setPreparation_time(String.valueOf(order.getClosedAt().getTime() - order.getCreated().getTime()));
            suivi.setNumberProducts(number_products);
            suivi.setClosingTime(closing_time);
            suivi.setOrder_id(order.getIdTicket());
            suivi.setdate_end(String.valueOf(order.getClosedAt().getTime()));
            suivi.setdate_Start(String.valueOf(order.getCreated().getTime()));
            suivi.setOrderNumber(order.getNumberOrder());
            System.out.println("++++++++++++ suivi"+suivi.getSent_from());
            // New local records start with is_synchronizing set to false.
            suivi.setIs_synchronizing(false);
            suivi.setKenio(order.getKenio());
            suivi.setSent_from(order.getSent_from());
            suivi.setSiret(order.getSiret());
            suivi.setTypeOrder(order.getType());
            //save into table
            suivicommandeService.saveCommande(suivi);
            //save all products
            if (order.getLineOrderCollection() != null)
            for (LineOrder line : order.getLineOrderCollection()) {
                System.out.println("++++++++++++++++ product exist "+(suiviproduitService.getlinebyId(line.getId())==null));


                // A line is saved only when no local row exists yet for its id, so saving the same
                // order again does not add that line a second time.
                if(suiviproduitService.getlinebyId(line.getId())==null){
                    SaveSelectedProduct(line, order,false);
                    System.out.println("++++++++++++++++++++++++++++++++++++++++ product is Saved in dbmysql");


                }
                // Items are checked and saved independently of whether their parent line was
                // already stored.
                for(Item item :line.getItemCollection()){

                    if(suiviproduitService.getItembyId(item.getId())==null){

                        saveSelectedItem(line,item,order);

                        System.out.println("++++++++++++++++++++++++++++++++++++++++ Item is Saved in dbmysql");

                    }

                }

            }
        }

    }

    /**
     * Stores one local row for a line, timed at the moment of saving. Example: now 7000, readyAt
     * 4000, created 1000 gives closing_time 3000, preparation_time 6000 and date_end 7000.
     */
    public void SaveSelectedProduct(LineOrder line, OrderInfo order, boolean isSubproduct){
        System.out.println("++++++++++++++++++++++++++++ SaveSelectedProduct");
        Suiviproduit suivi = new Suiviproduit();
        Long dateReady = new Date().getTime();
        Long closing_time = dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
        suivi.setPreparation_time(String.valueOf(dateReady - order.getCreated().getTime()));
        suivi.setProductID(line.getId_product());
        suivi.setClosing_time(String.valueOf(closing_time));
        suivi.setIdcategorie(line.getId_category());
        suivi.setTypeOrder(line.getTypeOrder());
        suivi.setCategoryName(line.getCategoryName());
        suivi.setDate_end(String.valueOf(dateReady));
        suivi.setid_line(line.getId());
        // The caller decides whether the row counts as a sub-product; SaveOrder and
        // SaveSelectedProducts pass false.
        suivi.SetisSubProduct(isSubproduct);
        suivi.SetNameProduct(line.getName());
        suivi.setKeenio(line.getKenio());
        suivi.setSiret(line.getSiret());
        // The order number is stored as the text of getNumberOrder, not the formatted getNumOrder
        // used for remote rows.
        suivi.setOrderNumber(String.valueOf(order.getNumberOrder()));
        suivi.setId_order(order.getIdTicket());
        suivi.setSent_from(order.getSent_from());

        System.out.println("suivi.getNameProduct"+suivi.getNameProduct());

        suiviproduitService.saveProduit(suivi);

    }

    /**
     * Mirrors SaveSelectedProduct for an item: the product id and name come from the item, while
     * the category, type, keenio and siret come from the parent line.
     */
    private void saveSelectedItem(LineOrder line, Item item, OrderInfo order){
        Suiviproduit suivi = new Suiviproduit();
        Long dateReady = new Date().getTime();
        Long closing_time = dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
        suivi.setPreparation_time(String.valueOf(dateReady - order.getCreated().getTime()));
        suivi.setProductID(item.getId_product());
        suivi.setClosing_time(String.valueOf(closing_time));
        suivi.setIdcategorie(line.getId_category());
        suivi.setTypeOrder(line.getTypeOrder());
        suivi.setCategoryName(line.getCategoryName());
        suivi.setDate_end(String.valueOf(dateReady));
        suivi.setid_line(line.getId());
        // The item id together with the line id ties the row back to its parent line.
        suivi.setid_item(item.getId());
        suivi.SetisSubProduct(true);
        suivi.SetNameProduct(item.getName());
        suivi.setKeenio(line.getKenio());
        suivi.setSiret(line.getSiret());
        suivi.setOrderNumber(String.valueOf(order.getNumberOrder()));
        suivi.setId_order(order.getIdTicket());
        suivi.setSent_from(order.getSent_from());
        suiviproduitService.saveProduit(suivi);
    }

    /**
     * Every line is saved as a product, but the items list is saved only once, during the first
     * line's iteration; an empty lines list saves no items at all.
     */
    public void SaveSelectedProducts(List<LineOrder> lines, List<Item>items, OrderInfo order) {
        System.out.println("+++++++++++++++ detais Order"+order);
        boolean itemsSaved = false;
        for (LineOrder line : lines) {

            SaveSelectedProduct(line,order,false);

            // After the first pass the flag skips the item loop, so items are not duplicated for
            // each line.
            if (itemsSaved) {
                continue;
            }
            itemsSaved = true;
            for (Item item : items) {
                System.out.println(" here Items");
                Suiviproduit suivi = new Suiviproduit();
                // A new timestamp is taken per item, so items saved in one call can get slightly
                // different closing times.
                Long dateReady = new Date().getTime();
                String closing_time = String.valueOf(dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime()));
                suivi.setClosing_time(closing_time);
                System.out.println(" closing time");
                // Unlike line rows, an item's preparation time is measured from the item's own
                // creation time, and its date_end is the order's closedAt rather than the current
                // time.
                suivi.setPreparation_time(String.valueOf(dateReady - item.getCreated().getTime()));
                suivi.setProductID(item.getId_product());
                // Items saved here get category id 0 but take the type and category name from the
                // first line; no line id is set.
                suivi.setIdcategorie(0);
                suivi.setTypeOrder(line.getTypeOrder());
                suivi.setCategoryName(line.getCategoryName());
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

    public boolean isNetworkConnected() {
        // Passes a host, port 80 and 5000 to NetworkUtils and returns its answer unchanged;
        // SaveOrder uses it to choose between the remote and local paths.
        return NetworkUtils.isNetworkConnected("www.google.com", 80, 5000);
    }


}
