/*
 * Maps one tag applied to an order line. The line join is required, the tag number and ready flag
 * are mapped as not optional, and status is free text. Only the ready flag can be read back,
 * through isReady.
 */
package fr.brivevio.kitchen.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * JPA entity for the TAG_LINE table: an order line tagged with a tag number, with its status
 * ("finished", "dressing_finished") and ready flag.
 */
@Entity
@Table(name = "TAG_LINE")
public class TagLine implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @JoinColumn(name = "ID_LINE", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private LineOrder idLine;
    /**
     * Primitive int, so an unset number is persisted as 0 rather than null.
     */
    @Basic(optional = false)
    @Column(name = "NUMBER")
    private int number;
    @Column(name = "STATUS")
    private String status;
    @Basic(optional = false)
    @Column(name = "READY")
    private boolean ready;

    public TagLine() {
    }

    /**
     * A TagLine built with the no-argument constructor returns false, the primitive default.
     */
    public boolean isReady() {
	return ready;
    }
}
