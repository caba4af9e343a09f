/*
 * Keeps the latest SecurityCheck record current through SecurityCheckDao, encrypting every stored
 * date with DateEncryptor. setDateValidation records a validation date and period, updating the
 * last record or adding one if none exists. setDateVerification marks that a temporary password
 * was used and stamps the encrypted current date, and does nothing when no record exists.
 */
package fr.norrebex.derby.services;

import fr.norrebex.derby.dao.entities.SecurityCheck;
import fr.norrebex.derby.dao.impl.SecurityCheckDao;
import fr.brivevio.kitchen.utils.DateEncryptor;
import fr.brivevio.sentry.LogToFile;

import java.util.Date;

public class SecurityCheckService {

   

    private SecurityCheckDao securityCheckDao;
    private static SecurityCheckService instance;

    private SecurityCheckService() {
        securityCheckDao = new SecurityCheckDao();
    }
    public static SecurityCheckService getInstance() {
        if (instance == null) {
            instance = new SecurityCheckService();
        }
        return instance;
    }
    public void setDateValidation(Date dateValidation, int validationDays) {
        


       
        try {
                // The read sits inside the try, so DAO and encryption errors are logged and
                // swallowed and the caller cannot tell the write failed.
                SecurityCheck securityCheck = securityCheckDao.getLastSecurityCheck();
                if (securityCheck != null) {
                    securityCheck.setLastValidationDateCrypted(DateEncryptor.encryptDate(dateValidation));
                    // A new validation clears the temporary password flag, and validationDays is
                    // stored as the temporary use period.
                    securityCheck.setIsTemporaryPasswordUsed(false);
                    securityCheck.setTemporaryUsePeriod(validationDays);
                    securityCheckDao.updateSecurityCheck(securityCheck);
                } else {
                    securityCheck = new SecurityCheck(DateEncryptor.encryptDate(dateValidation), false, validationDays);
                    securityCheckDao.addSecurityCheck(securityCheck);
                }
                
                
            } catch (Exception ex) {
              LogToFile.log("severe", null, ex);              
            }
    }

    public void setDateVerification(int unlockPeriod) {
        // Here the read is outside the try, so an exception from getLastSecurityCheck reaches the
        // caller, unlike in setDateValidation.
        SecurityCheck mSecurity = securityCheckDao.getLastSecurityCheck();
        if (mSecurity != null) {
            try {
                mSecurity.setIsTemporaryPasswordUsed(true);
                mSecurity.setLastVerificationCodeDateCrypted(DateEncryptor.encryptDate(new Date()));
                mSecurity.setUnlock_period(unlockPeriod);
                // Saved through setVerificationInfos rather than updateSecurityCheck.
                securityCheckDao.setVerificationInfos(mSecurity);
                
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);               
            }
        }
    }
}
