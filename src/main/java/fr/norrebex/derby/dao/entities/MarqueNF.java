/*
 * JPA entity for the restaurant this station is registered to: identity, address and legal details
 * held as free strings, plus the blocked and activated licence flags. Nothing here checks formats,
 * so values such as the SIRET or zip code keep leading zeros exactly as given. The database
 * assigns the row key. MarqueNFImpl saves, reads and deletes rows by that key and can rewrite the
 * blocked flag alone.
 */
package fr.norrebex.derby.dao.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The restaurant this station is registered to (always row 1) with its licence status.
 */
@Entity
public class MarqueNF implements Serializable {

    /**
     * Read-only to callers: 0 on a new object, then set by Hibernate from the identity column when
     * the row is saved or loaded.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    /**
     * String, not a number, so its digits are stored unchanged.
     */
    private String siret;
    private String keenio;
    private String company;
    private String address1;
    private String zipcode;
    private String city;
    private String mail;
    private String tvaintra;
    private String codenaf;
    private String country;
    private String formeJuridique;
    private String capitalSocial;
    private String rcs;
    private String greffe;
    private String metier;
    private String franchiseId;
    /**
     * MarqueNFImpl.updateStatusBlocked writes this flag with getId in a bulk update, so the object
     * must carry the id of an existing row.
     */
    private boolean blocked;
    /**
     * Both flags are false on a new object until set.
     */
    private boolean activated;

    public int getId() {
        return id;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getKeenio() {
        return keenio;
    }

    public void setKeenio(String keenio) {
        this.keenio = keenio;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setTvaintra(String tvaintra) {
        this.tvaintra = tvaintra;
    }

    public void setCodenaf(String codenaf) {
        this.codenaf = codenaf;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFormeJuridique(String formeJuridique) {
        this.formeJuridique = formeJuridique;
    }

    public void setCapitalSocial(String capitalSocial) {
        this.capitalSocial = capitalSocial;
    }

    public void setRcs(String rcs) {
        this.rcs = rcs;
    }

    public void setGreffe(String greffe) {
        this.greffe = greffe;
    }

    public void setMetier(String metier) {
        this.metier = metier;
    }

    public void setFranchiseId(String franchiseId) {
        this.franchiseId = franchiseId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
