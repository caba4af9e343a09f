/*
 * Provider contract; SmsService calls it with the number already prefixed and the message text.
 */
package fr.brivevio.kitchen.sms;

public interface ISendSMS {
    void sendSms(String toX,String body);
}
