/*
 * Records how long kitchen orders take. For each closed order it works out preparation and closing
 * durations, then writes them to the PostgreSQL tables suivi_commande and suivi_product, or stores
 * them as Suivicommande/Suiviproduit records through the two services when the network probe fails
 * or no connection exists. SaveOrder is the entry point. On the direct path it calls
 * insert_rowCommande once, then sendCloseOrderPostgre_Product for each line, which calls
 * insert_rowProduct for the line and each of its items. Records saved earlier through the services
 * are looked up again there, and their preparation_time replaces the closing timestamp. Table
 * names are formatted into the SQL text, while every value goes through bindAsLiterals.
 */
package fr.brivevio.kitchen.postgresql.db;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Suivicommande;
import fr.brivevio.kitchen.entities.Suiviproduit;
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
 * One shared instance holds the services and the field connection. The insert and read methods use
 * that field, while the update, search, delete, create and drop helpers use the Connection they
 * are given.
 */
public class PostgreManager {

     /**
      * Must stay declared before conn, because field initializers run in order and conn's
      * initializer calls this object.
      */
     private DbConnection dbConnection=new DbConnection();
     protected SuiviCommandeService suivicommandeService=new SuiviCommandeService();
     protected SuiviProduitService suiviproduitService=new SuiviProduitService();
     /**
      * Created on the first getInstance call and returned unchanged on every later call.
      */
     private static PostgreManager m_instance =null;
     /**
      * Opened when the instance is built. SaveOrder checks it for null and stores records through
      * the services instead when it is.
      */
     private Connection conn=dbConnection.connect_to_db("procaisse","procaisse","<DB_PASSWORD>");
     public static PostgreManager getInstance(){
        if(m_instance == null ){
            m_instance = new PostgreManager();
        }
        return m_instance;
     }
     //bind values as untyped text so the server converts them like quoted literals
     private static void bindAsLiterals(PreparedStatement statement,Object... values) throws SQLException{
         // JDBC parameters are 1-based, so values[0] fills placeholder 1. A Long 1700 is sent as
         // the text "1700" and false as "false", while a null element stays SQL NULL.
         for(int i=0;i<values.length;i++){
             statement.setObject(i+1,values[i]==null?null:String.valueOf(values[i]),Types.OTHER);
         }
     }
     //create table in our database
     public void createTable(Connection conn,String table_name){
         try{
             // The table name is joined into the text as is. Because order_id is the primary key,
             // a second insert with the same order id fails in a table made here.
             String query="create table "+table_name
                     +"(order_id varchar(200), date_start bigint,date_end bigint, preparation_time bigint,number_products smallint,primary key(order_id));";
             Statement statement=conn.createStatement();
             statement.executeUpdate(query);
             System.out.println("Table Created");
         }
         catch (SQLException sQLException) {
             // The error is only printed, so a caller cannot tell whether the table was created.
             System.out.println(sQLException);
         }
     }
     //insert Row to the our db
     public void insert_rowCommande(String table_name,Long date_start,Long preparation_time,int number_products,String order_id,Long date_end,Long closing_time,String OrderNumber,String Sent_from,String keenio,String Siret,String typeOrder){
         System.out.println("+++++++++++++++++++++++++++++++++++++++ insert_rowCommande()");
         // Any SQLException is printed and rethrown, so callers do not go on as if the row was
         // written.
         try
            {
               // Identifiers cannot be bound as parameters, so only the table name goes in through
               // %s. The 11 columns must stay in the same order as the 11 arguments passed to
               // bindAsLiterals below.
               String query=String.format("insert into %s"+
                       "(date_start,preparation_time,number_products,order_id,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,typeOrder) "+"values(?,?,?,?,?,?,?,?,?,?,?);",
                       table_name);

               // Try-with-resources closes the statement whether the update succeeds or throws.
               try(PreparedStatement statement=conn.prepareStatement(query)){
               bindAsLiterals(statement,date_start,preparation_time,number_products,order_id,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,typeOrder);
               statement.executeUpdate();
               System.out.println("Row Inserted");
               }
            }
            catch(SQLException e)
            {
               System.out.println(e);
               throw new RuntimeException(e);
            }
     }
     /**
      * Inserts one product or sub-item row: 17 columns, 17 placeholders and 17 bound values. The
      * bind order follows the column list (idcategorie before productID), not the parameter order.
      */
     public void insert_rowProduct(String table_name,Long date_start,Long preparation_time,int productID,int idcategorie,Long date_end,Long closing_time,String OrderNumber,String Sent_from,String keenio,String Siret,String type,String categoryName,String nameProduct,String OrderId,boolean isSubProduct,int id_line,int id_item){
          try
             {
                String query=String.format("insert into %s"+
                        "(date_start,preparation_time,idcategorie,productID,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,type,categoryName,nameProduct,OrderId,isSubProduct,id_line,id_item) "+
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        table_name);

                try(PreparedStatement statement=conn.prepareStatement(query)){
                bindAsLiterals(statement,date_start,preparation_time,idcategorie,productID,date_end,closing_time,OrderNumber,Sent_from,keenio,Siret,type,categoryName,nameProduct,OrderId,isSubProduct,id_line,id_item);
                statement.executeUpdate();
                System.out.println("Row Inserted");
                }
             }
             catch(SQLException e)
             {
                System.out.println(e);
                // Callers do not catch this, so a failed insert stops SaveOrder's loop, and no
                // later lines or items of that order are written.
                throw new RuntimeException(e);
             }

     }
     //read data from our db
     public void read_data(String table_name){
         ResultSet rs=null;
         try
         {
            String query=String.format("select * from %s",table_name);
            try(Statement statement=conn.createStatement()){

            // The statement's try-with-resources also closes this result set when the block ends.
            rs=statement.executeQuery(query);
            while(rs.next())
            {
               System.out.print(rs.getString("order_id")+" ");
               System.out.print(rs.getString("date_start")+" ");
               System.out.print(rs.getString("preparation_time")+" ");
               System.out.println(rs.getString("number_products")+" ");
               System.out.println(rs.getString("date_end")+" ");
               System.out.println(rs.getString("closing_time")+" ");
            }
            }
         }
         catch(Exception e)
         {
            System.out.println(e);
         }
     }
     //update data from our table using closing_time column
     public void update_closing_time(Connection conn,String table_name,String old_closing_time,String new_closing_time)
     {
            try
            {
               String query=String.format("update %s set closing_time=? where closing_time=?", table_name);
               PreparedStatement statement=conn.prepareStatement(query);
               bindAsLiterals(statement,new_closing_time,old_closing_time);
               statement.executeUpdate();
               System.out.println("Data Updated");
            }

            catch(Exception e)
            {
               System.out.println(e);
            }
     }
     //search data from our table using order_id column
    public void search_by_orderId(Connection conn,String table_name,String order_id)
    {
          ResultSet rs=null;
          try
          {
             String query=String.format("select * from %s where order_id= ?",table_name);
             PreparedStatement statement=conn.prepareStatement(query);
             bindAsLiterals(statement,order_id);
             rs=statement.executeQuery();
             while(rs.next())
             {
                System.out.print(rs.getString("order_id")+" ");
                System.out.print(rs.getString("date_start")+" ");
                System.out.print(rs.getString("preparation_time")+" ");
                System.out.println(rs.getString("number_products")+" ");
                System.out.println(rs.getString("date_end")+" ");
                System.out.println(rs.getString("closing_time")+" ");
             }
          }
          catch(Exception e)
          {
             System.out.println(e);
          }

      }
    // delete row by order_id
    public void delete_row_by_orderID(Connection conn,String table_name,String order_id)
        {
            try
            {
               String query=String.format("delete from %s where order_id=?", table_name);
               PreparedStatement statement=conn.prepareStatement(query);
               bindAsLiterals(statement,order_id);
               statement.executeUpdate();

               System.out.println("Data Deleted");
            }
            catch(Exception e)
            {
               System.out.println(e);
            }

        }
     //delete table from our db
     public void delete_table(Connection conn,String table_name)
     {
            try
                {
                   String query=String.format("drop table %s", table_name);
                   Statement statement=conn.createStatement();
                   statement.executeUpdate(query);
                   System.out.println("Table Deleted");
                }

                catch(Exception e)
                {
                   System.out.println(e);
                }

     }
    /**
     * Writes one suivi_product row for the line, then one for each of its items. Example with no
     * saved row: created 1000, closedAt 5000, readyAt 4000 gives dateReady 5000, closing_time 1000
     * and preparation_time 4000. With a saved preparation_time of 3000: dateReady 4000,
     * closing_time 0 and preparation_time 3000.
     */
    public void sendCloseOrderPostgre_Product(LineOrder line,OrderInfo order){
           System.out.println("++++++++++++++++++ sendCloseOrderPostgre_Product");
           // Saved line records come from SaveOrder's local branch. A null result means this line
           // was never stored that way.
           Suiviproduit suiviLine=suiviproduitService.getlinebyId(line.getId());
           if(suiviLine==null) {
               Long dateReady = order.getClosedAt().getTime();
               // When readyAt is null, updatedAt is the start point of closing_time.
               Long closing_time = dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
               // Here sent_from, keenio and siret come from the order. The else branch takes them
               // from the line, and item rows take them from the line as well.
               insert_rowProduct("suivi_product", order.getCreated().getTime(), order.getClosedAt().getTime() - order.getCreated().getTime(), line.getId_product(), line.getId_category(), order.getClosedAt().getTime(), closing_time, order.getNumOrder(true, true), order.getSent_from(), order.getKenio(), order.getSiret(), order.getType(), line.getCategoryName(), line.getName(), order.getIdTicket(), false, line.getId(), 0);
           }else{
               // When this line already has a saved row, created plus that row's preparation_time
               // takes the place of closedAt in both differences. date_end still comes from closedAt.
               Long dateReady = order.getCreated().getTime()+suiviLine.getPreparation_time();
               Long closing_time = dateReady-(order.getReadyAt()!=null?order.getReadyAt().getTime():order.getUpdatedAt().getTime());
               insert_rowProduct("suivi_product",order.getCreated().getTime(),dateReady-order.getCreated().getTime(),line.getId_product(),line.getId_category(),order.getClosedAt().getTime(),closing_time,order.getNumOrder(true,true),line.getSent_from(),line.getKenio(),line.getSiret(),order.getType(),line.getCategoryName(),line.getName(),order.getIdTicket(),false,line.getId(),0);
           }

           // Item rows carry isSubProduct true, the parent line's id and category, and the item's
           // own id. Line rows pass id_item as 0.
           for(Item item:line.getItemCollection()) {
               Suiviproduit suiviItem=suiviproduitService.getItembyId(item.getId());
               if(suiviItem==null) {
                   Long dateReady = order.getClosedAt().getTime();
                   Long closing_time = dateReady - (order.getReadyAt() != null ? order.getReadyAt().getTime() : order.getUpdatedAt().getTime());
                   // For items, date_end is dateReady, so it equals closedAt here. In the else
                   // branch it is the item's creation time plus the saved preparation_time.
                   insert_rowProduct("suivi_product", order.getCreated().getTime(), dateReady - order.getCreated().getTime(), item.getId_product(), line.getId_category(), dateReady, closing_time, order.getNumOrder(true, true), line.getSent_from(), line.getKenio(), line.getSiret(), order.getType(), line.getCategoryName(), item.getName(), order.getIdTicket(), true, line.getId(), item.getId());
               }else{
                   // Item created 2000 plus saved 1500 gives dateReady 3500. With order created
                   // 1000, the preparation_time passed below is 2500, since it is measured from
                   // the order's creation, not the item's.
                   Long dateReady = item.getCreated().getTime()+suiviItem.getPreparation_time();
                   Long closing_time = dateReady-(order.getReadyAt()!=null?order.getReadyAt().getTime():order.getUpdatedAt().getTime());
                   insert_rowProduct("suivi_product" ,order.getCreated().getTime(),dateReady-order.getCreated().getTime(),item.getId_product(),line.getId_category(),dateReady,closing_time,order.getNumOrder(true,true),line.getSent_from(),line.getKenio(),line.getSiret(),order.getType(),line.getCategoryName(),item.getName(),order.getIdTicket(),true,line.getId(),item.getId());
               }
           }
     }
    /**
     * Closes out one order. number_products sums line quantities, so quantities 2 and 3 give 5,
     * and a null collection gives 0.
     */
    public void SaveOrder(OrderInfo order){
        System.out.println("++++++++++++++++++++++++++++ SaveOrder(OrderInfo order,Connection conn)");
         int number_products=0;
         if(order.getLineOrderCollection()!=null){
             for(LineOrder line:order.getLineOrderCollection()){
                 number_products+=line.getQuantity();
             }
         }
         // The current time is used only for closing_time. Preparation_time and date_end below
         // come from closedAt. Example: now 9000 and readyAt 7000 give closing_time 2000.
         Long dateReady=new Date().getTime();
         Long closing_time=dateReady-(order.getReadyAt()!=null?order.getReadyAt().getTime():order.getUpdatedAt().getTime());
         // The probe runs here and again in the condition below, so the printed result can differ
         // from the one that picks the branch.
         System.out.println("+++++++++++++++++++++ Network Is Connected"+isNetworkConnected());
         // If the probe succeeds but conn is null, the local copy is made instead of the direct
         // insert.
         if(isNetworkConnected() && conn!=null){
             if(conn!=null){
                 // Writes the order row before its product rows. If this throws, no product rows
                 // are written for the order.
                 insert_rowCommande("suivi_commande",order.getCreated().getTime(),order.getClosedAt().getTime()-order.getCreated().getTime(),number_products,order.getIdTicket(),order.getClosedAt().getTime(),closing_time,order.getNumOrder(true,true),order.getSent_from(),order.getKenio(),order.getSiret(),order.getType());
                 for(LineOrder line:order.getLineOrderCollection()) {
                     sendCloseOrderPostgre_Product(line, order);
                 }
             }

         }else{
             // Builds a local order record from the same values as the direct insert. The order
             // number comes from getNumberOrder, not from getNumOrder(true, true).
             Suivicommande suivi=new Suivicommande();
             suivi.setPreparation_time(order.getClosedAt().getTime()-order.getCreated().getTime());
             suivi.setNumberProducts(number_products);
             suivi.setClosingTime(closing_time);
             suivi.setOrder_id(order.getIdTicket());
             suivi.setdate_end(order.getClosedAt().getTime());
             suivi.setdate_Start(order.getCreated().getTime());
             suivi.setOrderNumber(order.getNumberOrder());
             System.out.println("++++++++++++ suivi"+suivi.getSent_from());
             // New records start with is_synchronizing set to false.
             suivi.setIs_synchronizing(false);
             suivi.setKenio(order.getKenio());
             suivi.setSent_from(order.getSent_from());
             suivi.setSiret(order.getSiret());
             suivi.setTypeOrder(order.getType());
             suivicommandeService.saveCommande(suivi);
             for(LineOrder line:order.getLineOrderCollection()) {
                 System.out.println("++++++++++++++++ product exist "+(suiviproduitService.getlinebyId(line.getId())==null));
                 // Only lines and items without a saved record are stored, so calling SaveOrder
                 // again for the same order does not add duplicates. These records later feed the
                 // else branches of sendCloseOrderPostgre_Product.
                 if(suiviproduitService.getlinebyId(line.getId())==null) {
                     SaveSelectedProduct(line, order,false);
                     System.out.println("++++++++++++++++++++++++++++++++++++++++ product is Saved in dbmysql");
                 }
                 for(Item item:line.getItemCollection()){
                     if(suiviproduitService.getItembyId(item.getId())==null){
                         saveSelectedItem(line, item, order);
                         System.out.println("++++++++++++++++++++++++++++++++++++++++ Item is Saved in dbmysql");
                     }
                 }
             }
         }
     }

