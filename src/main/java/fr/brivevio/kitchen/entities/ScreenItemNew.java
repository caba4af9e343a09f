/*
 * Maps one row linking an item to a screen with a free-text status. Both links are required
 * many-to-one joins on the ITEM and SCREEN ids, and only the screen can be read back, through
 * getIdScreen.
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
 * JPA entity for the SCREEN_ITEM_NEW table: the status of an item on one screen.
 */
@Entity
@Table(name = "SCREEN_ITEM_NEW")
public class ScreenItemNew implements Serializable {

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
    @JoinColumn(name = "ID_ITEM", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private Item idItem;
    @JoinColumn(name = "ID_SCREEN", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private Screens idScreen;
    @Column(name = "STATUS")
    private String status;

    public ScreenItemNew() {
    }

    public Screens getIdScreen() {
	return idScreen;
    }
}
