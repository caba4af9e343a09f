/*
 * Holds one shared okhttp3 media type for UTF-8 encoded JSON request bodies.
 */
package fr.brivevio.kitchen.sms;

import okhttp3.MediaType;

public class SMSTags {

    public static final MediaType MediaType_JSON = MediaType.parse("application/json; charset=utf-8");
}
