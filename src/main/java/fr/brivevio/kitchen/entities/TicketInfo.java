/*
 * Maps one row of the tickets table to a JPA entity: each persistent field carries its column
 * mapping, and the database fills in the ID key on insert. Callers build an instance through a
 * constructor, or through the no-argument one plus setters, and hand it to the persistence layer.
 * They read the stored columns back through the getters. The XmlRootElement annotation also lets
 * JAXB turn an instance into XML through its getter and setter pairs. Equality and hashing look
 * only at the id.
 */
package fr.brivevio.kitchen.entities;

import com.sun.istack.NotNull;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.ColumnDefault;

/**
 * Because the Id annotation sits on a field, JPA uses field access for the whole entity: it reads
 * and writes these fields directly, and accessor names play no part in persistence.
 */
@Entity
@Table(name = "tickets")
@XmlRootElement
public class TicketInfo implements Serializable {

    /**
     * Filled from the source argument of the long constructor.
     */
    @Column(name = "HOST_NAME")
    private String hostName;

    /**
     * Basic(optional = false) marks the column as required for the provider. As a primitive int
     * the field can never be null and holds 0 until set, so NotNull adds no check here.
     */
    @Basic(optional = false)
    @Column(name = "NUMERO")
    @NotNull
    private int numero;

    @Column(name = "TYPE")
    private String type;

    @Basic(optional = false)
    @Column(name = "TOTAL")
    @NotNull
    private double total;

    /**
     * Stored with date and time of day. The constructors keep the Date they are given by
     * reference, so later changes to that Date object show up here.
     */
    @Basic(optional = false)
    @Column(name = "CREATED")
    @Temporal(TemporalType.TIMESTAMP)
    @NotNull
    private Date created;

    @Column(name = "SOURCE_ORDER")
    private String sourceOrder;

    @Column(name = "NUM_ORDER_BORNE")
    private String numOrderBorne;

    @Column(name = "BARCODE")
    private String barcode;
    
    @Basic(optional = false)
    @Column(name = "PAID")
    @NotNull
    private boolean paid;
    
    @Basic(optional = false)
    @Column(name = "SAVED")
    @NotNull
    private boolean saved;
    
    /**
     * ColumnDefault only feeds the schema Hibernate generates. The boolean field already starts
     * false in Java, so new tickets are written as not canceled unless the setter is called.
     */
    @ColumnDefault("false")
    @Column(name = "CANCELED")
    private boolean canceled;
    
    @ColumnDefault("false")
    @Column(name = "VERIFIED")
    private boolean verified;
    
    @Column(name = "REASON_CANCEL")
    private String reasonCancel;
    
    /**
     * Fixed version for Java serialization; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY leaves key generation to the database's auto-increment column, so id stays null on
     * a new instance until the insert runs and the provider writes the generated value back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    
    /**
     * The default in columnDefinition belongs to the generated schema only. Hibernate by default
     * puts every mapped column in its insert statements, so what gets stored comes from this
     * field.
     */
    @Basic(optional = false)
    @Column(name = "UPDATED_AT", columnDefinition = "DATETIME default '1900-01-01 00:00:00'")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;
    
    @Basic(optional = false)
    @Column(name = "BIPPER", columnDefinition = "int default '0'")
    @NotNull
    private int bipper;
    
    @Basic(optional = false)
    @Column(name = "DISCOUNT", columnDefinition = "DOUBLE default '0'")
    @NotNull
    private double discount;
    
    @Column(name = "TYPE_DISCOUNT")
    private String type_discount;
    
    @Basic(optional = false)
    @Column(name = "NUM_ORDER_KITCHEN", columnDefinition = "int default '0'")
    @NotNull
    private int num_order_kitchen;
    
    @Column(name = "ID_ORDER_KITCHEN", columnDefinition = "int default '0'")
    private int id_order_kitchen;
    
    /**
     * The schema default is 'bar', but a new Java instance holds null here until setTypePayment or
     * the long constructor sets it.
     */
    @Column(name = "TYPE_PAYMENT", columnDefinition = "varchar(255) default 'bar'")
    private String typePayment;
    
    @Column(name = "NAME_USER")   
    private String name_user;
    
    @ColumnDefault("false")
    @Column(name = "ERROR_PRINT_KITCHEN")
    private boolean error_print_kitchen;
    
    @Basic(optional = false)
    @Column(name = "NUM_TABLE", columnDefinition = "int default '0'")
    @NotNull
    private int num_table;
    
    @Basic(optional = false)
    @Column(name = "COUVERT", columnDefinition = "int default '0'")
    @NotNull
    private int couvert;
    
