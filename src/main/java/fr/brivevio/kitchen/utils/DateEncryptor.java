/*
 * Turns a Date into a Base64 string and back. The epoch milliseconds, as decimal text, are AES-CBC
 * encrypted under a key derived from KEY_SEED, and a fresh random IV is stored in front of the
 * cipher text.
 */
package fr.brivevio.kitchen.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence check dates kept in the embedded database (AES, random IV stored in front
 * of the cipher text, Base64), and reads them back.
 */
public class DateEncryptor {

    /**
     * PKCS5 padding lets doFinal take digit strings of any length, and CBC needs the 16-byte IV
     * stored with each value.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "kitchen.security.check.dates";
    private static final int IV_LENGTH = 16;

    /**
     * Output is the IV then the cipher text, Base64-encoded: a 13-digit millisecond value pads to
     * 16 bytes, giving 32 bytes and 44 characters. A new IV on each call means the same date
     * encrypts differently every time.
     */
    public static String encryptDate(Date date) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] crypted = cipher.doFinal(Long.toString(date.getTime()).getBytes(StandardCharsets.UTF_8));
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + crypted.length);
        System.arraycopy(crypted, 0, result, IV_LENGTH, crypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    /**
     * Reverses encryptDate, taking the first 16 decoded bytes as the IV and the rest as the cipher
     * text. Altered data fails with a GeneralSecurityException, or with a NumberFormatException
     * from parseLong if the padding happens to pass.
     */
    public static Date decryptDate(String dateCrypted) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(dateCrypted);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new Date(Long.parseLong(new String(plain, StandardCharsets.UTF_8)));
    }

    /**
     * Recomputed on each call, and the same seed always gives the same key, so both methods agree.
     * Only the first 16 of the 32 hash bytes are used, which gives an AES-128 key.
     */
    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
