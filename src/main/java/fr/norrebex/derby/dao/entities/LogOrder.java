/*
 * JPA entity keeping, for one order, the number of attempts, a status text and a timestamp; its
 * own row key comes from the database's identity column.
 */
package fr.norrebex.derby.dao.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One row per order id, counting how many times the order was attempted.
 */
@Entity
public class LogOrder implements Serializable {

    /**
     * Annotations sit on fields, so Hibernate reads and writes them directly; id has no accessor
     * and is filled in on save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private int id_order;

    private int attempts_number;

    private String status;

    /**
     * TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    public int getId_order() {
        return id_order;
    }

    public void setId_order(int id_order) {
        this.id_order = id_order;
    }

    public int getAttempts_number() {
        return attempts_number;
    }

    public void setAttempts_number(int attempts_number) {
        this.attempts_number = attempts_number;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
