/*
 * Maps one row linking an order line to a screen, with a status and a source. The line and screen
 * joins are both required, and every mapped value except the id has a getter. Instances can be
 * copied with clone.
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
 * JPA entity for the SCREEN_LINE_NEW table: the status of an order line on one screen. source is
 * "line" or null.
 */
@Entity
@Table(name = "SCREEN_LINE_NEW")
public class ScreenLineNew implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * The database fills the id from its identity column on insert, so it stays null until the row
     * is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @JoinColumn(name = "ID_LINE", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private LineOrder idLine;
    @JoinColumn(name = "ID_SCREEN", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private Screens idScreen;
    @Column(name = "STATUS")
    private String status;
    @Column(name = "SOURCE")
    private String source;

    public ScreenLineNew() {
    }

    public LineOrder getIdLine() {
	return idLine;
    }

    public Screens getIdScreen() {
	return idScreen;
    }

    public String getStatus() {
	return status;
    }

    public String getSource() {
	return source;
    }

    /**
     * Shallow copy: the copy keeps the same id and shares the same LineOrder and Screens objects.
     */
    @Override
    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException ex) {
	    // The class implements Cloneable, so Object.clone does not throw here; the catch only
	    // handles the checked exception, and null is returned after the trace is printed.
	    ex.printStackTrace();
	}
	return null;
    }
}
