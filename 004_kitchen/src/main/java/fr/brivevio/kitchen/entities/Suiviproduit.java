/*
 * Maps one row of myapp.suivi_produit to a product-tracking record whose int productID the
 * database assigns on insert. Named queries each filter on a single field, and JAXB marks the
 * class as an XML root. Rows are built empty for the provider, from a productID alone, or from
 * most fields at once, then adjusted through setters. Several fields have two accessor spellings
 * that read or write the same field.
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
@Table(name = "suivi_produit", schema = "myapp")
@XmlRootElement
@NamedQueries({
	// Parameters are bound by the field names of this class, so findByOrderNumber here takes a
	// String and findByidcategorie an Integer.
	@NamedQuery(name = "Suiviproduit.findByproductID", query = "SELECT l FROM Suiviproduit l WHERE l.productID = :productID"),
	@NamedQuery(name = "Suiviproduit.findBysiret", query = "SELECT l FROM Suiviproduit l WHERE l.siret = :siret"),
	@NamedQuery(name = "Suiviproduit.findBykeenio", query = "SELECT l FROM Suiviproduit l WHERE l.keenio = :keenio"),
	@NamedQuery(name = "Suiviproduit.findBysent_from", query = "SELECT l FROM Suiviproduit l WHERE l.sent_from = :sent_from"),
	@NamedQuery(name = "Suiviproduit.findBycategoryName", query = "SELECT l FROM Suiviproduit l WHERE l.categoryName = :categoryName"),
	@NamedQuery(name = "Suiviproduit.findByOrderNumber", query = "SELECT l FROM Suiviproduit l WHERE l.OrderNumber = :OrderNumber"),
	@NamedQuery(name = "Suiviproduit.findByidcategorie", query = "SELECT l FROM Suiviproduit l WHERE l.idcategorie = :idcategorie"),
	@NamedQuery(name = "Suiviproduit.findByid_order", query = "SELECT l FROM Suiviproduit l WHERE l.id_order = :id_order"),
	@NamedQuery(name = "Suiviproduit.findBynameProduct", query = "SELECT l FROM Suiviproduit l WHERE l.nameProduct = :nameProduct")})


public class Suiviproduit implements Serializable, Cloneable {
	// With IDENTITY the database generates the key when the row is inserted. Because the field is
	// an int, an instance that was never given a value holds 0.
	@Id  
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="productID")
	private int productID;
	@Column(name="preparation_time")
    private Long preparation_time;
	@Column(name="typeOrder")
    private String typeOrder;
	// The column definition gives a database default of 0, which applies only when an insert
	// leaves the column out. The field is an Integer, so it is null in memory until a constructor
	// or setter fills it.
	@Column(name="idcategorie",  columnDefinition = "int default '0'")
    private Integer idcategorie;
	@Column(name="categoryName")
    private String categoryName;
	@Column(name="date_end")
    private Long date_end;
	@Column(name="closing_time")
    private Long closing_time;
	@Column(name="OrderNumber")
    private String OrderNumber;
	@Column(name="Siret")
    private String siret;
	@Column(name="keenio")
    private String keenio;
	@Column(name="sent_from")
    private String sent_from;
	@Column(name="id_line")
	private int id_line;
	@Column(name="isSubProduct")
	private boolean isSubProduct;
	@Column(name="id_item")
	private int id_item;
	@Column(name="nameProduct")
	private String nameProduct;
	@Column(name="id_order")
	private String id_order;

	
	
	
	
	public Suiviproduit(){
	}
	
	public Suiviproduit(int productID){
		this.productID= productID;
	}
	
	// Leaves nameProduct unset, so it stays null until SetNameProduct is called. The int
	// idcategorie is boxed into the Integer field.
	public Suiviproduit(int productID, Long preparation_time,  String typeOrder, int idcategorie, String categoryName, Long date_end, Long closing_time, String OrderNumber, String siret, String keenio, String sent_from, int id_line, boolean isSubProduct, int id_item, String id_order){
		this.productID= productID;
		this.preparation_time= preparation_time;
		this.typeOrder= typeOrder;
		this.idcategorie=idcategorie;
		this.categoryName= categoryName;
		this.date_end=date_end;
		this.closing_time= closing_time;
		this.OrderNumber=OrderNumber;
		this.siret=siret;
		this.keenio=keenio;
		this.sent_from=sent_from;
		this.id_line=id_line;
		this.isSubProduct=isSubProduct;
		this.id_item=id_item;
		this.id_order=id_order;
	}
	
	
	public int getProductID() {
		return this.productID;
	}

	
	
	public Long getPreparation_time() {
		return this.preparation_time;
	}

	public String getTypeOrder() {
		return this.typeOrder;
	}	
	
	// Unboxes the Integer field, so calling it while idcategorie is null throws
	// NullPointerException, for example on an instance made by the no-argument constructor.
	public int getIdcategorie() {
		return this.idcategorie;
	}	
	
	public String getCategoryName() {
		return this.categoryName;
	}	


	
	public Long getDate_end() {
		return this.date_end;
	}

	
	public Long getClosing_time() {
		return this.closing_time;
	}

	public String getOrderNumber() {
		return this.OrderNumber;
	}

	public String getSiret() {
		return this.siret;
	}

	public String getKeenio() {
		return this.keenio;
	}

	public String getSent_from() {
		return this.sent_from;
	}
	
	public void setProductID(int productID) {
		this.productID=productID;
	}

	public void setPreparation_time(Long preparation_time) {
		this.preparation_time=preparation_time;
	}

	
	public void setTypeOrder(String typeOrder) {
		this.typeOrder=typeOrder;
	}	


	public void setIdcategorie(int idcategorie) {
		this.idcategorie=idcategorie;
	}

	
	public void setCategoryName(String categoryName) {
		this.categoryName=categoryName;
	}	
	
	public void setDate_end(Long date_end) {
		this.date_end=date_end;
	}


	public void setClosing_time(Long closing_time) {
		this.closing_time=closing_time;
	}

	public void setOrderNumber(String OrderNumber) {
		this.OrderNumber=OrderNumber;
	}

	public void setSiret(String siret) {
		this.siret=siret;
	}

	public void setKeenio(String keenio) {
		this.keenio=keenio;
	}

	public void setSent_from(String sent_from) {
		this.sent_from=sent_from;
	}

	// Same effect as setId_line, since both spellings write id_line.
	public void setid_line(int id_line) {
		this.id_line=id_line;
	}

	public int getid_line() {
		return this.id_line;
	}

	// Writes id_item exactly as setId_item does, and getId_item is the only getter that reads it.
	public void setid_item(int id_item) {
		this.id_item=id_item;
	}

	

	// Returns the same isSubProduct value as getIsSubProduct.
	public boolean getisSubproduct() {
		return this.isSubProduct;
	}
	
	// Takes a Boolean and unboxes it into the primitive field, so passing null throws
	// NullPointerException. setIsSubProduct behaves the same way.
	public void SetisSubProduct(Boolean isSubProduct) {
		this.isSubProduct=isSubProduct;
	}

	public String getNameProduct() {
		return this.nameProduct;
	}
	
	// The only way to set nameProduct, since no constructor takes it.
	public void SetNameProduct(String nameProduct) {
		this.nameProduct=nameProduct;
	}


	public String getId_order() {
		return this.id_order;
	}


	public void setId_order(String id_order) {
		this.id_order = id_order;
	}


	public int getId_line() {
		return this.id_line;
	}


	public boolean getIsSubProduct() {
		return this.isSubProduct;
	}


	public int getId_item() {
		return this.id_item;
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


	

}
