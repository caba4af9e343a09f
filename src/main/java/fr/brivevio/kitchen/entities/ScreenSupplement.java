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
 * JPA entity for the SCREEN_SUPPLEMENT table: the status of a supplement on one screen. The
 * database deletes these rows with their supplement (ON DELETE CASCADE), as the order purge does
 * not.
 */
@Entity
@Table(name = "SCREEN_SUPPLEMENT")
public class ScreenSupplement implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @JoinColumn(name = "ID_SUPPLEMENT", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private Supplement idSupplement;
    @JoinColumn(name = "ID_SCREEN", referencedColumnName = "ID")
    @ManyToOne(optional = false)
    private Screens idScreen;
    @Column(name = "STATUS")
    private String status;

    public ScreenSupplement() {
    }

    public Screens getIdScreen() {
	return idScreen;
    }

    public String getStatus() {
	return status;
    }
}
