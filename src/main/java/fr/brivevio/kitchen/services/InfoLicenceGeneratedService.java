/*
 * Keeps a locally stored pair of random licence and activation ids, and checks this station's
 * licence against a remote licence server. Both are exposed through one lazily created instance.
 * The constructor caches brand record 1 and its keenio value, which later serve as the default key
 * and siret. getInfoLicence turns the server's JSON into a LicenceInfo, compares the registered
 * MAC address with the local one and can ask the server to activate the station. checkLicence
 * publishes the result to Utils.licenceActivated and to the brand record. The licence popup's hide
 * handler ends the process when no valid entry was made and the licence is not activated.
 */
package fr.brivevio.kitchen.services;

import com.norrebex.licensesecurity.controllers.LicenceKeyController;

import fr.norrebex.derby.dao.entities.InfoLicenceGenerated;
import fr.norrebex.derby.dao.entities.LicenceInfo;
import fr.norrebex.derby.dao.entities.MarqueNF;
import fr.norrebex.derby.dao.impl.InfoLicenceGeneratedDao;
import fr.norrebex.derby.services.MarqueNFService;
import fr.brivevio.kitchen.components.AppLoaderBuilder;
import fr.brivevio.kitchen.components.EventHiddenModal;
import fr.brivevio.kitchen.components.LazyModal;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.DateUtils;
import fr.brivevio.kitchen.utils.StringUtils;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.sentry.LogToFile;

import java.awt.Dimension;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Scene;
import javafx.stage.Modality;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.JSONObject;

/**
 * marqueNF and keenio are read once, in the constructor, and act as defaults for
 * getInfoLicence(boolean) and for the licence popup.
 */
public class InfoLicenceGeneratedService {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static InfoLicenceGeneratedService m_instance;
    private InfoLicenceGeneratedDao mInfoLicenceGeneratedDao;
    /**
     * The modal is built on the first popup load and reused afterwards, while the hide handler
     * below is replaced on each load and cleared when the modal hides.
     */
    private LazyModal mLazyModalPopUpKey = null;
    private EventHiddenModal mActionEventPopupKey = null;
    private final String licenceKeyFxml = "/fxml/popUp_licence.fxml";

    /**
     * Brand record with id 1, or null when it is absent or loading failed; updateUserKeenIo
     * creates it when it is null.
     */
    private MarqueNF marqueNF;
    private String keenio;

    private MarqueNFService mMarqueNFService;

