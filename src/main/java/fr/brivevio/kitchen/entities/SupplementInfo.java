package fr.brivevio.kitchen.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Output-screen grouping of the followed supplements of one order that stand for the same
 * supplement (same id or global id), like Product for lines and items. id is a local number
 * given by the screen; quantity is the sum over the grouped supplements.
 */
public class SupplementInfo implements Cloneable {
    private int id;
    private String name;
    private String image_path;
    private double quantity;
    private int id_supplement;
    private String id_global_supplement;
    private boolean valid;
    private List<Supplement> supplements;

    public SupplementInfo(int id, Supplement supplement, boolean showAlias) {
        this.id = id;
        this.name = supplement.printNameAlias(showAlias);
        this.image_path = supplement.getImage_path();
        this.quantity = supplement.getQuantity();
        this.id_supplement = supplement.getId_supplement();
        this.id_global_supplement = supplement.getId_global_supplement();
        this.valid = supplement.isValid();
        this.supplements = new ArrayList<>();
        this.supplements.add(supplement);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_path() {
        return image_path;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public List<Supplement> getSupplements() {
        return supplements;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Valid when every grouped supplement is valid.
     */
    public void checkIfValid() {
        boolean valid_supplement = true;
        for (Supplement supplement : supplements) {
            if (!supplement.isValid()) {
                valid_supplement = false;
            }
        }
        this.valid = valid_supplement;
    }

    /**
     * Same rule as Product.hasSameId: global ids decide when both sides have one, otherwise the
     * supplement id, where 0 never matches.
     */
    public boolean hasSameId(int id_supplement, String id_global_supplement) {
        if (this.id_global_supplement != null && !this.id_global_supplement.isEmpty() && id_global_supplement != null && !id_global_supplement.isEmpty()) {
            return this.id_global_supplement.equals(id_global_supplement);
        }
        return this.id_supplement != 0 && this.id_supplement == id_supplement;
    }

    /**
     * Shallow copy, as Product.clone: the copy shares the supplements list.
     */
    @Override
    public Object clone() {
        SupplementInfo supplementInfo = null;
        try {
            supplementInfo = (SupplementInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return supplementInfo;
    }
}
