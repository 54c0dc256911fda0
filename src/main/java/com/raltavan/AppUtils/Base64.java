package com.raltavan.AppUtils;

/**
 * Decodes the Base64 text of the server's replies.
 */
public class Base64 {

    /** flags as android.util.Base64 (0 = DEFAULT). */
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