    /**
     * Any exception from the DAO or the brand service is logged and swallowed, so some fields can
     * stay null; keenio is null whenever brand record 1 does not exist.
     */
    private InfoLicenceGeneratedService() {
        try {
            mInfoLicenceGeneratedDao = new InfoLicenceGeneratedDao();
            mMarqueNFService = MarqueNFService.getInstance();
            marqueNF = mMarqueNFService.getMarqueNFById(1);
            keenio = marqueNF != null ? marqueNF.getKeenio() : null;
        } catch (Exception ex) {
            Logger.getLogger(InfoLicenceGeneratedService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static InfoLicenceGeneratedService getInstance() {
        System.out.println("m_instance InfoLicenceGeneratedService : " + m_instance);
        if (m_instance == null) {
            m_instance = new InfoLicenceGeneratedService();
        }

        return m_instance;
    }

    /**
     * Creates and commits a new row with two random ids. Each id is 1 + (long)(Math.random() *
     * 9999999999999), giving 1 to 9999999999999; for example, a random value of 0.5 gives 1 +
     * 4999999999999 = 5000000000000. Returns null, and writes nothing, when the DAO has no session
     * factory.
     */
    public InfoLicenceGenerated save() {
        if (mInfoLicenceGeneratedDao.getSessionFactory() != null) {
            InfoLicenceGenerated mInfoLicenceGenerated = new InfoLicenceGenerated();
            final long leftLimit = 1L;
            final long rightLimit = 10000000000000L;
            long generatedLicenceId = leftLimit + (long) (Math.random() * (rightLimit - leftLimit));
            mInfoLicenceGenerated.setLicence_id(generatedLicenceId);
            long generatedActivationId = leftLimit + (long) (Math.random() * (rightLimit - leftLimit));
            mInfoLicenceGenerated.setActivation_id(generatedActivationId);
            // The session comes from the factory's current context, and the transaction is
            // committed before the entity is returned.
            Session session = mInfoLicenceGeneratedDao.getSessionFactory().getCurrentSession();
            Transaction tx = session.beginTransaction();
            session.save(mInfoLicenceGenerated);
            tx.commit();
            return mInfoLicenceGenerated;
        }

        return null;
    }

    /**
     * Only the first stored row is treated as the licence identity; returns null when the list is
     * null or empty.
     */
    public InfoLicenceGenerated find() {
        List<InfoLicenceGenerated> infosLicence = mInfoLicenceGeneratedDao.list();
        return infosLicence != null && !infosLicence.isEmpty() ? infosLicence.get(0) : null;
    }

    /**
     * Keeps existing ids and creates a row only on first use, then copies the ids into Utils. Both
     * are set to -1 when save returns null because no session factory exists.
     */
    public void setInfoLicenceGenerated() {
        InfoLicenceGenerated mInfoLicenceGenerated = find();
        if (mInfoLicenceGenerated == null) {
            mInfoLicenceGenerated = save();
        }
        if (mInfoLicenceGenerated != null) {
            /**
             * Utils.LICENCE_ID_GENERATED = licence_id
             */
            Utils.LICENCE_ID_GENERATED = mInfoLicenceGenerated.getLicence_id();
            /**
             * Utils.ACTIVATION_ID_GENERATED = activation_id
             */
            Utils.ACTIVATION_ID_GENERATED = mInfoLicenceGenerated.getActivation_id();
        } else {
            /**
             * Utils.LICENCE_ID_GENERATED = licence_id
             */
            Utils.LICENCE_ID_GENERATED = -1;
            /**
             * Utils.ACTIVATION_ID_GENERATED = activation_id
             */
            Utils.ACTIVATION_ID_GENERATED = -1;
        }

    }

    /**
     * Unlike setInfoLicenceGenerated, always replaces the ids: an existing row gets fresh random
     * ids through update, otherwise a new row is saved. The Utils fields are then refreshed, or
     * set to -1 when no entity results.
     */
    public void resetLicence() {
        InfoLicenceGenerated mInfoLicenceGenerated = find();
        if (mInfoLicenceGenerated == null) {
            mInfoLicenceGenerated = save();
        } else {
            mInfoLicenceGenerated = update(mInfoLicenceGenerated);
        }
        if (mInfoLicenceGenerated != null) {
            /**
             * Utils.LICENCE_ID_GENERATED = licence_id
             */
            Utils.LICENCE_ID_GENERATED = mInfoLicenceGenerated.getLicence_id();
            /**
             * Utils.ACTIVATION_ID_GENERATED = activation_id
             */
            Utils.ACTIVATION_ID_GENERATED = mInfoLicenceGenerated.getActivation_id();
        } else {
            /**
             * Utils.LICENCE_ID_GENERATED = licence_id
             */
            Utils.LICENCE_ID_GENERATED = -1;
            /**
             * Utils.ACTIVATION_ID_GENERATED = activation_id
             */
            Utils.ACTIVATION_ID_GENERATED = -1;
        }
    }

    /**
     * Draws new ids in the same 1 to 9999999999999 range as save and changes the passed entity in
     * place before persisting it through the DAO. Without a session factory, it returns null and
     * leaves the entity untouched.
     */
    public InfoLicenceGenerated update(InfoLicenceGenerated mInfoLicenceGenerated) {
        if (mInfoLicenceGeneratedDao.getSessionFactory() != null) {

            final long leftLimit = 1L;
            final long rightLimit = 10000000000000L;
            long generatedLicenceId = leftLimit + (long) (Math.random() * (rightLimit - leftLimit));
            mInfoLicenceGenerated.setLicence_id(generatedLicenceId);
            long generatedActivationId = leftLimit + (long) (Math.random() * (rightLimit - leftLimit));
            mInfoLicenceGenerated.setActivation_id(generatedActivationId);
            mInfoLicenceGeneratedDao.updateInfoLicenceGenerated(mInfoLicenceGenerated);
            return mInfoLicenceGenerated;
        }

        return null;
    }

    /**
     * Update Infos user
     *
     * @param keenio
     * @param siret
     * @param franchise_id
     */
    public void updateUserKeenIo(String keenio, String siret, String franchise_id) {
        // With no cached brand record, builds one from the restaurant lookup for siret, sets
        // keenio, siret and the optional franchise id, and inserts it. Otherwise it overwrites
        // only keenio and siret and updates the record. The keenio parameter shadows the field, so
        // the cached keenio used by getInfoLicence(boolean) stays as the constructor loaded it.
        // Exceptions are logged and swallowed.
        try {
            System.out.println("++++++ marqueNF : " + marqueNF);
            if (marqueNF == null) {
                // The field is assigned before the remote lookup, so it is non-null from here on,
                // even if the insert later throws.
                marqueNF = new MarqueNF();
                JSONObject data = getInfoRestaurant(siret);
                System.out.println("++ data : " + data);
                // Each server key is copied only when it is present and not JSON null. When the
                // lookup returned null, the record is inserted with only keenio, siret and the
                // franchise id.
                if (data != null) {
                    if (!data.isNull("adresse")) {
                        System.out.println("+++++++++++++ data.getString(\"adresse\") : " + data.getString("adresse"));
                        marqueNF.setAddress1(data.getString("adresse"));
                    }
                    if (!data.isNull("codepostal")) {
                        marqueNF.setZipcode(data.getString("codepostal"));
                    }
                    if (!data.isNull("pseudo")) {
                        marqueNF.setCompany(data.getString("pseudo"));
                    }
                    if (!data.isNull("telephone")) {
                        marqueNF.setZipcode(data.getString("telephone"));
                    }
                    if (!data.isNull("email")) {
                        marqueNF.setMail(data.getString("email"));
                    }
                    if (!data.isNull("tva_intra")) {
                        marqueNF.setTvaintra(data.getString("tva_intra"));
                    }
                    if (!data.isNull("code_naf")) {
                        marqueNF.setCodenaf(data.getString("code_naf"));
                    }
                    if (!data.isNull("ville")) {
                        marqueNF.setCity(data.getString("ville"));
                    }
                    if (!data.isNull("country")) {
                        marqueNF.setCountry(data.getString("country"));
                    }

                    if (!data.isNull("forme_juridique")) {
                        marqueNF.setFormeJuridique(data.getString("forme_juridique"));
                    }
                    if (!data.isNull("capital_social")) {
                        marqueNF.setCapitalSocial(data.getString("capital_social"));
                    }
                    if (!data.isNull("rcs")) {
                        marqueNF.setRcs(data.getString("rcs"));
                    }
                    if (!data.isNull("ville_du_greffe")) {
                        marqueNF.setGreffe(data.getString("ville_du_greffe"));
                    }
                    if (!data.isNull("metier")) {
                        marqueNF.setMetier(data.getString("metier"));
                    }

                }
                marqueNF.setKeenio(keenio);
                marqueNF.setSiret(siret);
                // A null franchise id leaves that property unset on the new record.
                if (franchise_id != null) {
                    /**
                     * inforamtion de franchise
                     */
                    marqueNF.setFranchiseId(franchise_id);
                }

                mMarqueNFService.addMarqueNF(marqueNF);
            } else {
                // An existing record keeps its stored address and company fields; they are not
                // refreshed from the server here.
                marqueNF.setKeenio(keenio);
                marqueNF.setSiret(siret);
                mMarqueNFService.updateMarqueNF(marqueNF);
            }
        } catch (Exception ex) {
            Logger.getLogger(InfoLicenceGeneratedService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Get licence for this station
     *
     * @param updateActive
     * @return
     */
    public LicenceInfo getInfoLicence(boolean updateActive) {
        // Uses the cached keenio and the siret of the cached record; with no record, siret is null
        // and the overload returns null without a request.
        try {
            String siret = marqueNF != null ? marqueNF.getSiret() : null;
            return getInfoLicence(keenio, siret, updateActive);
        } catch (Exception ex) {
            Logger.getLogger(InfoLicenceGeneratedService.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Get licence
     *
     * @param key
     * @param siret
     * @param updateActive
     * @return
     */
    public LicenceInfo getInfoLicence(String key, String siret, boolean updateActive) {
        // A null or empty key or siret returns null at once, with no network call.
        if (key != null && !key.isEmpty() && siret != null && !siret.isEmpty()) {
            LicenceInfo licence = null;
            try {
                // A new client is built on every call, with one-minute write and read timeouts and
                // OkHttp's default connect timeout.
                OkHttpClient client = new OkHttpClient.Builder()
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .build();
                // siret and key are joined with '&' inside the path; for example, siret 123 and
                // key abc give .../findOneCheckIfExist/123&abc.
                String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getLicenceServerUrl() + "/api/v1/VersionRestaurant/findOneCheckIfExist/" + siret + "&" + key;
                System.out.println("++++++++ resourceUrl : " + resourceUrl);
                Request request = new Request.Builder()
                        .url(resourceUrl)
                        .get()
                        .build();

                Response response = client.newCall(request).execute();
                String response_body = response.body().string();
                System.out.println("response_body : " + response_body);
                JSONObject data = null;
                // An empty body leaves licence null, so the method returns null, the same as a
                // failed parse.
                if (response_body != null && !response_body.isEmpty()) {
                    JSONObject jsonResponse = new JSONObject(response_body);
                    // The LicenceInfo exists only after the body parses as JSON; a parse error
                    // jumps to the catch while licence is still null.
                    licence = new LicenceInfo();

                    if (!jsonResponse.isNull("data")) {
                        // A missing or null "data" means the server holds no match for this siret
                        // and key, handled by the else branch below.
                        data = jsonResponse.getJSONObject("data");
                        /**
                         * active
                         */
                        boolean active = data.isNull("user_keen_id") ? false : data.getBoolean("active");
                        /**
                         * blocked
                         */
                        boolean blocked = data.isNull("blocked") ? false : data.getBoolean("blocked");
                        /**
                         * addressMac
                         */
                        String addressMac = data.isNull("adresseMac") ? null : data.getString("adresseMac");
                        // Local MAC address, used below to detect a licence activated on a
                        // different machine.
                        String addressMacLocal = StringUtils.getAddressMac();
                        /**
                         * type
                         */
                        String type = data.isNull("type") ? null : data.getString("type");
                        /**
                         * typedisplay
                         */
                        String typedisplay = data.isNull("typedisplay") ? null : data.getString("typedisplay");
                        /**
                         * temporary_use_period
                         */
                        int temporary_use_period = data.isNull("user_keen_id") ? 0 : data.getInt("temporary_use_period");
                        /**
                         * daily_date
                         */
                        Date daily_date = data.isNull("daily_date") ? null : DateUtils.FORMATTER_DATE_TIME_ZONE_SSS.parse(data.getString("daily_date"));
                        /**
                         * ipMysql
                         */
                        String ipMysql = data.isNull("ipmysql") ? null : data.getString("ipmysql");
                        /**
                         * port_mysql
                         */
                        String port_mysql = data.isNull("port_mysql") ? null : data.getString("port_mysql");
                        /**
                         * Store
                         */
                        licence.setActive(active);
                        licence.setBlocked(blocked);
                        // type and typedisplay fall back to an empty string, while ipMysql and
                        // port_mysql stay null when absent.
                        licence.setType(type != null ? type : "");
                        licence.setTypedisplay(typedisplay != null ? typedisplay : "");
                        licence.setTemporary_use_period(temporary_use_period);
                        licence.setDailyDate(daily_date);
                        licence.setActive(active);
                        licence.setIpMysql(ipMysql);
                        licence.setPort_mysql(port_mysql);
                        /**
                         * Contrôle
                         */
                        if (blocked) {
                            // blocked takes precedence: the message is set without a MAC
                            // comparison, and the active flag keeps the server value.
                            licence.setErreurMsg("Équipement bloqué");
                        } else {
                            // Check controle
                            if (active && addressMac != null
                                    && addressMacLocal != null
                                    && !addressMac.equalsIgnoreCase(addressMacLocal)) {
                                // The MAC comparison ignores case, so "AA:BB" and "aa:bb" match.
                                // It runs only when both addresses are known; if either is null,
                                // the server's active value stands.
                                licence.setActive(false);
                                licence.setErreurMsg("Licence activé sur un autre équipement");
                            } else if (!active) {
                                licence.setErreurMsg("Équipement non-activé");
                            }
                        }
                    } else {
                        licence.setActive(false);
                        // No record matched the entered values, so the station is reported
                        // inactive.
                        licence.setErreurMsg("Informations saisies incorrectes");
                    }

                } else {
                    System.out.println("++++++++++++++++ data null");
                }

                response.close();
                /**
                 * Activer si non activé
                 */
                if (updateActive) {
                    // Activation works from the raw server data, not the adjusted licence. When
                    // there was no body or no "data" object, data is null and nothing happens.
                    checkAndActiveEquipment(data, licence);
                }

            } catch (Exception ex) {
                Logger.getLogger(InfoLicenceGeneratedService.class.getName()).log(Level.SEVERE, null, ex);
            }
            // After an exception, this is whatever was built before it: null or a partly filled
            // licence.
            return licence;
        }

        return null;
    }

    public LicenceInfo checkLicence() {
        // Checks without attempting activation. Utils.licenceActivated depends only on blocked;
        // for example, active false and blocked false still give true. Both flags are then stored
        // on brand record 1, re-read from the service rather than taken from the cached field. A
        // null licence leaves Utils and the record unchanged.
        LicenceInfo license = null;
        try {
            InfoLicenceGeneratedService infoLicenceGeneratedService = InfoLicenceGeneratedService.getInstance();
            license = infoLicenceGeneratedService.getInfoLicence(false);
            if (license != null) {
                boolean blocked = license.isBlocked();
                boolean active = license.isActive();
                Utils.licenceActivated = !blocked;

                /**
                 * Set status blocked and status activated
                 */
                MarqueNF marque = mMarqueNFService.getMarqueNFById(1);
                if (marque != null) {
                    marque.setBlocked(blocked);
                    marque.setActivated(active);
                    mMarqueNFService.updateStatus(marque);
                }

            }

        } catch (Exception ex) {
            Logger.getLogger(InfoLicenceGeneratedService.class.getName()).log(Level.SEVERE, null, ex);
        }
        return license;
    }

    /**
     * Load popup licence
     */
    private void loadPopUpKey(Scene parentScene, String message_error) {
        // A fresh hide handler is made on every call, but the modal is built only once, so
        // parentScene and the size matter only on that first call.
        try {

            double height = marqueNF != null ? 700 : 300;
            mActionEventPopupKey = new EventHiddenModal() {
                /**
                 * Resultat de la saisie
                 */
                boolean result;

                // Releases the modal's events and drops this handler. result starts false, so a
                // hide that never passes through the builder variant counts as no valid entry and
                // ends the process when the licence is not activated.
                @Override
                public void onHidden() {

                    mLazyModalPopUpKey.destroyEvents();
                    mActionEventPopupKey = null;
                    /**
                     * Sans saisie valide ni licence active, on ferme l'application
                     */
                    if (!result && !Utils.licenceActivated) {
                        exit();
                    }
                }

                @Override
                public void onHidden(AppLoaderBuilder mBuilder) {
                    // The controller's result is copied only when both the builder and its
                    // controller exist. The cast requires the popup's controller to be a
                    // LicenceKeyController.
                    if (mBuilder != null) {
                        if (mBuilder.getController() != null) {
                            LicenceKeyController mController = (LicenceKeyController) mBuilder.getController();
                            result = mController.getResult();
                        }
                    }
                    onHidden();
                }
            };

            if (mLazyModalPopUpKey == null) {
                // Non-modal window loaded from licenceKeyFxml, sized to Utils.getSize().
                mLazyModalPopUpKey = new LazyModal(
                        Modality.NONE,
                        parentScene,
                        licenceKeyFxml,
                        new Dimension((int) Utils.getSize().getWidth(),
                                (int) Utils.getSize().getHeight()));
            }

            mLazyModalPopUpKey.setEventHiddenModal(mActionEventPopupKey);
            // Passes the cached brand record (possibly null), the cached keenio and the error
            // message to the popup form.
            mLazyModalPopUpKey.load(marqueNF, keenio, message_error);

        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }

    /**
     * Quitter l'application
     */
    public void exit() {
        // Ends the JVM at once with status 0, running no further application code.
        System.exit(0);
    }

    /**
     * Get information restaurant
     *
     * @param siret
     * @return
     */
    public JSONObject getInfoRestaurant(String siret) {
        // Returns the whole parsed response body, not a nested "data" object. Returns null when
        // the body is empty or when any request or parse step fails; the error is logged to file.
        JSONObject data = null;
        try {

            // Longer limits than the licence check: two minutes for write and read, one minute to
            // connect.
            OkHttpClient client = new OkHttpClient.Builder()
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .build();
            // The siret is appended as the last path segment.
            String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getLicenceServerUrl() + "/api/v1/restos/findOneRestaurantCheckCaisse/" + siret;

            Request request = new Request.Builder()
                    .url(resourceUrl)
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            String response_body = response.body().string();
            if (response_body != null && !response_body.isEmpty()) {
                data = new JSONObject(response_body);
            }
            response.close();

        } catch (Exception ex) {
            LogToFile.log("severe", null, ex);
        }
        return data;
    }

    /**
     * Activate licence
     *
     * @param key
     * @param siret
     * @param licence
     */
    public void activateEquipment(String key, String siret, LicenceInfo licence) {
        // Sends a PUT with siret, key, active=true, the local MAC address and the app version. The
        // licence is marked active only on HTTP 200; other statuses leave it unchanged. Failures,
        // including a null licence on a 200 reply, are logged and swallowed.
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("siret", siret);
            jsonParams.put("user_keen_id", key);
            jsonParams.put("active", true);
            jsonParams.put("adresseMac", StringUtils.getAddressMac());
            jsonParams.put("version", Utils.APP_VERSION);//version
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonParams.toString());

            OkHttpClient client = new OkHttpClient.Builder()
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .build();
            String resourceUrl = ConfigurationManager.INSTANCE.appConfig.getLicenceServerUrl() + "/api/v1/VersionRestaurant/updateRestoAfterCheck";

            Request request = new Request.Builder()
                    .url(resourceUrl)
                    .put(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            // The body is read and discarded; only the status code is used.
            response.body().string();
            if (response.code() == 200) {
                licence.setActive(true);
            }

            response.close();
        } catch (Exception ex) {
            Logger.getLogger(InfoLicenceGeneratedService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Verifier si l'équipemenet est à activé puis l'activé
     *
     * @param data
     * @param licence
     */
    private void checkAndActiveEquipment(JSONObject data, LicenceInfo licence) {
        // Key and siret come from the server's data, not from the caller's input. The request is
        // made only when the server reports the station as neither blocked nor active and both
        // values are non-empty. Active uses the same user_keen_id rule as getInfoLicence.
        if (data != null && licence != null) {
            String key = data.isNull("user_keen_id") ? null : data.getString("user_keen_id");
            String siret = data.isNull("siret") ? null : data.getString("siret");
            /**
             * active
             */
            boolean active = data.isNull("user_keen_id") ? false : data.getBoolean("active");
            /**
             * blocked
             */
            boolean blocked = data.isNull("blocked") ? false : data.getBoolean("blocked");
            /**
             * Check controls
             */
            if (!blocked
                    && !active
                    && key != null && !key.isEmpty()
                    && siret != null && !siret.isEmpty()) {
                activateEquipment(key, siret, licence);
            }
        }

    }

    public MarqueNF getMarqueNF() {
        return marqueNF;
    }

    public String getKeenio() {
        return keenio;
    }

    /**
     * Persists a caller-built entity as-is, with no id generation. Returns null without writing
     * when no session factory exists.
     */
    public InfoLicenceGenerated save(InfoLicenceGenerated mInfoLicenceGenerated) {
        if (mInfoLicenceGeneratedDao.getSessionFactory() != null) {

            Session session = mInfoLicenceGeneratedDao.getSessionFactory().getCurrentSession();
            Transaction tx = session.beginTransaction();
            session.save(mInfoLicenceGenerated);
            tx.commit();
            return mInfoLicenceGenerated;
        }

        return null;
    }

    /**
     * Delegates to the DAO update when a session factory exists. The return is null in every case,
     * so callers must keep using the entity they passed in.
     */
    public InfoLicenceGenerated updateLicence(InfoLicenceGenerated mInfoLicenceGenerated) {
        if (mInfoLicenceGeneratedDao.getSessionFactory() != null) {
            mInfoLicenceGeneratedDao.updateInfoLicenceGenerated(mInfoLicenceGenerated);
        }

        return null;
    }
}
