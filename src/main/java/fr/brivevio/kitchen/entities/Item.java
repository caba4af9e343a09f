/*
 * Maps one ITEMS row and adds text helpers over it. printQuantity and printName build the item's
 * label. getExcludedIngredients filters its supplements down to removed ingredients, and
 * getTextIngredients joins their names, localising the "Sans" prefix through Utils. clone gives a
 * copy whose supplement list holds fresh clones, while every other field points at the same
 * objects as the original. Equality and hash rest on the database id alone.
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
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JPA entity for the ITEMS table: a sub-product of an order line (for example a menu's drink).
 * Its own supplements are the SUPPLEMENTS rows whose ID_ITEM points at it.
 */
@Entity
@Table(name = "ITEMS")
@XmlRootElement
public class Item implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    /**
     * Mandatory join on ID_LINE (optional = false): every item belongs to exactly one order line.
     */
    @JoinColumn(name = "ID_LINE", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private LineOrder idLine;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    /**
     * Stored as a double so fractional quantities can exist; printQuantity hides the decimal part
     * when it is zero.
     */
    @Basic(optional = false)
    @Column(name = "QUANTITY")
    private double quantity;
    @Column(name = "STATUS")
    private String status;
    @Column(name = "UPDATED_AT")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;
    @Basic(optional = false)
    @Column(name = "VALID")
    private boolean valid;
    @Column(name = "VALIDATION_COLOR")
    private String validationColor;
    @Column(name = "ALIAS")
    private String alias;
    @Column(name = "BAG_TYPE")
    private String bagType;
    @Column(name = "COMMENT")
    private String comment;
    @Column(name = "IMAGE_PATH")
    private String image_path;
    @Column(name = "SIZE_PRODUCT")
    private String sizeProduct;
    @Column(name = "ID_GLOBAL_PRODUCT")
    private String id_global_product;
    @Basic(optional = false)
    @Column(name = "ID_PRODUCT")
    private int id_product;
    @Basic(optional = false)
    @Column(name = "TOP_PRODUCT")
    private boolean top_product;
    @Basic(optional = false)
    @Column(name = "FROM_OPTION")
    private boolean fromOption;
    @Column(name = "ZONE_NAME")
    private String zone_name;
    @Basic(optional = false)
    @Column(name = "ZONE_POSITION")
    private int zone_position;
    @Column(name = "ZONE_COLOR")
    private String zone_color;
    /**
     * Inverse sides: the foreign keys live on ScreenItemNew.idItem and Supplement.idItem, so
     * changing these collections alone writes nothing to the database.
     */
    @OneToMany(mappedBy = "idItem")
    private Collection<ScreenItemNew> screenItemCollection;
    @OneToMany(mappedBy = "idItem")
    private List<Supplement> supplementCollection;
    // Copied from the order by the services, never stored.
    @Transient
    private Date created;

    public Item() {
    }

    public Integer getId() {
	return id;
    }

    public LineOrder getIdLine() {
	return idLine;
    }

    public String getName() {
	return name;
    }

    public double getQuantity() {
	return quantity;
    }

    public String getStatus() {
	return status;
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public Date getUpdatedAt() {
	return updatedAt;
    }

    public boolean isValid() {
	return valid;
    }

    public void setValid(boolean valid) {
	this.valid = valid;
    }

    public String getAlias() {
	return alias;
    }

    public String getBagType() {
	return bagType;
    }

    public String getComment() {
	return comment;
    }

    public String getImage_path() {
	return image_path;
    }

    public String getSizeProduct() {
	return sizeProduct;
    }

    public String getId_global_product() {
	return id_global_product;
    }

    public int getId_product() {
	return id_product;
    }

    public boolean isTop_product() {
	return top_product;
    }

    public boolean isFromOption() {
	return fromOption;
    }

    public String getZoneName() {
	return zone_name;
    }

    public int getZonePosition() {
	return zone_position;
    }

    // As LineOrder: a null or unparsable colour gives white.
    public Color getZoneColor() {
	try {
	    return Color.web(zone_color);
	} catch (Exception e) {
	    return Color.WHITE;
	}
    }

    @XmlTransient
    public Collection<ScreenItemNew> getScreenItemCollection() {
	return screenItemCollection;
    }

    @XmlTransient
    public List<Supplement> getSupplementCollection() {
	return supplementCollection;
    }

    public void setSupplementCollection(List<Supplement> supplementCollection) {
	this.supplementCollection = supplementCollection;
    }

    public Date getCreated() {
	return created;
    }

    public void setCreated(Date created) {
	this.created = created;
    }

    // Same formatting as LineOrder.printQuantity.
    public String printQuantity() {
	// A whole value prints without decimals: 2.0 gives "2", while 1.5 fails the test and gives
	// "1.5".
	if (quantity == Math.round(quantity)) {
	    return String.valueOf((int) quantity);
	}
	return String.valueOf(quantity);
    }

    // As LineOrder.printName; an item has no size alias, so the third flag changes nothing.
    public String printName(boolean showAlias, boolean show_size_product, boolean show_alias_size) {
	StringBuilder nameProduct = new StringBuilder();
	// The alias is used only when asked for and not empty: with showAlias true and alias "" the
	// plain name is printed.
	nameProduct.append(showAlias && alias != null && !alias.isEmpty() ? alias : name);
	// For example name "Coca" and size "33cl" with show_size_product set give "Coca - 33cl", or
	// the alias in place of "Coca" when that applies.
	if (show_size_product && sizeProduct != null && !sizeProduct.isEmpty()) {
	    nameProduct.append(" - ");
	    nameProduct.append(sizeProduct);
	}
	return nameProduct.toString();
    }

    // Ingredients of the item that are removed (not included by default), in their order.
    public List<Supplement> getExcludedIngredients() {
	List<Supplement> ingredients = new ArrayList<>();
	if (supplementCollection != null) {
	    for (Supplement ingredient : supplementCollection) {
		// An entry counts as removed only when it is flagged as an ingredient and not included;
		// plain supplements are never returned here.
		if (ingredient.getIsIngredient() && !ingredient.getIngredientIncluded()) {
		    ingredients.add(ingredient);
		}
	    }
	}
	return ingredients;
    }

    // Same text as LineOrder.getTextIngredients, over the item's excluded ingredients.
    public String getTextIngredients() {
	List<String> names = new ArrayList<>();
	for (Supplement supplement : getExcludedIngredients()) {
	    String name_supplement = supplement.getName();
	    // Only names starting with "Sans " are touched, but replace then swaps every "Sans" in the
	    // name, not just the prefix, for the label from Utils.
	    if (name_supplement.startsWith("Sans ")) {
		name_supplement = name_supplement.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
	    }
	    names.add(name_supplement);
	}
	// Names are joined with "+": removed ingredients "Sans sel" and "Sans oignon" give "<label>
	// sel+<label> oignon"; no removed ingredient gives an empty string.
	return String.join("+", names);
    }

    // The supplement list is rebuilt from clones, as in LineOrder.clone; the rest is shared.
    @Override
    public Object clone() {
	try {
	    // super.clone copies the fields shallowly, so idLine, the dates and screenItemCollection
	    // stay shared with the original.
	    Item item = (Item) super.clone();
	    if (supplementCollection != null) {
		List<Supplement> supplements = new ArrayList<>();
		for (Supplement supplement : supplementCollection) {
		    supplements.add((Supplement) supplement.clone());
		}
		item.setSupplementCollection(supplements);
	    }
	    return item;
	} catch (CloneNotSupportedException ex) {
	    // Item implements Cloneable, so super.clone does not throw here and this null return is
	    // not reached in practice.
	    ex.printStackTrace();
	}
	return null;
    }

    @Override
    public int hashCode() {
	// The id is generated by the database on insert (IDENTITY), so every unsaved item hashes to 0
	// and an item's hash changes once it is saved.
	return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
	if (!(object instanceof Item)) {
	    return false;
	}
	Item other = (Item) object;
	// Two items that both have no id compare equal, whatever their other fields hold.
	return (this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id));
    }

    @Override
    public String toString() {
	return "fr.brivevio.kitchen.entities.Item[ id=" + id + " ]";
    }
}
