/*
 * JPA entity holding one licence-check record: two encrypted date strings, a flag for a temporary
 * code in use, and the two day counts that bound each date. The dates stay opaque strings here;
 * encrypting, decrypting and comparing them happen elsewhere. SecurityCheckDao treats the row with
 * the highest id as current and can rewrite only the temporary-code fields of a row by its id.
 */
package fr.norrebex.derby.dao.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The dates (encrypted) the licence check relies on offline: the last validation by the server,
 * valid for temporaryUsePeriod days, and the last temporary code entered, valid for
 * unlock_period days.
 */
@Entity
public class SecurityCheck implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String lastValidationDateCrypted;

    private String lastVerificationCodeDateCrypted;

    /**
     * Its accessors are getIsTemporaryPasswordUsed and setIsTemporaryPasswordUsed, and the HQL in
     * SecurityCheckDao uses this field name.
     */
    private boolean isTemporaryPasswordUsed;

    private int temporaryUsePeriod;

    private int unlock_period;

    /**
     * No-argument constructor that JPA uses to build objects when loading rows.
     */
    public SecurityCheck() {
    }

    /**
     * Fills the validation side only; the verification date stays null and unlock_period stays 0.
     */
    public SecurityCheck(String lastValidationDateCrypted, boolean isTemporaryPasswordUsed, int temporaryUsePeriod) {
        this.lastValidationDateCrypted = lastValidationDateCrypted;
        this.isTemporaryPasswordUsed = isTemporaryPasswordUsed;
        this.temporaryUsePeriod = temporaryUsePeriod;
    }

    /**
     * 0 until saved; setVerificationInfos selects its row by this value.
     */
    public int getId() {
        return id;
    }

    public String getLastValidationDateCrypted() {
        return lastValidationDateCrypted;
    }

    public void setLastValidationDateCrypted(String lastValidationDateCrypted) {
        this.lastValidationDateCrypted = lastValidationDateCrypted;
    }

    public String getLastVerificationCodeDateCrypted() {
        return lastVerificationCodeDateCrypted;
    }

    public void setLastVerificationCodeDateCrypted(String lastVerificationCodeDateCrypted) {
        this.lastVerificationCodeDateCrypted = lastVerificationCodeDateCrypted;
    }

    public boolean getIsTemporaryPasswordUsed() {
        return isTemporaryPasswordUsed;
    }

    public void setIsTemporaryPasswordUsed(boolean isTemporaryPasswordUsed) {
        this.isTemporaryPasswordUsed = isTemporaryPasswordUsed;
    }

    public int getTemporaryUsePeriod() {
        return temporaryUsePeriod;
    }

    public void setTemporaryUsePeriod(int temporaryUsePeriod) {
        this.temporaryUsePeriod = temporaryUsePeriod;
    }

    public int getUnlock_period() {
        return unlock_period;
    }

    public void setUnlock_period(int unlock_period) {
        this.unlock_period = unlock_period;
    }
}
