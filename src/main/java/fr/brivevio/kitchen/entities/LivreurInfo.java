/*
 * Maps one row of the LIVREUR table to a JPA entity, with annotations on fields, and declares
 * named JPQL queries that look rows up by key, name or code. The Integer key has no getter or
 * setter here and is set by the one-argument constructor or by the persistence provider. The
 * String accessors named after an id all read and write idlivreur.
 */
package fr.brivevio.kitchen.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "LIVREUR")
@XmlRootElement
@NamedQueries({
    // Query paths use field names, so findById's :id must be an Integer matching the ID column,
    // not an idlivreur string.
    @NamedQuery(name = "LivreurInfo.findAll", query = "SELECT l FROM LivreurInfo l"),
    @NamedQuery(name = "LivreurInfo.findById", query = "SELECT l FROM LivreurInfo l WHERE l.id = :id"),
    @NamedQuery(name = "LivreurInfo.findByName", query = "SELECT l FROM LivreurInfo l WHERE l.name = :name"),
    @NamedQuery(name = "LivreurInfo.findByCode_livreur", query = "SELECT l FROM LivreurInfo l WHERE l.code_livreur = :code_livreur")})
public class LivreurInfo implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 1L;
    // IDENTITY leaves the key null until the row is inserted and the database assigns it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    
    @Basic(optional = false)
    @Column(name = "idlivreur")
    private String idlivreur;
    
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    
    @Basic(optional = false)
    @Column(name = "code_livreur")
    private String code_livreur;
    
    public LivreurInfo() {
    }
    
    public LivreurInfo(Integer id) {
        this.id = id;
    }
    
    // The first argument goes to idlivreur, and id stays null for the database to generate.
    public LivreurInfo(String id, String name, String code_livreur) {
        this.idlivreur = id;
        this.name = name;
        this.code_livreur = code_livreur;
    }
    
    // Returns idlivreur, the same value as getIdlivreur, not the Integer key.
    public String getId() {
        return idlivreur;
    }
    
    public void setId(String id) {
        this.idlivreur = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getCode_livreur() {
        return code_livreur;
    }
    
    public void setCode_livreur(String code_livreur) {
        this.code_livreur = code_livreur;
    }
    
    public String getIdlivreur() {
        return idlivreur;
    }
    
    public void setIdlivreur(String idlivreur) {
        this.idlivreur = idlivreur;
    }
    
}
