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
 * JPA entity for the SCREENS table: a kitchen screen, known by its number (screen links of lines
 * and items, entity name ScreenNew in HQL) and by its name (screen links of supplements).
 */
@Entity(name = "ScreenNew")
@Table(name = "SCREENS")
public class Screens implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NUMBER")
    private int number;
    @Column(name = "NAME")
    private String name;

    public Screens() {
    }

    public Screens(String name) {
        this.name = name;
    }

    public Integer getId() {
	return id;
    }

    public int getNumber() {
	return number;
    }
}
