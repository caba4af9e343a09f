/*
 * JPA entity for one queued job: a type string and its JSON payload, keyed by a database-assigned
 * id.
 */
package fr.norrebex.derby.dao.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A queued job stored in the embedded database: its type and its data as JSON text.
 */
@Entity
public class JobInfo implements Serializable {

    /**
     * Filled by the database's identity column on insert; getId returns 0 on a new object until
     * the provider sets it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String job_type;

    /**
     * Mapped as a large object column declared with length 32000, which sets the size of JSON text
     * the column is declared to hold.
     */
    @Lob
    @Column(length = 32000)
    private String data;

    public int getId() {
        return id;
    }

    public String getJob_type() {
        return job_type;
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
