/*
 * Static helpers with no shared state for text checks, time, random ids, float parsing and MD5
 * hashing; getFloatValue and isValid(float) pair up, since a failed parse yields the very sentinel
 * the check rejects.
 */
package com.solsavio.hurricaneplannerfrgoog.utility;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GeneralUtility {

    /**
     * True for a string that is not null and not blank.
     */
    public static boolean isValid(String value) {
        // Trimming makes whitespace-only text like "  " invalid; null is tested first so trim
        // never runs on it.
        return value != null && value.trim().length() > 0;
    }

    /**
     * True for any value but the Constants.NO_EXISTING_VALUE sentinel.
     */
    public static boolean isValid(float value) {
        return value != Constants.NO_EXISTING_VALUE;
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The number in the text, or Constants.NO_EXISTING_VALUE when it is null or no number.
     */
    public static float getFloatValue(String value) {
        // Null, failing in trim, and text like "abc" both fall into the catch; " 2.5 " gives 2.5.
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return Constants.NO_EXISTING_VALUE;
        }
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned, and %032x keeps leading zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