    @Column(name = "ID_TICKET_SOURCE")
    private String id_ticket_source;
    
    @Column(name = "ADDRESS_IP_BORNE")
    private String address_ip_borne;
    
    /**
     * Declared non-nullable in the schema; the primitive boolean always supplies a value, false
     * unless set.
     */
    @Basic(optional = false)
    @Column(name = "EXTERIOR_ORDER", columnDefinition = "boolean default false", nullable = false)
    private boolean exterior_order;

    @Column(name = "CUSTIOMER_NAME")
    private String customer_name;

    @Column(name = "CUSTOMER_PHONE")
    private String customer_phone;
    
    @Column(name = "LICENCE_ID_MACHINE")
    private String licence_id_machine;
    
    @Column(name = "LABEL_DISCOUNT")
    private String label_discount;
    
    /**
     * Carries NotNull but not Basic(optional = false), so the column is not marked required; the
     * int still defaults to 0.
     */
    @Column(name = "EASEL_NUMBER", columnDefinition = "int default '0'")
    @NotNull
    private int easel_number;
    
    @Column(name = "code_livreur")
    private String code_livreur;
    
    @Column(name = "idlivreur")
    private String idlivreur;
    
    /**
     * Latitude and longitude are plain doubles defaulting to 0 in both Java and schema, so a
     * ticket without coordinates reads as 0, 0 rather than as missing.
     */
    @Column(name = "latitude", columnDefinition = "DOUBLE default '0'")
    private double latitude;
    
    @Column(name = "longitude", columnDefinition = "DOUBLE default '0'")
    private double longitude;


    /**
     * Needed by JPA, which creates the entity with this constructor before filling its fields from
     * a row.
     */
    public TicketInfo() {
    }

    /**
     * Sets only the key. Because equals and hashCode use nothing else, such an instance compares
     * equal to a loaded ticket with the same id.
     */
    public TicketInfo(Integer id) {
        this.id = id;
    }

    /**
     * Copies its arguments into fields under different names: type_order goes to type, source to
     * hostName, source_order to sourceOrder, bar_code to barcode. Flags such as paid, saved and
     * canceled are not parameters and keep their default false. The int id is boxed into the
     * Integer field, so tickets built here always have a non-null id.
     */
    public TicketInfo(int id, int numero, double total, String type_order,
            String source, String source_order, String num_order_borne, Date created, String bar_code, String user_id, int bipper, double discount, String type_discount, int num_order_kitchen, int id_order_kitchen, String typePayment, String name_user, int num_table, int couvert) {
        this.id = id;
        this.numero = numero;
        this.total = total;
        this.type = type_order;
        this.hostName = source;
        this.sourceOrder = source_order;
        this.numOrderBorne = num_order_borne;
        // Writes the creation date to standard output each time this constructor runs.
        System.out.println("created : "+created);
        this.created = created;
        this.barcode = bar_code;
        this.bipper = bipper;
        this.discount = discount;
        this.type_discount = type_discount;
        this.num_order_kitchen = num_order_kitchen;
        this.id_order_kitchen = id_order_kitchen;
        this.typePayment = typePayment;
        this.name_user = name_user;
        this.num_table = num_table;
        this.couvert = couvert;
    }

    /**
     * Sets the key plus the required numero, total and created columns; every other field keeps
     * its Java default.
     */
    public TicketInfo(Integer id, int numero, double total, Date created) {
        this.id = id;
        this.numero = numero;
        this.total = total;
        this.created = created;
    }

