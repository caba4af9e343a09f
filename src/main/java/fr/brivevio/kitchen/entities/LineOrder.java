/*
 * JPA entity for one kitchen order line, stored in LINES_ORDER and tied to its OrderInfo through
 * ID_ORDER. It carries the product name, status, quantity, size, display and print flags, zone
 * data, and the ids sent with the line. It owns its supplements (loaded eagerly), items (loaded
 * lazily), screen lines and tag lines. Apart from accessors, it builds display text: every
 * printName overload ends in the three-argument version, and the supplement and ingredient text
 * helpers join filtered entries of the eagerly loaded supplement list with "+". Two lines are
 * equal when their database ids are equal, and clone gives the copy its own supplement, item and
 * screen lists.
 */
package fr.brivevio.kitchen.entities;

import fr.brivevio.kitchen.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javafx.scene.paint.Color;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.Transient;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.OnDeleteAction;

/**
 * The ID_ORDER index serves queries that fetch all lines of one order.
 */
@Entity
@Table(name = "LINES_ORDER", indexes = {
    @Index(name = "index_name", columnList = "ID_ORDER")
})
@XmlRootElement
@NamedQueries({
	// Each named query matches a single column by equality, with the value bound to the parameter
	// of the same name.
	@NamedQuery(name = "LineOrder.findAll", query = "SELECT l FROM LineOrder l"),
	@NamedQuery(name = "LineOrder.findById", query = "SELECT l FROM LineOrder l WHERE l.id = :id"),
	@NamedQuery(name = "LineOrder.findByName", query = "SELECT l FROM LineOrder l WHERE l.name = :name"),
	@NamedQuery(name = "LineOrder.findByStatus", query = "SELECT l FROM LineOrder l WHERE l.status = :status"),
	@NamedQuery(name = "LineOrder.findByQuantity", query = "SELECT l FROM LineOrder l WHERE l.quantity = :quantity"),
	@NamedQuery(name = "LineOrder.findBySizeProduct", query = "SELECT l FROM LineOrder l WHERE l.sizeProduct = :sizeProduct")})
