/*
 * Maps one tag row with a required number and an optional name, both read-only through getters.
 */
package fr.brivevio.kitchen.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import javax.persistence.Table;

/**
 * JPA entity for the TAGS table: a tag a screen can follow, by number (TagLine.number).
 */
@Entity
@Table(name = "TAGS")
public class TagInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The database fills the id from its identity column on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NUMBER")
    private Integer number;
    @Column(name = "NAME")
    private String name;

    public TagInfo() {
    }

    /**
     * Returns the boxed Integer, so a TagInfo built with the no-argument constructor returns null
     * here, and unboxing that value into an int throws NullPointerException.
     */
    public Integer getNumber() {
	return number;
    }

    public String getName() {
	return name;
    }
}
