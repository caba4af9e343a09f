/*
 * Sends a text message through the Nexmo SMS client, with credentials, base URL and sender name
 * read once from AppConfig at construction. sendSms builds a client on each call, submits one
 * TextMessage and prints each response message to standard output, logging failures instead of
 * throwing them.
 */
package fr.brivevio.kitchen.sms;

import com.nexmo.client.HttpConfig;
import com.nexmo.client.NexmoClient;
import com.nexmo.client.sms.SmsSubmissionResponse;
import com.nexmo.client.sms.SmsSubmissionResponseMessage;
import com.nexmo.client.sms.messages.TextMessage;

import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.sentry.LogToFile;

public class NEXMO implements ISendSMS{

    private String API_KEY;
    private String API_SECRET;
    private final String API_URL;
    private final String MESSAGE_FROM;

    /**
     * When the restaurant name is null or empty, the sender falls back to a fixed default name.
     */
    public NEXMO(AppConfig appConfig) {
        // The key and secret are only stored here; sendSms checks them on each call.
        API_KEY = appConfig.getSmsApiKey();
        API_SECRET = appConfig.getSmsApiSecret();
        // This URL becomes the client's REST base URI.
        API_URL = appConfig.getNexmoApiUrl();
        MESSAGE_FROM = appConfig.getRestaurantName() != null && !appConfig.getRestaurantName().isEmpty() ? appConfig.getRestaurantName()
                : "Procaisse";
    }

    @Override
    public void sendSms(String phoneNumber,String message){
        // Without both credentials the method returns without sending or logging anything.
        if (API_KEY == null || API_KEY.isEmpty() || API_SECRET == null || API_SECRET.isEmpty()) {
            return;
        }
        try {
            // A new client is built on every send.
            NexmoClient client = new NexmoClient.Builder().apiKey(API_KEY).apiSecret(API_SECRET)
                    .httpConfig(HttpConfig.builder().restBaseUri(API_URL).build()).build();
            System.out.println("++++++++++++ message : " + message);
            TextMessage textMessage = new TextMessage(MESSAGE_FROM, phoneNumber, message);
            // Errors from building the client or from this submission go to the catch below.
            SmsSubmissionResponse response = client.getSmsClient().submitMessage(textMessage);

            for (SmsSubmissionResponseMessage responseMessage : response.getMessages()) {
                System.out.println(responseMessage);
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, so callers cannot tell whether the SMS was
            // sent.
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }
}
