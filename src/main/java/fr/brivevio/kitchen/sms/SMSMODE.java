/*
 * Sends one text message through an HTTP JSON messaging API. The constructor reads the endpoint
 * base URL, the key and a default text from AppConfig once. sendSms then builds a body shaped as
 * {"recipient":{"to":...},"body":{"text":...}}, posts it with the key in an X-Api-Key header and
 * parses the reply as JSON. Nothing is sent when the key is null or empty, and any Exception along
 * the way is logged rather than passed to the caller.
 */
package fr.brivevio.kitchen.sms;

import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.sentry.LogToFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SMSMODE implements ISendSMS {
    private String URL;
    private String API_KEY ;
    private String MESSAGE ;

    public SMSMODE (AppConfig appConfig) {
        // The messages path is appended to whatever base URL the configuration holds, once, at
        // construction.
        this.URL = appConfig.getSmsmodeApiUrl() + "/sms/v1/messages";
        this.API_KEY = appConfig.getSmsApiKey();
        this.MESSAGE = appConfig.getMessage_sms_after_order_delivery();
    }

    @Override
    public void sendSms(String phoneNumber, String message) {

        // A missing or empty key skips the whole send silently, with nothing logged.
        if(API_KEY!=null && !API_KEY.isEmpty()){

            System.out.println("++ API key configured ++");

            try {

                JSONObject jsonBody = new JSONObject();
                JSONObject recipientObject = new JSONObject();
                recipientObject.put("to", phoneNumber);

                JSONObject bodyObject = new JSONObject();
                // A null or blank message is replaced by the configured default text. Any other
                // text is sent as given.
                if(message == null || message.isBlank()){
                    message = MESSAGE;
                }
                System.out.println("MESSAGE : " + message);
                bodyObject.put("text", message);

                jsonBody.put("recipient", recipientObject);
                jsonBody.put("body", bodyObject);
                System.out.println("jsonBody : " + jsonBody);
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                RequestBody body = RequestBody.create(SMSTags.MediaType_JSON, jsonBody.toString());
                Request request = new Request.Builder().url(URL).post(body).addHeader("X-Api-Key", API_KEY)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept", "application/json").build();
                // execute is synchronous, so the calling thread blocks until the server answers or
                // the call fails.
                Response response = client.newCall(request).execute();
                System.out.println("response : " + response);
                String reponse = response.body().string();
                // A reply body that is not a JSON object makes this throw, and the catch below
                // logs it.
                JSONObject jsonResponse = new JSONObject(reponse);
                System.out.println("jsonResponse: " + jsonResponse);
                response.close();
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }


    }
}