public class LineOrder implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    // The database identity column generates the id, so it stays null on a new instance until the
    // provider persists it, unless a constructor sets it; equals and hashCode depend on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    @Basic(optional = false)
    @Column(name = "STATUS")
    private String status;
    // A double, so fractional quantities are possible; printQuantity hides the decimals of whole
    // values.
    @Basic(optional = false)
    @Column(name = "QUANTITY")
    private double quantity;
    @Basic(optional = false)
    @Column(name = "SIZE_PRODUCT")
    private String sizeProduct;
    @Basic(optional = false)
    @Column(name = "NUM_LINE")
    private int numLine;
    // Eager, with cascade ALL and orphan removal: removing a supplement from this list deletes its
    // row on flush. The text and filter helpers below iterate this list without a null check, so
    // it must be set, as it is on loaded entities; on an instance built with a constructor it
    // stays null and those helpers throw NullPointerException.
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "idLine", fetch = FetchType.EAGER)
    private List<Supplement> supplementCollection;
    @Transient
    private List<Supplement> filteredSupplementCollection;
    // Loaded lazily, so reading it (clone does) outside an open persistence context can fail with
    // Hibernate's lazy initialization error.
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "idLine", fetch = FetchType.LAZY)
    private Collection<Item> itemCollection;
    // Not persisted; holds a subset of the items chosen by callers.
    @Transient
    private List<Item> filteredItemCollection;
    // Mandatory owner; the foreign key ID_ORDER points at the order's ID.
    @JoinColumn(name = "ID_ORDER", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private OrderInfo idOrder;

    @Column(name = "TYPE_ORDER")
    private String typeOrder;

    @Column(name = "TIME_SERVED")
    private String timeServed;

    @Column(name = "COMMENT")
    private String comment;

    // Cascades only REMOVE, so new screen lines must be persisted on their own. OnDelete also lets
    // the database cascade the delete where Hibernate generates the schema.
    @OneToMany(orphanRemoval = true, cascade = CascadeType.REMOVE, mappedBy = "idLine")
    @org.hibernate.annotations.OnDelete(action = OnDeleteAction.CASCADE)
    private Collection<ScreenLineNew> screenLineCollection;

    @Basic(optional = false)
    @Column(name = "PRINT_WARNING")
    private boolean printWarning;

    @Basic( optional = false)
    @Column(name = "NB_PRINT")
    private int nbPrint;

    @Column(name = "COLOR")
    private String color;

    @Basic(optional = false)
    @Column(name = "LINE_SUIVI")
    private boolean lineSuivi;

    @Basic(optional = false)
    @Column(name = "HIDDEN")
    private boolean hidden;

    @Basic(optional = false)
    @Column(name = "SEND_COLOR")
    private boolean sendColor;

    @Column(name = "ALIAS")
    private String alias;

    @Column(name = "IMAGE_PATH")
    private String image_path;

    // The column definitions on this and the later flag columns set defaults for rows inserted
    // outside JPA; JPA writes the Java field value, false for a new instance.
    @Basic(optional = false)
    @Column(name = "DISPLAY_IMAGE", nullable = false, columnDefinition = "boolean default false")      
    private boolean display_image;

    @Basic(optional = false)
    @Column(name = "id_product", columnDefinition = "int default '0'")
    private int id_product;


    // Stored with date and time precision.
    @Column(name = "UPDATED_AT")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Basic(optional = false)
    @Column(name = "VALID", nullable = false, columnDefinition = "boolean default false")      
    private boolean valid;

    @Basic(optional = false)
    @Column(name = "TOP_PRODUCT", nullable = false, columnDefinition = "boolean default false")      
    private boolean top_product;

    @Basic(optional = false)
    @Column(name = "MIXED_PRODUCT", nullable = false, columnDefinition = "boolean default false")   
    private boolean mixedProduct;

    @Column(name = "VALIDATION_COLOR")
    private String validationColor;
    
    // Transient fields such as this one and the two counters below are never saved and are lost
    // when the entity is reloaded.
    @Transient
    private Date created;

    @Transient
    private int number_products;

    @Transient
    private int number_screens;

    @Column(name = "id_category", columnDefinition = "int default '0'")
    private int id_category;
    
    @Column(name = "categoryName")
    private String categoryName;

    @Column(name = "Siret")
    private String siret;

    @Column(name = "keenio")
    private String keenio;

    @Column(name = "sent_from")
    private String sent_from;

    @Column(name = "franchise_id")
    private String franchise_id;

    // Same deletion rules as the screen line collection: only removal cascades from JPA, and the
    // database may cascade it too.
    @OneToMany(orphanRemoval = true, cascade = CascadeType.REMOVE, mappedBy = "idLine")
    @org.hibernate.annotations.OnDelete(action = OnDeleteAction.CASCADE)
    private Collection<TagLine> tagLineCollection;
    
    @Column(name = "alias_size")
    private String alias_size;

    // Not null, default 0 for rows inserted outside JPA.
    @Basic(optional = false)
    @Column(name = "OLD_QUANTITY", columnDefinition = "double default '0'")
    private double old_quantity;

    // Declared not null with the SQL default 'default'; a Java null here would break the insert,
    // because JPA writes the field explicitly.
    @Column(name = "bag_type", nullable = false, columnDefinition = "VARCHAR(255) DEFAULT 'default'")
    private String bag_type;

    @Column(name = "real_quantity", nullable = false, columnDefinition = "double default '0'")
    private double real_quantity;

    @Column(name = "ZONE_NAME")
    private String zone_name;

    @Column(name = "ZONE_POSITION", nullable = false, columnDefinition = "int default 0")
    private int zone_position;
    
    // Kept as raw text; getZoneColor parses it on each read.
    @Column(name = "ZONE_COLOR")
    private String zone_color;

    @Basic(optional = false)
    @Column(name = "UPDATED", nullable = false, columnDefinition = "boolean default false")
    private boolean updated;


    // Not persisted.
    @Transient
    private String source;

    // Bean validation rejects values longer than 255 characters when validation runs.
    @Size(max = 255)
    @Column(name = "ID_GLOBAL_PRODUCT")
    private String id_global_product;
        
    @Size(max = 255)
    @Column(name = "ID_GLOBAL_CATEGORY")
    private String id_global_category;

    // JPA needs this constructor; every field keeps its Java default (null, 0 or false).
    public LineOrder() {
    }

    public LineOrder(Integer id) {
	this.id = id;
    }

    // Sets only these five fields; the required columns not set here (numLine, flags, nbPrint)
    // keep 0 or false.
    public LineOrder(Integer id, String name, String status, double quantity, String sizeProduct) {
	this.id = id;
	this.name = name;
	this.status = status;
	this.quantity = quantity;
	this.sizeProduct = sizeProduct;
    }

    public Integer getId() {
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getStatus() {
	return status;
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public double getQuantity() {
	return quantity;
    }

    public void setQuantity(double quantity) {
	this.quantity = quantity;
    }

    public String getSizeProduct() {
	return sizeProduct;
    }

    public void setSizeProduct(String sizeProduct) {
	this.sizeProduct = sizeProduct;
    }

    @XmlTransient
    public List<Supplement> getSupplementCollection() {
	return supplementCollection;
    }

    public void setSupplementCollection(List<Supplement> supplementCollection) {
	this.supplementCollection = supplementCollection;
    }

    @XmlTransient
    public Collection<Item> getItemCollection() {
	return itemCollection;
    }

    public void setItemCollection(Collection<Item> itemCollection) {
	this.itemCollection = itemCollection;
    }

    @XmlTransient
    public List<Item> getFilteredItemCollection() {
	return filteredItemCollection;
    }

    public void setFilteredItemCollection(List<Item> filteredItemCollection) {
	this.filteredItemCollection = filteredItemCollection;
    }

    public OrderInfo getIdOrder() {
	return idOrder;
    }

    public void setIdOrder(OrderInfo idOrder) {
	this.idOrder = idOrder;
    }

    // Uses only the id, so every unsaved line hashes to 0. Changing the id of a line already held
    // in a hash set or map makes it impossible to find again.
    @Override
    public int hashCode() {
	int hash = 0;
	hash += (id != null ? id.hashCode() : 0);

	return hash;
    }

    // instanceof rejects null and other types, and it accepts subclasses. Two lines that both have
    // a null id count as equal, so two unsaved lines collide in a set.
    @Override
    public boolean equals(Object object) {
	if (!(object instanceof LineOrder)) {
	    return false;
	}
	LineOrder other = (LineOrder) object;
	if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	// Only the id appears in the text, not the name or status.
	return "com.brivevio.procaisse.kitchen.entities.LineOrder[ id=" + id + " ]";
    }

    /**
     * Formats the quantity, without decimals when it is a whole number.
     * @return the quantity as text
     */
    public String printQuantity() {
	// A whole value equals its own rounding: 2.0 gives "2", while 2.5 fails the test and gives
	// "2.5".
	if(quantity == Math.round(quantity)){
		return String.valueOf((int)quantity);
	}
	
	return String.valueOf(quantity);
    }

    public int getNumLine() {
	return numLine;
    }

    public void setNumLine(int numLine) {
	this.numLine = numLine;
    }

    // Builds one piece per supplement, in list order, and joins the pieces with "+": "Sans oignon"
    // and "Cheddar" become the localized label plus " oignon", then "+Cheddar", each followed by
    // that supplement's getTextWeight. An empty list gives "".
    public String getTextSupplements() {
	String[] tab_supplement = new String[this.getSupplementCollection().size()];
	int i = 0;
	String name_supplement;
	for (Supplement supplement : this.getSupplementCollection()) {
	    name_supplement = supplement.getName();
	    if (name_supplement.startsWith("Sans ")) {
		// String.replace swaps every occurrence of "Sans" in the name, not only the leading one.
		// The replacement comes from Utils.getIntString under the key Text.label.Sans.Ingredient.
		name_supplement = name_supplement.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
	    }
	    tab_supplement[i] = name_supplement + supplement.getTextWeight();
	    i++;
	}
        
	String text_supplement = String.join("+", tab_supplement);
        // Writes the joined text to standard output on every call.
        System.out.println("++++++++++ text_supplement : " + text_supplement);

	return text_supplement;
    }

    public String getTypeOrder() {
	return typeOrder;
    }

    public void setTypeOrder(String typeOrder) {
	this.typeOrder = typeOrder;
    }

    public String getTimeServed() {
	return timeServed;
    }

    public void setTimeServed(String timeServed) {
	this.timeServed = timeServed;
    }

    public String getComment() {
	return comment;
    }

    public void setComment(String comment) {
	this.comment = comment;
    }

    @XmlTransient
    public Collection<ScreenLineNew> getScreenLineCollection() {
	return screenLineCollection;
    }

    public void setScreenLineCollection(Collection<ScreenLineNew> screenLineCollection) {
	this.screenLineCollection = screenLineCollection;
    }

    public boolean getPrintWarning() {
	return printWarning;
    }

    public void setPrintWarning(boolean printWarning) {
	this.printWarning = printWarning;
    }

    public String getColor() {
	return color;
    }

    public void setColor(String color) {
	this.color = color;
    }

    public int getNbPrint() {
	return nbPrint;
    }

    public void setNbPrint(int nbPrint) {
	this.nbPrint = nbPrint;
    }

    public boolean getLineSuivi() {
	return lineSuivi;
    }

    public void setLineSuivi(boolean lineSuivi) {
	this.lineSuivi = lineSuivi;
    }

    // super.clone copies every field by reference, including idOrder and tagLineCollection, which
    // stay shared. Screen lines, supplements and items are then replaced by new ArrayLists filled
    // with each element's clone(). The null checks read the copy, but the loops read this
    // instance's fields; after the shallow copy both refer to the same collections.
    @Override
    public Object clone() {
	try {
	    LineOrder l = null;
	    l = (LineOrder) super.clone();
	    if (l.getScreenLineCollection() != null) {
		List<ScreenLineNew> screens = new ArrayList<>();
		for (ScreenLineNew screen : screenLineCollection) {
		    screens.add((ScreenLineNew) screen.clone());
		}
		l.setScreenLineCollection(screens);

	    }
	    if (l.getSupplementCollection() != null) {
		List<Supplement> supplements = new ArrayList<>();
		for (Supplement supplement : supplementCollection) {
		    supplements.add((Supplement) supplement.clone());
		}
		l.setSupplementCollection(supplements);

	    }
	    // Walking itemCollection loads the lazy items from the database if they are not loaded
	    // yet.
	    if (l.getItemCollection() != null) {
		List<Item> items = new ArrayList<>();
		for (Item item : itemCollection) {
		    items.add((Item) item.clone());
		}
		l.setItemCollection(items);

	    }
	    return l;
	} catch (CloneNotSupportedException ex) {
	    ex.printStackTrace();
	}
	// Reached only when super.clone throws CloneNotSupportedException, which Object.clone does not
	// do for a class that implements Cloneable.
	return null;
    }

    public boolean getSendColor() {
	return sendColor;
    }

    public void setSendColor(boolean sendColor) {
	this.sendColor = sendColor;
    }

    public boolean getHidden() {
	return hidden;
    }

    public void setHidden(boolean hidden) {
	this.hidden = hidden;
    }

    public String getAlias() {
	return alias;
    }

    public void setAlias(String alias) {
	this.alias = alias;
    }

    // Shows the alias and the size, but not the alias size.
    public String printName() {
	return printName(true, true, false);
    }

    public String printName(boolean showAlias, boolean show_size_product) {
	return printName(showAlias, show_size_product, false);
    }

    // With alias_size "L", alias "Burger", name "Big" and sizeProduct "Large" and all three flags
    // on, the result is "L/Burger", because a shown alias size suppresses the size suffix. With
    // show_alias_size off it is "Burger - Large". A null or empty alias falls back to name, and a
    // null name appends "null".
    public String printName(boolean showAlias, boolean show_size_product, boolean show_alias_size) {
	StringBuilder nameProduct = new StringBuilder();
	boolean alias_size_exist = false;

	if (show_alias_size && alias_size != null && !alias_size.isEmpty()) {
	    nameProduct.append(alias_size);
	    nameProduct.append("/");
	    alias_size_exist=true;
	}

	nameProduct.append(showAlias && alias != null && !alias.isEmpty() ? alias : name);

	if (show_size_product && sizeProduct != null && !sizeProduct.isEmpty() && !alias_size_exist) {
	    nameProduct.append(" - ");
	    nameProduct.append(sizeProduct);
	}

	return nameProduct.toString();
    }

    public String getImage_path() {
	return image_path;
    }

    public void setImage_path(String image_path) {
	this.image_path = image_path;
    }

    public boolean isDisplay_image() {
	return display_image;
    }

    public void setDisplay_image(boolean display_image) {
	this.display_image = display_image;
    }

    public int getId_product() {
	return id_product;
    }

    public void setId_product(int id_product) {
	this.id_product = id_product;
    }

    // <editor-fold defaultstate="collapsed" desc="get/set">
    public Date getUpdatedAt() {
	return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
	this.updatedAt = updatedAt;
    }

    public boolean isValid() {
	return valid;
    }

    public void setValid(boolean valid) {
	this.valid = valid;
    }

    // </editor-fold>
    public boolean isTop_product() {
	return top_product;
    }

    public void setTop_product(boolean top_product) {
	this.top_product = top_product;
    }

    // Keeps, in list order, the supplements that are ingredients, have getIngredientIncluded
    // false, and have no linked item.
    public List<Supplement> getExcludedIngredients() {
	List<Supplement> ingredients = new ArrayList<>();
	supplementCollection.stream()
		.filter((ingredient) -> (ingredient.getIsIngredient() && !ingredient.getIngredientIncluded() && ingredient.getIdItem() == null)).forEachOrdered((ingredient) -> {
		    ingredients.add(ingredient);
		});
	return ingredients;
    }

    // Calls getExcludedIngredients twice; both calls return lists of the same length because
    // nothing changes in between. Unlike getTextSupplements, it appends no weight text.
    public String getTextIngredients() {
	String[] tab_supplement = new String[this.getExcludedIngredients().size()];
	int i = 0;
	String name_supplement;
	for (Supplement supplement : this.getExcludedIngredients()) {
	    name_supplement = supplement.getName();
	    if (name_supplement.startsWith("Sans ")) {
		name_supplement = name_supplement.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
	    }
	    tab_supplement[i] = name_supplement;
	    i++;
	}
	String text_supplement = String.join("+", tab_supplement);
        // Prints to standard output on every call, with the same prefix as getTextSupplements.
        System.out.println("++++++++++ text_supplement : " + text_supplement);

	return text_supplement;
    }

    public Date getCreated() {
	return created;
    }

    public void setCreated(Date created) {
	this.created = created;
    }

    // Always shows the size and never the alias size.
    public String printName(boolean showAlias) {
	return printName(showAlias, true);
    }

    public boolean isMixedProduct() {
	return mixedProduct;
    }

    public void setMixedProduct(boolean mixedProduct) {
	this.mixedProduct = mixedProduct;
    }

    public String getValidationColor() {
	return validationColor;
    }

    public void setValidationColor(String validationColor) {
	this.validationColor = validationColor;
    }

    public int getNumber_products() {
	return number_products;
    }

    public void setNumber_products(int number_products) {
	this.number_products = number_products;
    }

    public int getNumber_screens() {
	return number_screens;
    }

    public void setNumber_screens(int number_screens) {
	this.number_screens = number_screens;
    }

    public int getId_category() {
	return id_category;
    }

    public void setId_category(int id_category) {
	this.id_category = id_category;
    }

    public String getCategoryName() {
	return categoryName;
    }

    public void setCategoryName(String categoryName) {
	this.categoryName = categoryName;
    }

    public String getSiret() {
	return siret;
    }

    public void setSiret(String siret) {
	this.siret = siret;
    }

    // Accessor pair for the keenio column, despite the spelling of the method names.
    public String getKenio() {
	return keenio;
    }

    public void setKenio(String keenio) {
	this.keenio = keenio;
    }

    public String getSent_from() {
	return sent_from;
    }

    public void setSent_from(String sent_from) {
	this.sent_from = sent_from;
    }

    public String getFranchise_id() {
	return franchise_id;
    }

    public void setFranchise_id(String franchise_id) {
	this.franchise_id = franchise_id;
    }

    public Collection<TagLine> getTagLineCollection() {
	return tagLineCollection;
    }

    public void setTagLineCollection(Collection<TagLine> tagLineCollection) {
	this.tagLineCollection = tagLineCollection;
    }

    // Keeps, in list order, the supplements that are not ingredients, not tracked
    // (getSupplementSuivi false), and have no linked item.
    public List<Supplement> getSupplements() {
	List<Supplement> supplements = new ArrayList<>();

	supplementCollection.stream()
		.filter((supplement) -> (!supplement.getIsIngredient() && !supplement.getSupplementSuivi() && supplement.getIdItem()==null)).forEachOrdered((supplement) -> {
		    supplements.add(supplement);
		});

	return supplements;
    }

    public String getAlias_size() {
	return alias_size;
    }

    public void setAlias_size(String alias_size) {
	this.alias_size = alias_size;
    }

    public String getSource() {
	return source;
    }

    public void setSource(String source) {
	this.source = source;
    }

    public double getOld_quantity() {
	return old_quantity;
    }

    public void setOld_quantity(double old_quantity) {
	this.old_quantity = old_quantity;
    }

    public boolean isUpdated() {
	return updated;
    }

    public void setUpdated(boolean updated) {
	this.updated = updated;
    }

    public String getId_global_product() {
		return id_global_product;
	}

	public void setId_global_product(String id_global_produt) {
		this.id_global_product=id_global_produt;
	}

	public String getId_global_category() {
		return id_global_category;
	}

	public void setId_global_category(String id_global_category) {
		this.id_global_category=id_global_category;
	}

	public String getBagType() {
        return bag_type;
    }

    public void setBagType(String bagType) {
        this.bag_type = bagType;
    }

    public double getRealQuantity() {
        return real_quantity;
    }

    public void setRealQuantity(double realQuantity) {
        this.real_quantity = realQuantity;
    }

    public String getZoneName() {
        return zone_name;
    }

    public void setZoneName(String zoneName) {
        this.zone_name = zoneName;
    }

    public int getZonePosition() {
        return zone_position;
    }

    public void setZonePosition(int zonePosition) {
        this.zone_position = zonePosition;
    }

    // Color.web accepts CSS-style names and hex strings such as "#FF0000". A null or unparseable
    // value throws, and catching every exception turns that into WHITE, so callers always get a
    // colour.
    public Color getZoneColor() {
        Color zoneColor;
        
        try {
            zoneColor = Color.web(zone_color);
        } catch (Exception e) {
            zoneColor = Color.WHITE;
        }
        
        return zoneColor;
    }

    // Stores the raw string unchecked; an invalid value shows up only as WHITE from getZoneColor.
    public void setZoneColor(String zoneColor) {
        this.zone_color = zoneColor;
    }

}
