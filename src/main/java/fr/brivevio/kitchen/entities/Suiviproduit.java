/*
 * Maps each row of table suivi_produit to a serializable bean that can also be marshalled as an
 * XML root element. The ten named JPQL queries each select every row whose one attribute equals
 * the bound parameter. A row's key comes from the database on insert. The other columns are read
 * and written through plain getters and setters, some of which come in two spellings for the same
 * field. Nothing is shared between instances.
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

/**
 * JPA entity for table suivi_produit in schema myapp. As in Suivicommande, each named query
 * filters one Java field, so a field rename must also change its query string.
 */
@Entity
@Table(name = "suivi_produit",schema = "myapp")
@XmlRootElement
@NamedQueries({
        // Callers look these queries up by their exact name string, such as
        // "Suiviproduit.findBysent_from", and bind a parameter of the same spelling. Each bound
        // value must match the attribute's Java type: a String for siret, keenio, OrderNumber and
        // id_order, an int for productID and idcategorie, and a boolean for isSpecial.
        @NamedQuery(name = "Suiviproduit.findByproductID", query = "SELECT l FROM Suiviproduit l WHERE l.productID = :productID"),
        @NamedQuery(name = "Suiviproduit.findBysiret", query = "SELECT l FROM Suiviproduit l WHERE l.siret = :siret"),
        @NamedQuery(name = "Suiviproduit.findBykeenio", query = "SELECT l FROM Suiviproduit l WHERE l.keenio = :keenio"),
        @NamedQuery(name = "Suiviproduit.findBysent_from", query = "SELECT l FROM Suiviproduit l WHERE l.sent_from = :sent_from"),
        @NamedQuery(name = "Suiviproduit.findBycategoryName", query = "SELECT l FROM Suiviproduit l WHERE l.categoryName = :categoryName"),
        @NamedQuery(name = "Suiviproduit.findByOrderNumber", query = "SELECT l FROM Suiviproduit l WHERE l.OrderNumber = :OrderNumber"),
        @NamedQuery(name = "Suiviproduit.findByidcategorie", query = "SELECT l FROM Suiviproduit l WHERE l.idcategorie = :idcategorie"),
        @NamedQuery(name = "Suiviproduit.findByisSpecial", query = "SELECT l FROM Suiviproduit l WHERE l.isSpecial = :isSpecial"),
        @NamedQuery(name = "Suiviproduit.findByid_order", query = "SELECT l FROM Suiviproduit l WHERE l.id_order = :id_order"),
        @NamedQuery(name = "Suiviproduit.findBynameProduct", query = "SELECT l FROM Suiviproduit l WHERE l.nameProduct = :nameProduct")})
public class Suiviproduit implements Serializable,Cloneable {



    // Assigned by the database identity column on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int idProduct;



    // This is a plain column set by the caller and is separate from the generated idProduct key.
    // Being a primitive, it holds 0 until it is assigned.
    @Column(name = "productID")
    private int productID ;

    // Times and dates are kept as raw strings. Nothing in this class parses or checks their
    // format, so sorting or comparing them compares text.
    @Column(name = "preparation_time")
    private String preparation_time ;
    @Column(name = "typeOrder")
    private String typeOrder ;
    // The "default '0'" only takes effect through the column definition in the table. The field
    // itself is an Integer, and getIdcategorie() returns 0 for a null value, matching that
    // default.
    @Column(name = "idcategorie", columnDefinition="int default '0'")
    private Integer idcategorie ;
    @Column(name = "categoryName")
    private String categoryName ;

    @Column(name = "date_end")
    private String  date_end ;

    @Column(name = "closing_time")
    private String closing_time;
    // Unlike Suivicommande, OrderNumber is a String here. findByOrderNumber must therefore be
    // given a String parameter.
    @Column(name = "OrderNumber")
    private String OrderNumber ;
    // The field is lowercase but the column is "Siret". JPQL queries use the field name, while
    // native SQL would need the column name.
    @Column(name = "Siret")
    private String  siret;
    @Column(name = "keenio")
    private String  keenio;
    @Column(name = "sent_from")
    private String  sent_from;

    // As primitives, id_line and id_item default to 0 and isSubProduct to false on a new instance.
    @Column(name = "id_line")
    private int id_line;
    @Column(name = "isSubProduct")
    private boolean isSubProduct;
    @Column(name = "id_item")
    private int id_item;

    // The full constructor does not set nameProduct. It is filled only through SetNameProduct, so
    // it stays null otherwise.
    @Column(name = "nameProduct")
    private String nameProduct ;

    @Column(name = "id_order")
    private String id_order;
    // Defaults to false for any instance built without the full constructor until setIsSpecial is
    // called.
    @Column(name = "isSpecial")
    private boolean isSpecial ;
    // No named query filters on this column.
    @Column(name = "franchise_id")
    private String franchise_id;

    // JPA instantiates the entity through this no-argument constructor when loading rows, and
    // every field keeps its default until the provider fills it.
    public Suiviproduit() {
    }

