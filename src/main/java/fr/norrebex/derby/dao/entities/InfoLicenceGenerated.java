/*
 * JPA entity holding one station's generated licence id and activation id as longs, under a
 * primary key assigned by the database.
 */
package fr.norrebex.derby.dao.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The licence and activation ids generated for this station.
 */
@Entity
public class InfoLicenceGenerated implements Serializable {

    /**
     * IDENTITY lets the database fill this value on insert, so a new object keeps 0 until the
     * provider sets it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private long licence_id;

    private long activation_id;

    public long getLicence_id() {
        return licence_id;
    }

    public void setLicence_id(long licence_id) {
        this.licence_id = licence_id;
    }

    public long getActivation_id() {
        return activation_id;
    }

    public void setActivation_id(long activation_id) {
        this.activation_id = activation_id;
    }
}
