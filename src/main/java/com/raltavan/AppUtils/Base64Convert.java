package com.raltavan.AppUtils;

/**
 * Encodes request bodies as Base64 text without line breaks.
 */
public class Base64Convert {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
