/*
 * Sends SMS through one provider chosen by the configured model name, after rewriting the phone
 * number to start with the configured prefix; the instance is built once and reused.
 */
package fr.brivevio.kitchen.sms;

import fr.brivevio.kitchen.utils.AppConfig;

public class SmsService {
    private static SmsService m_instance;
    private ISendSMS m_ISendSMS;
    private final String prefix;

    private SmsService(AppConfig appConfig){
        String modelSMS = appConfig.getModelSMS();
        prefix = appConfig.getSmsPrefix();
        switch (modelSMS) {
            case "NEXMO": {
                m_ISendSMS = new NEXMO(appConfig);
                break;
            }
            case "SMSMODE": {
                m_ISendSMS = new SMSMODE(appConfig);
                break;
            }
            // For any other model name no provider is assigned.
            default:
                break;
        }
    }

    /**
     * The first call's AppConfig fixes the provider and prefix; configs passed on later calls are
     * ignored.
     */
    public static SmsService getInstance(AppConfig appConfig) {
        if (m_instance == null) {
            m_instance = new SmsService(appConfig);
        }
        return m_instance;
    }

    /**
     * With prefix 33, a leading plus is dropped, so +33600000000 becomes 33600000000 and is kept;
     * 0600000000 loses its zero and becomes 33600000000; 600000000 also becomes 33600000000.
     */
    private String getPhoneWithPrefix(String phone) {
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }
        if (!phone.startsWith(prefix)) {
            // a 10-digit national number loses its leading zero before the prefix is added
            if (phone.length() == 10 && phone.startsWith("0")) {
                phone = phone.substring(1);
            }
            StringBuilder phoneWithPrefix = new StringBuilder();
            phoneWithPrefix.append(prefix);
            phoneWithPrefix.append(phone);
            return phoneWithPrefix.toString();
        }
        return phone;
    }

    public void sendSMS(String phoneNumber, String message) {
        String phoneWithPrefix = getPhoneWithPrefix(phoneNumber);
        m_ISendSMS.sendSms(phoneWithPrefix,message);
    }
}