    /**
     * Stores one line record timed at the current moment. Example: now 8000 and order created 2000
     * give preparation_time 6000 and date_end 8000. The isSubproduct argument is stored as given.
     */
    public void SaveSelectedProduct(LineOrder line, OrderInfo order,boolean isSubproduct) {
        System.out.println("++++++++++++++++++++++++++++ SaveSelectedProduct");
        Suiviproduit suivi=new Suiviproduit();
        Long dateReady=new Date().getTime();
        Long closing_time=dateReady-(order.getReadyAt()!=null?order.getReadyAt().getTime():order.getUpdatedAt().getTime());
        suivi.setPreparation_time(dateReady-order.getCreated().getTime());
        suivi.setProductID(line.getId_product());
        suivi.setClosing_time(closing_time);
        suivi.setIdcategorie(line.getId_category());
        suivi.setTypeOrder(line.getTypeOrder());
        suivi.setCategoryName(line.getCategoryName());
        suivi.setDate_end(dateReady);
        suivi.setid_line(line.getId());
        suivi.SetisSubProduct(isSubproduct);
        suivi.SetNameProduct(line.getName());
        suivi.setKeenio(line.getKenio());
        suivi.setSiret(line.getSiret());
        // The order number is stored as text built from getNumberOrder.
        suivi.setOrderNumber(String.valueOf(order.getNumberOrder()));
        suivi.setId_order(order.getIdTicket());
        suivi.setSent_from(order.getSent_from());
        System.out.println("suivi.getNameProduct"+suivi.getNameProduct());
        suiviproduitService.saveProduit(suivi);
    }
    /**
     * Same as SaveSelectedProduct, except preparation_time is measured from the item's own
     * creation time, isSubProduct is always true, and both the line id and the item id are set.
     */
    private void saveSelectedItem(LineOrder line, Item item, OrderInfo order) {
        Suiviproduit suivi=new Suiviproduit();
        Long dateReady=new Date().getTime();
        Long closing_time=dateReady-(order.getReadyAt()!=null?order.getReadyAt().getTime():order.getUpdatedAt().getTime());
        suivi.setPreparation_time(dateReady-item.getCreated().getTime());
        suivi.setProductID(item.getId_product());
        suivi.setClosing_time(closing_time);
        suivi.setIdcategorie(line.getId_category());
        suivi.setTypeOrder(line.getTypeOrder());
        suivi.setCategoryName(line.getCategoryName());
        suivi.setDate_end(dateReady);
        suivi.setid_line(line.getId());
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
     * Pairs every line with every item in the given list. Two lines and three items store two line
     * records and six item records.
     */
    public void SaveSelectedProducts(List<LineOrder> lines, List<Item> items, OrderInfo order){
        System.out.println("+++++++++++++++ detais Order"+order);
        for(LineOrder line:lines) {
            SaveSelectedProduct(line,order,false);
            for (Item item : items) {
                Suiviproduit suivi=new Suiviproduit();
                Long dateReady=new Date().getTime();
                Long closing_time=dateReady-(order.getReadyAt()!=null?order.getReadyAt().getTime():order.getUpdatedAt().getTime());
                suivi.setClosing_time(closing_time);
                suivi.setPreparation_time(dateReady-item.getCreated().getTime());
                suivi.setProductID(item.getId_product());
                // Unlike saveSelectedItem, these item records get category 0, date_end from
                // closedAt instead of the current time, and no line id, keenio, siret or order
                // number.
                suivi.setIdcategorie(0);
                suivi.setTypeOrder(line.getTypeOrder());
                suivi.setCategoryName(line.getCategoryName());
                suivi.setDate_end(order.getClosedAt().getTime());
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
     * Returns whatever NetworkUtils reports for its fixed host, port and limit. SaveOrder uses it
     * to choose between the direct insert and local storage.
     */
    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected("www.google.com", 80, 5000);
    }

}
