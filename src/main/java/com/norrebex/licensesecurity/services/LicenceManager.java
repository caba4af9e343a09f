/*
 * Decides at startup whether this station may run and which screen opens first. loadFirstView
 * clears the shared Utils flags, then asks the licence service. Only when the service gives no
 * answer does it hand over to checkOffline. checkOffline reads the last stored security check and
 * turns each encrypted date into a window end with decrypt and addDays. If either window is still
 * open, the station stays active.
 */
package com.norrebex.licensesecurity.services;

import fr.norrebex.derby.dao.entities.LicenceInfo;
import fr.norrebex.derby.dao.entities.SecurityCheck;
import fr.norrebex.derby.dao.impl.SecurityCheckDao;
import fr.norrebex.derby.services.MarqueNFService;
import fr.norrebex.derby.services.SecurityCheckService;
import fr.brivevio.kitchen.services.InfoLicenceGeneratedService;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.DateEncryptor;
import fr.brivevio.kitchen.utils.KitchenConstants;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.util.Calendar;
import java.util.Date;

/**
 * Checks the licence of this station and picks the first screen. Sets Utils.licenceActivated to
 * match the answer, and the flags the offline screen (ConnectAppController) reads.
 */
public class LicenceManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LicenceManager instance;

    private LicenceManager() {
    }

    public static LicenceManager getInstance() {
        if (instance == null) {
            instance = new LicenceManager();
        }
        return instance;
    }

    /**
     * No registered restaurant → activation screen. Server reached: blocked → offline screen with
     * no buttons; inactive or unknown → activation screen; confirmed → the dates are stored again
     * and the configured screen opens. Server not reached: the stored dates decide (the offline
     * period after the last validation, or the unlock period of a temporary code).
     */
    public KitchenConstants.SCREEN_TYPE loadFirstView() {
        // These flags are reset on every call, so a blocked state or message from an earlier call
        // does not leak into this one. Each return path then sets only the flags it needs.
        Utils.blocked_screen = false;
        Utils.isTemporaryPasswordUsed = false;
        Utils.errorMsg = null;

        InfoLicenceGeneratedService infoLicenceGeneratedService = InfoLicenceGeneratedService.getInstance();
        infoLicenceGeneratedService.setInfoLicenceGenerated();

        if (MarqueNFService.getInstance().getMarqueNFById(1) == null) {
            Utils.licenceActivated = false;
            return KitchenConstants.SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION;
        }

        LicenceInfo licence = infoLicenceGeneratedService.checkLicence();
        // A null answer is treated as the server not being reached. The stored dates then decide,
        // while blocked_screen stays false.
        if (licence == null) {
            return checkOffline();
        }
        if (licence.isBlocked()) {
            Utils.licenceActivated = false;
            Utils.blocked_screen = true;
            Utils.errorMsg = licence.getErrorMsg();
            return KitchenConstants.SCREEN_TYPE.OFFLINE_SCREEN_LICENSE;
        }
        if (!licence.isActive()) {
            Utils.licenceActivated = false;
            infoLicenceGeneratedService.resetLicence();
            return KitchenConstants.SCREEN_TYPE.LICENCE_SCREEN_ACTIVAION;
        }

        // Storing the server's daily date and offline period here is what later lets checkOffline
        // keep the station running without a connection.
        SecurityCheckService.getInstance().setDateValidation(licence.getDaily_date(), licence.getTemporary_use_period());
        Utils.licenceActivated = true;
        return ConfigurationManager.INSTANCE.appConfig.getScreenType();
    }

    private KitchenConstants.SCREEN_TYPE checkOffline() {
        SecurityCheck securityCheck = new SecurityCheckDao().getLastSecurityCheck();
        Date now = new Date();
        if (securityCheck != null) {
            // A last validation on day D with a period of 3 gives an end of D+3 at the same time
            // of day. A missing or unreadable date gives null, so this window counts as closed.
            Date validationEnd = addDays(decrypt(securityCheck.getLastValidationDateCrypted()), securityCheck.getTemporaryUsePeriod());
            // The unlock window is built only when a temporary code was used. Otherwise it stays
            // null and plays no part.
            Date unlockEnd = securityCheck.getIsTemporaryPasswordUsed()
                    ? addDays(decrypt(securityCheck.getLastVerificationCodeDateCrypted()), securityCheck.getUnlock_period())
                    : null;
            // Either open window is enough. before is strict, so at exactly the end instant the
            // station goes offline.
            if ((validationEnd != null && now.before(validationEnd)) || (unlockEnd != null && now.before(unlockEnd))) {
                Utils.licenceActivated = true;
                return ConfigurationManager.INSTANCE.appConfig.getScreenType();
            }
            // Set only once both windows are closed, to pick the message below. With no stored
            // check, it keeps the false set by loadFirstView.
            Utils.isTemporaryPasswordUsed = securityCheck.getIsTemporaryPasswordUsed();
        }
        Utils.licenceActivated = false;
        Utils.errorMsg = Utils.isTemporaryPasswordUsed
                ? "Le code temporaire a expiré. Veuillez connecter l'appareil à internet."
                : "L'appareil n'est plus connecté à internet. Veuillez le connecter ou saisir un code temporaire.";
        return KitchenConstants.SCREEN_TYPE.OFFLINE_SCREEN_LICENSE;
    }

    private Date decrypt(String dateCrypted) {
        // A null input and a failed decryption both return null instead of throwing. addDays
        // passes that null on.
        if (dateCrypted == null) {
            return null;
        }
        try {
            return DateEncryptor.decryptDate(dateCrypted);
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
            return null;
        }
    }

    private Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        // Calendar.DATE rolls over month and year ends, so 30 days from the 15th lands in a later
        // month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