    /**
     * Returns null for a ticket that has not been inserted yet.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSourceOrder() {
        return sourceOrder;
    }
    
    public void setSourceOrder(String sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    @Override
    public int hashCode() {
        // The hash is the id's own hash, which for an Integer is its value: id 42 gives 42, and a
        // null id gives 0. The database assigns the id at insert, so a new ticket's hash moves
        // from 0 to its id once saved. Such a ticket should not sit in a hash-based collection
        // across that step.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TicketInfo)) {
            return false;
        }
        TicketInfo other = (TicketInfo) object;
        // Trace: ids 5 and 5 pass both tests and return true. 5 against null or 6 returns false.
        // Null against null passes both tests, so two unsaved tickets count as equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the id, so id 7 ends in "[ id=7 ]"; other columns are left out.
        return "fr.brivevio.kitchen.dao.entities.Tickets[ id=" + id + " ]";
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getNumOrderBorne() {
        return numOrderBorne;
    }

    public void setNumOrderBorne(String numOrderBorne) {
        this.numOrderBorne = numOrderBorne;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Uses the get prefix for a boolean while canceled and verified use is. Both forms are
     * accepted for bean properties, and persistence is unaffected because it goes through the
     * fields.
     */
    public boolean getPaid() {
        return this.paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
    
    public boolean getSaved() {
        return this.saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * @return the updatedAt
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt the updatedAt to set
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * @return the canceled
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * @param canceled the canceled to set
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * @return the reasonCancel
     */
    public String getReasonCancel() {
        return reasonCancel;
    }

    /**
     * @param reasonCancel the reasonCancel to set
     */
    public void setReasonCancel(String reasonCancel) {
        this.reasonCancel = reasonCancel;
    }

    /**
     * @return the verified
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * @param verified the verified to set
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * @return the id_order_kitchen
     */
    public int getId_order_kitchen() {
        return id_order_kitchen;
    }

    /**
     * @param id_order_kitchen the id_order_kitchen to set
     */
    public void setId_order_kitchen(int id_order_kitchen) {
        this.id_order_kitchen = id_order_kitchen;
    }

    /**
     * @return the bipper
     */
    public int getBipper() {
        return bipper;
    }

    /**
     * @param bipper the bipper to set
     */
    public void setBipper(int bipper) {
        this.bipper = bipper;
    }
    
    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * JAXB's default access for a root element takes properties from public getter and setter
     * pairs. These underscore names therefore become XML element names such as type_discount, and
     * renaming an accessor changes the XML.
     */
    public String getType_discount() {
        return type_discount;
    }

    public void setType_discount(String type_discount) {
        this.type_discount = type_discount;
    }

    public int getNum_order_kitchen() {
        return num_order_kitchen;
    }

    public void setNum_order_kitchen(int num_order_kitchen) {
        this.num_order_kitchen = num_order_kitchen;
    }

    public String getTypePayment() {
        return typePayment;
    }

    public void setTypePayment(String typePayment) {
        this.typePayment = typePayment;
    }

    public String getName_user() {
        return name_user;
    }

    public void setName_user(String name_user) {
        this.name_user = name_user;
    }

    /**
     * @return the error_print_kitchen
     */
    public boolean isError_print_kitchen() {
        return error_print_kitchen;
    }

    /**
     * @param error_print_kitchen the error_print_kitchen to set
     */
    public void setError_print_kitchen(boolean error_print_kitchen) {
        this.error_print_kitchen = error_print_kitchen;
    }

    /**
     * @return the num_table
     */
    public int getNum_table() {
        return num_table;
    }

    /**
     * @param num_table the num_table to set
     */
    public void setNum_table(int num_table) {
        this.num_table = num_table;
    }

    public int getCouvert() {
        return couvert;
    }

    public void setCouvert(int couvert) {
        this.couvert = couvert;
    }

    public String getId_ticket_source() {
        return id_ticket_source;
    }

    public void setId_ticket_source(String id_ticket_source) {
        this.id_ticket_source = id_ticket_source;
    }

    public String getAddress_ip_borne() {
        return address_ip_borne;
    }

    public void setAddress_ip_borne(String address_ip_borne) {
        this.address_ip_borne = address_ip_borne;
    }

    public boolean isExterior_order() {
        return exterior_order;
    }

    public void setExterior_order(boolean exterior_order) {
        this.exterior_order = exterior_order;
    }

    /**
     * @return the customer_name
     */
    public String getCustomer_name() {
        return customer_name;
    }

    /**
     * @param customer_name the customer_name to set
     */
    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    /**
     * @return the customer_phone
     */
    public String getCustomer_phone() {
        return customer_phone;
    }

    /**
     * @param customer_phone the customer_phone to set
     */
    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    /**
     * @return the licence_id_machine
     */
    public String getLicence_id_machine() {
        return licence_id_machine;
    }

    /**
     * @param licence_id_machine the licence_id_machine to set
     */
    public void setLicence_id_machine(String licence_id_machine) {
        this.licence_id_machine = licence_id_machine;
    }

    public String getLabel_discount() {
        return label_discount;
    }

    public void setLabel_discount(String label_discount) {
        this.label_discount = label_discount;
    }

    /**
     * @return the easel_number
     */
    public int getEasel_number() {
        return easel_number;
    }

    /**
     * @param easel_number the easel_number to set
     */
    public void setEasel_number(int easel_number) {
        this.easel_number = easel_number;
    }

    public String getCode_livreur() {
        return code_livreur;
    }

    public void setCode_livreur(String code_livreur) {
        this.code_livreur = code_livreur;
    }

    public String getIdlivreur() {
        return idlivreur;
    }

    public void setIdlivreur(String idlivreur) {
        this.idlivreur = idlivreur;
    }
    
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns 0 when no longitude has been set, the same value the schema default supplies.
     */
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
