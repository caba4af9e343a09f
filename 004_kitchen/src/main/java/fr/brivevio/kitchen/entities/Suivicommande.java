/*
 * Maps one row of the SUIVI_COMMANDE table to an order-tracking record keyed by order_id. JPA
 * named queries select records by one field at a time, and JAXB marks the class as an XML root.
 * Callers build it in one of three ways: empty for the persistence provider, from an order_id
 * alone, or from the full field set. They then read and change it through the accessors.
 */
package fr.brivevio.kitchen.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "SUIVI_COMMANDE")
@XmlRootElement
@NamedQueries({
	// Each query names a field of this class, not a column, so findBysiret binds :siret even
	// though the column is Siret. findByorder_id matches the primary key and returns at most one
	// row.
	@NamedQuery(name = "Suivicommande.findByorder_id", query = "SELECT l FROM Suivicommande l WHERE l.order_id = :order_id"),
	@NamedQuery(name = "Suivicommande.findBysiret", query = "SELECT l FROM Suivicommande l WHERE l.siret = :siret"),
	@NamedQuery(name = "Suivicommande.findBykeenio", query = "SELECT l FROM Suivicommande l WHERE l.keenio = :keenio"),
	@NamedQuery(name = "Suivicommande.findBysent_from", query = "SELECT l FROM Suivicommande l WHERE l.sent_from = :sent_from"),
	@NamedQuery(name = "Suivicommande.findByOrderNumber", query = "SELECT l FROM Suivicommande l WHERE l.OrderNumber = :OrderNumber"),
	@NamedQuery(name = "Suivicommande.findByis_synchronizing", query = "SELECT l FROM Suivicommande l WHERE l.is_synchronizing = :is_synchronizing")})
public class Suivicommande implements Serializable, Cloneable {
	
	@Column(name="preparation_time")
	private Long preparation_time;
	@Column(name="number_products")
	private int number_products;
	// The order_id string is the primary key and has no generator, so it must be set before
	// persisting, through a constructor or setOrder_id.
	@Column(name="order_id")
	@Id
	private String order_id;
	@Column(name="date_Start")
    private Long date_Start;
	@Column(name="date_end")
    private Long date_end;
	@Column(name="closing_time")
    private Long closing_time;
	@Column(name="OrderNumber")
    private int OrderNumber;
	@Column(name="Siret")
    private String siret;
	@Column(name="keenio")
    private String keenio;
	@Column(name="sent_from")
    private String sent_from;
	// New instances start at false, and the full constructor leaves it untouched.
	@Column(name="is_synchronizing")
	private Boolean is_synchronizing = false;
	@Column(name="typeOrder")
	private String typeOrder;
	
	
	
	
	public Suivicommande(){
	}
	
	
	// Arguments are positional and do not follow field order: date_end and closing_time come
	// before OrderNumber, and date_Start comes after sent_from. The compiler would not catch two
	// Long arguments given in swapped order.
	public Suivicommande(Long preparation_time, int number_products, String order_id, Long date_end, Long closing_time, int OrderNumber, String siret, String keenio, String sent_from, Long date_Start, String typeOrder){
		
		this.preparation_time=preparation_time;
		this.number_products= number_products;
		this.order_id= order_id;
		this.date_end= date_end;
		this.closing_time= closing_time;
		this.OrderNumber=OrderNumber;
		this.siret=siret;
		this.keenio=keenio;
		this.sent_from=sent_from;
		this.date_Start= date_Start;
		this.typeOrder = typeOrder;
		
	}
	
	public Suivicommande(String order_id){
		this.order_id= order_id;
	}
	
	
	public String getOrder_id() {
		return this.order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	
	public String getSiret() {
		return this.siret;
	}

	public void setSiret(String siret) {
		this.siret = siret;
	}
	
	// Reads the keenio field despite the shorter accessor name, and the named query still uses
	// keenio.
	public String getKenio() {
		return this.keenio;
	}

	public void setKenio(String keenio) {
		this.keenio = keenio;
	}
	
	public String getSent_from() {
		return this.sent_from;
	}

	public void setSent_from(String sent_from) {
		this.sent_from = sent_from;
	}

	public int getOrderNumber() {
		return this.OrderNumber;
	}

	public void setOrderNumber(int OrderNumber) {
		this.OrderNumber = OrderNumber;
	}
	
	public Long getClosingTime() {
		return this.closing_time;
	}

	public void setClosingTime(Long closing_time) {
		this.closing_time = closing_time;
	}

	public int getNumberProducts() {
		return this.number_products;
	}

	// The argument is stored into number_products, and OrderNumber itself is unchanged.
	public void setNumberProducts(int OrderNumber) {
		this.number_products = OrderNumber;
	}

	public void setPreparation_time(Long preparation_time) {
		this.preparation_time=preparation_time;
	}

	public Long getPreparation_time() {
		return this.preparation_time;
	}

	public void setdate_end(Long date_end) {
		this.date_end=date_end;
	}

	public Long getdate_end() {
		return this.date_end;
	}
	
	// The Boolean field is unboxed, so a null read from the column makes this call throw
	// NullPointerException.
	public boolean isIs_synchronizing() {
		return is_synchronizing;
	}

	public void setIs_synchronizing(boolean is_synchronizing) {
		this.is_synchronizing = is_synchronizing;
	}

	public void setdate_Start(Long date_Start) {
		this.date_Start=date_Start;
	}

	public Long getdate_Start() {
		return this.date_Start;
	}

	public String getTypeOrder() {
		return typeOrder;
	}
	
	public void setTypeOrder(String typeOrder) {
		this.typeOrder = typeOrder;
	}
	
}
