/*
 * Maps one row of the SUPPLEMENTS table through JPA: an ingredient or supplement tied to a
 * required order line and an optional item, with display flags, weight, alias, status and
 * validity. Named queries look rows up by id, name, quantity, isIngredient or source. Equality and
 * hashing use only the database id, so two instances with null ids count as equal. The print
 * methods build display text: printName and printNameAlias choose between alias and name by the
 * same rule, and printName also prefixes the formatted quantity when it exceeds one.
 */
package fr.brivevio.kitchen.entities;

import fr.brivevio.kitchen.utils.Formats;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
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
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "SUPPLEMENTS", indexes = {
    @Index(name = "index_INGREDIENT_INCLUDED", columnList = "INGREDIENT_INCLUDED"),
    @Index(name = "index_ID_LINE", columnList = "ID_LINE")})
@XmlRootElement
@NamedQueries({
    // JPQL queries referenced by name; each one except findAll binds a single parameter named
    // after the field it compares.
    @NamedQuery(name = "Supplement.findAll", query = "SELECT s FROM Supplement s")
    , @NamedQuery(name = "Supplement.findById", query = "SELECT s FROM Supplement s WHERE s.id = :id")
    , @NamedQuery(name = "Supplement.findByName", query = "SELECT s FROM Supplement s WHERE s.name = :name")
    , @NamedQuery(name = "Supplement.findByQuantity", query = "SELECT s FROM Supplement s WHERE s.quantity = :quantity")
    , @NamedQuery(name = "Supplement.findByIsIngredient", query = "SELECT s FROM Supplement s WHERE s.isIngredient = :isIngredient")
    , @NamedQuery(name = "Supplement.findBySource", query = "SELECT s FROM Supplement s WHERE s.source = :source")})
