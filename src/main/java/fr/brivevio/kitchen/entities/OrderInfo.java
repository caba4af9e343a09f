/*
 * Maps one order and carries, next to its stored columns, transient lists set from outside:
 * grouped products and supplements, filtered lines and all lines. getNumOrder picks the displayed
 * number among three stored values, and its shorter overloads only fill in defaults. isValid reads
 * the grouped products and supplements when products is set and the mapped lines otherwise.
 * setValidProduct and setValidSupplement flip entries in those same grouped lists. clone gives the
 * copy a list of cloned lines but leaves every other reference, transient lists included, shared
 * with the original.
 */
package fr.brivevio.kitchen.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JPA entity for the ORDERS table, written by the till; the kitchen reads it and updates its
 * status, dates and screen flags. Equality and hash depend on the id alone, as for LineOrder.
 */
@Entity
@Table(name = "ORDERS")
@XmlRootElement
public class OrderInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @Column(name = "STATUS")
    private String status;
    @Column(name = "TYPE")
    private String type;
    @Column(name = "SOURCE")
    private String source;
    /**
     * Till number and the last fallback of getNumOrder; when it is null the displayed number is
     * the text "null".
     */
    @Column(name = "NUMBER_ORDER")
    private Integer numberOrder;
    /**
     * Kitchen-side number, kept apart from numberOrder and not consulted by getNumOrder.
     */
    @Column(name = "NUM_ORDER_KITCHEN")
    private Integer numOrderKitchen;
    /**
     * First choice of getNumOrder when the caller allows online numbers and this value is not
     * empty.
     */
    @Column(name = "NUMERO_ONLINE_ORDER")
    private String numero_online_order;
    /**
     * Second choice of getNumOrder, used only when the hour is asked for and no online number was
     * taken.
     */
    @Column(name = "NUMBER_ORDER_WITH_HOUR")
    private String number_order_with_hour;
    @Column(name = "BIPPER")
    private Integer bipper;
    @Basic(optional = false)
    @Column(name = "EASEL_NUMBER")
    private int easel_number;
    @Column(name = "ID_TICKET")
    private String idTicket;
    /**
     * Mandatory creation timestamp; the other dates below are nullable columns, each with its own
     * setter.
     */
    @Basic(optional = false)
    @Column(name = "CREATED")
    @Temporal(TemporalType.TIMESTAMP)
    private Date created;
    @Column(name = "UPDATED_AT")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;
    @Column(name = "READY_AT")
    @Temporal(TemporalType.TIMESTAMP)
    private Date readyAt;
    @Column(name = "CLOSED_AT")
    @Temporal(TemporalType.TIMESTAMP)
    private Date closedAt;
    @Column(name = "FINISHED_AT")
    @Temporal(TemporalType.TIMESTAMP)
    private Date finishedAt;
    @Column(name = "DELIVERY_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date delivery_date;
    @Basic(optional = false)
    @Column(name = "RECALL_BIPPER")
    private boolean recallBipper;
    @Basic(optional = false)
    @Column(name = "DELETED")
    private boolean deleted;
    @Basic(optional = false)
    @Column(name = "CANCELED")
    private boolean canceled;
    @Column(name = "SOURCE_CANCEL")
    private String sourceCancel;
    @Column(name = "TOKEN_SCREEN")
    private String tokenScreen;
    @Basic(optional = false)
    @Column(name = "DRESSAGE_COOKING")
    private boolean dressageCooking;
    /**
     * Primitive counter, so a new instance starts at 0 before any value is loaded or set.
     */
    @Basic(optional = false)
    @Column(name = "NUM_TIMES_CALLED")
    private int numTimesCalled;
    /**
     * One finished flag per screen, numbered 1 to 8, each with its own column, field, getter and
     * setter; a ninth screen would need all four.
     */
    @Basic(optional = false)
    @Column(name = "SCREEN1_FINISHED")
    private boolean screen1Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN2_FINISHED")
    private boolean screen2Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN3_FINISHED")
    private boolean screen3Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN4_FINISHED")
    private boolean screen4Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN5_FINISHED")
    private boolean screen5Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN6_FINISHED")
    private boolean screen6Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN7_FINISHED")
    private boolean screen7Finished;
    @Basic(optional = false)
    @Column(name = "SCREEN8_FINISHED")
    private boolean screen8Finished;
    @Column(name = "code_livreur")
    private String code_livreur;
    @Column(name = "COMMENT")
    private String comment;
    @Column(name = "NAME_CUSTOMER")
    private String name_customer;
    @Column(name = "PHONE_CUSTOMER")
    private String phone_customer;
    @Column(name = "ADDRESS_CUSTOMER")
    private String address_customer;
    @Column(name = "Siret")
    private String siret;
    @Column(name = "keenio")
    private String keenio;
    @Column(name = "sent_from")
    private String sent_from;
    @Column(name = "franchise_id")
    private String franchise_id;
    @Column(name = "UPDATE_REASON")
    private String update_reason;
    @Basic(optional = false)
    @Column(name = "UPDATED")
    private boolean updated;
    @Basic(optional = false)
    @Column(name = "PAID")
    private boolean paid;
    @Basic(optional = false)
    @Column(name = "PLATFORM_ORDER")
    private boolean platform_order;
    @Basic(optional = false)
    @Column(name = "TAKE_AWAY_PHONE")
    private boolean take_away_phone;
    /**
     * Boxed so that a missing total stays null rather than reading as 0.
     */
    @Column(name = "TOTAL_TTC")
    private Double totalTTC;
    // Customer position for delivery; 0 when unknown.
    @Basic(optional = false)
    @Column(name = "latitude")
    private double latitude;
    @Basic(optional = false)
    @Column(name = "longitude")
    private double longitude;
    // Lazy, as the DAOs load orders first and then, when needed, their lines in other queries.
    @OneToMany(mappedBy = "idOrder")
    private Collection<LineOrder> lineOrderCollection;
    // Working lists of the screens, never stored.
    @Transient
    private List<LineOrder> filteredLineOrderCollection;
    @Transient
    private List<LineOrder> allLines;
    /**
     * When products is non-null, isValid checks products and supplements and ignores the stored
     * lines; setValidProduct and setValidSupplement change entries in these two lists.
     */
    @Transient
    private List<Product> products;
    @Transient
    private List<SupplementInfo> supplements;
    /**
     * Transient count set from outside; nothing in this class derives it from the lines.
     */
    @Transient
    private int number_products;

    public OrderInfo() {
    }

    public Integer getId() {
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public String getStatus() {
	return status;
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public String getSource() {
	return source;
    }

    public Integer getNumberOrder() {
	return numberOrder;
    }

    public void setNumberOrder(Integer numberOrder) {
	this.numberOrder = numberOrder;
    }

    public Integer getNumOrderKitchen() {
	return numOrderKitchen;
    }

    public void setNumOrderKitchen(Integer numOrderKitchen) {
	this.numOrderKitchen = numOrderKitchen;
    }

    public String getNumero_online_order() {
	return numero_online_order;
    }

    public void setNumero_online_order(String numero_online_order) {
	this.numero_online_order = numero_online_order;
    }

    public void setNumber_order_with_hour(String number_order_with_hour) {
	this.number_order_with_hour = number_order_with_hour;
    }

    public Integer getBipper() {
	return bipper;
    }

    public void setBipper(Integer bipper) {
	this.bipper = bipper;
    }

    public int getEasel_number() {
	return easel_number;
    }

    public String getIdTicket() {
	return idTicket;
    }

    public Date getCreated() {
	return created;
    }

    public void setCreated(Date created) {
	this.created = created;
    }

    public Date getUpdatedAt() {
	return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
	this.updatedAt = updatedAt;
    }

    public Date getReadyAt() {
	return readyAt;
    }

    public void setReadyAt(Date readyAt) {
	this.readyAt = readyAt;
    }

    public Date getClosedAt() {
	return closedAt;
    }

    public void setClosedAt(Date closedAt) {
	this.closedAt = closedAt;
    }

    public Date getFinishedAt() {
	return finishedAt;
    }

    public void setFinishedAt(Date finishedAt) {
	this.finishedAt = finishedAt;
    }

    public Date getDelivery_date() {
	return delivery_date;
    }

    public boolean getRecallBipper() {
	return recallBipper;
    }

    public boolean getCanceled() {
	return canceled;
    }

    public boolean getDressageCooking() {
	return dressageCooking;
    }

    public void setDressageCooking(boolean dressageCooking) {
	this.dressageCooking = dressageCooking;
    }

    public int getNumTimesCalled() {
	return numTimesCalled;
    }

    public void setNumTimesCalled(int numTimesCalled) {
	this.numTimesCalled = numTimesCalled;
    }

    public boolean getScreen1Finished() {
	return screen1Finished;
    }

    public void setScreen1Finished(boolean screen1Finished) {
	this.screen1Finished = screen1Finished;
    }

    public boolean getScreen2Finished() {
	return screen2Finished;
    }

    public void setScreen2Finished(boolean screen2Finished) {
	this.screen2Finished = screen2Finished;
    }

    public boolean getScreen3Finished() {
	return screen3Finished;
    }

    public void setScreen3Finished(boolean screen3Finished) {
	this.screen3Finished = screen3Finished;
    }

    public boolean getScreen4Finished() {
	return screen4Finished;
    }

    public void setScreen4Finished(boolean screen4Finished) {
	this.screen4Finished = screen4Finished;
    }

    public boolean getScreen5Finished() {
	return screen5Finished;
    }

    public void setScreen5Finished(boolean screen5Finished) {
	this.screen5Finished = screen5Finished;
    }

    public boolean getScreen6Finished() {
	return screen6Finished;
    }

    public void setScreen6Finished(boolean screen6Finished) {
	this.screen6Finished = screen6Finished;
    }

    public boolean getScreen7Finished() {
	return screen7Finished;
    }

    public void setScreen7Finished(boolean screen7Finished) {
	this.screen7Finished = screen7Finished;
    }

    public boolean getScreen8Finished() {
	return screen8Finished;
    }

    public void setScreen8Finished(boolean screen8Finished) {
	this.screen8Finished = screen8Finished;
    }

    public String getCode_livreur() {
	return code_livreur;
    }

    public void setCode_livreur(String code_livreur) {
	this.code_livreur = code_livreur;
    }

    public String getComment() {
	return comment;
    }

    public String getName_customer() {
	return name_customer;
    }

    public String getPhone_customer() {
	return phone_customer;
    }

    public String getAddress_customer() {
	return address_customer;
    }

    public String getSiret() {
	return siret;
    }

    public String getKenio() {
	return keenio;
    }

    public String getSent_from() {
	return sent_from;
    }

    public String getFranchise_id() {
	return franchise_id;
    }

    public String getUpdate_reason() {
	return update_reason;
    }

    public boolean isUpdated() {
	return updated;
    }

    public boolean isPaid() {
	return paid;
    }

    public boolean isPlatform_order() {
	return platform_order;
    }

    public boolean isTake_away_phone() {
	return take_away_phone;
    }

    public Double getTotalTTC() {
	return totalTTC;
    }

    public double getLatitude() {
	return latitude;
    }

    public double getLongitude() {
	return longitude;
    }

    /**
     * Unlike lineOrderCollection, this list is not rebuilt by clone, so an order and its copies
     * hold the same list object.
     */
    public List<LineOrder> getFilteredLineOrderCollection() {
	return filteredLineOrderCollection;
    }

    public void setFilteredLineOrderCollection(List<LineOrder> filteredLineOrderCollection) {
	this.filteredLineOrderCollection = filteredLineOrderCollection;
    }

    public List<LineOrder> getAllLines() {
	return allLines;
    }

    public void setAllLines(List<LineOrder> allLines) {
	this.allLines = allLines;
    }

    public List<Product> getProducts() {
	return products;
    }

    public void setProducts(List<Product> products) {
	this.products = products;
    }

    public List<SupplementInfo> getSupplements() {
	return supplements;
    }

    public void setSupplements(List<SupplementInfo> supplements) {
	this.supplements = supplements;
    }

    public void setNumber_products(int number_products) {
	this.number_products = number_products;
    }

    @XmlTransient
    public Collection<LineOrder> getLineOrderCollection() {
	return lineOrderCollection;
    }

    public void setLineOrderCollection(Collection<LineOrder> lineOrderCollection) {
	this.lineOrderCollection = lineOrderCollection;
    }

    public String getNumOrder() {
	// Defaults: no hour, online number allowed.
	return getNumOrder(false);
    }

    public String getNumOrder(boolean addHour) {
	// Keeps the online number allowed.
	return getNumOrder(addHour, true);
    }

    /**
     * The number shown for the order: the online number when asked for and present, else the
     * number with the hour when asked for and present, else the till number.
     */
    public String getNumOrder(boolean addHour, boolean onlineNumber) {
	// Example with online number "WEB7", number with hour "H7" and till number 7: (true, true)
	// gives "WEB7", (true, false) gives "H7", and (false, false) gives "7". An empty string counts
	// as absent at each step.
	if (onlineNumber && numero_online_order != null && !numero_online_order.isEmpty()) {
	    return numero_online_order;
	}
	if (addHour && number_order_with_hour != null && !number_order_with_hour.isEmpty()) {
	    return number_order_with_hour;
	}
	// String.valueOf on the Integer goes through valueOf(Object), so a null numberOrder gives
	// "null" instead of throwing.
	return String.valueOf(numberOrder);
    }

    /**
     * With grouped products (output screens by product), the order is valid when every product
     * and every followed supplement is; otherwise when every line is.
     */
    public boolean isValid() {
	// A non-null products list decides alone, even when empty: an empty list with no failing
	// supplement gives true, and the lines are never looked at.
	if (products != null) {
	    for (Product product : products) {
		if (!product.isValid()) {
		    return false;
		}
	    }
	    // A null supplements list is skipped, so only the products are checked.
	    if (supplements != null) {
		for (SupplementInfo supplement : supplements) {
		    if (!supplement.isValid()) {
			return false;
		    }
		}
	    }
	    return true;
	}
	// Without grouped products, a null line collection or one with no lines counts as valid.
	if (lineOrderCollection != null) {
	    for (LineOrder line : lineOrderCollection) {
		if (!line.isValid()) {
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * Sets the flag on every product whose id matches, not just the first one; with no grouped
     * products nothing happens.
     */
    public void setValidProduct(int idProduct, boolean valid) {
	if (products != null) {
	    for (Product product : products) {
		if (product.getId() == idProduct) {
		    product.setValid(valid);
		}
	    }
	}
    }

    /**
     * Same rule as setValidProduct, applied to the grouped supplements.
     */
    public void setValidSupplement(int idSupplement, boolean valid) {
	if (supplements != null) {
	    for (SupplementInfo supplement : supplements) {
		if (supplement.getId() == idSupplement) {
		    supplement.setValid(valid);
		}
	    }
	}
    }

    // The lines are cloned too (with their screen lines and supplements), so status changes made
    // on this order afterwards leave the copy as it was.
    @Override
    public Object clone() {
	try {
	    // Shallow copy first: products and supplements are the same lists holding the same
	    // objects, so setValidProduct on the copy also changes what the original's isValid sees.
	    OrderInfo order = (OrderInfo) super.clone();
	    if (lineOrderCollection != null) {
		List<LineOrder> lines = new ArrayList<>();
		for (LineOrder line : lineOrderCollection) {
		    lines.add((LineOrder) line.clone());
		}
		// The copy gets a plain ArrayList of cloned lines in place of the mapped collection, so
		// the original's collection is left untouched.
		order.setLineOrderCollection(lines);
	    }
	    return order;
	} catch (CloneNotSupportedException ex) {
	    // OrderInfo implements Cloneable, so this branch is not reached and null is not returned
	    // in practice.
	    ex.printStackTrace();
	}
	return null;
    }

    @Override
    public int hashCode() {
	// The id is generated on insert (IDENTITY), so an unsaved order hashes to 0 and its hash
	// changes once it is saved.
	return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
	if (!(object instanceof OrderInfo)) {
	    return false;
	}
	OrderInfo other = (OrderInfo) object;
	// Two orders that both have no id are equal; otherwise the ids must match, whatever the status
	// or lines.
	return (this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id));
    }

    @Override
    public String toString() {
	return "fr.brivevio.kitchen.entities.OrderInfo[ id=" + id + " ]";
    }
}
