/*
 * Maps each row of the SUIVI_COMMANDE table to one order-tracking record, with its timing, product
 * count, identifiers and a synchronization flag. Because the mapping annotations sit on fields,
 * JPA reads and writes the fields directly, and the getters and setters only serve application
 * code. The named queries each select records by equality on a single attribute.
 */
package fr.brivevio.kitchen.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "SUIVI_COMMANDE")
@XmlRootElement
@NamedQueries({
        // JPQL paths such as l.order_id or l.OrderNumber name the Java fields, not the column
        // names, so renaming a field breaks the matching query string even if the column stays the
        // same.
        @NamedQuery(name = "Suivicommande.findByorder_id", query = "SELECT l FROM Suivicommande l WHERE l.order_id = :order_id"),
        @NamedQuery(name = "Suivicommande.findBysiret", query = "SELECT l FROM Suivicommande l WHERE l.siret = :siret"),
        @NamedQuery(name = "Suivicommande.findBykeenio", query = "SELECT l FROM Suivicommande l WHERE l.keenio = :keenio"),
        @NamedQuery(name = "Suivicommande.findBysent_from", query = "SELECT l FROM Suivicommande l WHERE l.sent_from = :sent_from"),
        @NamedQuery(name = "Suivicommande.findByOrderNumber", query = "SELECT l FROM Suivicommande l WHERE l.OrderNumber = :OrderNumber"),
        @NamedQuery(name = "Suivicommande.findByis_synchronizing", query = "SELECT l FROM Suivicommande l WHERE l.is_synchronizing = :is_synchronizing")})
public class Suivicommande implements Serializable, Cloneable {



    // With IDENTITY, the database assigns this key when the row is inserted, and the generated
    // value appears in the field after the insert is flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int idCmd;


    // Times and dates are kept as plain strings, so the entity neither parses nor checks their
    // format, and any comparison on them is textual.
    @Column(name = "preparation_time")
    private String preparation_time ;
    @Column(name = "number_products")
    private int number_products ;
    @Column(name = "order_id")
    private String order_id;
    @Column(name = "date_Start")
    private String date_Start ;
    @Column(name = "date_end")
    private String  date_end ;
    @Column(name = "closing_time")
    private String closing_time;
    @Column(name = "OrderNumber")
    private int OrderNumber ;
    @Column(name = "Siret")
    private String  siret;
    @Column(name = "keenio")
    private String  keenio;
    @Column(name = "sent_from")
    private String  sent_from;



    // Starts as false on a new instance, but a row whose column is NULL loads null here.
    @Column(name = "is_synchronizing")
    private Boolean is_synchronizing = false;
    @Column(name = "typeOrder")
    private String typeOrder;
    @Column(name = "franchise_id")
    private String franchise_id;

    // JPA needs this no-argument constructor to build instances when loading rows.
    public Suivicommande() {
    }


    // Arguments do not follow field declaration order: date_end comes before closing_time, and
    // date_Start comes near the end, after sent_from. is_synchronizing is not a parameter, so it
    // keeps its default of false.
    public Suivicommande(int idCmd, String preparation_time,int number_products, String order_id, String date_end, String closing_time, int OrderNumber, String siret, String keenio, String sent_from, String date_Start,String typeOrder,String franchise_id) {
        super();
        this.preparation_time = preparation_time ;
        this.number_products = number_products ;
        this.order_id = order_id ;
        this.date_end = date_end ;
        this.closing_time = closing_time ;
        this.OrderNumber = OrderNumber;
        this.siret = siret;
        this.keenio = keenio;
        this.sent_from = sent_from;
        this.date_Start = date_Start;
        this.typeOrder = typeOrder;
        this.idCmd = idCmd;
        this.franchise_id = franchise_id;

    }

    // Sets only the key, and every other field keeps its default (null, 0 or false).
    public Suivicommande(int idCmd) {
        this.idCmd =  idCmd;
    }





    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    // Reads the keenio field despite the accessor name. The mapping is unaffected because
    // persistence uses the fields.
    public String  getKenio() {
        return keenio;
    }

    public void setKenio(String keenio) {
        this.keenio = keenio;
    }

    public String  getSent_from() {
        return sent_from;
    }

    public void setSent_from(String sent_from) {
        this.sent_from = sent_from;
    }

    public int  getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(int OrderNumber) {
        this.OrderNumber = OrderNumber;
    }

    public  String  getClosingTime() {
        return closing_time;
    }

    public void setClosingTime(String closing_time) {
        this.closing_time = closing_time;
    }

    public int   getNumberProducts(){
        return number_products;
    }

    public void setNumberProducts(int number_products) {
        this.number_products = number_products;
    }

    public void setPreparation_time(String preparation_time) {
        this.preparation_time = preparation_time;
    }
    public String getPreparation_time() {
        return preparation_time;
    }

    public void setdate_end(String date_end){
        this.date_end=date_end;
    }
    public String getdate_end(){
        return date_end;
    }


    // Unboxes the Boolean, so a null loaded from the column throws NullPointerException here
    // instead of returning false.
    public boolean isIs_synchronizing() {
        return is_synchronizing;
    }

    // Takes a primitive, so this setter can never store null.
    public void setIs_synchronizing(boolean is_synchronizing) {
        this.is_synchronizing = is_synchronizing;
    }

   public void setdate_Start(String date_Start){
        this.date_Start = date_Start ;
   }
   public String  getdate_Start(){
        return date_Start;
   }

    public String getTypeOrder() {
        return typeOrder;
    }

    public void setTypeOrder(String typeOrder) {
        this.typeOrder = typeOrder;
    }

    public int getidCmd() {
        return idCmd;
    }

    public void setidCmd(int idCmd) {
        this.idCmd = idCmd;
    }


    // Holds the franchise identifier as free text, and no named query looks records up by it.
    public String getFranchise_id() {
        return franchise_id;
    }

    public void setFranchise_id(String franchise_id) {
        this.franchise_id = franchise_id;
    }

}
