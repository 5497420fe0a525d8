/*
 * Hashes text with MD5 and writes the 16-byte result as hex, returning an empty string for null
 * input.
 */
package org.dalrario.co.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class DigestUtil {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. A null text gives "".
     */
    public static String hexDigest(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask drops the sign bits that the shift copies in for negative bytes: for
                // byte 0xff (-1), (b >> 4) & 0x0f is 15, giving 'f', and the next line gives 'f'
                // again, so every byte yields exactly two digits.
                builder.append(Character.forDigit((b >> 4) & 0x0f, 16));
                builder.append(Character.forDigit(b & 0x0f, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
