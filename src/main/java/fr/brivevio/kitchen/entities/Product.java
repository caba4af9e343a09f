/*
 * Groups the order lines and items that make up one kitchen product, starting from exactly one
 * LineOrder or Item passed to a constructor and taking that source's update time. Aggregate
 * methods walk both lists: checkIfValid stores whether every entry is valid, and getQuantityValid
 * and getQuantityNoValid split quantities on the "pending" status. printName and
 * getTextSupplements build display text, and hasSameId matches products by global id first and
 * numeric product id second. The getters hand out the live lists, so callers that add lines or
 * items must call checkIfValid again to refresh the stored flag.
 */
package fr.brivevio.kitchen.entities;

import fr.brivevio.kitchen.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Product implements Cloneable{
    private int id;
    private String name;
    private double quantity;
    private String image_path;
    /**
     * Numeric product id that hasSameId falls back to; 0 counts as no id.
     */
    private int id_product;
    private boolean has_different_ingredient;
    private List<Supplement> ingredients;
    private List<LineOrder> lines;
    private List<Item> items;
    private String FINISHED = "finished";
    /**
     * Cached result of checkIfValid; stays false until that method or setValid runs.
     */
    private boolean valid;
    private String state;
    /**
     * Copied from the line or item given at construction; adding more entries to the lists later
     * does not change it.
     */
    private Date updatedAt;
    private boolean top_product;
    private String size_product;
    private String alias;
    private int idOrder;
    private int number_products;
    private String num_order;
    private List<Supplement> supplements;
    /**
     * Derived only in the constructor that takes supplements, or set through the setter; the other
     * constructor leaves it false and supplements null.
     */
    private boolean exist_supplement;
    /**
     * Global product id compared before id_product in hasSameId; null or empty means absent.
     */
    private String id_global_product;

    /**
     * Seeds the product with one source: line is used when non-null, otherwise item, which must
     * then be non-null. The ingredients list is stored as given.
     */
    public Product(int id,LineOrder line,Item item, String name, double quantity, String image_path, int id_product, boolean has_different_ingredient, List<Supplement> ingredients,String state, String size_product, String alias, boolean top_product, int idOrder,String num_order, String id_global_product){
        this.id = id;
        this.lines = new ArrayList<>();
        this.items = new ArrayList<>();
        this.name = name;
        this.quantity = quantity;
        this.image_path = image_path;
        this.id_product = id_product;
        this.has_different_ingredient = has_different_ingredient;
        this.ingredients = ingredients;
        if(line != null){
            this.lines.add(line);
            this.updatedAt = line.getUpdatedAt();
        }else{
            this.items.add(item);
            this.updatedAt = item.getUpdatedAt();
        }
        this.state = state;
        this.top_product = top_product;
        this.size_product = size_product;
        this.alias = alias;
        this.idOrder = idOrder;
        this.num_order = num_order;
        this.id_global_product = id_global_product;
    }

    /**
     * Same as the constructor above, but also keeps supplements and sets exist_supplement to false
     * for a null or empty list.
     */
    public Product(int id,LineOrder line,Item item, String name, double quantity, String image_path, int id_product, boolean has_different_ingredient, List<Supplement> ingredients,String state, String size_product, String alias, boolean top_product, int idOrder,String num_order, List<Supplement> supplements, String id_global_product){
        this.id = id;
        this.lines = new ArrayList<>();
        this.items = new ArrayList<>();
        this.name = name;
        this.quantity = quantity;
        this.image_path = image_path;
        this.id_product = id_product;
        this.has_different_ingredient = has_different_ingredient;
        this.ingredients = ingredients;
        if(line != null){
            this.lines.add(line);
            this.updatedAt = line.getUpdatedAt();
        }else{
            this.items.add(item);
            this.updatedAt = item.getUpdatedAt();
        }
        this.state = state;
        this.top_product = top_product;
        this.size_product = size_product;
        this.alias = alias;
        this.idOrder = idOrder;
        this.num_order = num_order;
        this.supplements = supplements;
        this.exist_supplement = supplements != null && !supplements.isEmpty();
        this.id_global_product = id_global_product;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public int getId_product() {
        return id_product;
    }

    public void setId_product(int id_product) {
        this.id_product = id_product;
    }

    public boolean isHas_different_ingredient() {
        return has_different_ingredient;
    }

    public void setHas_different_ingredient(boolean has_different_ingredient) {
        this.has_different_ingredient = has_different_ingredient;
    }

    public List<Supplement> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<Supplement> ingredients) {
        this.ingredients = ingredients;
    }

    public List<LineOrder> getLines() {
        return lines;
    }

    public void setLines(List<LineOrder> lines) {
        this.lines = lines;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * The result is true only when every line and every item reports valid, and true when both
     * lists are empty. Example: two valid lines and one invalid item give false.
     */
    public void checkIfValid(){
        boolean valid_product = true;
        for (LineOrder line : lines) {
            if (!line.isValid()){valid_product = false;}
        }
        for (Item item : items) {
            if (!item.isValid()){
                valid_product = false;
                
            }
        }
        this.valid = valid_product;
    }
    

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isTop_product() {
        return top_product;
    }

    public void setTop_product(boolean top_product) {
        this.top_product = top_product;
    }
    /**
     * Shallow copy through Object.clone: the copy shares the lists and the Date with this product,
     * so adding to one's lines also changes the other's. The catch branch, which would return
     * null, runs only if Cloneable were not implemented.
     */
    @Override
    public Object clone() {
        Product product = null;
        try {
            product = (Product)super.clone();
        } catch(CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return product;
    }

   


    /**
     * Joins the names from the ingredients list (not supplements) with "+" in list order; an empty
     * list gives an empty string. For names starting with "Sans ", every "Sans" is replaced by the
     * text looked up under Text.label.Sans.Ingredient. Example: "Oignons" and "Sans sel" give
     * "Oignons+", then the looked-up text and " sel".
     */
    public String getTextSupplements() {
        String[] tab_supplement = new String[getIngredients().size()];
        int i = 0;
        for (Supplement supplement : getIngredients()) {
            String name_supplement = supplement.getName();
            if(name_supplement.startsWith("Sans ")){
                name_supplement = name_supplement.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
            }
            tab_supplement[i] = name_supplement;
            i++;
        }
        String text_supplement = String.join("+", tab_supplement);
        System.out.println("++++++++++ text_supplement : "+ text_supplement);
        
        return text_supplement;
    }

    /**
     * Adds up the quantities of lines and items whose status is anything but "pending"; status
     * must be non-null. With getQuantityNoValid the two results sum to the total. Example: a
     * pending line of 2 and a finished item of 1 give 1 here and 2 there.
     */
    public double getQuantityValid() {
        double quantityValid = 0;
        for (LineOrder line : lines) {
            if (!line.getStatus().equals("pending"))
            quantityValid += line.getQuantity();
        }
        for (Item item : items) {
            if (!item.getStatus().equals("pending"))
            quantityValid += item.getQuantity();
        }
        return quantityValid;
    }

    /**
     * Complement of getQuantityValid: only "pending" entries count.
     */
    public double getQuantityNoValid() {
        double quantityNoValid = 0;
        for (LineOrder line : lines) {
            if (line.getStatus().equals("pending"))
            quantityNoValid += line.getQuantity();
        }
        for (Item item : items) {
            if (item.getStatus().equals("pending"))
            quantityNoValid += item.getQuantity();
        }
        return quantityNoValid;
    }

    public String getSize_product() {
        return size_product;
    }

    public void setSize_product(String size_product) {
        this.size_product = size_product;
    }

    /**
     * Uses alias instead of name only when showAlias is true and alias is non-empty, then appends
     * " - " and the size when one is set. Example: name "Burger", alias null, size "XL" gives
     * "Burger - XL".
     */
    public String printName(boolean showAlias){
        StringBuilder nameProduct = new StringBuilder();
        nameProduct.append( ( showAlias && alias != null && !this.alias.isEmpty() ) ? this.alias : this.name );
        if(size_product != null && !size_product.isEmpty()){
            nameProduct.append(" - ");
            nameProduct.append(size_product);
        }
        return nameProduct.toString();
    }

    public int getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    public int getNumber_products() {
        return number_products;
    }

    public void setNumber_products(int number_products) {
        this.number_products = number_products;
    }

    public String getNum_order() {
        return num_order;
    }

    public void setNum_order(String num_order) {
        this.num_order = num_order;
    }

    public List<Supplement> getSupplements() {
        return supplements;
    }

    public void setSupplements(List<Supplement> supplements) {
        this.supplements = supplements;
    }

    public boolean isExist_supplement() {
        return exist_supplement;
    }

    public void setExist_supplement(boolean exist_supplement) {
        this.exist_supplement = exist_supplement;
    }

    public String getId_global_product() {
        return id_global_product;
    }

    public void setId_global_product(String id_global_product) {
        this.id_global_product = id_global_product;
    }
    
    /**
     * Delegates with the other product's two keys; product must be non-null.
     */
    public boolean hasSameId(Product product){
        return hasSameId(product.getId_product(), product.getId_global_product());
    }
    
    /**
     * Global ids decide only when both sides have a non-empty one, and then a mismatch returns
     * false without checking id_product. Otherwise the numeric ids must be equal and non-zero.
     * Example: globals "A" and "B" with id_product 5 on both give false; a null global on either
     * side with 5 on both gives true.
     */
    public boolean hasSameId(int id_product, String id_global_product){
        // On vérifie l'id global si existant (prioritaire)
        if (this.getId_global_product() != null && !this.getId_global_product().isEmpty() && id_global_product != null && !id_global_product.isEmpty()) {
            if (this.getId_global_product().equals(id_global_product)) {
                return true;
            }
        // Sinon on vérifie l'id produit
        } else if (this.getId_product()!=0 && this.getId_product() == id_product) {
            return true;
        }
        return false;
    }
}
