/*
 * Signs a timestamp as the 32-character lowercase hex MD5 of the timestamp followed by API_KEY in
 * UTF-8; any checked failure becomes IllegalStateException.
 */
package com.sydevel.simtools.utils;

import java.security.MessageDigest;

public class SignUtil {
    private static final String API_KEY = "YOUR_API_KEY";

    public static String sign(String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((timestamp + API_KEY).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, with a negative byte taken as unsigned: -16 gives f0
                // and 5 gives 05.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