public class Supplement implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	// Filled by the database identity column on insert, so it is null on a new instance until
	// persisted; equals and hashCode depend on it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(name = "ID")
	private Integer id;
	@Basic(optional = false)
	@Column(name = "NAME")
	private String name;
	@Basic(optional = false)
	@Column(name = "QUANTITY")
	private double quantity;
	@Basic(optional = false)
	@Column(name = "IS_INGREDIENT")
	private boolean isIngredient;
	@Basic(optional = false)
	@Column(name = "SOURCE")
	private String source;
	@Column(name = "STATUS")
	private String status;
	// Many-to-one link through ID_LINE, declared non-optional, so a supplement is expected to
	// belong to a LineOrder.
	@JoinColumn(name = "ID_LINE", referencedColumnName = "ID")
	@ManyToOne(optional = false)
	private LineOrder idLine;
        // Optional link through ID_ITEM, unlike idLine.
        @JoinColumn(name = "ID_ITEM", referencedColumnName = "ID")
	@ManyToOne
	private Item idItem;
	@Basic(optional = false)
    @Column(name = "BOLD")
    private boolean bold;
    @Column(name = "WEIGHT")
    private String weight;
    @Basic(optional = false)
    @Column(name = "SEND_COLOR")
    private boolean sendColor;
    @Basic(optional = false)
    @Column(name = "NUMBER_FLAME")
    private int numberFlame;
    @Basic(optional = false)
    @Column(name = "SUPPLEMENT_SUIVI")
    private boolean supplementSuivi;
    @Column(name = "COLOR_SUPPLEMENT")
    private String colorSupplement;
    @Basic(optional = false)
    @Column(name = "INGREDIENT_INCLUDED")
    private boolean ingredientIncluded;
    @Column(name = "IMAGE_PATH")
    private String image_path;
    @Column(name = "ALIAS")
    private String alias;
    // columnDefinition defaults take effect only in a schema generated from these annotations; the
    // Java fields themselves start at 0 or false.
    @Basic(optional = false)
    @Column(name = "SHIFT_OPTION", columnDefinition = "int default '0'")
    private int shift_option;
    @Basic(optional = false)
    @Column(name = "VALID", columnDefinition = "boolean default false", nullable = false)
    private boolean valid;
    @Column(name = "ID_SUPPLEMENT", columnDefinition = "int default '0'")
    private int id_supplement;
    @Column(name = "COOKABLE", columnDefinition = "boolean default false", nullable = false)
    private boolean cookable;
    @Column(name = "DISPLAY_IN_KITCHEN", columnDefinition = "boolean default false", nullable = false)
    private boolean displayInKitchen;
    @Column(name = "BAG_TYPE", length = 20)
    private String bagType;
    // Bean validation limits this id to 255 characters.
    @Size(max = 255)
    @Column(name = "ID_GLOBAL_SUPPLEMENT")
    private String id_global_supplement;
    // Inverse side of the relation owned by ScreenSupplement.idSupplement; there is only a getter,
    // so links are changed on the owning side.
    @OneToMany(mappedBy = "idSupplement")
    private Collection<ScreenSupplement> screenSupplementCollection;

	public Supplement() {
	}

	public Supplement(Integer id) {
		this.id = id;
	}

	public Supplement(Integer id, String name, double quantity, boolean isIngredient, String source) {
		this.id = id;
		this.name = name;
		this.quantity = quantity;
		this.isIngredient = isIngredient;
		this.source = source;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public boolean getIsIngredient() {
		return isIngredient;
	}

	public void setIsIngredient(boolean isIngredient) {
		this.isIngredient = isIngredient;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public LineOrder getIdLine() {
		return idLine;
	}

	public void setIdLine(LineOrder idLine) {
		this.idLine = idLine;
	}
        
        public Item getIdItem() {
		return idItem;
	}

	public void setIdItem(Item idItem) {
		this.idItem = idItem;
	}

	// Hashes on id alone, giving 0 for a null id, in line with equals.
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (id != null ? id.hashCode() : 0);
		return hash;
	}

	// Two supplements are equal when both ids are null or the ids are equal; every other field is
	// ignored.
	@Override
	public boolean equals(Object object) {
            // TODO: Warning - this method won't work in the case the id fields are not set
            if (!(object instanceof Supplement)) {
                    return false;
            }
            Supplement other = (Supplement) object;
            if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
                    return false;
            }
            return true;
	}

	@Override
	public String toString() {
		return "com.brivevio.procaisse.kitchen.entities.Supplement[ id=" + id + " ]";
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	// Shallow copy: the line, the item and the screen collection are shared with the original. The
	// null return happens only if cloning is refused, which Cloneable prevents here.
	@Override
    public Object clone() {
        Supplement s = null;
        try {
            
            s= (Supplement)super.clone();
        } catch(CloneNotSupportedException e) {
        	return null;
        }
        return s;
    }

	public boolean getSupplementSuivi() {
		return supplementSuivi;
	}

	public void setSupplementSuivi(boolean supplementSuivi) {
		this.supplementSuivi = supplementSuivi;
	}

	public String getColorSupplement() {
		return colorSupplement;
	}

	public void setColorSupplement(String colorSupplement) {
		this.colorSupplement = colorSupplement;
	}

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getSendColor() {
        return sendColor;
    }

    public void setSendColor(boolean sendColor) {
        this.sendColor = sendColor;
    }

    public int getNumberFlame() {
        return numberFlame;
    }

    public void setNumberFlame(int numberFlame) {
        this.numberFlame = numberFlame;
    }
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
        
    public boolean getIngredientIncluded() {
        return ingredientIncluded;
    }

    public void setIngredientIncluded(boolean ingredientIncluded) {
        this.ingredientIncluded = ingredientIncluded;
    }        
    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    // Maps "light" to "(Leger)" and "heavy" to "(Beaucoup)"; null or any other value gives an
    // empty string.
    public String getTextWeight() {
        String textWeight= "";
        if (weight != null) {
            switch(weight){
                case "light" : textWeight += "(Leger)";break;
                case "heavy" : textWeight += "(Beaucoup)";break;

            }
        }
        return textWeight;
    }
    
    // Alias is used when show_alias is true and alias is non-empty and not "Sans " or "Sans null",
    // ignoring case; otherwise name is used. A quantity above 1 adds a prefix: quantity 2 with
    // name "Bacon" gives printQuantity(), a space, then "Bacon"; a quantity of 1 or less gives the
    // bare name.
    public String printName (boolean show_alias){
	    	System.out.println("quantity printName : "+quantity);
	    	String name_supplement = (show_alias && !(alias == null) && !alias.isEmpty() && !alias.equalsIgnoreCase("Sans ") && !alias.equalsIgnoreCase("Sans null") ) ? alias : name;
	        return (quantity > 1 ) ? printQuantity()+" "+name_supplement : name_supplement;
	    }
    // Shorthand that always allows the alias.
    public String printName (){
	    	
	        return printName(true);
	    }
    
    // Whole values go to formatValueInt and the others to formatValueDouble; 3.0 takes the first
    // branch and 2.5 the second.
    public String printQuantity () {
        if (quantity == Math.round (quantity)){
                return Formats.formatValueInt(quantity); 
        } else {
                return Formats.formatValueDouble(quantity);
        }
    }
    public String printNameAlias (){
	    	
	        return printNameAlias(true);
	    }
    // Same alias rule as printName, but never adds the quantity.
    public String         printNameAlias (boolean show_alias){
    	return (show_alias && !(alias == null) && !alias.isEmpty() && !alias.equalsIgnoreCase("Sans ") && !alias.equalsIgnoreCase("Sans null")) ? alias : name;
    }

	public int getShift_option() {
		return shift_option;
	}

	public void setShift_option(int shift_option) {
		this.shift_option = shift_option;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getId_supplement() {
		return id_supplement;
	}

	public void setId_supplement(int id_supplement) {
		this.id_supplement = id_supplement;
	}

    public boolean getCookable() {
        return cookable;
    }

    public void setCookable(boolean cookable) {
        this.cookable = cookable;
    }

    public boolean getDisplayInKitchen() {
        return displayInKitchen;
    }

    public void setDisplayInKitchen(boolean displayInKitchen) {
        this.displayInKitchen = displayInKitchen;
    }

    public String getBagType() {
        return bagType;
    }

    public void setBagType(String bagType) {
        this.bagType = bagType;
    }

    public Collection<ScreenSupplement> getScreenSupplementCollection() {
        return screenSupplementCollection;
    }

    public String getId_global_supplement() {
        return id_global_supplement;
    }

    public void setId_global_supplement(String id_global_supplement) {
        this.id_global_supplement = id_global_supplement;
    }
    
}