    // Only the key is set. Strings and idcategorie stay null, ints stay 0 and booleans stay false,
    // and getIdcategorie still reports 0.
    public Suiviproduit(int idProduct) {
        this.idProduct =  idProduct;
    }


    // nameProduct is not among these parameters. id_line, isSubProduct and id_item come after
    // sent_from, in that order.
    public Suiviproduit(int idProduct,int productID, String preparation_time, String typeOrder, int idcategorie, String categoryName, String date_end, String closing_time, String OrderNumber, String siret, String keenio, String sent_from,int id_line,boolean isSubProduct,int id_item, String id_order,boolean isSpecial,String franchise_id) {
        super();
        this.idProduct = idProduct;
        this.productID = productID;
        this.preparation_time = preparation_time ;
        this.typeOrder = typeOrder ;
        // The int argument is autoboxed, so an instance built by this constructor never has a null
        // idcategorie.
        this.idcategorie = idcategorie ;
        this.categoryName = categoryName ;
        this.date_end = date_end ;
        this.closing_time = closing_time ;
        this.OrderNumber = OrderNumber;
        this.siret = siret;
        this.keenio = keenio;
        this.sent_from = sent_from;
        this.id_line = id_line;
        this.isSubProduct = isSubProduct;
        this.id_item = id_item;
        this.id_order = id_order;
        this.isSpecial = isSpecial;
        this.franchise_id = franchise_id;
    }
    public int getProductID() {
        return productID;
    }

    public String getPreparation_time() {
        return preparation_time;
    }
    public String getTypeOrder() {
        return typeOrder;
    }
    public int getIdcategorie() {
        return idcategorie == null ? 0 : idcategorie;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public String getDate_end() {
        return date_end;
    }

   public  String  getClosing_time() {
        return closing_time;
    }
    public String getOrderNumber() {
        return OrderNumber;
    }
    public String getSiret() {
        return siret;
    }

    public String   getKeenio() {
        return keenio;
    }
    public String getSent_from() {
        return sent_from;
    }
    public void setProductID(int productID) {
        this.productID = productID;
    }
    public void setPreparation_time(String preparation_time) {
        this.preparation_time = preparation_time;
    }
    public void setTypeOrder(String typeOrder) {
        this.typeOrder = typeOrder;
    }
    // Because the parameter is an int, this setter cannot put idcategorie back to null. For
    // example, after setIdcategorie(3) the field holds 3 and only reflection or a reload can clear
    // it.
    public void setIdcategorie(int idcategorie) {
        this.idcategorie = idcategorie;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }
    public void setClosing_time(String closing_time) {
        this.closing_time = closing_time;
    }
    public void setOrderNumber(String OrderNumber) {
        this.OrderNumber = OrderNumber;
    }
    public void setSiret(String siret) {
        this.siret = siret;
    }
    public void setKeenio(String keenio) {
        this.keenio = keenio;
    }
    public void setSent_from(String sent_from) {
        this.sent_from = sent_from;
    }
    // setid_line and setId_line, and likewise getid_line and getId_line, all read or write the
    // same id_line field.
    public void setid_line(int id_line){
        this.id_line = id_line;
    }
   public int getid_line(){
        return id_line;
   }

    // setid_item and setId_item both write id_item. getId_item is the only reader.
    public void setid_item(int id_item){
        this.id_item = id_item;
    }
    // getisSubproduct() and getIsSubProduct() return the same field.
    public boolean getisSubproduct(){
        return isSubProduct;
    }
    // Takes a Boolean but stores it in a primitive field, so passing null throws. setIsSubProduct
    // behaves the same way.
    public void  SetisSubProduct(Boolean isSubProduct){
        this.isSubProduct = isSubProduct;
    }
    public String  getNameProduct(){
        return nameProduct;
    }
    // This is the only method that writes nameProduct, so findBynameProduct can only match rows
    // where it, or another writer of the column, stored a value.
    public void  SetNameProduct(String nameProduct){
        this.nameProduct = nameProduct;
    }
    public String getId_order() {
        return id_order;
    }

    // id_order is a String, so findByid_order must also be bound with a String. For example, the
    // order 42 is passed as "42".
    public void setId_order(String id_order) {
        this.id_order = id_order;
    }

    public int getId_line() {
        return id_line;
    }

    public boolean getIsSubProduct() {
        return isSubProduct;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_line(int id_line) {
        this.id_line = id_line;
    }

    public void setIsSubProduct(Boolean isSubProduct) {
        this.isSubProduct = isSubProduct;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }
    // This overwrites the key that IDENTITY generation normally supplies. Together with the two
    // constructors that take idProduct, it is the only way to set the key in code.
    public  void setidProduct (int idProduct ){
        this.idProduct = idProduct ;

    }
    public  int getidProduct  (){
        return  this.idProduct ;

    }

    public void setIsSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    // This returns the primitive, so a row built by the no-argument constructor reads false.
    public boolean getIsSpecial() {
        return isSpecial;
    }

    public String getFranchise_id() {
        return franchise_id;
    }

    // No check is made on the value, so null or an empty string is stored as given.
    public void setFranchise_id(String franchise_id) {
        this.franchise_id = franchise_id;
    }
}
