/*
 * Encrypts JSON with a fresh random AES key and IV per message and decrypts the matching format;
 * HybridCrypto reuses its package-private key, base64 and AES helpers and only changes how the key
 * is sent.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The old algorithm: a random AES key for every message.
 * <p>
 * Wire format: {@code base64(key) + ":" + base64(iv + ciphertext)}. key is a fresh random
 * 16-byte AES-128 key for every message, iv a fresh random 16 bytes, ciphertext the UTF-8 JSON
 * encrypted with AES/CBC/PKCS5Padding; base64 is the standard alphabet with padding
 * (android.util.Base64, NO_WRAP). Requests and replies use the same format, so either side
 * decrypts what the other sends. The key travels with the message: this hides the JSON from
 * casual view, it does not protect it.
 */
public class RandomKeyCrypto {

    static final String AES = "AES/CBC/PKCS5Padding";
    /**
     * One SecureRandom is shared by key generation and IV creation across all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns the message in the format above, or null if data is null or encryption fails.
     */
    public static String encryptJsonData(String data) {
        if (data == null) {
            return null;
        }
        try {
            SecretKey key = newAesKey();
            // The key's raw 16 bytes go out in plain base64 before the colon; the same bytes
            // encrypt the data after it.
            return encode(key.getEncoded()) + ":" + aesEncrypt(key.getEncoded(), data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the JSON, or null for any input that is not in the format above.
     */
    public static String decryptJsonData(String encryptedData) {
        if (encryptedData == null) {
            return null;
        }
        try {
            // Standard base64 has no ':', so valid input splits into exactly two parts; anything
            // else returns null.
            String[] parts = encryptedData.trim().split(":");
            if (parts.length != 2) {
                return null;
            }
            return aesDecrypt(Base64.decode(parts[0], Base64.NO_WRAP), parts[1]);
        } catch (Exception e) {
            return null;
        }
    }

    static SecretKey newAesKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // 128 bits gives the 16-byte key that aesDecrypt requires.
        generator.init(128, RANDOM);
        return generator.generateKey();
    }

    static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * base64(iv + ciphertext) of the UTF-8 text.
     */
    static String aesEncrypt(byte[] key, String text) throws Exception {
        byte[] iv = new byte[16];
        // A new IV per call makes the same text encrypt differently each time.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Output layout is the 16-byte IV then the ciphertext: "{}" is 2 bytes and pads to one
        // 16-byte block, so out is 32 bytes and its base64 44 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return encode(out);
    }

    /**
     * Reverse of aesEncrypt. Throws on a wrong key length, a short message or bad padding.
     */
    static String aesDecrypt(byte[] key, String base64Data) throws Exception {
        if (key.length != 16) {
            throw new IllegalArgumentException("AES key must be 16 bytes");
        }
        byte[] all = Base64.decode(base64Data, Base64.NO_WRAP);
        // PKCS5 padding always adds at least one block, so any valid message is 16 IV bytes plus
        // at least 16 ciphertext bytes; shorter input is rejected before the cipher runs.
        if (all.length < 32) {
            throw new IllegalArgumentException("message too short");
        }
        Cipher cipher = Cipher.getInstance(AES);
        // The first 16 bytes are the IV and the rest the ciphertext, matching the layout
        // aesEncrypt writes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
