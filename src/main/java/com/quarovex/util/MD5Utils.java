/*
 * Builds a request signature. Parameters are sorted by name and joined as name=value with "&".
 * versionTime and versionStr are then appended, and the UTF-8 bytes are hashed with MD5.
 */
package com.quarovex.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.StringJoiner;
import java.util.TreeMap;

public class MD5Utils {

    public static String getSignature(HashMap<String, String> params, String versionTime, String versionStr) throws IOException {
        StringJoiner text = new StringJoiner("&");
        // {b=2, a=1} with "T" and "S" hashes "a=1&b=2TS". A null value is written as "null".
        new TreeMap<>(params).forEach((name, value) -> text.add(name + "=" + value));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + versionTime + versionStr).getBytes("UTF-8"));
            // %032x keeps leading zeros that BigInteger drops, so the result is always 32
            // lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
